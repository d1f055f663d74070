/*
 * Serves as the instructions screen's title, which the tests read for the customer's number and
 * name.
 */
package obvatia.swing;

import java.awt.Color;

import javax.swing.JLabel;

/** A label in white text on the background that is set on it. */
public class JABSFaddingLabel extends JLabel {
    public JABSFaddingLabel() {
        // Opaque, so the background set on it is painted.
        this.setOpaque(true);
        this.setForeground(Color.white);
    }
}
