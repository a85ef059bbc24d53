/*
 * Checks the ad image list requests of DownloadImage against a local BackendStub, and the request
 * urls they build. setUp points both server urls in AcpConfig at the stub, and tearDown restores
 * them along with the screen size, because these static fields are shared by every test in the
 * run. Each list request delivers through a callback that writes one slot of got, and await polls
 * that slot until it is filled.
 */
package com.velteren.common.util.image;

import static com.velteren.common.util.ExpandAndStatisticsTest.await;
import static org.junit.Assert.*;

import android.content.Context;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.AdImgListBean;
import com.velteren.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The ad image lists of DownloadImage against the backend stand-in, and their urls. */
@RunWith(RobolectricTestRunner.class)
public class DownloadImageTest {
    /**
     * A fresh backend for each test instance, started in setUp and stopped in tearDown.
     */
    private final BackendStub b = new BackendStub();
    /**
     * The static config is captured before any test changes it, so tearDown can put the old values
     * back.
     */
    private final String server = AcpConfig.S_serverURL, score = AcpConfig.S_serverScoreURL;
    private final int w = AcpConfig.S_scrWidth, h = AcpConfig.S_scrHeight;
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * One slot per request in adImageLists, so an answer to one call can't end the wait for
     * another; a slot stays null until its callback runs.
     */
    private final AdImgListBean[] got = new AdImgListBean[4];

    @Before
    public void setUp() throws Exception {
        b.start();
        // Both the list server and the score server point at the stub, so every url DownloadImage
        // builds here starts with b.getUrl().
        AcpConfig.S_serverURL = AcpConfig.S_serverScoreURL = b.getUrl();
    }

    @After
    public void tearDown() {
        b.stop();
        AcpConfig.S_serverURL = server;
        AcpConfig.S_serverScoreURL = score;
        AcpConfig.S_scrWidth = w;
        AcpConfig.S_scrHeight = h;
    }

    /**
     * Asserts that the list holds exactly the given titles in order; the size is compared first,
     * so an extra or missing item fails as a count before any title is checked.
     */
    private static void check(AdImgListBean list, String... titles) {
        assertEquals(titles.length, list.adImgList.size());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], list.adImgList.get(i).title);
    }

    @Test
    public void adImageLists() throws Exception {
        // Two bills on place home and one elsewhere; only the second home bill carries a pigSize,
        // so that the parsed field can be checked.
        b.addBill("home", "春季", "http://act/1");
        b.addBill("home", "夏季", "http://act/2").pigSize = "720x1280";
        b.addBill("other", "别处", "x");
        b.addTip("exit", "http://tip/link");

        // The callback keeps the list only when the echoed place is home; any other place leaves
        // got[0] null, and await keeps waiting.
        DownloadImage.getImagesList(ctx, "home", null, (l, p) -> got[0] = "home".equals(p) ? l : null);
        AdImgListBean xml = await(() -> got[0]);
        check(xml, "春季", "夏季");
        AdImgListBean.AdImgBean second = xml.adImgList.get(1);
        assertEquals("2", second.billId);
        // The stub serves the second bill's picture as bill2.png under its own base url.
        assertEquals(b.getUrl() + "/img/bill2.png", second.pigUrl);
        assertEquals("http://act/2", second.actionUrl);
        assertEquals("720x1280", second.pigSize);
        assertEquals("1", second.actionType);

        // With no place, billId 3 selects the third bill added, the only one on place other.
        DownloadImage.getImagesList(ctx, null, "3", (l, p) -> got[1] = l, 1);
        check(await(() -> got[1]), "别处");

        // The JSON variant, given both place and billId, returns the two home bills, so here
        // place, not billId, decides the result.
        DownloadImage.getAdImagesList(ctx, "home", "3", (l, p) -> got[2] = l);
        AdImgListBean json = await(() -> got[2]);
        check(json, "春季", "夏季");
        assertEquals("2", json.adImgList.get(1).billId);
        assertEquals("720x1280", json.adImgList.get(1).pigSize);

        // The exit dialog request reads the tip added under exit; its picture and link sit on the
        // returned bean itself, not in adImgList.
        DownloadImage.getExitDialogImg(ctx, "exit", null, (l, p) -> got[3] = l);
        AdImgListBean exit = await(() -> got[3]);
        assertEquals(b.getUrl() + "/img/tip1.png", exit.pigUrl);
        assertEquals("http://tip/link", exit.actionUrl);
    }

    @Test
    public void failedListIsDropped() throws Exception {
        // Neither place nor billId: the backend answers 9999 and the callback is not called.
        DownloadImage.getImagesList(ctx, null, null, (l, p) -> got[0] = l);
        // waitForRequest proves the request went out within five seconds; the sleep and the main
        // looper idle then give a late callback the chance to run before got[0] is checked.
        assertNotNull(b.waitForRequest("/push/billUrl.do", 5000));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(got[0]);
    }

    @Test
    public void imageUrls() {
        String base = b.getUrl() + "/push/billUrl.do?agentId=";
        // With a 600x800 screen the size parameter is 7201280; lowering the height to 799 gives
        // 480800, so 800 is the boundary for the larger size.
        AcpConfig.S_scrWidth = 600;
        AcpConfig.S_scrHeight = 800;
        String big = DownloadImage.getImageUrls("home", null, 0);
        assertTrue(big, big.startsWith(base) && big.contains("&place=home&scrSize=7201280&sign="));
        AcpConfig.S_scrHeight = 799;
        assertTrue(DownloadImage.getImageUrls("home", null, 0).contains("&place=home&scrSize=480800&sign="));
        // With the trailing argument 1, sign follows place directly, so no scrSize is sent.
        assertTrue(DownloadImage.getImageUrls("home", "5", 1).contains("&place=home&sign="));
        // Without a place, the billId is sent instead.
        assertTrue(DownloadImage.getImageUrls(null, "5", 0).contains("&billId=5&sign="));

        String json = DownloadImage.getJsonImageUrls("home", "5");
        assertTrue(json, json.startsWith(b.getUrl() + "/support/billUrl.do?base={") && json.contains("&buzz={\"place\":\"home\"}&format=json&sign="));
        // A blank place counts as absent, so buzz falls back to the billId; an empty place with no
        // billId gives no url at all.
        assertTrue(DownloadImage.getJsonImageUrls(" ", "5").contains("&buzz={\"billId\":\"5\"}"));
        assertNull(DownloadImage.getJsonImageUrls("", null));
    }
}
