/*
 * Stand-in for the app's server, which cannot be had: whether a chat partner is online, for the game-invite card.
 */
package com.app.server;

import com.google.gson.JsonObject;

/**
 * 对方是否在线：/zz/checkUserOnline，请求 {userId}。在线见 ServerState.isOnline；
 * 在线且在 state.table("lovers") 有进行中的一局（status playing）算在答题。
 * 回答 CheckUserOnlineResponse：isOnline、isDating、user（对方资料，不带账号密码）、msg。
 */
public class RowsHandler implements PathHandler {
    @Override
    public void register(Dispatcher d) {
        d.on("/zz/checkUserOnline", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                return checkUserOnline(call);
            }
        });
    }

    private JsonObject checkUserOnline(Dispatcher.Call call) throws Dispatcher.Failure {
        call.requireUser();
        String userId = call.string("userId");
        JsonObject user = userId == null ? null : call.state.users.get(userId);
        if (user == null) {
            throw new Dispatcher.Failure(-400, "没有这个用户");
        }
        boolean online = call.state.isOnline(userId);
        boolean dating = online && isPlaying(call.state, userId);
        JsonObject data = new JsonObject();
        data.addProperty("isOnline", online ? 1 : 0);
        data.addProperty("isDating", dating ? 1 : 0);
        data.add("user", call.state.publicUser(userId));
        data.addProperty("msg", dating ? "对方正在情侣答题，请稍后再邀请" : online ? "" : "对方不在线");
        return data;
    }

    private static boolean isPlaying(ServerState state, String userId) {
        for (JsonObject batch : state.table("lovers").values()) {
            boolean mine = batch.has("userId") && userId.equals(batch.get("userId").getAsString())
                    || batch.has("partnerId") && userId.equals(batch.get("partnerId").getAsString());
            if (mine && batch.has("status") && "playing".equals(batch.get("status").getAsString())) {
                return true;
            }
        }
        return false;
    }
}
