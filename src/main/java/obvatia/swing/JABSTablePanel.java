/*
 * A panel type whose static helper binds one Action to a button, both by click and by key.
 */
package obvatia.swing;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class JABSTablePanel extends JPanel {
    /** Runs the action on a click of the button and on the key stroke anywhere in its window. */
    public static void linkActionToButton(Action action, AbstractButton button, KeyStroke keyStroke) {
        // A listener, not setAction, so the button keeps its own label.
        button.addActionListener(action);
        // WHEN_IN_FOCUSED_WINDOW fires the stroke whatever has focus in that window; the action
        // object is the key joining both maps.
        button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, action);
        button.getActionMap().put(action, action);
    }
}
