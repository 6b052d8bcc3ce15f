/*
 * Shows one report for the current set or, with wholeMatch on, for every completed set plus the
 * current one, and shares it as a file. Each doLayout rebuilds theSets and theActions, then draws
 * a table from summaryCells when the report has a format, or HTML text from textHTML when it has
 * none. Each table cell comes from its column's definition: player fields for text columns, and
 * for number columns a literal, SETS_PLAYED, a stat summed by pullAStat, or a MATH expression.
 * MATH expressions are parsed by evaluate and three recursive helpers that share the mathWords,
 * mathPos and mathPlayer fields, so evaluate must set those fields before parsing starts.
 * sendInFormat renders reportFile from the sets and actions of the last layout, writes it to the
 * app's files, and hands it to a share chooser or to Dropbox.
 */
package com.privavio.vb;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IllegalFormatException;
import java.util.List;

/**
 * The Report tab: the chosen report for the current set or the whole match, in the chosen format
 * when the report is a table, and sending it on. "Summary -- Team" is a table of one row per
 * player who took part; each cell comes from its column's definition, printed with the column's
 * format. The other reports are the texts DataSet builds.
 */
public class FragmentReports extends FragmentWithAd implements PopupDismisser {
	/** Column definitions printed as text; all others give numbers. */
	static final List<String> STRING_COLUMNS = Arrays.asList("JERSEY_NUMBER", "NAME", "FIRST_NAME", "LAST_NAME", "DIV");
	/**
	 * doLayout falls back to the report of this name when none has been chosen.
	 */
	static final String SUMMARY = "Summary -- Team";
	/**
	 * FileProvider resolves the shared file only through a provider declared for the app under
	 * this authority.
	 */
	private static final String AUTHORITY = "com.privavio.vb.fileprovider";
	/**
	 * These are the output names offered in the share popup; sendInFormat picks the file extension
	 * and MIME type from them.
	 */
	static final String HTML = "HTML", CSV = "CSV", TEXT = "Text", DROPBOX = "Dropbox";

	LinearLayout linearLayout;
	PopupWindow mPW;
	/**
	 * theReport is null until doReport or the first doLayout sets it. A null theFormat means the
	 * report is drawn as text.
	 */
	private DataTables.Report theReport;
	private DataTables.ReportFormat theFormat;
	private boolean wholeMatch = false;

	/** What the shown report covers: its sets and all of their actions. */
	private ArrayList<DataSet> theSets;
	private ArrayList<Action> theActions;

	/**
	 * These fields hold the parser's state for one MATH expression: its words, the index of the
	 * next word to read, and the player whose stats are read.
	 */
	private String[] mathWords;
	private int mathPos;
	private DataPlayer mathPlayer;

	public FragmentReports() {
		super();
	}

