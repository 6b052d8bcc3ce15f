package com.privavio.vb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The reports the Report tab offers and the column formats of the table reports. The reports and
 * their provided formats come from the raw resource tables.xml; formats the user saves are kept in
 * the personal file, in the same form:
 * <tables><report><name/><label/><format><name/><column>...</column></format></report></tables>.
 */
public class DataTables extends XMLrep {
	private static final String PERSONAL_TABLE_FILE = "ptables.xml";
	private static final String TABLES = "tables";
	private static final String REPORT = "report";
	private static final String FORMAT = "format";
	private static final String COLUMN = "column";
	private static final String NAME = "name";
	private static final String LABEL = "label";
	private static final String HEADER = "header";
	private static final String DESCRIPTION = "description";
	private static final String DEFINITION = "definition";
	private static final String COLOR = "color";
	private static final String WIDTH = "width";

	private static DataTables instance;
	private final ArrayList<Report> reports = new ArrayList<Report>();

	private DataTables() {
	}

	public static DataTables getInstance() {
		// The first call loads the tables, so MainActivity.theActivity must be set by then.
		return getInstance(MainActivity.theActivity);
	}

	public static DataTables getInstance(Activity a) {
		// Tables are loaded once. Later calls, with any activity, return the same data.
		if (instance == null) {
			instance = new DataTables();
			instance.loadTables(a);
		}
		return instance;
	}

	public ArrayList<Report> getReports() {
		return reports;
	}

	public Report getReport(String name) {
		for (Report r : reports) {
			if (r.name.equals(name)) {
				return r;
			}
		}
		return null;
	}

