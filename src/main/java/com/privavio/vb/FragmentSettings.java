/*
 * Builds a settings screen in one LinearLayout that switches between two states: a base menu list,
 * or one sub-settings panel at a time. Tapping a menu row calls doSubview. It clears the layout
 * and adds the ad strip, the chosen LayoutSubSettings and a button that calls doBaseLayout to
 * rebuild the menu. Panels that need an image call doPhotoIntent. It stores a StringReceiver in
 * pictureReceiver and starts a camera or picker activity, and onActivityResult later hands that
 * receiver a URI string or a bitmap. The receiver lives only in an instance field, so if the
 * fragment is recreated before the result arrives, it is null and a dialog is shown instead.
 */
package com.privavio.vb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privavio.vb.util.Inventory;

import java.util.Arrays;

public class FragmentSettings extends FragmentWithAd {
	/**
	 * Root view inflated in onCreateView; doBaseLayout and doSubview look up
	 * settings_linear_layout inside it, so onCreateView must run before either is called.
	 */
	private View mView;
	Inventory m_inv = null;
	
	/**
	 * Background for sub-panels, used by doSubview and LayoutConfigAds; public static and not
	 * final, so other code can read or reassign it.
	 */
	public static int BGCOLOR = android.graphics.Color.rgb(221, 255, 102);


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the container adds the returned view itself.
		mView = inflater.inflate(R.layout.settings_vertical_layout, container, false);
		doBaseLayout();

