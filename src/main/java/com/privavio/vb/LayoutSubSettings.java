package com.privavio.vb;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * One settings subview. FragmentSettings makes it and calls doLayout() to fill it.
 */
public abstract class LayoutSubSettings extends LinearLayout implements DoLayout {

	public LayoutSubSettings(Context context) {
		super(context);
	}

	/**
	 * Redeclared abstract so that every subview supplies its own doLayout().
	 */
	@Override
	public abstract void doLayout();
}
