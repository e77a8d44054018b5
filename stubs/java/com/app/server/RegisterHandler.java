/*
 * Stand-in for the app's server, which cannot be had: registration, app start and app settings.
 */
package com.app.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * 注册、初始化、配置和版本：/user/register、/system/initApp、/system/getConfigInfo、/system/checkVersion。
 */
public class RegisterHandler implements PathHandler {
    /** 同一设备再次注册：应用先让用户验证手机 */
    public static final int CODE_DEVICE_REGISTERED = -77;
    /** 注册回答里最多推荐几位异性 */
    private static final int LIST_USER_MAX = 10;

    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(Dispatcher dispatcher) {
        dispatcher.on("/user/register", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                return register(call);
            }
        });
        dispatcher.on("/system/initApp", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) {
                JsonObject data = new JsonObject();
                data.addProperty("isLogin", call.user != null ? 1 : 0);
                data.addProperty("serverTime", System.currentTimeMillis());
                return data;
            }
        });
        dispatcher.on("/system/getConfigInfo", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) {
                JsonObject data = new JsonObject();
                data.add("payUrlCfg", call.state.settings.get("payUrlCfg").deepCopy());
                data.add("otherCfg", call.state.settings.get("otherCfg").deepCopy());
                return data;
            }
        });
        dispatcher.on("/system/checkVersion", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) {
                JsonObject data = new JsonObject();
                data.add("newVersionCode", call.state.settings.get("newVersionCode"));
                return data;
            }
        });
    }

    /** 由年龄、性别、定位建一个新用户，带上新会话和各项开关 */
    private JsonObject register(Dispatcher.Call call) throws Dispatcher.Failure {
        ServerState state = call.state;
        String deviceId = call.string("deviceId");
        if (deviceId != null && deviceId.length() > 0 && state.devices.containsKey(deviceId)) {
            throw new Dispatcher.Failure(CODE_DEVICE_REGISTERED, "这台设备已经注册过，请先验证手机号");
        }
        int gender = call.integer("gender", 0);
        int age = call.integer("age", 0);
        String id = state.nextId();
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("account", "yy" + id);
        user.addProperty("password", String.valueOf(100000 + random.nextInt(900000)));
        user.addProperty("nickName", (gender == 0 ? "先生" : "女士") + id.substring(id.length() - 4));
        user.addProperty("gender", gender);
        user.addProperty("age", age);
        JsonObject location = call.body.has("location") && call.body.get("location").isJsonObject()
                ? call.body.getAsJsonObject("location") : null;
        if (location != null) {
            JsonObject area = new JsonObject();
            area.add("provinceName", location.get("province"));
            area.add("cityName", location.get("city"));
            user.add("area", area);
        }
        // the id the register page was opened with (a channel / invitation id), kept with the user
        String fromId = call.string("id");
        JsonObject record = user.deepCopy();
        if (fromId != null) {
            record.addProperty("fromId", fromId);
        }
        state.users.put(id, record);
        if (deviceId != null && deviceId.length() > 0) {
            state.devices.put(deviceId, id);
        }
        String sessionId = UUID.randomUUID().toString();
        state.sessions.put(sessionId, id);
        call.newSessionId = sessionId;

        JsonObject data = new JsonObject();
        data.add("user", user);
        for (String flag : new String[]{"showSendDialog", "isAppDirectFlag", "isShowLBS", "isShowSayHelloButlerDialog", "isQaSwitch"}) {
            data.add(flag, state.settings.get(flag));
        }
        // a new user has no photo yet: the app asks for one
        data.addProperty("isUploadPhotoUserInfoFlag", 1);
        JsonArray listUser = new JsonArray();
        for (JsonObject other : state.users.values()) {
            if (listUser.size() < LIST_USER_MAX && other.get("gender").getAsInt() != gender) {
                listUser.add(state.publicUser(other.get("id").getAsString()));
            }
        }
        data.add("listUser", listUser);
        return data;
    }
}
