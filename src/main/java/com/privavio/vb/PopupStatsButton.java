/*
 * Builds a popup for one stats button definition: a title over a grid of child buttons, one for
 * each child entry marked "show" and not "separate", coloured red, green or white. Clicking a
 * child records each of its "record" entries as chained intra-point actions in the match. It then
 * either records a point through the stats fragment or bumps the button's white count and
 * repositions, and finally closes the popup.
 */
package com.privavio.vb;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopupStatsButton extends PopupBase {
	final ScoreButton theSB;
	final JSONObject theButtonDef;
	final DataPlayer thePlayer;
	final FragmentStats theSF;
	
	private class OnChildClickListener implements Button.OnClickListener {
		JSONObject theChildDef;
		
		public OnChildClickListener (JSONObject childDef) {
			theChildDef = childDef;
		}
		
		@Override
		public void onClick (View btn) {
			JSONArray ja;
			
			String lastai = null;
			// Each record entry passes the previous action's ID, null for the first, so a child
			// with two entries yields two actions where the second points back to the first.
			if ((ja = theChildDef.optJSONArray("record")) != null) {
				JSONObject jj;
				for (int i=0; i<ja.length(); i++) {
					jj = ja.optJSONObject(i);
					// An assist entry clears the fragment's default assist before its own action
					// is added.
					if (jj.optString("key", "NULL").equals("assist")) {
						theSF.clearDefaultAssist();
					}
					IntraPointAction ipa = new IntraPointAction(thePlayer, jj.optString("key", "NULL"), 
							theButtonDef,jj.optInt("value", 1), lastai);
					lastai = ipa.getID();
					DataMatch.getInstance().addIntraPointAction(ipa);
				}
			}
			// Any endPoint other than the two point markers, including a missing one, counts as a
			// non-scoring white action.
			if ("red_point:".equals(theChildDef.optString("endPoint"))) {
				theSF.recordPoint(true, thePlayer, "NULL");
			} else if ("green_point:".equals(theChildDef.optString("endPoint"))) {
				theSF.recordPoint(false, thePlayer,"NULL");
			} else {
				theSB.incrementWhiteCount(1);
				theSF.repositioner();
			}
			theSB.dismissPopup();
		}
		
	}

	public PopupStatsButton(Context context, ScoreButton theSB, JSONObject theButtonDef, 
			DataPlayer thePlayer, FragmentStats theSF) {
		super(context);
		setup (context, Color.rgb(135, 206, 235), Color.BLACK);
		this.theSB = theSB;
		this.theButtonDef = theButtonDef;
		this.thePlayer = thePlayer;
		this.theSF = theSF;
		TextView tv = new TextView (context);
		tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,0,1.0f));
		tv.setGravity (Gravity.CENTER);
		tv.setText(theButtonDef.optString("title", "tittle"));
		addView (tv);
		// The definition must carry a "children" array; this first pass only counts the buttons
		// that will be drawn.
		JSONArray ja = theButtonDef.optJSONArray("children");
		int cc = 0;
		for (int i=0; i<ja.length(); i++) {
			JSONObject jj = ja.optJSONObject(i);
			boolean show = jj.optBoolean("show", false);
			if (show) {
				if (!jj.optBoolean("separate", false)) {
					++cc;
				}
			}
		}
		// This is buttons per row: 7 drawn children give 7/5+1 = 2 per row, so four rows of 2, 2,
		// 2 and 1; 3 children give one per row.
		int rowLen = cc/5 + 1;
		LinearLayout rowlay = null;
		cc = 0;
		for (int i=0; i<ja.length(); i++) {
			JSONObject jj = ja.optJSONObject(i);
			boolean show = jj.optBoolean("show", false);
			if (show) {
				if (!jj.optBoolean("separate", false)) {
					// cc wraps back to 1 after rowLen buttons, and that starts a new weighted row
					// layout.
					if (++cc > rowLen) {
						cc = 1;
					}
					if (cc == 1) {
						rowlay = new LinearLayout(context);
						rowlay.setOrientation(LinearLayout.HORIZONTAL);
						rowlay.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,0,2.0f));
						addView(rowlay);
					}
					Button btn = new Button (context);
					LayoutParams lp = new LayoutParams(0,LayoutParams.MATCH_PARENT,1.0f);
					lp.setMargins(3, 3, 3, 3);
					btn.setLayoutParams(lp);
					btn.setText(jj.optString("title", "title"));
					btn.setTextSize(12F);
					rowlay.addView(btn);
					int theColor = Color.WHITE;
					if ("red".equals(jj.optString("color"))) {
						theColor = DataMatch.getInstance().getCurrentSet().getRedColor();
					} else if ("green".equals(jj.optString("color"))) {
						theColor = DataMatch.getInstance().getCurrentSet().getGreenColor();
					}
					// Text colour is derived from the background so labels stay readable on red,
					// green or white.
					int textColor = FragmentStats.getTextColor(theColor);
					btn.setTextColor(textColor);
					btn.setBackgroundDrawable(makeFrameLook(theColor,textColor,2));
					btn.setOnClickListener(new OnChildClickListener(jj));
				}
			}

		}
	}
}
