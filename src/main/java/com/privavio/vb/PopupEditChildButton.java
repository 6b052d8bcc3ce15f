/*
 * Builds a popup form that edits one button definition held in a JSONObject: a title, two yes/no
 * flags, a row index and height with a relative-height flag, and a column index and item width.
 * The constructor stores the definition and the dismisser, then doLayout reads each key once to
 * seed the widgets and the matching fields. Radio taps and the plus/minus steppers change only
 * those fields and their labels, and nothing is written back until the bottom button is pressed.
 * That button copies the fields into the same JSONObject the caller passed in, then asks the
 * dismisser to close the popup.
 */
package com.privavio.vb;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Lays itself out as a vertical stack of fixed-height bars and two weighted setup rows; the fields
 * below hold the in-progress edit between widget callbacks and the commit handler.
 */
public class PopupEditChildButton extends PopupBase {
	
	
	// size of the layout
	
		public static final int WIDTH = 470, HEIGHT = 400;
		
		
	// constants
	
		static String[] RSTATES = { "Yes", "No" };
	
	
	// handles
		
			PopupDismisser theFCB;
			
			/**
			 * Read directly at commit time; its text is not mirrored into a field while typing.
			 */
			EditText title; 
			RadioGroup rGroupS, rGroupA, rGroupIW;
			
				
			/**
			 * Hold "Yes" or "No" exactly as shown on the radio buttons; commit turns them into
			 * booleans by comparing against "Yes".
			 */
			String currentA, currentS;
			/**
			 * Stepper values. The minus buttons never take row or column below 0, or item width
			 * below 1, and no plus button has an upper limit.
			 */
			int currentRow, currentCol , rowHeight, itemWidth;
			/**
			 * True when Relative Height is Yes; at commit it picks the sign stored for rowheight.
			 */
			boolean currentIW;
			
			/**
			 * The caller's own object, edited in place by the commit button, so the caller sees
			 * the changes without any return value.
			 */
			JSONObject theButtonDef;
				
	/**
	 * Stores the definition before doLayout runs, because the layout reads every initial value
	 * from it; calling doLayout first would dereference a null definition.
	 */
	public PopupEditChildButton(Context c, PopupDismisser parent, JSONObject def) {
		super(c);
		    
	    // build the screen 
		    
		    setup(c, Color.rgb(202, 225, 255), Color.BLACK);
		    theFCB = parent;
		    theButtonDef = def;
		   
		    doLayout(c);
		
	}
	
