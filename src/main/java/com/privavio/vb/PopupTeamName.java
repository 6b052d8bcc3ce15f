/*
 * Lets the user edit one team's name, adjust its score by a pending amount and pick its colour
 * with three RGB sliders, all applied together only when the commit button is pressed. doLayout
 * builds four weighted rows (name, score, colour, commit) and wires their listeners. The sliders
 * call doColorChange on every move to repaint the popup in the chosen colour. scoreChange, the
 * name field and the three sliders hold the state that commit reads. Commit writes name, score and
 * colour for the red or green team to the match, then has the stats fragment lay itself out again
 * before dismissing the popup.
 */
package com.privavio.vb;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/*
 * Note: this popup is for either Team
 */

public class PopupTeamName extends PopupBase {
	public final static int WIDTH  = 480;
	public final static int HEIGHT = 250;
	private EditText tn;
	/**
	 * Pending score delta, kept within -1000 to 1000 by the buttons and applied only on commit.
	 */
	private int scoreChange = 0;
	private TextView scoreChangeView;
	private SeekBar redSlider, greenSlider, blueSlider;
	private final Context theContext;
	private final boolean isRedTeam; // is this for the RED team?
	private final FragmentStats theSF;
	/**
	 * Reference to this popup, used when repainting its background.
	 */
	private final PopupTeamName theMe;

	/**
	 * One popup serves both teams. isRedTeam picks the red team's name, score and color; otherwise
	 * the green team's.
	 */
	public PopupTeamName (Context context, boolean isRedTeam, FragmentStats theFS) {
		super(context);
		setup (context);
		theContext = context;
		this.isRedTeam = isRedTeam;
		theSF = theFS;
		theMe = this;
		// Layout must run after isRedTeam and theContext are assigned, since it reads both.
		doLayout();
	}
	
	/**
	 * Repaints the frame from the current slider values; all three sliders must exist before this
	 * runs.
	 */
	private void doColorChange() {
		int theColor = Color.rgb(redSlider.getProgress(), greenSlider.getProgress(), blueSlider.getProgress());
		// The border uses each channel's complement, so a fill of (200, 30, 30) gets a border of
		// (55, 225, 225).
		int newColor = Color.rgb(255-redSlider.getProgress(), 255-greenSlider.getProgress(), 255-blueSlider.getProgress());
		theMe.setBackgroundDrawable(makeFrameLook(theColor, newColor, 10));
		int textColor = FragmentStats.getTextColor(theColor);
		// Buttons and the name field are TextView subclasses, so they take the new text colour as
		// well.
		for (View v : getAllViews()) {
			if (v instanceof TextView) {
				((TextView)v).setTextColor(textColor);
			}
		}
	}
	
	private void doLayout() {
    	/*
    	 * Line one, set name
    	 */
		LinearLayout ll = new LinearLayout (theContext);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,0,1.0f);
		ll.setLayoutParams(lp);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView tv = new TextView (theContext);
		tv.setText (DataLabels.getInstance().getLabel(DataLabels.TEAM_NAME).getText());
		// Labels are a fixed 150 dp wide, converted to pixels by screen density, so the controls
		// line up across rows.
		lp = new LayoutParams((int)(150.0f*getResources().getDisplayMetrics().density),LayoutParams.MATCH_PARENT,0.0f);
		lp.setMargins (4, 2, 0, 2);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		ll.addView(tv);
				
