package app.file;

import ach.Gauge;
import ach.UiText;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
* Byte array reads, stream copying and downloading, resource and
* image loading, and a file dialog that restores its starting
* directory afterwards.
* <blockquote>
* Note: This class uses references to some classes outside of 
* the java.* class hierarchy (browser security managers).
* </blockquote>
*/
public class FileIO {

/**
* Read data from a Stream.
* <p>
* The <b>read</b> method of InputStream
* is called repeatedly until the requested amount of byte data
* is read, unless the <b>read</b> method returns a negative value
* indicating the stream contents are exhausted.
* @param in The stream to read from.
* @param buf A buffer to contain the data read.
* @param start The offset to begin storing the data.
* @param length The amount of data to read.
* @return The number of bytes read. This count is less than the amount
* requested after an early end as indicated by the <b>read</b> call of
* InputStream.
* @exception IOException Thrown for any IO exception.
*/
  public static int readFully(InputStream in, byte [ ] buf,
                               int start, int length) throws IOException {
    // Loops because a single read may return fewer bytes than asked. A zero length returns 0 after
    // one call, and a negative result ends early with the partial count.
    int count = 0, read = 0;

    do {
      read = in.read(buf,start+count,length-count);
      if (read < 0)
        return count;
      count += read;
    } while (count < length);

    return count;
  }

/**
 * Read data from a RandomAccessFile.
 *
 * @param in The file to read from.
 * @param buf A buffer to contain the data read.
 * @param start The offset to begin storing the data.
 * @param length The amount of data to read.
 * @return The number of bytes read. This count is less than the amount
 * requested after an early end as indicated by the <b>read</b> call of
 * RandomAccessFile.
 * @exception IOException Thrown for any IO exception.
 */
public static int readFully(RandomAccessFile in, byte [] buf,
                                int start, int length) throws IOException {
    int count = 0, read = 0;

    do {
      read = in.read(buf,start+count,length-count);
      // Unlike the stream version, a zero-byte read also ends the loop and returns the count so
      // far.
      if (read <= 0)
        return count;
      count += read;
    } while (count < length);

    return count;
}

/**
 * Read data from a Stream into the whole buffer. The <b>read</b>
 * method of InputStream
 * is called repeatedly until the requested amount of byte data
 * is read, unless the <b>read</b> method returns a negative value
 * indicating the stream contents are exhausted.
 *
 * @param in The stream to read from.
 * @param buf A buffer to contain the data read.
 * @return The number of bytes read. This count is less than the amount
 * requested after an early end as indicated by the <b>read</b> call of
 * InputStream.
 * @exception IOException Thrown for any IO exception.
 */
  public static int readFully(InputStream in, byte [ ] buf) throws IOException {
    return readFully(in, buf, 0, buf.length);
  }

/**
 * Read data from a RandomAccessFile into the whole buffer.
 *
 * @param in The file to read from.
 * @param buf A buffer to contain the data read.
 * @return The number of bytes read. This count is less than the amount
 * requested after an early end as indicated by the <b>read</b> call of
 * RandomAccessFile.
 * @exception IOException Thrown for any IO exception.
 */
public static int readFully(RandomAccessFile in, byte [ ] buf) throws IOException {
    return readFully(in,buf,0,buf.length);
}

/**
* Read character text from an input stream using the default
* character encoding. The stream is closed afterwards.
* @param in The source stream.
* @exception IOException Thrown for any IO exception.
* @return The text read.
*/
public static String readText( InputStream in ) throws IOException {
    // Uses the platform default encoding. Closing the reader in the finally block also closes the
    // passed stream, even when reading fails.
    BufferedReader input = new BufferedReader(new InputStreamReader(in));
    int ch;
    StringBuffer buf = new StringBuffer();

    try {
      while ((ch = input.read()) != -1)
        buf.append((char)ch);
    } finally { input.close(); }
    return buf.toString();
}

/**
* Copy data from InputStream to OutputStream. Both streams are
* closed afterwards.
* @param in The source stream.
* @param out The destination stream.
* @param showGauge true if counter should be displayed, false otherwise.
* @param contentLength The expected readable byte count.
* @exception IOException Thrown for any IO exception, or when the
* transfer is cancelled.
* @return The number of bytes read and written.
* @see #readAllBytes
*/
public static int copyStream( InputStream in, OutputStream out,
                             boolean showGauge, int contentLength )
               throws IOException {
  // An unknown length, such as -1 from URLConnection, becomes 50000 so the gauge still has a range
  // to show.
  if (contentLength <= 0)
    contentLength = 50000;
  int receivedTotal = 0;
  byte[] buf = new byte[1024];
  int chunkSize = 0;
  Gauge gauge = null;

  if (showGauge) {
    gauge = new Gauge("Filetransfer",
                                 ach.UiText.loadingFromNetwork,
                                 0, contentLength, true);
    // The gauge runs on its own thread. The yield and 50 ms sleep give it time to appear before
    // copying starts, and an interruption is ignored.
    new Thread(gauge).start();
    try { Thread.yield(); Thread.sleep(50L); }
    catch (InterruptedException ie) {}
  }
  try {
    int show = 0;
    do {
      // Fills the whole 1024-byte buffer unless the stream ends, so only the last chunk can be
      // short and 0 means the stream is exhausted, which ends the loop.
      chunkSize = readFully(in,buf);
      if (chunkSize > 0) {
        out.write(buf,0,chunkSize);
        receivedTotal += chunkSize;
        // With contentLength 50000, the 49th chunk brings the total to 50176, so the gauge drops
        // back to 0 and climbs again. The returned total is unaffected.
        show = receivedTotal;
        if (show >= contentLength)
          show = 0; // restart the gauge once the expected length is reached
      }
      if (showGauge) {
        gauge.setValue(show);
        // Cancellation is checked once per chunk. The exception still runs the finally block, so
        // both streams are closed and output already written stays written.
        if (gauge.cancelled) {
            throw new IOException("Transfer "+ach.UiText.interruptedLabel);
        }
      }
    } while (chunkSize > 0);

  } finally {
    // Both streams are closed on every path, so callers must not use them after this call.
    if (showGauge) {
      gauge.dispose();
    }
    in.close();
    out.close();
  }

  return receivedTotal;
}

/**
* Read data from an InputStream into an array of bytes (byte[]).
*
* @param in The source stream.
* @param showGauge true if counter should be displayed, false otherwise.
* @param contentLength The expected byte count.
* @return The data read.
* @see #copyStream
*/
public static byte[] readAllBytes( InputStream in, boolean showGauge,
                                   int contentLength )
               throws IOException {
  ByteArrayOutputStream bout = new ByteArrayOutputStream();
  // Closing a ByteArrayOutputStream has no effect, so its bytes remain readable after copyStream
  // closes it.
  FileIO.copyStream( in, bout, showGauge, contentLength );
  return bout.toByteArray();
}

/**
* Load a file from the internet, storing its contents in a byte array.
* @param url The URL of the desired file.
* @param showGauge Pass true to display an estimated progress bar.
* @return The data downloaded.
* @exception IOException Thrown for any IO exception.
* @exception MalformedURLException Thrown for any MalformedURLException.
* @see #copyStream
*/
  public static byte[] fetchToBytes( URL url, boolean showGauge )
                throws MalformedURLException, IOException {

    URLConnection conn = url.openConnection();

    // getContentLength returns -1 when no length is sent, which copyStream turns into its default
    // gauge range.
    return FileIO.readAllBytes(
                                  new BufferedInputStream(conn.getInputStream()),
                                  showGauge,
                                  conn.getContentLength()
                                 );
  }

/**
* Load a file from the internet, storing its contents in a local file.
* @param url The URL of the desired file.
* @param localName The local filename to create, or overwrite.
* @param showGauge Pass true to display an estimated progress bar.
* @return The number of bytes written.
* @exception IOException Thrown for any IO exception.
* @exception MalformedURLException Thrown for any MalformedURLException.
* @see #copyStream
*/
  public static int downloadToFile( URL url, String localName,
                                      boolean showGauge )
                throws MalformedURLException, IOException {
    URLConnection conn = url.openConnection();
    BufferedInputStream bin =
                new BufferedInputStream(conn.getInputStream());
    try {
      // Browser-specific privilege requests are tried by class name. When the classes are absent
      // or refuse, the Throwable is swallowed and the write is attempted anyway.
      if (Class.forName("netscape.security.PrivilegeManager") != null)
        netscape.security.PrivilegeManager.enablePrivilege("UniversalFileWrite");
    } catch (Throwable t) { }
    try {
      if (Class.forName("com.ms.security.PolicyEngine") != null)
        com.ms.security.PolicyEngine.assertPermission(
          com.ms.security.PermissionID.FILEIO);
    } catch (Throwable t) { }
    FileOutputStream fout;
    // If the file cannot be created, the network stream already opened is closed before
    // rethrowing. After this point copyStream owns and closes both streams.
    try { fout = new FileOutputStream(localName); } catch (IOException e) { bin.close(); throw e; }
    return copyStream( bin, fout,
                             showGauge, conn.getContentLength() );
  }

/**
* Open the resource given by the passed name. The resource is first
* looked up through the "source" class. If not found, the package of
* the source class is prepended to the name as a directory path, and
* the result is opened relative to ParamUtil.codeBase if that is set,
* or else relative to ParamUtil.basePath.
* @param name The resource name (with its extension).
* @param source The class containing the call to open the file.
* May be null.
* @return A stream on the resource, or null if it cannot be opened.
*/
public static InputStream openResource( String name, Class source ) {

    InputStream inStream = null;
    // First, assume this is application/mainstream class load
    try {
      // A null source makes this throw NullPointerException, which is caught, so the lookup
      // continues with an empty package prefix.
      inStream = source.getResourceAsStream(name);
      if (inStream != null)
        return inStream;
    } catch (NoSuchMethodError nsme) {
    } catch (Throwable t) { }

    URL codeBase = null;
    String packageName = "";
    if (source != null) {
      String className = source.getName();
      // Keeps the trailing dot: app.file.FileIO gives app.file., which becomes app/file/ in a URL
      // or uses File.separatorChar for a local path. A class in the default package gives an empty
      // prefix.
      packageName =
        className.substring(0, className.lastIndexOf('.') + 1);
    }
    String dirName = packageName;
    codeBase = ParamUtil.codeBase;
    // A set codeBase selects URL lookup only, and basePath is then not consulted. A failure to
    // open yields null rather than an exception.
    if (codeBase != null) { // code base meaningful for an applet
      dirName = dirName.replace('.', '/');
      try {
        codeBase = new URL(ParamUtil.codeBase,dirName+name);
        if (codeBase == null)
          return null;
        try {
          inStream = codeBase.openStream();
        } catch (Exception e) {
          inStream = null;
        }
      } catch (MalformedURLException me) {
        return null;
      }
    } else { // if not applet, data are in local file
      dirName = dirName.replace('.', File.separatorChar);
      try {
        // basePath is concatenated directly, so it must end with a separator, as
        // retrieveProgramPath ensures.
        inStream = new FileInputStream(ParamUtil.basePath+dirName+name);
      } catch (Exception e) {
        inStream = null;
      }
    }

    return inStream;
  }

/**
* Load an image resource, looking it up through the class first,
* then relative to ParamUtil.codeBase or ParamUtil.basePath.
* @param imageResourceName The image resource name.
* @param source The class used to locate the resource.
* @return The image, or null if it cannot be located.
*/
  public static Image loadImage( String imageResourceName,
                                 Class source ) {
    // The Label is never shown; it only supplies a Toolkit.
    Component comp = new Label();

    // Unlike openResource, a null source is not tolerated here: the NullPointerException from
    // getResource is not caught and leaves this method.
    try {
      // first assume this is the application/mainStream case
      URL imageURL = source.getResource(imageResourceName);
      if (imageURL != null)
        return comp.getToolkit().getImage(imageURL);

      // now accomodate the applet case...
      InputStream inputStream =
        openResource(imageResourceName, source);
      if (inputStream != null) {
        byte[] imageBytes = null;
        try {
          // createImage decodes the bytes. A read failure leaves imageBytes null and falls through
          // to the path lookups below.
          imageBytes = // arg 2 false: no monitor display
            readAllBytes(inputStream,false,-1);
        } catch (IOException ioe) {
        }
        if (imageBytes != null)
          return
            comp.getToolkit().createImage(imageBytes);
      }
    } catch (NoSuchMethodError nsme) {
    }

    // Reached when neither lookup produced an image. The same codeBase or basePath location is
    // then tried again through Toolkit.getImage.
    URL codeBase = null;
    String className = source.getName();
    String packageName =
      className.substring(0, className.lastIndexOf('.') + 1);
    String dirName = packageName; // default mode: not an applet
    codeBase = ParamUtil.codeBase; // test for applet codebase
    if (codeBase != null) { // code base meaningful for an applet
      dirName = dirName.replace('.', '/');
      try {
        codeBase = new URL(codeBase,dirName+imageResourceName);
        if (codeBase == null)
          return null;
        return comp.getToolkit().getImage(codeBase);
      } catch (MalformedURLException me) {
        return null;
      }
    } else { // data are in local file
      dirName = dirName.replace('.', File.separatorChar);
      try {
        // Toolkit.getImage does not read the file here, so a missing file does not produce null
        // from this branch.
        return comp.getToolkit().
          getImage(ParamUtil.basePath + dirName + imageResourceName);
      } catch (Exception ex) {
        return null;
      }
    }
  }

/**
* Displays the standard open file or save file dialog, titled
* according to the dialog mode.
* @param parent The parent frame of the dialog.
* @param lookFor A FilenameFilter instance may be passed and it must be
* a class instance that implements the accept method. May be null value. 
* @param fileName The filename to preselect in the dialog.
* @param defaultPath A pathname whose parent directory is shown
* in the dialog. May be a null or empty String.
* @param dialogMode Dialog mode flag, FileDialog.LOAD or FileDialog.SAVE
* @return The filename (with any path information) of the selected
* file. If null is returned, no selection was made.
* @exception IOException Thrown for any error while showing the dialog.
* @see ParamUtil#retrieveProgramPath
* @see ParamUtil#getResourceAsByteArray */
  public static String chooseFile( Frame parent,
             FilenameFilter lookFor, String fileName, 
             String defaultPath, int dialogMode ) throws IOException {
    FileDialog fileDialog;
    String retFile;
    
    // A null or empty defaultPath has no parent directory, so the dialog keeps its own starting
    // directory.
    defaultPath = defaultPath == null ? "" : defaultPath;

    try {

      String lastDir;
      String title;
      if (dialogMode == FileDialog.LOAD)
        title = UiText.openFileLabel;
      else
        title = UiText.saveLabel;

      // Same reflective privilege requests as downloadToFile; any failure is ignored.
      try {
        if (Class.forName("netscape.security.PrivilegeManager") != null)
          netscape.security.PrivilegeManager.enablePrivilege("UniversalFileAccess");
      } catch (Throwable t) { }
      try {
        if (Class.forName("com.ms.security.PolicyEngine") != null)
          com.ms.security.PolicyEngine.assertPermission(
            com.ms.security.PermissionID.FILEIO);
      } catch (Throwable t) { }

      fileDialog = new FileDialog(parent, title, dialogMode);
  
      // The current working directory, set back on the dialog after it closes.
      lastDir = new File("").getAbsolutePath();
  
      // set the input filter
      if (lookFor != null)
        fileDialog.setFilenameFilter(lookFor);
  
      // start in the directory of the default path
      String pathPart = defaultPath;
      // On Windows, forward slashes are converted so getParent splits on the native separator. For
      // "data/in.txt" the dialog opens in "data".
      if (File.separatorChar == '\\')
        pathPart = pathPart.replace('/','\\');
      pathPart = new File(pathPart).getParent();

      if (pathPart != null)
        fileDialog.setDirectory(pathPart);
  
      // preselect the default filename
      fileDialog.setFile(fileName);
  
      // display the dialog box
      fileDialog.show();
      
      // Directory and file are concatenated as returned. With no directory the bare file name is
      // used, and with no file, as after cancelling, the result is null.
      retFile = fileDialog.getDirectory();
      if (retFile == null)
        retFile = fileDialog.getFile();
      else if (fileDialog.getFile() != null)
        retFile = retFile + fileDialog.getFile();
      else
        retFile = null;
  
      // restore the starting directory
      fileDialog.setDirectory(lastDir);
      fileDialog.dispose();
    } catch (Throwable t) {
      // Every failure, including AWT runtime errors, is reported as an IOException carrying the
      // original's text.
      throw new IOException(t.toString());
    }

    return retFile;
  }

}
