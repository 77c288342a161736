/*
 * Drives the real activities under Robolectric against a local HTTP server on port 18090 and a
 * billing client that pays only after payNextPurchase. The server is made once and kept in a
 * static field, so its upgrades and messages records grow across tests; tests note a size before
 * acting and read from there. Each test clears the user and ads statics and builds a new
 * MainActivity, which also replaces the connection and billing manager. Server calls run on
 * background threads, so tests poll with waitFor.
 */
package org.valtatix.sdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.paphus.virtualdreamfriend.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.valtatix.sdk.activity.graphic.BrowseGraphicActivity;
import org.valtatix.sdk.activity.inappbilling.BillingManager;
import org.valtatix.sdk.activity.inappbilling.CustomAvatarActivity;
import org.valtatix.sdk.activity.inappbilling.UpgradeActivity;

import server.WebServer;

/** The app started as its launcher does, against the stand-in server (src/test/resources/server). */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Lazily created once and shared by every test, so only one server ever binds the port.
     */
    static WebServer server;
    MainActivity main;

    @Before
    public void startApp() throws Exception {
        if (server == null) {
            server = new WebServer(new File("src/test/resources/server"), 18090);
        }
        // These statics outlive activities, so a user signed in by an earlier test would otherwise
        // carry over.
        MainActivity.user = null;
        MainActivity.showAds = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until done holds, while the server calls run in the background. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds. Each round runs the main looper so that
        // onPostExecute callbacks and activity starts get processed, and the final assert fails
        // the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static LoginActivity signIn(String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userText)).setText("alice");
        ((EditText) login.findViewById(R.id.passwordText)).setText(password);
        // Counting toasts first lets the wait also end on a refusal, which shows a toast but keeps
        // the screen open.
        int toasts = ShadowToast.shownToastCount();
        // login never reads its View argument, so null is passed.
        login.login(null);
        waitFor(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return login;
    }

    static CustomAvatarActivity avatarScreen() {
        return Robolectric.buildActivity(CustomAvatarActivity.class).setup().get();
    }

    static String started(Activity activity) {
        // Pops the next started intent, so a second call sees the one after it; with nothing
        // started it throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static List<Purchase> owned(String type) {
        List<Purchase> owned = new ArrayList<>();
        // The stub calls back before returning, so the list is already filled here.
        MainActivity.billingManager.billingClient.queryPurchasesAsync(type, (result, list) -> owned.addAll(list));
        return owned;
    }

    @Test
    public void startsWithBillingReadyAndOpensTheAvatarScreen() {
        assertSame(main, MainActivity.current);
        assertTrue(MainActivity.billingManager.isReady());
        ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(CustomAvatarActivity.class.getName(), started(main));
    }

    /** A refusal reaches the action's exception and is shown; nobody is signed in. */
    @Test
    public void signInChecksThePassword() throws Exception {
        // The server refuses 'wrong' and accepts 'secret' for alice.
        assertFalse(signIn("wrong").isFinishing());
        assertEquals("Invalid password", ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.user);
        assertTrue(signIn("secret").isFinishing());
        assertEquals("alice", MainActivity.user.user);
    }

    @Test
    public void submitWithNobodySignedInLeadsToTheLoginScreen() {
        CustomAvatarActivity avatar = avatarScreen();
        avatar.submit(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(avatar.getString(R.string.signInFirst), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The dialog delivers button clicks through a posted message, so the looper must run
        // before the start is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), started(avatar));
    }

    @Test
    public void nextAndBackSwitchPagesThenBackLeaves() {
        CustomAvatarActivity avatar = avatarScreen();
        View page1 = avatar.findViewById(R.id.page1);
        View submit = avatar.findViewById(R.id.submitButton);
        avatar.findViewById(R.id.nextButton).performClick();
        assertEquals(View.GONE, page1.getVisibility());
        assertEquals(View.VISIBLE, submit.getVisibility());
        // On page two, back returns to page one instead of closing.
        avatar.backButton(null);
        assertEquals(View.VISIBLE, page1.getVisibility());
        assertEquals(View.GONE, submit.getVisibility());
        assertFalse(avatar.isFinishing());
        avatar.backButton(null);
        assertTrue(avatar.isFinishing());

        // With no main screen alive, the avatar screen closes itself while being created.
        MainActivity.current = null;
        assertTrue(avatarScreen().isFinishing());
    }

    @Test
    public void pickedGraphicFillsThePart() throws Exception {
        CustomAvatarActivity avatar = avatarScreen();
        avatar.btnFace(null);
        waitFor(() -> shadowOf(avatar).peekNextStartedActivityForResult() != null);
        var browsing = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(1, browsing.requestCode);

        // Built from the recorded intent; it shows the static list the action left.
        BrowseGraphicActivity browse = Robolectric.buildActivity(BrowseGraphicActivity.class, browsing.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) browse.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getCount());
        // The second row (position 1) is the graphic named Smile.
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(browse).getResultCode());

        shadowOf(avatar).receiveResult(browsing.intent, Activity.RESULT_OK, null);
        assertEquals("Smile", ((EditText) avatar.findViewById(R.id.txtFace)).getText().toString());
        ImageView image = avatar.findViewById(R.id.imgFace);
        // The image comes from a second background download, hence the second wait.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void avatarIsBoughtAndRequestedOnlyWhenPaid() throws Exception {
        signIn("secret");
        Object signedIn = MainActivity.user;
        CustomAvatarActivity avatar = avatarScreen();
        int[] fields = {R.id.txtFace, R.id.txtEyeColor, R.id.txtHairColor, R.id.txtHairStyle, R.id.txtBody,
                R.id.txtPose, R.id.txtTop, R.id.txtBottom, R.id.txtShoes, R.id.txtAccessories,
                R.id.modelText, R.id.emailText, R.id.commentsText};
        for (int field : fields) {
            ((EditText) avatar.findViewById(field)).setText("value" + field);
        }
        int upgrades = server.upgrades.size();
        // Unpaid, the billing flow ends cancelled, so no upgrade reaches the server.
        avatar.submit(null);
        assertEquals(upgrades, server.upgrades.size());

        // The flag clears once used, so each paid submit needs its own call.
        BillingClient.payNextPurchase();
        avatar.submit(null);
        waitFor(() -> server.messages.getOrDefault("admin", List.of()).size() > 0);
        Map<String, String> upgrade = server.upgrades.get(upgrades);
        assertTrue(upgrade.get("orderId").startsWith("GPA.") && !upgrade.get("token").isEmpty());
        // The server receives UPGRADE_SECRET + 5, 7320, and subscription false for this one-off
        // product.
        assertEquals("virtualdreamfriend.avatar GooglePlay Avatar false " + (UpgradeActivity.UPGRADE_SECRET + 5),
                upgrade.get("sku") + " " + upgrade.get("type") + " " + upgrade.get("userType") + " "
                        + upgrade.get("subscription") + " " + upgrade.get("secret"));
        // The avatar purchase was consumed, so it can be bought again.
        assertTrue(owned(BillingClient.SkuType.INAPP).isEmpty());
        assertEquals("Thank you for upgrading", ShadowToast.getTextOfLatestToast());
        assertNotSame(signedIn, MainActivity.user);

        Map<String, String> message = server.messages.get("admin").get(0);
        assertEquals("Avatar Request - " + MainActivity.prefix, message.get("subject"));
        for (int field : fields) {
            // Each field value ends with a newline in the message body.
            assertTrue(message.get("message").contains("value" + field + "\n"));
        }
        BillingClient.payNextPurchase();
        avatar.submit(null);
        waitFor(() -> server.messages.get("admin").size() > 1);
        assertTrue(server.messages.get("admin").get(1).get("message").contains("model: value" + R.id.modelText));
    }

    @Test
    public void subscriptionIsAcknowledgedAndInTheHistory() throws Exception {
        signIn("secret");
        BillingManager billing = MainActivity.billingManager;
        billing.loadSubscriptions();
        // The client offers every SKU asked for, so three is the manager's subscription list.
        assertEquals(3, billing.getSubscriptions().size());
        int upgrades = server.upgrades.size();
        BillingClient.payNextPurchase();
        // Index 1 is the gold subscription; the upgrade is done when the user type becomes Gold.
        billing.upgrade(billing.getSubscriptions().get(1), "Gold");
        waitFor(() -> "Gold".equals(MainActivity.user.type));
        Map<String, String> upgrade = server.upgrades.get(upgrades);
        assertEquals("virtualdreamfriend.sub.gold true 1", upgrade.get("sku") + " "
                + upgrade.get("subscription") + " " + upgrade.get("months"));
        assertTrue(owned(BillingClient.SkuType.SUBS).get(0).isAcknowledged());
        assertFalse(MainActivity.showAds);

        // checkAsync prints to standard output, which is captured and restored before asserting,
        // so a failure leaves output intact.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        billing.checkAsync();
        System.setOut(out);
        assertTrue(printed.toString().matches("PAYMENT: virtualdreamfriend.sub.gold : \\d+\n"));
    }

    @Test
    public void pendingAndFailedPurchasesAreShown() throws Exception {
        BillingManager billing = MainActivity.billingManager;
        // In Play Billing's PurchaseState constants, 2 is pending and 0 unspecified.
        billing.handlePurchase(new Purchase("{purchaseState: 2, productId: virtualdreamfriend.avatar}", ""));
        assertEquals("Transaction Pending...", ShadowToast.getTextOfLatestToast());
        billing.handlePurchase(new Purchase("{purchaseState: 0, productId: virtualdreamfriend.avatar}", ""));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("There was a problem with your purchase"));
        billing.loadProducts();
        // upgrade returns the launch result, OK even though the unpaid flow ends cancelled.
        assertEquals(BillingClient.BillingResponseCode.OK, billing.upgrade(billing.getProducts().get(0), "Avatar"));
    }
}
