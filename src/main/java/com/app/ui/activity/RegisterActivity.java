/*
 * Runs the registration screen: it collects gender and age, sends a register request and, on
 * success, stores account and config data, then opens the home screen. isNewVersion comes from a
 * resource flag and picks one of two layouts. The new layout has an action bar, an age picker and
 * a register button; the old one has a login link and a web view container. Network results arrive
 * through onResponeStart, onSuccess and onFailure, keyed by API path, and location fixes arrive
 * through update. A permission check through RegisterActivityPermissionsDispatcher runs last in
 * onCreate and leads to needs(), which sends the app-init request.
 */
package com.app.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.usertag.UserTagManager;
import com.app.R;
import com.app.YYApplication;
import com.app.net.RequestManager;
import com.app.util.AppUtils;
import com.app.util.prefs.AppPrefs;
import com.app.message.AccountStore;
import com.app.model.AccountInfo;
import com.app.model.LocationInfo;
import com.app.model.RegRedPacketCfg;
import com.app.model.RegRedPacketInfo;
import com.app.model.User;
import com.app.model.request.RegisterRequest;
import com.app.model.response.GetConfigInfoResponse;
import com.app.model.response.InitAppResponse;
import com.app.model.response.RegisterResponse;
import com.app.ui.YYBaseActivity;
import com.app.widget.pickerView.NewUiPickerView;
import com.baidu.location.BDLocation;
import com.sp.core.ConfigManager;
import com.wbtech.ums.UmsAgent;
import com.yy.BaseApplication;
import com.yy.UserSession;
import com.yy.callback.RequestCallback;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.PermissionUtils;
import com.yy.util.Logger;
import com.yy.util.date.DateUtils;
import com.yy.util.listener.ChangeInfoListener;
import com.yy.util.text.StringUtils;
import com.yy.util.image.BitmapUtils;
import com.yy.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import permissions.dispatcher.PermissionRequest;

/**
 * 注册页面
 */
public class RegisterActivity extends YYBaseActivity implements OnClickListener, RequestCallback, ChangeInfoListener {
    /**
     * Gender codes are kept in gender and sent unchanged in both the register request and the
     * phone-verification intent.
     */
    private static final int GENDER_MEN = 0;
    private static final int GENDER_WOMEN = 1;
    /**
     * Set from the register response in onSuccess; onFailure also passes it to setData, where a
     * null value ends in a failure toast.
     */
    private User user = null;
    /**
     * Chooses the layout branch in initView, and in onClick decides between enabling btnOk and
     * calling showAgeSelectDialog.
     */
    private boolean isNewVersion;
    private TextView registBottomTready;

