/*
 * Robolectric tests that start MainActivity, tap Record tab views found by their label text, and
 * check both the screen and the DataMatch singleton afterwards. The helpers find views by their
 * place beside others: beside steps along a row by index, pointButton rebuilds a point button's
 * text from label 1 and the current set's team name, and score reads the views after the green
 * team's name. Each test gets its activity from TestSupport.start, startPastIntro or restart. The
 * intro and ad-notice tests write or backdate files between starts and depend on that order.
 * Popups are read from the application's latest PopupWindow and dialogs from ShadowAlertDialog.
 */
package com.privavio.vb;

import static com.privavio.vb.TestSupport.click;
import static com.privavio.vb.TestSupport.clickItem;
import static com.privavio.vb.TestSupport.idle;
import static com.privavio.vb.TestSupport.label;
import static com.privavio.vb.TestSupport.views;
import static com.privavio.vb.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Record and Score tabs, the intro and the ad notice, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class RecordTabTest {
	/**
	 * The activity under test; every test assigns it before calling record(), and restart replaces
	 * it, so helpers must read it anew each time.
	 */
	private MainActivity a;

	private View record() {
		// Looked up on the current activity on each call, so after restart the new activity's
		// Record tab is searched, not the old one's.
		return a.findViewById(R.id.topstatslinearlayout);
	}

	/** A new start on the same device: the app's files stay, its memory is new. */
	private void restart() throws Exception {
		// reset runs before the activity is built, so the new activity starts from the state reset
		// leaves while files written earlier in the test remain.
		TestSupport.reset();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static View popup() {
		// The assertion fails the test right here if the latest popup was already dismissed,
		// instead of letting it read a closed popup's content.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		return pw.getContentView();
	}

	/** The view d places after t in t's row. */
	private static TextView beside(View t, int d) {
		ViewGroup row = (ViewGroup) t.getParent();
		// d may be negative: -1 gives the view just before t, which the tests use for the team
		// stats box left of a team name. A position outside the row gives null from getChildAt.
		return (TextView) row.getChildAt(row.indexOfChild(t) + d);
	}

	private static void answerYes() {
		// Confirms the latest alert dialog, then idle() runs pending work so the test reads the
		// state after the confirmation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private TextView pointButton(boolean red) {
		DataSet set = DataMatch.getInstance().getCurrentSet();
		// The name comes from the current set on each call, so after the green team is renamed
		// "Eagles" the button is found as label(1) + " Eagles".
		return withText(record(), label(1) + " " + (red ? set.getRedName() : set.getGreenName()));
	}

	/** The score the Record tab shows beside the green team's name, then the red one's. */
	private String score(boolean red) {
		TextView greenScore = beside(withText(record(), DataMatch.getInstance().getGreenName()), 1);
		// The row runs green name, green score, red score, so the red score is one step past the
		// green score.
		return (red ? beside(greenScore, 1) : greenScore).getText().toString();
	}

	private static void write(File f, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		// The whole text is written as UTF-8 bytes, replacing any earlier contents of the file.
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void introShowsOnFirstStartAndAfterAnUpdateOnly() throws Exception {
		a = TestSupport.start();
		// On a first start the intro is shown and the control row with END_MATCH is not there yet.
		assertNotNull(withText(record(), label(DataLabels.WELCOME)));
		assertNull(withText(record(), label(DataLabels.END_MATCH)));
		// CONTINUE dismisses the intro and brings in the control row.
		click(record(), label(DataLabels.CONTINUE));
		assertNull(withText(record(), label(DataLabels.WELCOME)));
		assertNotNull(withText(record(), label(DataLabels.END_MATCH)));

		restart();
		// A second start with nothing changed skips the intro.
		assertNull(withText(record(), label(DataLabels.WELCOME)));
		assertNotNull(withText(record(), label(DataLabels.END_MATCH)));

		// an older version stored: the new one shows the intro again
		write(new File(a.getFilesDir(), "vbVersion"), "4.0.0");
		restart();
		assertNotNull(withText(record(), label(DataLabels.WELCOME)));
	}

	@Test
	public void aboutShowsTheIntroAndComesBack() throws Exception {
		a = TestSupport.startPastIntro();
		// Menu item 5 opens About; the activity is not launched, so its intent is taken from the
		// shadow and built by hand below.
		shadowOf(a).clickMenuItem(5);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityAbout.class.getName(), i.getComponent().getClassName());
		ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, i).setup().get();
		View c = about.findViewById(R.id.helpactdefine);
		TextView show = withText(c, "Show Intro");
		// "Show Intro" is 10 characters long, so spans over 0..10 cover the whole link, and
		// exactly one underline must be there.
		assertEquals(1, ((Spanned) show.getText()).getSpans(0, 10, UnderlineSpan.class).length);

		click(c, "Show Intro");
		// The intro takes the place of About's content, so the app name disappears until CONTINUE
		// is pressed.
		assertNotNull(withText(c, label(DataLabels.WELCOME)));
		assertNull(withText(c, MainActivity.APP_NAME));
		click(c, label(DataLabels.CONTINUE));
		assertNull(withText(c, label(DataLabels.WELCOME)));
		assertNotNull(withText(c, MainActivity.APP_NAME));
		assertNotNull(withText(c, "Show Intro"));
	}

	@Test
	public void pointsTeamNameColourAndScoreAdjustment() throws Exception {
		a = TestSupport.startPastIntro();
		pointButton(false).performClick();
		pointButton(false).performClick();
		pointButton(true).performClick();
		// Two green points and one red point give 2 and 1.
		assertEquals("2", score(false));
		assertEquals("1", score(true));

		// Tapping the green name opens the team popup with name, score and colour controls.
		click(record(), DataMatch.getInstance().getGreenName());
		View p = popup();
		views(p, EditText.class).get(0).setText("Eagles");
		// "++", "++", "--" is a net +1, so the green score goes from 2 to 3.
		click(p, "++");
		click(p, "++");
		click(p, "--");
		SeekBar[] rgb = views(p, SeekBar.class).toArray(new SeekBar[0]);
		// The three seek bars are taken in view order and give red 10, green 20, blue 30, checked
		// against Color.rgb(10, 20, 30) on the green score's background.
		rgb[0].setProgress(10);
		rgb[1].setProgress(20);
		rgb[2].setProgress(30);
		// Label 403 applies the edits and closes the popup.
		click(p, label(403));

		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		TextView greenScore = beside(withText(record(), "Eagles"), 1);
		assertEquals("3", score(false));
		assertEquals(Color.rgb(10, 20, 30), ((ColorDrawable) greenScore.getBackground()).getColor());
		assertNotNull(pointButton(false));
		// The rename reaches the point button as well as the name view.
		assertEquals(label(1) + " Eagles", pointButton(false).getText().toString());
	}

	@Test
	public void teamStatsPopupCountsSetsTimeoutsAndSubs() throws Exception {
		a = TestSupport.startPastIntro();
		String green = DataMatch.getInstance().getGreenName();
		// The stats box sits one place before the green name in its row.
		TextView little = beside(withText(record(), green), -1);
		little.performClick();
		idle();
		// rows: sets, timeouts, subs; each tap counts one and closes the popup
		views(popup(), Button.class).get(3).performClick();
		little.performClick();
		idle();
		views(popup(), Button.class).get(1).performClick();
		// Each count is padded to two places by %2d, so a zero reads as label + ": 0", which the
		// checks below rely on.
		assertEquals(String.format("%s:%2d\n%s:%2d\n%s:%2d", label(11), 1, label(12), 1, label(13), 0),
				little.getText().toString());

		little.performClick();
		idle();
		View p = popup();
		// The popup shows the same counts, padded the same way as " 1".
		assertEquals(" 1", beside(withText(p, label(302)), 1).getText().toString());
		assertEquals(" 1", beside(withText(p, label(301)), 1).getText().toString());

		// "--" stops at zero and records nothing there: green timeouts, then red subs
		views(p, Button.class).get(2).performClick();
		// Counted after timeouts reach zero, so the further "--" taps below must add no action.
		int actions = DataMatch.getInstance().getCurrentSet().getActions().size();
		little.performClick();
		idle();
		views(popup(), Button.class).get(2).performClick();
		TextView red = beside(withText(record(), DataMatch.getInstance().getRedName()), 1);
		red.performClick();
		idle();
		// Index 4 is the subs "--" on the red side, whose subs are already 0.
		views(popup(), Button.class).get(4).performClick();
		assertEquals(actions, DataMatch.getInstance().getCurrentSet().getActions().size());
		assertTrue(little.getText().toString().contains(label(12) + ": 0"));
		assertTrue(red.getText().toString().contains(label(13) + ": 0"));
	}

	@Test
	public void benchAddsAPlayerWithAPhotoFromTheCameraInTheChooser() throws Exception {
		a = TestSupport.startPastIntro();
		click(record(), label(14));
		View p = popup();
		click(p, label(206));
		click(p, "Use picture on device");
		// "Use picture on device" starts an activity for a result; its intent is captured so the
		// test can answer it.
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		// the camera app answers with a bitmap and no URI
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		idle();
		// The third edit field is filled with "7" before the player is added.
		views(p, EditText.class).get(2).setText("7");
		click(p, label(217));
		// The roster's first player keeps the camera's 40 x 30 bitmap, so its width is 40.
		assertEquals(40, DataMatch.getInstance().getCurrentSet().getRoster().get(0).getBitmap(a).getWidth());
	}

	@Test
	public void bottomMenuTakesANote() throws Exception {
		a = TestSupport.startPastIntro();
		// The behavior is switched on, then the tabs are switched away and back so the Record tab
		// is built again with it.
		DataBehaviors.getInstance().getBehavior("POPUP_WHITE_BUTTON_RULE").setActive(true);
		TestSupport.tab(a, 1);
		TestSupport.tab(a, 0);
		// the control row gives way to the menu button beside the point buttons
		assertNull(withText(record(), label(DataLabels.END_MATCH)));
		// Two places after the green point button sits the menu button that opens a list popup.
		beside(pointButton(false), 2).performClick();
		idle();
		ListView lv = views(popup(), ListView.class).get(0);
		int take = 0;
		// Scans the list for label 37; with no match getItem runs past the end and the test fails.
		while (!label(37).equals(lv.getAdapter().getItem(take)))
			take++;
		clickItem(lv, take);
		View p = popup();
		assertTrue(p instanceof PopupNoteTaker);
		views(p, EditText.class).get(0).setText("Libero hurt");
		// Label 405 stores the note as the set's current action, whose text is the note.
		click(p, label(405));
		Action last = DataMatch.getInstance().getCurrentSet().getCurrentAction();
		assertTrue(last instanceof ActionNote);
		assertEquals("Libero hurt", last.toString());
	}

	@Test
	public void endSetThenEndMatch() throws Exception {
		a = TestSupport.startPastIntro();
		pointButton(false).performClick();
		click(record(), label(DataLabels.END_SET));
		answerYes();
		// END_SET, once confirmed, sets the Record score back to 0 for the new set.
		assertEquals("0", score(false));
		TextView little = beside(withText(record(), DataMatch.getInstance().getGreenName()), -1);
		// The stats box then counts one set won by green.
		assertTrue(little.getText().toString().startsWith(label(11) + ": 1"));

		pointButton(true).performClick();
		click(record(), label(DataLabels.END_MATCH));
		answerYes();
		assertTrue(DataMatch.getInstance().getMatchOver());
		// One set ended by END_SET and the set ended with the match make two completed sets.
		assertEquals(2, DataMatch.getInstance().getCompletedSets().size());
		String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		DataMatch dm = DataMatch.getInstance();
		assertTrue(msg, msg.startsWith("Match data saved as " + dm.getGreenName() + " vs " + dm.getRedName() + " on "));
		assertTrue(dm.getIsSaved());
	}

	@Test
	public void scoreTabFollowsPointsAndStartsANewSet() throws Exception {
		a = TestSupport.startPastIntro();
		pointButton(false).performClick();
		pointButton(false).performClick();
		TestSupport.tab(a, 1);
		View s = a.findViewById(R.id.bigscorelinearlayout);
		java.util.List<FontFitTextView> big = views(s, FontFitTextView.class);
		// The big score views run green then red, showing the two green points from the Record
		// tab.
		assertEquals("2", big.get(0).getText().toString());
		assertEquals("0", big.get(1).getText().toString());
		click(s, label(1) + " " + DataMatch.getInstance().getRedName());
		assertEquals("1", big.get(1).getText().toString());

		// END_SET on the Score tab needs no confirmation here: the scores reset and green, ahead 2
		// to 1, is credited one set.
		click(s, label(DataLabels.END_SET));
		assertEquals("0", big.get(0).getText().toString());
		assertEquals("0", big.get(1).getText().toString());
		assertEquals(1, DataMatch.getInstance().getGreenSets());
		TestSupport.tab(a, 0);
		// The Record tab follows the new set too.
		assertEquals("0", score(false));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pointButtonsFitTheirText() throws Exception {
		a = TestSupport.startPastIntro();
		// A long red name, then a tab round trip so the point buttons are built again with it.
		DataMatch.getInstance().setRedTeamName("The-Longest-Team-Name-Anyone-Has-Chosen");
		TestSupport.tab(a, 1);
		TestSupport.tab(a, 0);
		TextView green = pointButton(false), red = pointButton(true);
		View screen = a.getWindow().getDecorView();
		// Drawing the whole window under native graphics runs layout and text sizing, so the sizes
		// read below are real.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		// a short name grows past the 14 sp it starts at, a long one shrinks; both fit
		assertTrue(green.getTextSize() > 14f);
		assertTrue(red.getTextSize() < green.getTextSize());
		for (TextView t : new TextView[] {green, red})
			assertTrue(t.getLayout().getHeight() <= t.getHeight() - t.getPaddingTop() - t.getPaddingBottom());
	}

	@Test
	public void adNoticeShowsOnceWhenUnpaidAndTheAppIsOld() throws Exception {
		a = TestSupport.start();
		click(record(), label(DataLabels.CONTINUE));
		File first = new File(a.getFilesDir(), "vbfirstuse");
		// 200L makes the product a long: 200 days is 17,280,000,000 ms, more than an int holds.
		// The first-use file is backdated by that much.
		assertTrue(first.setLastModified(System.currentTimeMillis() - 200L * 24 * 3600 * 1000));

		// paid: no notice
		TestSupport.reset();
		// The paid flag is set after reset and before the activity is built, so this start sees
		// it.
		DataPurchased.getInstance().setNoAd(true);
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(withText(record(), label(DataLabels.BANNER_ADS)));

		// restart runs reset again, and the notice shows, so the paid flag no longer holds.
		restart();
		assertNotNull(withText(record(), label(DataLabels.BANNER_ADS)));
		assertNull(withText(record(), label(DataLabels.END_MATCH)));
		// CONTINUE dismisses the notice and the control row comes in.
		click(record(), label(DataLabels.CONTINUE));
		assertNull(withText(record(), label(DataLabels.BANNER_ADS)));
		assertNotNull(withText(record(), label(DataLabels.END_MATCH)));
		TestSupport.tab(a, 1);
		TestSupport.tab(a, 0);
		// After a tab round trip the notice does not come back.
		assertNull(withText(record(), label(DataLabels.BANNER_ADS)));
		assertNotNull(withText(record(), label(DataLabels.END_MATCH)));
	}
}
