/*
 * Stand-in for the app's server, which cannot be had: the chat between two users, follow, blacklist,
 * reports, roses, and the pay / membership checks of the chat screen.
 */
package com.app.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 聊天：请求里的 uid 是对方，会话的用户是自己。表（键都由本类定）：
 * <ul>
 * <li>state.table("messages")：发出的消息，一条一行 {id, msgId 应用给的 id（没有时同 id）, fromUserId, toUserId,
 * type 1 文字 / 2 语音, content, audioTime, audio (base64), fileType, flag, replyMsgId, time}；
 * 一对用户的记录是 from/to 为这两人的行；语音在 GET /msg/voice/&lt;id&gt; 取回</li>
 * <li>state.table("follows")、"blackList"、"reports"：键 "自己 id>对方 id"</li>
 * <li>state.table("gifts")：送出的玫瑰 {toUserId, fromUserId, count, time, msgId 随它发出的消息}，
 * 随礼物发出的消息（flag 3、5）各送一朵</li>
 * <li>state.table("giftDialogs")：礼物弹窗已处理（/zz/showGiftDialog），键 "自己 id>对方 id>type"</li>
 * </ul>
 * /msg/getMsgList 按先后回答这一对新于 lastMsgId 的记录，各是应用的一条 Message：消息（带玫瑰的是礼物消息，
 * 对方回复过的算已领取）、对方和自己玩过的情侣答题的邀请、玩完的一局的回放。
 * 付费、会员、短信服务、豆、免密、通话时长只看用户记录的 hasPay、isVip、isSeniorMember、isUserReadmsg、beans、
 * isNoPassword、usableTime，新用户都没有：未付费、不是会员、豆不足。对方把自己拉黑时不能发消息、不能邀请视频，没有输入栏。
 */
public class ChatHandler implements PathHandler {
    /** 每人每天可以免费送出的玫瑰 */
    public static final int FREE_ROSES_PER_DAY = 3;
    /** 免费玫瑰送完后可买的一份：朵数和价格（元） */
    public static final int BUY_ROSES = 10;
    public static final int BUY_ROSES_PRICE = 10;
    private static final String BLOCKED_MSG = "对方已把你拉黑，消息发送失败";
    private static final String VOICE_PREFIX = "/msg/voice/";

