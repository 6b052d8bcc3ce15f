/*
 * Records a rotation as the ordered list of players before it and derives the order after it. The
 * list is built from live players or from stored ids resolved through getPlayerFromId.
 * getRotateFrom returns the stored list itself, so edits by a caller or by mergeAwayPerson show up
 * in display and serialization.
 */
package com.privavio.vb;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionRotation extends Action {

    private final ArrayList<DataPlayer> rotateFrom;

    /**
     * Compares by reference, so two distinct objects with the same id are not flagged. It only
     * logs one warning per duplicate pair and changes nothing.
     */
    public void flagDuplicatePeople() {
        for (int i = 0; i < rotateFrom.size() - 1; i++) {
            DataPlayer me = rotateFrom.get(i);
            for (int j = i + 1; j < rotateFrom.size(); j++) {
                DataPlayer you = rotateFrom.get(j);
                if (me == you) {
                    Log.w("ROT", "Duplicate Person in rotation" + this.toString());
                }
            }
        }
    }

    /**
     * The caller's list is stored as given, so later edits to it change this entry.
     */
    public ActionRotation(int team, ArrayList<DataPlayer> rotateFrom) {
        super(team);
        this.rotateFrom = rotateFrom;
        flagDuplicatePeople();
    }

    @Override
    public boolean mergeAwayPerson(DataPlayer drop, DataPlayer keep) {
        // Replaces only the first occurrence of drop, matched by reference, and then stops.
        for (int i = 0; i < rotateFrom.size(); i++) {
            if (rotateFrom.get(i) == drop) {
                rotateFrom.set(i, keep);
                return true;
            }
        }
        return false;
    }

    public ActionRotation(JSONObject obj, ArrayList<DataPlayer> players) {
        super(obj);
        rotateFrom = new ArrayList<>();

        JSONArray jpeople = obj.optJSONArray("players");
        if (jpeople == null) {
            return;
        }
        for (int i = 0; i < jpeople.length(); i++) {
            rotateFrom.add(getPlayerFromId(jpeople.optString(i), players));
        }
    }

    public ActionRotation(JSONArray jsonItem, ArrayList<DataPlayer> players) {
        super(jsonItem);
        whichTeam = 1;  // rotation items won't say which team.
        rotateFrom = new ArrayList<>();

        // A null array leaves an empty rotation instead of throwing.
        if (jsonItem == null) {
            return;
        }
        // First element is the type; player ids follow
        for (int i = 1; i < jsonItem.length(); i++) {
            rotateFrom.add(getPlayerFromId(jsonItem.optString(i), players));
        }
    }

    public ArrayList<DataPlayer> getRotateFrom() {
        return rotateFrom;
    }

    /**
     * Expects a non-empty list: for [A, B, C] the result is [C, A, B], while an empty list throws
     * IndexOutOfBoundsException on the first get.
     */
    public ArrayList<DataPlayer> getRotateTo() {
        // The last player moves to the first spot, everyone else moves one spot along
        ArrayList<DataPlayer> toAr = new ArrayList<>();
        toAr.add(rotateFrom.get(rotateFrom.size() - 1));
        for (int i = 0; i < rotateFrom.size() - 1; i++)
            toAr.add(rotateFrom.get(i));
        return toAr;
    }

    @Override
    public String toString() {
        return toString(false);
    }

    @Override
    public String toString(boolean html) {
        StringBuilder sb = new StringBuilder();
        if (html) {
            sb.append("<b>");
            sb.append(DataLabels.getInstance().getLabel(DataLabels.ROTATION).getText());
            sb.append("</b><br/>");
        } else {
            sb.append(DataLabels.getInstance().getLabel(DataLabels.ROTATION).getText());
            sb.append("\n");
        }
        for (DataPlayer dp : rotateFrom) {
            if (html)
                sb.append(String.format("%s<br>", dp.getName()));
            else
                sb.append(String.format("      %s\n", dp.getName()));
        }
        return sb.toString();
    }

    @Override
    public JSONObject toJSON() {
        JSONObject obj = super.toJSON();
        try {
            obj.put("type", "Rotation");
            JSONArray jpeople = new JSONArray();
            // Only ids are saved, so reloading needs the same roster; ids not found in it come
            // back as placeholder players.
            for (DataPlayer dp : rotateFrom)
                jpeople.put(dp.getId());
            obj.put("players", jpeople);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Act", e.toString());
        }
        return obj;
    }
}
