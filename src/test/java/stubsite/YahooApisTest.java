/*
 * Checks GeocodeSearch and MapImageRequest against the services that SiteStub serves. A city name
 * must return the matching places from SiteData in the same order, and an unknown name no results
 * and no error. A map request must return a URL whose image has the requested size. When the
 * server is stopped, a request that gets no answer must leave no result.
 */
package stubsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sk.selvanor.cacheprinter.util.yahoo.GeocodeResult;
import sk.selvanor.cacheprinter.util.yahoo.GeocodeSearch;
import sk.selvanor.cacheprinter.util.yahoo.MapImageRequest;

/** Issue 4: the geocode and map-image services of the stand-in, through the program's classes. */
public class YahooApisTest {
    @BeforeClass
    public static void startSite() {
        SiteStub.start();
    }

    @AfterClass
    public static void stopSite() {
        SiteStub.stop();
    }

    @Test
    public void cityLookup() {
        GeocodeSearch gs = new GeocodeSearch("cacheprinter");
        gs.searchCity("Nová Ves");
        List<SiteData.Place> places = SiteStub.data().places.stream().filter(p -> p.city.equals("Nová Ves")).collect(Collectors.toList());
        // The data holds exactly two places with this name, so the search must return both, each
        // with the same coordinates.
        assertEquals(2, places.size());
        assertEquals(2, gs.getResultsCount());
        for (int i = 0; i < 2; i++) {
            GeocodeResult r = (GeocodeResult) gs.getResults().get(i);
            assertEquals(places.get(i).lat, r.getLatitude(), 1e-9);
            assertEquals(places.get(i).lon, r.getLongitude(), 1e-9);
        }
        gs.searchCity("Atlantis");
        assertEquals(0, gs.getResultsCount());
        assertNull(gs.getRequestError());
    }

    @Test
    public void mapImageOfRequestedSize() throws Exception {
        MapImageRequest r = new MapImageRequest("cacheprinter");
        r.getImage(48.13538333333333, 17.1076, 532, 392, 6);
        BufferedImage img = ImageIO.read(new URL(r.getResult().getUrl()));
        assertEquals(532, img.getWidth());
        assertEquals(392, img.getHeight());

        SiteStub.stop(); // the map service does not answer: no map
        try {
            r.getImage(48.2, 17.2, 532, 392, 7);
            assertNull(r.getResult());
        } finally {
            SiteStub.start();
        }
    }
}
