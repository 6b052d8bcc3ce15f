/*
 * Models a substitution in one of two shapes: a player swap with outgoing and incoming players and
 * no count change, or a bare adjustment of a team's substitution count with both players null. The
 * JSON forms rebuild either shape. toString(boolean) picks its wording from which players are set,
 * while countSub and getChange report how the event counts.
 */
package com.privavio.vb;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a substitution event in a game. 
 */
public class ActionSub extends Action {
	
	private DataPlayer outgoing = null;
	private DataPlayer incoming = null;
	/**
	 * Signed change to the substitution count; always 0 for a swap built by the player
	 * constructor.
	 */
	private final int adjustmentAmt;
	
	public ActionSub(int whichTeam, int adjustment) {
		super(whichTeam);
		adjustmentAmt = adjustment;
	}
	
	public ActionSub(int whichTeam, DataPlayer outgoing, DataPlayer incoming) {
		super(whichTeam);
		this.outgoing = outgoing;
		this.incoming = incoming;
		adjustmentAmt = 0;
	}
	
	
	@Override
	public boolean mergeAwayPerson(DataPlayer bad, DataPlayer good) {
	
		// Checks outgoing first and returns on the first match, so if both fields refer to the bad
		// player, one call replaces only outgoing.
		if(outgoing == bad) {
			outgoing = good;
			return true;
		}
		
		if(incoming == bad) {
			incoming = good;
			return true;
		}
		
		return false;
	}
	
	public ActionSub(JSONObject jsonData, ArrayList<DataPlayer> lineup) {
		super(jsonData);
		
		if(jsonData.has("change")) {
			adjustmentAmt = jsonData.optInt("change", 0);
		} else {
			adjustmentAmt = 0;
		}
		
		if(jsonData.has("out")) {
			outgoing = getPlayerFromId(jsonData.optString("out", ""), lineup);
		} else {
			// With no "out" key, a swap record (adjustment 0) gets a new DataPlayer in place of
			// the player, while an adjustment record keeps null, which keeps toString on its
			// adjustment branch.
			outgoing = (adjustmentAmt == 0) ? (new DataPlayer()) : null;
		}
		
		if(jsonData.has("in")) {
			incoming = getPlayerFromId(jsonData.optString("in", ""), lineup);
		} else {
			incoming = (adjustmentAmt == 0) ? (new DataPlayer()) : null;
		}
	}
	
	public ActionSub(JSONArray jsonData, ArrayList<DataPlayer> lineup) {
		super(jsonData);
		
		whichTeam = 1;
		adjustmentAmt = 0;
		// Array order is incoming at element 1 and outgoing at element 2.
		outgoing = getPlayerFromId(jsonData.optString(2, ""), lineup);
		incoming = getPlayerFromId(jsonData.optString(1, ""), lineup);
	}
	
	public DataPlayer subOut() {
		return outgoing;
	}
	
	public DataPlayer subIn() {
		return incoming;
	}
	
	public boolean countSub() {
		// False only when an outgoing player is present and getIsNoOne is true for it; a null
		// outgoing player always counts.
		return ((outgoing == null && incoming == null) || outgoing == null || (!outgoing.getIsNoOne()));
	}
	
	public boolean liberoSub() {
		return (outgoing != null && outgoing.isLibero()) || (incoming != null && incoming.isLibero());
	}
	
	public int getChange() {
		// Any event with at least one player counts as 1, even if adjustmentAmt is non-zero.
		if(outgoing == null && incoming == null) {
			return adjustmentAmt;
		} else {
			return 1;
		}
	}
	
	@Override
	public String toString() {
		
		return toString(false);
	}
	
	/**
	 * (1)  <team> incoming replaces outgoing
	 * (2)  <team> outgoing no longer displayed, or incoming not playing
	 * (3)  <team> plain adjustment of the substitution count
	 */
	@Override
	public String toString(boolean htmlAllowed) {
		
		String newLine = ( htmlAllowed) ? "<br/>" : "\n";
		
		// A missing player on either side prints the adjustment line, so a record with only one
		// player shows its count rather than names.
		if(outgoing == null || incoming == null) {
			return String.format("%s %s: %d%s", DataLabels.getInstance().getLabel(DataLabels.SUB_COUNT).getText(), 
					actingTeamName(), adjustmentAmt, newLine);
		} else {
			if(outgoing.getIsNoOne() || incoming.getIsNoOne()) {
				if(incoming.getIsNoOne()) {
					return String.format("%s  %s %s%s", actingTeamName(), outgoing.getName(), DataLabels.getInstance().getLabel(DataLabels.CLEAR_FLOOR).getText(), newLine);
				} else {
					return String.format("%s %s:   %s%s", DataLabels.getInstance().getLabel(DataLabels.STARTER_FOR).getText(), 
							actingTeamName(), incoming.getName(), newLine);
				}
			} else {
				return String.format("%s %s:   %s %s %s%s", DataLabels.getInstance().getLabel(DataLabels.SUB_BY).getText(), 
						actingTeamName(), incoming.getName(),
						DataLabels.getInstance().getLabel(DataLabels.FOR).getText(),
						outgoing.getName(), newLine);
			}
		}
	}
	
	@Override
	public JSONObject toJSON() {
		
		JSONObject jsonObj = super.toJSON();
		
		try {
			jsonObj.put("type", "Sub");
			// Null and no-one players and a zero change are omitted, so a swap writes "out" and
			// "in" and a bare adjustment writes only "change".
			if(outgoing != null && !outgoing.getIsNoOne()) {
				jsonObj.put("out", outgoing.getId());
			}
			if(incoming != null && !incoming.getIsNoOne()) {
				jsonObj.put("in", incoming.getId());
			}
			if(adjustmentAmt != 0) {
				jsonObj.put("change", adjustmentAmt);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("Act", e.toString());
		}
		
		return jsonObj;
	}
	
}
