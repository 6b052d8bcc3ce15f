/*
 * Robolectric tests of the report screens. record() builds a small match directly through DataSet
 * and ActionTeamScore, without tapping the Record tab, and the tests then open the Report tab or
 * the Settings tab. shown flattens every TextView under a view into one string split by "|", so
 * checks are substring matches in view order. Popups are read from the latest PopupWindow and list
 * rows are tapped through itemClick. Two tests clear DataTables' static instance by reflection so
 * the report formats are made anew, and the export test reads the shared CSV back through the
 * content resolver.
 */
package com.privavio.vb;

import static com.privavio.vb.TestSupport.click;
import static com.privavio.vb.TestSupport.tab;
import static com.privavio.vb.TestSupport.views;
import static com.privavio.vb.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
	/**
	 * Tab indexes passed to TestSupport.tab.
	 */
	private static final int REPORT_TAB = 2, SETTINGS_TAB = 5;

	/** Ann and Bo start; Ann: kills 2, error 1, no point 1; Bo an assist; Cy comes in for Bo, aces. */
	private static DataPlayer[] record() {
		DataSet set = DataMatch.getInstance().getCurrentSet();
		DataPlayer ann = player(7, "Ann", "Lee"), bo = player(12, "Bo", "Park"), cy = player(3, "Cy", "Diaz");
		// A blank DataPlayer as the outgoing side makes these starting subs, which the
		// Substitutions report lists as "Initial sub".
		set.greenSub(new DataPlayer(), ann);
		set.greenSub(new DataPlayer(), bo);
		rally(true, new DataPlayer[] {ann, bo}, ann, ActionScoreItem.HIT_KIL, bo, ActionScoreItem.ASSIST);
		rally(false, new DataPlayer[] {ann, bo}, ann, ActionScoreItem.HIT_ERR);
		set.addNote("Talk to the setter");
		// Bo goes out and Cy comes in, reported as "1: Cy Diaz for Bo Park".
		set.greenSub(bo, cy);
		rally(true, new DataPlayer[] {ann, cy}, ann, ActionScoreItem.HIT_KIL, cy, ActionScoreItem.SERVE_MDE_ACE);
		rally(true, new DataPlayer[] {ann, cy}, ann, ActionScoreItem.HIT_NP);
		return new DataPlayer[] {ann, bo, cy};
	}

	private static DataPlayer player(int n, String first, String last) {
		// The id is built from the jersey number, so 7 gives "id7".
		DataPlayer p = new DataPlayer("id" + n);
		p.setJerseyNumber(n);
		p.setFirstName(first);
		p.setLastName(last);
		// Each player is added to the current set, which the reports list from.
		DataMatch.getInstance().getCurrentSet().addPlayer(p);
		return p;
	}

	/** A point as FragmentStats records it: the court's players get the point, then the stats. */
	private static ActionTeamScore rally(boolean greenWon, DataPlayer[] court, Object... stats) {
		DataSet set = DataMatch.getInstance().getCurrentSet();
		ActionTeamScore ats = greenWon ? set.addGreenTeamScore() : set.addRedTeamScore();
		for (DataPlayer p : court)
			ats.addItem(new ActionScoreItem(p, greenWon ? ActionScoreItem.OWN_POINT : ActionScoreItem.OPP_POINT, 1f));
		// stats must alternate a player and a stat key; an odd count throws on the last index.
		for (int i = 0; i < stats.length; i += 2)
			ats.addItem(new ActionScoreItem((DataPlayer) stats[i], (String) stats[i + 1], 1f));
		return ats;
	}

	private static View screen(MainActivity a) {
		// The content root holds the tabs and their pages, so searches cover the whole screen.
		return a.findViewById(android.R.id.content);
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** All the texts the view shows, in order, each followed by "|". */
	private static String shown(View root) {
		StringBuilder sb = new StringBuilder();
		for (TextView tv : views(root, TextView.class))
			sb.append(tv.getText()).append('|');
		return sb.toString();
	}

	/** Taps the first list row below root that shows text. */
	private static void itemClick(View root, String text) {
		for (ListView lv : views(root, ListView.class)) {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				// Each row is built through getView, so rows that are not laid out as children can
				// still be searched for their text.
				if (withText(lv.getAdapter().getView(i, null, lv), text) != null) {
					TestSupport.clickItem(lv, i);
					return;
				}
			}
		}
		// No row anywhere shows the text, so the test fails here.
		throw new AssertionError("no row shows \"" + text + "\"");
	}

	private static String read(MainActivity a, Uri uri) throws Exception {
		InputStream in = a.getContentResolver().openInputStream(uri);
		// The "\A" delimiter makes the whole stream one token; an empty stream has no token and
		// next() throws.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void reportTabShowsEachReportAndSendsIt() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		record();
		tab(a, REPORT_TAB);
		String s = shown(screen(a));
		assertTrue(s, s.contains("Summary table -- Current set|"));
		// #, name, sets, K, E, TA, Hit% = (2 - 1) / 4; Bo has no attacks: 0 / 0 gives 0
		assertTrue(s, s.contains("|7|Ann Lee|1|2|1|4|0.250|0|0|"));
		// The two columns after Hit% hold Bo's assist and Cy's ace.
		assertTrue(s, s.contains("|12|Bo Park|1|0|0|0|0.000|1|0|"));
		assertTrue(s, s.contains("|3|Cy Diaz|1|0|0|0|0.000|0|1|"));

		// Each pair is a report name chosen from the popup and a text expected after whitespace is
		// collapsed; Scoring's 1 — 0, 1 — 1, 2 — 1, 3 — 1 follows the four rallies in order.
		String[][] reports = {{"Play by play", "7 hitKill 1.0 3 serveAce 1.0 Score 2 — 1 "},
				{"Notes", "Current set| Note: Talk to the setter Score 1 — 1 |"},
				{"Substitutions", "Current set|Initial sub: Ann Lee Initial sub: Bo Park 1: Cy Diaz for Bo Park |"},
				{"Scoring", "Current set|GreenTeam — RedTeam 1 — 0 1 — 1 2 — 1 3 — 1 |"}};
		String current = "Summary table";
		for (String[] r : reports) {
			// The report button shows the current report's name, so it is clicked by the previous
			// name, and current moves on inside the next call.
			click(screen(a), current);
			click(popup(), current = r[0]);
			// Whitespace is collapsed so texts that span lines compare as one line.
			s = shown(screen(a)).replaceAll("\\s+", " ");
			assertTrue(s, s.contains("|" + r[0] + " -- Current set|"));
			assertTrue(s, s.contains(r[1]));
		}

		click(screen(a), current);
		click(popup(), "Summary table");
		// The format button opens a list of formats, from which Points is chosen.
		click(screen(a), "Format: Basic");
		itemClick(popup(), "Points");
		// #, name, sets, won, lost, +/-
		assertTrue(shown(screen(a)).contains("|7|Ann Lee|1|3|1|2|"));

		click(screen(a), "Share");
		click(popup(), "CSV");
		// Share starts a chooser that wraps the ACTION_SEND intent as EXTRA_INTENT.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		String csv = read(a, uri);
		// Every CSV field is quoted; Ann's row carries more fields than the six header names
		// checked here.
		assertTrue(csv, csv.startsWith("\"#\",\"Name\",\"Sets\",\"Won\",\"Lost\",\"+/-\""));
		assertTrue(csv, csv.contains("\n\"7\",\"Ann Lee\",\"1\",\"3\",\"1\",\"2\",\"2\",\"0\",\"0\"\n"));
	}

	@Test
	public void settingsEditsColumnsAndSavesAFormatTheReportTabUses() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		record();
		tab(a, SETTINGS_TAB);
		// Settings lists report kinds, then the formats of the one chosen.
		itemClick(screen(a), "Reports");
		itemClick(screen(a), "Basic");
		// the definition: K becomes hitKill * 2
		itemClick(screen(a), "K -- Kills");
		// Tapping the current definition opens its token editor; Clear empties it before the new
		// tokens are added in order.
		click(popup(), "hitKill");
		click(popup(), "Clear");
		for (String token : new String[] {"MATH", "hitKill", "*", "2"})
			itemClick(popup(), token);
		click(popup(), "Commit Revised Content");
		// header, colour, 1 decimal, width 2.0
		itemClick(screen(a), "K -- Kills");
		views(popup(), EditText.class).get(0).setText("K2");
		ArrayList<SeekBar> bars = new ArrayList<SeekBar>(views(popup(), SeekBar.class));
		// The first three bars set 255, 204 and 0, which the report shows as colour 0xffffcc00.
		int[] progress = {255, 204, 0, 100, 19};
		for (int i = 0; i < progress.length; i++)
			bars.get(i).setProgress(progress[i]);
		click(popup(), "Commit Changes");
		// A column is added, then E is opened and deleted.
		click(screen(a), "Add a Column");
		itemClick(screen(a), "E -- Hitting errors");
		click(popup(), "Delete Column");
		click(screen(a), "Save Report");
		// The format is saved under the name "Mine", which then leads the screen's text.
		views(popup(), EditText.class).get(0).setText("Mine");
		click(popup(), "Save");
		assertTrue(shown(screen(a)).startsWith("Mine|"));

		// kept: a new start of the tables finds it in the app's files
		ReflectionHelpers.setStaticField(DataTables.class, "instance", null);
		tab(a, REPORT_TAB);
		click(screen(a), "Format: Basic");
		itemClick(popup(), "Mine");
		String s = shown(screen(a));
		// E is gone, K2 = 2 * 2 kills with 1 decimal, and the new column (no header: its definition)
		assertTrue(s, s.contains("|#|Name|Sets|K2|TA|Hit%|"));
		// The added column has no header, so its definition "MATH 0" stands in its place.
		assertTrue(s, s.contains("|BHE|MATH 0|"));
		assertTrue(s, s.contains("|7|Ann Lee|1|4.0|4|0.250|0|0|0|0|0|0|0|0|"));
		TextView k2 = withText(screen(a), "4.0");
		assertEquals(0xffffcc00, ((android.graphics.drawable.ColorDrawable) k2.getBackground()).getColor());
		// The column width is the width setting times 50 dp, so 2.0 gives 100 px at density 1.
		assertEquals((int) (2.0 * 50 * a.getResources().getDisplayMetrics().density), k2.getLayoutParams().width);

		tab(a, SETTINGS_TAB);
		itemClick(screen(a), "Reports");
		itemClick(screen(a), "Mine");
		click(screen(a), "Delete Report");
		// Cleared again after the deletion, so the checks below read the formats made anew.
		ReflectionHelpers.setStaticField(DataTables.class, "instance", null);
		assertFalse(DataTables.getInstance().getReport("Summary -- Team").nameInUse("Mine"));
		assertTrue(DataTables.getInstance().getReport("Summary -- Team").nameInUse("Basic"));
	}

	/** Report columns in Settings: Return shows its text, a MATH column reopens as it was, a rating alone is kept. */
	@Test
	public void columnEditorReopensMathAndKeepsARatingAlone() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		tab(a, SETTINGS_TAB);
		itemClick(screen(a), "Reports");
		itemClick(screen(a), "Basic");
		TextView back = withText(screen(a), "Return to Reports listing");
		// The Return button is at least as wide as its text measures.
		assertTrue(back.getWidth() >= back.getPaint().measureText(back.getText().toString()));
		itemClick(screen(a), "TA -- Total attacks");
		click(popup(), "MATH 0 + hitKill + hitError + hitNoPoint");
		ListView tokens = views(popup(), ListView.class).get(1);
		// The TA definition opens as six tokens: "MATH 0 +", "hitKill", "+", "hitError", "+",
		// "hitNoPoint".
		assertEquals(6, tokens.getCount());
		assertEquals("MATH 0 +", tokens.getItemAtPosition(0));
		click(popup(), "Clear");
		// A single rating stat is put in alone, with no MATH prefix.
		itemClick(popup(), ActionScoreItem.SERVE_RCV_SCORE);
		click(popup(), "Commit Revised Content");
		itemClick(screen(a), "TA -- Total attacks");
		// Reopened, the column still lists that stat as its own row.
		assertTrue(shown(popup()).contains("|" + ActionScoreItem.SERVE_RCV_SCORE + "|"));
	}

	@Test
	public void liberoSubsListsTheLiberoSwapsSetBySet() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		DataPlayer[] p = record();
		DataPlayer di = player(9, "Di", "Moss");
		di.setRole("Libero");
		// greenSub takes the outgoing player first, as PositionView calls it
		DataMatch.getInstance().getCurrentSet().greenSub(p[0], di);
		DataMatch.getInstance().getCurrentSet().greenSub(di, p[0]);
		DataMatch.getInstance().doNewSet();
		// Set 2's only sub does not involve the libero, so Set 2 lists nothing.
		DataMatch.getInstance().getCurrentSet().greenSub(p[1], p[2]);
		tab(a, REPORT_TAB);
		click(screen(a), "Summary table");
		click(popup(), "Libero subs");
		// "Current set" switches the report to the whole match, titled Overall.
		click(screen(a), "Current set");
		String s = shown(screen(a)).replaceAll("\\s+", " ");
		assertTrue(s, s.endsWith("|Libero subs -- Overall|Set 1 1: Di Moss for Ann Lee 2: Ann Lee for Di Moss Set 2 |"));
	}

	@Test
	public void aSetWithNoActionsHasNothingToReport() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		record();
		// The new set has no actions, so the Report tab has nothing to show and Share is disabled.
		DataMatch.getInstance().doNewSet();
		tab(a, REPORT_TAB);
		assertTrue(shown(screen(a)).endsWith("|Nothing to report|"));
		assertFalse(withText(screen(a), "Share").isEnabled());
		// Switching to Overall brings back set 1's figures.
		click(screen(a), "Current set");
		String s = shown(screen(a));
		assertTrue(s, s.contains("Summary table -- Overall|"));
		assertTrue(s, s.contains("|7|Ann Lee|1|2|1|4|0.250|"));
	}

	@Test
	public void pullAStatSumsItemsInsideTeamScores() throws Exception {
		// No activity is started; the data is built and the stat is pulled directly.
		TestSupport.reset();
		DataPlayer[] p = record();
		ArrayList<Action> actions = DataMatch.getInstance().getCurrentSet().getActions();
		// A kill outside any team score is added, so Ann's kills are the 2 inside team scores plus
		// this 1, giving 3.
		actions.add(new ActionScoreItem(p[0], ActionScoreItem.HIT_KIL, 1f));
		assertEquals(3.0, FragmentReports.pullAStat(p[0], actions, ActionScoreItem.HIT_KIL), 0);
		// A null player counts nothing.
		assertEquals(0.0, FragmentReports.pullAStat(null, actions, ActionScoreItem.HIT_KIL), 0);
		// Ann is on court for the three green points; Bo is counted for the one red point, and Cy,
		// on court only for the last two rallies, for 2 in all.
		assertEquals(3.0, FragmentReports.pullAStat(p[0], actions, "POINTS_GREEN"), 0);
		assertEquals(1.0, FragmentReports.pullAStat(p[1], actions, "POINTS_RED"), 0);
		assertEquals(2.0, FragmentReports.pullAStat(p[2], actions, "POINTS_ALL"), 0);
	}

	@Test
	public void importedFormatWorksOutMathAndCountsOverRatings() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		DataPlayer ann = record()[0];
		// An extra green rally with Ann alone and no stats, then three receive ratings of 3, 3 and
		// 1 added to it.
		ActionTeamScore ats = rally(true, new DataPlayer[] {ann});
		for (float rating : new float[] {3f, 3f, 1f})
			ats.addItem(new ActionScoreItem(ann, ActionScoreItem.SERVE_RCV_SCORE, rating));
		// Cy's row works out as P = 2 + 3 * 0 = 2, and his Avg of 0 / 0 shows 0.00.
		String[][] cols = {{"#", "JERSEY_NUMBER", "%20s"}, {"P", "MATH 0 + 2 + 3 * hitKill", "%10.0f"},
				{"Z", "MATH 0 + hitKill / ( hitError - hitError )", "%10.0f"},
				{"C3", "_count@value=3@serveRcvScore", "%10.0f"}, {"S", "_sum@serveRcvScore", "%10.0f"},
				{"Avg", "MATH 0 + _sum@serveRcvScore / _count@serveRcvScore", "%10.2f"}};
		// The format "Rules" is filed under the report "Summary -- Team".
		StringBuilder xml = new StringBuilder("<tables><report><name>Summary -- Team</name><format><name>Rules</name>");
		for (String[] c : cols)
			xml.append(String.format("<column><header>%s</header><description/><definition>%s</definition>"
					+ "<color>ffffff</color><width>1.0</width><format>%s</format></column>", c[0], c[1], c[2]));
		xml.append("</format></report></tables>");
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write(xml.toString().getBytes("UTF-8"));
		// The import reads the XML bytes from the stream and returns true when they are taken in.
		assertTrue(DataTables.getInstance().doImport(a, file));
		tab(a, REPORT_TAB);
		click(screen(a), "Format: Basic");
		// The imported format is picked from the same list as the built-in ones.
		itemClick(popup(), "Rules");
		// 2 + 3 * 2 kills; 2 / 0 gives 0; two ratings of 3; 3 + 3 + 1; 7 / 3
		assertTrue(shown(screen(a)), shown(screen(a)).contains("|#|P|Z|C3|S|Avg|3|2|0|0|0|0.00|7|8|0|2|7|2.33|"));
	}
}
