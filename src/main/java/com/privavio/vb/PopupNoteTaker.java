/*
 * Collects a free-text note and records it on the current set, using a title, a wrapping
 * multi-line editor and a record button stacked vertically. Pressing the button closes the popup
 * through the stats fragment and then, only if the editor holds text, passes that text to addNote
 * on DataMatch's current set.
 */
package com.privavio.vb;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PopupNoteTaker extends PopupBase
{
    public static final int WIDTH = 250, HEIGHT = 400;
    private EditText notes;
    private final FragmentStats theFS;
    public PopupNoteTaker(Context theContext, FragmentStats theStats) {
        super(theContext);
        setup(theContext, Color.rgb(255, 221, 155), Color.BLACK);
        theFS = theStats;
        TextView tv = new TextView(theContext);
        tv.setText(DataLabels.getInstance().getLabel(DataLabels.NOTES).getText());
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Weight 1 here against the editor's 5 gives the title a sixth of the height left after
        // the button.
        addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        notes = new EditText(theContext);
        notes.setBackgroundColor(Color.rgb(220,220,220));
        notes.setTextSize(14);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 5);
        // Turning off horizontal scrolling makes long lines wrap inside the editor.
        notes.setHorizontallyScrolling(false);
        lp.setMargins(8, 2, 8, 2);
        notes.setLayoutParams(lp);
        notes.setGravity(Gravity.START);
        notes.setHint(DataLabels.getInstance().getLabel(DataLabels.NOTE_HINT).getText());
        addView(notes);
        InputMethodManager imm = (InputMethodManager) theContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(notes, InputMethodManager.SHOW_IMPLICIT);
        Button b = new Button(theContext);
        // The button height is 50 raw pixels, not scaled by density, and weight 0 keeps it at that
        // height.
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50, 0);
        lp.setMargins(8, 2, 8, 6);
        b.setLayoutParams(lp);
        addView(b);
        b.setText(DataLabels.getInstance().getLabel(DataLabels.RECORD_NOTE).getText());
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                theFS.dismissPopup();
                // The text is still read after dismissPopup; an empty editor records nothing.
                if (notes.getText().toString().length() > 0) {
                    DataMatch.getInstance().getCurrentSet().addNote(notes.getText().toString());
                }
            }
        });
    }
}
