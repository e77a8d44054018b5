/*
 * Drives the "my space" tab inside XunYuanActivity against a local backend server that is started
 * before each test and stopped after it. Most tests register a fresh user through
 * RegisterActivity, where gender 0 taps the men button and 1 the women button, and then open the
 * home with the intent that registration starts. Between those steps a test may seed or alter the
 * server's users, charm records or sessions. The tests then check views, toasts, started
 * activities and reactions to EventBus posts. The pick helper feeds a solid-colour gallery photo
 * through the insert-picture dialog, and colorOf and albumColors read the colours back from the
 * header and the album list.
 */
package com.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;
import android.view.View;
import android.widget.TextView;

import com.app.AppTestSupport;
import com.app.R;
import com.app.YYApplication;
import com.app.event.ChangeInfoEvent;
import com.app.event.NearbyMenuClose;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.server.BackendServer;
import com.app.ui.activity.CompleteInfoActivity;
import com.app.ui.activity.ImagePreviewActivity;
import com.app.ui.activity.IntegrityAuthActivity;
import com.app.ui.activity.MemberCenterActivity;
import com.app.ui.activity.RegisterActivity;
import com.app.ui.activity.SettingActivity;
import com.app.ui.activity.TranscribeVoiceActivity;
import com.app.ui.activity.XunYuanActivity;
import com.app.util.prefs.PreferenceHelper;
import com.app.widget.dialog.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wbtech.ums.UmsAgent;
import com.yy.widget.InsertPictureDialog;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MySpaceTabFragmentTest {
    /**
     * A new server is started for each test, so users and tables never carry over between tests.
     */
    private BackendServer server;
    /** destroyed after each test, so that its tab leaves the event bus */
    private ActivityController<XunYuanActivity> opened;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // The controller is null when a test never opened the home, as in tests that only
        // register.
        if (opened != null) {
            opened.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void afterRegisteringTheHomeShowsMyNicknameAndNoPhotos() throws Exception {
        final XunYuanActivity home = registerAndOpenHome(0);
        final TextView nickName = home.findViewById(R.id.nick_name);
        // The nickname is filled only after the profile loads, so the test waits before comparing
        // it with the server record.
        AppTestSupport.waitFor(() -> nickName.getText().length() > 0);
        assertEquals(me().get("nickName").getAsString(), nickName.getText().toString());
        // With no photos, the guide text shows while the album list and the header overlay stay
        // hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_img_guide_text).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.recycler).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.header_image_transparent_bg).getVisibility());

        // a tab detached and attached again, as by a pager, shows its view made again
        Fragment tab = new MySpaceTabFragment();
        FragmentManager manager = home.getSupportFragmentManager();
        // Each commitNow runs synchronously, so add, detach and attach complete in order and the
        // tab's view is recreated on attach.
        manager.beginTransaction().add(android.R.id.content, tab).commitNow();
        manager.beginTransaction().detach(tab).commitNow();
        manager.beginTransaction().attach(tab).commitNow();
        // The hidden loading dialog is the signal that the recreated view has finished reloading.
        AppTestSupport.waitFor(() -> !home.getLoadingDialog().isShowing());
        assertEquals(nickName.getText(), ((TextView) tab.getView().findViewById(R.id.nick_name)).getText());
    }

    @Test
    public void theHomeShowsTheHeadsOfTheWomenWhoRegisteredBefore() throws Exception {
        // Two women register first; wiping the device list after each one keeps the next
        // registration from being tied to the same phone.
        for (int i = 0; i < 2; i++) {
            register(1);
            server.getState().devices.clear(); // the next user registers on another phone
        }
        // The ids are captured before the man registers, so the list holds only the two women in
        // the users map's iteration order, which the grid is expected to match.
        List<String> women = new ArrayList<String>(server.getState().users.keySet());
        GridView heads = registerAndOpenHome(0).findViewById(R.id.speed_dating_grid);
        // Without a measure and layout pass the grid creates no child views and getChildCount
        // would be 0.
        heads.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        heads.layout(0, 0, 480, 300);
        // Only the two women appear; the man viewing the grid is not among the heads.
        assertEquals(2, heads.getChildCount());
        assertEquals(women, Arrays.asList(((UserBase) heads.getItemAtPosition(0)).getId(), ((UserBase) heads.getItemAtPosition(1)).getId()));
    }

    @Test
    public void aWomanSeesHerLikesAndTheCharmSheReceivedAndANicknameUnderReview() throws Exception {
        Intent intent = register(1);
        String id = PreferenceHelper.getInstance().getCurrentMemberId();
        // Two charm records of 3 and 4 are filed for this woman, so the charm total shown should
        // be 3 + 4 = 7.
        for (int value : new int[]{3, 4}) {
            JsonObject charm = new JsonObject();
            charm.addProperty("userId", id);
            charm.addProperty("fromUserId", "1");
            charm.addProperty("value", value);
            charm.addProperty("time", System.currentTimeMillis());
            server.getState().table("charm").put(server.getState().nextId(), charm);
        }
        // likesCount 5 supplies the like count, and nameState supplies the name shown instead of
        // the nickname.
        server.getState().users.get(id).addProperty("likesCount", 5);
        server.getState().users.get(id).addProperty("nameState", "小雨");
        final XunYuanActivity home = open(intent);
        final TextView likes = home.findViewById(R.id.tv_like_count);
        // The line is filled after loading, so the test waits for the charm phrase before checking
        // the whole text.
        AppTestSupport.waitFor(() -> likes.getText().toString().contains("魅力值"));
        // 5 comes from likesCount and 7 is the sum of the two charm values.
        assertEquals("已有5人喜欢了你，魅力值7", likes.getText().toString());
        // The nameState value is shown with the under-review suffix in place of the registered
        // nickname.
        assertEquals("小雨(审核中)", ((TextView) home.findViewById(R.id.nick_name)).getText().toString());
    }

    @Test
    public void uploadingAHeadPhotoAndTwoAlbumPhotosShowsThem() throws Exception {
        final XunYuanActivity home = registerAndOpenHome(0);
        AppTestSupport.waitFor(() -> ((TextView) home.findViewById(R.id.nick_name)).getText().length() > 0);
        final ImageView header = home.findViewById(R.id.header_view);
        final ImageView background = home.findViewById(R.id.header_image_bg);
        // A red photo is picked for the head, and both the head and the header background must
        // turn red.
        pick(home, R.id.header_view, Color.RED);
        await(() -> colorOf(header) == Color.RED && colorOf(background) == Color.RED);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The head's tag is the thumbnail URL the server now stores for this user's image.
        assertEquals(me().getAsJsonObject("image").get("thumbnailUrl").getAsString(), header.getTag());
        assertEquals(View.VISIBLE, home.findViewById(R.id.header_image_transparent_bg).getVisibility());

        // The album lists the newest photo first and already contains the red head photo, so one
        // green upload gives [GREEN, RED].
        pick(home, R.id.uplaod_pic, Color.GREEN);
        await(() -> albumColors(home).equals(Arrays.asList(Color.GREEN, Color.RED)));
        pick(home, R.id.uplaod_pic, Color.BLUE);
        await(() -> albumColors(home).equals(Arrays.asList(Color.BLUE, Color.GREEN, Color.RED)));
        assertEquals(View.GONE, home.findViewById(R.id.no_img_guide_text).getVisibility());
        // The server holds all three photos, the head included, in listImage.
        assertEquals(3, me().getAsJsonArray("listImage").size());
        // Album uploads leave an existing head untouched.
        assertEquals(Color.RED, colorOf(header));
    }

    @Test
    public void aFirstAlbumPhotoAlsoBecomesTheHeadHereAndOnTheServer() throws Exception {
        // This woman has no head photo yet, so her first album photo also becomes the head.
        final XunYuanActivity home = registerAndOpenHome(1);
        AppTestSupport.waitFor(() -> ((TextView) home.findViewById(R.id.nick_name)).getText().length() > 0);
        final ImageView header = home.findViewById(R.id.header_view);
        pick(home, R.id.uplaod_pic, Color.GREEN);
        await(() -> colorOf(header) == Color.GREEN && albumColors(home).equals(Arrays.asList(Color.GREEN)));
        pick(home, R.id.uplaod_pic, Color.BLUE);
        await(() -> albumColors(home).equals(Arrays.asList(Color.BLUE, Color.GREEN)));
        // A ChangeInfoEvent with the second flag true reloads from the server; afterwards the head
        // must still be green and the album order unchanged.
        EventBus.getDefault().post(new ChangeInfoEvent(true, true));
        await(() -> colorOf(header) == Color.GREEN && albumColors(home).equals(Arrays.asList(Color.BLUE, Color.GREEN)));
        // On the server the head record equals album entry 1, which the display shows as green,
        // the first upload.
        assertEquals(me().getAsJsonArray("listImage").get(1), me().get("image"));
    }

    @Test
    public void theButtonsOpenTheirScreens() throws Exception {
        Intent intent = register(0);
        // The seeded photo's file is not in the photos table; the test only needs one album item
        // to tap.
        JsonObject photo = new JsonObject();
        photo.addProperty("id", "9");
        photo.addProperty("thumbnailUrl", "http://127.0.0.1:" + server.getPort() + "/photo/file/9");
        JsonArray album = new JsonArray();
        album.add(photo);
        server.getState().users.get(PreferenceHelper.getInstance().getCurrentMemberId()).add("listImage", album);
        final XunYuanActivity home = open(intent);
        await(() -> albumColors(home).size() == 1);
        // Tapping the only album picture opens the preview at position 0 with a one-photo list and
        // the owner's member id.
        home.findViewById(R.id.recycler).findViewById(R.id.myspace_image).performClick();
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(0, preview.getIntExtra("imagePosition", -1));
        assertEquals(1, ((List<?>) preview.getSerializableExtra("listImage")).size());
        assertEquals(me().get("id").getAsString(), preview.getStringExtra("memberId"));

        // The member center button stays hidden while the score center is enabled.
        assertEquals(View.GONE, home.findViewById(R.id.left_member_center).getVisibility());
        home.findViewById(R.id.my_score_center).performClick();
        // The looper is idled so the dialog's fragment transaction runs before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = home.getSupportFragmentManager().findFragmentById(R.id.my_space_tab);
        // The score dialog lives in the tab's child fragment manager under the tag "dialog".
        CustomDialog dialog = (CustomDialog) tab.getChildFragmentManager().findFragmentByTag("dialog");
        assertEquals(9, dialog.getArguments().getInt("dialogType"));
        dialog.dismiss();
        // The dismissal is flushed so the dialog is gone before the next buttons are clicked.
        shadowOf(Looper.getMainLooper()).idle();

        home.findViewById(R.id.right_member_info).performClick();
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals(CompleteInfoActivity.class.getName(), info.getComponent().getClassName());
        // The info screen receives the current user, whose nickname matches the server record.
        assertEquals(me().get("nickName").getAsString(), ((User) info.getSerializableExtra("user")).getNickName());
        home.findViewById(R.id.self_introduction).performClick();
        assertStarted(home, TranscribeVoiceActivity.class, "mySpaceVoice");
        home.findViewById(R.id.body_item_2).performClick();
        assertStarted(home, IntegrityAuthActivity.class, "mySpace");
        // The integrity button also records an analytics event.
        assertTrue(UmsAgent.getEvents().contains("integrityUpgradeClick"));
        home.findViewById(R.id.body_item_6).performClick();
        assertStarted(home, SettingActivity.class, null);

        // with the score center switched off the member center takes its place
        YYApplication.getInstance().getSharedPreferences("app_prefs", 0).edit().putBoolean("scoreCenterDisabled", true).commit();
        // The tab re-reads the preference when this event arrives, and the assertion runs without
        // waiting, so the update must happen synchronously.
        EventBus.getDefault().post(new ChangeInfoEvent(true, false));
        assertEquals(View.GONE, home.findViewById(R.id.my_score_center).getVisibility());
        home.findViewById(R.id.left_member_center).performClick();
        assertStarted(home, MemberCenterActivity.class, null);

        // The back button finishes the home activity.
        home.findViewById(R.id.btn_back).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void eventsRefreshTheTabAndCloseTheHeadMenu() throws Exception {
        final XunYuanActivity home = registerAndOpenHome(0);
        final TextView nickName = home.findViewById(R.id.nick_name);
        AppTestSupport.waitFor(() -> nickName.getText().length() > 0);
        // Only the local user object is renamed; with the second flag false the tab shows it at
        // once, without a server round trip.
        JsonObject local = me().deepCopy();
        local.addProperty("nickName", "本地改名");
        YYApplication.getInstance().setCurrentUser(new Gson().fromJson(local, User.class));
        EventBus.getDefault().post(new ChangeInfoEvent(true, false));
        assertEquals("本地改名", nickName.getText().toString());

        // Now only the server record is renamed, and with the flag true the new name appears once
        // the reload finishes.
        me().addProperty("nickName", "服务器改名");
        EventBus.getDefault().post(new ChangeInfoEvent(true, true));
        AppTestSupport.waitFor(() -> "服务器改名".equals(nickName.getText().toString()));

        View menu = home.findViewById(R.id.top_dynamic_menu_view);
        // false must leave the menu open. Awaiting a condition that is always true runs one 100 ms
        // looper step, so any work the event posted has run before the check.
        EventBus.getDefault().post(new NearbyMenuClose(false));
        await(() -> true);
        assertEquals(View.VISIBLE, menu.getVisibility());
        EventBus.getDefault().post(new NearbyMenuClose(true));
        await(() -> menu.getVisibility() == View.GONE);
    }

    @Test
    public void aFailureShowsItsMessage() throws Exception {
        Intent intent = register(0);
        // Dropping all sessions makes the server refuse this user's requests, so loading fails
        // with a login message and the loading dialog must be closed.
        server.getState().sessions.clear();
        XunYuanActivity home = open(intent);
        AppTestSupport.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(home.getLoadingDialog().isShowing());
    }

    /**
     * Passing null for from asserts that the started intent carries no "from" extra.
     */
    private static void assertStarted(Activity activity, Class<?> screen, String from) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(from, intent.getStringExtra("from"));
    }

    /**
     * Returns the server's own JsonObject for the current user, so writing to it changes what the
     * server sends next.
     */
    private JsonObject me() {
        return server.getState().users.get(YYApplication.getInstance().getCurrentUser().getId());
    }

    /** Waits with the clock running: the image loader hands out its answers 100 ms late. */
    private static void await(Callable<Boolean> condition) throws Exception {
        AppTestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /** The user taps the button, chooses the gallery and picks a photo of one colour. */
    private static void pick(XunYuanActivity home, int button, int color) {
        home.findViewById(button).performClick();
        // Idling lets the insert-picture dialog get added before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        InsertPictureDialog dialog = (InsertPictureDialog) home.getSupportFragmentManager().findFragmentByTag("InsertPictureDialog");
        dialog.getView().findViewById(R.id.insert_picture_gallery).performClick();
        // The gallery request is captured so a result can be delivered back to it.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        // Each colour gets its own content URI, built from the colour's hex form, so consecutive
        // picks never share a stream.
        Uri uri = Uri.parse("content://media/external/images/media/" + Integer.toHexString(color));
        // The shadow content resolver serves the JPEG bytes for that URI, standing in for the
        // media store.
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // Delivering RESULT_OK with the URI mimics the user choosing that photo in the gallery.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The pure colour nearest to the middle pixel of the image shown (0 when none). */
    private static int colorOf(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int p = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Each channel snaps to 255 above 200 and to 0 otherwise, so a JPEG red such as (254, 3,
        // 1) still returns Color.RED.
        return Color.rgb(Color.red(p) > 200 ? 255 : 0, Color.green(p) > 200 ? 255 : 0, Color.blue(p) > 200 ? 255 : 0);
    }

    /**
     * Returns an empty list while the album list is hidden. Otherwise it lays the list out at
     * 1000×300 so the children are bound, and reads each child as an ImageView, which assumes each
     * item's root is one.
     */
    private static List<Integer> albumColors(XunYuanActivity home) {
        RecyclerView recycler = home.findViewById(R.id.recycler);
        List<Integer> colors = new ArrayList<Integer>();
        if (recycler.getVisibility() == View.VISIBLE) {
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 1000, 300);
            for (int i = 0; i < recycler.getChildCount(); i++) {
                colors.add(colorOf((ImageView) recycler.getChildAt(i)));
            }
        }
        return colors;
    }

    private XunYuanActivity registerAndOpenHome(int gender) throws Exception {
        return open(register(gender));
    }

    private XunYuanActivity open(Intent intent) {
        // The controller is kept in a field so tearDown can destroy this activity after the test.
        opened = Robolectric.buildActivity(XunYuanActivity.class, intent).setup();
        return opened.get();
    }

    /** Registers through the register page and gives back the intent that opens the home. */
    private static Intent register(int gender) throws Exception {
        // The phone-state and location permissions are granted first, so registration does not
        // stop to ask for them.
        shadowOf(YYApplication.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        final RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        register.findViewById(gender == 0 ? R.id.btn_men_layout : R.id.btn_women_layout).performClick();
        register.findViewById(R.id.btn_register).performClick();
        final Intent[] home = new Intent[1];
        // The test polls until registration starts the next activity; the one-element array lets
        // the lambda hand that intent out.
        AppTestSupport.waitFor(() -> (home[0] = shadowOf(register).getNextStartedActivity()) != null);
        assertEquals(XunYuanActivity.class.getName(), home[0].getComponent().getClassName());
        return home[0];
    }
}
