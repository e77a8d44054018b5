/*
 * Robolectric tests of MessageStore, the per-member message database. Each test logs in as member
 * 1001 before running and releases the store after it. The store answers through result or save
 * callbacks, or applies updates without any callback, so the helpers get, done and poll run the
 * main looper until a result arrives or a condition holds. The sql helper opens member 1001's
 * database file directly to set or check raw state that the store API does not expose.
 */
package com.app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.app.event.RefreshMsgBoxEvent;
import com.app.model.AccountInfo;
import com.app.model.Message;
import com.app.model.MsgBox;
import com.app.model.PushMsg;
import com.app.model.UserBase;
import com.app.model.db.DBHeadMenu;
import com.app.model.db.DBTask;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {
    /**
     * Sentinel meaning "callback not called yet", distinct from a null result such as the Void one
     * from deleteHeadMenus.
     */
    private static final Object NONE = new Object();
    private Context ctx;
    /**
     * Written by onEvent and read inside poll, which may run on different threads.
     */
    private volatile RefreshMsgBoxEvent event;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Gives StatFs nonzero block counts for the data directory under Robolectric.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        login("1001");
    }

    @After
    public void tearDown() {
        MessageStore.release();
    }

    /**
     * The event bus finds this handler by its onEvent name when the test registers itself.
     */
    public void onEvent(RefreshMsgBoxEvent e) {
        event = e;
    }

    @Test
    public void eachMemberHasItsOwnDatabase() {
        MessageStore.getInstance(ctx).setLoginTime("t1");
        // setLoginTime has no callback, so the test polls until the value can be read back.
        poll(() -> "t1".equals(get(MessageStore.getInstance()::getLoginTime)));
        MessageStore.release();
        login("1002");
        // Member 1002 gets a separate database file, where no login time was stored and the getter
        // returns an empty string.
        assertEquals("", get(MessageStore.getInstance()::getLoginTime));
        MessageStore.release();
        login("1001");
        assertEquals("t1", get(MessageStore.getInstance()::getLoginTime));
        assertTrue(ctx.getDatabasePath(ctx.getPackageName() + "1002.db").exists());
    }

    @Test
    public void anotherVersionDropsEveryTable() {
        // Covers a stored schema version both below and above the current one; in each case the
        // reopened store is expected to have no DBCfg table and an empty login time.
        for (int stored : new int[] {1, 60000000}) {
            MessageStore.getInstance().setLoginTime("t");
            poll(() -> "t".equals(get(MessageStore.getInstance()::getLoginTime)));
            MessageStore.release();
            // The store is released first, so the raw connection is the only one writing the
            // version.
            sql("PRAGMA user_version=" + stored);
            MessageStore store = MessageStore.getInstance();
            assertEquals(0, sql("SELECT count(*) FROM sqlite_master WHERE name='DBCfg'"));
            assertEquals("", get(store::getLoginTime));
        }
    }

    @Test
    public void boxes() {
        MessageStore store = MessageStore.getInstance();
        // The test expects only u1 and u2 to be listed at first: u3 has itemType 3, u5 has type 5,
        // and x belongs to owner 9999.
        List<MsgBox> boxes = Arrays.asList(box("u1", "1001", "2024-05-01 10:00:00", 0, 0), box("u2", "1001", "", 0, 0),
                box("u3", "1001", "2024-05-03 10:00", 0, 3), box("u5", "1001", "", 5, 0), box("x", "9999", "", 0, 0));
        done(cb -> store.saveMessageBoxesWithCallback(boxes, cb));
        assertEquals(Arrays.asList("u2", "u1"), ids(get(cb -> store.loadMsgBoxes(1, 10, cb))));
        // Pages are 1-based: page 2 of size 1 is the second box, u1.
        assertEquals(Arrays.asList("u1"), ids(get(cb -> store.loadMsgBoxes(2, 1, cb))));
        assertEquals(3, (int) get(store::countVisibleMessages));
        assertEquals(4, (int) get(store::countUnreadMessages));
        // These flags in member 1001's preferences make the itemType-3 box u3 appear, at the head
        // of the list, and change the visible count to 2.
        ctx.getSharedPreferences("member_1001", 0).edit().putInt("groupMainFlag", 1).putInt("multiGroupFlag", 1).commit();
        assertEquals(Arrays.asList("u3", "u2", "u1"), ids(get(cb -> store.loadMsgBoxes(1, 10, cb))));
        assertEquals(2, (int) get(store::countVisibleMessages));
        EventBus.getDefault().register(this);
        store.setRead("u2");
        // setRead gives no callback; the posted RefreshMsgBoxEvent shows its work is done.
        poll(() -> event != null);
        EventBus.getDefault().unregister(this);
        assertEquals(2, (int) get(store::countUnreadMessages));
        store.cleanOldMsgBoxes();
        assertEquals(Arrays.asList("u2"), ids(get(cb -> store.loadMsgBoxes(1, 10, cb))));
        // The same store instance stays in use after switching to member 1002 without a release.
        login("1002");
        store.cleanOldMsgBoxes();
        assertEquals(0, (int) get(store::countUnreadMessages)); // queued after the purge
        login("1001");
        assertEquals(0, (int) get(store::countUnreadMessages));
    }

    @Test
    public void messages() {
        MessageStore store = MessageStore.getInstance();
        UserBase user = new UserBase();
        user.setId("u1");
        ArrayList<Message> history = new ArrayList<Message>();
        for (int i = 1; i <= 5; i++) {
            // Five messages with increasing dates plus one location-text message, which the count
            // below is expected to leave out.
            history.add(msg("{msg_id:'m" + i + "',createDate:'2024-05-0" + i + " 10:00:00'}"));
        }
        history.add(msg("{msg_id:'loc',createDate:'2024-05-09 10:00:00',isLocationText:true}"));
        done(cb -> store.saveMessages(user, "m5", history, cb));
        // Page 1 of size 2 is the two newest messages, oldest first within the page; page 2 is the
        // next older pair.
        assertEquals(Arrays.asList("m4", "m5"), msgIds(get(cb -> store.loadUserMessages("u1", 1, 2, cb))));
        assertEquals(Arrays.asList("m2", "m3"), msgIds(get(cb -> store.loadUserMessages("u1", 2, 2, cb))));
        assertEquals(5, (int) MessageStoreTest.<Integer>get(cb -> store.countMessagesOfUser("u1", cb)));
        poll(() -> "m5".equals(MessageStoreTest.<String>get(cb -> store.getLastMsgId("u1", cb))));

        Message m6 = msg("{msg_id:'m6',uid:'u1',createDate:'2024-05-06 10:00:00',sendType:1,listReply:['hi']}");
        done(cb -> store.saveMessageWithCallback(m6, cb));
        assertEquals(1, m6.getSendType());
        // The saved row reads sendType 2 while the m6 object still holds 1, so the store changes
        // its own copy, not the caller's.
        assertEquals(2, last(store).getSendType());
        assertEquals(Arrays.asList("hi"), last(store).getListReply());
        store.updateSendType("m6", 3);
        // Updates without a callback are checked by polling until the reloaded newest message
        // shows them.
        poll(() -> last(store).getSendType() == 3);
        store.updateTakeGiftState("m6", 1);
        poll(() -> last(store).getTakeGiftState() == 1);
        store.updateGiftType("m6", 4);
        store.clearListReply("m6");
        poll(() -> last(store).getGiftType() == 4 && last(store).getListReply() == null);

        done(cb -> store.deleteMessage("u1", "m6", cb));
        assertEquals(5, (int) MessageStoreTest.<Integer>get(cb -> store.countMessagesOfUser("u1", cb)));
        store.deleteLocationTextMessages();
        // Checked in the raw table, since the store's own count already leaves location-text
        // messages out.
        poll(() -> sql("SELECT count(*) FROM Message WHERE isLocationText=1") == 0);
        done(cb -> store.deleteMessagesOfUser("u1", cb));
        assertEquals(0, (int) MessageStoreTest.<Integer>get(cb -> store.countMessagesOfUser("u1", cb)));
    }

    @Test
    public void loginTimeAndTask() {
        MessageStore store = MessageStore.getInstance();
        // The test expects tasks saved before or under an earlier login time not to count as the
        // login task, and updateTask under the current time to set it.
        store.updateTask(new DBTask());
        store.setLoginTime("2024-05-01 10:00:00");
        poll(() -> "2024-05-01 10:00:00".equals(get(store::getLoginTime)));
        assertNull(store.getLoginTask());
        store.updateTask(new DBTask());
        poll(() -> store.getLoginTask() != null);
        store.setLoginTime("2024-05-02 10:00:00");
        poll(() -> store.getLoginTask() == null);
        store.updateTask(new DBTask());
        poll(() -> store.getLoginTask() != null);
        store.clearTasks();
        // Read without polling, so clearTasks is expected to take effect at once.
        assertNull(store.getLoginTask());
    }

    @Test
    public void headMenus() {
        MessageStore store = MessageStore.getInstance();
        store.saveHeadMenu(push("{type:2,text:'a',userBase:{id:'u9'}}"));
        store.saveHeadMenu(push("{type:3,text:'b'}"));
        done(cb -> store.savePushMsg(push("{type:5,text:'c',msgBox:{userBase:{id:'1'}}}"), cb));
        // Expected order 2, 5, 1: the type-3 menu is absent, and saving the type-5 push also
        // produces a type-1 entry.
        assertEquals(Arrays.asList(2, 5, 1), types(get(store::getHeadMenus)));
        // Menus whose time is 0 are expected to drop out of getHeadMenus.
        sql("UPDATE DBHeadMenu SET time=0 WHERE type=2");
        assertEquals(Arrays.asList(5, 1), types(get(store::getHeadMenus)));
        // The Void result is null, which the NONE sentinel still tells apart from no answer.
        MessageStoreTest.<Void>get(cb -> store.deleteHeadMenus(5, cb));
        assertEquals(Arrays.asList(1), types(get(store::getHeadMenus)));
    }

    @Test
    public void msgBoxInitializedFlag() {
        MessageStore store = MessageStore.getInstance();
        assertFalse(get(store::checkMsgBoxInitialized));
        store.saveMessageBoxes(Collections.singletonList(new MsgBox()));
        // isMsgBoxInitialized returns directly, so it is polled until the background save sets it.
        poll(store::isMsgBoxInitialized);
    }

    private void login(String memberId) {
        AccountInfo info = new AccountInfo();
        info.setAccount("a" + memberId);
        info.setMemberId(memberId);
        // Saving the account switches the member the store uses, which selects the database file
        // named by package plus member id.
        AccountStore.getInstance(ctx).save(info);
    }

    /** Runs sql on member 1001's database file; a query returns its first number. */
    private long sql(String sql) {
        // Opens member 1001's file directly, outside the store, so tests can change the schema
        // version or inspect tables.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath(ctx.getPackageName() + "1001.db"), null);
        try {
            if (sql.startsWith("SELECT")) {
                // Returns the first column of the first row.
                return DatabaseUtils.longForQuery(db, sql, null);
            }
            db.execSQL(sql);
            return 0;
        } finally {
            db.close();
        }
    }

    private static MsgBox box(String uid, String owner, String time, int type, int itemType) {
        // Gson parses these single-quoted JSON strings in its default lenient mode.
        return new Gson().fromJson(String.format("{userBase:{id:'%s'},ownedUid:'%s',time:'%s',type:%d,itemType:%d}",
                uid, owner, time, type, itemType), MsgBox.class);
    }

    private static Message msg(String json) {
        return new Gson().fromJson(json, Message.class);
    }

    private static PushMsg push(String json) {
        return new Gson().fromJson(json, PushMsg.class);
    }

    private static Message last(MessageStore store) {
        // Page 1 of size 1 is the newest message of u1.
        List<Message> list = get(cb -> store.loadUserMessages("u1", 1, 1, cb));
        return list.get(0);
    }

    private static List<String> ids(List<MsgBox> boxes) {
        return boxes.stream().map(b -> b.getUserBase().getId()).collect(Collectors.toList());
    }

    private static List<String> msgIds(List<Message> messages) {
        return messages.stream().map(Message::getId).collect(Collectors.toList());
    }

    private static List<Integer> types(List<DBHeadMenu> menus) {
        return menus.stream().map(DBHeadMenu::getType).collect(Collectors.toList());
    }

    /** Calls the store and waits for its result callback on the main looper. */
    @SuppressWarnings("unchecked")
    private static <T> T get(Consumer<MessageStore.ResultCallback<T>> call) {
        Object[] box = {NONE};
        // The callback writes into an array because lambdas can only capture effectively final
        // locals.
        call.accept(result -> box[0] = result);
        poll(() -> box[0] != NONE);
        return (T) box[0];
    }

    private static void done(Consumer<MessageStore.SaveCallback> call) {
        boolean[] ok = {false};
        call.accept(() -> ok[0] = true);
        poll(() -> ok[0]);
    }

    /** Bounded wait for background work: runs the main looper until cond holds. */
    private static void poll(BooleanSupplier cond) {
        // At most 500 rounds of looper work plus a 10ms sleep, about five seconds; the condition
        // is checked once more for the assertion.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", cond.getAsBoolean());
    }
}
