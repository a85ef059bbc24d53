/*
 * Builds the app through PageBridge under Robolectric and checks the launch page, the package and
 * screen fields that MainActivity stores in AcpConfig, and one call to each of three plugins. The
 * println lines only list the loaded URL and the registered plugins in the test log.
 */
package com.cydatix.yingqiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import com.velteren.common.config.AcpConfig;

/** The app starts, loads the H5 page and its three plugins answer through the page bridge. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStarts() {
        PageBridge page = new PageBridge();
        // The last loaded URL is read from the WebView's Robolectric shadow; if the view is not a
        // WebView, null is passed instead.
        String loaded = Shadows.shadowOf(page.appView.getView() instanceof android.webkit.WebView
                ? (android.webkit.WebView) page.appView.getView() : null).getLastLoadedUrl();
        System.out.println("Page loaded: " + loaded);
        System.out.println("Plugins registered: " + page.appView.getPluginManager().getPluginEntries().size());
        page.appView.getPluginManager().getPluginEntries().forEach(
                e -> System.out.println("  " + e.service + " -> " + e.pluginClass));
        assertEquals("file:///android_asset/www/index.html", loaded);
        assertEquals(page.activity.getPackageName(), AcpConfig.S_applicationPackageName);
        assertTrue(AcpConfig.S_scrWidth > 0);

        // Each plugin answers the page: CydatixClient and LLPay run, Wechat reports no WeChat client.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(),
                page.call("CydatixClient", "noSuchAction", "[]").getStatus());
        PluginResult pay = page.call("LLPay", "pay", "[\"{}\"]");
        assertNotNull(pay);
        // With no answer set, LLPay reports the unpaid error.
        assertEquals(PluginResult.Status.ERROR.ordinal(), pay.getStatus());
        PluginResult installed = page.call("Wechat", "isWXAppInstalled", "[]");
        assertEquals(PluginResult.Status.OK.ordinal(), installed.getStatus());
        // Wechat answers OK with "0", meaning no WeChat client is installed in the test
        // environment.
        assertEquals("0", installed.getMessage());
    }
}
