package sk.selvanor.cacheprinter.items;

import sk.selvanor.cacheprinter.items.cached.CachableItem;

/**
 * Base for images tied to a geocache, and for log images also to a log; typ tells which.
 */
public abstract class ImageItem implements CachableItem {

	/** Type defining whether image belongs to log or geocache. */
	public enum TYPE { CACHE, LOG };
	private TYPE typ;
	

	protected String iid, meno, popis;

	/** Cache meta-information. */ 
	private Geocache geocache;
	private LogItem log;

	public Geocache getGeocache() {
		return geocache;
	}
	
	public LogItem getLog() {
		return log;
	}
	
	public TYPE getTyp() {
		return typ;
	}

	public String getIID() {
		return iid;
	}
	public String getMeno() {
		return meno;
	}

	public String getPopis() {
		return popis;
	}

	
	/**
	 * Protected constructor of Image, shall by ensured to be extended by
	 * ImageCacheItem or ImageLogItem.
	 * 
	 * @param ci
	 * @param li
	 * @param typ
	 */
	protected ImageItem(final Geocache ci, final LogItem li, final TYPE typ) {
		geocache = ci;
		log = li;
		this.typ = typ;
	}

	public String toString() {
		return "[IMG " + typ + "] name=" + meno + ", IID=" + iid + ", desc="
				+ popis;
	}

	/**
	 * Clears every reference, including typ, so the item is unusable afterwards.
	 */
	public void dispose() {
		geocache = null;
		iid = null;
		log = null;
		meno = null;
		popis = null;
		typ = null;
	}

	public void setIid(String iid) {
		this.iid = iid;
	}

	public void setMeno(String meno) {
		this.meno = meno;
	}

	public void setPopis(String popis) {
		this.popis = popis;
	}

}
