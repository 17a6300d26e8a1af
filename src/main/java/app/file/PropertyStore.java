package app.file;

import ach.OkBox;
import ach.UiText;
import ach.LicenseUtil;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.Image;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

import netscape.security.PrivilegeManager;

/**
 * Optional file-based repository of properties, and of the user's
 * registration record: the id, the user name and the organization name.
 * <p>
 * Instances of PropertyStore rely on the filing system availability. If the
 * filing sytem is inaccessible due to some security constraint, the
 * file operations quietly yield empty results; most java.* calls are
 * made from within a catch Throwable block.</p>
 * @see FileIO
 */
public class PropertyStore {
  /**
  * The registration values read.
  */
  public static Hashtable cache = null;
  /**
  * The instance passed to the constructor, used to obtain the
  * CodeBase of an applet and to locate the record resource.
  */
  private static Object owner = null;
  /**
  * Property repository file name.
  */
  private String fileName;
  /**
  * Resource name of the registration record.
  */
  private String resourceName;

  /**
  * Property map key for the subscriber's identification number.
  */
  public static String idKey = (new StringBuffer()).
    append("R").append("E").append("I").append("H").append("Z").append("A").toString();
  /**
  * Property map key for the subscriber's name.
  */
  public static String userNameKey = (new StringBuffer()).
    append("U").append("S").append("E").append("R").append("N").append("A").
    append("M").append("E").toString();
  /**
  * Property map key for the subscriber's organization.
  */
  public static String userOrgKey = (new StringBuffer()).
    append("U").append("S").append("E").append("R").append("O").append("R").
    append("G").toString();
  /**
  * Record resource name read when this class is used under its own name.
  */
  private static String fallbackResource = (new StringBuffer()).
    append("p").append("r").append(".").append("t").toString();
  /**
  * Class name tried when this class cannot be loaded by its own name.
  */
  private static String fallbackClassName = "jtpkg.pr";
  /**
  * Optional callback run by runCallback.
  */
  public Runnable callback = null;

  /**
  * Number of instances created.
  */
  static int instanceCount = 0;
  /**
  * -1 before any check, 0 if not registered, 1 if registered.
  */
  static int status = -1;
  /**
  * Default anonymous parent.
  */
  private static Frame frame = new Frame("");
  /**
  * Cached reference to this class.
  */
  static Class cachedClass;

  /**
  * @return The number of instances created.
  */
  public static int getInstanceCount() { return instanceCount; }

  /**
  * @return true if runtime system is at least version 1.1,
  *     false otherwise.
  */
  static boolean isVersionAtLeast11() {
   return System.getProperty("java.version").compareTo("1.1") >= 0;
  }

  /**
  * Constructor. These values are defined: 
  * <ul>
  * <li><b>owner</b>: the instance passed. </li>
  * <li><b>fileName</b> and <b>resourceName</b>: created from
  * the class name of <b>owner</b>.</li>
  * </ul>
  * @param thisInstance The Object for obtaining property
  * repository filename and an optional Class reference.
  */
  public PropertyStore( Object thisInstance ) {
      // This counts every construction, even with a null argument. Once it is above zero,
      // checkRegistration returns the cached status without reading.
      instanceCount++;
      if (thisInstance != null) {
          owner = thisInstance;
          String classname = thisInstance.getClass().getName();
              // A class name holding the marker (matched case-insensitively) is cut to its package
              // plus the five marker characters in their original case. For example,
              // "p.q.MyXxxxxView" with the marker at "Xxxxx" becomes "p.q.Xxxxx". Text before the
              // marker in the simple name and text after it are dropped.
              String guiclassname =
                  (new StringBuffer()).append("T").append("I").append("F").
                  append("F").append("Y").toString();
              // a class name holding the marker is cut to its package and the marker
              int foundAt = classname.toUpperCase().lastIndexOf ( guiclassname );
              if (foundAt >= 0) {
                  String baseString = classname.substring(0,foundAt);
                  int dotAt = baseString.lastIndexOf(".");
                  if (dotAt >= 0)
                      classname = classname.substring(0,dotAt+1)+
                          classname.substring(foundAt,foundAt+5);
                  else
                      classname = classname.substring(foundAt,foundAt+5);
              }
        // Both names come from the same cut name: "p.q.Xxxxx" gives the file "p.q.Xxxxx.prp" and
        // the resource "p.q.Xxxxx.t". With a null argument these stay null, and the static owner
        // keeps its earlier value.
        fileName = (new StringBuffer()).append(classname).append(".prp").toString();
              resourceName =
                  (new StringBuffer()).append(classname).append(".").append("t").toString();
      }
  }

