/*
 * Holds a catalog of named on/off behaviors, each with an id, description, sort order and active
 * flag, in one lazily created shared instance. Loading happens in two passes: the bundled raw
 * resource defines which behaviors exist with their descriptions and order, then a personal XML
 * file in the app's files directory, if present, overrides only the active flags of ids already
 * known. Other code looks behaviors up by the id constants declared here and toggles them through
 * setActive; saveCurrentBehaviors then writes the full list, sorted by order, to the personal file
 * for the next load.
 */
package com.privavio.vb;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
///  System behaviors== defined rules or behaviors that can be Enabled or Disabled
///

public class DataBehaviors extends XMLrep
{
    /**
     * These strings are matched against the id elements in the XML; the value, not the constant
     * name, is the key, so MARK_CONFIG_RULE looks up MARK_CONFIGURABLE_RULE.
     */
    public static final String DROPBOX_RULE                     = "DROPBOX_RULE";
    public static final String HIDE_BENCH_RULE                  = "HIDE_BENCH_RULE";
    public static final String SERVE_ROTATION_RULE              = "SERVE_ROTATION_RULE";
    public static final String NO_FRONT_LIBERO                  = "NO_FRONT_LIBERO";
    public static final String MAX_OF_ONE_SERVICE_RETURN_RULE   = "MAX_OF_ONE_SERVICE_RETURN_RULE";
    public static final String AFTER_SERVE_RETURN_RULE          = "AFTER_SERVE_RETURN_RULE";
    public static final String SERVE_RETURN_RULE                = "SERVE_RETURN_RULE";
    public static final String FIRST_NAME_RULE                  = "FIRST_NAME_RULE";
    public static final String ROTATION_RULE                    = "ROTATION_RULE";
    public static final String DEFAULT_ASSIST_RULE              = "DEFAULT_ASSIST_RULE";
    public static final String SET_ASSIST_RULE                  = "SET_ASSIST_RULE";
    public static final String POPUP_WHITE_BUTTON_RULE          = "POPUP_WHITE_BUTTON_RULE";
    public static final String MARK_CONFIG_RULE                 = "MARK_CONFIGURABLE_RULE";
    public static final String SHOW_EXPLANATIONS_RULE           = "SHOW_EXPLANATIONS_RULE";
    public static final String PLAYERS_MOVE_AFTER_SERVE_RULE    = "PLAYERS_MOVE_AFTER_SERVE_RULE";
    public static final String MULTIPLE_OPPONENT_SCORING_BUTTONS= "MULTIPLE_OPPONENT_SCORING_BUTTONS";
    public static final String POSITION_BENCH_RIGHT             = "POSITION_BENCH_RIGHT";
    public static final String POSITION_BENCH_LEFT              = "POSITION_BENCH_LEFT";

    public static final String PERSONAL_BEHAVIOR_FILE = "pbehaviors.xml";

    /**
     * Behavior is a non-static inner class, so each Behavior is created through an enclosing
     * DataBehaviors and reads its node with the helper methods that instance inherits.
     */
    public class Behavior
    {
        private static final String ID= "id";
        private static final String ACTIVE  = "active";
        private static final String DESC    = "description";
        private static final String ORDER   = "order";

        /**
         * Only active can change after construction; id, description and order are fixed by the
         * node the behavior was built from.
         */
        private final String id;
        private final String description;
        private final int order;
        private  boolean active;

        public Behavior(Node n)
        {
            id          = subnodeValue(n,ID);
            active      = getBoolean(n,ACTIVE);
            description = subnodeValue(n,DESC);
            // order is used only for sorting, in getBehaviors and therefore in the saved file.
            order       = getInt(n,ORDER,9999);
        }

        /**
         * All four fields are written, but loadBehaviors reads back only id and active from the
         * personal file, so description and order always come from the raw resource.
         */
        public String toXML()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("<behavior>\n");
                writeVal(sb,ID,id);
                writeVal(sb,ACTIVE,active); // this is essential saving, right here
                writeVal(sb,DESC,description);
                writeVal(sb,ORDER,order);
            sb.append("</behavior>\n");
            return sb.toString();
        }

        public String getId() { return id; }
        public void setActive(boolean on) { active = on; }
        public boolean getActive() { return this.active; }
        public String getDescription() { return this.description; }

