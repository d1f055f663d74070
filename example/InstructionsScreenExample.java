/*
 * Builds one customer from the command line and creates the instructions screen for the named
 * scanning screen with no owner. It prints whether that customer has own instructions there, then
 * hands the customer to the screen so it can show them.
 */
import obvatia.bl.applicationaccess.DTODialogInfo;
import obvatia.bl.customer.Customer;
import obvatia.forms.MainFrame;
import obvatia.swing.InstructionsScreenDialog;

import java.awt.Frame;

/**
 * Opens the instructions screen for one customer, as the client does.
 * Arguments: screen, customer id, customer number, customer name, and "manual" for manual display.
 */
public class InstructionsScreenExample {
    public static void main(String[] args) {
        // Needs at least four arguments; an id that is not a whole number throws
        // NumberFormatException.
        Customer customer = new Customer(Long.parseLong(args[1]), args[2], args[3]);
        InstructionsScreenDialog dialog = InstructionsScreenDialog.createInstructionsScreen(new DTODialogInfo(), (Frame) null, true, args[0]);
        System.out.println("Own instructions on " + args[0] + ": " + dialog.isUserInfo(customer));
        // The fifth argument is optional, and the length check lets a four-argument call run.
        if (args.length > 4 && "manual".equals(args[4])) {
            dialog.setManualDisplayInfo(true);
        }

        // The screen is modal: this returns when it is closed, or at once when it stays hidden.
        dialog.setCustomer(customer);
        // With its last window gone, the event thread ends, and with it the program.
        MainFrame.getInstance().dispose();
    }
}
