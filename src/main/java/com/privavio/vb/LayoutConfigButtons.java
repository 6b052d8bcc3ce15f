/*
 * Lets the user pick a stored button set, then browse and edit its buttons in a sortable table,
 * with a strip of previews above and action buttons below. doLayout rebuilds the whole panel,
 * showing the set list while editingButtons is null and the editor otherwise. Picking a set loads
 * it from DataButtons and flattens its per-button objects into mButtonProps, which backs the
 * table. Row taps and Save open popups through doPopup; closing one through dismissPopup records
 * whether the set was edited and rebuilds. A successful save clears editingButtons,
 * editingButtonsName and mButtonProps, returning to the set list.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Works in two modes that share the fields below, so any change to the editing state must be
 * followed by doLayout to bring the views back in line.
 */
public class LayoutConfigButtons extends LayoutSubSettings implements PopupDismisser {
    private JSONObject editingButtons; //the buttons we're editing
    private String editingButtonsName; //the name of the buttons we're editing
    /**
     * Set true once a button property has been edited through the popup. While true, Use Config,
     * Set As Default and the Dropbox button are disabled, so unsaved edits cannot be activated or
     * sent. A save resets it to false; a cancelled save leaves it as it was.
     */
    private boolean hasBeenEdited = false;
    /**
     * Kept separately from getContext() for building views and popups, including from the inner
     * popup class.
     */
    Context theContext;
    /**
     * Used to check whether Dropbox is installed and to send files to it.
     */
    FragmentWithAd theFrag;
    /**
     * Holds the same objects as the values of editingButtons, one per top-level key, so edits to
     * an entry are also edits to editingButtons.
     */
    ArrayList<JSONObject> mButtonProps; //the array of properties in the buttons we're editing
    /**
     * Display density, used to turn dp sizes into pixels; at density 2.0 a 40 dp row becomes 80
     * px.
     */
    float scaleFactor;
    /**
     * Assigned in doLayout2 to the preview strip that showPositions fills.
     */
    LinearLayout positionLayout; //this layout contains one view per row of positions
    /**
     * Created in doLayout2 and backed directly by mButtonProps; each sort header calls
     * notifyDataSetChanged on it after reordering that list.
     */
    private ArrayAdapter<JSONObject> adapter;
    /**
     * Set only in doLayout2, because doLayoutSelectButtonSet uses a local ListView of the same
     * name; doPopup anchors every popup to this field.
     */
    private ListView theLv;
    /**
     * Only the most recent popup is kept; each doPopup replaces it and dismissPopup closes
     * whichever one is stored here.
     */
    private PopupWindow mPW;

