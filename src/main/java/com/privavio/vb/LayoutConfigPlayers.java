/*
 * Shows the current set's roster as a sortable list in a settings panel, with a header of tappable
 * column titles and buttons to save the roster or add a player. doLayout builds every view, and
 * fillRoster copies the current set's roster into the local list and sorts it with RComparator.
 * The comparer field sets the sort key and direction, and each column-header tap changes it.
 * Tapping a player row or the add button opens a PopupEditPerson in a PopupWindow through doPopup,
 * with this object passed in as theMe. dismissPopup closes that window, then reloads and re-sorts
 * the list, so doPopup must have run first.
 */
package com.privavio.vb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

//==============================
//PLAYER config
//==============================              
public class LayoutConfigPlayers extends LayoutSubSettings implements PopupDismisserWithPhotos
{
    /**
     * Screen density, used to turn dp sizes into pixels: a 50 dp row on a density of 2.0 is 100 px
     * tall.
     */
    float scaleFactor;
    /**
     * Sort selector: 1 to 5 pick jersey number, last name, first name, libero and setter, a
     * negative value reverses the order, and any other value falls back to ascending jersey
     * number; the starting value 1 gives ascending jersey numbers.
     */
    int comparer = 1;
    
    /**
     * Receives the photo requests that doPhotoIntent forwards.
     */
    FragmentSettings theFS;

    /**
     * The most recently opened popup; each doPopup replaces it, and dismissPopup closes only this
     * one.
     */
    public PopupWindow mPW;
    Context theContext;
    /**
     * The same object as this, kept so the anonymous listeners can pass the panel to
     * PopupEditPerson.
     */
    LayoutConfigPlayers theMe;

    private ListView theLv;
    private ArrayAdapter<DataPlayer> adapter;
    /**
     * Local sorted copy of the set's roster that backs the adapter; the adapter keeps this exact
     * list object, so it must be refilled in place and never replaced.
     */
    ArrayList <DataPlayer> roster;

    /**
     * Stores the context, owner fragment and density only; no views exist until doLayout runs.
     */
    public LayoutConfigPlayers(Context context, FragmentSettings fs)
    {
        super(context);
        theContext = context;
        this.theMe = this;          
        theFS = fs;
        
        scaleFactor = getResources().getDisplayMetrics().density;          
    }    
    
    @Override
    public void dismissPopup()
    {
        // The popup is closed before the list is reloaded, so edits made in it show up on return.
        mPW.dismiss();
        fillRoster();
        adapter.notifyDataSetChanged();  
    }

    //----------------------------------------------------
    private void fillRoster()
    {
        // The list is created once and then cleared and refilled, because a new list would leave
        // the adapter still showing the old one.
        if (roster == null)
        {
            roster = new ArrayList<DataPlayer>();
        }

        else
        {
            roster.clear();
        }

        // addAll copies the element references, so sorting here reorders only this local list and
        // not the set's own roster.
        roster.addAll(DataMatch.getInstance().getCurrentSet().getRoster());
        Collections.sort(roster, new RComparator());
        // On the first call from doLayout the adapter does not exist yet, so there is nothing to
        // refresh.
        if (adapter != null)            
        {
            adapter.notifyDataSetChanged();      
        }
    }

    //-------------------------------------------------------
    public void doPopup(View v, int width, int height)
    {
        mPW = new PopupWindow(theContext);
        mPW.setContentView(v);
        // Width and height arrive in dp and are scaled by density and then truncated: 300 dp at
        // density 1.5 becomes 450 px.
        mPW.setHeight((int) (height * getResources().getDisplayMetrics().density));
        mPW.setWidth((int) (width * getResources().getDisplayMetrics().density));

        // Focusable lets the popup's own fields receive key input rather than the list behind it.
        mPW.setFocusable(true);
        mPW.setOutsideTouchable(true);


//Setup borders**************
        GradientDrawable gd = new GradientDrawable();

        gd.setShape(GradientDrawable.RECTANGLE);
        // A 5 px black outline around a fill in the current set's green color.
        gd.setStroke(5, 0xff000000);
        gd.setColor(DataMatch.getInstance().getCurrentSet().getGreenColor());

        mPW.setBackgroundDrawable(gd);

        // These settings ask for the soft keyboard to show and let the popup sit alongside it.
        // They are read when the popup is shown, so they come first.
        mPW.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mPW.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // theLv serves only as the anchor for the window, so doLayout must already have created
        // it; CENTER with zero offsets places the popup in the middle of the window.
        mPW.showAtLocation(theLv, Gravity.CENTER, 0, 0);
    }

