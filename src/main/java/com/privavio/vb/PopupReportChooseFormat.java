/*
 * Offers report formats sorted by name and hands the tapped one to the reports fragment. The
 * constructor copies the given formats into its own list and sorts that copy; the adapter and the
 * click listener both use it, so a row's position indexes the same format that row shows. A tap
 * calls theFR.setFormat and then closes the popup through theFR.
 */
package com.privavio.vb;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PopupReportChooseFormat extends PopupBase
{
    public static final int WIDTH = 300, HEIGHT = 60;
    private final ArrayList<DataTables.ReportFormat> formats;
    public PopupReportChooseFormat(final Context theContext, final FragmentReports theFR, final ArrayList<DataTables.ReportFormat> theItems) {
        super(theContext);
        setup(theContext, Color.GREEN, Color.BLACK);
        // Sorting a separate list leaves the caller's list in its original order.
        formats = new ArrayList<>();
        formats.addAll(theItems);
        Collections.sort(formats, new Comparator<DataTables.ReportFormat>() {
            @Override
            public int compare(DataTables.ReportFormat f1, DataTables.ReportFormat f2) {
                // String.compareTo is case sensitive, so upper-case names come first: "Zeta" sorts
                // before "alpha".
                return f1.getName().compareTo(f2.getName());
            }
        });

        TextView tv = new TextView(theContext);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tv.setText(DataLabels.getInstance().getLabel(DataLabels.CHOOSE_A_FORMAT).getText());
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(30 * getResources().getDisplayMetrics().density), 0));
        addView(tv);
        ListView lv = new ListView(theContext);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setBackgroundColor(Color.rgb(200, 255, 200));
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 10);
        llp.setMargins(7, 3, 7, 7);
        lv.setLayoutParams(llp);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id)
            {
                // The list has no header rows, so id equals the row position; the check only skips
                // negative ids.
                if (id >= 0) {
                    theFR.setFormat(formats.get((int) id));
                    theFR.dismissPopup();
                }
            }
        });
        lv.setAdapter(new ArrayAdapter<DataTables.ReportFormat>(theContext, R.layout.filelistlayout,
                formats) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v;
                if (convertView == null) {
                    LayoutInflater mInflate = (LayoutInflater) theContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = mInflate.inflate(R.layout.filelistlayout, null);
                }
                else {
                    v = convertView;
                }
                float density = getResources().getDisplayMetrics().density;
                v.setPadding((int)(20 * density), (int)(10 * density), (int)(20 * density), (int)(10 * density));
                LinearLayout row = (LinearLayout)v;
                // Clearing the children before adding the single centred name cell, 40dp high,
                // keeps a recycled row from showing an earlier format.
                row.removeAllViews();
                DataTables.ReportFormat theItem = getItem(position);
                TextView tv1 = new TextView(theContext);
                tv1.setGravity(Gravity.CENTER);
                tv1.setText(theItem.getName());
                row.addView(tv1, new LinearLayout.LayoutParams(0, (int)(40 * density), 1));
                return v;
            }
        });
        addView(lv);

    }
}
