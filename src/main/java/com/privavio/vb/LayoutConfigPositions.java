/*
 * Builds a settings page for viewing and editing the list of playing positions held by the
 * DataMatch singleton. doLayout builds the page once: a row of preset buttons that replace the
 * whole list, the position grid from posLayoutView, a colour legend, and buttons to delete the
 * last entry or open an add popup. Every change to the shared list is followed by a call to
 * posLayoutView, which empties and refills the same grid layout in place. The add popup gathers
 * blocking, serving, row and column choices and calls addPosition. On success it calls
 * dismissPopup through the PopupDismisser interface, which closes the window in mPW and redraws
 * the grid.
 */
package com.privavio.vb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Implements PopupDismisser so the nested add popup can close the window opened here and trigger a
 * redraw, without holding a direct reference to the grid.
 */
public class LayoutConfigPositions extends LayoutSubSettings implements PopupDismisser {

	//***********************************************************************
	//	Instance variables
	//***********************************************************************
	Context theContext;
	/**
	 * Holds only the most recently opened popup. dismissPopup dereferences it, so doPopup must
	 * have run before any dismiss request arrives.
	 */
	public PopupWindow mPW;
	/**
	 * Created on the first posLayoutView call and kept afterwards. It is added to the page only
	 * once, so later redraws must refill this same object rather than replace it.
	 */
	LinearLayout posLayout;
	/**
	 * Inside the anonymous click listeners `this` means the listener, so this field is what hands
	 * the page to the popup as its dismisser.
	 */
	LayoutConfigPositions theMe;
	
	//***********************************************************************
	//	Constructor sets up context and "me" holder
	//***********************************************************************	
	public LayoutConfigPositions(Context _c) {
		super(_c);
		theContext = _c;
		theMe = this;
	}
	//***********************************************************************
	//	Fulfill PopupDismisser interface
	//***********************************************************************	
	@Override
	public void dismissPopup() {
		// The grid is redrawn after closing because a successful add has just changed the shared
		// position list.
		mPW.dismiss();

		// Update the display
		posLayoutView();
	}
	
	//***********************************************************************
	//	doPopup - display a Popup Window
	//***********************************************************************	
	public void doPopup(View _v,View content,int _w,int _h) {
		// Each call creates a fresh PopupWindow and overwrites mPW, so only the latest popup can
		// be dismissed through dismissPopup.
		mPW = new PopupWindow(theContext);
        mPW.setContentView(content);
        // Sizes arrive in dp and are scaled by screen density; for example, a width of 300 at
        // density 2.0 becomes 600 pixels.
        mPW.setHeight((int)(_h * getResources().getDisplayMetrics().density));
        mPW.setWidth((int)(_w * getResources().getDisplayMetrics().density));
        // Focus lets the popup's buttons take input. Outside touches, together with the empty
        // background drawable, let a tap outside the popup close it.
        mPW.setFocusable(true);
        mPW.setOutsideTouchable(true);
        mPW.setBackgroundDrawable(new ColorDrawable());
        // The popup opens directly below the view that was clicked, with no offset.
        mPW.showAsDropDown(_v, 0, 0);
        mPW.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mPW.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
	}
	
	//***********************************************************************
	//	posLayoutView - draw the position layout
	//***********************************************************************	
	private LinearLayout posLayoutView() {
		// This is the live list from the singleton. Its order sets the rotation number shown on
		// each button: the first entry is rotation 0.
		ArrayList<DataPosition> p = DataMatch.getInstance().getPlayingPositions().getPositions();
		
		// Layout the team players based on row and column
		if(posLayout == null) {
			posLayout = new LinearLayout(theContext);
			posLayout.setOrientation(LinearLayout.VERTICAL);
			// Zero height with weight 3 makes the grid take the vertical space left over by the
			// fixed-height button rows and the weight-0 legend in doLayout.
			LinearLayout.LayoutParams playLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0, 3f);
			posLayout.setLayoutParams(playLP);
	    	posLayout.setBackgroundColor(Color.rgb(220, 220, 220));
		} else {
			posLayout.removeAllViews();
		}
		// Configure a 2-D array of ArrayList - use the row number as the first index and column
		// number as the second. This will allow us to quickly instantiate each rotation's layout
		// with the buttons sorted by row and column
		ArrayList<ArrayList<DPHolder>> gridList = new ArrayList<ArrayList<DPHolder>>();
		// Builds a 31 by 31 grid of empty cells indexed by row and then column. Row and column
		// must stay within 0..30, the same bounds the popup's ++/-- buttons keep, or get and set
		// below would throw.
		for(int l=0;l<31;l++) {
			ArrayList<DPHolder> dpA = new ArrayList<DPHolder>();
			for(int m=0;m<31;m++) {dpA.add(null);}
			gridList.add(dpA);
		}
		// i counts list positions so each holder keeps its rotation number after being sorted into
		// the grid.
		int i = 0;
		for(DataPosition dp:p) {
			DPHolder dph = new DPHolder(dp,i);
			ArrayList<DPHolder> dpA = gridList.get(dp.getRow());
			// If two positions share a row and column, the later one overwrites the earlier in the
			// grid, and only the later is drawn.
			dpA.set(dp.getCol(), dph);
			++i;
		}
		
