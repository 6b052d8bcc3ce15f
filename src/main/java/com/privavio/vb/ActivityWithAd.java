package com.privavio.vb;

import android.app.ActionBar;
import android.app.Activity;
import android.view.MenuItem;
import android.widget.LinearLayout;

/**
 * Base of the help and about screens: the ad strip as FragmentWithAd makes it, and an action bar
 * whose Up arrow goes back.
 */
public class ActivityWithAd extends Activity {

	private AdvtImpl mAI;

	/**
	 * The ad helper is made on first use, so a screen that never shows an ad never creates one.
	 */
	public LinearLayout makeAdLL() {
		if (mAI == null)
			mAI = new AdvtImpl();
		return mAI.makeAdLL(this);
	}

	void setupActionBar() {
		ActionBar ab = getActionBar();
		if (ab != null)
			ab.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only an ad that makeAdLL set up is stopped; a screen without one has nothing to stop.
		if (mAI != null)
			mAI.stopAd();
	}
}