    //----------------------------------------------------
    @Override
    public void doLayout()
    {
        this.setBackgroundColor(DataMatch.getInstance().getCurrentSet().getGreenColor());

        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0));
        this.setOrientation(LinearLayout.VERTICAL);

        setBackgroundColor(FragmentSettings.BGCOLOR);

//Player management/////////////////////////////////////////////////////////////////////
        theLv = new ListView(theContext);
        theLv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        theLv.setBackgroundColor(Color.rgb(200, 200, 200));
        // Zero height with weight 10 makes the list take all the vertical space left over by the
        // fixed 50 dp button bar, whose weight is 0.
        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 10);
        params.setMargins(10, 3, 10, 3);      
        theLv.setLayoutParams(params);

        theLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long ID)
            {
            	Log.i("CLK", "  "+position+"  "+ID+" "+theLv.getHeaderViewsCount());
                // With two header rows, ListView reports a header tap with ID -1 and a player tap
                // with ID equal to its roster index. Tapping the first player gives position 2 and
                // ID 0, so roster.get(0) is used and header taps are ignored.
                if(ID>=0)
                {
                    // Passing the tapped player opens the popup to edit that person, unlike the
                    // add button, which passes none.
                    LayoutConfigPlayers.this.doPopup(new PopupEditPerson(theContext, theMe,roster.get((int)ID)),  (int) PopupEditPerson.getPopupWidth(theContext), (int) PopupEditPerson.getPopupHeight(theContext));
                }
            }
        });

        // Runs before the adapter is built, so roster is non-null when the adapter takes hold of
        // it.
        fillRoster();

//***************
        TextView tv = new TextView(theContext);
        tv.setBackgroundColor(Color.rgb(150, 150, 150));
        tv.setTextSize(18);
        tv.setText(Html.fromHtml("<b>Current Players</b><br>Tap in row to edit --- Tap on header to sort"));
        // Both header rows are added before setAdapter is called, which older Android versions
        // require.
        theLv.addHeaderView(tv);

        tv.setGravity(Gravity.CENTER);

//***************
        LinearLayout ll = new LinearLayout(theContext);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setBackgroundColor(Color.DKGRAY);
        // Only the top and bottom get padding, 5 dp each.
        ll.setPadding((int) (0*scaleFactor), (int) (5*scaleFactor), (int) (0*scaleFactor), (int) (5*scaleFactor));
        
        tv = new TextView(theContext);
        tv.setGravity(Gravity.CENTER);
        tv.setText("Number");
        tv.setTextColor(Color.WHITE);
        tv.setTypeface(null, Typeface.BOLD);
        // The column weights 1.3, 3, 3, 1 and 1, with a spacer between each pair, match the cell
        // weights in getView, so the titles line up over the row cells.
        ll.addView(tv, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.3f));
        tv.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Tapping the active column again flips its sign, and tapping another column
                // starts that one ascending. From 1, a Number tap gives -1 (jersey descending),
                // then a Last Name tap gives 2. Collections.sort is stable, so players with equal
                // keys keep the order they had on screen.
                if (comparer == 1)
                {
                    comparer = -1;
                }
                else
                {
                    comparer = 1;
                }
                Collections.sort(roster, new RComparator());
                adapter.notifyDataSetChanged();
            }
        });
        
        ll.addView(FragmentFile.spacerView(theContext, ll, LayoutParams.MATCH_PARENT,Color.WHITE));

        tv = new TextView(theContext);
        tv.setGravity(Gravity.CENTER);
        tv.setText("Last Name");
        tv.setTextColor(Color.WHITE);
        tv.setTypeface(null, Typeface.BOLD);
        ll.addView(tv, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3.0f));
        tv.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (comparer == 2)
                {
                    comparer = -2;
                }
                else
                {
                    comparer = 2;
                }
                Collections.sort(roster, new RComparator());
                adapter.notifyDataSetChanged();
            }
        });
        
        ll.addView(FragmentFile.spacerView(theContext, ll, LayoutParams.MATCH_PARENT,Color.WHITE));

        tv = new TextView(theContext);
        tv.setGravity(Gravity.CENTER);
        tv.setText("First Name");
        tv.setTextColor(Color.WHITE);
        tv.setTypeface(null, Typeface.BOLD);
        
        ll.addView(tv, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3.0f));
        tv.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (comparer == 3)
                {
                	comparer = -3;
                }
                else
                {
                	comparer = 3;
                }
                Collections.sort(roster, new RComparator());
                adapter.notifyDataSetChanged();
            }
        });
        
        ll.addView(FragmentFile.spacerView(theContext, ll, LayoutParams.MATCH_PARENT,Color.WHITE));

        tv = new TextView(theContext);
        tv.setGravity(Gravity.CENTER);
        tv.setText("Libero");
        tv.setTextColor(Color.WHITE);
        tv.setTypeface(null, Typeface.BOLD);
        // The Libero and Setter titles get a fixed 40 dp height, while the other titles wrap their
        // text.
        ll.addView(tv, new LinearLayout.LayoutParams(0, (int) (40*scaleFactor), 1));
        tv.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (comparer == 4)
                {
                	comparer = -4;
                }
                else
                {
                	comparer = 4;
                }
                Collections.sort(roster, new RComparator());
                adapter.notifyDataSetChanged();
            }
        });
        
        ll.addView(FragmentFile.spacerView(theContext, ll, LayoutParams.MATCH_PARENT,Color.WHITE));

        tv = new TextView(theContext);
        tv.setGravity(Gravity.CENTER);
        tv.setText("Setter");
        tv.setTextColor(Color.WHITE);
        tv.setTypeface(null, Typeface.BOLD);
        ll.addView(tv, new LinearLayout.LayoutParams(0, (int) (40*scaleFactor), 1));
        tv.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (comparer == 5)
                {
                	comparer = -5;
                }
                else
                {
                	comparer = 5;
                }
                Collections.sort(roster, new RComparator());
                adapter.notifyDataSetChanged();
            }
        });

        // The column titles become the second header row, below the instructions text.
        theLv.addHeaderView(ll);

