/*
 * Declares the callback that receives each geocache a parser has finished reading.
 */
package sk.selvanor.cacheprinter.input;

import sk.selvanor.cacheprinter.items.Geocache;

public interface GeocachesListener {
	void geocache(Geocache geocache);
}
