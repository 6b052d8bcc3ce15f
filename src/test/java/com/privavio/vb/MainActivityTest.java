/*
 * Checks the shell of MainActivity: its six tabs and the fragment each one shows, the menu entries
 * and the screens they start, recreation of the activity, and the help screen's handling of page
 * console messages. Each test starts a fresh activity past the intro through TestSupport, except
 * the recreation test, which resets and builds its own controller.
 */
package com.privavio.vb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsOnTheRecordTab() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		ActionBar bar = a.getActionBar();
		assertEquals(6, bar.getTabCount());
		assertEquals(0, bar.getSelectedNavigationIndex());
		assertNotNull(a.findViewById(R.id.topstatslinearlayout));
	}

	@Test
	public void eachTabShowsItsScreen() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		Class<?>[] screens = {FragmentStats.class, FragmentBigScore.class, FragmentReports.class,
				FragmentUndo.class, FragmentFile.class, FragmentSettings.class};
		// Walks from the last tab down, so each selection changes the tab, including tab 0, which
		// is shown at start.
		for (int i = screens.length - 1; i >= 0; i--) {
			TestSupport.tab(a, i);
			String label = a.getActionBar().getTabAt(i).getText().toString();
			assertEquals(DataLabels.getInstance().getLabel(DataLabels.RECORD_TAB + i).getText(), label);
			// Each tab's fragment is tagged with the tab's text, which is the label RECORD_TAB
			// plus the tab index.
			Fragment f = a.getFragmentManager().findFragmentByTag(label);
			assertTrue(screens[i].isInstance(f));
			assertTrue(f.isVisible());
			assertNotNull(f.getView());
		}
	}

	@Test
	public void eachMenuEntryOpensItsScreenAndUpComesBack() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		Class<?>[] screens = {ActivityHelp.class, ActivityHelpDefinitions.class, ActivitySteps.class,
				ActivityTwoPerson.class, ActivitySmallScreen.class, ActivityAbout.class};
		for (int i = 0; i < screens.length; i++) {
			// Menu item i must start screens[i], and each screen is then built from the very
			// intent that was started.
			shadowOf(a).clickMenuItem(i);
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started)
					.setup().get();
			assertTrue((screen.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
			// The up arrow, reported as android.R.id.home, must finish the screen.
			screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void aRotationShowsTheRecordTabAloneAndEachTabStillOpens() throws Exception {
		TestSupport.reset();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		for (int shown : new int[] {0, 5}) {
			TestSupport.tab(c.get(), shown);
			// Recreates once from the Record tab and once from the Settings tab.
			c.recreate();
			TestSupport.idle();
			MainActivity a = c.get();
			// After recreation the content area holds exactly one view, the Record tab's,
			// whichever tab was shown before.
			assertEquals(1, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
			assertNotNull(a.findViewById(R.id.topstatslinearlayout));
			TestSupport.tab(a, 5);
			assertTrue(a.getFragmentManager().findFragmentById(android.R.id.content) instanceof FragmentSettings);
		}
	}

	@Test
	public void helpPassesOverConsoleMessagesThatAreNotTheCount() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		shadowOf(a).clickMenuItem(0);
		ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		WebView page = TestSupport.views(help.getWindow().getDecorView(), WebView.class).get(0);
		// a script error in the page reaches the console as well
		shadowOf(page).getWebChromeClient().onConsoleMessage(new ConsoleMessage("Uncaught ReferenceError: x is not defined",
				"file:///android_asset/help3.html", 1, ConsoleMessage.MessageLevel.ERROR));
		assertFalse(help.isFinishing());
	}
}
