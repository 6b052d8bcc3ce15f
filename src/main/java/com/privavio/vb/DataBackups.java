/*
 * Keeps two backup settings, a frequency and a keep count, in one lazily created shared instance
 * and stores them as a small XML file in the app's private files directory. The first getInstance
 * call creates the instance and reads the file through loadBackups, so later calls return the same
 * object with whatever values were loaded or changed since. Callers change the public fields
 * directly and then call saveCurrentBackups to write them back; nothing here writes to the file on
 * its own.
 */
package com.privavio.vb;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
///// Singleton holding the backup settings (frequency and how many to keep), stored in the personal backup file:
/////    <backups><backup><freq>..</freq><keep>..</keep></backup></backups>
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

@SuppressWarnings("WeakerAccess")
public class DataBackups
{
    public static final String PERSONAL_BACKUP_FILE = "pbackup.xml"; // saved backup settings
    private static DataBackups instance;

    /**
     * These defaults stay in effect when the file is absent or its values cannot be parsed.
     */
    public int freq = 0;
    public int keep = 21;

    private DataBackups() { }

    public static DataBackups getInstance()
    {
        // The no-argument form reads from MainActivity.theActivity, so that field must be set
        // before the first call; whichever overload runs first supplies the files directory for
        // the only load.
        if (instance==null)
        {
            instance = new DataBackups();
            instance.loadBackups(MainActivity.theActivity);
        }
        return instance;
    }

    public static DataBackups getInstance(Activity ac)
    {
        if (instance==null)
        {
            instance = new DataBackups();
            instance.loadBackups(ac);
        }
        return instance;
    }

    void loadBackups(Activity ac)
    {
        try
        {
            File fd = new File(ac.getFilesDir(), PERSONAL_BACKUP_FILE);
            // A missing file is not treated as an error: the defaults simply remain.
            if (fd.exists())
            {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document document = builder.parse(fd);
                document.getDocumentElement().normalize();
                Node rootnode  = document.getChildNodes().item(0);
                NodeList rnodes  = rootnode.getChildNodes();
                for (int i=1;i<rnodes.getLength();i++)
                {
                    Node mnode = rnodes.item(i);
                    if (mnode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        if (mnode.getNodeName().equals("backup"))
                        {
                            // A backup element is applied only if it has a freq child.
                            String freqValue = subnodeValue(mnode,"freq");
                            if (freqValue!=null)
                            {
                                try
                                {
                                    freq = Integer.parseInt(subnodeValue(mnode,"freq"));
                                    // If keep is missing, subnodeValue returns null and parseInt
                                    // throws; the catch leaves keep unchanged while freq is
                                    // already updated, so a file holding only <freq>3</freq> gives
                                    // freq 3 and keep 21.
                                    keep = Integer.parseInt(subnodeValue(mnode,"keep"));
                                }
                                catch (Exception e) { }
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
     * Returns the text of the first direct child with the given name. It returns null when no such
     * child exists, and an empty string when the child has no content, because item(0) is then
     * null and the resulting exception is caught.
     */
    public static String subnodeValue(Node parent, String name)
    {
        String result = null;
        NodeList kids = parent.getChildNodes();
        for (int i=0;i<kids.getLength();i++)
        {
            Node item = kids.item(i);
            if (name.equals(item.getNodeName()))
            {
                try { result = item.getChildNodes().item(0).getNodeValue(); }
                catch (Exception e) { result = ""; }
                break;
            }
        }

        return result;
    }

    public void saveCurrentBackups(Context ac)
    {
        try
        {
            File fd = new File(ac.getFilesDir(),PERSONAL_BACKUP_FILE);
            // PrintStream replaces any existing file, so each save rewrites the whole document
            // from the current field values.
            PrintStream pds = new PrintStream(fd);

            pds.println("<backups>");

                pds.println("<backup>");
                pds.println("<freq>"+ freq +"</freq>");
                pds.println("<keep>"+ keep +"</keep>");
                pds.println("</backup>");

            pds.println("</backups>");

            pds.close();
        }
        catch (Exception e)
        {
            Log.e("JJJ",e.toString());
            e.printStackTrace();
        }
    }

}
