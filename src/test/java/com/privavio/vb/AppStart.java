package com.privavio.vb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import com.privavio.vb.stubs.DropboxStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as it runs here: MainActivity under Robolectric, on a new device, with the Dropbox
 * stand-in running, drawn with real pixels into target/app-start.png. Not a test of the normal run (its name doesn't end in Test):
 * run it with mvn test -Dtest=AppStart (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		DropboxStandIn dropbox = DropboxStandIn.start();
		System.setProperty(DropboxClient.BASE_PROPERTY, dropbox.getBase());
		MainActivity a = TestSupport.start();
		View root = a.getWindow().getDecorView();
		// No real window sizes the decor view here, so it is measured and laid out exactly at a
		// phone-sized 1080 by 1920.
		int w = 1080, h = 1920;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File out = new File(System.getProperty("user.dir"), "target/app-start.png");
		// Creates target/ if it is missing.
		out.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(out)) {
			// PNG is lossless, so the quality of 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("The start screen is in " + out);
		dropbox.stop();
	}
}
