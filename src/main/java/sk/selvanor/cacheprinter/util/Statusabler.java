/*
 * Declares one method, tick(), taking and returning nothing.
 */
package sk.selvanor.cacheprinter.util;

public interface Statusabler {

    public abstract void tick();
    
}
