/*
 * Builds a settings panel that switches between a Backup/Restore chooser, a backup screen and two
 * restore screens, rebuilding all child views on each switch. The backup screen collects matching
 * names from the app's private files directory. It also writes a temp file for each user-defined
 * report, color set and label set, and pairs every local source with a destination name under the
 * chosen directory. The paired lists go to the owning fragment's sendToDropbox. Both screens read
 * the same CheckItem objects through checkItems and checkItems2, so a tick made through either
 * list is seen by the other. doLayout re-checks every item whenever a screen is built.
 */
package com.privavio.vb;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the DropboxReceiver for restore results, while backups are pushed through the
 * FragmentWithAd passed to the constructor.
 */
public class LayoutConfigGlobalBackupRestore extends LayoutSubSettings implements DropboxReceiver {
    /**
     * One selectable backup/restore category, such as Rosters. Its name is also the key the Backup
     * Now handler compares against, so changing a label here changes which files that handler
     * picks.
     */
    private class CheckItem {
        /**
         * Items start checked, so the default selection is everything.
         */
        public CheckItem(String _nm) {
            name = _nm;
            checked = true;
        }
        final public String name;
        public boolean checked;

        @Override
        public String toString() {
            // Produces strings like "Rosters Yes" or "Colors No" for the per-category log line in
            // the backup handler.
            return "" + name + " " + (checked ? "Yes" : "No");
        }
    }
    /**
     * Pixels per density-independent pixel, used to turn dp sizes into pixels; with density 2.0,
     * the 40 dp name row becomes 80 px. Field initializers run after super(context), so
     * getResources() already has a context here.
     */
    private final float m_ScaleFactor = getResources().getDisplayMetrics().density;
    /**
     * The six categories in a fixed order, which is also the order files are added to the backup
     * lists.
     */
    private ArrayList<CheckItem> checkItems;
    /**
     * The same six CheckItem objects grouped two per row for the restore screen; these are shared
     * references, not copies.
     */
    private ArrayList<List<CheckItem>> checkItems2;
    private EditText backName;
    /**
     * mFiles holds bare file names from filteredFiles and is refreshed each time the backup or
     * second restore screen is built. directories backs the row list on the second restore screen.
     */
    private ArrayList<String> mFiles, directories;
    /**
     * Remote directory chosen for restore; set to null when the waiting screen starts and filled
     * in when a directory row is tapped.
     */
    private String dirName = null;
    /**
     * Owner that carries out the upload in sendToDropbox.
     */
    private FragmentWithAd theFrag;

    //----------------------------------------------------------------
    public LayoutConfigGlobalBackupRestore(Context context, FragmentWithAd caller) {
        super(context);
        // Fills the parent; the third argument is a LinearLayout weight of 0.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0));
        setOrientation(VERTICAL);
        setBackgroundColor(Color.MAGENTA);
        theFrag = caller;
        checkItems = new ArrayList<CheckItem>();
        checkItems.add(new CheckItem("Match Data"));
        checkItems.add(new CheckItem("Rosters"));
        checkItems.add(new CheckItem("Buttons"));
        checkItems.add(new CheckItem("Reports"));
        checkItems.add(new CheckItem("Colors"));
        checkItems.add(new CheckItem("Languages"));
        // Double-brace anonymous subclasses build three rows: Match Data with Rosters, Buttons
        // with Reports, and Colors with Languages.
        checkItems2 = new ArrayList<List<CheckItem>>();
        checkItems2.add(new ArrayList<CheckItem>() {
            {
                add(checkItems.get(0));
                add(checkItems.get(1));
            }
        });
        checkItems2.add(new ArrayList<CheckItem>() {
            {
                add(checkItems.get(2));
                add(checkItems.get(3));
            }
        });
        checkItems2.add(new ArrayList<CheckItem>() {
            {
                add(checkItems.get(4));
                add(checkItems.get(5));
            }
        });
    }

    @Override
    public void doLayout() {
        // Default entry shows the Backup/Restore chooser.
        doLayout(0);
    }

    //----------------------------------------------------------------
    public void doLayout(int which) {
        // Every screen replaces the previous one completely, so no views from an earlier screen
        // remain.
        removeAllViews();
        // Resetting here means each screen opens with all categories ticked; unticks made on one
        // screen never carry over to the next.
        for (CheckItem cit : checkItems) {
            cit.checked = true;
        }
        // 0 is the chooser, 1 backup, 2 the restore waiting screen, 3 the restore selection
        // screen; any other value leaves the panel empty.
        switch (which) {
            case 0:
                doSelectorLayout();
                break;
            case 1:
                doBackupLayout();
                break;
            case 2:
                doRestoreLayout();
                break;
            case 3:
                doRestoreLayout2();
                break;
        }
    }

