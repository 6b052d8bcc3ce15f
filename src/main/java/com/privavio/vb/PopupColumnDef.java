/*
 * Builds a popup panel that edits one report column, chosen by index from a column list that it
 * shares with the caller. The constructor stores the selected column object and builds every row
 * in doLayout, filling each widget from that object's fields. The colour sliders repaint the panel
 * live through resetColors. The precision and width sliders only update their preview labels.
 * commitChanges copies all widget state back into the column object at once and asks the origin to
 * refresh its buttons. The reorder and delete buttons mutate the shared list in place. Each action
 * ends with theOrigin.dismissPopup(). Several handlers cast theOrigin to LayoutConfigReports, so
 * the origin must be one.
 */
package com.privavio.vb;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.util.ArrayList;

public class PopupColumnDef extends PopupBase {
	/**
	 * Besides sizing this popup, WIDTH and HEIGHT are reused as the size passed to doPopup when
	 * the definition popup replaces this one, with the height reduced by 30.
	 */
	public static final int WIDTH = 470; // Our width
	public static final int HEIGHT = 480; // Our height
	/**
	 * The definition, move, delete and commit handlers cast this to LayoutConfigReports to call
	 * doPopup or updateButtons, so any other PopupDismisser would fail there with a
	 * ClassCastException.
	 */
	private final PopupDismisser theOrigin;
	// The window is popped up from here; used to dismiss this popup
	private final ArrayList<DataTables.Column> theCols;
	// The list of defined columns
	private final DataTables.Column selCol;
	// The currently selected column
	private EditText colHead;
	private EditText colDesc;
	private SeekBar redSlider;
	private SeekBar greenSlider;
	private SeekBar blueSlider;
	/**
	 * numf previews pi formatted with the chosen number of decimal places, and widthf shows the
	 * chosen width; neither is stored until commitChanges runs.
	 */
	private TextView numf;
	private TextView widthf;
	/**
	 * Progress p on colWidthSlider means a width of (p + 1) / 10, and decimalPlaceSlider progress
	 * divided by 100 gives the decimal places, so the two sliders cover widths 0.1 to 10.2 and
	 * precisions 0 to 4.
	 */
	private SeekBar colWidthSlider;
	private SeekBar decimalPlaceSlider;

	/**
	 * Constructor for this popup window.
	 * 
	 * @param theContext
	 *            Context reference;
	 * @param theOrigin
	 *            The caller that is popping this window up, and is so
	 *            responsible for dismissing it.
	 * @param theCols
	 *            The list of defined columns
	 * @param sel
	 *            Which was selected?
	 */
	public PopupColumnDef(Context theContext, PopupDismisser theOrigin, ArrayList<DataTables.Column> theCols, int sel) {
		super(theContext);
		this.theOrigin = theOrigin;
		this.theCols = theCols;
		// An out-of-range sel throws IndexOutOfBoundsException here. The stored element is the
		// same object held in theCols, so commitChanges edits the caller's column in place.
		this.selCol = theCols.get(sel);
		// doLayout reads selCol for every initial value, so it must run after the fields above are
		// assigned.
		doLayout(theContext);
	}

	/**
	 * Suppresses the warning for setBackgroundDrawable, which is deprecated but still used for
	 * every framed widget below.
	 */
	@SuppressWarnings("deprecation")
	private void doLayout(final Context theContext) {
		// Converts dp sizes to pixels, e.g. a 120 dp label at density 2.0 becomes 240 px; the
		// margins below are raw pixels and are not scaled.
		final float scale = this.getResources().getDisplayMetrics().density;
		setup(theContext);

		LinearLayout.LayoutParams rp;
		TextView tvl;
		EditText ev;

		int parsedColor;
		String the_color;

		// HEADER LINE
		LinearLayout hdrl = new LinearLayout(theContext);
		rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (45.0f * scale), 0.0f);
		rp.setMargins(4, 0, 2, 0); //
		hdrl.setLayoutParams(rp);
		hdrl.setOrientation(LinearLayout.HORIZONTAL);

		tvl = new TextView(theContext);
		tvl.setText("Header:");
		rp = new LinearLayout.LayoutParams((int) (120.0f * scale), LinearLayout.LayoutParams.MATCH_PARENT, 0.0f);
		rp.setMargins(4, 2, 2, 2);
		tvl.setLayoutParams(rp);
		tvl.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		hdrl.addView(tvl);

