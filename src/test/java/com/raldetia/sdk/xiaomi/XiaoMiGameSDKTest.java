/*
 * Robolectric tests that drive XiaoMiGameSDK through SDKManager with command numbers and JSON. A
 * local HTTP server records each query and answers with the current reply text, and the
 * game-center and ads stubs stand in for the SDKs. Results are collected as "command status data"
 * strings. Dialogs and toasts are read through Robolectric shadows after the main looper is idled.
 * GET results are awaited by polling, because they are posted to the UI thread.
 */
package com.raldetia.sdk.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.Process;

import com.raldetia.egret.sdk.bjd.SDKBean;
import com.raldetia.egret.sdk.bjd.SDKManager;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Each job as the game drives it: commands in through SDKManager, results out through its listener. */
@RunWith(RobolectricTestRunner.class)
public class XiaoMiGameSDKTest {
    /**
     * App id, app key and reward ad id, in the order SDKSup reads them.
     */
    private static final String ARGS = "2882303761500000001,5500000000001,reward-ad-1";
    private final List<String> results = new ArrayList<>();
    private final List<String> asked = new ArrayList<>();
    /**
     * Must be set before a request reaches the server; a null reply makes the handler throw.
     */
    private String reply;
    private HttpServer server;
    private String url;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getQuery());
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // Ends in "/?" so that a query string appended to it reaches the handler.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/?";
        // setup() runs create, start and resume, so MainActivity.onCreate has already called
        // SDKManager.init with the manifest's values.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Replaces the logging listener MainActivity set. The manager is a singleton, so this must
        // come after setup.
        SDKManager.getInstance().setCallBackListener((comand, status, sdkName, data, msg) ->
                results.add(comand + " " + status + " " + data));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void run(int comand, String json) {
        SDKManager.getInstance().exeSDKFun(comand, new SDKBean(json));
    }

    /** the answer of a GET comes back on the UI thread */
    private String awaitResult() throws InterruptedException {
        // Waits up to 500 × 10 ms = 5 s, idling the main looper each round so the posted callback
        // can run. If no result arrives, get(0) throws.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(0);
    }

    /**
     * Idles first so a dialog posted to the main thread has been shown. Gives null when no dialog
     * was shown.
     */
    private AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private void clickOk(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the agreement command and accepts its dialog, which the login tests need first.
     */
    private void agree() {
        run(11, "{\"eventname\":\"AGREEMENT\"}");
        clickOk(dialog());
    }

    /**
     * Writes the stub's private payCode by reflection. The stub is a singleton that keeps this
     * value across tests, so payPaidAndFailed restores it.
     */
    private void setPayCode(int code) throws Exception {
        Field field = MiCommplatform.class.getDeclaredField("payCode");
        field.setAccessible(true);
        field.setInt(MiCommplatform.getInstance(), code);
    }

    @Test
    public void startHandsTheManifestToTheSdk() {
        SDKManager manager = SDKManager.getInstance();
        assertSame(activity, manager.getMainActivity());
        assertSame(activity.getApplication(), manager.getMainApplication());
        // 1001 is the manifest GAME_ID that MainActivity read.
        assertEquals("1001", manager.getGameid());
        // Runs the rest of the lifecycle so that every forwarding hook is called.
        controller.pause().stop().destroy();
    }

    @Test
    public void agreementAsksForThePermissionOnce() {
        run(11, "{\"eventname\":\"AGREEMENT\"}");
        AlertDialog first = dialog();
        assertEquals("权限申请说明", shadowOf(first).getTitle().toString());
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A second agreement command must not open a new dialog, so the latest dialog is still the
        // first.
        run(11, "{\"eventname\":\"AGREEMENT\"}");
        assertSame(first, dialog());
    }

    @Test
    public void loginAsksTheLoginServer() throws Exception {
        agree();
        reply = "{\"code\":0,\"data\":{\"account\":\"a1\"}}";
        // The query must carry the client id, game id, channel, version, and a token and uid from
        // the game-center sign-in.
        run(1, "{\"loginurl\":\"" + url + "\"}");
        assertEquals("1 success " + reply, awaitResult());
        String query = asked.get(0);
        for (String par : new String[] {"clientId=2882303761500000001", "game_id=1001", "channel=xiaomi", "ver=1"}) {
            assertTrue(query, query.contains(par));
        }
        // The token and uid change on every run, so only their presence is checked.
        assertTrue(query, query.matches(".*token=[^&]+.*") && query.matches(".*uid=[^&]+.*"));
    }

    @Test
    public void createOrderThenPays() throws Exception {
        reply = "{\"code\":0,\"data\":{\"orderId\":\"A7\"}}";
        run(2, "{\"createorderurl\":\"" + url + "\",\"goodsID\":\"g1\",\"money\":600,\"account\":\"acc\"}");
        awaitResult();
        // The pay step (3) is expected to report before the order step (2). The stub's miUniPay
        // answers synchronously, and its default pay code is reported as cancel, with empty data.
        assertEquals(List.of("3 cancel ", "2 success " + reply), results);
        String query = asked.get(0);
        for (String par : new String[] {"goods_number=g1", "price=600", "account=acc", "game_id=1001"}) {
            assertTrue(query, query.contains(par));
        }
    }

    @Test
    public void payUnpaidIsCancel() {
        // Uses the stub's default pay code, which the test expects to be reported as cancel.
        run(3, "{\"orderno\":\"A7\",\"money\":600}");
        assertEquals(List.of("3 cancel "), results);
    }

    @Test
    public void switchAccountSendsToTheGameCenter() {
        run(6, "{}");
        assertEquals("请前往游戏中心切换账号！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardVideoSetsUpTheAdsThenRewards() {
        // The first command only sets up the ads and fails. The second loads the stub ad and plays
        // it through to a reward. After finish(), the stub's load refuses, so the third command
        // fails.
        run(8, "{}");
        assertEquals(List.of("8 failed "), results);
        run(8, "{}");
        activity.finish();
        run(8, "{}");
        assertEquals(List.of("8 failed ", "8 success ", "8 failed "), results);
    }

    @Test
    public void backKeyExitsThroughTheGameCenter() {
        // The exit stub answers at once, and the test expects the process to be killed.
        activity.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void loginServerFailuresOfferLoginAgain() throws Exception {
        agree();
        int closed;
        // Binding port 0 and then closing the socket gives a port with nothing listening, for the
        // network-failure case.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Each case holds a login URL, the server's reply and the expected dialog message. In the
        // first case the code 5 is echoed into the message.
        String[][] cases = {
                {url, "{\"code\":5}", "登录参数异常！5"},
                {url, "not json", "登录参数异常404！"},
                {"http://127.0.0.1:" + closed + "/?", "", "网络异常，请重新登录！"}};
        for (String[] c : cases) {
            // Cleared so that awaitResult sees this case's result, not the previous one.
            results.clear();
            reply = c[1];
            run(1, "{\"loginurl\":\"" + c[0] + "\"}");
            assertTrue(awaitResult().startsWith("1 failed"));
            assertEquals(c[2], message());
        }
    }

    @Test
    public void xiaomiLoginRefusedUntilAgreed() {
        run(11, "{\"eventname\":\"AGREEMENT\"}");
        // Cancelling the agreement dialog leaves the stub's user unagreed, so its miLogin answers
        // -1. Retrying from the failure dialog fails again and opens a new dialog.
        dialog().cancel();
        AlertDialog refused = dialog();
        assertEquals("登录游戏失败！ -1  ", message());
        clickOk(refused);
        assertNotSame(refused, dialog());
        assertEquals("登录游戏失败！ -1  ", message());
    }

    @Test
    public void game2201AgreesWithoutDialog() throws Exception {
        // Re-initialises with game id 2201, which the test expects to skip the agreement dialog
        // and allow login directly.
        SDKManager.getInstance().init(activity, "2201", new XiaoMiGameSDK(), ARGS.split(","));
        run(11, "{\"eventname\":\"AGREEMENT\"}");
        assertNull(dialog());
        reply = "{\"code\":0}";
        run(1, "{\"loginurl\":\"" + url + "\"}");
        assertEquals("1 success " + reply, awaitResult());
    }

    @Test
    public void orderServerRefusalToasts() throws Exception {
        reply = "{\"code\":3}";
        run(2, "{\"createorderurl\":\"" + url + "\",\"goodsID\":\"g1\",\"money\":600}");
        assertEquals("2 failed " + reply, awaitResult());
        assertEquals("创建订单失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payPaidAndFailed() throws Exception {
        try {
            setPayCode(0);
            run(3, "{\"orderno\":\"A7\",\"money\":600}");
            setPayCode(-1);
            run(3, "{\"orderno\":\"A7\",\"money\":600}");
            assertEquals(List.of("3 success ", "3 failed "), results);
        } finally {
            // Restores the default so later tests on the shared stub instance still see an unpaid
            // result.
            setPayCode(-18004);
        }
    }

    @Test
    public void rewardVideoWithoutAdIdFails() {
        // Only two arguments are given, so there is no reward ad id.
        SDKManager.getInstance().init(activity, "1001", new XiaoMiGameSDK(), "2882303761500000001", "5500000000001");
        run(8, "{}");
        assertEquals(List.of("8 failed "), results);
    }
}
