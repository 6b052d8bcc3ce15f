package com.privavio.vb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

// A PositionView is the view presented for one play position (Setter, MB, etc) in StatsFragment
// Generally this will have multiple buttons, but if the data has not been entered it will look
// quite different.
public class PositionView extends LinearLayout {

    public static final ArrayList<String> fontNames = new ArrayList<>(Arrays.asList("Normal", "Bold", "Bold Italic", "Monospace",
                                                            "Mono Bold", "Serif", "Serif Bold", "Serif Italic"));
    private       JSONObject     buttonProps;      // The defined button properties

    private int     currentBackgroundColor;       // Keeps track of what it currently is
    boolean         flashNext;                    // True we are flashing to new color, else go back to current color
    private boolean redIsServing;
    private int     layoutType;                   // Indicates the type of layout to do
    private DataPosition   posD;                  // The position data that we are attached to

    private final Context        theContext;
    private final FragmentStats  theSF;           // The outer body of the panel
    private PositionView         thePV;           // Put this here so dragging and swapping can figure out which one they are...still weird

    private ScoreButton          assistButton;    // Holds the assist button, if exists "assist"
    private ArrayList<String>    serveRelatedNames;            // Names of things that are serve related
    private ArrayList<String>    serveIndependentNames;        // Names of things that ignore the serve/return rule; need to do independent of serve
    private ArrayList<ScoreButton> whiteButtons; // Holds references to whites buttons so we can increment and decrement counts, if needed

