/*
 * Builds a full-screen scoreboard for the current set: a fixed-height toolbar row above two large
 * score panels, one per team. All scores, names and colours come from the DataMatch singleton.
 * Each button writes to it and then resets the matching panel's text, which makes the
 * FontFitTextView refit its font. The panels are laid side by side when the visible window is
 * wider than tall and stacked otherwise, decided once when the view is created. The static
 * scalingFactor links the Smaller and Bigger controls to both panels.
 */
package com.privavio.vb;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FragmentBigScore extends FragmentWithAd {
    private FontFitTextView mRedScore;
    private FontFitTextView mGreenScore;
    static String TAG = "FragmentBigScore";
    /**
     * Static, so the size picked with Smaller and Bigger outlasts this fragment and is used by the
     * next one created; FontFitTextView multiplies its fitted font size by it.
     */
    private static double scalingFactor = 0.80;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.bigscoreverticallayout, container, false);
        LinearLayout bigScoreViewRoot = (LinearLayout) viewRoot.findViewById(R.id.bigscorelinearlayout);
        bigScoreViewRoot.setBackgroundColor(Color.WHITE);
        // Ad Screaming here
        if (SHOW_BANNER_ADS_EVERYWHERE) {
            LinearLayout adView = makeAdLL();
            bigScoreViewRoot.addView(adView);
        }
        LinearLayout toolLL = new LinearLayout(getActivity());
        toolLL.setOrientation(LinearLayout.HORIZONTAL);
        // 70 dp converted to pixels, e.g. 140 px at density 2.0. Weight 0 keeps this row at that
        // height, while scoresLL's height 0 and weight 20 let the score panels take all the space
        // left below.
        ViewGroup.LayoutParams tlllp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (70 * getResources().getDisplayMetrics().density));
        toolLL.setLayoutParams(new LinearLayout.LayoutParams(tlllp.width,
                tlllp.height, 0));

        // The row's weights are 8, 2, 5, 2 and 8, so each team's button takes 8/25 of the width
        // and End Set 5/25.
        AutoResizeTextView plus1Green = new AutoResizeTextView(getActivity());
        plus1Green.setGravity(Gravity.CENTER);
        plus1Green.setText(String.format("%s %s", DataLabels.getInstance().getLabel(DataLabels.SCORE_POINT).getText(), DataMatch.getInstance().getCurrentSet().getGreenName()));
        plus1Green.setTextSize(20);
        plus1Green.setBackgroundColor(DataMatch.getInstance().getCurrentSet().getGreenColor());
        plus1Green.setTextColor(FragmentStats.getTextColor(DataMatch.getInstance().getCurrentSet().getGreenColor()));
        plus1Green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataMatch dm = DataMatch.getInstance();
                dm.getCurrentSet().addGreenTeamScore();
                // The panel text is read back from the set rather than counted here, so it always
                // matches what DataMatch holds.
                mGreenScore.setText(dm.getCurrentSet().getGreenScore() + "");
            }
        });

        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 8.0f);
        llp2.setMargins(3, 3, 0, 0);
        plus1Green.setLayoutParams(llp2);
        toolLL.addView(plus1Green);

        // A narrow tap target with 6 sp grey text; tapping it shrinks the numbers in both panels.
        TextView smaller = new TextView(getActivity());  // To the left of NewSet button
        LinearLayout.LayoutParams llplusLow = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 2.0f);
        smaller.setLayoutParams(llplusLow);
        toolLL.addView(smaller);
        smaller.setVisibility(View.VISIBLE);
        smaller.setBackgroundColor(Color.rgb(255, 248, 255));
        smaller.setText(DataLabels.getInstance().getLabel(DataLabels.SMALLER_NUMBERS).getText());
        smaller.setTextSize(6);
        smaller.setGravity(Gravity.CENTER);
        smaller.setTextColor(Color.LTGRAY);
        smaller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lowers the factor only while it is above 0.1; from the starting 0.80 that allows
                // about 70 taps.
                if (scalingFactor > 0.1) scalingFactor -= 0.01;
                mGreenScore.setScaleDownFactor(scalingFactor);
                mRedScore.setScaleDownFactor(scalingFactor);
                DataMatch dm = DataMatch.getInstance();
                // Setting the text again, even unchanged, fires onTextChanged, which reruns the
                // fit with the new factor.
                mGreenScore.setText(dm.getCurrentSet().getGreenScore() + "");
                mRedScore.setText(dm.getCurrentSet().getRedScore() + "");
            }
        });

        Button newSet = new Button(getActivity());
        newSet.setText(DataLabels.getInstance().getLabel(DataLabels.END_SET).getText());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 5.0f);
        llp.setMargins(3, 20, 3, 0);
        newSet.setLayoutParams(llp);
        toolLL.addView(newSet);
        newSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataMatch dm = DataMatch.getInstance();
                // Starts a new set, marks every player on the new current set's roster as not
                // playing and fills each playing position with a new empty DataPlayer. The panels
                // are then set to "0" directly rather than read back from the set.
                dm.doNewSet();
                for (DataPlayer dp : dm.getCurrentSet().getRoster()) {
                    dp.setIsPlaying(false);
                }
                for (DataPosition dp : DataMatch.getInstance().getPlayingPositions().getPositions()) {
                    dp.setPlayer(new DataPlayer());
                }
                mGreenScore.setText("0");
                mRedScore.setText("0");
            }
        });


        // Same look and weight as Smaller, placed on the other side of End Set.
        TextView bigger = new TextView(getActivity());  // To the right of NewSet button
        LinearLayout.LayoutParams llpminusLow = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 2.0f);
        bigger.setLayoutParams(llpminusLow);
        toolLL.addView(bigger);
        bigger.setVisibility(View.VISIBLE);
        bigger.setBackgroundColor(Color.rgb(255, 248, 255));
        bigger.setText(DataLabels.getInstance().getLabel(DataLabels.BIGGER_NUMBERS).getText());
        bigger.setTextSize(6);
        bigger.setGravity(Gravity.CENTER);
        bigger.setTextColor(Color.LTGRAY);
        bigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap raises the scale by 0.01, also from the floor that Smaller stops at;
                // there is no upper limit here.
                scalingFactor += 0.01;
                mGreenScore.setScaleDownFactor(scalingFactor);
                mRedScore.setScaleDownFactor(scalingFactor);
                DataMatch dm = DataMatch.getInstance();
                mGreenScore.setText(dm.getCurrentSet().getGreenScore() + "");
                mRedScore.setText(dm.getCurrentSet().getRedScore() + "");
            }
        });

        // Mirror of the green button at the right end of the row; its margins leave 3 px at the
        // outer and top edges.
        AutoResizeTextView plus1Red = new AutoResizeTextView(getActivity());
        plus1Red.setGravity(Gravity.CENTER);
        plus1Red.setText(String.format("%s %s", DataLabels.getInstance().getLabel(DataLabels.SCORE_POINT).getText(), DataMatch.getInstance().getCurrentSet().getRedName()));
        plus1Red.setTextSize(20);
        plus1Red.setBackgroundColor(DataMatch.getInstance().getCurrentSet().getRedColor());
        plus1Red.setTextColor(FragmentStats.getTextColor(DataMatch.getInstance().getCurrentSet().getRedColor()));
        plus1Red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataMatch dm = DataMatch.getInstance();
                dm.getCurrentSet().addRedTeamScore();
                mRedScore.setText(dm.getCurrentSet().getRedScore() + "");
            }
        });

        LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 8.0f);
        llp3.setMargins(0, 3, 3, 0);
        plus1Red.setLayoutParams(llp3);
        toolLL.addView(plus1Red);

        bigScoreViewRoot.addView(toolLL);
        LinearLayout scoresLL = new LinearLayout(getActivity());
        boolean landscape = true;  // We learn whether we're landscape below
        Rect r = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // Landscape means the visible window frame is strictly wider than tall, so a square frame
        // counts as portrait.
        if (r.width() <= r.height()) {
            landscape = false;
        }
        if (!landscape) {
            scoresLL.setOrientation(LinearLayout.VERTICAL);
        } else {
            scoresLL.setOrientation(LinearLayout.HORIZONTAL);
        }
        ViewGroup.LayoutParams llp4 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        scoresLL.setLayoutParams(new LinearLayout.LayoutParams(llp4.width,
                llp4.height, 20.0f));

        // Each panel starts from the current static factor, so a size set in an earlier instance
        // is kept.
        mGreenScore = new FontFitTextView(getActivity(), scalingFactor);
        mGreenScore.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mGreenScore.setText(DataMatch.getInstance().getCurrentSet().getGreenScore() + "");
        LinearLayout.LayoutParams llp5 = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 10.0f);
        llp5.setMargins(0, 5, 5, 0);
        // In portrait the panels are stacked, each with height 0 and weight 10, so they split the
        // height equally; in landscape the same weights split the width.
        if (!landscape) {
            llp5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    0, 10.0f);
            llp5.setMargins(0, 5, 0, 0);
        }
        mGreenScore.setLayoutParams(llp5);
        mGreenScore.setTypeface(null, Typeface.BOLD);
        mGreenScore.setTextColor(FragmentStats.getTextColor(DataMatch.getInstance().getCurrentSet().getGreenColor()));
        mGreenScore.setBackgroundColor(DataMatch.getInstance().getCurrentSet().getGreenColor());
        // Only horizontal centring is set here; the vertical position comes from the top padding
        // FontFitTextView computes each time it refits.
        mGreenScore.setGravity(Gravity.CENTER_HORIZONTAL);
        scoresLL.addView(mGreenScore);

        mRedScore = new FontFitTextView(getActivity(), scalingFactor);
        mRedScore.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mRedScore.setText(DataMatch.getInstance().getCurrentSet().getRedScore() + "");
        LinearLayout.LayoutParams llp6 = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 10.0f);
        llp6.setMargins(5, 5, 0, 0);
        if (!landscape) {
            llp6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    0, 10.0f);
            // The portrait panel gets only a 5 px top margin, so a gap shows between the stacked
            // panels.
            llp6.setMargins(0, 5, 0, 0);
        }
        mRedScore.setLayoutParams(llp6);
        mRedScore.setTypeface(null, Typeface.BOLD);
        mRedScore.setTextColor(FragmentStats.getTextColor(DataMatch.getInstance().getCurrentSet().getRedColor()));
        mRedScore.setBackgroundColor(DataMatch.getInstance().getCurrentSet().getRedColor());
        mRedScore.setGravity(Gravity.CENTER_HORIZONTAL);
        scoresLL.addView(mRedScore);

        bigScoreViewRoot.addView(scoresLL);
        return viewRoot;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Anything we want to refresh when shown
    }

}
