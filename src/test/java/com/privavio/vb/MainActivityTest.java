package com.privavio.vb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
