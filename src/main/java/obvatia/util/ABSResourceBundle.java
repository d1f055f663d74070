/*
 * Wraps a ResourceBundle found by base name for the default locale; a missing bundle or key throws
 * MissingResourceException.
 */
package obvatia.util;

import java.util.ResourceBundle;

/** The client's texts, read from a resource bundle. */
public class ABSResourceBundle {
    private final ResourceBundle bundle;

    private ABSResourceBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public static ABSResourceBundle getBundle(String name) {
        return new ABSResourceBundle(ResourceBundle.getBundle(name));
    }

    public String getString(String key) {
        return this.bundle.getString(key);
    }
}
