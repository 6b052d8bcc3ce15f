package com.privavio.vb;

/**
 * A view or screen that builds its content in doLayout(), so that another part (the intro, a popup)
 * can ask it to build again when it is done.
 */
public interface DoLayout {
	/**
	 * This can run more than once for the same view or screen.
	 */
	void doLayout();
}
