/*
 * A settings panel for browsing the report formats of the "Summary -- Team" report and editing the
 * column list of one of them. doLayout picks the mode: when theSelectedReport is null it shows the
 * sorted format list, and otherwise it shows the column editor. Tapping a list row sets the
 * selection and lays out again, while Return and Delete clear it. Column edits and saving happen
 * in popups opened by doPopup, and those popups call back through PopupDismisser.dismissPopup.
 * Edits go into the shared currentColumns list, and they reach the report data only when
 * PopupColumnsSaveI saves a renamed copy and makes it the selection.
 */
package com.privavio.vb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LayoutConfigReports extends LayoutSubSettings implements PopupDismisser{
	/**
	 * The popup opened most recently. Each doPopup call replaces it, so dismissPopup may only run
	 * after a doPopup call.
	 */
	public PopupWindow mPW;
	private final FragmentWithAd theFrag;
	/**
	 * Null means list mode and non-null means column-editor mode. doLayout checks this on every
	 * call, so changing it must be followed by doLayout.
	 */
	DataTables.ReportFormat theSelectedReport;
	/**
	 * The working column list behind columnAdapter. The same object is handed to the column and
	 * save popups, so their changes show up here without copying.
	 */
	private ArrayList<DataTables.Column> currentColumns;
	/**
	 * Reused by column mode when it already exists. List mode always replaces it with a new
	 * ListView.
	 */
	ListView theLv;
	private TextView theHeaderText;
	private Button returnButton;
	private Button saveButton;
	private ArrayAdapter<DataTables.Column> columnAdapter;
	
	public LayoutConfigReports(Context context, FragmentWithAd frag) {
		super(context);
		theFrag = frag;
		
		// A weight of 0 with MATCH_PARENT in both directions, so the panel fills its parent.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, 0);
		this.setLayoutParams(lp);		
		this.setOrientation(VERTICAL);
		this.setBackgroundColor(FragmentSettings.BGCOLOR);
	}

	@Override
	public void dismissPopup() {
		// Order matters here. The popup closes first, then the adapter redraws any changes the
		// popup made to currentColumns. Last, the header is reset, because a save may have
		// switched theSelectedReport to a renamed copy. This requires that column mode has already
		// set theHeaderText.
		mPW.dismiss();
		reloadColumns();
		theHeaderText.setText(theSelectedReport.getName());
	}
	
	public void reloadColumns(){
		// columnAdapter exists only after column mode has been laid out once, so calling this
		// earlier does nothing.
		if(columnAdapter != null) {
			columnAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void doLayout() {
		// Both layout methods only append views, so the old ones must be removed first or the two
		// modes would stack.
		this.removeAllViews();
		
		if(theSelectedReport != null)
			layoutReportColumns();
		else
			layoutReportList();
	}
	
    public void doPopup(View v, int width, int height){
        mPW = new PopupWindow(this.getContext());
        mPW.setContentView(v);

        // width and height are in dp and are scaled by density. For example, the save popup's 400
        // x 180 at density 2.0 becomes 800 x 360 pixels.
        mPW.setHeight((int)(height * this.getResources().getDisplayMetrics().density));
        
        mPW.setWidth((int)(width * this.getResources().getDisplayMetrics().density));

        
        // Focus lets EditText fields in the popup receive typing. The outside-touch flag together
        // with the background drawable lets a tap outside the window dismiss it. That path does
        // not run dismissPopup, so nothing is reloaded.
        mPW.setFocusable(true);
        
        mPW.setOutsideTouchable(true);
        mPW.setBackgroundDrawable(new ColorDrawable());
        
        // The window is centred at the top. The y offset of 50 is in raw pixels and is not scaled
        // by density.
        mPW.showAtLocation(this,Gravity.TOP | Gravity.CENTER_HORIZONTAL,0, 50);
    
        mPW.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mPW.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);        
    }	
	
	private void layoutReportColumns() {
		// final so that the adapter's getView below can use it to size rows.
		final float scaleFactor = this.getResources().getDisplayMetrics().density;
		
		// The list is rebuilt from the report every time column mode is entered, so unsaved edits
		// from an earlier visit are dropped.
		if(currentColumns == null) {
			currentColumns = new ArrayList<DataTables.Column>();				
		}
		else {
			currentColumns.clear();
		}
		currentColumns.addAll(theSelectedReport.cloneColumns());
		
		// Title
		TextView tv = new TextView(this.getContext());
        tv.setBackgroundColor(Color.rgb(150, 150, 150));
        tv.setTextSize(28);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setText(theSelectedReport.getName());
        tv.setPadding(0, 5, 0, 5);
        this.addView(tv);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, 0);
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.CENTER);
        // Kept so that dismissPopup can show the name again after a save renames the report.
        theHeaderText = tv;

		// Instructions
		tv = new TextView(this.getContext());
        tv.setBackgroundColor(Color.rgb(150, 150, 150));
        tv.setTextSize(20);
        tv.setText("Tap in a row to edit that column");
        tv.setPadding(0, 5, 0, 5);
        this.addView(tv);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, 0);
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.CENTER);
        
        // The list that shows the columns
        if(theLv == null){
        	theLv = new ListView(this.getContext()); 
        	theLv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        	theLv.setBackgroundColor(Color.rgb(200, 200, 200));
        }
    	lp = new LayoutParams(LayoutParams.MATCH_PARENT,0, 10);
    	lp.setMargins(10, 3, 10, 3);
        theLv.setLayoutParams(lp);
        // The listener is set again on each layout. For an ArrayAdapter the id equals the row
        // position, so any real row passes the check. The popup receives the shared list and the
        // index of the column to edit in place.
        theLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            if(id >= 0) {
               doPopup(new PopupColumnDef(getContext(), 
            		   LayoutConfigReports.this, currentColumns, (int)id), PopupColumnDef.WIDTH, PopupColumnDef.HEIGHT);
            }
          }
        });     
        
        columnAdapter = new ArrayAdapter<DataTables.Column>(getContext(),
				R.layout.filelistlayout, currentColumns) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled row views still hold the previous row's TextView, so the children are
				// cleared before a new one is added. The cast requires that filelistlayout's root
				// is a LinearLayout.
				if (convertView == null) {
					LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					convertView = vi.inflate(R.layout.filelistlayout, null);
				}
				convertView.setPadding(
						(int)(20 * scaleFactor), 
						(int)(10 * scaleFactor), 
						(int)(20 * scaleFactor), 
						(int)(10 * scaleFactor));
				LinearLayout ll = (LinearLayout)convertView;
				ll.removeAllViews();
				
				DataTables.Column dc = getItem(position);
				int color = dc.getRGB();
				ll.setBackgroundColor(color);
				
				// Name
				LinearLayout.LayoutParams lp;
				TextView tv = new TextView(getContext());
				tv.setGravity(Gravity.START);
				// The row label is the header followed by " -- description" when both are present,
				// for example "AVG -- Batting average". When the header is empty, the definition
				// is shown instead and the description is ignored.
				StringBuilder sb = new StringBuilder();
				if ( dc.header.length() > 0 ){
					sb.append(dc.header);
					if (dc.description.length() > 0){
						sb.append(" -- ").append(dc.description);
					}
				}
				else {
					sb.append(dc.definition);
				}
				
				tv.setText(sb);
				// The text colour is derived from the row's background colour so the label stays
				// readable on each column's own colour.
				tv.setTextColor(FragmentStats.getTextColor(color));
				// Width 0 with weight 1 fills the row. The height is 40 dp, which is 60 pixels at
				// density 1.5.
				lp = new LinearLayout.LayoutParams(0,	(int) (scaleFactor * 40), 1);
				ll.addView(tv,lp);
				
				return convertView;
			}
		};
		
		
		theLv.setAdapter(columnAdapter);
        this.addView(theLv);
        
       

 	   // The buttons
        LinearLayout horizLine = new LinearLayout(this.getContext());
        lp = new LayoutParams(LayoutParams.MATCH_PARENT,(int)(70 * scaleFactor), 0);
        lp.setMargins(10, 1, 10, 1);
        horizLine.setLayoutParams(lp);
        horizLine.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(horizLine);
        
        // Save the report
        Button b = new Button(this.getContext());
        b.setText("Save Report");
        lp = new LayoutParams(0,LayoutParams.MATCH_PARENT, 1);
        lp.setMargins(1, 1, 1, 1);
        b.setLayoutParams(lp);
        horizLine.addView(b);
        b.setOnClickListener(new OnClickListener() {
        	    @Override
        	    public void onClick(View v) {
        	      doPopup(new PopupColumnsSaveI(getContext(), LayoutConfigReports.this, theSelectedReport, 
        	    		  currentColumns), PopupColumnsSaveI.WIDTH, PopupColumnsSaveI.HEIGHT);
        	    }
        });
        // Save starts disabled. It is enabled by "Add a Column" or by updateButtons(true), and
        // doTheSave turns it off again through updateButtons(false).
        b.setEnabled(false);
        saveButton = b;
        // Only user-defined formats can be deleted. Deletion goes through the "Summary -- Team"
        // report, asks for no confirmation and returns straight to the list.
        if ( theSelectedReport.isUserDefined() ) {
            // Delete the report
            b = new Button(this.getContext());
            b.setText("Delete Report");
            lp = new LayoutParams(0,LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(1, 1, 1, 1);
            b.setLayoutParams(lp);
            horizLine.addView(b);
            b.setOnClickListener(new OnClickListener() {
            	    @Override
            	    public void onClick(View v) {
            	    	DataTables.getInstance().getReport("Summary -- Team").deleteFormat(getContext(), theSelectedReport);
            	    	theSelectedReport = null;
            	    	doLayout();
            	    }
            });
        }
        
        b = new Button(this.getContext());
        b.setText("Add a Column");
        lp = new LayoutParams(0,LayoutParams.MATCH_PARENT, 1);
        lp.setMargins(1, 1, 1, 1);
        b.setLayoutParams(lp);
        horizLine.addView(b);
        b.setOnClickListener(new OnClickListener() {
        	    @Override
        	    public void onClick(View v) {
        	    	// The new column goes only into the working list. The report itself is
        	    	// unchanged until a save.
        	    	currentColumns.add(theSelectedReport.newColumn());
        	    	columnAdapter.notifyDataSetChanged();
        	    	saveButton.setEnabled(true);
        	    }
        });
        
        b = new Button(this.getContext());
        b.setText("Return to Reports listing");
        // WRAP_CONTENT with a tiny weight gives this button its text width and almost none of the
        // leftover space, which the weight-1 buttons share.
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT, 0.001f);
        lp.setMargins(1, 1, 1, 1);
        b.setLayoutParams(lp);
        horizLine.addView(b);
        b.setOnClickListener(new OnClickListener() {
        	    @Override
        	    public void onClick(View v) {
        	    	theSelectedReport = null;
        	    	doLayout();
        	    }
        });
        returnButton = b;
        

        // Shown only when the Dropbox behaviour is active and the fragment reports Dropbox as
        // installed.
        if (DataBehaviors.getInstance().getBehavior("DROPBOX_RULE").getActive() && theFrag.isDropboxInstalled() ) {
        	ImageButton ib = new ImageButton(this.getContext());
        	ib.setImageResource(R.drawable.dropboxto);
        	ib.setScaleType(ImageView.ScaleType.FIT_CENTER);
        	// The enabled state is set once, at build time, as the opposite of saveButton.
        	// saveButton was just disabled, so this button starts enabled.
        	ib.setEnabled(! saveButton.isEnabled());
            lp = new LayoutParams(0,LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(1, 1, 1, 1);
            ib.setLayoutParams(lp);
            ib.setOnClickListener(new OnClickListener() {
            	    @Override
            	    public void onClick(View v) {
            	    	// The format is first written to a temp file, then uploaded as "temp.xml"
            	    	// under the report's name. A report called "Weekly" is sent as
            	    	// "Weekly.xml".
            	    	theSelectedReport.makeTempFile(getContext());
            	    	theFrag.sendToDropbox(Collections.singletonList("temp.xml"), 
            	    			Collections.singletonList(theSelectedReport.getName()+".xml"));
            	    }
            });
            horizLine.addView(ib);        	
        }
	}
		
	public void updateButtons(boolean warn) {
		// true marks unsaved changes: the return label warns and saving is allowed. false restores
		// both after a successful save.
		if ( warn ) {
    		returnButton.setText("Return to Reports listing\nChanges will be lost");
    		saveButton.setEnabled(true);
    	}
    	else {
    		returnButton.setText("Return to Reports listing");
    		saveButton.setEnabled(false);
    	}
	}
	
	private void layoutReportList(){
		// Display Instructions
		TextView tv = new TextView(this.getContext());
        tv.setBackgroundColor(Color.rgb(150, 150, 150));
        tv.setTextSize(20);
        tv.setText("Select a report format from which to start\nGreen background is user defined report\nBlue background is provided report");
        this.addView(tv);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, 0);
        lp.setMargins(10, 3, 10, 3);
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.CENTER);
        
		// Build a list of reports
		final ArrayList<DataTables.ReportFormat> formats = new ArrayList<DataTables.ReportFormat>();
		formats.addAll(DataTables.getInstance().getReport("Summary -- Team").getReportFormats());
		Collections.sort(formats, new Comparator<DataTables.ReportFormat>() {
			@Override
			public int compare(DataTables.ReportFormat lhs, DataTables.ReportFormat rhs) {
				// String.compareTo is case-sensitive, so names starting with upper case sort
				// before any starting with lower case.
				return lhs.getName().compareTo(rhs.getName());
			}
			
		});
		
		
		// Show the list of reports
        theLv = new ListView(this.getContext()); 
        theLv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        theLv.setBackgroundColor(Color.rgb(200, 200, 200));
    	lp = new LayoutParams(LayoutParams.MATCH_PARENT,0, 10);
    	lp.setMargins(10, 3, 10, 3);
        theLv.setLayoutParams(lp);
        theLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            if(id >= 0) {
               // The id is the position in the sorted list. Selecting a row switches the panel
               // into column mode.
               theSelectedReport = formats.get((int)id);
               doLayout();
            }
          }
        });     

		ArrayAdapter<DataTables.ReportFormat> adapter = 
			new ArrayAdapter<DataTables.ReportFormat>(getContext(),
					R.layout.filelistlayout, formats) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					DisplayMetrics dm = LayoutConfigReports.this.getResources().getDisplayMetrics();
					float scaleFactor = dm.density;
					
					if (convertView == null) {
						LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
						convertView = vi.inflate(R.layout.filelistlayout, null);
					}
					convertView.setPadding((int)(20 * scaleFactor), (int)(10 * scaleFactor), 
							(int)(20 * scaleFactor), (int)(10 * scaleFactor));
					LinearLayout ll = (LinearLayout)convertView;
					ll.removeAllViews();
					
					DataTables.ReportFormat rf = getItem(position);
					// Green marks user-defined formats and blue marks provided ones, which matches
					// the instruction text above the list.
					if ( rf.isUserDefined()){
						ll.setBackgroundColor(Color.rgb(204, 255, 204));
					}
					else {
						ll.setBackgroundColor(Color.rgb(204, 204, 255));
					}
					
					TextView tv;
					LinearLayout.LayoutParams lp;
					tv = new TextView(getContext());
					tv.setGravity(Gravity.CENTER);
					tv.setText(rf.getName());
					lp = new LinearLayout.LayoutParams(0,	(int) (scaleFactor * 40), 1);
					ll.addView(tv,lp);
					
					return convertView;
				}
			};
		theLv.setAdapter(adapter);
        this.addView(theLv);
		
	}
	
	/**
	 * An inner class rather than a static one, so that doTheSave can set the enclosing panel's
	 * theSelectedReport. WIDTH and HEIGHT are in dp and are scaled by doPopup.
	 */
	public class PopupColumnsSaveI extends PopupBase {
	    public static final int WIDTH = 400;
		public static final int HEIGHT = 180;
		
		private final Context theContext;
		private final PopupDismisser theOrigin;
		private final DataTables.ReportFormat theReport;
		private final ArrayList<DataTables.Column> theColumns;
		private EditText nameEdit;	
		private TextView messageView;

		public PopupColumnsSaveI(Context context, 
				PopupDismisser po, DataTables.ReportFormat theReport,
				ArrayList<DataTables.Column> columns){
			super(context);
			this.setup(context, Color.rgb(200,200,255), Color.BLACK);
		    theContext = context;
		    theOrigin = po;
		    this.theReport = theReport;
		    this.theColumns = columns;
		    
		    // Calls this popup's own private doLayout, not the outer panel's.
		    doLayout();
		}
		
		private void doLayout() {
			float ratio = getResources().getDisplayMetrics().density;
			
			// Display instructions
			TextView tv = new TextView(theContext);
			tv.setText("Enter name for table then tap \"Save\"");
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.4f);
			lp.setMargins(0, 0, 0, 2);
			tv.setLayoutParams(lp);
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundColor(Color.rgb(220, 220, 255));
			this.addView(tv);
			
			// Fill so form looks sane 
			tv = new TextView(theContext);
			tv.setText("");
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.1f);
			lp.setMargins(4, 2, 0, 2);
			tv.setLayoutParams(lp);
			tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			this.addView(tv);
			
	        LinearLayout horizLine = new LinearLayout(theContext);
	        lp = new LayoutParams(LayoutParams.MATCH_PARENT,(int)(50 * ratio));
	        horizLine.setLayoutParams(lp);
	        horizLine.setOrientation(LinearLayout.HORIZONTAL);	        

	        // The table name input box
	        tv = new TextView(theContext);
			tv.setText("Table Name:");
			lp = new LayoutParams((int)(150 * ratio), LayoutParams.MATCH_PARENT, 0);
			lp.setMargins(4, 2, 0, 2);
			tv.setLayoutParams(lp);
			tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			horizLine.addView(tv);	
			
			nameEdit = new EditText(theContext);
			// Prefilled with the current name. Saving it unchanged therefore takes the overwrite
			// path for a user-defined report, or the refusal path for a provided one.
			nameEdit.setText(theReport.getName());
			nameEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			nameEdit.setBackgroundColor(Color.LTGRAY);
			lp = new LayoutParams(0,LayoutParams.MATCH_PARENT, 4);
	        lp.setMargins(0, 0, 10, 0);
			nameEdit.setLayoutParams(lp);
			nameEdit.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			horizLine.addView(nameEdit);
	        
	        this.addView(horizLine);
	        
	        // Status message
	        messageView = new TextView(theContext);
	        messageView.setText("");
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
			lp.setMargins(4, 2, 0, 2);
			messageView.setLayoutParams(lp);
			messageView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
	        this.addView(messageView);
	        
			// The save button
			Button b = new Button(theContext);
			b.setText("Save");
			lp = new LayoutParams(LayoutParams.MATCH_PARENT,(int)(60 * ratio));
			lp.setMargins(0, 0, 0, 1);
			b.setLayoutParams(lp);
			b.setOnClickListener(new OnClickListener() {										
				@Override
				public void onClick(View v) {										
					// The name is trimmed, so an entry made only of spaces counts as empty and is
					// rejected with a red message.
					final String saveString = nameEdit.getText().toString().trim();
					if ( saveString.length() == 0 ) {
						messageView.setText("Report name must have visible characters");
						messageView.setBackgroundColor(Color.RED);
						return;
					}
					else {
						boolean overWrite = false;
						// Three outcomes are possible. A free name saves at once. A provided name
						// is refused. An existing user-defined name asks for confirmation first.
						if ( DataTables.getInstance().getReport("Summary -- Team").nameInUse(saveString) ) {			
							if ( DataTables.getInstance().getReport("Summary -- Team").systemName(saveString) ) {
								messageView.setText(saveString+" is a provided report, please use another name");
								messageView.setBackgroundColor(Color.RED);
								return;
							}
							else {
								DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
								    @Override
								    public void onClick(DialogInterface dialog, int which) {
								        // Only the positive button saves, with overwrite set.
								        // Cancel does nothing and leaves the popup open for
								        // another name.
								        switch (which){
								        case DialogInterface.BUTTON_POSITIVE:
								            //Yes button clicked
								        	doTheSave(saveString, true);
								            break;

								        case DialogInterface.BUTTON_NEGATIVE:
								            //No button clicked
								            break;
								        }
								    }
								};

								AlertDialog.Builder builder = new AlertDialog.Builder(theContext);
								builder.setMessage(String.format("\"%s\" is already in use",saveString))
								    .setPositiveButton("Overwrite the existing file", dialogClickListener)
								    .setNegativeButton("Cancel", dialogClickListener).show();
							}
						}					
						else {
							doTheSave(saveString, overWrite);
						}
					}							        			
	        	}

	        	});								        	
				this.addView(b);
		
		}
		
		private void doTheSave(String saveString, boolean overWrite) {
			// When overwriting, the old format with this name is deleted before the copy is added,
			// so two formats with the same name never exist together.
			if ( overWrite ) {
				DataTables.getInstance().getReport("Summary -- Team").deleteFormat(theContext, saveString);
			}
			// The original report stays as it was. A copy is renamed, given the working column
			// list, added to the "Summary -- Team" report, and then all tables are persisted.
			DataTables.ReportFormat rf = theReport.copy();
			rf.setName(saveString);
			rf.setColumns(theColumns);
			DataTables.getInstance().getReport("Summary -- Team").addFormat(rf);
			DataTables.getInstance().save(theContext);
			((LayoutConfigReports)theOrigin).updateButtons(false);
			// This must be set before dismissPopup, which reads the selected report's name for the
			// header.
			theSelectedReport = rf;
			theOrigin.dismissPopup();        			
		}
	}

}
