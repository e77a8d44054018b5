/*
 * Robolectric tests for the settings screen's list. The rows helper lays the list out in a window
 * about three rows high and scrolls it to read every row by adapter position. Dividers read as
 * "-", and other rows give their name with any badge after a colon. The tests check the row order
 * and the update badge driven by newVersionCode in "app_prefs". They also check that the user-info
 * row opens CompleteInfoActivity, and that clicking the update row fetches the server's version
 * and shows the badge after a relayout.
 */
package com.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.AppTestSupport;
import com.app.R;
import com.app.YYApplication;
import com.app.model.User;
import com.app.server.BackendServer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Test
    public void theSettingsListShowsItsRowsAndTheUpdateBadge() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("设置", ((TextView) activity.findViewById(R.id.setting_title)).getText().toString());
        // Position 7 is the update row. Its badge reads "已是最高版本" while no newer version is known.
        assertEquals(Arrays.asList("-", "用户资料", "账户安全", "-", "帮助与反馈", "给我点建议", "-", "检查更新:已是最高版本", "关于"),
                rows(activity));

        // Storing newVersionCode 1000 turns the badge into "新", read from a fresh activity.
        YYApplication.getInstance().getSharedPreferences("app_prefs", 0).edit().putInt("newVersionCode", 1000).commit();
        List<String> rows = rows(Robolectric.setupActivity(SettingActivity.class));
        assertEquals("检查更新:新", rows.get(7));
    }

    @Test
    public void theUserInfoRowOpensCompleteInfoWithTheCurrentUser() {
        YYApplication.getInstance().setCurrentUser(new Gson().fromJson("{id:'7',nickName:'小雨'}", User.class));
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        ((ListView) activity.findViewById(R.id.setting_list)).performItemClick(null, 1, 1);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompleteInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("小雨", ((User) info.getSerializableExtra("user")).getNickName());
    }

    /** The rows stay laid out as they were, so only a refresh of the list shows the new badge. */
    @Test
    public void checkingForUpdatesShowsTheBadgeWhenTheServerHasANewerVersion() throws Exception {
        BackendServer server = AppTestSupport.startServer();
        // The server's settings carry newVersionCode 2, which the test expects the app to treat as
        // newer.
        server.getState().settings.addProperty("newVersionCode", 2);
        ListView list = Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.setting_list);
        // Each call measures and lays the list out at 480 by 1000, tall enough for all nine rows.
        // That way child 7 is position 7, and the relayout picks up the rebound badge.
        Callable<String> badge = () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1000);
            return ((TextView) list.getChildAt(7).findViewById(R.id.new_version_text_view)).getText().toString();
        };
        assertEquals("已是最高版本", badge.call());
        list.performItemClick(list.getChildAt(7), 7, 7);
        // The click on row 7 starts the check, and the badge is polled until it reads "新".
        AppTestSupport.waitFor(() -> "新".equals(badge.call()));
        server.stop();
    }

    /**
     * Jumps through a list about three rows high, so that rows of both kinds are recycled at other
     * positions, and reads each row: "-" for a divider, else its name and any badge.
     */
    private static List<String> rows(SettingActivity activity) {
        ListView list = activity.findViewById(R.id.setting_list);
        // Keyed by adapter position, so rows read again overwrite earlier ones and the values come
        // out in list order.
        Map<Integer, String> rows = new TreeMap<Integer, String>();
        // Positions 0, 3 and 6 cover all nine rows. Going back to 0 and then to 6 makes recycled
        // views bind at other positions, so a stale divider or badge would show up in the result.
        for (int selection : new int[]{0, 3, 6, 0, 6}) {
            list.setSelection(selection);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 100);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.setting_item_name);
                // Divider rows have no setting_item_name view.
                String row = "-";
                if (name != null) {
                    String badge = ((TextView) list.getChildAt(i).findViewById(R.id.new_version_text_view)).getText().toString();
                    row = name.getText() + (badge.isEmpty() ? "" : ":" + badge);
                }
                // Adding the first visible position turns a child index into an adapter position.
                rows.put(list.getFirstVisiblePosition() + i, row);
            }
        }
        return new ArrayList<String>(rows.values());
    }
}
