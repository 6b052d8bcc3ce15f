/*
 * Shows a menu of match commands as a single list under a title; a tap closes the popup and runs
 * the matching FragmentStats command. Rows are built from DataLabels texts in a fixed order, with
 * one row depending on the save state and one on a behaviour flag. A tap is dispatched by
 * comparing the tapped row's text with each label's text, not by position.
 */
package com.privavio.vb;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class PopupBottomButtonsMenu extends PopupBase {
    public final static int WIDTH = 350;
    public final static int HEIGHT = 500;

    public PopupBottomButtonsMenu( Context context, final FragmentStats theFS ) {
        super( context );
        setup( context, Color.GREEN, Color.BLACK );

        final DataLabels dl = DataLabels.getInstance();
        final DataMatch match = DataMatch.getInstance();
        // Final so the click listener can read it. It is also the adapter's data, so the row id l
        // in the listener indexes it directly, since this list has no header.
        final ArrayList< String > labelArray = new ArrayList<>();

        // SSAVE shows when the match is already saved and NEEDS_SAVING when it is not. Only
        // NEEDS_SAVING matches in the handler, so the saved-state entry does nothing when tapped.
        labelArray.add( dl.getLabel( match.getIsSaved() ? DataLabels.SSAVE : DataLabels.NEEDS_SAVING ).getText() );

        labelArray.add( DataLabels.getInstance().getLabel( DataLabels.END_MATCH ).getText() );

        labelArray.add( DataLabels.getInstance().getLabel( DataLabels.END_SET ).getText() );

        labelArray.add( DataLabels.getInstance().getLabel( DataLabels.CLEAR_NON_SCORE ).getText() );

        labelArray.add( DataLabels.getInstance().getLabel( DataLabels.UNDOO ).getText() );

        labelArray.add( DataLabels.getInstance().getLabel( DataLabels.SWAP_SERVE ).getText() );

        labelArray.add( DataLabels.getInstance().getLabel( DataLabels.CLEAR_PLAYERS ).getText() );

        labelArray.add( DataLabels.getInstance().getLabel( DataLabels.ROTATE ).getText() );

        labelArray.add( DataLabels.getInstance().getLabel( DataLabels.TAKE_NOTES ).getText() );

        DataBehaviors behaviors = DataBehaviors.getInstance();
        // The bench entry (SHOW_BENCH) is added only while HIDE_BENCH_RULE is active. This shifts
        // the positions of later rows, which is why dispatch uses text.
        if( behaviors.getBehavior( "HIDE_BENCH_RULE" ).getActive() ) {
            labelArray.add( DataLabels.getInstance().getLabel( DataLabels.SHOW_BENCH ).getText() );
        }

        labelArray.add( DataLabels.getInstance().getLabel( DataLabels.SWAP_PLAYERS ).getText() );

        TextView title = new TextView( context );
        title.setGravity( Gravity.CENTER );
        title.setText( DataLabels.getInstance().getLabel( DataLabels.ACTIONS ).getText() );
        title.setTextSize( 24 );
        title.setBackgroundColor( Color.TRANSPARENT );
        // Density converts dp to pixels: on a density-2.0 screen the title is 60 pixels tall, and
        // at 1.5 it is 45.
        final float scale = getResources().getDisplayMetrics().density;
        int h = (int)(30 * scale);  // convert 30dp to pixels;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, h, 0 );
        title.setLayoutParams( lp );
        addView( title );

        ListView lv = new ListView( context );
        lv.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
        lv.setBackgroundColor( Color.rgb( 200, 230, 200 ) );
        // Height 0 with weight 10 gives the list all the height left after the fixed-height title,
        // whose weight is 0.
        lp = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0, 10 );
        lp.setMargins( 10, 3, 10, 10 );
        lv.setLayoutParams( lp );
        lv.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> adapterView, View view, int i, long l ) {
                // Non-negative ids are row indexes; a header row would report -1, though none is
                // added here.
                if( l >= 0 ) {
                    String itemSelected = labelArray.get( (int) l );

                    // The popup is dismissed for every tapped row before dispatch, including the
                    // saved-state row and any text that matches no branch.
                    theFS.dismissPopup();

                    // Branches are tested in order and the first label whose text equals the row
                    // wins, so if two labels ever share a text, only the earlier command can run.
                    if( itemSelected.equals( dl.getLabel( DataLabels.NEEDS_SAVING ).getText() ) ) {
                        theFS.doSave();
                    } else if( itemSelected.equals( dl.getLabel( DataLabels.END_MATCH ).getText() ) ) {
                        theFS.doEndMatch();
                    } else if( itemSelected.equals( DataLabels.getInstance().getLabel( DataLabels.END_SET ).getText() ) ) {
                        theFS.doEndSet();
                    } else if( itemSelected.equals( DataLabels.getInstance().getLabel( DataLabels.CLEAR_NON_SCORE ).getText() ) ) {
                        theFS.clearIPA();
                    } else if( itemSelected.equals( DataLabels.getInstance().getLabel( DataLabels.UNDOO ).getText() ) ) {
                        theFS.doPointUndo();
                    } else if( itemSelected.equals( DataLabels.getInstance().getLabel( DataLabels.SWAP_SERVE ).getText() ) ) {
                        theFS.doSwapServe();
                    } else if( itemSelected.equals( DataLabels.getInstance().getLabel( DataLabels.CLEAR_PLAYERS ).getText() ) ) {
                        theFS.doClearPlayers();
                    } else if( itemSelected.equals( DataLabels.getInstance().getLabel( DataLabels.ROTATE ).getText() ) ) {
                        theFS.doRotate( true );
                    } else if( itemSelected.equals( DataLabels.getInstance().getLabel( DataLabels.TAKE_NOTES ).getText() ) ) {
                        theFS.doNotePopup();
                    } else if( itemSelected.equals( DataLabels.getInstance().getLabel( DataLabels.SHOW_BENCH ).getText() ) ) {
                        // Reachable only when the bench row was added above.
                        theFS.showHideBench();
                    } else if( itemSelected.equals( DataLabels.getInstance().getLabel( DataLabels.SWAP_PLAYERS ).getText() ) ) {
                        theFS.doStartPlayerSwap();
                    }
                }
            }
        } );

        ArrayAdapter< String > listAdapter = new ArrayAdapter< String >( context, android.R.layout.simple_expandable_list_item_1, labelArray ) {
        };

        lv.setAdapter( listAdapter );
        addView( lv );

    }

}
