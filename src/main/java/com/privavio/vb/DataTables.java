package com.privavio.vb;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

// SKELETON: to be written (issue 8)
public class DataTables {
	private static DataTables instance;
	private final ArrayList<Report> reports = new ArrayList<Report>();

	public static DataTables getInstance() {
		return instance;
	}

	public static DataTables getInstance(Activity a) {
		if (instance == null)
			instance = new DataTables();
		return instance;
	}

	public ArrayList<Report> getReports() {
		return reports;
	}

	public Report getReport(String name) {
		return null;
	}

	public void save(Context c) {
	}

	public static class Report {
		public String getIntlName() {
			return "";
		}

		public ArrayList<ReportFormat> getReportFormats() {
			return new ArrayList<ReportFormat>();
		}

		public void addFormat(ReportFormat rf) {
		}

		public void deleteFormat(Context c, ReportFormat rf) {
		}

		public void deleteFormat(Context c, String name) {
		}

		public boolean nameInUse(String name) {
			return false;
		}

		public boolean systemName(String name) {
			return false;
		}
	}

	public static class ReportFormat {
		public String getName() {
			return "";
		}

		public void setName(String name) {
		}

		public boolean isUserDefined() {
			return false;
		}

		public ArrayList<Column> cloneColumns() {
			return new ArrayList<Column>();
		}

		public Column newColumn() {
			return new Column();
		}

		public ReportFormat copy() {
			return this;
		}

		public void setColumns(ArrayList<Column> cols) {
		}

		public void makeTempFile(Context c) {
		}

		public void makeTempFile(Context c, String name) {
		}
	}

	public static class Column {
		public String header, description, definition, color, format;
		public double width;

		public int getRBG() {
			return 0;
		}
	}
}
