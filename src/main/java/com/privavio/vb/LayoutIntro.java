package com.privavio.vb;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The intro: the welcome text and a Continue button, both from the labels. Continue empties the
 * container the intro was put in and asks the screen behind it to build itself again.
 */
public class LayoutIntro extends LinearLayout {

	/**
	 * The container is emptied and next is called on Continue, so next must be able to build into
	 * the emptied container on its own.
	 */
	public LayoutIntro(Activity activity, final LinearLayout container, final DoLayout next) {
		super(activity);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.rgb(250, 250, 250));
		final float scale = getResources().getDisplayMetrics().density;

		ScrollView sv = new ScrollView(activity);
		// Height 0 with weight 1 gives the scroll view all the height the button leaves, so a long
		// welcome text scrolls and Continue stays in view.
		addView(sv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		TextView welcome = new TextView(activity);
		welcome.setText(DataLabels.getInstance().getLabel(DataLabels.WELCOME).getText());
		welcome.setTextSize(20.0f);
		welcome.setTextColor(Color.BLACK);
		welcome.setGravity(Gravity.CENTER_HORIZONTAL);
		// Padding is 20 dp: 20 px at density 1.0, 60 px at density 3.0.
		welcome.setPadding((int) (20 * scale), (int) (20 * scale), (int) (20 * scale), (int) (20 * scale));
		sv.addView(welcome);

		Button cont = new Button(activity);
		cont.setText(DataLabels.getInstance().getLabel(DataLabels.CONTINUE).getText());
		cont.setTextSize(20.0f);
		// The button is 60 dp tall, with weight 0 so it keeps that height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * scale), 0.0f);
		// These margins are raw pixels and are not scaled by density.
		lp.setMargins(10, 10, 10, 10);
		cont.setLayoutParams(lp);
		cont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing comes before next.doLayout(), so the new screen is built into an empty
				// container.
				container.removeAllViews();
				next.doLayout();
			}
		});
		addView(cont);
	}

	/**
	 * s with the styles its flags ask for, over the whole text.
	 */
	public static SpannableString makeSpanString(String s, boolean bold, boolean italic, boolean underline) {
		SpannableString ss = new SpannableString(s);
		// Each StyleSpan adds its style to the ones before it, so bold and italic combine
		if (bold) {
			ss.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (italic) {
			ss.setSpan(new StyleSpan(Typeface.ITALIC), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (underline) {
			ss.setSpan(new UnderlineSpan(), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
}
