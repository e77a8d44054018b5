/*
 * Holds process-wide state for the app: onCreate publishes the instance that getInstance returns,
 * and other code reads and writes the current user, location, config reply, flags and cached
 * helpers through it. initApp creates a per-install device id and then requests the config.
 * startLocation sends each location result to every registered listener. The video and voice entry
 * points build one Bundle of shared call arguments, add their own keys and pass it to VideoPlugin.
 * Lazily built members are created on first use with no locking.
 */
package com.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;

import com.app.model.LocationInfo;
import com.app.model.ServiceCfg;
import com.app.model.User;
import com.app.model.response.GetConfigInfoResponse;
import com.app.net.RequestManager;
import com.app.util.prefs.AppPrefs;
import com.app.util.prefs.PreferenceHelper;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.huizheng.lasq.video.VideoPlugin;
import com.yy.BaseApplication;
import com.yy.util.image.AppImageLoader;
import com.yy.util.listener.ChangeInfoListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 应用：全局状态（当前用户、定位、注册返回的开关）。
 */
public class YYApplication extends BaseApplication {
    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static YYApplication instance;

    /**
     * Cached user that getCurrentUser rebuilds whenever the stored member id changes.
     */
    private User currentUser;
    private LocationInfo locationInfo;
    /**
     * Listeners that receive each location result. addLocationListener keeps this list free of
     * duplicates.
     */
    private final List<ChangeInfoListener> locationListeners = new ArrayList<ChangeInfoListener>();
    /**
     * Created on the first startLocation call and then reused, so the SDK callback is registered
     * only once.
     */
    private LocationClient locationClient;
    private Object thirdAdConfig;
    private int appDirectFlag;
    private boolean loginState;
    private int sayHelloButlerDialog;
    private int uploadPhotoUserInfoFlag;
    private List<User> listUser;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any code calls getInstance.
        instance = this;
    }

    /**
     * Returns null before onCreate has run.
     */
    public static YYApplication getInstance() {
        return instance;
    }

    /** 当前登录的用户；服务器还没返回资料时只有 id（当前会员 id） */
    public User getCurrentUser() {
        // The member id in the preferences is the source of truth for who is logged in.
        String memberId = PreferenceHelper.getInstance().getCurrentMemberId();
        // A new User is built when none is cached, or when the stored id is non-null and differs
        // from the cached id. For example, cached "100" and stored "200" gives a fresh User with
        // only id "200". A null stored id keeps whatever user is cached.
        if (currentUser == null || (memberId != null && !memberId.equals(currentUser.getId()))) {
            currentUser = new User();
            currentUser.setId(memberId);
        }
        return currentUser;
    }

    /**
     * Replaces the cached user. A later getCurrentUser still swaps it for a bare User if its id
     * differs from the stored member id.
     */
    public void setCurrentUser(User user) {
        this.currentUser = user;
    }

    public String getAppKey() {
        return getString(R.string.app_key);
    }

    /**
     * 初始化应用：本机第一次运行时生成设备 id（保存在 "<包名>_dna" 的 "device_id"），并取应用配置（getConfigInfo）。
     */
    public void initApp() {
        // The device id lives in its own preferences file, the package name plus "_dna", separate
        // from other settings.
        SharedPreferences dna = getSharedPreferences(getPackageName() + "_dna", Context.MODE_PRIVATE);
        // An absent or empty value counts as not yet generated, so the random UUID is written once
        // per install and kept on later calls. commit writes synchronously, so the id is saved
        // before the config request starts.
        if (dna.getString("device_id", "").length() == 0) {
            dna.edit().putString("device_id", UUID.randomUUID().toString()).commit();
        }
        RequestManager.getInstance().loadConfig(GetConfigInfoResponse.class);
    }

    /**
     * Null until setLocationInfo is called; the location callback in startLocation does not set
     * it.
     */
    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public void addLocationListener(ChangeInfoListener listener) {
        // contains uses equals, so registering the same listener twice still gives one callback
        // per result.
        if (!locationListeners.contains(listener)) {
            locationListeners.add(listener);
        }
    }

    public void removeLocationListener(ChangeInfoListener listener) {
        // Removing a listener that was never added does nothing.
        locationListeners.remove(listener);
    }

    /** 开始定位：每个定位结果交给各个定位监听 */
    public void startLocation() {
        // The client and its callback are made only once; later calls just start it again.
        if (locationClient == null) {
            locationClient = new LocationClient(this);
            locationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Iterates over a copy so a listener may add or remove listeners inside update
                    // without a ConcurrentModificationException.
                    for (ChangeInfoListener listener : new ArrayList<ChangeInfoListener>(locationListeners)) {
                        // Each listener receives the raw SDK BDLocation, not a LocationInfo.
                        listener.update(location);
                    }
                }
            });
        }
        // Runs on every call, including after stopLocation.
        locationClient.start();
    }

    public void stopLocation() {
        // Does nothing if startLocation was never called.
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    public void setThirdAdConfig(Object thirdAdConfig) {
        this.thirdAdConfig = thirdAdConfig;
    }

    public void setAppDirectFlag(int appDirectFlag) {
        this.appDirectFlag = appDirectFlag;
    }

    public void setLoginState(boolean loginState) {
        this.loginState = loginState;
    }

    public void setSayHelloButlerDialog(int sayHelloButlerDialog) {
        this.sayHelloButlerDialog = sayHelloButlerDialog;
    }

    public void setUploadPhotoUserInfoFlag(int uploadPhotoUserInfoFlag) {
        this.uploadPhotoUserInfoFlag = uploadPhotoUserInfoFlag;
    }

    public void setListUser(List<User> listUser) {
        this.listUser = listUser;
    }

    /** 注册回答推荐的异性用户（首页显示他们的头像），没有时为 null */
    public List<User> getListUser() {
        return listUser;
    }

    private AppImageLoader imageLoader;
    private Bitmap maleDefaultAvatar;
    private Bitmap femaleDefaultAvatar;

    /** 应用的图片加载器 */
    public AppImageLoader getImageLoader() {
        // Built on the first request and then shared by all callers.
        if (imageLoader == null) {
            imageLoader = new AppImageLoader(this);
        }
        return imageLoader;
    }

    /** 应用配置：loadConfig 的回答，还没取到时为 null */
    private GetConfigInfoResponse configInfo;

    public GetConfigInfoResponse getConfigInfo() {
        return configInfo;
    }

    public void setConfigInfo(GetConfigInfoResponse configInfo) {
        this.configInfo = configInfo;
    }

    /** 男用户的默认头像 */
    public Bitmap getMaleDefaultAvatar() {
        if (maleDefaultAvatar == null) {
            // The colour resource becomes a 120×120 bitmap once and is cached. Every caller gets
            // the same Bitmap object, so drawing into it or recycling it affects all users.
            maleDefaultAvatar = solidBitmap(getResources().getColor(R.color.default_head_male));
        }
        return maleDefaultAvatar;
    }

    /** 女用户的默认头像 */
    public Bitmap getFemaleDefaultAvatar() {
        if (femaleDefaultAvatar == null) {
            femaleDefaultAvatar = solidBitmap(getResources().getColor(R.color.default_head_female));
        }
        return femaleDefaultAvatar;
    }

    /** 120 × 120、涂满一种颜色的 Bitmap */
    private static Bitmap solidBitmap(int color) {
        // ARGB_8888 uses 4 bytes a pixel, so each avatar holds 120 × 120 × 4 = 57,600 bytes.
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** 有新版本：检查更新记下的最新版本号（设置 "newVersionCode"）高于本机的版本号 */
    public boolean hasNewVersion() {
        try {
            // The versionCode of this installed package.
            int current = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // A missing setting reads as 0, so no update is reported until a check has stored a
            // higher code. For example, stored 12 against installed 11 gives true, and equal codes
            // give false.
            return AppPrefs.getInstance().getInt("newVersionCode", 0) > current;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, it is treated as having no new version.
            return false;
        }
    }

    /** 聊天对象的服务配置：检查关系的应答带回 */
    private ServiceCfg serviceCfg;

    public void setServiceCfg(ServiceCfg serviceCfg) {
        this.serviceCfg = serviceCfg;
    }

    /** 会员中心入口开着（设置 "memberCenterEnabled"，默认开） */
    public boolean isMemberCenterEnabled() {
        // Reads true while the setting is absent.
        return AppPrefs.getInstance().getBoolean("memberCenterEnabled", true);
    }

    /** 服务器上图片和页面的相对地址以服务器地址开头 */
    public String getImageBaseUrl() {
        // Returns exactly the server host, with nothing appended.
        return getServerHost();
    }

    /** 支付时交给支付 SDK 的信息：手机卡的运营商（MCC+MNC，如 46000），同 MediaPlayerActivity.operator */
    public String getPayInfo() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Null when the telephony service is unavailable.
        return tm != null ? tm.getSimOperator() : null;
    }

    /** 开视频聊天插件：和 uid 视频，可用时长、免密状态、继续购买地址一并交给插件 */
    public void startVideoPlugin(String myId, String uid, String nickName, String headUrl, int userType, int usableTime,
                                 boolean showFace, int isAccept, int audioFlag, int noPwdState, String continueBuyUrl,
                                 FragmentManager fm) {
        // The eight shared keys come from pluginCall. Video adds showFace, isAccept and audioFlag
        // on top.
        Bundle call = pluginCall(myId, uid, nickName, headUrl, userType, usableTime, noPwdState, continueBuyUrl);
        call.putBoolean("showFace", showFace);
        call.putInt("isAccept", isAccept);
        call.putInt("audioFlag", audioFlag);
        VideoPlugin.startVideo(this, call, fm);
    }

    /** 开语音聊天插件：和 uid 语音，src 是来源 */
    public void startVoicePlugin(String myId, String uid, String nickName, String headUrl, int userType, int usableTime,
                                 int src, int noPwdState, String continueBuyUrl, FragmentManager fm) {
        // Voice adds only src to the shared keys.
        Bundle call = pluginCall(myId, uid, nickName, headUrl, userType, usableTime, noPwdState, continueBuyUrl);
        call.putInt("src", src);
        VideoPlugin.startVoice(this, call, fm);
    }

    /**
     * 视频邀请应答 state 6 的付费弹框：插件先按可用时长和免密状态让用户付费再通话，
     * 与 startVoicePlugin 是同一个插件入口（payType 即来源）。
     */
    public void showVideoPayDialog(String myId, String otherId, String nickName, String iconUrl, int gender, int time,
                                   int payType, int isPwd, String url, FragmentManager fm) {
        // Arguments pass through by position: gender becomes userType, time becomes usableTime,
        // payType becomes src, isPwd becomes noPwdState, and url becomes continueBuyUrl.
        startVoicePlugin(myId, otherId, nickName, iconUrl, gender, time, payType, isPwd, url, fm);
    }

    /**
     * 视频邀请应答 state 0/5 的计时付费弹框：与 startVideoPlugin 是同一个插件入口
     * （payCancelGold 即是否露脸，isFree 即是否接受邀请）。
     */
    public void showVideoTimePayDialog(String myId, String otherId, String nickName, String iconUrl, int gender,
                                       int payCancelTime, boolean payCancelGold, int isFree, int zero, int passState,
                                       String url, FragmentManager fm) {
        // Mapped by position: gender→userType, payCancelTime→usableTime, payCancelGold→showFace,
        // isFree→isAccept, zero→audioFlag, passState→noPwdState, url→continueBuyUrl.
        startVideoPlugin(myId, otherId, nickName, iconUrl, gender, payCancelTime, payCancelGold, isFree, zero, passState,
                url, fm);
    }

    /**
     * Builds the keys both plugin entries share. The key strings are fixed, so any rename must be
     * matched wherever the Bundle is read. Null strings are stored as null values.
     */
    private static Bundle pluginCall(String myId, String uid, String nickName, String headUrl, int userType,
                                     int usableTime, int noPwdState, String continueBuyUrl) {
        Bundle call = new Bundle();
        call.putString("myId", myId);
        call.putString("uid", uid);
        call.putString("nickName", nickName);
        call.putString("headUrl", headUrl);
        call.putInt("userType", userType);
        call.putInt("usableTime", usableTime);
        call.putInt("noPwdState", noPwdState);
        call.putString("continueBuyUrl", continueBuyUrl);
        return call;
    }
}
