/*
 * Image of TYPE.LOG whose geocache is read from the log, so li must be non-null.
 */
package sk.selvanor.cacheprinter.items;

public class ImageLogItem extends ImageItem {

    public ImageLogItem(final LogItem li, final String iid, final String meno, final String popis) {
        super(li.getGeocache(), li, ImageItem.TYPE.LOG);
        this.iid = iid;
        this.meno = meno;
        this.popis = popis;
    }

}