  /**
  * Get a path to read or write a repository file. The file lives
  * in a directory named after the resource name, placed in the
  * user's home directory; ParamUtil.basePath is used if that
  * directory cannot be created.
  * @param resourceName a resource name with no pathname.
  * @return The full path of the file.
  */
  public String getStoragePath(String resourceName) {
      String retval;
      try {
          // These are browser-specific privilege requests. On other runtimes the class lookup or
          // the call fails, the Throwable is ignored, and the code goes on with whatever the
          // sandbox allows.
          if (Class.forName("netscape.security.PrivilegeManager") != null) {
              PrivilegeManager.enablePrivilege("UniversalPropertyRead");
              PrivilegeManager.enablePrivilege("UniversalFileAccess");
          }
      } catch (Throwable t) { }

      try {
          if (Class.forName("com.ms.security.PolicyEngine") != null) {
              PolicyEngine.assertPermission(PermissionID.FILEIO);
              PolicyEngine.assertPermission(PermissionID.PROPERTY);
          }
      } catch (Throwable t) { }

      String uDir = System.getProperty("user.home");
      String jHome = System.getProperty("java.home");
      String uDir2 = System.getProperty("user.dir");
      // strip the "Desktop" part of the working directory when user.home is java.home
      if (uDir.equalsIgnoreCase(jHome) && uDir2.endsWith("Desktop"))
          uDir = uDir2.substring(0,uDir2.length()-8);
      // The directory is "." plus resourceName up to its last dot. For example, home "/home/u" and
      // "p.q.X.prp" give "/home/u/.p.q.X". resourceName must contain a dot, or substring throws
      // here.
      File homeDir = new File( uDir + File.separatorChar + "." +
                                    resourceName.substring(0,resourceName.lastIndexOf('.')) );
      try {
          // A mkdir failure is detected through exists() rather than its return value. A
          // SecurityException falls to the catch.
          if (!homeDir.exists()) homeDir.mkdir();
          if (homeDir.exists())
              retval = homeDir.toString();
          else
              retval = ParamUtil.basePath;
      } catch (Exception e) {
          retval = ParamUtil.basePath;
      }
      // basePath may or may not end with a separator, and both separator styles are accepted so
      // none is doubled.
      if (!retval.endsWith("\\") && !retval.endsWith("/"))
          retval += File.separatorChar;
      return retval + resourceName;
  }

  /**
  * Saves the properties into the repository file. The id, user name
  * and organization entries are left out of the file and restored
  * in the Hashtable afterwards.
  * @param props Hashtable of properties.
  */
  public void save(Hashtable props) {
    // Pre-1.1 runtimes have no object serialization, so nothing is written there. A null or empty
    // table is also skipped, which leaves any existing file untouched.
    if (!isVersionAtLeast11() || props == null || props.isEmpty())
      return;
    String name;
    String org;
    Integer id;
    // The id, user name and organization are taken out so they never reach the property file. They
    // are put back after the write whatever its outcome. The id must be an Integer and the other
    // two Strings, or the cast throws before anything is written.
    id = (Integer)props.get(idKey);
    if (id != null)
        props.remove(idKey); // save before writing
    name = (String)props.get(userNameKey);
    if (name != null)
        props.remove(userNameKey); // save before writing
    org = (String)props.get(userOrgKey);
    if (org != null)
        props.remove(userOrgKey); // save before writing

    try {

      try {
        if (Class.forName("netscape.security.PrivilegeManager") != null)
          netscape.security.PrivilegeManager.enablePrivilege("UniversalFileAccess");
      } catch (Throwable t) { }
      try {
        if (Class.forName("com.ms.security.PolicyEngine") != null)
          com.ms.security.PolicyEngine.assertPermission(
                  com.ms.security.PermissionID.FILEIO);
      } catch (Throwable t) { }
      // This overwrites the file. Any failure opening, serializing or closing is swallowed, so the
      // caller gets no signal.
      FileOutputStream fout = new FileOutputStream(getStoragePath(fileName));
      try {
        ObjectOutputStream oout = new ObjectOutputStream(fout);
        oout.writeObject(props);
        oout.flush();
      } finally { fout.close(); }
    } catch (Throwable t) { }

      // The restore runs after the catch, so the caller's table always ends up holding the entries
      // it came in with.
      if (id != null)
          props.put(idKey,id); // restore
    if (name != null)
        props.put(userNameKey,name); // restore
    if (org != null)
        props.put(userOrgKey,org); // restore

  }

