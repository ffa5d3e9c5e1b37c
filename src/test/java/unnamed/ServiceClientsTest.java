/*
 * Checks the phone-service clients against services registered in this JVM, with no running
 * emulator. Promotion calls go through the shared PromotionManager singleton to PROMOTIONS, which
 * is registered once for the class. Each ItemListListener callback is recorded as one string, so a
 * test compares exact call lists. Appearance and account clients opened through open() are closed
 * after each test. Tests that register refusing services or change a setting put PROMOTIONS and
 * the setting back in finally blocks, so later tests find the same data. The last tests cover
 * version negotiation and how BebReader rejects malformed input.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import phone.AccountService;
import phone.AppearanceService;
import phone.PromotionService;
import phone.Service;

/**
 * The service clients against the phone's service stand-ins, over localmsg:// connections
 * (MicroEmulator's Connector opens them without a running emulator).
 */
public class ServiceClientsTest {
    private static final String BACKGROUND = "file:///C:/predefgallery/predefphotos/list_background.png";
    /**
     * Each line is a pipe-separated record. The categories none, one and many hold 0, 1 and 3
     * promotions, and settings 1 and 3 start as true and false.
     */
    private static final PromotionService PROMOTIONS = new PromotionService(
            "category|none|None|No promotions.\n"
            + "category|one|One|One promotion.\n"
            + "category|many|Many|Several promotions.\n"
            + "promotion|1|one|Maps|Find your way.|11\n"
            + "promotion|2|many|Snake|The classic game.|12\n"
            + "promotion|3|many|Bounce|Guide the ball.|13\n"
            + "promotion|4|many|Sudoku|Train your brain.|14\n"
            + "setting|1|Popups|true\n"
            + "setting|3|Debug|false\n");
    /**
     * One manager for every test. Its connection is shared, which is why clientsCannotOpen
     * disconnects it and re-registers PROMOTIONS before leaving.
     */
    private static final PromotionManager MANAGER = PromotionManager.getInstance();

    /**
     * Filled only by open(), and emptied by closing each client after every test. It is not
     * cleared, but each test gets a new instance.
     */
    private final List<LocalMessageClient> clients = new ArrayList<LocalMessageClient>();

    @BeforeClass
    public static void registerServices() {
        PROMOTIONS.register();
        new AppearanceService(BACKGROUND).register();
        // Fails the whole class early if the manager cannot reach the promotion service just
        // registered.
        assertTrue(MANAGER.isAvailable());
    }

    @After
    public void closeClients() {
        for (LocalMessageClient client : clients) {
            client.close();
        }
    }

    // --- promotions, through PromotionManager as the program joins them; each call waits for
    // the reply, so the listener has had it when the call returns

    @Test
    public void settingsReachTheListener() throws Exception {
        Recorder r = new Recorder();
        MANAGER.fetchSettings(r);
        // One call per setting, in the order the service data lists them.
        assertEquals(Arrays.asList("1 Popups=true", "3 Debug=false"), r.calls);
    }

    @Test
    public void categoriesReachTheListener() throws Exception {
        Recorder r = new Recorder();
        MANAGER.fetchCategories(r);
        assertEquals(Arrays.asList("menus none,one,many"), r.calls);
    }

    @Test
    public void promotionsOfCategoriesWithNoneOneAndSeveral() throws Exception {
        // A category with no promotions still produces one callback, with an empty array.
        assertEquals("items ", promotionsOf("none"));
        assertEquals("items 1|Maps|Find your way.|11", promotionsOf("one"));
        assertEquals("items 2|Snake|The classic game.|12; 3|Bounce|Guide the ball.|13; 4|Sudoku|Train your brain.|14",
                promotionsOf("many"));
    }

    @Test
    public void allPromotionsReachTheListener() throws Exception {
        Recorder r = new Recorder();
        MANAGER.fetchAllPromotions(r);
        assertEquals(Arrays.asList("items 1|Maps|Find your way.|11; 2|Snake|The classic game.|12; "
                + "3|Bounce|Guide the ball.|13; 4|Sudoku|Train your brain.|14"), r.calls);
    }

