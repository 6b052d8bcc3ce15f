/*
 * Builds a small popup for one team showing three counters: sets won in the match, and timeouts
 * and substitutions in the current set. Each counter has a decrement and an increment button. The
 * constructor picks the team's color from the current set in DataMatch and passes it, with its
 * derived text color, to setup. It then stores the team flag, context and owning FragmentStats and
 * builds the rows. Every button changes its counter by one in the DataMatch singleton, calls
 * updateLittleStats on the fragment and then has the fragment dismiss the popup, so the numbers
 * shown are read only once, when the rows are built.
 */
package com.privavio.vb;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PopupTeamStats extends PopupBase {

	public final static int WIDTH = 250, HEIGHT = 250;
	/**
	 * Captions shared by every increment and decrement button in the three rows.
	 */
	public final static String PLUS = "++", MINUS = "--";

	/**
	 * Owning stats fragment; each click listener calls updateLittleStats and dismissPopup on it,
	 * so it must be set before any button can be clicked.
	 */
	private FragmentStats theSF;
	private Context theContext;
	/**
	 * Read at layout time to pick the red or green accessors, and read again inside each click
	 * listener at the moment of the click.
	 */
	private boolean isRedTeam;

	/**
	 * isRedTeam selects the team. True uses the set's red color and the red counters; false uses
	 * green.
	 */
	public PopupTeamStats (Context c, boolean isRedTeam, FragmentStats sf) {
		super(c);
		// The color and the text color derived from it by FragmentStats.getTextColor go to setup
		// before any rows are added.
		int theColor;
		if (isRedTeam) {
			theColor = DataMatch.getInstance().getCurrentSet().getRedColor();
		} else {
			theColor = DataMatch.getInstance().getCurrentSet().getGreenColor();
		}
		setup (c, theColor, FragmentStats.getTextColor(theColor));
		theContext = c;
		this.isRedTeam = isRedTeam;
		theSF = sf;
		// doLayout reads isRedTeam, theContext and theSF, so it must run after they are assigned.
		doLayout();
	}


	private void doLayout() {

		// Recomputes the team color from the current set; the derived theTextColor is applied to
		// the label and value texts of all three rows.
		int theColor;
		if (isRedTeam) {
			theColor = DataMatch.getInstance().getCurrentSet().getRedColor();
		} else {
			theColor = DataMatch.getInstance().getCurrentSet().getGreenColor();
		}
		int theTextColor = FragmentStats.getTextColor(theColor);

		// Sets
		LinearLayout layRow = new LinearLayout(theContext);
		// Each row is a horizontal strip with zero height and weight 1, so the three rows split
		// the popup's space along its axis equally.
		LinearLayout.LayoutParams pRow = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1f);
		layRow.setLayoutParams(pRow);
		layRow.setOrientation(LinearLayout.HORIZONTAL);

		TextView txtLabel = new TextView(theContext);
		txtLabel.setText(DataLabels.getInstance().getLabel(DataLabels.SETS_WON).getText());
		txtLabel.setTextColor(theTextColor);
		// Horizontal weights across a row are label 3, value 1, minus 1, plus 1 and spacer 0.
		// Label and value have zero width, so they get only a share of the leftover space: with
		// 300 px leftover and total weight 6, the label gets 150 px, the value 50 px, and each
		// button 50 px on top of its fixed width.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 3f);
		p.setMargins(3, 3, 3, 3);
		txtLabel.setLayoutParams(p);
		txtLabel.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
		layRow.addView(txtLabel);

		TextView txtVal = new TextView(theContext);
		// Sets won is a match-wide count read from DataMatch itself, unlike timeouts and subs,
		// which belong to the current set. %2d pads to two characters, so 3 shows as " 3" and 12
		// as "12". This text is not updated by the buttons.
		txtVal.setText(String.format("%2d", isRedTeam ? DataMatch.getInstance().getRedSets() : 
			DataMatch.getInstance().getGreenSets()));
		p = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
		p.setMargins(3, 3, 3, 3);
		txtVal.setLayoutParams(p);
		txtVal.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
		txtVal.setTextColor(theTextColor);
		layRow.addView(txtVal);

		Button btnMinus = new Button(theContext);
		btnMinus.setText(MINUS);
		btnMinus.setPadding(0, 0, 0, 0);
		// Fixed button width of 50 dp converted to pixels; at density 2.0 this is 100 px. The same
		// value is reused for both buttons in all three rows.
		final int width = (int)(50 * this.getResources().getDisplayMetrics().density);
		p = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT, 1f);
		p.setMargins(0, 5, 0, 5);
		btnMinus.setBackgroundColor(Color.LTGRAY);
		btnMinus.setLayoutParams(p);
		// Each listener makes exactly one change and then closes the popup through the fragment
		// instead of refreshing this row's value text.
		btnMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRedTeam) {
					DataMatch.getInstance().adjustRedSets(-1);
				} else {
					DataMatch.getInstance().adjustGreenSets(-1);
				}
				theSF.updateLittleStats();
				theSF.dismissPopup();
			}
		});
		layRow.addView(btnMinus);

		Button btnPlus = new Button(theContext);
		btnPlus.setText(PLUS);
		btnPlus.setPadding(0, 0, 0, 0);
		btnPlus.setBackgroundColor(Color.LTGRAY);
		p = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT, 1f);
		// A left margin of 1 instead of the minus button's 0 leaves a one-pixel gap between the
		// pair.
		p.setMargins(1, 5, 0, 5);
		btnPlus.setLayoutParams(p);
		btnPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRedTeam) {
					DataMatch.getInstance().adjustRedSets(1);
				} else {
					DataMatch.getInstance().adjustGreenSets(1);
				}
				theSF.updateLittleStats();
				theSF.dismissPopup();
			}
		});
		layRow.addView(btnPlus);

		TextView txtSpacer = new TextView(theContext);
		// Invisible 10 dp spacer with weight 0 keeps a fixed gap after the plus button; at density
		// 1.5 it is 15 px. INVISIBLE, unlike GONE, still takes up its width.
		p = new LinearLayout.LayoutParams((int)(10 * 
				this.getResources().getDisplayMetrics().density), LayoutParams.WRAP_CONTENT, 0f);
		txtSpacer.setLayoutParams(p);		
		txtSpacer.setVisibility(View.INVISIBLE);
		layRow.addView(txtSpacer);

		addView(layRow);

		// Timeouts
		layRow = new LinearLayout(theContext);
		p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
		layRow.setLayoutParams(p);
		layRow.setOrientation(LinearLayout.HORIZONTAL);

		txtLabel = new TextView(theContext);
		txtLabel.setText(DataLabels.getInstance().getLabel(DataLabels.TIME_OUTS).getText());
		txtLabel.setTextColor(theTextColor);
		p = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 3f);
		p.setMargins(3, 3, 3, 3);
		txtLabel.setLayoutParams(p);
		txtLabel.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
		layRow.addView(txtLabel);

		txtVal = new TextView(theContext);
		// Timeouts come from the current set, so the value and the buttons refer to whichever set
		// is current in DataMatch when the popup is built and when a button is clicked.
		txtVal.setText(String.format("%2d", (isRedTeam ? DataMatch.getInstance().getCurrentSet().getRedTimeouts() :
			DataMatch.getInstance().getCurrentSet().getGreenTimeouts())));
		p = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
		p.setMargins(3, 3, 3, 3);
		txtVal.setLayoutParams(p);
		txtVal.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
		txtVal.setTextColor(theTextColor);
		layRow.addView(txtVal);

		btnMinus = new Button(theContext);
		btnMinus.setText(MINUS);
		btnMinus.setBackgroundColor(Color.LTGRAY);
		btnMinus.setPadding(0, 0, 0, 0);
		p = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT, 1f);
		p.setMargins(0, 5, 0, 5);
		btnMinus.setLayoutParams(p);
		btnMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRedTeam) {
					// A decrement is an increment by -1 on the current set's counter.
					DataMatch.getInstance().getCurrentSet().incRedTeamTimeouts(-1);
				} else {
					DataMatch.getInstance().getCurrentSet().incGreenTeamTimeouts(-1);
				}
				theSF.updateLittleStats();
				theSF.dismissPopup();
			}
		});
		layRow.addView(btnMinus);

		btnPlus = new Button(theContext);
		btnPlus.setText(PLUS);
		btnPlus.setBackgroundColor(Color.LTGRAY);
		btnPlus.setPadding(0, 0, 0, 0);
		p = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT, 1f);
		p.setMargins(1, 5, 0, 5);
		btnPlus.setLayoutParams(p);
		btnPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRedTeam) {
					DataMatch.getInstance().getCurrentSet().incRedTeamTimeouts(1);
				} else {
					DataMatch.getInstance().getCurrentSet().incGreenTeamTimeouts(1);
				}
				theSF.updateLittleStats();
				theSF.dismissPopup();
			}
		});
		layRow.addView(btnPlus);

		txtSpacer = new TextView(theContext);
		p = new LinearLayout.LayoutParams((int)(10 * 
				this.getResources().getDisplayMetrics().density), LayoutParams.WRAP_CONTENT, 0f);
		txtSpacer.setLayoutParams(p);		
		txtSpacer.setVisibility(View.INVISIBLE);
		layRow.addView(txtSpacer);

		addView(layRow);

		// Subs
		layRow = new LinearLayout(theContext);
		p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
		layRow.setLayoutParams(p);
		layRow.setOrientation(LinearLayout.HORIZONTAL);

		txtLabel = new TextView(theContext);
		txtLabel.setText(DataLabels.getInstance().getLabel(DataLabels.SUBS_USED).getText());
		txtLabel.setTextColor(theTextColor);
		p = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 3f);
		p.setMargins(3, 3, 3, 3);
		txtLabel.setLayoutParams(p);
		txtLabel.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
		layRow.addView(txtLabel);

		txtVal = new TextView(theContext);
		// Substitutions, like timeouts, are per-set counters read from and changed on the current
		// set.
		txtVal.setText(String.format("%2d", isRedTeam ? DataMatch.getInstance().getCurrentSet().getRedSubs() :
			DataMatch.getInstance().getCurrentSet().getGreenSubs()));
		p = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
		p.setMargins(3, 3, 3, 3);
		txtVal.setLayoutParams(p);
		txtVal.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
		txtVal.setTextColor(theTextColor);
		layRow.addView(txtVal);

		btnMinus = new Button(theContext);
		btnMinus.setText(MINUS);
		btnMinus.setBackgroundColor(Color.LTGRAY);
		btnMinus.setPadding(0, 0, 0, 0);
		p = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT, 1f);
		p.setMargins(0, 5, 0, 5);
		btnMinus.setLayoutParams(p);
		btnMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRedTeam) {
					DataMatch.getInstance().getCurrentSet().incRedTeamSubs(-1);
				} else {
					DataMatch.getInstance().getCurrentSet().incGreenTeamSubs(-1);
				}
				theSF.updateLittleStats();
				theSF.dismissPopup();
			}
		});
		layRow.addView(btnMinus);

		btnPlus = new Button(theContext);
		btnPlus.setText(PLUS);
		btnPlus.setBackgroundColor(Color.LTGRAY);
		btnPlus.setPadding(0, 0, 0, 0);
		p = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT, 1f);
		p.setMargins(1, 5, 0, 5);
		btnPlus.setLayoutParams(p);
		btnPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRedTeam) {
					DataMatch.getInstance().getCurrentSet().incRedTeamSubs(1);
				} else {
					DataMatch.getInstance().getCurrentSet().incGreenTeamSubs(1);
				}
				theSF.updateLittleStats();
				theSF.dismissPopup();
			}
		});
		layRow.addView(btnPlus);

		txtSpacer = new TextView(theContext);
		p = new LinearLayout.LayoutParams((int)(10 * 
				this.getResources().getDisplayMetrics().density), LayoutParams.WRAP_CONTENT, 0f);
		txtSpacer.setLayoutParams(p);		
		txtSpacer.setVisibility(View.INVISIBLE);
		layRow.addView(txtSpacer);

		// Rows are added in the order sets, timeouts, subs, which fixes their order in the popup.
		addView(layRow);

	}

}
