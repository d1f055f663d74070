/*
 * Shared colours; the tests expect a customer's own instructions in NEW_YELLOW_COLOR.
 */
package obvatia.util;

import java.awt.Color;

public final class ABSStyleProperties {
    // Yellow and white text both read on the blue.
    public static final Color NEW_YELLOW_COLOR = new Color(255, 221, 0);
    public static final Color freshBlue = new Color(0, 94, 184);

    private ABSStyleProperties() {
    }
}
