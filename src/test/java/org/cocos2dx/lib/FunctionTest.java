/*
 * Drives the game's Function calls under Robolectric and checks what they give back, either as
 * return values or as strings sent to Lua. Calls that answer Lua go through Cocos2dxLuaJavaBridge,
 * which logs each call and release under its TAG, and luaGot reads those logs back. startGame must
 * run before each test, because building the activity sets Towerdefence.td_activity and the
 * writable path that the file checks use. Download tests fetch files from a local HttpServer,
 * which stopServer shuts after each test.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.mummy.td.xiyou.Mpay;
import com.mummy.td.xiyou.MyApplication;
import com.mummy.td.xiyou.Towerdefence;
import com.sun.net.httpserver.HttpServer;

import mm.billing.MMBilling;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.UUID;

/** Starts the game, then calls Function as the game's Lua does. */
@RunWith(RobolectricTestRunner.class)
public class FunctionTest {
    private Towerdefence activity;
    private Context app;
    private HttpServer server;

    @Before
    public void startGame() {
        // setup() takes the activity through create, start and resume, so Towerdefence.onCreate
        // has stored td_activity and the engine activity's onCreate has set the writable path
        // before any test runs.
        activity = Robolectric.buildActivity(Towerdefence.class).setup().get();
        app = MyApplication.getAppContext();
        // These static counters are set back to 0 so that sizes or download counts from an earlier
        // test don't carry into this one.
        Function.fileSize = 0;
        Function.downLoadFileSize = 0;
        Function.callDownloadNum = 0;
    }

    @After
    public void stopServer() {
        // Only the download tests call serve, so server is null elsewhere; stop(0) shuts it
        // without waiting.
        if (server != null) server.stop(0);
    }

