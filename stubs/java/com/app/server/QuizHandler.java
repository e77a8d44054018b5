/*
 * Stand-in for the app's server, which cannot be had: the couple quiz (情侣答题) with a simulated partner.
 */
package com.app.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 情侣答题：题目来自 lovers_qa.json（类路径上），对方的选择、按秒出现的表情、选后发来的消息和回的表情
 * 取题目里对方性别的那一行。一局（批次）存在 state.table("lovers")：
 * {batchId, userId 玩的人, partnerId 对方, time 开始的毫秒, status playing / quit / ended, verdict,
 * playedId / playedTime 答完最后一题时的编号和毫秒（聊天里回放那一条用）, rounds:
 * [{questionId, question, answerList, partnerAnswerId, answerId 自己选的, partner 那一行, replied, additionMsgList}]}。
 * 玩的人发的消息挣魅力值，写进 state.table("charm")：{userId, fromUserId, value, time}；
 * 录音存在 state.table("loversVoice")：{userId, data: Base64}，在 /zz/loversVoice/编号 取回。
 */
public class QuizHandler implements PathHandler {
    private static final String VOICE_PREFIX = "/zz/loversVoice/";
    /** 文字、表情、语音各挣多少魅力值 */
    private static final int CHARM_TEXT = 5, CHARM_EMOJI = 2, CHARM_VOICE = 8;
    /** 魅力值和对方回的表情在发出后几秒出现 */
    private static final int CHARM_DELAY = 1, REPLY_DELAY = 2;

    private static JsonArray questions;

