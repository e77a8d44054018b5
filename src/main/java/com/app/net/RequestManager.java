/*
 * Sends the app's requests over HttpURLConnection. send adds a Call to the shared calls list,
 * posts onResponeStart to the main thread, and runs exchange on a pooled thread. exchange POSTs
 * JSON, or multipart when the request has stream fields, and returns the parsed envelope. The
 * envelope's code and data decide between succeed and fail, and both post back to the main thread.
 * finish removes the Call from calls, so a listener gets at most one onSuccess or onFailure, and
 * none after cancel or removeListener has taken its Call. A successful envelope also updates the
 * session id, and for certain paths the current user or the config.
 */
package com.app.net;

import android.os.Handler;
import android.os.Looper;

import com.app.YYApplication;
import com.app.model.User;
import com.app.model.response.GetConfigInfoResponse;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.yy.BaseApplication;
import com.yy.UserSession;
import com.yy.util.net.ChangeInfoListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用自己的网络请求：请求对象以 JSON 发到 服务器地址 + 路径（带 InputStream 字段的请求以 multipart 上传），
 * 在后台线程收发，在主线程回调 onResponeStart，然后 onSuccess 或 onFailure。
 * 服务器的回答是 {"code":0,"msg":"","sessionId":"...","data":{...}}，code 不为 0 时是失败。
 */
public class RequestManager {
    /**
     * send compares the path against this constant, and a match makes it also parse data.user into
     * the current user.
     */
    private static final String PATH_MY_INFO = "/space/myInfo";
    private static final String PATH_INIT = "/system/initApp";
    /**
     * Shared by loadConfig and succeed. succeed stores a config reply only when the call's path
     * equals this constant.
     */
    private static final String PATH_CONFIG = "/system/getConfigInfo";

    /** 请求类（或无参请求的回答类）的简单类名 → 服务器路径 */
    private static final Map<String, String> PATHS = new HashMap<String, String>();

    static {
        // Keys are simple class names, so two request classes with the same simple name in
        // different packages would share a path. A class missing from this map makes sendRequest
        // throw.
        PATHS.put("RegisterRequest", "/user/register");
        // Keys that name reply classes serve sendWithoutParams, which has no request object to
        // look up.
        PATHS.put("InitAppResponse", PATH_INIT);
        PATHS.put("GetConfigInfoResponse", PATH_CONFIG);
        PATHS.put("CheckVersionResponse", "/system/checkVersion");
        PATHS.put("CheckUserRelationshipRequest", "/msg/newUserRelationship");
        PATHS.put("GetMsgListRequest", "/msg/getMsgList");
        PATHS.put("CanFollowRequest", "/space/canFollow");
        PATHS.put("FollowRequest", "/space/follow");
        PATHS.put("CancelBlackListRequest", "/space/cancelBlackList");
        PATHS.put("DragBlackListRequest", "/space/dragBlackList");
        PATHS.put("ReportRequest", "/space/report");
        PATHS.put("IsVipUserRequest", "/setting/isVipUser");
        PATHS.put("GoNoPasswordPayRequest", "/pay/goNoPasswordPayApp");
        PATHS.put("SponsorVideoRequest", "/onlineDating/sponsorVideo");
        PATHS.put("UploadImgRequest", "/photo/uploadImg");
        PATHS.put("GetGiftCountRequest", "/zz/getGiftCount");
        PATHS.put("GetLoversPlaybackRequest", "/zz/getLoversPlayback");
        PATHS.put("GetLoversQaRequest", "/zz/getLoversQa");
        PATHS.put("SelectAnswerRequest", "/zz/selectAnswer");
        PATHS.put("SendLoversMsgRequest", "/zz/sendLoversMsg");
        PATHS.put("SendLoversVoiceMsgRequest", "/zz/sendLoversVoiceMsg");
        // 以下请求没有调用方比较路径，路径按同样的形式取
        PATHS.put("ShowGiftDialogRequest", "/zz/showGiftDialog");
        PATHS.put("QuitTheGameRequest", "/zz/quitTheGame");
        PATHS.put("PretendLoversEndRequest", "/zz/pretendLoversEnd");
        PATHS.put("AgreementProtocolRequest", "/zz/agreementProtocol");
        PATHS.put("CheckUserOnlineRequest", "/zz/checkUserOnline");
        PATHS.put("GetScoreRequest", "/zz/getScore");
        PATHS.put("SendMsgRequest", "/msg/sendMsg");
        PATHS.put("SendVoiceMsgRequest", "/msg/sendVoiceMsg");
    }

