/*
 * Keeps the app's color themes in a lazily built singleton, as named sets of RGB entries keyed by
 * string ids. Sets are read first from a bundled raw XML resource, whose names become reserved.
 * They are then read from a personal file in the app's files directory, and these user sets fill
 * any missing ids from the first bundled set. One set is current and answers getAColor, falling
 * back to white for unknown ids. Deleting, saving, setDefault and doImport rewrite the personal
 * file with the user-defined sets only, wrapped in a colors element, the same shape that
 * makeTempFile writes and doImport accepts.
 */
package com.privavio.vb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataColors extends XMLrep {
	/**
	 * Keys passed to getAColor; each must equal an id element in the XML, otherwise the lookup
	 * returns white.
	 */
	public static final String FLOOR_COLOR = "FLOOR_COLOR";
	public static final String BACKGROUND_COLOR = "BACKGROUND_COLOR";
	public static final String CONTROL_BUTTON_COLOR = "CONTROL_BUTTON_COLOR";
	public static final String MOVED_PLAYER_COLOR = "MOVED_PLAYER_COLOR";
	public static final String AUTO_SUB_LIBERO_FLASH_COLOR = "AUTO_SUB_LIBERO_FLASH_COLOR";
	public static final String DARK_TEXT_COLOR = "DARK_TEXT_COLOR";
	public static final String LIGHT_TEXT_COLOR = "LIGHT_TEXT_COLOR";
	public static final String BLUE_TEXT_COLOR = "BLUE_TEXT_COLOR";
	public static final String HIT_BUTTON = "BUTTON_HIT_COLOR";
	public static final String POSIT_BCKG = "POSITION_COLOR";
	public static final String SETTER = "SETTER_COLOR";
	public static final String LIBERO = "LIBERO_COLOR";
	public static final String BENCH_BACKGROUND = "BENCH_BACKGROUND";
	public static final String INITIAL_WHITE = "INITIAL_WHITE_COLOR"; // DO NOT TRANSLATE
	public static final String FINAL_WHITE = "FINAL_WHITE_COLOR"; // DO NOT TRANSLATE

	/**
	 * Personal file name, resolved against the context's files directory on both read and write.
	 */
	private static final String	PERSONAL_COLOR_FILE	= "pcolor.xml";

	private static DataColors instance;
	/**
	 * First set read from the bundled resource; user sets copy their missing ids from it.
	 */
	private ColorSet			systemColorSet;
	/**
	 * Set answering getAColor; stays null until loadColors picks one.
	 */
	private ColorSet			currentColors;
	private ArrayList<ColorSet>	colorSets;
	/**
	 * Names of bundled sets only, gathered before the personal file is read; isReserved and the
	 * default choice depend on this.
	 */
	private ArrayList<String>	systemNames;

	/**
	 * Fallback for unknown ids: white, with order 99.
	 */
	private AColor				WHITE	= new AColor("white", "white", 255, 255, 255);

	private DataColors() {
		colorSets = new ArrayList<ColorSet>();
		systemNames = new ArrayList<String>();
	}

	/**
	 * The first call builds and loads from MainActivity.theActivity, so that must already be set;
	 * later calls ignore the activity entirely.
	 */
	public static DataColors getInstance() {
		if (instance == null) {
			instance = new DataColors();
			instance.loadColors(MainActivity.theActivity);
		}
		return instance;
	}

	public static DataColors getInstance(Activity ac) {
		if (instance == null) {
			instance = new DataColors();
			instance.loadColors(ac);
		}
		return instance;
	}


	/**
	 * Scans the root's children from index 1, turning each colorset element that has a name into a
	 * set. A bundled set can become systemColorSet only if none is held yet, so the first one
	 * wins. A user set is merged with it, so an imported set lacking an id still resolves to the
	 * bundled color rather than white.
	 */
	private void loadFromXML(NodeList nlist, boolean userdefined, String suffix) {
		for (int jj = 1; jj < nlist.getLength(); jj++) {
			Node node = nlist.item(jj);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equals(ColorSet.COLORSET)) {
					if (subnodeValue(node, ColorSet.NAME) != null) {
						ColorSet aSet = new ColorSet(node, userdefined);
						if (userdefined == false) {
							if (systemColorSet == null) {
								systemColorSet = aSet;
							}
						} else {
							aSet.mergeInColorset(systemColorSet);
						}
						// Renames only on a clash; with the empty suffix used for the personal
						// file, a duplicate keeps its name unchanged.
						if (nameInUse(aSet.name)) {
							aSet.name = aSet.name + suffix;
						}
						colorSets.add(aSet);
					}
				}
			}
		}
	}

	private void loadFromXML(NodeList nlist, boolean userdefined) {
		loadFromXML(nlist, userdefined, "");
	}

	public boolean doImport(Context ctx, ByteArrayOutputStream receivedFile) {
		String fileString = receivedFile.toString();
		// Text check before parsing, so data without a colors element returns false without
		// touching the set list; toString decodes with the platform default charset.
		if (fileString.contains("<colors>")) {
			try {
				Document doc;
				DocumentBuilderFactory	factory = DocumentBuilderFactory.newInstance();
				// imported data is untrusted: keep DTDs and entities out where the parser allows it
				try {
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}
				factory.setExpandEntityReferences(false);
				DocumentBuilder			builder = factory.newDocumentBuilder();
				InputStream				inStream = new ByteArrayInputStream(receivedFile.toByteArray());
				doc = builder.parse(inStream);
				doc.getDocumentElement().normalize();
				// On a clash the imported name gets "_" plus the makeID(3) result appended, e.g.
				// "Night" becomes "Night_" followed by those characters.
				loadFromXML(doc.getChildNodes().item(0).getChildNodes(), true, "_" + makeID(3));
				// Persists every user set, the imported ones included, so they survive a restart.
				saveColors(ctx);
				return true;
			} catch (Exception eee) {
				Log.e( "BB", eee.toString() );
				eee.printStackTrace();
				return false;
			}
		}
		return false;
	}

	private void loadColors(Activity ac) {
		try {
			// read the system-defined colors
			Document doc;
			DocumentBuilderFactory	factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder			builder = factory.newDocumentBuilder();
			InputStream				inStream = ac.getResources().openRawResource(R.raw.colors);

			doc = builder.parse(inStream);
			doc.getDocumentElement().normalize();
			// Parse errors of the bundled resource are swallowed, leaving whatever sets were added
			// before the failure.
			loadFromXML(doc.getChildNodes().item(0).getChildNodes(), false);
		} catch (Exception eee) {
		}

		// Recorded before user sets are added, so user names never count as reserved.
		for (ColorSet set: colorSets) {
			systemNames.add(set.getName());
		}
		try {
			File file = new File(ac.getFilesDir(), PERSONAL_COLOR_FILE);
			if (file.exists()) {
				Document doc;
				DocumentBuilderFactory	factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder			builder = factory.newDocumentBuilder();
				doc = builder.parse(file);
				doc.getDocumentElement().normalize();
				loadFromXML(doc.getChildNodes().item(0).getChildNodes(), true);
			}

		} catch (Exception eee) {
			Log.e("BB", eee.toString());
			eee.printStackTrace();
		}
		// If several sets carry the in-use flag, the last one in list order becomes current.
		for (ColorSet set: colorSets) {
			if (set.isInUse) {
				currentColors = set;
			}
		}
		// Requires at least one bundled set, since systemNames.get(0) is read; that first bundled
		// set is flagged and made current.
		if (currentColors == null) {
			String defaultName = systemNames.get(0);
			for (ColorSet set: colorSets) {
				if (set.getName().equals(defaultName)) {
					set.isInUse = true;
					currentColors = set;
					break;
				}
			}
		}
	}


	public String toXMLString() {
		StringBuilder sb = new StringBuilder();

		sb.append("<colors>\n");
		for (ColorSet set: colorSets) {
			// Bundled sets are never written, so their in-use flag is not saved; after a reload
			// with no user set flagged, the first bundled set is chosen again.
			if (set.isUserDefined) {
				sb.append(set.toXMLString());
				sb.append("\n");
			}
		}
		sb.append("</colors>");
		return sb.toString();
	}


	public void saveColors(Context ctx) {
		try {
			try {
				File file = new File(ctx.getFilesDir(), PERSONAL_COLOR_FILE);
				// PrintStream on a File truncates it, so each save replaces the whole personal
				// file.
				PrintStream ps = new PrintStream(file);
				ps.println(toXMLString());
				ps.close();
			} catch (Exception eee) {
				Log.e( "JJJ", eee.toString() );
				eee.printStackTrace();
			}
		} finally {
		}
	}

	public ColorSet getCurrentSet() {
		return currentColors;
	}

	public AColor getAColor(String key) {
		// Relies on currentColors having been chosen by loadColors.
		return currentColors.getAColor(key);
	}

	public boolean nameInUse(String name) {
		for (ColorSet set: colorSets) {
			if (set.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	public void deleteColorSet(Context ctx, String name) {
		for (ColorSet set: colorSets) {
			if (set.getName().equals(name)) {
				// The break is what keeps the for-each loop from continuing over a list it just
				// modified.
				colorSets.remove(set);
				break;
			}
		}
		saveColors(ctx);
	}

	public void saveColorSet(Context ctx, ColorSet set) {
		colorSets.add(set);
		saveColors(ctx);
	}

	public class ColorSet {
		// personal value keys
		private static final String COLORSET = "colorset";
		private static final String NAME = "name";
		private static final String INUSE = "inuse";

		private String							name;
		private boolean							isInUse;
		private HashMap<String, AColor>			colors;
		public final boolean					isUserDefined;

		/**
		 * Builds a set from a colorset element, reading name and in-use flag, then every color
		 * child from index 1 that has an id; a repeated id overwrites the earlier entry.
		 */
		public ColorSet(Node node, boolean userdef) {
			colors = new HashMap<String, AColor>();
			name = subnodeValue(node, NAME);
			isInUse = getBoolean(node, INUSE);
			isUserDefined = userdef;
			NodeList children = node.getChildNodes();
			for (int jj = 1; jj < children.getLength(); jj++) {
				Node child = children.item(jj);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					if (child.getNodeName().equals("color") && subnodeValue(child, "id") != null) {
						AColor color = new AColor(child);
						colors.put(color.id, color);
					}
				}
			}
		}

		private ColorSet() {
			isUserDefined = true;
			colors = new HashMap<String, AColor>();
			isInUse = false;
		}

		/**
		 * Deep copy named with "Copy" appended; it is user-defined and not in use, and it stays
		 * out of the list until saveColorSet adds it.
		 */
		public ColorSet nclone() {
			ColorSet	nc = new ColorSet();
			nc.name = name + "Copy";
			for (String key: colors.keySet()) {
				nc.colors.put(key, new AColor(colors.get(key)));
			}
			return nc;
		}

		/**
		 * Copies each color rather than sharing it, so editing this set's channels leaves the
		 * bundled set unchanged.
		 */
		private void mergeInColorset(ColorSet system) {
			if (system == null) {
				return;
			}
			for (String akey: system.colors.keySet()) {
				if ( ! colors.containsKey(akey)) {
					colors.put(akey, new AColor(system.colors.get(akey)));
				}
			}
		}

		public void makeTempFile(Context ctx) {
			makeTempFile(ctx, "temp.xml");
		}

		/**
		 * Writes just this set, wrapped in a colors element, into the files directory under fname
		 * (default temp.xml); failures are only logged.
		 */
		public void makeTempFile(Context ctx, String fname) {
			StringBuilder sb = new StringBuilder();
			sb.append("<colors>\n");
			sb.append(this.toXMLString());
			sb.append("</colors>\n");
			try {
				try {
					File file = new File(ctx.getFilesDir(), fname);
					PrintStream ps = new PrintStream(file);
					ps.println(sb.toString());
					ps.close();
				} catch (Exception eee) {
					Log.e( "JJJ", eee.toString() );
					eee.printStackTrace();
				}
			} finally {
			}
		}

		public String toXMLString() {
			StringBuilder sb = new StringBuilder();

			// Colors come out in HashMap order; getColors restores display order from each color's
			// order value.
			sb.append(String.format("<%s>\n", COLORSET));
			writeVal(sb, NAME, name);
			writeVal(sb, INUSE, isInUse?"yes":"no");
			for (AColor color: colors.values()) {
				sb.append(color.toString());
				sb.append("\n");
			}
			sb.append(String.format("</%s>\n", COLORSET));
			return sb.toString();
		}

		public AColor getAColor(String ident) {
			if (colors.containsKey(ident)) {
				return colors.get(ident);
			}
			// Unknown ids share the one WHITE instance rather than getting a copy.
			return WHITE;
		}

		public ArrayList<AColor> getColors() {
			ArrayList<AColor> list = new ArrayList<AColor>(colors.values());
			Collections.sort(list, new Comparator<AColor>() {
				@Override
				public int compare(AColor lhs, AColor rhs) {
					// Ascending by order: with orders 3 and 7, 3 - 7 = -4 puts the first ahead.
					return lhs.order - rhs.order;
				}
			});
			return list;
		}

		public String getName() {
			return name;
		}

		public void setName(String newName) {
			name = newName;
		}
	}

	public ArrayList<ColorSet> getColorSets() {
		// Sorts a copy, case-insensitively by name, leaving load order in colorSets untouched.
		ArrayList<ColorSet> list = new ArrayList<ColorSet>(colorSets);
		Collections.sort(list, new Comparator<ColorSet>() {
			@Override
			public int compare(ColorSet lhs, ColorSet rhs) {
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
		});
		return list;
	}

	/**
	 * Every set's flag is rewritten; if no name matches, all flags end false while currentColors
	 * keeps its previous set.
	 */
	public void makeCurrent(String name) {
		for (ColorSet set: colorSets) {
			set.isInUse = (set.getName().equals(name));
			if (set.isInUse) {
				currentColors = set;
			}
		}
	}

	/**
	 * Saves after switching, but only user sets carry the new flag into the file.
	 */
	public void setDefault(Context ctx, String name) {
		makeCurrent(name);
		saveColors(ctx);
	}


	public boolean isReserved(String realName) {
		return systemNames.contains(realName);
	}


	/**
	 * One named RGB entry; channels are mutable for editing, while id, description and order are
	 * fixed.
	 */
	public class AColor {
		private final String RED	= "red";
		private final String GREEN	= "green";
		private final String BLUE	= "blue";
		private final String ID		= "id";
		private final String DESC	= "description";
		private final String ORDER	= "order";

		public final String		id;
		public final String		description;
		public int				red;
		public int				green;
		public int				blue;
		public final int		order;

		public AColor(String ff, String dd, int rr, int gg, int bb) {
			id = ff;
			description = dd;
			red = rr;
			green = gg;
			blue = bb;
			// Fixed order 99 places such colors by that value in getColors.
			order = 99;
		}

		public AColor(Node node) {
			// Requires id and description subnodes, since trim is called on the result.
			id = subnodeValue(node, ID).trim();
			description = subnodeValue(node, DESC).trim();
			red = getInt(node, RED);
			green = getInt(node, GREEN);
			blue = getInt(node, BLUE);
			order = getInt(node, ORDER);
		}

		public AColor(AColor ma) {
			id = ma.id;
			description = ma.description;
			red = ma.red;
			green = ma.green;
			blue = ma.blue;
			order = ma.order;
		}

		/**
		 * Color.rgb packs the channels with full alpha into an ARGB int.
		 */
		public int getColor() {
			return Color.rgb(red, green, blue);
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();

			sb.append("<color>\n");
			writeVal(sb, ID, id);
			writeVal(sb, ORDER, order);
			writeVal(sb, DESC, description);
			writeVal(sb, RED, red);
			writeVal(sb, GREEN, green);
			writeVal(sb, BLUE, blue);
			sb.append("</color>\n");
			return sb.toString();
		}
	}
}
