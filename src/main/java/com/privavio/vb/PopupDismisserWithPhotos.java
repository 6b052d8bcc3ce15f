package com.privavio.vb;

/**
 * Interface for a class that can pop things up but also do intents.
 * 
 */
public interface PopupDismisserWithPhotos extends PopupDismisser {

	/**
	 * Public method to start a photo intent of a given type.
	 * 
	 * @param sr
	 *            The receiver for the result
	 * @param cameraPicture
	 *            True to trigger an image capture from the camera, false to read an image from the file system.
	 */
	public void doPhotoIntent(StringReceiver sr, Boolean cameraPicture);

}
