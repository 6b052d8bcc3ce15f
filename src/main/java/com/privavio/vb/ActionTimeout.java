/*
 * Records a timeout for a team as a signed change to its timeout count, stored and read as
 * "change". A change of exactly 1 reads as an ordinary timeout; any other value is shown as an
 * adjustment.
 */
package com.privavio.vb;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a timeout called 
 */
public class ActionTimeout extends Action {
	
	private int change;
	
	public ActionTimeout(int whichTeam, int change) {
		super(whichTeam);
		this.change = change;
	}
	
	public ActionTimeout(JSONObject jsonData, ArrayList<DataPlayer> lineup) {
		super(jsonData);
		
		// A missing "change" gives 0, which toString(boolean) renders as an adjustment of 0 rather
		// than a timeout.
		change = jsonData.optInt("change", 0);
		
	}
	
	public int getChange() {
		return change;
	}
	
	/**
	 *<team> (x) (teamName) timeout or <team> (x) (teamName) adjusted by (n)
	 */
	@Override
	public String toString() {
		
		return toString(false);
	}
	
	@Override
	public String toString(boolean htmlAllowed) {
		
		// Only 1 reads as a timeout taken; e.g. 2 or -1 prints the adjustment wording followed by
		// that number.
		if(change == 1) {
			if(htmlAllowed) {
				return String.format("<b>%s</b> %s %s <br/>", 
						DataLabels.getInstance().getLabel(DataLabels.TIMEOUT_TAKEN).getText(), 
						DataLabels.getInstance().getLabel(DataLabels.BY).getText(),
						actingTeamName());
			} else {
				return String.format("%s %s %s\n", 
						DataLabels.getInstance().getLabel(DataLabels.TIMEOUT_TAKEN).getText(), 
						DataLabels.getInstance().getLabel(DataLabels.BY).getText(),
						actingTeamName());
			}
		} else {
			if(htmlAllowed) {
				return String.format("<b>%s</b> %s %s: %d <br/>", 
						DataLabels.getInstance().getLabel(DataLabels.TIMEOUT_ADJUSTMENT).getText(),
						DataLabels.getInstance().getLabel(DataLabels.FOR).getText(),
						actingTeamName(), change);
			} else {
				return String.format("%s %s %s: %d\n", 
						DataLabels.getInstance().getLabel(DataLabels.TIMEOUT_ADJUSTMENT).getText(),
						DataLabels.getInstance().getLabel(DataLabels.FOR).getText(),
						actingTeamName(), change);
			}
		}
	}
	
	@Override
	public JSONObject toJSON() {
		
		JSONObject jsonObj = super.toJSON();
		
		try {
			jsonObj.put("type", "Timeout");
			jsonObj.put("change", change);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("Act", e.toString());
		}
		
		return jsonObj;
	}
	
}