		// Accepts only letters, digits and hyphens; if any inserted character falls outside that
		// set the whole insert is dropped, so pasting "A B" adds nothing.
		final InputFilter lastFirstFilter = new InputFilter () {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i=start; i<end; i++) {
					if (! Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != '-') {
						return "";
					}
				}
				// Null tells the framework to keep the input unchanged.
				return null;
			}
		};
		tn = new EditText (theContext);
		tn.setFilters(new InputFilter[] {lastFirstFilter});
		// These flags ask the keyboard for no suggestions and plain visible text.
		tn.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		tn.setBackgroundColor(Color.LTGRAY);
		String temp = (isRedTeam?DataMatch.getInstance().getRedName():DataMatch.getInstance().getGreenName());
		// Spaces become hyphens so the current name fits the characters the filter accepts; the
		// hyphens stay in the name on commit.
		temp = temp.replace(" ", "-");
		tn.setText(temp);
		lp = new LayoutParams(0,LayoutParams.MATCH_PARENT,4.0f);
		lp.setMargins(0, 0, 10, 0);
		tn.setLayoutParams(lp);
		tn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		ll.addView(tn);
		addView (ll);
    	/*
    	 * Line 2, adjust score
    	 */
		ll = new LinearLayout (theContext);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,0,1.0f);
		ll.setLayoutParams(lp);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		
		tv = new TextView (theContext);
		tv.setText(DataLabels.getInstance().getLabel(DataLabels.CHANGE_SCORE).getText());
		lp = new LayoutParams((int)(150.0f*getResources().getDisplayMetrics().density),LayoutParams.MATCH_PARENT,0.0f);
		lp.setMargins(4, 0, 0, 0);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		ll.addView(tv);
		
		LinearLayout ll2 = new LinearLayout (theContext);
		lp = new LayoutParams(0,LayoutParams.MATCH_PARENT,4.0f);
		ll2.setLayoutParams(lp);
		ll2.setOrientation(LinearLayout.HORIZONTAL);
		
		Button btn = new Button (theContext);
		btn.setText("--");
		btn.setBackgroundColor(Color.LTGRAY);
		lp = new LayoutParams((int)(100.0f*getResources().getDisplayMetrics().density), LayoutParams.MATCH_PARENT, 0.0f);
		lp.setMargins(0, 5, 0, 5);
		btn.setLayoutParams(lp);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each press moves the pending delta by one, stopping at -1000; the label is shown
				// at least two characters wide, e.g. " 5" or "-3".
				if (scoreChange > -1000) {
					--scoreChange;
					scoreChangeView.setText(String.format("%2d",scoreChange));
				}	
			}
		});
		ll2.addView(btn);
		
		btn = new Button (theContext);
		btn.setText("++");
		btn.setBackgroundColor(Color.LTGRAY);
		lp = new LayoutParams((int)(100.0f*getResources().getDisplayMetrics().density), LayoutParams.MATCH_PARENT, 0.0f);
		lp.setMargins(1, 5, 0, 5);
		btn.setLayoutParams(lp);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same step upward, stopping at 1000.
				if (scoreChange < 1000) {
					++scoreChange;
					scoreChangeView.setText(String.format("%2d", scoreChange));
				}	
			}
		});
		ll2.addView(btn);
		
		// Created after the buttons but before any click can happen, so their listeners can update
		// it.
		scoreChangeView = new TextView (theContext);
		lp = new LayoutParams(0,LayoutParams.MATCH_PARENT,1.0f);
		lp.setMargins(20, 0, 0, 0);
		scoreChangeView.setText(String.format("%2d", scoreChange));
		scoreChangeView.setLayoutParams(lp);
		scoreChangeView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		ll2.addView(scoreChangeView);
		
		ll.addView(ll2);
		addView(ll);
    	/*
    	 * Line 3, adjust color
    	 */
		LinearLayout ll3 = new LinearLayout (theContext);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,0,1.0f);
		ll3.setLayoutParams(lp);
		ll3.setOrientation(LinearLayout.HORIZONTAL);
		
		tv = new TextView (theContext);
		tv.setText(DataLabels.getInstance().getLabel(DataLabels.SET_COLOR).getText());
		lp = new LayoutParams((int)(150.0f*getResources().getDisplayMetrics().density),LayoutParams.MATCH_PARENT,0.0f);
		lp.setMargins(4, 0, 0, 0);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		ll3.addView(tv);

		// Sliders start at the channels of the team's colour in the current set.
		int currColor = DataMatch.getInstance().getCurrentSet().getGreenColor();
		if (isRedTeam) {
			currColor = DataMatch.getInstance().getCurrentSet().getRedColor();
		}
		
		ll2 = new LinearLayout (theContext);
		lp = new LayoutParams(0,LayoutParams.MATCH_PARENT,4.0f);
		ll2.setLayoutParams(lp);
		ll2.setOrientation(LinearLayout.VERTICAL);
		// Each channel column is tinted with its own primary colour behind its label and slider.
		ll2.setBackgroundColor(Color.RED);
		tv = new TextView (theContext);
		tv.setText(DataLabels.getInstance().getLabel(DataLabels.REDD).getText());
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,0,1.0f);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.CENTER);
		ll2.addView(tv);
		redSlider = new SeekBar (theContext);
		// A maximum of 255 matches one colour channel, so progress maps straight to a channel
		// value.
		redSlider.setMax(0xff);
		redSlider.setProgress(Color.red(currColor));
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,0,2.0f);
		redSlider.setLayoutParams(lp);
		// The listener is attached after setProgress, so the initial value does not trigger a
		// repaint before the other sliders exist.
		redSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				doColorChange();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}});
		ll2.addView(redSlider);
		
		ll3.addView(ll2);
		
		ll2 = new LinearLayout (theContext);
		lp = new LayoutParams(0,LayoutParams.MATCH_PARENT,4.0f);
		ll2.setLayoutParams(lp);
		ll2.setOrientation(LinearLayout.VERTICAL);
		ll2.setBackgroundColor(Color.GREEN);
		tv = new TextView (theContext);
		tv.setText(DataLabels.getInstance().getLabel(DataLabels.GREENN).getText());
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,0,1.0f);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.CENTER);
		ll2.addView(tv);
		greenSlider = new SeekBar (theContext);
		greenSlider.setMax(0xff);
		greenSlider.setProgress(Color.green(currColor));
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,0,2.0f);
		greenSlider.setLayoutParams(lp);
		greenSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				doColorChange();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}});
		ll2.addView(greenSlider);

		ll3.addView(ll2);
		
		ll2 = new LinearLayout (theContext);
		lp = new LayoutParams(0,LayoutParams.MATCH_PARENT,4.0f);
		ll2.setLayoutParams(lp);
		ll2.setOrientation(LinearLayout.VERTICAL);
		ll2.setBackgroundColor(Color.BLUE);
		tv = new TextView (theContext);
		tv.setText(DataLabels.getInstance().getLabel(DataLabels.BLUEE).getText());
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,0,1.0f);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.CENTER);
		ll2.addView(tv);
		blueSlider = new SeekBar(theContext);
		blueSlider.setMax(0xff);
		blueSlider.setProgress(Color.blue(currColor));
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,0,2.0f);
		blueSlider.setLayoutParams(lp);
		blueSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				doColorChange();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}});
		ll2.addView(blueSlider);

		ll3.addView(ll2);		
		addView(ll3);
		
		/*
		 * Save button
		 */
		LinearLayout ll4 = new LinearLayout (theContext);
		ll4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,0,1.0f));
		ll4.setOrientation(LinearLayout.HORIZONTAL);
		btn = new Button(theContext);
		btn.setText(DataLabels.getInstance().getLabel(DataLabels.COMMIT_CHANGES).getText());
		lp = new LayoutParams(0,LayoutParams.MATCH_PARENT, 1.0f);
		btn.setBackgroundColor(Color.LTGRAY);
		lp.setMargins(25, 5, 25, 5);
		btn.setLayoutParams(lp);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String temp = tn.getText().toString();
				// Names longer than 40 characters are cut to the first 40.
				if (temp.length() > 40) {
					temp = temp.substring(0,40);
				}
				if (isRedTeam) {
					DataMatch.getInstance().setRedTeamName(temp);
					// The score is changed only for a non-zero delta, through the current set's
					// undoableInc call for this team.
					if (scoreChange != 0) {
						DataMatch.getInstance().getCurrentSet().undoableIncRedScore(scoreChange);
					}
					// The colour is taken straight from the three sliders, red, green and blue in
					// that order.
					DataMatch.getInstance().setRedTeamColor(redSlider.getProgress(),greenSlider.getProgress(),blueSlider.getProgress());
				} else {
					DataMatch.getInstance().setGreenTeamName(temp);
					if (scoreChange != 0) {
						DataMatch.getInstance().getCurrentSet().undoableIncGreenScore(scoreChange);
					}
					DataMatch.getInstance().setGreenTeamColor(redSlider.getProgress(),greenSlider.getProgress(),blueSlider.getProgress());
				}	
				// The stats fragment's layout is rebuilt before the popup is dismissed.
				theSF.doLayout();
				theSF.dismissPopup();
			}
		});
		ll4.addView(btn);
		addView(ll4);
		
		// Paints the initial colours once all controls exist, because the slider listeners only
		// fire on later changes.
		doColorChange();
	}
}
