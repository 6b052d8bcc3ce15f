/*
 * Shows one button per output format name given by the caller, under a title; a click calls
 * theFR.sendInFormat with that button's name and then closes the popup through theFR.
 */
package com.privavio.vb;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PopupReportSend extends PopupBase
{
    public static final int WIDTH = 300, HEIGHT = 55;
    private final Context theContext;
    private final FragmentReports theFR;
    public PopupReportSend(final Context theContext, final FragmentReports theFR, ArrayList<String> outputFormat) {
        super(theContext);
        setup(theContext, Color.GREEN, Color.BLACK);
        this.theContext = theContext;
        this.theFR = theFR;
        // The names are copied into an array, so the buttons keep the names present when the popup
        // was built.
        final String[] send_types = outputFormat.toArray(new String[0]);
        TextView tv = new TextView(theContext);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tv.setText(DataLabels.getInstance().getLabel(DataLabels.CHOOSE_A_SHARE).getText());
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(30 * getResources().getDisplayMetrics().density), 0));
        addView(tv);
        for (int ndx = 0; ndx < send_types.length; ndx++) {
            Button b = new Button(theContext);
            b.setText(send_types[ndx]);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 5);
            lp.setMargins(7, 0, 7, 0);
            // Only the last button gets an 8-pixel bottom margin; with a single name that button
            // is both first and last.
            if (ndx == send_types.length-1) lp.setMargins(7,0,7,8);
            b.setLayoutParams(lp);
            // The anonymous listener can only capture an effectively final local, so ndx is copied
            // into wr for each button.
            final int wr = ndx;
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    theFR.sendInFormat(send_types[wr]);
                    theFR.dismissPopup();
                }
            });
            addView(b);
        }
    }
}
