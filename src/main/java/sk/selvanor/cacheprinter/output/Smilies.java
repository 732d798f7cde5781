/*
 * Turns HTML smiley image tags in text back into their character forms, such as :), using a fixed
 * table of image paths and characters. Each table entry compiles its own regex once, and
 * smiliesToChars runs every entry over the text in table order. loadSmilies prints table entries
 * from a saved HTML page, and main shows the conversion on a sample.
 */
package sk.selvanor.cacheprinter.output;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Zoznam smajlikov
 * 
 */
public class Smilies {

    /**
     * One table entry: an image path, a display name and the characters that replace a matching
     * img tag.
     */
    public static class Smilie
    {
        private String img;
        private String name;
        private String chars;
        private Pattern pattern;

        public Smilie(String img, String name, String chars) {
            this.img = img;
            this.name = name;
            this.chars = chars;
            // The image path is pasted into the regex unquoted, so its dots match any character.
            // The lazy parts stay inside one tag and let the src value carry a host prefix, as in
            // the sample in main.
            this.pattern = Pattern.compile("<img src[^>]*?=[^>]*?['\"][^>]*?" +
                    img + "[^>]*?['\"][^>]*?>");
        }

        /**
         * Replaces every matching tag in txt; with chars ":)" a matching tag becomes ":)", or
         * "[:)]" with inBrackets. chars is used as a replaceAll replacement, so it must not
         * contain $ or a backslash.
         */
        public String smilieToChars(final String txt, boolean inBrackets) {
            return pattern.matcher(txt).replaceAll(inBrackets ? "[" + chars +
                    "]" : chars );
        }
    }

    /**
     * Zoznam Smaliesov
     */
    public static final Smilie[] smilies = {
    new Smilie("images/icons/icon_smile.gif", "smile", ":)"),
    new Smilie("images/icons/icon_smile_big.gif", "big smile", ":D"),
    new Smilie("images/icons/icon_smile_cool.gif", "cool", "8D"),
    new Smilie("images/icons/icon_smile_blush.gif", "blush", ":I"),
    new Smilie("images/icons/icon_smile_tongue.gif", "tongue", ":P"),
    new Smilie("images/icons/icon_smile_evil.gif", "evil", "}:)"),
    new Smilie("images/icons/icon_smile_wink.gif", "wink", ";)"),
    new Smilie("images/icons/icon_smile_clown.gif", "clown", ":o)"),
    new Smilie("images/icons/icon_smile_blackeye.gif", "black eye", "B)"),
    new Smilie("images/icons/icon_smile_8ball.gif", "eightball", "8"),
    new Smilie("images/icons/icon_smile_sad.gif", "frown", ":("),
    new Smilie("images/icons/icon_smile_shy.gif", "shy", "8)"),
    new Smilie("images/icons/icon_smile_shock.gif", "shocked", ":O"),
    new Smilie("images/icons/icon_smile_angry.gif", "angry", ":(!"),
    new Smilie("images/icons/icon_smile_dead.gif", "dead", "xx("),
    new Smilie("images/icons/icon_smile_sleepy.gif", "sleepy", "|)"),
    new Smilie("images/icons/icon_smile_kisses.gif", "kisses", ":X"),
    new Smilie("images/icons/icon_smile_approve.gif", "approve", "^"),
    new Smilie("images/icons/icon_smile_dissapprove.gif", "disapprove", "V"),
    new Smilie("images/icons/icon_smile_question.gif", "question", "?")
    };

    /**
     * Konvertuje vrati retazec ktory je text obsahujúci smajliky, vo
     * vnutri ktorych bude vlozene ich textova reprezentacia
     */
    public static String smiliesToChars(String text, boolean inBrackets)
    {
        // Each entry works on the previous entry's output; the inserted characters contain no img
        // tag, so later entries cannot match them.
        for(Smilie smilie : smilies) {
            text = smilie.smilieToChars(text, inBrackets);
        }
        return text;
    }

    /**
     * Zo zoznamu smajlikov v ulozenej stranke
     * vygeneruje zoznam smajlikov pouziteelny v tomto programe
     * @throws IOException
     */
    private static void loadSmilies() throws IOException
    {
        BufferedReader br = new BufferedReader(
                new FileReader("draft/smilies.html"));
        String line;
        StringBuffer pageB = new StringBuffer();
        // Lines are joined without separators, so the regex sees the page as one string.
        while ((line = br.readLine()) != null)
        {
            pageB.append(line);
        }
        // Group 1 is the src path from images/ up to the closing double quote, group 2 is the text
        // of the first font element, and group 3 is the text inside square brackets in the next
        // font element.
        final Pattern PAT_SMILIES = Pattern.compile("<tr>.*?<img.*?" +
                "src=.*?/(images/.*?)\".*?<font.*?>(.*?)</font>.*?<font.*?>\\[(.*?)\\]</font>.*?</tr>",
                Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        Matcher m = PAT_SMILIES.matcher(pageB);
        while(m.find()) {
            // Each matched row prints one ready-to-paste entry in the same form as the smilies
            // array.
            System.out.println("\tnew Smilie(\""+ m.group(1) +
                    "\", \""+ m.group(2) +"\", \""+ m.group(3) +"\"),");
        }
    }

    public static void main(String[] args) throws Exception
    {
        // Both smiley tags here use an absolute URL in single quotes, and the icon_smile pattern
        // still matches them, so the printout shows :) in both places.
        String text="Zuzka sa ako jedna z mala pri pohlade na stavenisko potesila - konecne stavaju v Bratislave poriadny plavecky bazen!.<img src='http://www.geocaching.com/images/icons/icon_smile.gif' border=0 align=middle><br>TFTC. No Trade.Takze piatok-sviatok, vecer a tu sa usilovne pracuje :). Zaujimave zistenie, uvidime, co bude dalej...<br>Vdaka za skrysu <img src='http://www.geocaching.com/images/icons/icon_smile.gif' border=0 align=middle>.<br>In: magicka spona";
        System.out.println(smiliesToChars(text, false));
    }
}
