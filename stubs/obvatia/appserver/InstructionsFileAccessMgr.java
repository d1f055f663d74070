package obvatia.appserver;

import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.customer.Customer;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for the application server, which can't be had here. It answers the instructions screen's
 * questions from the instructions file named by the system property appserver.instructions (default
 * stubs/instructions.properties), read at each call so that an edit shows at once.
 */
public class InstructionsFileAccessMgr implements ApplicationAccessMgr {
    @Override
    public HashMap<Long, ArrayList<String>> getInstructionsPerScreen(Customer customer, String screen) throws IOException {
        Properties file = this.read();
        ArrayList<String> instructions = new ArrayList<>();
        for (String text : this.numbered(file, screen + "." + customer.getID() + ".user.")) {
            instructions.add("1" + text);
        }
        for (String text : this.numbered(file, screen + ".general.")) {
            instructions.add("0" + text);
        }

        HashMap<Long, ArrayList<String>> perCustomer = new HashMap<>();
        if (!instructions.isEmpty()) {
            perCustomer.put(customer.getID(), instructions);
        }
        return perCustomer;
    }

    @Override
    public boolean hasUserInstructionsDefinedForDialog(long customerId, String screen) throws IOException {
        return !this.numbered(this.read(), screen + "." + customerId + ".user.").isEmpty();
    }

    @Override
    public boolean isAutomaticUserDisplay(Customer customer, String screen) throws IOException {
        return this.flag(customer, screen, "autoUser");
    }

    @Override
    public boolean isAutomaticGeneralDisplay(Customer customer, String screen) throws IOException {
        return this.flag(customer, screen, "autoGeneral");
    }

    private boolean flag(Customer customer, String screen, String name) throws IOException {
        // A null customer has no flags set.
        return customer != null && Boolean.parseBoolean(this.read().getProperty(screen + "." + customer.getID() + "." + name));
    }

    /** The values of the keys made of the prefix and a number, in the numbers' order. */
    private List<String> numbered(Properties file, String prefix) {
        TreeMap<Integer, String> byNumber = new TreeMap<>();
        for (String key : file.stringPropertyNames()) {
            if (key.startsWith(prefix) && key.substring(prefix.length()).matches("\\d+")) {
                byNumber.put(Integer.valueOf(key.substring(prefix.length())), file.getProperty(key));
            }
        }
        return new ArrayList<>(byNumber.values());
    }

    private Properties read() throws IOException {
        Properties file = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("appserver.instructions", "stubs/instructions.properties")))) {
            file.load(reader);
        }
        return file;
    }
}
