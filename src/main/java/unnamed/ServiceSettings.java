package unnamed;

import com.nokia.mid.s40.codec.DataEncoder;

public class ServiceSettings {
    private String consumerKey;
    private String consumerSecret;
    private String serviceId;
    private String provisioningId;
    /**
     * Both UIs are shown unless turned off. The remaining flags default to false.
     */
    private boolean nwConnectionUi = true;
    private boolean nokiaAccountUi = true;
    private boolean firstTimeUse = false;
    private boolean tokenDeletion = false;
    private boolean requireUsername;

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    /**
     * Sets the service identifier.
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Controls the display of the network connection UI.
     *
     * @param nwConnectionUi
     */
    public void setNwConnectionUi(boolean nwConnectionUi) {
        this.nwConnectionUi = nwConnectionUi;
    }

    /**
     * Controls the display of the Nokia account UI.
     *
     * @param nokiaAccountUi
     */
    public void setNokiaAccountUi(boolean nokiaAccountUi) {
        this.nokiaAccountUi = nokiaAccountUi;
    }

    /**
     * Writes the values that have been set to the encoder.
     * Some parameters are written only for newer service API versions.
     *
     * @param e
     */
    public void writeTo(DataEncoder e) {
        // String values are written only when set, while the boolean flags are always written.
        if (consumerKey != null) {
            e.put(10, "consumer_key", consumerKey);
        }
        if (consumerSecret != null) {
            e.put(10, "consumer_secret", consumerSecret);
        }
        if (serviceId != null) {
            e.put(10, "service_id", serviceId);
        }
        if (provisioningId != null) {
            e.put(10, "provisioning_id", provisioningId);
        }
        e.put(0, "nw_connection_ui", nwConnectionUi);
        e.put(0, "nokia_account_ui", nokiaAccountUi);

        // Both checks are strictly greater than. At 2.0 neither extra set is written. At 2.1
        // first_time_use and token_deletion are added, and at 2.2 require_username too.
        if (DecoderUtils.getApiVersion() > 2.0) {
            e.put(0, "first_time_use", firstTimeUse);
            e.put(0, "token_deletion", tokenDeletion);
        }
        if (DecoderUtils.getApiVersion() > 2.1) {
            e.put(0, "require_username", requireUsername);
        }
    }
}
