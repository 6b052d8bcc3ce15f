/*
 * Shows the bundled help3.html in a WebView under a toolbar with Index, Prev, Next, a search field
 * and Clear. In-page highlighting is driven by running page functions through loadUrl with
 * javascript: URLs. Pressing the keyboard action highlights the typed text and calls getCount. A
 * numeric console message from the page, read by MyWebChromeClient, then sets maxNum. Prev and
 * Next move currentNum between matches and are enabled or disabled from currentNum and maxNum.
 * searchString keeps the last submitted text, so stepping reuses it even after the field is
 * edited.
 */
package com.privavio.vb;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

public class ActivityHelp extends ActivityWithAd {

	private EditText searchFor;
	private Button minusB, plusB;
	private WebView webV;
	/**
	 * currentNum is the zero-based match now highlighted. maxNum is the last count parsed from a
	 * console message, and stays 0 until one arrives.
	 */
	private int currentNum, maxNum;
	/**
	 * Runs on any editor action of the search field and starts a fresh search at match 0.
	 */
	private class MyEditorActionListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			
			//hide soft keyboard
			InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			// Prev goes off because no match comes before 0. Next is turned on before any count
			// has come back.
			currentNum = 0;
			minusB.setEnabled(false);
			plusB.setEnabled(true);
			searchString = searchFor.getEditableText().toString();
			// The text sits inside double quotes, so it must be escaped. For example, say "hi"
			// becomes say \"hi\" and cannot end the script string early.
			webV.loadUrl(String.format("javascript:uiWebview_HighlightAllOccurencesOfString(\"%s\")", jsQuote(searchString)));
			// The count is not returned here. maxNum changes only later, when onConsoleMessage
			// parses the page's console output.
			webV.loadUrl(String.format("javascript:getCount()"));
			searchFor.clearFocus();			

