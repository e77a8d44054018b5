/*
 * Stand-in for the app's server, which cannot be had: the roses and charm a user has received.
 */
package com.app.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 收到的玫瑰 / 魅力值：/zz/getScore，请求 {type}，0 玫瑰，其他魅力值；只给会话的用户。
 * 回答 GetScoreResponse：totalScore（总数的字符串）、type（请求的 type）、
 * listScore（ScoreItem：user 送的人（ServerState.publicUser）、score、time "yyyy-MM-dd HH:mm"，新的在前）。
 * 数据来自两张表，送礼物和恋人问答的处理往里写，键用 state.nextId()：
 * <ul>
 * <li>state.table("gifts")：收到的玫瑰，一次送礼一行
 * {toUserId: 收到的人, fromUserId: 送的人, count: 玫瑰数 (int), time: 毫秒 (long)}</li>
 * <li>state.table("charm")：问答消息挣到的魅力值，一次一行
 * {userId: 得到的人, fromUserId: 给的人, value: 魅力值 (int), time: 毫秒 (long)}</li>
 * </ul>
 */
public class ScoreHandler implements PathHandler {
    @Override
    public void register(Dispatcher dispatcher) {
        dispatcher.on("/zz/getScore", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                return score(call);
            }
        });
    }

    private JsonObject score(Dispatcher.Call call) throws Dispatcher.Failure {
        String userId = call.requireUser().get("id").getAsString();
        int type = call.integer("type", 0);
        String table = type == 0 ? "gifts" : "charm";
        String ownerKey = type == 0 ? "toUserId" : "userId";
        String amountKey = type == 0 ? "count" : "value";
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : call.state.table(table).values()) {
            if (userId.equals(row.get(ownerKey).getAsString())) {
                rows.add(row);
            }
        }
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong());
            }
        });
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        long total = 0;
        JsonArray listScore = new JsonArray();
        for (JsonObject row : rows) {
            int amount = row.get(amountKey).getAsInt();
            total += amount;
            JsonObject item = new JsonObject();
            item.add("user", call.state.publicUser(row.get("fromUserId").getAsString()));
            item.addProperty("score", amount);
            item.addProperty("time", format.format(new Date(row.get("time").getAsLong())));
            listScore.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalScore", String.valueOf(total));
        data.add("listScore", listScore);
        data.addProperty("type", type);
        return data;
    }
}