    /** What Lua got through the bridge for this function id, once the id was released; else null. */
    private static String luaGot(int luaFunctionId) {
        String value = null;
        boolean released = false;
        // The trailing space keeps id 1 from matching the logs of ids such as 12 or 13.
        String call = "callLuaFunctionWithString " + luaFunctionId + " ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            if (item.msg.startsWith(call)) {
                value = item.msg.substring(call.length());
                // A later call for the same id resets released, so a value counts only once a
                // release follows it; for example, call, release, call gives null.
                released = false;
            }
            released |= item.msg.equals("releaseLuaFunction " + luaFunctionId);
        }
        return released ? value : null;
    }

    /** Serves c.zip of 1000 bytes, no missing.zip, and any other file of 300000 bytes; returns their base address. */
    private String serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath();
            // Every path other than /c.zip gets a 300000-byte body, so the files in updateInfo add
            // up to 300000 + 300000 + 1000 = 601000.
            byte[] body = new byte[name.equals("/c.zip") ? 1000 : 300000];
            exchange.sendResponseHeaders(name.equals("/missing.zip") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private String updateInfo(String base) {
        // Two versions, one per line, each written as version##address##address: 1.1 lists a.zip
        // and the bare word notDownload, and 1.2 lists b.zip and c.zip.
        return "1.1##" + base + "a.zip##notDownload\n1.2##" + base + "b.zip##" + base + "c.zip";
    }

    private static File writable(String name) {
        // The writable path has no trailing slash, so the slash is added here.
        return new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/" + name);
    }

    @Test
    public void startsTheGame() {
        // setup() ran Towerdefence.onCreate, which stored this activity in td_activity.
        assertEquals(activity, Towerdefence.td_activity);
        assertNotNull(app);
        assertEquals(1, Function.getApkVersion());
        assertEquals("com.mummy.td.xiyou", Function.getPackageName());
    }

    @Test
    public void givesSdkAndChannel() {
        // Each Lua-facing call gets its own function id so that luaGot can tell their answers
        // apart.
        Function.getSDK(1);
        Function.getDefChannelID(2);
        assertEquals("anysdk", luaGot(1));
        assertEquals("0001", luaGot(2));
        assertEquals(1, Function.getRelease());
    }

    @Test
    public void keepsReloginFunction() {
        Function.setLoginFunc(11);
        assertEquals(11, Towerdefence.relogin_func_id);
    }

    @Test
    public void exitPromptCancelKeepsDownloadInfo() throws Exception {
        // createNewFile returns false if the file already exists, so this also checks that nothing
        // earlier left it behind.
        assertTrue(writable("downloadInfo.txt").createNewFile());
        Function.ExitApp();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("\u63D0\u793A", shadowOf(dialog).getTitle().toString());
        assertEquals("\u786E\u5B9A\u9000\u51FA\u6E38\u620F\uFF1F", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the posted click handling and the dismissal before the
        // dialog state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(writable("downloadInfo.txt").exists());
    }

    private void network(NetworkInfo info, String nettype, int type, String name) {
        // Each case swaps the active network on the shadow ConnectivityManager, then reads the
        // same state three ways: as the Lua string, as the int and as the name.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // Reusing id 3 in every case works because luaGot returns the value of the latest call for
        // an id.
        Function.getNetwork(3);
        assertEquals(nettype, luaGot(3));
        assertEquals(type, Function.getNetworkType());
        assertEquals(name, Function.getNetwrokType(app));
    }

    /**
     * Builds a connected mobile network with the given radio subtype, with the APN name put in as
     * its extra info.
     */
    private static NetworkInfo mobile(int subtype, String apn) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, subtype, true, NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo(apn);
        return info;
    }

    @Test
    public void tellsNetworkTypes() {
        // No network gives -1 and an empty name, and wifi gives 0; mobile gives 1 or 2, while the
        // name follows the subtype.
        network(null, "-1", -1, "");
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED), "0", 0, "wifi");
        network(mobile(TelephonyManager.NETWORK_TYPE_UMTS, "CMNET"), "1", 1, "3G");
        network(mobile(TelephonyManager.NETWORK_TYPE_LTE, "3gnet"), "2", 2, "4G");
        network(mobile(TelephonyManager.NETWORK_TYPE_EDGE, "cmwap"), "1", 1, "2G");
        // UMTS and HSPA both give the name 3G, yet they get 1 and 2, so the number and the name do
        // not follow the same scale.
        network(mobile(TelephonyManager.NETWORK_TYPE_HSPA, null), "2", 2, "3G");
    }

    @Test
    public void tellsDeviceIdentity() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow TelephonyManager supplies the device id that getDeviceId is expected to pass
        // on.
        shadowOf(tm).setDeviceId("860000000000001");
        Function.getDeviceId(4);
        assertEquals("860000000000001", luaGot(4));
        JSONObject info = new JSONObject(Function.getDeviceInfo(app));
        assertEquals("860000000000001", info.getString("device_id"));
        String uuid = Function.getUUID();
        // Parsing the string and printing it back matches only when getUUID returns a UUID in
        // canonical lower-case form.
        assertEquals(uuid, UUID.fromString(uuid).toString());

        // With an empty device id, device_id is expected to fall back to the mac value, and
        // getUUID to differ from its earlier value.
        shadowOf(tm).setDeviceId("");
        info = new JSONObject(Function.getDeviceInfo(app));
        assertEquals(info.getString("mac"), info.getString("device_id"));
        assertNotEquals(uuid, Function.getUUID());

        // A null device id is expected to reach Lua as an empty string.
        shadowOf(tm).setDeviceId(null);
        Function.getDeviceId(12);
        assertEquals("", luaGot(12));
    }

    @Test
    public void tellsPhoneFacts() {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        assertEquals(Build.BRAND, Function.getPhoneBrand());
        assertEquals(Build.VERSION.RELEASE, Function.getOsVersion());
        assertEquals(Build.MODEL, Function.getPhoneModel());
        assertEquals(dm.widthPixels, Function.getPhoneWidth(activity.getWindowManager()));
        assertEquals(dm.heightPixels, Function.getPhoneHeight(activity.getWindowManager()));
        assertEquals("ChinaMobile", Function.getServiceProvider());
    }

    @Test
    public void paysThroughMpay() {
        // Pausing first shows that xiYouPayMM clears the pause flag, because the status reads
        // false afterwards.
        Function.pauseGame();
        Function.xiYouPayMM("30000001", 5);
        assertFalse(Function.getPauseStatus());
        // xiYouPayMM is expected to start Mpay with the pay code and the Lua callback id as intent
        // extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Mpay.class.getName(), intent.getComponent().getClassName());
        assertEquals("30000001", intent.getStringExtra("payCode"));
        assertEquals(5, intent.getIntExtra("payCallback", 0));

        // Building Mpay runs its onCreate, which orders the pay code and answers Lua.
        // Cocos2dxActivity.runOnGLThread runs the runnable at once, so the answer is logged before
        // setup returns and no wait is needed.
        Robolectric.buildActivity(Mpay.class, intent).setup();
        // MMBilling answers unpaid unless setPaid(true) was called, so this first order gives
        // fail.
        assertEquals("fail", luaGot(5));
        MMBilling.setPaid(true);
        try {
            Robolectric.buildActivity(Mpay.class, intent).setup();
            // The same id 5 is used again, and luaGot takes the latest call, here success.
            assertEquals("success", luaGot(5));
        } finally {
            // paid is a static flag, so it is set back for later tests even when an assertion
            // fails.
            MMBilling.setPaid(false);
        }
    }

    @Test
    public void vibratesOneSecond() {
        Function.vibrator();
        assertEquals(1000, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void tellsCurrentMilliseconds() {
        // A float keeps 24 significant bits, so a millisecond count near 2^40 has an ulp of 2^17 =
        // 131072 ms. A delta of one ulp lets two reads taken moments apart land on neighbouring
        // floats.
        float now = System.currentTimeMillis();
        assertEquals(now, Function.getCurMillSeconds(), Math.ulp(now));
    }

    @Test
    public void downloadsUpdateOnce() throws Exception {
        String base = serve();
        String info = updateInfo(base);
        // The answer comes later, so the test polls up to 100 times at 100 ms, ten seconds in all,
        // until id 6 is answered and released.
        Function.startDownload(info, 6);
        for (int i = 0; i < 100 && luaGot(6) == null; i++) Thread.sleep(100);
        assertEquals("downLoadFinished", luaGot(6));
        // The sizes match serve: a.zip and b.zip are 300000 bytes and c.zip is 1000, while the
        // notDownload entry yields no file.
        assertEquals(300000, writable("a.zip").length());
        assertEquals(300000, writable("b.zip").length());
        assertEquals(1000, writable("c.zip").length());
        assertFalse(writable("notDownload").exists());
        String updateinfo = new String(Files.readAllBytes(writable("updateinfo").toPath()));
        // Each finished version is expected to be marked version:true in updateinfo, and
        // downloadInfo.txt to be gone once all have finished.
        assertTrue(updateinfo.contains("1.1:true") && updateinfo.contains("1.2:true"));
        assertFalse(writable("downloadInfo.txt").exists());

        assertTrue(writable("a.zip").delete());
        // A second call, made after a.zip was deleted, is expected neither to answer Lua within
        // 500 ms nor to fetch a.zip again.
        Function.startDownload(info, 7);
        Thread.sleep(500);
        assertNull(luaGot(7));
        assertFalse(writable("a.zip").exists());

        // a failed download leaves its version unfinished, though the other address of it would load
        Function.callDownloadNum = 0;
        Function.startDownload("1.3##" + base + "missing.zip##" + base + "d.zip", 13);
        for (int i = 0; i < 100 && luaGot(13) == null; i++) Thread.sleep(100);
        updateinfo = new String(Files.readAllBytes(writable("updateinfo").toPath()));
        assertTrue(updateinfo.contains("1.3:false"));
        assertFalse(updateinfo.contains("1.3:true"));
    }

    @Test
    public void tellsDownloadSize() throws Exception {
        String base = serve();
        // The served sizes add up to 601000, and the returned length is expected to be 601000 -
        // 409600 = 191400. The Lua-facing form below reports 89000 and leaves it in fileSize.
        assertEquals(601000 - 409600, Function.getDownloadFileLength(updateInfo(base)));
        Function.getDownloadFileLength(updateInfo(base), 8);
        assertEquals("89000", luaGot(8));
        assertEquals(89000, Function.fileSize);
        // With only a.zip and the notDownload entry, Lua gets 300000, because the entry that is
        // not an address adds nothing.
        Function.getDownloadFileLength("1.1##" + base + "a.zip##notDownload", 9);
        assertEquals("300000", luaGot(9));
    }

    @Test
    public void changesUpdateStatus() throws Exception {
        // Writing 1.1 twice is expected to replace its entry: 1.1:true stays beside 1.2:false, and
        // no 1.1:false remains.
        Function.changeUpdateInfo("1.1", "false");
        Function.changeUpdateInfo("1.2", "false");
        Function.changeUpdateInfo("1.1", "true");
        String updateinfo = new String(Files.readAllBytes(writable("updateinfo").toPath()));
        assertTrue(updateinfo.contains("1.1:true") && updateinfo.contains("1.2:false"));
        assertFalse(updateinfo.contains("1.1:false"));
    }

    @Test
    public void keepsPauseState() {
        Function.pauseGame();
        assertTrue(Function.getPauseStatus());
        Function.resumeGame();
        assertFalse(Function.getPauseStatus());
    }

    @Test
    public void newVersionPromptOpensApk() {
        // The positive button is expected to open the APK address with ACTION_VIEW once the main
        // looper has run the click.
        Function.newApk("http://127.0.0.1/td.apk");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1/td.apk", intent.getDataString());
    }

    @Test
    public void digestsMd5() {
        // 900150983CD24FB0D6963F7D28E17F72 is the standard MD5 digest of abc, written here in
        // upper-case hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Function.MD5("abc"));
    }

    @Test
    public void recordsAnalytics() {
        Function.recordItem(6, "DJ01", 1, 6);
        // Pass types 1 to 3 are accepted quietly, as are the item and event records, so nothing is
        // logged under the cocosd-x tag.
        for (int type = 1; type <= 3; type++) Function.recordPass("GK01", type);
        Function.recordEvent("SJ01");
        assertTrue(ShadowLog.getLogsForTag("cocosd-x").isEmpty());
        Function.recordPass("GK01", 4);
        // Type 4 is rejected, and the first log under cocosd-x names the parameter and the bad
        // value.
        assertEquals("recordPass para #2 eventTy=4", ShadowLog.getLogsForTag("cocosd-x").get(0).msg);
    }
}