    @Override
    public void register(Dispatcher d) {
        d.on("/zz/getLoversQa", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                return getLoversQa(call);
            }
        });
        d.on("/zz/selectAnswer", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                return selectAnswer(call);
            }
        });
        d.on("/zz/sendLoversMsg", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                return sendText(call);
            }
        });
        d.on("/zz/sendLoversVoiceMsg", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                return sendVoice(call);
            }
        });
        d.onFiles(VOICE_PREFIX, new Dispatcher.FileRoute() {
            @Override
            public byte[] file(ServerState state, String name) {
                JsonObject voice = state.table("loversVoice").get(name);
                return voice == null ? null : Base64.getDecoder().decode(voice.get("data").getAsString());
            }
        });
        d.on("/zz/quitTheGame", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                JsonObject batch = openBatch(call);
                if (batch != null) {
                    batch.addProperty("status", "quit");
                    batch.addProperty("quitQuestionId", call.string("questionId"));
                }
                return new JsonObject();
            }
        });
        d.on("/zz/pretendLoversEnd", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                return pretendLoversEnd(call);
            }
        });
        d.on("/zz/getLoversPlayback", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                return playback(call);
            }
        });
        d.on("/zz/agreementProtocol", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                String userId = call.requireUser().get("id").getAsString();
                JsonObject row = new JsonObject();
                row.addProperty("userId", userId);
                row.addProperty("partnerId", call.string("userId"));
                row.addProperty("state", call.integer("state", 0));
                call.state.table("loversProtocol").put(userId, row);
                return new JsonObject();
            }
        });
    }

    /** 文字（msgType 1）或表情（2）；回放里表情也按文字显示 */
    private JsonObject sendText(Dispatcher.Call call) throws Dispatcher.Failure {
        String text = call.string("msgText");
        if (text == null || text.trim().isEmpty()) {
            throw new Dispatcher.Failure(-400, "请输入消息内容");
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("msgType", 1);
        msg.addProperty("msgText", text);
        return send(call, msg, call.integer("msgType", 1) == 2 ? CHARM_EMOJI : CHARM_TEXT);
    }

    private JsonObject sendVoice(Dispatcher.Call call) throws Dispatcher.Failure {
        byte[] bytes = call.files.isEmpty() ? null : call.files.values().iterator().next();
        if (bytes == null || bytes.length == 0) {
            throw new Dispatcher.Failure(-400, "没有收到录音");
        }
        String id = call.state.nextId();
        JsonObject voice = new JsonObject();
        voice.addProperty("userId", call.requireUser().get("id").getAsString());
        voice.addProperty("data", Base64.getEncoder().encodeToString(bytes));
        call.state.table("loversVoice").put(id, voice);
        JsonObject msg = new JsonObject();
        msg.addProperty("msgType", 2);
        msg.addProperty("msgUrl", call.state.baseUrl + VOICE_PREFIX + id);
        msg.addProperty("voiceTime", call.integer("voiceTime", 0));
        return send(call, msg, CHARM_VOICE);
    }

    /** 新的一局：对方不是已有的异性用户时题目为空；同一对没玩完的上一局算退出 */
    private JsonObject getLoversQa(Dispatcher.Call call) throws Dispatcher.Failure {
        JsonObject player = call.requireUser();
        JsonObject partner = call.string("userId") == null ? null : call.state.users.get(call.string("userId"));
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        data.add("listLoversQa", list);
        int partnerGender = partner == null ? -1 : partner.get("gender").getAsInt();
        if (partner == null || partnerGender == player.get("gender").getAsInt()) {
            return data;
        }
        for (JsonObject old; (old = openBatch(call)) != null; ) {
            old.addProperty("status", "quit");
        }
        JsonArray rounds = new JsonArray();
        for (JsonElement e : questions()) {
            JsonObject q = e.getAsJsonObject();
            JsonObject row = null;
            for (JsonElement p : q.getAsJsonArray("partners")) {
                if (p.getAsJsonObject().get("gender").getAsInt() == partnerGender) {
                    row = p.getAsJsonObject();
                }
            }
            if (row == null) {
                continue;
            }
            String pick = row.get("answerId").getAsString();
            JsonObject qa = new JsonObject();
            for (String key : new String[]{"questionId", "question", "questionBgUrl"}) {
                qa.add(key, q.get(key));
            }
            qa.add("answerList", q.get("answers").deepCopy());
            JsonObject round = qa.deepCopy();
            qa.addProperty("boyAnswerId", partnerGender == 0 ? pick : "");
            qa.addProperty("girlAnswerId", partnerGender == 1 ? pick : "");
            qa.add("loversEmojiList", row.get("emojis").deepCopy());
            list.add(qa);
            round.addProperty("partnerAnswerId", pick);
            round.add("partner", row.deepCopy());
            round.add("additionMsgList", new JsonArray());
            rounds.add(round);
        }
        if (rounds.size() == 0) {
            return data;
        }
        String batchId = call.state.nextId();
        JsonObject batch = new JsonObject();
        batch.addProperty("batchId", batchId);
        batch.add("userId", player.get("id"));
        batch.addProperty("partnerId", call.string("userId"));
        batch.addProperty("status", "playing");
        batch.addProperty("time", System.currentTimeMillis());
        batch.add("rounds", rounds);
        call.state.table("lovers").put(batchId, batch);
        data.addProperty("batchId", batchId);
        return data;
    }

    /** 记下自己的第一次选择，回答对方这一题发来的消息；已经选过的回答 isSucceed 0 */
    private JsonObject selectAnswer(Dispatcher.Call call) throws Dispatcher.Failure {
        JsonObject batch = requireOpen(call);
        JsonObject round = find(batch, call.string("questionId"));
        if (round == null) {
            throw new Dispatcher.Failure(-400, "没有这道题");
        }
        String answerId = call.string("answerId");
        boolean known = false;
        for (JsonElement a : round.getAsJsonArray("answerList")) {
            known |= a.getAsJsonObject().get("answerId").getAsString().equals(answerId);
        }
        if (!known) {
            throw new Dispatcher.Failure(-400, "没有这个选项");
        }
        JsonObject data = new JsonObject();
        if (round.has("answerId")) {
            data.addProperty("isSucceed", 0);
            return data;
        }
        round.addProperty("answerId", answerId);
        boolean played = true;
        for (JsonElement r : batch.getAsJsonArray("rounds")) {
            played &= r.getAsJsonObject().has("answerId");
        }
        if (played) {
            batch.addProperty("playedId", call.state.nextId());
            batch.addProperty("playedTime", System.currentTimeMillis());
        }
        JsonArray msgs = new JsonArray();
        for (JsonElement text : round.getAsJsonObject("partner").getAsJsonArray("messages")) {
            JsonObject msg = new JsonObject();
            msg.addProperty("msgType", 1);
            msg.add("msgText", text);
            msg.add("user", call.state.publicUser(call.string("userId")));
            msgs.add(msg);
            round.getAsJsonArray("additionMsgList").add(msg.deepCopy());
        }
        data.addProperty("isSucceed", 1);
        data.add("additionMsgList", msgs);
        return data;
    }

    /** 存下玩的人的一条消息，记魅力值；这一题的第一条消息对方回一个表情 */
    private JsonObject send(Dispatcher.Call call, JsonObject msg, int charm) throws Dispatcher.Failure {
        JsonObject batch = requireOpen(call);
        JsonObject round = find(batch, call.string("questionId"));
        if (round == null) {
            JsonArray rounds = batch.getAsJsonArray("rounds");
            round = rounds.get(rounds.size() - 1).getAsJsonObject();
        }
        String userId = call.requireUser().get("id").getAsString();
        msg.add("user", call.state.publicUser(userId));
        JsonArray msgs = round.getAsJsonArray("additionMsgList");
        msgs.add(msg);
        JsonObject row = new JsonObject();
        row.addProperty("userId", userId);
        row.addProperty("fromUserId", call.string("userId"));
        row.addProperty("value", charm);
        row.addProperty("time", System.currentTimeMillis());
        call.state.table("charm").put(call.state.nextId(), row);
        JsonObject data = new JsonObject();
        data.addProperty("isSucceed", 1);
        data.addProperty("charmValue", charm);
        data.addProperty("charmValueTime", CHARM_DELAY);
        JsonObject partner = round.getAsJsonObject("partner");
        if (!round.has("replied") && partner.has("reply")) {
            round.addProperty("replied", true);
            JsonObject reply = new JsonObject();
            reply.addProperty("msgType", 1);
            reply.add("msgText", partner.get("reply"));
            reply.add("user", call.state.publicUser(call.string("userId")));
            msgs.add(reply);
            data.add("emojiText", partner.get("reply"));
            data.addProperty("emojiTime", REPLY_DELAY);
        }
        return data;
    }

    /** 评价结束这一局（reason 是批次号，不是时取这一对进行中的一局）；对方觉得合适：自己评价合适且至少一半的题选得一样 */
    private JsonObject pretendLoversEnd(Dispatcher.Call call) throws Dispatcher.Failure {
        call.requireUser();
        JsonObject batch = call.state.table("lovers").get(call.string("reason"));
        if (batch == null || !isPair(batch, call) || !"playing".equals(batch.get("status").getAsString())) {
            batch = openBatch(call);
        }
        JsonObject data = new JsonObject();
        if (batch == null) {
            data.addProperty("isSucceed", 0);
            data.addProperty("msg", "没有进行中的情侣答题");
            return data;
        }
        int verdict = call.integer("state", 0);
        batch.addProperty("status", "ended");
        batch.addProperty("verdict", verdict);
        JsonArray rounds = batch.getAsJsonArray("rounds");
        int same = 0;
        for (JsonElement e : rounds) {
            JsonObject r = e.getAsJsonObject();
            same += r.has("answerId") && r.get("answerId").equals(r.get("partnerAnswerId")) ? 1 : 0;
        }
        data.addProperty("isSucceed", 1);
        data.addProperty("suitable", verdict == 1 && same * 2 >= rounds.size() ? 1 : 0);
        data.addProperty("msg", "");
        return data;
    }

    /** 这一对（任一方玩的）最近一局玩到最后一题、没有退出的回放 */
    private JsonObject playback(Dispatcher.Call call) throws Dispatcher.Failure {
        String me = call.requireUser().get("id").getAsString();
        String other = call.string("userId");
        JsonObject found = null;
        for (JsonObject batch : call.state.table("lovers").values()) {
            String player = batch.get("userId").getAsString();
            String partner = batch.get("partnerId").getAsString();
            boolean pair = player.equals(me) && partner.equals(other) || player.equals(other) && partner.equals(me);
            boolean played = batch.has("playedId") && !"quit".equals(batch.get("status").getAsString());
            if (pair && played) {
                found = batch;
            }
        }
        JsonArray list = new JsonArray();
        if (found != null) {
            String player = found.get("userId").getAsString();
            String partner = found.get("partnerId").getAsString();
            JsonObject user = call.state.users.get(player);
            boolean playerIsBoy = user == null || user.get("gender").getAsInt() == 0;
            for (JsonElement e : found.getAsJsonArray("rounds")) {
                JsonObject r = e.getAsJsonObject();
                JsonObject msg = new JsonObject();
                msg.add("question", r.get("question"));
                msg.add("answerList", r.get("answerList"));
                msg.add(playerIsBoy ? "boyAnswerId" : "girlAnswerId", r.get("answerId"));
                msg.add(playerIsBoy ? "girlAnswerId" : "boyAnswerId", r.get("partnerAnswerId"));
                msg.add("boyUser", call.state.publicUser(playerIsBoy ? player : partner));
                msg.add("girlUser", call.state.publicUser(playerIsBoy ? partner : player));
                msg.add("additionMsgList", r.get("additionMsgList"));
                list.add(msg);
            }
        }
        JsonObject data = new JsonObject();
        data.add("listRetrospectMsg", list);
        return data;
    }

    /** 会话的用户和请求里的 userId（对方）这一对进行中的一局，没有时为 null */
    private static JsonObject openBatch(Dispatcher.Call call) throws Dispatcher.Failure {
        call.requireUser();
        JsonObject open = null;
        for (JsonObject batch : call.state.table("lovers").values()) {
            if (isPair(batch, call) && "playing".equals(batch.get("status").getAsString())) {
                open = batch;
            }
        }
        return open;
    }

    private static boolean isPair(JsonObject batch, Dispatcher.Call call) {
        return batch.get("userId").equals(call.user.get("id"))
                && batch.get("partnerId").getAsString().equals(call.string("userId"));
    }

    private static JsonObject requireOpen(Dispatcher.Call call) throws Dispatcher.Failure {
        JsonObject batch = openBatch(call);
        if (batch == null) {
            throw new Dispatcher.Failure(-1, "情侣答题已经结束");
        }
        return batch;
    }

    private static JsonObject find(JsonObject batch, String questionId) {
        for (JsonElement e : batch.getAsJsonArray("rounds")) {
            if (e.getAsJsonObject().get("questionId").getAsString().equals(String.valueOf(questionId))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static synchronized JsonArray questions() {
        if (questions == null) {
            try (Reader in = new InputStreamReader(QuizHandler.class.getResourceAsStream("lovers_qa.json"),
                    StandardCharsets.UTF_8)) {
                questions = new Gson().fromJson(in, JsonObject.class).getAsJsonArray("questions");
            } catch (java.io.IOException e) {
                throw new IllegalStateException("lovers_qa.json", e);
            }
        }
        return questions;
    }
}