	/**
	 * The provided tables go first: user formats attach only to reports the first pass made.
	 */
	private void loadTables(Activity a) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputStream inStream = a.getResources().openRawResource(R.raw.tables);
			Document doc = builder.parse(inStream);
			doc.getDocumentElement().normalize();
			// item(0) is the root <tables> element, and its children are the reports.
			loadFromXML(doc.getChildNodes().item(0).getChildNodes(), false, "");
		} catch (Exception eee) {
			Log.e("BB", eee.toString());
		}
		try {
			File file = new File(a.getFilesDir(), PERSONAL_TABLE_FILE);
			// There is no personal file before the first save.
			if (file.exists()) {
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = builder.parse(file);
				doc.getDocumentElement().normalize();
				loadFromXML(doc.getChildNodes().item(0).getChildNodes(), true, "");
			}
		} catch (Exception eee) {
			Log.e("BB", eee.toString());
			eee.printStackTrace();
		}
	}

	/**
	 * Provided data adds reports; user data only adds formats to reports that exist. A format
	 * whose name is taken gets the suffix.
	 */
	private void loadFromXML(NodeList nlist, boolean userdefined, String suffix) {
		for (int jj = 0; jj < nlist.getLength(); jj++) {
			Node rnode = nlist.item(jj);
			if (rnode.getNodeType() != Node.ELEMENT_NODE || !rnode.getNodeName().equals(REPORT)) {
				continue;
			}
			Report report = getReport(subnodeValue(rnode, NAME));
			if (report == null) {
				// A user format for a report that does not exist is dropped.
				if (userdefined) {
					continue;
				}
				report = new Report(subnodeValue(rnode, NAME), getInt(rnode, LABEL));
				reports.add(report);
			}
			NodeList fnodes = rnode.getChildNodes();
			for (int kk = 0; kk < fnodes.getLength(); kk++) {
				Node fnode = fnodes.item(kk);
				if (fnode.getNodeType() == Node.ELEMENT_NODE && fnode.getNodeName().equals(FORMAT)) {
					ReportFormat rf = new ReportFormat(fnode, userdefined);
					// On load the suffix is empty, so the name is kept; an import adds "_" and
					// makeID(3).
					if (report.nameInUse(rf.name)) {
						rf.name = rf.name + suffix;
					}
					report.addFormat(rf);
				}
			}
		}
	}

	/**
	 * Takes in the report formats of a file in the form save and makeTempFile write, as user
	 * formats, and keeps them.
	 */
	public boolean doImport(Context ctx, ByteArrayOutputStream receivedFile) {
		// This is a text check for the root tag before parsing. It matches the exact "<tables>"
		// that writeTables writes.
		if (receivedFile.toString().contains("<" + TABLES + ">")) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(new ByteArrayInputStream(receivedFile.toByteArray()));
				doc.getDocumentElement().normalize();
				loadFromXML(doc.getChildNodes().item(0).getChildNodes(), true, "_" + makeID(3));
				// The file is saved right away so that imported formats are there on the next
				// start.
				save(ctx);
				return true;
			} catch (Exception eee) {
				Log.e("BB", eee.toString());
				eee.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/** Writes the user formats of every report to the personal file. */
	public void save(Context c) {
		StringBuilder sb = new StringBuilder();
		for (Report r : reports) {
			StringBuilder formats = new StringBuilder();
			for (ReportFormat rf : r.formats) {
				// Only user formats are written, since provided ones are read from the resource on
				// each start.
				if (rf.userDefined) {
					formats.append(rf.toXMLString());
				}
			}
			// Reports without user formats are left out of the file.
			if (formats.length() > 0) {
				sb.append(r.toXMLString(formats.toString()));
			}
		}
		writeTables(c, PERSONAL_TABLE_FILE, sb.toString());
	}

	/** Writes the reports' XML, wrapped in <tables>, to the app's file fname. */
	private static void writeTables(Context c, String fname, String reportsXML) {
		try {
			PrintStream ps = new PrintStream(new File(c.getFilesDir(), fname));
			// The file reads "<tables>", the reports, then "</tables>".
			ps.println(String.format("<%s>\n%s</%s>", TABLES, reportsXML, TABLES));
			ps.close();
		} catch (Exception eee) {
			Log.e("JJJ", eee.toString());
			eee.printStackTrace();
		}
	}

	public class Report {
		private final String name;
		private final int label;
		private final ArrayList<ReportFormat> formats = new ArrayList<ReportFormat>();

		private Report(String name, int label) {
			this.name = name;
			this.label = label;
		}

		public String getName() {
			return name;
		}

		/** The name in the current language, from the report's label when it has one. */
		public String getIntlName() {
			// A label above 0 is a label id; otherwise the report is shown by its own name.
			if (label > 0) {
				return DataLabels.getInstance().getLabel(label).getText();
			}
			return name;
		}

		public ArrayList<ReportFormat> getReportFormats() {
			return formats;
		}

		public void addFormat(ReportFormat rf) {
			// Sets the back reference that makeTempFile uses.
			rf.report = this;
			formats.add(rf);
		}

		public void deleteFormat(Context c, ReportFormat rf) {
			formats.remove(rf);
			// Every change is written to the personal file at once.
			save(c);
		}

		/** Deletes the user format of that name; provided formats stay. */
		public void deleteFormat(Context c, String name) {
			for (ReportFormat rf : formats) {
				if (rf.userDefined && rf.name.equals(name)) {
					// Stopping right after the removal keeps the loop from going on over the
					// changed list, which would throw.
					formats.remove(rf);
					break;
				}
			}
			save(c);
		}

		public boolean nameInUse(String name) {
			for (ReportFormat rf : formats) {
				if (rf.name.equals(name)) {
					return true;
				}
			}
			return false;
		}

		/** True when a provided format has that name. */
		public boolean systemName(String name) {
			for (ReportFormat rf : formats) {
				if (!rf.userDefined && rf.name.equals(name)) {
					return true;
				}
			}
			return false;
		}

		private String toXMLString(String formatsXML) {
			StringBuilder sb = new StringBuilder();
			sb.append(String.format("<%s>\n", REPORT));
			// Only the name is written: user data is matched to reports by name, and the label
			// comes from the resource.
			writeVal(sb, NAME, name);
			sb.append(formatsXML);
			sb.append(String.format("</%s>\n", REPORT));
			return sb.toString();
		}
	}

	public class ReportFormat {
		private String name;
		private final boolean userDefined;
		private ArrayList<Column> columns = new ArrayList<Column>();
		private Report report;

		private ReportFormat(Node fnode, boolean userdefined) {
			name = subnodeValue(fnode, NAME);
			userDefined = userdefined;
			NodeList cnodes = fnode.getChildNodes();
			for (int jj = 0; jj < cnodes.getLength(); jj++) {
				Node cnode = cnodes.item(jj);
				if (cnode.getNodeType() == Node.ELEMENT_NODE && cnode.getNodeName().equals(COLUMN)) {
					columns.add(new Column(cnode));
				}
			}
		}

		private ReportFormat(ReportFormat from) {
			name = from.name;
			// A copy is always user defined. It keeps the report, so makeTempFile works before the
			// copy is added.
			userDefined = true;
			report = from.report;
			columns = from.cloneColumns();
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isUserDefined() {
			return userDefined;
		}

		/** A deep copy: editing it leaves this format unchanged. */
		public ArrayList<Column> cloneColumns() {
			ArrayList<Column> cols = new ArrayList<Column>();
			for (Column c : columns) {
				cols.add(new Column(c));
			}
			return cols;
		}

		public Column newColumn() {
			return new Column();
		}

		/** A user-defined copy, not yet added to any report. */
		public ReportFormat copy() {
			return new ReportFormat(this);
		}

		public void setColumns(ArrayList<Column> cols) {
			// The columns are copied, so later edits to the caller's list do not reach this
			// format.
			ArrayList<Column> mine = new ArrayList<Column>();
			for (Column c : cols) {
				mine.add(new Column(c));
			}
			columns = mine;
		}

		/** Writes this one format wrapped as its report, the form doImport takes. */
		public void makeTempFile(Context c) {
			makeTempFile(c, "temp.xml");
		}

		public void makeTempFile(Context c, String fname) {
			// This needs the report set, as addFormat and copy both do.
			writeTables(c, fname, report.toXMLString(toXMLString()));
		}

		private String toXMLString() {
			StringBuilder sb = new StringBuilder();
			sb.append(String.format("<%s>\n", FORMAT));
			writeVal(sb, NAME, name);
			for (Column c : columns) {
				sb.append(c.toXMLString());
			}
			sb.append(String.format("</%s>\n", FORMAT));
			return sb.toString();
		}
	}

	/**
	 * One column of a table report. definition says what it shows (see FragmentReports), color is
	 * six hex digits, width is relative (1.0 a normal number column), format a printf pattern.
	 */
	public class Column {
		public String header = "";
		public String description = "";
		public String definition = "MATH 0";
		public String color = "ffffff";
		public double width = 1.0;
		public String format = "%10.0f";

		private Column() {
		}

		private Column(Column c) {
			header = c.header;
			description = c.description;
			definition = c.definition;
			color = c.color;
			width = c.width;
			format = c.format;
		}

		private Column(Node cnode) {
			header = subnodeValue(cnode, HEADER);
			description = subnodeValue(cnode, DESCRIPTION);
			definition = subnodeValue(cnode, DEFINITION);
			color = subnodeValue(cnode, COLOR);
			width = getDouble(cnode, WIDTH);
			format = subnodeValue(cnode, FORMAT);
		}

		/** The colour as an opaque int; an empty colour is white. */
		public int getRGB() {
			if (color == null || color.length() == 0) {
				return Color.WHITE;
			}
			// "ff" makes the colour opaque: "ff0000" becomes "#ffff0000", red.
			return Color.parseColor("#ff" + color);
		}

		private String toXMLString() {
			StringBuilder sb = new StringBuilder();
			sb.append(String.format("<%s>\n", COLUMN));
			writeVal(sb, HEADER, header);
			writeVal(sb, DESCRIPTION, description);
			writeVal(sb, DEFINITION, definition);
			writeVal(sb, COLOR, color);
			// Written as e.g. "1.0", read back through getDouble.
			writeVal(sb, WIDTH, Double.toString(width));
			writeVal(sb, FORMAT, format);
			sb.append(String.format("</%s>\n", COLUMN));
			return sb.toString();
		}
	}
}
