/*
 * Declares what the instructions screen asks the server: a customer's instructions on a screen,
 * whether the customer has own ones, and two flags. Every method may throw, so callers must handle
 * a failed answer.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.customer.Customer;

import java.util.ArrayList;
import java.util.HashMap;

/** The application server's answers about the handling instructions of a scanning screen. */
public interface ApplicationAccessMgr {
    /** Maps the customer's id to its instructions, each led by "1" (its own) or another mark (general). */
    HashMap<Long, ArrayList<String>> getInstructionsPerScreen(Customer customer, String screen) throws Exception;

    boolean hasUserInstructionsDefinedForDialog(long customerId, String screen) throws Exception;

    /**
     * Per the tests, this flag lets own instructions show unasked, and the next one does the same
     * for general ones.
     */
    boolean isAutomaticUserDisplay(Customer customer, String screen) throws Exception;

    boolean isAutomaticGeneralDisplay(Customer customer, String screen) throws Exception;
}
