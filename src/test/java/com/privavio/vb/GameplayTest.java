/*
 * Drives the match screen through Robolectric the way a user would, then reads the results back
 * from the shared DataMatch singleton and from the views under the window's decor view. start()
 * puts numbered players on the current set's roster and lays out the stats fragment. The drag
 * helpers build DragEvents by reflection and hand them straight to a position or bench view.
 * point(), control() and the score buttons click views found by their label text. Each test must
 * begin with start or startOnCourt, because every helper reads the activity field they set.
 */
package com.privavio.vb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Play on the Record tab (0) and the Adjust tab (3), driven as a user does, then the rules under
 * it. Court positions are numbered in rotation order: 0-2 the front row, 3 (the server) to 5 the
 * back row.
 */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest {
	private MainActivity a;
	/**
	 * Fetched once per test instance. Helpers still ask it for the current set on every call, so a
	 * set started during a test is seen at once.
	 */
	private final DataMatch dm = DataMatch.getInstance();

	/** Past the intro with players #1..#n ("n Pn") on the roster, as the person popup adds them. */
	private void start(int n) throws Exception {
		// Players are added only after the activity is up, so the roster changes below happen on a
		// running screen.
		a = TestSupport.startPastIntro();
		for (int i = 1; i <= n; i++) {
			DataPlayer p = new DataPlayer();
			p.setJerseyNumber(i);
			p.setLastName("P" + i);
			dm.getCurrentSet().addPlayer(p);
		}
		// The layout is redone so the players just added get bench buttons. Without it, bench()
		// finds no button for them and throws.
		stats().doLayout();
	}

	/** start(n) with #1..#6 dragged onto positions 0..5. */
	private void startOnCourt(int n) throws Exception {
		start(n);
		// Drags #1 onto position 0 through #6 onto position 5, so #4 starts in the serving
		// position 3.
		for (int i = 0; i < 6; i++)
			drag(i + 1, i);
	}

	private FragmentStats stats() {
		// This is whatever fragment fills the content area. The cast holds only while the Record
		// tab is shown.
		return (FragmentStats) a.getFragmentManager().findFragmentById(android.R.id.content);
	}

	private View root() {
		return a.getWindow().getDecorView();
	}

	private DataSet set() {
		return dm.getCurrentSet();
	}

	private DataPlayer player(int number) {
		for (DataPlayer p : set().getRoster())
			if (p.getJerseyNumber() == number)
				return p;
		// A jersey number missing from the roster fails the test here rather than returning null.
		throw new AssertionError("no #" + number);
	}

	private DataPlayer on(int i) {
		// Reads the data model, not the view, so it reflects a change even before the screen
		// redraws.
		return dm.getPlayingPositions().getPositions().get(i).getPlayer();
	}

	private BenchButton bench(int number) {
		for (BenchButton b : TestSupport.views(root(), BenchButton.class))
			if (b.getPlayer() != null && b.getPlayer().getJerseyNumber() == number)
				return b;
		throw new AssertionError("#" + number + " is not on the bench");
	}

	private boolean onBench(int number) {
		for (BenchButton b : TestSupport.views(root(), BenchButton.class))
			if (b.getPlayer() == player(number))
				return true;
		return false;
	}

	private PositionView pos(int i) {
		// Maps a data position to its view by identity. The view order under the decor view is not
		// used.
		DataPosition d = dm.getPlayingPositions().getPositions().get(i);
		for (PositionView v : TestSupport.views(root(), PositionView.class))
			if (v.getPositionData() == d)
				return v;
		throw new AssertionError("no view for position " + i);
	}

	/** A finger down on a bench button: it starts a drag. */
	private static void touchDown(View v) {
		long t = SystemClock.uptimeMillis();
		// The down time and event time are both now, at (5,5) inside the view, and no move or up
		// follows.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	/**
	 * The system's drag from a bench button to target: the touch starts it, the drop goes to
	 * target's drag listener, and the end goes to the window, which lets the drag go.
	 */
	private void dragTo(BenchButton b, View target) {
		touchDown(b);
		// The dragged bench button travels as the event's local state, so the drop handler can
		// tell which player is moving.
		ReflectionHelpers.callInstanceMethod(target, "callDragEventHandler", ClassParameter.from(DragEvent.class, event(DragEvent.ACTION_DROP, b)));
		// Sent through the view root as the system does, so every view that saw the drag also sees
		// it end.
		ReflectionHelpers.callInstanceMethod(root().getViewRootImpl(), "dispatchDragEvent", ClassParameter.from(DragEvent.class, event(DragEvent.ACTION_DRAG_ENDED, b)));
		// Runs the work posted by the handlers, so the assertions see the updated views and data.
		TestSupport.idle();
	}

	private static DragEvent event(int action, View dragged) {
		// DragEvent offers no public way to set its action, so obtain() gives an instance and its
		// private fields are written directly.
		DragEvent e = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain");
		ReflectionHelpers.setField(e, "mAction", action);
		ReflectionHelpers.setField(e, "mLocalState", dragged);
		return e;
	}

	private void drag(int number, int i) {
		dragTo(bench(number), pos(i));
	}

	/** A quick tap on a bench button: its drag drops back on itself at once. */
	private void tapBench(int number) {
		// In putsPlayersOnCourtByDragAndByTap, tapping #2 and then pressing Sub Out on position 3
		// leaves #2 at position 3 and #3 on the bench.
		dragTo(bench(number), bench(number));
	}

	private void control(int labelId) {
		TestSupport.click(root(), TestSupport.label(labelId));
	}

	private String pointFor(boolean red) {
		// Green is the team whose roster is on court and red the other team: point(false) raises
		// getGreenScore and point(true) raises getRedScore.
		return TestSupport.label(1) + " " + (red ? set().getRedName() : set().getGreenName());
	}

	private void point(boolean red) {
		TestSupport.click(root(), pointFor(red));
	}

	private static void yes() {
		// Presses the positive button of the most recent dialog, whichever dialog that is.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
	}

	private static View popup() {
		// Gives the content of the newest popup the app has shown, even if an older one is still
		// open.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void tap(View v) {
		v.performClick();
		TestSupport.idle();
	}

	private static void longTap(View v) {
		v.performLongClick();
		TestSupport.idle();
	}

	private static Button button(View in, String start) {
		// Matches on a prefix, so "5 P5" finds a button whose text continues after the player's
		// name.
		for (Button b : TestSupport.views(in, Button.class))
			if (b.getText().toString().startsWith(start))
				return b;
		throw new AssertionError("no button " + start);
	}

	private static ScoreButton score(View pv, String title) {
		for (ScoreButton s : TestSupport.views(pv, ScoreButton.class))
			if (s.getText().equals(title))
				return s;
		// Returns null instead of throwing, so tests can assert that a button is absent, as
		// swapsServe does.
		return null;
	}

	/** Taps row `row` (headers counted) of the first list below root. */
	private static void pick(View root, int row) {
		TestSupport.clickItem(TestSupport.views(root, ListView.class).get(0), row);
	}

	/** Taps the row showing text in any list below root. */
	private static void pick(View root, String text) {
		for (ListView lv : TestSupport.views(root, ListView.class))
			for (int i = 0; i < lv.getCount(); i++)
				if (lv.getItemAtPosition(i) != null && text.equals(lv.getItemAtPosition(i).toString())) {
					TestSupport.clickItem(lv, i);
					return;
				}
		throw new AssertionError("no row " + text);
	}

	private static boolean has(ActionTeamScore ats, DataPlayer who, String stat) {
		for (Action act : ats.getScoringItems())
			if (act instanceof ActionScoreItem && ((ActionScoreItem) act).getWho() == who
					&& ((ActionScoreItem) act).getWhat() == ActionScoreItem.getIndex(stat))
				return true;
		return false;
	}

	private void assertLineUp(int... numbers) {
		// Checks only as many positions as numbers are given.
		for (int i = 0; i < numbers.length; i++)
			assertSame("position " + i, player(numbers[i]), on(i));
	}

	// ---- Record tab

	@Test
	public void putsPlayersOnCourtByDragAndByTap() throws Exception {
		start(8);
		drag(1, 0);
		tapBench(2);
		// pos(3) is the serving position.
		tap(button(pos(3), "Sub Out"));
		assertSame(player(1), on(0));
		assertSame(player(2), on(3));
		assertTrue(player(2).isPlaying());
		assertFalse(onBench(1) || onBench(2));
		assertTrue(onBench(3));
		assertTrue(TestSupport.withText(pos(3), "2 P2") != null);
	}

	@Test
	public void substitutesAPlayer() throws Exception {
		startOnCourt(7);
		drag(7, 2);
		assertSame(player(7), on(2));
		assertTrue(onBench(3));
		assertFalse(player(3).isPlaying());
		// Putting a bench player onto an occupied position counts as one green substitution and
		// sends #3 to the bench.
		assertEquals(1, set().getGreenSubs());
		boolean shown = false;
		for (Button b : TestSupport.views(root(), Button.class))
			shown |= b.getText().toString().contains(TestSupport.label(13) + ": 1");
		assertTrue(shown);
	}

	@Test
	public void swapsTwoPlayersFromTheMenu() throws Exception {
		startOnCourt(6);
		// The rule is switched on before the relayout, so the rebuilt screen reflects it.
		DataBehaviors.getInstance().getBehavior("POPUP_WHITE_BUTTON_RULE").setActive(true);
		stats().doLayout();
		for (Button b : TestSupport.views(root(), Button.class))
			if (b.getText().length() == 0)
				tap(b); // the menu button shows only a picture
		// Picks the menu row showing label 39, which puts the positions into a two-tap swap.
		pick(popup(), TestSupport.label(39));
		tap(button(pos(0), "First Swapper"));
		tap(button(pos(4), "5 P5"));
		assertLineUp(5, 2, 3, 4, 1, 6);
		// A swap between two players already on court is not counted as a substitution.
		assertEquals(0, set().getGreenSubs());
	}

	@Test
	public void clearsTheCourt() throws Exception {
		startOnCourt(6);
		// Every position is left holding the no-one player, and #1 to #6 return to the bench.
		control(7);
		for (int i = 0; i < 6; i++) {
			assertTrue(on(i).getIsNoOne());
			assertTrue(onBench(i + 1));
		}
	}

	@Test
	public void rotates() throws Exception {
		startOnCourt(6);
		// Each player moves up one position and the last wraps to the front: #6 goes from position
		// 5 to 0 and #1 from 0 to 1.
		control(8);
		assertLineUp(6, 1, 2, 3, 4, 5);
		assertTrue(set().getCurrentAction() instanceof ActionRotation);
		assertTrue(TestSupport.withText(pos(0), "6 P6") != null);
	}

	@Test
	public void swapsServe() throws Exception {
		startOnCourt(6);
		// At the start red serves, so green's serving position offers Receive.
		assertTrue(score(pos(3), "Receive") != null);
		// Once green serves, only the serving position offers Ace.
		control(6);
		assertFalse(stats().getIsRedTeamServing());
		assertTrue(score(pos(3), "Ace") != null);
		assertNull(score(pos(0), "Ace"));
		assertNull(score(pos(3), "Receive"));
	}

	@Test
	public void recordsARallyStat() throws Exception {
		startOnCourt(6);
		// A Dig stays within the rally: it adds an intra-point action, shows a count of 1 on its
		// button and leaves the score alone.
		tap(score(pos(1), "Dig"));
		assertEquals(1, dm.getIntraPointActions().size());
		assertSame(player(2), dm.getIntraPointActions().get(0).getWho());
		assertEquals(ActionScoreItem.DIG, dm.getIntraPointActions().get(0).getStatName());
		assertTrue(TestSupport.withText(score(pos(1), "Dig"), "1") != null);
		assertEquals(0, set().getGreenScore());
	}

	@Test
	public void recordsPointsWithTheirStatsThroughEachPopup() throws Exception {
		startOnCourt(6);
		// A kill ends the point. Green was receiving, so this side-out rotates the court before
		// the next line.
		tap(score(pos(0), "Kill"));
		assertTrue(has(set().getLastTeamScoreAction(), player(1), ActionScoreItem.HIT_KIL));

		// The player is read after the rotation, so it is #6, now at position 0.
		DataPlayer p = on(0);
		// A long press opens a popup of kill kinds instead of scoring at once.
		longTap(score(pos(0), "Kill"));
		TestSupport.click(popup(), "Tip");
		assertTrue(has(set().getLastTeamScoreAction(), p, ActionScoreItem.KILL_TIP));

		DataPlayer b1 = on(1), b2 = on(2);
		longTap(score(pos(1), "Block"));
		// In the block popup, a partner is picked before Commit, and both blockers get the shared
		// block stat.
		pick(popup(), b2.getDisplayName());
		TestSupport.click(popup(), "Commit");
		assertTrue(has(set().getLastTeamScoreAction(), b1, ActionScoreItem.BLOCK_SHARED));
		assertTrue(has(set().getLastTeamScoreAction(), b2, ActionScoreItem.BLOCK_SHARED));
		assertEquals(3, set().getGreenScore());
		// The first FontFitTextView on screen shows green's score.
		assertEquals("3", TestSupport.views(root(), FontFitTextView.class).get(0).getText().toString());
	}

	@Test
	public void recordsAnOpponentPointAndAnOpponentError() throws Exception {
		startOnCourt(6);
		// Red already served, so its point leaves green's line-up as it was.
		point(true);
		assertEquals(1, set().getRedScore());
		assertLineUp(1, 2, 3, 4, 5, 6);

		// A long press on green's point button opens a popup with a note field and a list of
		// opponent error kinds.
		longTap(TestSupport.withText(root(), pointFor(false)));
		TestSupport.views(popup(), EditText.class).get(0).setText("net touch");
		pick(popup(), "Hit Error");
		assertEquals(1, set().getGreenScore());
		assertTrue(has(set().getLastTeamScoreAction(), Action.getOppPlayer(), ActionScoreItem.HIT_ERR));
		assertTrue(set().getCurrentAction().toString().contains("net touch"));
		// the side-out rotated the court
		assertLineUp(6, 1, 2, 3, 4, 5);
	}

	@Test
	public void undoesASideOutPoint() throws Exception {
		startOnCourt(6);
		point(true);
		// Green wins the serve back, so the court rotates once.
		point(false);
		assertLineUp(6, 1, 2, 3, 4, 5);
		// Undoing this point also undoes its rotation and gives the serve back to red.
		control(5);
		yes();
		assertEquals(0, set().getGreenScore());
		assertEquals(1, set().getRedScore());
		assertLineUp(1, 2, 3, 4, 5, 6);
		assertTrue(stats().getIsRedTeamServing());
	}

	@Test
	public void startsANewSetWithTheLastStarters() throws Exception {
		startOnCourt(6);
		// Rotating first shows that the next set starts from the starting order, not from the
		// current one.
		control(8);
		control(3);
		// The first dialog ends the set. The court is then empty until the second dialog, below,
		// puts the last starters back.
		yes();
		assertEquals(1, dm.getCompletedSets().size());
		assertTrue(on(0).getIsNoOne());
		yes();
		assertLineUp(1, 2, 3, 4, 5, 6);
		assertTrue(player(1).isPlaying());
		assertFalse(onBench(1));
	}

	@Test
	public void recordsWithAButtonOfTheSetThatNeitherEndsThePointNorIsWhite() throws Exception {
		startOnCourt(6);
		// The button is added straight into the button properties. Its record list stores one dig
		// and nothing that ends the point.
		DataButtons.getInstance().getButtonProps().put("overpass", new JSONObject("{title: 'Overpass', type: 'button',"
				+ " appear: 'always', buttonrow: 6, rowloc: 0, color: 'red', record: [{key: 'dig', value: 1}]}"));
		// Relaid out so the new button appears in row 6 of each position.
		stats().doLayout();
		tap(score(pos(1), "Overpass"));
		assertEquals(1, dm.getIntraPointActions().size());
		assertEquals(0, set().getRedScore());
	}

	// ---- Adjust tab

	/** One side-out point for green on a full court, then the Adjust tab. */
	private ActionTeamScore pointThenAdjust() throws Exception {
		startOnCourt(6);
		// Green scores while receiving, which is a side-out with one rotation.
		point(false);
		// Tab 3 is the Adjust screen, and the list of actions is shown there.
		TestSupport.tab(a, 3);
		return set().getLastTeamScoreAction();
	}

	@Test
	public void addsAStatToAPoint() throws Exception {
		ActionTeamScore ats = pointThenAdjust();
		pick(root(), 1);
		// The button labelled 705 opens the choices for a new stat. The player and the stat are
		// picked in that order, and the button labelled 710 confirms.
		tap(button(popup(), TestSupport.label(705)));
		pick(popup(), "3 P3");
		pick(popup(), ActionScoreItem.DIG);
		TestSupport.click(popup(), TestSupport.label(710));
		assertTrue(has(ats, player(3), ActionScoreItem.DIG));
	}

	@Test
	public void changesAPointByDeletingOneOfItsStats() throws Exception {
		ActionTeamScore ats = pointThenAdjust();
		int n = ats.getScoringItems().size();
		Action first = ats.getScoringItems().get(0);
		pick(root(), 1);
		pick(popup(), 1);
		// Removes the scoring item picked in the popup: the list shrinks by one and the first item
		// is gone.
		TestSupport.click(popup(), TestSupport.label(403));
		assertEquals(n - 1, ats.getScoringItems().size());
		assertFalse(ats.getScoringItems().contains(first));
	}

	@Test
	public void deletesTheLastAction() throws Exception {
		pointThenAdjust();
		// The same ListView is held across the delete, so its shrinking count shows that it is
		// refreshed in place.
		ListView list = TestSupport.views(root(), ListView.class).get(0);
		int rows = list.getCount();
		control(702);
		yes();
		assertEquals(0, set().getGreenScore());
		assertEquals(rows - 1, list.getCount());
	}

	@Test
	public void forgetsASet() throws Exception {
		startOnCourt(6);
		point(false);
		// Ends the set after one point, so the Adjust tab has a completed set to offer.
		control(3);
		yes();
		TestSupport.tab(a, 3);
		control(778);
		pick(popup(), 2);
		yes();
		assertEquals(0, dm.getCompletedSets().size());
		// The control labelled 778 is gone once no completed set remains.
		assertNull(TestSupport.withText(root(), TestSupport.label(778)));
	}

	// ---- Rules the play rests on

	@Test
	public void lastStartersAreTheFirstLineUpWhenPointsHeldRotations() throws Exception {
		startOnCourt(6);
		point(false);
		point(true);
		point(false);
		// Green receives, wins and rotates (6,1,2,3,4,5), then loses the serve without rotating,
		// then wins it back and rotates again.
		assertLineUp(5, 6, 1, 2, 3, 4);
		control(3);
		yes();
		// After ending the set and answering both dialogs, the line-up is the one the set started
		// with.
		yes();
		assertLineUp(1, 2, 3, 4, 5, 6);
	}

	@Test
	public void liberoRotatedToTheFrontRowGivesWayToThePlayerSheReplaced() throws Exception {
		startOnCourt(7);
		player(7).setRole("Libero");
		// Placing a player with the Libero role in the back row is not counted as a substitution.
		drag(7, 5);
		assertEquals(0, set().getGreenSubs());
		control(8);
		// The rotation would carry her to front-row position 0, so #6, the player she replaced,
		// comes back there instead.
		assertLineUp(6, 1, 2, 3, 4, 5);
		assertFalse(player(7).isPlaying());
		assertTrue(onBench(7));
	}

	@Test
	public void servingTeamWinningOrLosingDoesNotRotate() throws Exception {
		startOnCourt(6);
		control(6);
		// Green now serves, so its point keeps the line-up and credits #4 at the serving position
		// with a serve made.
		point(false);
		assertLineUp(1, 2, 3, 4, 5, 6);
		assertTrue(has(set().getLastTeamScoreAction(), player(4), ActionScoreItem.SERVE_MDE_COUNT));
		// Losing the serve gives it to red, and green does not rotate.
		point(true);
		assertLineUp(1, 2, 3, 4, 5, 6);
		assertTrue(stats().getIsRedTeamServing());
	}

	@Test
	public void onlyOneServeReceiveCountsInARally() throws Exception {
		startOnCourt(6);
		tap(score(pos(3), "Receive"));
		// The second Receive replaces the first, so only #4's remains for the rally.
		tap(score(pos(4), "Receive"));
		assertEquals(1, dm.getIntraPointActions().size());
		assertSame(player(4), dm.getIntraPointActions().get(0).getWho());
	}

	@Test
	public void killWithNoAssistCreditsTheSetterOnCourt() throws Exception {
		startOnCourt(6);
		player(2).setRole("Setter");
		tap(score(pos(0), "Kill"));
		// With no assist recorded in the rally, the on-court player whose role is Setter is
		// credited with one.
		assertTrue(has(set().getLastTeamScoreAction(), player(2), ActionScoreItem.ASSIST));
	}

	@Test
	public void opponentKillCreditsNoAssist() throws Exception {
		startOnCourt(6);
		player(2).setRole("Setter");
		// This rule adds opponent buttons whose text is label 3001, a line break and the scorer
		// label of the stat.
		DataBehaviors.getInstance().getBehavior("MULTIPLE_OPPONENT_SCORING_BUTTONS").setActive(true);
		stats().doLayout();
		TestSupport.click(root(), TestSupport.label(3001) + "\n" + DataButtons.getInstance().getLabelForScorer(ActionScoreItem.HIT_KIL));
		assertEquals(1, set().getRedScore());
		// The kill was red's, so green's setter gets no assist.
		assertFalse(has(set().getLastTeamScoreAction(), player(2), ActionScoreItem.ASSIST));
	}
}
