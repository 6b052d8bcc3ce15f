/*
 * Loads glossary definitions from a bundled raw XML resource into a lazily built singleton map
 * keyed by id. Callers get them one at a time by id or as a list sorted by title. Each Definition
 * holds an id, title and text, plus optional aka and ncaa notes, and renders as Android styled
 * text through Html.fromHtml.
 */
package com.privavio.vb;

import android.app.Activity;
import android.text.Html;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataDefinitions extends XMLrep {
	private static DataDefinitions instance;

	private HashMap<String, Definition>		definitions;

	/**
	 * String.compareTo is case-sensitive, so a title "block" sorts after "Zone".
	 */
	Comparator<Definition> comparator = new Comparator<Definition>() {
		@Override
		public int compare(Definition left, Definition right) {
			return left.title.compareTo(right.title);
		}
	};

	private DataDefinitions() {
	}

	/**
	 * The first call loads through MainActivity.theActivity; later calls return the same instance.
	 */
	public static DataDefinitions getInstance() {
		if (instance == null) {
			instance = new DataDefinitions();
			instance.loadDefinitions(MainActivity.theActivity);
		}
		return instance;
	}

	public static DataDefinitions getInstance(Activity ac) {
		if (instance == null) {
			instance = new DataDefinitions();
			instance.loadDefinitions(ac);
		}
		return instance;
	}

	void loadDefinitions(Activity ac) {
		// The map exists before parsing, so a failed load leaves it partial or empty, never null.
		definitions = new HashMap<String, Definition>();
		try {
			Document doc;
			DocumentBuilderFactory	factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder			builder = factory.newDocumentBuilder();
			InputStream				inStream = ac.getResources().openRawResource(R.raw.definitions);

			doc = builder.parse(inStream);
			doc.getDocumentElement().normalize();
			NodeList nlist = doc.getChildNodes().item(0).getChildNodes();
			// Children are scanned from index 1; a definition whose id repeats replaces the
			// earlier one.
			for (int jj = 1; jj < nlist.getLength(); jj++) {
				Node node = nlist.item(jj);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					if (node.getNodeName().equals(Definition.DEFINITION)) {
						if (subnodeValue(node, "id") != null) {
							Definition def = new Definition(node);
							definitions.put(def.id, def);
						}
					}
				}
			}
		} catch (Exception eee) {
		}
	}

	/**
	 * Builds a new sorted list per call, so callers may modify it freely.
	 */
	public ArrayList<Definition> getDefinitions() {
		ArrayList<Definition> list = new ArrayList<Definition>();
		list.addAll(definitions.values());
		Collections.sort(list, comparator);
		return list;
	}

	public Definition getDefinition(String defId) {
		// Returns null for an id that was not loaded.
		return definitions.get(defId);
	}



	public class Definition extends XMLrep {
		private static final String DEFINITION	= "definition";
		public final String		id;
		public final String		title;
		public final String		text;
		public final String		aka;
		public final String		ncaa;


		public Definition(Node nn) {
			// id, title and text are required; a missing one throws on trim and ends loading. aka
			// and ncaa are optional: subnodeValue gives "" when absent, which is kept as null.
			id = subnodeValue(nn, "id").trim();
			title = subnodeValue(nn, "title").trim();
			text = subnodeValue(nn, "text").trim();
			String st = subnodeValue(nn, "aka");
			aka = (st.isEmpty())?null:st.trim();
			st = subnodeValue(nn, "ncaa");
			ncaa = (st.isEmpty())?null:st.trim();
		}

		/**
		 * Title bold, then a line break and a three-space indent before the text; both are
		 * inserted unescaped, so markup inside them is rendered.
		 */
		public CharSequence toHTMLstring() {
			return Html.fromHtml(String.format("<b>%s</b>%s%s", title, "<br/>&nbsp;&nbsp;&nbsp;", text));
		}

		public CharSequence toLongHTMLstring() {
			// Picks one of four layouts by which optional notes are present, each on its own
			// indented line; with only aka, the output is the title, text, then a bold AKA label.
			if ((ncaa != null) && (aka != null)) {
				return Html.fromHtml(String.format("<b>%s</b>%s%s%s<b>NCAA:</b>%s%s<b>AKA:</b>%s",
						title, "<br/>&nbsp;&nbsp;&nbsp;", text,
						"<br/>&nbsp;&nbsp;&nbsp;", ncaa,
						"<br/>&nbsp;&nbsp;&nbsp;", aka));
			} else if (aka != null) {
				return Html.fromHtml(String.format("<b>%s</b>%s%s%s<b>AKA:</b>%s",
						title, "<br/>&nbsp;&nbsp;&nbsp;", text,
						"<br/>&nbsp;&nbsp;&nbsp;", aka));
			} else if (ncaa != null) {
				return Html.fromHtml(String.format("<b>%s</b>%s%s%s<b>NCAA:</b>%s",
						title, "<br/>&nbsp;&nbsp;&nbsp;", text,
						"<br/>&nbsp;&nbsp;&nbsp;", ncaa));
			} else {
				return toHTMLstring();
			}
		}

		@Override
		public String toString() {
			// Plain one-line form with two spaces between fields, without HTML.
			return String.format("%s  %s  %s", id, title, text);
		}
	}

}
