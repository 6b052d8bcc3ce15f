/*
 * Holds one recorded action within a point: the player, a stat name, the JSON button definition
 * behind it, a numeric value and a sequence ID. Only the stat name can change after construction.
 */
package com.privavio.vb;

import java.util.Random;

import org.json.JSONObject;

public class IntraPointAction {
    private final DataPlayer who;
    private String stat;

    /**
     * Builds the ID from seven characters of the base string, each chosen by a new Random from the
     * indexes below 61.
     */
    private String makeId() {
        Random r = new Random();
        String id = "";
        String baseString = "qwertyuioplkjhgfdsazxcvbnm" + "1234567890" + "QWERTYUIOPLKJHGFDSAZXCVBNM";
        for (int i = 1; i <= 7; i++) {
            int index = r.nextInt(61);
            id += baseString.substring(index, index+1);
        }
        return id;
    }

    public String getID() {
        return sequenceID;
    } // String getID

    public void changeStatName(String newname) {
      stat = newname;
    }

    @Override
    public String toString() {
        return "{{" + sequenceID + "  " +
                who.getJerseyNumber() +
                "  " +
                stat +
                "  " +
                buttonDef.optString("title", "tittle") +
                "  " + value +
                "]]";
    }

    /**
     * Compares the player and the button definition by reference, so two actions built from
     * separate but identical JSON objects are not equal. The stat, value and ID play no part.
     */
    public boolean equals(IntraPointAction IPA) {
        return who == IPA.getWho() &&
                buttonDef == IPA.getJSON();
    }

    private String sequenceID;
    private final JSONObject buttonDef;
    private final float value;

    /**
     * A null ID gets a freshly generated one; any other value is kept unchanged.
     */
    public IntraPointAction(DataPlayer player, String stat, JSONObject JSON, float value, String ID) {
        if (ID == null) {
            sequenceID = makeId();
        }
        else
            sequenceID = ID;

        who = player;
        this.stat = stat;
        buttonDef = JSON;
        this.value = value;
    }

    public DataPlayer getWho() { return who; }
    public String getStatName() { return stat; }
    public JSONObject getJSON() { return buttonDef; }
    public float getValue() { return value; }
}
