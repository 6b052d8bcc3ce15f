/*
 * Builds a two-stage settings screen for label languages: first a list of every label set, then,
 * once one is picked, an editor for a working copy of its terms. Picking a set stores it in
 * m_SelectedLanguage and a copy in m_CopiedLanguage. doLayout clears every child view and rebuilds
 * whichever stage those fields select, so any change of stage or data is shown by calling it
 * again. Term edits and saves run in popups opened by doPopup, and each popup ends through
 * dismissPopup, which closes the window held in m_PW and rebuilds the layout so row colors and
 * button states refresh. Saving, deleting and choosing the current or default set go through the
 * DataLabels singleton, and saving or deleting clears both fields to return to the language list.
 */
package com.privavio.vb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

// *****************************************************************
// * The layout for displaying, and optionally editing, terms
// *   this handles displaying provided languages
// *   and user completely replaced languages
// *****************************************************************
public class LayoutConfigStrings extends LayoutSubSettings implements PopupDismisser {
    /**
     * Set picked from the language list; null means the list stage is shown. The use, default and
     * delete actions act on this object, not on the copy.
     */
    private DataLabels.LabelSet m_SelectedLanguage = null;
    /**
     * Working copy made when a set is picked. The term list and the save popup work on it, and its
     * unsaved-change state drives the row colors and which bottom buttons are enabled. It is
     * assigned and cleared together with m_SelectedLanguage everywhere in this class.
     */
    private DataLabels.LabelSet m_CopiedLanguage = null;
    /**
     * Popup currently open, replaced on each doPopup call; dismissPopup closes this one, so
     * doPopup must have run first.
     */
    private PopupWindow m_PW;
    /**
     * List view of the current stage, either the language list or the term list; the letter index
     * scrolls it with setSelection.
     */
    private ListView m_lv;
    /**
     * Display density, used to turn dp sizes into pixels; for example 20 dp padding becomes 40 px
     * at density 2. The initializer runs after the superclass constructor, so getResources is
     * available here.
     */
    private final float m_ScaleFactor = getResources().getDisplayMetrics().density;
    /**
     * Fragment asked whether Dropbox is installed and used to send the exported file.
     */
    private final FragmentWithAd theFrag;

