/*
 * Exercises the Players and Positions screens under the Settings tab. settings() opens an entry of
 * the tab's list and returns the first view of the wanted class. The player helpers then work
 * through each screen's popup (mPW) and read the result from the current set's roster. setUp
 * clears the match before each test, so the roster starts empty, which addPlayer's one-item list
 * check relies on. The last three tests build DataPlayer, DataSet and PlayingPositions objects
 * directly, with no screen.
 */
package com.privavio.vb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.privavio.vb.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Issue 4, Settings > Players and Settings > Positions, driven from MainActivity's Settings tab,
 * then the rules those screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersPositionsTest {
	/**
	 * Index 5 is the Settings tab, the sixth, as MainActivityTest shows.
	 */
	private static final int SETTINGS_TAB = 5;
	private MainActivity act;

	/** Opens entry `position` of the Settings tab's list and gives the subview shown. */
	static <T extends View> T settings(Activity a, int position, Class<T> c) {
		tab(a, SETTINGS_TAB);
		View root = a.getWindow().getDecorView();
		clickItem(views(root, ListView.class).get(0), position);
		// The decor view is read again after the click, so the subview that replaced the list is
		// searched.
		return views(a.getWindow().getDecorView(), c).get(0);
	}

	// ---- Settings > Players --------------------------------------------------------------------

	@Before
	public void setUp() throws Exception {
		// start() comes from TestSupport through the static import.
		act = start();
		DataMatch.getInstance().clear(false);
	}

	private LayoutConfigPlayers players() {
		return settings(act, 0, LayoutConfigPlayers.class);
	}

	/** Fills the popup's first name, last name and number fields and saves. */
	private void fillAndSave(View popup, String first, String last, String number) {
		// The popup's fields are expected in this order: first name, last name, number.
		List<EditText> fields = views(popup, EditText.class);
		fields.get(0).setText(first);
		fields.get(1).setText(last);
		fields.get(2).setText(number);
		// "Create" for a new player, "Save" for one being edited
		String save = label(217);
		for (TextView tv : views(popup, TextView.class))
			if (tv.getText().toString().equals(label(218))) save = label(218);
		click(popup, save);
	}

	private DataPlayer addPlayer(LayoutConfigPlayers lcp, String first, String last, String number) {
		click(lcp, "Add A Player");
		fillAndSave(lcp.mPW.getContentView(), first, last, number);
		// Looked up by jersey number, so this gives null if the save did not add a player.
		return findPlayer(Integer.parseInt(number));
	}

	private static DataPlayer findPlayer(int number) {
		for (DataPlayer p : DataMatch.getInstance().getCurrentSet().getRoster())
			if (p.getJerseyNumber() == number) return p;
		return null;
	}

	/** Taps the player's row in the list and gives the edit popup. */
	private View openRow(LayoutConfigPlayers lcp, DataPlayer p) {
		ListView lv = views(lcp, ListView.class).get(0);
		// List positions count header rows, so the roster index is shifted by the number of
		// headers.
		clickItem(lv, lcp.roster.indexOf(p) + lv.getHeaderViewsCount());
		assertTrue(lcp.mPW.isShowing());
		return lcp.mPW.getContentView();
	}

	@Test
	public void addPlayer() {
		LayoutConfigPlayers lcp = players();
		DataPlayer p = addPlayer(lcp, "Ann", "Lee", "7");
		assertNotNull(p);
		assertFalse(p.getIsNoOne());
		assertEquals("Ann Lee", p.getName());
		assertFalse(lcp.mPW.isShowing());
		assertEquals(Arrays.asList(p), lcp.roster);
		// a second player gets its own id
		assertFalse(p.getId().equals(addPlayer(lcp, "Bo", "Ng", "8").getId()));
	}

	@Test
	public void editPlayer() {
		LayoutConfigPlayers lcp = players();
		DataPlayer p = addPlayer(lcp, "Ann", "Lee", "7");
		View popup = openRow(lcp, p);
		assertEquals("Lee", views(popup, EditText.class).get(1).getText().toString());
		fillAndSave(popup, "Ann", "Park", "12");
		// Editing the number keeps the same object, and the roster still holds one player, so an
		// edit never adds a second.
		assertSame(p, findPlayer(12));
		assertEquals("Park", p.getLastName());
		assertEquals(1, DataMatch.getInstance().getCurrentSet().getRoster().size());
	}

	@Test
	public void deletePlayer() {
		LayoutConfigPlayers lcp = players();
		DataPlayer p = addPlayer(lcp, "Ann", "Lee", "7");
		// The button labelled 220 in the edit popup deletes the player from both the set's roster
		// and the screen's list.
		click(openRow(lcp, p), label(220));
		assertTrue(DataMatch.getInstance().getCurrentSet().getRoster().isEmpty());
		assertTrue(lcp.roster.isEmpty());
	}

	@Test
	public void liberoAndSetter() {
		LayoutConfigPlayers lcp = players();
		click(lcp, "Add A Player");
		View popup = lcp.mPW.getContentView();
		// Label 212 in a new player's popup gives the Libero role, as the checks below show.
		click(popup, label(212));
		fillAndSave(popup, "Li", "Bero", "3");
		DataPlayer libero = findPlayer(3);
		assertTrue(libero.isLibero());
		assertFalse(libero.isSetter());

		popup = openRow(lcp, libero);
		// Label 213 makes the player a setter and drops the Libero role.
		click(popup, label(213));
		// front row Left, back row Right: the labels repeat NA, so take the front/back buttons by place
		ArrayList<TextView> left = new ArrayList<>(), right = new ArrayList<>();
		for (TextView tv : views(popup, TextView.class)) {
			if (tv.getText().toString().equals(label(214))) left.add(tv);
			if (tv.getText().toString().equals(label(216))) right.add(tv);
		}
		left.get(0).performClick();
		right.get(1).performClick();
		fillAndSave(popup, "Li", "Bero", "3");
		assertTrue(libero.isSetter());
		assertFalse(libero.isLibero());
		assertEquals("Left", libero.getFrontRowPos());
		assertEquals("Right", libero.getBackRowPos());
	}

	@Test
	public void colour() throws Exception {
		LayoutConfigPlayers lcp = players();
		DataPlayer p = addPlayer(lcp, "Ann", "Lee", "7");
		int base = DataColors.getInstance().getAColor("POSITION_COLOR").getColor();
		// A new player takes the position colour until its sliders are moved.
		assertEquals(base, p.getColor());

		View popup = openRow(lcp, p);
		List<SeekBar> bars = views(popup, SeekBar.class);
		bars.get(0).setProgress(10);
		bars.get(1).setProgress(20);
		bars.get(2).setProgress(30);
		fillAndSave(popup, "Ann", "Lee", "7");
		// The three sliders are red, green and blue in that order: 10, 20 and 30 give
		// Color.rgb(10, 20, 30).
		assertEquals(Color.rgb(10, 20, 30), p.getColor());

		// the colour button puts the sliders back to the position colour, stored as -1
		popup = openRow(lcp, p);
		click(popup, label(207));
		fillAndSave(popup, "Ann", "Lee", "7");
		assertEquals(base, p.getColor());
		// The reset is kept in JSON as a red value of -1.
		assertEquals(-1, p.toJSON().getInt("red"));
	}

	@Test
	public void photoFromCamera() {
		// a camera app that can take the picture
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "camera.app";
		ri.activityInfo.name = "camera.app.Take";
		// Registered before the screen opens, so the package manager resolves the capture intent
		// to this activity.
		shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ri);

		LayoutConfigPlayers lcp = players();
		DataPlayer p = addPlayer(lcp, "Ann", "Lee", "7");
		assertNull(p.getBitmap(act));
		View popup = openRow(lcp, p);
		click(popup, label(206));
		click(popup, "Take new Picture");
		Intent asked = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());

		Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		// The picture comes back as a Bitmap in the "data" extra, and the save that follows stores
		// it at its 40-pixel width.
		shadowOf(act).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		idle();
		fillAndSave(popup, "Ann", "Lee", "7");
		Bitmap got = p.getBitmap(act);
		assertNotNull(got);
		assertEquals(40, got.getWidth());

		// the camera offered inside the gallery chooser answers the same way, with no URI
		popup = openRow(lcp, p);
		click(popup, label(206));
		click(popup, "Use picture on device");
		asked = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, asked.getAction());
		shadowOf(act).receiveResult(asked, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)));
		idle();
		fillAndSave(popup, "Ann", "Lee", "7");
		assertEquals(20, p.getBitmap(act).getWidth());
	}

	// ---- Settings > Positions ------------------------------------------------------------------

	private LayoutConfigPositions positions() {
		// Entry 2 of the Settings list opens the Positions screen.
		return settings(act, 2, LayoutConfigPositions.class);
	}

	/** Adds a position through the popup, its row raised twice and its column once. */
	private static void addPositionAtRow2Col1(LayoutConfigPositions lcp) {
		click(lcp, "Add Position to end of rotation");
		View popup = lcp.mPW.getContentView();
		ArrayList<TextView> ups = new ArrayList<>();
		for (TextView tv : views(popup, TextView.class))
			if (tv.getText().toString().equals("++")) ups.add(tv);
		// The first "++" raises the row and the second raises the column. From the "2 person"
		// preset this yields row 2, column 1, as addPosition checks.
		ups.get(0).performClick();
		ups.get(0).performClick();
		ups.get(1).performClick();
		click(popup, "Add Playing Position");
	}

	private static ArrayList<DataPosition> court() {
		return DataMatch.getInstance().getPlayingPositions().getPositions();
	}

	/** The grid's buttons, one per position, as their texts. */
	private static int gridButtons(View lcp) {
		int n = 0;
		for (TextView tv : views(lcp, TextView.class))
			if (tv.getText().toString().startsWith("Rotation:")) n++;
		return n;
	}

	@Test
	public void presets() {
		LayoutConfigPositions lcp = positions();
		click(lcp, "2 person");
		assertEquals(2, court().size());
		assertEquals(2, gridButtons(lcp));
		// In the two-person preset the second position is the server.
		assertTrue(court().get(1).getIsServer());

		click(lcp, "6 person\nstandard");
		assertEquals(6, court().size());
		assertEquals(6, gridButtons(lcp));
		DataPosition server = court().get(3);
		// In the standard preset the server is position 3: back row, row 2, column 3.
		assertTrue(server.getIsServer() && server.getRow() == 2 && server.getCol() == 3 && server.isBack());

		click(lcp, "6 person\nreversed");
		assertEquals(6, court().size());
		// The reversed preset puts row 2 in front and the server in row 1.
		assertEquals(2, court().get(0).getRow());
		assertTrue(court().get(0).isFront());
		assertTrue(court().get(3).getIsServer() && court().get(3).getRow() == 1);
	}

	@Test
	public void addPosition() {
		LayoutConfigPositions lcp = positions();
		click(lcp, "2 person");
		addPositionAtRow2Col1(lcp);
		assertEquals(3, court().size());
		assertEquals(2, court().get(2).getRow());
		assertEquals(1, court().get(2).getCol());
		assertEquals(3, gridButtons(lcp));

		// the same spot again is refused with a notice
		addPositionAtRow2Col1(lcp);
		assertEquals(3, court().size());
		// A position at a spot already taken is not added, and an alert dialog is shown instead.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void deleteLast() {
		LayoutConfigPositions lcp = positions();
		click(lcp, "6 person\nstandard");
		DataPosition fifth = court().get(4);
		click(lcp, "Delete Last Rotation Position");
		assertEquals(5, court().size());
		// Only the last position is removed, and the earlier ones stay the same objects.
		assertSame(fifth, court().get(4));
		assertEquals(5, gridButtons(lcp));
	}

	// ---- rules ---------------------------------------------------------------------------------

	@Test
	public void jsonRoundTripKeepsFieldsAndImage() throws Exception {
		DataPlayer p = new DataPlayer();
		p.setFirstName("Ann");
		p.setLastName("Lee");
		p.setJerseyNumber(7);
		p.setRole("Libero");
		p.setFrontRowPos("Center");
		// A null back-row position comes back as "NA" after the round trip.
		p.setBackRowPos(null);
		p.setRed(1);
		p.setGreen(2);
		p.setBlue(3);
		Bitmap shot = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		p.setImage(shot);
		p.setImageURI(null);

		// Saved alongside a blank DataPlayer, the result has one top-level key.
		JSONObject saved = DataSet.rosterToJSON(new ArrayList<>(Arrays.asList(p, new DataPlayer())));
		assertEquals(1, saved.length());
		// Parsed again from the text, so only what the JSON carries survives, including the image,
		// with no URI.
		DataPlayer q = new DataSet().rosterFromJSON(new JSONObject(saved.toString())).get(0);
		assertEquals(p.getId(), q.getId());
		assertEquals("Ann Lee", q.getName());
		assertEquals(7, q.getJerseyNumber());
		assertTrue(q.isLibero());
		assertEquals("Center", q.getFrontRowPos());
		assertEquals("NA", q.getBackRowPos());
		assertEquals(Color.rgb(1, 2, 3), q.getColor());
		assertFalse(q.getIsNoOne());
		assertEquals(20, q.getBitmap(act).getWidth());

		q.removeImage();
		// removeImage leaves getBitmap returning null.
		assertNull(q.getBitmap(act));
	}

	@Test
	public void sides() {
		PlayingPositions pp = new PlayingPositions();
		DataPosition a = new DataPosition(true, true, false, 1, 1);
		DataPosition b = new DataPosition(true, true, false, 1, 2);
		DataPosition c = new DataPosition(true, true, false, 1, 3);
		DataPosition d = new DataPosition(false, true, true, 2, 3);
		DataPosition e = new DataPosition(false, true, false, 2, 1);
		DataPosition off = new DataPosition(false, false, false, 2, 5);
		for (DataPosition dp : Arrays.asList(a, b, c, d, e, off))
			assertTrue(pp.addPosition(dp));
		// Positions in row 1 at columns 1, 2 and 3 read as left, centre and right.
		assertTrue(a.isLeft() && !a.isCenter() && !a.isRight());
		assertTrue(b.isCenter() && !b.isLeft() && !b.isRight());
		assertTrue(c.isRight() && !c.isCenter());
		// two in a row: no centre; an inactive position doesn't count
		assertTrue(d.isRight() && e.isLeft() && !d.isCenter() && !e.isCenter());

		// A second position at row 1, column 2 is refused, and the count stays at six.
		assertFalse(pp.addPosition(new DataPosition(true, true, false, 1, 2)));
		assertEquals(6, pp.getPositions().size());
		ArrayList<ArrayList<DataPosition>> rows = pp.positionsByRow();
		assertEquals(Arrays.asList(a, b, c), rows.get(0));
		// Rows come back in row order. Row 2 is sorted by column: e (1), d (3), then the inactive
		// one (5).
		assertEquals(Arrays.asList(e, d, off), rows.get(1));
	}

	@Test
	public void startersAreTheFirstRotationsFromSide() {
		DataPlayer[] six = new DataPlayer[6];
		for (int i = 0; i < 6; i++) {
			six[i] = new DataPlayer();
			six[i].setJerseyNumber(i + 1);
		}
		ArrayList<DataPlayer> first = new ArrayList<>(Arrays.asList(six));
		DataSet set = new DataSet();
		ActionRotation r1 = new ActionRotation(1, first);
		set.addGreenTeamScore().addItem(r1);
		// The second rotation starts where the first one ended. Both getRotation(true) and
		// getStarters still give the list the first rotation started from.
		set.addGreenTeamScore().addItem(new ActionRotation(1, r1.getRotateTo()));
		assertEquals(first, set.getRotation(true));
		assertEquals(first, set.getStarters());
	}
}