    @Test
    public void onePromotionIsSelectedOrNullWhenThereIsNone() throws Exception {
        Recorder r = new Recorder();
        MANAGER.fetchPromotion("3", r);
        MANAGER.fetchPromotion("99", r);
        // An unknown id still calls the listener, with null instead of an entry.
        assertEquals(Arrays.asList("selected 3|Bounce|Guide the ball.|13", "selected null"), r.calls);
    }

    @Test
    public void committedSettingIsWhatGetSettingsGives() throws Exception {
        try {
            MANAGER.commitSetting(3, "true");
            assertEquals("true", PROMOTIONS.getSetting(3));
            Recorder r = new Recorder();
            MANAGER.fetchSettings(r);
            assertEquals(Arrays.asList("1 Popups=true", "3 Debug=true"), r.calls);
        } finally {
            // Puts Debug back to false so that settingsReachTheListener gives the same result in
            // any order.
            MANAGER.commitSetting(3, "false");
        }
    }

    @Test
    public void shownPromotionIsRecordedByTheService() throws Exception {
        MANAGER.showPromotion(new ListEntry("2", "Snake", "The classic game.", 12));
        // singletonList works here because nothing else in the class shows a promotion through
        // PROMOTIONS.
        assertEquals(Collections.singletonList("2"), PROMOTIONS.getShown());
    }

    @Test
    public void aReplyHandledReleasesTheResponseWithoutError() throws Exception {
        // The event reply is built by hand with no matching request pending. The test passes as
        // long as onEvent throws nothing.
        RequestBuilder b = new RequestBuilder();
        b.beginStruct("event");
        b.addText("name", "CommitSetting");
        b.addString("status", "OK");
        b.endStruct();
        new PromotionClient().onEvent(b.toByteArray()); // as MessageQueue hands it on
    }

    @Test
    public void theOldestTrackedKeyIsRemovedOnceThenNull() {
        OrderedHashtable pending = new OrderedHashtable();
        pending.putTracked("1", "request", true);
        // The tracked key comes back once and is removed, so the second call finds the table
        // empty.
        assertEquals("1", pending.removeOldest());
        assertNull(pending.removeOldest());
    }

    // --- appearance

    @Test
    public void listViewBackgroundIsTheServicesUri() throws Exception {
        // The client returns the URI exactly as the service was given it.
        assertEquals(BACKGROUND, open(AppearanceClient.getInstance()).getListViewBackground());
    }

    @Test
    public void themeAndWallpaperChangesReachTheListener() throws Exception {
        // A fresh service is registered so that its send methods reach this client.
        AppearanceService service = new AppearanceService(BACKGROUND);
        service.register();
        AppearanceClient client = open(AppearanceClient.getInstance());
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        ThemeListener recorder = new ThemeListener() {
            public void onThemeChanged(String value) {
                calls.add("theme " + value);
            }

            public void onWallpaperChanged(String value) {
                calls.add("wallpaper " + value);
            }
        };
        client.addListener(recorder);
        service.sendThemeChanged("Dark");
        service.sendWallpaperChanged("file:///C:/sunset.png");
        // Events arrive on another thread, so the test polls for both calls before it checks their
        // order.
        awaitSize(calls, 2);
        assertEquals(Arrays.asList("theme Dark", "wallpaper file:///C:/sunset.png"), calls);

        // closed and opened again: events reach the listener added since
        client.close();
        client.open();
        client.addListener(recorder);
        service.sendThemeChanged("Light");
        awaitSize(calls, 3);
        assertEquals("theme Light", calls.get(2));
    }

    // --- Nokia account

