/*
 * Drives the third-party payment popup through WindowManager: the gateway grid, a gateway's
 * package grid, the web frame it loads, and closing it. Before each test, the SDK is installed,
 * user 10001 logs in, a delegate records the through-cargo reported when a purchase flow ends, and
 * OrderContext is reset and given cargo-9. The current PopupWindow is read from WindowManager's
 * private static field, and its views are found by resource id. Server paths are taken down
 * through servers.down to test the fallback icon and the failed-load alert.
 */
package com.obterex.sdk.payment.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.SdkTestBase;
import com.obterex.sdk.payment.thirdparty.util.OrderContext;
import com.obterex.sdk.payment.thirdparty.util.Package;
import com.obterex.sdk.payment.thirdparty.views.WindowManager;
import com.obterex.sdk.unity3d.ObterexSdkWrapper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ThirdpartyPaymentTest extends SdkTestBase {
    /** The theme's default gateway icon is blue. */
    private static final int DEFAULT_ICON_COLOR = 0xFF1E88E5;
    /**
     * A one-slot array so the anonymous delegate can store what the tests read; null means nothing
     * has been reported.
     */
    private final String[] finished = new String[1];

    @Before
    public void openGateways() throws Exception {
        install(GAME_KEY);
        ObterexSdkWrapper.logUserLogin("10001");
        ObterexThirdpartyHelper.getInstance().setDelegate(new ObterexThirdpartyHelper.Delegate() {
            @Override
            public void onPurchaseFinished(String throughCargo) {
                finished[0] = throughCargo;
            }
        });
        // Resetting clears order state from an earlier test before the cargo is set.
        OrderContext.getInstance().reset();
        OrderContext.getInstance().setThroughCargo("cargo-9");
    }

    private static PopupWindow window() throws Exception {
        // currentWindow is private and static, so it is read with getStatic; after pause it is
        // null, as one test checks.
        return (PopupWindow) getStatic(WindowManager.class, "currentWindow");
    }

    private static GridView grid(int id) throws Exception {
        return (GridView) window().getContentView().findViewById(id);
    }

    private void showGateways() throws Exception {
        WindowManager.getInstance().showGateway();
        // Polls until the gateway grid exists and holds two gateways. Lookups throw while the
        // window isn't there yet, and that counts as not ready.
        await(() -> {
            try {
                return grid(R.id.fp__payment_gateways_listview).getCount() == 2;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The colour an icon of the gateway grid shows, in a new item of that gateway. */
    private static int iconColor(int position) throws Exception {
        GridView gateways = grid(R.id.fp__payment_gateways_listview);
        // A new view is requested with no view to reuse, so the icon is bound fresh for that
        // position.
        ImageView icon = (ImageView) gateways.getAdapter().getView(position, null, gateways).findViewById(R.id.fp__payment_item_icon);
        int[] color = new int[1];
        // The image loader hands on its answers after a short delay: the main looper's time passes.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            color[0] = ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0);
            return color[0] != DEFAULT_ICON_COLOR;
        }, 2000);
        return color[0];
    }

    private static Uri webframeUrl() throws Exception {
        WebView webView = (WebView) window().getContentView().findViewById(R.id.webView);
        // The URL last loaded into the web view is parsed so its path and query can be checked.
        return Uri.parse(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void gatewayPackageWebframeAndClose() throws Exception {
        showGateways();
        TextView notice = (TextView) window().getContentView().findViewById(R.id.fp__payment_env_textview);
        // The notice text names the app id and the logged-in user id.
        assertTrue(notice.getText().toString().contains("AppID:example-web-pay, UserID:10001"));

        GridView gateways = grid(R.id.fp__payment_gateways_listview);
        // Clicking gateway 0 shows its package grid, which has three packages.
        gateways.performItemClick(null, 0, 0);
        GridView packages = grid(R.id.fp__payment_packages_listview);
        assertEquals(View.VISIBLE, packages.getVisibility());
        assertEquals(3, packages.getCount());
        Package fiveHundred = (Package) packages.getItemAtPosition(1);
        // The discount and savings fields are strings. The first package shows no discount.
        assertEquals("20", fiveHundred.getDiscount());
        assertEquals("1.5", ((Package) packages.getItemAtPosition(2)).getSavings());
        assertEquals(Package.DiscountStatus.DISABLED, ((Package) packages.getItemAtPosition(0)).getShowDiscountStatus());

        // The back button returns to the gateway grid.
        window().getContentView().findViewById(R.id.fp__payment_back_button).performClick();
        assertEquals(View.VISIBLE, gateways.getVisibility());
        gateways.performItemClick(null, 0, 0);
        // The package at position 1 has package_id 2 and product gems.500, and both appear in the
        // web frame URL.
        packages.performItemClick(null, 1, 1);

        Uri url = webframeUrl();
        assertEquals("/thirdparty/pay", url.getPath());
        assertEquals("example-web-pay", url.getQueryParameter("appid"));
        assertEquals("10001", url.getQueryParameter("uid"));
        assertEquals("11", url.getQueryParameter("channel"));
        assertEquals("cargo-9", url.getQueryParameter("through_cargo"));
        assertEquals("2", url.getQueryParameter("package_id"));
        assertEquals("gems.500", url.getQueryParameter("product_id"));

        // Closing reports the purchase's end to the delegate with the order's cargo.
        window().getContentView().findViewById(R.id.fp__payment_close_button).performClick();
        assertEquals("cargo-9", finished[0]);
        // The end is reported once: pausing afterwards reports nothing more.
        finished[0] = null;
        ObterexSdk.onPause(activity);
        assertNull(finished[0]);
    }

    @Test
    public void gatewayGridShowsEachLogoOrTheDefaultIcon() throws Exception {
        // With the logo path down, gateway 1 keeps the default icon.
        servers.down.add("/thirdparty/logo/");
        try {
            showGateways();
            assertEquals(DEFAULT_ICON_COLOR, iconColor(1));
        } finally {
            servers.down.clear();
        }
        // The card gateway's logo of the servers stand-in is orange.
        assertEquals(0xFFFB8C00, iconColor(0));
    }

    @Test
    public void gatewayWithoutPackagesOpensTheWebframeAtOnceAndPauseClosesIt() throws Exception {
        showGateways();
        // Gateway 1 has no packages, so clicking it opens the web frame at once, and the URL has
        // no package_id.
        grid(R.id.fp__payment_gateways_listview).performItemClick(null, 1, 1);
        TextView title = (TextView) window().getContentView().findViewById(R.id.textView_webtitle);
        assertEquals("Wallet - Obterex Payment", title.getText().toString());
        assertNull(webframeUrl().getQueryParameter("package_id"));

        // Pausing closes the web frame, reports the end to the delegate and clears the current
        // window.
        ObterexSdk.onPause(activity);
        assertEquals("cargo-9", finished[0]);
        assertNull(window());
    }

    @Test
    public void failedGatewayLoadShowsTheAlertAndCloses() throws Exception {
        // With /thirdparty down, loading the gateways fails. The alert is awaited before the
        // server comes back.
        servers.down.add("/thirdparty");
        try {
            WindowManager.getInstance().showGateway();
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            servers.down.clear();
        }
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.fp__payment_thirdparty_unavailable_at_this_moment), message.getText().toString());
        // The window still exists after the failure but is no longer showing.
        assertFalse(window().isShowing());
    }
}
