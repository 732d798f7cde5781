package sk.selvanor.cacheprinter.util;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a background thread, then finished() on the event thread, also after a
 * cancel. Each worker has its own Cancelabler.
 */
public abstract class SwingWorker {

    private final Cancelabler cancelabler = new Cancelabler();

    public abstract Object construct();

    public void finished() {
    }

    public void start() {
        new Thread(new Runnable() {
            public void run() {
                // The finally block makes finished() run even when construct() throws. The value
                // construct() returns is dropped.
                try {
                    construct();
                } finally {
                    // finished() is queued on the event thread, so it may touch Swing components.
                    // It runs after construct() has returned or thrown.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            finished();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * This only sets the flag and never interrupts the thread, so construct() has to poll
     * isCancelled() itself.
     */
    public void cancel() {
        cancelabler.cancel();
    }

    public boolean isCancelled() {
        return cancelabler.isCanceled();
    }

    public Cancelabler getCancelabler() {
        return cancelabler;
    }
}
