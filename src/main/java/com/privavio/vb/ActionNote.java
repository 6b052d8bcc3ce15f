/*
 * Free-text note entry, saved under the type "Note" and rendered after the localized note label.
 */
package com.privavio.vb;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionNote extends Action {
    private String note;

    public ActionNote(String n) {
        // Notes belong to no team, so whichTeam is 0.
        super(0);
        note = n;
    }

    public ActionNote(JSONObject obj) {
        super(obj);
        // A record without "note" loads with the text "nothing".
        note = obj.optString("note", "nothing");
    }

    @Override
    public String toString() {
        return note;
    }

    @Override
    public String toString(boolean html) {
        if (html) {
            // The HTML form bolds the label and ends with a break tag; the plain form ends with a
            // newline.
            return String.format("<b>%s</b>: %s<br/>", DataLabels.getInstance().getLabel(DataLabels.NOTE).getText(), note);
        } else {
            return String.format("%s: %s\n", DataLabels.getInstance().getLabel(DataLabels.NOTE).getText(), note);
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject obj = super.toJSON();
        try {
            obj.put("type", "Note");
            obj.put("note", note);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Act", e.toString());
        }
        return obj;
    }
}
