/*
 * Shows the scoring items of one ActionTeamScore in a list so the user can mark removable ones for
 * deletion and then apply the deletions. fillChildNames reads the items from the action into acts
 * and renders each into posNames, the adapter's backing list, keeping both index-aligned. A tap
 * toggles an item in delActs and refills the list. Both buttons remove every marked item from the
 * action; one then has the FragmentUndo dismiss the popup and refill, the other hands the action
 * to doAddPopup.
 */
package com.privavio.vb;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class PopupUndoAction extends PopupBase {

	private static final boolean DO_YES_NO = false;
	public final static int WIDTH = 500, HEIGHT = 500;
	
	/**
	 * Current scoring items, replaced on every fillChildNames call; index i matches posNames entry
	 * i and adapter position i.
	 */
	ArrayList<Action> acts;
	Context theContext;
	FragmentUndo theFU;
	ActionTeamScore theAction;
	/**
	 * Items marked for deletion; nothing is removed from theAction until one of the two buttons is
	 * pressed.
	 */
	ArrayList<ActionScoreItem> delActs;

	/**
	 * Backing list of the adapter; fillChildNames clears and refills this same object so the
	 * adapter keeps seeing its contents.
	 */
	private ArrayList<CharSequence> posNames;
	private ArrayAdapter<CharSequence> adapter;
	
	public PopupUndoAction (Context c, FragmentUndo fu, ActionTeamScore a) {
		super(c);
		setup (c, Color.BLACK, Color.WHITE);
		theContext = c;
		theFU = fu;
		theAction = a;
		delActs = new ArrayList<ActionScoreItem>();
		doLayout();
	}


	private void doLayout() {
		DataLabels dl = DataLabels.getInstance();
		
		ListView list = new ListView(theContext);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setBackgroundColor(Color.rgb(200, 200, 200));
		// The list has weight 7 against the button row's 1, so it takes seven eighths of the
		// shared space; from 400 px the list gets 350 and the buttons 50.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 7f);
		p.setMargins(3, 1, 3, 1);       
		list.setLayoutParams(p);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				// The header view shifts every list position by one, so id is used instead:
				// ListView reports -1 for the header and the adapter's own index for items, so the
				// first item has position 1 but id 0.
				if ((id >= 0)) {
					int i = (int)id;
					if (acts.get(i) instanceof ActionScoreItem) {
						ActionScoreItem asi = (ActionScoreItem)acts.get(i);
						if (asi.removable()) {
							// Toggle the item's membership in the delete list
							if (delActs.contains(asi)) {
								delActs.remove(asi);
							} else {
								delActs.add(asi);
							}
							// Refilling re-reads the items from the action, and the notify redraws
							// the rows so each color reflects the new mark.
							fillChildNames();
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
		// Must run before the adapter is created, since posNames is null until the first fill.
		fillChildNames();
		TextView txt = new TextView(theContext);
		txt.setBackgroundColor(Color.rgb(150, 150, 150));
		txt.setTextSize(18f);
		txt.setText(dl.getLabel(DataLabels.PUA_EXPLAIN).getText());
		list.addHeaderView(txt);
		txt.setGravity(Gravity.CENTER);
		
		adapter = new ArrayAdapter<CharSequence>(theContext, 
				android.R.layout.simple_expandable_list_item_1, posNames) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView textView = view.findViewById(android.R.id.text1);
				// Row color is red if marked, yellow if removable but unmarked, and gray for items
				// that cannot be removed or are not score items.
				if (acts.get(position) instanceof ActionScoreItem) {
					ActionScoreItem asi = (ActionScoreItem)acts.get(position);
					if (delActs.contains(asi)) {
						textView.setBackgroundColor(Color.RED);
					} else if (asi.removable()) {
						textView.setBackgroundColor(Color.YELLOW);
					} else {
						textView.setBackgroundColor(Color.GRAY);
					}
				} else {
					textView.setBackgroundColor(Color.GRAY);
				}
				return view;
			}
		};
		list.setAdapter(adapter);
		addView(list);

		LinearLayout layButtons = new LinearLayout(theContext);
		LinearLayout.LayoutParams pButtons = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1f);
		pButtons.setMargins(0, 5, 0, 5);
		layButtons.setLayoutParams(pButtons);
		layButtons.setOrientation(LinearLayout.HORIZONTAL);
		addView(layButtons);
		
		Button btn = new Button(theContext);
		btn.setText(dl.getLabel(DataLabels.COMMIT_CHANGES).getText());
		p = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
		p.setMargins(5, 0, 5, 0);		
		btn.setLayoutParams(p);
		btn.setBackgroundColor(Color.GRAY);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing marked the loop does nothing, and the popup is simply dismissed and
				// refilled.
				for (ActionScoreItem asi : delActs) {
					theAction.removeAction(asi);
				}
				theFU.dismissPopupRefill();
			}
		});
		layButtons.addView(btn);

		btn = new Button(theContext);
		btn.setText(dl.getLabel(DataLabels.INSERT_STATS).getText());
		p = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
		p.setMargins(5, 0, 5, 0);		
		btn.setLayoutParams(p);
		btn.setBackgroundColor(Color.GRAY);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marked items are removed here too, so moving on to the insert popup also applies
				// any pending deletions.
				for (ActionScoreItem asi : delActs) {
					theAction.removeAction(asi);
				}
				theFU.doAddPopup(theAction);
			}
		});
		layButtons.addView(btn);
		if (DataMatch.getInstance().getCurrentSet().getRoster().size() == 0) {
			btn.setText(dl.getLabel(DataLabels.UNAVAILABLE).getText());
			btn.setEnabled(false);
		}
	}

	private void fillChildNames() {
		if (posNames == null) {
			posNames = new ArrayList<CharSequence>();
		} else {
			posNames.clear();
		}
		acts = theAction.getScoringItems();
		for (Action act : acts) {
			posNames.add(Html.fromHtml(act.toString(false)));
		}
	}

}
