/*
 * Lists completed sets as a four-column table of set number, green name, red name and score, under
 * an explanation header and a column-title row, and asks for confirmation before forgetting a
 * tapped set. The item click turns the adapter id into a set index, ignores header rows and shows
 * a yes/no dialog; yes calls DataMatch.forgetSet with that index, and either button closes the
 * popup through theDismisser. The column weights 1, 3, 3, 2 with spacers between them are repeated
 * in the title row and in each item row so the columns line up.
 */
package com.privavio.vb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PopupForgetSet extends PopupBase
{
    public static final int WIDTH = 420;
    public static final int HEIGHT = 520;
    /**
     * Screen density, used to turn dp amounts for padding and row height into pixels.
     */
    private float scaleFactor;

    public PopupForgetSet(Context theContext, final PopupDismisser theDismisser) {
        super(theContext);
        setup(theContext);
        scaleFactor = theContext.getResources().getDisplayMetrics().density;
        final DataLabels dl = DataLabels.getInstance();
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setOrientation(LinearLayout.VERTICAL);
        final ListView theLView = new ListView(theContext);
        theLView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        theLView.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 10);
        lparams.setMargins(10,10,10,10);
        theLView.setLayoutParams(lparams);
        theLView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, android.view.View v, int clickedPos, long id) {
                /* the id skips the header rows; headers have a negative id */
                final int position = (int) id;
                // Built before the header check but only used for item rows; position is final so
                // this callback sees the index from this click.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                Log.i("POSIT", "" + position);
                                // The set is forgotten before the popup closes; the index is the
                                // set's place in getCompletedSets, the same list the rows show.
                                DataMatch.getInstance().forgetSet(position);
                                theDismisser.dismissPopup();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                theDismisser.dismissPopup();
                                break;
                        }
                    }
                };
                // Header rows stop here without a dialog.
                if (position < 0) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(theContext);
                // Only the positive button forgets a set; cancelling the dialog without pressing a
                // button calls neither branch, so the popup stays open.
                builder.setMessage(dl.getLabel(DataLabels.REALLY_DELETE).getText()).setPositiveButton(dl.getLabel(DataLabels.YES).getText(), dialogClickListener)
                        .setNegativeButton(dl.getLabel(DataLabels.NO).getText(), dialogClickListener).show();
            }
        });
        final TextView header = new TextView(theContext);
        header.setBackgroundColor(Color.rgb(150,150,150));
        header.setTextSize(18);
        header.setText(dl.getLabel(DataLabels.DEL_SET_EXPLAIN).getText());
        theLView.addHeaderView(header);
        header.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        final LinearLayout sHdr = new LinearLayout(theContext);
        sHdr.setOrientation(LinearLayout.HORIZONTAL);
        sHdr.setBackgroundColor(Color.DKGRAY);
        // The 20dp side padding matches the item rows' side padding so header and row columns
        // start at the same x.
        sHdr.setPadding((int)(scaleFactor * 20), (int)(scaleFactor * 5), (int)(scaleFactor * 20), (int)(scaleFactor * 5));
        final TextView number = new TextView(theContext);
        number.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        number.setText(dl.getLabel(DataLabels.SET_NUM).getText());
        number.setTextColor(Color.WHITE);
        number.setTypeface(null, Typeface.BOLD);
        // The number column has weight 1 and a fixed 40dp height that sets the title row's height.
        sHdr.addView(number, new LinearLayout.LayoutParams(0, (int)(40 * scaleFactor), 1));
        sHdr.addView(FragmentFile.spacerView(theContext, sHdr, -1f, Color.WHITE));
        final TextView green = new TextView(theContext);
        green.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        green.setText(dl.getLabel(DataLabels.GREEN_TEAM).getText());
        green.setTextColor(Color.WHITE);
        green.setTypeface(null, Typeface.BOLD);
        sHdr.addView(green, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
        sHdr.addView(FragmentFile.spacerView(theContext, sHdr, -1f, Color.WHITE));
        final TextView red = new TextView(theContext);
        red.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        red.setText(dl.getLabel(DataLabels.RED_TEAM).getText());
        red.setTextColor(Color.WHITE);
        red.setTypeface(null, Typeface.BOLD);
        sHdr.addView(red, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
        sHdr.addView(FragmentFile.spacerView(theContext, sHdr, -1f, Color.WHITE));
        final TextView score = new TextView(theContext);
        score.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The score label is lower-cased for this column title.
        score.setText(dl.getLabel(DataLabels.SCORE_TAB).getText().toLowerCase());
        score.setTextColor(Color.WHITE);
        score.setTypeface(null, Typeface.BOLD);
        sHdr.addView(score, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        theLView.addHeaderView(sHdr);

        // Rows are built by the overridden getView below, not by the layout's default text
        // binding.
        theLView.setAdapter(new ArrayAdapter<DataSet>(theContext, R.layout.filelistlayout,
                DataMatch.getInstance().getCompletedSets()) {
            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {
                View rView;
                // A recycled row is reused, but its children are removed and rebuilt below, so
                // nothing from an earlier set remains in it.
                if (convertView == null) {
                    LayoutInflater mInflate = (LayoutInflater) theContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rView = mInflate.inflate(R.layout.filelistlayout, null);
                }
                else {
                    rView = convertView;
                }
                rView.setPadding((int)(scaleFactor * 20), (int)(scaleFactor * 10), (int)(scaleFactor * 20), (int)(scaleFactor * 10));
                // The cast needs filelistlayout's root view to be a LinearLayout.
                LinearLayout row = (LinearLayout) rView;
                row.removeAllViews();
                final DataSet theItem = getItem(position);
                TextView numberLabel = new TextView(theContext);
                numberLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                // The shown number is 1-based: the first completed set reads 1, while forgetSet
                // receives index 0 for it.
                numberLabel.setText("" + (position + 1));
                row.addView(numberLabel, new LinearLayout.LayoutParams(0, (int)(40 * scaleFactor), 1));
                row.addView(FragmentFile.spacerView(theContext, row, -1f, Color.BLACK));
                TextView nameLabel = new TextView(theContext);
                nameLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                nameLabel.setText(theItem.getGreenName());
                row.addView(nameLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
                row.addView(FragmentFile.spacerView(theContext, row, -1f, Color.BLACK));
                TextView nameLabel2 = new TextView(theContext);
                nameLabel2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                nameLabel2.setText(theItem.getRedName());
                row.addView(nameLabel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
                row.addView(FragmentFile.spacerView(theContext, row, -1f, Color.BLACK));
                TextView scoreLabel = new TextView(theContext);
                scoreLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                // Green score first, then red: scores 25 and 23 show as "25--23".
                scoreLabel.setText(String.format("%d--%d", theItem.getGreenScore(), theItem.getRedScore()));
                row.addView(scoreLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
                return rView;
            }
        });
        addView(theLView);
    }
}
