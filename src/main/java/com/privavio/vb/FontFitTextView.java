package com.privavio.vb;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * TextView that scales the text size to fit height-wise within the TextView.
 */
public class FontFitTextView extends TextView {
    /**
     * When the text is shorter than minText, the size is fitted to minText instead, so short
     * values such as "5" and "15" get the same font size.
     */
    private String minText = "";  // Text to set the minimum size of the font from
    private int maxFontSize = 1000;  // Largest font size to try
    private double scaleDownFactor = 0.95;  // Amount to scale down binary chop result by
    private Paint mTestPaint;

    public FontFitTextView(Context context) {
        super(context);
        initialise(context);
    }
    public FontFitTextView(Context context, double newScale) {
        super(context);
        initialise(context);
        scaleDownFactor = newScale;
    }
    public FontFitTextView(Context context, int maxSize) {
        super(context);
        initialise(context);
        maxFontSize = maxSize;
    }
    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise(context);
    }
    public FontFitTextView(Context context, AttributeSet attrs, int maxSize) {
        super(context, attrs);
        initialise(context);
        maxFontSize = maxSize;
    }
    public void setMinText(String newText) {
        minText = newText;
    }
    public double getScaleDownFactor() {
        return scaleDownFactor;
    }
    public void setScaleDownFactor(double newScale) {
        scaleDownFactor = newScale;
    }
    private void initialise(Context context) {
        setIncludeFontPadding(false);

        if ((Build.VERSION.SDK_INT) >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setPaddingRelative(0, 0, 0, 0);
        }
        setPadding(0, 0, 0, 0);
        mTestPaint = new Paint();
        mTestPaint.set(this.getPaint());
    }
    /* Refit the text
     * By making the text fit the size of the specified text box
     */
    private void refitText(String text, int textWidth, int textHeight) {
        if (textWidth <= 0)
            return;
        // This compares lengths only, not rendered widths.
        if (text.length() < minText.length())
            text = minText;
        int targetWidth = textWidth - this.getPaddingLeft()
                - this.getPaddingRight();
        int targetHeight = textHeight;
        float hi = maxFontSize;
        float lo = 2;
        final float threshold = 2f; // How close we have to be

        mTestPaint.set(this.getPaint());
        Rect bounds = new Rect();
        // Binary search for the largest size that fits both width and height
        while ((hi - lo) > threshold) {
            float size = (hi + lo) / 2f;
            mTestPaint.setTextSize(size);
            mTestPaint.setTypeface(this.getTypeface());
            mTestPaint.getTextBounds(text, 0, text.length(), bounds);
            if ((mTestPaint.measureText(text) >= targetWidth) || (bounds.height() >= targetHeight)) {
                hi = size; // too big
            } else {
                lo = size; // too small
            }
        }
        // Use lo so that we undershoot rather than overshoot
        lo *= scaleDownFactor;
        // Kind of have to double-jig this...
        lo += 5.0;
        mTestPaint.setTextSize(lo);
        mTestPaint.getTextBounds(text, 0, text.length(), bounds);
        int pad = (int) (mTestPaint.ascent() + bounds.height());
        int ty = pad + (targetHeight - bounds.height()) / 2;
        setPadding(0, ty, 0, 0);
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // The height comes from the parent spec, not from super's measured height as in
        // FontFitButton.
        int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        refitText(this.getText().toString(), parentWidth, parentHeight);
        this.setMeasuredDimension(parentWidth, parentHeight);
    }
    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        refitText(text.toString(), this.getWidth(), this.getHeight());
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            refitText(this.getText().toString(), w, h);
        }
    }
}