//***************
        adapter = new ArrayAdapter<DataPlayer>(theContext, R.layout.filelistlayout, roster)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // create a new view of my layout and inflate it in the row
                if (convertView == null)
                {
                    LayoutInflater inflater = (LayoutInflater) theContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.filelistlayout, null);
                }

                convertView.setPadding((int) (0*scaleFactor), (int) (2*scaleFactor), (int) (0*scaleFactor), (int) (2*scaleFactor));

                LinearLayout row = (LinearLayout) convertView;
                row.setOrientation(LinearLayout.VERTICAL);

                // A recycled convertView still holds the previous row's cells, so without this the
                // rows would keep adding cells.
                row.removeAllViews();
                // Each row is a fixed 50 dp tall, and its single horizontal child fills it through
                // weight 1.
                row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (50*scaleFactor)));

                LinearLayout ll = new LinearLayout(theContext);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
                row.addView(ll);

                DataPlayer p = getItem(position);            
               
                // The setter color is checked first, so a player marked as both setter and libero
                // gets the setter color.
                if(p.isSetter())
                {
                	row.setBackgroundColor(DataColors.getInstance().getAColor("SETTER_COLOR").getColor());
                }
                else if(p.isLibero())
                {
                	row.setBackgroundColor(DataColors.getInstance().getAColor("LIBERO_COLOR").getColor());
                }
                else
                {
                	// Players with neither role use their own stored color.
                	row.setBackgroundColor(p.getColor());
                }
                    
                TextView tv = new TextView(theContext);                

                tv.setGravity(Gravity.CENTER);
                tv.setText(p.getJerseyNumberAsString());
                // The 1.3 weight matches the Number title weight so the cell sits under its
                // column.
                ll.addView(tv, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.3f));
                
                ll.addView(FragmentFile.spacerView(theContext, ll, LayoutParams.MATCH_PARENT,Color.BLACK));

                tv = new TextView(theContext);                

                tv.setGravity(Gravity.CENTER);
                tv.setText(p.getLastName());
                ll.addView(tv, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 3));
                
                ll.addView(FragmentFile.spacerView(theContext, ll, LayoutParams.MATCH_PARENT,Color.BLACK));

                tv = new TextView(theContext);                

                tv.setGravity(Gravity.CENTER);
                tv.setText(p.getFirstName());
                ll.addView(tv, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 3));
                
                ll.addView(FragmentFile.spacerView(theContext, ll, LayoutParams.MATCH_PARENT,Color.BLACK));

                tv = new TextView(theContext);                

                tv.setGravity(Gravity.CENTER);
                tv.setText(p.isLibero()?"Yes":"No");
                ll.addView(tv, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                
                ll.addView(FragmentFile.spacerView(theContext, ll, LayoutParams.MATCH_PARENT,Color.BLACK));

                tv = new TextView(theContext);                

                tv.setGravity(Gravity.CENTER);
                tv.setText(p.isSetter()?"Yes":"No");
                ll.addView(tv, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                
                return (convertView);
            }
        };

        theLv.setAdapter(adapter);

        this.addView(theLv);
