package sk.selvanor.cacheprinter.util;

/**
 * Cancellation flag polled by long-running work. Once set it is never cleared.
 */
public class Cancelabler {

    /**
     * Volatile: the cancel comes from another thread than the one that polls it.
     */
    private volatile boolean cancelled = false;

    public boolean isCanceled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

}
