/*
 * Runs the live scoring screen of a volleyball stat tracker. It builds a score bar, a court of
 * PositionView tiles, a bench of BenchButtons and rows of control and point buttons from the
 * shared DataMatch, DataBehaviors, DataColors and DataLabels singletons, and turns taps on them
 * into changes to the current DataSet. Scoring flows through recordPoint, which folds the pending
 * intra-point actions into one ActionTeamScore, hands serve to the winner and may rotate players.
 * Undo, swaps, substitutions and set or match endings change DataMatch and then call doLayout,
 * which normally throws away and rebuilds the view tree, including posViews. Serve ownership lives
 * in a static flag, so it survives rebuilds, and many steps are switched by named behaviors such
 * as ROTATION_RULE, SET_ASSIST_RULE or POSITION_BENCH_LEFT.
 */
package com.privavio.vb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as host for its popups, position views and bench buttons, which receive this fragment in
 * their constructors. dismissPopup closes the popup it opened, doPhotoIntent and onActivityResult
 * carry an image back to a StringReceiver, and doLayout redraws after a change. Ad calls such as
 * loadInterstitial, showInterstitial, makeAdLL and stopAd are inherited from FragmentWithAd.
 */
public class FragmentStats extends FragmentWithAd implements PopupDismisserWithPhotos, DoLayout {

    /**
     * The popup most recently opened by doPopup. Each new popup replaces this reference, and
     * dismissPopup only closes the one held here.
     */
    private PopupWindow mPW;
	/**
	 * Root view inflated in onCreateView. doLayout looks up topstatslinearlayout inside it and
	 * doPopup centres anchorless popups on it, so neither may run before onCreateView.
	 */
	private View mView;
    /**
     * Score displays created by layoutScoreArea and written directly by recordPoint after each
     * point; each rebuild of the score bar reassigns them.
     */
    private FontFitTextView redTeamScore;
    private FontFitTextView greenTeamScore;
	/**
	 * Three-line summaries of sets won, timeouts and subs for each side, filled by
	 * updateLittleStats; tapping one opens PopupTeamStats for that side.
	 */
	private Button littleGreenStats;
	private Button littleRedStats;
    /**
     * First PositionView tapped during a swap, or null while no swap is pending; setSwappingView
     * reads and clears it.
     */
    private PositionView swpView;
    /**
     * The bench title tile that opens a new-person popup. Each bench layout pass creates a fresh
     * one and overwrites this field.
     */
    private AutoResizeTextView benchButton;
    private LinearLayout benchLayout;
    /**
     * Bench buttons that hold a real player, in bench order; the empty placeholder buttons of the
     * grid layout are not added. subbingSwitch walks this list to decide which button may be
     * dragged.
     */
    private ArrayList<BenchButton> benchButtons;
    /**
     * When true doLayout leaves out every bench. onResume resets it from HIDE_BENCH_RULE and
     * showHideBench flips it.
     */
    private boolean benchIsHidden = false;
    /**
     * True while the red side serves. Being static, one value is shared by every instance and it
     * outlives doLayout rebuilds; recordPoint hands it to the winner of each point and doPointUndo
     * restores it from the last remaining team score.
     */
    private static boolean redTeamIsServer =true;
    private ArrayList<PositionView> posViews;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult to tell a direct
     * camera capture from a chooser pick.
     */
    private static final int TAKE_PICTURE = 9;
    private static final int CHOOSE_PICTURE = 5;
    /**
     * Makes the next repositioner call re-lay each position view and hand out the intra-point data
     * once more; clearIPA and playersToDefaultPositions set it again.
     */
    private boolean firstRepositionerCall = true;
    /**
     * Once repositioner has moved players to their preferred spots this is true and later calls
     * return early, until playersToDefaultPositions or doClearPlayers clears it.
     */
    private boolean repositionerDone = false;
    /**
     * Target for the image requested in doPhotoIntent. If the fragment is recreated while the
     * camera or chooser is open it is null when the result arrives, and onActivityResult then
     * shows an explanation instead.
     */
    StringReceiver photoReceiver;
    /**
     * Bench button chosen as the incoming player of a pending substitution; null when none is
     * pending.
     */
    private BenchButton lastSubTouch = null;
    private static String TAG = "FragmentStats";

    /**
     * Static guard so warnMatchEnded shows its dialog at most once until the user presses OK on
     * it.
     */
    static boolean didWarn;
    /**
     * Points recorded since the last backup file. recordPoint compares it with the DataBackups
     * frequency, and newSet and onPause reset it.
     */
    public int pointsSinceBackup = 0;


    /**
     * Collects the player of each position whose view reports isBlocker, in posViews order. Empty
     * positions are not filtered out, so a blocking position holding a placeholder player adds
     * that placeholder.
     */
    public ArrayList<DataPlayer> getBlockers() {
        ArrayList<DataPlayer> ret = new ArrayList<DataPlayer>();
        for (PositionView pv: posViews) {
            if ( pv.isBlocker() ) {
                ret.add( pv.getPersonInPos());
            }
        }
         return ret;
    }

    /**
     * Closes the popup held in mPW and rebuilds the bench, so bench buttons reflect player data
     * the popup may have edited; reLayBench also hands the position views their intra-point data
     * again.
     */
    @Override
    public void dismissPopup() {
        mPW.dismiss();
        reLayBench();
    }