		// Title line for player layout
		TextView v = new TextView(theContext);
		v.setText(DataLabels.getInstance().getLabel(DataLabels.FRONT_COURT).getText());
		v.setTextSize(12.0f);
		v.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams vLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
		posLayout.addView(v, vLP);
		
		// Loop over the grid and create a LinearLayout for each rotation that has at least 1 position
		for(ArrayList<DPHolder> dpA:gridList) {
			// doRow stays true only for a row with no occupied cell. Such rows are skipped so they
			// take no height; the standard 6-person preset, for example, uses rows 1 and 2 and so
			// draws two rows of equal weight.
			boolean doRow = true;
			for(DPHolder dph:dpA) {if(dph!=null){doRow=false;}}
			if(doRow==false) {
				LinearLayout row = new LinearLayout(theContext);
				row.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams rowLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0, 1.0f);
				posLayout.addView(row, rowLP);

				// Loop over the row and add a button for each occupied location
				for(DPHolder dph:dpA) {
					if(dph!=null) {
						// Instantiate the button
						Button bt = new Button(theContext);
						bt.setPadding(0, 0, 0, 0);
						
						// Format the text
						String bttxt = String.format("Rotation: %d\nRow:%d  Col:%d",dph.pos,dph.dp.getRow(),dph.dp.getCol());
						if(dph.dp.getIsServer()) {bttxt += "\nServer";}
						if(dph.dp.getIsAllowedToBlock()) {bttxt += "\nMay Block";}
						bt.setText(bttxt);
						bt.setGravity(Gravity.CENTER);
						
						// Colorize the button based on permissions
						if(dph.dp.getIsAllowedToBlock()) {
							bt.setBackgroundColor(Color.rgb(30, 144, 255));
						} else {
							bt.setBackgroundColor(Color.MAGENTA);
						}
						// Give it an empty onClick listener
						bt.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Just pass
							}
						});
						