    /**
     * Created lazily by getInstance. It lives for the whole process, together with its thread
     * pool.
     */
    private static RequestManager instance;

    /** 流字段不进 JSON，单独作为文件部分上传 */
    private final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Leaves out any field declared as InputStream or a subtype. The same gson parses
            // replies too, so stream fields are skipped in both directions.
            return InputStream.class.isAssignableFrom(f.getDeclaredClass());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();
    /**
     * A cached pool reuses an idle thread or starts a new one, so the number of requests in flight
     * at the same time has no limit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Every listener callback and every write to YYApplication state goes through this main-thread
     * handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 还在进行的请求；取消的请求从这里移走，不再回调 */
    private final List<Call> calls = new ArrayList<Call>();

    /**
     * synchronized so that two threads calling this at the same time cannot create two instances.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void sendRequest(Object request, Class<?> responseClass, ChangeInfoListener listener) {
        // Looks up the runtime class, not the declared type. For example, a
        // SendLoversVoiceMsgRequest object is posted to "/zz/sendLoversVoiceMsg".
        String path = PATHS.get(request.getClass().getSimpleName());
        if (path == null) {
            // Thrown on the caller's thread before any Call is registered, so no callback follows.
            throw new IllegalArgumentException("no server path for " + request.getClass().getName());
        }
        send(path, request, responseClass, listener);
    }

    public void getMyInfo(Class<?> responseClass, ChangeInfoListener listener) {
        // Sends the empty object "{}". If the reply's data has a "user" object, succeed also makes
        // it the current user.
        send(PATH_MY_INFO, null, responseClass, listener);
    }

    public void getServiceType(Class<?> responseClass, ChangeInfoListener listener) {
        send("/setting/getServiceType", null, responseClass, listener);
    }

    public void isPay(Class<?> responseClass, ChangeInfoListener listener) {
        send("/user/isPay", null, responseClass, listener);
    }

    public void isShortageOfBeans(Class<?> responseClass, ChangeInfoListener listener) {
        send("/setting/isShortageOfBeans", null, responseClass, listener);
    }

    public void isSeniorMember(Class<?> responseClass, ChangeInfoListener listener) {
        send("/setting/isSeniorMember", null, responseClass, listener);
    }

    public void isNoPassword(Class<?> responseClass, ChangeInfoListener listener) {
        send("/pay/isNoPassword", null, responseClass, listener);
    }

    /** 无参请求：路径由回答类决定（InitAppResponse → 初始化） */
    public void sendWithoutParams(Class<?> responseClass, ChangeInfoListener listener) {
        // The reply class picks the path. For example, InitAppResponse.class posts to
        // "/system/initApp".
        String path = PATHS.get(responseClass.getSimpleName());
        if (path == null) {
            throw new IllegalArgumentException("no server path for " + responseClass.getName());
        }
        send(path, null, responseClass, listener);
    }

    /** 取应用配置，回答存到 YYApplication.getConfigInfo() */
    public void loadConfig(Class<?> responseClass) {
        // Has no listener, but the call is still tracked. succeed stores the reply only if
        // responseClass produces a GetConfigInfoResponse.
        send(PATH_CONFIG, null, responseClass, null);
    }

