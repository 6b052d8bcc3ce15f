/*
 * Runs a popup where the user rebuilds a report column's definition string by picking tokens one
 * at a time. On opening, fillNewContent splits the column's current definition into the newContent
 * token list. Each pick from the left list, each "Del Last" and each "Clear" changes newContent
 * and then calls doUpdateLayout. doUpdateLayout refills the choices list with the tokens allowed
 * next and enables commit only when the expression is complete. Commit joins the tokens back into
 * theColumn.definition, picks a print format, refreshes the dismisser's buttons and closes the
 * popup.
 */
package com.privavio.vb;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Lays itself out as a vertical stack: the original definition text, then a row holding the choice
 * list and the picked-token list with its buttons, then the commit button.
 */
public class PopupColumnCreateDefinition extends PopupBase {
    public static final int WIDTH = 470;
    public static final int HEIGHT = 450;

    private final PopupDismisser thePD;
    private final DataTables.Column theColumn;
    /**
     * Backing list of the left adapter, so doUpdateLayout must clear and refill this same instance
     * rather than replace it.
     */
    private final ArrayList<String> choices;
    private ArrayList<String> mathOperators;
    private ArrayList<String> nonDataOptions;
    private ArrayList<String> dataNames;
    private ArrayList<String> ratingDataNames;
    private ArrayList<String> sumcount;
    private ArrayList<String> valueList;
    /**
     * Picked tokens in order; it backs the right-hand list, is filled from the definition on open
     * and is serialised on commit.
     */
    private final ArrayList<String> newContent;
    private ArrayAdapter<String> adapter, newContentAdapter;
    private ListView newContentLv;
    /**
     * Field initializers run after super(ctx) returns, so getResources() is available here; the
     * value is used to turn dp sizes into pixels.
     */
    private float scaleFactor = getResources().getDisplayMetrics().density;
    /**
     * Marks a rating item counted or summed with no value filter; on commit it yields a two-piece
     * word such as "_count@R".
     */
    private static String ANY_VALUE = "AnyValue";
    private Button commitV, undoButton;

