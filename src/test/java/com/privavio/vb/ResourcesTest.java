/*
 * Checks, through Robolectric, that the screens MainActivity opens take their text, colours, score
 * buttons, rules and help pages from the app's bundled files. Each test starts a fresh
 * MainActivity past the intro through TestSupport. It then does one of three things: reads the
 * Record tab's views, opens a menu screen through open and inspects its WebView or ListViews, or
 * reads the data singletons directly. The buttons helper counts ScoreButton titles, so that how
 * many positions show each action can be compared with the serve state. The help test also reads
 * the asset the WebView loaded, to confirm that the JavaScript functions the screen calls exist in
 * it.
 */
package com.privavio.vb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The labels, colours, rules, button set, definitions and pages the screens read from the app's
 * files (issue 3), seen from MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/** Opens the options menu entry item and starts the screen it asks for. */
	private static Activity open(MainActivity a, int item, Class<? extends Activity> screen) {
		// The shadow fires the activity's options handler with this id and records the Intent that
		// handler starts instead of launching it, so getNextStartedActivity can return it.
		shadowOf(a).clickMenuItem(item);
		Intent i = shadowOf(a).getNextStartedActivity();
		// Comparing class names catches a menu id that leads to another screen before that screen
		// is built.
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// The recorded Intent is handed to the new screen so it gets the same extras; setup drives
		// it through create, start and resume so its views exist.
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	private static View root(Activity a) {
		// The decor view is the top of the window's view tree, so searches from it reach the
		// content views as well as the window's own chrome.
		return a.getWindow().getDecorView();
	}

	/** How many score buttons show each title. */
	private static Map<String, Integer> buttons(View root) {
		// merge adds 1 per button, so three Block buttons give Block mapped to 3. A title no
		// button shows is absent rather than 0, which is why the tests use containsKey for those.
		Map<String, Integer> n = new HashMap<String, Integer>();
		for (ScoreButton b : TestSupport.views(root, ScoreButton.class))
			n.merge(b.getText(), 1, Integer::sum);
		return n;
	}

	private static String asset(Activity a, String name) throws Exception {
		// try-with-resources closes the asset stream even when reading fails; the whole file is
		// read and decoded as UTF-8.
		try (InputStream in = a.getAssets().open(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void recordScreenShowsLabelsColoursAndButtons() throws Exception {
		// The Record tab is the first screen, so its views are searched right after start without
		// choosing a tab.
		MainActivity a = TestSupport.startPastIntro();
		View root = root(a);
		// A tab's index is its place in this array; TestSupport.tab uses the same numbering, with
		// 5 for Settings.
		String[] tabs = {"Record", "Score", "Report", "Adjust", "File", "Settings"};
		for (int i = 0; i < tabs.length; i++)
			assertEquals(tabs[i], a.getActionBar().getTabAt(i).getText());
		for (String s : new String[] {"End set", "Undo", "Rotate", "Swap serve", "Clear court", "Bench", "Back row"})
			assertNotNull(s, TestSupport.withText(root, s));
		for (TextView t : TestSupport.views(root, TextView.class))
			assertFalse(t.getText().toString(), t.getText().toString().matches("(?s).*(NoTerm|NoSet|\\[\\[).*"));

		// The court background is read from the parent of the Front row label, so this relies on
		// that label sitting directly in the floor view.
		View floor = (View) TestSupport.withText(root, "Front row").getParent();
		assertEquals(Color.rgb(210, 170, 110), ((ColorDrawable) floor.getBackground()).getColor());
		Button end = (Button) TestSupport.withText(root, "End set");
		assertEquals(Color.rgb(30, 45, 80), ((ColorDrawable) end.getBackground()).getColor());
		assertEquals(Color.WHITE, end.getCurrentTextColor());

		// The opponent serves: every position can receive, blockers are the front row, and
		// "Luck" is a kill child that is not shown.
		Map<String, Integer> n = buttons(root);
		// Six is one button per court position for each of these actions.
		for (String s : new String[] {"Kill", "Attempt", "Hit Error", "Dig", "Assist", "BH Error", "Receive", "Rcv Error"})
			assertEquals(s, Integer.valueOf(6), n.get(s));
		// Three is one Block button per front-row position.
		assertEquals(Integer.valueOf(3), n.get("Block"));
		assertEquals(Integer.valueOf(3), n.get("Block Error"));
		assertFalse(n.containsKey("Ace") || n.containsKey("Luck"));
		// Colours are compared with the current set's green and red rather than fixed values, so
		// only the link between button and colour set is checked.
		DataSet set = DataMatch.getInstance().getCurrentSet();
		for (ScoreButton b : TestSupport.views(root, ScoreButton.class)) {
			// The colour is on the inner buttonText view, not on the ScoreButton itself.
			int bg = ((ColorDrawable) b.buttonText.getBackground()).getColor();
			if (b.getText().equals("Kill"))
				assertEquals(set.getGreenColor(), bg);
			if (b.getText().equals("Hit Error"))
				assertEquals(set.getRedColor(), bg);
			if (b.getText().equals("Dig"))
				assertEquals(Color.WHITE, bg);
		}

		// Our serve: only the server gets the serve buttons, and no one receives.
		TestSupport.click(root, "Swap serve");
		n = buttons(root);
		// Exactly one Ace and one Serve Error mean only the server shows them.
		assertEquals(Integer.valueOf(1), n.get("Ace"));
		assertEquals(Integer.valueOf(1), n.get("Serve Error"));
		assertFalse(n.containsKey("Receive") || n.containsKey("Rcv Error"));
	}

	@Test
	public void helpFindsStepsClearsAndOpensIndex() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		// Menu entry 0 opens the help screen.
		Activity help = open(a, 0, ActivityHelp.class);
		View root = root(help);
		WebView web = TestSupport.views(root, WebView.class).get(0);
		ShadowWebView sw = shadowOf(web);
		assertEquals("file:///android_asset/help3.html", sw.getLastLoadedUrl());
		// Keeps each URL the screen sends to the page, in order.
		final List<String> sent = new ArrayList<String>();
		// The first load's callbacks run before the recording client is set, so that load never
		// enters sent and the list starts with the search calls.
		sw.performSuccessfulPageLoadClientCallbacks();
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				sent.add(url);
			}
		});
		Button prev = (Button) TestSupport.withText(root, "Prev");
		Button next = (Button) TestSupport.withText(root, "Next");

		EditText find = TestSupport.views(root, EditText.class).get(0);
		find.setText("kill");
		// Pressing Done on the keyboard is what starts the search; no button is tapped.
		find.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The screen may post its page calls to the main looper, so the looper is run before sent
		// is read.
		TestSupport.idle();
		assertEquals(Arrays.asList("javascript:uiWebview_HighlightAllOccurencesOfString(\"kill\")",
				"javascript:getCount()"), sent);
		// Prev starts off and Next on, before any match count has come back.
		assertFalse(prev.isEnabled());
		assertTrue(next.isEnabled());
		// The page answers getCount on the console with the number of matches alone.
		sw.getWebChromeClient().onConsoleMessage(
				new ConsoleMessage("2", "file:///android_asset/help3.html", 1, ConsoleMessage.MessageLevel.LOG));

		// Three Next taps send GotoNum with 1, 2 and 3 in turn; after the third, Next is off.
		TestSupport.click(root, "Next");
		TestSupport.click(root, "Next");
		TestSupport.click(root, "Next");
		assertFalse(next.isEnabled());
		TestSupport.click(root, "Prev");
		assertTrue(prev.isEnabled() && next.isEnabled());
		// subList(2, 6) skips the two calls the search sent.
		assertEquals(Arrays.asList(
				"javascript:uiWebview_HighlightAllOccurencesOfStringGotoNum(\"kill\", 1)",
				"javascript:uiWebview_HighlightAllOccurencesOfStringGotoNum(\"kill\", 2)",
				"javascript:uiWebview_HighlightAllOccurencesOfStringGotoNum(\"kill\", 3)",
				"javascript:uiWebview_HighlightAllOccurencesOfStringGotoNum('kill', 2)"), sent.subList(2, 6));

		// Clear empties the field, turns off both arrows and sends RemoveAllHighlights, the first
		// call after the four moves.
		TestSupport.click(root, "Clear");
		assertEquals("", find.getText().toString());
		assertFalse(prev.isEnabled() || next.isEnabled());
		TestSupport.click(root, "Index");
		assertEquals(Arrays.asList("javascript:uiWebview_RemoveAllHighlights()", "javascript:openIndex()"),
				sent.subList(6, 8));

		// The page defines every function the screen calls, and only getCount logs.
		String page = asset(help, "help3.html");
		// Joins every sent URL and takes each name after javascript:. Each name must be declared
		// as "function name(" in the asset, so a renamed function on either side fails here.
		Matcher m = Pattern.compile("javascript:(\\w+)\\(").matcher(String.join(" ", sent));
		while (m.find())
			assertTrue(m.group(1), page.contains("function " + m.group(1) + "("));
		// With limit -1, split keeps trailing empty pieces, so the piece count minus one is the
		// exact number of "console." uses; one use means only getCount writes to the console.
		assertEquals(1, page.split("console\\.", -1).length - 1);
		// The exact text, with its two-space indent and newlines, is required, since the screen
		// reads the bare count from that log.
		assertTrue(page.contains("function getCount() {\n  console.log(hlCount);\n}"));
	}

	@Test
	public void definitionsListAndLetterJump() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		// Menu entry 1 opens the definitions screen; its first ListView is the letters, the second
		// the terms.
		View root = root(open(a, 1, ActivityHelpDefinitions.class));
		List<ListView> lists = TestSupport.views(root, ListView.class);
		ListView letters = lists.get(0);
		ListView defs = lists.get(1);
		// One row per letter A to Z.
		assertEquals(26, letters.getAdapter().getCount());
		Adapter d = defs.getAdapter();
		assertEquals(11, d.getCount());
		String ace = d.getItem(0).toString();
		assertTrue(ace, ace.startsWith("Ace") && ace.contains("NCAA:Credited") && ace.contains("AKA:Service ace"));
		// A term with neither aka nor ncaa shows no empty AKA or NCAA line.
		String antenna = d.getItem(1).toString();
		assertTrue(antenna.startsWith("Antenna"));
		assertFalse(antenna, antenna.contains("AKA:") || antenna.contains("NCAA:"));
		String dig = d.getItem(4).toString();
		assertTrue(dig.startsWith("Dig") && !dig.contains("AKA:"));

		// 'K' - 'A' is 10, K's row in the letter list; the terms list then selects row 5, the
		// first term starting with K.
		letters.performItemClick(null, 'K' - 'A', 'K' - 'A');
		assertEquals(5, defs.getSelectedItemPosition());
		assertTrue(d.getItem(5).toString().startsWith("Kill"));
		// A letter with no term goes to the next letter that has one.
		letters.performItemClick(null, 'C' - 'A', 'C' - 'A');
		assertEquals(4, defs.getSelectedItemPosition());
	}

	@Test
	public void stepsTwoPersonAndSmallScreenShowTheirPages() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		// Each row holds a menu id, the screen it opens, the asset that screen loads and the
		// heading the asset must have.
		Object[][] pages = {{2, ActivitySteps.class, "checkbox.html", "Steps for a match"},
				{3, ActivityTwoPerson.class, "twoplayer.html", "Recording with two people"},
				{4, ActivitySmallScreen.class, "smallscreen.html", "Using a small screen"}};
		for (Object[] p : pages) {
			// The cast is unchecked because the array holds Objects; each p[1] is an Activity
			// class by construction.
			@SuppressWarnings("unchecked")
			Activity s = open(a, (Integer) p[0], (Class<? extends Activity>) p[1]);
			WebView web = TestSupport.views(root(s), WebView.class).get(0);
			assertEquals("file:///android_asset/" + p[2], shadowOf(web).getLastLoadedUrl());
			// The heading check ties the loaded file to its screen, so two screens pointing at the
			// same asset would fail.
			assertTrue(asset(s, (String) p[2]).contains("<h1>" + p[3] + "</h1>"));
		}
	}

	@Test
	public void settingsBehaviorsListsEveryRule() throws Exception {
		MainActivity a = TestSupport.startPastIntro();
		// Tab 5 is Settings.
		TestSupport.tab(a, 5);
		View root = root(a);
		// The Behaviors row is looked up by text in every ListView rather than by a fixed
		// position, so its place in the base list does not matter.
		for (ListView base : TestSupport.views(root, ListView.class))
			for (int pos = 0; pos < base.getAdapter().getCount(); pos++)
				if ("Behaviors".equals(base.getAdapter().getItem(pos)))
					base.performItemClick(null, pos, pos);
		// The subview is added after posted work runs, so the looper is run before searching for
		// it.
		TestSupport.idle();
		LayoutConfigBehaviors screen = TestSupport.views(root, LayoutConfigBehaviors.class).get(0);
		Adapter list = TestSupport.views(screen, ListView.class).get(0).getAdapter();
		List<DataBehaviors.Behavior> rules = DataBehaviors.getInstance().getBehaviors();
		assertEquals(18, rules.size());
		// The list has one row more than there are rules; the rules start at row 1, which is why
		// row i + 1 is paired with rule i.
		assertEquals(1 + rules.size(), list.getCount());
		for (int i = 0; i < rules.size(); i++) {
			String row = list.getItem(i + 1).toString();
			// A description longer than 10 characters keeps a near-empty description from passing
			// the startsWith check.
			assertTrue(row, row.startsWith(rules.get(i).getDescription()) && rules.get(i).getDescription().length() > 10);
		}
		// The last row ends in the last rule's description, closing with brackets]], followed by
		// its status line, which must show it off.
		assertTrue(list.getItem(list.getCount() - 1).toString().contains("brackets]]\n      Active:NO"));
	}

	/**
	 * Every label, colour and rule id the code names is in the files: a missing label shows
	 * "NoTerm", a missing colour falls back to white, and a missing rule is null.
	 */
	@Test
	public void everyIdTheCodeNamesIsInTheFiles() throws Exception {
		// Starting the activity loads every data singleton from the files before the lookups
		// below.
		TestSupport.startPastIntro();
		// Every static int field of DataLabels is taken as a label id, so a new id constant is
		// covered with no change to this test.
		for (Field f : DataLabels.class.getDeclaredFields())
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
				// The fields may be private, so access is opened before reading.
				f.setAccessible(true);
				String t = DataLabels.getInstance().getLabel(f.getInt(null)).getText();
				assertFalse(f.getName(), t.equals("NoTerm") || t.trim().isEmpty());
			}
		for (Class<?> c : new Class<?>[] {DataColors.class, DataBehaviors.class})
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class && !f.getName().startsWith("PERSONAL")) {
					String id = (String) f.get(null);
					if (c == DataColors.class)
						assertEquals(id, DataColors.getInstance().getAColor(id).id);
					else
						assertNotNull(id, DataBehaviors.getInstance().getBehavior(id));
				}
	}
}