    /** 取消请求：不再回调，并断开连接 */
    public void cancel(ChangeInfoListener listener, String path) {
        // Matching uses the exact path string given to send, such as "/zz/getScore", not the
        // request's class name. Disconnecting from this thread makes the worker's I/O throw. fail
        // then finds the call already removed and stays silent.
        for (Call call : take(listener, path)) {
            // This is null when the worker has not yet opened a connection. The request then still
            // runs, but its result is dropped because the call is no longer in calls.
            HttpURLConnection connection = call.connection;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** 不再回调这个监听（请求照常完成） */
    public void removeListener(ChangeInfoListener listener, String path) {
        // Unlike cancel, the connection runs to the end. finish then returns false and no callback
        // is made.
        take(listener, path);
    }

    private List<Call> take(ChangeInfoListener listener, String path) {
        List<Call> taken = new ArrayList<Call>();
        synchronized (calls) {
            // Iterates over a copy so that calls can be changed inside the loop. Every matching
            // call is taken, not just the first.
            for (Call call : new ArrayList<Call>(calls)) {
                // Listeners are compared by identity, so a null listener matches calls sent
                // without one, such as loadConfig.
                if (call.listener == listener && call.path.equals(path)) {
                    calls.remove(call);
                    taken.add(call);
                }
            }
        }
        return taken;
    }

    private void send(final String path, final Object request, final Class<?> responseClass, ChangeInfoListener listener) {
        // The call is added before the start post, so the isLive check there sees it as live
        // unless it was cancelled in between.
        final Call call = new Call(path, listener);
        synchronized (calls) {
            calls.add(call);
        }
        // This post is queued before the worker starts, and the main handler runs posts in order.
        // So onResponeStart always comes before that call's onSuccess or onFailure.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped if the call was cancelled, or had its listener removed, before the main
                // thread reached this post.
                if (isLive(call) && call.listener != null) {
                    call.listener.onResponeStart(path);
                }
            }
        });
        // The host is read once, on the calling thread, when the request is sent.
        final String url = BaseApplication.getInstance().getServerHost() + path;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject envelope = exchange(call, url, request);
                    // A missing code counts as -1, so an envelope without code is treated as a
                    // failure.
                    int code = envelope.has("code") ? envelope.get("code").getAsInt() : -1;
                    // A missing or JSON-null msg becomes "", so listeners never receive a null
                    // server message on this path.
                    String msg = envelope.has("msg") && !envelope.get("msg").isJsonNull() ? envelope.get("msg").getAsString() : "";
                    if (code != 0) {
                        // A failure reported by the server carries error null, together with the
                        // server's own code and msg.
                        fail(call, null, code, msg);
                        return;
                    }
                    // Runs on the worker thread, only when the envelope succeeds. It runs even if
                    // the call has already been cancelled.
                    if (envelope.has("sessionId") && !envelope.get("sessionId").isJsonNull()) {
                        UserSession.getInstance().setSessionId(envelope.get("sessionId").getAsString());
                    }
                    // A missing or non-object data is replaced by an empty object, so the response
                    // comes back with all default values rather than null.
                    JsonObject data = envelope.has("data") && envelope.get("data").isJsonObject()
                            ? envelope.getAsJsonObject("data") : new JsonObject();
                    // A null responseClass gives onSuccess a null response.
                    Object response = responseClass == null ? null : gson.fromJson(data, responseClass);
                    User user = PATH_MY_INFO.equals(path) && data.has("user") ? gson.fromJson(data.get("user"), User.class) : null;
                    succeed(call, response, user);
                } catch (Exception e) {
                    // Network errors, non-200 status, empty or bad JSON, and Gson errors all end
                    // here, with code -1. The message comes from the exception and may be null.
                    fail(call, e, -1, e.getMessage());
                }
            }
        });
    }

    private void succeed(final Call call, final Object response, final User myInfoUser) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // These app-state writes come before finish, so they happen even for a cancelled
                // call.
                if (myInfoUser != null) {
                    YYApplication.getInstance().setCurrentUser(myInfoUser);
                }
                // Both checks must hold: the call's path must be the config path, and the response
                // must be a GetConfigInfoResponse.
                if (response instanceof GetConfigInfoResponse && PATH_CONFIG.equals(call.path)) {
                    YYApplication.getInstance().setConfigInfo((GetConfigInfoResponse) response);
                }
                // finish returns false if cancel or removeListener already took the call, and then
                // the listener is skipped.
                if (finish(call) && call.listener != null) {
                    call.listener.onSuccess(call.path, response);
                }
            }
        });
    }

    private void fail(final Call call, final Throwable error, final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finish(call) && call.listener != null) {
                    call.listener.onFailure(call.path, error, code, msg);
                }
            }
        });
    }

    private boolean isLive(Call call) {
        synchronized (calls) {
            return calls.contains(call);
        }
    }

    /** 请求结束：还没取消时返回 true */
    private boolean finish(Call call) {
        synchronized (calls) {
            // remove returns true only the first time, and this is what makes delivery happen at
            // most once.
            return calls.remove(call);
        }
    }

    /** 发出请求并读回服务器的 JSON 回答 */
    private JsonObject exchange(Call call, String url, Object request) throws IOException, IllegalAccessException {
        // Each request opens a new connection. It is stored in call so that cancel can disconnect
        // it from another thread.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        call.connection = connection;
        try {
            // The connect timeout is 15 seconds and the read timeout is 30 seconds. A timeout is
            // reported through fail with code -1.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Sends whatever session id UserSession holds right now. A successful reply may
            // replace it in send.
            connection.setRequestProperty("sessionId", UserSession.getInstance().getSessionId());
            String json = request == null ? "{}" : gson.toJson(request);
            // These are the same stream fields that the gson exclusion leaves out of the JSON, so
            // each value goes out exactly once.
            List<Field> streams = streamFields(request);
            OutputStream out;
            if (streams.isEmpty()) {
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                out = connection.getOutputStream();
                out.write(json.getBytes(StandardCharsets.UTF_8));
            } else {
                // The boundary is "----" followed by 32 hex digits from a random UUID with its
                // dashes removed.
                String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                out = connection.getOutputStream();
                // The first part, named "json", carries the same JSON that a request without
                // streams would send as its body.
                writePart(out, boundary, "form-data; name=\"json\"", "application/json; charset=utf-8");
                out.write(json.getBytes(StandardCharsets.UTF_8));
                for (Field field : streams) {
                    // Each stream field becomes one part. A field named voice gives name="voice"
                    // and filename="voice".
                    writePart(out, boundary, "form-data; name=\"" + field.getName() + "\"; filename=\"" + field.getName() + "\"",
                            "application/octet-stream");
                    InputStream in = (InputStream) field.get(request);
                    // A null stream leaves an empty part. Each stream is read to the end and
                    // closed, so the request object cannot be sent again with the same streams.
                    if (in != null) {
                        copy(in, out);
                        in.close();
                    }
                }
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            out.close();
            int status = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, becomes an IOException, which
            // leads to fail with code -1.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            copy(in, body);
            in.close();
            // The whole body is read into memory and decoded as UTF-8. An empty body parses to
            // null, which then fails in send.
            return gson.fromJson(new String(body.toByteArray(), StandardCharsets.UTF_8), JsonObject.class);
        } finally {
            // Runs on every path, so the connection is closed whether the call succeeds, fails or
            // throws.
            connection.disconnect();
        }
    }

    private static void writePart(OutputStream out, String boundary, String disposition, String type) throws IOException {
        // The CRLF before each delimiter also ends the previous part's content. So the JSON and
        // stream bytes are written without trailing newlines of their own.
        out.write(("\r\n--" + boundary + "\r\nContent-Disposition: " + disposition + "\r\nContent-Type: " + type + "\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until the end of the stream. It closes neither stream, so callers
        // close them.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static List<Field> streamFields(Object request) {
        List<Field> fields = new ArrayList<Field>();
        // Walks up the class and its superclasses, stopping before Object. A null request yields
        // an empty list.
        for (Class<?> c = request == null ? null : request.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (InputStream.class.isAssignableFrom(field.getType())) {
                    // Needed so that exchange can read private stream fields with field.get.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** 一次请求：路径、监听和连接 */
    private static class Call {
        final String path;
        final ChangeInfoListener listener;
        /**
         * volatile because the worker thread writes it and cancel reads it on another thread.
         */
        volatile HttpURLConnection connection;

        Call(String path, ChangeInfoListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    /** 支付 SDK 取会话用户的付费方式（"/msg/getUserPayType"） */
    public void getUserPayType(Class<?> responseClass, ChangeInfoListener listener) {
        // Sends no parameters. This path is not in PATHS, so it is reachable only through this
        // method.
        send("/msg/getUserPayType", null, responseClass, listener);
    }
}
