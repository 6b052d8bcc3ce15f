/*
 * Builds a popup form for creating or editing a DataPlayer: first and last name, jersey number, a
 * picture, an RGB color, and role, front-row and back-row choices. doLayout draws either this full
 * form (mode 0) or a short picture-source menu (mode 1), clearing the popup each time. The
 * editable widgets live in fields and are moved into the fresh rows, so typed text, slider
 * positions and radio choices survive a switch between modes. Picture results come back through
 * putString and putBitmap, which write to the player and refresh the image view. The save button
 * checks the jersey number against the current set, copies the form into the player, adds a new
 * player to the set and closes through the dismisser.
 */
package com.privavio.vb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Passes itself (as theMe) to the dismisser's doPhotoIntent. putString and putBitmap are where a
 * chosen picture comes back to this popup.
 */
public class PopupEditPerson extends PopupBase implements StringReceiver {
	Context mtheContext;
	PopupDismisserWithPhotos dismisser;
	/**
	 * Set only by putString and cleared by the remove-picture button. The save button passes it to
	 * the player as it stands.
	 */
	String imageURIString;
	
	/**
	 * The player being edited. For an existing player the edits go into this same object. For a
	 * new player it is a fresh DataPlayer that joins the current set only when saved.
	 */
	DataPlayer thePD;
	/**
	 * Decides whether saving calls addPlayer on the current set. Existing players are already held
	 * by the set and are only changed in place.
	 */
	boolean isNewPlayer;
	
	/**
	 * Each group is built once, on the first mode-0 layout. Later layouts detach it from its old
	 * row and reuse it, so the checked button is kept.
	 */
	RadioGroup rGroupRole;
	RadioGroup rGroupFR;
	RadioGroup rGroupBR;
	EditText firstName;
	EditText lastName;
	EditText jerseyNumber;
	ImageView personImage;
	SeekBar redSlider;
	SeekBar greenSlider;
	SeekBar blueSlider;
	/**
	 * Set at the start of each doLayout. The anonymous click listeners hand it to doPhotoIntent as
	 * the receiver.
	 */
	PopupEditPerson theMe;
	
	/**
	 * Internal role keys, in the same order as ROLE_LABELS, because one index picks both the
	 * stored key and the shown text. Add or reorder entries in both arrays together.
	 */
	public static String[] ROLES = 		{ "NA", "Libero", "Setter"};
	/**
	 * Shown text for each role, read from DataLabels when the popup is constructed. Only these
	 * strings change with the label set; ROLES stays fixed.
	 */
	private String[] ROLE_LABELS = {DataLabels.getInstance().getLabel(DataLabels.NAA).getText(),
									DataLabels.getInstance().getLabel(DataLabels.LIBERO).getText(),
									DataLabels.getInstance().getLabel(DataLabels.SETTER).getText()};
	
	/**
	 * Used for both the front-row and back-row groups, paired by index with POSITION_LABELS.
	 */
	public static String[] POSITIONS = 	{ "NA", "Left", "Center", "Right" };
	private String[] POSITION_LABELS = 	{ DataLabels.getInstance().getLabel(DataLabels.NAA).getText(),
										DataLabels.getInstance().getLabel(DataLabels.LEFTT).getText(), 
										DataLabels.getInstance().getLabel(DataLabels.CENTERR).getText(),
										DataLabels.getInstance().getLabel(DataLabels.RIGHT).getText() };
	
	/**
	 * These hold the key of the checked radio button. They are null unless the player's stored
	 * value matched a key on the first build, or the user clicked a button.
	 */
	String currentRole;
	String currentFront;
	String currentBack;
	
	/**
	 * Set by any slider change. Without it, saving leaves the player's color fields untouched even
	 * when the sliders show a color.
	 */
	boolean didChangeColor = false;


	/**
	 * Upper bounds in density-independent pixels used by getPopupWidth and getPopupHeight.
	 */
	private static final int WIDTH = 480;
	private static final int HEIGHT = 390;

	   /*
	     * Constructor for a new person
	     */
	public PopupEditPerson(Context theContext, PopupDismisserWithPhotos dismisser) {
	    	super(theContext);
	    	setup(theContext);
	    	mtheContext = theContext;
	    	this.dismisser = dismisser;
	    	thePD = new DataPlayer();
	    	isNewPlayer = true;
	    	// Mode 0 is the full form. Because every widget field is still null here, each one is
	    	// created and filled from thePD.
	    	doLayout(theContext, 0);
	    }

