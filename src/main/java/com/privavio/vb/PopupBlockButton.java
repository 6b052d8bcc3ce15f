/*
 * Shows the current blockers as a multiple-choice list with the given player preselected. On
 * Commit it logs one intra-point action per checked player, records the point with
 * recordPoint(false) and closes the popup. Actions logged in one commit are chained, each carrying
 * the ID of the one logged just before it.
 */
package com.privavio.vb;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class PopupBlockButton extends PopupBase {
    public final static int WIDTH = 250;
    public final static int HEIGHT = 50;

    final ScoreButton theSB;
    final JSONObject theButtonDef;
    final DataPlayer thePlayer;
    final FragmentStats theSF;
    final ArrayList<DataPlayer> blockers;
    ListView mLV;

    public PopupBlockButton(Context context, ScoreButton theSB, JSONObject buttonDef, final DataPlayer player, final FragmentStats theSF ) {
        super( context );
        this.theSB = theSB;
        theButtonDef = buttonDef;
        thePlayer = player;
        this.theSF = theSF;
        setup( context, Color.GREEN, Color.BLACK );
        blockers = theSF.getBlockers();
        ArrayList< String > labelArray = new ArrayList<>();
        int cnt = 0;
        // List positions are 1-based because the header takes position 0. If player is not among
        // the blockers (compared by reference), the first blocker row stays preselected. For
        // example, blockers A, B, C with player B give selected = 2.
        int selected = 1;
        for( DataPlayer p : blockers ) {
            cnt++;
            labelArray.add( p.getDisplayName() );
            if( p == player ) selected = cnt;
        }

        //create an ArrayAdapter from the String Array
        ArrayAdapter< String > dataAdapter = new ArrayAdapter<>( context, android.R.layout.simple_list_item_multiple_choice, labelArray );
        mLV = new ListView( context );
        mLV.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE );
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, labelArray.size() );
        mLV.setLayoutParams( lp );
        TextView hdr = new TextView( context );
        hdr.setGravity( Gravity.CENTER );
        hdr.setText( "Block\nTap in rows for players sharing credit for the block\nWhen correct, hit \"Commit\"" );
        mLV.addHeaderView( hdr );

        Button btnCommit = new Button( context );
        btnCommit.setText( "Commit" );
        mLV.addFooterView( btnCommit );
        btnCommit.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View view ) {
                SparseBooleanArray checked = mLV.getCheckedItemPositions();
                // getCount includes the header and the footer, so the loop bounds below cover
                // every row; both loops start at 1, past the header, which a tap can check too.
                int slen = mLV.getCount();
                int count = 0;

                // Count the checked items
                for( int i = 1; i < slen; i++ ) {
                    if( checked.get( i ) ) count++;
                }

                // Exactly one checked player is a solo block; any other count, including zero,
                // uses BLOCK_SHARED, though with zero checked no action is logged and the point is
                // still recorded.
                String action = ActionScoreItem.BLOCK_SHARED;

                if( count == 1 ) {
                    action = ActionScoreItem.BLOCK;
                }

                IntraPointAction ipa;
                String priorID = null;

                //Add the checked items
                for( int i = 1; i < slen; i++ )
                    if( checked.get( i ) ) {
                        // Position i maps to blockers index i - 1, past the header. With A and C
                        // checked, A's action gets priorID null and C's gets A's ID.
                        ipa = new IntraPointAction( blockers.get( i - 1 ), action, theButtonDef, 1.0f, priorID );
                        priorID = ipa.getID();
                        DataMatch.getInstance().addIntraPointAction( ipa );
                    }
                // The point is recorded after all block actions are logged, with false passed
                // whatever was checked.
                theSF.recordPoint(false);
                theSB.dismissPopup();
            }
        } );

        //attaching data adapter to the list
        mLV.setAdapter( dataAdapter );
        mLV.setItemChecked( selected, true );
        addView( mLV );
    }
}
