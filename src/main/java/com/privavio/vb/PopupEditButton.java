/*
 * Builds a popup form for editing one button definition held in a JSONObject, then writes the
 * edits back into that same object. The constructor runs the base setup, stores the context, the
 * owning LayoutConfigButtons and the definition, and only then calls doLayout. doLayout reads each
 * key with an opt* default into a widget or a field such as currentApp, rowHeight or currentCol.
 * Click listeners update only those fields. The Commit button copies the fields into the
 * definition and asks the owner to dismiss the popup. When the definition has a "children" array,
 * a list of the children is added, and tapping a child swaps this popup for a PopupEditChildButton
 * on that child.
 */
package com.privavio.vb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every edit is a put on theButtonDef, the object the caller passed in, so the caller sees the
 * changes once Commit runs. Nothing is written before Commit; dismissing the popup any other way
 * leaves the definition as it was.
 */
public class PopupEditButton extends PopupBase {
	
	/**
	 * Kept so the listeners and the adapter created in doLayout can build views after the
	 * constructor has returned.
	 */
	Context theContext;
	/**
	 * Owner of the popup; both dismissPopup and doPopup are called on it, after a commit and when
	 * a child row is picked.
	 */
	LayoutConfigButtons theFCB;
	/**
	 * Both the source of the initial values and the target of the commit, which writes into it in
	 * place.
	 */
	JSONObject theButtonDef;
	
	/**
	 * Backs the children ListView adapter, so its size sets the number of rows; fillChildNames
	 * fills it.
	 */
	private ArrayList<CharSequence> posNames;
	
	/**
	 * Popup size in pixels, exposed in the same way that PopupEditChildButton's WIDTH and HEIGHT
	 * are passed to doPopup when the child editor opens.
	 */
	public final static int WIDTH = 480;
	public final static int HEIGHT = 570;
	
	/**
	 * The radio button texts double as the stored values. The listeners keep the clicked button's
	 * text, and Commit compares that text with "Yes" or with these entries, so changing a spelling
	 * here changes what gets saved.
	 */
	static String[] RSTATES = { "Yes", "No" };
	/**
	 * Commit saves the position of the chosen entry in this array, not its text: "Yes" is 0, "No"
	 * is 1 and "N.A" is 2.
	 */
	static String[] RSTATES_NA = { "Yes", "No", "N.A" };
	/**
	 * Commit stores these strings as they are under "appear".
	 */
	static String[] APPSTATES = { "ownserve", "oppserve", "always", "never" };
	
	/**
	 * Its text is read only at Commit time; no listener tracks typing.
	 */
	EditText title;
	RadioGroup rGroupS, rGroupIW, rGroupFr, rGroupApp, rServeRelated;
	/**
	 * Text of the last-selected button in each radio group. Each one starts from the stored value,
	 * or stays null when no button matched, and Commit maps it back to a boolean or an index.
	 */
	String currentS, currentSR, currentFr, currentApp;
	/**
	 * Relative Height choice. Commit uses it as the sign of the saved "rowheight".
	 */
	boolean currentIW;
	/**
	 * Values edited by the minus and plus steppers. Each click changes the field and refreshes its
	 * label, and Commit saves whatever the field holds at that moment.
	 */
	int rowHeight, currentRow, currentCol, itemWidth, fontSize, fontChoice;
	
	public PopupEditButton( Context ctx, LayoutConfigButtons theFCB, JSONObject buttonDef ) {
		
		super( ctx );
		// The base setup runs before doLayout starts adding child views to this popup.
		setup( ctx, Color.rgb( 202, 225, 255 ),  Color.BLACK );
		
		this.theContext = ctx;
		this.theFCB = theFCB;
		this.theButtonDef = buttonDef;
		// Must run after the three fields above are set, because every section reads theButtonDef
		// and theContext.
		doLayout();
		
	}
	
	private void doLayout() {
		
		// Converts dp sizes to pixels. For example, at density 2.0 the 50 dp title row below is
		// 100 px tall.
		float scale = getResources().getDisplayMetrics().density;

		{
			LinearLayout hGroup = new LinearLayout( theContext );
			int height = (int)( 50 * scale );
			hGroup.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
																   height,
																   0 ));
			hGroup.setOrientation( LinearLayout.HORIZONTAL );
			
			TextView label = new TextView( theContext );
			label.setText( "Title" );
    		// The label's width is fixed at 80 dp and its weight is 0, so the title field, with
    		// weight 4, takes all the remaining width of the row.
    		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams( (int)(80*scale), LinearLayout.LayoutParams.MATCH_PARENT, 0 );
    		// Margins here are raw pixels and are not multiplied by scale.
    		labelParams.setMargins( 6, 3, 3, 3 );
    		label.setLayoutParams( labelParams );
			label.setGravity( Gravity.START | Gravity.CENTER_VERTICAL );
			hGroup.addView( label );
			label.setTypeface( null, Typeface.BOLD );
			
			title = new EditText( theContext );
	        // Turns off suggestions for the title field; only this flag is passed.
	        title.setInputType( InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
	        title.setBackgroundColor( Color.LTGRAY );
	        // A missing title shows as the literal "title", and Commit saves that text unless the
	        // user edits it.
	        title.setText( theButtonDef.optString( "title", "title" ));
    		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, 4 );
    		rowParams.setMargins( 0, 6, 10, 3 );
			title.setLayoutParams( rowParams );
			title.setGravity( Gravity.START | Gravity.CENTER_VERTICAL );
			hGroup.addView( title );

