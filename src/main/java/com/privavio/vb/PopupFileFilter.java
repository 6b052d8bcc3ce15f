/*
 * Builds a two-column filter chooser over a list of saved file names: the left list picks what to
 * filter on, and the right column holds a free-text field and a list of distinct values drawn from
 * those names. Clicking a kind on the left runs fillFilter, which rebuilds theFilterList and its
 * display twin theShownFilterList in place, and the right-hand adapter wraps the display list.
 * Each choice ends by passing a filter code and a value to theFF.setFiltering and closing the
 * popup through theFF.dismissPopup.
 */
package com.privavio.vb;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class PopupFileFilter extends PopupBase
{
    public static final int WIDTH = 500, HEIGHT = 370;
    final ListView typeLV;
    /**
     * theFilterList holds raw keys and theShownFilterList their readable forms at the same
     * indexes, so a click on a shown row maps back to its raw key.
     */
    final ArrayList<String> theFileNames, theFilterList, theShownFilterList;
    final FragmentFile theFF;
    /**
     * Kind chosen on the left, 1 to 4; the value list and the text listener both read it, so a
     * submitted value pairs with the last kind chosen.
     */
    int selectedPos;
    EditText tf;
    final ListView stringLV;
    ArrayAdapter<String> stringsAdapter;
    final Context theContext;
/*...............................................................................*/
    public boolean stringInList(String theString, ArrayList<String> theList) {
        for (String s : theList) {
            if (s.equals(theString)) return true;
        }
        return false;
    }
/*...............................................................................*/
    public void fillFilter(final int ndx) {
        // Kind 1 reads field 0 of the underscore-split name, 2 reads field 1, 3 reads field 2 as a
        // date, and 4 leaves both lists empty so only the text field is used.
        selectedPos = ndx;
        String[] pieces;
        // Cleared in place because stringsAdapter wraps theShownFilterList itself.
        theFilterList.clear();
        theShownFilterList.clear();
        if (ndx == 4) return;
        for (String s : theFileNames) {
            s = s.replaceAll(".jgz", "");
            // Each name needs at least selectedPos parts, and for dates the third part needs 8 or
            // more characters, or the indexing or substring throws.
            pieces = s.split("_");
            s = pieces[selectedPos - 1];
            if (selectedPos == 3) s = s.substring(0, 8); /* date without time */
            if (!stringInList(s, theFilterList)) theFilterList.add(s);
            // A date field laid out as yyyyMMdd... yields up to three keys, the day, the yyyyMM
            // month and the yyyy year, each added once.
            if (selectedPos == 3)  { /* month and year */
                s = s.substring(0,6);
                if (!stringInList(s, theFilterList)) theFilterList.add(s);
                s = s.substring(0,4);
                if (!stringInList(s, theFilterList)) theFilterList.add(s);
            }
        }
        // Keys are digit strings, so a prefix sorts before its extensions: each year lands just
        // before its months, and each month just before its days.
        Collections.sort(theFilterList, String.CASE_INSENSITIVE_ORDER);
        SimpleDateFormat sdf_in = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdf_out = new SimpleDateFormat("MMM dd yyyy");
        SimpleDateFormat sdf_m_in = new SimpleDateFormat("yyyyMM");
        SimpleDateFormat sdf_m_out = new SimpleDateFormat("MMM yyyy");
        // Length picks the display form: 4 digits stay as they are, 6 become month and year, 8
        // become month, day and year; a parse failure logs and keeps the raw key so both lists
        // stay the same length.
        if (selectedPos == 3) {
            for (String ts : theFilterList) {
                if (ts.length() == 4) theShownFilterList.add(ts); /* yyyy */
                else if (ts.length() == 6) { /* yyyyMM */
                    try {
                        ts = sdf_m_out.format(sdf_m_in.parse(ts));
                        theShownFilterList.add(ts);
                    }
                    catch (Exception e) {
                        Log.e("sdf", e.toString());
                        theShownFilterList.add(ts);
                    }
                } else { /* reformat date into more readable format */
                    try {
                        ts = sdf_out.format(sdf_in.parse(ts));
                        theShownFilterList.add(ts);
                    }
                    catch (Exception e) {
                        Log.e("sdf", e.toString());
                        theShownFilterList.add(ts);
                    }
                }
            }
        }
        else theShownFilterList.addAll(theFilterList);
    }
    /**
     * Submitting text sends selectedPos + 100, which differs from the codes 0 to 4 used for list
     * picks, then closes the popup; returning false leaves the editor's default action handling in
     * place.
     */
    private class MyEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction (TextView v, int actionID, KeyEvent event) {
            Log.w("KEY", "" + selectedPos);
            theFF.setFiltering(selectedPos + 100, v.getText().toString());
            theFF.dismissPopup();
            return false;
        }
    }