    private int age;
    /**
     * Assigned only in initNewVersionView, so it stays null in the old layout; every use is
     * guarded by isNewVersion.
     */
    private TextView btnOk;
    /**
     * Assigned only in the old-layout branch of initView; regSuccessLoadWhiteList returns early
     * while it is null.
     */
    private FrameLayout webViewLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onRestoreInstanceState(savedInstanceState);
        // Read before initView because initView branches on it.
        isNewVersion = getResources().getBoolean(R.bool.new_version_2018);
        setContentView(R.layout.register_layout);
        initView();
        // Unregistered in onDestroy.
        registCloseActivityReceiver();
        // Runs after the views exist because needs() may be called straight away when all
        // permissions are already granted.
        RegisterActivityPermissionsDispatcher.needsWithPermissionCheck(RegisterActivity.this);
    }

    // 监听关闭页面的广播
    private final BroadcastReceiver closeActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Also matches the broadcast this activity sends in startHomeActivity.
            if ("com.youyuan.CLOSE_ACTIVITY".equals(intent.getAction())) {
                RegisterActivity.this.finish();
            }
        }
    };


    private void registCloseActivityReceiver() {
        IntentFilter filter = new IntentFilter("com.youyuan.CLOSE_ACTIVITY");
        registerReceiver(closeActivityReceiver, filter);
    }

    /**
     * 进入填写手机验证信息界面
     */
    private void verification(int age) {
        // Reached from onFailure on error -77. The "id" extra this screen received is passed on
        // unchanged together with the chosen age and gender.
        if (gender == GENDER_WOMEN) {
            UmsAgent.onEvent(mContext, "womenEntranceBtnClick");
        } else {
            UmsAgent.onEvent(mContext, "menEntranceBtnClick");
        }
        Intent intent = new Intent(mContext, PhoneVerificationActivity.class);
        intent.putExtra("id", getIntent().getStringExtra("id"));
        intent.putExtra("userage", age);
        intent.putExtra("userGender", gender);
        startActivity(intent);
    }

    /**
     * 初始化View控件
     */
    private void initView() {
        // Old layout: a login link leading to LoginActivity and a web view container; there is no
        // age picker in this branch.
        if (!isNewVersion) {
            ((TextView) findViewById(R.id.btn_login)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmsAgent.onEvent(mContext, "loginBtnClick");
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            webViewLayout = (FrameLayout) findViewById(R.id.webView_reg);
        } else {
            // Must run before initPickerView and before the next listener is set, because both
            // rely on btnOk and btn_register being bound.
            initNewVersionView();
            //初始化年龄选择控件
            initPickerView();
            // initPickerView has already set this activity as the click listener of the same
            // btn_register view. This later call replaces it, so a tap runs
            // userRegister(selectedAge).
            btnOk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    userRegister(selectedAge);
                }
            });
        }

        ((TextView) findViewById(R.id.btn_protocal)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startTreadyPage();
            }
        });

        // In both layouts the gender rows are handled by onClick(View).
        findViewById(R.id.btn_men_layout).setOnClickListener(this);
        findViewById(R.id.btn_women_layout).setOnClickListener(this);

        btnMen = (RadioButton) findViewById(R.id.btn_men);
        btnWomen = (RadioButton) findViewById(R.id.btn_women);
        
    }

    private void initNewVersionView() {
        ActionBarFragment actionBar = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.reg_action_bar_fragment);
        actionBar.setTitle("账号注册");
        actionBar.setTopPadding((int) BitmapUtils.dipToPx(YYApplication.getInstance(), TypedValue.COMPLEX_UNIT_DIP, 10));
        actionBar.setRightButton(getResources().getString(R.string.str_user_login), new ActionBarFragment.ActionClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        btnOk = (TextView) findViewById(R.id.btn_register);
    }

    private void initPickerView() {
        NewUiPickerView pickerView = (NewUiPickerView) findViewById(R.id.number_picker_1);
        // Indices run from 0 to 47 over the 48 labels, and index i stands for age i + 18.
        pickerView.setMaxValue(getAgeData().length - 1);
        pickerView.setMinValue(0);
        pickerView.setDisplayedValues(getAgeData());
        pickerView.setFocusable(true);
        pickerView.setFocusableInTouchMode(true);
        pickerView.setEditTextInput(false);
        pickerView.setNormalTextStyle(14, Color.parseColor("#93a5bd"));
        pickerView.setSelectedTextStyle(20, getResources().getColor(R.color.color_f25e3d));

        TextView button = (TextView) findViewById(R.id.btn_register);

        button.setOnClickListener(this);

        pickerView.setOnValueChangedListener(new NewUiPickerView.OnValueChangeListener() {

            @Override
            public void onValueChange(NewUiPickerView picker, int oldVal, int newVal) {
                // 第一项对应18岁
                selectedAge = newVal + 18;

            }

        });

        // Only the first two characters are parsed, so the preset must start with a two-digit age.
        // "24岁" gives selectedAge = 24 and index 6. A parse failure leaves selectedAge at 18 and
        // the picker at index 0.
        if (!StringUtils.isEmpty(presetAge)) {
            try {
                selectedAge = Integer.valueOf(presetAge.substring(0, 2));
                pickerView.setValue(selectedAge - 18);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * selectedAge is the age sent on register. It is set here from presetAge and is not read back
     * from the picker, so without a scroll it keeps the preset value.
     */
    private String presetAge = "24岁";
    private int selectedAge = 18;

    /**
     * 年龄选项：18岁至65岁
     */
    private String[] getAgeData() {
        // Gives 48 labels, from "18岁" at index 0 to "65岁" at index 47; m always equals i - 18.
        final int ageCount = 48;
        String[] values = new String[ageCount];
        int m = 0;
        for (int i = 18; i < 18 + ageCount; i++) {
            values[m] = i + "岁";
            m++;
        }

        return values;
    }

    private void resetInfo() {
        // Called after every register success callback. It sets showCount to 0, resets the guide
        // key to 0 only while guide state is 0, and stores 0 through putLong.
        AppPrefs.getInstance().putInt("showCount", 0);
        if (AppPrefs.getInstance().getGuideState() == 0) {
            AppPrefs.getInstance().putInt(AppPrefs.getInstance().getGuideKey(), 0);
        }
        AppPrefs.getInstance().putLong(0);
    }

    /**
     * 聚合注册
     */
    private void userRegister(int age) {
        // Reads the device id from the preferences file named "<package>_dna"; it is an empty
        // string when nothing is stored.
        String id = getSharedPreferences(getPackageName() + "_dna", Context.MODE_PRIVATE).getString("device_id", "");
        // Null until a location fix has been stored by update; it is passed to the request either
        // way.
        LocationInfo locationInfo = YYApplication.getInstance().getLocationInfo();
        // The response is parsed as RegisterResponse and handed back to this activity's
        // RequestCallback methods.
        RequestManager.getInstance().sendRequest(new RegisterRequest(age, gender, getIntent().getStringExtra("id"), locationInfo, id),
                RegisterResponse.class, this);
    }


    /**
     * Changed only by onClick on the gender rows.
     */
    private int gender = GENDER_MEN;// 默认值为男

    private RadioButton btnMen = null;
    private RadioButton btnWomen = null;


    private void setBottomTreadyEvent() {
        String regist_protocol_txt = getString(R.string.regist_bottom_text_1);
        SpannableStringBuilder style = new SpannableStringBuilder(regist_protocol_txt);
        // Colors the text from character index 10 to the end. SpannableStringBuilder throws
        // IndexOutOfBoundsException if the string is shorter than 10 characters.
        style.setSpan(new ForegroundColorSpan(getResources().
                getColor(R.color.login_action_area_regist_btn_text_color))
                , 10, regist_protocol_txt.length()
                , Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        registBottomTready.setText(style);
        registBottomTready.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startTreadyPage();
            }
        });
    }

    private void startTreadyPage() {
        // The app key goes in as the protocol query parameter of the agreement page.
        String protocol = "http://hd.app.example/html/protocol/index.html?protocol=" + YYApplication.getInstance().getAppKey();
        showWebViewActivity(protocol, "使用协议");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and the empty catch ignores it.
        try {
            unregisterReceiver(closeActivityReceiver);
        } catch (Exception e) {
        }
        // Removes the listener added in onResume in case update never ran.
        YYApplication.getInstance().
                removeLocationListener(this);
    }

    @Override
    public void onResponeStart(final String apiName) {

        // Register and QQ login show the same loading text.
        if ("/user/register".equals(apiName)) {
            showLoadingDialog("正在注册");
        } else if ("/user/qqLogin".equals(apiName)) {
            showLoadingDialog("正在注册");
        }
        LoadingDialog loadingDialog = getLoadingDialog();
        if (loadingDialog != null) {
            loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {

                @Override
                public void onBackCancel(DialogInterface dialog) {
                    // Backing out of the dialog cancels only the register request; other requests
                    // keep running.
                    if ("/user/register".equals(apiName)) {
                        RequestManager.getInstance().cancel(RegisterActivity.this, apiName);
                    }
                }
            });
        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onSuccess(String apiName, Object object) {

        if ("/user/register".equals(apiName)) {// 注册请求
            if (object instanceof RegisterResponse) {
                RegisterResponse response = (RegisterResponse) object;
                user = response.getUser();
                ConfigManager.getInstance().setShowSendDialog(response.isShowSendDialog());
                if (response != null) {
                    //发注册红包的需要，添加注册红包的定义
                    RegRedPacketCfg.getInstance().setRegRedPacketInfo(null);
                    RegRedPacketInfo regRedPacketInfo = response.getRegRedPacket();
                    if (regRedPacketInfo != null) {
                        RegRedPacketCfg.getInstance().setRegRedPacketInfo(regRedPacketInfo);
                    }
                }
                if (response.getThirdAdConfig() != null) {
                    YYApplication.getInstance().setThirdAdConfig(response.getThirdAdConfig());
                }

                YYApplication.getInstance().setAppDirectFlag(response.getIsAppDirectFlag());
                YYApplication.getInstance().setThirdAdConfig(response.getThirdAdConfig());

                AppPrefs.getInstance().setShowLbs(response.getIsShowLBS());
                //登录时间存储
                if (user != null) {
                    // Stores the login time under the account, formatted as "yyyy-MM-dd HH:mm:ss".
                    String date = DateUtils.format("yyyy-MM-dd HH:mm:ss");
                    AppPrefs.getInstance().setLoginTime(user.getAccount(), date);
                    String myId = getIntent().getStringExtra("id");
                    try {
                        // Stores the incoming "id" extra minus 1000000; for example "1000123"
                        // becomes "123". A missing or non-numeric id throws NumberFormatException,
                        // which is caught so the rest of success handling still runs.
                        AppPrefs.getInstance().setUserId(
                                user.getAccount(), String.valueOf(Integer.parseInt(myId) - 1000000));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    UserTagManager.sync(mContext);
                }
                YYApplication.getInstance().setLoginState(true);
                YYApplication.getInstance().setSayHelloButlerDialog(response.getIsShowSayHelloButlerDialog());
                YYApplication.getInstance().setUploadPhotoUserInfoFlag(response.getIsUploadPhotoUserInfoFlag());

                // Both branches end in setData. With the QA switch at 1 the config is loaded;
                // otherwise the response's user list is stored on the application.
                if (response.getIsQaSwitch() == 1) {
                    RequestManager.getInstance().loadConfig(
                            GetConfigInfoResponse.class);
                    setData(true, user);
                } else {
                    YYApplication.getInstance().setListUser(response.getListUser());
                    setData(true, user);
                }

                // Runs after setData, which for a non-null user has already started the home
                // screen and called finish().
                regSuccessLoadWhiteList();
            }
            // Runs for every register success callback, including when the object is not a
            // RegisterResponse.
            resetInfo();
        }
    }

    /**
     * 注册成功后加载可选充值白名单
     */
    private void regSuccessLoadWhiteList() {
        WebView webView = new WebView(mContext);
        // Returns without loading anything when webViewLayout is null, as it always is in the new
        // layout.
        if (null == webView || null == webViewLayout) return;
        webViewLayout.addView(webView);
        webView.setWebViewClient(new WebViewClient() {
            /**
             * 页面完成
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.log("webView", "onPageFinished");
            }

            /**
             * 页面开始加载，仅输出日志
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.log("webView", "onPageStarted");
            }
        });

        if (isLoadWhiteList()) {
            Logger.log("Test", "加载白名单");
            loadUrl(webView, assemblyUrl("/sppay/whiteMobileService.jsp", true));
            webView.reload();
        }
    }

    private void loadUrl(WebView webView, String url) {
        if (webView != null) {
            Map<String, String> header = new HashMap<String, String>();
            // The session id is added as a request header only when one exists.
            String sessionId = UserSession.getInstance().getSessionId();
            if (!StringUtils.isEmpty(sessionId)) {
                header.put("sessionId", sessionId);
            }
            // 判断是否以服务器地址开头
            boolean flag = url.startsWith(BaseApplication.getInstance().getServerHost());
            webView.loadUrl(urlFormat(flag, url), header);
        }
    }

    /**
     * 保存红包默认配置
     */
    public void saveUserRedPocketCfg(String key, int value) {
        // Writes to the "redpocket_cfg" preferences file; commit() writes synchronously.
        SharedPreferences preferences = getSharedPreferences("redpocket_cfg", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 获取注册引导语
     */
    private void getRegisterQA() {

    }

    /**
     * 设置回显（用户信息）
     *
     * @param fromAsk4info 是否标记来源为 ask4info
     */
    private void setData(boolean fromAsk4info, User user) {
        // With a null user the screen stays open, shows a toast and closes the loading dialog.
        if (user == null) {
            AppUtils.showToast("注册失败");
            dismissLoadingDialog();
            return;
        }
        // Clears the intercept flag, saves the account and runs the version check, in that order,
        // then navigates away.
        interceptInfo();
        saveUserInfo(user);
        isCheckVersion();
        startHomeActivity(fromAsk4info);
    }

    /**
     * 拦截登录信息
     */
    private void interceptInfo() {
        AppPrefs.getInstance().setIntercept(false);
    }

    /**
     * 进入首页
     *
     * @param fromAsk4info 是否标记来源为 ask4info
     */
    private void startHomeActivity(boolean fromAsk4info) {
        Intent intent = new Intent(mContext, XunYuanActivity.class);
        intent.putExtra("id", getIntent().getStringExtra("id"));
        // The "from" extra is only added when fromAsk4info is true.
        if (fromAsk4info) intent.putExtra("from", "ask4info");

        dismissLoadingDialog();
        startActivity(intent);
        // Every receiver registered for this action finishes, this activity's own receiver
        // included; finish() follows directly.
        sendBroadcast(new Intent("com.youyuan.CLOSE_ACTIVITY"));
        finish();
    }

    /**
     * 保存用户账户信息
     *
     * @param user 用户信息
     */
    private void saveUserInfo(User user) {
        if (user != null) {
            AccountInfo account = new AccountInfo();
            account.setPassword(user.getPassword());
            account.setAccount(user.getAccount());
            // Accounts with an empty account name are not saved; member id and time are set only
            // on the ones that are.
            if (!StringUtils.isEmpty(account.getAccount())) {
                account.setMemberId(user.getId());
                account.setTime(DateUtils.format("yyyy-MM-dd HH:mm:ss"));
                AccountStore.getInstance(mContext).save(account);
            }
        }
    }

    @Override
    public void onFailure(String apiName, Throwable exception, int errorCode, String msg) {

        // -77：转入手机验证页面
        if ("/user/register".equals(apiName) && -77 == errorCode) {
            dismissLoadingDialog();
            verification(selectedAge);
            return;
        }
        // Shows the server message when there is one; otherwise a generic toast appears only for
        // the register API.
        if (!StringUtils.isEmpty(msg)) {
            AppUtils.showToast(msg);
        } else if ("/user/register".equals(apiName)) {
            String text = "注册失败，请重新注册！" + (Logger.DEBUG ? "：" + msg : "");
            AppUtils.showToast(text);
        }
        // Failures of the QA and yuanfen calls still go through setData with user from the last
        // register success; only the QA path marks the origin as ask4info.
        if ("/recommend/getRegisterQA".equals(apiName)) {// 注册引导语
            setData(true, user);
        } else if ("/search/getYuanfen".equals(apiName)) {
            setData(false, user);
        } else if ("/user/register".equals(apiName)) {
            dismissLoadingDialog();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_men_layout) {
            // Only the men row logs an event here; the women event is logged in verification.
            UmsAgent.onEvent(mContext, "menEntranceBtnClick");
            gender = GENDER_MEN;
            btnMen.setChecked(true);
            btnWomen.setChecked(false);
            if (isNewVersion) {
                // In the new layout the register button is enabled once a gender is chosen.
                btnOk.setEnabled(true);
            }
        } else if (v.getId() == R.id.btn_women_layout) {
            gender = GENDER_WOMEN;
            btnMen.setChecked(false);
            btnWomen.setChecked(true);
            if (isNewVersion) {
                btnOk.setEnabled(true);
            }
        }
        if (!isNewVersion) {
            // In the old layout every click that reaches this method, gender rows included, ends
            // here.
            showAgeSelectDialog();
        }
    }

    private void showAgeSelectDialog() {
        
    }

    @Override
    public void onResume() {
        super.onResume();
        YYApplication yyApplication = YYApplication.getInstance();
        LocationInfo locationInfo = yyApplication.getLocationInfo();
        // Starts locating only when there is no location or its province is empty. The listener is
        // added first so that update receives the result.
        if (locationInfo == null || StringUtils.isEmpty(locationInfo.getProvince())) {
            if (Logger.DEBUG) Logger.log("Test", "onResume---定位");
            yyApplication.addLocationListener(this);
            startLocation();
        }
    }

    @Override
    public void update(BDLocation location) {
        if (Logger.DEBUG) Logger.log("Test", "定位回调，关闭定位");
        // Stopped first so that one callback ends the request. A null location leaves the listener
        // registered until onDestroy.
        stopLocation();
        if (location != null) {
            LocationInfo info = new LocationInfo(location.getAddrStr(), // 地址详细信息
                    location.getProvince(), // 省份
                    location.getCity(), // 城市
                    location.getCityCode(), // 城市代码
                    location.getDistrict(), // 区县
                    location.getStreet(),
                    location.getStreetNumber(),
                    location.getLatitude(), // 纬度
                    location.getLongitude(), // 经度
                    location.getRadius(),
                    location.getOperators(), // 运营商信息
                    location.getLocType(), // 定位类型
                    location.getNetworkLocationType()); // 网络定位类型
            // Stored on the application, where userRegister reads it.
            YYApplication.getInstance().setLocationInfo(info);
            // 定位完成后注销定位监听
            YYApplication.getInstance().removeLocationListener(this);
            if (Logger.DEBUG) {
                Logger.log("Test", "定位类型：" + location.getLocType());
                Logger.log("Test", "定位信息：" + location.getProvince());
                Logger.log("Test", "定位信息：" + location.getAddrStr());
            }
        }
    }
    
    public void needs() {
        // Only READ_PHONE_STATE is checked again here; the dispatcher calls this once all three
        // permissions are granted.
        boolean hasPhoneStatePermission = PermissionUtils.hasPermission(BaseApplication.getInstance(), Manifest.permission.READ_PHONE_STATE);
        if (hasPhoneStatePermission) {
            //初始化本地配置
            YYApplication.getInstance().initApp();
            UmsAgent.onEvent(mContext);
            //请求初始化接口
            RequestManager.getInstance().sendWithoutParams(InitAppResponse.class, this);
        }
    }
    
    public void showRationale(PermissionRequest request) {
        // Requests the permissions again at once without showing any rationale.
        request.proceed();
    }

    public void denied() {
        AppUtils.showToast("您已经禁止了相关权限");
    }

    public void neverAskAgain() {
        // Not cancelable, so the user must pick a button. The positive button opens this package's
        // system app-details settings page.
        new AlertDialog.Builder(this)
                .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent localIntent = new Intent();
                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(localIntent);
                        dialogInterface.cancel();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage("您已经禁止了相关权限,需要手动开启,不开启可能影响应用正常使用")
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that the dispatcher can match request code 2.
        RegisterActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
