package sk.selvanor.cacheprinter.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CharacterHelperTest {

    /**
     * The hexadecimal entity is expected to stay as written, while the decimal one beside it is
     * decoded.
     */
    @Test
    public void numberedEntitiesOfAPageDecodeWithoutThrowing() {
        // the exports' decoding: a dollar sign or a backslash
        assertEquals("Cena 5$, C:\\geo", CharacterHelper.convertHTMLEntities("Cena 5&#36;, C:&#92;geo"));
        // a cache page's name: a hexadecimal entity is not a decimal one
        assertEquals("Rock&#x27;n roll Š", CharacterHelper.convertHTMLNumberedEntities("Rock&#x27;n roll &#352;", true));
    }
}
