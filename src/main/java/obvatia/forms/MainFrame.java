/*
 * Creates one shared main window on first request; the synchronized getter keeps concurrent first
 * calls from making two.
 */
package obvatia.forms;

import javax.swing.JFrame;

/** The client's main window, created once; it owns the dialogs that are given no other owner. */
public class MainFrame extends JFrame {
    private static MainFrame instance;

    public static synchronized MainFrame getInstance() {
        if (instance == null) {
            instance = new MainFrame();
        }

        return instance;
    }
}
