/*
 * Keeps a per-account SQLite cache of chat data in one shared DbHelper. The cache holds
 * conversation summaries (MsgBox), individual chat messages (Message), key/value settings (DBCfg),
 * login tasks (DBTask) and header menu entries (DBHeadMenu). getInstance lazily builds one
 * instance whose database file is named from the package name plus the current member id, placed
 * in internal storage or, when configured or internal memory is full, on external storage. release
 * closes that file and clears the instance, so the next getInstance opens the file of whoever is
 * then logged in. Many methods hand their work to a BaseAsyncTask or a new Thread and report
 * through SaveCallback or ResultCallback rather than a return value. Settings go through
 * saveConfig, which writes on a new thread, and loadConfig, which reads on the caller's thread.
 */
package com.app.message;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.app.YYApplication;
import com.app.config.AppConfig;
import com.app.event.RefreshMsgBoxEvent;
import com.app.model.Message;
import com.app.model.MsgBox;
import com.app.model.PushMsg;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.db.DBCfg;
import com.app.model.db.DBHeadMenu;
import com.app.model.db.DBTask;
import de.greenrobot.event.EventBus;
import com.app.util.StorageUtils;
import com.app.util.prefs.PreferenceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.async.BaseAsyncTask;
import com.yy.util.Logger;
import com.yy.util.date.DateUtils;
import com.yy.util.db.DbHelper;
import com.yy.util.db.model.DbRow;
import com.yy.util.db.table.TableMeta;
import com.yy.util.file.StoragePaths;
import com.yy.util.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录基本存取帮助类
 */
public class MessageStore {
    /**
     * Lazily created singleton; getInstance fills it and release sets it back to null.
     */
    private static MessageStore instance;
    /**
     * Static and shared; each constructor run replaces it with a helper for the newly chosen file,
     * so every method of every instance uses the most recently opened database.
     */
    private static DbHelper database;
    /**
     * File name without the ".db" suffix, built by buildDbName or taken from
     * AppConfig.DEFAULT_DB_NAME when empty; release sets it to null.
     */
    private String dbName = "";
    /**
     * Passed with upgradeListener to DbHelper.create; on an upgrade that listener drops every
     * table, so raising this value discards all cached chat data.
     */
    private int dbVersion = 50026031;
    private ArrayList<String> pendingIds = null;

    /**
     * Completion signal with no result, called from onPostExecute once the background work has
     * finished.
     */
    public static interface SaveCallback {
        void onSaveOk();
    }

    /**
     * Delivers the result of an asynchronous read; several methods hand it null when their query
     * fails.
     */
    public static interface ResultCallback<T> {
        void callBack(T result);
    }

    /**
     * 实例化
     * 
     * @param context
     */
    public MessageStore(Context context) {
        // The member id stored in preferences is the first choice for naming the file, e.g.
        // package "com.app" and id "123" give "com.app123".
        String memberId = PreferenceHelper.getInstance().getCurrentMemberId();
        dbName = buildDbName(context, memberId);
        if (Logger.DEBUG) {
            Logger.debug("数据库名称：getCurrentMemberId  " + dbName);
        }
        // Falls back to the logged-in user's id only when preferences held no member id; if
        // neither source gives an id, the name stays as first built.
        YYApplication yyapp = YYApplication.getInstance();
        if (yyapp != null) {
            User mUser = yyapp.getCurrentUser();
            if (mUser == null || StringUtils.isEmpty(mUser.getId())) {
                // 未获取到当前登录用户对象
            } else {
                // 获取到当前登录用户对象
                if (StringUtils.isEmpty(memberId)) {
                    dbName = buildDbName(context, mUser.getId());
                    if (Logger.DEBUG) {
                        Logger.debug("数据库名称：getCurrentMember id  " + dbName);
                    }
                }
            }
        }
        // Last resort so DbHelper never gets an empty file name.
        if (StringUtils.isEmpty(dbName)) {
            dbName = AppConfig.DEFAULT_DB_NAME;
        }

        // upgradeListener is an instance field initializer, which Java runs before this
        // constructor body, so it is already set when passed here. The external path is the
        // external storage directory followed by StoragePaths.ROOT_DIR.
        if (AppConfig.USE_EXTERNAL_DB || StorageUtils.isInternalMemoryFull(context, false)) {
            // 内部存储器异常状态（无内部存储器，存储器满，有损坏）
            database = DbHelper.create(context,
                    Environment.getExternalStorageDirectory().getPath() + StoragePaths.ROOT_DIR,
                    dbName + ".db", true, dbVersion, upgradeListener);
        } else {
            // 首选内部存储器
            database = DbHelper.create(context, dbName + ".db", Logger.DEBUG, dbVersion, upgradeListener);
        }
        if (Logger.DEBUG) {
            Logger.info("isInternalMemoryFull YouYuanDb db path " + database.getDbPath());
        }
    }

