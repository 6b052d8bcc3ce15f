package com.privavio.vb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dropbox.core.android.AuthActivity;
import com.privavio.vb.stubs.DropboxStandIn;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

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
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(dropboxApp);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.overrideExecutor(null);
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
		TestSupport.reset();
		DataVersion.getInstance().versionNum = MainActivity.VERSION;
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Opens Settings entry menu, picks the first set of its list and returns that set. */
	private static Object settings(Activity a, int menu) {
		TestSupport.tab(a, 5);
		pick(a, menu);
		return pick(a, 0);
	}

	private static Object pick(Activity a, int position) {
		ListView lv = TestSupport.views(a.findViewById(R.id.settings_linear_layout), ListView.class).get(0);
		Object item = lv.getAdapter().getItem(position);
		lv.performItemClick(null, position, lv.getAdapter().getItemId(position));
		TestSupport.idle();
		return item;
	}

	private static void sendToDropbox(Activity a) {
		TestSupport.views(a.findViewById(R.id.settings_linear_layout), ImageButton.class).get(0).performClick();
		TestSupport.idle();
	}

	private static byte[] local(Activity a, String name) throws Exception {
		return Files.readAllBytes(new File(a.getFilesDir(), name).toPath());
	}

	/**
	 * The upload's toast names the file sent (a name that starts with set and ends with ext), and
	 * the stand-in holds that file with the bytes the app wrote to local.
	 */
	private void assertUploaded(Activity a, String local, String set, String ext) throws Exception {
		String toast = ShadowToast.getTextOfLatestToast();
		String name = toast.substring(0, toast.indexOf(" size "));
		assertTrue(name, name.startsWith(set) && name.endsWith(ext));
		assertArrayEquals(local(a, local), server.file("/" + name));
	}

	@Test
	public void buttonSetUploads() throws Exception {
		signIn();
		Activity a = launch().get();
		String set = (String) settings(a, 1);
		sendToDropbox(a);
		assertUploaded(a, "TTeeMMpp.temp", set, ".bdef");
	}

	@Test
	public void colorSetUploads() throws Exception {
		signIn();
		Activity a = launch().get();
		DataColors.ColorSet set = (DataColors.ColorSet) settings(a, 6);
		sendToDropbox(a);
		assertUploaded(a, "temp.xml", set.getName(), ".xml");
	}

	@Test
	public void languageUploads() throws Exception {
		signIn();
		Activity a = launch().get();
		DataLabels.LabelSet language = (DataLabels.LabelSet) settings(a, 7);
		sendToDropbox(a);
		assertUploaded(a, "temp.xml", language.getName(), ".xml");
	}

	@Test
	public void notLinkedSignsInThenUploadsOnResume() throws Exception {
		ActivityController<MainActivity> c = launch();
		MainActivity a = c.get();
		DataColors.ColorSet set = (DataColors.ColorSet) settings(a, 6);
		sendToDropbox(a);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), started.getComponent().getClassName());
		assertNull(ShadowToast.getLatestToast());
		signIn();
		c.pause().resume();
		TestSupport.idle();
		assertUploaded(a, "temp.xml", set.getName(), ".xml");
	}

	@Test
	public void serverDownShowsErrorAndAppGoesOn() throws Exception {
		signIn();
		Activity a = launch().get();
		settings(a, 7);
		server.stop();
		sendToDropbox(a);
		assertEquals("An error has occurred", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		View root = a.findViewById(R.id.settings_linear_layout);
		TestSupport.click(root, "Return to Base Settings Screen");
		assertEquals(ListView.class, TestSupport.views(root, ListView.class).get(0).getClass());
	}
}
