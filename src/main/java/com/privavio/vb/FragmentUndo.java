/*
 * Displays the action log of one volleyball set, newest action first, with a running score,
 * substitution count or timeout count appended to each row. The user can step back through
 * completed sets and forward again to the current set. The top action can be deleted only while
 * the current set is shown, and tapping a team-score row opens an undo popup. Shared state ties
 * the parts together: `theSD` is the set on display, and `setNo` records which set that is.
 * `rActions` and `posNames` are parallel lists that `fillNames` refills in place, so the adapter,
 * which holds `posNames`, sees each refresh. Popups call back through `dismissPopup`,
 * `dismissPopupRefill` and `doAddPopup`.
 */
package com.privavio.vb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class FragmentUndo extends FragmentWithAd implements PopupDismisser {
	
	LinearLayout linearLayout;
	Button psButton, nsButton, deleteItemButton;
	TextView setNameText;
	ListView theLv;
	PopupWindow mPW;
	ArrayAdapter<CharSequence> adapter;	
	
	/**
	 * Set whose actions are listed. It is either the match's current set or one entry of the
	 * completed-set history.
	 */
	DataSet theSD;
	
	/**
	 * Actions in newest-first order, so index i here describes the same action as row i of
	 * `posNames` and list id i.
	 */
	ArrayList<Action> rActions;
	ArrayList<CharSequence> posNames;
	
	/**
	 * 9999 is a sentinel meaning the current, unfinished set is shown. Any other value is an index
	 * into `getCompletedSets()`.
	 */
	int setNo = 9999;
	
	/**
	 * Rebuilds both row lists from `theSD`. It clears the existing lists rather than replacing
	 * them, because the adapter keeps a reference to `posNames`. Running totals are accumulated
	 * oldest-first and then reversed. For example, team-score actions by team 1, team 2 and team 1
	 * produce the rows 1—0, 1—1 and 2—1, and the list shows 2—1 at the top.
	 */
	private void fillNames() {
		DataLabels dl = DataLabels.getInstance();
		
		ArrayList<Action> actions = theSD.getActions();
		if (rActions == null)
			rActions = new ArrayList<Action>();
		else
			rActions.clear();
		// Inserting at index 0 reverses the chronological order.
		for (Action a : actions)
			rActions.add(0, a);
		if (posNames == null)
			posNames = new ArrayList<CharSequence>();
        else
        	posNames.clear();

		ArrayList<CharSequence> sequences = new ArrayList<CharSequence>();
        // Counters restart on every rebuild, so the totals cover only this set's actions, in the
        // order they were recorded.
        int score1 = 0, score2 = 0;
        int subs1 = 0, subs2 = 0, to1 = 0, to2 = 0;
        for (Action a : actions) {
        	StringBuilder sb = new StringBuilder();
        	sb.append(a.toString(true));
	        if (a instanceof ActionTeamScore) {
	        	ActionTeamScore asc = (ActionTeamScore)a;
	        	// Any acting team other than 1 is counted for team 2.
	        	if (asc.getActingTeam() == 1)
	        		score1++;
	        	else
	        		score2++;
	        	sb.append(String.format("<b>%s</b>  %3d  &#8212; %3d",
	        			dl.getLabel(DataLabels.CURRENT_SCORE).getText(), score1, score2));
	        }
	        if (a instanceof ActionSub) {
	        	ActionSub as = (ActionSub)a;
	        	if (as.countSub()) {
	        		if (as.getActingTeam() == 1) {
	        			// A libero swap shows its label and leaves `subs1` unchanged.
	        			if (as.liberoSub()) {
		        			sb.append(String.format("<b>%s</b>", dl.getLabel(DataLabels.LIBERO).getText()));
	        			}
	        			else {
	        				// For team 1, a substitution is counted only when both players are
	        				// present and neither is the "no one" placeholder. The running total
	        				// is still shown either way.
	        				if (as.subIn() != null && as.subOut() != null &&
	        						!as.subIn().getIsNoOne() && !as.subOut().getIsNoOne())
	        					subs1+=as.getChange();
	        				sb.append(String.format("<b>%s:</b> %d", dl.getLabel(DataLabels.SUBS_USED).getText(), subs1));
	        			}
	        		}
	        		else {
	        			subs2+=as.getChange();
	        			sb.append(String.format("<b>%s:</b> %d", dl.getLabel(DataLabels.SUBS_USED).getText(), subs2));
	        		}
	        	}
	        }
	        if (a instanceof ActionTimeout) {
	        	ActionTimeout as = (ActionTimeout)a;
	        	if (a.getActingTeam() == 1) {
	        		to1+=as.getChange();
        			sb.append(String.format("<b>%s:</b> %d", dl.getLabel(DataLabels.TIME_OUTS).getText(), to1));
	        	}
	        	else {
	        		to2+=as.getChange();
        			sb.append(String.format("<b>%s:</b> %d", dl.getLabel(DataLabels.TIME_OUTS).getText(), to2));
	        	}
	        }
	        // Score adjustments add their change to the same running score, so every later score
	        // row includes them.
	        if (a instanceof ActionScoreAdjust) {
	        	ActionScoreAdjust  asa = (ActionScoreAdjust)a;
	        	if (asa.getActingTeam() == 1)
	        		score1+=asa.getChange();
	        	else
	        		score2+=asa.getChange();
	        	sb.append(String.format("<b>%s</b>  %3d  &#8212; %3d",
	        			dl.getLabel(DataLabels.CURRENT_SCORE).getText(), score1, score2));
	        }
	        
	        // Renders the bold tags and the dash entity built up above.
	        sequences.add(Html.fromHtml(sb.toString()));
        }
		// Reverses the rows to match the newest-first order of `rActions`.
		for (CharSequence cs : sequences)
			posNames.add(0, cs);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.bigscoreverticallayout, container, false);
		linearLayout = (LinearLayout)v.findViewById(R.id.bigscorelinearlayout);		
		linearLayout.setBackgroundColor(Color.WHITE);
		
		doLayout();

		return v;
	}
	
	/**
	 * Builds the whole screen from scratch: the ad strip, the navigation row, the action list and
	 * the delete row. Because it resets `theSD` and `setNo`, the view always returns to the
	 * current set, or to the last completed set when the current set has no data.
	 */
	private void doLayout() {
		
		linearLayout.removeAllViews();
		linearLayout.addView(makeAdLL());
		
		// Converts dp to pixels; for example, 45 dp at density 2.0 gives a 90 px row.
		final float scale = getResources().getDisplayMetrics().density;

		theSD = DataMatch.getInstance().getCurrentSet();
		final DataLabels dl = DataLabels.getInstance();

		LinearLayout lli = new LinearLayout(getActivity());
		LayoutParams pLl = new LayoutParams(LayoutParams.MATCH_PARENT,	(int)(45/**/ * scale), 0);
		pLl.setMargins(10, 1, 10, 3);
		lli.setLayoutParams(pLl);
		lli.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(lli);
		
		// The forget option appears only when at least one completed set exists.
		if (DataMatch.getInstance().getCompletedSets().size() > 0) {
			Button forgetButton = new Button(getActivity());
			forgetButton.setText(dl.getLabel(DataLabels.FORGET_SET).getText());
			LayoutParams pb = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
			pb.setMargins(10, 2, 10, 2);
			forgetButton.setLayoutParams(pb);
			forgetButton.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
					doPopup(new PopupForgetSet(getActivity(), FragmentUndo.this), PopupForgetSet.WIDTH, PopupForgetSet.HEIGHT);
				}});
			lli.addView(forgetButton);			
			// spacer
			lli.addView(FragmentFile.spacerView(getActivity(), lli, 4, LinearLayout.HORIZONTAL));
		}

		// Prev set
		psButton = new Button(getActivity());
		psButton.setText(String.format("%s %s", dl.getLabel(DataLabels.PREVIOUS).getText(), dl.getLabel(DataLabels.SET).getText()));
		LayoutParams pb = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
		psButton.setLayoutParams(pb);
		
		psButton.setEnabled(DataMatch.getInstance().getCompletedSets().size() > 0);
		
		psButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first press while on the current set jumps to the last completed set. For
				// example, with 3 completed sets, `setNo` becomes 2 and the label reads "Set 3".
				// Later presses step back one set at a time.
				if (setNo == 9999) {
					ArrayList<DataSet> history = DataMatch.getInstance().getCompletedSets();
					setNo = history.size()-1;
				}
				else
					setNo--;
				// Clamped so that `history.get` never sees a negative index.
				if (setNo < 0) setNo = 0;
				psButton.setEnabled(setNo > 0);
				
				ArrayList<DataSet> history = DataMatch.getInstance().getCompletedSets();
				theSD = history.get(setNo);
				// Deleting is allowed only on the current set.
				deleteItemButton.setEnabled(false);
				
				setNameText.setText(String.format("%s %d", dl.getLabel(DataLabels.SET).getText(), setNo+1));
												
				if (setNo == 0)
					psButton.setEnabled(false);
				nsButton.setEnabled(true);
					
				fillNames();
				adapter.notifyDataSetChanged();
			}});		
		
		lli.addView(psButton);

		
		// spacer
		lli.addView(FragmentFile.spacerView(getActivity(), lli, 1, LinearLayout.HORIZONTAL));

		
		setNameText = new TextView(getActivity());
		pb = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
		setNameText.setLayoutParams(pb);
		setNameText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		
		setNameText.setTypeface(null, Typeface.BOLD);
		setNameText.setTextSize(28f);
		lli.addView(setNameText);
		
		setNameText.setText(dl.getLabel(DataLabels.CURRENT_SET).getText());
		
		// spacer
		lli.addView(FragmentFile.spacerView(getActivity(), lli, 1, LinearLayout.HORIZONTAL));

		// Resets navigation on every rebuild. If the current set is empty, the last completed set
		// is shown instead, which also enables the next-set button.
		setNo = 9999;
		if (!theSD.hasData()) {
			// reload from last set then
			ArrayList<DataSet> history = DataMatch.getInstance().getCompletedSets();
			if (history.size() > 0) {
				setNo = history.size() - 1;
				theSD = history.get(setNo);
				setNameText.setText(String.format("%s %d", dl.getLabel(DataLabels.SET).getText(), setNo+1));
			}
		}
		
		// Next set
		nsButton = new Button(getActivity());
		nsButton.setText(String.format("%s %s", dl.getLabel(DataLabels.NEXT).getText(), dl.getLabel(DataLabels.SET).getText()));
		pb = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
		nsButton.setLayoutParams(pb);
		
		// Reference comparison: next is enabled only while a completed set is on display.
		nsButton.setEnabled(theSD != DataMatch.getInstance().getCurrentSet());
		
		nsButton.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
					
					setNo++;
					// Stepping past the last completed set returns to the current set and restores
					// the sentinel.
					if (setNo == DataMatch.getInstance().getCompletedSets().size()) {
						setNo = 9999;
						theSD = DataMatch.getInstance().getCurrentSet();
						setNameText.setText(dl.getLabel(DataLabels.CURRENT_SET).getText());
					}
					else {
						ArrayList<DataSet> history = DataMatch.getInstance().getCompletedSets();
						theSD = history.get(setNo);
						setNameText.setText(String.format("%s %d", dl.getLabel(DataLabels.SET).getText(), setNo+1));
					}
					
					psButton.setEnabled(true);
					nsButton.setEnabled(theSD != DataMatch.getInstance().getCurrentSet());
					deleteItemButton.setEnabled(theSD == DataMatch.getInstance().getCurrentSet());
					
					fillNames();
					adapter.notifyDataSetChanged();
			}});		
		lli.addView(nsButton);
		
		
		theLv = new ListView(getActivity());
		theLv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		theLv.setBackgroundColor(Color.rgb(200, 200, 200));
		LayoutParams plv = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 8);
		plv.setMargins(10, 3, 10, 3);
		theLv.setLayoutParams(plv);		
		theLv.setDividerHeight(5);
		// The listener uses `id` rather than `position` because the header view shifts positions
		// by one. Item ids equal the adapter index, which matches `rActions`. The header's
		// negative id is rejected by the range check.
		theLv.setOnItemClickListener(new OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// only team score actions open the undo popup
				if (id < 0 || id >= rActions.size()) 
					return;
				if (rActions.get((int)id) instanceof ActionTeamScore) {
					doPopup(new PopupUndoAction(getActivity(), FragmentUndo.this, 
							(ActionTeamScore)(rActions.get((int)id))), PopupUndoAction.WIDTH, PopupUndoAction.HEIGHT);
				}
			}});
		linearLayout.addView(theLv);
		
		// Must run before the adapter is created, so that `posNames` exists to back it.
		fillNames();
		
		TextView header = new TextView(getActivity());
		header.setBackgroundColor(Color.rgb(150, 150, 150));
		header.setTextSize(18f);
		header.setText(dl.getLabel(DataLabels.UNDO_HEADER).getText());
		// The header is added before `setAdapter`, which some Android versions require.
		theLv.addHeaderView(header);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 0, 0, 0);
		
		// Backed directly by `posNames`. Position `p` in `getView` is an adapter index, so it
		// lines up with `rActions`.
		adapter = new ArrayAdapter<CharSequence>(getActivity(),
			android.R.layout.simple_expandable_list_item_1, posNames) {
				@Override
				public View getView(int p, View convertView, ViewGroup parent) {
					View v = super.getView(p, convertView, parent);
					TextView tvv = (TextView) v.findViewById(android.R.id.text1);
					tvv.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					// Green marks the rows that respond to taps, that is, team-score actions. All
					// other rows are grey.
					if (rActions.get(p) instanceof ActionTeamScore)
						tvv.setBackgroundColor(Color.GREEN);
					else
						tvv.setBackgroundColor(Color.GRAY);
					return v;
		}};
		theLv.setAdapter(adapter);		
		
		
		lli = new LinearLayout(getActivity());
		pLl = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(45/**/ * scale), 0);
		pLl.setMargins(0, 0, 0, 0);
		lli.setLayoutParams(pLl);
		lli.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(lli);
		
		// DELETE Button
		deleteItemButton = new Button(getActivity());	
		deleteItemButton.setText(dl.getLabel(DataLabels.DELETE_TOP).getText());
		LayoutParams pu1 = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		pu1.setMargins(10, 1, 10, 1);
		deleteItemButton.setLayoutParams(pu1);
		lli.addView(deleteItemButton);
		// Same rule as the navigation buttons: enabled only when viewing the current set.
		deleteItemButton.setEnabled(theSD == DataMatch.getInstance().getCurrentSet());
		deleteItemButton.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {

				// ask are you sure
				DialogInterface.OnClickListener dc = new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
						// Both dialog buttons share this listener, and only the positive answer
						// removes the action.
						if (which == AlertDialog.BUTTON_POSITIVE) {
							theSD.popCurrentAction();
							fillNames();
							adapter.notifyDataSetChanged();
						}
				}};

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(dl.getLabel(DataLabels.REALLY_DELETE).getText())
				.setPositiveButton(dl.getLabel(DataLabels.YES).getText(), dc)
				.setNegativeButton(dl.getLabel(DataLabels.NO).getText(), dc)
				.show();				
		}});
		
	}
	
	
	/**
	 * Rebuilds the entire layout after closing the popup, which also returns the view to the
	 * current set.
	 */
	@Override
	public void dismissPopup() {
		mPW.dismiss();
		doLayout();
	}
	
	/**
	 * Closes the popup and refreshes only the rows, so the set being viewed is kept.
	 */
	public void dismissPopupRefill() {
		mPW.dismiss();
		updateList();
	}
	public void updateList() {
		fillNames();
		adapter.notifyDataSetChanged();		
	}
	
	
	/**
	 * Replaces the open undo popup with an add popup. It requires `mPW` to be non-null.
	 */
	public void doAddPopup(ActionTeamScore asc) {
		mPW.dismiss();
		mPW = null;
		doPopup(new PopupAddAction(getActivity(), FragmentUndo.this, asc), PopupAddAction.WIDTH, PopupAddAction.HEIGHT);
	}
	
	
	/**
	 * The width and height arguments are in dp and are scaled to pixels here.
	 */
	public void doPopup(View popupView, int w, int h) {
		mPW = new PopupWindow(getActivity());
		mPW.setContentView(popupView);
		final float scale = getResources().getDisplayMetrics().density;
		mPW.setHeight((int)(h * scale));
		mPW.setWidth((int)(w * scale));
		
		mPW.setFocusable(true);
		mPW.setOutsideTouchable(true);
		// Bring up dialog; allow soft keyboard
		mPW.setBackgroundDrawable(new ColorDrawable());
		// Anchored to `theLv`, so `doLayout` must have run first.
		mPW.showAtLocation(theLv, Gravity.CENTER, 0, 0);
		mPW.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		mPW.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);	
	}
	
	
	@Override
    public void onPause() {
        super.onPause();
         stopAd();
    }
	

}
