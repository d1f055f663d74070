/*
 * A single shared proxy that hands out the application access manager, found through Java's
 * ServiceLoader on first request and then cached.
 */
package obvatia.proxy;

import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.DTODialogInfo;

import java.util.ServiceLoader;

/** The client's one way to the application server. */
public class ProxyAppServer {
    private static final ProxyAppServer INSTANCE = new ProxyAppServer();
    /**
     * Null until the first successful lookup, and read and written only inside the synchronized
     * getter.
     */
    private ApplicationAccessMgr applicationAccessMgr;

    public static ProxyAppServer getInstance() {
        return INSTANCE;
    }

    public synchronized ApplicationAccessMgr getApplicationAccessMgr(DTODialogInfo dialogInfo) {
        // The server's manager is found once, through its service registration, and kept.
        if (this.applicationAccessMgr == null) {
            // Takes the first registered provider. With none, the IllegalStateException reaches
            // the caller and nothing is cached, so the next call looks again.
            this.applicationAccessMgr = ServiceLoader.load(ApplicationAccessMgr.class).findFirst()
                    .orElseThrow(() -> new IllegalStateException("No application server is registered"));
        }

        return this.applicationAccessMgr;
    }
}
