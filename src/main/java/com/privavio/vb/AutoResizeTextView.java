package com.privavio.vb;

import android.content.Context;
import android.widget.TextView;

// SKELETON: to be written (issue 5)
public class AutoResizeTextView extends TextView {
	public AutoResizeTextView(Context context) {
		super(context);
	}

	public void setMaxTextSize(float maxTextSize) {
	}
}
