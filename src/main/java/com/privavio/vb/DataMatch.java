/*
 * Holds the scoring state of one match between a red and a green team as a process-wide singleton:
 * the finished sets, the set in progress, six court positions and the actions logged during the
 * current point. Callers log point actions with addIntraPointAction, undo them with
 * removeIntraPointAction, and archive the current set with doNewSet. Set wins are counted from
 * completed set scores plus manual offsets. toJSON and fromJSON write and read the state, and
 * fromJSON accepts two input layouts. Several mutators clear dataIsSaved, and clear sets it back
 * to true.
 */
package com.privavio.vb;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataMatch {
	//Singleton
	private static final DataMatch instance = new DataMatch();
	/**
	 * Manual offset added to the computed red set count; it is changed only through adjustRedSets
	 * and may be negative.
	 */
	private int redSetAdjust = 0;
	private int greenSetAdjust = 0;
	boolean dataRecentlyLoaded = false;
	private boolean matchEnded = false;
	private ArrayList<DataSet> completedSets = new ArrayList<>();
	/**
	 * Actions logged during the point in progress; a non-empty list is what isPointStarted reports
	 * as a started point.
	 */
	private ArrayList<IntraPointAction> intraPointActions = new ArrayList<>();
	private DataSet currentSet = new DataSet();
	private PlayingPositions positions = new PlayingPositions();
	private boolean dataIsSaved = true;
	/**
	 * Stat names counted as a service or return action by alreadyServed and okToAddIPA; the
	 * literal "NULL" entry means an action with that stat name also counts.
	 */
	private ArrayList<String> serveActionNames;
	
	private DataMatch() {
		// Six positions are registered in this order, and saveRotation later walks them in the
		// same order; the trailing comments name each court spot, and the fourth is the only one
		// with its third flag set.
		positions.addPosition(new DataPosition(true, true, false, 0, 0)); // Right
																			// back
		positions.addPosition(new DataPosition(true, true, false, 0, 1)); // Middle
																			// back
		positions.addPosition(new DataPosition(true, true, false, 0, 2)); // Left
																			// back
		positions.addPosition(new DataPosition(false, true, true, 1, 2)); // Server
		positions.addPosition(new DataPosition(false, true, false, 1, 1)); // Left
																			// front
		positions.addPosition(new DataPosition(false, true, false, 1, 0)); // Right
																			// front
		serveActionNames = new ArrayList<String>();
		serveActionNames.add(ActionScoreItem.SRVERR_LNG);
		serveActionNames.add(ActionScoreItem.SRVERR_RGT);
		serveActionNames.add(ActionScoreItem.SRVERR_LFT);
		serveActionNames.add(ActionScoreItem.SRVERR_NET);
		serveActionNames.add(ActionScoreItem.SRVERR_FF);
		serveActionNames.add(ActionScoreItem.OPP_SRV_RTN);
		serveActionNames.add(ActionScoreItem.SERVE_MDE_ACE);
		serveActionNames.add(ActionScoreItem.SERVE_MDE_ERR);
		serveActionNames.add(ActionScoreItem.SERVE_MDE_COUNT);
		serveActionNames.add(ActionScoreItem.SERVE_RCV_COUNT);
		serveActionNames.add(ActionScoreItem.SERVE_RCV_SCORE);
		serveActionNames.add(ActionScoreItem.SERVE_RCV_ERROR);
		serveActionNames.add("NULL");
	}

	void setMatchOver(boolean matchOver) {
		matchEnded = matchOver;
	}
	
	boolean getMatchOver() {
		return matchEnded;
	}

	boolean getIsSaved() {
		return dataIsSaved;
	}
	
	void setIsSaved(boolean b){
		dataIsSaved = b;
	}
	
	public static DataMatch getInstance() {
		return instance;
	}
	
	boolean isPointStarted() {
		return (intraPointActions.size() > 0);
	}

	/**
	 * Linear scan of the current point's actions, stopping at the first one whose stat name is in
	 * serveActionNames.
	 */
	private boolean alreadyServed() {
		Iterator<IntraPointAction> i = intraPointActions.iterator();
		//see if we've already logged a service or return action
		while (i.hasNext()) {
			if (serveActionNames.contains(i.next().getStatName()))
				return true;
		}
		return false;
	}

	/**
	 * When the behavior is active, a service or return action is refused once any such action is
	 * already logged for this point; non-serve actions are always accepted. Example: after logging
	 * SERVE_MDE_ACE, a later SRVERR_NET gives false.
	 */
	boolean okToAddIPA(IntraPointAction IPA) {
		//Behavior that only one service or receive action should be allowed.
		if (DataBehaviors.getInstance().getBehavior("MAX_OF_ONE_SERVICE_RETURN_RULE").getActive())
			return !(serveActionNames.contains(IPA.getStatName()) && alreadyServed());
		else
			return true;
	}

	void addIntraPointAction(IntraPointAction ipa) {
		intraPointActions.add(ipa);
	}

	/**
	 * Builds the list from current set players first, then appends completed set players in set
	 * order, so the current set's objects come first.
	 */
	ArrayList<DataPlayer> allPlayers(boolean activeOnly) {
		//Create a unique list of all players in all sets, useful for merging players across rosters
		ArrayList<DataPlayer> theRoster = new ArrayList<>();
		if (getCurrentSet().hasData()) {
			if (activeOnly)
				theRoster.addAll(currentSet.activePlayers());
			else 
				theRoster.addAll(currentSet.getRoster());
		}
		for (DataSet set : completedSets) {
			if (set.hasData()) {
				// Add players from completed sets only if not already listed,
				// comparing pointers instead of values.
				for (DataPlayer player : activeOnly ? set.activePlayers() : set.getRoster()) {
					boolean found = false;
					for (DataPlayer listed : theRoster) {
						// Identity comparison: two distinct objects with the same jersey number
						// both stay in the list, and mergePlayers is what folds such duplicates
						// together.
						if (listed == player)
							found = true;
					}
					if (!found)
						theRoster.add(player);
				}
			}
		}

		// Drops every null entry that a roster or active list may have contributed.
		theRoster.removeAll(Collections.singleton(null));
		return theRoster;
	}

	/**
	 * Keeps the first player seen for each jersey number. Each later player with that number is
	 * merged into the kept one in every set that has data. Example: two distinct number-7 objects
	 * leave the first, and every set is told to merge the second into it.
	 */
	void mergePlayers() {
		ArrayList<DataPlayer> theFinalPlayers = new ArrayList<>();
		for (DataPlayer p1 : DataMatch.getInstance().allPlayers(false)){
			DataPlayer matchingPlayer = null;
			for (DataPlayer p2 : theFinalPlayers) {
				if (p2.getJerseyNumber() == p1.getJerseyNumber())
					matchingPlayer = p2;
			}
			if (matchingPlayer == null) {
				theFinalPlayers.add(p1);
				continue;
			}
			if (currentSet.hasData())
				currentSet.mergeAwayPerson(p1, matchingPlayer);
			for (DataSet set : completedSets) {
				if (set.hasData())
					set.mergeAwayPerson(p1, matchingPlayer);
			}
		}
	}

	/**
	 * Returns 0 when nothing is logged, 1 when only the last action was removed, and 2 when an
	 * earlier action equal to it was found and removed too, along with any earlier actions sharing
	 * that match's ID.
	 */
	int removeIntraPointAction() {
		
		if (intraPointActions.size() == 0)
			return 0;
		IntraPointAction theOther;
		String theGUID;
		// remove the last IntraPointAction
		IntraPointAction theIPA = intraPointActions.remove(intraPointActions.size() - 1);

		// remove whatever IntraPointAction matches this one.
		for (int i = intraPointActions.size() - 1; i >= 0; i--) {
			IntraPointAction theMatch = intraPointActions.get(i);
			// Equality here is IntraPointAction's own equals, so what counts as the partner of the
			// removed action is decided there.
			if (theMatch.equals(theIPA)) {
				intraPointActions.remove(theMatch);
				theGUID = theMatch.getID();
				
				// remove earlier actions that share its ID
				for (int j = i - 1; j >= 0; j--) {
					// j counts down from i - 1, so removing an entry only shifts entries the loop
					// has already passed.
					theOther = intraPointActions.get(j);
					
					if (theGUID.equals(theOther.getID())){
						intraPointActions.remove(theOther);
					}
				}

				return 2;
			}
		}

		return 1;
	}

	void clearIntraPointActions() {
		intraPointActions.clear();
	}

	ArrayList<IntraPointAction> getIntraPointActions() {
		return intraPointActions;
	}

	PlayingPositions getPlayingPositions() {
		return positions;
	}

	DataSet getCurrentSet() {
		return currentSet;
	}

	/**
	 * Collects the players of active positions in registration order. At set start the rotation is
	 * appended to the set; otherwise it is nested in the current team score action and is dropped
	 * with a warning if there is none.
	 */
	void saveRotation(boolean setStarting) {
		ArrayList<DataPlayer> theRotation = new ArrayList<>();
		
		for (DataPosition thePosition : getPlayingPositions().getPositions()) {
			if (thePosition.getIsActive())
				theRotation.add(thePosition.getPlayer());
		}
		ActionRotation theAction = new ActionRotation(1, theRotation);
		
		if (setStarting) {
			getCurrentSet().addAction(theAction);
		} else { //else you add the rotation to a current team score object
			Action playAction = getCurrentSet().getCurrentAction();
			if (playAction instanceof ActionTeamScore)
				((ActionTeamScore) playAction).addItem(theAction);
			else 
				Log.w("ROTAT", "doing an automatic rotation, but no team score object to put it in.");
		}
	}

	/**
	 * Counts completed sets where red outscored green; ties count for neither side. Example:
	 * scores 25-20, 18-25 and 20-20 give red 1 and green 1 before adjustments.
	 */
	int getRedSets() {
		int r1 = 0;
		for (DataSet set : completedSets) {
			if (set.getRedScore() > set.getGreenScore())
				r1 += 1;
		}
		return r1 + redSetAdjust;
	}

	int getGreenSets() {
		int r1 = 0;
		for (DataSet set : completedSets) {
			if (set.getRedScore() < set.getGreenScore())
				r1 += 1;
		}
		return r1 + greenSetAdjust;
	}

	void adjustRedSets(int amount) {
		dataIsSaved = false;
		redSetAdjust += amount;
	}

	void adjustGreenSets(int amount) {
		dataIsSaved = false;
		greenSetAdjust += amount;
	}

	/**
	 * The new set is built from the current one before the current set is archived, so it is
	 * constructed from the finished set's state.
	 */
	void doNewSet() {
		dataIsSaved = false;
		DataSet newSet = new DataSet(currentSet);

		completedSets.add(currentSet);
		currentSet = newSet;
	}

	/**
	 * The name is applied to every set so that getGreenName can report one consistent name.
	 */
	void setGreenTeamName(String theName) {
		Iterator<DataSet> i = completedSets.iterator();

		while (i.hasNext())
			i.next().setGreenName(theName);

		currentSet.setGreenName(theName);
	}

	void setRedTeamName(String theName) {
		Iterator<DataSet> i = completedSets.iterator();

		while (i.hasNext())
			i.next().setRedName(theName);

		currentSet.setRedName(theName);
	}
	
	/**
	 * The color setters work the same way and update every completed set plus the current one.
	 */
	void setRedTeamColor(int col0, int col1, int col2){
		Iterator<DataSet> i = completedSets.iterator();
		while (i.hasNext())
			i.next().setRedColor(col0, col1, col2);
		currentSet.setRedColor(col0, col1, col2);
	}
	
	void setGreenTeamColor(int col0, int col1, int col2){
		Iterator<DataSet> i = completedSets.iterator();
		while (i.hasNext())
			i.next().setGreenColor(col0, col1, col2);
		currentSet.setGreenColor(col0, col1, col2);
	}

	ArrayList<DataSet> getCompletedSets() {
		return completedSets;
	}

	/**
	 * Out-of-range indexes are ignored rather than thrown.
	 */
	void forgetSet(int index) {
		if (index >= 0 && index < completedSets.size())
			completedSets.remove(index);
	}

	/**
	 * Reports the current set's name unless any completed set differs from it or it is null, in
	 * which case the result is "Various". Example: current "Hawks" with completed sets "Hawks" and
	 * "Owls" gives "Various".
	 */
	String getGreenName() {
		String output = null;
		output = currentSet.getGreenName();
		
		Iterator<DataSet> i = completedSets.iterator();

		while (i.hasNext()) {
			DataSet set = i.next();
			if (output != null) {
				if (!output.equals(set.getGreenName()))
					return "Various";
			}
		}

		if (output == null) {
			output = "Various"; // let the user know that he'd better name the
								// team.
		}

		return output;
	}

	String getRedName() {
		String output = null;
		Iterator<DataSet> i = completedSets.iterator();

		output = currentSet.getRedName();

		while (i.hasNext()) {
			DataSet set = i.next();
			if (output != null) {
				if (!output.equals(set.getRedName()))
					return "Various";
			}
		}

		if (output == null) {
			output = "Various"; // let the user know that he'd better name the
								// team.
		}

		return output;
	}

	/**
	 * Starters of the most recently completed set, or an empty list before any set has been
	 * completed.
	 */
	ArrayList<DataPlayer> lastStarters() {
		if (completedSets.size() == 0)
			return new ArrayList<>();
		
		return completedSets.get(completedSets.size() - 1).getStarters();
	}
	public JSONObject toJSON(){
		return toJSON(true);}

	/**
	 * With forMatch true, builds an object holding "currentSet" and "completedSets"; otherwise
	 * returns only the combined roster of all sets.
	 */
	public JSONObject toJSON(boolean forMatch) {
		if (forMatch) {
			JSONObject output = new JSONObject();
			JSONArray completedSetsJSON;
	
			try {
				// A current set without data is still written when no set has been completed or
				// when it has unique players, so a fresh, unchanged set after completed sets is
				// left out.
				if (currentSet.hasData() || completedSets.size() == 0 || currentSet.hasUniquePlayers()) {
					output.put("currentSet", currentSet.toJSON());
				}
	
				if (completedSets.size() > 0) {
					completedSetsJSON = new JSONArray();
					Iterator<DataSet> i = completedSets.iterator();
					while (i.hasNext())
						completedSetsJSON.put(i.next().toJSON());
					output.put("completedSets", completedSetsJSON);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("JSON", e.toString());
			} finally {
				// Returning from finally hands back whatever keys were put before a JSONException
				// was thrown.
				return output;
			} // enclosing finally.
		} else {
			// Get the players for all sets.
			ArrayList<DataPlayer> players = new ArrayList<>();
			// currentSet
			players.addAll(currentSet.getRoster());
			// completedSets
			for (DataSet s : completedSets) {
				for (DataPlayer p : s.getRoster()) {
					// contains uses equals, unlike the identity check in allPlayers.
					if (!players.contains(p))
						players.add(p);
				}
			}
			return DataSet.rosterToJSON(players);
		}

	} // enclosing toJSON

	/**
	 * Resets every position to a new blank player, drops all completed sets and point actions, and
	 * marks the data saved. confirmed is passed to the current set's clear and chooses the
	 * keep-roster or clear-all history label.
	 */
	void clear(boolean confirmed) {
		for (DataPlayer p : currentSet.getRoster())
			p.setIsPlaying(false);
		
		for (DataPosition d : getPlayingPositions().getPositions()) {
			d.setPlayer(new DataPlayer());
			d.setRepoPlayer(null);
		}
		
		dataIsSaved = true;
		completedSets.clear();
		
		currentSet.clear(confirmed);
		intraPointActions.clear();
		if (confirmed)
			FragmentFile.addHistory(DataLabels.getInstance().getLabel(DataLabels.CLEAR_KEEP_ROSTER).getText(), null);
		else
			FragmentFile.addHistory(DataLabels.getInstance().getLabel(DataLabels.CLEAR_ALL).getText(), null);

	}

	/**
	 * Without merge the existing match is cleared first, which also logs a clear-all history
	 * entry. A "players" key selects the iPad layout, and any other object is read as the Android
	 * layout.
	 */
	void fromJSON(JSONObject theMatchObject, boolean merge) {
		if (!merge) {
			clear(false);
		}
		dataIsSaved = false;
		
		if (theMatchObject.has("players")) {
			fromJSONiPad(theMatchObject, merge);
		} else {
			fromJSONAndroid(theMatchObject, merge);
		}

		//Sets still on the default colors take the current set's red/green colors (all sets in a match should have the same color). 
		for (DataSet set : completedSets)
			if (set.colorIsDefault()) {
				// This runs after loading, so newly loaded completed sets still on default colors
				// also take the current set's colors.
				set.setGreenColorInt(currentSet.getGreenColor());
				set.setRedColorInt(currentSet.getRedColor());
			}
	}

	private void fromJSONiPad(JSONObject theMatchObject, boolean merge) {
		DataSet newSet;
		JSONArray completedSetsJSON;
		//An iPad export - load all completedSets as they've already strung them all and just add them in.
		completedSetsJSON = theMatchObject.optJSONArray("complete_sets");
		if (completedSetsJSON != null) {
			for (int i = 0; i < completedSetsJSON.length(); i++) {
				completedSets.add(new DataSet(completedSetsJSON.optJSONArray(i)));
			}
		}
		// The whole match object is parsed as the new current set.
		newSet = new DataSet(theMatchObject, "iPad");
		// When merging into a set that has data, the loaded set is archived only if it has data;
		// an empty current set is simply replaced.
		if (merge) {
			if (currentSet.hasData()) {
				if (newSet.hasData())
					completedSets.add(newSet);
			} else {
				currentSet = newSet;
			}
		} else {
			currentSet = newSet;
		}
	}

	/**
	 * Reads "completedSets" as an array of set objects. The current set comes from "currentSet" if
	 * present, else from the last completed set, else it is a new empty set.
	 */
	private void fromJSONAndroid(JSONObject theMatchObject, boolean merge) {
		DataSet newSet;
		JSONArray completedSetsJSON;
		if (theMatchObject.has("completedSets")) {
			completedSetsJSON = theMatchObject.optJSONArray("completedSets");
			for (int i = 0; i < completedSetsJSON.length(); i++) {
				completedSets.add(new DataSet(completedSetsJSON.optJSONObject(i)));
			}
		}
		if (theMatchObject.has("currentSet"))
			newSet = new DataSet(theMatchObject.optJSONObject("currentSet"));
		else if (completedSets.size() > 0) {
			// no current set saved, so start from a copy of the last completed set.
			newSet = new DataSet(completedSets.get(completedSets.size() - 1));
		} else
			newSet = new DataSet();

		// The merge rules match the iPad loader: data in both sets archives the loaded one,
		// otherwise the loaded set becomes current.
		if (merge) {
			if (currentSet.hasData()) {
				// current set already has data, so keep the new set only if it has data
				if (newSet.hasData())
					completedSets.add(newSet);
			} else {
				// the current set exists but has no data so replace it with
				// the new set
				currentSet = newSet;
			}
		} else {
			// not merging, so just replace the current set and move on.
			currentSet = newSet;
		}
	}

}
