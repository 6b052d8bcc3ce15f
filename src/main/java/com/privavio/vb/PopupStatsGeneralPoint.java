/*
 * Builds the popup for a point decided without a player of this team: the user picks why the
 * opponent scored or gave the point, and may type a note. Choosing an item adds an opponent action
 * for that reason and records the point with the stats fragment. It also stores the note in the
 * current set if one was typed, then closes the popup. The popup's fill is the green or red team
 * colour chosen by pointForGreen.
 */
package com.privavio.vb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class PopupStatsGeneralPoint extends PopupBase {
	public static final int WIDTH  = 320;
	public static final int HEIGHT = 390;
	
	/**
	 * These are raw scorer keys; list row ids index into this, so its order must match the
	 * translated labels.
	 */
	private ArrayList<String> scoringSources;
	private final FragmentStats theFS;
	private boolean pointForGreen;
	private EditText notes;
	
	public PopupStatsGeneralPoint (Context context, FragmentStats theFS, boolean pointForGreen, int colorForText) {
		super(context);
		this.theFS = theFS;
		DataSet ds = DataMatch.getInstance().getCurrentSet();
		setup(context, (pointForGreen?ds.getGreenColor():ds.getRedColor()), colorForText);
		this.pointForGreen = pointForGreen;
		scoringSources = new ArrayList<String>();
		// A green point lists opponent errors; otherwise it lists opponent kills and aces.
		if (pointForGreen) {
			scoringSources.add(ActionScoreItem.BALL_HANDL_ERR);
			scoringSources.add(ActionScoreItem.BLOCK_ERROR);
			scoringSources.add(ActionScoreItem.HIT_ERR);
			scoringSources.add(ActionScoreItem.SERVE_MDE_ERR);
		} else {
			scoringSources.add(ActionScoreItem.HIT_KIL);
			scoringSources.add(ActionScoreItem.SERVE_MDE_ACE);
		}
    	/*
    	 * Title
    	 */
		TextView tv = new TextView (context);
		tv.setGravity (Gravity.CENTER);
		String label;
		if (this.pointForGreen) {
			label = DataLabels.getInstance().getLabel(DataLabels.OPPONENT_GAVE).getText();
		} else {
			label = DataLabels.getInstance().getLabel(DataLabels.OPPONENT_EARNED).getText();
		}
		tv.setText (label);
		tv.setTextSize(16.0F);
		tv.setTypeface(null, Typeface.BOLD);
		tv.setTextColor(colorForText);
		tv.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// Title height is 30 dp converted to pixels, e.g. 60 px at density 2.0.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,(int)(30.0f*getResources().getDisplayMetrics().density),0.0f);
		lp.setMargins(5, 5, 5, 5);
		tv.setLayoutParams(lp);
		addView(tv);

		tv = new TextView (context);
		tv.setGravity (Gravity.CENTER);
		tv.setText(DataLabels.getInstance().getLabel(DataLabels.GP_INSTRUCTION).getText());
		tv.setTextSize(12F);
		tv.setTextColor(colorForText);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,0.0f);
		lp.setMargins(5, 5, 5, 5);
		tv.setLayoutParams(lp);
		addView(tv);
		
		notes = new EditText (context);
		notes.setBackgroundColor(Color.argb(178, 220, 200, 200));
		notes.setTextSize(14.0F);
		// The notes box and the list split the remaining height 1.25 to 3 by weight.
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,0,1.25f);
		notes.setHorizontallyScrolling(false);
		lp.setMargins(8, 2, 8, 2);
		notes.setLayoutParams(lp);
		notes.setGravity(Gravity.START);
		addView(notes);
		notes.setHint(DataLabels.getInstance().getLabel(DataLabels.NOTE_HINT).getText());
		
		ListView lv = new ListView (context);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setBackgroundColor(Color.TRANSPARENT);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,0,3.0f);
		lp.setMargins(7, 3, 7, 7);
		lv.setLayoutParams(lp);
		lv.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks carrying a negative row id are ignored; ArrayAdapter ids equal positions,
				// so any valid id indexes scoringSources directly.
				if (id < 0) {
					return;
				}
				IntraPointAction ipa;
				ipa = new IntraPointAction(Action.getOppPlayer(),scoringSources.get((int)id),null, 1.0f, null);
				DataMatch.getInstance().addIntraPointAction(ipa);
				// The fragment is passed the opposite of pointForGreen, so a green-point popup
				// calls recordPoint(false).
				theFS.recordPoint(!pointForGreen);
				// The note is saved only when non-empty, and only after the point is recorded.
				if (notes.getText().toString().length() > 0) {
					DataMatch.getInstance().getCurrentSet().addNote(notes.getText().toString());
				}
				theFS.dismissPopup();
			}
		});
		ArrayList<String> translated = new ArrayList<String>();
		for (String s : scoringSources) {
			// Labels are built in the same order as scoringSources so a row's id maps back to its
			// key.
			translated.add(DataButtons.getInstance().getLabelForScorer(s));
		}
		ArrayAdapter<String> aa = new ArrayAdapter<String> (context, android.R.layout.simple_expandable_list_item_1, translated) {
			@Override
			public View getView (int position, View convertView, ViewGroup parent) {
				View retVal = super.getView(position, convertView, parent);
				// Each row gets a small left inset and the caller's text colour in place of the
				// layout default.
				retVal.setPadding(5, 0, 0, 0);
				if (retVal instanceof TextView) {
					((TextView)retVal).setTextColor(colorForText);
				}
				return retVal;
			}
		};
		lv.setAdapter(aa);
		addView(lv);	
	}
}
