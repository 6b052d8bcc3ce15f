package com.privavio.vb;

/**
 * Simple interface for classes that can close and dismiss popups.
 */
public interface PopupDismisser {

	/**
	 * Dismisses the currently shown popup.
	 */
	public void dismissPopup();
}