    public PopupColumnCreateDefinition(Context ctx, PopupDismisser thePD, DataTables.Column theColumn) {
        super(ctx);
        setup(ctx, Color.GREEN, Color.BLACK);

        this.thePD = thePD;
        this.theColumn = theColumn;

        this.mathOperators = new ArrayList<String>();
        mathOperators.add("+");
        mathOperators.add("-");
        mathOperators.add("*");
        mathOperators.add("/");

        this.nonDataOptions = new ArrayList<String>();
        nonDataOptions.add("MATH");
        nonDataOptions.add("JERSEY_NUMBER");
        nonDataOptions.add("LAST_NAME");
        nonDataOptions.add("NAME");
        nonDataOptions.add("FIRST_NAME");
        nonDataOptions.add("SETS_PLAYED");
        nonDataOptions.add("DIV");

        this.dataNames = new ArrayList<String>();
        for (CharSequence name : ActionScoreItem.usableActions()) {
            dataNames.add(name.toString());
        }
        dataNames.add("POINTS_RED");
        dataNames.add("POINTS_GREEN");
        dataNames.add("POINTS_ALL");
        // Sorted case-insensitively so the list reads alphabetically whatever the case of the
        // action names.
        Collections.sort(dataNames, String.CASE_INSENSITIVE_ORDER);

        this.ratingDataNames = new ArrayList<String>();
        // A rating token is followed by a sum/count token and then a value token before the
        // expression may go on.
        Collections.addAll(ratingDataNames, ActionScoreItem.ratingItems);

        this.sumcount = new ArrayList<String>();
        sumcount.add("sum");
        sumcount.add("count");

        this.valueList = new ArrayList<String>();
        valueList.add(ANY_VALUE);
        // Gives six entries: AnyValue, then value=0 through value=4.
        for (int i = 0; i < 5; i += 1) {
            valueList.add(String.format("value=%d", i));
        }

        this.choices = new ArrayList<String>();

        // create views
        TextView original = new TextView(ctx);
        original.setGravity(Gravity.CENTER);
        original.setText("Original Content:\n" + theColumn.definition);
        original.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        lp1.setMargins(0, 1, 0, 3);
        original.setLayoutParams(lp1);
        addView(original);

        ListView values = new ListView(ctx);
        values.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        values.setBackgroundColor(Color.rgb(200, 255, 200));
        LinearLayout.LayoutParams lpW = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 5);
        lpW.setMargins(10, 3, 10, 3);
        values.setLayoutParams(lpW);
        values.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int rowPosition, long id) {
                // For an ArrayAdapter the id equals the row position, so it indexes choices
                // directly.
                if (id >= 0) {
                    String item = choices.get((int) id);
                    // A MATH pick is stored as "MATH 0 +", so the expression starts from 0 and
                    // ends in an operator, and doUpdateLayout then offers an operand.
                    if (item.equals("MATH")) {
                        newContent.add("MATH 0 +");
                    } else {
                        newContent.add(item);
                    }
                }
                // Recomputes the allowed choices so the next pick follows on from the token just
                // added.
                doUpdateLayout();
            }
        });
        adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_expandable_list_item_1, choices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View rv = super.getView(position, convertView, parent);
                rv.setPadding(5, 5, 0, 5);

                TextView tv = rv.findViewById(android.R.id.text1);
                // Fixes each row at 50 dp; at density 2.0 that is 100 pixels.
                tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * scaleFactor)));

                return rv;
            }
        };
        values.setAdapter(adapter);

        // the adapter we'll use in the Lv which is filled in the popup
        this.newContent = new ArrayList<String>();

        newContentAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_expandable_list_item_1, newContent) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View rv = super.getView(position, convertView, parent);
                // The base padding is reset on every call because rows are recycled through
                // convertView and may still carry the indent from another token.
                rv.setPadding(5, 5, 0, 5);

                TextView tv = rv.findViewById(android.R.id.text1);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(50 * scaleFactor));

                String item = getItem(position);
                // Indents sum/count and value tokens by 20 dp so they read as part of the rating
                // item above them.
                if (sumcount.contains(item) || valueList.contains(item)) {
                    rv.setPadding((int)(20 * scaleFactor), 5, 0, 5);
                }
                tv.setLayoutParams(lp);

                return rv;
            }
        };

        // new content layout
        newContentLv = new ListView(ctx);
        newContentLv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        newContentLv.setBackgroundColor(Color.rgb(200, 255, 200));
        newContentLv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 5));
        // Tapping a picked token has no effect; the token list is edited only through the two
        // buttons.
        newContentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        newContentLv.setAdapter(newContentAdapter);

        LinearLayout newContentLookup = new LinearLayout(ctx);
        newContentLookup.setOrientation(LinearLayout.VERTICAL);
        newContentLookup.addView(newContentLv);

        LinearLayout buttons = new LinearLayout(ctx);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The button row has a fixed 50 dp height with weight 0, so the token list above takes the
        // remaining height.
        newContentLookup.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * scaleFactor), 0));

        undoButton = new Button(ctx);
        undoButton.setText("Del Last");
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a non-empty list; doUpdateLayout disables this button whenever newContent
                // is empty.
                newContent.remove(newContent.size()-1);
                doUpdateLayout();
            }
        });
        buttons.addView(undoButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        Button clear = new Button(ctx);
        clear.setText("Clear");
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newContent.clear();
                doUpdateLayout();
            }
        });
        buttons.addView(clear, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout proper = new LinearLayout(ctx);
        LinearLayout.LayoutParams lpP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 5);
        lpP.setMargins(2, 4, 2, 0);
        proper.setLayoutParams(lpP);
        proper.setOrientation(LinearLayout.HORIZONTAL);
        proper.addView(values);
        // Both halves have weight 5 and zero width, so they split the row's width equally.
        proper.addView(newContentLookup, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 5));
        addView(proper);

        commitV = new Button(ctx);
        commitV.setGravity(Gravity.CENTER);
        commitV.setText("Commit Revised Content");
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        lp2.setMargins(1, 4, 1, 2);
        commitV.setLayoutParams(lp2);
        addView(commitV);

        commitV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty token list stores the bare "MATH 0" definition and leaves the format as
                // it was.
                if (newContent.size() == 0) {
                    theColumn.definition = "MATH 0";
                } else {
                    StringBuilder sbLinks = new StringBuilder();
                    StringBuilder sb = new StringBuilder();

                    // Turns the token list into the stored definition string. A rating item
                    // followed by sum/count and a value becomes one word. For example, R, sum,
                    // value=2 gives "_sum@value=2@R", and R, count, AnyValue gives "_count@R". All
                    // other tokens are joined with single spaces. A rating item that is the whole
                    // definition is kept as it is.
                    for (String colPart : newContent) {
                        if (ratingDataNames.contains(colPart)) {
                            sb.append(colPart);
                        } else if (sumcount.contains(colPart)) {
                            sb.insert(0, "@");
                            sb.insert(0, colPart);
                            sb.insert(0, "_");
                        } else if (ANY_VALUE.equals(colPart)) {
                            // With AnyValue the rating word built so far, for example "_count@R",
                            // is added as is.
                            sbLinks.append(" ");
                            sbLinks.append(sb);
                            sb.setLength(0);
                        } else if (valueList.contains(colPart)) {
                            // The value is spliced in at the "@": "_sum@R" with value=2 becomes
                            // "_sum@value=2@R".
                            String tempLink = (sb.toString()).replace("@", "@" + colPart + "@");
                            sbLinks.append(" ").append(tempLink);
                            sb.setLength(0);
                        } else {
                            if (sbLinks.length() > 0) {
                                sbLinks.append(" ");
                            }
                            sbLinks.append(colPart);
                        }
                    }
                    // Adds any rating item still pending, such as a lone rating item that is the
                    // whole definition.
                    sbLinks.append(sb);
                    theColumn.definition = sbLinks.toString();

                    // Only a single non-data keyword is matched here: "SETS_PLAYED" gets "%5.0f",
                    // the other keywords such as "NAME" get "%20s", and any longer expression gets
                    // "%10.0f".
                    if (nonDataOptions.contains(theColumn.definition)) {
                        if ("SETS_PLAYED".equals(theColumn.definition)) {
                            theColumn.format = "%5.0f";
                        } else {
                            theColumn.format = "%20s";
                        }
                    } else {
                        theColumn.format = "%10.0f";
                    }
                }
                ((LayoutConfigReports) thePD).updateButtons(true);
                thePD.dismissPopup();
            }
        });

        // Runs after every view and button exists, because doUpdateLayout enables commitV and
        // undoButton; fillNewContent must come first so the choices match the loaded tokens.
        fillNewContent();
        doUpdateLayout();
    }

    /**
     * Rebuilds the left-hand choice list from the tokens picked so far. choices is the adapter's
     * own backing list, so it is cleared and refilled in place and then the adapter is notified;
     * assigning a new list would leave the adapter showing the old one.
     */
    private void doUpdateLayout() {
        choices.clear();
        int openParens = 0;
        boolean enableCommit = false;

        // With nothing picked, every starting token is offered and commit stays off.
        if (newContent.size() == 0) {
            enableCommit = false;
            choices.addAll(nonDataOptions);
            choices.addAll(dataNames);
        } else {
            enableCommit = true;
            String last = newContent.get(newContent.size()-1);

            // When the first token is not a MATH one, no branch adds choices, so the list stays
            // empty and commit is on: such a definition is a single token.
            if (newContent.get(0).startsWith("MATH")) {
                // count parentheses that are still open
                for (String ss : newContent) {
                    if (ss.equals("(")) {
                        openParens += 1;
                    } else if (ss.equals(")")) {
                        openParens -= 1;
                    }
                }
                // Checks only the last character, so the start token "MATH 0 +" counts as ending
                // in "+".
                if (mathOperators.contains(last.substring(last.length()-1))) {
                    enableCommit = false;
                    choices.add("(");
                    // Only the single digits 1 to 9 are offered as numbers.
                    for (int i = 1; i < 10; i += 1) {
                        choices.add(String.format("%d", i));
                    }
                    choices.addAll(dataNames);
                } else if ("(".equals(last)) {
                    enableCommit = false;
                    choices.add("(");
                    for (int i = 1; i < 10; i += 1) {
                        choices.add(String.format("%d", i));
                    }
                    choices.addAll(dataNames);
                } else if (")".equals(last)) {
                    // After ")", commit is allowed only when all parentheses are closed, and
                    // another ")" is offered while some remain open.
                    enableCommit = (openParens == 0);
                    if (openParens > 0) {
                        choices.add(")");
                    }
                    choices.addAll(mathOperators);
                } else if (ratingDataNames.contains(last)) {
                    // After a rating item, only sum or count may follow.
                    enableCommit = false;
                    choices.addAll(sumcount);
                } else if (sumcount.contains(last)) {
                    enableCommit = false;
                    choices.addAll(valueList);
                } else {
                    // Reached after an operand such as a digit, a data name or a value token, so
                    // an operator or a closing parenthesis comes next.
                    enableCommit = (openParens == 0);
                    if (openParens > 0) {
                        choices.add(")");
                    }
                    choices.addAll(mathOperators);
                }
            }
        }
        commitV.setEnabled(enableCommit);
        // Keeps "Del Last" from removing from an empty list.
        undoButton.setEnabled(newContent.size() > 0);

        newContentAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
        // Scrolls the token list to its end so the newest token stays in view.
        newContentLv.setSelection(newContent.size());
    }

    private void fillNewContent() {
        // Words are split on single spaces, matching the single spaces commit puts between words.
        String[] words = theColumn.definition.split(" ");
        // A MATH definition that does not begin with "MATH 0 +" has its first word replaced by
        // that combined token, the same one a fresh MATH pick adds; one that does has its first
        // three words joined back into it. The operator rules then treat it as ending in "+".
        if (theColumn.definition.indexOf("MATH") == 0) {
            if (theColumn.definition.indexOf("MATH 0 +") != 0) {
                words[0] = "MATH 0 +";
            } else {
                words = Arrays.copyOfRange(words, 2, words.length);
                words[0] = "MATH 0 +";
            }
        }
        for (String part : words) {
            // A word starting with "_" is a rating word and is expanded back into its rating,
            // sum/count and value tokens.
            if (part.length() > 0 && part.charAt(0) == '_') {
                String[] pieces = part.split("@");
                // Two pieces, as in "_count@R", came from AnyValue: this gives R, count, AnyValue.
                if (pieces.length == 2) {
                    newContent.add(pieces[1]);
                    newContent.add(pieces[0].replace("_", ""));
                    newContent.add(ANY_VALUE);
                } else if (pieces.length == 3) {
                    // Three pieces, as in "_sum@value=2@R", give R, sum, value=2.
                    newContent.add(pieces[2]);
                    newContent.add(pieces[0].replace("_", ""));
                    newContent.add(pieces[1]);
                } else {
                    // Any other piece count is logged and the word is dropped.
                    Log.e("ERR", "should always be either 2 or 3 long <<+" + part + ">>");
                }
            } else {
                newContent.add(part);
            }
        }
    }
}
