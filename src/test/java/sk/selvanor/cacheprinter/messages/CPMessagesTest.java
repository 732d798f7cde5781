/*
 * Checks that the cs, en and sk menu languages each resolve every key of the English texts. It
 * also checks that switching to an unknown code fails and leaves the current texts in place.
 */
package sk.selvanor.cacheprinter.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.PropertyResourceBundle;

import org.junit.After;
import org.junit.Test;

public class CPMessagesTest {

    /**
     * The chosen language is global state, so English is restored after each test.
     */
    @After
    public void backToEnglish() {
        CPMessages.switchLanguage("en");
    }

    @Test
    public void everyLanguageOfTheMenuHasEveryEnglishKey() {
        PropertyResourceBundle en = CPMessages.loadTexts("en", false, false);
        for (String lang : new String[] { "cs", "en", "sk" }) {
            assertTrue(lang, CPMessages.switchLanguage(lang));
            for (String key : Collections.list(en.getKeys()))
                assertFalse(lang + " " + key, CPMessages.getString(key).startsWith("!"));
        }
        // The loop leaves sk active, and its date format is "dd.MM.yyyy".
        assertEquals("dd.MM.yyyy", CPMessages.getString("DATE_FORMAT"));
        assertFalse(CPMessages.switchLanguage("xx"));
        // After the failed switch to "xx", the same texts still answer.
        assertEquals("dd.MM.yyyy", CPMessages.getString("DATE_FORMAT"));
    }
}
