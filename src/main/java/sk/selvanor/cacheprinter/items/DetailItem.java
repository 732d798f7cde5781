/*
 * Holds one image source and caption for a geocache and renders them as an HTML img tag or, when
 * there is no image, as bracketed text; its type and id come from the base name of the image file.
 */
package sk.selvanor.cacheprinter.items;

import sk.selvanor.cacheprinter.items.cached.CachableItem;

public class DetailItem implements CachableItem {

	private Geocache geocache;
	private String src;
	private String title;

	public Geocache getGeocache() {
		return geocache;
	}

	public String getPopis() {
		return title;
	}

	public String getImgSrc() {
		return src;
	}

	public String getId() {
		return getTyp();
	}

	public void setPopis(String popis) {
		this.title = popis;
	}

	public void setImgSrc(String imgSrc) {
		this.src = imgSrc;
	}

	public String getTyp() {
		// Example: ".../attributes/dogs-yes.gif" gives "dogs-yes"; a src with no slash, or no dot
		// after the last slash, gives "-error-". src must be non-null.
		int slashIdx = src.lastIndexOf("/");
		int dotIdx = src.indexOf(".", slashIdx + 1);

		if (slashIdx >= 0 && dotIdx > slashIdx) {
			return src.substring(slashIdx + 1, dotIdx);
		} else {
			return "-error-";
		}
	}

	public boolean isBlank() {
		return "attribute-blank".equals(getTyp());
	}

	/**
	 * creates empty detail (no text, no image)
	 * @param cacheItem
	 */
	public DetailItem(Geocache cacheItem) {
		this.geocache = cacheItem;
	}

	public DetailItem(Geocache cacheItem, String src, String popis) {
		this.geocache = cacheItem;
		this.src = src;
		this.title = popis;
	}

	public String getHtmlOutput(boolean img) {
		// The text form is used when img is false or when src is null or empty.
		if (img && getImgSrc() != null && getImgSrc().length() > 0) {
			return "<img src='" + getImgSrc() + "' alt='[" + getPopis()
					+ "]' title='" + getPopis()
					+ "' vspace='5' hspace='1' /> ";
		} else {
			// Text fallback replaces spaces with &nbsp; so the bracketed label is not wrapped
			// across lines.
			return "[" + getPopis().replaceAll(" ", "&nbsp;") + "] ";
		}
	}

	public String getHtmlOutput() {
		return getHtmlOutput(true);
	}

	public void dispose() {
		geocache = null;
		src = null;
		title = null;
	}

	@Override
	public String toString() {
		return "[DetailItem: src=" + src + ", title=" + title + "]";
	}

}
