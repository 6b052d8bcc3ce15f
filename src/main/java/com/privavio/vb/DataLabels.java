/*
 * Holds the app's translatable text labels as named label sets, each mapping integer ids to terms
 * (id, description, display text), loaded from a bundled XML resource and from a personal XML file
 * in app storage. A lazily created singleton loads the system sets first, then the user-defined
 * sets, and fills each user set's missing terms from the first system set. It then picks the
 * current set by the saved default name, falling back to "English", and adds a generated Pig Latin
 * set. Callers fetch text by the id constants through TT or getLabel. Imports, deletions and
 * default changes rewrite the personal file, which holds only user-defined sets and the default
 * name.
 */
package com.privavio.vb;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataLabels extends XMLrep {
    /**
     * Used by loadFromXML as the source of missing terms for every user-defined set; stays null if
     * the bundled resource failed to parse, and then no merging happens.
     */
    private LabelSet systemLabelSet;  // first label set loaded from the system file

/* ------------------- flags and indices for labels ------------------ */
public static final int SCORE_POINT = 1;
public static final int END_MATCH = 2;
public static final int END_SET = 3;
public static final int CLEAR_NON_SCORE = 4;
public static final int UNDOO = 5;
public static final int SWAP_SERVE = 6;
public static final int CLEAR_PLAYERS = 7;
public static final int ROTATE = 8;
public static final int FRONT_COURT = 9;
public static final int BACK_COURT = 10;
public static final int SETS_WON_ABBR = 11;
public static final int TIME_OUTS = 301;
public static final int SUBS_ABBR = 13;
public static final int BENCH = 14;
public static final int RECORD_TAB = 15;
public static final int SCORE_TAB = 16;
public static final int REPORT_TAB = 17;
public static final int ADJUST_TAB = 18;
public static final int FILE_TAB = 19;
public static final int SET_TAB = 20;
public static final int RECORD_TAB_ABBR = 21;
public static final int SCORE_TAB_ABBR = 22;
public static final int REPORT_TAB_ABBR = 23;
public static final int ADJUST_TAB_ABBR = 24;
public static final int FILE_TAB_ABBR = 25;
public static final int SET_TAB_ABBR = 26;
public static final int CONTINUE = 27;
public static final int YES = 28;
public static final int NO = 29;
public static final int USE_LAST_STARTERS = 30;
public static final int WELCOME = 31;
public static final int BANNER_ADS = 32;
public static final int RESTORE_FAILURE = 33;
public static final int SET_IN_PROGRESS = 34;
public static final int CONFIRM = 35;
public static final int CANNOT_SWAP = 36;
public static final int TAKE_NOTES = 37;
public static final int SHOW_BENCH = 38;
public static final int SWAP_PLAYERS = 39;
public static final int ACTIONS = 40;
public static final int BENCH_TOGGLE = 41;
public static final int OOKK = 42;
public static final int FILE_APPEND_WARNING = 43;
public static final int MATCH_OVER_APPEND_WARNING = 44;

public static final int ACTION_EXPLAIN = 772;

public static final int REPORT_IM_SUCCESS = 919;
public static final int LABEL_IM_SUCCESS = 921;
public static final int BUTTON_IM_SUCCESS = 918;
public static final int COLOR_IM_SUCCESS = 920;

public static final int UPLOADING = 909;

public static final int IM_FAIL = 922;

public static final int DOWNLOAD_DATA = 904;
public static final int NO_DOWNLOAD = 902;
public static final int EMPTY_DIR = 905;

public static final int UPLOAD_FAIL = 907;
public static final int UPLOAD_SUCCESS = 908;

public static final int DATA_IM_SUCCESS = 915;
public static final int PARSE_FAILURE = 916;
public static final int DECOM_FAIL = 917;

public static final int CHECK_NET = 903;
public static final int NO_NETWORK = 901;
public static final int CANCEL = 900;
public static final int DROPBOX_UNLINKED = 906;

public static final int SMALLER_NUMBERS = 100;
public static final int BIGGER_NUMBERS = 101;
public static final int SETS_WON = 302;
public static final int SUBS_USED = 300;
public static final int TIME_OUT_ABBR = 12;

public static final int NOTE = 1011;

public static final int PLAY_BY_PLAY = 630;

public static final int TEAM_NAME = 400;
public static final int SET_COLOR = 402;
public static final int CHANGE_SCORE = 401;

public static final int SSCORE = 680;
public static final int OPPONENT = 3001;
public static final int OTHER = 3000;
public static final int VOLLEYBALL = 750;
public static final int CURRENT_SCORE = 700;
public static final int NEXT = 654;
public static final int SET = 656;
public static final int CURRENT_SET  = 655;
public static final int NOTES = 404;
public static final int RECORD_NOTE = 405;

public static final int ROTATION_REPORT = 611;
public static final int OPPONENT_GAVE = 500;
public static final int CHANGE_DATE = 801;
public static final int DATA_EXPLAIN_1 = 752;
public static final int DATA_EXPLAIN_2 = 7520;
public static final int SELECT_CLOUD = 753;
public static final int GREEN_NAME = 754;
public static final int RED_NAME = 755;
public static final int CONTAINS = 756;
public static final int NEEDS_SAVING = 764;
public static final int PLAYER_NAMED = 758;
static final int RECENT_BACK = 3203;
static final int HISTORY = 3200;
static final int PASTE_CLIPBOARD = 3201;
public static final int DELETE_TOP = 702;
public static final int REALLY_DELETE = 703;

public static final int COLUMN = 787;
public static final int POINT = 1006;
public static final int SERVE_ERROR = 676;

public static final int BACKUP = 767;
public static final int BBLOCK = 670;
public static final int BLOCKING_ERROR = 675;
public static final int BALL_HANDLING_ERROR = 674;
public static final int BY = 1009;
public static final int CHANGE_PLAYER = 218;
public static final int CLEAR_KEEP_ROSTER = 776;
public static final int SAVE_ROSTER = 775;
public static final int FORGET_SET = 778;
public static final int CREATE_PLAYER = 217;
public static final int IN_USE = 219;
public static final int DELETE_PLAYER = 220;
public static final int DDATA = 751;
public static final int DDATE = 757;
public static final int GET_PICTURE = 206;
public static final int ROSTER = 768;
public static final int SELECT_FILTER = 830;
public static final int SSEARCH = 832;
public static final int IMPORT = 910;
public static final int DELETE = 818;
public static final int FILES = 819;
public static final int EMAIL_CLOUD = 820;
public static final int LOAD = 812;
public static final int EXPLAIN_DATE = 800;
public static final int KKILL = 671;
public static final int NONE = 759;
public static final int VERSUS = 760;
public static final int EARNED = 2920;
public static final int GIVEN = 2921;
public static final int OVERALL = 1012;
public static final int SETTER = 213;
public static final int UNIDENTIFIED = 2521;
public static final int HITTING_ERROR = 673;
public static final int PART = 784;
public static final int REDD = 208;
public static final int GREENN = 209;
public static final int BLUEE = 210;
public static final int NAA = 211;
public static final int FIRST_NAMEE = 200;
public static final int LAST_NAMEE = 201;
public static final int JERSEY_NUMBERR = 202;
public static final int ROLE = 203;
public static final int FRONT_ROW = 204;
public static final int BACK_ROW = 205;
public static final int DEFAULT_COLOR = 207;
public static final int LEFTT = 214;
public static final int LIBERO = 212;
public static final int CENTERR = 215;
public static final int RIGHT = 216;
public static final int TOTAL = 659;

public static final int UNDO_HEADER = 701;
public static final int CLEAR_DATA = 770;
public static final int VALUE = 709;
public static final int FILES_SHOWN = 769;
public static final int STORED_DATA = 771;
public static final int NOTE_HINT = 503;
public static final int FFROM = 8110;
public static final int DISMISS_KEYBOARD = 1015;
public static final int CONFIGURE = 2001;
public static final int NO_MORE_PLAYERS = 660;
public static final int UNAVAILABLE = 706;
public static final int CONTENT = 605;
public static final int INSERT_STATS = 705;
public static final int POSITIONS = 2003;
public static final int PLAYERS = 2002;
public static final int IN_APP_PURCHASE = 2000;
public static final int FILTER = 761;
public static final int FILTER_EXPLAIN = 762;
public static final int FILTER_SEARCH = 773;
public static final int ROSTER_HEADER = 811;
public static final int THEN_APPEND = 813;
public static final int IPAD_WARN = 683;
public static final int DEL_SET_EXPLAIN = 780;
public static final int CLEAR_ALL = 777;
public static final int COLUMN_DEFS = 661;
public static final int SUB_COUNT = 1000;
public static final int SUB_BY = 1001;
public static final int TIMEOUTS_USED = 1005;
public static final int SCORE_ADJUSTMENT = 1007;
public static final int APPEND = 817;
public static final int ROTATION_TITLE = 681;
public static final int DISMISS_POPUP = 779;
public static final int CHOOSE_A_SHARE = 614;
public static final int INITIAL_SUB = 1013;
public static final int TIMEOUT_ADJUSTMENT = 1010;
public static final int HIDE_SCORING_TABLE = 1014;
public static final int ADD_EXPLAIN = 707;
public static final int ONLY_ROSTER = 816;
public static final int ROTATION = 633;
public static final int IIMPORT = 782;
public static final int INVALID_URL = 913;
public static final int URL_GOES_HERE = 912;
public static final int URL_THEN_TAP = 911;
public static final int TIMEOUT_TAKEN = 1008;
public static final int FOR = 1002;
public static final int STARTER_FOR = 1004;
public static final int CLEAR_FLOOR = 1003;
public static final int SSAVE = 763;
public static final int SSAVED = 2212;
public static final int PREVIOUS = 653;
public static final int BACKUP_HEADER = 810;
public static final int NOTHING_TO = 658;
public static final int SUMMARY_TABLE = 657;
public static final int RED_TEAM = 766;
public static final int GREEN_TEAM = 765;
public static final int GP_INSTRUCTION = 502;
public static final int PUA_EXPLAIN = 704;
public static final int GIVEN_BY_OPP = 678;
public static final int SCORED_BY_TEAM = 677;
public static final int PLAYER = 708;
public static final int SCORING_SOURCES = 609;
public static final int GENERATING_REPORT = 608;
public static final int FORMAT = 606;
public static final int SHARE = 607;
public static final int COMMIT_CHANGES = 403;
public static final int ROTATION_EXPL = 682;
public static final int UNKNOWN = 679;
public static final int OPPONENT_EARNED = 501;
static final int HIDE = 1621;
static final int SHOW = 1619;
static final int TYPE = 1611;
public static final int CHOOSE_A_REPORT = 612;
public static final int CHOOSE_IMPORT = 914;
public static final int CHOOSE_A_FORMAT = 613;
public static final int OPP_SCORE = 651;
public static final int OUR_SCORE = 652;
public static final int OPP_NAME = 650;
public static final int SET_NUM = 781;
public static final int FILE_NAME_SETTER = 783;
public static final int FILE_NAME_EXPL = 785;
public static final int FILE_NAME_EXPL_R = 786;	

public static final int WIN_PCT = 687;

static final int CLEAR = 3202;

public static final int SUMMARY_REPORTS = 2004;
	
public static final int LANGUAGES = 2008;
public static final int COLORS = 2007;

public static final int LIBERO_SUBS = 610; 

public static final int WWON = 684;
public static final int AND_OTHERS = 814;
public static final int AAND = 833;
public static final int SEARCH_TEXT = 831;
public static final int A_KIL = 2942; // KILL
static int GRAPHICAL = 2941;
public static final int LLOST = 685;
public static final int AACE = 672; // ACE
public static final int A_ADJ = 2943; // ADJUSTMENT
public static final int A_UNK = 2944; // UNKNOWN
public static final int A_SE = 2945; // SERVE ERROR
public static final int A_BHE = 2946;
public static final int A_BLK = 2947; // BLOCK
public static final int A_HE = 2948; // HITTING ERROR
public static final int A_BE = 2949; // BLOCKING ERROR	
public static final int BEHAVIORS = 2005;
public static final int AUTO_BACKUPS = 2006;

public static final int AADD = 710;
public static final int AADDED = 711;
public static final int AALL = 950;
public static final int BUTTONS = 951;

public static final int OTHER_CONFIG = 952;
public static final int CCONFIG = 953;
static final int DETAILS = 2577;

public static final int SUBSTITUTIONS = 632;
public static final int SCORING = 631;
	
/**
 * Being an inner class, each Term reads and writes its XML through the enclosing object's getInt,
 * subnodeValue and writeVal helpers. The three string constants are the element names of a term
 * record.
 */
public class Term {
	static final private String TERM = "term";
	final private String ID = "id";
	final private String DESCRIPTION = "desc";
	final private String TEXT = "text";
	
	private int id; 
	private String desc; 
	private String origText;
	/**
	 * Set by setText and setDesc; cleared only when toString serializes the term, so it means
	 * "edited since last written out".
	 */
	private boolean wasChanged = false;

	boolean hasUnsavedChange() {
		return wasChanged;
	}
	
	public Term(int id, String desc, String origText) {
		this.id = id;
		this.desc = desc;
		this.origText = origText;
	}	
	
	/**
	 * Gives a fresh Term whose change flag starts false, unlike the Term(Term) constructor, which
	 * carries the flag over.
	 */
	public Term copy() {
		return new Term(id,desc,origText);

	}
	
	/**
	 * Copy constructor used by mergeInLabelSet; it keeps wasChanged so a merged term reports the
	 * same unsaved state as its source.
	 */
	public Term(Term origin) {
		this.id = origin.getID();
		this.desc = origin.getDescription();
		this.origText = origin.getOrigText();
		this.wasChanged = origin.wasChanged;
	}

	/**
	 * Builds a term from a term element, reading its id, desc and text children.
	 */
	public Term(Node entry) {
		id = getInt(entry,ID);
		desc = subnodeValue(entry,DESCRIPTION);
		origText = subnodeValue(entry,TEXT);
	}
	
	public int getID() {
		return id;
	}
	public String getDescription() {
		return desc;
	}
	/**
	 * The stored text uses the marker /BR/ for line breaks, which become real newlines here; when
	 * the MARK_CONFIGURABLE_RULE behavior is active the text is wrapped in [[ ]], so callers see
	 * the markers too.
	 */
	public String getText() {
		String rt = origText.replaceAll("/BR/","\n");
		if (DataBehaviors.getInstance().getBehavior("MARK_CONFIGURABLE_RULE").getActive())
			return "[["+rt+"]]";
		return rt;
	}
	/**
	 * Lower-cases the display text, then upper-cases only its first character, e.g. "SET TAB"
	 * gives "Set tab". Expects non-empty text, since charAt(0) throws
	 * StringIndexOutOfBoundsException on an empty string; with the [[ ]] markers on, the first
	 * character is '[' and stays as is.
	 */
	public String getTextIC() {
		String s = getText().toLowerCase();
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}
	String getOrigText() {
		return origText;
	}
	public void setText(String o) {
		origText = o;
		wasChanged= true;
	}
	public void setDesc(String o) {
		desc = o;
		wasChanged = true;
	}
	/**
	 * Serializes the term as a term element and, as a side effect, clears wasChanged, so
	 * LabelSet.hasUnsavedChanges turns false after any toXMLString call, including makeTempFile.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		wasChanged = false;
		sb.append(String.format("<%s>\n", TERM));
		writeVal(sb,ID,id);
		writeVal(sb,DESCRIPTION,desc);
		writeVal(sb,TEXT,origText);
		sb.append(String.format("</%s>\n", TERM));
		return sb.toString();		
	}

}


	/**
	 * A named set of terms keyed by id. userDefined decides whether DataLabels.toString writes the
	 * set to the personal file; system sets and the Pig Latin set are never saved.
	 */
	class LabelSet {
		static final private String LANGUAGE = "language";
		final private String NAME = "name";
		private String name;
		private boolean userDefined;
		private SparseArray<Term> terms;

		
		/**
		 * Deep-copies every term with Term.copy, so edits to the copy never reach the source set;
		 * the copy starts user-defined and its name is the source name plus the trail.
		 */
		private LabelSet(String n,String trail,SparseArray<Term> terms) {
			name = n + trail;
			userDefined = true;
			this.terms = new SparseArray<Term>();
			for (int i = 0; i < terms.size(); i++)
				this.terms.put(terms.keyAt(i), terms.valueAt(i).copy());
		}

		/**
		 * Reads the name child and every term child of a language element; if two terms share an
		 * id, the later one replaces the earlier in the SparseArray.
		 */
		LabelSet(Node topLevel) {
			name = subnodeValue(topLevel,NAME);
			terms = new SparseArray<Term>();		
			NodeList entries = topLevel.getChildNodes();
			for (int n = 1; n < entries.getLength(); n++) {
				Node entry = entries.item(n);
				if (entry.getNodeName().equals("term")) {
	                Term t = new Term(entry);
	                terms.put(t.getID(),t);
				}
			}
		}
		
		// label set only uses terms that aren't already initialized
		private void mergeInLabelSet(LabelSet set) {
			// Only ids absent from this set are added, each as a Term(Term) copy, so a user set's
			// own translations always win over the system set's.
			if (set == null)
				return;
			for (int i = 0; i < set.terms.size(); i++) {
				int key = set.terms.keyAt(i); 
				if (terms.get(key) == null)
					terms.put(key,new Term(set.terms.get(key)));
			}
			
		}
		
		/**
		 * For a set named "English" the copy is named "EnglishCopy" and is user-defined.
		 */
		public LabelSet copy() {
			return new LabelSet(name,"Copy",terms);
		}
		
		/**
		 * Unknown ids return the shared noTerm placeholder instead of null, so callers can call
		 * getText without a null check.
		 */
		Term getTerm(int id) {
			return terms.get(id,noTerm);
		}
		
		/**
		 * With onlyOnes true, only terms whose id appears in USED_TERMS are returned.
		 * Alphabetizing compares the displayed text ignoring case, so with the [[ ]] markers on,
		 * every text starts with "[[" and the order follows what comes after.
		 */
		List<Term> getTerms(boolean alphabetize, boolean onlyOnes) {
			List<Term> rt = new ArrayList<Term>();
			for (int i = 0; i < terms.size(); i++) {
				Term t = terms.valueAt(i);
				if (!onlyOnes || USED_TERMS.contains(t.id))
					rt.add(terms.valueAt(i));
			}
			if (alphabetize)
				Collections.sort(rt, new Comparator<Term>(){
					public int compare(Term s1, Term s2) {
						return s1.getText().compareToIgnoreCase(s2.getText());
					}});
			return rt;
		}
		
		boolean isUserDefined() {
			return userDefined;
		}

		public String getName() {
				return name;
		}
		
		public void setName(String n) {
			name = n;
		}
		
		@Override
		public String toString() {
			return name;
		}

		/**
		 * Writes this set alone, wrapped in a languages element, to temp.xml in the app's files
		 * directory, the same layout that doImport accepts.
		 */
		void makeTempFile(Context context) {
			makeTempFile(context,"temp.xml");
		}
		/**
		 * Any failure is logged and swallowed; an existing file of the same name is overwritten.
		 */
		void makeTempFile(Context context,String fileName) {
			StringBuilder result = new StringBuilder();
	
			result.append("<languages>\n");
			result.append(toXMLString());
			result.append("</languages>\n");
	
			try // to print the results out
			{
				File myFile = new File(context.getFilesDir(),
					fileName);
				PrintStream printBuffer = new PrintStream(myFile);
				printBuffer.println(result.toString());
				printBuffer.close();
			} catch (Exception e) {
				Log.e("JJJ", e.toString());
				e.printStackTrace();
			}
		}			

		/**
		 * Each term's toString clears its change flag, so serializing here also marks the whole
		 * set as saved.
		 */
		String toXMLString() {
			StringBuilder sb = new StringBuilder();
			sb.append(String.format("<%s>\n", LANGUAGE));
			writeVal(sb,NAME,name);
			for (int i = 0; i < terms.size(); i++)
				sb.append(terms.valueAt(i).toString());
			sb.append(String.format("</%s>\n", LANGUAGE));
			return sb.toString();
		}
		
		/**
		 * True as soon as any term has been edited since it was last serialized.
		 */
		boolean hasUnsavedChanges() {
			for (int i = 0; i < terms.size(); i++)
				if (terms.valueAt(i).hasUnsavedChange())
						return true;
			return false;
		}


	}
	/**
	 * Ids listed here are the ones getTerms returns when onlyOnes is true; a term whose id is
	 * missing from this list is left out of that view. Lookups use ArrayList.contains, a linear
	 * scan per term.
	 */
	private static final ArrayList<Integer> USED_TERMS=new ArrayList<Integer>(Arrays.asList(NOTE,ROTATION,SCORE_ADJUSTMENT,SUB_COUNT,SUB_BY,CLEAR_FLOOR,STARTER_FOR,POINT,TIMEOUT_TAKEN,TIMEOUT_ADJUSTMENT,INITIAL_SUB,FOR,SSCORE,
			CURRENT_SCORE,LIBERO,SUBS_USED,TIMEOUTS_USED,
			DOWNLOAD_DATA,CANCEL,EMPTY_DIR,DROPBOX_UNLINKED,NO_NETWORK,NO_DOWNLOAD,UPLOADING,UPLOAD_FAIL,UPLOAD_SUCCESS,CHECK_NET,
			SCORE_POINT,SMALLER_NUMBERS,END_SET,BIGGER_NUMBERS,
			VOLLEYBALL,DATA_EXPLAIN_1,SELECT_CLOUD,GREEN_NAME,RED_NAME,DDATE,PLAYER_NAMED,NONE,FILTER,VERSUS,SSAVED,
			GREEN_TEAM,RED_TEAM,BACKUP,DDATA,FILES_SHOWN,CLEAR_DATA,STORED_DATA,ACTION_EXPLAIN,FILTER_SEARCH,
			IMPORT,IIMPORT,FILE_NAME_SETTER,PART,SAVE_ROSTER,CLEAR_KEEP_ROSTER,CLEAR_ALL,FORGET_SET,DISMISS_POPUP,
			URL_THEN_TAP,URL_GOES_HERE,INVALID_URL,DATA_IM_SUCCESS,PARSE_FAILURE,DECOM_FAIL,
			BUTTON_IM_SUCCESS,REPORT_IM_SUCCESS,COLOR_IM_SUCCESS,LABEL_IM_SUCCESS,IM_FAIL,
			ROSTER,BUTTONS,CCONFIG,CHOOSE_IMPORT,AALL,OTHER_CONFIG,
			CONTENT,FORMAT,SHARE,GENERATING_REPORT,SCORING_SOURCES,SCORING,LIBERO_SUBS,SUBSTITUTIONS,ROTATION_REPORT,
			OPP_NAME,SET,CURRENT_SET,PREVIOUS,NEXT,SUMMARY_TABLE,TOTAL,NOTHING_TO,NO_MORE_PLAYERS,COLUMN_DEFS,
			A_KIL,A_BLK,AACE,A_HE,A_BE,A_BHE,A_SE,A_UNK,
			EARNED,GIVEN,UNIDENTIFIED,TYPE,A_ADJ,
			BBLOCK,KKILL,HITTING_ERROR,BALL_HANDLING_ERROR,BLOCKING_ERROR,SERVE_ERROR,UNKNOWN,SCORED_BY_TEAM,
			HIDE_SCORING_TABLE,NOTES,PLAY_BY_PLAY,ROTATION_TITLE,ROTATION_EXPL,IPAD_WARN,WWON,OVERALL,LLOST,WIN_PCT,
			PLAYERS,POSITIONS,SUMMARY_REPORTS,BEHAVIORS,AUTO_BACKUPS,COLORS,LANGUAGES,CONFIGURE,IN_APP_PURCHASE,
			MATCH_OVER_APPEND_WARNING,OOKK,USE_LAST_STARTERS,NO,CONFIRM,YES,CANNOT_SWAP,
			END_MATCH,CLEAR_NON_SCORE,UNDOO,SWAP_SERVE,CLEAR_PLAYERS,ROTATE,
			OTHER,OPPONENT,FRONT_COURT,BACK_COURT,BENCH_TOGGLE,SETS_WON_ABBR,TIME_OUT_ABBR,SUBS_ABBR,BENCH,
			BANNER_ADS,CONTINUE,RESTORE_FAILURE,SET_IN_PROGRESS,FILE_APPEND_WARNING,TIME_OUTS,
			UNDO_HEADER,DELETE_TOP,REALLY_DELETE,
			RECORD_TAB,SCORE_TAB,REPORT_TAB,ADJUST_TAB,FILE_TAB,SET_TAB,
			RECORD_TAB_ABBR,SCORE_TAB_ABBR,REPORT_TAB_ABBR,ADJUST_TAB_ABBR,FILE_TAB_ABBR,SET_TAB_ABBR,
			ADD_EXPLAIN,PLAYER,ACTIONS,VALUE,AADD,AADDED,TAKE_NOTES,SHOW_BENCH,SWAP_PLAYERS,
			NAA,FIRST_NAMEE,LAST_NAMEE,JERSEY_NUMBERR,GET_PICTURE,DEFAULT_COLOR,REDD,GREENN,BLUEE,
			ROLE,FRONT_ROW,BACK_ROW,CREATE_PLAYER,IN_USE,DELETE_PLAYER,
			EXPLAIN_DATE,DISMISS_KEYBOARD,CHANGE_DATE,BACKUP_HEADER,ROSTER_HEADER,AND_OTHERS,AAND,LOAD,APPEND,DELETE,
			EMAIL_CLOUD,SELECT_FILTER,SEARCH_TEXT,SSEARCH,DEL_SET_EXPLAIN,SET_NUM,
			NOTE_HINT,RECORD_NOTE,
			CHOOSE_A_FORMAT,CHOOSE_A_REPORT,CHOOSE_A_SHARE,
			OPPONENT_GAVE,GP_INSTRUCTION,
			TEAM_NAME,CHANGE_SCORE,SET_COLOR,COMMIT_CHANGES,SETS_WON,
			PUA_EXPLAIN,INSERT_STATS,UNAVAILABLE,
			DETAILS,SHOW,HIDE,GRAPHICAL));
	
	
	
	
	
	
	
	
	private Term noTerm = new Term(-1,"No Term","NoTerm");  // returned when a term id is not in the label set
	private Term noSet = new Term(-1,"No Set","NoSet"); // returned when no label set is current
	private static final String DEFAULT = "default";
	/**
	 * The set getLabel reads from; null only if no set named by the default or "English" was
	 * loaded, in which case getLabel returns noSet.
	 */
	private LabelSet currentSet;
	
	/**
	 * Name of the default set, read from the default element of the label XML and written back by
	 * toString; starts empty so equals checks never hit null.
	 */
	private String theDefault = "";

	private static final String PERSONAL_LABEL_FILE = "plabel.xml";

	/**
	 * All loaded sets keyed by name at insertion time; a set added under a name already present
	 * replaces the earlier one.
	 */
	private HashMap<String,LabelSet> labelSet;
	
	
	/**
	 * Shortcut for the current set's display text of an id; creates and loads the singleton on
	 * first use through MainActivity.theActivity.
	 */
	static String TT(int index) {
		return getInstance().getLabel(index).getText();
	}
	
		
	/**
	 * Falls back to noSet when no set is current and to noTerm when the id is missing, so the
	 * result is never null.
	 */
	public Term getLabel(int id) {
		if (currentSet == null)
			return noSet;
		return currentSet.getTerm(id);
	}
	
	/**
	 * Changes the set in use for this session only; unlike setDefaultSet it does not touch
	 * theDefault or the personal file.
	 */
	void setCurrentSet(LabelSet set) {
		currentSet = set;
	}
	
	/**
	 * Makes the set current, records its name as the default and rewrites the personal file so the
	 * choice survives a restart.
	 */
	void setDefaultSet(LabelSet set,Context context) {
		currentSet = set;
		theDefault = currentSet.getName();
		saveLabels(context);
		
	}
	
	public LabelSet getCurrentSet() {
		return currentSet;
	}


	private static DataLabels instance = null;
	
	/**
	 * The first call loads all sets and then builds Pig Latin from the current set; later calls
	 * return the same instance and do nothing else.
	 */
	public static DataLabels getInstance() {
		if (instance == null) {
			instance = new DataLabels();
			instance.loadLabels(MainActivity.theActivity);
			instance.makePigLatin();
		}
		return instance;
	}
	
	/**
	 * Same as the no-argument form but loads through the given activity; once the instance exists
	 * the argument is ignored.
	 */
	public static DataLabels getInstance(Activity context) {
		if (instance == null) {
			instance = new DataLabels();
			instance.loadLabels(context);
			instance.makePigLatin();
		}
		return instance;		
	}	
	
	private DataLabels() {
		labelSet = new HashMap<String,LabelSet>();
	}
	/**
	 * Requires a current set, since getCurrentSet().copy() runs first. Each space-separated word
	 * has /BR/ and dots removed, its first character moved to the end and "ay" added; a trailing
	 * dot is put back. For example "Score point." becomes "coreSay ointpay. " with a trailing
	 * space; words of one character are kept as they are.
	 */
	private void makePigLatin() {
		LabelSet pig = getCurrentSet().copy();
		// Marked as not user-defined so it is left out of the personal file even though setText
		// flags each of its terms as changed.
		pig.userDefined = false;
	
		for (int j = 0; j < pig.terms.size(); j++) {
		int key = pig.terms.keyAt(j);
		Term term = pig.terms.get(key);
		{
			
			StringBuilder sb = new StringBuilder();
			String[] parts = term.getOrigText().split(" ");
			for (String s : parts) {
				s = s.replaceAll("/BR/", "");
				boolean end = s.endsWith(".");
				String noEnd = s.replaceAll("\\.","");
				if (noEnd.length() > 1) {
					sb.append(noEnd.substring(1));
					sb.append(noEnd.charAt(0));
					sb.append("ay");
				} else
					sb.append(noEnd);
				if (end)
					sb.append(".");
				sb.append(" ");
			}
			term.setText(sb.toString());
		}
		}
				
		// Stored under this fixed name, replacing any set already registered with it.
		pig.setName("Poor Pig Latin");
		labelSet.put("Poor Pig Latin", pig);
	}
	
	/**
	 * Returns false without parsing when the text lacks a languages tag, and false when parsing or
	 * saving throws; sets added to the map before an exception stay loaded.
	 */
	boolean doImport(Context context, ByteArrayOutputStream contents) {

		if (contents.toString().contains("<languages>")) {

			try {
				InputStream is = new ByteArrayInputStream(contents.toByteArray());
				DocumentBuilder db = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				Document doc = db.parse(is);
				doc.getDocumentElement().normalize();
				// The suffix is applied only to imported sets whose name is already taken, so an
				// import cannot replace an existing set of the same name.
				String suffix = "_" + makeID(3);
				Node languageList = doc.getChildNodes().item(0);
				// Imported sets are user-defined, so they are merged with the system set's terms
				// and then written to the personal file.
				loadFromXML(languageList.getChildNodes(), true,suffix);
				saveLabels(context);

			} catch (Exception e) {
				Log.e("BB", e.toString());
				e.printStackTrace();
				return false;
			}
			return true;

		}
		return false;
	}
	
	void addLanguage(LabelSet language) {
		labelSet.put(language.getName(), language);
	}

	private void loadFromXML(NodeList topLevel, boolean isUserDefined) {
		loadFromXML(topLevel,isUserDefined,"");
	}
	/**
	 * Walks the root's children from index 1, handling language elements and a default element.
	 * With an empty suffix a repeated name is unchanged, so the later set replaces the earlier one
	 * in the map.
	 */
	private void loadFromXML(NodeList topLevel, boolean isUserDefined,String duplicateSuffix) {
		for (int i = 1; i < topLevel.getLength(); i++) {
			Node lnode = topLevel.item(i);
			if (lnode.getNodeType() == Node.ELEMENT_NODE
					&& lnode.getNodeName().equals("language")) {
				LabelSet set = new LabelSet(lnode);
				if (labelSet.containsKey(set.name)) { // way to handle same name
														// if a file has the
														// same name twice
					set.name = set.name + duplicateSuffix;
				}
				addLanguage(set);
				// Set after addLanguage because the LabelSet(Node) constructor never sets it.
				set.userDefined = isUserDefined;
				// Only the first system set becomes systemLabelSet; user sets are filled from it,
				// which needs the system resource loaded first, as loadLabels does.
				if (!isUserDefined) {
					if (systemLabelSet == null)  {
						systemLabelSet = set;
					}
				} else {
					set.mergeInLabelSet(systemLabelSet);
				}
			}
	
			// The text of the default element's first child, trimmed, becomes theDefault; a later
			// default element overrides an earlier one.
			if (lnode.getNodeType() == Node.ELEMENT_NODE
					&& lnode.getNodeName().equals(DEFAULT))
				theDefault = lnode.getChildNodes().item(0).getNodeValue()
						.trim();
		}
	}
	/**
	 * Order matters: the bundled resource is read first so systemLabelSet exists when user sets
	 * are merged. Failures reading the resource are swallowed without logging; failures reading
	 * the personal file are logged. The current set is then chosen by theDefault, or "English" if
	 * none matches.
	 */
	private void loadLabels(Activity context) {
		try {
				DocumentBuilder db = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				Resources res = context.getResources();
				InputStream stream = res.openRawResource(R.raw.lstrings);
				Document doc = db.parse(stream);
				doc.getDocumentElement().normalize();
				Node languageList = doc.getChildNodes().item(0);
				loadFromXML(languageList.getChildNodes(), false);
			} catch (Exception e) {
			}
		try {
			File file = new File(context.getFilesDir(), PERSONAL_LABEL_FILE);
			if (file.exists()) {
				DocumentBuilder db = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				Document doc = db.parse(file);
				doc.getDocumentElement().normalize();
				Node languageList = doc.getChildNodes().item(0);
				loadFromXML(languageList.getChildNodes(), true);
			}
		} catch (Exception e) {
			Log.e("BB", e.toString());
			e.printStackTrace();
		}
		for (LabelSet labelSet1 : labelSet.values())
			if (theDefault.equals(labelSet1.getName()))
				currentSet = labelSet1;
		if (currentSet == null)
			currentSet = labelSet.get("English");
	}

	
	/**
	 * Builds the personal file's content: only user-defined sets, then the default name. System
	 * sets and Pig Latin are rebuilt from the resource on each load, so they are never written
	 * here.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<languages>\n");
		for (LabelSet retrans : labelSet.values())
			if (retrans.isUserDefined()) {
				sb.append(retrans.toXMLString());
				sb.append("\n");
			}
		writeVal(sb, DEFAULT, theDefault);
		sb.append("</languages>");
		return sb.toString();
	}	
	
	
	boolean nameInUse(String s) {
		return labelSet.containsKey(s);
	}

	/**
	 * True for sets loaded from the bundled resource and for the Pig Latin set, both of which are
	 * marked as not user-defined.
	 */
	boolean isProvidedLanguage(String name) {
		LabelSet t = labelSet.get(name);
		return (t != null && !t.isUserDefined());
	}

	/**
	 * When the deleted set is the default, the default reverts to "English"; when it is current,
	 * the current set becomes the set named by theDefault, which may be null. The set is removed
	 * by its current name and the file is rewritten.
	 */
	void delLanguage(Context context, LabelSet l) {
		if (l == null)
			return;
		if (theDefault.equals(l.getName()))
			theDefault = "English";
		if (l == currentSet)
			currentSet = labelSet.get(theDefault);
		labelSet.remove(l.getName());
		saveLabels(context);
	}

	/**
	 * Unknown names give null, which the other overload ignores.
	 */
	void delLanguage(Context context, String s) {
		delLanguage(context, labelSet.get(s));
	}

	/**
	 * Overwrites plabel.xml in the app's files directory with toString; errors are logged and
	 * swallowed, so callers get no failure signal.
	 */
	void saveLabels(Context context) {
		try {
			File myFile = new File(context.getFilesDir(),
					PERSONAL_LABEL_FILE);
			PrintStream printBuffer = new PrintStream(myFile);
			printBuffer.println(this.toString());
			printBuffer.close();
		} catch (Exception e) {
			Log.e("JJJ", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new list, so callers may reorder it freely. Sorting is by name, case-sensitive, so
	 * "english" would follow "Spanish".
	 */
	ArrayList<LabelSet> getLabelSets(boolean alp) {
		ArrayList<LabelSet> rt = new ArrayList<LabelSet>();
		rt.addAll(labelSet.values());
		if (alp)
			Collections.sort(rt, new Comparator<LabelSet>(){
				public int compare(LabelSet s1, LabelSet s2) {
					return s1.getName().compareTo(s2.getName());
				}});

		return rt;
	}

}
