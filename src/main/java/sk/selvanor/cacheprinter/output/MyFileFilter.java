/*
 * A Swing file chooser filter that accepts directories and files whose names end with any of a
 * comma-separated list of extensions, ignoring case. Its description is either the given text or a
 * pattern list built from the extensions. A small main method shows how a bare file name gets a
 * default ".txt" extension.
 */
package sk.selvanor.cacheprinter.output;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

public class MyFileFilter extends FileFilter
{
	private List<String> exts = new LinkedList<String>();
	private String desc;
	
	public MyFileFilter(String exts, String desc)
	{
		// The list is split on commas only, so spaces stay part of an extension: "gpx, loc" yields
		// " loc".
		this.exts = new LinkedList<String>(Arrays.asList( exts.split(",") ));
		this.desc = desc;
	}
	
	public MyFileFilter(String ext)
	{
		this(ext, null);
	}
	
	@Override
	public boolean accept(File f)
	{
		// Directories are always accepted so the chooser can still navigate into them.
		if (f.isDirectory()) return true;
	
		// The match is a plain suffix test without a dot, so "gpx" also accepts a file named
		// "mygpx".
		for (String ext : exts) if (f.getName().toUpperCase().endsWith(ext.toUpperCase())) return true;
		
		return false;
	}

	@Override
	public String getDescription()
	{
		if (desc != null) return desc;
		else
		{
                    String ret = "";
                    for (String ext : exts) ret += "*." + ext + ",";
                    // Built from the extensions, "gpx,loc" gives "*.gpx,*.loc" once the trailing
                    // comma is removed.
                    return ret.replaceAll(",$", "");
		}
	}
        
        static public void main(String[] args)
        {
            Pattern PAT_EXT1 = Pattern.compile("^.+\\.(.+)$");

            String fname = "a";
            PAT_EXT1.matcher(fname);
            // A trailing dot is removed first, then ".txt" is added to a name without any dot, so
            // "a" prints "a.txt".
            if (fname.endsWith(".")) fname = fname.replaceAll("\\.$", "");
            if (!fname.contains(".")) fname += ".txt";

            System.out.println(fname);
        }
}