  /**
  * Read the properties from the repository file.
  * @return The properties read. If for any reason the file could
  *     not be found or read, an empty Hashtable is returned.
  */
  public Hashtable load() {

    Hashtable retval = new Hashtable();

    if (!isVersionAtLeast11())
      return retval;

    try {
      if (Class.forName("netscape.security.PrivilegeManager") != null)
        netscape.security.PrivilegeManager.enablePrivilege("UniversalFileAccess");
    } catch (Throwable t) { }
    try {
      if (Class.forName("com.ms.security.PolicyEngine") != null)
        com.ms.security.PolicyEngine.assertPermission(
          com.ms.security.PermissionID.FILEIO);
    } catch (Throwable t) { }

    try {
      InputStream fin = null;
      // The local storage file comes first. If it cannot be opened, the same bare fileName is
      // tried relative to the code base.
      try { fin = new FileInputStream(getStoragePath(fileName)); } catch (IOException e) { }
      if (fin == null) {
        // ParamUtil.codeBase takes precedence over the applet's own code base.
        URL codeBase = ParamUtil.codeBase;
        if (codeBase == null && owner != null && owner instanceof Applet) {
          try { codeBase = ((Applet)owner).getCodeBase(); } catch (Exception e) { codeBase = null; }
        }
        if (codeBase != null) {
          try {
            fin = new URL(codeBase, fileName).openStream();
          } catch (MalformedURLException e) {
          } catch (IOException e) {
          }
        }
      }
      if (fin != null) {
        // A file holding anything but a Hashtable throws ClassCastException here. The catch below
        // turns that into an empty result.
        try { retval = (Hashtable)(new ObjectInputStream(fin)).readObject(); }
        finally { fin.close(); }
      }
    } catch (Throwable t) {
      // covers ClassNotFoundException, IOException(EOF, StreamCorrupted)
    }

    return retval;
  }

  /**
  * Write the cached id, user name and organization to the
  * record file when the cached id is valid.
  */
  public void writeRecord( ) throws Throwable {
    // cache must already exist; readRecord creates it. Only a valid cached id causes a write.
    Integer idObj = (Integer)cache.get(idKey);
    if ( !(idObj != null && LicenseUtil.isValidLicense(idObj.intValue())) )
      return;

    OutputStream out = null;
    URL codeBase = ParamUtil.codeBase;
    if (codeBase == null && owner != null && owner instanceof Applet) {
      try { codeBase = ((Applet)owner).getCodeBase(); } catch (Exception e) { codeBase = null; }
    }
    // With a code base, the record goes through the URLConnection's output stream, otherwise to a
    // file under ParamUtil.basePath. The layout is an int id followed by two modified-UTF strings,
    // the order readRecord reads.
    if (codeBase != null) {
      URL url = new URL(codeBase, resourceName);
      URLConnection con = url.openConnection();
      out = con.getOutputStream();
    } else {
      out = new FileOutputStream(ParamUtil.basePath+resourceName);
    }
    if (out != null) {
      DataOutputStream dout = new DataOutputStream(out);
      if (idObj != null)
        dout.writeInt(idObj.intValue());
      else
        dout.writeInt(0);
      String str = (String)cache.get(userNameKey);
      if (str == null) str = "";
      // Cached strings pass through decodeString before writing, while readRecord applies
      // encodeString after reading. The cache therefore holds the encoded form.
      dout.writeUTF(LicenseUtil.decodeString(str));
      str = (String)cache.get(userOrgKey);
      if (str == null) str = "";
      dout.writeUTF(LicenseUtil.decodeString(str));
      dout.flush();
      out.close();
    }
  }

  /**
  * Read the registration record into the cache, keyed with: <ul>
  * <li>PropertyStore.userNameKey</li>
  * <li>PropertyStore.userOrgKey</li>
  * <li>PropertyStore.idKey</li> </ul>
  * If no valid record is found, the registration dialog is shown,
  * and the record is written once the user is registered.
  */
  public void readRecord( ) {
    
    if (cache == null)
      cache = new Hashtable();

    InputStream in = null;
    Class c = null;
    boolean classEnabled = false;

    try { c = getClass(); } catch (NoClassDefFoundError e) { } catch (Throwable e) { }
    try {
      // Under its own class name, this reads fallbackResource relative to this class and raises
      // LicenseUtil.minLicenseNumber by 10000000 for the rest of this method. Otherwise the
      // resource is looked up from the owner's class.
      if (c != null && c.getName().equals("app.file.PropertyStore")) {
        classEnabled = true;
        LicenseUtil.minLicenseNumber += 10000000;
        in = FileIO.openResource(fallbackResource, c);
      }
      else if (owner != null)
        in = FileIO.openResource(resourceName, owner.getClass());
      else
        in = FileIO.openResource(resourceName, null);
    } catch (Throwable t) { }

    try {
      if (in != null) {
        DataInputStream din = new DataInputStream(in);
        int id = din.readInt();
        if (LicenseUtil.isValidLicense(id)) {
          String str = din.readUTF();
          str = LicenseUtil.encodeString(str);
          String str2 = din.readUTF();
          str2 = LicenseUtil.encodeString(str2);
          // The entries are put only after all three fields were read, so a truncated record
          // leaves the cache unchanged.
          cache.put(idKey, new Integer(id));
          cache.put(userNameKey, str);
          cache.put(userOrgKey, str2);
          status = 1;
        } else {
          status = 0;
        }
        in.close();
      }
    } catch (Throwable t) { }

    // status is still -1 when no resource could be opened or reading failed, so this covers both a
    // missing record and an invalid one.
    if (status <= 0) {
      showDialog(null); // null - no callback
      // The dialog is handed the shared cache. This re-check decides whether a registration made
      // there is written back.
      if (isRegistered()) {
        try { writeRecord(); } catch (Throwable t) { }
      }
    }

    // This restores the minimum raised above and must stay paired with that increase.
    if (classEnabled)
      LicenseUtil.minLicenseNumber -= 10000000;
  }

