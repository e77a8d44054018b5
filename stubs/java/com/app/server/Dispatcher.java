/*
 * Stand-in for the app's server, which cannot be had: reads each request and hands it to the
 * route of its path.
 */
package com.app.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 分发器：读 JSON 或 multipart 请求体和 sessionId 头，交给路径对应的 Route，
 * 回答 {"code":0,"msg":"","sessionId":"...","data":{...}}；失败时 code 是错误码，msg 是说明。
 */
public class Dispatcher implements HttpHandler {
    /** 路径没有登记时的错误码 */
    public static final int CODE_UNKNOWN_PATH = -404;
    /** 需要登录的路径没有有效会话时的错误码 */
    public static final int CODE_NOT_LOGGED_IN = -100;

    private final Gson gson = new Gson();
    private final ServerState state;
    private final Map<String, Route> routes = new HashMap<String, Route>();

    public Dispatcher(ServerState state) {
        this.state = state;
    }

    /** 登记一个路径 */
    public void on(String path, Route route) {
        routes.put(path, route);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        for (Map.Entry<String, FileRoute> entry : fileRoutes.entrySet()) {
            if (path.startsWith(entry.getKey())) {
                serveFile(exchange, entry.getValue(), path.substring(entry.getKey().length()));
                return;
            }
        }
        JsonObject envelope = new JsonObject();
        try {
            Call call = read(exchange, path);
            Route route = routes.get(path);
            if (route == null) {
                throw new Failure(CODE_UNKNOWN_PATH, "unknown path: " + path);
            }
            JsonObject data;
            synchronized (state) {
                call.user = state.userOfSession(call.sessionId);
                try {
                    data = route.answer(call);
                } finally {
                    noteActive(call);
                }
            }
            envelope.addProperty("code", 0);
            envelope.addProperty("msg", "");
            if (call.newSessionId != null) {
                envelope.addProperty("sessionId", call.newSessionId);
            }
            envelope.add("data", data == null ? new JsonObject() : data);
        } catch (Failure e) {
            envelope.addProperty("code", e.code);
            envelope.addProperty("msg", e.getMessage());
        } catch (RuntimeException e) {
            envelope.addProperty("code", -500);
            envelope.addProperty("msg", String.valueOf(e));
        }
        byte[] body = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Call read(HttpExchange exchange, String path) throws IOException, Failure {
        Call call = new Call(path, state, exchange.getRequestHeaders().getFirst("sessionId"));
        byte[] bytes = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
            readMultipart(call, bytes, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
        } else if (bytes.length > 0) {
            call.body = parseJson(new String(bytes, StandardCharsets.UTF_8));
        }
        return call;
    }

    /** 各部分：没有 filename 的是 JSON，有 filename 的是文件 */
    private void readMultipart(Call call, byte[] bytes, byte[] delimiter) throws Failure {
        int start = indexOf(bytes, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            if (headersStart + 2 > bytes.length || (bytes[headersStart] == '-' && bytes[headersStart + 1] == '-')) {
                break;
            }
            int headersEnd = indexOf(bytes, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(bytes, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                throw new Failure(-400, "broken multipart body");
            }
            String headers = new String(bytes, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = next - 2; // the CRLF before the delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(bytes, contentStart, content, 0, content.length);
            String name = headerParam(headers, "name");
            if (headerParam(headers, "filename") != null) {
                call.files.put(name, content);
            } else {
                call.body = parseJson(new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private JsonObject parseJson(String text) throws Failure {
        try {
            JsonElement element = gson.fromJson(text, JsonElement.class);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new Failure(-400, "bad JSON body");
        }
    }

    private static String headerParam(String headers, String param) {
        String key = " " + param + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) {
            key = ";" + param + "=\"";
            i = headers.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] bytes, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= bytes.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (bytes[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** 一个路径的处理：由请求和状态算出回答的 data */
    public interface Route {
        JsonObject answer(Call call) throws Failure;
    }

    /** 一次请求：路径、JSON 请求体、上传的文件、会话和它的用户 */
    public static class Call {
        public final String path;
        public final ServerState state;
        public final String sessionId;
        /** 会话对应的用户，没有时为 null */
        public JsonObject user;
        public JsonObject body = new JsonObject();
        /** 文件部分：字段名 → 内容 */
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();
        /** 设置后随回答发给应用（注册、登录） */
        public String newSessionId;

        Call(String path, ServerState state, String sessionId) {
            this.path = path;
            this.state = state;
            this.sessionId = sessionId;
        }

        /** 已登录的用户，没有时回答 CODE_NOT_LOGGED_IN */
        public JsonObject requireUser() throws Failure {
            if (user == null) {
                throw new Failure(CODE_NOT_LOGGED_IN, "请先登录");
            }
            return user;
        }

        public String string(String key) {
            return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
        }

        public int integer(String key, int def) {
            return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsInt() : def;
        }
    }

    /** 失败的回答：错误码和说明 */
    public static class Failure extends Exception {
        public final int code;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Map<String, FileRoute> fileRoutes = new HashMap<String, FileRoute>();

    /** 登记一个文件目录：GET 前缀 + 名字 回答 FileRoute 给的字节 */
    public void onFiles(String prefix, FileRoute route) {
        fileRoutes.put(prefix, route);
    }

    /** 一个文件目录：名字 → 内容，没有时为 null */
    public interface FileRoute {
        byte[] file(ServerState state, String name);
    }

    private void serveFile(HttpExchange exchange, FileRoute route, String name) throws IOException {
        readAll(exchange.getRequestBody());
        byte[] body;
        synchronized (state) {
            body = route.file(state, name);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** 记下用户最后一次请求的时间：state.table("activity") 用户 id → {time: 毫秒} */
    private void noteActive(Call call) {
        String userId = call.user != null ? call.user.get("id").getAsString()
                : call.newSessionId != null ? state.sessions.get(call.newSessionId) : null;
        if (userId != null) {
            JsonObject row = new JsonObject();
            row.addProperty("time", System.currentTimeMillis());
            state.table("activity").put(userId, row);
        }
    }
}
