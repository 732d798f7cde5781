package sk.selvanor.cacheprinter.items.cached;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Trieda pre ukladanie kesky do cache
 */
public abstract class CachedItem implements Serializable
{
	private CachableItem item;
	private File file;
	private String filePrefix;
	
	protected CachedItem(String filePrefix)
	{
		// Null prefix becomes empty so the temp file name never contains "null".
		if(filePrefix == null)
			this.filePrefix = "";
		else
			this.filePrefix = filePrefix;
	}

	public void load()
	{
		ObjectInputStream ois;
		try {
			// Nothing is loaded until save() has created the file at least once.
			if(file == null)
				return;
			
			// The stream is not closed if readObject throws, and a failed read leaves the previous
			// item in place.
			ois = new ObjectInputStream(new FileInputStream(file));

			this.item = (CachableItem) ois.readObject();

			ois.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
		}
	}

	public void save()
	{
		ObjectOutputStream oos;
		try {
			if(file == null)
			{
				// The temp file is created once and reused, so later saves overwrite it; it is
				// removed when the JVM exits.
				file = File.createTempFile("cpCI" + this.filePrefix, ".cait");
				file.deleteOnExit();
			}

			oos = new ObjectOutputStream(new FileOutputStream(file));

			oos.writeObject(item);

			oos.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public void unload()
	{
		// Disposes the item but keeps the reference, so getItem still returns the emptied object
		// until load() replaces it.
		if(item != null)
			item.dispose();
		else
			item = null;
	}
	
	protected void setItem(CachableItem item)
	{
		this.item = item;
	}

	/**
	 * Vrati ulozeny item
	 */
	protected CachableItem getItem()
	{
		return item;
	}

}