    /**
     * Only stores references and reads the density; views are built later by doLayout.
     */
    public LayoutConfigButtons(final Context context, FragmentWithAd pf) {
        super(context);
        theContext = context;
        theFrag = pf;

        mButtonProps = new ArrayList<JSONObject>();
        scaleFactor = getResources().getDisplayMetrics().density;

        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void doLayout() {
        this.setBackgroundColor(FragmentSettings.BGCOLOR);
        this.setOrientation(LinearLayout.VERTICAL);
        this.removeAllViews();

        if (editingButtons == null) { //user must first select buttons to edit
            doLayoutSelectButtonSet();
        } else { //buttons selected, allow editing
            doLayout2();
        }
    }

    /**
     * Builds the set-selection screen: a fixed header and a list of set names taking the remaining
     * height through its weight of 10.
     */
    private void doLayoutSelectButtonSet() {
        TextView tv = new TextView(getContext());
        tv.setBackgroundColor(Color.rgb(150, 150, 150));
        tv.setTextSize(20);
        tv.setText("Select a button set \n" +
                "Green background is user defined \n" +
                "Blue background is provided");
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        lps.setMargins(10, 3, 10, 3);
        tv.setLayoutParams(lps);
        tv.setGravity(Gravity.CENTER);
        addView(tv);

        ListView theLv = new ListView(getContext());
        theLv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        theLv.setBackgroundColor(Color.rgb(200, 200, 200));
        // Height 0 with weight 10 gives the list all the height the wrap-content header leaves.
        lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 10.0f);
        lps.setMargins(10, 3, 10, 3);
        theLv.setLayoutParams(lps);

        theLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //user has clicked on an item in the list
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header and ArrayAdapter reports the position as the id, so id
                // here is the index into the name list.
                if (id >= 0) {
                    editingButtonsName = (String) parent.getAdapter().getItem((int) id);
                    // The object returned for the chosen name becomes editingButtons; all later
                    // edits, previews and saves use it.
                    editingButtons = DataButtons.getInstance().getCopyOfButtonSet(editingButtonsName);
                    // Must run before doLayout, since the editor table is backed by mButtonProps.
                    fillButtonProps(editingButtons);
                    // With editingButtons now set, this rebuild takes the editor branch.
                    doLayout();
                }
            }
        });

        theLv.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.filelistlayout, DataButtons.getInstance().getSetNames()) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled row is reused as it is, so it is cleared below before new content is
                // added.
                if (v == null) {
                    LayoutInflater vi;
                    vi = LayoutInflater.from(getContext());
                    v = vi.inflate(R.layout.filelistlayout, null);
                }
                v.setPadding((int) (20 * scaleFactor), (int) (10 * scaleFactor), (int) (20 * scaleFactor), (int) (10 * scaleFactor));

                String name = getItem(position);
                LinearLayout ll = (LinearLayout) v;
                // Without this a recycled row would keep the previous name's TextView and show two
                // names.
                ll.removeAllViews();

                DataButtons db = DataButtons.getInstance();

                //set the background color for this row
                if (db.isReserved(name)) { //a reserved name
                    ll.setBackgroundColor(Color.rgb(204, 204, 255));
                } else { //a user name
                    ll.setBackgroundColor(Color.rgb(204, 255, 204));
                }

                TextView tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setText(name);
                // This is a reference comparison, so only the set that is the very same object as
                // the active buttons is shown in bold.
                if (db.getButtonProps() == db.getButtons(name)) {
                    tv.setTypeface(null, Typeface.BOLD);
                    // getTextSize() returns pixels, so the size is set back in pixels, 4 larger.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() + 4);
                }

                // Width 0 with weight 1 makes the name fill the row; the height is 40 dp, 80 px at
                // density 2.0.
                LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(0, (int) (40 * scaleFactor), 1);
                ll.addView(tv, lps);

                return v;
            }
        });

        addView(theLv);
    }

    /**
     * Rebuilds mButtonProps from the values of theCfg and sorts them by title, discarding the key
     * order names() returned.
     */
    private void fillButtonProps(JSONObject theCfg) {
        mButtonProps.clear();
        JSONArray ja = theCfg.names();
        for (int i = 0; i < ja.length(); i++) {
            try {
                // optJSONObject returns the stored object itself, which is why edits through
                // mButtonProps reach theCfg.
                mButtonProps.add(theCfg.optJSONObject(ja.getString(i)));
            } catch (Exception e) {
                //do nothing
            }
        }
        Collections.sort(mButtonProps, new Comparator<JSONObject>() {
            //compare by title
            public int compare(JSONObject arg0, JSONObject arg1) {
                // The comparison ignores case, so "cancel" sorts before "Save" because 'c' is
                // below 's'; a button without a title is compared as "AAA" on the left and "BBB"
                // on the right.
                return arg0.optString("title", "AAA").compareToIgnoreCase(arg1.optString("title", "BBB"));
            }
        });
    }

    /**
     * Rebuilds the preview strip: a Swap Serve button followed by one PositionView for each row of
     * playing positions.
     */
    private void showPositions(final LinearLayout bll) {
        bll.removeAllViews();

        Button b = new Button(theContext);
        b.setText("Swap Serve");
        // The width of 100 is raw pixels, not scaled by density like the other sizes.
        bll.addView(b, new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.FILL_PARENT, 0));
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Walks every child and skips the Swap Serve button through the instanceof test,
                // so each preview toggles once per tap.
                for (int i = 0; i < bll.getChildCount(); i++) {
                    View v2 = bll.getChildAt(i);
                    if (v2 instanceof PositionView) {
                        ((PositionView) v2).toggleRedIsServing(); //toggle whether red is serving in positionview
                    }
                }
            }
        });

        //get the playing positions grouped by row
        ArrayList<ArrayList<DataPosition>> positionRows = DataMatch.getInstance().getPlayingPositions().positionsByRow();

        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1);
        lps.setMargins(5, 0, 5, 0);

        //loop through the rows, take the last position from each and create the view from it
        for (ArrayList<DataPosition> aDataRow : positionRows) {
            // Takes the last position of each row, so every row must hold at least one position.
            DataPosition t = aDataRow.get(aDataRow.size() - 1);
            // Passing editingButtons lets the preview draw with the set being edited rather than
            // the active one.
            PositionView p = new PositionView(theContext, null, t, editingButtons);
            bll.addView(p, lps);
        }
    }

    /**
     * Stacks, from top to bottom, the preview strip, a title, a hint, the button table and the
     * action bar; the order of addView calls sets that order.
     */
    private void doLayout2() {
        //prepare layout for positions
        LinearLayout bll = new LinearLayout(theContext);
        // Height 0 with weight 1 against the table's weight 3 gives the previews a quarter of the
        // free height and the table three quarters.
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1);
        lps.setMargins(10, 1, 10, 1);
        bll.setLayoutParams(lps);
        bll.setOrientation(LinearLayout.HORIZONTAL);
        addView(bll);
        // Stored so the strip can be found later; showPositions fills it right away.
        positionLayout = bll;
        showPositions(bll);

        theLv = new ListView(theContext);
        theLv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        theLv.setBackgroundColor(Color.rgb(200, 200, 200));
        lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 3);
        lps.setMargins(10, 3, 10, 3);
        theLv.setLayoutParams(lps);

        theLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //user has clicked on an item in the list
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because of the sort header, the first button is at position 1 but has id 0; the
                // header itself reports id -1, so this check ignores header taps and id indexes
                // mButtonProps.
                if (id >= 0) {
                    JSONObject editingButton = mButtonProps.get((int) id);
                    // The popup receives the stored JSON object itself and this panel as its
                    // dismisser, so its changes land directly in editingButtons.
                    doPopup(new PopupEditButton(theContext, LayoutConfigButtons.this, editingButton), PopupEditButton.WIDTH, PopupEditButton.HEIGHT);
                }
            }
        });

        TextView tv = new TextView(theContext);
        tv.setBackgroundColor(Color.rgb(150, 150, 150));
        tv.setTextSize(24);
        // The title quotes the set name, for example: Buttons in the "MySet" configuration.
        tv.setText(String.format("Buttons in the \"%s\" configuration", editingButtonsName));
        tv.setTypeface(null, Typeface.BOLD);
        tv.setPadding(0, 5, 0, 5);
        lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lps.setMargins(10, 5, 10, 5);
        tv.setPadding(0, 0, 5, 0);
        tv.setGravity(Gravity.CENTER);
        addView(tv);

        tv = new TextView(theContext);
        tv.setBackgroundColor(Color.rgb(150, 150, 150));
        tv.setTextSize(16);
        tv.setText("tap in a row to edit");
        tv.setPadding(0, 5, 0, 5);
        lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lps.setMargins(10, 5, 10, 5);
        tv.setPadding(0, 0, 5, 0);
        tv.setGravity(Gravity.CENTER);
        addView(tv);

        // Header row of the table; its column weights 3,1,1,1,1,1 match those in the row getView
        // so headers line up with cells.
        LinearLayout sortHeaderLayout = new LinearLayout(theContext);
        sortHeaderLayout.setPadding((int) (5 * scaleFactor), (int) (10 * scaleFactor), (int) (5 * scaleFactor), (int) (10 * scaleFactor));
        sortHeaderLayout.setBackgroundColor(Color.rgb(20, 20, 20));
        int color = Color.rgb(0, 191, 255);

        tv = new TextView(theContext);
        tv.setTextSize(14);
        tv.setText("Title");
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        // Tapping a header sorts mButtonProps in place and refreshes the adapter; the list order,
        // not editingButtons, is what changes.
        sortHeaderLayout.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 3));
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Collections.sort(mButtonProps, new Comparator<JSONObject>() {
                    //compare by title
                    public int compare(JSONObject arg0, JSONObject arg1) {
                        // Same title ordering that fillButtonProps applies when a set is loaded.
                        return arg0.optString("title", "AAA").compareToIgnoreCase(arg1.optString("title", "BBB"));
                    }
                });
                adapter.notifyDataSetChanged();
            }
        });

        sortHeaderLayout.addView(FragmentFile.spacerView(theContext, sortHeaderLayout, LinearLayout.LayoutParams.FILL_PARENT, color));

        tv = new TextView(theContext);
        tv.setTextSize(14);
        tv.setText("Type");
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        tv.setPadding(5, 0, 0, 0);
        sortHeaderLayout.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1));
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Collections.sort(mButtonProps, new Comparator<JSONObject>() {
                    //compare by type
                    public int compare(JSONObject arg0, JSONObject arg1) {
                        // A button with no type is compared as "AAA", so it sorts among types
                        // starting with "aaa".
                        return arg0.optString("type", "AAA").compareToIgnoreCase(arg1.optString("type", "AAA"));
                    }
                });
                adapter.notifyDataSetChanged();
            }
        });

        sortHeaderLayout.addView(FragmentFile.spacerView(theContext, sortHeaderLayout, LinearLayout.LayoutParams.FILL_PARENT, color));

        tv = new TextView(theContext);
        tv.setTextSize(14);
        tv.setText("Appear");
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        tv.setPadding(5, 0, 0, 0);
        sortHeaderLayout.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1));
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Collections.sort(mButtonProps, new Comparator<JSONObject>() {
                    //compare by appear
                    public int compare(JSONObject arg0, JSONObject arg1) {
                        // Sorts the text values of appear alphabetically, ignoring case; a missing
                        // value counts as "AAA".
                        return arg0.optString("appear", "AAA").compareToIgnoreCase(arg1.optString("appear", "AAA"));
                    }
                });
                adapter.notifyDataSetChanged();
            }
        });

        sortHeaderLayout.addView(FragmentFile.spacerView(theContext, sortHeaderLayout, LinearLayout.LayoutParams.FILL_PARENT, color));

        tv = new TextView(theContext);
        tv.setTextSize(14);
        tv.setText("Front only?");
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        tv.setPadding(5, 0, 0, 0);
        sortHeaderLayout.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1));
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Collections.sort(mButtonProps, new Comparator<JSONObject>() {
                    //compare by frontOnly
                    public int compare(JSONObject arg0, JSONObject arg1) {
                        // Maps the flag to 0 or 1, so buttons without frontOnly set come first;
                        // false against true gives 0 - 1 = -1.
                        int left = arg0.optBoolean("frontOnly", false) ? 1 : 0;
                        int right = arg1.optBoolean("frontOnly", false) ? 1 : 0;
                        return left - right;
                    }
                });
                adapter.notifyDataSetChanged();
            }
        });

        sortHeaderLayout.addView(FragmentFile.spacerView(theContext, sortHeaderLayout, LinearLayout.LayoutParams.FILL_PARENT, color));

        tv = new TextView(theContext);
        tv.setTextSize(14);
        tv.setText("Server?");
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        tv.setPadding(5, 0, 0, 0);
        sortHeaderLayout.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1));
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Collections.sort(mButtonProps, new Comparator<JSONObject>() {
                    //compare by server
                    public int compare(JSONObject arg0, JSONObject arg1) {
                        // Same 0 or 1 mapping as frontOnly, so non-server buttons sort first.
                        int left = arg0.optBoolean("server", false) ? 1 : 0;
                        int right = arg1.optBoolean("server", false) ? 1 : 0;
                        return left - right;
                    }
                });
                adapter.notifyDataSetChanged();
            }
        });

        sortHeaderLayout.addView(FragmentFile.spacerView(theContext, sortHeaderLayout, LinearLayout.LayoutParams.FILL_PARENT, color));

        tv = new TextView(theContext);
        tv.setTextSize(14);
        tv.setText("Children?");
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        tv.setPadding(5, 0, 0, 0);
        sortHeaderLayout.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1));
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Collections.sort(mButtonProps, new Comparator<JSONObject>() {
                    //compare by children
                    public int compare(JSONObject arg0, JSONObject arg1) {
                        // Only whether a children array exists counts, not its length; an empty
                        // array still sorts as having children.
                        int left = arg0.optJSONArray("children") == null ? 0 : 1;
                        int right = arg1.optJSONArray("children") == null ? 0 : 1;
                        return left - right;
                    }
                });
                adapter.notifyDataSetChanged();
            }
        });

        // The header is added before setAdapter, which older Android versions require, and it
        // shifts every row position by one.
        theLv.addHeaderView(sortHeaderLayout);

        // ArrayAdapter keeps the passed list itself, so sorting or clearing mButtonProps is what
        // changes the table.
        adapter = new ArrayAdapter<JSONObject>(theContext, R.layout.filelistlayout, mButtonProps) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi;
                    vi = LayoutInflater.from(theContext);
                    v = vi.inflate(R.layout.filelistlayout, null);
                }
                // Padding is given in dp and scaled: 5 dp becomes 10 px at density 2.0.
                v.setPadding((int) (5 * scaleFactor), (int) (10 * scaleFactor), (int) (5 * scaleFactor), (int) (10 * scaleFactor));

                JSONObject jo = getItem(position);
                LinearLayout ll = (LinearLayout) v;
                // A recycled row still holds its previous cells and dividers, so they are removed
                // before the new ones are added.
                ll.removeAllViews();

                TextView tv = new TextView(theContext);
                tv.setTextSize(14);
                // Missing title and appear values show the placeholder words "title" and "appear";
                // a missing type shows as blank.
                tv.setText(jo.optString("title", "title"));
                ll.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 3));
                //add vertical divider
                ll.addView(FragmentFile.spacerView(theContext, ll, LinearLayout.LayoutParams.FILL_PARENT, Color.BLACK));

                tv = new TextView(theContext);
                tv.setTextSize(14);
                tv.setText(jo.optString("type", ""));
                tv.setPadding(5, 0, 0, 0);
                ll.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1));
                //add vertical divider
                ll.addView(FragmentFile.spacerView(theContext, ll, LinearLayout.LayoutParams.FILL_PARENT, Color.BLACK));

                tv = new TextView(theContext);
                tv.setTextSize(14);
                tv.setText(jo.optString("appear", "appear"));
                tv.setPadding(5, 0, 0, 0);
                ll.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1));
                //add vertical divider
                ll.addView(FragmentFile.spacerView(theContext, ll, LinearLayout.LayoutParams.FILL_PARENT, Color.BLACK));

                tv = new TextView(theContext);
                tv.setTextSize(14);
                // Missing flags read as false and show "No".
                tv.setText(jo.optBoolean("frontOnly", false) ? "Yes" : "No");
                tv.setPadding(5, 0, 0, 0);
                ll.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1));
                //add vertical divider
                ll.addView(FragmentFile.spacerView(theContext, ll, LinearLayout.LayoutParams.FILL_PARENT, Color.BLACK));

                tv = new TextView(theContext);
                tv.setTextSize(14);
                tv.setText(jo.optBoolean("server", false) ? "Yes" : "No");
                tv.setPadding(5, 0, 0, 0);
                ll.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1));
                //add vertical divider
                ll.addView(FragmentFile.spacerView(theContext, ll, LinearLayout.LayoutParams.FILL_PARENT, Color.BLACK));

                tv = new TextView(theContext);
                tv.setTextSize(14);
                // Shows "Yes" for any children array, even an empty one, matching the sort rule.
                tv.setText(jo.optJSONArray("children") == null ? "No" : "Yes");
                tv.setPadding(5, 0, 0, 0);
                ll.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1));

                //set background color for the row
                if ("never".equals(jo.optString("appear"))) {
                    v.setBackgroundColor(Color.rgb(255, 225, 225));
                } else {
                    v.setBackgroundColor(Color.rgb(225, 255, 225));
                }

                return v;
            }
        };
        theLv.setAdapter(adapter);

        addView(theLv);

        //prepare the button layout
        bll = new LinearLayout(theContext);
        // A fixed 70 dp height with weight 0 keeps the action bar out of the split of the leftover
        // height.
        lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (70 * scaleFactor), 0);
        lps.setMargins(10, 1, 10, 1);
        bll.setLayoutParams(lps);
        bll.setOrientation(LinearLayout.HORIZONTAL);
        addView(bll);

        Button sb = new Button(theContext);
        sb.setText("Save Config");
        lps = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1);
        lps.setMargins(1, 1, 1, 1);
        sb.setLayoutParams(lps);
        bll.addView(sb);
        sb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //prompt for a filename
                doPopup(new PopupButtonSave(theContext), PopupButtonSave.WIDTH, PopupButtonSave.HEIGHT);
            }
        });

        Button u = new Button(theContext);
        u.setText("Use Config");
        // Read only while building, so the enabled state changes when dismissPopup rebuilds the
        // layout after a popup closes.
        u.setEnabled(!hasBeenEdited);
        lps = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1);
        lps.setMargins(1, 1, 1, 1);
        u.setLayoutParams(lps);
        bll.addView(u);
        u.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //make the button config be the current one
                DataButtons.getInstance().setCurrentButtons(editingButtonsName);
            }
        });

        Button d = new Button(theContext);
        d.setText("Set As Default");
        d.setEnabled(!hasBeenEdited);
        lps = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1);
        lps.setMargins(1, 1, 1, 1);
        d.setLayoutParams(lps);
        bll.addView(d);
        d.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //set button config as default
                DataButtons.getInstance().setAsDefaultButtons(theContext, editingButtonsName);
            }
        });

        //if its a user config, can show delete button
        if (!DataButtons.getInstance().isReserved(editingButtonsName)) {
            Button del = new Button(theContext);
            del.setText("Delete Config");
            lps = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1);
            lps.setMargins(1, 1, 1, 1);
            del.setLayoutParams(lps);
            bll.addView(del);
            del.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //delete the config
                    DataButtons.getInstance().deleteUserButtons(theContext, editingButtonsName);
                    // Clearing all three pieces of editing state makes doLayout return to the set
                    // list.
                    editingButtons = null;
                    editingButtonsName = null;
                    mButtonProps.clear();
                    doLayout();
                }
            });
        }

        //if dropbox enabled, show this button
        if (DataBehaviors.getInstance().getBehavior("DROPBOX_RULE").getActive() && theFrag.isDropboxInstalled()) {
            ImageButton i = new ImageButton(theContext);
            i.setImageResource(R.drawable.dropboxto);
            i.setScaleType(ImageView.ScaleType.FIT_CENTER);
            i.setEnabled(!hasBeenEdited);
            lps = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1);
            lps.setMargins(1, 1, 1, 1);
            i.setLayoutParams(lps);
            i.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (DataButtons.getInstance().isReserved(editingButtonsName)) { //reserved button names differ from actual file names
                        //first make a temp file, then send that
                        DataButtons.getInstance().saveUserButtons(theContext, editingButtons, "TTeeMMpp.temp", true);
                        theFrag.sendToDropbox(Collections.singletonList("TTeeMMpp.temp"), Collections.singletonList(editingButtonsName + ".bdef"));
                    } else { //user button name, just send the file
                        // Assumes the user set is stored as its name plus .bdef, and uploads that
                        // file.
                        theFrag.sendToDropbox(Collections.singletonList(editingButtonsName + ".bdef"));
                    }
                }
            });
            // Added last, so it sits at the right end of the bar after any delete button.
            bll.addView(i);
        }
    }

    /**
     * Called with no argument by a popup closing after an edit, which counts as an edit and
     * disables the actions that use the stored set.
     */
    @Override
    public void dismissPopup() {
        dismissPopup(true); // a button property was edited
    }

    /**
     * edited=false is used after a successful save. It drops the editing state, which clears
     * hasBeenEdited and returns to set selection so the list shows the new name.
     */
    private void dismissPopup(boolean edited) {
        // mPW must hold a popup already shown by doPopup; this closes whichever popup was shown
        // last.
        mPW.dismiss();
        // True after an edit popup, false after a successful save, so the flag follows the last
        // popup closed this way.
        hasBeenEdited = edited;
        if (!edited) {
            editingButtons = null; //indicate we're ready to edit a new set of buttons
            editingButtonsName = null;
            mButtonProps.clear();
        }
        // Rebuilding applies the new flag to the action buttons, or shows the set list after a
        // save.
        doLayout(); //redo the editing view
    }

    /**
     * Popup sizes are given in dp and converted with the density, then the width is capped to fit
     * the screen.
     */
    public void doPopup(View v, int width, int height) {
        mPW = new PopupWindow(theContext);
        mPW.setContentView(v);
        mPW.setHeight((int) (height * getResources().getDisplayMetrics().density));
        mPW.setWidth((int) (width * getResources().getDisplayMetrics().density));
        // For example 400 dp at density 3.0 is 1200 px; on a 1080 px wide screen the width becomes
        // 1070 px.
        if (mPW.getWidth() > getResources().getDisplayMetrics().widthPixels) {
            mPW.setWidth(getResources().getDisplayMetrics().widthPixels - 10);
        }
        // Focusable so a text field in the popup can take input; outside touches may close it.
        mPW.setFocusable(true);
        mPW.setOutsideTouchable(true);
        // Anchors to the editor's ListView for its window, so a popup can only be shown while the
        // editor layout is present.
        mPW.showAtLocation(theLv, Gravity.CENTER, 0, 0);
        mPW.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mPW.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    /**
     * An inner class so it can read editingButtonsName and editingButtons and call dismissPopup of
     * the enclosing panel.
     */
    public class PopupButtonSave extends PopupBase {
        private EditText nameField;
        private TextView messageView;
        /**
         * Sizes in dp; doPopup converts them to pixels.
         */
        public static final int WIDTH = 400;
        public static final int HEIGHT = 230;

        public PopupButtonSave(final Context ctx) {
            super(ctx);
            setup(ctx, Color.rgb(200, 200, 255), Color.BLACK);

            float factor = getResources().getDisplayMetrics().density;

            TextView tv1 = new TextView(ctx);
            tv1.setText("Enter name for the configuration, then tap \"Save\"");
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (40 * factor));
            lps.setMargins(0, 0, 0, 2);
            tv1.setLayoutParams(lps);
            tv1.setGravity(Gravity.CENTER);
            tv1.setBackgroundColor(Color.rgb(220, 220, 255));
            addView(tv1);

            LinearLayout ll1 = new LinearLayout(ctx);
            lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (50 * factor));
            ll1.setLayoutParams(lps);
            ll1.setOrientation(LinearLayout.HORIZONTAL);
            TextView tv2 = new TextView(ctx);
            tv2.setText("Button Set Name:");
            lps = new LinearLayout.LayoutParams((int) (150 * factor), LinearLayout.LayoutParams.FILL_PARENT, 0);
            lps.setMargins(4, 2, 0, 2);
            tv2.setLayoutParams(lps);
            tv2.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            ll1.addView(tv2);

            // Returning "" drops the whole inserted text if any character is not allowed, and
            // returning null keeps it; pasting "my set" is refused for its space, while "my-set2"
            // passes.
            InputFilter inputFilter = new InputFilter() { //limits name to letters, numbers, and dash
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    for (int i = start; i < end; i++) {
                        if ((!Character.isLetterOrDigit(source.charAt(i))) && (source.charAt(i) != '-')) {
                            return ""; // reject this input
                        }
                    }
                    return null; // this is ok
                }
            };

            nameField = new EditText(ctx);
            nameField.setFilters(new InputFilter[]{inputFilter});
            // Starts with the current set's name, so saving without changes targets the same name
            // and leads to the overwrite or reserved-name path.
            nameField.setText(LayoutConfigButtons.this.editingButtonsName);
            nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            nameField.setBackgroundDrawable(makeFrameLook(Color.LTGRAY, Color.BLACK, 1));
            lps = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 4);
            lps.setMargins(0, 0, 10, 0);
            nameField.setLayoutParams(lps);
            nameField.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            ll1.addView(nameField);

            addView(ll1);

            messageView = new TextView(ctx); //we'll use this below
            messageView.setText("");
            lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (40 * factor), 0);
            lps.setMargins(4, 2, 0, 2);
            messageView.setLayoutParams(lps);
            messageView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);

            addView(messageView);

            Button b = new Button(ctx);
            b.setText("Save");
            lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (60 * factor));
            lps.setMargins(0, 0, 0, 1);
            b.setLayoutParams(lps);
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // An empty name is refused with a red message and the popup stays open.
                    if (nameField.getText().length() == 0) {
                        messageView.setText("You must enter a name for the button set");
                        messageView.setBackgroundColor(Color.RED);
                        return;
                    }

                    // A name in use is either a reserved one, which is refused, or a user one,
                    // which needs confirmation before it is overwritten.
                    if (DataButtons.getInstance().nameInUse(nameField.getText().toString())) {
                        if (!DataButtons.getInstance().isReserved(nameField.getText().toString())) {
                            //will prompt to overwrite
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int choice) {
                                    switch (choice) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Confirming overwrite deletes the old user set before
                                            // saving this one under its name.
                                            doTheSave(true);  //delete file, then save this one
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            // Cancelling only closes the popup; the set stays open,
                                            // marked as edited only if it was before.
                                            mPW.dismiss(); //back to editing
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                            builder.setMessage(String.format("\"%s\" is already in use", nameField.getText().toString()))
                                    .setPositiveButton("Overwrite the existing file", dialogClickListener)
                                    .setNegativeButton("Cancel", dialogClickListener)
                                    .show();
                        } else {
                            // Reserved names can never be overwritten; the message stays shown
                            // until another try.
                            messageView.setText(nameField.getText().toString() + " is a reserved name. Please use another name");
                            messageView.setBackgroundColor(Color.RED);
                        }

                        // Both in-use cases stop here; a save then happens only from the dialog's
                        // Overwrite choice.
                        return;
                    }

                    //save the buttons now
                    doTheSave(false);
                }
            });
            addView(b);
        }

        /**
         * Saves editingButtons under the typed name, deleting an existing user set of that name
         * first when delFirst is true.
         */
        private void doTheSave(boolean delFirst) {
            if (delFirst) { //delete the existing one
                DataButtons.getInstance().deleteUserButtons(LayoutConfigButtons.this.theContext, nameField.getText().toString());
            }

            //save the file
            DataButtons.getInstance().saveUserButtons(LayoutConfigButtons.this.theContext, LayoutConfigButtons.this.editingButtons, nameField.getText().toString(), false);
            // Passing false closes this popup, clears the editing state and returns to the set
            // list, where the saved name now appears.
            LayoutConfigButtons.this.dismissPopup(false);
        }
    }

}