/*............................................................................*/
    public PopupFileFilter(final Context theContext, final FragmentFile theFF, final ArrayList<String> theFileList) {
        super(theContext);
        setup(theContext, Color.rgb(255, 221, 155), Color.BLACK);
        final DataLabels d = DataLabels.getInstance();
        setOrientation(LinearLayout.HORIZONTAL);
        final float scale = getResources().getDisplayMetrics().density;
        this.theContext = theContext;
        this.theFF = theFF;
        theFilterList = new ArrayList<>();
        theShownFilterList = new ArrayList<>();
        theFileNames = theFileList;
        typeLV = new ListView(theContext);
        typeLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Weight 4 against the right column's 6 gives the left list 40% of the popup width.
        typeLV.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4));
        typeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, android.view.View v, int position, long id) {
                // Row 0 is the header; row 1 clears filtering with code 0 and no value; rows 2 to
                // 5 become kinds 1 to 4 through position - 1.
                if (position == 0) return;
                if (position > 1) {
                    tf.setVisibility(View.VISIBLE);
                    fillFilter(position - 1);
                    // Kinds 1 to 3 have values to pick, so the value list is shown and told its
                    // data changed; row 5 keeps only the text field.
                    if (position < 5) {
                        stringLV.setVisibility(View.VISIBLE);
                        stringsAdapter.notifyDataSetChanged();
                    } else stringLV.setVisibility(View.INVISIBLE);
                }
                if (position == 1) {
                    theFF.setFiltering(position - 1, null);
                    theFF.dismissPopup();
                }
            }
        });
        final TextView hdr = new TextView(theContext);
        hdr.setBackgroundColor(Color.rgb(200,200,0));
        hdr.setText(Html.fromHtml(d.getLabel(DataLabels.SELECT_FILTER).getText()));
        typeLV.addHeaderView(hdr);
        hdr.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        String[] types = {d.getLabel(DataLabels.CLEAR_ALL).getText(), d.getLabel(DataLabels.GREEN_TEAM).getText(), d.getLabel(DataLabels.RED_TEAM).getText(), d.getLabel(DataLabels.DDATE).getText(), d.getLabel(DataLabels.PLAYER_NAMED).getText()};
        typeLV.setAdapter(new ArrayAdapter<String>(theContext, android.R.layout.simple_list_item_single_choice, types));
        addView(typeLV);
        typeLV.setSelectionAfterHeaderView();
        final LinearLayout theColumn = new LinearLayout(theContext);
        theColumn.setOrientation(LinearLayout.VERTICAL);
        theColumn.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 6));
        addView(theColumn);
        tf = new EditText(theContext);
        // Fixed 60dp height with weight 0, so the value list below, weight 1, takes the rest of
        // the column.
        LinearLayout.LayoutParams theLP = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,(int) (60 * scale), 0);
        theLP.setMargins(2,4,4,2);
        tf.setLayoutParams(theLP);
        theColumn.addView(tf);
        tf.setBackgroundColor(Color.rgb(150, 150, 150));
        tf.setHint(d.getLabel(DataLabels.SEARCH_TEXT).getText());
        tf.setHintTextColor(Color.rgb(100,100,100));
        tf.setImeActionLabel(d.getLabel(DataLabels.SSEARCH).getText(), KeyEvent.KEYCODE_ENTER);
        tf.setOnEditorActionListener(new MyEditorActionListener());
        tf.setInputType(InputType.TYPE_CLASS_TEXT);
        tf.setVisibility(View.INVISIBLE);
        stringLV = new ListView(theContext);
        stringLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        stringLV.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        stringLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, android.view.View v, int position, long id) {
                // Position 0 is the header, so position - 1 indexes theFilterList and the raw key
                // goes to setFiltering; clicking a shown month row sends its yyyyMM key.
                if (position > 0) {
                    theFF.setFiltering(selectedPos, theFilterList.get(position -1));
                    theFF.dismissPopup();
                }
            }
        });
        final TextView shdr = new TextView(theContext);
        shdr.setBackgroundColor(Color.rgb(200,200,0));
        shdr.setText(d.getLabel(DataLabels.FILTER_SEARCH).getText());
        stringLV.addHeaderView(shdr);
        shdr.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        stringLV.setAdapter(stringsAdapter = new ArrayAdapter<String>(theContext, android.R.layout.simple_list_item_single_choice, theShownFilterList));
        theColumn.addView(stringLV);
        stringLV.setVisibility(View.INVISIBLE);
    }
}
