package sk.selvanor.cacheprinter.util;

/**
 * Cancellation flag polled by long-running work. Once set it is never cleared.
 */
public class Cancelabler {

    /**
     * This field is not volatile, so a cancel from another thread has no visibility guarantee.
     */
    private boolean cancelled = false;

    public boolean isCanceled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

}
