/*
 * A dialog fragment collects real-name identity details (name, birth date, ID card, address, job
 * and phone) and submits them to the account server. The first button cancels and reports onFail.
 * The second validates that all six fields are non-empty, then posts them with the stored login
 * credentials, cached app id, an action name and the device locale. Server result 1 reaches the
 * listener as onSuccess(1, data), other server results as onSuccess(-1, resultInfo), and network
 * or parse errors as onFail. Only the cancel path checks the listener for null, so a listener must
 * be set before the user submits.
 */
package com.dh.platform.channel.tools.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.icu.util.Calendar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.b;
import com.dh.platform.widget.splash.BaseDialogFragment;
import com.dh.server.DHUrl;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VNIdcardDialog extends BaseDialogFragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
    private Button dh_dialog_btn_1;
    private Button dh_dialog_btn_2;

    private EditText dh_et_name;
    private EditText dh_et_card;
    private EditText dh_et_number;
    private EditText dh_et_birth;
    private EditText dh_et_address;
    private EditText dh_et_job;
    private MessageListener messageListener;

    public VNIdcardDialog() {
    }

    public static VNIdcardDialog newInstance(String param) {
        // The parameter travels in the fragment arguments under "content", so it is restored
        // together with the fragment.
        Bundle bundle = new Bundle();
        bundle.putString("content", param);
        VNIdcardDialog dialog = new VNIdcardDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(DHResourceUtils.getLayout("dh_vn_idcard_dialog", mActivity), container, false);
        // Transparent window background, centered placement, and the area outside the dialog
        // dimmed to 0.3.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);//设置盒子的位置
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setAttributes(lp);
            window.setDimAmount(0.3f);//设置对话框以外区域昏暗程度  0.0f代表完全透明
        }

        // Touches outside the dialog do not close it, so a user who wants out must use the cancel
        // button to report onFail.
        getDialog().setCanceledOnTouchOutside(false);


        initview(view);

        return view;
    }

    private void initview(View view) {
        // Views and drawables are looked up by resource name at runtime, so the layout must define
        // every one of these ids.
        dh_dialog_btn_1 = view.findViewById(DHResourceUtils.getId("dh_dialog_btn_1", mActivity));
        dh_dialog_btn_2 = view.findViewById(DHResourceUtils.getId("dh_dialog_btn_2", mActivity));
        dh_dialog_btn_1.setBackgroundResource(DHResourceUtils.getDrawable("dh_dialog_btn_fail", mActivity));
        dh_dialog_btn_2.setBackgroundResource(DHResourceUtils.getDrawable("dh_dialog_btn_nor", mActivity));

        dh_dialog_btn_1.setOnClickListener(this);
        dh_dialog_btn_2.setOnClickListener(this);

        dh_et_name = view.findViewById(DHResourceUtils.getId("dh_et_name", mActivity));
        dh_et_card = view.findViewById(DHResourceUtils.getId("dh_et_card", mActivity));
        dh_et_number = view.findViewById(DHResourceUtils.getId("dh_et_number", mActivity));
        dh_et_birth = view.findViewById(DHResourceUtils.getId("dh_et_birth", mActivity));
        dh_et_address = view.findViewById(DHResourceUtils.getId("dh_et_address", mActivity));
        dh_et_job = view.findViewById(DHResourceUtils.getId("dh_et_job", mActivity));

        // The birth field opens a date picker starting at today's date, and this fragment receives
        // the chosen date through onDateSet.
        dh_et_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert,
                        VNIdcardDialog.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
    }

    /**
     * 验证输入框
     *
     * @param etv
     * @return
     */
    public boolean checkEditText(Context ctx, EditText etv) {
        // Input is trimmed first, so a whitespace-only field counts as empty, gets an error marker
        // and makes the check fail.
        boolean isValid = true;
        String inputStr = etv.getText().toString().trim();

        if (DHTextUtils.isEmpty(inputStr)) {
            etv.setError(DHResourceUtils.getString("dh_err_input_empty", ctx));
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name on each click and compared with the clicked view.
        if (id == DHResourceUtils.getId("dh_dialog_btn_1", mActivity)) {
            //取消
            dismissDialog();
            if (messageListener != null) {
                messageListener.onFail("Hủy việc đệ trình");
            }
        } else if (id == DHResourceUtils.getId("dh_dialog_btn_2", mActivity)) {
            // The && chain stops at the first empty field, so only one field is marked per
            // attempt, checked in the order name, birth, card, address, job, phone.
            if (checkEditText(mActivity, dh_et_name)
                    && checkEditText(mActivity, dh_et_birth)
                    && checkEditText(mActivity, dh_et_card)
                    && checkEditText(mActivity, dh_et_address)
                    && checkEditText(mActivity, dh_et_job)
                    && checkEditText(mActivity, dh_et_number)
                    ) {
                post(messageListener);
            }
        }
    }

    private ConcurrentHashMap<String, String> getCommonParamsMap() {
        // Without a stored login result the listener's onFail is called here and null is returned,
        // which makes post return without sending.
        DHPlatformLoginResult dhPlatformLoginResult = DHJsonUtils.fromJson(b.p(mActivity), DHPlatformLoginResult.class);
        if (dhPlatformLoginResult == null) {
            Log.e("请先登录帐号");
            messageListener.onFail("请先登录帐号");
            return null;
        }

        // ConcurrentHashMap rejects null values, so a null app id, account id or token makes put
        // throw NullPointerException.
        ConcurrentHashMap<String, String> hashMap = new ConcurrentHashMap<>();
        hashMap.put("appid", CacheManager.getString("dh_appId"));
        hashMap.put("userid", dhPlatformLoginResult.accountid);
        hashMap.put("token", dhPlatformLoginResult.token);
        hashMap.put("address", dh_et_address.getText().toString().trim());
        hashMap.put("birthday", dh_et_birth.getText().toString().trim());
        hashMap.put("idcard", dh_et_card.getText().toString().trim());
        hashMap.put("job", dh_et_job.getText().toString().trim());
        hashMap.put("phone", dh_et_number.getText().toString().trim());
        hashMap.put("realname", dh_et_name.getText().toString().trim());

        return hashMap;
    }

    private String getUrl() {
        String url = Utils.parseHost(DHUrl.loginCheckUrl(mActivity));
        // An empty host from the login-check URL falls back to the fixed default host before the
        // endpoint path is appended.
        if (DHTextUtils.isEmpty(url)) {
            url = "https://sdk-login.platform.example";
        }
        url = url + "/Wbsrv/AjaxAccount.ashx";
        Log.d(url);
        return url;
    }

    private void post(final MessageListener messageListener) {
        String url = getUrl();
        DHPlatformGameUserInfo gameUserInfo = DHJsonUtils.fromJson(CacheManager.getString("gameUserInfo"), DHPlatformGameUserInfo.class);
        if (gameUserInfo == null) {
            Log.e("gameUserInfo不能为空");
            gameUserInfo = new DHPlatformGameUserInfo();
        }

        ConcurrentHashMap<String, String> hashMap = getCommonParamsMap();
        // 未登录时已在 getCommonParamsMap 中回调失败
        if (hashMap == null) {
            return;
        }

        hashMap.put("action", "realnameoauth");
        // Language is built as language code plus country code, for example "vi-VN" on a device
        // set to Vietnamese in Vietnam.
        hashMap.put("language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());

        DHHttpUtils.post(mActivity, url, hashMap, new DHHttpCallBack<String>(mActivity, true) {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                messageListener.onFail("请求异常");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    // optInt returns 0 for a missing or non-numeric result field, so such replies
                    // take the -1 branch with resultInfo as the message.
                    if (jsonObject.optInt("result") == 1) {
                        messageListener.onSuccess(1, jsonObject.optString("data"));
                    } else {
                        messageListener.onSuccess(-1, jsonObject.optString("resultInfo"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    messageListener.onFail("解析异常");
                }
            }
        });
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker 的月份从 0 开始
        dh_et_birth.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
    }
}
