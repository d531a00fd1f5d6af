/*
 * Tests the main screen under Robolectric: the four category tiles and the screens they open, the
 * bundled card list, the cards update over HTTP, the contact and VIP menu items, and the rate
 * prompt. A local HttpServer on a free loopback port serves a version line and a cards XML file,
 * and startMain points the activity at it before creation. The shared card list, paid flag and
 * owned purchases are reset before each test, and the server is stopped after. viewWithText is
 * reused by other tests to press dialog buttons by label.
 */
package com.galleto.arenaassistant;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.galleto.arenaassistant.domain.Card;
import com.galleto.arenaassistant.util.IabHelper;
import com.sun.net.httpserver.HttpServer;
import com.tjeannin.apprate.AppRate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private HttpServer server;

    @Before
    public void resetAppState() {
        MyProperties.getInstance().mAllCards = new java.util.ArrayList<Card>();
        MyProperties.getInstance().isPaid = false;
        IabHelper.clearOwnedForTest();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /** Starts MainActivity as the launcher does, its cards update pointed at this machine. */
    static MainActivity startMain(String cardsInfoUrl) throws Exception {
        // Makes AsyncTask work run inline on the calling thread, so the card update has finished
        // when setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The URL field is set through reflection on the instance get() has already built, before
        // setup() runs onCreate.
        java.lang.reflect.Field url = MainActivity.class.getDeclaredField("cardsInfoAPIRequestURL");
        url.setAccessible(true);
        url.set(controller.get(), cardsInfoUrl);
        return controller.setup().get();
    }

    /** Starts it with an empty version list: no cards update. */
    static MainActivity startMain() throws Exception {
        return startMain("file:///dev/null");
    }

    /** Finds a view showing the given text in a dialog or a view tree. */
    static View viewWithText(View view, String text) {
        // Depth-first: a match on this view wins, then the children in order; the first hit is
        // returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Null when no view in the tree shows exactly that text.
        return null;
    }

    @Test
    public void mainScreenShowsTilesOpensTheirScreensAndLoadsBundledCards() throws Exception {
        MainActivity activity = startMain();
        GridView grid = (GridView) activity.findViewById(R.id.categoryGridViewMainPage);
        String[] titles = {"New Arena", "Arena Records", "Online Videos", "Basic Guide"};
        Class<?>[] screens = {SelectHeroActivity.class, ArenaRecordsActivity.class, OnlineVideosActivity.class, BasicGuideActivity.class};
        // Four tiles, in the order of the titles and screens arrays.
        assertEquals(4, grid.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) grid.getChildAt(i)).getText().toString());
            grid.performItemClick(grid.getChildAt(i), i, i);
            // Each tile tap must have started its screen; getNextStartedActivity consumes it, so
            // the next iteration sees only its own.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        List<Card> cards = MyProperties.getInstance().mAllCards;
        // With no update the list holds the 30 bundled cards; entry 7 is checked field by field.
        assertEquals(30, cards.size());
        assertEquals("Frost Shard", cards.get(7).name);
        assertEquals("Mage", cards.get(7).classification);
        assertEquals("3", cards.get(7).mana);
    }

    private static final String SERVED_CARDS = "<Cards><Card><id>X1</id><name>Served One</name><mana>4</mana><classification>Neutral</classification></Card>"
            + "<Card><id>X2</id><name>Served Two</name><mana>2</mana><classification>Mage</classification></Card></Cards>";

    private String serveCardsUpdate(Object version) throws Exception {
        return serveCardsUpdate(version, SERVED_CARDS);
    }

    private String serveCardsUpdate(Object version, String cardsXml) throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build the URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The version body is the version, a |, then the cards URL on the same server.
        respond("/version", version + "|" + base + "/cards.xml");
        respond("/cards.xml", cardsXml);
        server.start();
        // The activity is pointed at the version path and reaches the cards file through that
        // body.
        return base + "/version";
    }

    private void respond(String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so multi-byte text is
            // sent whole.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @Test
    public void newerCardsVersionReplacesTheCards() throws Exception {
        // Version 8 replaces the bundled list with the two served cards, in file order.
        startMain(serveCardsUpdate(8));
        List<Card> cards = MyProperties.getInstance().mAllCards;
        assertEquals(2, cards.size());
        assertEquals("Served One", cards.get(0).name);
        assertEquals("Mage", cards.get(1).classification);
    }

    @Test
    public void sameCardsVersionKeepsTheBundledCards() throws Exception {
        // Version 7 leaves the 30 bundled cards in place.
        startMain(serveCardsUpdate(7));
        assertEquals(30, MyProperties.getInstance().mAllCards.size());
    }

    @Test
    public void versionFileWithByteOrderMarkStillUpdates() throws Exception {
        // A leading byte order mark before 8 must not stop the update.
        startMain(serveCardsUpdate("\uFEFF8"));
        assertEquals(2, MyProperties.getInstance().mAllCards.size());
    }

    @Test
    public void truncatedCardsDownloadKeepsTheBundledCards() throws Exception {
        // Only the first 60 characters of the XML are served; the broken file leaves the bundled
        // cards.
        startMain(serveCardsUpdate(8, SERVED_CARDS.substring(0, 60)));
        assertEquals(30, MyProperties.getInstance().mAllCards.size());
    }

    @Test
    public void contactUsOpensEmailChooserWithSubject() throws Exception {
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.action_contact_us);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Contact opens a chooser wrapping a mailto SENDTO intent with the subject from resources.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getScheme());
        assertEquals("contact@mail.example", email.getData().getSchemeSpecificPart());
        assertEquals(activity.getString(R.string.email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void becomeVipUnpaidLeavesUserUnpaid() throws Exception {
        MainActivity activity = startMain();
        Menu menu = StartApp.optionsMenu(activity);
        assertTrue(menu.findItem(R.id.action_become_vip).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_become_vip);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(viewWithText(dialog.getWindow().getDecorView(), activity.getString(R.string.upgrade_to_vip_title)));
        // No item is owned in the billing helper, so the purchase from the dialog's button fails.
        viewWithText(dialog.getWindow().getDecorView(), "Upgrade To VIP").performClick();

        assertFalse(MyProperties.getInstance().isPaid);
        assertTrue(menu.findItem(R.id.action_become_vip).isVisible());
    }

    @Test
    public void ownedVipItemHidesBecomeVipAfterStart() throws Exception {
        // Marking the item owned before start makes startup set the paid flag and hide the VIP
        // item.
        IabHelper.ownForTest("noads");
        MainActivity activity = startMain();
        assertTrue(MyProperties.getInstance().isPaid);
        assertFalse(StartApp.optionsMenu(activity).findItem(R.id.action_become_vip).isVisible());
    }

    @Test
    public void ratePromptShowsOnSecondLaunchAfterThreeDays() throws Exception {
        MainActivity first = startMain();
        // No prompt appears on the first launch.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        SharedPreferences prefs = first.getSharedPreferences(AppRate.PREFS_NAME, 0);
        // Moves the recorded first launch back 3 days plus one second, 3 * 24 * 3600 * 1000 =
        // 259,200,000 ms, so the second launch is past the wait.
        prefs.edit().putLong(AppRate.KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - 1000).commit();
        startMain();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Would you be kind giving us positive review?", shadowOf(prompt).getMessage().toString());
    }
}
