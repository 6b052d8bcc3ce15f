/*
 * Drives the Settings tab of MainActivity the way a user would: pick an entry of the base list,
 * tap rows and buttons, type into popups, then check both the views and the data singletons. Each
 * test begins with start, which builds a new MainActivity with reset singletons and opens tab 5.
 * Calling start again inside a test rebuilds the activity and singletons from the files already
 * written, which is how saved choices are checked after a restart. row finds list rows by their
 * shown text across the item types the lists hold, and popup reads the most recent popup window
 * the app opened.
 */
package com.privavio.vb;

import static com.privavio.vb.TestSupport.click;
import static com.privavio.vb.TestSupport.clickItem;
import static com.privavio.vb.TestSupport.idle;
import static com.privavio.vb.TestSupport.views;
import static com.privavio.vb.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Settings tab's jobs, driven through its base list, subviews and popups. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Base-list positions, matching the order of the subviews array in the first test: 1 Buttons,
	 * 4 Behaviors, 5 Backups, 6 Colors, 7 Languages.
	 */
	private static final int BUTTONS = 1, BEHAVIORS = 4, BACKUPS = 5, COLORS = 6, LANGUAGES = 7;
	/**
	 * The text of the return button every subview shows.
	 */
	private static final String BACK = "Return to Base Settings Screen";
	/**
	 * Replaced by each call to start; the helpers below always use the latest activity.
	 */
	private MainActivity a;

	private View screen() {
		// Searches are limited to the Settings tab's layout, so the same text elsewhere in the
		// window cannot match.
		return a.findViewById(R.id.settings_linear_layout);
	}

	private ListView list(int i) {
		// Lists are counted in tree order. Once an entry is open, these tests treat list(0) as
		// that entry's first list, not as the base list.
		return views(screen(), ListView.class).get(i);
	}

	/**
	 * A fresh start (after a restart the files stay), then entry of the base list. The device has
	 * the Dropbox app, without which the list leaves Languages out.
	 */
	private void start(int entry) throws Exception {
		a = TestSupport.startPastIntro();
		PackageInfo dropbox = new PackageInfo();
		dropbox.packageName = "com.dropbox.android";
		// The shadow package manager then reports this package as installed.
		shadowOf(a.getPackageManager()).installPackage(dropbox);
		TestSupport.tab(a, 5);
		// A negative entry leaves the base list showing.
		if (entry >= 0)
			clickItem(list(0), entry);
	}

	/** Back to the base list, then entry. */
	private void reopen(int entry) {
		click(screen(), BACK);
		clickItem(list(0), entry);
	}

	/** The row of lv whose item shows text. */
	private static int row(ListView lv, String text) {
		// Rows are compared by the text they show, so each item type is first turned into that
		// text: a button's JSON title, a term's text or a colour set's name; any other item uses
		// toString.
		for (int i = 0; i < lv.getCount(); i++) {
			Object o = lv.getItemAtPosition(i);
			// optString gives an empty string when there is no title, so such rows never match a
			// non-empty text.
			if (o instanceof JSONObject)
				o = ((JSONObject) o).optString("title");
			else if (o instanceof DataLabels.Term)
				o = ((DataLabels.Term) o).getText();
			else if (o instanceof DataColors.ColorSet)
				o = ((DataColors.ColorSet) o).getName();
			if (o != null && text.equals(o.toString()))
				return i;
		}
		// An absent row fails the test at once rather than letting a click land on a wrong
		// position.
		throw new AssertionError("no row " + text);
	}

	private static View popup() {
		// Only the newest popup is returned; the tests act on it right after the tap that opens
		// it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Types text into the popup's first field and taps its button. */
	private static void popupEnter(String text, String button) {
		// Each popup here has its entry field as its first EditText.
		views(popup(), EditText.class).get(0).setText(text);
		click(popup(), button);
	}

	private static boolean enabled(View root, String text) {
		return withText(root, text).isEnabled();
	}

	@Test
	public void baseListOpensEachEntryAndComesBack() throws Exception {
		Class<?>[] subviews = {LayoutConfigPlayers.class, LayoutConfigButtons.class, LayoutConfigPositions.class,
				LayoutConfigReports.class, LayoutConfigBehaviors.class, LayoutConfigBackup.class,
				LayoutConfigColors.class, LayoutConfigStrings.class};
		start(-1);
		assertEquals(subviews.length, list(0).getCount());
		// Row 7 is Languages only when the package installed in start is present.
		assertEquals(TestSupport.label(DataLabels.LANGUAGES), list(0).getItemAtPosition(LANGUAGES));
		for (int i = 0; i < subviews.length; i++) {
			clickItem(list(0), i);
			// asSubclass turns the array's Class<?> into a View class so views can search for it;
			// exactly one instance must be shown.
			assertEquals(1, views(screen(), subviews[i].asSubclass(View.class)).size());
			click(screen(), BACK);
			// No LayoutSubSettings remains after the return button, so the subview is removed
			// rather than hidden.
			assertEquals(0, views(screen(), LayoutSubSettings.class).size());
			assertEquals(subviews.length, list(0).getCount());
		}
	}

	@Test
	public void buttonSetIsPreviewedEditedSavedUsedMadeDefaultAndDeleted() throws Exception {
		start(BUTTONS);
		clickItem(list(0), row(list(0), "system"));
		// The preview shows one PositionView per row of the playing positions.
		int rows = DataMatch.getInstance().getPlayingPositions().positionsByRow().size();
		assertTrue(rows > 0);
		assertEquals(rows, views(screen(), PositionView.class).size());
		click(screen(), "Swap Serve");

		ListView lv = list(0);
		clickItem(lv, row(lv, "Kill"));
		popupEnter("Spike", "Commit Changes");
		// The new title shows at once in the first PositionView of the preview, before anything is
		// saved.
		assertNotNull(withText(views(screen(), PositionView.class).get(0), "Spike"));
		// Use Config stays off while the set has unsaved edits.
		assertFalse(enabled(screen(), "Use Config"));
		lv = list(0);
		clickItem(lv, row(lv, "Spike"));
		ListView kids = views(popup(), ListView.class).get(0);
		// Row 1 of the children list is children[0], as the check after the restart shows.
		clickItem(kids, 1);
		popupEnter("Dink", "Commit Changes");

		click(screen(), "Save Config");
		popupEnter("Mine", "Save");
		// Saving writes the set as Mine.bdef in the app's files directory.
		assertTrue(new File(a.getFilesDir(), "Mine.bdef").exists());
		clickItem(list(0), row(list(0), "Mine"));
		click(screen(), "Use Config");
		DataButtons db = DataButtons.getInstance();
		// assertSame requires that the set in use is the very object stored under Mine.
		assertSame(db.getButtons("Mine"), db.getButtonProps());
		click(screen(), "Set As Default");

		// The restart rebuilds the singletons, so the default and both edits must come from the
		// saved file.
		start(BUTTONS);
		JSONObject kill = DataButtons.getInstance().getButtonProps().getJSONObject("kill");
		assertEquals("Spike", kill.getString("title"));
		assertEquals("Dink", kill.getJSONArray("children").getJSONObject(0).getString("title"));
		clickItem(list(0), row(list(0), "Mine"));
		click(screen(), "Delete Config");
		assertFalse(DataButtons.getInstance().nameInUse("Mine"));
		assertFalse(new File(a.getFilesDir(), "Mine.bdef").exists());
		// Only system remains in the list once Mine is deleted.
		assertEquals(1, list(0).getCount());
		start(-1);
		// With the default deleted, the next start falls back to system.
		assertSame(DataButtons.getInstance().getButtons("system"), DataButtons.getInstance().getButtonProps());
	}

	@Test
	public void behaviorIsToggledSavedKeptAfterRestartAndRestored() throws Exception {
		start(BEHAVIORS);
		String id = DataBehaviors.getInstance().getBehaviors().get(0).getId();
		boolean was = DataBehaviors.getInstance().getBehavior(id).getActive();
		// Row 1 holds rule 0, since the behavior list's first row is not a rule.
		clickItem(list(0), 1);
		assertEquals(!was, DataBehaviors.getInstance().getBehavior(id).getActive());
		click(screen(), "Save Behavior Settings");

		start(BEHAVIORS);
		assertEquals(!was, DataBehaviors.getInstance().getBehavior(id).getActive());
		// The row's status line must say YES or NO, the opposite of the starting value.
		assertTrue(list(0).getItemAtPosition(1).toString().endsWith("Active:" + (was ? "NO" : "YES")));
		click(screen(), "Restore Default Behavior");
		// Restoring the defaults undoes the saved change without a restart.
		assertEquals(was, DataBehaviors.getInstance().getBehavior(id).getActive());
	}

	@Test
	public void autoBackupChoicesAreSavedAndKeptAfterRestart() throws Exception {
		start(BACKUPS);
		// list(0) holds the frequency choices and list(1) the keep choices, both picked by their
		// shown text.
		clickItem(list(0), row(list(0), "3"));
		clickItem(list(1), row(list(1), "89"));
		click(screen(), "Save These settings");

		start(BACKUPS);
		// Both choices are read back from the reloaded singleton, so they must have come from the
		// saved file.
		assertEquals(3, DataBackups.getInstance().freq);
		assertEquals(89, DataBackups.getInstance().keep);
	}

	@Test
	public void colorSetIsCopiedEditedSavedUsedMadeDefaultAndDeleted() throws Exception {
		start(COLORS);
		clickItem(list(0), row(list(0), "Standard"));
		ListView lv = list(0);
		// Row 0 is not a colour, so row 1 is the first AColor in the set.
		DataColors.AColor first = (DataColors.AColor) lv.getItemAtPosition(1);
		SeekBar red = views(screen(), SeekBar.class).get(0);
		// Picks a red that differs from the current one, 8 if it is 7 and 7 otherwise, so the edit
		// always changes the value.
		red.setProgress(first.red == 7 ? 8 : 7);
		// The value is read back from the SeekBar rather than assumed to be the one just set.
		int edited = red.getProgress();
		// Use this stays off until the edited set has been saved under a name.
		assertFalse(enabled(screen(), "Use this"));
		click(screen(), "Save This");
		popupEnter("Mine", "Save");
		assertTrue(enabled(screen(), "Use this"));
		click(screen(), "Use this");
		assertEquals("Mine", DataColors.getInstance().getCurrentSet().getName());

		reopen(COLORS);
		clickItem(list(0), row(list(0), "Mine"));
		click(screen(), "Set as default");

		start(COLORS);
		DataColors dc = DataColors.getInstance();
		assertEquals("Mine", dc.getCurrentSet().getName());
		// The edited red is found again under the same colour id after the restart.
		assertEquals(edited, dc.getCurrentSet().getAColor(first.id).red);
		clickItem(list(0), row(list(0), "Mine"));
		click(screen(), "Delete This");
		assertFalse(dc.nameInUse("Mine"));
		// Only Standard is left once Mine is deleted.
		assertEquals(1, list(0).getCount());
	}

	@Test
	public void languageTermIsEditedSavedUsedMadeDefaultAndDeleted() throws Exception {
		start(LANGUAGES);
		clickItem(list(0), row(list(0), "English"));
		// list(1) holds the terms of the chosen set.
		ListView terms = list(1);
		// The tab's label is read from the current set, so the test follows the shipped English
		// text.
		String settingsTab = TestSupport.label(DataLabels.SET_TAB);
		clickItem(terms, row(terms, settingsTab));
		// The new label contains an ampersand, and it must come back unchanged after saving and
		// the restart below.
		popupEnter("Set & Up", "Commit");
		assertFalse(enabled(screen(), "Use this Language"));
		click(screen(), "Save Changes");
		popupEnter("Mine", "Save");

		clickItem(list(0), row(list(0), "Mine"));
		click(screen(), "Use this Language");
		ActionBar bar = a.getActionBar();
		// Using the language relabels the tabs at once and keeps Settings selected.
		assertEquals("Set & Up", bar.getTabAt(5).getText());
		assertEquals(5, bar.getSelectedNavigationIndex());
		// list(0) here is the base list again, so Languages is opened without the return button.
		clickItem(list(0), LANGUAGES);
		clickItem(list(0), row(list(0), "Mine"));
		click(screen(), "Set as default");

		start(LANGUAGES);
		assertEquals("Set & Up", a.getActionBar().getTabAt(5).getText());
		clickItem(list(0), row(list(0), "Mine"));
		click(screen(), "Delete");
		assertFalse(DataLabels.getInstance().nameInUse("Mine"));
		// Deleting the set in use falls back to English.
		assertEquals("English", DataLabels.getInstance().getCurrentSet().getName());
		start(-1);
		// After another restart the tab shows the shipped label again.
		assertEquals(settingsTab, a.getActionBar().getTabAt(5).getText());
	}

	@Test
	public void aTermClearedToNothingStaysInTheList() throws Exception {
		start(LANGUAGES);
		clickItem(list(0), row(list(0), "English"));
		int terms = list(1).getCount();
		clickItem(list(1), 0);
		popupEnter("", "Commit");
		// Clearing a term to nothing keeps its row, so the term count is unchanged.
		assertEquals(terms, list(1).getCount());
		assertTrue(enabled(screen(), "Save Changes"));
	}

	@Test
	public void savingUnderAReservedNameIsRefused() throws Exception {
		start(BUTTONS);
		clickItem(list(0), row(list(0), "system"));
		click(screen(), "Save Config");
		popupEnter("system", "Save");
		// The warning shows in the same popup, which stays open, so the next entry is typed into
		// it.
		assertNotNull(withText(popup(), "system is a reserved name. Please use another name"));
		popupEnter("", "Save");
		assertNotNull(withText(popup(), "You must enter a name for the button set"));
		// Neither refused name added a set, so system is the only one.
		assertEquals(1, DataButtons.getInstance().getSetNames().size());

		reopen(COLORS);
		clickItem(list(0), row(list(0), "Standard"));
		click(screen(), "Save This");
		popupEnter("Standard", "Save");
		// For colour sets the refusal shows as a toast instead of a popup message.
		assertEquals("Standard is a reserved name. Please use another name", ShadowToast.getTextOfLatestToast());
		assertEquals(1, DataColors.getInstance().getColorSets().size());

		reopen(LANGUAGES);
		clickItem(list(0), row(list(0), "English"));
		ListView terms = list(1);
		clickItem(terms, 0);
		popupEnter("x", "Commit");
		click(screen(), "Save Changes");
		popupEnter("English", "Save");
		assertNotNull(withText(popup(), "English is a system file.  It cannot be overwritten. Please use another name"));
		// Still two label sets: the refused save added none.
		assertEquals(2, DataLabels.getInstance().getLabelSets(false).size());
	}

	@Test
	public void savingOverAUserButtonSetAsksFirst() throws Exception {
		start(BUTTONS);
		clickItem(list(0), row(list(0), "system"));
		click(screen(), "Save Config");
		popupEnter("Mine", "Save");
		clickItem(list(0), row(list(0), "system"));
		clickItem(list(0), row(list(0), "Kill"));
		popupEnter("Spike", "Commit Changes");
		// Declining is tried first, then accepting, each on a new save attempt over the same name.
		for (int which : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			click(screen(), "Save Config");
			popupEnter("Mine", "Save");
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("\"Mine\" is already in use", shadowOf(d).getMessage().toString());
			d.getButton(which).performClick();
			idle();
			String kill = DataButtons.getInstance().getButtons("Mine").getJSONObject("kill").getString("title");
			// Declining leaves Mine with Kill; accepting overwrites it with Spike.
			assertEquals(which == AlertDialog.BUTTON_NEGATIVE ? "Kill" : "Spike", kill);
		}
		// The list shows only system and Mine; the overwrite added no row.
		assertEquals(2, list(0).getCount());
	}
}
