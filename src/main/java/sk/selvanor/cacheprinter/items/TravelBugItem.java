/*
 * Holds a trackable item found in a geocache: its GUID, name and image source, plus the owning
 * cache and the public id and ref fields, and is serializable through CachableItem.
 */
package sk.selvanor.cacheprinter.items;

import sk.selvanor.cacheprinter.items.cached.CachableItem;

public class TravelBugItem implements CachableItem
{
	private Geocache geocache;

	public Geocache getGeocache()
	{
		return geocache;
	}
	
	public void setGuid(String guid)
	{
		this.guid = guid;
	}
	
	public void setMeno(String meno)
	{
		this.meno = meno;
	}

	public String getGUID()
	{
		return guid;
	}

	public String getMeno()
	{
		return meno;
	}

	public String getImgSrc()
	{
		return imgSrc;
	}

	private String guid = null;

	private String meno = null;

	private String imgSrc = null;

	public TravelBugItem(Geocache ci, String guid, String meno, String imgSrc)
	{
		// Delegates to the one-argument constructor to set the owning cache first.
		this(ci);
			
		this.guid = guid;
		this.meno = meno;
		this.imgSrc = imgSrc;
	}
	
	public TravelBugItem(Geocache ci)
	{
		this.geocache = ci;
	}

	public String toString()
	{
		return "[TB] " + this.meno + ", guid=" + this.guid;
	}
	
	public int id;

	public String ref;
	
	/**
	 * Clears the cache link and the text fields; id and ref keep their values.
	 */
	public void dispose()
	{
		geocache = null;
		guid = null;
		imgSrc = null;
		meno = null;
	}
}
