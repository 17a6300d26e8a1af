package app.file;

import java.applet.Applet;
import java.awt.Frame;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
* An environment utility class.
* <p>
* When set, the codeBase value is used to locate resources relative
* to an applet's code base. documentBase holds the applet's document
* base. (Note that "codeBase" and "documentBase" are public variables
* and thus useable by applets.)</p>
* <p>
* When codeBase has a null value, as is probably the case for a stand
* alone application, resources are searched for using the classpath
* and the <b>basePath</b> directory.</p>
* <p>
* The <b>basePath</b> variable is initialized by the
* <b>retrieveProgramPath</b> method as the directory holding the class
* file of the object passed.</p>
* <p>
* If <b>retrieveProgramPath</b> is called instead with a non-null,
* non-empty second argument, the argument value is used as the basePath.</p>
*/
public class ParamUtil {
  /**
   * basePath is prefixed directly to relative names, so once set by retrieveProgramPath it ends
   * with the separator. A non-null codeBase switches resource lookups to URLs.
   */
  public static String basePath = "";
  public static URL codeBase = null;
  public static URL documentBase = null;

/**
* Parse a String into substrings separated by the character passed
* as the second argument.
* <p>
* Parts are returned as an array of strings. If a part starts with
* a double quotation mark, it is joined with the following parts up
* to the next part ending with a double quotation mark, using the
* separator character between them. The leading and trailing double
* quotation marks of the joined part are removed.</p>
* @param s The string to parse.
* @param c The separator character to use.
* @return The parts found. */
  public static String[] retrieveParameters(String s, char c) {
    int begin = -1;
    int end;
    Vector parameters = new Vector();

    do {
      // begin starts at -1 so the first part starts at index 0. Adjacent separators give empty
      // parts, and a string without the separator gives one part, itself.
      end = s.indexOf(c, begin + 1);
      if (end >= 0) {
        parameters.addElement(s.substring(begin + 1,end));
      } else {
        parameters.addElement(s.substring(begin + 1));
      }
      begin = end;
    } while (begin >= 0);

    int i;
    for (i = 0; i < parameters.size(); ++i) {
      // Example: a "b c" d split on a space gives a, "b, c", d. The quoted parts are rejoined,
      // giving a, b c, d.
      if ( ((String)parameters.elementAt(i)).startsWith("\"") ) {
        int last;
        String newStr = ((String)parameters.elementAt(i)).substring(1);
        for (last = i; last + 1 < parameters.size(); ) {
          // The closing check runs on the opening part first, so "x" closes itself and a lone
          // quote opens no group. With no closing quote, the group runs to the last part.
          if ( ((String)parameters.elementAt(last)).endsWith("\"") )
            break;
          ++last;
          if (i < last)
            newStr += c + ((String)parameters.elementAt(last));
        }
        parameters.setElementAt(newStr.endsWith("\"") ? newStr.substring(0, newStr.length() - 1) : newStr, i);
        // Removing at i + 1 repeatedly drops the parts merged into position i.
        for (int j = i + 1; j <= last; ++j)
          parameters.removeElementAt(i + 1);
      }
    }

    String parts[] = new String[parameters.size()];
    for (i = 0; i < parameters.size(); ++i)
      parts[i] = (String)parameters.elementAt(i);

    return parts;
  }

/**
* Param parser with delimiter defaulting to a space character.
* See: retrieveParameters(String s, char c).
* @param s The string to parse.
* @return The parts found. */
  public static String[] retrieveParameters(String s) {
    return retrieveParameters(s, ' ');
  }

/**
* Set the <b>basePath</b> variable to the directory holding the
* class file of the passed instance, searching the class path.
* <p>
* If an alternative basePath is desired, pass its value as the second
* argument to this method. The resulting basePath always ends with
* the file separator character.</p>
* @param obj The instance being started.
* @param basePath Alternative base path to class files. 
* (pass null for default)
*/
  public static void retrieveProgramPath(Object obj, String basePath) {
    File programFile;
    String nextPart;
    // get the filename of the file containing this class
    String programName = obj.getClass().getName().replace('.', File.separatorChar);
    // add the class designation
    programName += ".class";

    // get the current class path
    String classPath = System.getProperty("java.class.path");
    // check each directory of class path search for a program file
    int pathSepPos;
    // Class path entries are checked in order, and the first one holding the class file wins. For
    // a jar entry, the class file is looked for beside the jar, not inside it.
    do {
      pathSepPos = classPath.indexOf(File.pathSeparatorChar);
      if ( pathSepPos < 0 ) {
        nextPart = classPath;
      } else {
        nextPart = classPath.substring(0, pathSepPos);
        classPath = classPath.substring(pathSepPos + 1);
      }

      if ( nextPart.toUpperCase().endsWith(".JAR") ) {
        // A bare jar name has no parent, so it becomes ./name.jar to resolve against the current
        // directory.
        if (nextPart.indexOf(File.separatorChar) < 0)
          nextPart = "." + File.separatorChar + nextPart;
        File jarFile = new File(nextPart);
        programFile = new File(jarFile.getParent(),programName);
      } else {
        programFile = new File(nextPart,programName);
      }
      if (programFile.isFile()) {
        // The parameter of the same name shadows the field, hence the qualified name.
        ParamUtil.basePath = new File(programFile.getParent()).getAbsolutePath();
        break;
      }
    } while(pathSepPos >= 0);

    // A non-empty argument replaces whatever the search found, although the search still runs.
    // With neither, the current directory is used.
    if (basePath != null && basePath.length() > 0) {
      ParamUtil.basePath = basePath;
    } else if (ParamUtil.basePath == null || ParamUtil.basePath.length() == 0) {
      ParamUtil.basePath = new File(".").getAbsolutePath();
    }
    // "/home/u/." becomes "/home/u/", then "/home/u", and the separator is appended at the end. A
    // drive root such as "c:\." ends as "c:", which becomes "C:\." and finally "C:\.\".
    if (ParamUtil.basePath.endsWith("."))
      ParamUtil.basePath =
        ParamUtil.basePath.substring(0,ParamUtil.basePath.length()-1);
    if (ParamUtil.basePath.endsWith(File.separator))
      ParamUtil.basePath =
        ParamUtil.basePath.substring(0,ParamUtil.basePath.length()-1);
    if (ParamUtil.basePath.endsWith(":"))
      ParamUtil.basePath =
        ParamUtil.basePath.substring(0,1).toUpperCase()+
        ParamUtil.basePath.substring(1)+File.separatorChar+".";
    ParamUtil.basePath += File.separatorChar;
  }

/**
* Obtain and store current CodeBase and DocumentBase values prior
* to plugin resource fetching operations.
* @param a The applet instance. */
  public static void retrieveCodeBase(Applet a) {
    // If the applet cannot report its bases, codeBase is cleared so lookups use basePath, which is
    // computed only if still empty.
    try {
      codeBase = a.getCodeBase();
      documentBase = a.getDocumentBase();
    } catch (Exception e) {
      codeBase = null;
      if (ParamUtil.basePath == null || ParamUtil.basePath.length() == 0)
        ParamUtil.retrieveProgramPath(a, null);
    }
  }

/**
* Return the contents of a resource as a byte array. Searches
* for the resource using the classpath, then the codeBase or
* the basePath.
* @param resourceName The name of the resource (with its extension). 
* @param mainClass The class calling this method. 
* The value may be null
* @exception IOException  
* Thrown when errors occur in this method, primiarily on input 
* file/resource reading operations. 
* @return An array containing the bytes found. */
  public static byte[] getResourceAsByteArray( String resourceName,
                                 Class mainClass ) throws IOException {
    InputStream in = FileIO.openResource(resourceName, mainClass);
    // -1 lets copyStream choose its default length, and no gauge is shown.
    return FileIO.readAllBytes(in,false,-1);
  }

/**
* Display a dialog allowing the user to navigate to and select a file
* for reading or writing.
* @param parent The parent frame of the dialog.
* @param lookFor A FilenameFilter instance may be passed and it must be
* a class instance that implements the accept method. May be null value. 
* @param fileName The filename to preselect in the dialog.
* @param defaultPath A pathname whose parent directory is shown
* in the dialog. May be a null or empty String value.
* @param mode Pass FileDialog.LOAD or FileDialog.SAVE.
* @exception IOException Thrown after any error while showing the dialog.
* @return A selected filename (with any pathname), or null
* if none is selected.
* @see ParamUtil#retrieveProgramPath
* @see ParamUtil#getResourceAsByteArray */
  public static String getFilename( Frame parent,
             FilenameFilter lookFor, String fileName,
             String defaultPath, int mode ) throws IOException {

    return FileIO.chooseFile(parent, lookFor, fileName, defaultPath, mode);

  }

/**
* Store a file fetched over the internet locally.
*
* @param url The URL to fetch the resource from.
* @param fileName The filename (with any pathname) to create, or overwrite.
* @param showGauge Pass true to display a progress bar, false otherwise.
* @return Total bytes in the output file.
* @exception MalformedURLException Thrown after url cannot be processed.
* @exception IOException  Thrown after an I/O error occurs.
*/
  public static int netFileToLocalFile( URL url, String fileName,
                                           boolean showGauge )
                        throws MalformedURLException, IOException {


    return FileIO.downloadToFile(url, fileName, showGauge);

  }

/**
* Store a file fetched over the internet in RAM.
*
* @param url The URL to fetch the resource from.
* @param showGauge Pass true to display a progress bar, false otherwise.
* @return A byte array holding the file contents.
* @exception MalformedURLException Thrown after url cannot be processed.
* @exception IOException  Thrown after an I/O error occurs.
*/
  public static byte[] netFileToRam( URL url, boolean showGauge )
                        throws MalformedURLException, IOException {


    return FileIO.fetchToBytes(url, showGauge);

  }

/**
* Call the PropertyStore constructor and using the reference,
* call the load method to load the file-based optional
* repository of properties.
* @param thisInstance The instance that will store and retrieve
* from the information repository.
* @return The properties read, or an empty Hashtable.
*/
public static Hashtable loadProps(Object thisInstance) {
  return new PropertyStore(thisInstance).load();
}

/**
* Call the PropertyStore constructor and using the reference,
* call the save method to store the file-based optional
* repository of properties.
* @param props The Properties to save to storage.
* @param thisInstance a reference to the calling instance used
*        for the name of the storage file.
*/
public static void saveProps(Hashtable props, Object thisInstance) {
  new PropertyStore(thisInstance).save(props);
}

}
