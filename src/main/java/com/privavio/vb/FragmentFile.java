package com.privavio.vb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The File tab: the match, roster and backup files in the app's files, newest first, with a
 * filter, loading, clearing, a history of what was done, and imports from a URL or Dropbox. Data
 * files are gzipped JSON named green_red_stamp.jgz (matches), ROS::TER_green_stamp.jgz (rosters)
 * and autobackup_green_red_stamp.jgz (automatic backups), the stamp written with sdf.
 */
public class FragmentFile extends FragmentWithAd implements PopupDismisser, FileGetterUser {
	/**
	 * The stamp in every data file name. It holds digits and one dash and no underscore, so
	 * parts() gets it back whole, and later stamps sort later as text.
	 */
	static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
	static final SimpleDateFormat sdf2 = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US);
	/**
	 * A file's kind is told only by the start of its name. Every data file name ends in EXT.
	 */
	static final String ROSTER = "ROS::TER", BACKUP = "autobackup", EXT = ".jgz";
	/** Newest first; kept for the life of the app. */
	private static final ArrayList<String> history = new ArrayList<String>();

	LinearLayout linearLayout;
	ListView theLv;
	PopupWindow mPW;
	/** The list's rows and, row for row, the file each shows (null for headers and history). */
	final ArrayList<CharSequence> rows = new ArrayList<CharSequence>();
	final ArrayList<File> rowFiles = new ArrayList<File>();
	/**
	 * Positions in rows of the header rows, which the adapter shades grey.
	 */
	final ArrayList<Integer> headers = new ArrayList<Integer>();
	/** PopupFileFilter's codes: 0 none, 1-3 green, red or date picked, 101-104 typed text. */
	int filterCode = 0;
	/**
	 * For codes 1 and 2 the exact name, for 3 the start of a stamp, for 101-104 the lowercased
	 * text to find. It is null until setFiltering runs.
	 */
	String filterText;
	/** The name of the file being fetched, which decides its import. */
	String gettingName = "";

	public FragmentFile() {
		super();
	}

	/**
	 * An empty view for parent to add: a positive size is its weight, any other size its
	 * thickness in pixels along parent's orientation; color is its background.
	 */
	public static View spacerView(Context c, LinearLayout parent, float size, int color) {
		View v = new View(c);
		v.setBackgroundColor(color);
		// Size 2 gives width 0 and weight 2, sharing spare room. Size -8 gives 8 pixels and weight
		// 0. Size 0 gives a view of no size.
		int fixed = size > 0 ? 0 : (int) -size;
		float weight = size > 0 ? size : 0;
		if (parent.getOrientation() == LinearLayout.HORIZONTAL)
			v.setLayoutParams(new LayoutParams(fixed, LayoutParams.MATCH_PARENT, weight));
		else
			v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, fixed, weight));
		return v;
	}

	/**
	 * Saves the whole match as green_red_stamp.jgz and returns the green name, red name and the
	 * Date of the save.
	 */
	public static List<Object> saveTheData(Activity a) {
		DataMatch dm = DataMatch.getInstance();
		Date now = new Date();
		String green = dm.getGreenName(), red = dm.getRedName();
		// One Date goes into both the file name and the returned list, so the caller's time is the
		// time in the name.
		saveTheData(a, String.format("%s_%s_%s%s", green, red, sdf.format(now), EXT), true);
		return new ArrayList<Object>(Arrays.asList(green, red, now));
	}

	/**
	 * wholeMatch false saves the roster alone. Only a saved whole match marks the match saved.
	 */
	public static boolean saveTheData(Context c, String name, boolean wholeMatch) {
		boolean done = write(c, name, DataMatch.getInstance().toJSON(wholeMatch));
		if (done) {
			// A roster save leaves the match's saved mark as it was.
			if (wholeMatch)
				DataMatch.getInstance().setIsSaved(true);
			// Only a successful write is put in the history.
			addHistory(DataLabels.getInstance().getLabel(DataLabels.SSAVED).getText(), name);
		}
		return done;
	}

	/**
	 * Writes the match, once anything is recorded, to a new automatic backup, then deletes the
	 * oldest backups beyond DataBackups' keep count. It does not mark the match saved.
	 */
	public static void makeBackupFile(Activity a) {
		DataMatch dm = DataMatch.getInstance();
		// With nothing recorded in the current set and no completed sets, nothing is written and
		// no old backup is deleted.
		if (!dm.getCurrentSet().hasData() && dm.getCompletedSets().size() == 0)
			return;
		write(a, String.format("%s_%s_%s_%s%s", BACKUP, dm.getGreenName(), dm.getRedName(),
				sdf.format(new Date()), EXT), dm.toJSON());
		// files() lists newest first, so positions from keep onward are the oldest. With keep 5
		// and 7 backups, positions 5 and 6 are deleted. A keep of 0 deletes every backup, the new
		// one included. This trimming runs whether or not the write above succeeded.
		List<File> backups = files(a, BACKUP);
		for (int i = DataBackups.getInstance(a).keep; i < backups.size(); i++)
			backups.get(i).delete();
	}

	public static void addHistory(String what, String detail) {
		// Each entry goes in at position 0, so the list stays newest first.
		history.add(0, String.format("%s  %s%s", sdf2.format(new Date()), what, detail == null ? "" : "  " + detail));
	}

	/**
	 * A file of the same name in the app's files is replaced. Any failure is logged and gives
	 * false.
	 */
	private static boolean write(Context c, String name, JSONObject o) {
		try {
			GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(new File(c.getFilesDir(), name)));
			out.write(o.toString().getBytes("UTF-8"));
			out.close();
			return true;
		} catch (Exception e) {
			Log.e("FILE", e.toString());
			return false;
		}
	}

	/**
	 * Inflates the whole stream into memory and decodes it as UTF-8, the encoding write uses. Data
	 * that is not gzip throws an IOException, which importData reports as DECOM_FAIL.
	 */
	private static String unzip(InputStream in) throws IOException {
		GZIPInputStream gz = new GZIPInputStream(in);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = gz.read(buf)) > 0)
			b.write(buf, 0, n);
		gz.close();
		return b.toString("UTF-8");
	}

	/** The JSON in a data file, or null when it can't be unpacked or read. */
	static JSONObject read(File f) {
		try {
			// A missing file, bad gzip data and bad JSON all give null.
			return new JSONObject(unzip(new FileInputStream(f)));
		} catch (Exception e) {
			Log.e("FILE", e.toString());
			return null;
		}
	}

	/** The data files of one kind (ROSTER, BACKUP, or null for matches), newest first. */
	static List<File> files(Context c, String kind) {
		ArrayList<File> out = new ArrayList<File>();
		File[] all = c.getFilesDir().listFiles();
		if (all != null) {
			for (File f : all) {
				String n = f.getName();
				// Any .jgz name that starts with neither prefix counts as a match.
				// TextUtils.equals lets a null kind pick those names.
				String k = n.startsWith(ROSTER) ? ROSTER : n.startsWith(BACKUP) ? BACKUP : null;
				if (n.endsWith(EXT) && TextUtils.equals(kind, k))
					out.add(f);
			}
		}
		// Newest first by when(). Files of equal time keep their listing order, since
		// Collections.sort is stable.
		Collections.sort(out, new Comparator<File>() {
			@Override public int compare(File f1, File f2) {
				return when(f2).compareTo(when(f1));
			}});
		return out;
	}

	/** Green name, red name ("" for a roster) and stamp, read from a data file's name. */
	static String[] parts(String name) {
		// "Tigers_Lions_S.jgz" gives {Tigers, Lions, S}, and "autobackup_Tigers_Lions_S.jgz" gives
		// the same. "ROS::TER_Tigers_S.jgz" gives {Tigers, "", S}, since a roster has no red name
		// and its stamp comes one place earlier. A missing part gives "".
		String[] p = name.replace(EXT, "").split("_");
		boolean roster = name.startsWith(ROSTER);
		int g = roster || name.startsWith(BACKUP) ? 1 : 0;
		return new String[] {part(p, g), roster ? "" : part(p, g + 1), part(p, roster ? g + 1 : g + 2)};
	}

	private static String part(String[] p, int i) {
		return i < p.length ? p[i] : "";
	}

	/** The time in the file's name, or its last change when the name holds none. */
	static Date when(File f) {
		try {
			// The stamp is read in the device's time zone, as it was written. A name without a
			// stamp falls back to the file's last change.
			return sdf.parse(parts(f.getName())[2]);
		} catch (ParseException e) {
			return new Date(f.lastModified());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bigscoreverticallayout, container, false);
		linearLayout = (LinearLayout) v.findViewById(R.id.bigscorelinearlayout);
		linearLayout.setBackgroundColor(Color.WHITE);
		doLayout();
		return v;
	}

	/**
	 * Rebuilds the screen: the buttons, what is shown, and the list of files and history.
	 */
	private void doLayout() {
		final DataLabels dl = DataLabels.getInstance();
		final float scale = getResources().getDisplayMetrics().density;
		linearLayout.removeAllViews();
		linearLayout.addView(makeAdLL());

		LinearLayout lli = new LinearLayout(getActivity());
		// 45 dp high. The margins are in pixels.
		LayoutParams pLl = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (45 * scale), 0);
		pLl.setMargins(10, 1, 10, 3);
		lli.setLayoutParams(pLl);
		lli.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(lli);
		addButton(lli, dl.getLabel(DataLabels.FILTER).getText(), new OnClickListener() { @Override public void onClick(View v) {
				// PopupFileFilter reads green, red and date from each name, so it gets the match
				// names of that form only.
				ArrayList<String> names = new ArrayList<String>();
				for (File f : files(getActivity(), null))
					if (f.getName().matches("[^_]*_[^_]*_\\d{8}.*"))
						names.add(f.getName());
				doPopup(new PopupFileFilter(getActivity(), FragmentFile.this, names), PopupFileFilter.WIDTH, PopupFileFilter.HEIGHT);
			}});
		// Weight-1 spacers between the weight-0 buttons spread the three buttons across the bar.
		lli.addView(spacerView(getActivity(), lli, 1, 0));
		addButton(lli, dl.getLabel(DataLabels.CLEAR_DATA).getText(), new OnClickListener() { @Override public void onClick(View v) {
				askClear();
			}});
		lli.addView(spacerView(getActivity(), lli, 1, 0));
		addButton(lli, dl.getLabel(DataLabels.IIMPORT).getText(), new OnClickListener() { @Override public void onClick(View v) {
				askImport();
			}});

		TextView title = new TextView(getActivity());
		title.setText(dl.getLabel(DataLabels.STORED_DATA).getText());
		title.setTypeface(null, Typeface.BOLD);
		title.setTextSize(24f);
		title.setGravity(Gravity.CENTER);
		linearLayout.addView(title);

		// Filled before the info line, which shows how many rows passed the filter.
		int shown = fillRows();
		TextView info = new TextView(getActivity());
		StringBuilder sb = new StringBuilder(String.format("%s: %d", dl.getLabel(DataLabels.FILES_SHOWN).getText(), shown));
		if (filterCode != 0) {
			// filterCode % 100 - 1 turns codes 1-3 and 101-104 into places 0-3. For example, 3 and
			// 103 both name DDATE, and 104 names PLAYER_NAMED.
			int[] fields = {DataLabels.GREEN_TEAM, DataLabels.RED_TEAM, DataLabels.DDATE, DataLabels.PLAYER_NAMED};
			sb.append(String.format("   %s: %s %s%s", dl.getLabel(DataLabels.FILTER).getText(), dl.getLabel(fields[filterCode % 100 - 1]).getText(),
					filterCode > 100 ? dl.getLabel(DataLabels.CONTAINS).getText() + " " : "", filterText));
		}
		if (DataBehaviors.getInstance().getBehavior("SHOW_EXPLANATIONS_RULE").getActive())
			sb.append("\n").append(dl.getLabel(DataLabels.DATA_EXPLAIN_2).getText());
		info.setText(sb.toString());
		info.setPadding(10, 0, 10, 0);
		linearLayout.addView(info);

		theLv = new ListView(getActivity());
		theLv.setBackgroundColor(Color.rgb(200, 200, 200));
		LayoutParams plv = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 8);
		plv.setMargins(10, 3, 10, 3);
		theLv.setLayoutParams(plv);
		theLv.setOnItemClickListener(new OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ArrayAdapter's id is the row's position. Header and history rows have no file,
				// so tapping them does nothing.
				if (id >= 0 && rowFiles.get((int) id) != null)
					askLoad(rowFiles.get((int) id), rows.get((int) id));
			}});
		theLv.setAdapter(new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_expandable_list_item_1, rows) {
			@Override
			public View getView(int p, View convertView, ViewGroup parent) {
				View v = super.getView(p, convertView, parent);
				// Every row sets its own background, because a recycled view keeps the colour it
				// last had.
				v.setBackgroundColor(headers.contains(p) ? Color.rgb(150, 150, 150) : Color.TRANSPARENT);
				return v;
			}});
		linearLayout.addView(theLv);
	}

	private void addButton(LinearLayout lli, String text, OnClickListener l) {
		Button b = new Button(getActivity());
		b.setText(text);
		b.setOnClickListener(l);
		lli.addView(b, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * Matches and rosters that pass the filter, then every backup, then the history. Returns how
	 * many matches and rosters are shown.
	 */
	private int fillRows() {
		DataLabels dl = DataLabels.getInstance();
		// The three lists are cleared and grown together, so rowFiles stays row for row with rows.
		rows.clear();
		rowFiles.clear();
		headers.clear();
		int shown = addRows(dl.getLabel(DataLabels.FILES).getText(), files(getActivity(), null), true)
				+ addRows(dl.getLabel(DataLabels.ROSTER_HEADER).getText(), files(getActivity(), ROSTER), true);
		// Backups are never filtered and are not in the count.
		addRows(dl.getLabel(DataLabels.BACKUP_HEADER).getText(), files(getActivity(), BACKUP), false);
		headers.add(rows.size());
		rows.add(dl.getLabel(DataLabels.HISTORY).getText());
		rowFiles.add(null);
		for (String h : history) {
			rows.add(h);
			rowFiles.add(null);
		}
		return shown;
	}

	private int addRows(String header, List<File> list, boolean filtered) {
		DataLabels dl = DataLabels.getInstance();
		// A section gets its header row even when it has no files.
		headers.add(rows.size());
		rows.add(header);
		rowFiles.add(null);
		int n = 0;
		for (File f : list) {
			if (filtered && !passes(f))
				continue;
			String[] p = parts(f.getName());
			// A roster has no red name, so it shows the green name alone.
			String what = p[1].length() > 0 ? String.format("%s %s %s", p[0], dl.getLabel(DataLabels.VERSUS).getText(), p[1]) : p[0];
			if (f.getName().startsWith(ROSTER))
				what = dl.getLabel(DataLabels.ROSTER).getText() + ": " + what;
			else if (f.getName().startsWith(BACKUP))
				what = dl.getLabel(DataLabels.BACKUP).getText() + ": " + what;
			rows.add(String.format("%s    %s", what, sdf2.format(when(f))));
			rowFiles.add(f);
			n++;
		}
		return n;
	}

	private boolean passes(File f) {
		String[] p = parts(f.getName());
		String t = filterText == null ? "" : filterText.toLowerCase(Locale.US);
		switch (filterCode) {
		case 1: case 2:
			// Exact and case-sensitive.
			return p[filterCode - 1].equals(filterText);
		case 3:
			// A stamp prefix, so the eight digits of a day pick that day's files.
			return p[2].startsWith(filterText);
		case 101: case 102:
			return p[filterCode - 101].toLowerCase(Locale.US).contains(t);
		case 103:
			// Both the raw stamp and its sdf2 form are searched, so either a month name or the
			// stamp's digits can match.
			return (p[2] + " " + sdf2.format(when(f))).toLowerCase(Locale.US).contains(t);
		case 104:
			// Unpacks each file on every pass of the filter. A file that can't be read gives null,
			// which matches no one.
			return hasPlayerNamed(read(f), t);
		}
		// Code 0, and any code not listed above, lets every file through.
		return true;
	}

	/** Whether a player anywhere in the JSON has t in "first last". */
	private static boolean hasPlayerNamed(Object o, String t) {
		if (o instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) o).length(); i++)
				if (hasPlayerNamed(((JSONArray) o).opt(i), t))
					return true;
		} else if (o instanceof JSONObject) {
			JSONObject j = (JSONObject) o;
			if (j.has("firstName") && (j.optString("firstName") + " " + j.optString("lastName")).toLowerCase(Locale.US).contains(t))
				return true;
			for (Iterator<String> k = j.keys(); k.hasNext(); )
				if (hasPlayerNamed(j.opt(k.next()), t))
					return true;
		}
		return false;
	}

	/**
	 * The list does not change here. The next doLayout applies the filter, and dismissPopup runs
	 * one.
	 */
	public void setFiltering(int which, String text) {
		filterCode = which;
		filterText = text;
	}

	/**
	 * A match offers load in place and append; a roster or a backup offers load.
	 */
	private void askLoad(final File f, CharSequence what) {
		final DataLabels dl = DataLabels.getInstance();
		DialogInterface.OnClickListener dc = new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
				// The positive button loads in place and the neutral one appends.
				if (which != AlertDialog.BUTTON_NEGATIVE)
					load(f, which == AlertDialog.BUTTON_NEUTRAL);
		}};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(what)
		.setPositiveButton(dl.getLabel(DataLabels.LOAD).getText(), dc)
		.setNegativeButton(dl.getLabel(DataLabels.CANCEL).getText(), dc);
		if (!f.getName().startsWith(ROSTER) && !f.getName().startsWith(BACKUP))
			builder.setNeutralButton(dl.getLabel(DataLabels.APPEND).getText(), dc);
		builder.show();
	}

	/**
	 * A roster file adds its players not already on the roster. A match or backup replaces the
	 * match, so the Record tab offers its line-up, or with append is added to it.
	 */
	private void load(File f, boolean append) {
		DataLabels dl = DataLabels.getInstance();
		DataMatch dm = DataMatch.getInstance();
		JSONObject o = read(f);
		if (o == null) {
			Toast.makeText(getActivity(), dl.getLabel(DataLabels.PARSE_FAILURE).getText(), Toast.LENGTH_LONG).show();
			return;
		}
		// Players whose ids are already on the current roster are skipped. The rest are added to
		// the current set.
		if (f.getName().startsWith(ROSTER)) {
			DataSet set = dm.getCurrentSet();
			ArrayList<String> ids = new ArrayList<String>();
			for (DataPlayer p : set.getRoster())
				ids.add(p.getId());
			for (DataPlayer p : set.rosterFromJSON(o))
				if (!ids.contains(p.getId()))
					set.addPlayer(p);
		} else if (append) {
			dm.fromJSON(o, true);
			dm.mergePlayers();
		} else {
			// A loaded match starts out not over and marked as just loaded.
			dm.fromJSON(o, false);
			dm.setMatchOver(false);
			dm.dataRecentlyLoaded = true;
		}
		// a file from the iPad version
		if (o.has("players"))
			Toast.makeText(getActivity(), dl.getLabel(DataLabels.IPAD_WARN).getText(), Toast.LENGTH_LONG).show();
		// A roster or backup never offers append, so its history entry is always a load.
		addHistory(dl.getLabel(append ? DataLabels.APPEND : DataLabels.LOAD).getText(), f.getName());
		doLayout();
	}

	private void askClear() {
		final DataLabels dl = DataLabels.getInstance();
		DialogInterface.OnClickListener dc = new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
				if (which == AlertDialog.BUTTON_NEGATIVE)
					return;
				// clear(true) keeps the roster
				DataMatch.getInstance().clear(which == AlertDialog.BUTTON_POSITIVE);
				DataMatch.getInstance().setMatchOver(false);
				doLayout();
		}};
		new AlertDialog.Builder(getActivity())
		.setMessage(String.format("%s %s", dl.getLabel(DataLabels.CONFIRM).getText(), dl.getLabel(DataLabels.CLEAR_DATA).getText()))
		.setPositiveButton(dl.getLabel(DataLabels.CLEAR_KEEP_ROSTER).getText(), dc)
		.setNeutralButton(dl.getLabel(DataLabels.CLEAR_ALL).getText(), dc)
		.setNegativeButton(dl.getLabel(DataLabels.CANCEL).getText(), dc)
		.show();
	}

	/**
	 * The Dropbox button appears only when DROPBOX_RULE is active and Dropbox is installed.
	 */
	private void askImport() {
		final DataLabels dl = DataLabels.getInstance();
		final EditText url = new EditText(getActivity());
		url.setHint(dl.getLabel(DataLabels.URL_GOES_HERE).getText());
		url.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		DialogInterface.OnClickListener dc = new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
				if (which == AlertDialog.BUTTON_POSITIVE)
					importURL(url.getText().toString().trim());
				else if (which == AlertDialog.BUTTON_NEUTRAL)
					getDirectoryFromDropbox();
		}};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(dl.getLabel(DataLabels.IIMPORT).getText())
		.setMessage(dl.getLabel(DataLabels.URL_THEN_TAP).getText())
		.setView(url)
		.setPositiveButton(dl.getLabel(DataLabels.IMPORT).getText(), dc)
		.setNegativeButton(dl.getLabel(DataLabels.CANCEL).getText(), dc);
		if (DataBehaviors.getInstance().getBehavior("DROPBOX_RULE").getActive() && isDropboxInstalled())
			builder.setNeutralButton("Dropbox", dc);
		builder.show();
	}

	private void importURL(String text) {
		try {
			// The URL constructor checks only the form of the text and the protocol. A bad URL
			// shows INVALID_URL and nothing is fetched.
			URL url = new URL(text);
			// The last path segment, with no query, is the name that decides the import. A URL
			// with no path gives "", which never counts as a .jgz file.
			String name = Uri.parse(text).getLastPathSegment();
			setDoingWhat(name == null ? "" : name);
			new FileGetter(url, getActivity(), this).execute();
		} catch (MalformedURLException e) {
			Toast.makeText(getActivity(), DataLabels.getInstance().getLabel(DataLabels.INVALID_URL).getText(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void finishGetting(boolean succeed, ByteArrayOutputStream gotten) {
		// A failed fetch or missing bytes only shows NO_DOWNLOAD.
		if (succeed && gotten != null)
			doImport(gettingName, gotten);
		else
			Toast.makeText(getActivity(), DataLabels.getInstance().getLabel(DataLabels.NO_DOWNLOAD).getText(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void setDoingWhat(String what) {
		gettingName = what;
	}

	/**
	 * "Directory" brings the listing to pick a file from; a file's name and bytes go to its
	 * import.
	 */
	@Override
	public void gotFromDropbox(String fileName, Object o) {
		if (o instanceof ListFolderResult)
			chooseFromDropbox((ListFolderResult) o);
		else if (o instanceof ByteArrayOutputStream)
			doImport(fileName, (ByteArrayOutputStream) o);
	}

	private void chooseFromDropbox(ListFolderResult result) {
		final DataLabels dl = DataLabels.getInstance();
		final ArrayList<Metadata> found = new ArrayList<Metadata>();
		ArrayList<String> names = new ArrayList<String>();
		// Folders are left out. found and names grow together, so a pick's index is the same in
		// both.
		for (Metadata m : result.getEntries()) {
			if (m instanceof FileMetadata) {
				found.add(m);
				names.add(m.getName());
			}
		}
		if (found.isEmpty()) {
			Toast.makeText(getActivity(), dl.getLabel(DataLabels.EMPTY_DIR).getText(), Toast.LENGTH_LONG).show();
			return;
		}
		new AlertDialog.Builder(getActivity())
		.setTitle(dl.getLabel(DataLabels.CHOOSE_IMPORT).getText())
		.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
				getFileFromDropbox(found.get(which));
		}})
		.setNegativeButton(dl.getLabel(DataLabels.CANCEL).getText(), null)
		.show();
	}

	/**
	 * A .jgz file is kept with the other data files; anything else goes to the first import that
	 * takes it. The outcome is reported either way.
	 */
	private void doImport(String name, ByteArrayOutputStream b) {
		Activity a = getActivity();
		DataLabels dl = DataLabels.getInstance();
		int said;
		if (name.endsWith(EXT))
			said = importData(a, name, b);
		else if (DataButtons.getInstance().doImport(a, b, name))
			said = DataLabels.BUTTON_IM_SUCCESS;
		else if (DataColors.getInstance().doImport(a, b))
			said = DataLabels.COLOR_IM_SUCCESS;
		else if (dl.doImport(a, b))
			said = DataLabels.LABEL_IM_SUCCESS;
		else if (DataTables.getInstance(a).doImport(a, b))
			said = DataLabels.REPORT_IM_SUCCESS;
		else
			said = DataLabels.IM_FAIL;
		// Only imports that succeed go in the history. The outcome is shown as a toast either way.
		if (said != DataLabels.IM_FAIL && said != DataLabels.DECOM_FAIL && said != DataLabels.PARSE_FAILURE)
			addHistory(dl.getLabel(DataLabels.IMPORT).getText(), name);
		Toast.makeText(a, dl.getLabel(said).getText(), Toast.LENGTH_LONG).show();
		doLayout();
	}

	/**
	 * The bytes are fully unpacked and parsed before anything is written, so data that fails
	 * either step is never stored. What is stored is the gzipped bytes as received, under the
	 * received name. The name's prefix then decides whether the file lists as a match, roster or
	 * backup, and a file of the same name is replaced.
	 */
	private static int importData(Context c, String name, ByteArrayOutputStream b) {
		try {
			new JSONObject(unzip(new ByteArrayInputStream(b.toByteArray())));
		} catch (IOException e) {
			return DataLabels.DECOM_FAIL;
		} catch (JSONException e) {
			return DataLabels.PARSE_FAILURE;
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(c.getFilesDir(), name));
			b.writeTo(out);
			out.close();
		} catch (IOException e) {
			return DataLabels.IM_FAIL;
		}
		return DataLabels.DATA_IM_SUCCESS;
	}

	/**
	 * Width and height are in dp.
	 */
	public void doPopup(View popupView, int w, int h) {
		mPW = new PopupWindow(getActivity());
		mPW.setContentView(popupView);
		final float scale = getResources().getDisplayMetrics().density;
		mPW.setHeight((int) (h * scale));
		mPW.setWidth((int) (w * scale));
		mPW.setFocusable(true);
		mPW.setOutsideTouchable(true);
		// The popup is given a background so that touches outside it dismiss it.
		mPW.setBackgroundDrawable(new ColorDrawable());
		mPW.showAtLocation(theLv, Gravity.CENTER, 0, 0);
		// The keyboard is shown for popups where text is typed, such as the filter.
		mPW.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		mPW.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
	}

	@Override
	public void dismissPopup() {
		// The relayout is what applies a filter just set.
		mPW.dismiss();
		doLayout();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopAd();
	}
}
