/*
 * Builds a backup settings screen with a title, two side-by-side lists and a Save button. One list
 * sets how often to back up within sets and the other how many backups to keep. Both lists read
 * and write the freq and keep fields of the shared DataBackups instance directly. A click changes
 * the field at once and redraws that list so the matching row turns magenta, while Save hands the
 * values to saveCurrentBackups. The context must be an Activity, because DataBackups is obtained
 * through a cast.
 */
package com.privavio.vb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class LayoutConfigBackup extends LayoutSubSettings implements PopupDismisser {

    Context theContext;
    private ListView theLv;
    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> adapter2;
    LayoutConfigBackup theMe;
    public PopupWindow mPW;

    /**
     * Choice labels shown in the two lists, parsed as ints when clicked or drawn; the first
     * frequency label does not parse, and both handlers then treat it as 0.
     */
    private List<String> freqNames;
    private List<String> keepNames;

    private void fillNames() {
        freqNames = Arrays.asList("0 -- Do not backup during play",
                "1", "2", "3", "5", "8", "13", "21");
        keepNames = Arrays.asList( "5", "8", "13", "21", "34", "55", "89", "144", "233", "377" );
    }

    /**
     * Closes the popup, rebuilds the choice lists and redraws the frequency list so its highlight
     * follows the current db.freq.
     */
    @Override
    public void dismissPopup() {
        mPW.dismiss();
        fillNames();
        adapter.notifyDataSetChanged();
    }

    public LayoutConfigBackup(Context context) {
        super(context);

        theContext = context;
        theMe = this;
    }

    @Override
    public void doLayout() {
        // Pixels per density-independent pixel, used to size the button row; at a density of 2.0
        // the 45 dp row is 90 pixels tall.
        float scaleFactor = getResources().getDisplayMetrics().density;
        // Fetched once and captured by the click handlers and adapters below, so every list reads
        // and updates this same instance.
        final DataBackups db = DataBackups.getInstance((Activity)theContext);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0));
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(FragmentSettings.BGCOLOR);

        LinearLayout.LayoutParams buttonParams;

        TextView tView = new TextView(theContext);
        tView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
        tView.setGravity(Gravity.CENTER);
        tView.setTextSize(28);
        addView(tView);
        tView.setText("Backup Settings");
        tView.setTypeface(null, Typeface.BOLD);

        // Must run before the adapters are built, since they are given freqNames and keepNames.
        fillNames();

        // This horizontal linear layout builds a row of two lists
        LinearLayout hLL = new LinearLayout( theContext );
        hLL.setOrientation(LinearLayout.HORIZONTAL);
        // Height 0 with weight 10, while the title and button row have weight 0, so this row takes
        // all the vertical space they leave.
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 10);
        rowParams.setMargins(10, 3, 10, 3);
        hLL.setLayoutParams(rowParams);
        addView(hLL);

        theLv = new ListView( theContext );
        theLv.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
        theLv.setBackgroundColor( Color.rgb( 200,200,200) );
        LayoutParams overallParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 10);
        overallParams.setMargins(10, 3, 10, 3);
        theLv.setLayoutParams(overallParams);

        tView = new TextView(theContext);
        tView.setBackgroundColor( Color.rgb( 150,150,150) );
        tView.setTextSize( 18 );
        tView.setText( "Backup Frequency\n(within sets)");
        theLv.addHeaderView(tView);
        tView.setGravity(Gravity.CENTER);

        theLv.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                Log.i("CLK", "  "+ pos + "  "+id+" "+theLv.getHeaderViewsCount());
                // Clicking the header row gives a negative id. For item rows, id is the position
                // in freqNames with the header left out, which is why it can index the list
                // directly.
                if (id >= 0) {
                    try {
                        // The first label, "0 -- Do not backup during play", throws
                        // NumberFormatException here, so the catch stores 0. Every other label
                        // parses to its own number, e.g. "13" gives 13.
                        db.freq = Integer.parseInt(freqNames.get((int)id));
                    }
                    catch (Exception e) {
                        db.freq = 0;
                    }
                    // Redraws the rows so getView moves the magenta highlight to the new choice.
                    adapter.notifyDataSetChanged();
                }
            }
        } );

        adapter = new ArrayAdapter<String>(theContext,
                android.R.layout.simple_expandable_list_item_1, freqNames ) {
            @Override
            public View getView( int position, View v, ViewGroup parent) {
                View view = super.getView(position, v, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                // kk stays 0 when parsing fails, so the non-numeric first row is the one
                // highlighted when db.freq is 0. Position here excludes the header and indexes
                // freqNames directly.
                int kk = 0;
                try {
                    kk = Integer.parseInt(freqNames.get(position));
                    Log.i("SETT", ""+kk);
                }
                catch (Exception e) {
                    Log.e("EE",e.toString());
                }
                if (db.freq == kk) {
                    textView.setBackgroundColor(Color.MAGENTA);
                } else {
                    textView.setBackgroundColor(Color.TRANSPARENT);
                }
                return view;
            }
        };

        theLv.setAdapter( adapter );
        hLL.addView( theLv );


        // Second list, built the same way as the frequency list but bound to db.keep and
        // keepNames.
        ListView keepLv = new ListView( theContext );
        keepLv.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
        keepLv.setBackgroundColor( Color.rgb( 200,200,200) );
        overallParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 10);
        overallParams.setMargins(10, 3, 10, 3);
        keepLv.setLayoutParams(overallParams);

        keepLv.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                Log.i("CLK", "  "+ pos + "  "+id+" "+theLv.getHeaderViewsCount());
                if (id >= 0) {
                    try {
                        // Every keep label is numeric, so the fallback of 5 in the catch applies
                        // only if a parse fails.
                        db.keep = Integer.parseInt(keepNames.get((int)id));
                    }
                    catch (Exception e) {
                        db.keep = 5;
                    }
                }
                // Also runs for header clicks, which just redraw the list unchanged.
                adapter2.notifyDataSetChanged();
            }
        } );

        tView = new TextView(theContext);
        tView.setBackgroundColor( Color.rgb( 150,150,150) );
        tView.setTextSize( 18 );
        tView.setText( "Number of backups retained");
        keepLv.addHeaderView(tView);
        tView.setGravity(Gravity.CENTER);

        adapter2 = new ArrayAdapter<String>(theContext,
                android.R.layout.simple_expandable_list_item_1, keepNames ) {
            @Override
            public View getView( int position, View v, ViewGroup parent) {
                View view = super.getView(position, v, parent);
                TextView tv = view.findViewById(android.R.id.text1);
                // A row is highlighted when its parsed number equals db.keep; a row that fails to
                // parse counts as 0.
                int tt = 0;
                try {
                    tt = Integer.parseInt( keepNames.get( position));
                    Log.i("SETT", ""+tt);
                }
                catch (Exception e) {
                    Log.e("ee",e.toString());
                }
                if (db.keep == tt) {
                    tv.setBackgroundColor(Color.MAGENTA);
                } else {
                    tv.setBackgroundColor(Color.TRANSPARENT);
                }
                return view;
            }
        };

        keepLv.setAdapter( adapter2 );
        hLL.addView( keepLv );

        hLL = new LinearLayout( theContext );
        // Fixed-height button row: 45 dp converted to pixels with scaleFactor, with weight 0 so it
        // takes no share of the leftover space.
        overallParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(45*scaleFactor), 0);
        overallParams.setMargins(0, 0, 0, 0);
        hLL.setLayoutParams(overallParams);
        hLL.setOrientation(LinearLayout.HORIZONTAL);
        addView(hLL);

        Button theSaveButton = new Button(theContext);
        theSaveButton.setText("Save These settings");
        buttonParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        buttonParams.setMargins(10, 2, 10, 2);
        theSaveButton.setLayoutParams(buttonParams);
        hLL.addView(theSaveButton);
        theSaveButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick ( View v ) {
                // Hands the current settings to saveCurrentBackups; the list clicks only change
                // fields on the instance in memory.
                DataBackups.getInstance((Activity)theContext).saveCurrentBackups( theContext );
            }   // onClick()
        }); // setOnClickListener
    }
}