	/**
	 * Sums a stat over the actions, the items inside team scores included. The stat is a stat
	 * name (the sum of its values), "_count@R" or "_sum@R" (how many R items, or the sum of their
	 * values), the same with "@value=v@" for only the items valued v, or POINTS_GREEN, POINTS_RED
	 * and POINTS_ALL (team scores of that side, or either, with an item of the player's).
	 */
	public static double pullAStat(DataPlayer player, ArrayList<Action> actions, String stat) {
		// A missing player scores 0 on every stat.
		if (player == null)
			return 0;
		double total = 0;
		// Each team score counts at most once, even when several of its items belong to the
		// player. The break stops after the first match, so a score with two of the player's items
		// adds 1.
		if (stat.startsWith("POINTS_")) {
			for (Action a : actions) {
				if (a instanceof ActionTeamScore && ("POINTS_ALL".equals(stat)
						|| (a.getActingTeam() == 1) == "POINTS_GREEN".equals(stat))) {
					for (Action item : ((ActionTeamScore) a).getScoringItems()) {
						if (item instanceof ActionScoreItem && ((ActionScoreItem) item).getWho() == player) {
							total++;
							break;
						}
					}
				}
			}
			return total;
		}
		boolean count = false;
		Double only = null;
		String what = stat;
		// Example: "_sum@value=3@R" splits into ["_sum", "value=3", "R"], so count is false, what
		// is "R" and only is 3.0. "_count@R" gives count true and only null. Any first piece other
		// than "_count" sums values.
		if (stat.startsWith("_")) {
			String[] pieces = stat.split("@");
			count = "_count".equals(pieces[0]);
			what = pieces[pieces.length - 1];
			if (pieces.length == 3)
				only = Double.valueOf(pieces[1].substring(pieces[1].indexOf('=') + 1));
		}
		int ix = ActionScoreItem.getIndex(what);
		for (Action a : actions) {
			// A team score is expanded into its scoring items; any other action is checked as
			// itself.
			List<Action> items = (a instanceof ActionTeamScore) ? ((ActionTeamScore) a).getScoringItems()
					: Collections.singletonList(a);
			for (Action item : items) {
				if (item instanceof ActionScoreItem) {
					ActionScoreItem si = (ActionScoreItem) item;
					// Players are matched by reference, not by id.
					if (si.getWho() == player && si.getWhat() == ix && (only == null || si.getHowMuch() == only))
						total += count ? 1 : si.getHowMuch();
				}
			}
		}
		return total;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bigscoreverticallayout, container, false);
		linearLayout = (LinearLayout) v.findViewById(R.id.bigscorelinearlayout);
		linearLayout.setBackgroundColor(Color.WHITE);
		doLayout();
		return v;
	}

	/** Shows report in format, or in the format shown before (the first one) when null. */
	public void doReport(DataTables.Report report, DataTables.ReportFormat format) {
		theReport = report;
		// A null format keeps the previous format. doLayout may still replace it when the new
		// report does not list it.
		if (format != null)
			theFormat = format;
		doLayout();
	}

	public void setFormat(DataTables.ReportFormat format) {
		doReport(theReport, format);
	}

	private void doLayout() {
		final DataLabels dl = DataLabels.getInstance();
		if (theReport == null)
			theReport = DataTables.getInstance(getActivity()).getReport(SUMMARY);
		final ArrayList<DataTables.ReportFormat> formats = theReport.getReportFormats();
		// When the report changes, the first of its formats is used. If it has none, theFormat
		// becomes null and the report is shown as text.
		if (!formats.contains(theFormat))
			theFormat = formats.size() > 0 ? formats.get(0) : null;

		DataMatch dm = DataMatch.getInstance();
		// These lists are rebuilt on every layout, with the current set last. summaryCells, value
		// and reportFile all read them, so a send covers the scope that was last shown.
		theSets = new ArrayList<DataSet>();
		if (wholeMatch)
			theSets.addAll(dm.getCompletedSets());
		theSets.add(dm.getCurrentSet());
		theActions = new ArrayList<Action>();
		for (DataSet ds : theSets)
			theActions.addAll(ds.getActions());

		linearLayout.removeAllViews();
		linearLayout.addView(makeAdLL());
		final float scale = getResources().getDisplayMetrics().density;

		LinearLayout bar = new LinearLayout(getActivity());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (45 * scale), 0);
		lp.setMargins(10, 1, 10, 3);
		bar.setLayoutParams(lp);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(bar);

		addButton(bar, theReport.getIntlName(), new OnClickListener() { @Override public void onClick(View v) {
			// The popup has one row per report plus two more.
			doPopup(new PopupReportChooseReport(getActivity(), FragmentReports.this), PopupReportChooseReport.WIDTH,
					PopupReportChooseReport.HEIGHT * (DataTables.getInstance().getReports().size() + 2));
		}});
		// A table report with several formats lets the user pick one
		if (formats.size() > 1) {
			addButton(bar, String.format("%s: %s", dl.getLabel(DataLabels.FORMAT).getText(), theFormat.getName()), new OnClickListener() {
				@Override public void onClick(View v) {
					doPopup(new PopupReportChooseFormat(getActivity(), FragmentReports.this, formats),
							PopupReportChooseFormat.WIDTH, PopupReportChooseFormat.HEIGHT * (formats.size() + 1));
				}});
		}
		addButton(bar, scopeName(), new OnClickListener() { @Override public void onClick(View v) {
			// Toggling the scope rebuilds the screen, which recomputes theSets and theActions.
			wholeMatch = !wholeMatch;
			doLayout();
		}});
		Button share = addButton(bar, dl.getLabel(DataLabels.SHARE).getText(), new OnClickListener() { @Override public void onClick(View v) {
			final ArrayList<String> outputs = new ArrayList<String>();
			outputs.add(HTML);
			// CSV is offered only for table reports; text reports offer Text instead.
			outputs.add(theFormat != null ? CSV : TEXT);
			if (DataBehaviors.getInstance().getBehavior("DROPBOX_RULE").getActive() && isDropboxInstalled())
				outputs.add(DROPBOX);
			doPopup(new PopupReportSend(getActivity(), FragmentReports.this, outputs),
					PopupReportSend.WIDTH, PopupReportSend.HEIGHT * (outputs.size() + 1));
		}});

		TextView title = new TextView(getActivity());
		title.setText(title());
		title.setTextSize(20);
		title.setTypeface(null, Typeface.BOLD);
		title.setGravity(Gravity.CENTER);
		title.setBackgroundColor(Color.rgb(150, 150, 150));
		linearLayout.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));

		ScrollView sv = new ScrollView(getActivity());
		LayoutParams svp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 8);
		svp.setMargins(10, 3, 10, 3);
		sv.setLayoutParams(svp);
		linearLayout.addView(sv);

		// With no actions in scope, sharing is disabled and only a message is shown.
		if (theActions.size() == 0) {
			share.setEnabled(false);
			TextView tv = new TextView(getActivity());
			tv.setText(dl.getLabel(DataLabels.NOTHING_TO).getText());
			tv.setTextSize(20);
			tv.setGravity(Gravity.CENTER);
			sv.addView(tv);
		} else if (theFormat != null) {
			HorizontalScrollView hsv = new HorizontalScrollView(getActivity());
			sv.addView(hsv);
			LinearLayout table = new LinearLayout(getActivity());
			table.setOrientation(LinearLayout.VERTICAL);
			hsv.addView(table);
			ArrayList<DataTables.Column> cols = theFormat.cloneColumns();
			String[][] cells = summaryCells(cols);
			for (int r = 0; r < cells.length; r++) {
				LinearLayout row = new LinearLayout(getActivity());
				row.setOrientation(LinearLayout.HORIZONTAL);
				table.addView(row);
				for (int c = 0; c < cols.size(); c++) {
					TextView tv = new TextView(getActivity());
					// Trimming removes the padding a format adds, for display only. For example,
					// "%5.1f" of 2.5 gives "  2.5", which is shown as "2.5".
					tv.setText(cells[r][c].trim());
					int bg = cols.get(c).getRGB();
					tv.setBackgroundColor(bg);
					tv.setTextColor(FragmentStats.getTextColor(bg));
					tv.setGravity(Gravity.CENTER);
					tv.setPadding(2, 4, 2, 4);
					if (r == 0)
						tv.setTypeface(null, Typeface.BOLD);
					// Column width is in units of 50 dp. A width of 1.5 gives 75 dp, which is then
					// scaled to pixels.
					LayoutParams cp = new LayoutParams((int) (cols.get(c).width * 50 * scale), LayoutParams.MATCH_PARENT);
					cp.setMargins(1, 1, 0, 0);
					row.addView(tv, cp);
				}
			}
		} else {
			TextView tv = new TextView(getActivity());
			tv.setText(Html.fromHtml(textHTML()));
			tv.setTextSize(16);
			sv.addView(tv);
		}
	}

	private Button addButton(LinearLayout bar, String text, OnClickListener ocl) {
		Button b = new Button(getActivity());
		b.setText(text);
		LayoutParams pb = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		pb.setMargins(2, 0, 2, 0);
		b.setLayoutParams(pb);
		b.setOnClickListener(ocl);
		bar.addView(b);
		return b;
	}

	private String scopeName() {
		return DataLabels.getInstance().getLabel(wholeMatch ? DataLabels.OVERALL : DataLabels.CURRENT_SET).getText();
	}

	private String title() {
		return String.format("%s -- %s", theReport.getIntlName(), scopeName());
	}

	/**
	 * The table: the headers (a column without one shows its definition), then a row per player
	 * who took part in the sets, by jersey number. Cells keep the padding of their formats.
	 */
	private String[][] summaryCells(ArrayList<DataTables.Column> cols) {
		ArrayList<DataPlayer> players = new ArrayList<DataPlayer>();
		for (DataSet ds : theSets) {
			for (DataPlayer p : ds.activePlayers()) {
				if (!players.contains(p))
					players.add(p);
			}
		}
		// Players are sorted with the current set's JerseyNumberComparator, even when the report
		// covers the whole match.
		Collections.sort(players, DataMatch.getInstance().getCurrentSet().new JerseyNumberComparator());
		// Row 0 holds the headers, so there is one row more than there are players.
		String[][] cells = new String[players.size() + 1][cols.size()];
		for (int c = 0; c < cols.size(); c++) {
			DataTables.Column col = cols.get(c);
			cells[0][c] = col.header.length() > 0 ? col.header : col.definition;
			for (int r = 0; r < players.size(); r++) {
				DataPlayer p = players.get(r);
				// Text columns pass a String and all others a double. A format that does not fit
				// its value, such as "%d" with a double, throws an IllegalFormatException, and the
				// cell then falls back to String.valueOf, for example "12.0".
				Object value = STRING_COLUMNS.contains(col.definition) ? playerField(col.definition, p)
						: (Object) evaluate(col.definition, p);
				try {
					cells[r + 1][c] = String.format(col.format, value);
				} catch (IllegalFormatException e) {
					cells[r + 1][c] = String.valueOf(value);
				}
			}
		}
		return cells;
	}

	private static String playerField(String what, DataPlayer p) {
		if ("JERSEY_NUMBER".equals(what))
			return String.valueOf(p.getJerseyNumber());
		if ("NAME".equals(what))
			return p.getName();
		if ("FIRST_NAME".equals(what))
			return p.getFirstName();
		if ("LAST_NAME".equals(what))
			return p.getLastName();
		return ""; // DIV: an empty divider column
	}

	/**
	 * A definition's number for player p: "MATH" then an expression of numbers, stats, + - * /
	 * and brackets (* and / first; a division by 0 gives 0), or one stat or SETS_PLAYED.
	 */
	private double evaluate(String definition, DataPlayer p) {
		// Words are split on whitespace, so operators and brackets need spaces around them. In
		// "MATH (A+B)", the word "(A+B)" is read as a single stat name.
		String[] words = definition.trim().split("\\s+");
		if (!"MATH".equals(words[0]))
			return value(definition.trim(), p);
		// The shared parser state must be set before mathSum runs; mathPos starts at 1 to skip the
		// word "MATH".
		mathWords = words;
		mathPos = 1;
		mathPlayer = p;
		return mathSum();
	}

	/**
	 * Addition and subtraction bind loosest. For "MATH 1 + 2 * 3", mathProduct first returns 1,
	 * then the second mathProduct returns 6, so the result is 7.
	 */
	private double mathSum() {
		double v = mathProduct();
		while (mathPos < mathWords.length && ("+".equals(mathWords[mathPos]) || "-".equals(mathWords[mathPos]))) {
			boolean plus = "+".equals(mathWords[mathPos++]);
			double r = mathProduct();
			v = plus ? v + r : v - r;
		}
		return v;
	}

	private double mathProduct() {
		double v = mathOperand();
		while (mathPos < mathWords.length && ("*".equals(mathWords[mathPos]) || "/".equals(mathWords[mathPos]))) {
			boolean times = "*".equals(mathWords[mathPos++]);
			double r = mathOperand();
			// Dividing by zero gives 0 rather than Infinity or NaN.
			v = times ? v * r : (r == 0 ? 0 : v / r);
		}
		return v;
	}

	private double mathOperand() {
		// Running out of words yields 0, so "MATH 4 +" gives 4.
		if (mathPos >= mathWords.length)
			return 0;
		String w = mathWords[mathPos++];
		if ("(".equals(w)) {
			double v = mathSum();
			// The word after the inner sum is skipped without checking that it is ")".
			mathPos++; // the closing bracket
			return v;
		}
		return value(w, mathPlayer);
	}

	private double value(String word, DataPlayer p) {
		try {
			return Double.parseDouble(word);
		} catch (NumberFormatException e) {
			// not a number: a stat
		}
		// SETS_PLAYED counts the sets in scope in which p is among the active players.
		if ("SETS_PLAYED".equals(word)) {
			int sets = 0;
			for (DataSet ds : theSets) {
				if (ds.activePlayers().contains(p))
					sets++;
			}
			return sets;
		}
		// Any other word is summed as a stat over every action in scope.
		return pullAStat(p, theActions, word);
	}

	/** A text report in HTML, set by set when it covers the match. */
	private String textHTML() {
		String name = theReport.getName();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < theSets.size(); i++) {
			DataSet ds = theSets.get(i);
			// Sets with no actions are skipped. The heading number i + 1 is the set's position in
			// theSets, where the completed sets come first and the current set last.
			if (ds.getActions().size() == 0)
				continue;
			if (wholeMatch)
				sb.append(String.format("<h3>%s %d</h3>", DataLabels.getInstance().getLabel(DataLabels.SET).getText(), i + 1));
			// Text reports are chosen by getName, not by getIntlName. An unknown name adds only
			// the set heading.
			if ("Play by play".equals(name)) {
				sb.append(ds.toString(true, false));
			} else if ("Notes".equals(name)) {
				sb.append(ds.toString(true, true));
			} else if ("Substitutions".equals(name)) {
				sb.append(ds.subReport(false));
			} else if ("Libero subs".equals(name)) {
				sb.append(ds.subReport(true));
			} else if ("Scoring".equals(name)) {
				sb.append(String.format("<b>%s &#8212; %s</b><br/>", TextUtils.htmlEncode(ds.getGreenName()),
						TextUtils.htmlEncode(ds.getRedName())));
				for (ScoreItem si : ds.getScoring())
					sb.append(String.format("%3d &#8212; %3d<br/>", si.green, si.red));
			}
		}
		return sb.toString();
	}

	/** The report as a file of that output: HTML (the table or text), CSV (the table) or Text. */
	private String reportFile(String output) {
		if (theActions.size() == 0)
			return DataLabels.getInstance().getLabel(DataLabels.NOTHING_TO).getText();
		StringBuilder sb = new StringBuilder();
		if (theFormat == null) {
			// For Text output, the HTML is converted to plain text and returned without the page
			// wrapper.
			if (TEXT.equals(output))
				return Html.fromHtml(textHTML()).toString();
			sb.append(textHTML());
		} else {
			ArrayList<DataTables.Column> cols = theFormat.cloneColumns();
			String[][] cells = summaryCells(cols);
			if (CSV.equals(output)) {
				for (String[] row : cells) {
					for (int c = 0; c < row.length; c++)
						sb.append(c == 0 ? "" : ",").append('"').append(row[c].trim().replace("\"", "\"\"")).append('"');
					sb.append("\n");
				}
				return sb.toString();
			}
			sb.append("<table border=\"1\" cellspacing=\"0\">\n");
			for (int r = 0; r < cells.length; r++) {
				sb.append("<tr>");
				for (int c = 0; c < cols.size(); c++) {
					String tag = r == 0 ? "th" : "td";
					// Masking drops the alpha byte, so 0xFF336699 becomes #336699.
					sb.append(String.format("<%s style=\"background-color:#%06x\">%s</%s>", tag,
							cols.get(c).getRGB() & 0xffffff, TextUtils.htmlEncode(cells[r][c].trim()), tag));
				}
				sb.append("</tr>\n");
			}
			sb.append("</table>\n");
		}
		return String.format("<html><body><h2>%s</h2>\n%s</body></html>\n", TextUtils.htmlEncode(title()), sb);
	}

	/**
	 * Writes the report to a file in the app's files and shares it, or puts it on Dropbox.
	 */
	public void sendInFormat(String name) {
		// Dropbox and HTML output both get the html extension.
		String ext = CSV.equals(name) ? "csv" : TEXT.equals(name) ? "txt" : "html";
		// Each run of characters that are not letters or digits becomes "_", so "Summary -- Team"
		// is written as Summary_Team.html. A later send of the same report and extension
		// overwrites that file.
		String fileName = theReport.getName().replaceAll("[^A-Za-z0-9]+", "_") + "." + ext;
		File file = new File(getActivity().getFilesDir(), fileName);
		try {
			PrintStream ps = new PrintStream(file, "UTF-8");
			ps.print(reportFile(name));
			ps.close();
		} catch (Exception e) {
			// If the write fails, the error is logged and nothing is sent.
			Log.e("JJJ", e.toString());
			return;
		}
		if (DROPBOX.equals(name)) {
			// Dropbox is given the name of the file just written to the app's files.
			sendToDropbox(Collections.singletonList(fileName));
			return;
		}
		// The content URI and the read grant let the app receiving the share read a file that is
		// private to this app.
		Uri uri = FileProvider.getUriForFile(getActivity(), AUTHORITY, file);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType(CSV.equals(name) ? "text/csv" : TEXT.equals(name) ? "text/plain" : "text/html");
		send.putExtra(Intent.EXTRA_SUBJECT, title());
		send.putExtra(Intent.EXTRA_STREAM, uri);
		send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(send, DataLabels.getInstance().getLabel(DataLabels.SHARE).getText()));
	}

	/** Width and height are in dp. */
	public void doPopup(View popupView, int w, int h) {
		mPW = new PopupWindow(getActivity());
		mPW.setContentView(popupView);
		final float scale = getResources().getDisplayMetrics().density;
		mPW.setHeight((int) (h * scale));
		mPW.setWidth((int) (w * scale));
		mPW.setFocusable(true);
		mPW.setOutsideTouchable(true);
		mPW.setBackgroundDrawable(new ColorDrawable());
		// The popup is centred over the whole tab.
		mPW.showAtLocation(linearLayout, Gravity.CENTER, 0, 0);
	}

	@Override
	public void dismissPopup() {
		mPW.dismiss();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The ad is stopped whenever the tab leaves the foreground.
		stopAd();
	}
}