    /**
     * 获取实例
     * 
     * @param context
     * @return
     */
    public static synchronized MessageStore getInstance(Context context) {
        // Synchronized so two threads cannot both build a store; the context is used only on first
        // creation, so switching accounts needs release before the next call.
        if (instance == null) {
            instance = new MessageStore(context);
        }
        return instance;
    }

    /**
     * Same lazy creation as the Context overload, using the application object as the context.
     */
    public static synchronized MessageStore getInstance() {
        if (instance == null) {
            instance = new MessageStore(YYApplication.getInstance());
        }
        return instance;
    }

    /**
     * getInstance runs first so an instance exists to close (creating one if none does); after the
     * close, the next getInstance rebuilds the store with the then-current member id. Any
     * exception is printed and swallowed.
     */
    public static void release() {
        try {
            MessageStore ms = MessageStore.getInstance();
            database.closeDb(instance.dbName);
            ms.dbName = null;
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Performs no migration: lists every table in sqlite_master except sqlite_sequence and drops
     * each one, whatever the old and new versions are.
     */
    private DbHelper.UpgradeListener upgradeListener = new DbHelper.UpgradeListener() {
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (Logger.DEBUG) {
                Logger.trace("onUpgrade oldVersion " + oldVersion + ", newVersion " + newVersion);
            }
            try {
                Cursor c = null;
                if (db != null) {
                    c = db.rawQuery(
                            "SELECT name FROM sqlite_master WHERE type ='table' AND name != 'sqlite_sequence'",
                            null);
                }
                if (c != null) {
                    while (c.moveToNext()) {
                        if (db != null) {
                            db.execSQL("DROP TABLE " + c.getString(0));
                        }
                    }
                }
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 根据当前登录会员编号，生成缓存DB名称
     * 
     * @param context
     * @param memberId
     * @return
     */
    private String buildDbName(Context context, String memberId) {
        // Plain concatenation with no separator, e.g. "com.app" + "42" gives "com.app42".
        return context.getPackageName() + memberId;
    }

    /**
     * 获取数据库当前登录uid
     * 
     * @return
     */
    public String getCurrentUid() {
        // Read from preferences on every call, so it follows a member switch even while the open
        // database file stays the same.
        return PreferenceHelper.getInstance().getCurrentMemberId();
    }

    /*************************** 消息列表 ************************************/

    public void saveMessageBoxes(List<MsgBox> msgBoxes) {
        // Fire-and-forget save with no completion signal.
        saveMessageBoxesWithCallback(msgBoxes, null);
    }

    /**
     * 保存聊天记录摘要列表
     * 
     * @param msgBoxes
     */
    public void saveMessageBoxesWithCallback(final List<MsgBox> msgBoxes,
            final SaveCallback callback) {
        // Always passes false for isRemove.
        saveMessageBoxesAsync(msgBoxes, false, callback);
    }

    /**
     * 异步保存列表
     * 
     * @param msgBoxes
     * @param isRemove
     * @param callback
     */
    public void saveMessageBoxesAsync(final List<MsgBox> msgBoxes, final boolean isRemove,
            final SaveCallback callback) {
        // storeMessageBoxes runs in doInBackground; the callback, if given, runs afterwards in
        // onPostExecute.
        new BaseAsyncTask<Void, Void, Object>() {
            @Override
            protected Void doInBackground(Void... params) {
                storeMessageBoxes(msgBoxes, isRemove);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (callback != null) {
                    callback.onSaveOk();
                }
            }
        }.execute();
    }

    /**
     * 存储消息列表
     * 
     * @param msgBoxes
     */
    public void storeMessageBoxes(List<MsgBox> msgBoxes, boolean isRemove) {
        // Synchronous; callers such as saveMessageBoxesAsync run it off the calling thread.
        String currentUid = getCurrentUid();
        if (msgBoxes != null && msgBoxes.size() > 0) {
            for (MsgBox msgBox : msgBoxes) {
                if (msgBox != null) {
                    UserBase userBase = msgBox.getUserBase();
                    if (userBase != null) {
                        // Boxes belonging to another account are skipped silently (logged only in
                        // debug builds), so a list received after a member switch cannot leak into
                        // the new owner's rows.
                        if (!currentUid.equals(msgBox.getOwnedUid())) {
                            if (Logger.DEBUG) {
                                Logger.warn("saveMessageBox 消息OwnedUid=" + msgBox.getOwnedUid()
                                        + ",不是属于当前登录用户currentUid=" + currentUid);
                            }
                            continue;
                        }

                        // The contact's user id becomes both the box's uid and its row key, so
                        // there is one box per contact and a later save for the same contact
                        // overwrites it.
                        String uid = userBase.getId();
                        String time = msgBox.getTime();
                        // Times are normalised to minute precision; an empty time becomes now.
                        // Because this format sorts as text in time order, deleteMsgBoxesBefore
                        // and the "time desc" ordering in loadMsgBoxes can compare it as a string.
                        if (StringUtils.isEmpty(time)) {
                            time = DateUtils.format("yyyy-MM-dd HH:mm");
                        } else {
                            time = DateUtils.format(time, "yyyy-MM-dd HH:mm");
                        }
                        msgBox.setTime(time);
                        msgBox.setUid(uid);
                        // The user object is stored as JSON text in userJson; loadMsgBoxes parses
                        // it back into a UserBase.
                        try {
                            msgBox.setUserJson(new Gson().toJson(userBase,
                                    new TypeToken<Object>() {
                                    }.getType()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only for contact id "1": a game-invite notice adds one to the stored
                        // box's atCount, e.g. stored 2 becomes 3, or 1 when no box exists yet.
                        // Other messages from "1" keep whatever atCount the caller set;
                        // setMsgBoxRead resets it to 0.
                        if ("1".equals(uid)) {
                            String msg = msgBox.getMsg();
                            if (!StringUtils.isEmpty(msg) && isInviteGameNotice(msg)) {
                                MsgBox oldMsgBox = database.findById(uid, MsgBox.class);
                                if (oldMsgBox != null) {
                                    msgBox.setAtCount(oldMsgBox.getAtCount() + 1);
                                } else {
                                    msgBox.setAtCount(1);
                                }
                            }

                            if (Logger.DEBUG) {
                                Logger.trace("atCount saveMessageBox " + msgBox.getAtCount()
                                        + ", isInviteGameNotice " + (!StringUtils.isEmpty(msg) && isInviteGameNotice(msg)));
                            }
                        }
                        database.saveOrUpdate(msgBox, uid, MsgBox.class);
                    }
                }
            }
        }
        // The initialized flag is set after any non-empty list, even if every box in it was
        // skipped. saveConfig writes on another thread, so isMsgBoxInitialized may briefly still
        // read false.
        if (msgBoxes != null && msgBoxes.size() > 0 && !isMsgBoxInitialized()) {
            setMsgBoxInitialized(true); // 有数据的时候就设置为已经导入
        }
    }

    /**
     * 是否是游戏邀请的消息
     */
    public boolean isInviteGameNotice(String msg) {
        // Substring match anywhere in the text for either phrase; msg must be non-null, which the
        // caller in storeMessageBoxes checks first.
        return msg.indexOf("邀请游戏") > -1 || msg.indexOf("选中了你") > -1;
    }

    /**
     * 删除本地定位到文本的内容
     */
    public void deleteLocationTextMessages() {
        // Removes every message flagged isLocationText=1, the same rows that loadUserMessages and
        // countMessagesOfUser already leave out.
        new BaseAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    database.deleteByWhere(Message.class, "isLocationText=1");
                } catch (Exception e) {
                    Logger.printException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }.execute();
    }

    /**
     * Copies the reply list and user object into their JSON text columns so they persist; a null
     * field leaves that column's previous value on the item unchanged. deserializeMessage reverses
     * this.
     */
    private void serializeMessage(Message item) {
        ArrayList<String> listReply = item.getListReply();
        if (listReply != null) {
            try {
                item.setListReplyJson(new Gson().toJson(listReply,
                        new TypeToken<Object>() {
                        }.getType()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        UserBase userBase = item.getUserBase();
        if (userBase != null) {
            try {
                item.setUserBaseJson(new Gson().toJson(userBase, new TypeToken<Object>() {
                }.getType()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Gson instance is passed in so one parser is reused for a whole page of rows; empty JSON
     * leaves the in-memory field unset.
     */
    private void deserializeMessage(Gson gson, Message item) {
        String listReplyJson = item.getListReplyJson();
        if (!StringUtils.isEmpty(listReplyJson)) {
            item.setListReply((ArrayList<String>) gson.fromJson(listReplyJson,
                    new TypeToken<List<String>>() {
                    }.getType()));
        }

        String userJosn = item.getUserBaseJson();
        if (!StringUtils.isEmpty(userJosn)) {
            item.setUserBase(gson.fromJson(userJosn, UserBase.class));
        }
    }

    /**
     * 清空快捷回复选项 json
     * 
     * @param msgId
     */
    public void clearListReply(final String msgId) {
        // Blanks the stored quick-reply JSON for one message, so a later load leaves its listReply
        // unset. Runs on a new thread with no completion signal.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Logger.DEBUG) {
                    Logger.trace("清除推荐快捷回复选项clearListReply ：" + msgId);
                }
                String sql = String.format(
                        "UPDATE %s set listReplyJson='' WHERE msg_id='%s'",
                        TableMeta.get(Message.class).getTableName(), escapeSql(msgId));
                database.execSql(sql);
            }
        }).start();
    }

    /**
     * 保存单条消息
     * 
     * @param msg
     */
    public void saveMessage(final Message msg) {
        saveMessageWithCallback(msg, null);
    }

    /**
     * Saves a clone so that the forced sendType and JSON fields do not alter the caller's object;
     * if cloning fails or returns null, the caller's own object is modified and saved.
     */
    public void saveMessageWithCallback(final Message msg, final SaveCallback callback) {
        new BaseAsyncTask<Void, Void, Object>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (msg != null) {
                    Message item = msg;
                    try {
                        item = msg.clone();
                    } catch (Exception e) {
                    }
                    if (item == null) {
                        item = msg;
                    }
                    serializeMessage(item);
                    // Every save through this path resets the send state to 2; updateSendType
                    // changes it afterwards.
                    item.setSendType(2); // 设置默认发送状态
                    database.saveOrUpdate(item, item.getUid(), Message.class);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (callback != null) {
                    callback.onSaveOk();
                }
            }
        }.execute();
    }

    /**
     * 保存聊天记录
     * 
     * @param user
     * @param lastMsgId
     * @param items
     * @param callback
     */
    public void saveMessages(final UserBase user, final String lastMsgId,
            final ArrayList<Message> items, final SaveCallback callback) {
        // A null user returns immediately, and the callback is never called.
        if (user == null) {
            return;
        }
        new BaseAsyncTask<Void, Void, Object>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (items != null && items.size() > 0) {
                    String uid = user.getId();
                    // Stored under "lastMsgId_" plus the contact id, e.g. "lastMsgId_88", which
                    // getLastMsgId reads back; an empty id leaves the previous value in place.
                    if (!StringUtils.isEmpty(lastMsgId)) {
                        saveConfig("lastMsgId_" + uid, lastMsgId);
                    }
                    // 保存记录
                    for (Message item : items) {
                        if (item != null) {
                            // The contact id is stamped on each message before serialization, so
                            // rows can be found by uid later.
                            item.setUid(uid);
                            serializeMessage(item);
                            database.saveOrUpdate(item, uid, Message.class);
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (callback != null) {
                    callback.onSaveOk();
                }
            }
        }.execute();
    }

    /**
     * 获取用户聊天记录
     * 
     * @param uid
     * @param page
     * @param pageCount
     */
    public void loadUserMessages(final String uid, final int page, final int pageCount,
            final ResultCallback<List<Message>> callback) {
        // The inner query takes one page counted from the newest message, and the outer query
        // re-sorts it oldest first. Example: page 2 with pageCount 20 gives offset 20, i.e. the
        // 21st to 40th newest messages, returned in ascending createDate order. Location-text rows
        // are excluded.
        new BaseAsyncTask<Void, Void, List<Message>>() {
            @Override
            protected List<Message> doInBackground(Void... params) {
                List<Message> items = null;
                try {
                    String tableName = TableMeta.get(Message.class).getTableName();
                    items = database
                            .findAllBySql(Message.class,
                                    String.format(
                                            "SELECT * FROM (SELECT * FROM "
                                                    + tableName
                                                    + " WHERE uid='%s' and isLocationText!=1 ORDER BY createDate desc limit %d,%d) ORDER BY createDate",
                                            escapeSql(uid), (page - 1) * pageCount, pageCount));
                    if (Logger.DEBUG) {
                        Logger.trace("getUserMsgList获取会员：" + uid + "的聊天记录list size "
                                + (items != null ? items.size() : 0));
                    }
                    if (items != null && items.size() > 0) {
                        Gson gson = new Gson();
                        // 解析json
                        for (Message item : items) {
                            deserializeMessage(gson, item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a JSON parse error, yields null rather than a partial
                    // list.
                    items = null;
                }
                return items;
            }

            @Override
            protected void onPostExecute(List<Message> result) {
                // Called on every completion, including with null.
                callback.callBack(result);
            }
        }.execute();
    }

    /**
     * 根据会员uid删除数据库中对应用户的聊天记录
     * 
     * @param uid
     */
    public void deleteMessagesOfUser(final String uid, final SaveCallback callback) {
        new BaseAsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                // The id is quoted with escapeSql before going into the WHERE clause.
                String where = String.format("uid='%s'", escapeSql(uid));
                database.deleteByWhere(Message.class, where);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (callback != null) {
                    callback.onSaveOk();
                }
            }
        }.execute();
    }

    /**
     * 更新发送状态
     * 
     * @param msgId
     * @param sendType
     */
    public void updateSendType(final String msgId, final int sendType) {
        // If the row is not found, the thread waits 2 seconds and tries once more, because a save
        // started by saveMessage may still be running on another thread. If it is still missing,
        // nothing is updated and no error is reported.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = database.findById(msgId, Message.class);
                if (Logger.DEBUG) {
                    Logger.trace("更新数据库消息发送状态setSendType " + message + ", msgId " + msgId
                            + ", sendType " + sendType);
                }
                if (message == null) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    message = database.findById(msgId, Message.class); // 数据刚开始写入，需要过一会儿才能真正读取到数据
                }
                if (message != null) {
                    message.setSendType(sendType);
                    database.update(message);
                }
            }
        }).start();
    }

    /**
     * Counts this account's boxes other than types 5 and 6; when either group flag in preferences
     * is 1, boxes with itemType 3 are left out as well.
     */
    public void countVisibleMessages(final ResultCallback<Integer> callback) {
        new BaseAsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int res = 0;
                if (PreferenceHelper.getInstance().getInt("multiGroupFlag", 0) == 1
                        || PreferenceHelper.getInstance().getInt("girlMultiGroupFlag", 0) == 1) {
                    res = countMsgBoxes("type!=5 and type!=6 and itemType!=3");
                } else {
                    res = countMsgBoxes("type!=5 and type!=6");
                }
                return res;
            }

            @Override
            protected void onPostExecute(Integer count) {
                if (callback != null) {
                    callback.callBack(count);
                }
            }
        }.execute();
    }

    /**
     * Unread means isRead=0; the same group-flag rule drops itemType 3 boxes from the count.
     */
    public void countUnreadMessages(final ResultCallback<Integer> callback) {
        new BaseAsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int res = 0;
                if (PreferenceHelper.getInstance().getInt("multiGroupFlag", 0) == 1
                        || PreferenceHelper.getInstance().getInt("girlMultiGroupFlag", 0) == 1) {
                    res = countMsgBoxes("isRead=0 and itemType!=3");
                } else {
                    res = countMsgBoxes("isRead=0");
                }

                return res;
            }

            @Override
            protected void onPostExecute(Integer count) {
                callback.callBack(count);
            }
        }.execute();
    }

    /**
     * 获取聊天数量
     * 
     * @param params
     * @return
     */
    private int countMsgBoxes(String params) {
        // params is a raw SQL condition appended after the owner filter; callers in this class
        // pass fixed literals. The value is read by the column label "count(*)", and any exception
        // yields 0.
        int res = 0;
        try {
            String uid = getCurrentUid();
            DbRow cursor = database
                    .findRowBySql(String.format(
                            "select count(*) from "
                                    + TableMeta.get(MsgBox.class).getTableName()
                                    + " where ownedUid='%s' and %s",
                            uid,
                            params));
            if (cursor != null) {
                res = cursor.getInt("count(*)");
            }
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * 获取消息列表
     * 
     * @param page
     * @param pagesize
     * @param callback
     */
    public void loadMsgBoxes(final int page, final int pagesize,
            final ResultCallback<List<MsgBox>> callback) {
        // The owner id is captured on the calling thread before the task starts.
        final String uid = getCurrentUid();
        new BaseAsyncTask<Void, Void, List<MsgBox>>() {
            @Override
            protected List<MsgBox> doInBackground(Void... params) {
                List<MsgBox> result = null;
                try {
                    String sql = null;
                    // With groupMainFlag 1, boxes whose itemType is 3 come first, then everything
                    // by time, newest first; otherwise itemType 3 boxes are excluded entirely.
                    // Paging uses the same offset formula, e.g. page 3 with pagesize 10 gives
                    // "limit 20,10".
                    if (PreferenceHelper.getInstance().getInt("groupMainFlag", 0) == 1) {
                        // 群组排序
                        sql = String
                                .format("SELECT * FROM (SELECT * FROM "
                                        + TableMeta.get(MsgBox.class).getTableName()
                                        + " WHERE type!=5 and type!=6 and ownedUid='%s' ORDER BY itemType='%s' desc, time desc) limit %d,%d",
                                        uid,
                                        3,
                                        (page - 1) * pagesize, pagesize);
                    } else {
                        sql = String
                                .format("SELECT * FROM (SELECT * FROM "
                                        + TableMeta.get(MsgBox.class).getTableName()
                                        + " WHERE type!=5 and type!=6 and ownedUid='%s' and itemType!='%s' ORDER BY time desc) limit %d,%d",
                                        uid,
                                        3,
                                        (page - 1) * pagesize, pagesize);
                    }

                    result = database.findAllBySql(MsgBox.class, sql);
                    if (result != null && result.size() > 0) {
                        Gson gson = new Gson();
                        // 解析json
                        for (MsgBox item : result) {
                            String json = item.getUserJson();
                            if (!StringUtils.isEmpty(json)) {
                                item.setUserBase(gson.fromJson(json, UserBase.class));
                            }
                        }
                        // Only a non-empty list is returned; an empty result and any error both
                        // reach the callback as null.
                        return result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<MsgBox> result) {
                callback.callBack(result);
            }
        }.execute();
    }

    /**
     * 清理过期及不属于当前登录用户的消息列表
     */
    public void cleanOldMsgBoxes() {
        // 删除30天前的消息列表记录
        deleteMsgBoxesBefore(DateUtils.getDateByOffset(-30));
        // 删除所有不属于当前登录用户的消息
        deleteOtherOwnerMsgBoxes();
    }

    /**
     * 删除before之前的时间数据
     */
    private void deleteMsgBoxesBefore(String before) {
        // Runs synchronously on the caller's thread. It compares times as text, which matches
        // chronological order for the "yyyy-MM-dd HH:mm" values written by storeMessageBoxes.
        if (Logger.DEBUG) {
            Logger.debug("deleteByTime " + before);
        }
        String where = "time<'" + before + "'";
        database.deleteByWhere(MsgBox.class, where);
    }

    /**
     * 检查是否初始化
     * 
     * @param callback
     */
    public void checkMsgBoxInitialized(final ResultCallback<Boolean> callback) {
        // Asynchronous wrapper around isMsgBoxInitialized; a failure reports false.
        new BaseAsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean flag = false;
                try {
                    flag = isMsgBoxInitialized();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return flag;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                callback.callBack(result);
            }
        }.execute();
    }

    /**
     * Synchronous database read. A missing value means false, and Boolean.valueOf turns any text
     * other than "true" (case-insensitive) into false.
     */
    public boolean isMsgBoxInitialized() {
        String flag = loadConfig("isInitMsgBox");
        return StringUtils.isEmpty(flag) ? false : Boolean.valueOf(flag);
    }

    /**
     * 设置消息列表初始化标志
     * 
     * @param flag
     */
    public void setMsgBoxInitialized(boolean flag) {
        // Stored as "true" or "false" through saveConfig, so the write completes later on its own
        // thread.
        saveConfig("isInitMsgBox", String.valueOf(flag));
    }

    /**
     * 设置会话为已读
     * 
     * @param memberId
     */
    public void setRead(String memberId) {
        // Passes no time, so the box's stored time is kept.
        setMsgBoxRead(memberId, null);
    }

    /**
     * 设置该聊天会话为已读
     * 
     * @param memberId 会话id
     * @param time 更新时间，为空时不修改
     */
    public void setMsgBoxRead(final String memberId, final String time) {
        // The box is found by contact id, its key from storeMessageBoxes, with the same single
        // 2-second retry as updateSendType. A found box is marked read, its atCount cleared and
        // its time replaced when one is given. RefreshMsgBoxEvent is posted from this background
        // thread only when a box was updated.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MsgBox msgBox = database.findById(memberId, MsgBox.class);
                if (Logger.DEBUG) {
                    Logger.trace("更新数据库消息状态setRead " + msgBox + ", memberId " + memberId
                            + ", time " + time);
                }
                if (msgBox == null) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    msgBox = database.findById(memberId, MsgBox.class); // 数据刚开始写入，需要过一会儿才能真正读取到数据
                }
                if (msgBox != null) {
                    msgBox.setIsRead(1);
                    msgBox.setAtCount(0);
                    if (Logger.DEBUG) {
                        Logger.trace("atCount setRead " + msgBox.getAtCount());
                    }
                    if (!StringUtils.isEmpty(time)) {
                        msgBox.setTime(time);
                    }
                    database.update(msgBox);
                    EventBus.getDefault().post(new RefreshMsgBoxEvent(true));
                }
            }
        }).start();
    }

    /**
     * 保存消息列表
     */
    public void saveMsgBox(final MsgBox msgBox) {
        // msgBox must not be null. The user object is re-serialized into userJson before the row
        // is written, so the stored JSON matches the in-memory user.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserBase userBase = msgBox.getUserBase();
                if (userBase != null) {
                    try {
                        String json = new Gson().toJson(userBase, new TypeToken<Object>() {
                        }.getType());
                        msgBox.setUserJson(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                database.update(msgBox);
            }
        }).start();
    }

    /**
     * 直接保存消息
     */
    public void saveMessageDirect(final Message msg) {
        // Writes the message exactly as given: no clone, no serializeMessage call and no sendType
        // reset, unlike saveMessage.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (msg != null) {
                    database.update(msg);
                }
            }
        }).start();
    }

    /**
     * 设置查看了引导
     */
    public void setShowMsgGuide(final String memberId) {
        // Unlike setMsgBoxRead there is no retry; a missing box is left alone.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MsgBox msgBox = database.findById(memberId, MsgBox.class);
                if (Logger.DEBUG) {
                    Logger.trace("更新数据库消息状态setShowMsgGuide " + msgBox + ", memberId " + memberId);
                }
                if (msgBox != null) {
                    msgBox.setIsShowMsgGuide(1);
                    database.update(msgBox);
                }
            }
        }).start();
    }

    /**
     * Counts one contact's messages excluding location-text rows; on error the callback receives
     * null rather than 0.
     */
    public void countMessagesOfUser(final String uid, final ResultCallback<Integer> callback) {
        new BaseAsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    DbRow cursor = database
                            .findRowBySql(String.format(
                                    "select count(*) from "
                                            + TableMeta.get(Message.class).getTableName()
                                            + " WHERE uid='%s' and isLocationText!=1 ",
                                    escapeSql(uid)));
                    return cursor != null ? cursor.getInt("count(*)") : 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                callback.callBack(result);
            }
        }.execute();
    }

    /**
     * 与某个用户最后聊天ID
     * 
     * @param uid
     */
    public void getLastMsgId(final String uid, final ResultCallback<String> callback) {
        // A missing value becomes ""; null is delivered only when the read throws.
        new BaseAsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    String value = loadConfig("lastMsgId_" + uid);
                    return StringUtils.isEmpty(value) ? "" : value;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                callback.callBack(result);
            }
        }.execute();
    }

    /**
     * The task row is keyed by the stored login time, so each login session keeps a single task
     * row that later updates overwrite. Nothing is saved before setLoginTime has stored a value.
     */
    public void updateTask(DBTask task) {
        // 只有存在登录时间才会保存
        String loginTime = loadConfig("loginTime");
        if (!StringUtils.isEmpty(loginTime)) {
            saveTask(task, loginTime);
        }
    }

    /**
     * Saves on a new thread; a null task is ignored.
     */
    public void saveTask(final DBTask task, final String loginTime) {
        if (task == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                database.saveOrUpdate(task, loginTime, DBTask.class);
            }
        }).start();
    }

    /**
     * Synchronous; returns null when no login time is stored, when no task has that key, or when
     * the read fails.
     */
    public DBTask getLoginTask() {
        DBTask task = null;
        try {
            String loginTime = loadConfig("loginTime");
            task = StringUtils.isEmpty(loginTime) ? null : database.findById(loginTime, DBTask.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Asynchronous read of the login time; a missing value becomes "".
     */
    public void getLoginTime(final ResultCallback<String> callback) {
        new BaseAsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    String value = loadConfig("loginTime");
                    return StringUtils.isEmpty(value) ? "" : value;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                callback.callBack(result);
            }
        }.execute();
    }

    /**
     * Saved asynchronously, so an updateTask or getLoginTask made right after may still see the
     * previous login time.
     */
    public void setLoginTime(final String loginTime) {
        saveConfig("loginTime", loginTime);
    }

    /**
     * Synchronous on the caller's thread; removes every task row regardless of login time.
     */
    public void clearTasks() {
        database.deleteAll(DBTask.class);
    }

    /**
     * 保存配置信息
     * 
     * @param key
     * @param value
     */
    private void saveConfig(final String key, final String value) {
        // A null value is ignored, so a setting cannot be cleared this way. Each call starts its
        // own thread, so two quick writes to the same key may finish in either order.
        if (value == null)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBCfg cfg = new DBCfg(key, value);
                database.saveOrUpdate(cfg, cfg.getKey(), DBCfg.class);
            }
        }).start();
    }

    /**
     * 加载配置信息
     * 
     * @param key
     * @return
     */
    private String loadConfig(String key) {
        // Synchronous read; returns null when the key has never been saved.
        DBCfg cfg = database.findById(key, DBCfg.class);
        return cfg != null ? cfg.getValue() : null;
    }

    /**
     * Runs saveHeadMenu in the background, then calls the optional callback.
     */
    public void savePushMsg(final PushMsg msg, final SaveCallback callback) {
        new BaseAsyncTask<Void, Void, Object>() {
            @Override
            protected Void doInBackground(Void... params) {
                saveHeadMenu(msg); // 更新头部
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (callback != null) {
                    callback.onSaveOk();
                }
            }
        }.execute();
    }

    /**
     * 保存头部菜单
     * 
     * @param msg
     */
    public void saveHeadMenu(PushMsg msg) {
        if (msg == null) {
            return;
        }
        // Only push types 2, 5 and 7 are cached. Types 2 and 7 store the push's user as JSON. Type
        // 5 stores its box's user only when that user's id is "1" and otherwise saves the entry
        // with an empty userDetail.
        int type = msg.getType();
        if (type == 2 || type == 5 || type == 7) {
            String content = msg.getText();
            String userDetail = "";
            if (type == 2 || type == 7) {
                userDetail = new Gson().toJson(msg.getUserBase(), UserBase.class);
            } else if (type == 5) {
                // 只有管理员刷新才处理
                MsgBox msgBox = msg.getMsgBox();
                if (msgBox != null) {
                    UserBase userBase = msgBox.getUserBase();
                    if (userBase != null && "1".equals(userBase.getId())) {
                        userDetail = new Gson().toJson(userBase, UserBase.class);
                    }
                }
            }

            // The row is keyed by type, so the newest push of each type replaces the previous
            // entry and records the current time in milliseconds.
            DBHeadMenu menu = new DBHeadMenu(type, System.currentTimeMillis(), content, userDetail);
            // 根据type来覆盖
            database.saveOrUpdate(menu, menu.getType(), DBHeadMenu.class);
        }
    }

    /**
     * 获取头部缓存菜单
     * 
     * @param callback
     */
    public void getHeadMenus(final ResultCallback<List<DBHeadMenu>> callback) {
        new BaseAsyncTask<Void, Void, List<DBHeadMenu>>() {
            @Override
            protected List<DBHeadMenu> doInBackground(Void... params) {
                // Non-expired cached entries come first; the fixed type-1 entry with time 0 and a
                // "%s" count placeholder is always appended last, even after a read error. The
                // list is never null.
                List<DBHeadMenu> items = new ArrayList<DBHeadMenu>();
                try {
                    List<DBHeadMenu> menus = database.findAll(DBHeadMenu.class);
                    if (menus != null && menus.size() > 0) {
                        for (DBHeadMenu menu : menus) {
                            if (!menu.isExpire()) {
                                items.add(menu);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.printException(e);
                }

                /**
                 * 添加固定项 
                 */
                items.add(new DBHeadMenu(1, 0L, "您有%s条新私信", ""));
                return items;
            }

            @Override
            protected void onPostExecute(List<DBHeadMenu> result) {
                callback.callBack(result);
            }
        }.execute();
    }

    /**
     * Deletes the cached header entry for the given type, its row key; the callback receives null
     * either way.
     */
    public void deleteHeadMenus(final int type, final ResultCallback<Void> callback) {
        new BaseAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // 根据类型删除头部菜单
                    database.deleteById(DBHeadMenu.class, type);
                } catch (Exception e) {
                    Logger.printException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                callback.callBack(result);
            }
        }.execute();
    }

    /**
     * 删除因为没有退出登录而残留的消息
     */
    public void deleteOtherOwnerMsgBoxes() {
        // Removes every box whose owner id differs from the current uid, such as boxes left behind
        // when an account was not logged out.
        new BaseAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String uid = getCurrentUid();
                    database.deleteByWhere(MsgBox.class, String.format("ownedUid!='%s'", uid));
                } catch (Exception e) {
                    Logger.printException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }.execute();
    }

    /**
     * 更新自然女领取礼物状态
     * 
     * @param msgId
     * @param takeGiftState
     */
    public void updateTakeGiftState(final String msgId, final int takeGiftState) {
        // Same lookup-and-retry pattern as updateSendType, applied to the gift-claim state.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = database.findById(msgId, Message.class);
                if (Logger.DEBUG) {
                    Logger.trace("更新数据库自然女领取礼物状态 setSendType " + message + ", msgId " + msgId
                            + ", sendType " + takeGiftState);
                }
                if (message == null) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    message = database.findById(msgId, Message.class); // 数据刚开始写入，需要过一会儿才能真正读取到数据
                }
                if (message != null) {
                    message.setTakeGiftState(takeGiftState);
                    database.update(message);
                }
            }
        }).start();
    }

    /**
     * Deletes only when msgId is non-empty, matching both the contact id and msg_id; the callback
     * still runs when nothing is deleted.
     */
    public void deleteMessage(final String uid, final String msgId, final SaveCallback callback) {
        new BaseAsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                if (!StringUtils.isEmpty(msgId)) {
                    String where = String.format("uid='%s' and msg_id='%s'", escapeSql(uid), escapeSql(msgId));
                    database.deleteByWhere(Message.class, where);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (callback != null) {
                    callback.onSaveOk();
                }
            }
        }.execute();
    }

    /**
     * 直接更新礼物发送状态
     * 
     * @param msgId
     * @param giftType
     */
    public void updateGiftType(final String msgId, final int giftType) {
        // Updates the gift field with one SQL statement, without reading the row first; the int is
        // written as a quoted literal and the id is escaped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Logger.DEBUG) {
                    Logger.trace("设置消息礼物状态type ：" + giftType + "  msgId " + msgId);
                }
                String sql = String.format("UPDATE %s set giftType='%s' WHERE msg_id='%s'",
                        TableMeta.get(Message.class).getTableName(), giftType, escapeSql(msgId));
                database.execSql(sql);
            }
        }).start();
    }

    /**
     * 转义 SQL 字符串字面量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays inside a '...' literal, e.g. "it's" becomes
        // "it''s"; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 把一段文字存为与 userId 的一条消息（新的消息 id，时间为现在），经 saveMessage 保存。
     * extra 没有用到（CustomDialog 传 null）。
     */
    public void addMessage(String userId, String message, Object extra) {
        Message msg = new Message();
        // A random UUID gives each added message a fresh id.
        msg.setId(java.util.UUID.randomUUID().toString());
        msg.setUid(userId);
        msg.setContent(message);
        // The timestamp includes seconds, and loadUserMessages orders rows by this text.
        msg.setCreateDate(DateUtils.format("yyyy-MM-dd HH:mm:ss"));
        saveMessage(msg);
    }
}
