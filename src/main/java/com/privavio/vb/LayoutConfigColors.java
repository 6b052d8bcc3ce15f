/*
 * Shows a settings screen for color sets in one of two states, and doLayout picks between them
 * from selectedColorSet. When it is null, every set is listed; tapping one stores its name and an
 * editable copy, then rebuilds into the editor. The editor shows one row per color with red, green
 * and blue sliders. The sliders change the copy in place and disable Use, Default and Delete until
 * the copy is saved. Save opens PopupColorSave through doPopup; its save writes the copy to
 * DataColors, enables those buttons again and closes through dismissPopup, while Delete clears the
 * selection and returns to the list.
 */
package com.privavio.vb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;

/**
 * PopupDismisser is implemented so the nested save popup can close the window that doPopup opened;
 * the editing state it works on is held in fields of this outer view.
 */
public class LayoutConfigColors extends LayoutSubSettings implements PopupDismisser {
	/**
	 * Assigned only by doPopup, so dismissPopup must not run before a popup has been shown; each
	 * doPopup replaces the previous reference.
	 */
	PopupWindow mPW;
	/**
	 * Assigned while doLayout2 builds the editor; delButton is assigned only when a Delete button
	 * is built, so every use checks it for null.
	 */
	private Button defaultButton, useButton, delButton;

	/**
	 * The layout is not built here; doLayout builds it. theFrag is kept for the Dropbox check and
	 * upload in the editor.
	 */
	public LayoutConfigColors(Context context, FragmentWithAd theFrag) {
		super(context);
		this.theFrag = theFrag;
	}
	
	@Override
	public void dismissPopup() {
		mPW.dismiss();
	}
	
	/**
	 * Sizes are given in dp and converted with the display density, e.g. 400 by 200 dp at density
	 * 2.0 gives an 800 by 400 px popup. Focusable lets the name field take typing, and outside
	 * touches close the popup.
	 */
	public void doPopup(View v, int wDp, int hDp) {
		mPW = new PopupWindow(getContext());
		mPW.setContentView(v);
		mPW.setHeight((int)(hDp*getResources().getDisplayMetrics().density));
		mPW.setWidth((int)(wDp*getResources().getDisplayMetrics().density));
		mPW.setFocusable(true);
		mPW.setOutsideTouchable(true);
		mPW.showAtLocation(LayoutConfigColors.this, Gravity.CENTER, 0, 0);
	
		// Requests the keyboard together with the popup, so the name can be typed without first
		// tapping the field.
		mPW.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		mPW.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
	}
	
	/**
	 * selectedColorSet drives doLayout: null means the list, otherwise the editor on this copy.
	 * selectedSetName names the stored set that Use, Default and Delete act on.
	 */
	DataColors.ColorSet selectedColorSet;
	String selectedSetName;
	final FragmentWithAd theFrag;
	/**
	 * Field initializers run after the super constructor, so getResources is available here; the
	 * value converts dp to px in the row views.
	 */
	float scaleFactor = getResources().getDisplayMetrics().density;
	
	@Override
	public void doLayout() {
		setBackgroundColor(FragmentSettings.BGCOLOR);
		
		setOrientation(LinearLayout.VERTICAL);
		// Every rebuild starts from an empty view, so switching between list and editor never
		// stacks the two layouts.
		this.removeAllViews();
		if (selectedColorSet == null)
			doLayout1();
		else
			doLayout2();
	}
	