		return mView;

	}

	private void doBaseLayout() {
		LinearLayout l = (LinearLayout) mView.findViewById(R.id.settings_linear_layout);
		// Clearing first keeps a rebuild after a sub-panel from stacking a second menu; the ad
		// strip is re-added first so it stays on top.
		l.removeAllViews();
		l.addView(makeAdLL());
		l.setBackgroundColor(Color.WHITE);
		
		doBaseLayout2(l);

	}

	/**
	 * Adds a fixed-height title, the weighted menu list and two weighted invisible spacers beneath
	 * it.
	 */
	private void doBaseLayout2(LinearLayout linLayout) {
		final String[] menuItemStrings2 = { 
				DataLabels.getInstance().getLabel(DataLabels.PLAYERS).getText(),
				DataLabels.getInstance().getLabel(DataLabels.BUTTONS).getText(),
				DataLabels.getInstance().getLabel(DataLabels.POSITIONS).getText(),
				DataLabels.getInstance().getLabel(DataLabels.SUMMARY_REPORTS).getText(),
				DataLabels.getInstance().getLabel(DataLabels.BEHAVIORS).getText(),
				DataLabels.getInstance().getLabel(DataLabels.AUTO_BACKUPS).getText(),
				DataLabels.getInstance().getLabel(DataLabels.COLORS).getText(),
				DataLabels.getInstance().getLabel(DataLabels.LANGUAGES).getText(),
				};

		final String[] menuItemStrings3;
		
		// The last entry is only offered when Dropbox is installed
		if (isDropboxInstalled()) {
			menuItemStrings3 = menuItemStrings2;
		} else {
			// copyOf with length 7 keeps the first seven labels, PLAYERS through COLORS, and drops
			// the eighth.
			menuItemStrings3 = Arrays.copyOf(menuItemStrings2, 7);
		}
		
		final float scale = getResources().getDisplayMetrics().density;
		TextView tv = new TextView(getActivity());
		// 50 dp converted to pixels, e.g. 100 px at density 2.0; weight 0 keeps the title out of
		// the shared leftover space.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * scale), 0);
		tv.setLayoutParams(lp);
		tv.setText(DataLabels.getInstance().getLabel(DataLabels.CONFIGURE).getText() + " " + MainActivity.APP_NAME);
		tv.setTextSize(24);
		tv.setTypeface(null, Typeface.BOLD);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(android.graphics.Color.rgb(150, 150, 150));
		linLayout.addView(tv);

		ListView lv = new ListView(getActivity());

		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setBackgroundColor(android.graphics.Color.rgb(200, 200, 200));

		// Height 0 with weight 6 means the list gets 6 / (6 + 0.2 + 0.2), about 81%, of the height
		// left after the ad strip and title.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 6);
		param.setMargins(10, 3, 10, 3);
		lv.setLayoutParams(param);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ArrayAdapter reports an item's position as its id, so row 0 becomes case 1 in
				// doSubview and row 7 becomes case 8.
				if (id >= 0)
					doSubview((int) (id + 1));
			};
		});
		// The anonymous subclass only delegates getView, so rows render as a plain ArrayAdapter
		// would draw them.
		lv.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_expandable_list_item_1, menuItemStrings3) {
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}
		});

		linLayout.addView(lv);
		linLayout.addView(invisSpace(0.2f));
		linLayout.addView(invisSpace(0.2f));

	}

	/**
	 * INVISIBLE rather than GONE, so the view still takes its weighted share of height as padding.
	 */
	private View invisSpace(float size) {
		TextView tv = new TextView(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, size);
		tv.setLayoutParams(lp);
		tv.setVisibility(android.view.View.INVISIBLE);

		return tv;
	}

	/**
	 * Returns an unattached button with a fixed height of 50 dp; the caller adds it and sets its
	 * click listener.
	 */
	private Button getReturnToBaseButton(Context context) {
		float scale = getResources().getDisplayMetrics().density;
		Button bb = new Button(context);
		bb.setText("Return to Base Settings Screen");
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * scale), 0);
		bb.setLayoutParams(lp);

		return bb;
	}

	public void onStart() {

		super.onStart();

	}

	/**
	 * Menu rows give 1 to 8, and values 9 and 100 select other panels; any other value falls into
	 * default, which shares case 1 and shows the players panel.
	 */
	private void doSubview(int which) {
		LinearLayout l = (LinearLayout) mView.findViewById(R.id.settings_linear_layout);
		l.removeAllViews();
		l.setBackgroundColor(BGCOLOR);
		l.addView(makeAdLL());

		// Height 0 with weight 10 lets the panel fill whatever the ad strip and the fixed-height
		// return button leave.
		LinearLayout.LayoutParams lpSS = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 10);

		LayoutSubSettings ss;
		switch (which) {
		default:
		case 1:
			ss = new LayoutConfigPlayers(getActivity(), this);
			break;
		case 2:
			ss = new LayoutConfigButtons(getActivity(), this);
			break;
		case 3:
			ss = new LayoutConfigPositions(getActivity());
			break;
		case 4:
			ss = new LayoutConfigReports(getActivity(), this);
			break;
		case 5:
			ss = new LayoutConfigBehaviors(getActivity());
			break;
		case 6:
			ss = new LayoutConfigBackup(getActivity());
			break;
		case 7:
			ss = new LayoutConfigColors(getActivity(), this);
			break;
		case 8:
			ss = new LayoutConfigStrings(getActivity(), this);
			break;
		case 9:
			ss = new LayoutConfigGlobalBackupRestore(getActivity(), this);
			break;

		case 100:
			ss = new LayoutConfigAds(getActivity());
			break;

		}

		// setLayoutParams runs after doLayout, so lpSS replaces any params a panel sets on itself
		// there, as LayoutConfigAds does.
		ss.doLayout();
		ss.setLayoutParams(lpSS);
		l.addView(ss);

		Button bb = getReturnToBaseButton(getActivity());
		l.addView(bb);
		bb.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Rebuilding the base layout discards the current panel and any unsaved input in
				// it.
				doBaseLayout();
			}

		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the ad from FragmentWithAd when the fragment leaves the foreground.
		stopAd();
	}

	/**
	 * Set by doPhotoIntent and read in onActivityResult; it is not saved in a Bundle, so
	 * recreation leaves it null.
	 */
	private StringReceiver pictureReceiver;
	/**
	 * Request codes tell onActivityResult whether the result came from the chooser or from a
	 * direct capture.
	 */
	private static final int CHOOSE_PICTURE = 5;
	private static final int TAKE_PICTURE = 9;

	/**
	 * If willCapture is true and some app handles ACTION_IMAGE_CAPTURE, the camera starts directly
	 * with TAKE_PICTURE. Otherwise an image chooser starts with CHOOSE_PICTURE.
	 */
	public void doPhotoIntent(StringReceiver sr, Boolean willCapture) {
		pictureReceiver = sr;

		Log.e("VB", "taking picture");

		Intent chooseImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
		chooseImageIntent.setType("image/*");

		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (willCapture && takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			Log.e("VB", "taking picture2");
			startActivityForResult(takePictureIntent, TAKE_PICTURE);
		} else {
			Log.e("VB", "choosing picture");
			Intent chooserIntent = Intent.createChooser(chooseImageIntent, "Select Image");
			// EXTRA_INITIAL_INTENTS lists the camera inside the chooser, so a CHOOSE_PICTURE
			// result may carry a bitmap instead of a URI.
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { takePictureIntent });

			startActivityForResult(chooserIntent, CHOOSE_PICTURE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		Log.i("VB", "Took picture " + requestCode + " " + resultCode);

		// No-op listener, so the dialog's button only dismisses it.
		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		// Checked before resultCode, so a lost receiver shows the dialog even when the user
		// cancelled.
		if (pictureReceiver == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("While taking or selecting an image, the place that the image is to be put got lost.  This usually happens because the device was rotated. Please try again and avoid rotating your device")
					.setPositiveButton(DataLabels.getInstance().getLabel(DataLabels.OOKK).getText(), ocl).show();
			return;
		}

		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			default:
				new AlertDialog.Builder(getActivity())
						.setMessage(
								"While taking or selecting an image the app got horribly confused. Please try again and avoid rotating your device")
						.setPositiveButton(DataLabels.getInstance().getLabel(DataLabels.OOKK).getText(), ocl).show();
				Log.e("VB", "Do not know what to do with request " + requestCode);
				break;
			case (CHOOSE_PICTURE):
				// A gallery pick returns the image as a content URI in getData; a camera picked
				// from the chooser may return none.
				Uri uri = resultIntent.getData();
				// The camera offered inside the chooser answers as TAKE_PICTURE does, with the
				// "data" extra bitmap and no URI.
				if (uri == null && resultIntent.hasExtra("data")) {
					pictureReceiver.putBitmap((Bitmap) resultIntent.getExtras().get("data"));
					break;
				}
				if (pictureReceiver == null || uri == null) {
					new AlertDialog.Builder(getActivity())
							.setMessage(
									"While taking or selecting an image, the place that the image is to be put got lost  (or the image itself was lost).  This usually happens because the device was rotated. Please try again and avoid rotating your device")
							.setPositiveButton(DataLabels.getInstance().getLabel(DataLabels.OOKK).getText(), ocl).show();
					break;
				}
				// The URI is handed over as a string; the receiver decides how to load or store
				// it.
				pictureReceiver.putString(uri.toString());
				break;
			case (TAKE_PICTURE):
				Bundle extras = resultIntent.getExtras();

				Log.e("VB", "DDD" + pictureReceiver + "    " + extras);
				if (pictureReceiver == null || extras == null) {
					new AlertDialog.Builder(getActivity())
							.setMessage(
									"While taking or selecting an image, the place that the image is to be put got lost (or the image itself was lost).  This usually happens because the device was rotated. Please try again and avoid rotating your device")
							.setPositiveButton(DataLabels.getInstance().getLabel(DataLabels.OOKK).getText(), ocl).show();
					break;
				}
				Log.e("VB", "bitmap " + extras.get("data"));
				// With no EXTRA_OUTPUT given, the camera returns a small bitmap in the "data"
				// extra.
				pictureReceiver.putBitmap((Bitmap) extras.get("data"));
				break;
			}
		} else {
			// Cancelled or failed results are only logged; pictureReceiver keeps its value.
			Log.i("VB", "getting picture failed");
		}
	}

	/**
	 * Panel with a text field and a submit button, shown by doSubview(100). It is a non-static
	 * inner class, so it calls the fragment's getActivity and doBaseLayout directly.
	 */
	private class LayoutConfigAds extends LayoutSubSettings implements PopupDismisser {
		final Context theContext;
		final long key;
		EditText keyInput;

		public LayoutConfigAds(Context context) {
			super(context);
			this.theContext = context;
			// Read once when the panel is built and only logged.
			this.key = DataVersion.getInstance().getAppId();
			Log.i(MainActivity.APP_NAME, "key <<" + key + ">>");
		}

		private void hideKeyboard() {
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

			View v = getActivity().getCurrentFocus();

			// With no focused view there is no window token to pass, so there is nothing to hide.
			if (v == null)
				return;

			inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		public void doLayout() {
			final Context context = theContext;

			// -1 is MATCH_PARENT for both width and height.
			LinearLayout.LayoutParams lpThis = new LinearLayout.LayoutParams(-1, -1, 0);
			this.setLayoutParams(lpThis);
			this.setOrientation(LinearLayout.VERTICAL);
			this.setBackgroundColor(BGCOLOR);

			LinearLayout ll = new LinearLayout(context);
			// Height 100 px plus weight 2, so the row gets 100 px and a share of any extra height.
			LinearLayout.LayoutParams lpLL = new LinearLayout.LayoutParams(-1, 100, 2);
			lpLL.setMargins(10, 1, 10, 1);
			ll.setLayoutParams(lpLL);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			this.addView(ll);

			{
				TextView tv = new TextView(context);
				tv.setText("Key");
				tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

				LinearLayout.LayoutParams lpTV = new LinearLayout.LayoutParams(0, -1, 1);
				lpTV.setMargins(1, 1, 1, 1);

				tv.setLayoutParams(lpTV);
				ll.addView(tv);

				keyInput = new EditText(context);
				// Only the no-suggestions flag is set, with no input class; the text is parsed as
				// an integer below.
				keyInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				keyInput.setBackgroundColor(android.graphics.Color.rgb(200, 235, 82));

				LinearLayout.LayoutParams lpKI = new LinearLayout.LayoutParams(0, -1, 4);
				lpKI.setMargins(1, 1, 1, 1);

				keyInput.setLayoutParams(lpKI);

				ll.addView(keyInput);

			}

			{
				ll = new LinearLayout(context);
				LinearLayout.LayoutParams lpLL2 = new LinearLayout.LayoutParams(-1, 0, 2);
				lpLL2.setMargins(10, 1, 10, 1);
				ll.setLayoutParams(lpLL2);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				this.addView(ll);

				Button b = new Button(context);
				b.setText("Submit key");

				LinearLayout.LayoutParams lpB = new LinearLayout.LayoutParams(0, -1, 1);
				lpB.setMargins(1, 1, 1, 1);

				b.setLayoutParams(lpB);
				ll.addView(b);

				b.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// keyAsInt stays -1 if parsing fails, e.g. "abc", empty text or a value
						// beyond int range; "42" gives 42. The value is checked either way.
						int keyAsInt = -1;
						try {
							keyAsInt = Integer.parseInt(keyInput.getText().toString());
						} catch (Exception e) {

						}

						// Exceptions from the check or the toggle are swallowed, so the keyboard
						// is still hidden and the menu is still rebuilt.
						try {

							Log.i(MainActivity.APP_NAME, "<<<" + keyInput.getText().toString() + ">>><<<" + keyAsInt + ">>>");

							// A correct key toggles the no-ad state
							if (DataVersion.getInstance().isKeyCorrect(keyAsInt)) {
								DataPurchased.getInstance().setNoAd(!DataPurchased.getInstance().getNoAd());
								Toast.makeText(theContext, "Ad state flipped", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(theContext, "Incorrect Key, ads remain on", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
						}

						// The keyboard is hidden while the key field still holds focus, before
						// doBaseLayout removes the field.
						hideKeyboard();
						doBaseLayout();
					}

				});

			}

		}

		@Override
		public void dismissPopup() {
			
		}

	}

}
