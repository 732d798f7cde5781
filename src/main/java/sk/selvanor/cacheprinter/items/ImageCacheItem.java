/*
 * Image of TYPE.CACHE bound to a geocache with no log; the longer constructor also sets the id,
 * name and description.
 */
package sk.selvanor.cacheprinter.items;

public class ImageCacheItem extends ImageItem {

    public ImageCacheItem(final Geocache ci) {
        super(ci, null, ImageItem.TYPE.CACHE);
    }

    public ImageCacheItem(final Geocache ci, final String iid, final String meno, final String popis) {
        this(ci);
        this.iid = iid;
        this.meno = meno;
        this.popis = popis;
    }

}
