package com.privavio.vb;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityAbout extends ActivityWithAd implements DoLayout {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_define);
		// Set up the action bar.
		setupActionBar();
		doLayout();
	}

	@Override
	public void doLayout(){
		// Density converts the dp sizes below to pixels: at density 2.0 the 180 dp icon becomes
		// 360 px square and the 60 dp name bar 120 px high.
		final float scale = getResources().getDisplayMetrics().density;
		Window win = getWindow();
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		final LinearLayout content = (LinearLayout)findViewById(R.id.helpactdefine);
		content.setBackgroundColor(Color.rgb(250, 250, 250));
		content.addView(makeAdLL());
		content.addView(FragmentFile.spacerView(this, content, 0.4f, 0));
		int imsz = (int)(180*scale);
		
		LinearLayout topLL = new LinearLayout(this);
		topLL.setOrientation(LinearLayout.HORIZONTAL);
		// Weight 0 with WRAP_CONTENT makes this row exactly as tall as the fixed-size icon, so it
		// takes no share of the leftover height.
		LayoutParams topLLParams = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
		content.addView(topLL, topLLParams);
		// The 1.0-weight spacers on both sides of the fixed-width icon split the remaining width
		// evenly, which centres the icon.
		topLL.addView(FragmentFile.spacerView(this, topLL, 1.0f, 0));
		ImageView icon = new ImageView(this);
		icon.setImageResource(R.drawable.vballc);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		icon.setPadding(0, 0, 0, 0);
		// Every touch on the icon goes to this detector, and its callback does nothing but show a
		// toast.
		final SimpleTwoFingerMultiTapDetector mtd = new SimpleTwoFingerMultiTapDetector(4){
			@Override
			public void onTwoFingerMultiTap() {
				Toast.makeText(ActivityAbout.this, "Nice Try", Toast.LENGTH_LONG).show();
			}				
		};
		icon.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View view, MotionEvent event) {
			      // The detector's return value tells the framework whether the touch was
			      // consumed.
			      return mtd.onTouchEvent(event);
		       }
		});
		
		LayoutParams imlp = 
				new LinearLayout.LayoutParams(imsz, imsz, 0.0f);
		topLL.addView(icon,imlp);
		topLL.addView(FragmentFile.spacerView(this,topLL,1.0f,0));				
		//end of top group of items
		content.addView(FragmentFile.spacerView(this, content, 0.4f, 0));
		//show the name of the app
		TextView appName = new TextView(this);
		// The bars have a fixed height and weight 0, so only the weighted spacers absorb the spare
		// vertical space.
		appName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(60*scale),0.0f));
		appName.setText(MainActivity.APP_NAME);
		appName.setTextSize(36.0f);
		appName.setTypeface(null,Typeface.BOLD);
		appName.setGravity(Gravity.CENTER);
		appName.setBackgroundColor(Color.rgb(150, 150, 150));
		content.addView(appName);

		//show version
		TextView vVer = new TextView(this);
		vVer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(50*scale),0.0f));
		vVer.setText("v"+MainActivity.VERSION);
		vVer.setTextSize(24.0f);
		vVer.setTypeface(null,Typeface.BOLD);
		vVer.setGravity(Gravity.CENTER);
		vVer.setBackgroundColor(Color.rgb(150, 150, 150));
		content.addView(vVer);
	
		// The name bar gets its own detector instance, so taps counted on the icon and on the name
		// never mix.
		final SimpleTwoFingerMultiTapDetector nameMtd = new SimpleTwoFingerMultiTapDetector(4){
			@Override
			public void onTwoFingerMultiTap() {
				Toast.makeText(ActivityAbout.this, "Nice Try", Toast.LENGTH_LONG).show();
			}				
		};

		appName.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View view, MotionEvent event) {
		          return nameMtd.onTouchEvent(event);
		       }
		});

		//show copyright
		TextView cpr = new TextView(this);
		cpr.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(50*scale),0.0f));
		cpr.setText("\u00A9"+"Sam Example 2010 -- 2018");
		cpr.setTextSize(18.0f);
		cpr.setGravity(Gravity.CENTER);
		cpr.setBackgroundColor(Color.rgb(150, 150, 150));
		content.addView(cpr);
		
		// The spare height is shared by weight: the two 3.0 spacers around the button take most of
		// it, against 0.4 for each spacer near the icon and 1.0 at the bottom.
		content.addView(FragmentFile.spacerView(this, content, 3.0f,0));
		
		//button to show the intro...
		Button drb = new Button(this);
		// The 40 dp height is computed once and also reused for the hint text below.
		int ah=(int)(scale*40);
		LayoutParams lp = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ah,0.0f);
		drb.setLayoutParams(lp);	
		drb.setText(LayoutIntro.makeSpanString("Show Intro", true, true, true));
		drb.setPadding(0,0,0,0);
		drb.setBackgroundColor(Color.TRANSPARENT);
		drb.setTextColor(Color.BLUE);
		drb.setTextSize(16.0f);
		drb.setGravity(Gravity.CENTER);
		drb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the container also removes the ad strip and this button, so the intro
				// view fills the whole screen.
				content.removeAllViews();
				// The activity is also passed as a DoLayout. Its doLayout rebuilds every view of
				// this screen by appending to content, so it only gives a single copy when the
				// container is empty.
				LayoutIntro li = new LayoutIntro(ActivityAbout.this, content, ActivityAbout.this);
				content.addView(li,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			}
			
		});


		content.addView(drb);	
		
		//hint on how to leave this screen
		content.addView(FragmentFile.spacerView(ActivityAbout.this, content, 3.0f, 0));

		TextView cl = new TextView(this);
		cl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ah,0.0f));
		cl.setText("Tap on the arrow next to the volleyball (upper left) to exit this screen");
		cl.setTextSize(12.0f);
		cl.setGravity(Gravity.CENTER);
		content.addView(cl);
		content.addView(FragmentFile.spacerView(ActivityAbout.this, content, 1.0f, 0));

	}
}
