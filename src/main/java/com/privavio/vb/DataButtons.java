/*
 * Keeps one shared registry of button sets, each a JSON object stored by set name. On the first
 * getInstance call, the built-in .bdef assets are parsed as UTF-8 JSON text and recorded as
 * reserved names. Next, user .bdef files in the app's files directory are read as serialized Java
 * Strings holding JSON, filled in with any fields they lack from the "system" set, and added.
 * Last, a saved default name chooses currentButtons. Imports and saves use the same fill-in step
 * and write each set as one serialized String, and a name that is already taken gets a makeID(3)
 * suffix instead of overwriting.
 */
package com.privavio.vb;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataButtons extends XMLrep {
  /**
   * Created by whichever getInstance overload runs first; later calls return it and ignore their
   * argument.
   */
  private static DataButtons instance = null ;
  /**
   * Every loaded set by name without the .bdef extension; "system" must be here before any user or
   * imported set is filled in.
   */
  private HashMap<String,JSONObject> buttonMap ;
  /**
   * Names of the asset sets only, which is what isReserved checks; deleteUserButtons does not
   * remove entries from it.
   */
  private ArrayList<String> systemNames ;
  /**
   * The same object held in buttonMap, not a copy, so edits made through getButtonProps change the
   * stored set.
   */
  private JSONObject currentButtons ;
  private String defaultFileName ;
  public static final String NAME_FILE_NAME = "ButtonSetName.jpg" ;
  public static final String BUTTON_FILENAME_EXTN = ".bdef" ;
  public static final  String BASIC_BUTTONS = "system";
  public static final String BUTTON_FILENAME_DEFAULT ="button" ;





  /**
   * On the first call the resources and context come from MainActivity.theActivity.
   */
  public static DataButtons getInstance(){
     if (instance == null) {
      instance = new DataButtons();
      instance.loadButtonProps(MainActivity.theActivity.getResources(),MainActivity.theActivity);
    }
    return instance;
  }//getInstance

  public static DataButtons getInstance(Activity ma) {
    if (instance == null) {
      instance = new DataButtons();
      instance.loadButtonProps(ma.getResources(),ma);
    }
    return instance;
  }

  /**
   * Returns false for any name without ".bdef", otherwise the result of writing the set; the
   * stored name is derived from fname, not from the content.
   */
  public boolean doImport(Context ctx, ByteArrayOutputStream baos, String fname) { // save the read
    if (!fname.contains(BUTTON_FILENAME_EXTN)) return false ;
    // Example: "sets/mine.bdef?v=2" becomes "sets/mine.bdef", then "mine.bdef" after the split,
    // then "mine".
    if (fname.contains("?"))  fname = fname.substring(0,fname.lastIndexOf("?"));
    if (fname.contains("/")) {
      String elements[] = fname.split("/");
      fname = elements[elements.length-1] ;
    }
    if (fname.endsWith(BUTTON_FILENAME_EXTN))  fname = fname.replace(BUTTON_FILENAME_EXTN,"") ;
    // An existing set is never replaced by an import; "mine" becomes "mine_" plus three characters
    // from makeID.
    if (buttonMap.containsKey(fname)) {
      fname = fname+"_"+makeID(3);
    }
    JSONObject buttonProfile = null ;

    try {
      // First tries the serialized-String form used by saveUserButtons; any failure just leaves
      // buttonProfile null.
      ObjectInputStream ois = openStringStream(new ByteArrayInputStream(baos.toByteArray())) ;
      String json = (String)ois.readObject();  //its an java object of json String!!!!!
      buttonProfile = new JSONObject(json);

    } catch (Exception e) {
      Log.e("EE",e.toString());
    }
    // Falls back to plain JSON text, decoded with the platform default charset of baos.toString().
    if ( ( buttonProfile == null)) {
      try {
        buttonProfile = new JSONObject(baos.toString()) ;
      } catch (Exception js) {
        Log.e("EE",js.toString());
      }
    }
    if ((buttonProfile == null )) { // trap all trashatudes
      Toast.makeText(ctx, "Problems importing buttons, the import failed", Toast.LENGTH_LONG).show();
      return false;
    }
    // Fill-in happens before the set is stored and saved, so the file on disk already has the
    // added fields.
    buttonUpdater(buttonMap.get(BASIC_BUTTONS),buttonProfile) ;
    buttonMap.put(fname,buttonProfile) ;

    // Writes "<fname>.bdef" and, since tempFile is false, puts the same object into buttonMap
    // again.
    return saveUserButtons(ctx, buttonProfile, fname,false) ;
  }

  private DataButtons(){ // internal controller
    buttonMap = new HashMap<>() ;
    systemNames = new ArrayList<>() ;
  }

  /**
   * Every resolveClass and resolveProxyClass call fails, so readObject succeeds only for stream
   * content that needs no class lookup, such as a String; anything else raises
   * InvalidClassException.
   */
  private static ObjectInputStream openStringStream(InputStream in) throws IOException {
    return new ObjectInputStream(in) {
      @Override
      protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        throw new InvalidClassException(desc.getName(), "only String data is expected");
      }

      @Override
      protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
        throw new InvalidClassException("only String data is expected");
      }
    };
  }

  /**
   * Must run after both loaders, because the saved name is accepted only if buttonMap already
   * holds it.
   */
  private void loadDefaultName(Context ctx) {
    File defaultSetFile = new File(ctx.getFilesDir(), NAME_FILE_NAME) ;

    try {

      ObjectInputStream ois = openStringStream(  new FileInputStream(defaultSetFile)) ;
      String name = (String) ois.readObject();
      ois.close();
      // A saved name whose set has since been deleted falls back like a missing file.
      if (!buttonMap.containsKey(name)) throw new FileNotFoundException(name);
      defaultFileName = name ;

    } catch (Exception e) {
      // Fallback order: the "button" set if one was loaded, otherwise "system".
      if (buttonMap.containsKey(BUTTON_FILENAME_DEFAULT)) {
        defaultFileName = BUTTON_FILENAME_DEFAULT ;
      } else {
        defaultFileName = BASIC_BUTTONS;
      }
      Log.w("DFN",defaultFileName);

          }

  }

  /**
   * Write failures are only logged, so the chosen default can last for this run only.
   */
  private void saveDefaultName(Context ctx, String defaultName) {
    File del = new File(ctx.getFilesDir(), NAME_FILE_NAME) ;
    del.delete() ; // remove existing set name
    OutputStream buttonsFile = null;
    try {
      buttonsFile = ctx.openFileOutput( NAME_FILE_NAME , Context.MODE_PRIVATE);
      ObjectOutputStream oos = new ObjectOutputStream(buttonsFile);
      oos.writeObject(defaultName);
    } catch (Exception e) {
      Log.e("JJJ",e.toString());
      e.printStackTrace();
    } finally {
      if (buttonsFile != null) {
        try {
          buttonsFile.close();
        } catch (Exception eb){
          Log.e("JJJJ",eb.toString());
          eb.printStackTrace();
        }
      }
    } // FINALLY
  }



  private void loadUserButtonDefs(Context ctx) {
    if(ctx == null ) return ;
    File userButtons = ctx.getFilesDir() ;
    // Only the top level of the files directory is scanned; the name file is skipped because it
    // lacks the extension.
    File [] buttonSets = userButtons.listFiles(new FilenameFilter(){
      @Override
      public boolean accept(File dir, String name) {
        return name.endsWith(BUTTON_FILENAME_EXTN);
      }
    }) ;
    for (File btns : buttonSets) {
      ObjectInputStream ois = null ;
      try{
         ois = openStringStream(  new FileInputStream(btns)) ;
         String json = (String)ois.readObject();  //its an java object of json String!!!!!
         JSONObject buttonProfile = new JSONObject(json);
         // Relies on loadButtonsFromAssets having registered "system"; a file that fails to read
         // or parse is logged and skipped.
         buttonUpdater(buttonMap.get(BASIC_BUTTONS),buttonProfile) ;
         String shorterName = btns.getName();
        // replace removes every ".bdef" occurrence, not only the trailing one.
        shorterName = shorterName.replace(BUTTON_FILENAME_EXTN,"") ;
        if (buttonMap.containsKey(shorterName)) {
          shorterName = shorterName+"_"+makeID(3) ;
        }
         buttonMap.put(shorterName,buttonProfile) ;
      } catch (FileNotFoundException fnfe) {


      } catch (Exception e){
        Log.w("OIS","EEEEEEEEEEE"+e) ;
        e.printStackTrace();
      } finally {
        if (ois!=null) {
         try {
           ois.close();
         } catch (Exception e1){
           Log.e("EE",e1.toString());
         }
        }
      }
    }
  }

  public boolean nameInUse(String fname) {
    return buttonMap.containsKey(fname) ;
  }

  /**
   * Sorted set names with the "button" entry left out; "system" and all other names stay in.
   */
  public ArrayList<String> getSetNames(){

      ArrayList<String> names = new ArrayList<>(buttonMap.keySet());
      Collections.sort(names);
      names.remove(BUTTON_FILENAME_DEFAULT);
      return names;
    }

  public JSONObject getButtonProps() {
    return currentButtons ;
  }
  /**
   * An unknown name sets currentButtons to null, after which getLabelForScorer returns key+"BB".
   */
  public void setCurrentButtons(String buttonSetName){
    currentButtons = getButtons(buttonSetName) ;
  }
  public void setAsDefaultButtons(Context ctx, String buttonSetName){
    setCurrentButtons(buttonSetName);
    saveDefaultName(ctx,buttonSetName); // save the name
  }

  public boolean isReserved(String fname){
    return systemNames.contains(fname);
  }
  public JSONObject getButtons(String buttonSetName){
    return buttonMap.get(buttonSetName);
  }
  /**
   * Deep copy made by serializing to text and parsing again; an unknown name ends in the catch and
   * returns null.
   */
  public JSONObject getCopyOfButtonSet(String buttonSaveName) {
    JSONObject old = buttonMap.get(buttonSaveName);
    try {
      return new JSONObject(old.toString());
    } catch (Exception e) {
      Log.e("CpB",e.toString());
    }
    return null ;
  }

  private void loadButtonProps(Resources res, Context ctx){
    // Makes the load happen once; a second call after a successful load does nothing.
    if (currentButtons !=null) {return;}
    if (res == null ) return ;
    // Order matters: assets supply "system" for the fill-in, and user sets must exist before the
    // default name is checked.
    loadButtonsFromAssets(ctx) ;
    loadUserButtonDefs(ctx) ;
    loadDefaultName(ctx);
     currentButtons = buttonMap.get(defaultFileName);

  }



  /**
   * Adds to copy only what it lacks, never overwriting. Example: if base has
   * {"a":{"title":"A","score":"s"}} and copy has {"a":{"title":"X"}}, copy's "a" gains "score":"s"
   * but keeps "X"; a group missing from copy is added whole. base must not be null.
   */
  private void buttonUpdater(JSONObject base, JSONObject copy) {
    JSONArray names = base.names();
    for (int x=0; x< names.length(); x++) {
      try {
        String key = names.getString(x);
        JSONObject baseChild = base.optJSONObject(key);
        if (copy.has(key)) { // probably an old object from the user
          JSONObject copyChild = copy.optJSONObject(key);
          JSONArray keyKeys = baseChild.names() ;
          for (int y=0; y < keyKeys.length(); y++) {
            String keyCheck = keyKeys.getString(y);
            if (! copyChild.has(keyCheck)) {
              copyChild.put(keyCheck,baseChild.get(keyCheck)) ;
            }
          }
          if (copyChild.optJSONArray("children") !=null) {
            JSONArray copyKids = copyChild.optJSONArray("children") ;
            JSONArray buttonKids = baseChild.optJSONArray("children") ;
            // Children are matched by index; if base has fewer children, subButtonChild is null,
            // the outer catch logs it and the rest of that group is skipped, while other groups
            // continue.
            for (int bk=0; bk<copyKids.length(); bk++) {
              JSONObject subCopyChild = copyKids.optJSONObject(bk) ;
              JSONObject subButtonChild = buttonKids.optJSONObject(bk) ;
              JSONArray subButtonNames = subButtonChild.names() ;
              for (int sbn=0; sbn< subButtonNames.length(); sbn++){
                String checkThis = subButtonNames.getString(sbn);
                if (! subCopyChild.has(checkThis)) {
                  subCopyChild.put(checkThis,subButtonChild.get(checkThis));
                }

              }
            }
          }
        } else { // yes put into new
          copy.put(key,baseChild);
        }
      } catch (Exception e) {
        Log.e("EE", e.toString());
      }

    } // main loop
  }

  /**
   * Lists only the root of the assets folder and returns null if the listing throws.
   */
  private ArrayList<String> listAssetFiles(Context ctx, String ext) {

    ArrayList<String> fileNames = new ArrayList<>() ;
    try {

      String [] list = ctx.getAssets().list("");
      for (String fn : list) {
        if (fn.endsWith(ext)) fileNames.add(fn) ;
      }
    } catch (Exception e) {
      return null ;
    }
    return fileNames ;
  }

  private void loadButtonsFromAssets(Context ctx){

    ArrayList<String> bdefFiles = listAssetFiles(ctx,BUTTON_FILENAME_EXTN) ;
    String val = "";
    AssetManager am = ctx.getAssets();

    for (String buttons :bdefFiles) {
      String saveName = buttons.replace(BUTTON_FILENAME_EXTN,"") ;
      Log.d("Load",buttons) ;
      try{
        InputStream in_s = am.open(buttons);

        java.io.Writer writerVar = new StringWriter();
        char[] bufferVar = new char[1024];
        Reader readerVar = new BufferedReader(new InputStreamReader(in_s, "UTF-8"));
        int n;
        while ((n = readerVar.read(bufferVar)) != -1) {
          writerVar.write(bufferVar, 0, n);
        }
        in_s.close();
        val = writerVar.toString();
        // A file that does not parse is logged and is neither stored nor reserved.
        JSONObject builtins = new JSONObject(val);
        buttonMap.put(saveName,builtins);
        systemNames.add(saveName) ;

      } catch (Exception e) {
        Log.e("err",e.toString());
      }
    }
    Log.d("TTT",buttonMap.keySet().toString());

  }

  /**
   * Removes the file and the map entry but leaves currentButtons and systemNames as they were.
   */
  public void deleteUserButtons(Context ctx, String fname) {
    File deleteFile = new File(ctx.getFilesDir(), fname+".bdef") ;
    deleteFile.delete() ;
    buttonMap.remove(fname);
  }

  /**
   * Finds the display title for a score key. A group whose own "score" equals key gives its
   * "title"; otherwise a child whose "record" array holds an entry with a matching "key" gives
   * that child's title.
   */
  public String getLabelForScorer(String key){
    if (currentButtons== null) return key+"BB" ;
    JSONArray top = currentButtons.names() ;
    for (int x=0; x<top.length(); x++) {
      try {
        String group = top.getString(x);
        JSONObject childButton = currentButtons.optJSONObject(group);
        // A missing score field takes a fixed placeholder, so only that exact key could match it.
        String aKey = childButton.optString("score", "QDHSK");
        if (aKey.equals(key)) { // its a top level button
          return childButton.optString("title") ;
        }
        JSONArray individual = childButton.optJSONArray("children") ;
        if (individual != null) {
          for (int y=0; y< individual.length(); y++) {
            try {
              JSONObject indu = individual.optJSONObject(y) ;
              String title = "naaa" ;
              if (indu != null) {
                JSONArray indudbttns = indu.optJSONArray("record");
                if (indudbttns != null) {
                  for (int m = 0; m < indudbttns.length(); m++) {
                    JSONObject recordEntry = indudbttns.optJSONObject(m);
                    if (key.equals(recordEntry.optString("key", "ksduhgfiudfvkjnvudsf"))) {
                      // A matching child without a title yields key+"CC".
                      title = indu.optString("title", key + "CC");
                      return title ;
                    }

                  }
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
              Log.w("ZZ",e.toString());
              // Any failure while scanning a group's children, such as a null record entry, ends
              // the search with key+"EEE" instead of trying later groups.
              return key + "EEE" ;

            }


          }

        }

      } catch (Exception e1) {

      }
    }
    // Reached when no group or record matches; a group that is not an object is skipped silently
    // by the empty catch.
    return key+"AA" ;
  }

  /**
   * When tempFile is true the name is used as given, without the extension, and the cache
   * is not updated. Returns whether the file was written.
   */
  public boolean saveUserButtons( Context ctx, JSONObject buttons, String fname, boolean tempFile ){ // save the read
    OutputStream buttonsFile = null;
    boolean saved = false;
    try {
      // Example: fname "mine" writes "mine.bdef" when tempFile is false and "mine" when it is
      // true.
      buttonsFile = ctx.openFileOutput(fname + (tempFile ? "" : BUTTON_FILENAME_EXTN), Context.MODE_PRIVATE);


      ObjectOutputStream oos = new ObjectOutputStream(buttonsFile);
      // Stored as one serialized String so that openStringStream can read it back in
      // loadUserButtonDefs.
      oos.writeObject(buttons.toString());
      saved = true;
      Log.i("SS","aa"+buttonsFile);
    } catch (Exception e) {
      Log.e("JJJ",e.toString());
      e.printStackTrace();
    } finally {
      if (buttonsFile != null) {
        try {
          buttonsFile.close();
        } catch (Exception eb){
          Log.e("JJJJ",eb.toString());
          eb.printStackTrace();
        }
      }
    } // FINALLY
    // For non-temp saves the cache gets the set even when the write failed; only the return value
    // shows the outcome.
    if (! tempFile) buttonMap.put(fname, buttons) ;
    return saved;
  }




}
