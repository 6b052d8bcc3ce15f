/*
 * Base type for ad providers: subclasses build an ad into a given layout with makeAd and remove it
 * with killAd. adHeight returns 80 dp in pixels, for example 160 at density 2.0.
 */
package com.privavio.vb;

import android.app.Activity;
import android.widget.LinearLayout;

public abstract class AdClass {
	protected int baseRate=2;
	public static int adHeight(Activity act){
		float scale = act.getResources().getDisplayMetrics().density;
		return (int)(80*scale);							
	}
	public abstract void makeAd(LinearLayout adLayout, Activity bindTo);
	public abstract void killAd();
	protected AdClass(){}
	public int getUsageNumber(){return baseRate;}
}
