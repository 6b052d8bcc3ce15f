/*
 * Shows the term definitions below an ad strip and title rows, as two side-by-side lists: a narrow
 * A–Z letter strip and the definitions, each rendered from toLongHTMLstring. While the definitions
 * list is filled, slocs records where each letter starts in it. A tap on a letter then scrolls the
 * definitions list to that position. slocs is complete before any tap can arrive, because fillView
 * runs to the end inside onCreate.
 */
package com.privavio.vb;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.privavio.vb.DataDefinitions.Definition;

import java.util.ArrayList;

public class ActivityHelpDefinitions extends ActivityWithAd {
	private ListView defList;
	/**
	 * slocs[i] is the position in defList of the first entry for letter 'A'+i. When no title
	 * starts with that letter, it holds the position of the next entry after it.
	 */
	int slocs[] = new int[26];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_define);
		setupActionBar();
		fillView();
	}
	
	private void fillView(){
		Window win = getWindow();
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		final LinearLayout content = (LinearLayout)findViewById(R.id.helpactdefine);
		content.setBackgroundColor(Color.rgb(250, 250, 250));
		content.addView(makeAdLL());
		TextView title = new TextView(this);
		// The title and subtitle heights, 35 and 19, are raw pixels and are not scaled by density.
		title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 35,0.0f));
		title.setText("Term Definitions");
		title.setTextSize(24.0f);
		title.setTypeface(null,Typeface.BOLD);
		title.setGravity(Gravity.CENTER);
		title.setBackgroundColor(Color.rgb(150, 150, 150));
		content.addView(title);

		//subtitle
		TextView subtitle = new TextView(this);
		subtitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 19,0.0f));
		subtitle.setText("(unofficial and incomplete)");
		subtitle.setTextSize(10.0f);
		subtitle.setGravity(Gravity.CENTER);
		subtitle.setBackgroundColor(Color.rgb(150, 150, 150));
		content.addView(subtitle);

		final LinearLayout lwrflay = new LinearLayout(this);
		// Height 0 with weight 1 gives both lists all the vertical space left after the ad and
		// title rows.
		lwrflay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,1.0f));
		lwrflay.setOrientation(LinearLayout.HORIZONTAL);
		lwrflay.setBackgroundColor(Color.rgb(220, 220, 220));
		content.addView(lwrflay);

		ListView lllist = new ListView(this);
		lllist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lllist.setBackgroundColor(Color.rgb(200, 200, 200));
		// The letter strip is a fixed 50 px wide, and the definitions list takes the rest of the
		// row through its weight of 1.
		lllist.setLayoutParams(new LinearLayout.LayoutParams(50, LayoutParams.MATCH_PARENT,0.0f));
		lllist.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
			
		});
		lllist.setFastScrollEnabled(true);

		ArrayList<String> lls = new ArrayList<String>();
		for(char ch ='A'; ch<='Z';ch++)
			lls.add(String.format("%c",ch));

		ArrayAdapter<String> ara = new ArrayAdapter<String> 
				(this, android.R.layout.simple_expandable_list_item_1, lls)
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
				    // Get the current item from ListView
			        View view = super.getView(position,convertView,parent);
			        // Padding is removed and the text centred so that a single letter fits the
			        // narrow column.
			        view.setPadding(0, 0, 0, 0);
			        TextView textView=(TextView) view.findViewById(android.R.id.text1);
			        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
			        		AbsListView.LayoutParams.WRAP_CONTENT));
			        textView.setGravity(Gravity.CENTER);

			        return view;
				}
			}
		;

		lllist.setAdapter(ara );
		lwrflay.addView(lllist);
		
		defList = new ListView(this);
		defList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		defList.setBackgroundColor(Color.rgb(190, 190, 190));
		LinearLayout.LayoutParams mslp = 
			new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1.0f);
		mslp.setMargins(10, 10, 0, 10);
		defList.setLayoutParams(mslp);
		lllist.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (id<0)
					return;
				// For an ArrayAdapter the id equals the position, from 0 for A up to 25 for Z, so
				// it indexes slocs directly.
				defList.setSelection(slocs[(int)id]);
				
			}

		});

		defList.setFastScrollEnabled(true);

		//fill the definel list
		ArrayList<CharSequence> flds = new ArrayList<CharSequence>();
		// The loop assumes definitions are sorted by title and every title starts with an
		// uppercase A-Z letter; any other first letter keeps curLetter climbing past Z and overruns
		// slocs.
		ArrayList<Definition> defls = DataDefinitions.getInstance().getDefinitions();
		slocs[0]=0;
		char curLetter='A';
		int loc=0;
		// Trace with the titles Ace, Block, Dig. Ace keeps A at 0. Block advances to B and sets
		// slocs[1]=1. Dig sets both C and D to 2, so tapping the empty C lands on Dig.
		for(Definition dfl : defls){
			char ch = dfl.title.charAt(0);
			while(ch!=curLetter) {
				curLetter++;
				slocs[curLetter-'A']=loc;
			}
			flds.add(dfl.toLongHTMLstring());
			loc++;
		}
		//letters after the last one used point at the end of the list
		curLetter++;
		while(curLetter<'A'+26){
			slocs[curLetter-'A']=loc;
			curLetter++;
		}

		ArrayAdapter<CharSequence> dad = new ArrayAdapter<CharSequence> 
			(this, android.R.layout.simple_expandable_list_item_1, flds)
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
			        View view = super.getView(position,convertView,parent);
			        TextView textView=(TextView) view.findViewById(android.R.id.text1);
			        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
			        		AbsListView.LayoutParams.WRAP_CONTENT));
			        return view;
				}
			}
		;
	
		defList.setAdapter(dad);

		lwrflay.addView(defList);
	}

}
