package com.privavio.vb;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The app's start: an action bar in tab mode, one tab per screen, and an options menu that opens
 * the help and about screens. Each tab's text is also its fragment's tag.
 */
public class MainActivity extends Activity {

	public static final String APP_NAME = "VB Stats";
	public static final String VERSION = BuildConfig.VERSION_NAME;
	/** Set first in onCreate: the Data* loaders read their files through it. */
	public static Activity theActivity;

	/**
	 * This is the Settings index in TAB_FRAGMENTS and must move with it.
	 */
	private static final int SETTINGS_TAB = 5;
	private static final Class<?>[] TAB_FRAGMENTS = {FragmentStats.class, FragmentBigScore.class,
			FragmentReports.class, FragmentUndo.class, FragmentFile.class, FragmentSettings.class};
	private static final Class<?>[] MENU_ACTIVITIES = {ActivityHelp.class, ActivityHelpDefinitions.class,
			ActivitySteps.class, ActivityTwoPerson.class, ActivitySmallScreen.class, ActivityAbout.class};
	private static final String[] MENU_TITLES = {"Help", "Definitions", "Steps", "Two Person",
			"Small Screen", "About"};

	private String currentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so anything reading files through theActivity during creation
		// finds it.
		theActivity = this;
		super.onCreate(savedInstanceState);
		// Labels load before addTabs, which reads every tab text from them.
		DataLabels.getInstance(this);
		ActionBar bar = getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		addTabs(bar);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void addTabs(ActionBar bar) {
		for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
			// Tab label ids run on from RECORD_TAB, one per fragment, in TAB_FRAGMENTS order.
			String label = DataLabels.getInstance().getLabel(DataLabels.RECORD_TAB + i).getText();
			bar.addTab(bar.newTab().setText(label)
					.setTabListener(new TabBarListener(this, label, TAB_FRAGMENTS[i])));
		}
	}

	public void setCurrentTab(String tab) {
		currentTab = tab;
	}

	/**
	 * Rebuilds the tabs from the current label set and shows the Settings tab again.
	 */
	public void reviseActionBar() {
		ActionBar bar = getActionBar();
		bar.removeAllTabs();
		// The pending removals run now, before tabs with the new labels are added.
		getFragmentManager().executePendingTransactions();
		addTabs(bar);
		bar.setSelectedNavigationItem(SETTINGS_TAB);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < MENU_TITLES.length; i++)
			menu.add(Menu.NONE, i, i, MENU_TITLES[i]);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if (i >= 0 && i < MENU_ACTIVITIES.length) {
			startActivity(new Intent(this, MENU_ACTIVITIES[i]));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
