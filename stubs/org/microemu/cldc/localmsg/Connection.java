/*
 * Stand-in glue for MicroEmulator, written for this project: its
 * javax.microedition.io.Connector opens "localmsg://<service>" URLs through this class.
 * It connects them to the phone's service stand-ins in package phone, in the same
 * process. A service is there when a test has registered it or, for a run, when its
 * system property is set: nokia.smartpromo.data (the promotion data file) or
 * nokia.appearance.background (the background image URI). Otherwise opening fails.
 */
package org.microemu.cldc.localmsg;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;

import phone.AppearanceService;
import phone.PromotionService;
import phone.Service;

@SuppressWarnings("deprecation") // MicroEmulator still opens schemes through ClosedConnection
public class Connection implements org.microemu.cldc.ClosedConnection {
    private static final String SCHEME = "localmsg://";

    public javax.microedition.io.Connection open(String name) throws IOException {
        String serviceName = name.substring(SCHEME.length());
        Service service;
        synchronized (Connection.class) {
            service = Service.lookup(serviceName);
            if (service == null) {
                service = fromProperty(serviceName);
                if (service != null) {
                    service.register();
                }
            }
        }
        if (service == null) {
            throw new ConnectionNotFoundException("no such service: " + serviceName);
        }
        return service.connect();
    }

    // The service a run sets up through a system property, or null.
    private static Service fromProperty(String serviceName) throws IOException {
        if (serviceName.equals("nokia.smartpromo")) {
            String file = System.getProperty("nokia.smartpromo.data");
            return file == null ? null : PromotionService.load(file);
        }
        if (serviceName.equals("nokia.appearance")) {
            String uri = System.getProperty("nokia.appearance.background");
            return uri == null ? null : new AppearanceService(uri);
        }
        return null;
    }
}
