/*
 * Holds one set of a match: team names and colors, a roster, running counters for scores, timeouts
 * and substitutions, and an ordered list of Action records that serves both as undo history and as
 * the source for every report. Methods that change the set append an Action and update the
 * matching counter together, and popCurrentAction removes the last Action and reverses its effect
 * on the counters. The three JSON constructors read either the keyed-object format or the
 * positional-array format and then call fixActions to add derived score items. The report methods
 * replay the action list from the start with their own local tallies instead of reading the cached
 * counters. Team 1 is always the green side and team 2 the red side.
 */
package com.privavio.vb;

import android.graphics.Color;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSet {
	final public static String SORT_BY_NUMBER = "number";

	final public static String SORT_BY_NAME = "name";
	
	/**
	 * Defaults that clear restores and that the JSON loaders fall back to when a name is absent;
	 * colorIsDefault compares the current colors against these.
	 */
	static private int GREEN_COLOR = 0xff00ff00;

	static private String GREEN_NAME = "GreenTeam";

	static private int RED_COLOR = 0xffff0000;

	static private String RED_NAME = "RedTeam";

	/**
	 * Cached counters that can be derived from actions; the inc, undo and pop methods keep them in
	 * step, and rebuildCachedValues recomputes the scores, timeouts and subs by replaying the
	 * list.
	 */
	private int greenScore = 0;

	private int redScore = 0;
	
	private String greenName = GREEN_NAME;
	
	private String redName = RED_NAME;

	private int redTeamTimeouts = 0;

	private int greenTeamTimeouts = 0;
	
	private int redTeamColor = RED_COLOR;
	
	private int greenTeamColor = GREEN_COLOR;
	
	private int redTeamSubs = 0;

	private int greenTeamSubs = 0;
	
	/**
	 * Players of this set; getRoster and allPlayers hand out copies of the list, so callers cannot
	 * add or remove entries through them.
	 */
	private ArrayList<DataPlayer> roster = new ArrayList<DataPlayer>();
	
	/**
	 * Chronological history; the last element is the current action, and undo works by popping
	 * from the end.
	 */
	private ArrayList<Action> actions = new ArrayList<Action>();
	
	public DataSet() {
		// Nothing to do
	}
	
	/*
	 * Do our best to make a reasonable facsimile of the set passed in, 
	 * but without any of the substance. Make sure we change the internal data
	 * so we really are a new set. 
	 */
	public DataSet(DataSet set) {
		// A new list holds the same player objects, so the two sets share players but can add or
		// remove roster entries independently; scores, counters and history start empty.
		roster = new ArrayList<DataPlayer>(set.getRoster());
		redName = set.getRedName();
		greenName = set.getGreenName();
		redTeamColor = set.getRedColor();
		greenTeamColor = set.getGreenColor();
		actions = new ArrayList<Action>();
	}
	
	/**
	 * Positional format: index 0 and 1 hold the green and red scores (-1 when absent), 2 the
	 * player object, 3 the action arrays, 5 and 6 the names; colors are not read and stay at their
	 * defaults.
	 */
	public DataSet(JSONArray array) {
		greenName = array.optString(5, GREEN_NAME);
		redName = array.optString(6, RED_NAME);
		greenScore = array.optInt(0, -1);
		redScore = array.optInt(1, -1);
		// The roster must be loaded first, because actionsFromJSONiPad resolves each action's
		// players against the roster field.
		roster = rosterFromJSON(array.optJSONObject(2));
		actions = actionsFromJSONiPad(array.optJSONArray(3));
		fixActions();
	}
	
	public boolean colorIsDefault() {
		return (RED_COLOR == redTeamColor && GREEN_COLOR == greenTeamColor);
	}
	
	private JSONObject rosterToJSON() {
		return rosterToJSON(roster);
	}
	
	/**
	 * Players are keyed by their id; players flagged as no-one are left out. On a JSONException
	 * the object built so far is returned.
	 */
	static public JSONObject rosterToJSON(ArrayList<DataPlayer> pRoster) {
		JSONObject json = new JSONObject();
		try {
			for(DataPlayer player: pRoster) {
				if(!player.getIsNoOne()) {
					json.put(player.getId(), player.toJSON());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("CSET", e.toString());
		}
		return json;
	}
	
	private JSONArray actionsToJSON() {
		JSONArray json = new JSONArray();
			for(Action action: actions) {
					json.put(action.toJSON());
			}	
		return json;	
	}
	
	/* 
	 * Stores the R, G and B components as fractions of 255
	 */
	private JSONArray colorToJSON(int color) {
		// Each channel becomes a fraction, e.g. red 255 gives 1.0 and red 51 gives 0.2;
		// colorFromJSON reverses this.
		JSONArray arry = new JSONArray();
		try {
			arry.put((double)Color.red(color)/255.0);
			arry.put((double)Color.green(color)/255.0);
			arry.put((double)Color.blue(color)/255.0);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("CSET", e.toString());
		}
		return arry;
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			// No scores or counters are written; the keyed-object constructor rebuilds them from
			// the "undo" actions.
			json.put("dateSaved", new SimpleDateFormat(
					"yyyy-MM-dd_HH:mm:ss")
					.format(new Date()));
			json.put("nameTeam1", greenName);
			json.put("nameTeam2", redName);
			json.put("colorTeam1", colorToJSON(greenTeamColor));
			json.put("colorTeam2", colorToJSON(redTeamColor));
			json.put("players", rosterToJSON());
			json.put("undo", actionsToJSON());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("CSET", e.toString());
		} finally {
			// Nothing to do
		}
		return json;
	}
	
	/**
	 * A null object or one with no keys gives an empty list; each key is passed to DataPlayer as
	 * its id, and list order follows names(), which JSONObject does not fix.
	 */
	public ArrayList<DataPlayer> rosterFromJSON(JSONObject player_dict) {
		ArrayList<DataPlayer> rval = new ArrayList<DataPlayer>();
		if(player_dict == null) {
			return rval;
		}
		JSONArray key_list = player_dict.names();
		if(key_list == null) {
			return rval;
		}
		for(int ix = 0; ix < key_list.length(); ix++) {
			String uuid = key_list.optString(ix);
			rval.add(new DataPlayer(uuid, player_dict.optJSONObject(uuid)));
		}
		return rval;
	}

	/*
	 * Using the JSON array and the roster to map each score item back to the proper 
	 * player. 
	 */
	private ArrayList<Action> actionsFromJSON(JSONArray actionArray) {
		// Entries that are not objects, or that Action.fromJSON rejects with null, are dropped; a
		// missing array gives an empty list.
		int ix;
		ArrayList<Action> actionList = new ArrayList<Action>();

		if(actionArray == null) {
			Log.e("JE", "It is odd to have no actions");
			return actionList;
		}
		for(ix = 0; ix < actionArray.length(); ix++) {
			Action action = Action.fromJSON(actionArray.optJSONObject(ix), roster);
			if(action != null) {
				actionList.add(action);
			}
		}
		
		return actionList;
	}
	
	/*
	 * Using the JSON array and the roster to map each score item back to the proper 
	 * player. (NOTE: Identical to actionsFromJSON, but each action is stored as an
	 * array). 
	 */
	private ArrayList<Action> actionsFromJSONiPad(JSONArray actionArray) {
		// Same scan as actionsFromJSON, but each entry is read as an array and a missing array is
		// only logged as a warning.
		int ix;
		ArrayList<Action> actionList = new ArrayList<Action>();

		if(actionArray == null) {
			Log.w("JE", "It is odd to have no actions");
			return actionList;
		}
		for(ix = 0; ix < actionArray.length(); ix++) {
			Action action = Action.fromJSON(actionArray.optJSONArray(ix), roster);
			if(action != null) {
				actionList.add(action);
			}
		}
		
		return actionList;
	}
	
	/**
	 * Several error details map to the one BALL_HANDL_ERR item; because the calls run in order,
	 * once one of them adds it the later calls see it as already present, so each team score gains
	 * at most one.
	 */
	private void fixActions() {
		fixMissingStat(ActionScoreItem.HIT_ERR, ActionScoreItem.HITERR_NET);
		fixMissingStat(ActionScoreItem.HIT_NP, ActionScoreItem.HIT_PB);
		fixMissingStat(ActionScoreItem.BALL_HANDL_ERR, ActionScoreItem.DSERR_CAR);
		fixMissingStat(ActionScoreItem.BALL_HANDL_ERR, ActionScoreItem.DSERR_DIG);
		fixMissingStat(ActionScoreItem.BALL_HANDL_ERR, ActionScoreItem.DSERR_DTT);
		fixMissingStat(ActionScoreItem.BALL_HANDL_ERR, ActionScoreItem.DSERR_TCH);
		fixMissingStat(ActionScoreItem.BALL_HANDL_ERR, ActionScoreItem.DSERR_UND);
		fixMissingStat(ActionScoreItem.BALL_HANDL_ERR, ActionScoreItem.DSERR_UNP);
	}
	
	/**
	 * Only score items nested inside team-score actions are examined. Example: a team score
	 * holding HITERR_NET for a player but no HIT_ERR gains a HIT_ERR item for that same player
	 * with value 1.0; if several receiving items exist, the last one's player is used.
	 */
	private void fixMissingStat(String missingWhat, String receivingWhat) {
		int missingWhatIx = ActionScoreItem.getIndex(missingWhat);
		int receivingWhatIx = ActionScoreItem.getIndex(receivingWhat);
		
		for(Action action: actions) {
			if(action instanceof ActionTeamScore) {
				ActionTeamScore ts = (ActionTeamScore)(action);
				ArrayList<Action> subactions = ts.getScoringItems();
				
				ActionScoreItem receivingItem = null;
				boolean alreadyHave = false;
				for(Action subact: subactions) {
					if(subact instanceof ActionScoreItem) {
						ActionScoreItem si = (ActionScoreItem)subact;
						if(si.getWhat() == missingWhatIx) {
							alreadyHave = true;
						} 
						if(si.getWhat() == receivingWhatIx) {
							receivingItem = si;
						}
					}
				}
				if(receivingItem != null && !alreadyHave) {
					ts.addItem(new ActionScoreItem(receivingItem.getWho(), missingWhat, 
						1.0F));
				}		
			}
		}
	}
	
	/**
	 * Keyed-object format written by toJSON; scores are not stored in it, so rebuildCachedValues
	 * replays the actions to restore every counter before fixActions adds derived items.
	 */
	public DataSet(JSONObject json) {
		greenName = json.optString("nameTeam1", GREEN_NAME);
		redName = json.optString("nameTeam2", RED_NAME);
		greenTeamColor = colorFromJSON(json.optJSONArray("colorTeam1"));
		redTeamColor = colorFromJSON(json.optJSONArray("colorTeam2"));
		
		roster = rosterFromJSON(json.optJSONObject("players"));
		actions = actionsFromJSON(json.optJSONArray("undo"));
		
		rebuildCachedValues();
		fixActions();
	}
	
/*
 * Load set from the format that stores the scores and keeps each action as an array
 */
	public DataSet(JSONObject json, String defaultTeamName) {
		greenName = json.optString("nameTeam1", GREEN_NAME);
		redName = json.optString("nameTeam2", RED_NAME);
		greenTeamColor = colorFromJSON(json.optJSONArray("colorTeam1"));
		redTeamColor = colorFromJSON(json.optJSONArray("colorTeam2"));
		
		// Stored scores are trusted here (-1 when absent), and the timeout and sub counters are
		// not rebuilt, so they stay at zero.
		greenScore = json.optInt("score_team1", -1);
		redScore = json.optInt("score_team2", -1);
		
		roster = rosterFromJSON(json.optJSONObject("players"));
		
		actions = actionsFromJSONiPad(json.optJSONArray("undo"));

		fixActions();

	}
	
	/**
	 * The red side is always reset; the green name, color and roster are kept when retainRoster is
	 * true. History and all counters are emptied.
	 */
	public void clear(boolean retainRoster) {
		redName = RED_NAME;
		redTeamColor = RED_COLOR;

		if(!retainRoster) {
			roster.clear();
			greenName = GREEN_NAME;
			greenTeamColor = GREEN_COLOR;		
		}
		actions.clear();
		
		greenScore = 0;
		redScore = 0;
		redTeamTimeouts = 0;
		greenTeamTimeouts = 0;
		
		redTeamSubs = 0;
		greenTeamSubs = 0;
	}

	/**
	 * Example: actions [score team 1, score team 2, adjust team 1 by +2] give green 3 and red 1.
	 * Green subs skip libero swaps, and subs only count when countSub says so.
	 */
	private void rebuildCachedValues() {
		greenScore = 0;
		redScore = 0;
		redTeamTimeouts = 0;
		greenTeamTimeouts = 0;
		
		redTeamSubs = 0;
		greenTeamSubs = 0;

		for(Action action: actions) {
			if(action instanceof ActionTeamScore) {
				ActionTeamScore teamScore = (ActionTeamScore)action;
				if(teamScore.getActingTeam() == 1) {
					greenScore++;
				} else {
					redScore++;
				}
			}
			if(action instanceof ActionSub) {
				ActionSub sub = (ActionSub)action;
				if(sub.countSub()) {
					if(sub.getActingTeam() == 1) {
						if(!sub.liberoSub()) {
							greenTeamSubs += sub.getChange();
						}
					} else {
						redTeamSubs += sub.getChange();
					}
				}
			}
			if(action instanceof ActionTimeout) {
				ActionTimeout timeout = (ActionTimeout)action;
				if(action.getActingTeam() == 1) {
					greenTeamTimeouts += timeout.getChange();
				} else {
					redTeamTimeouts += timeout.getChange();
				}				
			}
			if(action instanceof ActionScoreAdjust) {
				ActionScoreAdjust adjust = (ActionScoreAdjust)action;
				if(adjust.getActingTeam() == 1) {
					greenScore += adjust.getChange();
				} else {
					redScore += adjust.getChange();
				}
			}
		}	
	}

	/**
	 * Players are compared by identity; the loop runs to the end so the latest matching green sub
	 * is returned, or null if none exists.
	 */
	public ActionSub previousSubIn(DataPlayer player) {
		ActionSub rval = null;
		for(Action action: actions) {
			if(action instanceof ActionSub) {
				ActionSub sub = (ActionSub)action;
				if(sub.getActingTeam() == 1) {
					if(sub.subIn() == player) {
						rval = sub;
						// Keep going! Find the most recent one. 
					}
				}
			}			
		}
		return rval;
		
	}

	/**
	 * Fractions are scaled by 255 and truncated, e.g. 1.0 gives 255 and 0.5 gives 127; a missing
	 * entry reads as NaN, which casts to 0.
	 */
	private int colorFromJSON(JSONArray arry) {
		return Color.rgb((int)(255.0*arry.optDouble(0)),
				(int)(255.0*arry.optDouble(1)), (int)(255.0*arry.optDouble(2)));
	}

	/**
	 * Reads the cached scores, so a positional load with both scores absent gives -2 and counts as
	 * no data.
	 */
	public boolean hasData() {
		return ((greenScore + redScore) > 0);
	}
	
	@Override
	public String toString() {
		return toString(false, false);
	}

	/**
	 * Only subs with both players set are listed. On screen, initial subs (out is no-one) get an
	 * unnumbered line and regular non-libero subs are numbered; in export only subs involving a
	 * libero are numbered. The count is shared across lines.
	 */
	public String subReport(boolean forExport) {
		StringBuilder sb = new StringBuilder();
		int count = 1;
		for(Action action: actions) {
			if(action instanceof ActionSub) {
				ActionSub sub = (ActionSub)action;
				DataPlayer subin = sub.subIn();
				DataPlayer subout = sub.subOut();
				if(subin != null && subout != null) {
					if(subout.getIsNoOne() && !forExport) {
						sb.append(String.format("<b>%s:</b>  %s<br/>", 
								DataLabels.getInstance().getLabel(DataLabels.INITIAL_SUB).getText(),
								subin.getName()));
						continue;
					}
					if(forExport && (subin.isLibero() || subout.isLibero())) {
						sb.append(String.format("%2d: %s %s %s<br/>", 
								count, subin.getName(), DataLabels.getInstance().getLabel(DataLabels.FOR).getText(), subout.getName()));
						count++;
						continue;
					}
					if(!forExport && !subin.isLibero() && !subout.isLibero()) {
						sb.append(String.format("%2d: %s %s %s<br/>", 
								count, subin.getName(), DataLabels.getInstance().getLabel(DataLabels.FOR).getText(), subout.getName()));
						count++;
					}
				}
			}
		}
		return sb.toString();
	}
	
	public ArrayList<DataPlayer> getStarters() {
		return getRotation(true);
	}
	
	/**
	 * Rotations may sit at top level or among a team score's items. With startingOnly the first
	 * rotation found gives its from side; otherwise the last rotation's to side wins. No rotation
	 * gives an empty list.
	 */
	public ArrayList<DataPlayer> getRotation(boolean startingOnly) {
		ArrayList<DataPlayer> rval = new ArrayList<DataPlayer>();
		
		// Rotations can also be stored among the scoring items of the team scores
		for(Action act:actions) {
			if(act instanceof ActionTeamScore) {
				ActionTeamScore ats = (ActionTeamScore)act;
				for(Action subact: ats.getScoringItems()) {
					if(subact instanceof ActionRotation) {
						ActionRotation ar = (ActionRotation)subact;			
						if(startingOnly) {
							rval = ar.getRotateFrom();
							// The first rotation's from side is the starting line-up: return
							// at once so no later rotation can replace it.
							return rval;
						} 
						rval = ar.getRotateTo();
					}
				}
			}
			if(act instanceof ActionRotation) {
				ActionRotation ar = (ActionRotation)act;			
				if(startingOnly) {
					rval = ar.getRotateFrom();
					break;
				} 
				rval = ar.getRotateTo();
			}
		}	
		return rval;
	}
	
	/**
	 * Emits one entry per team score or adjustment with running totals, red first. Example: green
	 * point then red adjust +2 gives (0,1) then (2,1).
	 */
	public ArrayList<ScoreItem> getScoring() {
		ArrayList<ScoreItem> rval = new ArrayList<ScoreItem>();
		int redScore = 0;
		int greenScore = 0;
		for(Action action: actions) {
			if(action instanceof ActionTeamScore) {
				ActionTeamScore teamScore = (ActionTeamScore)action;
				if(teamScore.getActingTeam() == 1) {
					greenScore++;
				} else {
					redScore++;
				}
				rval.add(new ScoreItem(redScore, greenScore));
			}
			if(action instanceof ActionScoreAdjust) {
				ActionScoreAdjust adjust = (ActionScoreAdjust)action;
				if(adjust.getActingTeam() == 1) {
					greenScore += adjust.getChange();
				} else {
					redScore += adjust.getChange();
				}
				rval.add(new ScoreItem(redScore, greenScore));
			}
		}		
		return rval;
	}
	
	/**
	 * Replays the history with local tallies. With showNotes false every action is printed
	 * followed by running score, sub or timeout lines; with it true only notes are printed, each
	 * followed by the score reached so far.
	 */
	public String toString(boolean forExport, boolean showNotes) {
		StringBuilder sb = new StringBuilder();
		
		int redScore = 0;
		int greenScore = 0;
		
		int redSubs = 0;
		int greenSubs = 0;
		
		int redTimeouts = 0;
		int greenTimeouts = 0;
		
		for(Action action: actions) {
			if(!showNotes || (action instanceof ActionNote)) {
				if(forExport) {
					sb.append("<br/>");
				} else {
					sb.append("\n");				
				}
				sb.append(action.toString(forExport));
			}
			// Runs in both modes, so each note is followed by the score as it stood before the
			// note.
			if(action instanceof ActionNote) {
				if(forExport) {
				sb.append(
						String.format("<b>%s</b>  %3d &#8212; %3d<br/>",
								DataLabels.getInstance().getLabel(DataLabels.SSCORE).getText(), greenScore, redScore));
				} else {
					sb.append(
							String.format("    %s  %3d  -- %3d\n",
									DataLabels.getInstance().getLabel(DataLabels.SSCORE).getText(), greenScore, redScore));					
				}
			}
			if(action instanceof ActionTeamScore) {
				ActionTeamScore teamScore = (ActionTeamScore)action;
				if(teamScore.getActingTeam() == 1) {
					greenScore++;
				} else {
					redScore++;
				}
				if(!showNotes) {
					if(forExport) {
						sb.append(String.format("<b>%s</b>  %3d &#8212; %3d<br/>",
								DataLabels.getInstance().getLabel(DataLabels.CURRENT_SCORE).getText(), 
								greenScore, redScore));
					} else {
					sb.append(String.format("    %s  %3d  -- %3d\n",
							DataLabels.getInstance().getLabel(DataLabels.CURRENT_SCORE).getText(), 
								greenScore, redScore));
					}
				}	
			}
			if(action instanceof ActionSub && !showNotes) {
				ActionSub sub = (ActionSub)action;
				if(sub.countSub()) {
					if(sub.getActingTeam() == 1) {
						if(sub.liberoSub()) {
							if(forExport) {
								sb.append("<b>");
								sb.append(DataLabels.getInstance().getLabel(DataLabels.LIBERO).getText());
								sb.append("</b> <br/>");
							} else {
								sb.append("   ");
								sb.append(DataLabels.getInstance().getLabel(DataLabels.LIBERO).getText());
								sb.append("\n");							
							}
						} else {
							greenSubs += sub.getChange();
							if(forExport) {
								sb.append("<b>");
								sb.append(DataLabels.getInstance().getLabel(DataLabels.SUBS_USED).getText());
								sb.append(":</b> ");
								sb.append(greenSubs);
								sb.append("<br/>");
							} else {
								sb.append("   ");
								sb.append(DataLabels.getInstance().getLabel(DataLabels.SUBS_USED).getText());
								sb.append(":  ");
								sb.append(greenSubs);
								sb.append("\n");
							}
						}
					} else {
						redSubs += sub.getChange();
						if(forExport) {
							sb.append("<b>");
							sb.append(DataLabels.getInstance().getLabel(DataLabels.SUBS_USED).getText());
							sb.append(":</b> ");
							sb.append(redSubs);
							sb.append("<br/>");
						} else {
							sb.append("   ");
							sb.append(DataLabels.getInstance().getLabel(DataLabels.SUBS_USED).getText());
							sb.append(": ");
							sb.append(redSubs);
							sb.append("\n");
						}
					}
				}			
			}
			if(action instanceof ActionTimeout && !showNotes) {
				ActionTimeout timeout = (ActionTimeout)action;
				if(action.getActingTeam() == 1) {
					greenTimeouts += timeout.getChange();
					if(forExport) {
						sb.append("<b>");
						sb.append(DataLabels.getInstance().getLabel(DataLabels.TIMEOUTS_USED).getText());
						sb.append(":</b> ");
						sb.append(greenTimeouts);
						sb.append("<br/>");
					} else {
						sb.append("   ");
						sb.append(DataLabels.getInstance().getLabel(DataLabels.TIMEOUTS_USED).getText());
						sb.append(": ");
						sb.append(greenTimeouts);
						sb.append("\n");					
					}
				} else {
					redTimeouts += timeout.getChange();
					if(forExport) {
						sb.append("<b>");
						sb.append(DataLabels.getInstance().getLabel(DataLabels.TIMEOUTS_USED).getText());
						sb.append(":</b> ");
						sb.append(redTimeouts);				
						sb.append("<br/>");
					} else {
						sb.append("   ");
						sb.append(DataLabels.getInstance().getLabel(DataLabels.TIMEOUTS_USED).getText());
						sb.append(": ");
						sb.append(redTimeouts);				
						sb.append("\n");					
					}
				}
			}
			if(action instanceof ActionScoreAdjust && !showNotes) {
				ActionScoreAdjust adjust = (ActionScoreAdjust)action;
				if(adjust.getActingTeam() == 1) {
					greenScore += adjust.getChange();
				} else {
					redScore += adjust.getChange();
				}
				if(forExport) {
					sb.append(String.format("<b>%s</b>  %3d  &#8212; %3d<br/>",
							DataLabels.getInstance().getLabel(DataLabels.CURRENT_SCORE).getText(), 
							greenScore, redScore));
				} else {
				sb.append(String.format("    %s  %3d  -- %3d\n",
						DataLabels.getInstance().getLabel(DataLabels.CURRENT_SCORE).getText(), 
						greenScore, redScore));
				}
			}
		}
		

		return sb.toString();
	}
	
	/**
	 * Marks the match unsaved but leaves the counters alone, so callers must keep them consistent
	 * themselves.
	 */
	public void addAction(Action action) {
		DataMatch.getInstance().setIsSaved(false);
		actions.add(action);
	}
	
	public boolean jerseyNumberInUse(int num) {
		for(DataPlayer player: roster) {
			if(player.getJerseyNumber() == num) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A clashing number is raised by 1000 until free, e.g. 7 taken and 1007 taken makes the new
	 * player 2007.
	 */
	public void addPlayer(DataPlayer npl) {		
		while(jerseyNumberInUse(npl.getJerseyNumber())) {
			npl.setJerseyNumber(1000+npl.getJerseyNumber());
		}
		roster.add(npl);
	}
	
	public void deletePlayer(DataPlayer player) {
		roster.remove(player);
	}
	
	public int getRedSubs() {
		return redTeamSubs;
	}
	
	/**
	 * A change that would take the count below zero is refused with no action recorded; otherwise
	 * the recorded ActionSub lets popCurrentAction undo it. Example: 1 sub and inc -2 returns 1
	 * unchanged.
	 */
	public int incRedTeamSubs(int inc) {
		if(this.redTeamSubs + inc < 0) {
			return this.redTeamSubs;
		}
		redTeamSubs += inc;
		actions.add(new ActionSub(2, inc));
		return redTeamSubs;
	}
	
	/**
	 * Applies the change with no floor; popCurrentAction uses this to reverse an ActionSub.
	 */
	public void undoRedSub(int change) {
		this.redTeamSubs -= change;
	}

	public void undoGreenSub(int change) {
		Log.w("AA", "Change GS by " + change + " from " + this.greenTeamSubs);
		// Subsequent calls assume this variable is updated
		this.greenTeamSubs -= change;
		Log.w("AA", "GS now " + this.greenTeamSubs);
	}

	public int getGreenSubs() {
		return greenTeamSubs;
	}
	
	/**
	 * The counter rises only when neither player is no-one or a libero, the same test
	 * popCurrentAction uses to decrement it; the action is always recorded so undo can restore the
	 * position.
	 */
	public void greenSub(DataPlayer out, DataPlayer in) {
		if(!out.getIsNoOne() && !in.getIsNoOne() && !in.isLibero() && !out.isLibero()) {
			greenTeamSubs++;
		}
		actions.add(new ActionSub(1, out, in));
	}
	
	/**
	 * Same floor rule as incRedTeamSubs, recording a count-only ActionSub for team 1.
	 */
	public int incGreenTeamSubs(int inc){
		if(this.greenTeamSubs + inc < 0) {
			return this.greenTeamSubs;
		}
		greenTeamSubs += inc;
		actions.add(new ActionSub(1, inc));
		return greenTeamSubs;
	}
	
	public int getRedTimeouts() {
		return redTeamTimeouts;
	}
	
	public void undoRedTimeout(int change) {
		this.redTeamTimeouts -= change;
	}

	public void undoGreenTimeout(int change) {
		this.greenTeamTimeouts -= change;
	}

	/**
	 * Refused when the result would be negative; otherwise an ActionTimeout is recorded so the
	 * change can be undone.
	 */
	public int incRedTeamTimeouts(int inc) {
		if((this.redTeamTimeouts + inc) < 0) {
			return redTeamTimeouts;
		}
		this.redTeamTimeouts += inc;
		actions.add(new ActionTimeout(2, inc));
		
		return this.redTeamTimeouts;
	}
	
	public int getGreenTimeouts() {
		return greenTeamTimeouts;
	}
	
	public void addNote(String note) {
		actions.add(new ActionNote(note));
	}
	
	public int incGreenTeamTimeouts(int inc) {
		if((this.greenTeamTimeouts + inc) < 0) {
			return greenTeamTimeouts;
		}
		greenTeamTimeouts += inc;
		actions.add(new ActionTimeout(1, inc));
		
		return greenTeamTimeouts;
	}
	
	public ArrayList<DataPlayer> getRoster() {
		return new ArrayList<DataPlayer>(roster);
	}
	
	/*
	 * This is all unsorted
	 */
	public ArrayList<DataPlayer> getAvailablePlayers() {
		ArrayList<DataPlayer> rval = new ArrayList<DataPlayer>();
		for(DataPlayer pl: this.roster) {
			if( !pl.isPlaying() ) {
				rval.add(pl);
			}
		}
		return rval;
	}
	
	/**
	 * A sortBy value matching neither constant returns the list unsorted.
	 */
	public ArrayList<DataPlayer> getAvailablePlayers(String sortBy) {
		ArrayList<DataPlayer> rval = getAvailablePlayers();
		if(sortBy.equals(SORT_BY_NAME)) {
			Collections.sort(rval, new NameComparator());
		}
		if(sortBy.equals(SORT_BY_NUMBER)) {
			Collections.sort(rval, new JerseyNumberComparator());
		}
		return rval;
	}
	
	/**
	 * The counter goes up before the action is appended; the action is returned so the caller can
	 * attach scoring items to it.
	 */
	public ActionTeamScore addGreenTeamScore() {
		incGreenScore();
		ActionTeamScore teamScore = new ActionTeamScore(1);
		actions.add(teamScore);
		return teamScore;
	}
	
	public ActionTeamScore addRedTeamScore() {
		incRedScore();
		ActionTeamScore teamScore = new ActionTeamScore(2);
		actions.add(teamScore);
		return teamScore;
	}
	
	public int getGreenScore() {
		return greenScore;
	}
	
	public int getRedScore() {
		return redScore;
	}

	public int incGreenScore() {
		return incGreenScore(1);
	}

	/**
	 * Changes only the cached score with no action, so the change cannot be undone;
	 * popCurrentAction uses it to reverse score actions.
	 */
	public int incGreenScore(int inc) {
		DataMatch.getInstance().setIsSaved(false);
		this.greenScore += inc;
		return this.greenScore;
	}

	/**
	 * A drop below zero is clamped, e.g. score 3 with inc -5 becomes inc -3; the recorded -3 lets
	 * undo restore 3. A zero change records nothing.
	 */
	public int undoableIncGreenScore(int inc) {
		if((this.greenScore + inc) < 0) {
			inc = -this.greenScore;
		}
		if(inc == 0) {
			return this.greenScore;
		}
		
		DataMatch.getInstance().setIsSaved(false);
		this.greenScore += inc;
		actions.add(new ActionScoreAdjust(1, inc));
		
		return this.greenScore;
	}	
	
	public int undoableIncRedScore(int inc) {
		if((this.redScore + inc) < 0) {
			inc = -this.redScore;
		}
		if(inc == 0) {
			return this.redScore;
		}
		DataMatch.getInstance().setIsSaved(false);
		this.redScore += inc;
		actions.add(new ActionScoreAdjust(2, inc));
		
		return this.redScore;
	}
		
	public int incRedScore() {
		return incRedScore(1);
	}
	
	public int incRedScore(int inc) {
		DataMatch.getInstance().setIsSaved(false);
		this.redScore += inc;
		return this.redScore;
	}
	
	public String getGreenName() {
		return greenName;
	}
	
	public void setGreenName(String greenName) {
		if(greenName != null) {
			this.greenName = greenName;
		}
	}
	
	public String getRedName() {
		return redName;
	}

	public void setRedName(String redName) {
		if(redName == null) {
			return;
		}
		this.redName = redName;
	}
	
	public void setGreenColor(int r, int g, int b) {
		this.greenTeamColor = Color.rgb(r, g, b);
	}

	public void setRedColor(int r, int g, int b) {
		this.redTeamColor = Color.rgb(r, g, b);
	}
	
	public void setGreenColorInt(int color) {
		this.greenTeamColor = color;
	}

	public void setRedColorInt(int color) {
		this.redTeamColor = color;
	}
	
	public int getGreenColor() {
		return greenTeamColor;
	}
	
	public int getRedColor() {
		return redTeamColor;
	}
	
	public Action getCurrentAction() {
		if(actions.size() == 0) {
			return null;
		}
		return actions.get(actions.size()-1);
	}
	
	/**
	 * Removes the last action and reverses its counter effect. For a green player sub, the
	 * position holding the incoming player (matched by identity) gets the outgoing player back and
	 * both playing flags flip.
	 */
	public Action popCurrentAction() {
		if(actions.size() == 0) {
			return null;
		}
		Action rval = actions.get(actions.size()-1);
		actions.remove(actions.size()-1);
		
		if(rval instanceof ActionTeamScore) {
			ActionTeamScore teamScore = (ActionTeamScore) rval;
			if(teamScore.getActingTeam() == 1) {
				incGreenScore(-1);
			} else {
				incRedScore(-1);
			}
		}

		if(rval instanceof ActionSub) {
			ActionSub sub = (ActionSub)rval;
			if(sub.getActingTeam() == 1) {
				if(sub.subIn() != null) {
					DataPlayer in = sub.subIn();
					DataPlayer out = sub.subOut();
					DataPosition pos = null;
					for(DataPosition tpos: DataMatch.getInstance().getPlayingPositions().getPositions()) {
						if(tpos.getPlayer() == in) {
							pos = tpos;
							break;
						}
					}
					if(pos != null) {
						pos.getPlayer().setIsPlaying(false);
						pos.setPlayer(out);
						pos.getPlayer().setIsPlaying(true);
					}
					// Mirrors the test in greenSub, so the counter only drops if that sub raised
					// it.
					if(!out.getIsNoOne() && !out.isLibero() && !in.isLibero() && !in.getIsNoOne()) {
						undoGreenSub(1);
					}
				} else {
					// Count-only subs from incGreenTeamSubs store the change directly.
					undoGreenSub(sub.getChange());
				}
			} else {
				undoRedSub(sub.getChange());
			}
		}

		if(rval instanceof ActionTimeout) {
			ActionTimeout timeout = (ActionTimeout)rval;
			if(timeout.getActingTeam() == 1) {
				undoGreenTimeout(timeout.getChange());
			} else {
				undoRedTimeout(timeout.getChange());
			}
		}

		if(rval instanceof ActionScoreAdjust) {
			ActionScoreAdjust sa = (ActionScoreAdjust) rval;
			if(sa.getActingTeam() == 1) {
				incGreenScore(-sa.getChange());
			} else {
				incRedScore(-sa.getChange());
			}
		}
		return rval;
	}
	
	/**
	 * Searches from the end, so the most recent team score is returned, or null when there is
	 * none.
	 */
	public ActionTeamScore getLastTeamScoreAction() {
		for(int ix=actions.size()-1; ix >= 0; ix--) {
			Action act = actions.get(ix);
			if(act instanceof ActionTeamScore) {
				return (ActionTeamScore)act;
			}
		}
		return null;
	}
	
	/*
	 * Players subbed in who actually took part in at least one point 
	 */
	public ArrayList<DataPlayer> activePlayers() {
		ArrayList<DataPlayer> rval = new ArrayList<DataPlayer>();

		for(Action act: actions) {
			if(act instanceof ActionSub) {
				ActionSub sub = (ActionSub)act;
				DataPlayer pl = sub.subIn();
				boolean found = false;
				for(DataPlayer rpl: rval) {
					if(rpl == pl) {
						found = true;
						break;
					}
				}
				if(found) {
					continue;
				}
				double events = pullAStat(pl, ActionScoreItem.OWN_POINT) + pullAStat(pl, ActionScoreItem.OPP_POINT);
				if(events >= 1.0) {
					rval.add(pl);
				}
			}
		}
		return rval;
	}
	
	public ArrayList<DataPlayer> allPlayers() {
		ArrayList<DataPlayer> rval = new ArrayList<DataPlayer>();
		rval.addAll(roster);
		return rval;
	}
	
	/**
	 * A shallow copy: the list is new but holds the same Action objects.
	 */
	public ArrayList<Action> getActions() {
		return (ArrayList<Action>) actions.clone();
	}
	
	/*
	 * Provide a quick way to pull out stats using the normal reports scanning: just blast in all the actions
	 */
	public double pullAStat(DataPlayer player, String stat) {
		return FragmentReports.pullAStat(player, actions, stat);
	}
	
	/**
	 * Every action is asked to replace the gone player; the staying player is re-added only if
	 * some action changed and they are not already on the roster.
	 */
	public void mergeAwayPerson(DataPlayer gone, DataPlayer stay) {
		roster.remove(gone);
		
		boolean adjustStats = false;
		for(Action act: actions) {
			if(act.mergeAwayPerson(gone, stay)) {
				adjustStats = true;
			}
		}
		if(!roster.contains(stay) && adjustStats) {
			// Make sure the remaining player stays on the roster
			roster.add(stay);
		}
	}
	
	/**
	 * Orders players by ascending jersey number.
	 */
	public class JerseyNumberComparator implements Comparator<DataPlayer> {

		@Override
		public int compare(DataPlayer lhs, DataPlayer rhs) {
			if(lhs.getJerseyNumber() < rhs.getJerseyNumber()) {
				return -1;
			} else if(lhs.getJerseyNumber() == rhs.getJerseyNumber()){
				return 0;
			}
			return 1;
		}
		
	}
	
	/**
	 * Orders by String.compareTo, so case matters and uppercase names sort before lowercase.
	 */
	public class NameComparator implements Comparator<DataPlayer> {

		@Override
		public int compare(DataPlayer lhs, DataPlayer rhs) {			
			return lhs.getName().compareTo(rhs.getName());
		}
		
	}
	
	/**
	 * Removes one matching entry from dest for each player in other, matched by equals.
	 */
	private void removeDupPlayers(ArrayList<DataPlayer> dest, ArrayList<DataPlayer> other) {
		for(DataPlayer hit: other) {
			dest.remove(hit);
		}
	}

	/**
	 * True when this roster has a player found in neither the current set nor any other completed
	 * set, e.g. a roster of A and B against another set holding A gives true.
	 */
	public boolean hasUniquePlayers() {
		ArrayList<DataPlayer> unique = new ArrayList<DataPlayer>();
		unique.addAll(this.roster);
		
		DataMatch dm = DataMatch.getInstance();
		if(dm.getCurrentSet() != this) {
			removeDupPlayers(unique, dm.getCurrentSet().getRoster());
		}
		for(DataSet set: dm.getCompletedSets()) {
			if(set == this) {
				continue;
			}
			removeDupPlayers(unique, set.getRoster());
		}
		return unique.size() > 0;
	}
	
}
