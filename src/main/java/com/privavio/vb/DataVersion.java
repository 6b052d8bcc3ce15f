package com.privavio.vb;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.PrintStream;
import java.util.Scanner;

/**
 * The app version of the last start, kept in the file vbVersion ("" before the first start), and
 * the app's id: the time of its first use, kept in the file vbfirstuse. Both files stay out of
 * backups (LayoutConfigGlobalBackupRestore).
 */
public class DataVersion {
	public static final String VERSION_FILE = "vbVersion";
	public static final String FIRST_USE_FILE = "vbfirstuse";
	private static DataVersion instance;

	public String versionNum = "";
	private long appId = 0;

	private DataVersion() {
	}

	public static DataVersion getInstance() {
		if (instance == null) {
			instance = new DataVersion();
			// Loaded once, from MainActivity.theActivity's files.
			instance.load(MainActivity.theActivity);
		}
		return instance;
	}

	private void load(Context ctx) {
		try {
			String v = readFile(ctx, VERSION_FILE);
			if (v != null)
				versionNum = v;
			String id = readFile(ctx, FIRST_USE_FILE);
			// An appId of 0 means no first-use time has been stored yet.
			if (id != null)
				appId = Long.parseLong(id);
		} catch (Exception e) {
			// An unreadable id leaves appId at 0, so a new one is made on the next updateVersion.
			Log.e("DataVersion", e.toString());
		}
	}

	/** The file's text without surrounding white space, or null if there is no such file. */
	private static String readFile(Context ctx, String name) throws Exception {
		File fd = new File(ctx.getFilesDir(), name);
		if (!fd.exists())
			return null;
		// The "\\A" delimiter reads the whole file as one token; an empty file gives "".
		Scanner sc = new Scanner(fd, "UTF-8").useDelimiter("\\A");
		String s = sc.hasNext() ? sc.next().trim() : "";
		sc.close();
		return s;
	}

	private static void writeFile(Context ctx, String name, String text) {
		try {
			PrintStream pds = new PrintStream(new File(ctx.getFilesDir(), name), "UTF-8");
			pds.print(text);
			pds.close();
		} catch (Exception e) {
			Log.e("DataVersion", e.toString());
		}
	}

	/**
	 * Stores this app's version as the one last started; on the first start the first-use file is
	 * written too.
	 */
	public void updateVersion(Activity a) {
		versionNum = MainActivity.VERSION;
		writeFile(a, VERSION_FILE, versionNum);
		// Only the first start, or one after the file was lost, stores a new id, so it keeps the
		// time of first use.
		if (appId == 0)
			makeAppId(a);
	}

	private void makeAppId(Context ctx) {
		appId = System.currentTimeMillis();
		writeFile(ctx, FIRST_USE_FILE, Long.toString(appId));
	}

	public long getAppId() {
		if (appId == 0)
			makeAppId(MainActivity.theActivity);
		return appId;
	}

	/**
	 * The licence check for the ad key. No key is part of this build, so every key is refused.
	 */
	public boolean isKeyCorrect(int key) {
		return false;
	}
}
