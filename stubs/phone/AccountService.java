/*
 * Stand-in for the phone's Nokia account service (localmsg://nokia.nokia-account,
 * version 2.1), written for this project. A plain stand-in, no sign-in: answers
 * InitializeInterface (keeps the settings it was sent), Cancel and
 * GetMarketingConsentStatus (with the consent flags it is given, or with the error
 * it is given as the status), and sends SignOutNotify when a test asks. Every answer
 * repeats the request's trans_id and then gives a status. Only tests register it.
 */
package phone;

import com.nokia.mid.s40.codec.DataEncoder;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountService extends Service {
    private final String consentError;
    private final boolean email;
    private final boolean mobile;
    private Map<String, Object> settings;

    /** A service that answers the marketing consent with these flags. */
    public AccountService(boolean email, boolean mobile) {
        super("nokia.nokia-account", "2.1");
        this.consentError = null;
        this.email = email;
        this.mobile = mobile;
    }

    /** A service that answers the marketing consent with this error status, e.g. "NoAccount". */
    public AccountService(String consentError) {
        super("nokia.nokia-account", "2.1");
        this.consentError = consentError;
        this.email = false;
        this.mobile = false;
    }

    /** The settings of the last InitializeInterface, or null before one. */
    public synchronized Map<String, Object> getSettings() {
        return settings == null ? null : new LinkedHashMap<String, Object>(settings);
    }

    /** Sends event{name "SignOutNotify", reason} to every open connection. */
    public void sendSignOut(String reason) {
        DataEncoder e = message("SignOutNotify");
        e.put(10, "reason", reason);
        broadcast(e);
    }

    @SuppressWarnings("unchecked")
    protected boolean onRequest(Channel from, String request, Map<String, Object> fields) {
        DataEncoder e = answer(request, fields);
        if (request.equals("InitializeInterface")) {
            Object s = fields.get("settings");
            if (s instanceof Map) {
                settings = (Map<String, Object>) s;
                e.put(10, "status", "OK");
            } else {
                e.put(10, "status", "InvalidParam");
            }
        } else if (request.equals("Cancel")) {
            e.put(10, "status", "OK");
        } else if (request.equals("GetMarketingConsentStatus")) {
            Object serviceId = fields.get("service_id");
            if (!(serviceId instanceof String) || ((String) serviceId).length() == 0) {
                e.put(10, "status", "InvalidParam");
            } else if (consentError != null) {
                e.put(10, "status", consentError);
            } else {
                e.put(10, "status", "OK");
                e.putStart(15, "consent");
                e.put(0, "email", email);
                e.put(0, "mobile", mobile);
                e.putEnd(15, "consent");
            }
        } else {
            return false;
        }
        send(from, e);
        return true;
    }
}
