package com.privavio.vb;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that fits its text to its size: on each layout it takes the largest text size at which
 * the wrapped text fits inside the padding. Without a maximum it only shrinks from the size given
 * by setTextSize; setMaxTextSize lets it grow, up to that size (in sp, like setTextSize).
 */
public class AutoResizeTextView extends TextView {
	private static final float MIN_TEXT_SIZE_PX = 6f;
	private float baseTextSize;  // px, as last set by setTextSize
	private float maxTextSize = 0;  // px, 0 for no growth past baseTextSize

	public AutoResizeTextView(Context context) {
		super(context);
		// Until setTextSize or setMaxTextSize is called, the starting size is the largest the text
		// gets.
		baseTextSize = getTextSize();
	}

	public void setMaxTextSize(float maxTextSize) {
		this.maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, maxTextSize,
				getResources().getDisplayMetrics());
		requestLayout();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// getTextSize is in pixels whatever unit was given, so baseTextSize is always in px.
		baseTextSize = getTextSize();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// A new text in a view of fixed size need not cause a layout, where the size is fitted
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Compound padding covers the drawables as well as the padding, so this is the room left
		// for the text.
		int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
		// There is nothing to fit before the view has a size, or while it has no text.
		if (width <= 0 || height <= 0 || getText().length() == 0)
			return;
		// Words are kept whole where some size allows it; a word too long for any size may break
		boolean wholeWords = fits(MIN_TEXT_SIZE_PX, width, height, true);
		// Binary search for the largest size that fits, to within half a pixel
		float lo = MIN_TEXT_SIZE_PX;
		float hi = maxTextSize > 0 ? maxTextSize : baseTextSize;
		// When the text fits at the top size, lo and hi meet and the loop is skipped, so it gets
		// exactly that size (e.g. 40px) and not a size half a pixel smaller.
		if (fits(hi, width, height, wholeWords)) {
			lo = hi;
		}
		// lo is always a size that fits, or the minimum. Searching 6 to 40 px takes about seven
		// trials.
		while (hi - lo > 0.5f) {
			float mid = (lo + hi) / 2f;
			if (fits(mid, width, height, wholeWords))
				lo = mid;
			else
				hi = mid;
		}
		// Setting the same size again would only ask for another layout
		if (Math.abs(getTextSize() - lo) > 0.5f)
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
	}

	@SuppressWarnings("deprecation")
	private boolean fits(float size, int width, int height, boolean wholeWords) {
		// The paint is copied so that trial sizes never change the size the view draws with.
		TextPaint paint = new TextPaint(getPaint());
		paint.setTextSize(size);
		StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
		if (layout.getHeight() > height)
			return false;
		// With wholeWords, a word broken across lines means the size is too large
		for (int i = 1; wholeWords && i < layout.getLineCount(); i++) {
			// The character before a line's start is the one that ended the line above. A break
			// after white space or a hyphen is a break between words.
			char before = getText().charAt(layout.getLineStart(i) - 1);
			if (!Character.isWhitespace(before) && before != '-')
				return false;
		}
		return true;
	}
}