    @Test
    public void accountNegotiatesTheVersionAndTakesTheSettings() throws Exception {
        // The two flags given to the account service come back as the marketing consent pair in
        // the next test.
        AccountService service = new AccountService(true, false);
        service.register();
        DecoderUtils account = open(DecoderUtils.open(null));
        // The client reports the API version it negotiated with the service, 2.1 here.
        assertEquals(2.1, DecoderUtils.getApiVersion(), 0);
        ServiceSettings settings = new ServiceSettings();
        settings.setConsumerKey("key");
        settings.setServiceId("OneConsent");
        settings.setNokiaAccountUi(false);
        account.applySettings(settings);
        // 2.1 adds first_time_use and token_deletion, but not yet require_username (2.2)
        Map<String, Object> expected = new LinkedHashMap<String, Object>();
        expected.put("consumer_key", "key");
        expected.put("service_id", "OneConsent");
        expected.put("nw_connection_ui", true);
        expected.put("nokia_account_ui", false);
        expected.put("first_time_use", false);
        expected.put("token_deletion", false);
        assertEquals(expected, service.getSettings());
    }

    @Test
    public void marketingConsentGivesTheFlagsOrTheErrorName() throws Exception {
        new AccountService(true, false).register();
        // The two service flags come back in order as the consent status.
        assertArrayEquals(new boolean[] {true, false}, open(DecoderUtils.open(null)).getMarketingConsentStatus());
        new AccountService("NoAccount").register();
        final DecoderUtils refused = open(DecoderUtils.open(null));
        // A service built with an error name makes the call throw ConfigException with that name
        // as its message.
        ConfigException e = assertThrows(ConfigException.class, () -> refused.getMarketingConsentStatus());
        assertEquals("NoAccount", e.getMessage());
    }

    @Test
    public void cancelAnswersOk() throws Exception {
        new AccountService(false, false).register();
        assertEquals(0, open(DecoderUtils.open(null)).cancel());
    }

    @Test
    public void signOutReasonsReachTheListenerAsCodes() throws Exception {
        AccountService service = new AccountService(false, false);
        service.register();
        final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
        open(DecoderUtils.open(reasonCode -> codes.add(reasonCode)));
        // Each reason becomes an integer code in the order sent: TokenDeleted 0, TokenExpired 1,
        // AccountRemoved 2.
        service.sendSignOut("TokenDeleted");
        service.sendSignOut("TokenExpired");
        service.sendSignOut("AccountRemoved");
        awaitSize(codes, 3);
        assertEquals(Arrays.asList(0, 1, 2), codes);
    }

    // --- version negotiation

    @Test
    public void negotiatorsGiveTheServicesVersionOrNull() throws Exception {
        // A raw connection, opened and closed through MessageConnections, so both negotiators
        // query the same service. That service answers 1.1.
        LocalMessageProtocolConnection c = MessageConnections.openConnection("localmsg://nokia.smartpromo");
        try {
            assertEquals("1.1", VersionNegotiator.negotiateVersion(c, "1.[0-1]"));
            // The pattern list covers 1.0 and 2.0 to 2.3 but not 1.1, so no version is agreed.
            assertNull(VersionNegotiator.negotiateVersion(c, "1.0,2.[0-3]"));
            // This negotiator takes a comma-separated list with spaces and picks 1.1 from it.
            assertEquals("1.1", CodecVersionNegotiator.negotiateVersion(c, "2.0, 1.1"));
            assertNull(CodecVersionNegotiator.negotiateVersion(c, "1.[2-9]"));
        } finally {
            MessageConnections.closeConnection(c);
        }
    }

    @Test
    public void clientsCannotOpenWhenTheServiceRefusesTheVersion() throws Exception {
        // The service declares version 9.0 and accepts no request, so opening an account client
        // fails.
        refusing("nokia.nokia-account").register();
        IOException e = assertThrows(IOException.class, () -> DecoderUtils.open(null));
        assertEquals("no supported protocol version found", e.getMessage());

        // Disconnecting forces isAvailable to reconnect, which makes it meet the refusing
        // promotion service.
        MANAGER.disconnect();
        try {
            refusing("nokia.smartpromo").register();
            assertFalse(MANAGER.isAvailable());
            assertThrows(IOException.class, () -> MANAGER.fetchSettings(new Recorder()));
        } finally {
            // Registering PROMOTIONS again restores the manager's service for the tests that
            // follow.
            PROMOTIONS.register();
            assertTrue(MANAGER.isAvailable());
        }
    }

