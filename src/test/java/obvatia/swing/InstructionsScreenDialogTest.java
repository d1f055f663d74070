/*
 * Tests the instructions screen end to end, building dialogs through createInstructionsScreen,
 * which reach the server through ProxyAppServer and the access manager that reads the instructions
 * file. Before each test a new file in a temporary folder is written and named in the
 * appserver.instructions property; write replaces its content mid-test, so later calls get new
 * answers. Every test body runs on the event thread, every dialog opened is kept in opened and
 * disposed afterwards, and helpers read the pane's text, its colours and its painted pixels.
 */
package obvatia.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.applicationaccess.DTODialogInfo;
import obvatia.bl.customer.Customer;
import obvatia.forms.MainFrame;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.util.ABSStyleProperties;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

/** The screen as createInstructionsScreen makes it, asking the real proxy and the server's stand-in. */
class InstructionsScreenDialogTest {
    /**
     * ACME has own InScan instructions and both InScan flags, BOLT has own InScan instructions but
     * no InScan flag, and CRANE has only a Sorting autoUser flag and no instructions.
     */
    private static final Customer ACME = new Customer(1001L, "C-1001", "ACME Ltd");
    private static final Customer BOLT = new Customer(1002L, "C-1002", "Bolt");
    private static final Customer CRANE = new Customer(1003L, "C-1003", "Crane");

