package com.privavio.vb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		for (int i = screens.length - 1; i >= 0; i--) {
			TestSupport.tab(a, i);
			String label = a.getActionBar().getTabAt(i).getText().toString();
			assertEquals(DataLabels.getInstance().getLabel(DataLabels.RECORD_TAB + i).getText(), label);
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
			shadowOf(a).clickMenuItem(i);
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started)
					.setup().get();
			assertTrue((screen.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
			screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
			assertTrue(screen.isFinishing());
		}
	}
}