    //================================================================
    private void doRestoreLayout() {
        // Clears any directory chosen earlier before the directory listing is requested again.
        dirName = null;
        // Its boolean result is ignored; this screen only shows waiting text.
        getDirFromDropbox();

        TextView tv = new TextView(this.getContext());
        tv.setText("Getting info from Dropbox");
        // Both messages use weight 1 with height 0, so they split the free height equally around
        // the spacer.
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        tv.setGravity(Gravity.CENTER);
        addView(FragmentFile.spacerView(this.getContext(), this, 0.25f, Color.TRANSPARENT));

        tv = new TextView(this.getContext());
        tv.setText("" +
                "This message should be replaced in a short time.  " +
                "If this screen remains for a long while, then something failed with downloading from dropbox. " +
                "To proceed, either change to a differet tab or hit the \"Return ...\" button at the bottom of the screen");
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        tv.setGravity(Gravity.CENTER);
    }

    //================================================================
    private void doSelectorLayout() {
        Button bux = new Button(getContext());
        bux.setText("Backup");
        bux.setTextSize(28);
        // Each button rebuilds the panel through doLayout, which also re-checks all categories.
        bux.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                doLayout(1);
            }
        });
        addView(bux, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        bux = new Button(getContext());
        bux.setText("Restore");
        bux.setTextSize(28);
        bux.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                doLayout(2);
            }
        });
        addView(bux, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    //================================================================
    private void doRestoreLayout2() {
        // Takes a fresh snapshot of local file names when this screen is built.
        mFiles = filteredFiles(getContext());
        TextView tv = new TextView(this.getContext());
        tv.setText("Restore");
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
        tv.setTextSize(28);
        tv.setGravity(Gravity.CENTER);

        tv = new TextView(this.getContext());
        tv.setText("Below there are two lists.  In the upper list, select the type of items you wish to restore by " +
                "tapping on the checkmarks.  Then in the lower list select the place from which you wish to restore by tapping in a row.");
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
        tv.setTextSize(14);
        tv.setGravity(Gravity.CENTER);
        // The spacer size is scaled by density like the other spacers on this screen.
        addView(FragmentFile.spacerView(this.getContext(), this, m_ScaleFactor * -2, Color.TRANSPARENT));

        tv = new TextView(this.getContext());
        tv.setText("Warning: restore of Match Data and Rosters may overwrite existing data. " +
                "(This should not be a problem because overwritten files are almost certainly identical to the overwriters).");
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
        tv.setTextSize(14);
        tv.setGravity(Gravity.CENTER);
        addView(FragmentFile.spacerView(this.getContext(), this, m_ScaleFactor * -4, Color.TRANSPARENT));

        final ListView vListNames1 = new ListView(getContext());
        vListNames1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        vListNames1.setBackgroundColor(Color.rgb(200, 200, 200));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 6);
        lp.setMargins(10, 3, 10, 3);
        vListNames1.setLayoutParams(lp);
        vListNames1.setAdapter(new ArrayAdapter<CheckItem>(getContext(), R.layout.filelistlayout, checkItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.filelistlayout, null);
                convertView.setPadding(
                        (int) (m_ScaleFactor * 20), (int) (m_ScaleFactor * 10),
                        (int) (m_ScaleFactor * 20), (int) (m_ScaleFactor * 10));
                LinearLayout line = (LinearLayout) convertView;
                line.removeAllViews();
                line.setOrientation(LinearLayout.HORIZONTAL);
                final CheckItem item = getItem(position);

                CheckBox cb = new CheckBox(getContext());
                line.addView(cb);
                cb.setChecked(item.checked);
                cb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        item.checked = ((CheckBox) view).isChecked();
                    }
                });

                line.addView(FragmentFile.spacerView(getContext(), line, 1, Color.TRANSPARENT));

                TextView tv = new TextView(getContext());
                tv.setText(item.name);
                line.addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 6));
                return convertView;
            }
        });

        final ListView vListNames2 = new ListView(getContext());
        vListNames2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        vListNames2.setBackgroundColor(Color.rgb(200, 200, 200));
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 3);
        lp.setMargins(10, 3, 10, 3);
        vListNames2.setLayoutParams(lp);
        // Each row shows one pair from checkItems2 as checkbox, spacer and name per item, with a
        // black spacer before the second item.
        vListNames2.setAdapter(new ArrayAdapter<List<CheckItem>>(getContext(), R.layout.filelistlayout, checkItems2) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.filelistlayout, null);
                // No horizontal padding here, unlike the 20 dp used by the single-item lists, so
                // two items fit side by side.
                convertView.setPadding(
                        (int) (m_ScaleFactor * 0), (int) (m_ScaleFactor * 10),
                        (int) (m_ScaleFactor * 0), (int) (m_ScaleFactor * 10));
                LinearLayout line = (LinearLayout) convertView;
                // Recycled row views still hold their old children; clearing them stops checkboxes
                // from piling up as the list scrolls.
                line.removeAllViews();
                line.setOrientation(LinearLayout.HORIZONTAL);

                // Each row holds two items, so the loop runs twice per row.
                final List<CheckItem> items = getItem(position);
                for (int jj = 0; jj < items.size(); jj++) {
                    if (jj != 0)
                        line.addView(FragmentFile.spacerView(getContext(), line, -3, Color.BLACK));
                    line.addView(FragmentFile.spacerView(getContext(), line, -5, Color.TRANSPARENT));

                    final CheckItem item = items.get(jj);
                    CheckBox cb = new CheckBox(getContext());
                    line.addView(cb);
                    // The checkbox reads its state from the shared CheckItem each time the row is
                    // bound, and the click listener writes it back. That way the tick survives
                    // recycling.
                    cb.setChecked(item.checked);
                    cb.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            item.checked = ((CheckBox) view).isChecked();
                        }
                    });

                    line.addView(FragmentFile.spacerView(getContext(), line, -10, Color.TRANSPARENT));

                    TextView tv = new TextView(getContext());
                    tv.setText(item.name);
                    tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    line.addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 6));
                }
                return convertView;
            }
        });

        // Only the category-pair list and the directory list are added, with weights 3 and 6, so
        // the directory list gets twice the height.
        addView(vListNames2);
        addView(FragmentFile.spacerView(getContext(), this, m_ScaleFactor * -13, Color.TRANSPARENT));

        final ListView vListNames = new ListView(getContext());
        vListNames.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        vListNames.setBackgroundColor(Color.rgb(200, 200, 200));
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 6);
        lp.setMargins(10, 3, 10, 3);
        vListNames.setLayoutParams(lp);

        // Tapping a directory records it and requests that directory's file list.
        vListNames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // ArrayAdapter reports each row's position as its id, so the id works here as an
                // index into the adapter.
                dirName = (String) vListNames.getAdapter().getItem((int) id);
                Log.i(MainActivity.APP_NAME, "" + id + " " + dirName);
                // The boolean result is ignored.
                getFilesFromDropbox(dirName);
            }
        });

        vListNames.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.filelistlayout, directories) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.filelistlayout, null);
                convertView.setPadding(
                        (int) (m_ScaleFactor * 20), (int) (m_ScaleFactor * 10),
                        (int) (m_ScaleFactor * 20), (int) (m_ScaleFactor * 10));
                LinearLayout line = (LinearLayout) convertView;
                line.removeAllViews();
                line.setOrientation(LinearLayout.HORIZONTAL);
                String item = getItem(position);

                TextView tv = new TextView(getContext());
                tv.setText(item);
                line.addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 6));
                return convertView;
            }
        });

        addView(vListNames);
        addView(FragmentFile.spacerView(getContext(), this, m_ScaleFactor * -13, Color.TRANSPARENT));
    }

    //================================================================
    private void doBackupLayout() {
        // Snapshot taken when the screen is built; files created later are missed until the screen
        // is rebuilt.
        mFiles = filteredFiles(getContext());

        TextView tv = new TextView(this.getContext());
        tv.setText("Backup");
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
        tv.setTextSize(28);
        tv.setGravity(Gravity.CENTER);

        tv = new TextView(this.getContext());
        tv.setText("From this screen make a total backup to Dropbox. " +
                "To make a backup, first select what you want to backup (the default is everything) by checking -- or unchecking -- the items in the list below.  " +
                "Then set the name of the backup -- the default is the date.  " +
                "Finally, hit \"Backup Now\".");
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
        tv.setTextSize(14);
        tv.setGravity(Gravity.CENTER);
        addView(FragmentFile.spacerView(this.getContext(), this, m_ScaleFactor * -8, Color.TRANSPARENT));

        final ListView vListNames = new ListView(getContext());
        vListNames.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        vListNames.setBackgroundColor(Color.rgb(200, 200, 200));
        final LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 6);
        lp.setMargins(10, 3, 10, 3);
        vListNames.setLayoutParams(lp);
        // Same row pattern as the restore lists: clear the recycled row, then add a checkbox bound
        // to the shared item and its name with weight 6.
        vListNames.setAdapter(new ArrayAdapter<CheckItem>(getContext(), R.layout.filelistlayout, checkItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.filelistlayout, null);
                convertView.setPadding(
                        (int) (m_ScaleFactor * 20), (int) (m_ScaleFactor * 10),
                        (int) (m_ScaleFactor * 20), (int) (m_ScaleFactor * 10));
                LinearLayout line = (LinearLayout) convertView;
                // Clearing prevents duplicate checkboxes when Android hands back a recycled row.
                line.removeAllViews();
                line.setOrientation(LinearLayout.HORIZONTAL);
                final CheckItem item = getItem(position);

                CheckBox cb = new CheckBox(getContext());
                line.addView(cb);
                cb.setChecked(item.checked);
                cb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The handler reads this flag on Backup Now, so the tick takes effect
                        // without any extra save step.
                        item.checked = ((CheckBox) view).isChecked();
                    }
                });

                line.addView(FragmentFile.spacerView(getContext(), line, 1, Color.TRANSPARENT));

                TextView tv = new TextView(getContext());
                tv.setText(item.name);
                line.addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 6));
                return convertView;
            }
        });
        addView(vListNames);
        // The negative spacer value is scaled by density, as are the other layout spacers on this
        // screen.
        addView(FragmentFile.spacerView(getContext(), this, m_ScaleFactor * -13, Color.TRANSPARENT));

        LinearLayout line = new LinearLayout(getContext());
        line.setOrientation(LinearLayout.HORIZONTAL);
        // A fixed-height row of 40 dp, scaled by density, holds the label, the name field and side
        // spacers.
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (m_ScaleFactor * 40), 0));

        line.addView(FragmentFile.spacerView(getContext(), line, m_ScaleFactor * -10, Color.TRANSPARENT));

        tv = new TextView(getContext());
        tv.setText("Name for Backup Directory");
        line.addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tv.setTextSize(16);

        // Builds a four-digit year, the default locale's short month name and a two-digit day with
        // no separators. That text becomes the default directory name.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMMdd");
        Date date = new Date();

        backName = new EditText(getContext());
        // Backup Now puts every file in the directory named here.
        backName.setText(dateFormat.format(date));
        backName.setTextSize(16);
        // Gives the field a gray, black-bordered frame, width 2, so it looks editable.
        backName.setBackgroundDrawable(PopupBase.makeFrameLook(Color.GRAY, Color.BLACK, 2));
        line.addView(backName, new LayoutParams(0, LayoutParams.MATCH_PARENT, 6));

        line.addView(FragmentFile.spacerView(getContext(), line, m_ScaleFactor * -10, Color.TRANSPARENT));

        Button okButton = new Button(getContext());
        okButton.setText("Backup Now");
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parallel lists: entry i of fromFiles is the local source name and entry i of
                // toFiles is its remote destination.
                ArrayList<String> fromFiles = new ArrayList<String>();
                ArrayList<String> toFiles = new ArrayList<String>();

                // One counter across reports, colors and languages keeps temp names unique within
                // a click. Two reports and one color set give 0temp.tmp, 1temp.tmp and 2temp.tmp.
                // It restarts at 0 on every click, so temp names are reused across backups.
                int reportCount = 0;
                for (final CheckItem item : checkItems) {
                    Log.i(MainActivity.APP_NAME, item.toString());
                    // Each category is matched by its display name, so the six checks are
                    // independent and any mix of ticks works.
                    if (item.checked && item.name.equals("Match Data")) {
                        for (String name : mFiles) {
                            // Every .jgz file goes to exactly one of Match Data or Rosters, split
                            // by the roster prefix. The source and destination names are the same.
                            if (name.endsWith(".jgz") && !name.startsWith("ROS::TER")) {
                                Log.i(MainActivity.APP_NAME, "     Data    " + name);
                                fromFiles.add(name);
                                toFiles.add(name);
                            }
                        }
                    }

                    if (item.checked && item.name.equals("Rosters")) {
                        for (String name : mFiles) {
                            if (name.endsWith(".jgz") && name.startsWith("ROS::TER")) {
                                Log.i(MainActivity.APP_NAME, "     Roster  " + name);
                                fromFiles.add(name);
                                toFiles.add(name);
                            }
                        }
                    }

                    if (item.checked && item.name.equals("Buttons")) {
                        for (String name : mFiles) {
                            // Button definition files are matched only by their extension.
                            if (name.endsWith(".bdef")) {
                                Log.i(MainActivity.APP_NAME, "     Buttons " + name);
                                fromFiles.add(name);
                                toFiles.add(name);
                            }
                        }
                    }

                    if (item.checked && item.name.equals("Reports")) {
                        // User-defined report formats are taken from the report named "Summary --
                        // Team". Each is written to a temp file and sent as its name plus
                        // "_repo.xml".
                        for (DataTables.ReportFormat rf : DataTables.getInstance().getReport("Summary -- Team").getReportFormats()) {
                            if (rf.isUserDefined()) {
                                /* this is a user defined report, so we are going to save it to Dropbox */
                                String name = String.format("%dtemp.tmp", reportCount++);
                                rf.makeTempFile(getContext(), name);
                                Log.i(MainActivity.APP_NAME, "     Report  " + rf.getName());
                                fromFiles.add(name);
                                toFiles.add(rf.getName() + "_repo.xml");
                            }
                        }
                    }

                    if (item.checked && item.name.equals("Colors")) {
                        // Only user-defined color sets are written; each goes out as its name plus
                        // "_colo.xml".
                        for (DataColors.ColorSet cset : DataColors.getInstance().getColorSets()) {
                            if (cset.isUserDefined) {
                                Log.i(MainActivity.APP_NAME, "     Colors  " + cset.getName());
                                String name = String.format("%dtemp.tmp", reportCount++);
                                cset.makeTempFile(getContext(), name);
                                fromFiles.add(name);
                                toFiles.add(cset.getName() + "_colo.xml");
                            }
                        }
                    }

                    if (item.checked && item.name.equals("Languages")) {
                        // Only user-defined label sets are written; each goes out as its name plus
                        // "_lang.xml".
                        for (DataLabels.LabelSet lset : DataLabels.getInstance().getLabelSets(false)) {
                            if (lset.isUserDefined()) {
                                Log.i(MainActivity.APP_NAME, "     Labels  " + lset.getName());
                                String name = String.format("%dtemp.tmp", reportCount++);
                                lset.makeTempFile(getContext(), name);
                                fromFiles.add(name);
                                toFiles.add(lset.getName() + "_lang.xml");
                            }
                        }
                    }
                }
                // Each file goes into the backup's directory, e.g. 2024Mar05/Mine_colo.xml.
                if (backName.getText().length() > 0)
                    for (int i = 0; i < toFiles.size(); i++)
                        toFiles.set(i, backName.getText() + "/" + toFiles.get(i));

                // When nothing matches, for example all categories are unticked, no upload is
                // started, but the screen still returns to the chooser.
                if (fromFiles.size() > 0)
                    theFrag.sendToDropbox(fromFiles, toFiles);
                // Returns to the chooser right after handing off the lists, without waiting for
                // the upload result.
                doLayout(0);
            }
        });
        // The button has a fixed height of 45 dp, scaled by density, below the name row.
        addView(okButton, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (m_ScaleFactor * 45), 0));
    }

    /**
     * Returns true and does nothing more; the restore waiting screen calls it and ignores the
     * result.
     */
    public boolean getDirFromDropbox() {
        return true;
    }

    /**
     * Returns true and does nothing more; the directory tap handler ignores the result.
     */
    public boolean getFilesFromDropbox(String dirName) {
        return true;
    }

    /**
     * DropboxReceiver callback; with an empty body, results delivered here leave the current
     * screen unchanged.
     */
    @Override
    public void gotFromDropbox(String dName, Object result) {
    }

    //----------------------------------------------------------------
    private ArrayList<String> filteredFiles(Context ctx) {
        ArrayList<String> result = new ArrayList<String>();

        try {
            File[] flist = ctx.getFilesDir().listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name.endsWith(".png")) return false;
                    if (name.endsWith(".js")) return false;
                    if (name.endsWith("firstuse")) return false;
                    if (name.equals("vbVersion")) return false;
                    if (name.equals("temp.xml")) return false;
                    return !(name.startsWith("autobackup"));
                }
            });
            // listFiles gives null when the directory can't be listed; the result is then an empty
            // list, as it also is after any exception.
            if (flist != null) {
                for (int kk = 0; kk < flist.length; kk++) {
                    result.add(flist[kk].getName());
                    // Logs each kept name with the marker prefix so the backup candidates can be
                    // traced in the log.
                    Log.i(MainActivity.APP_NAME, "AAA" + flist[kk].getName());
                }
            }
        } catch (Exception ex) {
            // Failures are only logged; callers get whatever names were collected before the
            // exception.
            Log.e("Catch", ex.toString());
        }
        return result;
    }
}
