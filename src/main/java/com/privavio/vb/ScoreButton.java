/*
 * Builds one scoring button of a stats screen from a JSON definition: its title, colour, tap
 * action and optional child actions. A tap records intra-point actions in the DataMatch singleton
 * or ends the point through FragmentStats. A long press opens a popup of child actions, and a
 * double tap on a button whose tap is whiteButtonTap: removes an action again. A per-button count
 * of recorded actions drives a background that shifts from the initial to the final white colour.
 * doBackground repaints after each change and 500 ms after each press, and the public
 * default-assist flag overrides that colour while set.
 */
package com.privavio.vb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreButton extends RelativeLayout {
    /**
     * Number of counted actions over which the white background blends from its initial to its
     * final colour; past this count the final colour holds.
     */
    static final int COLOR_STEPS = 7;
    static String TAG = "ScoreButton";
    /**
     * Colour last painted behind the title; the constructor reads it to pick the frame colour of
     * buttons with a long press.
     */
    int lastBackground = 0;
    JSONObject buttonDef;
    DataPosition thePosition;
    TextView buttonText;
    TextView wText;
    /**
     * While true, doBackground paints the setter colour in place of the usual colour rule; a
     * double tap and incrementWhiteCount clear it.
     */
    boolean hasDefaultAssist;
    FragmentStats theSF;
    Context theContext;

    public String getText() {
        return buttonText.getText().toString();
    }

    public void setDefaultAssist() {
        hasDefaultAssist = true;
        doBackground();
    }

    public void clearDefaultAssist() {
        hasDefaultAssist = false;
        doBackground();
    }

    public boolean isDefaultAssist() {
        return hasDefaultAssist;
    }

    /**
     * Created on each long press, so dismissPopup needs a popup to have been opened first.
     */
    private PopupWindow mPW;

    public void dismissPopup() {
        mPW.dismiss();
    }

    /**
     * Builds the long-press popup. Sizes are in dp and are scaled by screen density, then the
     * width is capped to the screen width less 10 px.
     */
    private void doChildPopup() {
        if (theSF == null) { return; }
        PopupBase theChildren;
        int h = 250;
        int w = 250;
        // Block popups get 50 dp per blocker plus three rows, e.g. 4 blockers give 350 dp.
        if (buttonDef.optString("longTap", "LT").equals("blockLongPress:")) {
            theChildren = new PopupBlockButton(theContext, this, buttonDef, thePosition.getPlayer(), theSF);
            h = (theSF.getBlockers().size() + 3) * 50;
        } else {
            theChildren = new PopupStatsButton(theContext, this, buttonDef, thePosition.getPlayer(), theSF);
            JSONArray ja = buttonDef.optJSONArray("children");
            // Starts at one and counts each child with show set; children marked separate are not
            // counted.
            int ww = 1;
            for (int i = 0; i < ja.length(); i++) {
                JSONObject j1 = ja.optJSONObject(i);
                if (j1.optBoolean("show", false) && !j1.optBoolean("separate", false)) {
                    ww++;
                }
            }
            // Each column of 5 rows takes 175 dp: 3 counted children give ww 4, so width 175 and
            // height 200 dp; 7 give ww 8, so width 350 and the default 250 dp height.
            w = (ww / 5) + 1;
            w *= 175;
            if (ww < 5) {
                h = ww * 50;
            }
        }

        mPW = new PopupWindow(theContext);
        mPW.setContentView(theChildren);
        mPW.setHeight((int) (h * getResources().getDisplayMetrics().density));
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        mPW.setWidth((int) (w * getResources().getDisplayMetrics().density));

        mPW.setFocusable(true);
        if (screenWidth < mPW.getWidth()) {
            mPW.setWidth( screenWidth - 10);
        }

        mPW.setOutsideTouchable(true);
        mPW.setBackgroundDrawable(new ColorDrawable());

        mPW.showAsDropDown(ScoreButton.this, 0, 0);
        mPW.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mPW.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    /**
     * Count of actions recorded through this button; it never drops below zero, is shown in wText
     * when present and drives the white blend.
     */
    int wCount;

    /**
     * Linear step from cs toward ce by wCount sevenths, truncated toward zero: cs 255, ce 100 and
     * wCount 3 give 255 + (-465 / 7) = 255 - 66 = 189.
     */
    private int cStep(int cs, int ce) {
        return cs + ((ce-cs)* wCount) / COLOR_STEPS;
    }

    public ScoreButton(Context context, JSONObject buttonDef, DataPosition thePosition, FragmentStats theSF, int fontSize) {
        super(context);
        this.buttonDef = buttonDef;
        this.setGravity(Gravity.CENTER);
        this.thePosition = thePosition;
        this.wCount = 0;
        this.theSF = theSF;
        this.theContext = context;

        // The title fills the layout with a 2 px margin, so the layout's own background shows as a
        // frame around it.
        buttonText = new TextView(context);
        LayoutParams overallParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        overallParams.setMargins(2, 2, 2, 2);
        buttonText.setLayoutParams(overallParams);
        buttonText.setText(this.buttonDef.optString("title", "title"));
        buttonText.setGravity(Gravity.CENTER);
        buttonText.setTextSize(fontSize);
        this.addView(buttonText);

        // Needs buttonText to exist already; wText is still null here, which doBackground allows.
        doBackground();

        // Buttons with children or a block long press get a frame in the contrast colour of their
        // background and open the popup on long press. The others take their red, green or initial
        // white colour as frame until the next doBackground.
        if (buttonDef.optJSONArray("children")    !=  null ||
                buttonDef.optString("longTap", "LT").equals("blockLongPress:")) {
            this.setBackgroundColor(FragmentStats.getTextColor(lastBackground));
            this.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // This action is built only to ask the match whether one may be added now; it
                    // is not recorded. Returning true keeps the press from also firing a click.
                    IntraPointAction ipa = new IntraPointAction(thePosition.getPlayer(), buttonDef.optString("score", "NULL"), buttonDef, 1, null);
                    if (DataMatch.getInstance().okToAddIPA(ipa)) {
                        doChildPopup();
                    }
                    return true;
                }
            });
        } else if ("red".equals(buttonDef.optString("color"))) {
            this.setBackgroundColor(DataMatch.getInstance().getCurrentSet().getRedColor());
        } else if ("green".equals(buttonDef.optString("color"))) {
            this.setBackgroundColor(DataMatch.getInstance().getCurrentSet().getGreenColor());
        } else {
            this.setBackgroundColor(DataColors.getInstance().getAColor("INITIAL_WHITE_COLOR").getColor());
        }

        // Only white buttons show the count, in small text at the bottom end corner.
        if ("white".equals(buttonDef.optString("color"))) {

            wText = new TextView(context);
            LayoutParams wParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            wParams.setMargins(0, 0, 2, 0);
            wText.setLayoutParams(wParams);
            wText.setText(String.format("%d", wCount));
            wText.setGravity(Gravity.END|Gravity.BOTTOM);
            wText.setTextSize(10);
            this.addView(wText);
        }
        

        
        // Flashes the hit colour on each press and restores the computed background after 500 ms.
        // Returning false lets click, long click and double tap still see the event.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    buttonText.setBackgroundColor(DataColors.getInstance().getAColor("BUTTON_HIT_COLOR").getColor());
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            doBackground(); // default
                        }
                    }, 500);
                }
                return false;
            }
        });
        
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doTheClick();
            }
        });

        // Only these counting buttons get double-tap removal; the detector is fed from
        // onTouchEvent.
        if ("whiteButtonTap:".equals(buttonDef.optString("tap"))) {
            mDetector = new GestureDetector(context, new ScoreButtonDoubleTapListener(this));
        }
    
        
    }

    /**
     * Picks the setter colour when default assist is set, else the set's red or green colour, else
     * the white blend by wCount (initial at 0, final past 7). The title gets the contrast colour
     * of that background, which also paints the frame and the count.
     */
    private void doBackground() {
        if (hasDefaultAssist) {
            lastBackground = DataColors.getInstance().getAColor("SETTER_COLOR").getColor();
        } else if ("red".equals(buttonDef.optString("color"))) {
            lastBackground = DataMatch.getInstance().getCurrentSet().getRedColor();
        } else if ("green".equals(buttonDef.optString("color"))) {
            lastBackground = DataMatch.getInstance().getCurrentSet().getGreenColor();
        } else {
            DataColors.AColor sc  = DataColors.getInstance().getAColor("INITIAL_WHITE_COLOR");
            DataColors.AColor scf = DataColors.getInstance().getAColor("FINAL_WHITE_COLOR");
            if (wCount == 0) {
                lastBackground = sc.getColor();
            } else if (wCount > COLOR_STEPS) {
                lastBackground = scf.getColor();
            } else {
                lastBackground = Color.rgb(cStep(sc.red, scf.red), cStep(sc.green, scf.green), cStep(sc.blue, scf.blue));
            }
        }

        buttonText.setBackgroundColor(lastBackground);
        int color = FragmentStats.getTextColor(lastBackground);
        buttonText.setTextColor(color);
        this.setBackgroundColor(color);
        if (this.wText != null) { wText.setTextColor(color); }
    }

    /**
     * Does nothing without a FragmentStats. Without a record list, one action is made from score
     * with value 1 and handled by tap; with a list, each listed key and value is recorded as a
     * chained action.
     */
    private void doTheClick() {
        if (theSF == null) { return; }
        if (buttonDef.opt("record") == null) {
            Log.i(MainActivity.APP_NAME, "recording button tap " + buttonDef.optString("tap", "tap"));
            IntraPointAction ipa = new IntraPointAction(thePosition.getPlayer(), buttonDef.optString("score", "NULL"), buttonDef, 1, null);
            // When the match refuses the action nothing is recorded, though the background is
            // still restored below.
            if (DataMatch.getInstance().okToAddIPA(ipa)) {
                if ("whiteButtonTap:".equals(buttonDef.optString("tap"))) {
                    // The count goes up before the action is added; wText exists only for buttons
                    // whose colour is white.
                    wText.setText(String.format("%d", ++wCount));
                    DataMatch.getInstance().addIntraPointAction(ipa);
                    if (buttonDef.optString("score", "NULL").equals("assist")) {
                        theSF.clearDefaultAssist();
                    }

                    theSF.repositioner();

                } else if ("red_point:".equals(buttonDef.optString("tap"))) {
                    // recordPoint takes true for the red side and false for green, with this
                    // button's score key.
                    theSF.recordPoint(true, thePosition.getPlayer(), buttonDef.optString("score", "NULL"));
                } else if ("green_point:".equals(buttonDef.optString("tap"))) {
                    theSF.recordPoint(false, thePosition.getPlayer(), buttonDef.optString("score", "NULL"));
                } else {
                    Log.w(TAG, String.format("Unknown Tap Action: <<%s>>", buttonDef.optString("tap")));
                }
            }
        } else {
            String lastAdded = null;
            Log.i(TAG, "Child button " + buttonDef.optString("title", "tittle"));

            JSONArray ja = buttonDef.optJSONArray("record");
            boolean okSoFar = true;
            if (ja != null) {
                // Only the first entry is checked against the match; when it passes, every entry
                // is added. A missing list leaves okSoFar true, so endPoint or the count still
                // applies.
                JSONObject j0 = ja.optJSONObject(0);
                IntraPointAction ipa = new IntraPointAction(thePosition.getPlayer(), j0.optString("key", "NULL"), buttonDef, j0.optInt("value", 1), null);
                okSoFar = DataMatch.getInstance().okToAddIPA(ipa);

                if (okSoFar) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject j1 = ja.optJSONObject(i);
                        Log.i("AAAA", "cb  " + j1.optString("key", "NULL"));
                        // Each action carries the ID of the one added before it, so three entries
                        // form a chain whose first link has null.
                        ipa = new IntraPointAction(thePosition.getPlayer(), j1.optString("key", "NULL"), buttonDef, j1.optInt("value", 1), lastAdded);
                        lastAdded = ipa.getID();
                        if (j1.optString("key", "NULL").equals("assist")) {
                            theSF.clearDefaultAssist();
                        }
                        DataMatch.getInstance().addIntraPointAction(ipa);
                    }
                }
            }

            // Once the actions are recorded, "endPoint" may finish the point for red or green.
            // Otherwise the count goes up as for a white tap; only a white button shows it.
            if (okSoFar) {

                if ("red_point:".equals(buttonDef.optString("endPoint"))) {
                    theSF.recordPoint(true, thePosition.getPlayer(), "NULL");
                } else if ("green_point:".equals(buttonDef.optString("endPoint"))) {
                    theSF.recordPoint(false, thePosition.getPlayer(), "NULL");
                } else {
                    ++wCount;
                    if (this.wText != null) { wText.setText(String.format("%d", wCount)); }
                    theSF.repositioner();
                }
            }
        }
        // Restores the background after the touch listener's hit flash, on both paths.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                doBackground(); // default
            }
        }, 500);
    }
    private GestureDetector mDetector;


    /**
     * The double-tap detector, when present, sees each event first; if it consumes the event, the
     * view's own click handling is skipped.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return (mDetector != null && mDetector.onTouchEvent(ev)) || super.onTouchEvent(ev);
    }

    /**
     * On a double tap, removes an action from the match and takes the returned value off the
     * owning button's count.
     */
    private class ScoreButtonDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        ScoreButton theButton;

        ScoreButtonDoubleTapListener(ScoreButton v) {
            theButton = v;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            int val = DataMatch.getInstance().removeIntraPointAction();
            theButton.incrementWhiteCount(-val);
            if (isDefaultAssist()) {
                clearDefaultAssist();
            }
            doBackground();
            return true;
        }
    }

    public JSONObject getButtonDef() {
        return buttonDef;
    }

    /**
     * Adds val (negative to take off) and clamps at zero, so a count of 2 with val -3 gives 0. It
     * also drops the default assist and repaints.
     */
    public void incrementWhiteCount(int val) {
        wCount += val;
        if (wCount < 0) { wCount = 0; }
        if (isDefaultAssist()) {
            clearDefaultAssist();
        }
        doBackground();
        if (this.wText != null) { wText.setText(String.format("%d", wCount)); }
    }
}