    /**
     * Fills the parent and stacks children vertically; the content itself is built later by
     * doLayout.
     */
    public LayoutConfigStrings(Context theContext, FragmentWithAd f) {
        super(theContext);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,0));
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(FragmentSettings.BGCOLOR);
        theFrag = f;
    }

    @Override
    public void doLayout() {
        // Clearing first is required because each stage adds its views to this layout; without it
        // a rebuild would append a second copy below the first.
        removeAllViews();
        if( m_SelectedLanguage == null )
            layoutSelectLanguage();
        else
            layoutConfigTerms();
    }

    /**
     * Builds the term editor: header texts, a narrow A..Z index beside the term list, and a bottom
     * bar of actions. It reads both language fields, so both must be non-null. slocs maps each
     * letter offset to the first row of the term list whose original text starts with that letter,
     * and the index uses it to scroll.
     */
    private void layoutConfigTerms() {
        // first term position for each letter A..Z
        final int[] slocs = new int[26];
        TextView tv = new TextView(this.getContext());
        tv.setBackgroundColor(Color.rgb(150, 150, 150));
        tv.setTextSize(24.0f);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setText(String.format("Language Set: %s", m_SelectedLanguage.getName()));
        this.addView(tv);
        LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.0f);
        p.setMargins(10, 3, 10, 3);
        tv.setLayoutParams(p);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        tv = new TextView(this.getContext());
        tv.setBackgroundColor(Color.rgb(150, 150, 150));
        tv.setTextSize(18.0f);
        tv.setText("Tap in a row to edit term\nRed background indicates a term with an unsaved change.");
        this.addView(tv);
        p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.0f);
        p.setMargins(10, 3, 10, 3);
        tv.setLayoutParams(p);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // set up terms
        final ArrayList<DataLabels.Term> terms;
        // The list is built from the working copy, so the edit and save popups act on the copy's
        // terms rather than the selected set's.
        terms = new ArrayList<DataLabels.Term>();
        terms.addAll(m_CopiedLanguage.getTerms(true, true));

        LinearLayout ll = new LinearLayout(this.getContext());
        // Height 0 with weight 1 lets this row take all height left after the fixed header texts
        // and the 70 dp button bar.
        ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        final LinearLayout.LayoutParams pp = ((LinearLayout.LayoutParams)ll.getLayoutParams());
        pp.setMargins(10, 0, 10, 0);

        ll.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(ll);

        ListView lv = new ListView(this.getContext());
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setBackgroundColor(Color.rgb(200, 200, 200));
        // The index column is a fixed 50 pixels wide, not scaled by density; the term list beside
        // it takes the rest of the width by weight.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(50, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f);
        lp.setMargins(0, 0, 5, 0);
        lv.setLayoutParams(lp);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // intentionally empty; the real handler is installed after the adapter
            }
        });
        lv.setFastScrollEnabled(true);

        // One entry per letter A to Z, so row position p stands for the letter 'A' + p.
        final ArrayList<String> l = new ArrayList<String>();
        for( char c = 'A'; c <= 'Z'; c++) {
            l.add(String.format("%c",c));
        }

        lv.setAdapter(new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_expandable_list_item_1, l) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                //Use super class to create the View
                View v = super.getView(position, convertView, parent);
                // Padding is cleared and the text centered so the single letter sits in the middle
                // of the narrow column.
                v.setPadding(0,0,0,0);
                TextView tv = v.findViewById(android.R.id.text1);

                tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                return v;
            }
        });
        ll.addView(lv);

        // ArrayAdapter reports each row's position as its id, so id is the letter offset 0..25 and
        // indexes slocs directly; tapping C gives id 2 and scrolls to slocs[2].
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if( id >= 0 ) {
                    m_lv.setSelection(slocs[(int) id]);
                }
            }
        });

        // set up to find letter positions in the terms list
        char letter;
        // i counts terms seen so far and x is the letter offset whose start was last recorded.
        // Each time the scan meets a later letter it advances x, writing i as the start for every
        // letter passed over, so a letter with no terms points at the next letter's first term.
        int i = 0;
        int x;
        slocs[0] = 0;
        x = 0;
        // Example: original texts apple, avocado, cat. Both A terms leave x at 0; at cat (i = 2) x
        // moves to 1 and then 2, setting slocs[1] and slocs[2] to 2, so B scrolls to cat. The
        // closing loop sets slocs[3..25] to 3. Terms not starting with A..Z leave x alone and fall
        // under the letter before them. x only moves forward, so the scan needs the terms in
        // letter order.
        for(DataLabels.Term dterm : terms) {
            // Terms are indexed by their original text, not the edited text, so renaming a term
            // does not move it between letters. An empty text reads as a space.
            letter = (dterm.getOrigText() + " ").toUpperCase().charAt(0);
            Log.i("CC", dterm.getText() + " " + letter);
            if (letter >= 'A' && letter <= 'Z') {
                while (letter != 65 + x) {
                    // The loop stops once x reaches 26; the catch logs an index error rather than
                    // letting it end the layout.
                    if (x >= 26) break;
                    x++;
                    try {
                        slocs[x] = i;
                    } catch (Exception e) {
                        Log.e("VB", e.toString(), e);
                    }
                }
            }
            i++;
        }
        // letters after the last one found point past the end of the list
        while( x < 25 ) {
            x++;
            slocs[x] = i;
        }

        m_lv= new ListView(this.getContext());
        m_lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        m_lv.setBackgroundColor(Color.rgb(200, 200, 200));
        // Width 0 with weight 1 gives the term list all the width the index column leaves.
        lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        lp.setMargins(5, 0, 0, 0);
        m_lv.setLayoutParams(lp);
        m_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // id is the row position, so it indexes the same terms list the adapter shows; the
                // popup edits that Term object in place.
                if( id >= 0 ) {
                    doPopup(new PopupEditTerm(getContext(), terms.get((int)id)), PopupEditTerm.WIDTH, PopupEditTerm.HEIGHT);
                }
            }
        });
        m_lv.setFastScrollEnabled(true);

        // Rows are recycled: the inflated filelistlayout root is cast to LinearLayout, emptied and
        // refilled on each call, since a fresh TextView is added every time and would otherwise
        // pile up.
        ArrayAdapter<DataLabels.Term> aa = new ArrayAdapter<DataLabels.Term>(this.getContext(), R.layout.filelistlayout, terms) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.filelistlayout, null);
                }
                v.setPadding((int)(20 * m_ScaleFactor) ,(int)(10 * m_ScaleFactor),(int)(20 * m_ScaleFactor),(int)(10 * m_ScaleFactor));

                LinearLayout ll = (LinearLayout) v;
                ll.removeAllViews();

                DataLabels.Term term = this.getItem(position);
                // Pink marks a term with an unsaved change, grey an unchanged one; the colors
                // refresh when dismissPopup rebuilds the layout after an edit.
                if( term.hasUnsavedChange() ) {
                    ll.setBackgroundColor(Color.rgb(255, 204, 204));
                } else {
                    ll.setBackgroundColor(Color.rgb(221, 221, 221));
                }

                TextView tv = new TextView(this.getContext());
                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                tv.setText(term.getText());
                ll.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

                return v;
            }
        };
        m_lv.setAdapter(aa);
        ll.addView(m_lv);

        ll = new LinearLayout(this.getContext());
        // The action bar is 70 dp high; each button gets weight 1 so they split the width equally,
        // three to five buttons depending on the Delete and Dropbox conditions.
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(70 * m_ScaleFactor), 0.0f);
        lp.setMargins(10, 1, 10, 1);
        ll.setLayoutParams(lp);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(ll);

        Button b = new Button(this.getContext());
        b.setText("Save Changes");
        lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        lp.setMargins(1,1,1,1);
        b.setLayoutParams(lp);
        ll.addView(b);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving goes through the name popup with the working copy; a successful save
                // clears both fields, so the rebuild returns to the language list.
                doPopup(new PopupLanguageSave(getContext(), m_CopiedLanguage), PopupLanguageSave.WIDTH, PopupLanguageSave.HEIGHT);
            }
        });
        // Save is enabled only while the copy has unsaved changes, and the use and default buttons
        // below only while it has none, so those two actions are offered only when no edits are
        // pending.
        b.setEnabled(m_CopiedLanguage.hasUnsavedChanges());

        b = new Button(this.getContext());
        b.setText("Use this Language");
        lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        lp.setMargins(1,1,1,1);
        b.setLayoutParams(lp);
        ll.addView(b);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the selected set, not the copy. The cast requires the hosting context to
                // be MainActivity, whose action bar is then refreshed.
                DataLabels.getInstance().setCurrentSet(m_SelectedLanguage);
                ((MainActivity)getContext()).reviseActionBar();
            }
        });
        b.setEnabled(!m_CopiedLanguage.hasUnsavedChanges());

        b = new Button(this.getContext());
        b.setText("Set as default");
        lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        lp.setMargins(1,1,1,1);
        b.setLayoutParams(lp);
        ll.addView(b);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the selected set as the default, which also needs a Context, then
                // refreshes the action bar the same way.
                DataLabels.getInstance().setDefaultSet(m_SelectedLanguage, getContext());
                ((MainActivity)getContext()).reviseActionBar();
            }
        });
        b.setEnabled(!m_CopiedLanguage.hasUnsavedChanges());

        // Only user defined sets get a Delete button; provided sets cannot be removed from this
        // screen.
        if( m_SelectedLanguage.isUserDefined() ) {
            b = new Button(this.getContext());
            b.setText("Delete");
            lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            lp.setMargins(1,1,1,1);
            b.setLayoutParams(lp);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After deletion both fields are cleared, so the rebuild shows the language
                    // list again.
                    DataLabels.getInstance().delLanguage(getContext(), m_SelectedLanguage);
                    m_SelectedLanguage = null;
                    m_CopiedLanguage = null;
                    doLayout();
                }
            });
            ll.addView(b);
        }

        // The Dropbox export button appears only when the DROPBOX_RULE behavior is active and the
        // fragment reports Dropbox installed.
        if( DataBehaviors.getInstance().getBehavior("DROPBOX_RULE").getActive()) {
            if (theFrag.isDropboxInstalled()) {
                ImageButton ib = new ImageButton(this.getContext());
                ib.setImageResource(R.drawable.dropboxto);
                ib.setScaleType(ImageView.ScaleType.FIT_CENTER);
                lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                lp.setMargins(1, 1, 1, 1);
                ib.setLayoutParams(lp);
                ib.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The copy is written to a temporary file first; the send then pairs the
                        // local name temp.xml with a destination named after the set plus .xml,
                        // for example Spanish.xml.
                        m_CopiedLanguage.makeTempFile(getContext());
                        theFrag.sendToDropbox(Collections.singletonList("temp.xml"),Collections.singletonList(m_CopiedLanguage.getName() + ".xml"));
                    }
                });
                ll.addView(ib);
            }
        }
    }

    /**
     * Builds the first stage: an instruction header over a list of every set returned by
     * getLabelSets(true). Tapping a row selects that set and rebuilds into the term editor.
     */
    private void layoutSelectLanguage() {
        TextView tv = new TextView(this.getContext());
        tv.setBackgroundColor(Color.rgb(150, 150, 150));
        tv.setTextSize(20.0f);
        tv.setText("Select a language from which to use / edit\nGreen background is user defined language\nBlue background is provided language");
        this.addView(tv);
        LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.0f);
        p.setMargins(10, 3, 10, 3);
        tv.setLayoutParams(p);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // set up languages
        final ArrayList<DataLabels.LabelSet> languages;
        languages = new ArrayList<DataLabels.LabelSet>();
        languages.addAll(DataLabels.getInstance().getLabelSets(true));

        m_lv= new ListView(this.getContext());
        m_lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        m_lv.setBackgroundColor(Color.rgb(200, 200, 200));
        // Height 0 with weight 10 makes this list, the only weighted child, fill the space under
        // the header.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 10.0f);
        lp.setMargins(10, 3, 10, 3);
        m_lv.setLayoutParams(lp);
        m_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if( id >= 0 ) {
                    // The copy is made right away so edits go to it; doLayout then switches to the
                    // term editor because m_SelectedLanguage is now non-null.
                    m_SelectedLanguage = languages.get((int) id);
                    m_CopiedLanguage = m_SelectedLanguage.copy();
                    doLayout();
                }
            }
        });

        // Same recycling scheme as the term list: the row is emptied and refilled, green for user
        // defined sets and blue for provided ones.
        ArrayAdapter<DataLabels.LabelSet> aa = new ArrayAdapter<DataLabels.LabelSet>(this.getContext(), R.layout.filelistlayout, languages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.filelistlayout, null);
                }
                v.setPadding((int)(20 * m_ScaleFactor) ,(int)(10 * m_ScaleFactor),(int)(20 * m_ScaleFactor),(int)(10 * m_ScaleFactor));

                LinearLayout ll = (LinearLayout) v;
                ll.removeAllViews();

                DataLabels.LabelSet labelSet = this.getItem(position);
                if( labelSet.isUserDefined() ) {
                    ll.setBackgroundColor(Color.rgb(204, 255, 204));
                } else {
                    ll.setBackgroundColor(Color.rgb(204, 204, 255));
                }

                TextView tv = new TextView(this.getContext());
                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                tv.setText(labelSet.getName());
                // Identity comparison picks out the set currently in use, which is shown bold and
                // larger.
                if( labelSet == DataLabels.getInstance().getCurrentSet() ) {
                    tv.setTypeface(null, Typeface.BOLD);
                    // getTextSize returns pixels, so the size is set back in pixels, 4 larger.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() + 4.0f);
                }
                // Each name row is a fixed 40 dp high and takes the full width by weight.
                ll.addView(tv, new LinearLayout.LayoutParams(0, (int) (40 * m_ScaleFactor), 1.0f));

                return v;
            }
        };
        m_lv.setAdapter(aa);
        this.addView(m_lv);
    }

    // *****************************************************************
    // Handle interface to allow dismissal of popups
    // *****************************************************************
    @Override
    public void dismissPopup() {
        // m_PW is the window from the last doPopup call; rebuilding afterwards shows any change
        // made in the popup, such as a pink edited term or newly enabled buttons.
        m_PW.dismiss();
        doLayout();
    }

    // *****************************************************************
    // Handle popups
    // *****************************************************************
    public void doPopup(View content, int theWidth, int theHeight) {
        // A new PopupWindow is made on every call and replaces the one held in m_PW.
        m_PW = new PopupWindow(this.getContext());
        m_PW.setContentView(content);
        // Sizes are given in dp and scaled by density; PopupEditTerm's 460 by 400 becomes 920 by
        // 800 pixels at density 2.
        m_PW.setHeight((int) (theHeight * getResources().getDisplayMetrics().density));
        m_PW.setWidth((int) (theWidth * getResources().getDisplayMetrics().density));
        // Focusable lets the EditText fields in the popup take keyboard input; the soft input
        // settings below ask for the keyboard to show.
        m_PW.setFocusable(true);
        m_PW.setOutsideTouchable(true);
        m_PW.showAtLocation(this, Gravity.CENTER, 0, 0);
        m_PW.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        m_PW.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    // *****************************************************************
    // For asking what to name a new language
    // *****************************************************************
    public class PopupLanguageSave extends PopupBase {
        /**
         * Popup size in dp, scaled to pixels by doPopup.
         */
        public static final int WIDTH = 400;
        public static final int HEIGHT = 180;
        private EditText tn;
        private TextView tvv;

        /**
         * Lays out a prompt, a name row prefilled with the set's current name, a message line that
         * starts empty and shows errors, and a Save button.
         */
        public PopupLanguageSave(final Context theContext, final DataLabels.LabelSet theSet) {
            super(theContext);
            this.setup(theContext, Color.rgb(200,200,255),Color.BLACK);
            float scale = getResources().getDisplayMetrics().density;
            int dpAsPixels = (int) (50 * scale);

            TextView tv = new TextView(theContext);
            tv.setText(String.format("Enter name for language then tap \"Save\""));
            LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.4f);
            p.setMargins(0, 0, 0, 2);
            tv.setLayoutParams(p);
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tv.setBackgroundColor(Color.rgb(220,220,255));
            this.addView(tv);

            LinearLayout ll = new LinearLayout(theContext);
            ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpAsPixels));
            ll.setOrientation(LinearLayout.HORIZONTAL);

            dpAsPixels = (int) (150 * scale);
            tv = new TextView(theContext);
            tv.setText("Language Name:");
            LayoutParams lp = new LinearLayout.LayoutParams(dpAsPixels, LayoutParams.MATCH_PARENT, 0);
            lp.setMargins(4,2,0,2);
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            ll.addView(tv);

            tn = new EditText(theContext);
            tn.setText(theSet.getName());
            tn.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            tn.setBackgroundDrawable(this.makeFrameLook(Color.LTGRAY, Color.BLACK, 1));
            lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 4.0f);
            lp.setMargins(0,0,10,0);
            tn.setLayoutParams(lp);
            tn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            ll.addView(tn);
            this.addView(ll);

            tvv = new TextView(theContext);
            tvv.setText("");
            lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
            lp.setMargins(4,2,0,2);
            tvv.setLayoutParams(lp);
            tvv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            this.addView(tvv);


            Button b = new Button(theContext);
            b.setText("Save");
            lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(60 * scale));
            lp.setMargins(0,0,0,1);
            b.setLayoutParams(lp);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: an empty name is rejected, a name held by a provided
                    // language is refused, a name held by a user language asks whether to
                    // overwrite, and any other name is saved directly.
                    if( tn.getText().length() == 0 ) {
                        tvv.setText("You must enter a name for the Language");
                        tvv.setBackgroundColor(Color.RED);
                    } else if( DataLabels.getInstance().nameInUse(tn.getText().toString())) {
                        if( DataLabels.getInstance().isProvidedLanguage(tn.getText().toString())) {
                            tvv.setText(tn.getText().toString() + " is a system file.  It cannot be overwritten. Please use another name");
                            tvv.setBackgroundColor(Color.RED);
                        } else {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch(which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Only the overwrite choice saves; Cancel leaves this
                                            // popup open so another name can be entered.
                                            doTheSave(true, theContext, theSet);
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(theContext);
                            builder.setMessage(String.format("\"%s\" is already in use",tn.getText().toString()))
                                    .setPositiveButton("Overwrite the existing file", dialogClickListener)
                                    .setNegativeButton("Cancel", dialogClickListener).show();
                        }
                    }
                    else
                        doTheSave(false, theContext,theSet);
                }
            });
            this.addView(b);
        }

        /**
         * With overwrite, the existing set of that name is deleted by name before the renamed copy
         * is added, so the name is not held twice. Then all labels are saved, both fields cleared
         * and the popup dismissed, which rebuilds into the language list.
         */
        private void doTheSave(boolean overwrite, Context c, DataLabels.LabelSet theSet) {
            if( overwrite )
                DataLabels.getInstance().delLanguage(c, tn.getText().toString());
            theSet.setName(tn.getText().toString());
            DataLabels.getInstance().addLanguage(theSet);
            DataLabels.getInstance().saveLabels(c);
            m_SelectedLanguage = null;
            m_CopiedLanguage = null;
            LayoutConfigStrings.this.dismissPopup();
        }
    }

    // *****************************************************************
    // For changing a term
    // *****************************************************************
    private class PopupEditTerm extends PopupBase {
        /**
         * Editors for the term text and its description, read back when Commit is tapped.
         */
        EditText termText;
        EditText descText;

        /**
         * Popup size in dp, scaled to pixels by doPopup.
         */
        public static final int WIDTH = 460;
        public static final int HEIGHT = 400;

        public PopupEditTerm(final Context theContext, final DataLabels.Term theTerm) {
            super(theContext);

            this.setup(theContext, Color.rgb(200,200,255),Color.BLACK);

            this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,0));
            this.setOrientation(LinearLayout.VERTICAL);

            TextView tv = new TextView(theContext);
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tv.setTextSize(14);
            tv.setText(Html.fromHtml("<big><b>Edit Term</b></big><br/>Tap in blue background to dismiss keyboard<br/>Tap outside window to dismiss"));
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(70 * m_ScaleFactor), 0));
            this.addView(tv);

            // Shared by both label TextViews: a fixed 100 dp column to the left of each EditText.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(100 * m_ScaleFactor), ViewGroup.LayoutParams.MATCH_PARENT, 0);

            LinearLayout ll = new LinearLayout(theContext);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            this.addView(ll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
            ll.setPadding(10, 10, 10, 10);

            tv = new TextView(theContext);
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tv.setTextSize(16);
            tv.setText("Term");
            ll.addView(tv, lp);

            termText = new EditText(theContext);
            // The term field starts from the term's original text, while the description field
            // starts from its current description.
            termText.setText(theTerm.getOrigText());
            termText.setBackgroundDrawable(this.makeFrameLook(Color.LTGRAY, Color.BLACK, 2));
            ll.addView(termText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

            ll = new LinearLayout(theContext);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            // Weight 2 against the term row's 1 gives the description row two thirds of the height
            // left over.
            this.addView(ll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2.0f));
            ll.setPadding(10, 10, 10, 10);

            tv = new TextView(theContext);
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tv.setTextSize(16);
            tv.setText("Description");
            ll.addView(tv, lp);

            descText = new EditText(theContext);
            descText.setText(theTerm.getDescription());
            descText.setBackgroundDrawable(this.makeFrameLook(Color.LTGRAY, Color.BLACK, 2));
            ll.addView(descText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

            Button b = new Button(theContext);
            b.setText("Commit");
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(45 * m_ScaleFactor), 0.0f);
            lp.setMargins(10,2,10,2);
            b.setBackgroundColor(Color.GREEN);
            b.setLayoutParams(lp);
            this.addView(b);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes both fields into the Term from the copy's list; dismissing then
                    // rebuilds the layout so the row and the bottom buttons reflect the term's new
                    // state.
                    theTerm.setText(termText.getText().toString());
                    theTerm.setDesc(descText.getText().toString());
                    LayoutConfigStrings.this.dismissPopup();
                }
            });

            TextView ttv = new TextView(theContext);
            ttv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            ttv.setTextSize(12);
            ttv.setText("In the \"Term\" above, /BR/ indicates a carriage return / line feed");
            ttv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(30 * m_ScaleFactor), 0));
            this.addView(ttv);
        }
    }
}
