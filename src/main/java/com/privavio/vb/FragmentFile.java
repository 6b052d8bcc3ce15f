package com.privavio.vb;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// SKELETON: to be written (issue 7)
public class FragmentFile extends FragmentWithAd implements PopupDismisser, FileGetterUser {
	static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
	static final SimpleDateFormat sdf2 = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US);

	public FragmentFile() {
		super();
	}

	public static View spacerView(Context c, LinearLayout parent, float size, int color) {
		View v = new View(c);
		return v;
	}

	public static List<Object> saveTheData(Activity a) {
		return new ArrayList<Object>(java.util.Arrays.asList("", "", new Date()));
	}

	public static boolean saveTheData(Context c, String name, boolean wholeMatch) {
		return false;
	}

	public static void makeBackupFile(Activity a) {
	}

	public static void addHistory(String what, String detail) {
	}

	public void setFiltering(int which, String text) {
	}

	@Override
	public void dismissPopup() {
	}

	@Override
	public void finishGetting(boolean succeed, ByteArrayOutputStream gotten) {
	}

	@Override
	public void setDoingWhat(String what) {
	}

	@Override
	public void gotFromDropbox(String fileName, Object o) {
	}
}
