/*
 * Drives the File tab (tab index 4) of a started MainActivity through its UI, then checks the list
 * rows, toasts, dialogs and the DataMatch singleton. Data files are written straight into the
 * app's files directory as gzip-packed JSON, and the tests tap rows, dialog buttons and popups
 * found under the window's decor view. After each tap the main looper is run through
 * TestSupport.idle. One test serves files from a loopback HttpServer held in a field. Tests that
 * call wifi run AsyncTasks inline, and tearDown undoes both the server and the executor change so
 * neither carries into the next test.
 */
package com.privavio.vb;

import static com.privavio.vb.TestSupport.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The File tab's jobs, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FileTabTest {
	/**
	 * Set only by importsFromAURL; stays null in every other test, which is why tearDown checks it
	 * before stopping.
	 */
	private HttpServer server;

	@After
	public void tearDown() {
		// Passing null drops the inline executor that wifi installs.
		ShadowPausedAsyncTask.overrideExecutor(null);
		if (server != null)
			server.stop(0);
	}

	private static View root(Activity a) {
		// The decor view holds the whole window, so view searches from it reach the tab content as
		// well as the action bar.
		return a.getWindow().getDecorView();
	}

	/** A data file as another device or an older save left it. */
	private static void writeData(Activity a, String name, String json) throws Exception {
		// Writes the file directly rather than through the app's save, so a test can give any name
		// and any JSON, including an almost empty "{}".
		GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(new File(a.getFilesDir(), name)));
		out.write(json.getBytes("UTF-8"));
		out.close();
	}

	private static byte[] bytes(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies in 4096-byte chunks until read reports the end of the stream.
		for (int n; (n = in.read(buf)) > 0; )
			b.write(buf, 0, n);
		in.close();
		return b.toByteArray();
	}

	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		// Reads through the adapter, so section header rows are included. String.valueOf turns
		// each item, whatever its type, into text for prefix matching.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(String.valueOf(lv.getAdapter().getItem(i)));
		return out;
	}

	/** The rows of the File tab's list. */
	private static List<String> rows(Activity a) {
		return rows(TestSupport.views(root(a), ListView.class).get(0));
	}

	/** Taps the first row of lv that starts with text. */
	private static void tap(ListView lv, String text) {
		// Matches by prefix because entry rows carry a formatted date after the team names. Only
		// the first matching row is tapped.
		List<String> r = rows(lv);
		for (int i = 0; i < r.size(); i++) {
			if (r.get(i).startsWith(text)) {
				TestSupport.clickItem(lv, i);
				return;
			}
		}
		// The message lists every row, so a failed lookup shows what the list actually held.
		throw new AssertionError("no row " + text + " in " + r);
	}

	private static void tapRow(Activity a, String text) {
		tap(TestSupport.views(root(a), ListView.class).get(0), text);
	}

	private static void answer(int which) {
		// which is one of the AlertDialog BUTTON_ constants. Idling afterwards lets any work the
		// answer posts finish before the test checks state.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		TestSupport.idle();
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Picks text in the Record tab's menu. */
	private static void menu(Activity a, String text) {
		for (Button b : TestSupport.views(root(a), Button.class)) {
			// The menu button is picked as the first Button, in view order, with empty text and a
			// click listener. Its popup's first ListView then receives the tap.
			if (b.getText().length() == 0 && b.hasOnClickListeners()) {
				b.performClick();
				TestSupport.idle();
				tap(TestSupport.views(popup().getContentView(), ListView.class).get(0), text);
				return;
			}
		}
		throw new AssertionError("no menu button");
	}

	private static void point(Activity a) {
		// Taps the button whose text is label 1 followed by " GreenTeam", adding one to that
		// side's score.
		TestSupport.click(root(a), label(1) + " GreenTeam");
	}

	private static DataPlayer seven() {
		// Jersey 7 is what loadsARosterAndRestoresABackup later checks after loading the roster
		// back.
		DataPlayer p = new DataPlayer("p7");
		p.setJerseyNumber(7);
		DataMatch.getInstance().getCurrentSet().addPlayer(p);
		return p;
	}

	/** Types url into the File tab's import and taps Import; runOne leaves the looper to the caller. */
	private static void importURL(Activity a, String url, boolean runOne) {
		TestSupport.click(root(a), label(782));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		TestSupport.views(d.getWindow().getDecorView(), EditText.class).get(0).setText(url);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// With runOne, main-looper tasks run one at a time, at most 20, until the latest dialog is
		// a ProgressDialog. The caller can then read its first message before the rest of the
		// import runs.
		if (runOne) {
			for (int i = 0; i < 20 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++)
				shadowOf(Looper.getMainLooper()).runOneTask();
		} else
			TestSupport.idle();
	}

	/** Device state FileGetter checks: a Wi-Fi network, connected or not. */
	private static void wifi(Activity a, boolean connected) {
		// Background work now runs in the calling thread, so a download has finished once the
		// looper is idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo ni : cm.getAllNetworkInfo()) {
			// Each network's type name is forced to "WIFI" by reflection; its state is then set
			// connected or disconnected.
			ReflectionHelpers.setField(ni, "mTypeName", "WIFI");
			shadowOf(ni).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		}
	}

	@Test
	public void savesFromTheMenuAtEndOfMatchAndBacksUpDuringPlay() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		DataBehaviors.getInstance().getBehavior("POPUP_WHITE_BUTTON_RULE").setActive(true);
		// These two settings are changed before any point is scored, so the two points below drive
		// the backup rotation checked afterwards.
		DataBackups.getInstance(a).freq = 1;
		DataBackups.getInstance(a).keep = 2;
		writeData(a, "autobackup_A_B_20200101-000000.jgz", "{}");
		writeData(a, "autobackup_A_B_20200102-000000.jgz", "{}");
		TestSupport.tab(a, 4);
		TestSupport.tab(a, 0);

		point(a);
		point(a);
		List<String> names = Arrays.asList(a.getFilesDir().list());
		assertFalse(names.contains("autobackup_A_B_20200101-000000.jgz"));
		assertTrue(names.contains("autobackup_A_B_20200102-000000.jgz"));
		assertEquals(2, FragmentFile.files(a, FragmentFile.BACKUP).size());
		assertEquals(1, FragmentFile.read(FragmentFile.files(a, FragmentFile.BACKUP).get(0))
				.getJSONObject("currentSet").getJSONArray("undo").length());

		menu(a, label(764));
		assertTrue(DataMatch.getInstance().getIsSaved());
		// files(a, null) lists the saved match files; the first one should carry the two team
		// names.
		File saved = FragmentFile.files(a, null).get(0);
		assertTrue(saved.getName().startsWith("GreenTeam_RedTeam_"));

		menu(a, label(2));
		answer(AlertDialog.BUTTON_POSITIVE);
		String said = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(said, said.startsWith("Match data saved as GreenTeam vs RedTeam on "));
		assertEquals(1, FragmentFile.read(FragmentFile.files(a, null).get(0)).getJSONArray("completedSets").length());
	}

	@Test
	public void listsNewestFirstWithBackupsApartAndFilters() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		writeData(a, "Eagles_Hawks_20240301-100000.jgz", "{}");
		writeData(a, "Owls_Hawks_20240305-100000.jgz",
				"{\"currentSet\":{\"players\":{\"p1\":{\"firstName\":\"Ann\",\"lastName\":\"Lee\"}}}}");
		writeData(a, "ROS::TER_Eagles_20240302-100000.jgz", "{}");
		writeData(a, "autobackup_Eagles_Hawks_20240306-100000.jgz", "{}");
		TestSupport.tab(a, 4);
		// Header labels for the match, roster and backup sections, in the order the list shows
		// them.
		String files = label(819), rosters = label(811), backups = label(810);
		// Each date comes from the file name's timestamp, e.g. 20240305-100000 becomes "Mar 5,
		// 2024 10:00 AM". Owls (Mar 5) lists above Eagles (Mar 1) because entries run newest
		// first.
		String owls = "Owls vs Hawks    Mar 5, 2024 10:00 AM", eagles = "Eagles vs Hawks    Mar 1, 2024 10:00 AM";
		// The "ROS::TER_" prefix becomes a "Roster:" row and "autobackup_" a "Backup:" row, each
		// in its own section.
		String roster = "Roster: Eagles    Mar 2, 2024 10:00 AM", backup = "Backup: Eagles vs Hawks    Mar 6, 2024 10:00 AM";
		assertEquals(Arrays.asList(files, owls, eagles, rosters, roster, backups, backup), rows(a).subList(0, 7));

		TestSupport.click(root(a), label(761));
		List<ListView> lists = TestSupport.views(popup().getContentView(), ListView.class);
		// The filter popup holds two lists: the first picks a filter kind, the second the value.
		// Picking "Eagles" drops the Owls match while the Eagles roster and backup rows stay.
		tap(lists.get(0), label(765));
		tap(lists.get(1), "Eagles");
		assertEquals(Arrays.asList(files, eagles, rosters, roster, backups, backup), rows(a).subList(0, 6));

		TestSupport.click(root(a), label(761));
		View filter = popup().getContentView();
		tap(TestSupport.views(filter, ListView.class).get(0), label(758));
		EditText typed = TestSupport.views(filter, EditText.class).get(0);
		typed.setText("ann");
		// The editor action submits the typed text. Only the Owls file, whose players include Ann,
		// stays in the match section. The roster section empties, and the backup row remains.
		typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
		TestSupport.idle();
		assertEquals(Arrays.asList(files, owls, rosters, backups, backup), rows(a).subList(0, 5));
	}

	@Test
	public void loadsInPlaceThenAppends() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		DataMatch dm = DataMatch.getInstance();
		seven();
		point(a);
		point(a);
		// Saves the match with a score of 2, so the neutral answer below can clear it back to 0.
		FragmentFile.saveTheData(a);
		TestSupport.tab(a, 4);
		TestSupport.click(root(a), label(770));
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(0, dm.getCurrentSet().getGreenScore());

		tapRow(a, "GreenTeam vs RedTeam");
		// The positive answer loads the file in place, bringing the score of 2 back into the
		// current set.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, dm.getCurrentSet().getGreenScore());
		TestSupport.tab(a, 0);
		// Returning to tab 0 raises a dialog with label 34, and the negative answer dismisses it.
		assertEquals(label(34), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(AlertDialog.BUTTON_NEGATIVE);

		TestSupport.tab(a, 4);
		tapRow(a, "GreenTeam vs RedTeam");
		// The neutral answer appends instead. The file becomes one completed set with score 2, and
		// the player list still holds only one player.
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(1, dm.getCompletedSets().size());
		assertEquals(2, dm.getCompletedSets().get(0).getGreenScore());
		assertEquals(1, dm.allPlayers(false).size());
	}

	@Test
	public void loadsARosterAndRestoresABackup() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		DataMatch dm = DataMatch.getInstance();
		seven();
		// Saves under a "ROS::TER_" name, so the file lists as a roster row.
		FragmentFile.saveTheData(a, "ROS::TER_GreenTeam_20240101-000000.jgz", false);
		point(a);
		point(a);
		TestSupport.tab(a, 4);
		TestSupport.click(root(a), label(770));
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(0, dm.getCurrentSet().getRoster().size());

		// The roster is loaded twice, yet it ends with one player: loading it again adds no
		// duplicate.
		for (int i = 0; i < 2; i++) {
			tapRow(a, label(768) + ": GreenTeam");
			answer(AlertDialog.BUTTON_POSITIVE);
		}
		assertEquals(1, dm.getCurrentSet().getRoster().size());
		assertEquals(7, dm.getCurrentSet().getRoster().get(0).getJerseyNumber());

		tapRow(a, label(767) + ": GreenTeam vs RedTeam");
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, dm.getCurrentSet().getGreenScore());
	}

	@Test
	public void clearsKeepingTheRosterOrAllAndShowsHistory() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		DataMatch dm = DataMatch.getInstance();
		seven();
		point(a);
		TestSupport.tab(a, 4);
		TestSupport.click(root(a), label(770));
		// The positive answer clears the score but keeps the roster. The neutral answer below
		// clears the roster too.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, dm.getCurrentSet().getGreenScore());
		assertEquals(1, dm.getCurrentSet().getRoster().size());

		TestSupport.click(root(a), label(770));
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(0, dm.getCurrentSet().getRoster().size());
		List<String> r = rows(a);
		// Finds the history header; the two rows after it end with labels 777 and 776 after the
		// two clears.
		int h = r.indexOf(label(3200));
		assertTrue(r.get(h + 1), r.get(h + 1).endsWith(label(777)));
		assertTrue(r.get(h + 2), r.get(h + 2).endsWith(label(776)));
	}

	@Test
	public void importsFromAURL() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		final Map<String, byte[]> served = new HashMap<String, byte[]>();
		served.put("/", "ok\n".getBytes());
		served.put("/Eagles_Hawks_20240301-100000.jgz", TestSupport.gz("{}"));
		served.put("/mine.bdef", bytes(a.getAssets().open("system.bdef")));
		served.put("/mine_colo.xml", bytes(a.getResources().openRawResource(R.raw.colors)));
		served.put("/mine_lang.xml", bytes(a.getResources().openRawResource(R.raw.lstrings)));
		served.put("/mine_repo.xml", bytes(a.getResources().openRawResource(R.raw.tables)));
		served.put("/bad.jgz", "not packed".getBytes());
		served.put("/notes.txt", "hello".getBytes());
		// Port 0 makes the server take any free loopback port; base is built from the one it got.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] b = served.get(ex.getRequestURI().getPath());
			// Paths missing from served, such as "/gone.bdef", get a 404 with no body (length -1).
			ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
			if (b != null)
				ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		wifi(a, true);
		TestSupport.tab(a, 4);
		int colorSets = DataColors.getInstance().getColorSets().size();

		// Each case pairs a path with the label number whose text the import's toast must show.
		String[][] cases = {{"/Eagles_Hawks_20240301-100000.jgz", "915"}, {"/mine.bdef", "918"}, {"/mine_colo.xml", "920"},
				{"/mine_lang.xml", "921"}, {"/mine_repo.xml", "919"}, {"/bad.jgz", "917"}, {"/notes.txt", "922"}, {"/gone.bdef", "902"}};
		for (String[] c : cases) {
			importURL(a, base + c[0], false);
			assertEquals(c[0], label(Integer.parseInt(c[1])), ShadowToast.getTextOfLatestToast());
		}
		importURL(a, "not a url", false);
		assertEquals(label(913), ShadowToast.getTextOfLatestToast());

		// After the loop, the imported match is the first entry row, the unpacked "bad.jgz" is not
		// kept, and the "mine" button set exists. The colour set count has also doubled.
		assertTrue(rows(a).get(1).startsWith("Eagles vs Hawks"));
		assertFalse(new File(a.getFilesDir(), "bad.jgz").exists());
		assertTrue(DataButtons.getInstance().getSetNames().contains("mine"));
		assertEquals(colorSets * 2, DataColors.getInstance().getColorSets().size());
	}

	@Test
	public void importShowsTheDownloadMessagesAsText() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		wifi(a, false);
		TestSupport.tab(a, 4);
		// Port 9 with Wi-Fi disconnected. runOne stops at the progress dialog, so its first
		// message can be checked before the download is tried.
		importURL(a, "http://127.0.0.1:9/x.jgz", true);
		ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(label(904) + " http://127.0.0.1:9/x.jgz", shadowOf(d).getMessage().toString());
		TestSupport.idle();
		assertEquals(label(901), shadowOf(d).getMessage().toString());
		assertEquals(label(902), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsSaveOnlyRosterIsListed() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		TestSupport.tab(a, 5);
		ListView settings = TestSupport.views(root(a), ListView.class).get(0);
		// Opens the first entry of the Settings list, whose view offers "Save Only Roster".
		TestSupport.clickItem(settings, 0);
		TestSupport.click(root(a), "Save Only Roster");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Roster saved for GreenTeam on "));
		TestSupport.tab(a, 4);
		// The roster saved from Settings lists in the File tab as a roster row for GreenTeam.
		assertTrue(rows(a).get(2).startsWith(label(768) + ": GreenTeam"));
	}
}
