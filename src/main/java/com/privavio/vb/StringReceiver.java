/*
 * Receiver interface with one method taking a String and one taking a Bitmap.
 */
package com.privavio.vb;

import android.graphics.Bitmap;

public interface StringReceiver {
    void putString(String s);
    void putBitmap(Bitmap b);
}
