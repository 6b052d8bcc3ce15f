/*
 * Shows every behavior from the shared DataBehaviors instance as a list row, tinted green when
 * active and red when not. Tapping a row flips that behavior's active flag, rebuilds the labels
 * and redraws the list. Save passes the current behaviors to saveCurrentBehaviors. Restore deletes
 * the stored pbehaviors.xml file and calls loadBehaviors again. The click handler and getView both
 * index behaviors by list position, which relies on fillLabels keeping labels in step with it.
 */
package com.privavio.vb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class LayoutConfigBehaviors extends LayoutSubSettings implements PopupDismisser {

    Context theContext;
    private ListView theLv;
    private ArrayAdapter<CharSequence> adapter;
    LayoutConfigBehaviors theMe;
    /**
     * Replaced on each fillLabels call with what DataBehaviors currently returns.
     */
    ArrayList<DataBehaviors.Behavior> behaviors;
    private ArrayList<CharSequence> labels;

    /**
     * Empties and refills the same labels list, never replacing it, because the adapter holds
     * this list instance. The labels stay in the same order as behaviors, so a list position
     * indexes both.
     */
    private void fillLabels() {
        behaviors = DataBehaviors.getInstance().getBehaviors();

        // Create a list of Strings to be displayed on the screen
        if (labels == null) {
            labels = new ArrayList<>();
        }
        else {
            labels.clear();
        }
        for (DataBehaviors.Behavior bhv:behaviors) {
            labels.add(bhv.toHTMLString());
        }
    }

    @Override
    public void dismissPopup() {
    }

    public LayoutConfigBehaviors(Context context) {
        super(context);
        theContext = context;
        theMe = this;
    }

    @Override
    public void doLayout() {
        // Must run before the adapter is created below, which is handed the labels list.
        fillLabels();
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0));
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(FragmentSettings.BGCOLOR);

        LinearLayout.LayoutParams buttonParams;

        theLv = new ListView(theContext);
        theLv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        theLv.setBackgroundColor(Color.rgb(200, 200, 200));
        // Height 0 with weight 10 against the button row's weight 2, so the list gets 10/12 of the
        // height. With 1200 px to share, that is 1000 px for the list and 200 px for the buttons,
        // less margins.
        LayoutParams overallParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 10);
        overallParams.setMargins(10, 3, 10, 3);
        theLv.setLayoutParams(overallParams);

        theLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                Log.i("CLK", "  " + pos + "  " + id + " " + theLv.getHeaderViewsCount());
                // Negative ids come from the header and are skipped; item ids count from the first
                // behavior, so id picks the tapped one.
                if (id >= 0) {
                    // get which item
                    final DataBehaviors.Behavior bb = behaviors.get((int) id);
                    // Toggles the flag on the Behavior object itself, then rebuilds labels so the
                    // shown text is regenerated from the updated behaviors.
                    bb.setActive(!bb.getActive());
                    fillLabels();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        fillLabels();


        // Now fill the Roster ListView

        TextView tView = new TextView(theContext);
        tView.setBackgroundColor(Color.rgb(150, 150, 150));
        tView.setTextSize(24);
        tView.setText("Behaviors");
        theLv.addHeaderView(tView);
        tView.setGravity(Gravity.CENTER);

        adapter = new ArrayAdapter<CharSequence>(theContext,
                android.R.layout.simple_expandable_list_item_1, labels) {
            @Override
            public View getView(int position, View v, ViewGroup parent) {
                View view = super.getView(position, v, parent);

                TextView tv = view.findViewById(android.R.id.text1);
                // Gives each row the full list width and its text's natural height, replacing the
                // layout params from the stock item layout.
                ViewGroup.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
                tv.setLayoutParams(lp);

                // Position excludes the header row and so lines up with behaviors; pale green
                // marks an active behavior, pale red an inactive one.
                if (behaviors.get(position).getActive()) {
                    tv.setBackgroundColor(Color.rgb(200, 220, 200));
                } else {
                    tv.setBackgroundColor(Color.rgb(220, 200, 200));
                }
                return view;
            }
        };

        theLv.setAdapter(adapter);
        addView(theLv);


        LinearLayout hLL = new LinearLayout(theContext);
        overallParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 2);
        overallParams.setMargins(10, 1, 10, 1);
        hLL.setLayoutParams(overallParams);
        hLL.setOrientation(LinearLayout.HORIZONTAL);
        addView(hLL);

        Button saveButton = new Button(theContext);
        saveButton.setText("Save Behavior Settings");
        buttonParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        buttonParams.setMargins(1, 1, 1, 1);
        saveButton.setLayoutParams(buttonParams);
        hLL.addView(saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataBehaviors.getInstance().saveCurrentBehaviors(theContext);
            }   // onClick()
        }); // setOnClickListener

        final Button restoreButton = new Button(theContext);
        restoreButton.setText("Restore Default Behavior");
        buttonParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        buttonParams.setMargins(1, 1, 1, 1);
        restoreButton.setLayoutParams(buttonParams);
        hLL.addView(restoreButton);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the saved behavior file in the app's private files directory, so
                // loadBehaviors runs with no saved file present.
                final File dataFile = new File(theContext.getFilesDir(), "pbehaviors.xml");
                // A false result, such as when no file was saved yet, is only logged, and the
                // reload still follows.
                if (!dataFile.delete()) {
                    Log.w("DEL", "File delete failed");
                }
                DataBehaviors.getInstance().loadBehaviors((Activity)theContext);
                // Labels are rebuilt from the reloaded behaviors and the list redrawn, as after a
                // row click.
                fillLabels();
                adapter.notifyDataSetChanged();
            }   // onClick()
        }); // setOnClickListener
    }
}