    @Override
    public void register(Dispatcher d) {
        d.on("/msg/newUserRelationship", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                return relationship(call);
            }
        });
        d.on("/msg/sendMsg", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                String content = call.string("content");
                if (content == null || content.trim().isEmpty()) {
                    throw new Dispatcher.Failure(-1, "请输入消息内容");
                }
                JsonObject message = newMessage(call, 1);
                if (message == null) {
                    return succeed(0, BLOCKED_MSG);
                }
                message.addProperty("content", content);
                return send(call, message);
            }
        });
        d.on("/msg/sendVoiceMsg", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                byte[] audio = call.files.get("body");
                if (audio == null || audio.length == 0) {
                    throw new Dispatcher.Failure(-1, "没有收到语音");
                }
                JsonObject message = newMessage(call, 2);
                if (message == null) {
                    return succeed(0, BLOCKED_MSG);
                }
                message.addProperty("audioTime", call.integer("audioTime", 0));
                message.addProperty("fileType", call.string("fileType"));
                message.addProperty("audio", Base64.getEncoder().encodeToString(audio));
                return send(call, message);
            }
        });
        d.onFiles(VOICE_PREFIX, new Dispatcher.FileRoute() {
            @Override
            public byte[] file(ServerState state, String name) {
                JsonObject message = state.table("messages").get(name);
                return message == null || !message.has("audio") ? null : Base64.getDecoder().decode(message.get("audio").getAsString());
            }
        });
        d.on("/msg/getMsgList", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                return messages(call);
            }
        });
        d.on("/space/follow", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                call.state.table("follows").put(pairKey(call), stamp(new JsonObject()));
                return succeed(1, null);
            }
        });
        d.on("/space/canFollow", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                boolean was = call.state.table("follows").remove(pairKey(call)) != null;
                return succeed(was ? 1 : 0, was ? "已取消关注" : "你还没有关注对方");
            }
        });
        d.on("/space/dragBlackList", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                call.state.table("blackList").put(pairKey(call), stamp(new JsonObject()));
                return succeed(1, null);
            }
        });
        d.on("/space/cancelBlackList", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                return succeed(call.state.table("blackList").remove(pairKey(call)) != null ? 1 : 0, null);
            }
        });
        d.on("/space/report", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                Map<String, JsonObject> reports = call.state.table("reports");
                String key = pairKey(call);
                if (reports.containsKey(key)) {
                    throw new Dispatcher.Failure(-1, "你已举报过对方，我们会尽快处理");
                }
                JsonObject report = new JsonObject();
                report.addProperty("index", call.integer("index", 0));
                report.addProperty("text", call.string("text"));
                reports.put(key, stamp(report));
                return new JsonObject();
            }
        });
        d.on("/zz/getGiftCount", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                partner(call);
                return giftCount(call);
            }
        });
        d.on("/zz/showGiftDialog", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                call.state.table("giftDialogs").put(pairKey(call) + ">" + call.integer("type", 0), stamp(new JsonObject()));
                return new JsonObject();
            }
        });
        d.on("/setting/isVipUser", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                return field("isVip", flag(call, "isVip"));
            }
        });
        d.on("/setting/getServiceType", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                JsonObject data = new JsonObject();
                data.addProperty("isUserReadmsg", String.valueOf(flag(call, "isUserReadmsg")));
                data.addProperty("isUserBeans", String.valueOf(flag(call, "beans") > 0 ? 1 : 0));
                return data;
            }
        });
        d.on("/setting/isSeniorMember", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                return field("isSucceed", flag(call, "isSeniorMember"));
            }
        });
        d.on("/setting/isShortageOfBeans", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                return field("isShortageOfBeans", flag(call, "beans") > 0 ? 0 : 1);
            }
        });
        d.on("/user/isPay", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                return field("hasPay", flag(call, "hasPay"));
            }
        });
        d.on("/pay/isNoPassword", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                JsonObject data = new JsonObject();
                data.addProperty("status", flag(call, "isNoPassword") == 1);
                return data;
            }
        });
        d.on("/pay/goNoPasswordPayApp", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                // the payment SDK cannot be had, so nothing is paid: flag 0 sends the app to the service page
                call.requireUser();
                JsonObject status = new JsonObject();
                status.addProperty("flag", "0");
                JsonObject data = new JsonObject();
                data.add("noPasswordStatus", status);
                return data;
            }
        });
        d.on("/onlineDating/sponsorVideo", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                return sponsorVideo(call);
            }
        });
        d.on("/msg/getUserPayType", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                // the payment SDK cannot be had: no pay type for anyone
                call.requireUser();
                return new JsonObject();
            }
        });
    }

    /**
     * 聊天的开关：拦截、手机验证、买玫瑰、问答、对方输入中的秒数和语音通话（代替视频）看用户记录；
     * 赠送弹窗在今天还有免费玫瑰、这一对还没处理过它（/zz/showGiftDialog type 1）时弹，购买弹窗处理过（type 2）后不再弹
     */
    private JsonObject relationship(Dispatcher.Call call) throws Dispatcher.Failure {
        String partnerId = partner(call);
        boolean blocked = isBlocked(call.state, partnerId, myId(call));
        int online = call.state.isOnline(partnerId) ? 1 : 0;
        int voice = blocked ? 0 : flag(call, "showVoice");
        Map<String, JsonObject> dialogs = call.state.table("giftDialogs");
        JsonObject data = giftCount(call);
        data.addProperty("interceptType", flag(call, "interceptType"));
        data.addProperty("isShowGiftDialog", data.get("giftCount").getAsInt() > 0 && !dialogs.containsKey(pairKey(call) + ">1") ? 1 : 0);
        data.addProperty("isShowBuyGift", flag(call, "isShowBuyGift") == 1 && !dialogs.containsKey(pairKey(call) + ">2") ? 1 : 0);
        data.addProperty("isVerifyPhone", flag(call, "isVerifyPhone"));
        data.addProperty("isOnline", online);
        data.addProperty("videoOnLine", online);
        data.addProperty("showVideo", blocked || voice == 1 ? 0 : 1);
        data.addProperty("showVoice", voice);
        data.addProperty("isShowQa", flag(call, "isShowQa"));
        // blocked by the partner: no input bar
        data.addProperty("replyType", blocked ? 0 : 1);
        data.addProperty("isInputtingTime", flag(call, "isInputtingTime"));
        return data;
    }

    /** 今天还能免费送的玫瑰；送完时可买的一份和付款方式 */
    private static JsonObject giftCount(Dispatcher.Call call) throws Dispatcher.Failure {
        JsonObject data = new JsonObject();
        int giftCount = freeRoses(call);
        data.addProperty("giftCount", giftCount);
        data.addProperty("buyGiftCount", giftCount == 0 ? BUY_ROSES : 0);
        data.addProperty("buyGiftPrice", giftCount == 0 ? BUY_ROSES_PRICE : 0);
        data.addProperty("isShowWxPay", 0);
        data.addProperty("isDefaultNoPwd", flag(call, "isNoPassword"));
        data.addProperty("isCheckedNoPwd", flag(call, "isNoPassword"));
        return data;
    }

    private JsonObject sponsorVideo(Dispatcher.Call call) throws Dispatcher.Failure {
        String partnerId = partner(call);
        JsonObject data = new JsonObject();
        if (isBlocked(call.state, partnerId, myId(call))) {
            data.addProperty("state", 2);
            data.addProperty("msg", "对方已把你拉黑，不能邀请");
        } else if (flag(call, "hasPay") == 0) {
            // not paid: the app pays at this URL first
            data.addProperty("state", 1);
            data.addProperty("url", call.state.settings.getAsJsonObject("payUrlCfg").get("serviceApplyModeUrl").getAsString());
        } else {
            // voice invitations come from sources 10 and up
            data.addProperty("state", call.integer("src", 0) >= 10 ? 6 : 0);
            data.addProperty("videoId", Integer.parseInt(call.state.nextId()));
            data.addProperty("usableTime", flag(call, "usableTime"));
        }
        return data;
    }

    /** 这一对的记录按编号先后排成应用的 Message，回答 lastMsgId 那条之后的（没有那条时全部） */
    private JsonObject messages(Dispatcher.Call call) throws Dispatcher.Failure {
        String partnerId = partner(call);
        String me = myId(call);
        ServerState state = call.state;
        TreeMap<Long, JsonObject> rows = new TreeMap<Long, JsonObject>();
        for (JsonObject m : state.table("messages").values()) {
            String from = m.get("fromUserId").getAsString();
            String to = m.get("toUserId").getAsString();
            boolean mine = from.equals(me) && to.equals(partnerId);
            if (mine || from.equals(partnerId) && to.equals(me)) {
                rows.put(m.get("id").getAsLong(), chatMessage(state, m, mine));
            }
        }
        String ta = state.users.get(partnerId).get("gender").getAsInt() == 0 ? "他" : "她";
        for (JsonObject batch : state.table("lovers").values()) {
            String player = batch.get("userId").getAsString();
            String played = batch.get("partnerId").getAsString();
            boolean mine = player.equals(me) && played.equals(partnerId);
            if (!mine && !(player.equals(partnerId) && played.equals(me))) {
                continue;
            }
            if (!mine) {
                // 对方和自己玩了情侣答题：邀请自己也和对方玩
                rows.put(batch.get("batchId").getAsLong(), quizMessage(state, batch.get("batchId").getAsString(), 62, partnerId,
                        ta + "邀请你玩情侣答题", batch.get("time").getAsLong()));
            }
            if (batch.has("playedId") && !"quit".equals(batch.get("status").getAsString())) {
                rows.put(batch.get("playedId").getAsLong(), quizMessage(state, batch.get("playedId").getAsString(), 61, partnerId,
                        mine ? "你和" + ta + "玩了情侣答题" : ta + "和你玩了情侣答题", batch.get("playedTime").getAsLong()));
            }
        }
        List<JsonObject> ordered = new ArrayList<JsonObject>(rows.values());
        String lastMsgId = call.string("lastMsgId");
        int from = 0;
        for (int i = 0; i < ordered.size(); i++) {
            if (ordered.get(i).get("msg_id").getAsString().equals(lastMsgId)) {
                from = i + 1;
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject row : ordered.subList(from, ordered.size())) {
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("listMsg", list);
        return data;
    }

    /** 一条消息；带着玫瑰的是礼物消息（63 自己送的 / 64 收到的），否则文字（3 / 1）或语音（4 / 2） */
    private static JsonObject chatMessage(ServerState state, JsonObject m, boolean mine) {
        JsonObject gift = null;
        for (JsonObject g : state.table("gifts").values()) {
            if (m.get("msgId").equals(g.get("msgId"))) {
                gift = g;
            }
        }
        boolean voice = m.get("type").getAsInt() == 2;
        JsonObject msg = new JsonObject();
        msg.add("msg_id", m.get("msgId"));
        msg.addProperty("msgType", gift != null ? (mine ? 63 : 64) : voice ? (mine ? 4 : 2) : (mine ? 3 : 1));
        msg.addProperty("sendType", 2);
        if (voice) {
            msg.addProperty("audioUrl", state.baseUrl + VOICE_PREFIX + m.get("id").getAsString());
            msg.add("audioTime", m.get("audioTime"));
        } else {
            msg.add("content", m.get("content"));
        }
        if (gift != null) {
            msg.addProperty("giftTips", (mine ? "送出<b>" : "送你<b>") + gift.get("count").getAsInt() + "</b>朵玫瑰");
            boolean replied = false;
            for (JsonObject reply : state.table("messages").values()) {
                replied |= m.get("msgId").equals(reply.get("replyMsgId"));
            }
            msg.addProperty("giftType", replied ? 1 : 0);
        }
        msg.addProperty("createDate", createDate(m.get("time").getAsLong()));
        return msg;
    }

    /** 情侣答题的一条：邀请（62）或回放（61），user 是对方 */
    private static JsonObject quizMessage(ServerState state, String id, int msgType, String userId, String content, long time) {
        JsonObject msg = new JsonObject();
        msg.addProperty("msg_id", id);
        msg.addProperty("msgType", msgType);
        msg.addProperty("content", content);
        msg.add("userBase", state.publicUser(userId));
        msg.addProperty("createDate", createDate(time));
        return msg;
    }

    private static String createDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    /** 新消息的共同字段；对方把自己拉黑时为 null */
    private JsonObject newMessage(Dispatcher.Call call, int type) throws Dispatcher.Failure {
        String partnerId = partner(call);
        if (isBlocked(call.state, partnerId, myId(call))) {
            return null;
        }
        JsonObject message = new JsonObject();
        String id = call.state.nextId();
        message.addProperty("id", id);
        message.addProperty("msgId", call.string("msgId") != null ? call.string("msgId") : id);
        message.addProperty("fromUserId", myId(call));
        message.addProperty("toUserId", partnerId);
        message.addProperty("type", type);
        message.addProperty("flag", call.integer("flag", 0));
        message.addProperty("replyMsgId", call.string("replyMsgId"));
        return message;
    }

    /** 存下消息；随礼物发出的（flag 3、5）在今天的免费玫瑰还有时送对方一朵 */
    private JsonObject send(Dispatcher.Call call, JsonObject message) throws Dispatcher.Failure {
        int flag = message.get("flag").getAsInt();
        boolean rose = (flag == 3 || flag == 5) && freeRoses(call) > 0;
        stamp(message);
        call.state.table("messages").put(message.get("id").getAsString(), message);
        if (rose) {
            JsonObject gift = new JsonObject();
            gift.add("toUserId", message.get("toUserId"));
            gift.add("fromUserId", message.get("fromUserId"));
            gift.addProperty("count", 1);
            gift.add("time", message.get("time"));
            gift.add("msgId", message.get("msgId"));
            call.state.table("gifts").put(call.state.nextId(), gift);
        }
        return succeed(1, null);
    }

    /** 今天还能免费送的玫瑰 */
    private static int freeRoses(Dispatcher.Call call) throws Dispatcher.Failure {
        String me = myId(call);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        int sent = 0;
        for (JsonObject gift : call.state.table("gifts").values()) {
            if (me.equals(gift.get("fromUserId").getAsString()) && gift.get("time").getAsLong() >= today.getTimeInMillis()) {
                sent += gift.get("count").getAsInt();
            }
        }
        return Math.max(0, FREE_ROSES_PER_DAY - sent);
    }

    /** 请求里的对方 id；不是已注册的另一个用户时失败 */
    private static String partner(Dispatcher.Call call) throws Dispatcher.Failure {
        String me = myId(call);
        String uid = call.string("uid");
        if (uid == null || !call.state.users.containsKey(uid)) {
            throw new Dispatcher.Failure(-1, "用户不存在");
        }
        if (uid.equals(me)) {
            throw new Dispatcher.Failure(-1, "不能对自己操作");
        }
        return uid;
    }

    private static String pairKey(Dispatcher.Call call) throws Dispatcher.Failure {
        String partnerId = partner(call);
        return myId(call) + ">" + partnerId;
    }

    private static String myId(Dispatcher.Call call) throws Dispatcher.Failure {
        return call.requireUser().get("id").getAsString();
    }

    private static boolean isBlocked(ServerState state, String by, String whom) {
        return state.table("blackList").containsKey(by + ">" + whom);
    }

    /** 用户记录里的开关，没有时为 0 */
    private static int flag(Dispatcher.Call call, String key) throws Dispatcher.Failure {
        JsonObject user = call.requireUser();
        return user.has(key) ? user.get(key).getAsInt() : 0;
    }

    private static JsonObject stamp(JsonObject row) {
        row.addProperty("time", System.currentTimeMillis());
        return row;
    }

    private static JsonObject succeed(int isSucceed, String msg) {
        JsonObject data = new JsonObject();
        data.addProperty("isSucceed", isSucceed);
        if (msg != null) {
            data.addProperty("msg", msg);
        }
        return data;
    }

    private static JsonObject field(String key, int value) {
        JsonObject data = new JsonObject();
        data.addProperty(key, value);
        return data;
    }
}
