/*
 * Records one player's statistic in a rally: a player reference, an index into the pointNames
 * table naming the statistic, and a float amount. Code that builds an item by name turns the name
 * into an index with getIndex. That index is what toJSON writes under "what" and what the JSON
 * constructors read back, and toString maps it back to a name. mergeAwayPerson repoints the item
 * from one player object to another, and usableActions offers the table's names, sorted, for
 * selection.
 */
package com.privavio.vb;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an individual player's scoring achievement. 
 */
public class ActionScoreItem extends Action {
	
	/**
	 * Public name constants; each value matches an entry of pointNames, and the entry's position
	 * there, not the order of these declarations, is the index that gets stored.
	 */
	public static String OWN_POINT = "ownPoint"; 
	public static String OPP_POINT = "oppPoint";
	public static String HIT_KIL = "hitKill";
	public static String HIT_ERR = "hitError";
	public static String HIT_NP = "hitNoPoint";
	public static String DIG = "dig";
	public static String ASSIST = "assist";
	public static String SERVE_MDE_ACE = "serveAce";
	public static String SERVE_MDE_ERR = "serveErr";
	public static String SERVE_MDE_COUNT = "serveMade";
	public static String SERVE_RCV_COUNT = "serveRcvCount";
	public static String SERVE_RCV_SCORE = "serveRcvScore";
	public static String SERVE_RCV_ERROR = "serveRcvError";
	public static String BLOCK = "block";
	public static String BLOCK_ERROR = "blockError";
	public static String BLOCK_SHARED = "blockShared";
	public static String BALL_HANDL_ERR = "ballHandlingError";
	public static String ASSIST_SCORE = "assistScore";
	public static String SET_SCORE = "setScore";
	public static String SET_NOT_ASSIST = "setNoAssist";
	public static String DIG_RATING = "digRating";
	public static String OPP_SRV_RTN = "OpponentServeReturn";
	public static String HIT_SPEED = "HitSpeed";
	public static String HIT_FROM = "HitFrom";
	public static String HIT_TO = "HitTo";
		
	public static String HITERR_NET = "HitErrNet";
	public static String HITERR_LNG = "HitErrLong";
	public static String HITERR_RGT = "HitErrRight";
	public static String HITERR_LFT = "HitErrLeft";
	public static String HITERR_BLK = "HitErrBlocked";
	public static String HITERR_IAT = "HitErrIntoAnt";
	public static String HITERR_OAT = "HitErrOutAnt";
	public static String HITERR_TCH = "HitErrTouchNet";
	public static String HITERR_UND = "HitErrUnderNet";
	public static String HITERR_CAR = "HitErrCarry";
	public static String HITERR_ILT = "HitErrIllAttack";
	public static String HITERR_ONT = "HitErrOverNet";
	
	public static String BLOERR_TCH = "BlockErrTouchNet";
	public static String BLOERR_UND = "BlockErrUnderNet";
	public static String BLOERR_OVR = "BlockErrOverNet";
	public static String BLOERR_ILL = "BlockErrIllBlock";
	
	public static String DSERR_CAR = "DigSetErrCarry";
	public static String DSERR_DIG = "DigSetErrDigIssue";
	public static String DSERR_UNP = "DigSetErrUnplayable";
	public static String DSERR_DTT = "DigSetErrDoubleTouch";
	public static String DSERR_TCH = "DigSetTouchNet";
	public static String DSERR_UND = "DigSetUnderNet";
	
	
	public static String SRVERR_FF = "SrvErrFootFault";
	public static String SRVERR_LNG = "SrvErrLong";
	public static String SRVERR_RGT = "SrvErrRight";
	public static String SRVERR_LFT = "SrvErrLeft";
	public static String SRVERR_NET = "SrvErrShort";
	
	public static String BLOCK_TOUCH = "blockTouch";
	public static String BLOCK_TOUCH_TIP = "blockTouch_tip";
	public static String BLOCK_TOUCH_TOU = "blockTouch_touch";
	public static String BLOCK_TOUCH_BAK = "blockTouch_back";
	public static String BLOCK_TOUCH_TOO = "blockTouch_tool";
	public static String BLOCK_TOUCH_HHD = "blockTouch_hh";
	public static String BLOCK_TOUCH_BOT = "blockTouch_backOut";
	
	public static String HIT_TIP = "hit_tip";
	public static String HIT_MED = "hit_medium";
	public static String HIT_HARD = "hit_hard";
	public static String HIT_BB = "hit_block_back";
	public static String HIT_PB = "hit_partial_block";
	
	public static String KILL_TIP = "kill_tip";
	public static String KILL_MED = "kill_medium";
	public static String KILL_HARD = "kill_hard";
	public static String KILL_TOOL = "kill_tool";
	public static String KILL_BO = "kill_back_out";
	public static String KILL_HH = "kill_high_hands";
	public static String KILL_PLACE = "kill_placement";
	public static String KILL_LUCK = "kill_luck";
	
