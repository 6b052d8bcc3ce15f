/*
 * Base for classes that read and write themselves as simple XML, one child element per field.
 * Readers find a child element by name in a DOM node and parse its trimmed text, falling back to
 * "", 0, 0.0 or false when it is missing or bad. Writers append one <name>value</name> line per
 * field to a StringBuilder, with booleans as yes and no to match getBoolean. makeID builds random
 * IDs from a shared 50-character alphabet.
 */
package com.privavio.vb;

import android.text.TextUtils;

import java.util.Random;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XMLrep {

    /**
     * Returns the trimmed text of the first child element named sn; an element with no text, or no
     * such element, gives "".
     */
    protected String subnodeValue(Node whole, String sn) {
        Node k;
        NodeList chl = whole.getChildNodes();
        for (int i = 0; i < chl.getLength(); i++) {
            k = chl.item(i);
            if (sn.equals(k.getNodeName())) {
                try {
                    return k.getChildNodes().item(0).getNodeValue().trim();
                } catch (Exception e) {
                    return "";
                }
            }
        }
        return "";
    }

    protected int getInt(Node whole, String sn) {
        // Missing or non-numeric values give 0, e.g. "12a" gives 0.
        return getInt(subnodeValue(whole, sn).trim(), 0);
    }

    protected int getInt(Node whole, String sn, int dv) {
        return getInt(subnodeValue(whole, sn).trim(), dv);
    }

    protected int getInt(String t, int dv) {
        try {
            return Integer.parseInt(t);
        } catch (Exception e) {
            return dv;
        }
    }

    protected double getDouble(Node whole, String sn) {
        return getDouble(subnodeValue(whole, sn));
    }

    protected double getDouble(String t) {
        try {
            return Double.parseDouble(t);
        } catch (Exception e) {
            return 0.0;
        }
    }

    protected boolean getBoolean(Node whole, String sn) {
        try {
            return "yes".equalsIgnoreCase(subnodeValue(whole, sn).trim());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Alphabet shared by all instances and built on first use: 20 lowercase letters from a, 20
     * uppercase from E, and the 10 digits.
     */
    private static String iid;

    private void makeIID() {
        int i;

        StringBuilder s = new StringBuilder();

        for (i = 0; i < 20; i++) {
            s.append((char) ('a' + i));
        }
        for (i = 0; i < 20; i++) {
            s.append((char) ('E' + i));
        }
        for (i = 0; i < 10; i++) {
            s.append((char) ('0' + i));
        }
        iid = s.toString();
    }

    protected String makeID(int l) {
        return makeID(l, new Random());
    }

    /**
     * Each of the l characters is drawn uniformly from the 50; an l of 0 or less gives "".
     */
    protected String makeID(int l, Random r) {
        if (iid == null) {
            makeIID();
        }
        StringBuilder s = new StringBuilder();
        for (int t = 1; t <= l; t++) {
            int x = r.nextInt(iid.length());
            s.append(iid.charAt(x));
        }
        return s.toString();
    }

    /**
     * Nothing is written when val is null, so the field reads back as "". The text is escaped, so an
     * & or a < in it reads back as written.
     */
    protected void writeVal(StringBuilder s, String att, String val) {
        if (val != null) {
            s.append(String.format("<%s>%s</%s>\n", att, TextUtils.htmlEncode(val), att));
        }
    }

    /**
     * Writes yes or no, which getBoolean reads back as true or false.
     */
    protected void writeVal(StringBuilder s, String att, boolean val) {
        s.append(String.format("<%s>%s</%s>\n", att, val ? "yes" : "no", att));
    }

    protected void writeVal(StringBuilder s, String att, int val) {
        s.append(String.format("<%s>%d</%s>\n", att, val, att));
    }

}