//***************
        LinearLayout buttonBar = new LinearLayout(theContext);
        // A fixed 50 dp height with weight 0 keeps the bar at the bottom, below the weighted list.
        final LayoutParams paramz = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (50*scaleFactor), 0);
        paramz.setMargins(0, 0, 0, 0);
        buttonBar.setLayoutParams(paramz);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(buttonBar);

        Button button = new Button(theContext);
        button.setText("Save Only Roster");
        final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        params2.setMargins(10, 1, 10, 1);
        button.setLayoutParams(params2);
        buttonBar.addView(button);
        
        button.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		// One timestamp string is used for both the file name and the toast, so the two
        		// always agree.
        		String token = FragmentFile.sdf.format(new Date());
        		// The name joins the fixed prefix, the current set's green name and the timestamp
        		// with underscores. For a green name of Hawks and a token T, the name is
        		// ROS::TER_Hawks_T.jgz.
        		String fName = String.format("%s_%s_%s.jgz", "ROS::TER",DataMatch.getInstance().getCurrentSet().getGreenName(),token);
     			FragmentFile.saveTheData(theContext, fName, false);

     			Toast.makeText(theContext, String.format("Roster saved for %s on %s", DataMatch.getInstance().getCurrentSet().getGreenName(), token), Toast.LENGTH_LONG).show();
        	}
        });

        button = new Button(theContext);
        button.setText("Add A Player");
        final LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        params3.setMargins(10, 1, 10, 1);
        button.setLayoutParams(params3);
        buttonBar.addView(button);
        
        button.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		// The constructor without a player opens the popup to create a new person; on
        		// dismiss, fillRoster picks the new person up from the set's roster.
        		LayoutConfigPlayers.this.doPopup(new PopupEditPerson(theContext, theMe),(int) PopupEditPerson.getPopupWidth(theContext), (int) PopupEditPerson.getPopupHeight(theContext));
        	}
        });
    }


    @Override
    public void doPhotoIntent(StringReceiver sr,Boolean cameraPicture)
    {
    	// The popup's photo request goes to the owning FragmentSettings, which handles the actual
    	// photo intent.
    	this.theFS.doPhotoIntent(sr, cameraPicture);
    }



//#######################
    private class RComparator implements Comparator<DataPlayer>
    {
        /**
         * Reads comparer on every call, so the order depends on its value when the sort runs. Each
         * case swaps A and B for the negative value, so the two directions come out as exact
         * reverses, except that stable sorting keeps ties in their prior order.
         */
        public int compare(DataPlayer A, DataPlayer B)
        {
            int out;

            switch (comparer)
            {
                case 1:
                    // Subtraction gives a negative result when A has the lower number: 7 against
                    // 12 yields -5, so 7 comes first.
                    out = A.getJerseyNumber() - B.getJerseyNumber();
                    break;
                case -1:
                	out = B.getJerseyNumber() - A.getJerseyNumber();
                    break;

                case 2:
                    // String.compareTo compares UTF-16 code units, so capitals sort before
                    // lowercase letters, and Zane comes before adams.
                    out = A.getLastName().compareTo(B.getLastName());
                    break;
                case -2:
                    out = B.getLastName().compareTo(A.getLastName());
                    break;

                case 3:
                    out = A.getFirstName().compareTo(B.getFirstName());
                    break;
                case -3:
                    out = B.getFirstName().compareTo(A.getFirstName());
                    break;

                case 4:
                	// Boolean orders false before true, so ascending puts non-liberos first and
                	// liberos last, and -4 reverses this.
                	out = Boolean.valueOf(A.isLibero()).compareTo(Boolean.valueOf(B.isLibero()));
                	break;
                case -4:
                	out = Boolean.valueOf(B.isLibero()).compareTo(Boolean.valueOf(A.isLibero()));
                	break;  
                    
                case 5:
                	// The same false-before-true rule applies, so ascending puts setters last.
                	out = Boolean.valueOf(A.isSetter()).compareTo(Boolean.valueOf(B.isSetter()));
                	break;

                case -5:
                    out = Boolean.valueOf(B.isSetter()).compareTo(Boolean.valueOf(A.isSetter()));                    
                	break;
                	
                default: 
                    // Any comparer value outside plus or minus 1 to 5 sorts by ascending jersey
                    // number, the same as case 1.
                    out = A.getJerseyNumber() - B.getJerseyNumber();
            }
            
            return (out);
        }
    }

}