	private void doLayout1() {
		TextView tv = new TextView(getContext());
		tv.setBackgroundColor(Color.rgb(150,150,150));
		tv.setTextSize(20.0f);
		tv.setText("Select a color set\nGreen background is user defined\nBlue background is provided");
		// Weight 0 keeps the header at its text height, while the list below takes weight 10 and
		// zero height, so the list fills all remaining space.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		lp.setMargins(10, 3, 10, 3);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.CENTER);
		addView(tv);
		
		ListView lv = new ListView(getContext());
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setBackgroundColor(Color.rgb(200,200,200));
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 10);
		lp.setMargins(10, 3, 10, 3);
		lv.setLayoutParams(lp);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ArrayAdapter reports each row's position as its id, so the id is used directly
				// as the index into the adapter.
				if (id >= 0) {
					selectedSetName = ((DataColors.ColorSet)parent.getAdapter().getItem((int)id)).getName();
					// The editor works on nclone(), not on the stored set. This way slider moves
					// do not change the stored set until it is saved. The name is kept separately
					// because Use, Default and Delete act on the stored set of that name, which is
					// the one last saved from this editor.
					selectedColorSet = ((DataColors.ColorSet)parent.getAdapter().getItem((int)id)).nclone();
					doLayout();
				}
			}
		});
		
		// The adapter reads DataColors' list of sets, so the list reflects saves and deletes each
		// time doLayout1 runs.
		ArrayAdapter<DataColors.ColorSet> adap = new ArrayAdapter<DataColors.ColorSet>(getContext(), R.layout.filelistlayout, DataColors.getInstance().getColorSets()) {
			
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.filelistlayout, null);
				}
				
				view.setPadding((int)(20.0f*scaleFactor), (int)(10.0f*scaleFactor), (int)(20.0f*scaleFactor), (int)(10.0f*scaleFactor));
				LinearLayout item = (LinearLayout)view;
				// Recycled rows still hold the text view of an earlier item, so children are
				// cleared before the new one is added.
				item.removeAllViews();
				
				DataColors.ColorSet colorSet = getItem(position);
				// Green marks user-defined sets and blue marks provided ones, matching the header
				// text.
				if (colorSet.isUserDefined)
					item.setBackgroundColor(Color.rgb(204,255,204));
				else
					item.setBackgroundColor(Color.rgb(204,204,255));
				TextView tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setText(colorSet.getName());
				// Compares by identity with the current set, making the set in use bold and 4 px
				// larger.
				if (colorSet == DataColors.getInstance().getCurrentSet()) {
					tv.setTypeface(null, Typeface.BOLD);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() + 4.0f);
				}
				item.addView(tv, new LinearLayout.LayoutParams(0, (int)(40.0f*scaleFactor), 1));
	
				return view;
			}
			
		};
		lv.setAdapter(adap);
		
		addView(lv);

	}
	
	/**
	 * Builds the editor: a list headed by the set name, with one row per color, and a row of
	 * action buttons below it.
	 */
	private void doLayout2() {
		ListView lv = new ListView(getContext());
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setBackgroundColor(Color.rgb(200,200,200));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 10);
		lp.setMargins(10, 3, 10, 3);
		lv.setLayoutParams(lp);
		
		TextView title = new TextView(getContext());
		title.setBackgroundColor(Color.rgb(150,150,150));
		title.setTextSize(24.0f);
		title.setText(String.format("Color Set: %s", this.selectedColorSet.getName()));
		lv.addHeaderView(title);
		title.setGravity(Gravity.CENTER);

		// The adapter wraps the copy's color list, so every slider writes into the copy and not
		// into the stored set.
		ArrayAdapter<DataColors.AColor> adap = new ArrayAdapter<DataColors.AColor>(getContext(), R.layout.filelistlayout, selectedColorSet.getColors()) {

			
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.filelistlayout, null);
				}
				
				view.setPadding((int)(20.0f*scaleFactor), (int)(10.0f*scaleFactor), (int)(20.0f*scaleFactor), (int)(10.0f*scaleFactor));
				// ll and tv are final so the slider listeners can recolor this row when a value
				// changes.
				final LinearLayout ll = (LinearLayout)view;
				ll.removeAllViews();
				
				final DataColors.AColor col = getItem(position);
				ll.setBackgroundColor(col.getColor());
				final TextView tv = new TextView(getContext());
				tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				tv.setText(col.description);
				// The text color is derived from the row's own color by
				// FragmentStats.getTextColor, so it changes with each slider move.
				tv.setTextColor(FragmentStats.getTextColor(col.getColor()));
				// Description weight 2 against slider column weight 1 gives the description two
				// thirds of the row width.
				ll.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2));
				
				LinearLayout ll2 = new LinearLayout(getContext());
				ll2.setOrientation(LinearLayout.VERTICAL);
				// The slider column is a fixed 150 dp high, and lpy below gives each of its three
				// channel rows weight 1, so each row gets 50 dp.
				ll.addView(ll2, new LinearLayout.LayoutParams(0, (int)(150.0f*scaleFactor), 1));
				// Label weight 1.5 against slider weight 3 gives each channel label one third of
				// the column width; these margins are in raw px, while lpy's left margin is scaled
				// by density.
				LinearLayout.LayoutParams lp14 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.5f);
				lp14.setMargins(3, 0, 0, 0);
				LinearLayout.LayoutParams lp34 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3);
				lp34.setMargins(15, 10, 0, 10);

				LinearLayout.LayoutParams lpy = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
				lpy.setMargins((int)(10.0f*scaleFactor), 0, 0, 0);

				LinearLayout ll3 = new LinearLayout(getContext());
				ll3.setLayoutParams(lpy);
				ll3.setOrientation(LinearLayout.HORIZONTAL);
				ll3.setBackgroundColor(Color.RED);
				TextView tv2 = new TextView(getContext());
				tv2.setText("Red");
				tv2.setLayoutParams(lp14);
				tv2.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				ll3.addView(tv2);
				SeekBar sb = new SeekBar(getContext());
				// Range 0 to 255 matches one 8-bit channel, and the slider starts at the color's
				// current value.
				sb.setMax(255);
				sb.setProgress(col.red);
				sb.setLayoutParams(lp34);
				ll3.addView(sb);
				sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					
					@Override
					public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
						// The channel is written into the copy, and the row is recolored at once.
						// Use, Default and Delete act on the stored set by name, which no longer
						// matches the edit, so they stay off until doTheSave enables them.
						col.red = progress;
						ll.setBackgroundColor(col.getColor());
						tv.setTextColor(FragmentStats.getTextColor(col.getColor()));
						
						defaultButton.setEnabled(false);
						useButton.setEnabled(false);
						if (delButton != null)
							delButton.setEnabled(false);

					}
					
					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}
					
					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
					}
				});
				ll2.addView(ll3);
				
				ll3 = new LinearLayout(getContext());
				ll3.setLayoutParams(lpy);
				ll3.setOrientation(LinearLayout.HORIZONTAL);
				ll3.setBackgroundColor(Color.GREEN);
				tv2 = new TextView(getContext());
				tv2.setText("Green");
				tv2.setLayoutParams(lp14);
				tv2.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				ll3.addView(tv2);
				sb = new SeekBar(getContext());
				sb.setMax(255);
				sb.setProgress(col.green);
				sb.setLayoutParams(lp34);
				ll3.addView(sb);
				sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					
					@Override
					public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
						// Same handling as the red slider, applied to the green channel.
						col.green = progress;
						ll.setBackgroundColor(col.getColor());
						tv.setTextColor(FragmentStats.getTextColor(col.getColor()));
						
						defaultButton.setEnabled(false);
						useButton.setEnabled(false);
						if (delButton != null)
							delButton.setEnabled(false);

					}
					
					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}
					
					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
					}
				});
				ll2.addView(ll3);
				
				ll3 = new LinearLayout(getContext());
				ll3.setLayoutParams(lpy);
				ll3.setOrientation(LinearLayout.HORIZONTAL);
				ll3.setBackgroundColor(Color.BLUE);
				tv2 = new TextView(getContext());
				tv2.setText("Blue");
				tv2.setLayoutParams(lp14);
				tv2.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				ll3.addView(tv2);
				sb = new SeekBar(getContext());
				sb.setMax(255);
				sb.setProgress(col.blue);
				sb.setLayoutParams(lp34);
				ll3.addView(sb);
				sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					
					@Override
					public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
						// Same handling as the red slider, applied to the blue channel.
						col.blue = progress;
						ll.setBackgroundColor(col.getColor());
						tv.setTextColor(FragmentStats.getTextColor(col.getColor()));
						
						defaultButton.setEnabled(false);
						useButton.setEnabled(false);
						if (delButton != null)
							delButton.setEnabled(false);
	
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}
					
					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
					}
				});
				ll2.addView(ll3);
				
				return ll;
			}
			
		};
		lv.setAdapter(adap);
		this.addView(lv);		
		
		LinearLayout buttLayout = new LinearLayout(getContext());
		// The button bar has a fixed height of 70 dp, and each button gets weight 1, so three to
		// five buttons share the width equally depending on the Delete and Dropbox conditions.
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(70.0f*scaleFactor));
		lp.setMargins(10,1,10,1);
		buttLayout.setLayoutParams(lp);
		buttLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(buttLayout);
		
		Button b = new Button(getContext());
		b.setText("Save This");
		lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		lp.setMargins(1, 1, 1, 1);
		b.setLayoutParams(lp);
		buttLayout.addView(b);
		
		b.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// PopupColorSave's WIDTH and HEIGHT are dp values, which doPopup scales to px.
				doPopup(new PopupColorSave(getContext()), PopupColorSave.WIDTH, PopupColorSave.HEIGHT);
			}
		});
		// Save is never disabled by the sliders, since saving is what makes the stored set match
		// the edit again.
		b.setEnabled(true);

		b = new Button(getContext());
		b.setText("Use this");
		lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		lp.setMargins(1, 1, 1, 1);
		b.setLayoutParams(lp);
		buttLayout.addView(b);

		b.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts on the stored set of that name, not on the edited copy.
				DataColors.getInstance().makeCurrent(selectedSetName);
			}
		});
		useButton = b;
		useButton.setEnabled(true);

		b = new Button(getContext());
		b.setText("Set as default");
		lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		lp.setMargins(1, 1, 1, 1);
		b.setLayoutParams(lp);
		buttLayout.addView(b);

		b.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Also passes the name, so the stored set becomes the default, not the unsaved
				// edit.
				DataColors.getInstance().setDefault(getContext(), selectedSetName);
			}
		});
		defaultButton = b;
		defaultButton.setEnabled(true);

		// Reserved names get no Delete button, leaving delButton unassigned by this build.
		if (!DataColors.getInstance().isReserved(selectedSetName)) {
			b = new Button(getContext());
			b.setText("Delete This");
			lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			lp.setMargins(1, 1, 1, 1);
			b.setLayoutParams(lp);
			buttLayout.addView(b);

			b.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// After the stored set is removed, clearing the selection makes doLayout
					// return to the list.
					DataColors.getInstance().deleteColorSet(getContext(), selectedSetName);
					selectedColorSet = null;
					doLayout();
				}
			});
			delButton = b;
			delButton.setEnabled(true);
		}

		// The upload button is added only when the DROPBOX_RULE behavior is active and the
		// fragment reports that Dropbox is installed.
		if (DataBehaviors.getInstance().getBehavior("DROPBOX_RULE").getActive()
				&& theFrag.isDropboxInstalled()) {
			ImageButton ib = new ImageButton(getContext());
			ib.setImageResource(R.drawable.dropboxto);
			ib.setScaleType(ImageView.ScaleType.FIT_CENTER);
			lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			lp.setMargins(1, 1, 1, 1);
			ib.setLayoutParams(lp);
			ib.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends the edited copy, not the stored set: temp.xml is uploaded under the
					// set's name plus ".xml", e.g. a set named Night becomes Night.xml.
					selectedColorSet.makeTempFile(getContext());
					theFrag.sendToDropbox(Collections.singletonList("temp.xml"),
							Collections.singletonList(selectedColorSet.getName()+".xml"));
				}
			});
			buttLayout.addView(ib);
		}
	}
		
	/**
	 * It is an inner, non-static class, so it reads and updates the outer view's selected copy,
	 * name and buttons, and it closes through the outer dismissPopup.
	 */
	public class PopupColorSave extends PopupBase {
		public static final int WIDTH = 400;
		public static final int HEIGHT = 200;

		private EditText nameInput;
		public PopupColorSave(Context context) {
			super(context);

			setup(getContext(), Color.rgb(200, 200, 255), Color.BLACK);
			final float scaleFactor = getResources().getDisplayMetrics().density;
			
			TextView label = new TextView(getContext());
			label.setText("Enter name for the color set,"+
					" then tap \"Save\"");
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(40.0f*scaleFactor));
			lp.setMargins(0, 0, 0, 2);
			label.setLayoutParams(lp);
			label.setGravity(Gravity.CENTER);
			label.setBackgroundColor(Color.rgb(220, 220, 255));
			addView(label);
						
			LinearLayout nameLayout = new LinearLayout(getContext());
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(50.0f*scaleFactor));
			nameLayout.setLayoutParams(lp);
			nameLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			label = new TextView(getContext());
			label.setText("Color Set Name:");
			// The label has a fixed width of 150 dp and weight 0, so the name field with weight 4
			// takes the rest of the line.
			lp = new LinearLayout.LayoutParams((int)(150.0f*scaleFactor), LinearLayout.LayoutParams.MATCH_PARENT, 0);
			lp.setMargins(4, 2, 0, 2);
			label.setLayoutParams(lp);
			label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			nameLayout.addView(label);

			// only letters, digits and '-' are accepted in a color set name
			InputFilter filter = new InputFilter() {
				
				@Override
				public CharSequence filter(CharSequence arg0, int start, int end,
						Spanned arg3, int arg4, int arg5) {
					// Checks every character of the inserted range. One bad character rejects the
					// whole insertion by returning "", e.g. pasting "a b" adds nothing, while
					// returning null keeps the input as typed.
					for (;start < end; start++) {
						 if (!Character.isLetterOrDigit(arg0.charAt(start)) && arg0.charAt(start) != '-')
							 return "";
					}
					return null;
				}
			};
			
			nameInput = new EditText(getContext());
			nameInput.setFilters(new InputFilter[]{filter});
			// Starts with the set's current name, so saving without a change leads to the
			// overwrite prompt for that name.
			nameInput.setText(selectedColorSet.getName());
			nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			nameInput.setBackgroundDrawable(makeFrameLook(Color.LTGRAY, Color.BLACK, 1));

			lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4);
			lp.setMargins(0, 0, 10, 0);
			nameInput.setLayoutParams(lp);
			nameInput.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			nameLayout.addView(nameInput);
			addView(nameLayout);
		
			Button but = new Button(getContext());
			but.setText("Save");
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(60.0f*scaleFactor));
			lp.setMargins(0, 0, 0, 1);
			but.setLayoutParams(lp);
			but.setPadding(0, 0, 0, 0);
			but.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty name only shows a message, and the popup stays open for another
					// try.
					if (nameInput.getText().length() == 0) {
						Toast.makeText(getContext(), "You must enter a name for the color set", Toast.LENGTH_LONG).show();
						return;
					}
					// A new name saves directly. A used, non-reserved name asks before
					// overwriting. A reserved name is refused with a message, and the popup stays
					// open.
					if (DataColors.getInstance().nameInUse(nameInput.getText().toString())) {
						if (!DataColors.getInstance().isReserved(nameInput.getText().toString())) {
							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// Overwrite runs doTheSave(true), which deletes the old
										// set first; Cancel closes the popup without saving.
										doTheSave(true);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										dismissPopup();
										break;
									}
								}
							};
							AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
							ad.setMessage(
									String.format("\"%s\" is already in use", nameInput.getText().toString()))
							.setPositiveButton("Overwrite the color set", dialogClickListener)
							.setNegativeButton("Cancel", dialogClickListener)
							.show();
						}
						else {
							Toast.makeText(getContext(), 
									nameInput.getText().toString()+" is a reserved name. Please use another name", Toast.LENGTH_LONG).show();
							return;
						}
					}
					else
						doTheSave(false);
					
				}
			});

			addView(but);
		}
		
		/**
		 * When delete is true, the existing set with the target name is removed before the edited
		 * copy is saved under that name. The buttons are enabled again because the stored data now
		 * matches the editor. selectedSetName takes the saved name, so Use, Default and Delete act
		 * on the set just saved.
		 */
		private void doTheSave(boolean delete) {
			if (delete)
				DataColors.getInstance().deleteColorSet(getContext(), nameInput.getText().toString());
			// The copy is renamed before saving so that it is stored under the typed name.
			selectedColorSet.setName(nameInput.getText().toString());
			DataColors.getInstance().saveColorSet(getContext(), selectedColorSet);
			selectedSetName = selectedColorSet.getName();
			defaultButton.setEnabled(true);
			useButton.setEnabled(true);
			if (delButton != null)
				delButton.setEnabled(true);
			// Closes the popup only after the buttons are enabled again, leaving the editor open
			// on the saved set.
			dismissPopup();
		}
	}
}