	public static String USER1 = "user1";
	public static String USER1_CHILD1 = "user1child1";
	public static String USER1_CHILD2 = "user1child2";
	public static String USER1_CHILD3 = "user1child3";
	public static String USER1_CHILD4 = "user1child4";
	public static String USER1_CHILD5 = "user1child5";
	public static String USER1_CHILD6 = "user1child6";

	public static String USER2 = "user2";
	public static String USER2_CHILD1 = "user2child1";
	public static String USER2_CHILD2 = "user2child2";
	public static String USER2_CHILD3 = "user2child3";
	public static String USER2_CHILD4 = "user2child4";
	public static String USER2_CHILD5 = "user2child5";
	public static String USER2_CHILD6 = "user2child6";

	public static String USER3 = "user3";
	public static String USER3_CHILD1 = "user3child1";
	public static String USER3_CHILD2 = "user3child2";
	public static String USER3_CHILD3 = "user3child3";
	public static String USER3_CHILD4 = "user3child4";
	public static String USER3_CHILD5 = "user3child5";
	public static String USER3_CHILD6 = "user3child6";

	public static String USER4 = "user4";
	public static String USER4_CHILD1 = "user4child1";
	public static String USER4_CHILD2 = "user4child2";
	public static String USER4_CHILD3 = "user4child3";
	public static String USER4_CHILD4 = "user4child4";
	public static String USER4_CHILD5 = "user4child5";
	public static String USER4_CHILD6 = "user4child6";

	public static String USER5 = "user5";
	public static String USER5_CHILD1 = "user5child1";
	public static String USER5_CHILD2 = "user5child2";
	public static String USER5_CHILD3 = "user5child3";
	public static String USER5_CHILD4 = "user5child4";
	public static String USER5_CHILD5 = "user5child5";
	public static String USER5_CHILD6 = "user5child6";
		
	/**
	 * Index table for the stored "what" value: an entry's position is the code written to JSON, so
	 * entries must only be appended, since inserting or reordering would change the meaning of
	 * saved items. Positions 0 and 1 hold "unused", so real names start at 2, e.g. "ownPoint" is
	 * 2, "oppPoint" 3 and "hitKill" 4; "digRating" sits after the serve errors, not beside its
	 * constant.
	 */
	private static String[] pointNames = {
	"unused",
	"unused", 
	"ownPoint",
	"oppPoint",
	"hitKill",
	"hitError",
	"hitNoPoint",
	"dig",
	"assist",
	"serveAce",
	"serveErr",
	"serveMade",
	"serveRcvCount",
	"serveRcvScore",
	"serveRcvError",
	"block", 
	"blockError", 
	"blockShared",
	"ballHandlingError",
	"assistScore", 
	"setScore",
	"setNoAssist",
	"OpponentServeReturn",
	"HitSpeed",
	"HitFrom",
	"HitTo",
		
	"HitErrNet",
	"HitErrLong",
	"HitErrRight",
	"HitErrLeft",
	"HitErrBlocked",
	"HitErrIntoAnt",
	"HitErrOutAnt",
	"HitErrTouchNet",
	"HitErrUnderNet",
	"HitErrCarry",
	"HitErrIllAttack",
	"HitErrOverNet",
	
	"BlockErrTouchNet",
	"BlockErrUnderNet",
	"BlockErrOverNet",
	"BlockErrIllBlock",
	
	"DigSetErrCarry",
	"DigSetErrDigIssue",
	"DigSetErrUnplayable",
	"DigSetErrDoubleTouch",
	"DigSetTouchNet",
	"DigSetUnderNet",
	
	"SrvErrFootFault",
	"SrvErrLong",
	"SrvErrRight",
	"SrvErrLeft",
	"SrvErrShort",
	
	"digRating",

	"blockTouch",
	"blockTouch_tip",
	"blockTouch_touch",
	"blockTouch_back",
	"blockTouch_tool",
	"blockTouch_hh",
	"blockTouch_backOut",
	
	"hit_tip",
	"hit_medium",
	"hit_hard",
	"hit_block_back",
	"hit_partial_block",
	
	"kill_tip",
	"kill_medium",
	"kill_hard",
	"kill_tool",
	"kill_back_out",
	"kill_high_hands",
	"kill_placement",
	"kill_luck",
	
	"user1",
	"user1child1",
	"user1child2",
	"user1child3",
	"user1child4",
	"user1child5",
	"user1child6",
	
	"user2",
	"user2child1",
	"user2child2",
	"user2child3",
	"user2child4",
	"user2child5",
	"user2child6",
	
	"user3",
	"user3child1",
	"user3child2",
	"user3child3",
	"user3child4",
	"user3child5",
	"user3child6",
	
	"user4",
	"user4child1",
	"user4child2",
	"user4child3",
	"user4child4",
	"user4child5",
	"user4child6",
	
	"user5",
	"user5child1",
	"user5child2",
	"user5child3",
	"user5child4",
	"user5child5",
	"user5child6"};
	