    // --- BEB reading of malformed input

    @Test
    public void bebReaderRejectsMalformedInput() throws Exception {
        // a group end where none is open
        assertThrows(ParseException.class, () -> new BebReader(new byte[4]).next());
        // an empty struct
        RequestBuilder b = new RequestBuilder();
        b.beginStruct("event");
        b.endStruct();
        BebReader empty = new BebReader(b.toByteArray());
        // Consumes the event struct itself, so the next read meets its end with no member inside.
        empty.expectElement("event", 14);
        assertThrows(ParseException.class, () -> empty.next());
        // a value read as the wrong type
        b = new RequestBuilder();
        b.addString("status", "OK");
        b.addInt("id", 7);
        // The reader holds two values, a string then an int. Each is read with a getter of the
        // wrong type.
        BebReader values = new BebReader(b.toByteArray());
        BebElement status = values.next();
        assertThrows(ParseException.class, () -> status.getInt());
        assertThrows(ParseException.class, () -> status.getTextValue());
        assertThrows(ParseException.class, () -> values.next().getAsciiValue());
    }

    // --- helpers

    private static String promotionsOf(String category) throws IOException {
        Recorder r = new Recorder();
        // The category's title and description are left empty because only the id selects the
        // promotions.
        MANAGER.fetchPromotions(new Category(category, "", ""), r);
        assertEquals(1, r.calls.size());
        return r.calls.get(0);
    }

    private static Service refusing(String name) {
        // Declares version 9.0 and refuses every request by returning false.
        return new Service(name, "9.0") {
            protected boolean onRequest(Channel from, String request, Map<String, Object> fields) {
                return false;
            }
        };
    }

    /**
     * Returns the same client, so a test can open and use it in one expression while it still gets
     * closed.
     */
    private <T extends LocalMessageClient> T open(T client) {
        clients.add(client);
        return client;
    }

    private static void awaitSize(List<?> list, int size) throws InterruptedException {
        // Polls every 10 ms for up to 5 s. On timeout it fails with the calls received so far.
        long end = System.currentTimeMillis() + 5000;
        while (list.size() < size) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + size + " calls, got " + list);
            }
            Thread.sleep(10);
        }
    }

    private static String entry(ListEntry e) {
        // Joins id, title, description and image id with pipes, in the layout of the service data,
        // or gives "null" for a missing entry.
        return e == null ? "null" : e.getId() + "|" + e.getTitle() + "|" + e.getDescription() + "|" + e.getImageId();
    }

    /** Records what reaches an ItemListListener, one string a call. */
    private static final class Recorder implements ItemListListener {
        /**
         * Synchronized so that appends from the thread delivering replies and reads by the test
         * use one lock.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        public void onItemsLoaded(ListEntry[] items) {
            StringBuilder s = new StringBuilder("items ");
            for (int i = 0; i < items.length; i++) {
                // Entries are separated by "; ". An empty array leaves just "items ".
                s.append(i == 0 ? "" : "; ").append(entry(items[i]));
            }
            calls.add(s.toString());
        }

        public void onCategoriesLoaded(Category[] categories) {
            StringBuilder s = new StringBuilder("menus ");
            for (int i = 0; i < categories.length; i++) {
                s.append(i == 0 ? "" : ",").append(categories[i].getId());
            }
            calls.add(s.toString());
        }

        public void onSetting(int id, String title, String value) {
            calls.add(id + " " + title + "=" + value);
        }

        public void onItemSelected(ListEntry item) {
            calls.add("selected " + entry(item));
        }
    }
}
