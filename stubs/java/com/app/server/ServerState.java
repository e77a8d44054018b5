/*
 * Stand-in for the app's server, which cannot be had: everything it holds, in memory.
 */
package com.app.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 服务器的全部状态：用户、会话、设备、应用设置，以及各区域按名字取用的表。
 * 分发器在同一时间只让一个请求读写它。
 */
public class ServerState {
    /** 最后一次请求（分发器记在 table("activity")：用户 id → {time}）在这么多分钟内算在线 */
    public static final int ONLINE_MINUTES = 5;

    /** 用户 id → 用户（User 的 JSON 字段） */
    public final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    /** sessionId → 用户 id */
    public final Map<String, String> sessions = new HashMap<String, String>();
    /** 设备 id → 在这台设备上注册的用户 id */
    public final Map<String, String> devices = new HashMap<String, String>();
    /** 应用设置：注册回答的开关、payUrlCfg、otherCfg、最新的版本号 newVersionCode（默认是应用自己的） */
    public final JsonObject settings = new JsonObject();
    private final Map<String, Map<String, JsonObject>> tables = new HashMap<String, Map<String, JsonObject>>();
    private long lastId = 10000000;

    public ServerState(String baseUrl) {
        this.baseUrl = baseUrl;
        settings.addProperty("showSendDialog", true);
        settings.addProperty("isAppDirectFlag", 0);
        settings.addProperty("isShowLBS", 1);
        settings.addProperty("isShowSayHelloButlerDialog", 1);
        settings.addProperty("isQaSwitch", 0);
        settings.addProperty("newVersionCode", 1);
        JsonObject payUrlCfg = new JsonObject();
        payUrlCfg.addProperty("serviceApplyModeUrl", baseUrl + "/html/serviceApply.html");
        payUrlCfg.addProperty("buyBeanUrl", baseUrl + "/html/buyBean.html");
        settings.add("payUrlCfg", payUrlCfg);
        JsonObject otherCfg = new JsonObject();
        otherCfg.addProperty("isLeakingFacee", 0);
        otherCfg.addProperty("matchingSucceedUrl", baseUrl + "/html/matchingProtocol.html");
        otherCfg.addProperty("redPacketProtocolUrl", baseUrl + "/html/redPacketProtocol.html");
        settings.add("otherCfg", otherCfg);
    }

    /** 新的编号（用户 id 等） */
    public String nextId() {
        return String.valueOf(++lastId);
    }

    /** 会话对应的用户，没有时为 null */
    public JsonObject userOfSession(String sessionId) {
        String userId = sessionId == null ? null : sessions.get(sessionId);
        return userId == null ? null : users.get(userId);
    }

    public boolean isOnline(String userId) {
        JsonObject seen = table("activity").get(userId);
        return seen != null && System.currentTimeMillis() - seen.get("time").getAsLong() <= ONLINE_MINUTES * 60 * 1000L;
    }

    /** 给别人看的用户资料：不带账号、密码和注册来源；没有这个用户时只有 id */
    public JsonObject publicUser(String id) {
        JsonObject user = users.get(id);
        JsonObject copy = user == null ? new JsonObject() : user.deepCopy();
        copy.addProperty("id", id);
        copy.remove("account");
        copy.remove("password");
        copy.remove("fromId");
        return copy;
    }

    /** 按名字取一张表（键 → 记录），第一次取时新建 */
    public Map<String, JsonObject> table(String name) {
        Map<String, JsonObject> table = tables.get(name);
        if (table == null) {
            table = new LinkedHashMap<String, JsonObject>();
            tables.put(name, table);
        }
        return table;
    }

    /** 服务器自己的地址，如 http://127.0.0.1:端口（给它发出的文件地址用） */
    public final String baseUrl;
}
