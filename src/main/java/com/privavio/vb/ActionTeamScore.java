/*
 * Groups the per-player items recorded for one point won by a team. Both JSON constructors build
 * each child through fromJSON and skip nulls. toString lists the children beneath a header line.
 * toJSON nests each child's own JSON under "action", which the object constructor reads back.
 */
package com.privavio.vb;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A team scoring action, holding the individual score items recorded with it. 
 */
public class ActionTeamScore extends Action {
	
	/**
	 * Live list handed out by getScoringItems, so changes callers make through it show up here.
	 */
	private ArrayList<Action> scoreItems = new ArrayList<Action>();
	
	@Override
	public boolean mergeAwayPerson(DataPlayer bad, DataPlayer good) {
		boolean result = false;
		for (Action action : scoreItems) {
			// Every child is visited, without stopping at the first match, so one call merges the
			// player in all items.
			if (action.mergeAwayPerson(bad, good)) {
				result = true;
			}
		}
		return result;
	}
	
	public ActionTeamScore(int whichTeam) {
		super(whichTeam);
	}
	
	public ActionTeamScore(JSONArray jsonData, ArrayList<DataPlayer> lineup) {
		super(jsonData);
		
		if(jsonData == null) {
			return;
		}
		
		// Array layout: element 1 is the team (default 1), element 3 an array whose element 1 is
		// the time and which must be present, and children start at element 4.
		whichTeam = jsonData.optInt(1, 1);
		time = jsonData.optJSONArray(3).optString(1, "");
		
		for(int i=4; i<jsonData.length(); ++i) {
			Action action = fromJSON(jsonData.optJSONArray(i), lineup);
			
			if(action != null) {
				scoreItems.add(action);
			}
		}
	}
	
	public ActionTeamScore(JSONObject jsonData, ArrayList<DataPlayer> lineup) {
		super(jsonData);
		
		JSONArray actions = jsonData.optJSONArray("action");
		
		// A missing "action" array leaves the point with no items.
		if(actions == null) {
			return;
		}
		
		for(int i=0; i<actions.length(); ++i) {
			Action action = fromJSON(actions.optJSONObject(i), lineup);
			
			if(action != null) {
				scoreItems.add(action);
			}
		}
		
	}
	
	public void removeAction(ActionScoreItem action)
	{	
		// Removes the first element equal to action; nothing changes if it is absent.
		scoreItems.remove(action);
	}
	
	public void addItem(Action item) {
		scoreItems.add(item);
	}
	
	public ArrayList<Action> getScoringItems() {
		return scoreItems;
	}
		
	/**
	* (label) (team label) (teamName) @ <time>
	* (who did what)
	* (who did what)
	* (who did what)
	*/
	@Override
	public String toString() {
		
		return toString(false);
	}
	
	@Override
	public String toString(boolean htmlAllowed) {
			
		StringBuilder sb = new StringBuilder();
		
		if(htmlAllowed) {
			sb.append(String.format("<b>%s</b> %s %s @ %s<br>", 
					DataLabels.getInstance().getLabel(DataLabels.POINT).getText(), 
					DataLabels.getInstance().getLabel(DataLabels.FOR).getText(),
					actingTeamName(), time));
		} else {
			sb.append(String.format("%s %s %s at %s\n", 
					DataLabels.getInstance().getLabel(DataLabels.POINT).getText(), 
					DataLabels.getInstance().getLabel(DataLabels.FOR).getText(),
					actingTeamName(), time));
		}
		
		for(Action item : scoreItems) {
			// Score items for a player marked as no one are left out of the text, though they stay
			// in the list and in the JSON.
			if(item instanceof ActionScoreItem
					&& ((ActionScoreItem)item).getWho().getIsNoOne()) {
				
				continue;
			}
			
			if(htmlAllowed) {
				sb.append(item.toString(true));
				sb.append("<br/>");			
			} else {
				// Plain text indents each child by five spaces and ends it with a newline; HTML
				// ends it with a line break tag.
				sb.append("     ");
				sb.append(item.toString());
				sb.append("\n");
			}
		}		
			
		return sb.toString();
	}
	
	@Override
	public JSONObject toJSON() {
		
		JSONObject jsonObj = super.toJSON();
		
		try {
			jsonObj.put("type", "TeamScore");
			
			JSONArray jsonActions = new JSONArray();
			for(Action action : scoreItems) {
				jsonActions.put(action.toJSON());
			}
			jsonObj.put("action", jsonActions);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("Act", e.toString());
		}
		
		return jsonObj;
	}
	
}
