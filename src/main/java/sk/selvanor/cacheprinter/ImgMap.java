/*
 * Two-way map between image names and texts, filled by the subclass's load(). The base constructor
 * calls load() before any subclass field initializers have run.
 */
package sk.selvanor.cacheprinter;

import java.util.HashMap;
import java.util.Map;

public abstract class ImgMap {
    Map<String, String> imgToText = new HashMap<String, String>();
    Map<String, String> textToImg = new HashMap<String, String>();

    protected abstract void load();

    public ImgMap() {
        load();
    }

    /**
     * A repeated key overwrites the earlier entry in that direction only.
     */
    protected void put(String img, String text) {
        imgToText.put(img, text);
        textToImg.put(text, img);
    }

    public String getText(String img) {
        return imgToText.get(img);
    }

    public String getImg(String text) {
        return textToImg.get(text);
    }
}