		colHead = ev = new EditText(theContext);
		ev.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		ev.setBackgroundDrawable(makeFrameLook(Color.WHITE, Color.BLACK, 1));
		ev.setText(selCol.header);
		rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		rp.setMargins(1, 1, 1, 1);
		ev.setLayoutParams(rp);
		ev.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		hdrl.addView(ev);

		addView(hdrl);

		// DESCRIPTION LINE
		LinearLayout lll = new LinearLayout(theContext);
		// A height of zero with weight 3 lets the description row take the vertical space left
		// over by the fixed-height rows, unlike the header row, which is fixed at 45 dp.
		rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 3.0f);
		rp.setMargins(2, 4, 2, 0);
		lll.setLayoutParams(rp);
		lll.setOrientation(LinearLayout.HORIZONTAL);

		tvl = new TextView(theContext);
		tvl.setText("Description:");
		rp = new LinearLayout.LayoutParams((int) (120.0f * scale), LinearLayout.LayoutParams.MATCH_PARENT, 0.0f);
		rp.setMargins(4, 2, 2, 2);
		tvl.setLayoutParams(rp);
		tvl.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		lll.addView(tvl);

		colDesc = ev = new EditText(theContext);
		ev.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		ev.setBackgroundDrawable(makeFrameLook(Color.WHITE, Color.BLACK, 1));
		ev.setText(selCol.description);
		// Allows the description to wrap over several lines, unlike the single-line header field.
		ev.setSingleLine(false);
		rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		rp.setMargins(1, 1, 1, 1);
		ev.setLayoutParams(rp);
		lll.addView(ev);

		addView(lll);

		// DEFINITION SECTION
		lll = new LinearLayout(theContext);
		rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (60.0f * scale), 0.0f);
		rp.setMargins(2, 4, 2, 0); // LRTB
		lll.setLayoutParams(rp);
		lll.setOrientation(LinearLayout.HORIZONTAL);

		tvl = new TextView(theContext);
		tvl.setText("Content:\n(tap to change)");
		rp = new LinearLayout.LayoutParams((int) (120.0f * scale), LinearLayout.LayoutParams.MATCH_PARENT, 0.0f);
		rp.setMargins(4, 2, 2, 2);
		tvl.setLayoutParams(rp);
		tvl.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		lll.addView(tvl);

		Button cb = new Button(theContext);
		cb.setText(selCol.definition);
		rp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		rp.setMargins(0, 0, 0, 0);
		cb.setPadding(0, 0, 0, 0);
		cb.setLayoutParams(rp);
		cb.setGravity(Gravity.CENTER);
		cb.setBackgroundDrawable(makeFrameLook(Color.LTGRAY, Color.BLACK, 1));
		lll.addView(cb);
		cb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Commits first, so edits made in this popup are kept in selCol before it is
				// dismissed and handed to the definition popup that replaces it.
				commitChanges();
				// Show the definition selection popup
				theOrigin.dismissPopup();
				((LayoutConfigReports) theOrigin).doPopup(new PopupColumnCreateDefinition(theContext, theOrigin, selCol),
						WIDTH, HEIGHT - 30);
			}
		});

		addView(lll);

		// LINE FOR THE COLORPICKER
		lll = new LinearLayout(theContext);
		rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (60.0f * scale), 0.0f);
		rp.setMargins(2, 5, 2, 5); // LRTB
		lll.setLayoutParams(rp);
		lll.setOrientation(LinearLayout.HORIZONTAL);

		tvl = new TextView(theContext);
		tvl.setText("Color:");
		rp = new LinearLayout.LayoutParams((int) (120.0f * scale), LinearLayout.LayoutParams.MATCH_PARENT, 0.0f);
		rp.setMargins(4, 0, 0, 0);
		tvl.setLayoutParams(rp);
		tvl.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		lll.addView(tvl);

		// The colour is stored as six hex digits without a '#'. Null or empty falls back to white,
		// and the "ff" prefix makes it opaque ARGB. For example, "1a2b3c" becomes "#ff1a2b3c",
		// which sets the sliders to 26, 43 and 60; a malformed string makes Color.parseColor
		// throw.
		the_color = selCol.color;
		if (the_color == null || the_color.length() == 0)
			the_color = "ffffff";
		parsedColor = Color.parseColor("#ff" + the_color);

		LinearLayout ll = new LinearLayout(theContext);
		rp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4.0f);
		ll.setLayoutParams(rp);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.RED);
		tvl = new TextView(theContext);
		tvl.setText("Red");
		rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
		tvl.setLayoutParams(rp);
		tvl.setGravity(Gravity.CENTER);
		ll.addView(tvl);
		redSlider = new SeekBar(theContext);
		// A maximum of 255 matches one byte per channel, so the progress value maps directly to
		// the two hex digits that zphs writes on commit.
		redSlider.setMax(255);
		// The progress is set before the listener is attached because setProgress fires
		// onProgressChanged; if a listener were attached earlier, resetColors would run while the
		// green and blue sliders are still null.
		redSlider.setProgress(Color.red(parsedColor));
		rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2.0f);
		redSlider.setLayoutParams(rp);
		ll.addView(redSlider);

		redSlider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar sb, int i, boolean ifu) {
				// force color recalc
				resetColors();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { // not used
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { // not used
			}
		});

		lll.addView(ll);

		ll = new LinearLayout(theContext);
		rp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4.0f);
		ll.setLayoutParams(rp);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.GREEN);
		tvl = new TextView(theContext);
		tvl.setText("Green");
		rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
		tvl.setLayoutParams(rp);
		tvl.setGravity(Gravity.CENTER);
		ll.addView(tvl);
		greenSlider = new SeekBar(theContext);
		greenSlider.setMax(255);
		greenSlider.setProgress(Color.green(parsedColor));
		rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2.0f);
		greenSlider.setLayoutParams(rp);
		greenSlider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar sb, int i, boolean ifu) {
				// force color recalc
				resetColors();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { // not used
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { // not used
			}
		});
		ll.addView(greenSlider);
		lll.addView(ll);

		ll = new LinearLayout(theContext);
		rp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4.0f);
		ll.setLayoutParams(rp);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.BLUE);
		tvl = new TextView(theContext);
		tvl.setText("Blue");
		rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
		tvl.setLayoutParams(rp);
		tvl.setGravity(Gravity.CENTER);
		ll.addView(tvl);
		blueSlider = new SeekBar(theContext);
		blueSlider.setMax(255);
		blueSlider.setProgress(Color.blue(parsedColor));
		rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2.0f);
		blueSlider.setLayoutParams(rp);
		blueSlider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar sb, int i, boolean ifu) {
				// force color recalc
				resetColors();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { // not used
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { // not used
			}
		});
		ll.addView(blueSlider);
		lll.addView(ll);

		addView(lll);

		// FORMAT AND RESET LINE
		String fmt = selCol.format;
		// For text columns, the precision slider is disabled and commitChanges stores "%20s"
		// instead of a numeric format.
		final boolean stringCol = FragmentReports.STRING_COLUMNS.contains(selCol.definition);
		int prec = 0;
		// The precision is read from the single character before the trailing 'f'. For example,
		// "%10.2f" gives substring(4, 5) = "2", so prec is 2. Values above 4 are capped to fit the
		// slider, and a non-digit leaves prec at 0.
		if (fmt.endsWith("f"))
			try {
				prec = Integer.parseInt(fmt.substring(fmt.length() - 2, fmt.length() - 1));
				if (prec > 4)
					prec = 4;
			} catch (Exception e) {
				// unparseable precision: keep 0 decimal places
			}

		lll = new LinearLayout(theContext);
		rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (45.0f * scale));
		rp.setMargins(2, 5, 2, 5); // LRTB
		lll.setLayoutParams(rp);
		lll.setOrientation(LinearLayout.HORIZONTAL);

		tvl = new TextView(theContext);
		tvl.setText("Number Format:");
		rp = new LinearLayout.LayoutParams((int) (120.0f * scale), LinearLayout.LayoutParams.MATCH_PARENT, 0.0f);
		rp.setMargins(4, 0, 0, 0);
		tvl.setLayoutParams(rp);
		tvl.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		lll.addView(tvl);

		numf = new TextView(theContext);
		if (stringCol)
			numf.setText("Content is not a number");
		else
			numf.setText(String.format(String.format("Sample\n%%10.%df", prec), 3.1415926));
		rp = new LinearLayout.LayoutParams((int) (100.0f * scale), LinearLayout.LayoutParams.MATCH_PARENT, 0.0f);
		rp.setMargins(4, 0, 0, 0);
		numf.setLayoutParams(rp);
		numf.setGravity(Gravity.CENTER);
		lll.addView(numf);

		decimalPlaceSlider = new SeekBar(theContext);
		// The maximum is 405 rather than 400 so that the end of the track still divides to 4. Each
		// precision owns a band of 100 progress units under integer division, and setProgress(prec
		// * 100) puts the thumb at the start of its band.
		decimalPlaceSlider.setMax(405);
		decimalPlaceSlider.setProgress(prec * 100);
		decimalPlaceSlider.setEnabled(!stringCol);
		rp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f);
		decimalPlaceSlider.setLayoutParams(rp);
		lll.addView(decimalPlaceSlider);

		decimalPlaceSlider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar sb, int prog, boolean ifu) {
				numf.setText(String.format(String.format("Sample\n%%10.%df", prog / 100), 3.1415926));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { // not used
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { // not used
			}
		});

		addView(lll);

		// COLUMN WIDTH LINE
		lll = new LinearLayout(theContext);
		rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (45.0f * scale));
		rp.setMargins(2, 5, 2, 5); // LRTB
		lll.setLayoutParams(rp);
		lll.setOrientation(LinearLayout.HORIZONTAL);

		tvl = new TextView(theContext);
		tvl.setText("Column Width:");
		rp = new LinearLayout.LayoutParams((int) (120.0f * scale), LinearLayout.LayoutParams.MATCH_PARENT, 0.0f);
		rp.setMargins(4, 0, 0, 0);
		tvl.setLayoutParams(rp);
		tvl.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		lll.addView(tvl);

		widthf = new TextView(theContext);
		widthf.setText(String.format("%5.1f", selCol.width));
		rp = new LinearLayout.LayoutParams((int) (100.0f * scale), LinearLayout.LayoutParams.MATCH_PARENT, 0.0f);
		rp.setMargins(4, 0, 0, 0);
		widthf.setLayoutParams(rp);
		widthf.setGravity(Gravity.CENTER);
		lll.addView(widthf);

		colWidthSlider = new SeekBar(theContext);
		colWidthSlider.setMax(101);
		// Inverse of the (p + 1) / 10 mapping, e.g. width 1.5 gives progress 14, which commits
		// back as 1.5. Widths outside 0.1 to 10.2 are clamped by the SeekBar, and that clamped
		// value is what a commit stores.
		colWidthSlider.setProgress((int) (selCol.width * 10.0) - 1);
		colWidthSlider.setEnabled(true);
		rp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f);
		colWidthSlider.setLayoutParams(rp);
		lll.addView(colWidthSlider);

		colWidthSlider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar sb, int prog, boolean ifu) {
				widthf.setText(String.format("%5.1f", ((double) (prog + 1)) / 10.0));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { // not used
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { // not used
			}
		});

		addView(lll);

		// MOVE UP AND DOWN
		lll = new LinearLayout(theContext);
		rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (45.0f * scale), 0.0f);
		rp.setMargins(0, 0, 0, 0);
		lll.setLayoutParams(rp);
		lll.setOrientation(LinearLayout.HORIZONTAL);

		cb = new Button(theContext);
		cb.setText("Move Down");
		rp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		rp.setMargins(2, 1, 4, 1);
		cb.setLayoutParams(rp);
		cb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the column with its next neighbour by removing it and reinserting it one
				// place later, e.g. [A, B, C] with A selected becomes [B, A, C]. On the last
				// column nothing happens and the popup stays open.
				int id = theCols.indexOf(selCol);
				if (id < theCols.size() - 1) {
					theCols.remove(selCol);
					theCols.add(id + 1, selCol);
					((LayoutConfigReports) theOrigin).updateButtons(true);
					theOrigin.dismissPopup();
				}
			}
		});
		lll.addView(cb);

		cb = new Button(theContext);
		cb.setText("Move Up");
		rp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		rp.setMargins(4, 1, 2, 1);
		cb.setLayoutParams(rp);
		cb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mirror of Move Down: on the first column nothing happens, and otherwise the
				// column is reinserted one place earlier.
				int id = theCols.indexOf(selCol);
				if (id > 0) {
					theCols.remove(selCol);
					theCols.add(id - 1, selCol);
					((LayoutConfigReports) theOrigin).updateButtons(true);
					theOrigin.dismissPopup();
				}
			}
		});
		lll.addView(cb);
		addView(lll);

		// BOTTOM LINE
		lll = new LinearLayout(theContext);
		rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (45.0f * scale), 0.0f);
		rp.setMargins(0, 0, 0, 0);
		lll.setLayoutParams(rp);
		lll.setOrientation(LinearLayout.HORIZONTAL);

		cb = new Button(theContext);
		cb.setText("Commit Changes");
		rp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		rp.setMargins(2, 1, 4, 1);
		cb.setLayoutParams(rp);
		cb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commitChanges();
				theOrigin.dismissPopup();
			}
		});
		lll.addView(cb);

		cb = new Button(theContext);
		cb.setText("Delete Column");
		rp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		rp.setMargins(4, 1, 2, 1);
		cb.setLayoutParams(rp);
		cb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the column from the shared list right away, then refreshes the caller's
				// buttons and closes the popup.
				theCols.remove(selCol);
				((LayoutConfigReports) theOrigin).updateButtons(true);
				theOrigin.dismissPopup();
			}
		});
		lll.addView(cb);
		addView(lll);

		// Runs last, so every child already exists when getAllViews is walked and the initial
		// frame and text colours reflect the stored colour.
		resetColors();

	}

	/**
	 * Called to reset the frame and text colors based on the value of the color
	 * sliders
	 */
	public void resetColors() {
		// The background comes from the sliders, and the frame line uses each channel's
		// complement, e.g. (200, 50, 0) gives a line of (55, 205, 255). Both are passed, with
		// width 10, to makeFrameLook.
		int bg = Color.rgb(redSlider.getProgress(), greenSlider.getProgress(), blueSlider.getProgress());
		int lt = Color.rgb(255 - redSlider.getProgress(), 255 - greenSlider.getProgress(), 255 - blueSlider.getProgress());
		setBackgroundDrawable(makeFrameLook(bg, lt, 10));
		int fg = FragmentStats.getTextColor(bg);
		// Text colour is set on every TextView from getAllViews, including Buttons, which subclass
		// TextView. EditTexts are skipped because they keep their own white frame; since EditText
		// is also a TextView, the second check is needed.
		for (View v : getAllViews()) {
			if (v instanceof TextView && !(v instanceof EditText))
				((TextView) v).setTextColor(fg);
		}
	}

	/**
	 * Called to commit changes to the selected column
	 */
	public void commitChanges() {
		selCol.header = colHead.getText().toString();
		selCol.description = colDesc.getText().toString();
		// Writes six lowercase hex digits without '#', the form the constructor parses back, e.g.
		// sliders 26, 43 and 60 give "1a2b3c".
		selCol.color = zphs(redSlider.getProgress()) + zphs(greenSlider.getProgress()) + zphs(blueSlider.getProgress());
		selCol.width = ((double) (colWidthSlider.getProgress() + 1)) / 10.0;
		// For numbers, progress divided by 100 becomes the precision, e.g. 250 gives "%10.2f",
		// which the parser in doLayout reads back as 2.
		if (FragmentReports.STRING_COLUMNS.contains(selCol.definition))
			selCol.format = "%20s";
		else
			selCol.format = String.format("%%10.%df", decimalPlaceSlider.getProgress() / 100);
		((LayoutConfigReports) theOrigin).updateButtons(true);
	}

	/**
	 * Helper method to convert a value in the range 0-255 to a 2-digit hex
	 * substring.
	 */
	public String zphs(int val) {
		// toHexString gives lowercase digits with no sign for 0 to 255, so only one-digit results
		// need padding, e.g. 10 gives "a" and then "0a".
		String xx = Integer.toHexString(val);
		if (xx.length() == 1)
			xx = "0" + xx;
		return xx;
	}

}
