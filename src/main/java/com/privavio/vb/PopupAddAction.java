/*
 * Lets the user add one scored action by hand: three side-by-side lists choose a player, an action
 * and a value, and a button commits the choice. Each list keeps its choice in an int field that
 * holds an index into its backing list, and that list's adapter paints the row at that index
 * green. Tapping an action refills the value list with the range that action allows. Commit builds
 * an ActionScoreItem from the three indices, adds it to the ActionTeamScore passed in, asks the
 * FragmentUndo to refresh its list and shows a toast.
 */
package com.privavio.vb;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PopupAddAction extends PopupBase {
    public final static int WIDTH = 500;
    public final static int HEIGHT = 500;
    Context theContext;
    FragmentUndo theFU;
    ActionTeamScore theAction;
    /**
     * Kept in the same order as peopleNames, so one index names the same player in both lists;
     * commit relies on this.
     */
    private ArrayList<DataPlayer> roster;
    private ArrayList<CharSequence> peopleNames;
    /**
     * fillValues refills this same object because adapterValues was built over it; a new list
     * would leave the adapter showing the old rows.
     */
    private ArrayList<CharSequence> valueNames;
    private ArrayList<CharSequence> actionNames;
    private ArrayAdapter<CharSequence> adapterPeople;
    private ArrayAdapter<CharSequence> adapterValues;
    private ArrayAdapter<CharSequence> adapterActions;
    /**
     * The selected* fields are data-list indexes, not ListView positions; click ids and adapter
     * positions both leave the header row out.
     */
    int selectedPerson;
    int selectedValue;
    int selectedAction;

    /**
     * Linear scan of ActionScoreItem.ratingItems; rating actions get a graded value range, and all
     * others get only 1.
     */
    private boolean ratingSelected( String n ) {
        for( int i=0; i<ActionScoreItem.ratingItems.length; i++ ) {
            if( n.equals( ActionScoreItem.ratingItems[i] ) ) return( true );
        }
        return( false );
    }

    /**
     * Ascending by jersey number, so jerseys 12, 3, 7 sort to 3, 7, 12; ties return 0 and, because
     * Collections.sort is stable, keep their earlier order.
     */
    public class RComparator implements Comparator<DataPlayer> {
        public int compare(DataPlayer a, DataPlayer b) {
            if (a.getJerseyNumber() < b.getJerseyNumber())
                return -1;
            else if (a.getJerseyNumber() > b.getJerseyNumber())
                return 1;
            else
                return 0;
        }
    }

    /**
     * The frame colours are set before doLayout adds children; each list then starts on its first
     * data row.
     */
    public PopupAddAction(Context context, FragmentUndo theFU, ActionTeamScore theAction ) {
        super( context );
        setup( context, Color.BLACK, Color.BLUE );

        theContext = context;
        this.theFU = theFU;
        this.theAction = theAction;
        doLayout();
        selectedPerson = 0;
        selectedAction = 0;
        selectedValue = 0;

    }

    /**
     * Sorts the list that getRoster returns in place, then rebuilds peopleNames in the same order,
     * clearing it rather than replacing it for the same adapter reason as valueNames.
     */
    private void fillRoster() {
        roster = DataMatch.getInstance().getCurrentSet().getRoster();
        Collections.sort( roster, new RComparator() );

        if( peopleNames == null ) {
            peopleNames = new ArrayList<>();
        } else {
            peopleNames.clear();
        }

        for( DataPlayer p : roster ) {
            peopleNames.add( p.toHTMLstringB() );
        }
    }

    /**
     * Fills min..max inclusive as decimal strings: (0, 3) gives "0" to "3", and (1, 1) gives just
     * "1". The selection resets to row 0 only for a non-empty range; with min > max the list is
     * empty and selectedValue is left as it was.
     */
    private void fillValues( int min, int max ) {

        if( valueNames == null ) {
            valueNames = new ArrayList<>();
        } else {
            valueNames.clear();
        }

        for( int i=min; i<=max; i++ ) {
            valueNames.add( String.format( "%d", i ) );
        }

        if( min <= max ) {
            selectedValue = 0;
        }
    }

    /**
     * Each data list is filled before its ArrayAdapter is created, because the adapter is built
     * over that list.
     */
    private void doLayout() {
        final DataLabels dl = DataLabels.getInstance();

        TextView title = new TextView( theContext );
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0 );
        llp.setMargins( 0, 0, 0, 0 );
        title.setLayoutParams(llp);
        title.setTextSize( 18 );
        title.setText( dl.getLabel( DataLabels.ADD_EXPLAIN ).getText() );
        title.setTextColor( Color.WHITE );
        addView( title );
        title.setGravity( Gravity.CENTER );

        final LinearLayout ll = new LinearLayout( theContext );
        // Height 0 with weight 10 gives the lists most of the spare height; the button's weight 1
        // takes the rest, a 10:1 split.
        llp = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0, 10 );
        llp.setMargins( 3, 2, 3, 2 );
        ll.setLayoutParams( llp );
        ll.setOrientation( LinearLayout.HORIZONTAL );
        ll.setBackgroundColor( Color.YELLOW );
        addView( ll );

        final ListView lvPeople = new ListView( theContext );
        lvPeople.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
        lvPeople.setBackgroundColor( Color.rgb( 200, 200, 200 ) );
        llp = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, 1 );
        llp.setMargins( 0, 0, 1, 0 );
        lvPeople.setLayoutParams( llp );
        lvPeople.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> adapterView, View view, int i, long l ) {
                // The header row reports an id of -1
                if( l >= 0 ) {
                    // notifyDataSetChanged redraws the rows so the green highlight follows the new
                    // index.
                    selectedPerson = (int)l;
                    adapterPeople.notifyDataSetChanged();
                }
            }
        } );
        fillRoster();
        TextView tv0 = new TextView( theContext );
        tv0.setBackgroundColor( Color.BLACK );
        tv0.setTextSize( 18 );
        tv0.setTextColor( Color.WHITE );
        tv0.setText( dl.getLabel( DataLabels.PLAYER ).getText() );
        lvPeople.addHeaderView( tv0 );
        tv0.setGravity( Gravity.CENTER );

        adapterPeople = new ArrayAdapter<CharSequence>( theContext, android.R.layout.simple_expandable_list_item_1, peopleNames ) {
            @Override
            public View getView( int position, View convertView, ViewGroup parent ) {
                View view = super.getView( position, convertView, parent );

                // position excludes the header row, so it compares directly with selectedPerson.
                if( position == selectedPerson ) {
                    view.setBackgroundColor( Color.GREEN );
                } else {
                    view.setBackgroundColor( Color.rgb( 200, 200, 200 ) );
                }

                return view;
            }};

        lvPeople.setAdapter( adapterPeople );
        ll.addView( lvPeople );

        final ListView lvActions = new ListView( theContext );
        lvActions.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
        lvActions.setBackgroundColor( Color.rgb( 175, 175, 175 ) );
        llp = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, 1 );
        llp.setMargins( 1,0,1,0 );
        lvActions.setLayoutParams( llp );
        lvActions.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> adapterView, View view, int i, long l ) {
                // Ids below 0 belong to the header row, as in the other two lists.
                if (l >= 0) {
                    selectedAction = (int) l;
                    adapterActions.notifyDataSetChanged();

                    // SERVE_RCV_SCORE offers 1 to 4 and the other rating actions 0 to 3, each
                    // preselecting its first value; a non-rating action offers only 1.
                    if (ratingSelected(actionNames.get(selectedAction).toString())) {
                        if (actionNames.get(selectedAction).equals(ActionScoreItem.SERVE_RCV_SCORE)) {
                            fillValues(1, 4);
                        } else {
                            fillValues(0, 3);
                        }
                    } else {
                        fillValues(1, 1);
                    }
                    adapterValues.notifyDataSetChanged();
                }
            }
        } );
        actionNames = ActionScoreItem.usableActions();
        TextView tv1 = new TextView( theContext );
        tv1.setBackgroundColor( Color.BLACK );
        tv1.setTextSize( 18 );
        tv1.setTextColor( Color.WHITE );
        tv1.setText( dl.getLabel( DataLabels.ACTIONS ).getText() );
        lvActions.addHeaderView( tv1 );
        tv1.setGravity( Gravity.CENTER );

        adapterActions = new ArrayAdapter<CharSequence>( theContext, android.R.layout.simple_expandable_list_item_1, actionNames ) {
            @Override
            public View getView( int position, View convertView, ViewGroup parent ) {
                View view = super.getView( position, convertView, parent );
                TextView text = view.findViewById( android.R.id.text1 );

                // The highlight is set on the row's text1 view here, while the people list colours
                // the whole row view.
                if( position == selectedAction ) {
                    text.setBackgroundColor( Color.GREEN );
                } else {
                    text.setBackgroundColor( Color.rgb( 175, 175, 175 ) );
                }

                return view;
            }};

        lvActions.setAdapter( adapterActions );
        ll.addView( lvActions );

        final ListView lvValues = new ListView( theContext );
        lvValues.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
        lvValues.setBackgroundColor( Color.rgb( 200, 200, 200 ) );
        // Weight 0.33 against 1 for each of the other lists gives the value column about 14% of
        // the width (0.33 / 2.33).
        llp = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, 0.33f );
        llp.setMargins( 1,0,0,0 );
        lvValues.setLayoutParams( llp );
        lvValues.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> adapterView, View view, int i, long l ) {
                // The header row reports an id of -1
                if( l >= 0 ) {
                    selectedValue = (int)l;
                    adapterValues.notifyDataSetChanged();
                }
            }
        } );
        // Until an action is tapped, the value list holds only "1".
        fillValues( 1, 1 );
        TextView tv2 = new TextView( theContext );
        tv2.setBackgroundColor( Color.BLACK );
        tv2.setTextSize( 18 );
        tv2.setTextColor( Color.WHITE );
        tv2.setText( dl.getLabel( DataLabels.VALUE ).getText() );
        lvValues.addHeaderView( tv2 );
        tv2.setGravity( Gravity.CENTER );

        adapterValues = new ArrayAdapter<CharSequence>( theContext, android.R.layout.simple_expandable_list_item_1, valueNames ) {
            @Override
            public View getView( int position, View convertView, ViewGroup parent ) {
                View view = super.getView( position, convertView, parent );
                TextView text = view.findViewById( android.R.id.text1 );

                if( selectedValue == position ) {
                    text.setBackgroundColor( Color.GREEN );
                } else {
                    text.setBackgroundColor( Color.rgb( 200, 200, 200 ) );
                }

                return view;
            }};

        lvValues.setAdapter( adapterValues );
        ll.addView( lvValues );

        Button btnCommit = new Button( theContext );
        btnCommit.setText( dl.getLabel( DataLabels.AADD ).getText() );
        llp = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 40, 1 );
        llp.setMargins( 5, 1, 5, 3 );
        btnCommit.setLayoutParams( llp );
        btnCommit.setBackgroundColor( Color.rgb( 150, 150, 150 ) );
        btnCommit.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // Needs non-empty roster and value lists, since get throws otherwise; the value
                // text came from "%d", so parseInt recovers the same integer.
                ActionScoreItem asi = new ActionScoreItem( roster.get( selectedPerson ), actionNames.get( selectedAction ).toString(), Integer.parseInt( valueNames.get( selectedValue ).toString() ) );
                theAction.addItem( asi );
                theFU.updateList();
                // The toast reads the added label, the player text as listed, then action=value,
                // so a value of 2 ends in "=2".
                Toast.makeText( theContext, String.format( "%s %s %s=%s", dl.getLabel( DataLabels.AADDED ).getText(), peopleNames.get( selectedPerson ).toString(), actionNames.get( selectedAction ).toString(), valueNames.get( selectedValue ).toString() ), Toast.LENGTH_LONG ).show();
            }
        } );
        addView( btnCommit );

    }
}