    /** Each test runs on the event thread, as the client calls the screen; a resize repaints there too. */
    @RegisterExtension
    static final InvocationInterceptor ON_EVENT_THREAD = new InvocationInterceptor() {
        @Override
        public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context, ExtensionContext extension) throws Throwable {
            // A one-element array carries a failure out of the lambda, which can capture only
            // effectively final locals; rethrowing it lets JUnit report it as this test's failure.
            Throwable[] failure = new Throwable[1];
            // Blocks the JUnit thread until the body has finished on the event thread.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    invocation.proceed();
                } catch (Throwable t) {
                    failure[0] = t;
                }
            });
            if (failure[0] != null) {
                throw failure[0];
            }
        }
    };

    /**
     * JUnit gives each test a new folder, so one test's file never reaches the next.
     */
    @TempDir
    Path dir;
    private Path file;
    private final List<InstructionsScreenDialog> opened = new ArrayList<>();

    @BeforeEach
    void instructions() throws Exception {
        this.file = this.dir.resolve("instructions.properties");
        // Set before any dialog exists, so every server call of this test reads this file and not
        // the default one.
        System.setProperty("appserver.instructions", this.file.toString());
        // Keys are screen.id.user.N for own instructions, screen.general.N for general ones, and
        // screen.id.autoUser or autoGeneral for the flags; ACME on InScan thus gets Fragile, Keep
        // upright, then Check the seal.
        this.write("InScan.general.1=Check the seal",
                "InScan.1001.user.1=Fragile", "InScan.1001.user.2=Keep upright",
                "InScan.1001.autoUser=true", "InScan.1001.autoGeneral=true",
                "InScan.1002.user.1=Call the depot",
                "OutScan.general.1=Check the label",
                "OutScan.1001.user.1=Before noon", "OutScan.1001.autoUser=true",
                "OutScan.1002.user.1=Ring twice", "OutScan.1002.autoGeneral=true",
                "Sorting.1001.user.1=Lane 4", "Sorting.1001.autoUser=true",
                "Sorting.1002.user.1=Lane 5", "Sorting.1003.autoUser=true");
    }

    @AfterEach
    void close() {
        // Disposes every dialog made, the child of the first test included, so windows don't pile
        // up between tests.
        this.opened.forEach(InstructionsScreenDialog::dispose);
    }

    @Test
    void opensHiddenWithItsTitleTextAndOk() {
        // Built with a null Frame, so the owner check below expects MainFrame.
        InstructionsScreenDialog screen = this.open("InScan");
        assertFalse(screen.isVisible());
        assertSame(MainFrame.getInstance(), screen.getOwner());
        assertEquals("Instructions", screen.getTitle());
        assertEquals("Instructions", screen.titleFaddingLabel.getText());
        assertTrue(SwingUtilities.isDescendingFrom(screen.txtInstructions, screen));
        assertTrue(SwingUtilities.isDescendingFrom(screen.btnOk, screen));
        assertEquals("OK", screen.btnOk.getText());

        // The factory with a Dialog owner keeps that dialog as owner.
        InstructionsScreenDialog child = InstructionsScreenDialog.createInstructionsScreen(new DTODialogInfo(), screen, "InScan");
        this.opened.add(child);
        assertSame(screen, child.getOwner());
    }

    @Test
    void showsOwnInstructionsInYellowAndGeneralOnesInWhite() throws Exception {
        InstructionsScreenDialog screen = this.open("InScan");
        // Both of ACME's InScan flags are set, so the screen shows without a manual request.
        screen.setCustomer(ACME);
        assertTrue(screen.isVisible());
        assertEquals("C-1001 ACME Ltd", screen.titleFaddingLabel.getText());
        // (?s) lets the dot cross line breaks; own entries come first in key-number order, with
        // "__" between entries and the general one last.
        assertTrue(text(screen).matches("(?s)Fragile.*__.*Keep upright.*__.*Check the seal"), text(screen));
        assertEquals(ABSStyleProperties.NEW_YELLOW_COLOR, colourOf(screen, "Keep upright"));
        assertEquals(Color.white, colourOf(screen, "Check the seal"));
        // Checks the yellow reaches the rendered pixels, not only the document attributes.
        assertTrue(paints(screen, ABSStyleProperties.NEW_YELLOW_COLOR));
    }

    @Test
    void manualDisplayShowsEveryInstruction() throws Exception {
        InstructionsScreenDialog screen = this.open("InScan");
        // BOLT has no InScan flag, so manual display alone brings both his own and the general
        // instruction.
        screen.setManualDisplayInfo(true);
        screen.setCustomer(BOLT);
        assertTrue(screen.isVisible());
        assertTrue(text(screen).matches("(?s)Call the depot.*__.*Check the seal"), text(screen));
    }

    @Test
    void onlyTheKindsWhoseFlagIsSetShow() throws Exception {
        // On OutScan ACME has only autoUser, so only his own entry shows, while BOLT has only
        // autoGeneral, so only the general one shows.
        InstructionsScreenDialog screen = this.open("OutScan");
        screen.setCustomer(ACME);
        assertTrue(text(screen).contains("Before noon"));
        assertFalse(text(screen).contains("Check the label"));
        screen.setCustomer(BOLT);
        assertTrue(text(screen).contains("Check the label"));
        assertFalse(text(screen).contains("Ring twice"));
    }

    @Test
    void staysHidden() {
        InstructionsScreenDialog screen = this.open("InScan");
        // A null customer, an id with no entries, BOLT without flags and ACME called with false
        // must all leave it hidden.
        screen.setCustomer(null);
        screen.setCustomer(new Customer(0L, "C-0", "Nobody"));
        // no flag set and no manual display
        screen.setCustomer(BOLT);
        screen.setCustomer(ACME, false);
        assertFalse(screen.isVisible());

        // a flag, but no instructions
        InstructionsScreenDialog sorting = this.open("Sorting");
        // CRANE has the Sorting flag but no Sorting instructions, so there is nothing to show.
        sorting.setCustomer(CRANE);
        assertFalse(sorting.isVisible());
    }

    @Test
    void keepsEachAnswerAboutOwnInstructions() throws Exception {
        InstructionsScreenDialog screen = this.open("Sorting");
        // ACME has a Sorting entry and CRANE none; the check takes a Customer or a bare id.
        assertTrue(screen.isUserInfo(ACME));
        assertFalse(screen.isUserInfo(CRANE));
        assertFalse(screen.isUserInfo(0L));

        // With the file gone, 1001 keeps its earlier true and 1002 gets false, and that false
        // stays even after the file gives 1002 an entry.
        Files.delete(this.file);
        assertTrue(screen.isUserInfo(1001L));
        assertFalse(screen.isUserInfo(1002L));
        this.write("Sorting.1002.user.1=Lane 5");
        assertFalse(screen.isUserInfo(BOLT));
    }

    @Test
    void closesOnOkOrEscapeAndGivesTheScanFieldBack() throws Exception {
        InstructionsScreenDialog screen = this.open("Sorting");
        // Locked as during a scan, so closing must make it both editable and enabled again.
        JIDCodeFieldNew field = new JIDCodeFieldNew();
        field.setEditable(false);
        field.setEnabled(false);
        screen.setCodeFieldForScan(field);
        screen.setCustomer(ACME);
        assertTrue(screen.isVisible());
        screen.btnOk.doClick();
        // OK disposes the dialog, not just hides it.
        assertFalse(screen.isDisplayable());
        assertTrue(field.isEditable() && field.isEnabled());

        this.write("Sorting.1001.user.1=Lane 6", "Sorting.1001.autoUser=true");
        // The disposed dialog shows again and reads the rewritten file, so Lane 6 appears.
        screen.setCustomer(ACME);
        assertTrue(text(screen).contains("Lane 6"));
        // Swing takes a release only after the press of the same key.
        for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED}) {
            // A press then release of Escape on the south panel must close it as OK does.
            screen.southPanel.dispatchEvent(new KeyEvent(screen.southPanel, id, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
        }
        assertFalse(screen.isDisplayable());
    }

    @Test
    void inScanKeepsEachCustomersListAndOtherScreensOnlyTheLast() throws Exception {
        // ACME's InScan flag is set but he has no InScan entry, so the first answer is empty;
        // Sorting sees ACME and then BOLT.
        this.write("InScan.1001.autoUser=true", "Sorting.1001.user.1=Lane 4", "Sorting.1001.autoUser=true");
        InstructionsScreenDialog inScan = this.open("InScan");
        InstructionsScreenDialog sorting = this.open("Sorting");
        inScan.setCustomer(ACME);
        sorting.setCustomer(ACME);
        sorting.setCustomer(BOLT);

        // an empty answer is asked again, and a customer in between drops the last one's list
        this.write("InScan.1001.user.1=Fragile", "InScan.1001.autoUser=true", "Sorting.1001.user.1=Lane 6", "Sorting.1001.autoUser=true");
        // The kept answer was empty, so InScan asks again and Fragile appears.
        inScan.setCustomer(ACME);
        assertTrue(text(inScan).contains("Fragile"));
        // BOLT came between, so Sorting no longer holds ACME's list and fetches Lane 6.
        sorting.setCustomer(ACME);
        assertTrue(text(sorting).contains("Lane 6"));

        this.write("InScan.1001.user.1=Glass", "InScan.1001.autoUser=true");
        inScan.setCustomer(BOLT);
        // InScan kept ACME's non-empty list, so Fragile stays although the file now says Glass.
        inScan.setCustomer(ACME);
        assertTrue(text(inScan).contains("Fragile"));
    }

    @Test
    @Timeout(30)
    void aFailingServerShowsAnErrorAndNoInstructions() throws Exception {
        InstructionsScreenDialog screen = this.open("Sorting");
        // Every server call now fails: at least one error, the screen hidden and the pane empty.
        Files.delete(this.file);
        assertTrue(this.closingErrors(() -> screen.setCustomer(ACME)) > 0);
        assertFalse(screen.isVisible());
        assertEquals("", text(screen));

        // The lookup of a second customer fails, and the server is back for the flags and the next call.
        this.write("Sorting.1001.user.1=Lane 4", "Sorting.1001.autoUser=true");
        InstructionsScreenDialog second = this.open("Sorting");
        second.setCustomer(ACME);
        Files.delete(this.file);
        // Only the first error comes with the file gone; the closer rewrites it before closing, so
        // the flag calls after it get answers.
        this.closingErrors(() -> second.setCustomer(BOLT), "Sorting.1002.user.1=Lane 5", "Sorting.1002.autoUser=true");
        assertFalse(second.isVisible());
        second.setCustomer(BOLT);
        // A failed lookup is not kept, so asking again for BOLT brings Lane 5.
        assertTrue(text(second).contains("Lane 5"), text(second));
    }

    /** Makes the call, and before closing each error dialog writes the lines given, if any. */
    private int closingErrors(Runnable call, String... serverBack) {
        // One element, so the timer's lambda can count.
        int[] errors = new int[1];
        // Each error dialog is modal: its event loop runs this timer, which closes it so the call goes on.
        Timer closer = new Timer(50, tick -> {
            for (Window window : Window.getWindows()) {
                // isShowing skips dialogs already disposed, and the title matches
                // ExceptionHandler's.
                if (window.isShowing() && window instanceof JDialog && "Error".equals(((JDialog) window).getTitle())) {
                    if (serverBack.length > 0) {
                        // Written before dispose, so the blocked call resumes with the server
                        // answering.
                        this.write(serverBack);
                    }
                    window.dispose();
                    errors[0]++;
                }
            }
        });
        closer.start();
        call.run();
        // Stopped once the call returns, so it closes no later dialog.
        closer.stop();
        return errors[0];
    }

    private InstructionsScreenDialog open(String screen) {
        InstructionsScreenDialog dialog = InstructionsScreenDialog.createInstructionsScreen(new DTODialogInfo(), (Frame) null, screen);
        this.opened.add(dialog);
        return dialog;
    }

    private void write(String... lines) {
        try {
            // Replaces the whole file, one line per argument; the unchecked wrapper lets the
            // timer's lambda call it.
            Files.write(this.file, Arrays.asList(lines));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String text(InstructionsScreenDialog screen) throws BadLocationException {
        // The whole document, separators included.
        return screen.txtInstructions.getDocument().getText(0, screen.txtInstructions.getDocument().getLength());
    }

    private static boolean paints(InstructionsScreenDialog screen, Color colour) {
        // Needs a laid-out pane: a zero width or height makes BufferedImage throw.
        BufferedImage image = new BufferedImage(screen.txtInstructions.getWidth(), screen.txtInstructions.getHeight(), BufferedImage.TYPE_INT_RGB);
        screen.txtInstructions.paint(image.getGraphics());
        // Any single exact match is enough, so edge pixels blended by antialiasing don't matter.
        return Arrays.stream(image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth())).anyMatch(rgb -> rgb == colour.getRGB());
    }

    private static Color colourOf(InstructionsScreenDialog screen, String instruction) throws BadLocationException {
        StyledDocument doc = screen.txtInstructions.getStyledDocument();
        // Reads the character run at the entry's first character; with no foreground set,
        // getForeground gives black.
        return StyleConstants.getForeground(doc.getCharacterElement(text(screen).indexOf(instruction)).getAttributes());
    }
}
