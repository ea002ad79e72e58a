/*
 * Acts as a singleton platform adapter for real-name verification and for a set of string-keyed
 * extended events sent by the host game. realNameAuth branches on region: outside China it shows
 * the verification dialog and maps its outcome onto callback code 22; in China it hands off to the
 * anti-addiction helper. execExtended stores the activity and callback in shared fields, parses a
 * JSON request, and dispatches on event_type to dialogs, web views or account cancellation. The
 * email, browser and token-exchange events report through execCallback as code 99, while account
 * cancellation reports code 4. getUrl, showPersonalInformation and execCallback read the stored
 * fields, so execExtended must run before them.
 */
package com.dh.platform.channel.tools;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.tools.ui.EmailBandDialog;
import com.dh.platform.channel.tools.ui.VNIdcardDialog;
import com.dh.platform.channel.tools.ui.WebviewDialog;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.b;
import com.dh.platform.utils.e;
import com.dh.platform.widget.splash.UserAgreedUtils;
import com.dh.server.DHUrl;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class DHPlatform2tools extends IDHPlatformUnion {
    /**
     * Eagerly created single instance; the private constructor leaves getInstance as the only way
     * to reach it.
     */
    private static DHPlatform2tools mDHPlatform2tools = new DHPlatform2tools();
    /**
     * Written by every execExtended call and read later by getUrl and showPersonalInformation.
     */
    private Activity mActivity;
    /**
     * execCallback reads this when a result arrives, so a dialog opened by an earlier execExtended
     * call reports to whichever callback the latest call stored.
     */
    private IDHSDKCallback mDhsdkCallback;

    private DHPlatform2tools() {
    }

    public static DHPlatform2tools getInstance() {
        return mDHPlatform2tools;
    }

    @Override
    public String sdkVersion() {
        return "1.0";
    }


    @Override
    public void pay(Activity activity, DHPlatformPayInfo dhsdkPayInfo, IDHSDKCallback dhsdkCallback) {
    }

    @Override
    public void realNameAuth(Activity activity, IDHSDKCallback callback) {
        if (!DHAPPUtils.isChina(activity)) {
            // 越南版：实名认证
            final VNIdcardDialog dialog = VNIdcardDialog.newInstance("xxx");
            // Maps the dialog's result onto the SDK status, where 0 means success: result 1 sends
            // (22, 0, msg), and any other value sends (22, 1, msg). For example, a server
            // rejection arrives from the dialog as onSuccess(-1, resultInfo) and becomes (22, 1,
            // resultInfo).
            dialog.setMessageListener(new MessageListener() {
                @Override
                public void onSuccess(int result, String msg) {
                    if (result == 1) {
                        callback.onDHSDKResult(22, 0, msg);
                    } else {
                        callback.onDHSDKResult(22, 1, msg);
                    }
                    // The dialog is closed whatever the outcome, so each verification attempt
                    // produces exactly one callback from this listener.
                    dialog.dismissDialog();
                }

                @Override
                public void onFail(String error) {
                    callback.onDHSDKResult(22, 1, error);
                    dialog.dismissDialog();
                }
            });
            dialog.showDialog(activity, "11");
        } else {
            // 中国版：实名认证
            DHAntiAddictHelper.getInstance().realNameAuth(activity, callback);
        }
    }

    private String getUrl() {
        // Keeps only the host part of the login-check URL and appends the self-service page path;
        // it depends on mActivity having been set by execExtended.
        String url = Utils.parseHost(DHUrl.loginCheckUrl(mActivity));
        url = url + "/selfServiceQuery/index.html";
        Log.d(url);
        return url;
    }

    private void showPersonalInformation() {
        String oriValue = "portrait";
        // Any cached value other than the exact string "true", including a missing one, leaves
        // portrait orientation.
        if ("true".equals(CacheManager.getString("isLandScape"))) {
            oriValue = "landscape";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("orientation=" + oriValue);
        builder.append("&isSupport=" + 1);
        // A missing or unparsable cached user info is replaced by an empty object, so the page
        // still opens with whatever role fields that object returns.
        DHPlatformGameUserInfo gameUserInfo = DHJsonUtils.fromJson(CacheManager.getString("gameUserInfo"), DHPlatformGameUserInfo.class);
        if (gameUserInfo == null) {
            Log.e("gameUserInfo不能为空");
            gameUserInfo = new DHPlatformGameUserInfo();
        }
        // Role fields go through Uri.encode, so a role name containing spaces or '&' cannot break
        // the query string; appid is appended as cached.
        builder.append("&serverId=" + Uri.encode(gameUserInfo.getAreaId()));
        builder.append("&roleId=" + Uri.encode(gameUserInfo.getRoleId()));
        builder.append("&areaId=" + Uri.encode(gameUserInfo.getAreaId()));
        builder.append("&roleName=" + Uri.encode(gameUserInfo.getRoleName()));
        builder.append("&appid=" + CacheManager.getString("dh_appId"));
        // Example: landscape with role name "A B" gives getUrl() +
        // "?orientation=landscape&isSupport=1&serverId=…&roleId=…&areaId=…&roleName=A%20B&appid=…".
        String url = getUrl() + "?" + builder.toString();
        Log.d(url);
        final WebviewDialog dialog = WebviewDialog.newInstance(url);
        dialog.showDialog(mActivity, "showPersonalInformation");
    }

    /**
     * Wraps the outcome as {"event_type": ..., "data": ...} and delivers it with code 99; result 0
     * means success and 1 failure. Nothing is sent if no callback has been stored.
     */
    private void execCallback(String event_type, int result, String data) {
        JSONObject reobj = new JSONObject();
        try {
            reobj.put("event_type", event_type);
            reobj.put("data", data);
            if (mDhsdkCallback != null) {
                mDhsdkCallback.onDHSDKResult(99, result, reobj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execExtended(Activity activity, String param, final IDHSDKCallback dhsdkCallback) {
        // Stored before parsing so that execCallback and the helpers use this call's activity and
        // callback even when the parse below fails.
        mActivity = activity;
        mDhsdkCallback = dhsdkCallback;
        Log.d("execExtended:" + param);
        try {
            // Malformed param JSON jumps to the catch at the end, so no event is dispatched and no
            // callback is sent.
            JSONObject obj = new JSONObject(param);
            final String event_type = obj.optString("event_type");
            obj.optString("event_key");
            final String jsonstring = obj.optString("jsonstring");
            // A non-empty jsonstring must itself be valid JSON; the parsed object is discarded,
            // but a parse failure aborts before the switch.
            if (!TextUtils.isEmpty(jsonstring)) {
                new JSONObject(jsonstring);
            }

            // An empty event_type, and any event_type not matched by a case below, ends the call
            // without a callback.
            if (!TextUtils.isEmpty(event_type)) {
                Log.d("event_type:" + event_type);

                /**
                 * 扩展接口结果如下：
                 * {
                 "event_type": "destroyAccount",  或者其它
                 "data": "ok", //这里是一个字符串
                 }
                 */
                switch (event_type) {
                    // Result 1 reports status 0 and closes the dialog. Any other result, or
                    // onFail, reports status 1 and leaves the dialog open, so the user can correct
                    // the entry and submit again.
                    case "sendemail":
                        final EmailBandDialog emailBandDialog = EmailBandDialog.newInstance("");
                        emailBandDialog.setMessageListener(new MessageListener() {
                            @Override
                            public void onSuccess(int result, String msg) {
                                if (result == 1) {
                                    execCallback(event_type, 0, msg);
                                    emailBandDialog.dismissDialog();
                                } else {
                                    execCallback(event_type, 1, msg);
                                }
                            }

                            @Override
                            public void onFail(String error) {
                                execCallback(event_type, 1, error);
                            }
                        });
                        emailBandDialog.showDialog(mActivity, "sendemail");
                        break;
                    case "browser":
                        // Only failures reach the caller; on result 1, msg is used as the page
                        // address and opened in a web dialog, with no success callback.
                        e.a(mActivity, jsonstring, new e.a() {
                            @Override
                            public void onSuccess(int result, String msg) {
                                if (result == 1) {
                                    Log.d(msg);
                                    final WebviewDialog dialog = WebviewDialog.newInstance(msg);
                                    dialog.showDialog(mActivity, "browser");
                                } else {
                                    execCallback(event_type, 1, msg);
                                }
                            }

                            @Override
                            public void onFail(String error) {
                                execCallback(event_type, 1, error);
                            }
                        });
                        break;
                    case "showUserAgreement"://用户服务协议
                        // Index 0 is the user service agreement and index 1 the privacy policy;
                        // neither case sends a callback.
                        UserAgreedUtils.getInstance(mActivity).showLinkDialogByIndex(0);
                        break;
                    case "showPrivacyPolicy"://个人信息保护政策
                        UserAgreedUtils.getInstance(mActivity).showLinkDialogByIndex(1);
                        break;
                    case "showPersonalInformation":
                        showPersonalInformation();
                        break;
                    case "exchanUrlGetoken":
                        // Same flow as the browser case, except that on result 1 msg is returned
                        // to the caller as the data with status 0 instead of being opened.
                        e.a(mActivity, jsonstring, new e.a() {
                            @Override
                            public void onSuccess(int result, String msg) {
                                if (result == 1) {
                                    execCallback(event_type, 0, msg);
                                } else {
                                    execCallback(event_type, 1, msg);
                                }
                            }

                            @Override
                            public void onFail(String error) {
                                execCallback(event_type, 1, error);
                            }
                        });
                        break;
                    case "destroyAccount":
                        // The stored login result must parse into a login object; an exception or
                        // null result stops here with (4, 1) and a prompt to log in first.
                        String loginResultJson = b.p(mActivity);
                        Gson gson = new Gson();
                        DHPlatformLoginResult platformLoginResult = null;
                        try {
                            platformLoginResult = gson.fromJson(loginResultJson, DHPlatformLoginResult.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (platformLoginResult == null) {
                            dhsdkCallback.onDHSDKResult(4, 1, "请先登录帐号");
                            break;
                        }

                        String url = "https://passport.platform.example/unregister.html?isSupport=1";

                        // A cached "dh_eng" of "true" switches the page to the sandbox host.
                        if (CacheManager.getString("dh_eng").equals("true")) {
                            url = "https://sandbox-passport.platform.example/unregister.html?isSupport=1";
                        }

                        StringBuilder sb = new StringBuilder();
                        sb.append(url);
                        sb.append("&appid=" + CacheManager.getString("dh_appId"));
                        sb.append("&channel_id=" + CacheManager.getString("dh_channelId"));
                        sb.append("&package_name=" + activity.getPackageName());

                        // Account id, name and token from the login result are appended without
                        // URL encoding.
                        sb.append("&userid=" + platformLoginResult.accountid);
                        sb.append("&username=" + platformLoginResult.account);
                        sb.append("&isLandScape=" + CacheManager.getString("isLandScape"));
                        sb.append("&token=" + platformLoginResult.token);

                        Log.d("url:" + sb.toString());
                        // In this listener result 0 means the cancellation succeeded, the opposite
                        // of the other listeners in this file, where 1 is success.
                        final WebDialog dialog = new WebDialog(mActivity, sb.toString());
                        dialog.setMessageListener(new MessageListener() {
                            @Override
                            public void onSuccess(int result, String msg) {
                                dialog.dismiss();
                                if (result == 0) {
                                    DHLogger.d("000000::SDK_CLIENT_ACCOUNT_CANCELLATION", "401", DHLogJson.Json().log("destroyAccount success").toJson());
                                    // After a successful cancellation the user is logged out. A
                                    // logout reply of (4, 0) is rewritten to carry "destroyAccount
                                    // success", and any other reply is forwarded to the caller
                                    // unchanged.
                                    DHSDKHelper.getInstance().getPlatform().logout(mActivity, new IDHSDKCallback() {
                                        @Override
                                        public void onDHSDKResult(int code, int result, String data) {
                                            if (code == 4 && result == 0) {
                                                dhsdkCallback.onDHSDKResult(4, 0, "destroyAccount success");
                                            } else {
                                                dhsdkCallback.onDHSDKResult(code, result, data);
                                            }
                                        }
                                    });
                                } else {
                                    DHLogger.e("000000::SDK_CLIENT_ACCOUNT_CANCELLATION", "401", DHLogJson.Json().log("destroyAccount fail").toJson());
                                    // A non-zero result from the cancellation page is reported as
                                    // (4, 1) with the page's message, and the user stays logged
                                    // in.
                                    dhsdkCallback.onDHSDKResult(4, 1, msg);
                                }
                            }

                            @Override
                            public void onFail(String error) {
                                dialog.dismiss();
                                dhsdkCallback.onDHSDKResult(4, 1, error);
                            }
                        });
                        dialog.show();
                        break;
                }
            } else {
                Log.d("event_type is null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
