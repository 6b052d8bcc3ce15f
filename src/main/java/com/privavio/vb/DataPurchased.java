package com.privavio.vb;

/**
 * Holds whether the no-ad purchase was made. Billing is not part of this build, so nothing is
 * bought: it answers unpaid until setNoAd is called, and it is not stored.
 */
public class DataPurchased {
	private static DataPurchased instance;
	private boolean noAd = false;

	private DataPurchased() {
	}

	public static DataPurchased getInstance() {
		// Made on first use. The flag lasts only as long as the process.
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
