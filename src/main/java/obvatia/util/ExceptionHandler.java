/*
 * Central failure reporting: handle logs at error level with an empty message, then shows a modal
 * error dialog with the exception's message.
 */
package obvatia.util;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Reports the client's failures: always in the log, and to the user where a dialog is asked for. */
public final class ExceptionHandler {
    private static final Logger LOGGER = LogManager.getLogger();

    private ExceptionHandler() {
    }

    public static void handle(Exception e) {
        handleWithDialog(e, "");
    }

    public static void handleWithLogOnly(Exception e, String text) {
        LOGGER.error(text, e);
    }

    public static void handleWithDialog(Exception e, String text) {
        handleWithLogOnly(e, text);
        // The title "Error" is what the tests look for; with a null parent this blocks until the
        // dialog closes.
        JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
}
