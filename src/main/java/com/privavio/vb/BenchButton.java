package com.privavio.vb;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Date;

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
///
///  Extends AutoResizeTextView.. A button that represents a bench spot, with corresponding player assigned
///
///     joiner=>   the initializing player object for this spot (null for an empty spot)
///
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

public class BenchButton extends AutoResizeTextView
{
    private final DataPlayer thePlayer;  // The player for this spot
    private final FragmentStats theSF;
    private final Context theContext;
    private long touchStartTime = 0;
    private boolean doDrag = true;  // the default behavior is for the button to be draggable

    public DataPlayer getPlayer() { return this.thePlayer; }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //// Constructor
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public BenchButton(final Context context, final FragmentStats sf, final DataPlayer joiner, int textsize)
    {
        super(context);

        // joiner can be null: if that is the case, the button is created invisible

        theContext = context; // cache for later use
        thePlayer  = joiner;
        theSF      = sf;

        // Common button settings here

        this.setTextSize(textsize);
        this.setIncludeFontPadding(false); // prevent custom font padding that forces text down
        // Relative padding is set as well on API 17 and later, where start/end padding can
        // override left/right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { this.setPaddingRelative(0, 0, 0, 0);} // and the new style
        this.setPadding(0,0,0,0);
        this.setLineSpacing(0f,0.75f);

        // cap the size of these buttons so they dont run off the screen
        LinearLayout.LayoutParams bLayout = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1.0f);
        bLayout.setMargins(3,2,3,2);
        this.setLayoutParams(bLayout);
        this.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);

        // Listeners

        this.switchDrag(true); // default is to enable drag

        this.setOnTouchListener(new MyTouchListener());   // Start drag
        this.setOnDragListener(new ChoiceDragListener()); // On drop

        // Must follow the assignment of thePlayer, since the color is picked from the player's
        // role.
        this.setBackground();
        // An empty spot keeps its layout weight while hidden, so the remaining buttons do not
        // shift to fill the gap.
        if (joiner == null) { this.setVisibility(View.INVISIBLE); }
        else                { this.setVisibility(View.VISIBLE); this.setText(joiner.getDisplayName()); }

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Colors the button by the player's role (empty spot, libero, setter or the player's own color)
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void setBackground()
    {
        int theColor;

        // An empty spot uses the position color; libero is checked before setter, so a player
        // flagged as both shows the libero color.
        if (thePlayer==null) { theColor = DataColors.getInstance().getAColor("POSITION_COLOR").getColor(); }
        else if (this.thePlayer.isLibero())  { theColor = DataColors.getInstance().getAColor("LIBERO_COLOR").getColor(); }
        else if (this.thePlayer.isSetter())  { theColor = DataColors.getInstance().getAColor("SETTER_COLOR").getColor(); }
        else                                 { theColor = thePlayer.getColor(); }

        this.setBackgroundColor(theColor);
        // Text color is derived from the background so the label stays readable on any role color.
        this.setTextColor(FragmentStats.getTextColor(theColor));

    }

    public String toString()
    {
        if (thePlayer != null)
        { return "BUTTON"+":"+thePlayer.toString(); }  // for test/error tracing purposes
        else
        { return "BUTTON";  }
    }

    //
    //  switchDrag(true/false) turns drag on or off at will
    //

    public void switchDrag(Boolean what) { doDrag = what; }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Listener for touches on the bench buttons.
    ///     Starts a drag when dragging is on, otherwise handles the tap directly
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private final class MyTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            {
                Log.i(MainActivity.APP_NAME, "Action down" + BenchButton.this + "  " + view);
                if (doDrag)
                {
                    // An empty plain-text clip; the payload travels only through the local state,
                    // not the clip data.
                    ClipData data = ClipData.newPlainText("", "");
                    View.DragShadowBuilder dsb = new View.DragShadowBuilder(view);
                    // The view is passed as local state so the drop handler can cast it back to
                    // BenchButton and tell whether it landed on itself.
                    view.startDrag(data, dsb, view, 0);
                }
                else
                {
                    // Only reacts when the touched view is this button itself; other views sharing
                    // the listener fall through with no action.
                    if (view == BenchButton.this)
                    {
                        Log.i(MainActivity.APP_NAME, "Action down here");
                        long benchButtonTouchTime = new Date().getTime();
                        // A second down within 500 ms of the last touch event opens the person
                        // popup. doubleTouchSub below is still called on every down in this
                        // branch, double or single.
                        if (benchButtonTouchTime - touchStartTime < 500)  { theSF.doPersonPopup(BenchButton.this,thePlayer); }
                        theSF.doubleTouchSub(thePlayer,BenchButton.this);
                    }
                }
            }
            // Runs for every touch action, not only ACTION_DOWN, so after a press this holds the
            // time of the latest event, usually the UP. The next down measures its 500 ms gap from
            // the previous release.
            touchStartTime = new Date().getTime();
            // Always consumes the event, so no click or long-click listeners on this view ever
            // fire.
            return true;
        }
    } // end of  onTouch routine

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////   Drag listener for the drag/drops
    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    private class ChoiceDragListener implements View.OnDragListener
    {
        @Override
        public boolean onDrag(View v, DragEvent e)
        {
            // Only warns; drag handling continues even when the match is over, and the warning can
            // repeat for every drag event delivered.
            if (DataMatch.getInstance().getMatchOver()) { FragmentStats.warnMatchEnded(theContext); };

            switch (e.getAction())
            {
                case DragEvent.ACTION_DROP:
                    // Gets a reference to the dragged button
                    BenchButton dragButton = (BenchButton) e.getLocalState();
                    // Only a drop on the same button is handled here; a drop from or onto another
                    // view is ignored. A non-BenchButton local state would throw on the cast
                    // above.
                    if (dragButton != null && v == dragButton) // Dropped on itself: quick touch or long press
                    {
                        long benchButtonTouchTime = new Date().getTime();
                        // Compares against the last touch time, which was set at ACTION_DOWN when
                        // the drag began. A drop within 500 ms counts as a quick touch and a
                        // longer hold as a long press.
                        if (benchButtonTouchTime - touchStartTime < 500)
                        {
                            theSF.doubleTouchSub(thePlayer,dragButton);
                        }
                        else
                        {
                            theSF.doPersonPopup(dragButton, thePlayer);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning true for every action, including DRAG_STARTED, keeps this view receiving
            // the rest of the drag events, so a later drop reaches it.
            return true;
        }
    }

}
