/*
 * Stand-in for the app's server, which cannot be had: the user's own space (profile, head photo, album).
 */
package com.app.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Base64;

/**
 * 我的空间：/space/myInfo 回答会话的用户（头像 image、相册 listImage、魅力值 charmValue）；
 * /photo/uploadImg 收下上传的图片（state.table("photos")：{userId, data: Base64}），
 * 在 GET /photo/file/&lt;id&gt; 发回，回答 Image {id, imageUrl, thumbnailUrl, isMain}。
 * 每张图都进相册（新的在前）；type 1 同时设为头像（isMain 1），
 * type 2 在还没有头像和相册时也成为头像。
 */
public class SpaceHandler implements PathHandler {
    private static final String FILE_PREFIX = "/photo/file/";

    @Override
    public void register(Dispatcher dispatcher) {
        dispatcher.on("/space/myInfo", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                JsonObject user = call.requireUser().deepCopy();
                user.remove("fromId");
                int charm = 0;
                for (JsonObject row : call.state.table("charm").values()) {
                    if (user.get("id").getAsString().equals(row.get("userId").getAsString())) {
                        charm += row.get("value").getAsInt();
                    }
                }
                user.addProperty("charmValue", charm);
                JsonObject data = new JsonObject();
                data.add("user", user);
                return data;
            }
        });
        dispatcher.on("/photo/uploadImg", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                return upload(call);
            }
        });
        dispatcher.onFiles(FILE_PREFIX, new Dispatcher.FileRoute() {
            @Override
            public byte[] file(ServerState state, String name) {
                JsonObject photo = state.table("photos").get(name);
                return photo == null ? null : Base64.getDecoder().decode(photo.get("data").getAsString());
            }
        });
    }

    private JsonObject upload(Dispatcher.Call call) throws Dispatcher.Failure {
        JsonObject user = call.requireUser();
        int type = call.integer("type", 0);
        if (type != 1 && type != 2) {
            throw new Dispatcher.Failure(-400, "图片类型不对");
        }
        byte[] bytes = call.files.isEmpty() ? null : call.files.values().iterator().next();
        if (bytes == null || bytes.length == 0) {
            throw new Dispatcher.Failure(-400, "没有收到图片");
        }
        String id = call.state.nextId();
        JsonObject photo = new JsonObject();
        photo.addProperty("userId", user.get("id").getAsString());
        photo.addProperty("data", Base64.getEncoder().encodeToString(bytes));
        call.state.table("photos").put(id, photo);

        JsonArray album = user.has("listImage") ? user.getAsJsonArray("listImage") : new JsonArray();
        boolean head = type == 1 || (album.size() == 0 && !user.has("image"));
        String url = call.state.baseUrl + FILE_PREFIX + id;
        JsonObject image = new JsonObject();
        image.addProperty("id", id);
        image.addProperty("imageUrl", url);
        image.addProperty("thumbnailUrl", url);
        image.addProperty("isMain", head ? 1 : 0);
        JsonArray newAlbum = new JsonArray();
        newAlbum.add(image);
        newAlbum.addAll(album);
        user.add("listImage", newAlbum);
        if (head) {
            user.add("image", image.deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("image", image);
        return data;
    }
}
