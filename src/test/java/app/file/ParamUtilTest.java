/*
 * Checks three static helpers of ParamUtil: splitting a parameter string, finding the program
 * directory from the class path, and loading a serialized property table. Tests that change a
 * static field or a system property put it back in finally, so later tests see the original
 * values.
 */
package app.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ach.Registration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

public class ParamUtilTest
{
	@BeforeClass
	public static void register() throws Exception
	{
		Registration.pass();
	}

	@Test
	public void partsAreSplitAndQuotedPartsJoined()
	{
		// A leading separator yields an empty first part.
		assertArrayEquals(new String[] {"", "a.tif", "b.tif"}, ParamUtil.retrieveParameters(";a.tif;b.tif", ';'));
		// An unclosed quote runs to the end of the string; without a separator argument, quoted
		// parts split at the space between them.
		assertArrayEquals(new String[] {"a b"}, ParamUtil.retrieveParameters("\"a b"));
		assertArrayEquals(new String[] {"a b", "c d"}, ParamUtil.retrieveParameters("\"a b\" \"c d\""));
	}

	@Test
	public void programPathIsTheClassFileDirectory() throws Exception
	{
		File dir = new File(getClass().getResource("ParamUtilTest.class").toURI()).getParentFile();
		String classPath = System.getProperty("java.class.path");
		String basePath = ParamUtil.basePath;
		// The first entry does not exist; the second is the class root, two levels above the
		// app/file directory that holds this class file.
		System.setProperty("java.class.path", "missing" + File.pathSeparator + dir.getParentFile().getParent());
		try
		{
			ParamUtil.retrieveProgramPath(this, null);
			assertEquals(dir.getPath() + File.separator, ParamUtil.basePath);
		}
		finally
		{
			System.setProperty("java.class.path", classPath);
			ParamUtil.basePath = basePath;
		}
	}

	@Test
	public void propsAreReadFromTheCodeBaseWhenHomeLacksThem() throws Exception
	{
		File dir = Files.createTempDirectory("codebase").toFile();
		Hashtable props = new Hashtable();
		props.put("key", "value");
		// The table is serialized under the test class's full name with a .prp suffix, in the
		// directory set as codeBase below.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, getClass().getName() + ".prp")));
		out.writeObject(props);
		out.close();
		URL codeBase = ParamUtil.codeBase;
		ParamUtil.codeBase = dir.toURI().toURL();
		try
		{
			assertEquals(props, ParamUtil.loadProps(this));
		}
		finally
		{
			ParamUtil.codeBase = codeBase;
		}
	}
}
