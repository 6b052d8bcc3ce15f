/*
 * Entry that shifts one team's score by a signed amount. It loads from the object form
 * ("ScoreAdjust") or the array form and is always saved back in the object form.
 */
package com.privavio.vb;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionScoreAdjust extends Action {
    private int change;

    public ActionScoreAdjust(int team, int change) {
        super(team);
        this.change = change;
    }
    public ActionScoreAdjust(JSONObject obj, ArrayList<DataPlayer> players) {
        super(obj);
        // A missing "change" loads as 0, an adjustment with no effect.
        change =  obj.optInt("change", 0);
    }
    public ActionScoreAdjust(JSONArray jsonItem, ArrayList<DataPlayer> players) {
        super(jsonItem);
        // The array layout is [type, team, change]: ["ScoreAdjustment", 2, -1] gives team 2 and
        // change -1, and missing entries default to team 1 and change 0.
        whichTeam = jsonItem.optInt(1, 1);
        change =  jsonItem.optInt(2, 0);
    }
    public int getChange() {
        return change;
    }


    @Override
        public String toString() {
        return toString(false);
    }

    /**
     * Label SCORE_ADJUSTMENT names the adjustment, followed by the team name and the signed change.
     */
    @Override
    public String toString(boolean html) {
        if (html) {
            // %d prints the raw value, so a negative change keeps its minus sign while a positive
            // one shows no plus sign.
            return String.format("<b>%s</b> for  %s:  %d<br/>", DataLabels.getInstance().getLabel(DataLabels.SCORE_ADJUSTMENT).getText(), actingTeamName(), change);
        } else {
            return String.format("%s for  %s:  %d\n", DataLabels.getInstance().getLabel(DataLabels.SCORE_ADJUSTMENT).getText(), actingTeamName(), change);
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject obj = super.toJSON();
        try {
            obj.put("type", "ScoreAdjust");
            obj.put("change", change);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Act", e.toString());
        }
        return obj;
    }
}
