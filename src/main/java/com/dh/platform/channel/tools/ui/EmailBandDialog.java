/*
 * Collects an email in a dialog fragment and posts it, with the account id and token, to
 * AjaxAccount.ashx on the login-check host. The outcome goes to the MessageListener set by the
 * caller. onCreateView wires both buttons to onClick, which either cancels or validates, builds
 * the form and posts it. setMessageListener must be called before any click, because every path
 * through onClick reaches the listener. Only cancel calls dismissDialog; after a post the form
 * stays open, so the user can correct the entry and submit again.
 */
package com.dh.platform.channel.tools.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.tools.MessageListener;
import com.dh.platform.channel.tools.Utils;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.b;
import com.dh.platform.widget.splash.BaseDialogFragment;
import com.dh.server.DHUrl;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form that binds an email to the account. Like VNIdcardDialog, it reports onSuccess(1, data) when
 * the server accepts and onSuccess(-1, resultInfo) when it rejects, and onFail on cancel, when not
 * logged in, on a request error, or on an unparseable reply.
 */
public class EmailBandDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Bound in onCreateView and read again on each submit.
     */
    private EditText dh_et_email;
    /**
     * Called directly by onClick and by the HTTP callbacks, so it must be set before the user can
     * click.
     */
    private MessageListener messageListener;

    /**
     * The framework recreates fragments through this no-argument constructor, so any input has to
     * travel in the arguments bundle, as newInstance does.
     */
    public EmailBandDialog() {
    }

    /**
     * Stores param under "content" in the arguments bundle, which survives the fragment being
     * recreated.
     */
    public static EmailBandDialog newInstance(String param) {
        Bundle bundle = new Bundle();
        bundle.putString("content", param);
        EmailBandDialog dialog = new EmailBandDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(DHResourceUtils.getLayout("dh_email_band_dialog", mActivity), container, false);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Outside taps do not close the dialog, so a stray touch cannot drop the form without a
        // report.
        getDialog().setCanceledOnTouchOutside(false);

        // Button 1 acts as cancel and button 2 as submit; onClick tells them apart by the same
        // looked-up ids.
        Button dh_dialog_btn_1 = view.findViewById(DHResourceUtils.getId("dh_dialog_btn_1", mActivity));
        Button dh_dialog_btn_2 = view.findViewById(DHResourceUtils.getId("dh_dialog_btn_2", mActivity));
        dh_dialog_btn_1.setBackgroundResource(DHResourceUtils.getDrawable("dh_dialog_btn_fail", mActivity));
        dh_dialog_btn_2.setBackgroundResource(DHResourceUtils.getDrawable("dh_dialog_btn_nor", mActivity));
        dh_dialog_btn_1.setOnClickListener(this);
        dh_dialog_btn_2.setOnClickListener(this);
        dh_et_email = view.findViewById(DHResourceUtils.getId("dh_et_email", mActivity));
        return view;
    }

    @Override
    public void onClick(View v) {
        // The ids are resolved by name at runtime, so the cancel button is matched against a
        // looked-up id rather than a constant.
        if (v.getId() == DHResourceUtils.getId("dh_dialog_btn_1", mActivity)) {
            //取消
            dismissDialog();
            // The dialog is dismissed first, then the listener gets the fixed cancel text.
            messageListener.onFail("Hủy việc đệ trình");
            return;
        }
        String email = dh_et_email.getText().toString().trim();
        // An empty entry only marks the field with an error: no listener call and no request.
        if (DHTextUtils.isEmpty(email)) {
            dh_et_email.setError(DHResourceUtils.getString("dh_err_input_empty", mActivity));
            return;
        }
        // Login is checked on each submit, not when the form opens. Logging out while the form is
        // open therefore reports a failure on the next submit and leaves the form in place.
        DHPlatformLoginResult loginResult = DHJsonUtils.fromJson(b.p(mActivity), DHPlatformLoginResult.class);
        if (loginResult == null) {
            Log.e("请先登录帐号");
            messageListener.onFail("请先登录帐号");
            return;
        }
        ConcurrentHashMap<String, String> hashMap = new ConcurrentHashMap<>();
        hashMap.put("action", "bindemail");
        hashMap.put("appid", CacheManager.getString("dh_appId"));
        hashMap.put("userid", loginResult.accountid);
        hashMap.put("token", loginResult.token);
        hashMap.put("email", email);

        String url = Utils.parseHost(DHUrl.loginCheckUrl(mActivity));
        if (DHTextUtils.isEmpty(url)) {
            url = "https://sdk-login.platform.example";
        }
        DHHttpUtils.post(mActivity, url + "/Wbsrv/AjaxAccount.ashx", hashMap, new DHHttpCallBack<String>(mActivity, true) {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // errorNo and strMsg are dropped: any request failure, such as an HTTP 404,
                // reports the same text.
                messageListener.onFail("请求异常");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    // optInt gives 0 for a missing or non-numeric result, so only an explicit 1
                    // counts as accepted. For example, {"result":0,"resultInfo":"taken"} gives
                    // onSuccess(-1, "taken").
                    if (jsonObject.optInt("result") == 1) {
                        messageListener.onSuccess(1, jsonObject.optString("data"));
                    } else {
                        messageListener.onSuccess(-1, jsonObject.optString("resultInfo"));
                    }
                } catch (JSONException e) {
                    // Reached when the body is not a JSON object, e.g. "<html>".
                    messageListener.onFail("解析异常");
                }
            }
        });
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }
}