    /**
     * Shows the match-over warning once. didWarn is set even when no dialog was shown, so repeated
     * calls stay silent. Pressing OK reopens the match and clears didWarn, so a later end of match
     * can warn again; closing the dialog any other way leaves didWarn true and the match still
     * marked over.
     */
    public static void warnMatchEnded(Context context) {


        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The dialog does not block, so the caller has already carried on; OK only reopens
                // the match and re-arms the warning.
                DataMatch.getInstance().setMatchOver(false);
                didWarn = false;
                // continue match anyway
            }
        };

        if (!didWarn) {
            new AlertDialog.Builder(context)
                    .setMessage(DataLabels.getInstance().getLabel(DataLabels.MATCH_OVER_APPEND_WARNING).getText())
                    .setPositiveButton(DataLabels.getInstance().getLabel(DataLabels.OOKK).getText(), dialogClickListener)
                    .show();
        }

        didWarn = true;

    }

    /**
     * Opens the team-name editor for the red side when isRed is true, otherwise for the green
     * side, dropped down below the tapped name.
     */
    public void doTeamNamePopup(View button, boolean isRed) {
        doPopup(button, new PopupTeamName(getActivity(), isRed,this),PopupTeamName.WIDTH,PopupTeamName.HEIGHT );
    }

    public void doLittleStatsPopup (View button, boolean isRed) {
        doPopup(button, new PopupTeamStats( getActivity(), isRed, this), PopupTeamStats.WIDTH,PopupTeamStats.HEIGHT );
    }

    /**
     * With a null dp the popup starts empty, for adding a person; otherwise it edits dp. Its size
     * comes from PopupEditPerson in dp units and is scaled to pixels in doPopup.
     */
    public void doPersonPopup( View anchor, DataPlayer dp) {
        View thing;
        if ( dp == null) {
            thing = new PopupEditPerson(getActivity(), this);
        } else {
            thing = new PopupEditPerson(getActivity(), this,  dp);
        }
        doPopup(anchor, thing,  (int) PopupEditPerson.getPopupWidth(getActivity()), (int) PopupEditPerson.getPopupHeight(getActivity()) );
    }

    /**
     * Opens content in a new focusable PopupWindow. width and height are dp values multiplied by
     * the display density, so 300 at density 2.0 gives 600 pixels. With an anchor the popup drops
     * down beneath it; with a null anchor it appears at the top centre of mView, 50 dp down. A
     * finished match triggers warnMatchEnded first, but the popup still opens because that dialog
     * does not block. A previous popup that is still open is no longer referenced by mPW.
     */
    private void doPopup (View anchor, View content, int width, int height) {

        if (DataMatch.getInstance().getMatchOver() ) {
            warnMatchEnded(getActivity());
        }

        Resources r = getResources();
        mPW = new PopupWindow(getActivity());
        mPW.setContentView( content   );

        //put size of window in

        mPW.setHeight( (int) (r.getDisplayMetrics().density * height));
        mPW.setWidth( (int) (r.getDisplayMetrics().density * width));
        // Focusable so text fields inside the popup can receive key input and the soft keyboard.
        mPW.setFocusable(true);

        if ( anchor != null) {
            mPW.showAsDropDown(anchor, 0, 0);
        } else {
            mPW.showAtLocation(mView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) (r.getDisplayMetrics().density * 50));
        }
        mPW.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mPW.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

    }

    /**
     * Closes the current set and starts the next. doNewSet runs first, then a backup file is
     * written and the backup count reset, every roster player is marked off court and every
     * position gets a fresh placeholder player. When askForPlayers is true and the previous set
     * had starters, the user is asked whether to reuse them. That dialog does not block, so the
     * doLayout at the end draws the empty court at once, and the Yes path fills it and redraws.
     */
    private void newSet(boolean askForPlayers) {

        DataMatch dm = DataMatch.getInstance();
        dm.doNewSet();
        FragmentFile.makeBackupFile(getActivity());
        pointsSinceBackup = 0;
        //then clear people assigned to positions

        for (DataPlayer dp: DataMatch.getInstance().getCurrentSet().getRoster()) {
            // Runs after doNewSet, so this is the roster of the new current set.
            dp.setIsPlaying(false);
        }
        for ( DataPosition dpos : DataMatch.getInstance().getPlayingPositions().getPositions() ) {
            // Each position gets its own new placeholder rather than keeping last set's player
            // object.
            dpos.setPlayer(new DataPlayer());
        }

        if (askForPlayers && dm.lastStarters().size() > 0) {
            //then ask if players are still in the position from last set
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            ArrayList<DataPlayer> dps = DataMatch.getInstance().lastStarters();
                            // Starters are only restored when their count equals the number of
                            // positions; otherwise Yes does nothing. They are matched by index, so
                            // lastStarters must follow getPositions order. Each position is first
                            // recorded through greenSub as a sub from its placeholder to the
                            // starter, then assigned.
                            if (dps.size() ==  DataMatch.getInstance().getPlayingPositions().getPositions().size()) {
                                ArrayList<DataPosition> pos = DataMatch.getInstance().getPlayingPositions().getPositions();
                                for (int i =0; i < pos.size(); i++) {
                                    DataMatch.getInstance().getCurrentSet().greenSub((pos.get(i)).getPlayer(), dps.get(i));
                                    pos.get(i).setPlayer(dps.get(i));
                                    dps.get(i).setIsPlaying(true);
                                }
                                doLayout();
                                setDefaultAssist();
                            }

                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked

                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(DataLabels.getInstance().getLabel(DataLabels.USE_LAST_STARTERS).getText()).setPositiveButton(DataLabels.getInstance().getLabel(DataLabels.YES).getText(), dialogClickListener)
                    .setNegativeButton(DataLabels.getInstance().getLabel(DataLabels.NO).getText(), dialogClickListener).show();

        }

        doLayout();
    }

    /**
     * Instance shortcut that measures this fragment's own activity.
     */
    public int getFontSize(int baseSize, int increaseW) {
        return this.getFontSize(baseSize, increaseW, getActivity());
    }


    /**
     * Returns baseSize, plus increaseW on large screens. The shorter screen side is converted to
     * dp, so orientation does not matter, and only a value above 700 dp counts as large. For
     * example 1200 by 1920 pixels at density 1.5 is 800 dp, so (10, 2) gives 12; 1080 by 1920 at
     * density 3.0 is 360 dp, so it gives 10.
     */
    public static int getFontSize(int baseSize, int increaseW, Activity context) {

        // adjust cuz more space high than wide

        DisplayMetrics dm = new DisplayMetrics();

        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int size = dm.heightPixels;
        if ( dm.heightPixels > dm.widthPixels) {
            size = dm.widthPixels;
        }


        // Truncating cast; a shorter side of exactly 700 dp still returns baseSize.
        int dp = (int) (size /  dm.density);

        int ret = baseSize;

        if (dp > 700) {
            ret = ret + increaseW;
        }


        return ret;
    }



    /**
     * Saves the match through FragmentFile and logs the returned description list.
     */
    void doSave() {


        Log.v("VBStat", FragmentFile.saveTheData( getActivity()).toString());


    }

    /**
     * Asks for confirmation before ending the match. The interstitial is requested before the
     * dialog appears, so it can load while the user decides. On Yes the current set is closed
     * first if it holds data, then the match is saved, marked over and the ad shown, and a dialog
     * reports where it was saved. The saved list is read as two names at indexes 0 and 1 and a
     * Date at index 2, formatted with FragmentFile.sdf2.
     */
    void doEndMatch() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        if (DataMatch.getInstance().getCurrentSet().hasData()) {
                            // Passes false so no starters prompt appears for a set that will not
                            // be played.
                            newSet(false);
                        }
                        List savedAs =  FragmentFile.saveTheData( getActivity());
                        // Set after saving; from here on recordPoint, popups and substitutions
                        // show warnMatchEnded until it is cleared.
                        DataMatch.getInstance().setMatchOver(true);
                        //then "show" the ad
                        if (!DataPurchased.getInstance().getNoAd()) {
                            showInterstitial();
                        }

                        DialogInterface.OnClickListener dialogClickListener3 = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(String.format("Match data saved as %s vs %s on %s",savedAs.get(0),savedAs.get(1),FragmentFile.sdf2.format( (Date) savedAs.get(2) ) )  ).setPositiveButton(DataLabels.getInstance().getLabel(DataLabels.OOKK).getText(), dialogClickListener3)
                                .show();


                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked

                        break;
                }
            }
        };

        //retrieve ad so it arrives when we end match
        if (!DataPurchased.getInstance().getNoAd()) {
            loadInterstitial(getActivity());
        }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The prompt joins the CONFIRM and END_MATCH labels with a space.
            builder.setMessage(String.format("%s %s",DataLabels.getInstance().getLabel(DataLabels.CONFIRM).getText(),DataLabels.getInstance().getLabel(DataLabels.END_MATCH).getText()) ).setPositiveButton(DataLabels.getInstance().getLabel(DataLabels.YES).getText(), dialogClickListener)
                    .setNegativeButton(DataLabels.getInstance().getLabel(DataLabels.NO).getText(), dialogClickListener).show();

    }

    /**
     * Confirms, then starts a new set through newSet(true), which offers the last starters again.
     */
    void doEndSet() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        newSet(true);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(String.format("%s %s", DataLabels.getInstance().getLabel(DataLabels.CONFIRM).getText(),DataLabels.getInstance().getLabel(DataLabels.END_SET).getText())  ).setPositiveButton(DataLabels.getInstance().getLabel(DataLabels.YES).getText(), dialogClickListener)
                .setNegativeButton(DataLabels.getInstance().getLabel(DataLabels.NO).getText(), dialogClickListener).show();
    }

    /**
     * Undoes the newest action of the current set after confirmation. The action is only peeked at
     * first, so a set with no actions returns quietly; the dialog shows its text from
     * toString(false). On Yes the action is popped and the screen is put back according to its
     * type, with each type checked in its own if.
     */
    void doPointUndo() {

        final DataSet set = DataMatch.getInstance().getCurrentSet();

        final Action a = set.getCurrentAction();

        if (a == null) {
            return;
        }

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        Action act = set.popCurrentAction();

                        // A team score may carry ActionRotation items. Each one's getRotateFrom
                        // list is put back over the active positions in order, one entry per
                        // active position, so the list needs at least as many entries as there are
                        // active positions.
                        if (act instanceof ActionTeamScore) {
                            ActionTeamScore ats = (ActionTeamScore) act;
                            for (Object as: ats.getScoringItems()) {
                                if (as instanceof ActionRotation) {
                                    ActionRotation arot = (ActionRotation) as;
                                    ArrayList<DataPlayer> dpl = arot.getRotateFrom();
                                    //rotating over active positions
                                    int i =0;
                                    for (DataPosition p : DataMatch.getInstance().getPlayingPositions().getPositions() )
                                        if (p.getIsActive()) {
                                            p.setPlayer(dpl.get(i++));
                                        }
                                }

                            }
                            playersToDefaultPositions();
                            // Serve goes back to the side that acted in the last remaining team
                            // score: an acting team of 2 makes red the server, any other value
                            // green. If no team score remains the flag keeps its value.
                            ActionTeamScore lastTeamScoreAction = set.getLastTeamScoreAction();
                            if( lastTeamScoreAction != null) {
                                FragmentStats.redTeamIsServer = lastTeamScoreAction.getActingTeam() == 2;
                            }
                            doLayout();
                        }

                        // For a substitution only the view is refreshed; the set's player records
                        // are not touched here.
                        if (act instanceof ActionSub) {
                            playersToDefaultPositions();
                            doLayout();
                        }

                        // A timeout only changes the small team summaries.
                        if (act instanceof ActionTimeout) {
                            updateLittleStats();
                        }

                        // A rotation is reversed the same way as inside a team score, then each
                        // position refreshes its displayed name.
                        if (act instanceof ActionRotation) {
                            playersToDefaultPositions();
                            ArrayList<DataPlayer> dpl = ((ActionRotation) act).getRotateFrom();
                            //rotating over active positions
                            int i =0;
                            for (DataPosition p : DataMatch.getInstance().getPlayingPositions().getPositions() )
                                if (p.getIsActive()) {
                                    p.setPlayer(dpl.get(i++));
                                }
                            doLayout();

                            for (PositionView pv : posViews) {
                                pv.doPlayerName();
                            }

                        }

                        // Score adjustments have no position state to restore, so only a redraw is
                        // needed.
                        if (act instanceof ActionScoreAdjust) {
                            //will have to redo points
                            doLayout();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(String.format("%s %s\n%s",DataLabels.getInstance().getLabel(DataLabels.CONFIRM).getText(), DataLabels.getInstance().getLabel(DataLabels.UNDOO).getText(),a.toString(false)) )  .setPositiveButton(DataLabels.getInstance().getLabel(DataLabels.YES).getText(), dialogClickListener)
                .setNegativeButton(DataLabels.getInstance().getLabel(DataLabels.NO).getText(), dialogClickListener).show();
        
    }

    /**
     * Starts swap mode only when at least two positions hold a real player; with fewer, a
     * CANNOT_SWAP notice is shown and nothing changes. Every position view is then switched into
     * swap mode and its taps go through setSwappingView.
     */
    void doStartPlayerSwap() {

        //cehck there are at least two players
        int i =0;

        for (PositionView pv : posViews) {
            if (!pv.getPersonInPos().getIsNoOne()) {
                i++;
            }
        }
        if (i < 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(DataLabels.getInstance().getLabel(DataLabels.CANNOT_SWAP).getText()).setPositiveButton(DataLabels.getInstance().getLabel(DataLabels.CONTINUE).getText(), null)
                    .show();
            return;
        }

        for (PositionView pv : posViews) {
            pv.setDoingSwap(true);
        }
    }


    PositionView getSwappingView() {
        return swpView;
    }

    /**
     * Handles a tap in swap mode. Tapping the same view twice cancels; the first tap of a pair is
     * remembered; a tap on a second view exchanges the two players. The exchange is recorded as
     * four greenSub calls through two fresh placeholders, each player first subbed out for a
     * placeholder and each placeholder then subbed out for the other player, so the set sees two
     * complete substitutions. Swap mode then ends on every view and the court is redrawn.
     */
    void setSwappingView(PositionView pv) {
        if (swpView == pv) {
            //then toggle off
            swpView=null;
            for (PositionView pvx : posViews) {
                pvx.setDoingSwap(false);
            }
        } else if (swpView == null) {
            swpView = pv;

            for (PositionView pvx : posViews) {
                pvx.setDoingSwap(true);
            }
        } else {

            //then swap

            DataPlayer dp = swpView.getPersonInPos();
            DataPlayer dp2 = pv.getPersonInPos();

            //selectively remove from TO

            DataPlayer dp3 = new DataPlayer();
            DataPlayer dp4 = new DataPlayer();

            DataMatch.getInstance().getCurrentSet().greenSub(dp,dp3);
            DataMatch.getInstance().getCurrentSet().greenSub(dp2,dp4);

            //then remove is playing
            dp.setIsPlaying(false);
            dp2.setIsPlaying(false);

            // The positions briefly hold the placeholders, matching the recorded sub-outs, before
            // the players are placed crosswise.
            swpView.setPersonInPos(dp3);
            pv.setPersonInPos(dp4);

            //then add back selectively to TO

            DataMatch.getInstance().getCurrentSet().greenSub(dp3,dp2);
            DataMatch.getInstance().getCurrentSet().greenSub(dp4,dp);

            //then add back to isplaying

            dp.setIsPlaying(true);
            dp2.setIsPlaying(true);

            //redo assignment
            swpView.setPersonInPos(dp2);
            pv.setPersonInPos(dp);

            swpView = null;
            for (PositionView pvx : posViews) {
                pvx.setDoingSwap(false);
            }

            doLayout();
            setDefaultAssist();
        }

    }


    /**
     * Hands serve to the other side and redraws. Nothing is added to the set's actions, so
     * doPointUndo has no entry for it.
     */
    void doSwapServe() {
        FragmentStats.redTeamIsServer = !FragmentStats.redTeamIsServer;
        doLayout();
    }


    /**
     * Empties every position that holds a real player: the player is marked off court, recorded as
     * subbed out for a fresh placeholder, and the position's repositioned player is dropped.
     * Positions already empty are skipped, and repositionerDone is reset so the next repositioner
     * call runs in full.
     */
    void doClearPlayers() {


        repositionerDone= false;

        //remove all current players from positions
        for ( DataPosition dpos : DataMatch.getInstance().getPlayingPositions().getPositions() ) {
            DataPlayer temp = dpos.getPlayer();
            if ( ! temp.getIsNoOne() ) {
                temp.setIsPlaying(false);
                DataPlayer temp2 = new DataPlayer();
                DataMatch.getInstance().getCurrentSet().greenSub(temp, temp2);
                dpos.setPlayer(temp2);
                dpos.setRepoPlayer(null);
            }
        }

        doLayout();

    }


    /**
     * Moves the server mark to the next view in posViews order, wrapping from last to first; with
     * six views a server at index 5 moves to index 0. posViews is filled row by row in
     * layoutFloorArea, so this order follows the court rows. The scan keeps the last marked index;
     * if none is marked j stays 0, so index 0 is cleared and index 1 becomes server. Only the two
     * affected views are re-laid out.
     */
    void doRotateServe() {
        int i = 0;
        int j = 0;
        //get "j", index of the current server
        for (i = 0; i < posViews.size(); i++) {
            if (posViews.get(i).getPositionData().getIsServer()) {
                j = i;
            }
        };

        //blank out j
        posViews.get(j).getPositionData().setIsServer(false);
        posViews.get(j).doLayout();
        i = j+1;
        if ( i == posViews.size()) {
            i=0;
        }

        posViews.get(i).getPositionData().setIsServer(true);
        posViews.get(i).doLayout();

    }

    /**
     * Rotates players one step through the active positions in getPositions order. Repositioning
     * is undone and the rotation saved through DataMatch first. Each active position takes the
     * player of the active position before it and the first takes the last one's player, so active
     * positions A, B, C holding p1, p2, p3 end as p3, p1, p2. Inactive positions keep their
     * players. After the redraw the libero rule below may swap players again.
     */
    void doRotate( boolean serviceRotation) {

        DataPlayer dpOfPreviousRun = null;
        playersToDefaultPositions();

        DataPosition previousPositionInRotation = null;
        DataMatch dm =DataMatch.getInstance();
        // saveRotation receives true from the Rotate button and false from recordPoint.
        dm.saveRotation(serviceRotation);

        for (DataPosition dpos : DataMatch.getInstance().getPlayingPositions().getPositions() ) {
            if (dpos.getIsActive()) {

                if (previousPositionInRotation == null) {
                    //this is first run
                    previousPositionInRotation = dpos;
                }
                DataPlayer temp = dpos.getPlayer();
                // The first active position holds null until the wrap-around assignment below.
                dpos.setPlayer(dpOfPreviousRun);
                dpOfPreviousRun = temp;
            }
        }

        if (previousPositionInRotation != null) {
            previousPositionInRotation.setPlayer(dpOfPreviousRun);
        }

        doLayout();
        setDefaultAssist();

        //here is autosub for libero
        DataPlayer autoSub = null;
        if (DataBehaviors.getInstance().getBehavior("NO_FRONT_LIBERO").getActive()) {
            //this code will automatically exchange libero for the player just displaced from front row

            //we are done with rotating all positions. know that any thing changed to backrow is someone leaving front row
            for (DataPosition dpos : DataMatch.getInstance().getPlayingPositions().getPositions()) {

                DataPlayer temp = dpos.getPlayer();

                // For each libero now in a position allowed to block, the substitution that
                // brought the libero in is looked up. If found, the libero is recorded as subbed
                // out for that sub's outgoing player, who takes the position back; a libero
                // without such a sub stays. Each swap redraws the whole court, so the highlight
                // loop below walks the rebuilt posViews.
                if (temp.isLibero() && dpos.getIsAllowedToBlock()) {
                    //then check if we need to swap this one
                    ActionSub subthatputsLiberoIn = dm.getCurrentSet().previousSubIn(temp);
                    if (subthatputsLiberoIn != null) {
                        //then remove libero in set

                        dm.getCurrentSet().greenSub(temp, subthatputsLiberoIn.subOut());
                        temp.setIsPlaying(false);
                        subthatputsLiberoIn.subOut().setIsPlaying(true);
                        dpos.setPlayer(subthatputsLiberoIn.subOut());
                        autoSub = subthatputsLiberoIn.subOut();
                        doLayout();
                        setDefaultAssist();
                    }
                }

            }
            // autoSub is overwritten on each swap, so when several liberos are replaced only the
            // last returning player flashes.
            if (autoSub != null) {
                //then highlight the autoSub
                for (PositionView pv: posViews) {
                    if (pv.getPersonInPos() == autoSub) {
                        pv.flashBackgroundColor(DataColors.getInstance().getAColor("AUTO_SUB_LIBERO_FLASH_COLOR").getColor(), 2000L, 250L);
                    }
                }
            }
        }


    }


    /**
     * Records a plain point with no main actor; "NULL" is the stat name meaning there is no final
     * stat.
     */
    public void recordPoint( boolean redTeamWon) {recordPoint( redTeamWon, null, "NULL");}

        /**
         * Scores a point for red when redTeamWon is true, otherwise for green, and turns the
         * pending intra-point actions into items of one ActionTeamScore. The order is: scan
         * actions for assist and kill, count toward backups, undo repositioning, add and show the
         * team score, credit every on-court player, apply SET_ASSIST_RULE, add the action items,
         * add a default assist, add the main actor's stat, clear the actions, then move serve and
         * rotate on a side-out. mainActor must be non-null whenever statName is not "NULL".
         */
        public void recordPoint( boolean redTeamWon, DataPlayer mainActor, String statName) {

            DataMatch dm = DataMatch.getInstance();
            ArrayList<IntraPointAction> ipa = dm.getIntraPointActions();

            boolean hasAss = false;
            // hasKil is true if either the final stat or any logged intra-point action is a kill
            // by the own team; the opponent's kill, logged for its placeholder, is no own kill.
            // hasAss is taken before any SET_ASSIST_RULE renaming below.
            boolean hasKil = ActionScoreItem.HIT_KIL.equals(statName);



            for (IntraPointAction ipax : ipa) {
                if (ipax.getStatName().equals(ActionScoreItem.ASSIST) ) {
                    hasAss = true;
                }
                if (ActionScoreItem.HIT_KIL.equals( ipax.getStatName()) && ipax.getWho() != Action.getOppPlayer()) {
                    hasKil = true;
                }
            }

            // The dialog does not block, so the point is still recorded on a finished match.
            if (DataMatch.getInstance().getMatchOver()) {
                warnMatchEnded(getActivity());
            }

            // A backup is written once the count passes freq, and only when freq is above 0. With
            // freq 5 the sixth point writes a backup and the count restarts from 0; freq 0 turns
            // point backups off. Repositioning is then undone before the score is added.
            pointsSinceBackup++;

            if ( (pointsSinceBackup > DataBackups.getInstance(getActivity()).freq) &&  (DataBackups.getInstance(getActivity()).freq > 0) ){
                FragmentFile.makeBackupFile(getActivity());
                pointsSinceBackup = 0;
            } 

            //first shift all players to default positions

        playersToDefaultPositions();

        //add point to team
        
        ActionTeamScore ats = null;

        // The returned ActionTeamScore is the one that every later item in this method is attached
        // to.
        if ( redTeamWon) {
            ats = dm.getCurrentSet().addRedTeamScore();
        } else {
            ats = dm.getCurrentSet().addGreenTeamScore();
        }

        redTeamScore.setText("" + dm.getCurrentSet().getRedScore() );
        greenTeamScore.setText("" + dm.getCurrentSet().getGreenScore() );

        //this marks all people on the court as getting either the team point or the opponent point, based on who won
        
        for (PositionView pv : posViews) {
            // Players on the court are credited OWN_POINT when green wins and OPP_POINT when red
            // wins, so the court holds the green side. Empty positions get nothing.
            if (pv.getPersonInPos() != null && ! pv.getPersonInPos().getIsNoOne() ) {
                ats.addItem(new ActionScoreItem(pv.getPersonInPos(), redTeamWon ? ActionScoreItem.OPP_POINT : ActionScoreItem.OWN_POINT, 1f));
                //this counts the serve for the serving player
                if (pv.isServer() && !redTeamIsServer ) {
                    ats.addItem( new ActionScoreItem(pv.getPersonInPos(), ActionScoreItem.SERVE_MDE_COUNT, 1f));
                }
            }
        }



        //check behavior for special setting rules
        //work backwards over IPA; SET checks for first assist counted in backwards scoring
        if (DataBehaviors.getInstance().getBehavior("SET_ASSIST_RULE").getActive()) {

            // First pass demotes every assist: ASSIST becomes SET_NOT_ASSIST and ASSIST_SCORE
            // becomes SET_SCORE.
            for (IntraPointAction ipa2 : ipa) {
                if ( ActionScoreItem.ASSIST.equals(ipa2.getStatName()  ) ) {
                    ipa2.changeStatName(ActionScoreItem.SET_NOT_ASSIST);
                }

                if ( ActionScoreItem.ASSIST_SCORE.equals(ipa2.getStatName()  ) ) {
                    ipa2.changeStatName(ActionScoreItem.SET_SCORE);
                }
            }

            // Second pass, only when a kill was seen: walking from the end of the list, the first
            // SET_NOT_ASSIST met turns back into ASSIST, and a SET_SCORE right before it becomes
            // ASSIST_SCORE. For [ASSIST by a, HIT_KIL, ASSIST by b] both assists are demoted, then
            // index 2 is reached first, so b keeps the assist and a keeps SET_NOT_ASSIST.
            if ( (hasKil) && (ipa.size() > 0)) {
                boolean seenAnAss = false;
                for (int i = ipa.size() - 1; i >= 0; i--) {
                    IntraPointAction ipa2 = ipa.get(i);
                    if ( ActionScoreItem.SET_NOT_ASSIST.equals( ipa2.getStatName() ) && (!seenAnAss) ) {
                        seenAnAss = true;
                        ipa2.changeStatName(ActionScoreItem.ASSIST);
                        //set an assist score if appropriate
                        if ( i > 0) {
                            IntraPointAction ipb = ipa.get(i - 1);
                            if ( ActionScoreItem.SET_SCORE.equals( ipb.getStatName() ) ) {
                                ipb.changeStatName( ActionScoreItem.ASSIST_SCORE );
                            }
                        }
                    }


                }

            }
        }

        //then add any items that are dot points
        for (IntraPointAction ipa2 : ipa)
        {
            // Actions by a placeholder player and actions named "NULL" are skipped. An item whose
            // getWhat is -1 has a stat name ActionScoreItem does not handle; it is logged and left
            // out.
            if (ipa2.getWho().getIsNoOne()) {
                continue;
            }
            if ("NULL".equals( ipa2.getStatName())) continue;
            
            ActionScoreItem newASI = new ActionScoreItem( ipa2.getWho(),ipa2.getStatName(),ipa2.getValue() );
            if (newASI.getWhat() != -1) {
                ats.addItem(newASI);
            } else {

                Log.w(TAG,"Unhandled point " + ipa2.toString());

            }
        }
        
        
        //if no assister set, then assign first occurring assisters
        if (!hasAss && hasKil)
        {
            // Runs only when no ASSIST action was logged and a kill happened. Each position view
            // holding the default assist gets an ASSIST item, except when its player is the main
            // actor, so nobody is credited with an assist on their own stat.
            for ( PositionView pv: posViews)
            {
                if (pv.hasDefaultAssist()) {
                    //add assist

                    if (mainActor != pv.getPersonInPos())
                    ats.addItem( new ActionScoreItem ( pv.getPersonInPos(),  ActionScoreItem.ASSIST, 1f));
                }
            }
        }

        //now add the one(s) identified in popups or special buttons assigned
        if ( !"NULL".equals(statName)) {
            // The main actor's stat is added unless the actor is a placeholder player.
            if (!mainActor.getIsNoOne()) {
                ats.addItem( new ActionScoreItem(mainActor, statName, 1f));
            }
        }


        //force clear of points since point is essentiall basic
        clearIPA();
        
        //rotate only if change of serve
        if ( redTeamWon)
        {
            // Red winning always leaves red serving, and the court is only redrawn when serve
            // actually changed hands.
            boolean serve = redTeamIsServer;
            redTeamIsServer = true;
            if ( ! serve ) doLayout();
        } else {

            boolean serve = redTeamIsServer;
            redTeamIsServer = false;
            // Green winning while red served is a side-out: players rotate under ROTATION_RULE and
            // the server mark moves under SERVE_ROTATION_RULE. Green winning its own serve changes
            // nothing.
            if (serve) {
                if (DataBehaviors.getInstance().getBehavior("ROTATION_RULE").getActive()) {
                    doRotate(false);
                }
                if (DataBehaviors.getInstance().getBehavior("SERVE_ROTATION_RULE").getActive()) {
                    doRotateServe();
                }

            }
        }
        
        
    }


    /**
     * Drops every pending intra-point action and resets the position views: counters are zeroed,
     * DataMatch's list cleared, each view re-laid out and the default assist chosen again.
     * firstRepositionerCall is set so the next repositioner call hands out data once more.
     */
    void clearIPA() {

        firstRepositionerCall = true;
        for (PositionView pv: posViews) {
            pv.zeroWhiteCounters();
        }

        DataMatch.getInstance().clearIntraPointActions();
        for (PositionView pv: posViews) {
            pv.doLayout();
        }

        setDefaultAssist();

    }



    /**
     * Removes the default assist mark from every position view.
     */
    public void clearDefaultAssist() {
        for (PositionView pv: posViews) {
            pv.clearDefaultAssist();
        }
    }

    /**
     * Puts every active position back to its base player by dropping its repositioned player,
     * refreshes the names, and resets both repositioner flags so the next repositioner call runs
     * in full. The default assist is cleared and chosen again for the restored layout.
     * recordPoint, doRotate and doPointUndo call this before changing players.
     */
    public void playersToDefaultPositions()
    {
        //remove all current players from repo player in positions
        for ( DataPosition dpos : DataMatch.getInstance().getPlayingPositions().getPositions() ) {
            if (dpos.getIsActive()) {
                dpos.setRepoPlayer(null);
            }
        }

        for (PositionView pv : posViews) {
            pv.doPlayerName();
        }

        repositionerDone = false;

        firstRepositionerCall = true;

        clearDefaultAssist();

        setDefaultAssist();


    }
    



    /**
     * Moves players from their base positions to preferred spots when
     * PLAYERS_MOVE_AFTER_SERVE_RULE is on. The first call after a reset re-lays the views and
     * hands them the intra-point actions, even when the rule is off. Each row is only rearranged
     * when every active position in it holds a player with a distinct preferred spot other than
     * "NA". A front row preferring Left, Center and Right gets each player placed in the matching
     * slot; two players both preferring Left leave that row as it is. After one full pass
     * repositionerDone stops further passes.
     */
    public void repositioner() {

        if (firstRepositionerCall) {
            for (PositionView pv: posViews) {
                pv.doLayout();
            }

            for (PositionView pv : posViews) {
                pv.distributeWhiteData(DataMatch.getInstance().getIntraPointActions());
            }

            firstRepositionerCall = false;
        }

        // The empty branch falls through to the work below; a completed pass returns here.
        if (!repositionerDone) {

        } else {
            return;
        }

        if (!DataBehaviors.getInstance().getBehavior("PLAYERS_MOVE_AFTER_SERVE_RULE").getActive()) {
            return;
        }

        //first, scan positions and determine FRONT/BACK

        //adjust front row

        HashSet<String> front = new HashSet<String>();
        // Preferred spots already seen in each row; a repeat or "NA" marks the row as not
        // rearrangeable.
        HashSet<String> back = new HashSet<String>();

        boolean backok = true;
        boolean frontok = true;

        for (DataPosition dpos: DataMatch.getInstance().getPlayingPositions().getPositions()) {

            if (!dpos.getIsActive()) {
                continue;
            }

            if (dpos.isFront()) {
                if (front.contains(dpos.getPlayer().getFrontRowPos()) || dpos.getPlayer().getFrontRowPos().equals("NA")) {
                    //then duplicates!
                    frontok = false;
                } else {
                    front.add( dpos.getPlayer().getFrontRowPos());
                }
            }

            if (dpos.isBack()) {
                if (back.contains(dpos.getPlayer().getBackRowPos()) || dpos.getPlayer().getBackRowPos().equals("NA")) {
                    //then duplicates!
                    backok = false;
                } else {
                    back.add(dpos.getPlayer().getBackRowPos());
                }
            }

        }

        //if front , just fill in
        //left
        //center
        //right

        if ( frontok) {
            clearDefaultAssist();
            // For each front slot every front position is scanned, and the slot is given the base
            // player whose preferred front spot matches the slot's side. A slot with no matching
            // player keeps whatever repositioned player it had.
            for (DataPosition dposres: DataMatch.getInstance().getPlayingPositions().getPositions()) {

                if (dposres.isFront()) {
                    for (DataPosition dpos: DataMatch.getInstance().getPlayingPositions().getPositions()) { {

                        if (dpos.isFront()) {
                            DataPlayer dp = dpos.getBasePlayer();

                            if ( dp.getFrontRowPos().equals("Right") && (dposres.isRight()) ) {
                                dposres.setRepoPlayer(dp);
                            }
                            if ( dp.getFrontRowPos().equals("Center") && (dposres.isCenter()) ) {
                                dposres.setRepoPlayer(dp);
                            }
                            if ( dp.getFrontRowPos().equals("Left") && (dposres.isLeft()) ) {
                                dposres.setRepoPlayer(dp);
                            }

                        }
                        }
                    }
                }
            }
        }

        //back
        //right
        //center
        //left

        if ( backok) {
            clearDefaultAssist();
            // Same matching for the back row, using each base player's preferred back spot.
            for (DataPosition dposres: DataMatch.getInstance().getPlayingPositions().getPositions()) {

                if (dposres.isBack()) {
                    for (DataPosition dpos: DataMatch.getInstance().getPlayingPositions().getPositions()) { {

                        if (dpos.isBack()) {
                            DataPlayer dp = dpos.getBasePlayer();
                            if ( dp.getBackRowPos().equals("Right") && (dposres.isRight()) ) {
                                dposres.setRepoPlayer(dp);
                            }
                            if ( dp.getBackRowPos().equals("Center") && (dposres.isCenter()) ) {
                                dposres.setRepoPlayer(dp);
                            }
                            if ( dp.getBackRowPos().equals("Left") && (dposres.isLeft()) ) {
                                dposres.setRepoPlayer(dp);
                            }
                        }
                        }
                    }
                }
            }
        }

        for (PositionView pv : posViews) {
            pv.doPlayerName();
        }

        // Counters are zeroed before the data is handed out again, so it is not counted on top of
        // the earlier distribution.
        for (PositionView pv: posViews) {
            pv.zeroWhiteCounters();
        }

        for (PositionView pv : posViews) {
            pv.distributeWhiteData(DataMatch.getInstance().getIntraPointActions());
        }

        setDefaultAssist();

        repositionerDone = true;


   
    }





    
    /**
     * Marks one position as holding the default assist, which recordPoint uses when a kill has no
     * logged assist. Only setters are candidates: the first setter is taken, a later setter with
     * different blocker status replaces it only when the first one blocks, and a later setter with
     * the same blocker status cancels the choice and ends the search. With a blocking front setter
     * and a non-blocking back setter, the back one gets the mark. When DEFAULT_ASSIST_RULE is off
     * it returns before clearing, so earlier marks stay.
     */
    public void setDefaultAssist() {

        if (! DataBehaviors.getInstance().getBehavior("DEFAULT_ASSIST_RULE").getActive()) {
            return;
        }

        PositionView setA = null;
        boolean hasset = false;
        for (PositionView pv: posViews) {
            pv.clearDefaultAssist();
            //choose the back row setter if possible. if two setters are in the same row,
            // no one gets the default assist.
            if (! hasset && pv.getPersonInPos().isSetter() ) {
                if ( setA == null) {
                    setA = pv;
                } else
                {
                    if (setA.isBlocker() == pv.isBlocker() ) {
                        hasset = true;
                        setA = null;
                    } else {
                        if ( !setA.isBlocker() ) {
                            //do nothing. best setter
                        } else {
                            setA = pv;
                        }
                    }
                }
            }
        }

        if ( null != setA) {
            setA.putDefaultAssist();
        }

    }

	/**
	 * Builds the court: a vertical layout with a front label, one horizontal row per entry of
	 * positionsByRow, and a back label. It replaces posViews with a new list, so views from an
	 * earlier layout are no longer tracked. Rows share a weight of 30, each getting 30 divided by
	 * the row count, so two rows get 15 each; the labels are fixed 16 dp strips.
	 */
	private ViewGroup layoutFloorArea(float weight) {
        posViews = new ArrayList<PositionView>();
    	
    	
		LinearLayout ll = new LinearLayout(getActivity());
		ll.setBackgroundColor( DataColors.getInstance().getAColor("FLOOR_COLOR").getColor());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
			    (LinearLayout.LayoutParams.MATCH_PARENT, 0, weight);
		lp.setMargins(10, 2, 10, 2);
		ll.setLayoutParams(lp);
		ll.setOrientation(LinearLayout.VERTICAL);

        Resources r = getResources();
        int labelHeight = (int) (16 * r.getDisplayMetrics().density);

		LinearLayout.LayoutParams lprow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,labelHeight, 0);

		Activity ca = getActivity();
		TextView tvca = new TextView(ca);
		tvca.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		tvca.setLayoutParams(lprow);
		tvca.setText( DataLabels.getInstance().getLabel(DataLabels.FRONT_COURT).getText());
		tvca.setTextSize(10);
		// Label color follows the floor color's brightness through getTextColor.
		tvca.setTextColor(getTextColor( DataColors.getInstance().getAColor("FLOOR_COLOR").getColor()));
		ll.addView(tvca);

		//now we are doing by rows.

        ArrayList<ArrayList<DataPosition>> positions = DataMatch.getInstance().getPlayingPositions().positionsByRow();

		for (ArrayList<DataPosition>dps: positions)  {

		LinearLayout hrw = new LinearLayout(getActivity());
		hrw.setBackgroundColor(Color.TRANSPARENT);
		hrw.setLayoutParams( new LinearLayout.LayoutParams
			    (LinearLayout.LayoutParams.MATCH_PARENT, 0,
                        (float) ( (double) 30/  (double) positions.size()) ));
		hrw.setOrientation(LinearLayout.HORIZONTAL);


			for (DataPosition dp : dps) {
                // Each position view receives this fragment as its host along with the current
                // button properties, and is tracked in posViews in row order.
                PositionView v = new PositionView(getActivity(), this, dp, DataButtons.getInstance().getButtonProps());
				hrw.addView(v);
                posViews.add(v);
			}
			ll.addView(hrw);
		}

		lprow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,labelHeight, 0);

		ca = getActivity();
		tvca = new TextView(ca);
		tvca.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		tvca.setLayoutParams(lprow);
		tvca.setText(DataLabels.getInstance().getLabel(DataLabels.BACK_COURT).getText());
		tvca.setTextSize(10);
		tvca.setTextColor(getTextColor(DataColors.getInstance().getAColor("FLOOR_COLOR").getColor()));

		ll.addView(tvca);

		return ll;
		
	}

    /**
     * Toggles the bench and rebuilds the whole screen.
     */
    void showHideBench() {
        benchIsHidden = !benchIsHidden;
        doLayout();
    }
    
    /**
     * Chooses light or dark text for a background color. 0, which is fully transparent black, gets
     * light text. Otherwise the brightness 0.21 R + 0.71 G + 0.07 B is compared with 51 and alpha
     * is ignored: pure blue (0, 0, 255) scores about 17.9 and gets light text, while pure green
     * (0, 255, 0) scores about 181 and gets dark text.
     */
    public static int getTextColor( int bgColor)
    {
   	 
   	 if ( bgColor == 0) 
   	 {
   		 return DataColors.getInstance().getAColor("LIGHT_TEXT_COLOR").getColor();
   	 } else {
   		 int r = Color.red(bgColor);
   		 int g = Color.green(bgColor);
   		 int b = Color.blue(bgColor);

   		 if ( (0.21 * r) + ( 0.71 * g) + (0.07 * b) < 51) 
   		 {
   			 return DataColors.getInstance().getAColor("LIGHT_TEXT_COLOR").getColor();
   		 } else {
   			 return DataColors.getInstance().getAColor("DARK_TEXT_COLOR").getColor();
   		 }
   	 }
    }
    
	/**
	 * Builds the score bar from left to right: bench toggle (35 dp), green summary (50 dp), green
	 * name (spare width), green score (80 dp), red score (80 dp), red name, red summary (50 dp)
	 * and an invisible 35 dp column. It reassigns littleGreenStats, littleRedStats and both score
	 * views, and ends with updateLittleStats, which needs all of them in place. Tapping a name
	 * opens PopupTeamName and tapping a summary opens PopupTeamStats.
	 */
	private ViewGroup layoutScoreArea( float weight) {

		// Font size 10, or 12 on screens above 700 dp, for the two summary blocks.
		int fontSize = getFontSize(10, 2);
        Resources r = getResources();
		LinearLayout ll = new LinearLayout(getActivity());
		ll.setBackgroundColor(Color.TRANSPARENT);
		ll.setLayoutParams(new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight));
		ll.setOrientation(LinearLayout.HORIZONTAL);
		
		


        int width = (int) (35 * r.getDisplayMetrics().density);

        LinearLayout.LayoutParams bbp = new LinearLayout.LayoutParams(
                width,
                LinearLayout.LayoutParams.MATCH_PARENT, 0);

        bbp.setMargins(0,0,0,0);
        Button benchToggleButton = new Button(getActivity());
        benchToggleButton.setBackgroundColor(Color.TRANSPARENT);
        benchToggleButton.setTextColor(Color.GRAY);
        benchToggleButton.setText(DataLabels.getInstance().getLabel(DataLabels.BENCH_TOGGLE).getText());
        benchToggleButton.setPadding(0,5,0,0);
        benchToggleButton.setGravity(Gravity.START | Gravity.TOP);
        benchToggleButton.setTextSize(20f);
        benchToggleButton.setLayoutParams(bbp);
        benchToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideBench();
            }
        });

        ll.addView(benchToggleButton);

        // Without HIDE_BENCH_RULE the toggle is INVISIBLE rather than GONE, so it still holds its
        // 35 dp and the bar keeps its shape.
        if (! DataBehaviors.getInstance().getBehavior("HIDE_BENCH_RULE").getActive()){
            benchToggleButton.setVisibility(View.INVISIBLE);
        }

        littleGreenStats = new Button(getActivity());

        width = (int) (50 * r.getDisplayMetrics().density);
        bbp = new LinearLayout.LayoutParams(
                width,
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        bbp.setMargins(0,0,0,0);

        littleGreenStats.setLayoutParams(bbp);
        littleGreenStats.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        littleGreenStats.setTextColor(DataColors.getInstance().getAColor("BLUE_TEXT_COLOR").getColor());
        littleGreenStats.setBackgroundColor(Color.TRANSPARENT);

        littleGreenStats.setIncludeFontPadding(false);


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            littleGreenStats.setPaddingRelative(0,0,0,0);
        }

        littleGreenStats.setPadding(0,0,10,0);

        littleGreenStats.setTextSize((float) fontSize);

        littleGreenStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               doLittleStatsPopup(v, false);
            }
        });

        ll.addView(littleGreenStats);
		//green team name
		FontFitButton atv = new FontFitButton(getActivity());
		bbp = new LinearLayout.LayoutParams(
				    0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		bbp.setMargins(3, 3, 3, 3);
   	 
   	 	atv.setLayoutParams(bbp);
   	 	atv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
   	 	atv.setTextColor(DataMatch.getInstance().getCurrentSet().getGreenColor());
   	 	atv.setText(DataMatch.getInstance().getGreenName());
        atv.setBackgroundColor(Color.TRANSPARENT);
   	 	atv.setOnClickListener(new View.OnClickListener() {
   	 		public void onClick(View v) {
   	 			doTeamNamePopup(v,false);
   	 		}
   	 	});
   	 
   	 	ll.addView(atv);
   	 
   	 	
		//green team score
		greenTeamScore = new FontFitTextView(getActivity());
        greenTeamScore.setMinText("00");
        // This 80 dp width is reused for the red score view below.
        width = (int) (80 * r.getDisplayMetrics().density);
		bbp = new LinearLayout.LayoutParams(
                width,
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        bbp.setMargins(5,0,0,0);
        greenTeamScore.setLayoutParams(bbp);
        greenTeamScore.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        greenTeamScore.setText("" + DataMatch.getInstance().getCurrentSet().getGreenScore());
        greenTeamScore.setBackgroundColor(DataMatch.getInstance().getCurrentSet().getGreenColor());
        greenTeamScore.setTextColor(getTextColor(DataMatch.getInstance().getCurrentSet().getGreenColor()));
   	 
        ll.addView(greenTeamScore);

      

        redTeamScore = new FontFitTextView(getActivity());
        redTeamScore.setMinText("00");
        bbp = new LinearLayout.LayoutParams(
                width,
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        bbp.setMargins(0,0,5,0);
        redTeamScore.setLayoutParams(bbp);
        redTeamScore.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        redTeamScore.setText("" + DataMatch.getInstance().getCurrentSet().getRedScore());
        redTeamScore.setBackgroundColor(DataMatch.getInstance().getCurrentSet().getRedColor());
        redTeamScore.setTextColor(getTextColor(DataMatch.getInstance().getCurrentSet().getRedColor()));

        ll.addView(redTeamScore);


		//red team name
		atv = new FontFitButton(getActivity());
		bbp = new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		bbp.setMargins(3,3,3,3);
   	 
   	 	atv.setLayoutParams(bbp);
   	 	atv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
   	 	atv.setTextColor(DataMatch.getInstance().getCurrentSet().getRedColor());
   	 	atv.setText(DataMatch.getInstance().getRedName());
   	 	atv.setBackgroundColor(Color.TRANSPARENT);
   	 	atv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doTeamNamePopup(v,true);
           }
   	 	});
   	 
   	 	ll.addView(atv);

        // Width goes back to 50 dp for the red summary after the score views used 80.
        width = (int) (50 * r.getDisplayMetrics().density);
        littleRedStats  = new Button(getActivity());
        bbp = new LinearLayout.LayoutParams(
                width,
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        bbp.setMargins(0,0,0,0);
        littleRedStats.setLayoutParams(bbp);
        littleRedStats.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);


        littleRedStats.setTextColor(DataColors.getInstance().getAColor("BLUE_TEXT_COLOR").getColor());
        littleRedStats.setIncludeFontPadding(false);

        littleRedStats.setBackgroundColor(Color.TRANSPARENT);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            littleRedStats.setPaddingRelative(0,0,0,0);
        }

        littleRedStats.setPadding(10,0,10,0);


        littleRedStats.setTextSize((float) fontSize);

        littleRedStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLittleStatsPopup(v, true);
            }
        });
        ll.addView(littleRedStats);


        //hidden view at the right end of the score area
		TextView tourView = new TextView(getActivity());
		bbp = new LinearLayout.LayoutParams(
				(int) (35 * r.getDisplayMetrics().density),
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
        tourView.setLayoutParams(bbp);
        ll.addView(tourView);
        tourView.setTextColor(Color.GRAY);
        tourView.setText("T\nO\nU\nR");
        tourView.setPadding(0, 0, 5, 0);
        tourView.setTextSize(10);
        tourView.setLineSpacing(-2F * r.getDisplayMetrics().density,1F);
        tourView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        // Invisible but still laid out, keeping a 35dp column at the right to balance the bench
        // toggle button on the left.
        tourView.setVisibility(View.INVISIBLE);
        tourView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(MainActivity.APP_NAME, "ZZ" + benchButton.getLeft() + "  " + benchButton.getTop() + " " + benchButton.getMeasuredHeight() + " " + benchButton.getMeasuredWidth());
            }
        });


        
        updateLittleStats();
   	 
   	 	return ll;
	}
    
    /**
     * Writes three lines per side: sets won, timeouts and subs, each as label, colon and a number
     * padded to two characters, so 3 timeouts shows as ": 3" after its label. Sets won come from
     * the match, the other two from the current set. It needs the summary buttons created by
     * layoutScoreArea.
     */
    public void updateLittleStats() {


        littleGreenStats.setText(String.format("%s:%2d\n%s:%2d\n%s:%2d",
                DataLabels.getInstance().getLabel(DataLabels.SETS_WON_ABBR).getText(), DataMatch.getInstance().getGreenSets(),
                DataLabels.getInstance().getLabel(DataLabels.TIME_OUT_ABBR).getText(), DataMatch.getInstance().getCurrentSet().getGreenTimeouts(),
                DataLabels.getInstance().getLabel(DataLabels.SUBS_ABBR).getText(), DataMatch.getInstance().getCurrentSet().getGreenSubs()));

        littleRedStats.setText(String.format("%s:%2d\n%s:%2d\n%s:%2d",
                DataLabels.getInstance().getLabel(DataLabels.SETS_WON_ABBR).getText(), DataMatch.getInstance().getRedSets(),
                DataLabels.getInstance().getLabel(DataLabels.TIME_OUT_ABBR).getText(), DataMatch.getInstance().getCurrentSet().getRedTimeouts(),
                DataLabels.getInstance().getLabel(DataLabels.SUBS_ABBR).getText(), DataMatch.getInstance().getCurrentSet().getRedSubs()));


    }

    /**
     * Turns substitution mode on or off for every position view and lets only the chosen bench
     * button be dragged; with no pending choice no bench button is draggable.
     */
    public void subbingSwitch( boolean onOrOff) {
        for (PositionView pv: posViews) {
            pv.setDoingSub(onOrOff);
        }
        for (BenchButton bb: benchButtons) {
            bb.switchDrag( bb == lastSubTouch);
        }
    }

    /**
     * Finishes a pending substitution and returns the incoming player; lastSubTouch must hold a
     * choice. The player is marked on court, its button background restored, the choice cleared,
     * sub mode ended on every view, and the bench rebuilt from the available players.
     */
    public DataPlayer getSubber() {
        DataPlayer dp = lastSubTouch.getPlayer();
        lastSubTouch.getPlayer().setIsPlaying( true);
        lastSubTouch.setBackground();
        lastSubTouch = null;
        subbingSwitch(false);
        reLayBench();
        return dp;
    }

    /**
     * Handles a tap on a bench player. With no pending sub the tapped button is selected,
     * highlighted yellow and sub mode starts. Tapping the selected player again cancels; tapping a
     * different player only shows a hint. Players are compared by reference. A finished match
     * triggers the warning first, but the tap is still handled.
     */
    public void doubleTouchSub( DataPlayer dp, View caller) {
        Log.i(MainActivity.APP_NAME,"in doubletouchsub");
        if ( DataMatch.getInstance().getMatchOver()) {
            warnMatchEnded(getActivity());
        }

        if (lastSubTouch == null) {
            lastSubTouch = (BenchButton) caller;
            caller.setBackgroundColor(Color.YELLOW);
            subbingSwitch(true);
        } else {
            if (lastSubTouch.getPlayer() == dp) {
                ((BenchButton)caller).setBackground();
                lastSubTouch = null;
                subbingSwitch(false);
            } else {
                Toast.makeText(getActivity(),"to Cancel sub, tap on " + lastSubTouch.getPlayer() + " again. Otherwise tap on a playing position", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Refills the existing bench container in place, as a column when POSITION_BENCH_LEFT is on
     * and as a grid otherwise, then hands the position views their intra-point data again.
     */
    public void reLayBench() {

        if (DataBehaviors.getInstance().getBehavior("POSITION_BENCH_LEFT").getActive()) {

            layoutBenchVertical(benchLayout);
        } else {
            layoutBenchLinear(benchLayout);
        }
        for (PositionView pv: posViews) {
            pv.distributeWhiteData(DataMatch.getInstance().getIntraPointActions());
        }
    }



    /**
     * Compares the default display's pixel width and height; a square screen counts as portrait.
     */
    private boolean isLandscape() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        return metrics.widthPixels > metrics.heightPixels;
    }

    /**
     * Fills a bench column: a title tile of weight 2 that opens a new-person popup, then one
     * BenchButton of weight 1 per available player sorted by "number". A passed layout is cleared
     * and reused; null builds a new one. rowNum starts at 2 for the title, and with fewer than 8
     * players a spacer of weight 10 minus rowNum tops the total up to 10, so few players do not
     * stretch: 3 players give rowNum 5 and a spacer of 5.
     */
    private ViewGroup layoutBenchVertical( LinearLayout ll) {

        int fontSize = getFontSize(12, 2);
        Resources r = getResources();

        ArrayList<DataPlayer> onTheBench = DataMatch.getInstance().getCurrentSet().getAvailablePlayers("number");

        if (ll == null) {

            ll = new LinearLayout(getActivity());
            ll.setBackgroundColor(Color.rgb(220, 220, 200));
            ll.setOrientation(LinearLayout.VERTICAL);
            //for landscape, want a big button on top
        } else {
            ll.removeAllViews();
        }

        int rowNum = 2;
        benchButton = new AutoResizeTextView(getActivity());

        benchButton.setGravity(Gravity.CENTER);
        benchButton.setText(DataLabels.getInstance().getLabel(DataLabels.BENCH).getText());
        int bgd = DataColors.getInstance().getCurrentSet().getAColor("BENCH_BACKGROUND").getColor();

        benchButton.setBackgroundColor( bgd);

        benchButton.setTextColor(getTextColor(bgd ));
        benchButton.setTypeface(null, Typeface.BOLD);


        benchButton.setIncludeFontPadding(false);


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            benchButton.setPaddingRelative(0,0,0,0);
        }

        benchButton.setPadding(0, 0, 0, 0);
        benchButton.setLineSpacing(0F*r.getDisplayMetrics().density,.75F);

        benchButton.setTextSize((float) fontSize + 2f);

        benchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ;
                doPersonPopup(null, null);
            }
        });

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 2f);

        lp.setMargins((int) (3 * r.getDisplayMetrics().density), (int) (3 * r.getDisplayMetrics().density),
                (int) (3 * r.getDisplayMetrics().density), (int) (2 * r.getDisplayMetrics().density));
        benchButton.setLayoutParams(lp);

        ll.addView(benchButton);


                                                                                                    // One LayoutParams instance is shared by every bench
                                                                                                    // button in this column.
                                                                                                    LinearLayout.LayoutParams layparam =
                                                                                                            new LinearLayout.LayoutParams(
                                                                                                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                                                    0,1f);
                                                                                                    layparam.setMargins((int) (3 * r.getDisplayMetrics().density), (int) (3 * r.getDisplayMetrics().density), (int) (3 * r.getDisplayMetrics().density), (int) (2 * r.getDisplayMetrics().density));

                                                                                                    if (benchButtons == null) {
                                                                                                        benchButtons = new ArrayList<BenchButton>();
                                                                                                    } else {
                                                                                                        benchButtons.clear();
                                                                                                    }
                                                                                                    for (DataPlayer dp : onTheBench) {
                                                                                                        BenchButton nl = new BenchButton(getActivity(), this, dp, fontSize);
                                                                                                        benchButtons.add(nl);
                                                                                                        nl.setLayoutParams(layparam);
                                                                                                        rowNum++;
                                                                                                        ll.addView(nl);
                                                                                                    }
                                                                                                    if (rowNum < 10) {
                                                                                                        ll.addView(FragmentFile.spacerView(this.getActivity(),ll, 10 - rowNum, 0));
                                                                                                    }
                                                                                                    // Stored so reLayBench can refill this same
                                                                                                    // container.
                                                                                                    benchLayout = ll;
            return ll;

    }


    /**
     * Fills a bench grid of fixed height. Each row holds cols buttons, a middle cell and cols more
     * buttons, where cols is 3 in portrait and 5 in landscape; cells past the last player get
     * BenchButtons with a null player, which are not tracked in benchButtons. The loop runs at
     * least once, so an empty bench still shows one row. Each row adds 41 dp: 7 players in
     * portrait fill two rows of six slots, giving 82 dp.
     */
    private ViewGroup layoutBenchLinear(LinearLayout ll) {

                                                                                    Resources r = getResources();
                                                                                    int minHeight = (int) (41 * r.getDisplayMetrics().density);


                                                                                    int cols = 3;

                                                                                    if ( isLandscape()) {
                                                                                        cols =5;
                                                                                    }

                                                                                    int fontSize = getFontSize(12, 2);

        ArrayList<DataPlayer> onTheBench = DataMatch.getInstance().getCurrentSet().getAvailablePlayers("number");

        if (ll == null) {
            ll = new LinearLayout(getActivity());
            ll.setBackgroundColor(Color.rgb(220, 220, 200));
            ll.setOrientation(LinearLayout.VERTICAL);
        } else {
            ll.removeAllViews();
        }

        if (benchButtons == null) {
            benchButtons = new ArrayList<BenchButton>();
        } else {
            benchButtons.clear();
        }

        int i=0;

        int rowHeight = 0;
        while (i < onTheBench.size() || i == 0) {

            rowHeight = rowHeight + minHeight;
            LinearLayout lled = new LinearLayout(getActivity());
            lled.setBackgroundColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams layparam =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            0, 1f);

            lled.setOrientation(LinearLayout.HORIZONTAL);
            lled.setLayoutParams(layparam);



            for (int k = 0; k < cols; k++) {
                if (i < onTheBench.size()) {
                    BenchButton nl = new BenchButton(getActivity(), this, onTheBench.get(i), fontSize );
                    benchButtons.add(nl);
                    lled.addView(nl);
                    i++;
                } else {
                    BenchButton nl = new BenchButton(getActivity(), this, null,fontSize);
                    lled.addView(nl);
                    i++;
                }
            }

            // After the first half-row i equals cols, which is below 2 * cols - 1, so the first
            // row's middle cell holds the bench title; in every later row i is at least 3 * cols
            // here and the cell is an invisible spacer.
            if ( i <  2 * cols - 1) {
                benchButton = new AutoResizeTextView(getActivity());
                benchButton.setGravity(Gravity.CENTER);
                benchButton.setText(DataLabels.getInstance().getLabel(DataLabels.BENCH).getText());
                int bgc = DataColors.getInstance().getCurrentSet().getAColor("BENCH_BACKGROUND").getColor();
                benchButton.setBackgroundColor( bgc );
                benchButton.setTextColor(getTextColor(bgc));
                benchButton.setTypeface(null, Typeface.BOLD);

                benchButton.setIncludeFontPadding(false);


                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                               benchButton.setPaddingRelative(0,0,0,0);
                           }

                benchButton.setPadding(0, 0, 0, 0);
                benchButton.setLineSpacing(0F*r.getDisplayMetrics().density,.75F);

                benchButton.setTextSize((float) fontSize + 2f);

                benchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                                                        ;
                        doPersonPopup(null, null);
                    }
                });

                layparam =
                        new LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                layparam.setMargins(3, 2, 3, 2);


                benchButton.setLayoutParams(layparam);
                lled.addView(benchButton);

            } else {
                TextView tv = new TextView(getActivity());
                layparam = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                tv.setLayoutParams(layparam);
                lled.addView(tv);
                tv.setVisibility(View.INVISIBLE);
            }

            for (int k = 0; k < cols; k++) {
                if ( i < onTheBench.size()) {
                    BenchButton nl = new BenchButton(getActivity(), this, onTheBench.get(i), fontSize);

                    lled.addView(nl);
                    benchButtons.add(nl);
                    i++;
                } else {
                    BenchButton nl = new BenchButton(getActivity(), this, null,fontSize);
                    lled.addView(nl);
                    i++;
                }
            }

           ll.addView(lled);
        }

        // Height is the row count times 41 dp with weight 0, so the grid does not grow with the
        // space around it.
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight, 0));
        benchLayout = ll;
        return ll;
    }


    public boolean getIsRedTeamServing() {
    	return redTeamIsServer;
    }

	/**
	 * Rebuilds the whole screen inside topstatslinearlayout. When the stored version differs from
	 * the app version, an intro is shown instead, the version updated, and nothing else built.
	 * Otherwise a one-time ad notice may take the screen, with a Continue button that calls
	 * doLayout again. The normal screen has an optional ad row, then a weight 9 row holding an
	 * optional bench column beside the player area, which stacks the grid bench, score bar, court
	 * and point buttons; the control row follows unless POPUP_WHITE_BUTTON_RULE moves its actions
	 * into a menu.
	 */
	@Override
	public void doLayout() {


        Log.i(TAG,"doLayout");

        LinearLayout ll = (LinearLayout) mView.findViewById(R.id.topstatslinearlayout);

        ll.removeAllViews();

        ll.setBackgroundColor( DataColors.getInstance().getAColor("BACKGROUND_COLOR").getColor() );

        setShowBanners(getActivity());

        //whenever version is newer than prior, force content of app default

        Log.e(TAG, "SV1:" + DataVersion.getInstance().versionNum + "   AV:" +MainActivity.VERSION );

        // Any difference between the two version strings counts, not only an upgrade.
        if ( ! DataVersion.getInstance().versionNum.equals(MainActivity.VERSION )) {
            LayoutIntro theLayoutIntro = new LayoutIntro(getActivity(),ll,this);
            ll.addView(theLayoutIntro,    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            DataVersion.getInstance().updateVersion(getActivity());
            return;
        } else {
            if (SHOW_BANNER_ADS_EVERYWHERE && ! AD_WARNING_SHOWN) {

                // Set before building, so the notice appears once and the Continue button's
                // doLayout call reaches the normal screen.
                AD_WARNING_SHOWN = true;

                FontFitTextView ftv = new FontFitTextView(getActivity());
                ftv.setBackgroundColor(Color.rgb(238, 220, 238));
                ftv.setText(DataLabels.getInstance().getLabel(DataLabels.BANNER_ADS).getText());
                ftv.setTypeface(null, Typeface.BOLD);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, 50, 0);
                lp.setMargins(30, 5, 30, 0);
                ftv.setLayoutParams(lp);
                ll.addView(ftv);
                ftv.setGravity(Gravity.CENTER);


                WebView webPage = new WebView( getActivity());
                webPage.setBackgroundColor(Color.rgb(238,220,238));
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, 0,  10);
                lp3.setMargins(10,0,10,1);
                webPage.setLayoutParams(lp3);
                webPage.loadUrl("file:///android_asset/ads.html");

                ll.addView(webPage);

                Button ok = new Button(getActivity());
                ok.setText(DataLabels.getInstance().getLabel(DataLabels.CONTINUE).getText());
                LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, (int) (80 * getResources().getDisplayMetrics().density), 0);
                lp4.setMargins(10,1,10,1);
                ok.setLayoutParams(lp4);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doLayout();
                    }
                });
                ll.addView(ok);

            } else {

                ViewGroup.LayoutParams lpp = ll.getLayoutParams();
                lpp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                lpp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                ll.setLayoutParams(lpp);
                ll.setOrientation(LinearLayout.VERTICAL);


                if (SHOW_BANNER_ADS_EVERYWHERE){
                    ll.addView(makeAdLL());
                }



                LinearLayout llThedumbestWasToDrawTheBench = new LinearLayout(getActivity());
                ll.addView(llThedumbestWasToDrawTheBench, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 9));

                // The bench column goes on the left when POSITION_BENCH_LEFT is on and
                // POSITION_BENCH_RIGHT is off; with both on the same column is added after the
                // player area, on the right.
                if ( (!benchIsHidden) && DataBehaviors.getInstance().getBehavior("POSITION_BENCH_LEFT").getActive() && !(DataBehaviors.getInstance().getBehavior("POSITION_BENCH_RIGHT").getActive() ) ) {
                    LinearLayout bench = (LinearLayout) layoutBenchVertical(null);
                    llThedumbestWasToDrawTheBench.addView(bench, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                }

                LinearLayout llThePlayerStuff = new LinearLayout(getActivity());
                llThedumbestWasToDrawTheBench.addView(llThePlayerStuff, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 9));
                llThePlayerStuff.setOrientation(LinearLayout.VERTICAL);


                // Court weight starts at 80, drops by 5 when the grid bench is shown and rises by
                // 6 when the control row is hidden; a grid bench with the menu rule on gives 81.
                float fs = 80;
                if ( ! benchIsHidden &&  ! DataBehaviors.getInstance().getBehavior("POSITION_BENCH_LEFT").getActive() ) {
                    LinearLayout linearBench = (LinearLayout) layoutBenchLinear(null);
                    llThePlayerStuff.addView(linearBench);
                    fs = fs - 5;
                }

                boolean showControlButtons = !DataBehaviors.getInstance().getBehavior("POPUP_WHITE_BUTTON_RULE").getActive();
                if ( ! showControlButtons) {
                    fs = fs + 6;
                }
                llThePlayerStuff.addView(layoutScoreArea(8));

                
                
                llThePlayerStuff.addView(layoutFloorArea(fs));
                llThePlayerStuff.addView(layoutBottomButtons());

                if ( (!benchIsHidden) && DataBehaviors.getInstance().getBehavior("POSITION_BENCH_LEFT").getActive() && DataBehaviors.getInstance().getBehavior("POSITION_BENCH_RIGHT").getActive() ) {
                    LinearLayout bench = (LinearLayout) layoutBenchVertical(null);
                    llThedumbestWasToDrawTheBench.addView(bench, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                }
                if ( showControlButtons) {
                    ll.addView(layoutGameControlButtons());
                }

                // The court views were just created, so they get the pending intra-point actions
                // and the default assist is chosen on them.
                for (PositionView pv : posViews) {
                    pv.distributeWhiteData(DataMatch.getInstance().getIntraPointActions());
                }

                setDefaultAssist();

            }
        }
	}

	/**
	 * Loads any missing settings singleton before inflating: where getInstance() returns null, the
	 * activity-taking getInstance is called. The layout is only inflated here; doLayout, called
	 * from onResume, fills it and replaces the magenta background. The root view gets a drag
	 * listener that accepts every drag event.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

			Bundle savedInstanceState) {
		Log.i("TAG","onCreateView");


        if (DataBehaviors.getInstance() == null) {
            DataBehaviors.getInstance(getActivity());
        }

        if (DataTables.getInstance() == null) {
            DataTables.getInstance(getActivity());
        }
        if (DataDefinitions.getInstance() == null) {
            DataDefinitions.getInstance(getActivity());
        }
        if (DataColors.getInstance() ==null ) {
            DataColors.getInstance(getActivity());
        }
        if (DataLabels.getInstance()==null) {
            DataLabels.getInstance(getActivity());
        }


		 mView = inflater.inflate(R.layout.statsfragment, container, false);
        mView.setOnDragListener(new ChoiceDragListener());

        LinearLayout ll =(LinearLayout) mView.findViewById(R.id.topstatslinearlayout);
        
        ll.setBackgroundColor( Color.MAGENTA);
        
        
        return mView;
	}


    /**
     * Builds a 45 dp row of seven control buttons with width weights 3, 3, 6, 6, 3, 2 and 2,
     * totalling 25: End match, End set, clear intra-point actions, Undo, Swap serve, Clear players
     * and Rotate, so End match gets 3/25 of the row. Each button calls the matching method of this
     * fragment; colors and text contrast come from CONTROL_BUTTON_COLOR.
     */
    private LinearLayout layoutGameControlButtons()
    {

        Resources r = getResources();
        float dens = r.getDisplayMetrics().density;



        Activity c = getActivity();

        LinearLayout llllBottomButtons = new LinearLayout(c);
        llllBottomButtons.setBackgroundColor(Color.TRANSPARENT);
        llllBottomButtons.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT,(int) (45 * dens), 0));
        llllBottomButtons.setOrientation(LinearLayout.HORIZONTAL);


        int fontsize = getFontSize(12,2);

        LinearLayout.LayoutParams lppp =
                new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 3f);
        lppp.setMargins(5,5,5,5);

        Button but = new Button(getActivity());
        but.setBackgroundColor(DataColors.getInstance().getAColor("CONTROL_BUTTON_COLOR").getColor());
        but.setText(DataLabels.getInstance().getLabel(DataLabels.END_MATCH).getText());
        but.setTextSize((float) fontsize);
        but.setTextColor(getTextColor(DataColors.getInstance().getAColor("CONTROL_BUTTON_COLOR").getColor()));
        but.setIncludeFontPadding(false);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                             but.setPaddingRelative(0,0,0,0);
                     }

        but.setPadding(5, 5, 5, 5);

        but.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                doEndMatch();
            }
        });
        but.setLayoutParams(lppp);
        llllBottomButtons.addView(but);

        //end set
        but = new Button(getActivity());
        but.setText(DataLabels.getInstance().getLabel(DataLabels.END_SET).getText());

        but.setBackgroundColor(DataColors.getInstance().getAColor("CONTROL_BUTTON_COLOR").getColor());
        but.setTextColor(getTextColor(DataColors.getInstance().getAColor("CONTROL_BUTTON_COLOR").getColor()));
        but.setTextSize((float) fontsize);
        but.setIncludeFontPadding(false);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                             but.setPaddingRelative(0,0,0,0);
                     }

        but.setPadding(5, 5, 5, 5);

        but.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                doEndSet();
            }
        });

        lppp = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT, 3f);
        lppp.setMargins(5,5,10,5);
        but.setLayoutParams(lppp);
        llllBottomButtons.addView(but);


        //clear intra-point actions
        but = new Button(c);
        but.setText(DataLabels.getInstance().getLabel(DataLabels.CLEAR_NON_SCORE).getText());
        but.setBackgroundColor(DataColors.getInstance().getAColor("CONTROL_BUTTON_COLOR").getColor());
        but.setTextColor(getTextColor( DataColors.getInstance().getAColor("CONTROL_BUTTON_COLOR").getColor()));
        but.setTextSize((float) fontsize);
        but.setIncludeFontPadding(false);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                             but.setPaddingRelative(0,0,0,0);
                     }

        but.setPadding(5, 5, 5, 5);

        but.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                clearIPA();
            }
        });

        lppp = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT, 6f);
        lppp.setMargins(10,5,5,5);
        but.setLayoutParams(lppp);
        llllBottomButtons.addView(but);

        //undo
        but = new Button(c);
        but.setText(DataLabels.getInstance().getLabel(DataLabels.UNDOO).getText());
            but.setBackgroundColor(DataColors.getInstance().getAColor("CONTROL_BUTTON_COLOR").getColor());
            but.setTextColor(getTextColor( DataColors.getInstance().getAColor("CONTROL_BUTTON_COLOR").getColor()));

        but.setTextSize((float) fontsize);
        but.setIncludeFontPadding(false);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            but.setPaddingRelative(0,0,0,0);
        }

        but.setPadding(5, 5, 5, 5);

        but.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                doPointUndo();
            }
        });

        lppp = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT, 6f);
        lppp.setMargins(5,5,10,5);
        but.setLayoutParams(lppp);
        llllBottomButtons.addView(but);


        //swap serve
        but = new Button(c);
        but.setBackgroundColor(DataColors.getInstance().getAColor("CONTROL_BUTTON_COLOR").getColor());
        but.setText(DataLabels.getInstance().getLabel(DataLabels.SWAP_SERVE).getText());
        but.setTextColor(getTextColor( DataColors.getInstance().getAColor("CONTROL_BUTTON_COLOR").getColor() ));
        but.setTextSize((float) fontsize);
        but.setIncludeFontPadding(false);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                             but.setPaddingRelative(0,0,0,0);
                     }

        but.setPadding(5, 5, 5, 5);
        but.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                doSwapServe();
            }
        });
        lppp = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT, 3f);
        lppp.setMargins(5,5,5,5);
        but.setLayoutParams(lppp);
        llllBottomButtons.addView(but);

        //clear players from positions
        but = new Button(c);
        but.setBackgroundColor(DataColors.getInstance().getAColor("CONTROL_BUTTON_COLOR").getColor());
        but.setText(DataLabels.getInstance().getLabel(DataLabels.CLEAR_PLAYERS).getText());
        but.setTextColor(getTextColor( DataColors.getInstance().getAColor("CONTROL_BUTTON_COLOR").getColor()));

        but.setTextSize((float) fontsize);
        but.setIncludeFontPadding(false);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                             but.setPaddingRelative(0,0,0,0);
                     }

        but.setPadding(1, 1, 1, 1);


        but.setLineSpacing(0F ,.85F);

        but.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                doClearPlayers();
            }
        });

        lppp = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT, 2f);
        lppp.setMargins(5,5,5,5);

        but.setLayoutParams(lppp);
        llllBottomButtons.addView(but);

        //rotate button
        but = new Button(c);
        but.setBackgroundColor(DataColors.getInstance().getAColor("CONTROL_BUTTON_COLOR").getColor());
        but.setText(DataLabels.getInstance().getLabel(DataLabels.ROTATE).getText());
        but.setTextColor(getTextColor(DataColors.getInstance().getAColor("CONTROL_BUTTON_COLOR").getColor()));
        but.setTextSize((float) fontsize);
        but.setIncludeFontPadding(false);


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                             but.setPaddingRelative(0,0,0,0);
                     }


        but.setPadding(5, 5, 5, 5);
        but.setOnClickListener( new View.OnClickListener() {

            public void onClick(View v) {
                // Each active rule is applied on its own, so with ROTATION_RULE and
                // SERVE_ROTATION_RULE both on, players rotate and the server mark moves as well.
                if (DataBehaviors.getInstance().getBehavior("ROTATION_RULE").getActive()) {
                    doRotate(true);
                };
                if (DataBehaviors.getInstance().getBehavior("SERVE_ROTATION_RULE").getActive()) {
                    doRotateServe();
                }
            }
        } );

        lppp = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT, 2f);
        lppp.setMargins(5,5,5,5);

        but.setLayoutParams(lppp);
        llllBottomButtons.addView(but);

        
        return llllBottomButtons;
    	
    }

