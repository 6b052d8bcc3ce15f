package com.privavio.vb;

import android.app.Activity;

// SKELETON: to be written (issue 5)
public class DataVersion {
	private static DataVersion instance;
	public String versionNum = "";

	public static DataVersion getInstance() {
		if (instance == null)
			instance = new DataVersion();
		return instance;
	}

	public void updateVersion(Activity a) {
		versionNum = MainActivity.VERSION;
	}

	public long getAppId() {
		return 0;
	}

	public boolean isKeyCorrect(int key) {
		return false;
	}
}
