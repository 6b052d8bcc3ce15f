/*
 * Shows the bundled checkbox.html page in a JavaScript-enabled WebView placed under the ad strip.
 * It reuses the activity_help layout, which must be set before fillView looks up helpactlayout and
 * appends to it.
 */
package com.privavio.vb;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

public class ActivitySteps extends ActivityWithAd {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		// Set up the action bar.
		setupActionBar();
		fillView();
	}
	private void fillView(){
		Window win = getWindow();
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		final LinearLayout content = (LinearLayout)findViewById(R.id.helpactlayout);
		content.setBackgroundColor(Color.rgb(250, 250, 250));
		content.addView(makeAdLL());
		
		WebView webV = new WebView(this);
		webV.getSettings().setJavaScriptEnabled(true);
	
		LayoutParams lp = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,	15.0f);
		lp.setMargins(0, 3, 0, 0);
		webV.setLayoutParams(lp  );
		content.addView(webV);

		webV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webV.loadUrl("file:///android_asset/checkbox.html");
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

	}
}