	/**
	 * Five names grouped as ratings; each is present in pointNames, so getIndex resolves all of
	 * them.
	 */
	public final static String[] ratingItems = 
		new String [] {	ActionScoreItem.SERVE_RCV_SCORE, 
						ActionScoreItem.ASSIST_SCORE,
						ActionScoreItem.SET_SCORE,
						ActionScoreItem.DIG_RATING,
						ActionScoreItem.OPP_SRV_RTN};
	
	public boolean removable() {
		return true;
	}
	
	/**
	 * Not final because mergeAwayPerson can repoint it to another player.
	 */
	DataPlayer who;
	/**
	 * Index into pointNames, or -1 when the name given to the constructor was not found.
	 */
	final int what;
	/**
	 * Amount recorded for the statistic, written and read as "change" in JSON.
	 */
	final float howMuch;
	
	
	public DataPlayer getWho() {
		return who;
	}
	
	@Override
	public boolean mergeAwayPerson(DataPlayer bad, DataPlayer good) {
	
		// Matches by reference, not equals, so only the exact player object being merged away is
		// replaced; true tells the caller this item changed.
		if(who == bad) {
			who = good;
			return true;
		}
		
		return false;
	}
	
	public int getWhat() {
		return what;
	}
	
	public float getHowMuch() {
		return howMuch;
	}
	
	public static int getIndex(String name) {
		
		// Linear scan where the first match wins, so looking up "unused" returns 0, the first of
		// its two entries. The name must be non-null, since equals is called on it.
		for(int idx=0; idx<pointNames.length; ++idx) {
			if(name.equals(pointNames[idx])) {
				return idx;
			}
		}
		
		// Unknown names yield -1, which toString(boolean) shows through its own branch rather than
		// by indexing the table.
		Log.e("UNK", "Unknown point name " + name);
		return -1;
	}
	
	@Override
	public String toString() {
		
		return toString(false);
	}
	
	@Override
	public String toString(boolean htmlAllowed) {
		
		// what must be -1 or a valid pointNames index, since the default branch reads the array
		// directly; who must be non-null in both branches.
		switch(what) {
		case -1: return String.format("!!!!!!!!!!!%s  %d  %3.1f", who.getJerseyNumber(), what, howMuch);
		default: return String.format("%s  %s  %3.1f", who.getJerseyNumber(), pointNames[what], howMuch);
		}	
	}
		
	public static ArrayList<CharSequence> usableActions() {
		
		// Names left out of the list: pointNames[0] is "unused", and contains matches by equals,
		// so both "unused" entries are dropped along with the three hit detail names.
		ArrayList<CharSequence> skip = new ArrayList<CharSequence>();
		skip.add(pointNames[0]);
		skip.add(ActionScoreItem.HIT_SPEED);
		skip.add(ActionScoreItem.HIT_FROM);
		skip.add(ActionScoreItem.HIT_TO);
		
		
		// Sorting a copy keeps pointNames in index order, which the stored codes depend on.
		String [] temp = Arrays.copyOf(pointNames, pointNames.length);
		// Case-insensitive order interleaves the camel-case and lower-case names, e.g. "assist"
		// comes before "BlockErrIllBlock".
		Arrays.sort(temp, String.CASE_INSENSITIVE_ORDER);
		
		ArrayList<CharSequence> op = new ArrayList<CharSequence>();
		
		for(String str : temp) {
			if(!skip.contains(str)) {
				op.add(str);
			}
		}
		
		return op;
	}
	
	public ActionScoreItem(DataPlayer who, String action, float howMuch) {
		// Passes -1 as the team to Action; the JSONArray constructor instead sets team 1.
		super(-1);
		this.who = who;
		this.what = getIndex(action);
		this.howMuch = howMuch;
	}
	
	
	public ActionScoreItem(JSONArray jsonData, ArrayList<DataPlayer> lineup) {
		super(jsonData);
		
		// Array format fixes the team to 1; element 1 is the player id, element 2 the stored index
		// (default 0, an "unused" slot) and element 3 the amount.
		whichTeam = 1;
		who = getPlayerFromId(jsonData.optString(1, ""), lineup);
		what = jsonData.optInt(2, 0);;
		howMuch = (float)jsonData.optDouble(3, 0.0);
	}
	
	public ActionScoreItem(JSONObject jsonData, ArrayList<DataPlayer> lineup) {
		super(jsonData);
		
		// Object format reads the keys "who", "what" and "change"; a missing "what" gives index 0,
		// which displays as "unused".
		who = getPlayerFromId(jsonData.optString("who", ""), lineup);
		what = jsonData.optInt("what", 0);;
		howMuch = (float)jsonData.optDouble("change", 0.0);
	}
	
	@Override
	public JSONObject toJSON() {
		
		JSONObject jsonObj = super.toJSON();
		
		try {
			// With org.json, putting null removes the key, so any "team" written by Action.toJSON
			// is dropped from score items.
			jsonObj.put("team", null);
			jsonObj.put("type", "ScoreItem");
			// who must be non-null here, and the numeric index, not the name, is written under
			// "what".
			jsonObj.put("who", who.getId());
			jsonObj.put("what", what);
			jsonObj.put("change", howMuch);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("Act", e.toString());
		}
		
		return jsonObj;
	}
	
}