			// Returning true consumes the action, so the field does not handle it again.
			return true;
		}
		
	}

	// escape text so it can sit inside a quoted javascript string
	private static String jsQuote(String text) {
		// Null passes through unchanged, and the caller then formats it as the text "null".
		if (text == null)
			return null;
		// Backslashes are doubled first; otherwise the backslashes just added before quotes would
		// be doubled too. For example, it's "x" becomes it\'s \"x\".
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		// Set up the action bar.
		setupActionBar();
		fillView();
	}

	
	private String searchString;
	private void fillView(){
		final float scale = getResources().getDisplayMetrics().density;
		// Both counters start at 0, so Next stays disabled until a search runs.
		currentNum=maxNum=0;

		Window win = getWindow();
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		final LinearLayout content = (LinearLayout)findViewById(R.id.helpactlayout);
		content.setBackgroundColor(Color.rgb(250, 250, 250));
		content.addView(makeAdLL());
		
		LinearLayout topll = new LinearLayout(this);
		topll.setBackgroundColor(Color.TRANSPARENT);
		LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(40*scale),0.0f);
		topll.setOrientation(LinearLayout.HORIZONTAL);
		topll.setLayoutParams(lp);
		content.addView(topll);
		topll.setBackgroundColor(Color.GRAY);

		Button indexB = new Button(this);
		// All widths come from weights on a width of 0. The weights are Index 3, hidden spacer 1,
		// Prev 1, Next 1, search field 7 and Clear 2, so the field gets 7/15 of the row.
		LayoutParams lp6=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,3.0f);
		lp6.setMargins(3,0,0,0);
		indexB.setLayoutParams(lp6);
		indexB.setText("Index");
		indexB.setTextSize(18.0f);
		indexB.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				webV.loadUrl(String.format("javascript:openIndex()"));
			}
		});
		topll.addView(indexB);

		Button someSPC = new Button(this);
		LayoutParams lppr=
				new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
		lppr.setMargins(0,0,0,0);
		someSPC.setLayoutParams(lppr );
		// INVISIBLE rather than GONE, so the spacer still keeps its share of the width.
		someSPC.setVisibility(View.INVISIBLE);
		topll.addView(someSPC);

		minusB = new Button(this);
		LayoutParams lp2=
				new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
		// The -2 margins here and on Next pull the two buttons 2 px into each other.
		lp2.setMargins(0, 0, -2, 0);
		minusB.setLayoutParams(lp2 );
		minusB.setTextSize(18.0f);
		minusB.setText("Prev");
		minusB.setEnabled(false);
		minusB.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Stepping back from 1 reaches 0, the first match, where Prev turns off. Next is
				// re-enabled because a later match now exists.
				currentNum-=1;
				if (currentNum==0)
					minusB.setEnabled(false);
				plusB.setEnabled(true);
				// This call wraps the text in single quotes; jsQuote escapes those as well.
				webV.loadUrl(String.format(
					"javascript:uiWebview_HighlightAllOccurencesOfStringGotoNum('%s', %d)"
					, jsQuote(searchString), currentNum));
			}			
		});
		topll.addView(minusB);		
		
		plusB = new Button(this);		
		LayoutParams lp3=
		new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
		lp3.setMargins(-2, 0, 0, 0);
		plusB.setLayoutParams(lp3);
		plusB.setTextSize(18.0f);
		plusB.setText("Next");
		plusB.setEnabled(false);
		plusB.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				System.out.println(""+currentNum+"  "+maxNum+"  "+(currentNum>=maxNum));
				currentNum+=1;
				System.out.println(""+currentNum+"  "+maxNum+"  "+(currentNum>=maxNum));
				// Matches count from 0, so Next is disabled at the last one, maxNum-1.
				if (currentNum>=maxNum-1) {
					System.out.println("plus enabled false");
					plusB.setEnabled(false);
				}
				minusB.setEnabled(true);
				webV.loadUrl(String.format(
						"javascript:uiWebview_HighlightAllOccurencesOfStringGotoNum(\"%s\", %d)"
						, jsQuote(searchString), currentNum));
			}
			
		});
		topll.addView(plusB);
		
		searchFor = new EditText(this);
		LayoutParams lp4 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,7.0f);
		lp4.setMargins(5, 0, 5, 0);
		searchFor.setLayoutParams(lp4);
		searchFor.setTextSize(14.0f);
		topll.addView(searchFor);
		searchFor.setHint("Enter text to highlight, then hit Return");
		searchFor.setBackgroundColor(Color.DKGRAY);
		MyEditorActionListener meal = new MyEditorActionListener();
		// KEYCODE_ENTER is passed as the action id for the label. The listener ignores actionId,
		// so any editor action starts the search.
		searchFor.setImeActionLabel("Search", KeyEvent.KEYCODE_ENTER);
		searchFor.setOnEditorActionListener(meal  );
		// Plain text without a multi-line flag keeps the field single-line, so Return raises an
		// editor action instead of inserting a newline.
		searchFor.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		searchFor.clearFocus();
		
		Button clearB=new Button(this);
		LayoutParams lp5=
				new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,2.0f);
		lp5.setMargins(0, 0, 3, 0);
		clearB.setLayoutParams(lp5 );
		clearB.setTextSize(18.0f);
		clearB.setText("Clear");
		clearB.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Puts the screen back to its state before any search: both step buttons off,
				// stored text empty, keyboard hidden and page highlights removed.
				currentNum = 0;
				minusB.setEnabled(false);
				plusB.setEnabled(false);
				searchString = "";
				searchFor.setText("");
				InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
				searchFor.clearFocus();

				webV.loadUrl(String.format(
						"javascript:uiWebview_RemoveAllHighlights()"));
				
			}

		});
		topll.addView(clearB);
		
		
		webV = new WebView(this);
		// JavaScript must be enabled, or the javascript: URLs used by every button would not run.
		webV.getSettings().setJavaScriptEnabled(true);
		
		LayoutParams lp7 = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 15.0f);
		lp7.setMargins(0, 3, 0, 0);
		webV.setLayoutParams(lp7  );
		content.addView(webV);
		webV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
    	webV.loadUrl("file:///android_asset/help3.html");
    	MyWebChromeClient mWebChromeClient = new MyWebChromeClient();
    	webV.setWebChromeClient(mWebChromeClient);
    	
		// Hides the keyboard again once every view exists, so the search field does not open it
		// when the screen first appears.
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		searchFor.clearFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
	    imm.hideSoftInputFromWindow(searchFor.getWindowToken(), 0); 

	}

	
	/**
	 * A numeric console message, as getCount writes, is read as the match count; any other
	 * message, such as a script error, is passed over.
	 */
	@TargetApi(19)
	final class MyWebChromeClient extends WebChromeClient {
		/**
		 * Returning true marks the message as handled.
		 */
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			try {
				maxNum = Integer.parseInt(consoleMessage.message());
			} catch (NumberFormatException e) {
			}
			return true;
	    }
		/**
		 * The older three-argument callback applies the same parse, so the count is read whichever
		 * of the two forms the platform calls.
		 */
		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID)  {
			try {
				maxNum = Integer.parseInt(message);
			} catch (NumberFormatException e) {
			}
		}
		@Override
	    public boolean onJsAlert(WebView view, String url, String message, final JsResult result){
	        // Each page alert is confirmed at once with no dialog shown, so the page script never
	        // waits on a user.
	        result.confirm();        
	        return true;
	    }
	}
}
