/*
 * Base type for match log entries, each stamped with an acting team and a time of day. Entries are
 * built live through the int constructor, or rebuilt by the two fromJSON factories: one reads an
 * object form keyed by "type", the other an array form whose first element names the type. Both
 * factories pass the player list on, so subclasses can turn stored ids back into DataPlayer
 * objects through getPlayerFromId. Subclasses extend toJSON by calling it first and then
 * overwriting "type" with the name the object-form factory dispatches on.
 */
package com.privavio.vb;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Action {
    /**
     * Sentinel id that getPlayerFromId maps to the shared opponent player instead of a roster
     * entry.
     */
    public final static String THE_OPPONENT = "theOpponentPlayerZZZ";
    public static DataPlayer THE_OPPONENT_DP;
    protected int whichTeam; // or 0 if unknown or not used
    protected String time;    // In "HH:mm" format

    protected Action(int team) {
        whichTeam = team;
        Date now = new Date();
        // Keeps only the time of creation, formatted in the device's default locale; no date is
        // stored.
        time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now);
    }

    protected Action(JSONObject obj) {
        // Missing keys fall back to "00:00" and team 1, so a record without them still loads.
        time = obj.optString("time", "00:00");
        whichTeam = obj.optInt("team", 1);
    }

    protected Action(JSONArray jsonItem) {
        // The array form carries no time, so time stays empty and whichTeam stays 0 unless a
        // subclass sets it.
        time = "";
    }


    public static Action fromJSON(JSONObject jsonObj, ArrayList<DataPlayer> players) {
        final String type = jsonObj.optString("type");
        if (type == null) {
            // Don't crash
            return null;
        }
        // The base toJSON writes "action", so a record of a plain Action reloads as null rather
        // than as an object.
        if ("action".equals(type)) {
            return null;
        }
        if ("Rotation".equals(type)) {
            return new ActionRotation(jsonObj, players);
        }
        if ("ScoreAdjust".equals(type)) {
            return new ActionScoreAdjust(jsonObj, players);
        }
        if ("ScoreItem".equals(type)) {
            return new ActionScoreItem(jsonObj, players);
        }
        if ("Note".equals(type)) {
            return new ActionNote(jsonObj);
        }
        if ("Sub".equals(type)) {
            return new ActionSub(jsonObj, players);
        }
        if ("TeamScore".equals(type)) {
            return new ActionTeamScore(jsonObj, players);
        }
        if ("Timeout".equals(type)) {
            return new ActionTimeout(jsonObj, players);
        }
        // Any unrecognised type also yields null, so callers must skip null results.
        return null;
    }

    /**
     * Array records use their own type names: "Point" builds an ActionScoreItem, and both
     * "ManualRotation" and "Rotate" build an ActionRotation; notes and timeouts have no array
     * branch.
     */
    public static Action fromJSON(JSONArray jsonItem, ArrayList<DataPlayer> players) {
        final String type = jsonItem.optString(0);
        if (type == null) {
            // Don't crash
            Log.e("ipade", String.format("Should never get null type  %s", jsonItem.toString()));
        } else if ("Substitution".equals(type)) {
            return new ActionSub(jsonItem, players);
        } else if ("ManualRotation".equals(type)) {
            return new ActionRotation(jsonItem, players);
        } else if ("Rotate".equals(type)) {
            return new ActionRotation(jsonItem, players);
        } else if ("TeamScore".equals(type)) {
            return new ActionTeamScore(jsonItem, players);
        } else if ("ScoreAdjustment".equals(type)) {
            return new ActionScoreAdjust(jsonItem, players);
        } else if ("Point".equals(type)) {
            return new ActionScoreItem(jsonItem, players);
        } else {
            Log.e("ipade", String.format("No handler for type %s", type));
        }
        return null;
    }

    public static DataPlayer getOppPlayer() {
        // Created on the first call and reused afterwards, so every opponent reference is the same
        // object and compares equal under ==.
        if (THE_OPPONENT_DP == null) {
            THE_OPPONENT_DP = new DataPlayer(THE_OPPONENT);
        }
        return THE_OPPONENT_DP;
    }

    /**
     * Roster ids are checked before the opponent sentinel; an unmatched id yields a new
     * placeholder DataPlayer instead of null.
     */
    public DataPlayer getPlayerFromId(final String id, ArrayList<DataPlayer> players) {
        for (DataPlayer dp : players) {
            if (dp.getId().equals(id))
                return dp;
        }
        if (THE_OPPONENT.equals(id))
            return getOppPlayer();
        return new DataPlayer();  // Never return null
    }

    public int getActingTeam() {
        return whichTeam;
    }

    /**
     * Default for entries that hold no players; subclasses override it to swap drop for keep and
     * report true.
     */
    public boolean mergeAwayPerson(DataPlayer drop, DataPlayer keep) {
        // return true if we found a use for it, else false
        return false;
    }

    public String actingTeamName() {
        // Team 1 resolves to the green name; every other value, including the unknown 0, resolves
        // to the red name of the current set.
        if (whichTeam == 1) {
            return DataMatch.getInstance().getCurrentSet().getGreenName();
        } else {
            return DataMatch.getInstance().getCurrentSet().getRedName();
        }
    }

    public String toString(boolean html) {
        return "";
    }

    protected JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "action");
            obj.put("time", time);
            obj.put("team", whichTeam);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Act", e.toString());
        }
        return obj;
    }
}