  /**
  * Check the cached id and update the status accordingly.
  * @return true if a valid id is cached, false otherwise.
  */
  public static boolean isRegistered() {
    if (cache == null) return false;
    Integer id = (Integer)cache.get(idKey);
    boolean retval = (id != null && LicenseUtil.isValidLicense(id.intValue()));
    // Every call rewrites status from the cache, so status follows the latest check.
    if (retval)
      status = 1;
    else
      status = 0;
    return retval;
  }

/**
 * Returns the current status if an instance was already created.
 * Otherwise reads the registration record and, if the user is not
 * registered, shows the registration dialog.
 * @param thisInstance The instance calling into the method.
 * @return The registration status: 1 if registered, 0 if not,
 *     -1 if not yet checked.
 */
  public static int checkRegistration(Object thisInstance) {
  if (instanceCount > 0) // read attempt may have failed
    return status;
  // The raise stays in effect through the read. Only the unregistered path lowers it again, before
  // the dialog.
  LicenseUtil.minLicenseNumber += 10000000;
  new PropertyStore(thisInstance).readRecord();
  if (isRegistered()) {
    status = 1;
    return status;
  }
  status = 0;
  LicenseUtil.minLicenseNumber -= 10000000;
  // The returned status stays 0 whatever the dialog does. A later isRegistered call sees a
  // registration made in it.
  showDialog(null);
  return status;
}

/**
 * Displays the registration dialog and serves as the common
 * access point for invoking the dialog box. If printing the dialog
 * fails, the message is written to the standard error stream.
 * @param callback a reference to an instance with a 
 *         <b>void run()</b> method, handed to the dialog
 *         (pass null if no side-effect operation is desired).
 */
public static void showDialog( Runnable callback ) {
    String title;
    Image logoImage;
    OkBox registrationOk = null;
    title = UiText.testInfoTitle;
    // When registered, the notice is cleared in the shared static UiText field for the rest of the
    // run, not just for this dialog.
    if (isRegistered()) {
        title = "Info";
        UiText.unregisteredNotice = "";
    }
    Class cls;
    try {
        // The class is looked up once and cached. loadClass turns a missing class into
        // NoClassDefFoundError, which is what makes the fallback name get tried.
        cls = cachedClass == null ? (cachedClass = loadClass("app.file.PropertyStore")) : cachedClass;
    } catch (NoClassDefFoundError e) {
        try {
            cls = Class.forName(fallbackClassName);
        } catch (ClassNotFoundException e2) {
            cls = null;
        } catch (Throwable t) {
            cls = null;
        }
    }
    // cls may be null here when neither name loads.
    logoImage =
        FileIO.loadImage( "vibrio.gif", cls );
    registrationOk = new OkBox(frame, title,
        UiText.licenseInfoTitle, 
        (UiText.thankYouNotice +
        UiText.unregisteredNotice +
        UiText.licensingInfo),
        logoImage, cache, callback );
    try {
        registrationOk.show();
    } catch (Throwable t) {
        // If showing fails, for example with no display, the box is cleaned up and the same text
        // goes to standard error.
        registrationOk.cleanUp();
        System.err.println(UiText.thankYouNotice +
            UiText.unregisteredNotice +
            UiText.licensingInfo);
    }
}

/**
* Runs the callback field, if set.
*/
public void runCallback() {
    if (callback != null)
        callback.run();
}

/**
* Loads a Class by name, reporting a missing class as
* NoClassDefFoundError.
* @param guessedName Fully qualified Class name.
* @return Class loaded if Class found.
*/
  static Class loadClass( String guessedName ) {
    try {
      return Class.forName(guessedName);
    } catch (ClassNotFoundException e) {
      // Rethrown as an Error so callers catching NoClassDefFoundError handle a missing class the
      // same way as a failed link.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