	    /*
	     *  Constructor for an existing person
	     */
	    public PopupEditPerson(Context theContext, PopupDismisserWithPhotos dismisser, DataPlayer thePerson) {
	    	super(theContext);
	    	setup(theContext);
	    	mtheContext = theContext;
	    	this.dismisser = dismisser;
	    	// The caller's object is edited directly, so other holders of this player see saved
	    	// changes without a copy being stored back.
	    	thePD = thePerson;
	    	isNewPlayer = false;
	    	doLayout(theContext, 0);
	    }
	
	/**
	 * Returns the screen width in dp, capped at WIDTH. For example, 1080 px at density 3.0 gives
	 * 360 and is returned as is, while 1600 px at density 2.0 gives 800 and is capped to 480.
	 */
	public static double getPopupWidth(Context con) {
		WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
		Display  disp = wm.getDefaultDisplay();
		// Dividing physical pixels by density converts to dp, so the cap compares like with like.
		double width = disp.getWidth() / con.getResources().getDisplayMetrics().density;
		Log.i("VB", "WWWW" + disp.getWidth() +"  "+WIDTH+"  " + (int)(con.getResources().getDisplayMetrics().density));
		return width > WIDTH ? WIDTH : width;
		}
		
		/**
		 * Same as getPopupWidth but for height, capped at HEIGHT. For example, 2400 px at density
		 * 3.0 gives 800 dp, so 390 is returned.
		 */
		public static double getPopupHeight(Context con) {
		WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
		Display  disp = wm.getDefaultDisplay();
		double height = disp.getHeight() / con.getResources().getDisplayMetrics().density;
			return height > HEIGHT ? HEIGHT : height;
		}
		
			
		/**
		 * Rebuilds the popup's whole content for the given mode: 1 shows four picture-source
		 * buttons, anything else shows the editing form. It is called from both constructors and
		 * from button handlers to switch modes. It must not create a second copy of a stored
		 * widget, which is why each widget field is checked for null before it is built.
		 */
		@SuppressWarnings("deprecation")
		private void doLayout(final Context theContext, int mode) {
		// Scale converts dp sizes such as 40 or 125 into pixels. For example, 40 dp at density 2.0
		// gives an 80 px button height.
		float scale = getResources().getDisplayMetrics().density;
		theMe = this;
		
		LinearLayout.LayoutParams lParams;
		
		// Removing the old rows leaves the reused widgets still attached to those detached rows.
		// Each reused widget is therefore removed from its old parent below before it is added
		// again; Android refuses to add a view that already has a parent.
		removeAllViews();
		
		/*
		 * Reduced layout for asking where to get picture
		 */
		if (mode == 1) {
			// Picture menu: four full-width buttons of 40 dp each. Every button ends by switching
			// back to mode 0.
			lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (40.0F * scale), 0.0f);
			Button getPhoto = new Button(theContext);
			getPhoto.setText("Use picture on device");
			getPhoto.setTextSize((float)14);
			getPhoto.setLayoutParams(lParams);
			getPhoto.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// false is passed for the on-device picture button and true for the camera
					// button below. The form is then rebuilt at once, which also creates the
					// personImage view that putString and putBitmap later fill.
					dismisser.doPhotoIntent(theMe, false);
					doLayout(mtheContext, 0);
				}
			});
			
			addView(getPhoto);
			Button takePhoto = new Button(theContext);
			takePhoto.setLayoutParams(lParams);
			takePhoto.setText("Take new Picture");
			takePhoto.setTextSize((float)14);
			takePhoto.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismisser.doPhotoIntent(theMe, true);
					doLayout(mtheContext, 0);
				}
			});
			addView(takePhoto);
			
			Button removePhoto = new Button(theContext);
			removePhoto.setLayoutParams(lParams);
			removePhoto.setText("Remove Picture");
			removePhoto.setTextSize((float)14);
			removePhoto.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Only the player's stored image is removed here. The ImageView is refilled
					// from the player when mode 0 is rebuilt. A picture picked earlier in this
					// popup is dropped too, so saving does not bring it back.
					thePD.removeImage();
					imageURIString = null;
					doLayout(mtheContext, 0);
				}
				
			});
			addView(removePhoto);
			
			Button cancelB  = new Button(theContext);
			cancelB.setLayoutParams(lParams);
			cancelB.setText("Do Nothing");
			cancelB.setTextSize((float)14);
			cancelB.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Returns to the form without touching the player or imageURIString.
					doLayout(mtheContext, 0);
				}
				
			});
			addView(cancelB);
			
			// Stops here so the menu is not followed by the full form.
			return;
		}
			
		// Full form: a horizontal pane with weight 1 takes the space above the fixed-height button
		// row added at the end.
		lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f); // width, height, weight
		lParams.setMargins(6, 6, 6, 0);
		
		LinearLayout myHorizontalPane = new LinearLayout(theContext);
		myHorizontalPane.setLayoutParams(lParams);
		myHorizontalPane.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(myHorizontalPane);
		
		LinearLayout textBoxHolder;
		// Text column, weighted 3, which takes the width left over after the photo column's fixed
		// 125 dp.
		lParams =  new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 3.0f);
		lParams.setMargins(0, 0, 10, 0);
		textBoxHolder = new LinearLayout(theContext);
		textBoxHolder.setLayoutParams(lParams);
		textBoxHolder.setOrientation(LinearLayout.VERTICAL);
		myHorizontalPane.addView(textBoxHolder);
		
		LinearLayout firstNameRow = new LinearLayout(theContext);
		firstNameRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		firstNameRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp;
		
		TextView firstNameLabel = new TextView(theContext);
		firstNameLabel.setText(DataLabels.getInstance().getLabel(DataLabels.FIRST_NAMEE).getText());
		firstNameLabel.setTextSize((float)14);
		
		lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		lp.setMargins(3, 3, 3, 3);
		firstNameLabel.setLayoutParams(lp);
		firstNameLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		firstNameRow.addView(firstNameLabel);
		// Created and filled from the player only once. On later rebuilds the existing EditText,
		// with whatever the user typed, is moved into the new row instead.
		if (firstName == null) {
			firstName = new EditText(theContext);
			firstName.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
							| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			// A "no one" player shows an empty box rather than its stored name.
			firstName.setText(thePD.getIsNoOne() ? "" : thePD.getFirstName());
			firstName.setBackgroundColor(Color.rgb(220, 220, 220));
			firstName.setTextSize((float)14);
	
			lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 3.0f);
			lp.setMargins(3, 1, 1, 1);
			firstName.setLayoutParams(lp);
			firstName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			firstName.setImeOptions(EditorInfo.IME_ACTION_DONE);
			
			// This makes the keyboard dismiss when done
			firstName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int imeAction, KeyEvent e) {
					
					InputMethodManager imm = (InputMethodManager)theContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					
					if (imm.isAcceptingText()) {
						imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
					}
							        
					// Returning false lets the default handling of the Done action run after the
					// keyboard is hidden.
					return false;
				}
			});
		} else {
			((ViewGroup)firstName.getParent()).removeView(firstName);
		}
		
		firstNameRow.addView(firstName);
		textBoxHolder.addView(firstNameRow);
		
		LinearLayout lastNameRow = new LinearLayout(theContext);
		lastNameRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		lastNameRow.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView lastNameLabel = new TextView(theContext);
		lastNameLabel.setText(DataLabels.getInstance().getLabel(DataLabels.LAST_NAMEE).getText());
		lastNameLabel.setTextSize((float)14);
		
		lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		lp.setMargins(3, 3, 3, 3);
		lastNameLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		lastNameLabel.setLayoutParams(lp);
		
		lastNameRow.addView(lastNameLabel);
		// Same reuse pattern and keyboard handling as the first-name box.
		if (lastName == null) {
			lastName = new EditText(theContext);
			
			
			lastName.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			lastName.setText(thePD.getIsNoOne() ? "" : thePD.getLastName());
			lastName.setBackgroundColor(Color.rgb(220, 220, 220));
			lastName.setTextSize((float)14);
			lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 3.0f);
			lp.setMargins(3, 1, 1, 1);
			lastName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			lastName.setLayoutParams(lp);
			// This makes the keyboard dismiss when done
			lastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int imeAction, KeyEvent e) {
					
					InputMethodManager imm = (InputMethodManager)theContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			        
					if (imm.isAcceptingText()) {
						imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
					}
			        
					return false;
				}
			});
		
			lastName.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} else {
			((ViewGroup)lastName.getParent()).removeView(lastName);
		}
		lastNameRow.addView(lastName);
		textBoxHolder.addView(lastNameRow);
		
		LinearLayout jerseyRow = new LinearLayout(theContext);
		jerseyRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		jerseyRow.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView jerseyNumberLabel = new TextView(theContext);
		jerseyNumberLabel.setText(DataLabels.getInstance().getLabel(DataLabels.JERSEY_NUMBERR).getText());
		jerseyNumberLabel.setTextSize((float)14);
		jerseyNumberLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
	
		lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		lp.setMargins(3, 3, 3, 3);
		jerseyNumberLabel.setLayoutParams(lp);
		jerseyNumberLabel.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		jerseyRow.addView(jerseyNumberLabel);

		// only digits may be typed into the jersey number
		InputFilter filter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				// Rejects the whole inserted chunk if any character is not a digit. Pasting "12a"
				// inserts nothing, while "12" is kept.
				for (int ii = start; ii < end; ii++) {
					if (!Character.isDigit(source.charAt(ii)))
						return "";
				}
				// Returning null accepts the input unchanged. A deletion has start equal to end,
				// so the loop is skipped and deleting is always allowed.
				return null;
			}
		};

		// Created once, like the name boxes. The digit filter is attached only at creation, and a
		// reused box keeps it.
		if (jerseyNumber == null) {
			jerseyNumber = new EditText(theContext);
			
			jerseyNumber.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			jerseyNumber.setFilters(new InputFilter[] { filter });
		
			// For a "no one" player the box starts empty, which saving cannot parse as a number.
			jerseyNumber.setText(thePD.getIsNoOne() ? "" : thePD.getJerseyNumberAsString());
			jerseyNumber.setBackgroundColor(Color.rgb(220, 220, 220));
			jerseyNumber.setTextSize((float)14);
		
		
			lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 3.0f);
			lp.setMargins(3, 1, 1, 1);
			jerseyNumber.setLayoutParams(lp);
			jerseyNumber.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			jerseyNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int imeAction, KeyEvent e) {
					
					InputMethodManager imm = (InputMethodManager)theContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			        
					if (imm.isAcceptingText()) {
						imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
					}
			        
					return false;
				}
			});
		} else {
			((ViewGroup)jerseyNumber.getParent()).removeView(jerseyNumber);
		}
		jerseyRow.addView(jerseyNumber);
		textBoxHolder.addView(jerseyRow);
		
		LinearLayout photoHolder;
		// Fixed-width photo column (125 dp) with weight 0, so it keeps its width while the text
		// column stretches.
		lParams =  new LinearLayout.LayoutParams((int) (125.0F * scale), LayoutParams.MATCH_PARENT, 0f);
		lParams.setMargins(0, 0, 0, 0);
		photoHolder = new LinearLayout(theContext);
		photoHolder.setLayoutParams(lParams);
		photoHolder.setOrientation(LinearLayout.VERTICAL);
		myHorizontalPane.addView(photoHolder);
		
		Button getPhoto = new Button(theContext);
		lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (40.0F * scale), 0.0f);
		getPhoto.setText(DataLabels.getInstance().getLabel(DataLabels.GET_PICTURE).getText());
		getPhoto.setTextSize(14.0f);
		getPhoto.setLayoutParams(lParams);
		getPhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Switches to the picture menu. Text, sliders and radio choices survive because
				// those widgets are reused when mode 0 is rebuilt.
				doLayout(mtheContext, 1);
			}
		});
		
		photoHolder.addView(getPhoto);
		
		
		LinearLayout photoRow = new LinearLayout(theContext);
		photoRow.setOrientation(LinearLayout.HORIZONTAL);
		photoRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (80.0F * scale), 0.0f));
		photoRow.setPadding(0, 0, 0, 3);
		photoHolder.addView(photoRow);
		photoRow.addView(FragmentFile.spacerView(theContext, photoRow, 1.0f, Color.TRANSPARENT));
		// Unlike the fields above, the image view is new on every rebuild and is reloaded from the
		// player each time. This is how a removed or newly set picture shows up.
		personImage = new ImageView(theContext);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int) (80.0F * scale), (int) (80.0F * scale), 0.0f);
		personImage.setLayoutParams(llp);
		personImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		/*
		 * see if there is a photo to display
		 */
		try {
			// The context is cast to Activity for getBitmap. A failed cast or any load error lands
			// in the catch and leaves the view blank.
			personImage.setImageBitmap(thePD.getBitmap((Activity)theContext)); 

		} catch(Exception e){
			Log.e("PI", "Person image load problem");
		}
	
		photoRow.addView(personImage);
		photoRow.addView(FragmentFile.spacerView(theContext, photoRow, 1.0f, Color.TRANSPARENT));
		
		photoHolder.addView(FragmentFile.spacerView(theContext, photoHolder, -2.0f, Color.BLACK));
		
		Button getColor = new Button(theContext);
		lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (40.0F * scale), 0.0f);
		getColor.setText(DataLabels.getInstance().getLabel(DataLabels.DEFAULT_COLOR).getText());
		getColor.setTextSize((float)14);
		getColor.setLayoutParams(lParams);
		getColor.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			      // This is a reset of the sliders no need for a dialog
				  DataColors.AColor theColorS = DataColors.getInstance().getAColor("POSITION_COLOR");
			      // setProgress notifies each slider's listener when the value changes, so a reset
			      // also sets didChangeColor. Saving then finds the default color and stores -1
			      // for each channel.
			      redSlider.setProgress(theColorS.red);
			      greenSlider.setProgress(theColorS.green);
			      blueSlider.setProgress(theColorS.blue);
			      // Repaints at once. This still runs when every slider already held the default
			      // value and no listener fired.
			      setColors(theColorS.getColor());
			}
		});
		photoHolder.addView(getColor);
		
		/*
		 *  setting up the sliders
		 */
		
		int theColor = thePD.getColor();
		// The player's color only seeds the sliders on their first creation. Reused sliders keep
		// their current positions.
		LinearLayout.LayoutParams llpLeft = new LinearLayout.LayoutParams(0,	LayoutParams.MATCH_PARENT, 1.0f);
		llpLeft.setMargins(0, 0, 15, 0);
		LinearLayout.LayoutParams llpRight = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 3.0f);
		llpRight.setMargins(0, 5, 5, 5);
		LinearLayout.LayoutParams llpRoot = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (45.0F * scale), 0.0f);
		llpRoot.setMargins((int) (5.0F * scale), 0, 0, 0);
		LinearLayout newLL = new LinearLayout(theContext);
		newLL.setLayoutParams(llpRoot);
		newLL.setOrientation(LinearLayout.HORIZONTAL);
		newLL.setBackgroundColor(Color.RED);
		TextView tv = new TextView(theContext);
		tv.setText(DataLabels.getInstance().getLabel(DataLabels.REDD).getText());
		tv.setLayoutParams(llpLeft);
		tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		newLL.addView(tv);
		// The starting progress is set before the listener is attached. The initial value
		// therefore does not mark didChangeColor, and it does not reach greenSlider and
		// blueSlider, which do not exist yet.
		if (redSlider ==  null) {
			redSlider = new SeekBar(theContext);
			redSlider.setMax(255);
			redSlider.setProgress(Color.red(theColor));
			redSlider.setLayoutParams(llpRight);
			redSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					didChangeColor = true;
					// Rebuilds the whole color from all three sliders rather than only the one
					// that moved, so the preview always matches the sliders.
					setColors(Color.rgb(redSlider.getProgress(), greenSlider.getProgress(),  blueSlider.getProgress()));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}
			});
		} else {
			((ViewGroup)redSlider.getParent()).removeView(redSlider);
		}
		newLL.addView(redSlider);
		photoHolder.addView(newLL);
		
		newLL = new LinearLayout(theContext);
		newLL.setLayoutParams(llpRoot);
		newLL.setOrientation(LinearLayout.HORIZONTAL);
		newLL.setBackgroundColor(Color.GREEN);
		tv = new TextView(theContext);
		tv.setText(DataLabels.getInstance().getLabel(DataLabels.GREENN).getText());
		tv.setLayoutParams(llpLeft);
		tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		newLL.addView(tv);
		// Same pattern as the red slider: seeded from the player once, then reused.
		if (greenSlider ==  null) {
			greenSlider = new SeekBar(theContext);
			greenSlider.setMax(255);
			greenSlider.setProgress(Color.green(theColor));
			greenSlider.setLayoutParams(llpRight);
			greenSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					didChangeColor = true;
					setColors(Color.rgb(redSlider.getProgress(), greenSlider.getProgress(),  blueSlider.getProgress()));

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
		} else {
			((ViewGroup)greenSlider.getParent()).removeView(greenSlider);
		}
		newLL.addView(greenSlider);
		photoHolder.addView(newLL);
		
		newLL = new LinearLayout(theContext);
		newLL.setLayoutParams(llpRoot);
		newLL.setOrientation(LinearLayout.HORIZONTAL);
		newLL.setBackgroundColor(Color.BLUE);
		tv = new TextView(theContext);
		tv.setText(DataLabels.getInstance().getLabel(DataLabels.BLUEE).getText());
		tv.setLayoutParams(llpLeft);
		tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		newLL.addView(tv);
		// Same pattern as the red slider. It is the last of the three to exist, so by now any
		// listener call can read all three.
		if (blueSlider ==  null) {
			blueSlider = new SeekBar(theContext);
			blueSlider.setMax(255);
			blueSlider.setProgress(Color.blue(theColor));
			blueSlider.setLayoutParams(llpRight);
			blueSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					didChangeColor = true;
					setColors(Color.rgb(redSlider.getProgress(), greenSlider.getProgress(),  blueSlider.getProgress()));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
		} else {
			((ViewGroup)blueSlider.getParent()).removeView(blueSlider);
		}
		newLL.addView(blueSlider);
		photoHolder.addView(newLL);
		
		/*
		 * adding a spacer between the player photo and the roles where we can add the name
		 * if we so desire
		 */
		textBoxHolder.addView(FragmentFile.spacerView(theContext, textBoxHolder, -10.0f, 0));
		
		/*
		 * row for roles rows
		 */
		LinearLayout roleRow = new LinearLayout(theContext);
		roleRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		roleRow.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView role = new TextView(theContext);
		role.setText(DataLabels.getInstance().getLabel(DataLabels.ROLE).getText());
		role.setTextSize(14.0f);
		lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		lp.setMargins(8, 3, 3, 3);
		role.setLayoutParams(lp);
		roleRow.addView(role);
		
		// this creates the radio button group
		if (rGroupRole == null) {
		
			// Built once. The loop below also picks the starting choice, so the player's role is
			// read only on the first build.
			rGroupRole = new RadioGroup(theContext);
			lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3.0f);
			rGroupRole.setOrientation(RadioGroup.HORIZONTAL);
			rGroupRole.setLayoutParams(lp);
			
			/*
			 * we'll just use this listener for all the radio buttons
			 * if we add others we'll have to change this
			 */
			View.OnClickListener radio_listener = new OnClickListener() {
			// Handler for button clicks.
				public void onClick(View v) {
					// Records the button's fixed key from ROLES, not its shown text, so the stored
					// role does not depend on the label set.
					currentRole = ((PrRadioButton)v).label;
				}
			};
		
			// One button per role, paired by index with ROLE_LABELS. A button is checked only when
			// the player's role equals its key exactly; if none match, none is checked and
			// currentRole stays null.
			for (int i = 0; i < ROLES.length; i++) {
				PrRadioButton rb = new PrRadioButton(theContext);
				
				rb.setText(ROLE_LABELS[i]);
				rb.label = ROLES[i];
				rb.setTextSize((float)12);
				rb.setOnClickListener(radio_listener);
				rGroupRole.addView(rb);
				if (thePD.getRole().equals(ROLES[i])) {
					rGroupRole.check(rb.getId());
					this.currentRole = ROLES[i];
				}
				
			}
		} else {
			((ViewGroup)rGroupRole.getParent()).removeView(rGroupRole);
		}
		roleRow.addView(rGroupRole);	
		textBoxHolder.addView(roleRow);
		
		/*
		 * This row is for the front row radio buttons
		 */
		LinearLayout frontRow = new LinearLayout(theContext);
		frontRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		frontRow.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView front = new TextView(theContext);
		front.setText(DataLabels.getInstance().getLabel(DataLabels.FRONT_ROW).getText());
		front.setTextSize((float)14);
		lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		lp.setMargins(8, 3, 3, 3);
		front.setLayoutParams(lp);
		frontRow.addView(front);
		
		if (rGroupFR == null) {
			rGroupFR = new RadioGroup(theContext);
			lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3.5f);
			rGroupFR.setOrientation(RadioGroup.HORIZONTAL);
			rGroupFR.setLayoutParams(lp);
		
			/*
		 	* we'll just use this listener for all the radio buttons
		 	* if we add others we'll have to change this
		 	*/
			View.OnClickListener frListener  = new OnClickListener() {
			// Handler for button clicks.
				public void onClick(View v) {
					// Stores the POSITIONS key of the clicked front-row button.
					currentFront = ((PrRadioButton)v).label;
				}
			};
		
		
			// Four buttons, from "NA" through "Right", each checked only if it equals the player's
			// stored front-row value.
			for (int i = 0; i < POSITIONS.length; i++) {
				PrRadioButton rb = new PrRadioButton(theContext);
				
				rb.label = POSITIONS[i];
				rb.setText(POSITION_LABELS[i]);
				rb.setTextSize((float)10);
				rb.setOnClickListener(frListener);
				rGroupFR.addView(rb);
				if (thePD.getFrontRowPos().equals(POSITIONS[i])) {
					rGroupFR.check(rb.getId());
					this.currentFront = POSITIONS[i];
				}
			}
		} else {
			((ViewGroup)rGroupFR.getParent()).removeView(rGroupFR);
		}

		frontRow.addView(rGroupFR);
		textBoxHolder.addView(frontRow);
		
		/*
		 * This is the row for the back row positions
		 */
		LinearLayout backRow = new LinearLayout(theContext);
		backRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		backRow.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView back = new TextView(theContext);
		back.setText(DataLabels.getInstance().getLabel(DataLabels.BACK_ROW).getText());
		back.setTextSize((float)14);
		lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		lp.setMargins(8, 3, 3, 3);
		back.setLayoutParams(lp);
		backRow.addView(back);
		
		if (rGroupBR == null) {
				rGroupBR = new RadioGroup(theContext);
				lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3.5f);
				rGroupBR.setOrientation(RadioGroup.HORIZONTAL);
				rGroupBR.setLayoutParams(lp);
		
				/*
				 * we'll just use this listener for all the radio buttons
				 * if we add others we'll have to change this
				 */
				View.OnClickListener brListener  = new OnClickListener() {
				// Handler for button clicks.
					public void onClick(View v) {
						// Stores the POSITIONS key of the clicked back-row button.
						currentBack = ((PrRadioButton)v).label;
					}
				};
		
				// Same construction as the front row, matched against the player's back-row value.
				for (int i = 0; i < POSITIONS.length; i++) {
					PrRadioButton rb = new PrRadioButton(theContext);
				
					rb.setText(POSITION_LABELS[i]);
					rb.label = POSITIONS[i];
					rb.setTextSize((float)10);
					rb.setOnClickListener(brListener);
					
					rGroupBR.addView(rb);
					if (thePD.getBackRowPos().equals(POSITIONS[i])) {
						rGroupBR.check(rb.getId());
						this.currentBack = POSITIONS[i];
					}
				}
			} else {
				((ViewGroup)rGroupBR.getParent()).removeView(rGroupBR);
			}
		
		backRow.addView(rGroupBR);
		textBoxHolder.addView(backRow);
		
	
		LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (45.0F * scale), 0.0f);
		LinearLayout buttonRow = new LinearLayout(theContext);
		buttonRow.setLayoutParams(rllp);
		rllp.setMargins(6, 0, 6, 6);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		addView(buttonRow);
		
		Button theButton = new Button(theContext);
		lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		lp.setMargins(10, 1, 10, 7);
		theButton.setLayoutParams(lp);
		buttonRow.addView(theButton);
		theButton.setTextSize((float)14);
		// The label is chosen by getIsNoOne, not by isNewPlayer.
		theButton.setText(thePD.getIsNoOne() !=  true ? DataLabels.getInstance().getLabel(DataLabels.CHANGE_PLAYER).getText() : DataLabels.getInstance().getLabel(DataLabels.CREATE_PLAYER).getText());
		
		theButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				try {
					
					// make sure there is no duplicate jersey number
					int jerseyNum = Integer.parseInt(jerseyNumber.getText().toString());
					// A player keeping the jersey number already stored on it skips the in-use
					// check, so it is not reported as clashing with itself.
					if (jerseyNum != thePD.getJerseyNumber()) {
						if (DataMatch.getInstance().getCurrentSet().jerseyNumberInUse(jerseyNum)) {											
							DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {}
							};
													
							new AlertDialog.Builder(theContext)
											.setMessage(String.format("%d %s",jerseyNum, DataLabels.getInstance().getLabel(DataLabels.IN_USE).getText()))
											.setPositiveButton(DataLabels.getInstance().getLabel(DataLabels.OOKK).getText(), dl)
											.show();
							// Leaves the popup open with every player field unchanged. Nothing has
							// been written to thePD yet.
							return;
						}
					}
					DataMatch thisMatch = DataMatch.getInstance();
					Log.d("DD", currentRole+" "+currentFront+" "+currentBack);
					// Copies the radio choices as they stand, including null when a group was
					// never matched or clicked.
					thePD.setBackRowPos(currentBack);
					thePD.setFrontRowPos(currentFront);
					thePD.setRole(currentRole);
					thePD.setFirstName(firstName.getText().toString().trim());
					thePD.setLastName(lastName.getText().toString().trim());
					// The text is parsed a second time, but the line above already proved it
					// parses, so it gives the same number.
					thePD.setJerseyNumber(Integer.parseInt(jerseyNumber.getText().toString()));
					// If no picture string arrived in this popup, imageURIString is null, which
					// keeps the player's current picture.
					thePD.setImageURI(imageURIString);
						
					// Without a slider change the player's stored color channels are left as they
					// were.
					if (didChangeColor) {
						DataColors.AColor theColorS = DataColors.getInstance().getAColor("POSITION_COLOR");
						// A color equal to the default POSITION_COLOR is stored as -1 in each
						// channel rather than as its numbers.
						if( theColorS.red == redSlider.getProgress() &&
						    theColorS.green == greenSlider.getProgress() &&
						    theColorS.blue == blueSlider.getProgress()) {
							thePD.setRed(-1);
							thePD.setGreen(-1);
							thePD.setBlue(-1);
						} else {
							thePD.setRed(redSlider.getProgress());
							thePD.setGreen(greenSlider.getProgress());
							thePD.setBlue(blueSlider.getProgress());
						}
					}
					// Only a new player is added to the set. An existing one is already changed in
					// place.
					if (isNewPlayer) {
						thisMatch.getCurrentSet().addPlayer(thePD);				
					}
					// Reached only after every step above succeeded. Any exception skips closing
					// the popup.
					dismisser.dismissPopup();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("PE", "Person not created (or changed) an error occurred");
				}
						
			}
		});
			
		// Delete is offered only for a real player that is not currently playing.
		if (!thePD.getIsNoOne() && !thePD.isPlaying()) {
			Button deleteB = new Button(theContext);
			lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
			lp.setMargins(10, 1, 10, 7);
			deleteB.setLayoutParams(lp);
			buttonRow.addView(deleteB);
			deleteB.setText(DataLabels.getInstance().getLabel(DataLabels.DELETE_PLAYER).getText());
			deleteB.setTextSize((float)14);
			
			deleteB.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					DataMatch.getInstance().getCurrentSet().deletePlayer(thePD);
					dismisser.dismissPopup(); }
			});
		} 
		// Paints the form with the sliders' current color. All three sliders exist by this point
		// on every mode-0 build.
		setColors(Color.rgb(redSlider.getProgress(), greenSlider.getProgress(),  blueSlider.getProgress()));
	}
		
		/**
		 * Recolors the whole popup for a given background color. It picks a readable text color
		 * via FragmentStats and frames the popup in the opposite color.
		 */
		private void setColors(int newColor) {
			int textColor = FragmentStats.getTextColor(newColor);
			// Buttons and EditTexts are TextView subclasses, so they get the new text color as
			// well.
			for (View v : this.getAllViews()) {
				if (v instanceof TextView) {
					((TextView)v).setTextColor(textColor);
				}
			}
			
			// The frame uses the RGB inverse of the background. For example, a background of (200,
			// 50, 0) gives a frame of (55, 205, 255).
			this.setBackgroundDrawable(makeFrameLook(newColor,
					Color.rgb(255 - Color.red(newColor), 255 - Color.green(newColor), 255 - Color.blue(newColor)),
					10));	
		}
		
	/**
	 * Receives a picture string. It is stored for saving and also set on the player right away, so
	 * the new picture shows before save is pressed.
	 */
	@Override
		public void putString(String aString) {
		
		
		Log.i("GotString", aString);
			this.imageURIString = aString;
			// Setting it on the player first lets getBitmap below load the new picture into the
			// current image view.
			thePD.setImageURI(aString);
			personImage.setImageBitmap(thePD.getBitmap((Activity)mtheContext));
			
		
	}

	/**
	 * Receives a picture as a bitmap. The player's old image is removed before the new one is set,
	 * then the image view is refreshed from the player.
	 */
	@Override
	public void putBitmap(Bitmap aMap) {
		
		Log.i("VB", "GotBitmap"+aMap.getWidth() + " "+ aMap.getHeight());
		thePD.removeImage();
		thePD.setImage(aMap);
		personImage.setImageBitmap(thePD.getBitmap((Activity)mtheContext));
	}
	/**
	 * A radio button that carries the untranslated key from ROLES or POSITIONS in label, separate
	 * from its shown text. The click listeners copy that key into currentRole, currentFront or
	 * currentBack.
	 */
	private class PrRadioButton extends RadioButton {
		public String label;
	
		public PrRadioButton(Context theC) {
			super(theC);
		}
	}	
}
