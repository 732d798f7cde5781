package sk.selvanor.cacheprinter.items.cached;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;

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
			
			// A failed read is thrown to the caller, since a released item has nothing to fall
			// back on.
			ois = new ObjectInputStream(new FileInputStream(file));
			try {
				this.item = (CachableItem) ois.readObject();
			} finally {
				ois.close();
			}
		} catch (IOException ioe) {
			throw new UncheckedIOException(ioe);
		} catch (ClassNotFoundException cnfe) {
			throw new IllegalStateException(cnfe);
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
			try {
				oos.writeObject(item);
			} finally {
				oos.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// No good copy on disk: unload keeps the item and load does not read the file.
			file = null;
		}
	}

	public void unload()
	{
		// Only a saved item is disposed and released; load() reads it back. An item with no saved
		// copy stays in memory.
		if(file != null && item != null)
		{
			item.dispose();
			item = null;
		}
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
