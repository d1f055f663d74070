/*
 * Constant holder; MESSAGE_FONT is the logical Dialog font, bold, 16 point.
 */
package obvatia.scan;

import java.awt.Font;

public final class ABSScanSettings {
    public static final Font MESSAGE_FONT = new Font(Font.DIALOG, Font.BOLD, 16);

    private ABSScanSettings() {
    }
}
