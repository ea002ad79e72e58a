/*
 * Drives DHPlatform2tools under Robolectric against a local HttpServer that records each form
 * POST, so tests check both the callback strings and the exact request. setUp starts the server on
 * a free port, points dh_loginCheckUrl at it and seeds the cache with an app id, a login and a
 * role before building the activity. Dialog fragments are found by tag and filled through view
 * ids. WebDialog pages are driven by calling the dhsdk interface or the WebViewClient's error hook
 * directly. Because HTTP replies come from a worker thread, submit polls the main looper until a
 * callback arrives.
 */
package com.dh.platform.channel.tools;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DHPlatform2toolsTest {
    /**
     * Text fields of the form shown outside China. field.substring(6) strips "dh_et_", so
     * dh_et_card is typed as "card". Birth is left out because it is filled separately.
     */
    private static final String[] VN_FIELDS = {"dh_et_name", "dh_et_card", "dh_et_address", "dh_et_job", "dh_et_number"};
    private final DHPlatform2tools platform = DHPlatform2tools.getInstance();
    private final List<String> results = new ArrayList<>();
    /**
     * Each callback is recorded as "code,result,data", so whole sequences compare with one
     * assertEquals.
     */
    private final IDHSDKCallback callback = (code, result, data) -> results.add(code + "," + result + "," + data);
    private HttpServer server;
    private String host;
    /**
     * These four fields are volatile because the server's handler thread writes request and
     * requests and reads status and reply, while the test thread sets and reads them.
     */
    private volatile String request;
    private volatile int requests;
    private volatile int status;
    private volatile String reply;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; host is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Wbsrv/AjaxAccount.ashx", exchange -> {
            Map<String, String> form = new TreeMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], URLDecoder.decode(kv[1], UTF_8));
            }
            request = form.toString();
            requests++;
            // status and reply are read per request, so calling answer between submits changes
            // only the replies that follow.
            byte[] body = reply.getBytes(UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        // The default reply accepts, with result 1 and data "ok".
        answer(200, "{\"result\":1,\"data\":\"ok\"}");
        CacheManager.putString("dh_appId", "1001");
        CacheManager.putString("dh_loginResult", "{\"accountid\":\"42\",\"account\":\"neo\",\"token\":\"tk\"}");
        CacheManager.putString("gameUserInfo", "{\"areaId\":\"7\",\"roleId\":\"r1\",\"roleName\":\"Hero\"}");
        // Only the scheme, host and port of this URL reach the code under test, so the path and
        // ?x=1 never appear in the expected URLs.
        CacheManager.putString("dh_loginCheckUrl", host + "/Wbsrv/LoginCheck.ashx?x=1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping with no delay releases each test's port at once.
        server.stop(0);
    }

    @Test
    public void sdkVersionIsOnePointZero() {
        assertEquals("1.0", platform.sdkVersion());
    }

    @Test
    public void realNameAuthOutsideChinaPostsTheFormWithTheDatePicked() throws Exception {
        platform.realNameAuth(activity, callback);
        View form = fragmentView("11");
        for (String field : VN_FIELDS) {
            type(form, field, field.substring(6));
        }
        find(form, "dh_et_birth").performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so updateDate(1990, 0, 2) is posted as birthday=1990-1-2.
        picker.updateDate(1990, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        submit(form);

        assertEquals(List.of("22,0,ok"), results);
        assertEquals("{action=realnameoauth, address=address, appid=1001, birthday=1990-1-2, idcard=card, job=job, "
                + "language=en-US, phone=number, realname=name, token=tk, userid=42}", request);
        assertNull(activity.getFragmentManager().findFragmentByTag("11"));
    }

    @Test
    public void realNameAuthOutsideChinaMarksAnEmptyFieldAndReportsEachFailure() throws Exception {
        platform.realNameAuth(activity, callback);
        View form = fragmentView("11");
        type(form, "dh_et_name", "name");
        find(form, "dh_dialog_btn_2").performClick();
        assertEquals("Không được để trống", ((EditText) find(form, "dh_et_birth")).getError().toString());
        assertNull(((EditText) find(form, "dh_et_card")).getError());
        find(form, "dh_dialog_btn_1").performClick();
        assertEquals(List.of("22,1,Hủy việc đệ trình"), results);

        // Each case reopens the form through submitVNForm and reads the newest callback. The three
        // server replies each cause one post, while the logged-out case posts nothing, which gives
        // requests == 3 below.
        answer(200, "{\"result\":0,\"resultInfo\":\"bad id\"}");
        assertEquals("22,1,bad id", submitVNForm());
        answer(200, "<html>");
        assertEquals("22,1,解析异常", submitVNForm());
        answer(500, "");
        assertEquals("22,1,请求异常", submitVNForm());
        CacheManager.putString("dh_loginResult", "");
        assertEquals("22,1,请先登录帐号", submitVNForm());
        assertEquals(3, requests);

        // recreate() rebuilds the activity; the form must reappear under tag "11" in the new
        // instance, so the fragment survives the change.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        platform.realNameAuth(controller.get(), callback);
        activity = controller.recreate().get();
        assertTrue(find(fragmentView("11"), "dh_et_name") instanceof EditText);
    }

    /**
     * The zh-rCN qualifier makes the locale China's, which sends realNameAuth down the WebDialog
     * path instead of the form.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void realNameAuthInChinaOpensTheAccountsPageAndReportsItsResult() throws Exception {
        platform.realNameAuth(activity, callback);
        WebView page = latestWebDialogPage();
        // The expected URL is the server's scheme, host and port from dh_loginCheckUrl, then the
        // page path, then appid, userid and token in that order.
        assertEquals(host + "/realNameAuth/index.html?appid=1001&userid=42&token=tk", shadowOf(page).getLastLoadedUrl());
        pageReports(page, 0, "verified");
        assertEquals(List.of("22,0,verified"), results);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        platform.realNameAuth(activity, callback);
        // Result 2 is reported as 1 with the page's message; a main-frame load error reports its
        // description, "offline".
        pageReports(latestWebDialogPage(), 2, "under age");
        platform.realNameAuth(activity, callback);
        loadFails(latestWebDialogPage());
        // With the login cleared, no dialog opens and the failure is reported at once.
        CacheManager.putString("dh_loginResult", "");
        platform.realNameAuth(activity, callback);
        assertEquals(List.of("22,0,verified", "22,1,under age", "22,1,offline", "22,1,请先登录帐号"), results);
    }

    @Test
    public void sendemailPostsTheEmailAndReportsTheData() throws Exception {
        platform.execExtended(activity, "{\"event_type\":\"sendemail\"}", callback);
        View form = fragmentView("sendemail");
        type(form, "dh_et_email", " a@b.c ");
        submit(form);

        // The server's data is wrapped with event_type into a JSON string under code 99.
        assertEquals(List.of("99,0,{\"event_type\":\"sendemail\",\"data\":\"ok\"}"), results);
        // The spaces typed around the email were trimmed before posting.
        assertEquals("{action=bindemail, appid=1001, email=a@b.c, token=tk, userid=42}", request);
        assertNull(activity.getFragmentManager().findFragmentByTag("sendemail"));
    }

    @Test
    public void sendemailKeepsTheFormOpenAfterAFailureUntilCancel() throws Exception {
        platform.execExtended(activity, "{\"event_type\":\"sendemail\"}", callback);
        View form = fragmentView("sendemail");
        find(form, "dh_dialog_btn_2").performClick();
        assertEquals("Không được để trống", ((EditText) find(form, "dh_et_email")).getError().toString());

        type(form, "dh_et_email", "a@b.c");
        answer(200, "{\"result\":0,\"resultInfo\":\"taken\"}");
        submit(form);
        answer(404, "");
        submit(form);
        // After logout, submit reports failure without any request; only the cancel that follows
        // removes the fragment.
        CacheManager.putString("dh_loginResult", "");
        find(form, "dh_dialog_btn_2").performClick();
        find(form, "dh_dialog_btn_1").performClick();
        // Runs pending main-looper work so the dismissal has happened before findFragmentByTag.
        idle();

        // Every failure uses result 1, and the form stays open between them until cancel.
        assertEquals(List.of("99,1,{\"event_type\":\"sendemail\",\"data\":\"taken\"}",
                "99,1,{\"event_type\":\"sendemail\",\"data\":\"请求异常\"}",
                "99,1,{\"event_type\":\"sendemail\",\"data\":\"请先登录帐号\"}",
                "99,1,{\"event_type\":\"sendemail\",\"data\":\"Hủy việc đệ trình\"}"), results);
        assertNull(activity.getFragmentManager().findFragmentByTag("sendemail"));
    }

    @Test
    public void browserOpensTheUrlWithTheTokenOrReportsAFailure() throws Exception {
        platform.execExtended(activity, event("browser", "{\"url\":\"https://shop.example/p\"}"), callback);
        // The token is appended as a query parameter; a successful open produces no callback.
        assertEquals("https://shop.example/p?token=tk", shadowOf((WebView) fragmentView("browser")).getLastLoadedUrl());
        assertTrue(results.isEmpty());

        // A jsonstring with no url reports a failure under code 99.
        platform.execExtended(activity, event("browser", "{}"), callback);
        assertEquals(1, results.size());
        assertTrue(results.get(0).startsWith("99,1,{\"event_type\":\"browser\""));
    }

    @Test
    public void exchanUrlGetokenReportsTheUrlWithTheToken() throws Exception {
        platform.execExtended(activity, event("exchanUrlGetoken", "{\"url\":\"https://shop.example/p\"}"), callback);
        // org.json escapes each '/' as '\/', hence the escaped URL inside data.
        assertEquals(List.of("99,0,{\"event_type\":\"exchanUrlGetoken\",\"data\":\"https:\\/\\/shop.example\\/p?token=tk\"}"), results);
    }

    @Test
    public void userAgreementAndPrivacyPolicyShowTheirDocuments() {
        platform.execExtended(activity, "{\"event_type\":\"showUserAgreement\"}", callback);
        assertEquals("用户服务协议", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        platform.execExtended(activity, "{\"event_type\":\"showPrivacyPolicy\"}", callback);
        assertEquals("个人信息保护政策", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void showPersonalInformationOpensTheSelfServicePageOfTheRole() {
        platform.execExtended(activity, "{\"event_type\":\"showPersonalInformation\"}", callback);
        // The role fields come from gameUserInfo; serverId carries the same value as areaId, 7.
        assertEquals(host + "/selfServiceQuery/index.html?orientation=portrait&isSupport=1&serverId=7&roleId=r1&areaId=7&roleName=Hero&appid=1001",
                shadowOf((WebView) fragmentView("showPersonalInformation")).getLastLoadedUrl());
    }

    @Test
    public void destroyAccountLogsOutWhenThePageReportsZero() throws Exception {
        platform.execExtended(activity, "{\"event_type\":\"destroyAccount\"}", callback);
        WebView page = latestWebDialogPage();
        // This page sits on a fixed host, not the login-check host. channel_id and isLandScape are
        // empty in this setup.
        assertEquals("https://passport.platform.example/unregister.html?isSupport=1&appid=1001&channel_id=&package_name="
                + activity.getPackageName() + "&userid=42&username=neo&isLandScape=&token=tk", shadowOf(page).getLastLoadedUrl());
        pageReports(page, 0, "done");

        assertEquals(List.of("4,0,destroyAccount success"), results);
        // Result 0 also clears the cached login.
        assertEquals("", CacheManager.getString("dh_loginResult"));
    }

    @Test
    public void destroyAccountReportsARefusalOrALoadErrorAndStaysLoggedIn() throws Exception {
        platform.execExtended(activity, "{\"event_type\":\"destroyAccount\"}", callback);
        pageReports(latestWebDialogPage(), 1, "refused");
        platform.execExtended(activity, "{\"event_type\":\"destroyAccount\"}", callback);
        loadFails(latestWebDialogPage());

        assertEquals(List.of("4,1,refused", "4,1,offline"), results);
        // A refusal or a load error leaves the login cached; once it is cleared, the third call
        // fails at once under code 4.
        assertFalse(CacheManager.getString("dh_loginResult").isEmpty());
        CacheManager.putString("dh_loginResult", "");
        platform.execExtended(activity, "{\"event_type\":\"destroyAccount\"}", callback);
        assertEquals("4,1,请先登录帐号", results.get(2));
    }

    @Test
    public void malformedParamOrEmptyEventTypeReportsNothing() {
        platform.execExtended(activity, "not json", callback);
        platform.execExtended(activity, "{\"event_type\":\"\"}", callback);
        // A jsonstring that is not valid JSON stays silent, unlike browser with {}, which reports
        // a failure.
        platform.execExtended(activity, "{\"event_type\":\"browser\",\"jsonstring\":\"{url\"}", callback);
        idle();
        assertTrue(results.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Sets the status and body the server returns from now on.
     */
    private void answer(int status, String reply) {
        this.status = status;
        this.reply = reply;
    }

    private static String event(String type, String jsonstring) throws Exception {
        return new JSONObject().put("event_type", type).put("jsonstring", jsonstring).toString();
    }

    /**
     * Fills every field, typing the birth date directly instead of using the picker, so each call
     * reaches the server or the login check. Returns the newest callback.
     */
    private String submitVNForm() throws Exception {
        platform.realNameAuth(activity, callback);
        View form = fragmentView("11");
        for (String field : VN_FIELDS) {
            type(form, field, "x");
        }
        type(form, "dh_et_birth", "2000-1-1");
        submit(form);
        return results.get(results.size() - 1);
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 seconds, running the main looper each time because
     * the HTTP reply is posted there from a worker thread. It stops as soon as a new callback is
     * recorded and returns silently after the limit.
     */
    private void submit(View form) throws Exception {
        int before = results.size();
        find(form, "dh_dialog_btn_2").performClick();
        for (int i = 0; i < 500 && results.size() == before; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * Runs everything queued on the main looper, such as fragment transactions and posted
     * callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so that a fragment added by the call just made is attached and has its view.
     */
    private View fragmentView(String tag) {
        idle();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getView();
    }

    private void type(View root, String name, String text) {
        ((EditText) find(root, name)).setText(text);
    }

    /**
     * Resolves the id by name in the activity's package, since the views are reached by name
     * throughout.
     */
    private View find(View root, String name) {
        return root.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /**
     * The WebView is the first child of the dialog's content frame, where setContentView placed
     * it.
     */
    private static WebView latestWebDialogPage() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebDialog);
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Calls the dhsdk interface as the page's script would; onResult posts to the WebView, so idle
     * delivers the result.
     */
    private static void pageReports(WebView page, int result, String msg) {
        ((WebDialog) shadowOf(page).getJavascriptInterface("dhsdk")).onResult(result, msg);
        idle();
    }

    /**
     * The proxy answers isForMainFrame with true, which is all WebDialog's check asks of the
     * request; the error's description, "offline", becomes the failure message.
     */
    private static void loadFails(WebView page) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame"));
        shadowOf(page).getWebViewClient().onReceivedError(page, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "offline";
            }
        });
        idle();
    }
}
