package com.privavio.vb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// SKELETON: to be written (issue 8)
public class FragmentReports extends FragmentWithAd implements PopupDismisser {
	static final List<String> STRING_COLUMNS = new ArrayList<String>(Arrays.asList("NAME"));

	public FragmentReports() {
		super();
	}

	public static double pullAStat(DataPlayer player, ArrayList<Action> actions, String stat) {
		return 0;
	}

	public void doReport(DataTables.Report report, DataTables.ReportFormat format) {
	}

	public void setFormat(DataTables.ReportFormat format) {
	}

	public void sendInFormat(String name) {
	}

	@Override
	public void dismissPopup() {
	}
}