/**
 * Opens the note taker at the top centre of the screen, since no anchor is given.
 */
public void doNotePopup() {
        doPopup( null, new PopupNoteTaker( getActivity(),this), PopupNoteTaker.WIDTH, PopupNoteTaker.HEIGHT);
    }

    /**
     * Opens the menu that stands in for the control row, dropped down below the tapped button.
     */
    private void doBBPopup( View anchor) {
        doPopup(anchor, new PopupBottomButtonsMenu(getActivity(),this),PopupBottomButtonsMenu.WIDTH, PopupBottomButtonsMenu.HEIGHT);
    }

    /**
     * Gives v a flat rectangle of color with a 2 pixel border in the contrasting text color from
     * getTextColor, and sets its text to that same contrasting color.
     */
    private void doBackground(View v, int color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke(2, getTextColor(color));
        gd.setColor(color);

        v.setBackgroundDrawable(gd);

        if (v instanceof TextView) {
            ((TextView) v).setTextColor(getTextColor(color));
        }
        if (v instanceof Button) {
            ((Button) v).setTextColor(getTextColor(color));
        }
    }



    /**
     * Builds the 42 dp row of point buttons: spacer, green side, spacer, optional menu button,
     * spacer, red side, spacer. With MULTIPLE_OPPONENT_SCORING_BUTTONS off, each side has one
     * button that scores a plain point for that team on tap and opens PopupStatsGeneralPoint on
     * long press. With it on, each side becomes a group of buttons labelled with the opponent:
     * green-side ones are opponent faults that give green the point, red-side ones are opponent
     * kills and aces that give red the point.
     */
    private ViewGroup layoutBottomButtons() {

        Log.i(TAG, "laying out botton");
        Resources r = getResources();
        float dens = r.getDisplayMetrics().density;

        String other = DataLabels.getInstance().getLabel(DataLabels.OTHER).getText();
        String opponent = DataLabels.getInstance().getLabel(DataLabels.OPPONENT).getText();

        Activity c = getActivity();

        //2 buttons to start

        LinearLayout llllBottomButtons = new LinearLayout(c);
        llllBottomButtons.setBackgroundColor(Color.TRANSPARENT);
        llllBottomButtons.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT,(int) (42 * dens), 0));
        llllBottomButtons.setOrientation(LinearLayout.HORIZONTAL);


        // Spacers of weight 1 against side groups of weight 20 and a menu button of weight 3 set
        // the row's proportions.
        llllBottomButtons.addView(FragmentFile.spacerView(getActivity(),llllBottomButtons,1f,0 ));

        if (DataBehaviors.getInstance(getActivity()).getBehavior("MULTIPLE_OPPONENT_SCORING_BUTTONS").getActive())
        {
            //first create layout to hold these buttons
            LinearLayout llllBottomButtons11 = new LinearLayout(c);
            llllBottomButtons11.setOrientation(LinearLayout.HORIZONTAL);
            llllBottomButtons11.setBackgroundColor(Color.TRANSPARENT);
            llllBottomButtons11.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 20f));
            llllBottomButtons.addView(llllBottomButtons11);
            //next create list of buttons, then populate

            final ArrayList<String> names = new ArrayList<String>();
            // Each name except "other" is logged as an intra-point action by Action.getOppPlayer()
            // before the point, so recordPoint receives it with the pending actions; "other"
            // records the point alone.
            names.add(ActionScoreItem.BALL_HANDL_ERR);
            names.add(ActionScoreItem.BLOCK_ERROR);
            names.add(ActionScoreItem.HIT_ERR);
            names.add(ActionScoreItem.SERVE_MDE_ERR);
            names.add(other);

            for (int i = 0; i < names.size(); i++) {

                final String str = names.get(i);
                if (i != 0) {
                    llllBottomButtons11.addView(FragmentFile.spacerView(getActivity(),llllBottomButtons11, 1f, 0));
                }
                final AutoResizeTextView mRedButton = new AutoResizeTextView(getActivity());
                if (!str.equals( other)) {
                    mRedButton.setText(opponent + '\n'+ DataButtons.getInstance().getLabelForScorer(str));
                } else {
                    mRedButton.setText(opponent + '\n'+str);
                }


                doBackground(mRedButton,DataMatch.getInstance().getCurrentSet().getGreenColor());
                mRedButton.setTextColor(getTextColor(DataMatch.getInstance().getCurrentSet().getGreenColor()));
                mRedButton.setGravity(Gravity.CENTER);
                mRedButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //create ipa item for the opponent's action
                        if (! str.equals(other)) {
                            IntraPointAction an = new IntraPointAction(Action.getOppPlayer(), str, null, 1f, null);
                            DataMatch.getInstance().addIntraPointAction(an);
                        }
                        recordPoint(false);
                    }
                }        );
                llllBottomButtons11.addView(mRedButton,
                        new LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.MATCH_PARENT, 10f));
            }
        } else {
            final AutoResizeTextView mGreenButton = new AutoResizeTextView(getActivity());
            mGreenButton.setText(String.format("%s %s", DataLabels.getInstance().getLabel(DataLabels.SCORE_POINT).getText(), DataMatch.getInstance().getCurrentSet().getGreenName()));
            mGreenButton.setMaxTextSize(100f);

            mGreenButton.setTextColor(getTextColor(DataMatch.getInstance().getCurrentSet().getGreenColor()));
            mGreenButton.setGravity(Gravity.CENTER);

            doBackground(mGreenButton, DataMatch.getInstance().getCurrentSet().getGreenColor());

            mGreenButton.setIncludeFontPadding(false);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                               mGreenButton.setPaddingRelative(2,0,2,0);
                           }

            mGreenButton.setPadding(5, 2, 5, 2);
            mGreenButton.setLineSpacing(0F * r.getDisplayMetrics().density, .75F);


            // Flashes BUTTON_HIT_COLOR on touch down and restores the team color 500 ms later.
            // Returning false leaves the event to the click and long-click listeners.
            mGreenButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        doBackground(mGreenButton, DataColors.getInstance().getAColor("BUTTON_HIT_COLOR").getColor());
                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                doBackground(mGreenButton, DataMatch.getInstance().getCurrentSet().getGreenColor());
                            }
                        };
                        handler.postDelayed(r, 500);
                    }
                    return false;
                }
                });

                mGreenButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        recordPoint(false);
                    }
                });

                final FragmentStats me = this;
                mGreenButton.setOnLongClickListener(new View.OnLongClickListener() {

                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so releasing it does not also
                        // record a plain point.
                        doPopup( null, new PopupStatsGeneralPoint(getActivity(),me,true, getTextColor(DataMatch.getInstance().getCurrentSet().getGreenColor())),PopupStatsGeneralPoint.WIDTH,PopupStatsGeneralPoint.HEIGHT );
                        return true;
                    }
                });

                LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 20f);
                lpl.setMargins(0, 3, 0, 3);
                mGreenButton.setLayoutParams(lpl);
                llllBottomButtons.addView(mGreenButton);
            }

            // This and the following lines run in both cases; the if/else above closes after the
            // green side is added.
            llllBottomButtons.addView(FragmentFile.spacerView(getActivity(),llllBottomButtons, 1f, 0));

            // The menu button appears only under POPUP_WHITE_BUTTON_RULE, the same rule that makes
            // doLayout drop the control row.
            if (DataBehaviors.getInstance().getBehavior("POPUP_WHITE_BUTTON_RULE").getActive()) {
                Button bb = new Button(getActivity());
                bb.setText("");


                bb.setBackgroundResource(R.drawable.hamburgermenu);


                bb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doBBPopup(v);
                    }
                });

                LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 3f);
                lpl.setMargins(0, 3, 0, 3);
                bb.setLayoutParams(lpl);
                llllBottomButtons.addView(bb);


            }

            llllBottomButtons.addView(FragmentFile.spacerView(getActivity(),llllBottomButtons, 1f, 0));

            if (DataBehaviors.getInstance(getActivity()).getBehavior("MULTIPLE_OPPONENT_SCORING_BUTTONS").getActive()) {
                //first create layout to hold these buttons
                LinearLayout llllBottomButtons2 = new LinearLayout(c);
                llllBottomButtons2.setOrientation(LinearLayout.HORIZONTAL);
                llllBottomButtons2.setBackgroundColor(Color.TRANSPARENT);
                llllBottomButtons2.setLayoutParams(new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 20f));
                llllBottomButtons.addView(llllBottomButtons2);
                //next create list of buttons, then populate

                final ArrayList<String> names = new ArrayList<String>();
                // Red-side opponent buttons log a kill, an ace or nothing for "other", and give
                // red the point.
                names.add(ActionScoreItem.HIT_KIL);
                names.add(ActionScoreItem.SERVE_MDE_ACE);
                names.add(other);

                for (int i = 0; i < names.size(); i++) {

                    final String str = names.get(i);
                    if (i != 0) {
                        llllBottomButtons2.addView(FragmentFile.spacerView(getActivity(), llllBottomButtons2, 1f, 0));
                    }
                    final AutoResizeTextView mRedButton = new AutoResizeTextView(getActivity());
                    if (!str.equals(other)) {
                        mRedButton.setText(opponent + '\n' + DataButtons.getInstance().getLabelForScorer(str));
                    } else {
                        mRedButton.setText(opponent + '\n' + str);
                    }
                    mRedButton.setGravity(Gravity.CENTER);

                    doBackground(mRedButton, DataMatch.getInstance().getCurrentSet().getRedColor());
                    mRedButton.setTextColor(getTextColor(DataMatch.getInstance().getCurrentSet().getRedColor()));
                    mRedButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (!str.equals(other)) {
                                IntraPointAction an = new IntraPointAction(Action.getOppPlayer(), str, null, 1f, null);
                                DataMatch.getInstance().addIntraPointAction(an);
                            }
                            recordPoint(true);
                        }
                    });

                    llllBottomButtons2.addView(mRedButton,
                            new LinearLayout.LayoutParams(
                                    0,
                                    LinearLayout.LayoutParams.MATCH_PARENT, 10f));

                }
            } else {

                final AutoResizeTextView mRedButton = new AutoResizeTextView(getActivity());
                mRedButton.setText(String.format("%s %s", DataLabels.getInstance().getLabel(DataLabels.SCORE_POINT).getText(), DataMatch.getInstance().getCurrentSet().getRedName()));
                mRedButton.setGravity(Gravity.CENTER);

                mRedButton.setMaxTextSize(100f);
                mRedButton.setTextColor(getTextColor(DataMatch.getInstance().getCurrentSet().getRedColor()));
                doBackground(mRedButton, DataMatch.getInstance().getCurrentSet().getRedColor());

                mRedButton.setIncludeFontPadding(false);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                       mRedButton.setPaddingRelative(0,0,0,0);
                               }

                mRedButton.setPadding(0, 0, 0, 0);
                mRedButton.setLineSpacing(0F * r.getDisplayMetrics().density, .75F);

                mRedButton.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            doBackground(mRedButton, DataColors.getInstance().getAColor("BUTTON_HIT_COLOR").getColor());
                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    doBackground(mRedButton, DataMatch.getInstance().getCurrentSet().getRedColor());
                                }
                            };
                            handler.postDelayed(r, 500);
                        }
                        return false;
                    }
                });

                final FragmentStats me = this;
                mRedButton.setOnLongClickListener(new View.OnLongClickListener() {

                    public boolean onLongClick(View v) {
                        doPopup(null, new PopupStatsGeneralPoint(getActivity(), me, false, getTextColor(DataMatch.getInstance().getCurrentSet().getRedColor())), PopupStatsGeneralPoint.WIDTH, PopupStatsGeneralPoint.HEIGHT);
                        return true;
                    }
                });

                mRedButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //send red point
                        recordPoint(true);
                    }
                });
                LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 20f);
                lpl.setMargins(0, 3, 0, 3);
                mRedButton.setLayoutParams(lpl);
                llllBottomButtons.addView(mRedButton);
            }

            llllBottomButtons.addView(FragmentFile.spacerView(getActivity(),llllBottomButtons, 1f, 0));


            return llllBottomButtons;
        }

        /**
         * Reloads the bench visibility rule, drops any pending substitution and rebuilds the
         * screen. After a file load, a current set with data prompts to restore its saved
         * rotation; otherwise, completed sets bring a notice that new play will be appended.
         * dataRecentlyLoaded is cleared in every case, so these prompts appear once per load.
         */
        @Override
    public void onResume() {
        Log.i(TAG,"onresume");
        super.onResume();

            final DataMatch dm = DataMatch.getInstance();

            benchIsHidden = DataBehaviors.getInstance().getBehavior("HIDE_BENCH_RULE").getActive();
            lastSubTouch = null;


            doLayout();


            if (dm.dataRecentlyLoaded)
            {
                DataSet ds = dm.getCurrentSet();
                if ((ds != null) && ds.hasData()) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked
                                    DataSet dsc = dm.getCurrentSet();
                                    ArrayList<DataPlayer> dps = dsc.getRotation(false);
                                    ArrayList<DataPosition> pos = dm.getPlayingPositions().getPositions();
                                    // The saved rotation is restored only when it has one player
                                    // per position, matched by index; otherwise a RESTORE_FAILURE
                                    // toast is shown. The court is redrawn either way.
                                    if (dps.size() ==pos.size()) {
                                        for (int i =0; i < pos.size(); i++) {
                                            dm.getCurrentSet().greenSub((pos.get(i)).getPlayer(), dps.get(i));
                                            pos.get(i).setPlayer(dps.get(i));
                                            dps.get(i).setIsPlaying(true);
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), DataLabels.getInstance().getLabel(DataLabels.RESTORE_FAILURE).getText(), Toast.LENGTH_LONG).show();

                                    }
                                    doLayout();
                                    setDefaultAssist();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(DataLabels.getInstance().getLabel(DataLabels.SET_IN_PROGRESS).getText()).setPositiveButton(DataLabels.getInstance().getLabel(DataLabels.YES).getText(), dialogClickListener)
                            .setNegativeButton(DataLabels.getInstance().getLabel(DataLabels.NO).getText(), dialogClickListener).show();

                } else {
                    if (dm.getCompletedSets().size() > 0) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(DataLabels.getInstance().getLabel(DataLabels.FILE_APPEND_WARNING).getText()).setPositiveButton(DataLabels.getInstance().getLabel(DataLabels.OOKK).getText(), dialogClickListener)
                                .show();
                    }
                }
            }
        dm.dataRecentlyLoaded = false;

    }


    /**
     * Writes a backup file on every pause, stops the ad and restarts the point count toward the
     * next backup.
     */
    @Override
    public void onPause() {
        //auto save
        super.onPause();
        FragmentFile.makeBackupFile(getActivity());
        stopAd();
        pointsSinceBackup =0;
    }


    /**
     * Stores sr and starts an image request. When takePhoto is true and an app can handle
     * ACTION_IMAGE_CAPTURE, the camera opens directly under TAKE_PICTURE; otherwise a chooser for
     * any image content opens under CHOOSE_PICTURE, with the camera offered as an extra entry.
     */
    @Override
    public void doPhotoIntent(StringReceiver sr, Boolean takePhoto) {

        photoReceiver = sr;

        Log.e("VB","taking picture");

        Intent i = new Intent(
                Intent.ACTION_GET_CONTENT);
        i.setType("image/*");

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if ( (takePhoto == true) && takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null )  {
            Log.e("VB","taking picture2");
            startActivityForResult(takePictureIntent, TAKE_PICTURE);
        } else {
            Log.e("VB", "choosing picture");

            Intent chooserIntent = Intent.createChooser(i, "Select Image");

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {takePictureIntent});

            startActivityForResult(chooserIntent, CHOOSE_PICTURE);
        }
    }

    /**
     * Delivers the result to photoReceiver. A null receiver, as after the fragment is recreated,
     * brings up an explanation and the result is dropped. On RESULT_OK a direct capture hands over
     * the bitmap from the "data" extra and a chooser pick hands over the image URI as a string;
     * any other result is only logged. The receiver is kept after use.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Log.i("VB","Took picture "+requestCode +" " + resultCode);

        if (photoReceiver == null ) {
            DialogInterface.OnClickListener dialogClickListener3 = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(
                    "While taking or selecting an image, the place that the image is to be put got lost.  This usually" +
                            " happens because the device was rotated. Please try again and avoid rotating your device").setPositiveButton(DataLabels.getInstance().getLabel(DataLabels.OOKK).getText(), dialogClickListener3)
                    .show();
            return;
        }

        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {

                case TAKE_PICTURE:
                    // ACTION_IMAGE_CAPTURE without an output URI returns only a small bitmap in
                    // the "data" extra.
                    Bundle extras = data.getExtras();
                    photoReceiver.putBitmap((Bitmap) extras.get("data"));

                    break;

                case CHOOSE_PICTURE:
                    Uri selectedImage = data.getData();
                    // The camera offered inside the chooser answers as TAKE_PICTURE does, with
                    // the "data" extra bitmap and no URI.
                    if (selectedImage == null && data.hasExtra("data")) {
                        photoReceiver.putBitmap((Bitmap) data.getExtras().get("data"));
                        break;
                    }
                    photoReceiver.putString(selectedImage.toString());

                    break;

                default:
                    Log.e("VB", "Do not know what to do with request " + requestCode);
                    break;

            }
        } else
        {
            Log.i("VB","getting picture failed");
        }

    }

    /**
     * Drag listener on the root view. It returns true for every event, including
     * ACTION_DRAG_STARTED, so the root keeps receiving the drag's events and reports drops as
     * handled, without acting on any of them.
     */
    private class ChoiceDragListener implements View.OnDragListener {
     
        @Override
        public boolean onDrag(View v, DragEvent event) {
        		switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                	break;
                case DragEvent.ACTION_DRAG_ENTERED:
                	break;
                case DragEvent.ACTION_DRAG_EXITED:
                	break;
                case DragEvent.ACTION_DROP:
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
               
             }
             return true;
        }
    }
    
    



}
