package com.privavio.vb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared steps of the app's tests: a fresh start of MainActivity, as on a new device, and a user's
 * taps on what the screen shows.
 */
final class TestSupport {
	/**
	 * Each class named here must have a static field called instance; reset() clears it.
	 */
	private static final String[] SINGLETONS = {"DataBackups", "DataBehaviors", "DataButtons",
			"DataColors", "DataDefinitions", "DataLabels", "DataPurchased", "DataTables", "DataVersion"};

	private TestSupport() {
	}

	/**
	 * Each test has new, empty app files, but the app's singletons live on in the JVM: forget them,
	 * so that they load again from this test's files.
	 */
	static void reset() throws Exception {
		for (String name : SINGLETONS)
			ReflectionHelpers.setStaticField(Class.forName("com.privavio.vb." + name), "instance", null);
		// DataMatch is not cleared. The same object takes the instance fields of a fresh one, and
		// its static fields are left as they are.
		Constructor<DataMatch> c = DataMatch.class.getDeclaredConstructor();
		c.setAccessible(true);
		DataMatch fresh = c.newInstance();
		for (Field f : DataMatch.class.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				f.set(DataMatch.getInstance(), f.get(fresh));
			}
		}
		// Static flags that other classes keep across tests go back to their first-start values.
		FragmentWithAd.AD_WARNING_SHOWN = false;
		ReflectionHelpers.setStaticField(FragmentWithAd.class, "resumecount", 0);
		FragmentStats.didWarn = false;
		ReflectionHelpers.setStaticField(FragmentStats.class, "redTeamIsServer", true);
		Action.THE_OPPONENT_DP = null;
	}

	/** A first start: the intro shows on the Record tab. */
	static MainActivity start() throws Exception {
		reset();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** A start past the intro, as on every start after the first. */
	static MainActivity startPastIntro() throws Exception {
		reset();
		// A stored version equal to VERSION makes the start skip the intro.
		DataVersion.getInstance().versionNum = MainActivity.VERSION;
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void idle() {
		// Runs the tasks posted to the main looper, so each tap's effects are on screen before the
		// next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Selects tab i (0 Record ... 5 Settings) as a tap on it does. */
	static void tab(Activity a, int i) {
		a.getActionBar().setSelectedNavigationItem(i);
		idle();
	}

	/** Every view below root, root included, whose class is c. */
	static <T extends View> List<T> views(View root, Class<T> c) {
		List<T> out = new ArrayList<T>();
		collect(root, c, out);
		return out;
	}

	private static <T extends View> void collect(View v, Class<T> c, List<T> out) {
		if (c.isInstance(v))
			out.add(c.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), c, out);
	}

	/** The first text view below root whose text is text, or null. */
	static TextView withText(View root, String text) {
		for (TextView t : views(root, TextView.class))
			if (text.contentEquals(t.getText()))
				return t;
		return null;
	}

	static String label(int n) {
		return DataLabels.getInstance().getLabel(n).getText();
	}

	static void clickItem(ListView lv, int position) {
		// The item id is taken from the adapter, as a real tap would pass it.
		lv.performItemClick(null, position, lv.getItemIdAtPosition(position));
		idle();
	}

	/** s gzipped, as the app's data files are. */
	static byte[] gz(String s) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(b);
		out.write(s.getBytes("UTF-8"));
		// close() writes the gzip trailer; bytes taken before it would not form a complete stream.
		out.close();
		return b.toByteArray();
	}

	/** Taps the view below root that shows text; fails when there is none. */
	static void click(View root, String text) {
		TextView t = withText(root, text);
		if (t == null)
			throw new AssertionError("nothing shows \"" + text + "\"");
		t.performClick();
		idle();
	}
}
