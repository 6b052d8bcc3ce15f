/*
 * Shows one button per report from DataTables, labelled with the report's international name,
 * under a title. A click runs theFR.doReport with that report and a null second argument, then
 * closes the popup through theFR.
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

public class PopupReportChooseReport extends PopupBase
{
    public static final int WIDTH = 300, HEIGHT = 45;
    public PopupReportChooseReport(final Context theContext, final FragmentReports theFR) {
        super(theContext);
        setup(theContext, Color.GREEN, Color.BLACK);
        ArrayList<DataTables.Report> reports = DataTables.getInstance().getReports();
        TextView tv = new TextView(theContext);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tv.setText(DataLabels.getInstance().getLabel(DataLabels.CHOOSE_A_REPORT).getText());
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,0));
        tv.setPadding(0,0,0,10);
        addView(tv);
        // rr is a fresh final variable on each pass, so each button keeps its own report; with no
        // reports only the title appears.
        for (final DataTables.Report rr : reports) {
            Button b = new Button(theContext);
            b.setText(rr.getIntlName());
            // Height 0 with weight 5 makes all buttons share the space below the title equally.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0,5);
            lp.setMargins(7,0,7,0);
            b.setLayoutParams(lp);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    theFR.doReport(rr, null);
                    theFR.dismissPopup();
                }
            });
            addView(b);
        }
    }
}