			this.addView( hGroup );
		}

		// Appear
		{
			// Starts from the stored value, so an untouched group commits what was loaded; with
			// no stored value none is written.
			currentApp = theButtonDef.optString( "appear", null );
			LinearLayout hGroup = new LinearLayout( theContext );
			int height = (int)( 40 * scale );
			hGroup.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
																   height,
																   0 ));
			hGroup.setOrientation( LinearLayout.HORIZONTAL );
			
			TextView label = new TextView( theContext );
			label.setText( "Appear" );
    		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams( (int)(80*getResources().getDisplayMetrics().density), LinearLayout.LayoutParams.MATCH_PARENT, 0 );
    		labelParams.setMargins( 6, 3, 3, 3 );
    		label.setLayoutParams( labelParams );
			hGroup.addView( label );
			label.setTypeface( null, Typeface.BOLD );
			
			rGroupApp = new RadioGroup( theContext );
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 3 );
			rGroupApp.setOrientation( LinearLayout.HORIZONTAL );
			rGroupApp.setLayoutParams( rowParams );
			// Records the text of whichever Appear button was clicked; Commit saves it under
			// "appear" as it is.
			OnClickListener radio_listener_app = new OnClickListener() {
		    	@Override
		    	public void onClick( View v ) {
		    		RadioButton rb = (RadioButton) v;
		    		currentApp = rb.getText().toString();
		    	}
		    };
			hGroup.addView( rGroupApp );

	        for ( String s : APPSTATES ) {
	        	RadioButton button = new RadioButton( theContext );
	    		button.setText( s );    			
	    		// getTextSize() returns pixels, so the size is set back in pixels, 2 smaller.
	    		button.setTextSize( TypedValue.COMPLEX_UNIT_PX, button.getTextSize()-2 );
	    		button.setTextColor( Color.BLACK );
	    		button.setOnClickListener( radio_listener_app );
	    		rGroupApp.addView( button );
	    		// The default "State" matches none of APPSTATES, so when "appear" is missing no
	    		// button starts checked.
	    		if ( s.equals( theButtonDef.optString( "appear", "State" ) ) ) {
	    			rGroupApp.check( button.getId() );
	    			currentFr = s;
	    		}
			}
			this.addView( hGroup );
		}
		
		// Front Only / Server Only
		{
			// outer holder
			LinearLayout hGroup = new LinearLayout( theContext );
			int height = (int)( 40 * scale );
			hGroup.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
																   height,
																   0 ));
			hGroup.setOrientation( LinearLayout.HORIZONTAL );
			// The holder is attached first and the two halves are added into it afterwards. Each
			// half has weight 1, so each gets half of the row width.
			this.addView( hGroup );

			// Front Only
			LinearLayout sub_hGroup = new LinearLayout( theContext );
			sub_hGroup.setLayoutParams( new LinearLayout.LayoutParams( 0,
																   LinearLayout.LayoutParams.MATCH_PARENT,
																   1 ));
			sub_hGroup.setOrientation( LinearLayout.HORIZONTAL );
			hGroup.addView( sub_hGroup );

			
			TextView label = new TextView( theContext );
			label.setText( "Front Only" );
    		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams( (int)(80*getResources().getDisplayMetrics().density), LinearLayout.LayoutParams.MATCH_PARENT, 0 );
    		labelParams.setMargins( 6, 3, 3, 3 );
    		label.setLayoutParams( labelParams );
    		sub_hGroup.addView( label );
			label.setTypeface( null, Typeface.BOLD );
			
			rGroupFr = new RadioGroup( theContext );
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 3 );
			rGroupFr.setOrientation( LinearLayout.HORIZONTAL );
			rGroupFr.setLayoutParams( rowParams );
			OnClickListener radio_listener_fr = new OnClickListener() {
		    	@Override
		    	public void onClick( View v ) {
		    		RadioButton rb = (RadioButton) v;
		    		currentFr = rb.getText().toString();
		    	}
		    };
			sub_hGroup.addView( rGroupFr );

	        for ( String s : RSTATES ) {
	        	RadioButton button = new RadioButton( theContext );
	    		button.setText( s );    			
	    		button.setTextSize( TypedValue.COMPLEX_UNIT_PX, button.getTextSize()-2 );
	    		button.setTextColor( Color.BLACK );
	    		button.setOnClickListener( radio_listener_fr );
	    		rGroupFr.addView( button );
	    		// The stored boolean becomes "Yes" or "No", so exactly one of the two buttons
	    		// starts checked; a missing key counts as false, which checks "No".
	    		if ( s.equals( theButtonDef.optBoolean("frontOnly", false )?"Yes":"No" ) ) {
	    			rGroupFr.check( button.getId() );
	    			currentFr = s;
	    		}
			}
			
			// server Only
			LinearLayout sub_hGroup2 = new LinearLayout( theContext );
			sub_hGroup2.setLayoutParams( new LinearLayout.LayoutParams( 0,
																   LinearLayout.LayoutParams.MATCH_PARENT,
																   1 ));
			sub_hGroup2.setOrientation( LinearLayout.HORIZONTAL );
			hGroup.addView( sub_hGroup2 );
			
			TextView labelM = new TextView( theContext );
			labelM.setText( "Server Only" );
    		// This label wraps its text instead of using the fixed 80 dp width that the other
    		// labels have, so it fits inside its half of the row.
    		LinearLayout.LayoutParams labelParamsM = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0 );
    		labelParamsM.setMargins( 3, 3, 3, 3 );
    		labelM.setLayoutParams( labelParamsM );
			sub_hGroup2.addView( labelM );
			labelM.setTypeface( null, Typeface.BOLD );
			
			rGroupS = new RadioGroup( theContext );
			LinearLayout.LayoutParams rowParams2 = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 3 );
			rGroupS.setOrientation( LinearLayout.HORIZONTAL );
			rGroupS.setLayoutParams( rowParams2 );
			OnClickListener radio_listener_s = new OnClickListener() {
		    	@Override
		    	public void onClick( View v ) {
		    		RadioButton rb = (RadioButton) v;
		    		currentS = rb.getText().toString();
		    	}
		    };
			sub_hGroup2.addView( rGroupS );

	        for ( String s : RSTATES ) {
	        	RadioButton button = new RadioButton( theContext );
	    		button.setText( s );    			
	    		button.setTextSize( TypedValue.COMPLEX_UNIT_PX, button.getTextSize()-2 );
	    		button.setTextColor( Color.BLACK );
	    		button.setOnClickListener( radio_listener_s );
	    		rGroupS.addView( button);
	    		// Same mapping as Front Only: a missing "server" key checks "No" and sets currentS
	    		// to "No".
	    		if ( s.equals( theButtonDef.optBoolean("server", false )?"Yes":"No" ) ) {
	    			rGroupS.check( button.getId() );
	    			currentS = s;
	    		}
			}
		}

		// Serve Related
		if ( !theButtonDef.optString( "type" ).equals( "text" ) ) {
			LinearLayout hGroup = new LinearLayout( theContext );
			int height = (int)( 40 * scale );
			hGroup.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
																   height,
																   0 ));
			hGroup.setOrientation( LinearLayout.HORIZONTAL );
			hGroup.setBackgroundColor( Color.TRANSPARENT );
			this.addView( hGroup );

			TextView label = new TextView( theContext );
			label.setText( "Serve Related" );
    		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams( (int)(80*getResources().getDisplayMetrics().density), LinearLayout.LayoutParams.MATCH_PARENT, 0 );
    		label.setGravity( Gravity.START | Gravity.CENTER_VERTICAL );
    		labelParams.setMargins( 6, 3, 3, 3 );
    		label.setLayoutParams( labelParams );
    		hGroup.addView( label );
			label.setTypeface( null, Typeface.BOLD );
			
			rServeRelated = new RadioGroup( theContext );
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, 3 );
			rServeRelated.setGravity( Gravity.START | Gravity.CENTER_VERTICAL );
			rServeRelated.setOrientation( LinearLayout.HORIZONTAL );
			rServeRelated.setLayoutParams( rowParams );
			// Stores the clicked text; Commit turns it back into its position in RSTATES_NA.
			OnClickListener radio_listener_sr = new OnClickListener() {
		    	@Override
		    	public void onClick( View v ) {
		    		RadioButton rb = (RadioButton) v;
		    		currentSR = rb.getText().toString();
		    	}
		    };
			hGroup.addView( rServeRelated );

			{
		        // This loop uses an index because "serveRelated" is stored as a position in
		        // RSTATES_NA, not as text.
		        for ( int a = 0; a < RSTATES_NA.length; a++ ) {
		        	RadioButton button = new RadioButton( theContext );
		        	button.setTextSize( TypedValue.COMPLEX_UNIT_PX, button.getTextSize()-2 );
		    		button.setText( RSTATES_NA[ a ] );    			
		    		button.setTextColor( Color.BLACK );
		    		button.setOnClickListener( radio_listener_sr );
		    		rServeRelated.addView( button );
		    		// A stored 0, which is also the default, checks "Yes". A value outside 0 to 2
		    		// checks nothing and leaves currentSR null, and Commit then saves 0.
		    		if ( a == theButtonDef.optInt( "serveRelated", 0 )  ) {
		    			rServeRelated.check( button.getId() );
		    			currentSR = RSTATES_NA[ a ];
		    		}
				}
			}
		} else {
			
			LinearLayout hGroup5 = new LinearLayout( theContext );
			int height = (int)( 60 * scale );
			hGroup5.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
																   height,
																   0 ));
			hGroup5.setOrientation( LinearLayout.HORIZONTAL );
			hGroup5.setBackgroundColor( Color.TRANSPARENT );
			this.addView( hGroup5 );

			TextView label10 = new TextView( theContext );
			label10.setText( "Text Font" );
    		LinearLayout.LayoutParams labelParams10 = new LinearLayout.LayoutParams( (int)(80*getResources().getDisplayMetrics().density), LinearLayout.LayoutParams.MATCH_PARENT, 0 );
    		label10.setGravity( Gravity.START | Gravity.CENTER_VERTICAL );
    		labelParams10.setMargins( 6, 3, 3, 3 );
    		label10.setLayoutParams( labelParams10 );
			label10.setTypeface( null, Typeface.BOLD );
			hGroup5.addView( label10 );

			// A missing "textSize" starts the stepper at 24. In the non-text branch this field is
			// never loaded and keeps 0, and Commit saves that 0.
			fontSize = theButtonDef.optInt( "textSize", 24 );

			LinearLayout vGroup = null;
			// Each stepper button is a 45 dp square, and the -5 dp margin makes the two buttons
			// overlap slightly. At density 2.0 that gives 90 px buttons with a 10 px overlap.
			final int sW = (int)(45*scale), mW = (int)(-5*scale);

			{
    			vGroup = new LinearLayout( theContext );
    			LinearLayout.LayoutParams heightParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0 );
    			vGroup.setLayoutParams( heightParams );
    			vGroup.setOrientation( LinearLayout.VERTICAL );
    			hGroup5.addView( vGroup );
    			LinearLayout tmp = new LinearLayout( theContext );
    			// The heading row gets weight 0.5 and the value row below gets weight 1, with a
    			// height of 0 so the weights decide it. This splits the column roughly one third
    			// to two thirds.
    			LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f );
    			tmp.setLayoutParams( tParams );
    			tmp.setOrientation( LinearLayout.HORIZONTAL );
    			vGroup.addView( tmp );
    			
    			TextView text1 = new TextView( theContext );
    			text1.setText( "Max Font Size" );
    			text1.setLayoutParams( new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f ) );
    			text1.setGravity( Gravity.CENTER );
    			tmp.addView( text1 );
    			text1.setTypeface( null, Typeface.BOLD );
    			
    			LinearLayout tmp2 = new LinearLayout( theContext );
    			tParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, 1 );
    			tmp2.setLayoutParams( tParams );
    			tmp2.setOrientation( LinearLayout.HORIZONTAL );
    			vGroup.addView( tmp2 );
    			
    			final TextView rrowText = new TextView( theContext );
    			// "%2d" pads to two characters, so 5 shows as " 5" and 24 as "24". This keeps the
    			// right-aligned number steady while stepping.
    			rrowText.setText( String.format( "%2d", fontSize ) );
    			LinearLayout.LayoutParams rowLabelParams = new LinearLayout.LayoutParams( 30, LinearLayout.LayoutParams.MATCH_PARENT, 1 );
    			rowLabelParams.setMargins( 3, 3, 3, 3 );
    			rrowText.setLayoutParams( rowLabelParams );
    			rrowText.setGravity( Gravity.END | Gravity.CENTER_VERTICAL );
    			tmp2.addView( rrowText );
    			
    			Button btn = new Button( theContext );
    			btn.setText( "- -" );
    			btn.setPadding( 0,  0, 0,  0 );
    			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams( sW, sW, 0 );
    			buttonLayoutParams.setMargins(  0, 0, mW, 0 ); // l, t, r, b
    			btn.setLayoutParams( buttonLayoutParams );
    			btn.setOnClickListener( new View.OnClickListener() {
    				public void onClick( View v ) {
    					// The minus button stops at 0. The plus button below has no upper limit.
    					if ( fontSize > 0 ) fontSize--;
    					rrowText.setText( String.format( "%2d", fontSize ) );
    				}
    			});
    			tmp2.addView( btn );
    			
    			btn = new Button( theContext );
    			btn.setText( "+ +" );
    			btn.setPadding( 0,  0, 0,  0 );
    			buttonLayoutParams = new LinearLayout.LayoutParams( sW, sW, 0 );
    			buttonLayoutParams.setMargins( mW, 0, 0, 0 ); // l, t, r, b
    			btn.setLayoutParams( buttonLayoutParams );
    			btn.setOnClickListener( new View.OnClickListener() {
    				public void onClick( View v ) {
    					fontSize++;
    					rrowText.setText( String.format( "%2d", fontSize ) );
    				}
    			});
    			tmp2.addView( btn );
			}

			// The stored font index is checked against the list size, and an index at or past the
			// end falls back to 0. Because of this, the label below can call get(fontChoice)
			// without running off the end for that case.
			if ( ( fontChoice = theButtonDef.optInt( "textFont", 0 ) ) >= PositionView.fontNames.size() ) fontChoice = 0;
			{
    			vGroup = new LinearLayout( theContext );
    			LinearLayout.LayoutParams heightParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0 );
    			vGroup.setLayoutParams( heightParams );
    			vGroup.setOrientation( LinearLayout.VERTICAL );
    			hGroup5.addView( vGroup );
    			LinearLayout tmp = new LinearLayout( theContext );
    			LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f );
    			tmp.setLayoutParams( tParams );
    			tmp.setOrientation( LinearLayout.HORIZONTAL );
    			vGroup.addView( tmp );
    			
    			TextView text1 = new TextView( theContext );
    			text1.setText( "Font Type" );
    			text1.setLayoutParams( new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f ) );
    			text1.setGravity( Gravity.CENTER );
    			tmp.addView( text1 );
    			text1.setTypeface( null, Typeface.BOLD );
    			
    			LinearLayout tmp2 = new LinearLayout( theContext );
    			tParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, 1 );
    			tmp2.setLayoutParams( tParams );
    			tmp2.setOrientation( LinearLayout.HORIZONTAL );
    			vGroup.addView( tmp2 );
    			
    			final TextView rrowText = new TextView( theContext );
    			// The label shows the font's name from PositionView.fontNames, not its index,
    			// while Commit saves the index.
    			rrowText.setText( String.format( "%s", PositionView.fontNames.get( fontChoice ) ) );
    			LinearLayout.LayoutParams rowLabelParams = new LinearLayout.LayoutParams( (int)(80*scale), LinearLayout.LayoutParams.MATCH_PARENT, 1 );
    			rowLabelParams.setMargins( 3, 3, 3, 3 );
    			rrowText.setLayoutParams( rowLabelParams );
    			rrowText.setGravity( Gravity.END | Gravity.CENTER_VERTICAL );
    			tmp2.addView( rrowText );
    			
    			Button btn = new Button( theContext );
    			btn.setText( "- -" );
    			btn.setPadding( 0,  0, 0,  0 );
    			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams( sW, sW, 0 );
    			buttonLayoutParams.setMargins(  0, 0, mW, 0 ); // l, t, r, b
    			btn.setLayoutParams( buttonLayoutParams );
    			btn.setOnClickListener( new View.OnClickListener() {
    				public void onClick( View v ) {
    					// Stepping down stops at the first font, and the name is read again after
    					// each change.
    					if ( fontChoice > 0 ) fontChoice--;
    					rrowText.setText( String.format( "%s", PositionView.fontNames.get( fontChoice ) ) );
    				}
    			});
    			tmp2.addView( btn );
    			
    			btn = new Button( theContext );
    			btn.setText( "+ +" );
    			btn.setPadding( 0,  0, 0,  0 );
    			buttonLayoutParams = new LinearLayout.LayoutParams( sW, sW, 0 );
    			buttonLayoutParams.setMargins( mW, 0, 0, 0 ); // l, t, r, b
    			btn.setLayoutParams( buttonLayoutParams );
    			btn.setOnClickListener( new View.OnClickListener() {
    				public void onClick( View v ) {
    					fontChoice++;
    					// Stepping up past the last entry clamps back to it. For example, with 3
    					// fonts, pressing plus at index 2 makes it 3, and the clamp returns it to
    					// 2.
    					if ( fontChoice >= PositionView.fontNames.size() ) fontChoice = PositionView.fontNames.size() - 1;
    					rrowText.setText( String.format( "%s", PositionView.fontNames.get( fontChoice ) ) );
    				}
    			});
    			tmp2.addView( btn );
			}
		
		}

		// Button row
		{
			LinearLayout hGroup4 = new LinearLayout( theContext );
			hGroup4.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
																   LinearLayout.LayoutParams.WRAP_CONTENT,															   0 ));
			hGroup4.setOrientation( LinearLayout.HORIZONTAL );
			this.addView( hGroup4 );

			final int sW = (int)(45*scale), mW = (int)(-5*scale);
			
			TextView label9 = new TextView( theContext );
			label9.setText( "Row Setup" );
    		LinearLayout.LayoutParams labelParams9 = new LinearLayout.LayoutParams( (int)(80*getResources().getDisplayMetrics().density), LinearLayout.LayoutParams.MATCH_PARENT, 0 );
    		label9.setGravity( Gravity.START | Gravity.CENTER_VERTICAL );
    		labelParams9.setMargins( 6, 3, 3, 3 );
    		label9.setLayoutParams( labelParams9 );
    		hGroup4.addView( label9 );
			label9.setTypeface( null, Typeface.BOLD );
			
			// Row index of the button, loaded from "buttonrow" with 0 as the default and saved
			// back to the same key.
			currentRow = theButtonDef.optInt( "buttonrow", 0 );
			LinearLayout vGroup = null;
			{
    			vGroup = new LinearLayout( theContext );
    			LinearLayout.LayoutParams heightParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0 );
    			vGroup.setLayoutParams( heightParams );
    			vGroup.setOrientation( LinearLayout.VERTICAL );
    			hGroup4.addView( vGroup );
    			LinearLayout tmp = new LinearLayout( theContext );
    			LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f );
    			tmp.setLayoutParams( tParams );
    			tmp.setOrientation( LinearLayout.HORIZONTAL );
    			vGroup.addView( tmp );
    			
    			TextView text1 = new TextView( theContext );
    			text1.setText( "Index" );
    			text1.setLayoutParams( new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, 1 ) );
    			text1.setGravity( Gravity.CENTER );
    			tmp.addView( text1 );
    			text1.setTypeface( null, Typeface.BOLD );
    			
    			LinearLayout tmp2 = new LinearLayout( theContext );
    			tParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, 1 );
    			tmp2.setLayoutParams( tParams );
    			tmp2.setOrientation( LinearLayout.HORIZONTAL );
    			vGroup.addView( tmp2 );
    			
    			final TextView rrowText = new TextView( theContext );
    			rrowText.setText( String.format( "%2d", currentRow ) );
    			LinearLayout.LayoutParams rowLabelParams = new LinearLayout.LayoutParams( 30, LinearLayout.LayoutParams.MATCH_PARENT, 1 );
    			rowLabelParams.setMargins( 3, 3, 3, 3 );
    			rrowText.setLayoutParams( rowLabelParams );
    			rrowText.setGravity( Gravity.END | Gravity.CENTER_VERTICAL );
    			tmp2.addView( rrowText );
    			
    			Button btn = new Button( theContext );
    			btn.setText( "--" );
    			btn.setPadding( 0,  0, 0,  0 );
    			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams( sW, sW, 0 );
    			buttonLayoutParams.setMargins(  0, 0, mW, 0 ); // l, t, r, b
    			btn.setLayoutParams( buttonLayoutParams );
    			btn.setOnClickListener( new View.OnClickListener() {
    				public void onClick( View v ) {
    					// Row index stops at 0 going down and has no limit going up.
    					if ( currentRow > 0 ) currentRow--;
    					rrowText.setText( String.format( "%2d", currentRow ) );
    				}
    			});
    			tmp2.addView( btn );
    			
    			btn = new Button( theContext );
    			btn.setText( "++" );
    			btn.setPadding( 0,  0, 0,  0 );
    			buttonLayoutParams = new LinearLayout.LayoutParams( sW, sW, 0 );
    			buttonLayoutParams.setMargins( mW, 0, 0, 0 ); // l, t, r, b
    			btn.setLayoutParams( buttonLayoutParams );
    			btn.setOnClickListener( new View.OnClickListener() {
    				public void onClick( View v ) {
    					currentRow++;
    					rrowText.setText( String.format( "%2d", currentRow ) );
    				}
    			});
    			tmp2.addView( btn );
			}
			
			// spacer
			{
				// Invisible views with weight 1 take up the leftover width between the stepper
				// columns, which keep their natural width because their weight is 0.
				View vw = new View( theContext );
				vw.setLayoutParams( new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, 1 ) );
				vw.setVisibility( View.INVISIBLE );
				hGroup4.addView( vw );
			}
			
			// The stored "rowheight" is signed, and its sign carries the Relative Height choice.
			// Only the size is shown here. For example, a stored -3 shows 3 with Relative Height
			// set to "No", and committing "No" again saves -3.
			rowHeight = theButtonDef.optInt( "rowheight", 1 );
			// Removes the sign so the stepper always starts from a size of 0 or more.
			if ( rowHeight < 0 ) rowHeight = -rowHeight;
			
			{
				vGroup = new LinearLayout( theContext );
				LinearLayout.LayoutParams heightParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0 );
				vGroup.setLayoutParams( heightParams );
				vGroup.setOrientation( LinearLayout.VERTICAL );
				hGroup4.addView( vGroup );
				LinearLayout tmp = new LinearLayout( theContext );
				LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f );
				tmp.setLayoutParams( tParams );
				tmp.setOrientation( LinearLayout.HORIZONTAL );
				vGroup.addView( tmp );

				TextView text1 = new TextView( theContext );
				text1.setText( "Height" );
				text1.setLayoutParams( new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, 1 ) );
				text1.setGravity( Gravity.CENTER );
				tmp.addView( text1 );
				text1.setTypeface( null, Typeface.BOLD );

				LinearLayout tmp2 = new LinearLayout( theContext );
				tParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, 1 );
				tmp2.setLayoutParams( tParams );
				tmp2.setOrientation( LinearLayout.HORIZONTAL );
				vGroup.addView( tmp2 );

				final TextView rrowText = new TextView( theContext );
				rrowText.setText( String.format( "%2d", rowHeight ) );
				LinearLayout.LayoutParams rowLabelParams = new LinearLayout.LayoutParams( 30, LinearLayout.LayoutParams.MATCH_PARENT, 1 );
				rowLabelParams.setMargins( 3, 3, 3, 3 );
				rrowText.setLayoutParams( rowLabelParams );
				rrowText.setGravity( Gravity.END | Gravity.CENTER_VERTICAL );
				tmp2.addView( rrowText );
			
				Button btn = new Button( theContext );
				btn.setText( "--" );
				btn.setPadding( 0,  0, 0,  0 );
				LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams( sW, sW, 0 );
				buttonLayoutParams.setMargins(  0, 0, mW, 0 ); // l, t, r, b
				btn.setLayoutParams( buttonLayoutParams );
				btn.setOnClickListener( new View.OnClickListener() {
					public void onClick( View v ) {
						// Minus stops at 1. A stored 0 still shows 0, and pressing minus leaves it
						// at 0 because the check needs a value above 1.
						if ( rowHeight > 1 ) rowHeight--;
						rrowText.setText( String.format( "%2d", rowHeight ) );
					}
				});
				tmp2.addView( btn );

				btn = new Button( theContext );
				btn.setText( "++" );
				btn.setPadding( 0,  0, 0,  0 );
				buttonLayoutParams = new LinearLayout.LayoutParams( sW, sW, 0 );
				buttonLayoutParams.setMargins( mW, 0, 0, 0 ); // l, t, r, b
				btn.setLayoutParams( buttonLayoutParams );
				btn.setOnClickListener( new View.OnClickListener() {
					public void onClick( View v ) {
						// Plus has no upper limit; Commit saves the value with the sign taken from
						// the Relative Height choice.
						rowHeight++;
						rrowText.setText( String.format( "%2d", rowHeight ) );
					}
				});
				tmp2.addView( btn );
			}
			
			{
				View vw = new View( theContext );
				vw.setLayoutParams( new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, 1 ) );
				vw.setVisibility( View.INVISIBLE );
				hGroup4.addView( vw );
			}
			
			// Relative
			LinearLayout vGroup2 = new LinearLayout( theContext );
			vGroup2.setLayoutParams( new LinearLayout.LayoutParams( 0,
																	LinearLayout.LayoutParams.WRAP_CONTENT,
																	28 ));
			vGroup2.setOrientation( LinearLayout.VERTICAL );
			{
				TextView label4 = new TextView( theContext );
				label4.setText( "Relative Height" );
	    		LinearLayout.LayoutParams labelParams4 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0 );
	    		labelParams4.setMargins( 3, 3, 3, 3 );
	    		label4.setLayoutParams( labelParams4 );
				vGroup2.addView( label4 );
				hGroup4.addView( vGroup2 );
				label4.setTypeface( null, Typeface.BOLD );

				rGroupIW = new RadioGroup( theContext );
				LinearLayout.LayoutParams rowParams = new RadioGroup.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0 );
				rGroupIW.setOrientation( RadioGroup.HORIZONTAL );
				rGroupIW.setGravity( Gravity.TOP );
				rGroupIW.setLayoutParams( rowParams );
				OnClickListener radio_listener_iw = new OnClickListener() {
			    	@Override
			    	public void onClick( View v ) {
			    		RadioButton rb = (RadioButton) v;
			    		Log.i( "RG", "AAA" + rb.getText().toString() );
			    		// Only the exact text "Yes" sets the flag; clicking "No" clears it.
			    		currentIW = "Yes".equals( rb.getText().toString() );
			    	}
			    };
				vGroup2.addView( rGroupIW );
		
		        for ( String s : RSTATES ) {
		        	RadioButton button = new RadioButton( theContext );
		        	button.setTextSize( TypedValue.COMPLEX_UNIT_PX, button.getTextSize()-2 );
		    		button.setText( s );    			
		    		button.setTextColor( Color.BLACK );
		    		button.setOnClickListener( radio_listener_iw );
		    		rGroupIW.addView( button);
		    		// The initial choice comes from the sign of the stored "rowheight", with 0 as
		    		// the default here. Positive gives "Yes"; zero, negative or missing gives
		    		// "No".
		    		if ( s.equals( theButtonDef.optInt( "rowheight", 0 ) > 0 ? "Yes" : "No" ) ) {
		    			rGroupIW.check( button.getId() );
		    			// Keeps currentIW in step with the checked button, so a commit without a
		    			// click keeps the sign that was loaded.
		    			currentIW = s.equals( "Yes" );
		    		}
				}
				
			}
		}
		
		// Column placement row
		{
			LinearLayout hGroup4 = new LinearLayout( theContext );
			LinearLayout.LayoutParams heightParams2 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
																				     LinearLayout.LayoutParams.WRAP_CONTENT,
																				     0 );
			hGroup4.setLayoutParams( heightParams2 );
			hGroup4.setOrientation( LinearLayout.HORIZONTAL );
			this.addView( hGroup4 );
			
			TextView label9 = new TextView( theContext );
			label9.setText( "Column Setup" );
    		LinearLayout.LayoutParams labelParams9 = new LinearLayout.LayoutParams( (int)(80*getResources().getDisplayMetrics().density), LinearLayout.LayoutParams.MATCH_PARENT, 0 );
    		label9.setGravity( Gravity.START | Gravity.CENTER_VERTICAL );
    		labelParams9.setMargins( 6, 3, 3, 3 );
    		label9.setLayoutParams( labelParams9 );
    		hGroup4.addView( label9 );
			label9.setTypeface( null, Typeface.BOLD );

			// Column position, loaded from "rowloc" with 0 as the default and saved back to the
			// same key.
			currentCol = theButtonDef.optInt( "rowloc", 0 );

			final int sW = (int)(45*scale), mW = (int)(-5*scale);
			LinearLayout vGroup = null;
			{
    			vGroup = new LinearLayout( theContext );
    			LinearLayout.LayoutParams heightParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0 );
    			vGroup.setLayoutParams( heightParams );
    			vGroup.setOrientation( LinearLayout.VERTICAL );
    			hGroup4.addView( vGroup );
    			LinearLayout tmp = new LinearLayout( theContext );
    			LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f );
    			tmp.setLayoutParams( tParams );
    			tmp.setOrientation( LinearLayout.HORIZONTAL );
    			vGroup.addView( tmp );

    			TextView text1 = new TextView( theContext );
    			text1.setText( "Index" );
    			text1.setLayoutParams( new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, 1 ) );
    			text1.setGravity( Gravity.CENTER );
    			tmp.addView( text1 );
    			text1.setTypeface( null, Typeface.BOLD );

    			LinearLayout tmp2 = new LinearLayout( theContext );
    			tParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, 1 );
    			tmp2.setLayoutParams( tParams );
    			tmp2.setOrientation( LinearLayout.HORIZONTAL );
    			vGroup.addView( tmp2 );

    			final TextView rrowText = new TextView( theContext );
    			rrowText.setText( String.format( "%2d", currentCol ) );
    			LinearLayout.LayoutParams rowLabelParams = new LinearLayout.LayoutParams( 30, LinearLayout.LayoutParams.MATCH_PARENT, 1 );
    			rowLabelParams.setMargins( 3, 3, 3, 3 );
    			rrowText.setLayoutParams( rowLabelParams );
    			rrowText.setGravity( Gravity.END | Gravity.CENTER_VERTICAL );
    			tmp2.addView( rrowText );
				
    			Button btn = new Button( theContext );
    			btn.setText( "--" );
    			btn.setPadding( 0,  0, 0,  0 );
    			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams( sW, sW, 0 );
    			buttonLayoutParams.setMargins(  0, 0, mW, 0 ); // l, t, r, b
    			btn.setLayoutParams( buttonLayoutParams );
    			btn.setOnClickListener( new View.OnClickListener() {
    				public void onClick( View v ) {
    					// Column index stops at 0 going down and has no limit going up.
    					if ( currentCol > 0 ) currentCol--;
    					rrowText.setText( String.format( "%2d", currentCol ) );
    				}
    			});
    			tmp2.addView( btn );

    			btn = new Button( theContext );
    			btn.setText( "++" );
    			btn.setPadding( 0,  0, 0,  0 );
    			buttonLayoutParams = new LinearLayout.LayoutParams( sW, sW, 0 );
    			buttonLayoutParams.setMargins( mW, 0, 0, 0 ); // l, t, r, b
    			btn.setLayoutParams( buttonLayoutParams );
    			btn.setOnClickListener( new View.OnClickListener() {
    				public void onClick( View v ) {
    					currentCol++;
    					rrowText.setText( String.format( "%2d", currentCol ) );
    				}
    			});
    			tmp2.addView( btn );
			
			
			
    			{
    				View vw = new View( theContext );
    				// A fixed 40 dp gap with weight 0, unlike the weighted spacers in the row
    				// setup above, so the Width stepper sits right after the Index stepper.
    				vw.setLayoutParams( new LinearLayout.LayoutParams( (int)( 40 * scale ), LinearLayout.LayoutParams.MATCH_PARENT, 0 ) );
    				vw.setVisibility( View.INVISIBLE );
    				hGroup4.addView( vw );
    			}

    			// Loaded from "itemwidth" with 0 as the default and saved back under the same key.
    			itemWidth = theButtonDef.optInt( "itemwidth", 0 );

    			{
    				vGroup = new LinearLayout( theContext );
    				LinearLayout.LayoutParams heightParams3 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0 );
    				vGroup.setLayoutParams( heightParams3 );
    				vGroup.setOrientation( LinearLayout.VERTICAL );
    				hGroup4.addView( vGroup );
    				LinearLayout tmp3 = new LinearLayout( theContext );
    				LinearLayout.LayoutParams tParams3 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f );
    				tmp3.setLayoutParams( tParams3 );
    				tmp3.setOrientation( LinearLayout.HORIZONTAL );
    				vGroup.addView( tmp3 );

    				TextView text2 = new TextView( theContext );
    				text2.setText( "Width" );
    				text2.setLayoutParams( new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, 1 ) );
    				text2.setGravity( Gravity.CENTER );
    				tmp3.addView( text2 );
    				text2.setTypeface( null, Typeface.BOLD );

    				LinearLayout tmp4 = new LinearLayout( theContext );
    				tParams3 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, 1 );
    				tmp4.setLayoutParams( tParams3 );
    				tmp4.setOrientation( LinearLayout.HORIZONTAL );
    				vGroup.addView( tmp4 );

    				final TextView rrowText2 = new TextView( theContext );
    				rrowText2.setText( String.format( "%2d", itemWidth ) );
    				LinearLayout.LayoutParams rowLabelParams3 = new LinearLayout.LayoutParams( 30, LinearLayout.LayoutParams.MATCH_PARENT, 1 );
    				rowLabelParams3.setMargins( 3, 3, 3, 3 );
    				rrowText2.setLayoutParams( rowLabelParams3 );
    				rrowText2.setGravity( Gravity.END | Gravity.CENTER_VERTICAL );
    				tmp4.addView( rrowText2 );

    				btn = new Button( theContext );
    				btn.setText( "--" );
    				btn.setPadding( 0,  0, 0,  0 );
    				buttonLayoutParams = new LinearLayout.LayoutParams( sW, sW, 0 );
    				buttonLayoutParams.setMargins(  0, 0, mW, 0 ); // l, t, r, b
    				btn.setLayoutParams( buttonLayoutParams );
    				btn.setOnClickListener( new View.OnClickListener() {
    					public void onClick( View v ) {
    						// Width stops at 1 going down. A stored 0 keeps showing 0 until plus
    						// is pressed.
    						if ( itemWidth > 1 ) itemWidth--;
    						rrowText2.setText( String.format( "%2d", itemWidth ) );
    					}
    				});
    				tmp4.addView( btn );

    				btn = new Button( theContext );
    				btn.setText( "++" );
    				btn.setPadding( 0,  0, 0,  0 );
    				buttonLayoutParams = new LinearLayout.LayoutParams( sW, sW, 0 );
    				buttonLayoutParams.setMargins( mW, 0, 0, 0 ); // l, t, r, b
    				btn.setLayoutParams( buttonLayoutParams );
    				btn.setOnClickListener( new View.OnClickListener() {
    					public void onClick( View v ) {
    						itemWidth++;
    						rrowText2.setText( String.format( "%2d", itemWidth ) );
    					}
    				});
    				tmp4.addView( btn );
    			}
			}
		}

		// commit button settings
		{
			Button btn = new Button( theContext );
			btn.setText( "Commit Changes" );
			LinearLayout.LayoutParams paramsX = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
																			   (int)( 50 * scale ),
																			   0 );
			paramsX.setMargins( 6, 1, 6, 5 );
			btn.setLayoutParams( paramsX );
			btn.setOnClickListener( new View.OnClickListener() {
		    	@Override
		    	public void onClick( View v ) {
		    		// Every value is written from the fields as they stand now, including groups
		    		// the user never touched, which keep their loaded values. The one exception is
		    		// appear: a null currentApp clears that key, as the comment by its loader
		    		// says.
		    		try {
	    				theButtonDef.put( "appear", currentApp );
	    				theButtonDef.put( "title", title.getText().toString() );
	    				// A null currentS, meaning nothing was checked, compares as not equal to
	    				// "Yes", so false is saved.
	    				theButtonDef.put( "server", "Yes".equals( currentS ) );
	    				theButtonDef.put( "frontOnly", "Yes".equals( currentFr ) );
	    				// Defaults to 0 ("Yes") when currentSR is null or matches no entry. In the
	    				// text-type branch this always happens, because that radio group is never
	    				// built.
	    				int aa = 0;
			        	for ( int a = 0; a < RSTATES_NA.length; a++ ) {
		    		    	if ( RSTATES_NA[ a ].equals( currentSR ) ) aa = a;
			        	}
	    				theButtonDef.put( "textSize", fontSize );
	    				theButtonDef.put( "textFont", fontChoice );
	    				theButtonDef.put( "serveRelated", aa );
	    				theButtonDef.put( "buttonrow", currentRow );
	    				theButtonDef.put( "rowloc", currentCol );
	    				// Puts the sign back: the size from the stepper, negated when Relative
	    				// Height is "No". For example, rowHeight 4 with "No" saves -4. A size of 0
	    				// saves 0 either way.
	    				theButtonDef.put( "rowheight", currentIW ? rowHeight : -rowHeight );
	    				theButtonDef.put( "itemwidth", itemWidth );
	    			} catch (Exception e) {
	    				Log.w( "SBt", e.toString() );
	    			}
		    		// Closes the popup once per commit, whether or not every put succeeded.
		    		theFCB.dismissPopup();
		    	}
		    });
			this.addView( btn );
		}
		
		// Children
		if ( theButtonDef.optJSONArray( "children" ) != null ) {
			ListView lv = new ListView( theContext );
			lv.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
			lv.setBackgroundColor( Color.rgb( 200, 200, 200 ) );
    		// Height 0 with weight 4 lets the list fill the vertical space left after the
    		// fixed-size rows above it.
    		LinearLayout.LayoutParams paramsX2 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
    																		0,
    																		4 );
    		paramsX2.setMargins( 6, 1, 6, 6 );
			lv.setLayoutParams( paramsX2 );
			lv.setOnItemClickListener( new AdapterView.OnItemClickListener() {
				@Override public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
					// With a header view added, ListView wraps the adapter in
					// HeaderViewListAdapter. That wrapper reports id -1 for the header row, and
					// for real rows it reports the inner ArrayAdapter's id, which is the index of
					// the child. This check therefore skips the header, and id picks the matching
					// element of "children".
					if ( id >= 0 ) {
						// This popup is dismissed before the child editor opens, so only one popup
						// is shown at a time. Edits here that were not committed are lost.
						theFCB.dismissPopup();
						JSONArray arr = theButtonDef.optJSONArray( "children" );
						// The child editor receives the element of the array itself, so its edits
						// land inside this button's definition.
						theFCB.doPopup( new PopupEditChildButton( theContext, theFCB, arr.optJSONObject( (int) id ) ), PopupEditChildButton.WIDTH, PopupEditChildButton.HEIGHT );
					}
				}
			});
			
			// Must run before the adapter is created, because the adapter is given posNames and
			// counts its rows from it.
			fillChildNames();

			{
				TextView v = new TextView( theContext );
				v.setBackgroundColor( Color.rgb( 150, 150, 150 ) );
				v.setTextSize( 24 );
				v.setTypeface( null, Typeface.BOLD );
				v.setText( "Children" );
				v.setGravity( Gravity.CENTER );
				LinearLayout.LayoutParams paramsX3 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0 );
				paramsX3.setMargins( 6, 0, 6, 0 );
				// Added to the popup before the list, so the heading sits directly above it.
				this.addView( v, paramsX3 );
			}

			// header
			{
				LinearLayout ll = new LinearLayout( theContext );
				ll.setOrientation( LinearLayout.HORIZONTAL );
				
				int pix = (int)( 5*scale ), pixb = (int)( 10 * scale );
				ll.setPadding( pix, pixb, pix, pixb );
				ll.setBackgroundColor( Color.rgb( 20, 20, 20 ) );
				
				final int spacerColor = Color.rgb( 0, 191, 255 );
				// The title column gets weight 3 and the other two columns get weight 1 each, so
				// the title takes three fifths of the row. The rows in getView use the same
				// weights, so the header and data columns line up.
				float wd = 3;
				
		    	TextView v = new TextView( theContext );
		    	v.setTextSize( 14 );
				v.setText( "Title" );
				v.setTextColor( spacerColor );
				v.setGravity( Gravity.START | Gravity.CENTER_VERTICAL );
				ll.addView( v, new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, wd++ ) );
		    	
		    	ll.addView( FragmentFile.spacerView( theContext, ll, -1, spacerColor ) );	// spacer
		    	
				v = new TextView( theContext );
		    	v.setTextSize( 14 );
				v.setText( "Separate?" );
				v.setTextColor( spacerColor );
				v.setGravity( Gravity.START | Gravity.CENTER_VERTICAL );
				v.setPadding( 5, 0, 0, 0 );
				ll.addView( v, new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, 1 ) );

		    	ll.addView( FragmentFile.spacerView( theContext, ll, -1, spacerColor ) );	// spacer

		    	v = new TextView( theContext );
		    	v.setTextSize( 14 );
				v.setText( "Appear?" );
				v.setTextColor( spacerColor );
				v.setGravity( Gravity.START | Gravity.CENTER_VERTICAL );
				v.setPadding( 5, 0, 0, 0 );
				ll.addView( v, new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, 1 ) );

		    	// The header is added before setAdapter is called, which older Android releases
		    	// require.
		    	lv.addHeaderView( ll );
			}

			// posNames only sets how many rows there are; each row's text comes from "children"
			// again, read fresh by position.
			lv.setAdapter( new ArrayAdapter<CharSequence>( theContext, R.layout.filelistlayout, posNames ) {
				@Override public View getView( int position, View convertView, ViewGroup parent ) {
					View view = convertView;
					
					// A recycled row is reused; otherwise a new one is inflated from
					// filelistlayout, whose root must be a LinearLayout for the cast below to
					// work.
					if ( view == null ) {
						LayoutInflater vi = (LayoutInflater)theContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
						view = vi.inflate( R.layout.filelistlayout, null );
					}
					
					int pix = (int)( 2*scale ), pixb = (int)( 10 * scale );
					view.setPadding( pix, pixb, pix, pixb );
					
					float wd = 3;
					LinearLayout ll = (LinearLayout)view;
					// A recycled row still holds the previous row's cells, so they are removed
					// before the three new cells are added.
					ll.removeAllViews();
					JSONArray arr = theButtonDef.optJSONArray( "children" );
					// The position here is already the index in the child array, because the
					// wrapping adapter has removed the header offset.
					JSONObject o = arr.optJSONObject( position );
					
			    	TextView v = new TextView( theContext );
			    	v.setTextSize( 14 );
					v.setText( o.optString( "title", "title" ) );
					ll.addView( v, new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, wd++ ) );
			    	
			    	ll.addView( FragmentFile.spacerView( theContext, ll, -1, Color.BLACK ) );	// spacer
			    	
					v = new TextView( theContext );
			    	v.setTextSize( 14 );
					// A child missing "separate" or "show" is shown as "No".
					v.setText( o.optBoolean( "separate", false ) ? "Yes" : "No" );
					v.setPadding( 5, 0, 0, 0 );
					ll.addView( v, new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, 1 ) );

			    	ll.addView( FragmentFile.spacerView( theContext, ll, -1, Color.BLACK ) );	// spacer

			    	v = new TextView( theContext );
			    	v.setTextSize( 14 );
					v.setText( o.optBoolean( "show", false ) ? "Yes" : "No" );
					v.setPadding( 5, 0, 0, 0 );
					ll.addView( v, new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, 1 ) );

					return view;
				}
			});
			
			this.addView( lv );
		}
		
	}
	
	/**
	 * Reuses the same list object when there is one, so an adapter already holding posNames sees
	 * the refreshed contents.
	 */
	private void fillChildNames() {
		if ( posNames == null ) posNames = new ArrayList<>();
		else posNames.clear();
		JSONArray arr = theButtonDef.optJSONArray( "children" );
		// With no children array the list is left empty, giving zero rows.
		if ( arr == null ) return;
		for ( int i = 0; i < arr.length(); i++ ) {
	    	try {
				JSONObject o = arr.optJSONObject( i );
	    		// A child without a title is listed as "title". An entry that throws is logged and
	    		// skipped, so it adds no row.
	    		posNames.add( o.optString( "title", "title" ) );
	    	} catch ( Exception ex ) {
	    		Log.w( "ZZ", ex.toString() );
	    	}
		}
	}
}
