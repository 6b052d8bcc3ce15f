/*
 * Keeps one ad container per instance and hands the same view out again on every makeAdLL call,
 * emptied and detached first so it can be added to a new screen.
 */
package com.privavio.vb;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import java.util.ArrayList;

public class AdvtImpl {

	private LinearLayout adLayout;
	private ArrayList<AdClass> mAdClasses = new ArrayList<AdClass>(); 
	public LinearLayout makeAdLL(final Activity activity){
		
		// A view can have only one parent, so the old parent must release it. If it has none,
		// getParent gives null, and the exception from the call is caught and logged.
		if (adLayout != null) {
			adLayout.removeAllViews();
			try {
				ViewGroup vg = (ViewGroup)adLayout.getParent();
				vg.removeView(adLayout);
			}
			catch (Exception nparent) {
				Log.e("NP", "no parent?? "+nparent.toString());
			}
			
		}
		else {
			adLayout = new LinearLayout(activity);
		}
		adLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		LayoutParams adLLP = 
		     new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2,0.0f);
		adLayout.setLayoutParams(adLLP);
		adLayout.setBackgroundColor(Color.rgb(150, 150, 0));

		return adLayout;
	}
	void stopAd(){
	}

}
