/*
 * A plain JButton with the fixed label OK.
 */
package obvatia.swing.button;

import javax.swing.JButton;

public class JABSOKButton extends JButton {
    // What the flag selects is not known from its callers; every variant reads OK.
    public JABSOKButton(boolean variant) {
        super("OK");
    }
}
