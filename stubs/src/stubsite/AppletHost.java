package stubsite;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import sk.selvanor.cacheprinter.CachePrinter;

/**
 * Stand-in for an applet host (no browser plug-in runs applets on Java 17): shows CachePrinter in
 * a window, calls init(), and destroy() when the window closes. Started by "stubs/run applet".
 */
public final class AppletHost {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            CachePrinter applet = new CachePrinter();
            JFrame frame = new JFrame("CachePrinter applet");
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    applet.destroy();
                }
            });
            frame.add(applet);
            // Unlike a browser's applet host, start() and stop() are never called.
            applet.init();
            frame.setSize(1000, 700);
            frame.setVisible(true);
        });
    }
}
