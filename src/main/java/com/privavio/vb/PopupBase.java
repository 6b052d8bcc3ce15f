/*
 * Supplies the shared look and behaviour of popup panels: a vertical LinearLayout that fills its
 * parent, with 16-pixel padding and a rectangle background of one colour framed in another.
 * Subclasses call setup after the super constructor. setup also makes a tap on the panel itself
 * hide the soft keyboard for every EditText in its view tree.
 */
package com.privavio.vb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PopupBase extends LinearLayout {
    protected PopupBase( Context context) {
        super( context );
    }
    protected void setup( final Context context, int bg, int fg ) {
        setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.0f ) );
        setOrientation( LinearLayout.VERTICAL );
        setPadding( 16, 16, 16, 16 );
        setBackgroundAction( context, this );
        setBackgroundDrawable(makeFrameLook( bg, fg, 8 ) );
    }
    protected void setup( final Context context ) { setup( context, Color.WHITE, Color.BLACK ); }
    /**
     * Builds a rectangle filled with bg and stroked in fg, frameWidth pixels wide; setup uses an
     * 8-pixel frame.
     */
    public static GradientDrawable makeFrameLook(int bg, int fg, int frameWidth)
    {
        GradientDrawable gd = new GradientDrawable();

        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke(frameWidth, fg);
        gd.setColor(bg);

        return gd;
    }
    protected ArrayList<View> getAllViews() {
        ArrayList<View> viewlist = new ArrayList<>();
        getAllViews(viewlist, this);
        return viewlist;
    }
    /**
     * Depth-first, pre-order walk: each view is added before its children, so the list starts with
     * the root and visits each nested group fully before later siblings.
     */
    protected void getAllViews(ArrayList<View> viewlist, View view) {
        viewlist.add(view);
        ViewGroup viewgroup;
        View childView;
        if (view instanceof ViewGroup) {
            viewgroup = (ViewGroup) view;
            for (int descendantlistindex = 0; descendantlistindex < viewgroup.getChildCount(); descendantlistindex++) {
                childView = viewgroup.getChildAt(descendantlistindex);
                getAllViews(viewlist, childView);
            }
        }
    }
    protected void hideKeyboard( Context context ) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<View> views = getAllViews();
        for( View v : views ) {
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user forced it open.
            if( v instanceof EditText ) imm.hideSoftInputFromWindow( v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    protected void setBackgroundAction( final Context context, View v ) {
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard( context );
            }
        });
    }
}
