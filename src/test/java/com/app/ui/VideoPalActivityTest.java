/*
 * Tests for VideoPalActivity, which shows the current user's received roses (type 0) or charm
 * (type 1) from the backend replacement. Each test registers users, seeds the server state's
 * "gifts" or "charm" table with rows built by row(), and opens the screen through open(), which
 * waits for the loading dialog to close. Then it checks the total, label, icon and list rows. The
 * RecyclerView has no child rows until layOut measures and lays it out, so row checks always go
 * through that helper first.
 */
package com.app.ui;

import static com.app.AppTestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.AppTestSupport;
import com.app.R;
import com.app.YYApplication;
import com.app.server.BackendServer;
import com.app.server.ServerState;
import com.app.ui.activity.VideoGirlExtractyActivity;
import com.app.ui.activity.VideoPalActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPalActivityTest {
    /**
     * Started again for each test and stopped in tearDown, so tables seeded in one test are gone
     * in the next.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachTypeShowsItsTotalAndTheRowsOfItsTable() throws Exception {
        // The giver is registered first and me last, so the screen is opened in my session. The
        // totals below match only my rows.
        String giver = register(0, null).getId();
        String me = register(1, null).getId();
        ServerState state = server.getState();
        // Two gifts go to me, 3 and 2 roses. The third row goes the other way, from me to the
        // giver, and must not count.
        state.table("gifts").put(state.nextId(), row("toUserId", me, giver, "count", 3, 1000));
        state.table("gifts").put(state.nextId(), row("toUserId", me, giver, "count", 2, 2000));
        state.table("gifts").put(state.nextId(), row("toUserId", giver, me, "count", 9, 3000));
        // The charm table keys its owner as "userId" and its amount as "value", unlike gifts.
        state.table("charm").put(state.nextId(), row("userId", me, giver, "value", 10, 4000));

        VideoPalActivity roses = open(0);
        assertEquals("5", text(roses, R.id.id_red_rose_count));
        assertEquals("得到的玫瑰", text(roses, R.id.id_test));
        assertEquals(R.drawable.icon_flower, iconOf(roses));
        RecyclerView list = layOut(roses);
        // There are two rows, one for each gift to me. The first child is the 2-rose gift with
        // time 2000, so the newer row comes first.
        assertEquals(2, list.getChildCount());
        // The sender's name is a fixed prefix plus the last four characters of the giver's id.
        assertEquals("先生" + giver.substring(giver.length() - 4),
                ((TextView) list.getChildAt(0).findViewById(R.id.video_pal_name)).getText().toString());
        assertEquals("送了你2朵玫瑰", ((TextView) list.getChildAt(0).findViewById(R.id.video_pal_score)).getText().toString());
        assertFalse(roses.getLoadingDialog().isShowing());

        // The same screen with type 1 switches the total, label, icon and table.
        VideoPalActivity charm = open(1);
        assertEquals("10", text(charm, R.id.id_red_rose_count));
        assertEquals("得到的魅力值", text(charm, R.id.id_test));
        assertEquals(R.drawable.charm_msg_bg, iconOf(charm));
        list = layOut(charm);
        assertEquals(1, list.getChildCount());
        // The charm row shows the value 10 from the seeded row.
        assertEquals("魅力值 +10", ((TextView) list.getChildAt(0).findViewById(R.id.video_pal_score)).getText().toString());
    }

    @Test
    public void freshUserHasZeroAndNoRows() throws Exception {
        register(1, null);
        // Both types are checked: with no rows the total is 0.
        for (int type = 0; type < 2; type++) {
            VideoPalActivity activity = open(type);
            assertEquals("0", text(activity, R.id.id_red_rose_count));
            // An empty table leaves the list with no adapter at all, not an empty one.
            assertNull(((RecyclerView) activity.findViewById(R.id.id_list)).getAdapter());
        }
    }

    @Test
    public void protocolDoesNothingWithoutAConfig() throws Exception {
        register(1, null);
        VideoPalActivity activity = open(0);
        activity.findViewById(R.id.id_protocol).performClick();
        // A fresh server has no protocol config, so the click starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backFinishes() throws Exception {
        register(1, null);
        VideoPalActivity activity = open(0);
        activity.findViewById(R.id.id_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withdrawOpensTheWithdrawScreen() throws Exception {
        register(1, null);
        VideoPalActivity activity = open(0);
        activity.findViewById(R.id.btn_extracty).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoGirlExtractyActivity.class.getName(), intent.getComponent().getClassName());
        // The withdraw screen is built from the very intent that was started, to check that it
        // opens with its title.
        VideoGirlExtractyActivity extracty = Robolectric.buildActivity(VideoGirlExtractyActivity.class, intent).setup().get();
        assertEquals("提现", text(extracty, R.id.plain_screen_title));
    }

    /** starts the screen as the score center does and waits for the score answer */
    private VideoPalActivity open(int type) throws Exception {
        // "type" picks the table: 0 for roses, 1 for charm.
        Intent intent = new Intent(YYApplication.getInstance(), VideoPalActivity.class).putExtra("type", type);
        final VideoPalActivity activity = Robolectric.buildActivity(VideoPalActivity.class, intent).setup().get();
        // The null check is needed because the loading dialog may not exist yet when setup
        // returns. The wait ends only once it exists and is hidden again.
        AppTestSupport.waitFor(() -> activity.getLoadingDialog() != null && !activity.getLoadingDialog().isShowing());
        return activity;
    }

    /**
     * ownerKey and amountKey vary by table ("toUserId"/"count" for gifts, "userId"/"value" for
     * charm). "time" decides the order in which rows are listed.
     */
    private static JsonObject row(String ownerKey, String owner, String from, String amountKey, int amount, long time) {
        JsonObject row = new JsonObject();
        row.addProperty(ownerKey, owner);
        row.addProperty("fromUserId", from);
        row.addProperty(amountKey, amount);
        row.addProperty("time", time);
        return row;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int iconOf(VideoPalActivity activity) {
        // Robolectric records the resource a drawable was created from, so the icon can be
        // compared with a drawable id.
        return shadowOf(((ImageView) activity.findViewById(R.id.id_dec_bg)).getDrawable()).getCreatedFromResId();
    }

    private static RecyclerView layOut(VideoPalActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.id_list);
        // A fixed exact 480×800 size is given because a RecyclerView adds no child views until it
        // is measured and laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }
}