						// Add this button to the layout
						LinearLayout.LayoutParams bLP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
						bLP.setMargins(5, 5, 5, 5);
						row.addView(bt,bLP);
					}
				}
			}
		}
		// Closing line for player layout
		v = new TextView(theContext);
		v.setText(DataLabels.getInstance().getLabel(DataLabels.BACK_COURT).getText());
		v.setTextSize(12.0f);
		v.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams tvLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
		posLayout.addView(v, tvLP);
		
		// The same container is returned on every call. Only the first return value is used, in
		// doLayout; later callers rely on the in-place refill.
		return posLayout;
	}
	
	//***********************************************************************
	//	doLayout - Layout the fixed portion of the page
	//***********************************************************************	
	@Override
	public void doLayout() {
		// Density converts the 60 dp height of the two button rows into pixels.
		float ds = getResources().getDisplayMetrics().density;
		
		LinearLayout.LayoutParams lpNew = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0f);
		setLayoutParams(lpNew);
		setOrientation(LinearLayout.VERTICAL);

		setBackgroundColor(FragmentSettings.BGCOLOR);
		
		// ***********************************************************************
		// Various buttons for adding configurations and creating new ones
		// ***********************************************************************
		
		// Header/ button row
		LinearLayout brow = new LinearLayout(theContext);
		// The header row has a fixed 60 dp height, leaving the weighted grid to absorb the rest of
		// the page.
		LinearLayout.LayoutParams browLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(60*ds));
		browLP.setMargins(0, 0, 0, 0);
		brow.setLayoutParams(browLP);
		brow.setOrientation(LinearLayout.HORIZONTAL);
		addView(brow);
		
		// Button row first item - some text describing the buttons
		TextView tv1_1 = new TextView(theContext);
		tv1_1.setText("Standard Configurations");
		tv1_1.setTextSize(12.0f);
		tv1_1.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams tv1_1LP = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		brow.addView(tv1_1, tv1_1LP);
		
		// 2 Player button
		Button b1_1 = new Button(theContext);
		b1_1.setText("2 person");
		LinearLayout.LayoutParams b1_1LP = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		b1_1LP.setMargins(10, 2, 10, 2);
		b1_1.setLayoutParams(b1_1LP);
		brow.addView(b1_1);
		// Replaces the whole list with two positions in row 1. DataPosition arguments follow the
		// order the add popup uses: blocking choice, true, serving choice, row, column.
		b1_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DataMatch.getInstance().getPlayingPositions().getPositions().clear();
				
				// row/col (1x1)
				DataPosition dp11 = new DataPosition(true, true, false, 1, 1);
				DataMatch.getInstance().getPlayingPositions().addPosition(dp11);
				
				// row/col (1x2)
				DataPosition dp12 = new DataPosition(true, true, true, 1, 2);
				DataMatch.getInstance().getPlayingPositions().addPosition(dp12);
				
				// Redraws in place; the grid view is already attached to the page, so nothing
				// needs re-adding.
				posLayoutView();
			}
			
		});
		
		// 6 Player button
		Button b1_2 = new Button(theContext);
		b1_2.setText("6 person\nstandard");
		b1_2.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams b1_2LP = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		b1_2LP.setMargins(10, 2, 10, 2);
		b1_2.setLayoutParams(b1_2LP);
		brow.addView(b1_2);
		// Insertion order sets the rotation numbers. Row 1 is filled left to right as rotations 0
		// to 2, then row 2 right to left as rotations 3 to 5. The first argument is true only for
		// the row 1 entries, and the third only for row 2, column 3.
		b1_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DataMatch.getInstance().getPlayingPositions().getPositions().clear();
				
				// row/col (1x1)
				DataPosition dp11 = new DataPosition(true, true, false, 1, 1);
				DataMatch.getInstance().getPlayingPositions().addPosition(dp11);
				
				// row/col (1x2)
				DataPosition dp12 = new DataPosition(true, true, false, 1, 2);
				DataMatch.getInstance().getPlayingPositions().addPosition(dp12);

				// row/col (1x3)
				DataPosition dp13 = new DataPosition(true, true, false, 1, 3);
				DataMatch.getInstance().getPlayingPositions().addPosition(dp13);

				// row/col (2x3)
				DataPosition dp23 = new DataPosition(false, true, true, 2, 3);
				DataMatch.getInstance().getPlayingPositions().addPosition(dp23);

				// row/col (2x2)
				DataPosition dp22 = new DataPosition(false, true, false, 2, 2);
				DataMatch.getInstance().getPlayingPositions().addPosition(dp22);

				// row/col (2x1)
				DataPosition dp21 = new DataPosition(false, true, false, 2, 1);
				DataMatch.getInstance().getPlayingPositions().addPosition(dp21);
				
				posLayoutView();
			}
			
		});
		
		// 6 Player reversed button
		Button b1_3 = new Button(theContext);
		b1_3.setText("6 person\nreversed");
		b1_3.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams b1_3LP = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		b1_3LP.setMargins(10, 2, 10, 2);
		b1_3.setLayoutParams(b1_3LP);
		brow.addView(b1_3);
		// Mirrors the standard preset with the rows swapped. Row 2 is filled left to right as
		// rotations 0 to 2 with the first argument true, then row 1 right to left, with the third
		// argument true only at row 1, column 3.
		b1_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DataMatch.getInstance().getPlayingPositions().getPositions().clear();
				
				// row/col (2x1)
				DataPosition dp21 = new DataPosition(true, true, false, 2, 1);
				DataMatch.getInstance().getPlayingPositions().addPosition(dp21);
				
				// row/col (2x2)
				DataPosition dp22 = new DataPosition(true, true, false, 2, 2);
				DataMatch.getInstance().getPlayingPositions().addPosition(dp22);

				// row/col (2x3)
				DataPosition dp23 = new DataPosition(true, true, false, 2, 3);
				DataMatch.getInstance().getPlayingPositions().addPosition(dp23);

				// row/col (1x3)
				DataPosition dp13 = new DataPosition(false, true, true, 1, 3);
				DataMatch.getInstance().getPlayingPositions().addPosition(dp13);

				// row/col (1x2)
				DataPosition dp12 = new DataPosition(false, true, false, 1, 2);
				DataMatch.getInstance().getPlayingPositions().addPosition(dp12);

				// row/col (1x1)
				DataPosition dp11 = new DataPosition(false, true, false, 1, 1);
				DataMatch.getInstance().getPlayingPositions().addPosition(dp11);
				
				posLayoutView();
			}
			
		});
		
		// ***********************************************************************
		// Actual players and positions for each rotation
		// ***********************************************************************
		addView(posLayoutView());
		
		// Color legend for the position buttons
		TextView vertical_help = new TextView(theContext);
		vertical_help.setText("Blue=allowed to block  Magenta=not allowed to block");
		vertical_help.setTextSize(12.0f);
		vertical_help.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams vhLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
		addView(vertical_help, vhLP);

		// ***********************************************************************
		// Buttons for deleting the final position or adding a new position
		// ***********************************************************************
		
		// Header/ button row
		LinearLayout dbrow = new LinearLayout(theContext);
		// Fixed 60 dp height, matching the header row so the grid's weighted height is the only
		// flexible part.
		LinearLayout.LayoutParams dbrowLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(60*ds));
		dbrowLP.setMargins(0, 0, 0, 0);
		dbrow.setLayoutParams(dbrowLP);
		dbrow.setOrientation(LinearLayout.HORIZONTAL);
		addView(dbrow);
		
		// Button row first button - delete last rotation
		Button db1 = new Button(theContext);
		db1.setText("Delete Last Rotation Position");
		LinearLayout.LayoutParams db1LP = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		db1LP.setMargins(10, 2, 10, 2);
		db1.setPadding(0, 0, 0, 0);
		db1.setLayoutParams(db1LP);
		dbrow.addView(db1);
		db1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the highest-numbered rotation, which is the entry added last, and then
				// rebuilds the grid to match.
				DataMatch.getInstance().getPlayingPositions().deleteLast();
				
				// Update the display
				posLayoutView();
			}
			
		});
		
		// Add position
		Button db2 = new Button(theContext);
		db2.setText("Add Position to end of rotation");
		LinearLayout.LayoutParams db2LP = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		db2LP.setMargins(10, 2, 10, 2);
		db2.setLayoutParams(db2LP);
		db2.setPadding(0, 0, 0, 0);
		dbrow.addView(db2);
		db2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Create an AddPosition popup
				final PopupNewPositionI bPop = new PopupNewPositionI(theContext,theMe);
				
				// Display a popup panel with new player data
				doPopup(v,bPop,PopupNewPositionI.WIDTH,PopupNewPositionI.HEIGHT);

			}
			
		});
	}
	
	//===========================================================================
	//	Private class to hold the row & col information
	//===========================================================================
	private class DPHolder {
		/**
		 * Pairs a position with its index in the list, because grid order (row, then column) loses
		 * the list order that defines rotation numbers.
		 */
		final DataPosition dp;
		final int pos;
		
		DPHolder(DataPosition _dp,int _pos) {
			dp = _dp; pos = _pos;
		}
	}
	
	//===========================================================================
	//	Private class for the "add position" popup
	//===========================================================================
	private class PopupNewPositionI extends PopupBase {
		//***********************************************************************
		//	Class constants
		//***********************************************************************
		public static final int HEIGHT = 320;
		/**
		 * Both sizes are in dp and are scaled by density in doPopup.
		 */
		public static final int WIDTH = 300;
	    
		//***********************************************************************
		//	Instance variables
		//***********************************************************************
		Context theContext;
		PopupDismisser theDismisser;
		/**
		 * Index 0 is the affirmative choice: a selection equal to RSTATES[0] becomes true when the
		 * position is built, and anything else becomes false.
		 */
		String RSTATES[] = {"Yes","No"};
		
		
    	RadioGroup rGroupB;
    	/**
    	 * Holds the text of the selected blocking radio button, not its index; it is set to
    	 * RSTATES[1] while the buttons are built.
    	 */
    	String currentB;
    	RadioGroup rGroupS;
    	String currentS;
    	TextView rowText,colText;
    	/**
    	 * Both start at 0, and the buttons below keep them within 0..30, which matches the 31-cell
    	 * grid in posLayoutView.
    	 */
    	int currentRow,currentCol;

		
		//***********************************************************************
		//	Constructor with parent context
		//***********************************************************************
		public PopupNewPositionI(Context _c,PopupDismisser _dismisser) {
			super(_c);
			
			// Generic settings for popups
			setup(_c,Color.rgb(180, 180, 255),Color.BLACK);
			
			theContext = _c;
			theDismisser = _dismisser;
			// The whole layout is built in the constructor, so the popup is complete before
			// doPopup sets it as a window's content.
			doLayout();
		}
		
		//***********************************************************************
		//	doLayout - build up the layout
		//***********************************************************************
		private void doLayout() {
			// Blocking play data
			LinearLayout blrow = new LinearLayout(theContext);
			LinearLayout.LayoutParams blrowLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0, 1.0f);
			blrow.setLayoutParams(blrowLP);
			blrow.setOrientation(LinearLayout.HORIZONTAL);
			addView(blrow);
			
			// Hints for blocking play data
			TextView bltv = new TextView(theContext);
			bltv.setText("May Block");
			float scale = getResources().getDisplayMetrics().density;
			// A fixed 100 dp label with weight 0 keeps the labels aligned across rows, while the
			// radio group's weight 3 takes the remaining width.
			LinearLayout.LayoutParams bltvLP = new LinearLayout.LayoutParams((int)(100*scale),LinearLayout.LayoutParams.MATCH_PARENT,0);
			bltvLP.setMargins(3, 3, 3, 3);
			bltv.setLayoutParams(bltvLP);
			blrow.addView(bltv);

	    	rGroupB = new RadioGroup(theContext);
	        LinearLayout.LayoutParams dataLP2 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, 3f);
	        rGroupB.setOrientation(RadioGroup.HORIZONTAL);
	        rGroupB.setLayoutParams(dataLP2);
	        
	        // Listener for the blocking radio buttons
	        OnClickListener bradio_listener = new RadioButton.OnClickListener(){
	         	  @Override
	         	  public void onClick(View v) {
	         		  RadioButton rb = (RadioButton)v;
	         		  Log.i("RG", "AAA"+rb.getText().toString());
	         		  // Stores the button text so the add handler can compare it with RSTATES[0].
	         		  currentB = rb.getText().toString();
	         	  }
	        };
	        blrow.addView(rGroupB);
	        
	        // Fill in the radio buttons
	        RadioButton rbB;
	        for(int l=0;l<RSTATES.length;l++) {
	        	 rbB = new RadioButton(theContext);
	        	 rbB.setText(RSTATES[l]);
	        	 rbB.setTextColor(Color.BLACK);
	        	 rbB.setOnClickListener(bradio_listener);
	           	 rGroupB.addView(rbB);
	           	 // Preselects the second choice ("No"). currentB is assigned directly because
	           	 // RadioGroup.check does not fire the buttons' OnClickListener, so the field would
	           	 // otherwise stay null until the user taps.
	           	 if(l==1) { rGroupB.check(rbB.getId());currentB=RSTATES[l];}
	        }
				
			// Serving data
			LinearLayout slrow = new LinearLayout(theContext);
			LinearLayout.LayoutParams slrowLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0, 1.0f);
			slrow.setLayoutParams(slrowLP);
			slrow.setOrientation(LinearLayout.HORIZONTAL);
			addView(slrow);
			
			// Hints for serving data
			TextView sltv = new TextView(theContext);
			sltv.setText("Is Server");
			LinearLayout.LayoutParams sltvLP = new LinearLayout.LayoutParams((int)(100*scale),LinearLayout.LayoutParams.MATCH_PARENT,0);
			sltvLP.setMargins(3, 3, 3, 3);
			sltv.setLayoutParams(sltvLP);
			slrow.addView(sltv);

	    	rGroupS = new RadioGroup(theContext);
	        LinearLayout.LayoutParams dataLP1 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, 3f);
	        rGroupS.setOrientation(RadioGroup.HORIZONTAL);
	        rGroupS.setLayoutParams(dataLP1);
	        
	        // Listener for the serving radio buttons
	        OnClickListener sradio_listener = new RadioButton.OnClickListener(){
	         	  @Override
	         	  public void onClick(View v) {
	         		  RadioButton rb = (RadioButton)v;
	         		  // Stores the serving choice as text for the same comparison with RSTATES[0]
	         		  // on add.
	         		  currentS = rb.getText().toString();
	         	  }
	        };
	        slrow.addView(rGroupS);
	        
	        // Fill in the radio buttons
	        RadioButton rbS;
	        for(int l=0;l<RSTATES.length;l++) {
	        	 rbS = new RadioButton(theContext);
	        	 rbS.setText(RSTATES[l]);
	        	 rbS.setTextColor(Color.BLACK);
	        	 rbS.setOnClickListener(sradio_listener);
	           	 rGroupS.addView(rbS);
	           	 // Same default as the blocking group: the second choice is preselected and
	           	 // recorded directly, since check does not invoke onClick.
	           	 if(l==1) { rGroupS.check(rbS.getId());currentS=RSTATES[l];}
	        }

			// Row selection section
			LinearLayout rselrow = new LinearLayout(theContext);
			LinearLayout.LayoutParams rselrowLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0, 1.0f);
			rselrow.setLayoutParams(rselrowLP);
			rselrow.setOrientation(LinearLayout.HORIZONTAL);
			addView(rselrow);
			
			TextView rstv = new TextView(theContext);
			rstv.setText("Row");
			float scl = getResources().getDisplayMetrics().density;
			LinearLayout.LayoutParams rstvLP = new LinearLayout.LayoutParams((int)(100*scl),LinearLayout.LayoutParams.MATCH_PARENT,0);
			rstvLP.setMargins(3, 3, 3, 3);
			rstv.setLayoutParams(rstvLP);
			rstv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			rselrow.addView(rstv);
			
			// Row data
			rowText = new TextView(theContext);
			// "%2d" pads to two characters, so 5 shows as " 5" and 12 as "12", keeping the
			// right-aligned digits steady as the value changes.
			rowText.setText(String.format("%2d",currentRow));
			LinearLayout.LayoutParams rtxLP = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
			rtxLP.setMargins(3, 3, 3, 3);
			rowText.setLayoutParams(rtxLP);
			rowText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
			rselrow.addView(rowText);
			
			// Row down button
			Button bRD = new Button(theContext);
			bRD.setText("--");
			LinearLayout.LayoutParams dbLP = new LinearLayout.LayoutParams((int)(50*scl),LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
	        dbLP.setMargins(0, 5, 0, 5);
	        bRD.setLayoutParams(dbLP);
			bRD.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Never lets the row go below 0, the grid's first index.
					if(currentRow>0) { currentRow -= 1;}
					
					// Update the row text
					rowText.setText(String.format("%2d",currentRow));
				}
			});	        
			rselrow.addView(bRD);
			
			// Row up button
			Button bRU = new Button(theContext);
			bRU.setText("++");
			LinearLayout.LayoutParams rbuLP = new LinearLayout.LayoutParams((int)(50*scl),LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
			rbuLP.setMargins(0, 5, 0, 5);
	        bRU.setLayoutParams(rbuLP);
			bRU.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Never lets the row go above 30, the last index of the 31-row grid in
					// posLayoutView.
					if(currentRow<30) {currentRow += 1;}
					
					// Update the row text
					rowText.setText(String.format("%2d",currentRow));
				}
			});	        
			rselrow.addView(bRU);
			
			TextView lblrspacer = new TextView(theContext);
			LinearLayout.LayoutParams slPT = new LinearLayout.LayoutParams((int)(10*scl),LinearLayout.LayoutParams.WRAP_CONTENT,0);
			lblrspacer.setLayoutParams(slPT);
			// INVISIBLE rather than GONE, so the spacer still reserves its 10 dp at the end of the
			// row.
			lblrspacer.setVisibility(TextView.INVISIBLE);
			rselrow.addView(lblrspacer);
			
			// Column selection section
			LinearLayout cselrow = new LinearLayout(theContext);
			LinearLayout.LayoutParams cselrowLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0, 1.0f);
			cselrow.setLayoutParams(cselrowLP);
			cselrow.setOrientation(LinearLayout.HORIZONTAL);
			addView(cselrow);
			
			TextView cstv = new TextView(theContext);
			cstv.setText("Column");
			LinearLayout.LayoutParams cstvLP = new LinearLayout.LayoutParams((int)(100*scl),LinearLayout.LayoutParams.MATCH_PARENT,0);
			cstvLP.setMargins(3, 3, 3, 3);
			cstv.setLayoutParams(cstvLP);
			cstv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			cselrow.addView(cstv);
			
			// Column data
			colText = new TextView(theContext);
			colText.setText(String.format("%2d",currentCol));
			LinearLayout.LayoutParams ctxLP = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
			ctxLP.setMargins(3, 3, 3, 3);
			colText.setLayoutParams(ctxLP);
			colText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
			cselrow.addView(colText);
			
			// Column down button
			Button bCD = new Button(theContext);
			bCD.setText("--");
			LinearLayout.LayoutParams cdbLP = new LinearLayout.LayoutParams((int)(50*scl),LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
	        cdbLP.setMargins(0, 5, 0, 5);
	        bCD.setLayoutParams(cdbLP);
			bCD.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Never lets the column go below 0.
					if(currentCol>0) { currentCol -= 1;}
					
					// Update the column text
					colText.setText(String.format("%2d",currentCol));
				}
			});	        
			cselrow.addView(bCD);
			
			// Column up button
			Button bCU = new Button(theContext);
			bCU.setText("++");
			LinearLayout.LayoutParams cbuLP = new LinearLayout.LayoutParams((int)(50*scl),LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
			cbuLP.setMargins(0, 5, 0, 5);
	        bCU.setLayoutParams(cbuLP);
			bCU.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Never lets the column go above 30, matching the 31-column grid.
					if(currentCol<30) {currentCol += 1;}
					
					// Update the column text
					colText.setText(String.format("%2d",currentCol));
				}
			});	        
			cselrow.addView(bCU);
			
			TextView lblspacer = new TextView(theContext);
			LinearLayout.LayoutParams slP = new LinearLayout.LayoutParams((int)(10*scl),LinearLayout.LayoutParams.WRAP_CONTENT,0);
			lblspacer.setLayoutParams(slP);
			lblspacer.setVisibility(TextView.INVISIBLE);
			// Invisible spacer that keeps the column row the same width layout as the row row
			// above.
			cselrow.addView(lblspacer);
			
			
			Button cbut = new Button(theContext);
			cbut.setText("Add Playing Position");
			LinearLayout.LayoutParams cbutLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0, 1.0f);
	        cbutLP.setMargins(0, 5, 0, 5);
			cbut.setLayoutParams(cbutLP);
			cbut.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Add the play position to the list - check if the selected
					// location is already in use
					boolean success = DataMatch.getInstance().getPlayingPositions().addPosition(new DataPosition(RSTATES[0].equals(currentB),true,RSTATES[0].equals(currentS),currentRow,currentCol));
					if(success) {
						// Collapse this popup
						theDismisser.dismissPopup();
					} else {
						// Unable to add the newly requested player position - the location
						// was already in use. Issue a popup
						DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						};
						// For a clash at row 2, column 3, the message reads "The position row=2
						// col=3 is already in use. Use a different location."
						new AlertDialog.Builder(theContext)
							.setMessage(String.format("The position row=%d col=%d is already in use. Use a different location.",
								currentRow,currentCol))
							.setPositiveButton(DataLabels.getInstance().getLabel(DataLabels.OOKK).getText(), ocl).show();
					}
				}
				
			});
			addView(cbut);
		}
	}
}
