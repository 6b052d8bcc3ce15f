package com.privavio.vb;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

/**
 * Button that scales the text size to fit within the button
 */
public class FontFitButton extends Button {
    /**
     * Scratch paint used for measuring, so that trial sizes never change the button's own paint.
     */
    private Paint mTestPaint;

    public FontFitButton(Context context) {
        super(context);
        initialise();
    }

    public FontFitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    private void initialise() {
        // Font padding and all view padding are cleared so the measured bounds match the space the
        // text actually fills.
        setIncludeFontPadding(false);

        if ((Build.VERSION.SDK_INT) >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setPaddingRelative(0, 0, 0, 0);
        }

        setPadding(0, 0, 0, 0);

        mTestPaint = new Paint();
        mTestPaint.set(this.getPaint());
    }

    /* Re size the font so the specified text fits in the text box
     * assuming the text box is the specified width and height
     */
    private void refitText(String text, int textWidth, int textHeight) {
        // Views that are not laid out yet report a width of 0, so fitting is skipped until a real
        // width arrives.
        if (textWidth <= 0)
            return;
        int targetWidth = textWidth - this.getPaddingLeft()
                - this.getPaddingRight();
        int targetHeight = textHeight;
        float hi = 700;
        float lo = 2;
        final float threshold = 2f; // How close we have to be
        this.setTextScaleX(1.0f);

        mTestPaint.set(this.getPaint());
        Rect bounds = new Rect();
        // Binary search for the largest size whose text height fits the control height
        while ((hi - lo) > threshold) {
            float size = (hi + lo) / 2f;
            mTestPaint.setTextSize(size);
            mTestPaint.setTypeface(this.getTypeface());
            mTestPaint.getTextBounds(text, 0, text.length(), bounds);
            if (bounds.height() >= targetHeight) {
                hi = size; // too big
            } else {
                lo = size; // too small
            }
        }
        float xScale = 1.0f; // No extra scaling needed for text x scale.
        // Use lo so that we undershoot rather than overshoot
        lo *= 0.95;
        mTestPaint.setTextSize(lo);
        mTestPaint.getTextBounds(text, 0, text.length(), bounds);
        // ascent() is negative, so pad = ascent + height shifts the text to centre its glyph
        // bounds vertically in targetHeight.
        int pad = (int) (mTestPaint.ascent() + bounds.height());
        int ty = pad + (targetHeight - bounds.height()) / 2;
        setPadding(0, ty, 0, 0);
        // SKEW X SCALE TO FIT WHOLE TEXT

        float textWidth2 = mTestPaint.measureText(text);
        if (textWidth2 > targetWidth) {
            // Leaves a 10 px margin before squeezing the text horizontally to fit, rather than
            // making it smaller.
            targetWidth -= 10;
            xScale = targetWidth / textWidth2;
            setTextScaleX(xScale);
        }
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // The height is taken from super's measurement, while the width comes from the parent
        // spec.
        int parentHeight = getMeasuredHeight();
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
        // Refits only when the width changes; a change in height alone leaves the current size in
        // place.
        if (w != oldw) {
            refitText(this.getText().toString(), w, h);
        }
    }
}
