package com.privavio.vb;

import android.app.Activity;
import android.text.SpannableString;
import android.widget.LinearLayout;

// SKELETON: to be written (issue 5)
public class LayoutIntro extends LinearLayout {
	public LayoutIntro(Activity activity, LinearLayout container, DoLayout next) {
		super(activity);
	}

	public static SpannableString makeSpanString(String s, boolean a, boolean b, boolean c) {
		return new SpannableString(s);
	}
}
