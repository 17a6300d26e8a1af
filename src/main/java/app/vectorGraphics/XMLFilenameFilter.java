/*
 * Accepts only regular files whose names end in ".xml" in any letter case, for use when listing a
 * directory.
 */
package app.vectorGraphics;

import java.io.File;
import java.io.FilenameFilter;

public class XMLFilenameFilter implements FilenameFilter
{
	public boolean accept(File dir, String name)
	{
		// Directories, even ones whose names end in .xml, are rejected.
		if(new File(dir,name).isFile())
		{
			if(name.toLowerCase().endsWith(".xml"))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
}