	/**
	 * Builds every widget in top-to-bottom order and seeds the edit fields from theButtonDef.
	 * Sizes written as px * N are N density-independent pixels, while bare margin and width
	 * numbers are raw pixels.
	 */
	private void doLayout(Context c) {
		
		// set up the base table
		
			Resources r = getResources();
		    DisplayMetrics  dm = r.getDisplayMetrics();
		    // At density 2.0 a height of px * 50f becomes 100 pixels; the int cast drops any
		    // fraction.
		    float px = dm.density;
		    
		    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0));
		    setOrientation(LinearLayout.VERTICAL);
		    
		    LinearLayout.LayoutParams pBut;
		    LinearLayout barDef;
		    LinearLayout row;
			
			// Row Zero (1) -- layout information widgets
				
				// layout controlls for label
				
				barDef = new LinearLayout(c);
			    // Fixed 50 dp bar with weight 0, so it keeps its height while the weighted setup
			    // rows below share the leftover space.
			    barDef.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(px * 50f), 0));
			    barDef.setOrientation(LinearLayout.HORIZONTAL);
			    
			    TextView cls = new TextView(c);
				cls.setText("Title");
				pBut = new LinearLayout.LayoutParams((int)(px * 80f), LinearLayout.LayoutParams.MATCH_PARENT, 0);
				pBut.setMargins(6,3,3,3);
				cls.setLayoutParams(pBut);
				cls.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				cls.setTypeface(null, Typeface.BOLD);
			    barDef.addView(cls);
			    
			    title = new EditText(c);
			    title.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			    title.setBackgroundColor(Color.LTGRAY);
			    // Falls back to the literal "title" when the key is missing.
			    title.setText(theButtonDef.optString("title", "title"));
			    // Zero width with weight 4 lets the field take all horizontal space left after the
			    // 80 dp label.
			    LinearLayout.LayoutParams editLayout = new LinearLayout.LayoutParams(
					    0,
						(int)(px * 55f),
						4);
	    		editLayout.setMargins(0, 6, 10, 3);
	    		title.setLayoutParams(editLayout);
	    		title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			    barDef.addView(title);
			    
		    addView(barDef);
		    
		    // first line zero
			
				// layout controlls for label
				
				barDef = new LinearLayout(c);
			    barDef.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(px * 40f), 0));
			    barDef.setOrientation(LinearLayout.HORIZONTAL);
			    
			    cls = new TextView(c);
				cls.setText("Separate");
				pBut = new LinearLayout.LayoutParams((int)(px * 80f), LinearLayout.LayoutParams.MATCH_PARENT, 0);
				pBut.setMargins(6,3,3,3);
				cls.setLayoutParams(pBut);
				cls.setTypeface(null, Typeface.BOLD);
			    barDef.addView(cls);
			    
			    
				// layout controlls for S-Option
				
			    rGroupS = new RadioGroup(c);
			    // Zero width with weight 3 stretches the group over the rest of the bar.
			    pBut = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f);
			    rGroupS.setOrientation(RadioGroup.HORIZONTAL);
			    rGroupS.setLayoutParams(pBut);
			    
			    // Records the tapped label; it is attached only to this group's radio buttons, so
			    // the cast holds.
			    OnClickListener oclS = new OnClickListener() {
			    	public void onClick(View v) {
			    		RadioButton rb = (RadioButton) v;
			    		currentS = rb.getText().toString();
			    	}
			    };
			    
		    	barDef.addView(rGroupS);
		    	
				// Adds the Yes and No buttons and checks the one matching the stored flag. addView
				// comes before check because RadioGroup gives an id to a child that has none when
				// it is added, and check needs that id. check does not fire the click listener, so
				// currentS is set by hand; target is always Yes or No, so exactly one button is
				// checked and currentS is always set.
				for (String s : RSTATES) {
					RadioButton rb = new RadioButton(c);
					rb.setTextSize(rb.getTextSize() - 2);
					rb.setText(s);
					rb.setTextColor(Color.BLACK);
					rb.setOnClickListener(oclS);
					rGroupS.addView(rb);
					
					// Maps the stored boolean to the label that should start checked; a missing
					// key reads as false and selects No.
					String target = theButtonDef.optBoolean("separate", false) ? "Yes" : "No";
					if(s.equals(target)) {
						rGroupS.check(rb.getId());
						currentS = s;
					}
				}
		    
		    addView(barDef);
		    
		    // line one
			
				// layout controlls for label
				
				barDef = new LinearLayout(c);
			    barDef.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(px * 40f), 0));
			    barDef.setOrientation(LinearLayout.HORIZONTAL);
			    
			    cls = new TextView(c);
				cls.setText("Appears");
				pBut = new LinearLayout.LayoutParams((int)(px * 80f), LinearLayout.LayoutParams.MATCH_PARENT, 0);
				pBut.setMargins(6,3,3,3);
				cls.setLayoutParams(pBut);
				cls.setTypeface(null, Typeface.BOLD);
			    barDef.addView(cls);
			    
			    
				// layout controlls for A-Option
				
			    rGroupA = new RadioGroup(c);
			    pBut = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f);
			    rGroupA.setOrientation(RadioGroup.HORIZONTAL);
			    rGroupA.setLayoutParams(pBut);
			    
			    OnClickListener oclA = new OnClickListener() {
			    	public void onClick(View v) {
			    		RadioButton rb = (RadioButton) v;
			    		currentA = rb.getText().toString();
			    	}
			    };
		    	
		    	barDef.addView(rGroupA);
		    	for (String s : RSTATES) {
					RadioButton rb = new RadioButton(c);
					rb.setTextSize(rb.getTextSize() - 2);
					rb.setText(s);
					rb.setTextColor(Color.BLACK);
					rb.setOnClickListener(oclA);
					rGroupA.addView(rb);
					
					// Same pattern as the Separate group, keyed on show; a missing key checks No.
					String target = theButtonDef.optBoolean("show", false) ? "Yes" : "No";
					if(s.equals(target)) {
						rGroupA.check(rb.getId());
						currentA = s;
					}
				}
		    
		    addView(barDef);
		    
		    // dimension setup
				
				barDef = new LinearLayout(c);
				// Weight 1 with wrapped height: this row and the Column Setup row split the height
				// left over by the fixed bars and the commit button.
				barDef.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
				barDef.setOrientation(LinearLayout.HORIZONTAL);
				addView(barDef);
				row = barDef;
				
				// smallSize makes 45 dp square stepper buttons. skinnySize is a negative margin
				// placed on the facing sides of each minus/plus pair, so the two buttons overlap
				// across the gap between them.
				int smallSize = (int)(px * 45f);
				int skinnySize = (int)(px * -5.0f);
				
				cls = new TextView(c);
				cls.setText("Row Setup");
				cls.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				pBut = new LinearLayout.LayoutParams((int)(px * 80f), LinearLayout.LayoutParams.MATCH_PARENT, 0);
				pBut.setMargins(6,3,3,3);
				cls.setLayoutParams(pBut);
				cls.setTypeface(null, Typeface.BOLD);
			    row.addView(cls);
			    
			// row control
		    
		    	currentRow = theButtonDef.optInt("row", 0);
		    barDef = new LinearLayout(c);
		    barDef.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		    barDef.setOrientation(LinearLayout.VERTICAL);
		    row.addView(barDef);
		    
		    // Each stepper is a two-line column: a bold caption row above a row holding the value
		    // label and its minus/plus buttons. Both rows have zero height and weight 1, so they
		    // split the column evenly.
		    LinearLayout leafRow = new LinearLayout(c);
		    leafRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		    leafRow.setOrientation(LinearLayout.HORIZONTAL);
		    barDef.addView(leafRow);
		    
		    TextView item = new TextView(c);
		    item.setText("Index");
		    item.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		    item.setGravity(Gravity.CENTER);
		    leafRow.addView(item);
		    item.setTypeface(null, Typeface.BOLD);
		    
		    leafRow = new LinearLayout(c);
		    leafRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		    leafRow.setOrientation(LinearLayout.HORIZONTAL);
		    barDef.addView(leafRow);
		    
		    final TextView rrowText = new TextView(c);
		    // %2d pads to two characters, so 5 shows as " 5" and 12 as "12"; every stepper label
		    // uses this format.
		    rrowText.setText(String.format("%2d" , currentRow));
		    // The 30 is raw pixels, but weight 1 lets the label widen into any space the buttons
		    // leave.
		    pBut = new LinearLayout.LayoutParams(30, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		    pBut.setMargins(3, 3, 3, 3) ;
		    rrowText.setLayoutParams(pBut);
		    rrowText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		    leafRow.addView(rrowText);
			
		    Button btn = new Button(c);
			btn.setText("--");
			btn.setPadding(0, 0, 0, 0);
			pBut = new LinearLayout.LayoutParams(smallSize, smallSize, 0);
		    pBut.setMargins(0,0,skinnySize, 0) ;
		    btn.setLayoutParams(pBut);
		    btn.setOnClickListener(
		    		   new OnClickListener() {
		    		    public void onClick(View v){ 
		    		    	
		    		    	// Floors the index at 0; the label is refreshed even when the value
		    		    	// did not change.
		    		    	if(currentRow > 0)
		    		    		--currentRow;
		    		    	rrowText.setText(String.format("%2d" , currentRow));
		    		    }
		    		});
		    
		    leafRow.addView(btn);
		    
		    btn = new Button(c);
			btn.setText("++");
			btn.setPadding(0, 0, 0, 0);
			pBut = new LinearLayout.LayoutParams(smallSize, smallSize, 0);
		    pBut.setMargins(skinnySize,0,0 , 0) ;
		    btn.setLayoutParams(pBut);
		    btn.setOnClickListener(
		    		   new OnClickListener() {
		    		    public void onClick(View v){ 
		    		    	// No upper bound is applied.
		    		    	++currentRow; 
		    		    	rrowText.setText(String.format("%2d" , currentRow));
		    		    }
		    		});
		    
		    leafRow.addView(btn);
		    
		    View inter = new View(c);
		    // Invisible spacer with weight 0.5. INVISIBLE still takes up layout space, so the blue
		    // background never shows but the gap stays.
		    inter.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f));
		    inter.setBackgroundColor(Color.BLUE);
		    inter.setVisibility(View.INVISIBLE);
		    row.addView(inter);
		    
		    // second line of row setup
		    
		    rowHeight = theButtonDef.optInt("rowheight", 1);
		    if(rowHeight < 0)
		    	rowHeight = -rowHeight;
		    
		    barDef = new LinearLayout(c);
		    barDef.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		    barDef.setOrientation(LinearLayout.VERTICAL);
		    row.addView(barDef);
		    
		    leafRow = new LinearLayout(c);
		    leafRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		    leafRow.setOrientation(LinearLayout.HORIZONTAL);
		    barDef.addView(leafRow);
		    
		    item = new TextView(c);
		    item.setText("Height");
		    item.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		    item.setGravity(Gravity.CENTER);
		    leafRow.addView(item);
		    item.setTypeface(null, Typeface.BOLD);
		    
		    leafRow = new LinearLayout(c);
		    leafRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		    leafRow.setOrientation(LinearLayout.HORIZONTAL);
		    barDef.addView(leafRow);
		    
		    final TextView rowHeightText = new TextView(c);
		    rowHeightText.setText(String.format("%2d" , rowHeight));
		    pBut = new LinearLayout.LayoutParams(30, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		    pBut.setMargins(3, 3, 3, 3) ;
		    rowHeightText.setLayoutParams(pBut);
		    rowHeightText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		    leafRow.addView(rowHeightText);
			
		    btn = new Button(c);
			btn.setText("--");
			btn.setPadding(0, 0, 0, 0);
			pBut = new LinearLayout.LayoutParams(smallSize, smallSize, 0);
		    pBut.setMargins(0,0,skinnySize, 0) ;
		    btn.setLayoutParams(pBut);
		    btn.setOnClickListener(
		    		   new OnClickListener() {
		    		    public void onClick(View v){ 
		    		    	
		    		    	// Floors at 1 when stepping down. A loaded height of 0 stays 0 because
		    		    	// the test fails, until the plus button raises it.
		    		    	if(rowHeight > 1)
		    		    		--rowHeight;
		    		    	rowHeightText.setText(String.format("%2d" , rowHeight));
		    		    }
		    		});
		    
		    leafRow.addView(btn);
		    
		    btn = new Button(c);
			btn.setText("++");
			btn.setPadding(0, 0, 0, 0);
			pBut = new LinearLayout.LayoutParams(smallSize, smallSize, 0);
		    pBut.setMargins(skinnySize,0,0 , 0) ;
		    btn.setLayoutParams(pBut);
		    btn.setOnClickListener(
		    		   new OnClickListener() {
		    		    public void onClick(View v){ 
		    		    	++rowHeight; 
		    		    	rowHeightText.setText(String.format("%2d" , rowHeight));
		    		    }
		    		});
		    
		    leafRow.addView(btn);
		    
		    inter = new View(c);
		    inter.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f));
		    inter.setBackgroundColor(Color.BLUE);
		    inter.setVisibility(View.INVISIBLE);
		    row.addView(inter);
		    
		    
		    LinearLayout leafCol = new LinearLayout(c);
		    // Weight 28 against the two 0.5 spacers gives nearly all the spare width in this row
		    // to the Relative Height column.
		    leafCol.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 28));
		    leafCol.setOrientation(LinearLayout.VERTICAL);
		    row.addView(leafCol);
			
			TextView lbl = new TextView(c);
			lbl.setText("Relative Height");
			pBut = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
			pBut.setMargins(3,3,3,3);
			lbl.setLayoutParams(pBut);
			leafCol.addView(lbl);
			lbl.setTypeface(null, Typeface.BOLD);
		    
				// layout controlls for row adjust
					
			    rGroupIW = new RadioGroup(c);
			    
			    // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so it is accepted by
			    // the LinearLayout column the group is added to.
			    RadioGroup.LayoutParams buttonLP = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
			    rGroupIW.setOrientation(RadioGroup.HORIZONTAL);
			    rGroupIW.setGravity(Gravity.TOP);
			    rGroupIW.setLayoutParams(buttonLP);
			    
			    OnClickListener oclIW = new OnClickListener() {
			    	
			    	public void onClick(View v) {
			    		RadioButton rb = (RadioButton) v;
			    		Log.i("RG", "AAA"+rb.getText().toString());
			    		// Compares the tapped label with "Yes", so the flag follows whichever
			    		// button was tapped; each tap is also logged.
			    		currentIW = "Yes".equals(rb.getText().toString());
			    	}
			    };
			    
		    	leafCol.addView(rGroupIW);
		    	
				for (String s : RSTATES) {
					RadioButton rb = new RadioButton(c);
					rb.setTextSize(rb.getTextSize() - 2);
					rb.setText(s);
					rb.setTextColor(Color.BLACK);
					rb.setOnClickListener(oclIW);
					rGroupIW.addView(rb);
					
					// Checks Yes only for a positive stored rowheight. This reads the raw value
					// with default 0, not the adjusted rowHeight: a missing key gives height 1
					// with No checked, which commit writes back as -1, and a stored 0 gives No and
					// writes back 0.
					String target = theButtonDef.optInt("rowheight", 0) > 0 ? "Yes" : "No";
					if(s.equals(target)) {
						rGroupIW.check(rb.getId());
						currentIW = s.equals("Yes");
					}
				}
				
				
				// Do columns
				
				barDef = new LinearLayout(c);
				barDef.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
				barDef.setOrientation(LinearLayout.HORIZONTAL);
				addView(barDef);
				row = barDef;
				
				cls = new TextView(c);
				cls.setText("Column Setup");
				pBut = new LinearLayout.LayoutParams((int)(px * 80f), LinearLayout.LayoutParams.MATCH_PARENT, 0);
				pBut.setMargins(6,3,3,3);
				cls.setLayoutParams(pBut);
				cls.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				cls.setTypeface(null, Typeface.BOLD);
			    row.addView(cls);
			    
			// column control
		    
		    	currentCol = theButtonDef.optInt("rowloc", 0);
		    barDef = new LinearLayout(c);
		    barDef.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		    barDef.setOrientation(LinearLayout.VERTICAL);
		    row.addView(barDef);
		    
		    leafRow = new LinearLayout(c);
		    leafRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		    leafRow.setOrientation(LinearLayout.HORIZONTAL);
		    barDef.addView(leafRow);
		    
		    item = new TextView(c);
		    item.setText("Index");
		    item.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		    item.setGravity(Gravity.CENTER);
		    leafRow.addView(item);
		    item.setTypeface(null, Typeface.BOLD);
		    
		    leafRow = new LinearLayout(c);
		    leafRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		    leafRow.setOrientation(LinearLayout.HORIZONTAL);
		    barDef.addView(leafRow);
		    
		    final TextView rcolText = new TextView(c);
		    rcolText.setText(String.format("%2d" , currentCol));
		    pBut = new LinearLayout.LayoutParams(30, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		    pBut.setMargins(3, 3, 3, 3) ;
		    rcolText.setLayoutParams(pBut);
		    rcolText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		    leafRow.addView(rcolText);
			
		    btn = new Button(c);
			btn.setText("--");
			btn.setPadding(0, 0, 0, 0);
			pBut = new LinearLayout.LayoutParams(smallSize, smallSize, 0);
		    pBut.setMargins(0,0,skinnySize, 0) ;
		    btn.setLayoutParams(pBut);
		    btn.setOnClickListener(
		    		   new OnClickListener() {
		    		    public void onClick(View v){ 
		    		    	
		    		    	if(currentCol > 0)
		    		    		--currentCol;
		    		    	rcolText.setText(String.format("%2d" , currentCol));
		    		    }
		    		});
		    
		    leafRow.addView(btn);
		    
		    btn = new Button(c);
			btn.setText("++");
			btn.setPadding(0, 0, 0, 0);
			pBut = new LinearLayout.LayoutParams(smallSize, smallSize, 0);
		    pBut.setMargins(skinnySize,0,0 , 0) ;
		    btn.setLayoutParams(pBut);
		    btn.setOnClickListener(
		    		   new OnClickListener() {
		    		    public void onClick(View v){ 
		    		    	++currentCol; 
		    		    	rcolText.setText(String.format("%2d" , currentCol));
		    		    }
		    		});
		    
		    leafRow.addView(btn);
			
			
		    inter = new View(c);
		    // Unlike the weighted spacers in the row setup, this gap is a fixed 40 dp.
		    inter.setLayoutParams(new LinearLayout.LayoutParams((int)(px * 40f), LinearLayout.LayoutParams.MATCH_PARENT, 0));
		    inter.setBackgroundColor(Color.BLUE);
		    inter.setVisibility(View.INVISIBLE);
		    row.addView(inter);
		    
		    // item width setup
		    
		    itemWidth = theButtonDef.optInt("itemwidth", 0);
		    
		    barDef = new LinearLayout(c);
		    barDef.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		    barDef.setOrientation(LinearLayout.VERTICAL);
		    row.addView(barDef);
		    
		    leafRow = new LinearLayout(c);
		    leafRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		    leafRow.setOrientation(LinearLayout.HORIZONTAL);
		    barDef.addView(leafRow);
		    
		    item = new TextView(c);
		    item.setText("Item Width");
		    item.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		    item.setGravity(Gravity.CENTER);
		    leafRow.addView(item);
		    item.setTypeface(null, Typeface.BOLD);
		    
		    leafRow = new LinearLayout(c);
		    leafRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		    leafRow.setOrientation(LinearLayout.HORIZONTAL);
		    barDef.addView(leafRow);
		    
		    final TextView iwText = new TextView(c);
		    iwText.setText(String.format("%2d" , itemWidth));
		    pBut = new LinearLayout.LayoutParams(30, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		    pBut.setMargins(3, 3, 3, 3) ;
		    iwText.setLayoutParams(pBut);
		    iwText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		    leafRow.addView(iwText);
			
		    btn = new Button(c);
			btn.setText("--");
			btn.setPadding(0, 0, 0, 0);
			pBut = new LinearLayout.LayoutParams(smallSize, smallSize, 0);
		    pBut.setMargins(0,0,skinnySize, 0) ;
		    btn.setLayoutParams(pBut);
		    btn.setOnClickListener(
		    		   new OnClickListener() {
		    		    public void onClick(View v){ 
		    		    	
		    		    	// Floors at 1; a value of 0 or below is left unchanged by this button.
		    		    	if(itemWidth > 1)
		    		    		--itemWidth;
		    		    	iwText.setText(String.format("%2d" , itemWidth));
		    		    }
		    		});
		    
		    leafRow.addView(btn);
		    
		    btn = new Button(c);
			btn.setText("++");
			btn.setPadding(0, 0, 0, 0);
			pBut = new LinearLayout.LayoutParams(smallSize, smallSize, 0);
		    pBut.setMargins(skinnySize,0,0 , 0) ;
		    btn.setLayoutParams(pBut);
		    btn.setOnClickListener(
		    		   new OnClickListener() {
		    		    public void onClick(View v){ 
		    		    	++itemWidth; 
		    		    	iwText.setText(String.format("%2d" , itemWidth));
		    		    }
		    		});
		    
		    leafRow.addView(btn);
	    
	    
	   // Ok, button on the bottom
	    
		    btn = new Button(c);
			btn.setText("Commit Changes");
			// Full width and a fixed 50 dp high; it is added last, so it sits below both setup
			// rows.
			pBut = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(px * 50f), 0);
			pBut.setMargins(0,5,0 , 5) ;
			btn.setLayoutParams(pBut);
			btn.setOnClickListener(
	    		   new OnClickListener() {
	    		    public void onClick(View v){ 
	    		    	
	    		    	// Writes every edited value into the caller's JSONObject, overwriting
	    		    	// existing keys. rowheight gets its sign back from Relative Height: a
	    		    	// height of 4 is stored as 4 with Yes and as -4 with No. The two yes/no
	    		    	// fields become booleans.
	    		    	try {
	    		    		theButtonDef.put("title", title.getText().toString());
	    		    		theButtonDef.put("row",	 currentRow );
	    		    		theButtonDef.put("rowloc", currentCol );
	    		    		theButtonDef.put("rowheight", currentIW ? rowHeight : -rowHeight );
	    		    		theButtonDef.put("itemwidth", itemWidth );
	    		    		theButtonDef.put("separate", "Yes".equals(currentS) );
	    		    		theButtonDef.put("show", "Yes".equals(currentA) );
	    		    		
	    		    	} catch (Exception z) {
	    		    		Log.w("SBt", z.toString());
	    		    	}
	    		    	
	    		    	// Runs whether or not the writes succeeded, so Commit Changes always asks
	    		    	// the dismisser to close the popup.
	    		    	theFCB.dismissPopup();
	    		    }
	    		});
			
			// Added after the two setup rows, making the commit button the last child of the
			// vertical stack.
			addView(btn);
		  
	    
	}

}
