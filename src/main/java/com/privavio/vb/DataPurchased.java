package com.privavio.vb;

// SKELETON: to be written (issue 5)
public class DataPurchased {
	private static DataPurchased instance;
	private boolean noAd = false;

	public static DataPurchased getInstance() {
		if (instance == null)
			instance = new DataPurchased();
		return instance;
	}

	public boolean getNoAd() {
		return noAd;
	}

	public void setNoAd(boolean b) {
		noAd = b;
	}
}
