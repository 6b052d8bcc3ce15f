package com.privavio.vb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.DbxClientV2;
import com.privavio.vb.stubs.DropboxStandIn;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Dropbox flow against the server stand-in on loopback, with the Dropbox app on the device.
 * Background work runs inline, so each tap has finished (and its result is shown) when the tap
 * returns.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
	private DropboxStandIn server;

	@Before
	public void setUp() throws Exception {
		server = DropboxStandIn.start();
		System.setProperty(DropboxClient.BASE_PROPERTY, server.getBase());
		PackageInfo dropboxApp = new PackageInfo();
		dropboxApp.packageName = "com.dropbox.android";
		// The package manager then reports the Dropbox app as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(dropboxApp);
		// AsyncTasks run on the calling thread. tearDown restores the normal executor for other
		// tests.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.overrideExecutor(null);
		// result is static and would carry a sign-in into the next test.
		AuthActivity.result = null;
		System.clearProperty(DropboxClient.BASE_PROPERTY);
		server.stop();
	}

	/** What the SDK's AuthActivity leaves when a sign-in has finished. */
	private static void signIn() {
		AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "token").putExtra("ACCESS_SECRET", "secret")
				.putExtra("UID", "42");
	}

	private static ActivityController<MainActivity> launch() throws Exception {
		// Shared state is reset and the stored version is matched to the running one before each
		// launch.
		TestSupport.reset();
		DataVersion.getInstance().versionNum = MainActivity.VERSION;
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Opens Settings entry menu, picks the first set of its list and returns that set's name. */
	private static String settings(Activity a, int menu) {
		// Index 5 is the Settings tab, and it is selected only when another tab is shown.
		if (a.getActionBar().getSelectedNavigationIndex() != 5)
			TestSupport.tab(a, 5);
		settingsList(a, menu);
		// After the menu entry, position 0 of the list now shown is the first set. It is either a
		// String or an object with getName.
		Object set = settingsList(a, 0);
		return set instanceof String ? (String) set : ReflectionHelpers.callInstanceMethod(set, "getName");
	}

	private static Object settingsList(Activity a, int position) {
		ListView lv = TestSupport.views(a.findViewById(R.id.settings_linear_layout), ListView.class).get(0);
		Object item = lv.getItemAtPosition(position);
		TestSupport.clickItem(lv, position);
		return item;
	}

	/** Taps the Dropbox button of the Settings view shown. */
	private static void sendToDropbox(Activity a) {
		ImageButton b = TestSupport.views(a.findViewById(R.id.settings_linear_layout), ImageButton.class).get(0);
		assertTrue(b.isEnabled());
		b.performClick();
		// Runs the queued main-thread work, so the upload's toast exists on return.
		TestSupport.idle();
	}

	/**
	 * The upload's toast names the file sent (starting with name and ending with ext), and the
	 * stand-in holds it with the bytes the app wrote to local (null: to a file of that name).
	 */
	private void assertUploaded(Activity a, String local, String name, String ext) throws Exception {
		String toast = ShadowToast.getTextOfLatestToast();
		String sent = toast.substring(0, toast.indexOf(" size "));
		assertTrue(sent, sent.startsWith(name) && sent.endsWith(ext));
		byte[] bytes = Files.readAllBytes(new File(a.getFilesDir(), local == null ? sent : local).toPath());
		assertArrayEquals(bytes, server.file("/" + sent));
	}

	@Test
	public void eachSettingsViewUploadsItsSet() throws Exception {
		signIn();
		Activity a = launch().get();
		// Buttons, Reports, Colors, Languages
		int[] menus = {1, 3, 6, 7};
		for (int menu : menus) {
			String set = settings(a, menu);
			sendToDropbox(a);
			// A Buttons set goes as .bdef, written first to TTeeMMpp.temp. The others go as .xml
			// from temp.xml.
			if (menu == 1)
				assertUploaded(a, "TTeeMMpp.temp", set, ".bdef");
			else
				assertUploaded(a, "temp.xml", set, ".xml");
			// Returning to the base list keeps the next menu position valid.
			TestSupport.click(a.findViewById(R.id.settings_linear_layout), "Return to Base Settings Screen");
		}
	}

	/** The backup screen (no menu entry opens it) puts the files in the directory the user names. */
	@Test
	public void backupGoesIntoTheNamedDirectory() throws Exception {
		signIn();
		MainActivity a = launch().get();
		byte[] match = TestSupport.gz("{}");
		Files.write(new File(a.getFilesDir(), "Eagles_Hawks_20240301-100000.jgz").toPath(), match);
		TestSupport.tab(a, 5);
		Object settings = a.getFragmentManager().findFragmentByTag(TestSupport.label(DataLabels.SET_TAB));
		// Subview 9 is reached by reflection, since no menu entry opens it.
		ReflectionHelpers.callInstanceMethod(settings, "doSubview", ReflectionHelpers.ClassParameter.from(int.class, 9));
		View root = a.findViewById(R.id.settings_linear_layout);
		TestSupport.click(root, "Backup");
		TestSupport.views(root, EditText.class).get(0).setText("Week1");
		TestSupport.click(root, "Backup Now");
		assertArrayEquals(match, server.file("/Week1/Eagles_Hawks_20240301-100000.jgz"));
	}

	@Test
	public void reportGoesToDropbox() throws Exception {
		signIn();
		MainActivity a = launch().get();
		DataMatch.getInstance().getCurrentSet().addGreenTeamScore();
		TestSupport.tab(a, 2);
		TestSupport.click(a.findViewById(android.R.id.content), TestSupport.label(607));
		TestSupport.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Dropbox");
		// An empty prefix accepts any .html name. local is null because the report is stored
		// locally under the name sent.
		assertUploaded(a, null, "", ".html");
	}

	/** Once a request has its result, a later resume (the user back in the app) sends nothing again. */
	private static void resumeAgainDoesNothing(ActivityController<MainActivity> c) {
		int toasts = ShadowToast.shownToastCount();
		// A pause and resume is what sends a waiting request, so an unchanged toast count means
		// nothing went out.
		c.pause().resume();
		TestSupport.idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	/**
	 * A match file and a colour set in Dropbox; the File tab lists them and imports the one picked,
	 * once.
	 */
	@Test
	public void fileTabListsDropboxAndImportsTheFilePicked() throws Exception {
		signIn();
		ActivityController<MainActivity> c = launch();
		MainActivity a = c.get();
		byte[] match = TestSupport.gz("{}");
		DbxClientV2 client = DropboxClient.getClient(a);
		client.files().uploadBuilder("/Eagles_Hawks_20240301-100000.jgz").uploadAndFinish(new ByteArrayInputStream(match));
		client.files().uploadBuilder("/Mine.xml").uploadAndFinish(a.getResources().openRawResource(R.raw.colors));
		AlertDialog list = dropboxList(a);
		ListView lv = list.getListView();
		assertEquals(2, lv.getCount());
		assertEquals("Eagles_Hawks_20240301-100000.jgz", lv.getItemAtPosition(0));
		assertEquals("Mine.xml", lv.getItemAtPosition(1));
		// Picking the match file, row 0, imports it into the files dir with the same bytes.
		TestSupport.clickItem(lv, 0);
		assertEquals(TestSupport.label(DataLabels.DATA_IM_SUCCESS), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(match, Files.readAllBytes(new File(a.getFilesDir(), "Eagles_Hawks_20240301-100000.jgz").toPath()));
		resumeAgainDoesNothing(c);
	}

	/** File tab: Import, then Dropbox; returns the list of Dropbox's files it shows. */
	private static AlertDialog dropboxList(Activity a) {
		TestSupport.tab(a, 4);
		TestSupport.click(a.findViewById(android.R.id.content), TestSupport.label(DataLabels.IIMPORT));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		TestSupport.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void notLinkedSignsInThenUploadsOnResume() throws Exception {
		ActivityController<MainActivity> c = launch();
		MainActivity a = c.get();
		String set = settings(a, 6);
		sendToDropbox(a);
		// Not yet linked: the tap starts the SDK's sign-in and shows no toast.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), started.getComponent().getClassName());
		assertNull(ShadowToast.getLatestToast());
		// The sign-in result exists by the time resume runs, and that resume sends the upload.
		signIn();
		c.pause().resume();
		TestSupport.idle();
		assertUploaded(a, "temp.xml", set, ".xml");
		resumeAgainDoesNothing(c);
	}

	@Test
	public void serverDownShowsErrorAndAppGoesOn() throws Exception {
		signIn();
		Activity a = launch().get();
		settings(a, 7);
		// The server stops after the set is chosen, so only the upload fails.
		server.stop();
		sendToDropbox(a);
		assertEquals("An error has occurred", ShadowToast.getTextOfLatestToast());
		// The progress dialog is gone after the error.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		View root = a.findViewById(R.id.settings_linear_layout);
		TestSupport.click(root, "Return to Base Settings Screen");
		// The base list comes back, showing the screen still works after the failure.
		assertEquals(ListView.class, TestSupport.views(root, ListView.class).get(0).getClass());
	}

	/** The server goes away after the listing: the download fails with a toast, nothing is imported. */
	@Test
	public void failedDownloadImportsNothing() throws Exception {
		signIn();
		MainActivity a = launch().get();
		DropboxClient.getClient(a).files().uploadBuilder("/Mine.xml").uploadAndFinish(a.getResources().openRawResource(R.raw.colors));
		int colorSets = DataColors.getInstance().getColorSets().size();
		ListView lv = dropboxList(a).getListView();
		// The server stops after the listing, so the row exists but its download fails.
		server.stop();
		TestSupport.clickItem(lv, 0);
		assertEquals("An error has occurred. Download failed for Mine.xml", ShadowToast.getTextOfLatestToast());
		// An unchanged count shows no colour set was added.
		assertEquals(colorSets, DataColors.getInstance().getColorSets().size());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The user turns the device while a picked file downloads: the app goes on. */
	@Test
	public void turningTheDeviceWhileDownloadingKeepsTheAppRunning() throws Exception {
		signIn();
		ActivityController<MainActivity> c = launch();
		MainActivity a = c.get();
		DropboxClient.getClient(a).files().uploadBuilder("/Mine.xml").uploadAndFinish(a.getResources().openRawResource(R.raw.colors));
		ListView lv = dropboxList(a).getListView();
		// No idle runs here, so the download is still pending when the activity is recreated.
		lv.performItemClick(null, 0, lv.getItemIdAtPosition(0));
		c.recreate();
		TestSupport.idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