    /*****************************************************************************************************************************
     * PositionView             -- Constructor for a single position on the court
     * INPUT:  context          Context          -- The context we are working in
     * INPUT:  sf               FragmentStats    -- The real panel that hold this position
     * INPUT:  positionData     DataPosition     -- Data for the player in this position
     * INPUT:  buttonProperties JSONObject       -- The defined button properties
     *****************************************************************************************************************************/
    public PositionView(Context context, FragmentStats sf, DataPosition positionData, JSONObject buttonProperties) {
        super(context);

        theContext = context;
        theSF      = sf;
        buttonProps=buttonProperties;
        posD       = positionData;

        // I don't remember, but something wants to have an on-click listener or else bad things happen
        // Even to something as big as the background! --- I THINK THIS IS FOR TESTING
        this.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Log.i("Pos", "Click in position background");
            }
        });

        layoutType=TYPE_NORMAL;
        thePV     =this;

        JSONObject jo;  // Used below to fetch button properties

        serveRelatedNames      = new ArrayList<>();
        serveIndependentNames = new ArrayList<>();
        JSONArray names = buttonProps.names();
        for (int i=0; i<names.length(); i++) {
            try {
                jo = buttonProps.optJSONObject(names.getString(i));
                // Missing "serveRelated" counts as 0, serve related. The value 2 marks serve
                // independent, and any other value lands in neither list.
                int related = jo.optInt("serveRelated", 0); // default means depends on serve
                if (0==related) serveRelatedNames.add(names.getString(i));
                if (2==related) serveIndependentNames.add(names.getString(i));
            } catch (Exception e) {
                Log.e("EE", e.toString());
            }
        }

        // Weight 25 is meant to share the row evenly among the positions beside it.
        LayoutParams ml = new LayoutParams(0, LayoutParams.MATCH_PARENT, 25f); //TODO Eventually put weight and margins in button add params
        ml.setMargins(5, 5, 5, 5);
        this.setLayoutParams(ml);
        this.setOrientation(LinearLayout.VERTICAL);

        whiteButtons = new ArrayList<>();

        // Dropping a bench player on the position makes the substitution directly.
        this.setOnDragListener(new ChoiceDragListener()); // This will handle player drag-n-drop substitutions
        doLayout();
    }

    /**
     * Overridden to remember the color, since text contrast and the flash restore read it back.
     */
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        currentBackgroundColor=color;
    }

    public void distributeWhiteData(ArrayList<IntraPointAction> actions) {

        // This runs if we have new actions that might have occured with this player in this
        // position; BUT, if there is more than one type of white available (e.g., both overpass and kill white)
        // and more than one of those was tapped (allowed by button shape), the FIRST one
        // listed in the JSON [not first tapped] is the one that will get credited...
        // boolean gate ensures that.
        boolean already=false;
        // Only actions by the player now in this position count, compared by reference. After the
        // first matching white button is credited, later matches in the same batch are ignored.
        for (IntraPointAction act:actions ){
            if (act.getWho() == posD.getPlayer()) {
                for (ScoreButton sb:whiteButtons) {
                    // Button definitions are matched by object identity, so the action must carry
                    // the same JSONObject instance that built the button.
                    if (sb.getButtonDef()==act.getJSON() && !already) {
                            sb.incrementWhiteCount(1);
                            already=true;
                    }
                }
            }
        }
    }

    public void zeroWhiteCounters() {
        // This is to remove the white counts from screen
        for (ScoreButton sb:whiteButtons) { sb.incrementWhiteCount(-9999); }
    }

    public void setDoingSub(boolean doingSub) {
        // Sub and swap modes replace each other; turning either one off goes back to the normal
        // layout.
        layoutType =doingSub?TYPE_SUB:TYPE_NORMAL;
        doLayout();
    }

    public void setDoingSwap(boolean doingSwap) {
        layoutType =doingSwap?TYPE_SWAP:TYPE_NORMAL;
        doLayout();
    }

    public void toggleRedIsServing()  {
        redIsServing=!redIsServing;
        doLayout();
    }

    public void doLayout() {
        // The top level layout that calls a lower-level one
        whiteButtons.clear();
        assistButton = null;
        this.removeAllViews();
        switch (layoutType) {
            case TYPE_SUB: doSubLayout();
                           break;
            case TYPE_SWAP:doSwapLayout();
                           break;
            default:
                // Serve state is read from the panel on every normal layout, so the toggled value
                // from toggleRedIsServing lasts only when no panel is attached.
                if (null!=theSF) redIsServing=theSF.getIsRedTeamServing();
                           doStandardLayout();
        }
    }

    /**
     * Sub mode shows one button; tapping it takes the player out and puts in the panel's chosen
     * subber.
     */
    private void doSubLayout() {
       // This is the layout when in the "doing subs" mode
        int     sLarge;
        Button  bButton;
        LayoutParams ml;

        if (DataMatch.getInstance().getMatchOver() ) {
            FragmentStats.warnMatchEnded(theContext);
        }

        sLarge = theSF.getFontSize(16,4);

        this.setBackgroundColor(Color.YELLOW);

        bButton = new Button(theContext);
        bButton.setTextSize(sLarge);
        if (null==posD.getPlayer()) {
            Log.w("GG", "Player should never be null");
        } else {
            bButton.setText("Sub Out " + posD.getPlayer().getDisplayName());
        }
        ml = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 25f);
        ml.setMargins(5, 5, 5, 5);
        bButton.setLayoutParams(ml);
        bButton.setGravity(Gravity.CENTER);
        this.addView(bButton);
        bButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The incoming subber's playing flag is not set here, unlike the drag-and-drop
                // path.
                if (posD.getPlayer()!=null ) posD.getPlayer().setIsPlaying(false);  // Was playing, now is not
                DataPlayer theSubber = theSF.getSubber();
                DataMatch.getInstance().getCurrentSet().greenSub(posD.getPlayer(), theSubber);
                posD.setPlayer(theSubber);
                doLayout();  // Fix layout on this box and bench box
                theSF.doLayout();
                theSF.updateLittleStats();
                theSF.setDefaultAssist(); // May have moved front/back and now have a new default assist;
            }
        });
    }

    private void doSwapLayout() {
        // The position view is not normal... we need to do things with it
        int     sLarge;
        Button  bButton;
        LayoutParams ml;
        // This reads the player before the null check below, so a null player throws here.
        boolean isNoOne = posD.getPlayer().getIsNoOne();  // Were they swapped to nobody?

        sLarge = theSF.getFontSize(16,4);
        // The view chosen as first swapper gets the brighter green so it stands out from the other
        // candidates.
        if (thePV==theSF.getSwappingView()) {
            this.setBackgroundColor(Color.rgb(102, 221, 0)); // A slightly-more saturated or brighter green
        } else {
            this.setBackgroundColor(Color.rgb(102, 221, 106));
        }

        bButton = new Button(theContext);
        bButton.setTextSize(sLarge);
        if (null==posD.getPlayer()) {
            Log.w("GG", "Player should never be null");
        } else {
            if (isNoOne) {
                bButton.setText("No Swap");
            } else if (null == theSF.getSwappingView()) {
                 bButton.setText("First Swapper\n" + posD.getPlayer().getDisplayName());
                } else {
                 if (theSF.getSwappingView()==thePV) {
                     bButton.setText(posD.getPlayer().getDisplayName() + "\n\nTap again to cancel swap");
                 } else {
                     bButton.setText(posD.getPlayer().getDisplayName() + "\n\nSwap With\n" +
                             theSF.getSwappingView().getPersonInPos().getDisplayName());
                 }
            }
        }
        ml = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 25f);
        ml.setMargins(5, 5, 5, 5);
        bButton.setLayoutParams(ml);
        bButton.setGravity(Gravity.CENTER);
        this.addView(bButton);
        bButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                Log.i("AA", "Swapping " + posD.getPlayer());
                // Every tap is passed to the panel, which decides whether this starts, completes
                // or cancels a swap.
                theSF.setSwappingView(thePV);
            }
        });

        // Only allow swappers; we do want to allow libs that play back or front...
        // were only cancelling that during the point
        if (isNoOne) {
            bButton.setEnabled(false);
        } else {
            bButton.setEnabled(true);
        }
    }

    private void putButtonInRow(ArrayList<ArrayList> allButtons,int buttonRow, int offset, JSONObject jo) {
        // This inputs the button into the right listarray (buttonRow) at the right place (offset = rowloc)
        // It can be anywhere but negative; given what is coming in may not always be in position order,
        // the insertion point is found and then it is inserted into the sub-list.  I thought I was doing
        // a sort here but then it got a little tricky so now it's fixed to put something where it belongs
        try {
            // A row number outside the 100 prepared buckets throws here and is only logged, so
            // that button is dropped.
            ArrayList<JSONObject> alJO = allButtons.get(buttonRow);
            // 999 means no later rowloc was found, so the button goes on the end. Equal rowloc
            // values keep arrival order, because only a strictly larger rowloc moves the insertion
            // point.
            int insertAt=999; // We have a marker for getting onto the end of the list
            for (int i = 0; i < alJO.size(); i++) {
                if (offset < alJO.get(i).getInt("rowloc")) {
                    insertAt=i;
                    break;
                }
            }
            if (999==insertAt) {
                alJO.add(jo);
            } else {
                alJO.add(insertAt,jo);
            }

       } catch (Exception e) {
           Log.e("BBB", e.toString());
       }
    }

    private void doPlayerBackground() {
        // If the player is a libero and allowed in the back row, assign the special libero background color
        if (posD.getPlayer().isLibero() && posD.getIsAllowedToBlock()) {
            this.setBackgroundColor(DataColors.getInstance().getAColor("LIBERO_COLOR").getColor());
        } else {
            if (null!=posD.getPlayer()) {
                this.setBackgroundColor(posD.getPlayer().getColor());
            } else {
                this.setBackgroundColor(DataColors.getInstance().getAColor("POSITION_COLOR").getColor());
            }
        }
    }

    private void doStandardLayout() {
        int     sLarge;
        JSONObject jo;
        LinearLayout.LayoutParams ll;
        View textBox;
        ScoreButton sButton; // As usual, I am lazy with mask variable names


        sLarge = FragmentStats.getFontSize(12,2,(Activity)theContext);

        ArrayList<ArrayList>  allButtons = new ArrayList<>(); // The first dimension will be the row, the second will be the location order
        ArrayList<JSONObject> buttonRow;

        // Rows are bucketed by number, so "buttonrow" and a child's "row" must fall in 0..99;
        // empty buckets are skipped when the rows are built.
        for (int i=0; i<100; i++) allButtons.add(new ArrayList<JSONObject>()); // This will set up a bucket for each row and then the button loc is complete

        // Now I am going to load up all of the buttons in an array of rows
        JSONArray names = buttonProps.names();
        for (int i=0; i<names.length(); i++) {
            try {
                jo = buttonProps.optJSONObject(names.getString(i));
                // A button shows only when "appear" is always, or matches who is serving:
                // "oppserve" when red serves, "ownserve" otherwise. A missing "appear" throws and
                // the button is skipped.
                if ( ( "always".equals(jo.getString("appear")) ) ||
                        ( "oppserve".equals(jo.getString("appear"))&&redIsServing ) ||
                        ( "ownserve". equals(jo.getString("appear"))&&!redIsServing) ) {
                    // With the return-to-serve rule on and no point running, only serve-related or
                    // serve-independent buttons get past this gate.
                    if (!DataBehaviors.getInstance().getBehavior("SERVE_RETURN_RULE").getActive() || // If we are not following "return to serve" it is irrelevant if this is return time or not
                              serveRelatedNames.contains(names.getString(i))                       || // If this is a serve-related action, it is irrelevant if we are returning to serve or not
                            DataMatch.getInstance().isPointStarted()                               || // If we are running a point, it is irrelevant if it is return time or not
                           serveIndependentNames.contains(names.getString(i))) {

                        // With the after-serve rule on and a point running, serve-related buttons
                        // are hidden unless they are also listed as serve independent.
                        if (!DataBehaviors.getInstance().getBehavior("AFTER_SERVE_RETURN_RULE").getActive() || //If after serve return rule, then blockers can't do return-related stuff when serving
                            !serveRelatedNames.contains(names.getString(i))                                 || // Serving is always serve-return related, so if it isn't, don't care
                            !DataMatch.getInstance().isPointStarted()                                       || // Don't care (and it's too early anyway)
                             serveIndependentNames.contains(names.getString(i))) {

                                  // Object of contention decided it was ok to draw...
                                Boolean shouldDraw=true;
                                if (jo.optBoolean("frontOnly", false)) {
                                    // The front-only check replaces shouldDraw and the server
                                    // check can only narrow it, so the order of these two tests
                                    // matters.
                                    shouldDraw = posD.getIsAllowedToBlock(); // If it's only if front but we can't block, then it should NOT draw
                                }
                                if (jo.optBoolean("server", false)) {
                                    shouldDraw = shouldDraw && posD.getIsServer(); // Ya, another edge case where it won't work...I made blockers rotate serve if it is on!
                                }

                                if (shouldDraw) {

                                    JSONArray theChildren=jo.optJSONArray("children");
                                    // I have a button, but if it has visible children maybe
                                    // I don't show the parent so much
                                    if (null!=theChildren) {

                                        // This is the case where I really only want a button, "(opp and us) serve good/bad" as an example that can be made for any of a number of overall options ("win rally", "win set", "rotated properly")
                                        boolean showParent=false;
                                        // Children marked "separate" are placed by their own "row"
                                        // and "rowloc". Any other shown child only causes the
                                        // parent to be placed, and a parent with no shown children
                                        // is not drawn at all.
                                        for (int j = 0; j < theChildren.length(); j++) {
                                            JSONObject jsonChild = theChildren.optJSONObject(j);
                                            if (jsonChild.optBoolean("show", false)) {
                                                if (jsonChild.optBoolean("separate", false)) {
                                                    putButtonInRow(allButtons, jsonChild.getInt("row"), jsonChild.getInt("rowloc"), jsonChild);
                                                } else {
                                                    showParent = true; // A single shown child not marked "separate" makes the parent show
                                                }
                                            }
                                        }
                                        if (showParent) {
                                            putButtonInRow(allButtons, jo.getInt("buttonrow"), jo.getInt("rowloc"), jo);
                                        }
                                    } else {
                                        // As I said, it gets particular on why something appears, so I do it here instead
                                        putButtonInRow(allButtons, jo.getInt("buttonrow"), jo.getInt("rowloc"), jo);
                                    }
                                }
                        }
                    }
                }
            } catch (Exception e) {
                Log.w("ZZ", e.toString());
                e.printStackTrace();
            }
        }

        // Background is set before the text boxes are built, because their text color is chosen to
        // contrast with currentBackgroundColor.
        doPlayerBackground()  ; // Fill the entire background with colors

        // Note the structure of the top level linear layout, which has one child for each row, and arranged vertically
        //   Each row has as many children as it has columns, arranged horizontally
        for (int i=0; i<allButtons.size(); i++) {
            buttonRow=allButtons.get(i);
            if (buttonRow.size()>0) {
                float rowHeight=0;  // Need to decide height of row
                for (int j = 0; j < buttonRow.size(); j++) {
                     // Lots of potential combinations; end of day, I only want the row to be as bix as the BIGGEST button if I am taking the height at all (else if > 0)
                     // If row height is undefined, do it by weight.  If >0, it is a weight.  If it's negative, that's exact absolute height
                     float curHeight=(float)(buttonRow.get(j).optDouble("rowheight", 1)); // Default if not defined is one
                     // Row height resolves to the largest positive weight; a negative value is an
                     // absolute pixel height and wins only while no positive weight has been seen,
                     // the more negative one winning among negatives. Example: heights 1, 2 and
                     // -80 give weight 2; -80 and -120 alone give 120 px.
                     if ((curHeight<0 && (rowHeight<=0 && curHeight<rowHeight) ) || (curHeight>rowHeight) ) rowHeight=curHeight;

                }
                LinearLayout thisRow = new LinearLayout(theContext);
                thisRow.setBackgroundColor(Color.TRANSPARENT);
                // A zero or positive result is used as a layout weight with zero height; a
                // negative one is flipped to a fixed pixel height with no weight.
                if (rowHeight>=0) ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, rowHeight); // Height is weight
                  else            ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)-rowHeight, 0); // With is negative because abosulte weight
                thisRow.setLayoutParams(ll);
                thisRow.setOrientation(LinearLayout.HORIZONTAL);

                // Ok, row exists, now to fill the row with its buttons. textboxes, etc...
                for (int j=0; j<buttonRow.size(); j++) {
                    jo = buttonRow.get(j);

                    ll = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,(float)(jo.optDouble("itemwidth", 1))); // Yes, that is a double cast (grin)
                    ll.setMargins(3,3,3,3);

                    if ("picture".equals(jo.optString("type"))) {
                        textBox = new ImageView(theContext);
                        ll.setMargins(0,0,0,0);
                        textBox.setLayoutParams(ll);

                        ((ImageView) textBox).setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // Tag 99 marks a picture slot. doPlayerName fills every ImageView with the
                        // player's bitmap, whatever its tag.
                        textBox.setTag(99);  // Magic number on the index
                        textBox.setPadding(0, 0, 0, 0);  //left, top, right, bottom
                        thisRow.addView(textBox);
                    }

                    else if ("text".equals(jo.optString("type"))) { // Possibly need a "title" that is again ERRATIC in the name
                           textBox = new FontFitTextView(theContext,24);
                           Log.d("aaa", "putting text");
                           textBox.setBackgroundColor(Color.TRANSPARENT);
                           ((TextView) textBox).setTextColor(FragmentStats.getTextColor(currentBackgroundColor));
                           ll.setMargins(0,0,0,0);
                           ((TextView) textBox).setGravity(Gravity.CENTER);
                           // A "textFont" index past the end of fontNames falls back to index 0,
                           // Normal.
                           switch(fontNames.get((jo.optInt("textFont", 0)>=fontNames.size())?0:jo.optInt("textFont", 0))) {
                               case "Normal"      : ((TextView)textBox).setTypeface(null, Typeface.NORMAL); break;
                               case "Bold"        : ((TextView)textBox).setTypeface(null, Typeface.BOLD); break;
                               case "Bold Italic" : ((TextView)textBox).setTypeface(null, Typeface.BOLD_ITALIC); break ;
                               case "Monospace"   : ((TextView)textBox).setTypeface(Typeface.MONOSPACE, Typeface.NORMAL); break ;
                               case "Mono Bold"   : ((TextView)textBox).setTypeface(Typeface.MONOSPACE, Typeface.BOLD); break ;
                               case "Serif"       : ((TextView)textBox).setTypeface(Typeface.SERIF, Typeface.NORMAL); break ;
                               case "Serif Bold"  : ((TextView)textBox).setTypeface(Typeface.SERIF, Typeface.BOLD); break ;
                               case "Serif Italic": ((TextView)textBox).setTypeface(Typeface.SERIF, Typeface.ITALIC); break ;
                               default:
                                   Log.e("VBStat", "Font type defaulting to normal");
                                   ((TextView)textBox).setTypeface(null, Typeface.NORMAL);
                                   break;
                           }

                           textBox.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                               }
                           });

                           String postProcess = jo.optString("title");

                           // Tags 1 to 4 tell doPlayerName which player field to write into the
                           // box. "ID" must match case exactly, while the others ignore case.
                           if ("ID".equals(postProcess)) {
                               textBox.setTag(1);
                           } else if ("NUMBER".equalsIgnoreCase(postProcess)) {
                               textBox.setTag(2);
                           } else if ("FIRST".equalsIgnoreCase(postProcess)) {
                               textBox.setTag(3);
                           } else if ("LAST".equalsIgnoreCase(postProcess)) {
                               textBox.setTag(4);
                           } else if ("BLANK".equalsIgnoreCase(postProcess)) {
                               ((TextView)textBox).setText("");
                               ((TextView) textBox).setTextColor(Color.TRANSPARENT);
                               textBox.setVisibility(View.INVISIBLE);
                           } else {
                               ((TextView)textBox).setText(jo.optString("title"));
                           }
                           thisRow.addView(textBox,ll);
                       } else {
                               sButton = new ScoreButton(theContext,jo,posD,theSF,sLarge);
                               sButton.setLayoutParams(ll);

                               // Only buttons whose "color" is "white" can receive white counts
                               // from distributeWhiteData.
                               if ("white".equals(jo.optString("color","UNK"))) {
                                   whiteButtons.add(sButton);
                               }

                               // If several buttons score "assist", the last one built becomes the
                               // assist button.
                               if ("assist".equals(jo.optString("score","UNK"))) {
                                   assistButton=sButton;
                              }

                               thisRow.addView(sButton);
                       }

                }
                this.addView(thisRow);
            }
        }
        // Note, this is within the same path that allowed it to show up in the row...YES, this is mangle code
        doPlayerName();

    }

    private ArrayList<View> getAllChildren(View v) {
        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {

            View child = vg.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<View>();
            // The parent is added once for every child, so containers can repeat in the list.
            // Callers filter by type, so the repeats are harmless.
            viewArrayList.add(v);
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }
        return result;
    }

    public void doPlayerName() {
        // Fills the tagged text boxes and pictures with the data of the player in this position
        if (null==posD.getPlayer()) {
            Log.w("GG", "Player should never be null");
        } else {
            for (View v:getAllChildren(this)) {
                if (v instanceof ImageView) ((ImageView)v).setImageBitmap(posD.getPlayer().getBitmap((Activity)theContext));
                if (v instanceof TextView && null!=v.getTag()) {
                    TextView tv =(TextView)v;
                    boolean handled=false;
                    // Any tagged TextView must carry an Integer tag, or this cast throws. An
                    // unknown tag shows the text "AAA".
                    switch((int) v.getTag()) {
                        case 1:  tv.setText(posD.getPlayer().getDisplayName()); break;
                        case 2:  tv.setText(posD.getPlayer().getJerseyNumber() + ""); break;
                        case 3:  tv.setText(posD.getPlayer().getFirstName()); break;
                        case 4:  tv.setText(posD.getPlayer().getLastName()); break;
                        default: tv.setText("AAA");
                    }
                    int color; // The color the text has to contrast with
                    // A player who differs from the base player gets a highlight behind the text,
                    // and the text is colored to contrast with that highlight.
                    if (posD.getPlayer() != posD.getBasePlayer()) {
                        color = DataColors.getInstance().getAColor("MOVED_PLAYER_COLOR").getColor();
                        tv.setBackgroundColor(color);
                    } else {
                        color = currentBackgroundColor;
                        tv.setBackgroundColor(Color.TRANSPARENT);
                    }

                    if (null==posD.getPlayer()) {
                        tv.setTextColor(FragmentStats.getTextColor(currentBackgroundColor));
                        handled=true;
                    } else if (posD.getPlayer().isLibero()) {
                        // A libero who may block gets the libero background for the whole
                        // position, with text colored to contrast with it.
                        if (posD.getIsAllowedToBlock()) {
                            // The text would not have contrast; change the background color to acknowledge the libero
                            this.setBackgroundColor(DataColors.getInstance().getAColor("LIBERO_COLOR").getColor());
                            tv.setTextColor(FragmentStats.getTextColor(DataColors.getInstance().getAColor("LIBERO_COLOR").getColor()));
                            handled=true;
                        } else {
                            // It's safe to say it using the libero color (no background conflict)
                            tv.setTextColor(DataColors.getInstance().getAColor("LIBERO_COLOR").getColor());
                            handled=true;
                        }
                    } else if (posD.getPlayer().isSetter()) {
                        tv.setTextColor(DataColors.getInstance().getAColor("SETTER_COLOR").getColor());
                        handled=true;
                    }
                    if (!handled) { tv.setTextColor(FragmentStats.getTextColor(color)); }
                }
            }
        }
    }

    public void putDefaultAssist() {
        // Sets the assist button as the default
        if (null != assistButton) assistButton.setDefaultAssist();
    }

    public void clearDefaultAssist() {
        // Sets the assist button as not the default
        if (null != assistButton) assistButton.clearDefaultAssist();
    }

    public boolean hasDefaultAssist() {
        // Returns the flag saying if the assist button, if any, is marked as a default
        if ((null != assistButton) && (assistButton.isDefaultAssist())) { return true; }
        return false;
    }

    public DataPlayer getPersonInPos() {
        // Show return the data player in the position (can be null if there is nobody!)
        return posD.getPlayer();
    }

    public DataPosition getPositionData() { return posD; }

    public void setPersonInPos(DataPlayer who)  { posD.setPlayer(who); }

    public boolean isServer() { return posD.getIsServer(); } // Is this player allowed to serve?
    public boolean isBlocker() { return posD.getIsAllowedToBlock(); }  // Is this player allowed to BLOCK?

    public void flashBackgroundColor(int flashColor, long duration, long flashCount) {
        // Don't make both x0 durations the same...whichever is last will dominate (use differing by 1 ms) -- actually, that will fail a lot more...

        Drawable bkg = this.getBackground();
        // This local shadows the field and snapshots the color at call time, so flashes and the
        // final restore return to that color.
        final int currentBackgroundColor;
        if (bkg instanceof ColorDrawable) {
            currentBackgroundColor = ((ColorDrawable) bkg).getColor();
        } else {
            currentBackgroundColor = Color.TRANSPARENT;
        }

        final Handler handler   = new Handler();

        flashNext=true;

        // Callbacks are posted every flashCount ms from 1 up to duration, and each one alternates
        // between the flash color and the original. Example: duration 1000 and flashCount 250 post
        // callbacks at 1, 251, 501 and 751 ms.
        for (long i=1; i<duration; i+=flashCount) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBackgroundColor((flashNext)?flashColor:currentBackgroundColor);
                    flashNext=!flashNext;
                }
            }, i);
        }

        // This final restore at exactly duration ms leaves the original color showing, whatever
        // parity the toggles ended on.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setBackgroundColor(currentBackgroundColor);
            }
        }, duration);
    }

    private class ChoiceDragListener implements OnDragListener {
        // Manages the locations where a bench player may be dropped onto a position (adds potential sub)
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // No action necessary
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    v.setBackgroundColor(Color.YELLOW);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    doPlayerBackground();
                    break;
                case DragEvent.ACTION_DROP:
                    // The drag's local state must be a BenchButton, or this cast throws.
                    BenchButton pick = (BenchButton) event.getLocalState();
                    doPlayerBackground();
                    if (null!=pick) {
                        // Just swap out who is in the position, removing if needed
                        if (posD.getPlayer() != null) {
                            posD.getPlayer().setIsPlaying(false);
                        }
                        DataPlayer newDude = pick.getPlayer();   // This is who I dropped on the position
                        // The sub is recorded with the outgoing player before the position is
                        // overwritten.
                        DataMatch.getInstance().getCurrentSet().greenSub(posD.getPlayer(), newDude); // Capture the sub as a possible undo
                        newDude.setIsPlaying(true);
                        posD.setPlayer(newDude);
                        theSF.subbingSwitch(false);
                        doLayout();  // Fix layout on this box and bench box
                        theSF.updateLittleStats();
                        theSF.setDefaultAssist(); // May have moved front/back and now have a new default assist;
                        theSF.reLayBench();
                    }
                // A drop falls through into this case, which does nothing further.
                case DragEvent.ACTION_DRAG_ENDED:
                    // No action necessary
                    break;
            }
            // Returning true for every event keeps this view receiving the whole drag sequence,
            // including the drop.
            return true;
        }
    }

    final static int TYPE_NORMAL       =0;
    final static int TYPE_SUB          =10; // This is when I am replacing with possible sub
    final static int TYPE_SWAP         =100;

}