        /**
         * The result is the description followed by an indented line ending in YES or NO for the
         * active flag.
         */
        public CharSequence toHTMLString()
        {
            return String.format("%s\n      Active:%s",
                 description,(active?"YES":"NO"));
        }
        @Override
        public String toString()
        {
            return String.format("%s\n   %s\nActive=%s",id,description,(active?"YES":"NO"));
        }
    }

    // Singleton instance, loaded on first use
    private static DataBehaviors instance;
    @SuppressWarnings("UnusedDeclaration")
    public static DataBehaviors getInstance()
    {
        if (instance == null)
        {
            instance = new DataBehaviors();
            instance.loadBehaviors(MainActivity.theActivity);
        }
        return instance;
    }
    /**
     * This works like the no-argument form but reads resources and files through the given
     * Activity; whichever overload is called first performs the only load.
     */
    public static DataBehaviors getInstance(Activity ac)
    {
        if (instance == null)
        {
            instance = new DataBehaviors();
            instance.loadBehaviors(ac);
        }
        return instance;
    }

    /**
     * The map is keyed by behavior id and is filled only by loadBehaviors, which getInstance runs
     * when it creates the instance.
     */
    private HashMap<String,Behavior> behaviors;

    private DataBehaviors() {}

    //////////////////////////////////////////////////////////////////////////////////////////
    // Loads the defaults from the raw resource, then applies the saved active flags

    @SuppressWarnings("ThrowablePrintedToSystemOut")
    void loadBehaviors(Activity ac)
    {
        // A fresh map is built on each call, so loading again discards any toggles that were not
        // saved.
        behaviors = new HashMap<>();

        Document document;
        try
        {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputStream ms = ac.getResources().openRawResource(R.raw.behaviors);
            document = builder.parse(ms);
            document.getDocumentElement().normalize();
            Node rootnode  = document.getChildNodes().item(0);
            NodeList rnodes  = rootnode.getChildNodes();
            for (int i=1;i<rnodes.getLength();i++)
            {
                Node mnode = rnodes.item(i);
                if (mnode.getNodeType() == Node.ELEMENT_NODE)
                {
                    if (mnode.getNodeName().equals("behavior"))
                    {
                        String id= subnodeValue(mnode,"id");
                        // Behavior elements without an id child are skipped; a repeated id
                        // replaces the earlier entry, because HashMap.put keeps the last one.
                        if (id!=null)
                        {
                            Behavior bv = new Behavior(mnode);
                            behaviors.put(bv.getId(),bv);
                        }
                    }
                }
            }
        }
        catch (Exception ignored)
        { }

        // If the resource fails to parse, the error is swallowed and the map keeps whatever
        // entries were added before the failure, possibly none; this personal pass still runs.
        try
        {
            File fd = new File(ac.getFilesDir(), PERSONAL_BEHAVIOR_FILE);
            if (fd.exists())
            {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                document = builder.parse(fd);
                document.getDocumentElement().normalize();

                Node rootnode  = document.getChildNodes().item(0);
                NodeList rnodes  = rootnode.getChildNodes();
                for (int i=1;i<rnodes.getLength();i++)
                {
                    Node mnode = rnodes.item(i);
                    if (mnode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        if (mnode.getNodeName().equals("behavior"))
                        {
                            String id= subnodeValue(mnode,"id");
                            if (id!=null)
                            {
                                Behavior bv = new Behavior(mnode);
                                // Ids in the personal file that the resource does not define are
                                // ignored, so behaviors that are not in the resource cannot come
                                // back from a saved file, and new ones keep their resource
                                // default.
                                Behavior known = getBehavior(bv.getId());
                                if (known != null) { known.setActive(bv.getActive()); }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e("BB",e.toString());
            e.printStackTrace();
        }
    }


    /**
     * Sorts in ascending order: for orders 2 and 5 the difference is -3, so 2 comes first.
     */
    public class OrderComparator implements Comparator<Behavior>
    {
        public int compare(Behavior col1, Behavior col2)
        {
            return col1.order - col2.order;
        }
    }

    /**
     * A new sorted list is returned on each call. Entries with equal order keep HashMap iteration
     * order, which is not defined, because Collections.sort preserves the input order of ties.
     */
    public ArrayList<Behavior> getBehaviors()
    {
        ArrayList<Behavior> result = new ArrayList<>();
        result.addAll(behaviors.values());
        Collections.sort(result,new OrderComparator());
        return result;
    }

    /**
     * Returns null for an id the raw resource did not define, so callers must check the result
     * before using it.
     */
    public Behavior getBehavior(String key)
    {
        return behaviors.get(key);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("ThrowablePrintedToSystemOut")
    public void saveCurrentBehaviors(Context ac)
    {
        try
        {
            File fd = new File(ac.getFilesDir(), PERSONAL_BEHAVIOR_FILE);
            // The personal file is overwritten each time; a failure is logged and leaves the
            // in-memory flags unchanged.
            PrintStream pds = new PrintStream(fd);

            pds.println("<behaviors>");
            // Every known behavior is saved, not just changed ones, so the file mirrors the full
            // current set of flags.
            for (Behavior b : getBehaviors()) { pds.println(b.toXML()); }
            pds.println("</behaviors>");

            pds.close();
        }
        catch (Exception e)
        {
            Log.e("JJJ",e.toString());
            e.printStackTrace();
        }
    }


}
