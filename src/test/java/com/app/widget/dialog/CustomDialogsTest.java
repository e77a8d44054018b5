/*
 * Robolectric tests that drive the two dialog classes, CustomDialog and CustomDialog2, through
 * their numbered dialog types inside real host activities. Each test shows one dialog through a
 * helper that commits it and runs the main looper. It then clicks or touches its buttons and
 * checks three kinds of effect: the intents that are started, the EventBus events collected in a
 * list, and the records kept in the local backend server's state tables. The server and the event
 * registration live for one test: setUp starts and registers them, and tearDown destroys every
 * host activity and then stops the server.
 */
package com.app.widget.dialog;

import static com.app.AppTestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.app.AppTestSupport;
import com.app.R;
import com.app.YYApplication;
import com.app.event.CloseShamLoversEvent;
import com.app.event.EventRecordComplete;
import com.app.event.GetRoseEvent;
import com.app.event.SendGiftEvent;
import com.app.message.MessageStore;
import com.app.model.Message;
import com.app.model.RetrospectMsg;
import com.app.model.User;
import com.app.model.request.GetLoversQaRequest;
import com.app.model.response.GetConfigInfoResponse;
import com.app.model.response.GetLoversQaResponse;
import com.app.net.RequestManager;
import com.app.server.BackendServer;
import com.app.ui.activity.MessageContentActivity;
import com.app.ui.activity.ShamLoversActivity;
import com.app.ui.activity.VideoPalActivity;
import com.app.ui.activity.WebViewActivity;
import com.app.ui.activity.XunYuanActivity;
import com.app.widget.avi.AVLoadingIndicatorView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yy.util.net.ChangeInfoListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The game and chat dialogs (issue 12): each type in a host screen, its buttons, their requests and events. */
@RunWith(RobolectricTestRunner.class)
public class CustomDialogsTest {
    /**
     * Started fresh for each test; tests both read and edit its state tables directly, for example
     * to mark a user as paid or to align answers, before clicking.
     */
    private BackendServer server;
    /**
     * Filled in arrival order by the onEvent handlers, so tests index into it to check which event
     * came first; JUnit builds a new test instance per method, so it starts empty in each test.
     */
    private final List<Object> events = new ArrayList<Object>();
    /**
     * Every activity made by host is kept here so that tearDown can take each one through pause,
     * stop and destroy.
     */
    private final List<ActivityController<?>> hosts = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // greenrobot EventBus finds the public onEvent methods by name on this object, so the
        // three handlers below only receive events after this call.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering before the hosts are destroyed keeps events posted during teardown out of
        // the list.
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> host : hosts) {
            host.pause().stop().destroy();
        }
        // Runs the main-looper work left by destroying the hosts before the server they may still
        // call is stopped.
        idle();
        server.stop();
    }

    /**
     * Each handler only records the event; the tests check its type and fields afterwards.
     */
    public void onEvent(CloseShamLoversEvent e) {
        events.add(e);
    }

    public void onEvent(SendGiftEvent e) {
        events.add(e);
    }

    public void onEvent(GetRoseEvent e) {
        events.add(e);
    }

    @Test
    public void matchSucceededPlaysItsAnimationThenStartsTheGame() throws Exception {
        User partner = register(1, null);
        String me = register(0, null).getId();
        FragmentActivity home = host(XunYuanActivity.class, null);
        final CustomDialog dialog = CustomDialog.newInstance(1, partner);
        View view = show(dialog, home);
        final LottieAnimationView animation = (LottieAnimationView) view.findViewById(R.id.animation_view);
        // waitFor blocks until the composition has loaded, so the clock advance below measures
        // from a loaded animation.
        AppTestSupport.waitFor(() -> animation.getComposition() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, animation.getVisibility());
        // no current user: gender 0, the partner shows the female default head
        ImageView man = (ImageView) view.findViewById(R.id.id_matching_image_man);
        // assertSame checks bitmap identity, so the image must be the application's shared default
        // avatar and not a copy of it.
        assertSame(YYApplication.getInstance().getFemaleDefaultAvatar(), ((BitmapDrawable) man.getDrawable()).getBitmap());

        TextView agree = (TextView) view.findViewById(R.id.id_sham_protocol);
        agree.performClick();
        // The first click creates the loversProtocol record under the acting user's id with state
        // 0, and the second click flips that same record to state 1.
        AppTestSupport.waitFor(() -> server.getState().table("loversProtocol").containsKey(me));
        JsonObject agreement = server.getState().table("loversProtocol").get(me);
        assertEquals(0, agreement.get("state").getAsInt());
        assertEquals(partner.getId(), agreement.get("partnerId").getAsString());
        agree.performClick();
        AppTestSupport.waitFor(() -> server.getState().table("loversProtocol").get(me).get("state").getAsInt() == 1);

        // The config load is awaited before the protocol button is clicked, so the click runs with
        // config info present.
        RequestManager.getInstance().loadConfig(GetConfigInfoResponse.class);
        AppTestSupport.waitFor(() -> YYApplication.getInstance().getConfigInfo() != null);
        view.findViewById(R.id.btn_protocal).performClick();
        Intent web = next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("使用协议", web.getStringExtra("title"));

        view.findViewById(R.id.id_matching_start).performClick();
        // The idle lets the start click's main-looper work finish before the started intent and
        // the dialog's removal are checked.
        idle();
        Intent game = next();
        assertEquals(ShamLoversActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(partner.getId(), ((User) game.getSerializableExtra("user")).getId());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void matchSucceededCloseQuitsTheGame() throws Exception {
        User partner = register(1, null);
        register(0, null);
        String batchId = ask(new GetLoversQaRequest(partner.getId()), GetLoversQaResponse.class).getBatchId();
        CustomDialog dialog = CustomDialog.newInstance(1, partner);
        click(show(dialog, host(XunYuanActivity.class, null)), R.id.id_matching_close);
        assertFalse(dialog.isAdded());
        AppTestSupport.waitFor(() -> "quit".equals(batch(batchId).get("status").getAsString()));
    }

    @Test
    public void playbackListsTheRoundsInTheChat() throws Exception {
        User partner = register(1, null);
        register(0, null);
        Intent intent = new Intent(YYApplication.getInstance(), MessageContentActivity.class).putExtra("user", partner);
        FragmentActivity chat = host(MessageContentActivity.class, intent);
        ArrayList<RetrospectMsg> rounds = new ArrayList<RetrospectMsg>();
        for (String q : new String[]{"第一题", "第二题"}) {
            rounds.add(new Gson().fromJson("{\"question\":\"" + q + "\"}", RetrospectMsg.class));
        }
        View view = show(CustomDialog.newInstance(2, rounds), chat);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.id_list_msg);
        // RecyclerView creates its rows only during layout, so the list is measured and laid out
        // at 480 by 800 by hand before its children are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        assertEquals("第二题", ((TextView) list.getChildAt(1).findViewById(R.id.id_question)).getText().toString());
    }

    @Test
    public void partnerLeftAndAbandonGoHome() throws Exception {
        FragmentActivity game = host(XunYuanActivity.class, null);
        CustomDialog left = CustomDialog.newInstance(3);
        click(show(left, game), R.id.id_yes);
        assertFalse(left.isAdded());
        assertHome(next());

        CustomDialog abandon = CustomDialog.newInstance(5);
        View view = show(abandon, game);
        assertEquals("确定要放弃吗？这位女生还在等你答题呢", text(view, R.id.id_hint));
        click(view, R.id.id_no);
        assertFalse(abandon.isAdded());
        assertNull(next());
        // A fresh type 5 instance is needed because the previous one has already been dismissed.
        click(show(CustomDialog.newInstance(5), game), R.id.id_yes);
        assertHome(next());
    }

    @Test
    public void mansVerdictEndsTheGameAndShowsTheAnswer() throws Exception {
        User partner = register(1, null);
        register(0, null);
        FragmentActivity game = host(XunYuanActivity.class, null);
        String batchId = ask(new GetLoversQaRequest(partner.getId()), GetLoversQaResponse.class).getBatchId();
        CustomDialog no = CustomDialog.newInstance(4, partner, batchId);
        click(show(no, game), R.id.id_no);
        AppTestSupport.waitFor(() -> !no.isAdded());
        assertEquals(0, batch(batchId).get("verdict").getAsInt());
        assertEquals("ended", batch(batchId).get("status").getAsString());
        CustomDialog2 answer = (CustomDialog2) dialogOf(game, "CustomDialog2");
        assertEquals(1, answer.getArguments().getInt("dialogType"));
        assertNotNull(answer.getView().findViewById(R.id.id_yes));
        // The answer dialog is dismissed and the looper drained so that the next lookup by tag
        // cannot find this one.
        answer.dismissAllowingStateLoss();
        idle();

        // all answers the same as the partner's: suited
        String second = ask(new GetLoversQaRequest(partner.getId()), GetLoversQaResponse.class).getBatchId();
        for (JsonElement r : batch(second).getAsJsonArray("rounds")) {
            // Copying partnerAnswerId into answerId for every round in the server's stored batch
            // makes all answers match before the verdict is sent.
            r.getAsJsonObject().add("answerId", r.getAsJsonObject().get("partnerAnswerId"));
        }
        CustomDialog yes = CustomDialog.newInstance(4, partner, second);
        click(show(yes, game), R.id.id_yes);
        AppTestSupport.waitFor(() -> !yes.isAdded());
        assertEquals(1, batch(second).get("verdict").getAsInt());
        assertEquals(2, dialogOf(game, "CustomDialog2").getArguments().getInt("dialogType"));
        dialogOf(game, "CustomDialog2").dismissAllowingStateLoss();
        idle();

        // no game open any more: the server's message, and the dialog closes
        CustomDialog late = CustomDialog.newInstance(4, partner, second);
        click(show(late, game), R.id.id_yes);
        AppTestSupport.waitFor(() -> !late.isAdded());
        assertEquals("没有进行中的情侣答题", ShadowToast.getTextOfLatestToast());
        assertNull(dialogOf(game, "CustomDialog2"));
    }

    @Test
    public void messageSentClosesTheGameAndOpensTheChat() throws Exception {
        User partner = new Gson().fromJson("{\"id\":\"42\",\"nickName\":\"小米\"}", User.class);
        CustomDialog dialog = CustomDialog.newInstance(6, partner);
        click(show(dialog, host(XunYuanActivity.class, null)), R.id.id_yes);
        assertFalse(dialog.isAdded());
        assertTrue(events.get(0) instanceof CloseShamLoversEvent);
        Intent chat = next();
        assertEquals(MessageContentActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("42", ((User) chat.getSerializableExtra("user")).getId());
    }

    @Test
    public void notOnlineStoresTheMessageThenGoesHome() throws Exception {
        MessageStore.release();
        CustomDialog dialog = CustomDialog.newInstance(7, "u7", "m77");
        click(show(dialog, host(XunYuanActivity.class, null)), R.id.id_yes);
        assertFalse(dialog.isAdded());
        assertHome(next());
        final List<List<Message>> stored = new ArrayList<List<Message>>();
        // Loading is asynchronous through the callback, so the wait holds until the first
        // delivered page is present and non-empty.
        MessageStore.getInstance().loadUserMessages("u7", 1, 10, stored::add);
        AppTestSupport.waitFor(() -> !stored.isEmpty() && stored.get(0) != null && !stored.get(0).isEmpty());
        assertEquals("m77", stored.get(0).get(0).getContent());
        MessageStore.release();
    }

    @Test
    public void giftCountSendsTheGift() throws Exception {
        FragmentActivity chat = host(XunYuanActivity.class, null);
        View view = show(CustomDialog.newInstance(8, 3), chat);
        CharSequence remainder = ((TextView) view.findViewById(R.id.tv_remainder)).getText();
        assertEquals("您还有3朵免费玫瑰可以赠送", remainder.toString());
        ForegroundColorSpan[] spans = ((Spanned) remainder).getSpans(0, remainder.length(), ForegroundColorSpan.class);
        assertEquals(0xffff5c8e, spans[0].getForegroundColor());
        assertEquals(3, ((Spanned) remainder).getSpanStart(spans[0]));
        click(view, R.id.btn_send);
        // Close is clicked on a second, fresh dialog because the send click has already dismissed
        // the first one.
        click(show(CustomDialog.newInstance(8, 3), chat), R.id.id_tv_close);
        assertEquals(2, events.size());
        for (Object e : events) {
            assertTrue(((SendGiftEvent) e).isSend());
            assertEquals(0, ((SendGiftEvent) e).getType());
        }
    }

    @Test
    public void giftWithTextNeedsTextToSend() throws Exception {
        FragmentActivity chat = host(XunYuanActivity.class, null);
        CustomDialog dialog = CustomDialog.newInstance(10, 2);
        View view = show(dialog, chat);
        assertEquals("您还有2朵免费玫瑰可以赠送", text(view, R.id.tv_remainder));
        click(view, R.id.btn_send);
        assertEquals("请输入内容 再送玫瑰呦", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty() && dialog.isAdded());
        ((EditText) view.findViewById(R.id.tv_text)).setText("送你");
        click(view, R.id.btn_send);
        assertFalse(dialog.isAdded());
        click(show(CustomDialog.newInstance(10, 2), chat), R.id.btn_no_send);
        SendGiftEvent sent = (SendGiftEvent) events.get(0);
        SendGiftEvent notSent = (SendGiftEvent) events.get(1);
        assertTrue(sent.isSend());
        assertEquals("送你", sent.getContent());
        assertEquals(1, sent.getType());
        assertFalse(notSent.isSend());
        assertEquals("", notSent.getContent());
        assertEquals(1, notSent.getType());
    }

    @Test
    public void scoreCenterOpensRosesOrCharm() throws Exception {
        FragmentActivity space = host(XunYuanActivity.class, null);
        int[] buttons = {R.id.id_rose, R.id.id_charm};
        for (int type = 0; type < 2; type++) {
            CustomDialog dialog = CustomDialog.newInstance(9);
            click(show(dialog, space), buttons[type]);
            assertFalse(dialog.isAdded());
            Intent intent = next();
            assertEquals(VideoPalActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(type, intent.getIntExtra("type", -1));
        }
        CustomDialog closed = CustomDialog.newInstance(9);
        click(show(closed, space), R.id.id_close);
        assertFalse(closed.isAdded());
        assertNull(next());
    }

    @Test
    public void videoInvitationAsksThePartnerAndPaysFirst() throws Exception {
        User partner = register(1, null);
        String me = register(0, null).getId();
        FragmentActivity home = host(XunYuanActivity.class, null);
        CustomDialog dialog = CustomDialog.newInstance(11, partner);
        View view = show(dialog, home);
        assertEquals(View.VISIBLE, ((AVLoadingIndicatorView) view.findViewById(R.id.id_loading)).getVisibility());
        click(view, R.id.id_sham_protocol);
        AppTestSupport.waitFor(() -> server.getState().table("loversProtocol").containsKey(me));
        click(view, R.id.id_matching_start);
        // The dialog stays added until the pay check answers, and it is only removed once the
        // PayManager log line appears.
        assertTrue(dialog.isAdded()); // the pay steps get the dialog and its fragment manager
        // not paid: the pay SDK asks the server for the pay type and finds none
        AppTestSupport.waitFor(() -> ShadowLog.getLogsForTag("PayManager").stream()
                .anyMatch(l -> l.msg.equals("/msg/getUserPayType: no pay type, not paid")));
        assertFalse(dialog.isAdded());
        SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("sp_config", 0);
        assertEquals(1, config.getInt("videoState", -1));

        // paid: source 15 is a voice invitation, so the call goes to the voice plugin
        server.getState().users.get(me).addProperty("hasPay", 1);
        click(show(CustomDialog.newInstance(11, partner), home), R.id.id_matching_start);
        AppTestSupport.waitFor(() -> "语音聊天插件不可用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, config.getInt("videoState", -1));
        assertTrue(config.getInt("videoId", 0) > 0);

        // blocked by the partner: the server's message
        server.getState().table("blackList").put(partner.getId() + ">" + me, new JsonObject());
        click(show(CustomDialog.newInstance(11, partner), home), R.id.id_matching_start);
        AppTestSupport.waitFor(() -> "对方已把你拉黑，不能邀请".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, config.getInt("videoState", -1));
    }

    @Test
    public void showIfNotAddedShowsOneDialogOnce() throws Exception {
        FragmentActivity home = host(XunYuanActivity.class, null);
        CustomDialog first = CustomDialog.newInstance(5);
        assertSame(first, CustomDialog.newInstance(3));
        show(first, home);
        first.showIfNotAdded(home.getSupportFragmentManager());
        idle();
        assertEquals(1L, home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CustomDialog).count());
        assertNotNull(first.getView().findViewById(R.id.id_hint));
        first.dismissAllowingStateLoss();
        idle();
        CustomDialog second = CustomDialog.newInstance(3);
        assertFalse(first == second);
        assertNotNull(show(second, home).findViewById(R.id.id_yes));
    }

    @Test
    public void verdictsGoHome() throws Exception {
        FragmentActivity game = host(XunYuanActivity.class, null);
        for (int type = 1; type <= 2; type++) {
            CustomDialog2 dialog = CustomDialog2.newInstance(type);
            dialog.showDialog(game.getSupportFragmentManager());
            idle();
            click(dialog.getView(), R.id.id_yes);
            assertFalse(dialog.isAdded());
            assertHome(next());
        }
    }

    @Test
    public void womansVerdictSendsTheTextThenOffersTheChat() throws Exception {
        User partner = register(0, null);
        register(1, null);
        FragmentActivity game = host(XunYuanActivity.class, null);
        GetLoversQaResponse qa = ask(new GetLoversQaRequest(partner.getId()), GetLoversQaResponse.class);
        // The first question of the requested batch gives a question id that the server will find
        // among the batch's rounds.
        String questionId = qa.getListLoversQa().get(0).getQuestionId();
        CustomDialog2 dialog = CustomDialog2.newInstance(3, partner, questionId);
        View view = show(dialog, game);
        EditText edit = (EditText) view.findViewById(R.id.ed_text);
        // an empty answer sends the hint
        click(view, R.id.id_yes);
        assertFalse(dialog.isAdded());
        // The chat offer is added after the asynchronous send returns, so the test waits for it by
        // tag instead of reading it at once.
        CustomDialog chat = (CustomDialog) waitForDialog(game, "dialog");
        assertNotNull(chat.getView().findViewById(R.id.id_yes));
        AppTestSupport.waitFor(() -> "ended".equals(batch(qa.getBatchId()).get("status").getAsString()));
        JsonObject sent = round(qa.getBatchId(), questionId).getAsJsonArray("additionMsgList").get(0).getAsJsonObject();
        assertEquals(edit.getHint().toString(), sent.get("msgText").getAsString());
        chat.dismissAllowingStateLoss();
        idle();

        // the game is over: the server refuses, no chat offered
        CustomDialog2 late = CustomDialog2.newInstance(3, partner, questionId);
        // A new dialog is used because the first one was dismissed by its yes click.
        View lateView = show(late, game);
        ((EditText) lateView.findViewById(R.id.ed_text)).setText("你好");
        click(lateView, R.id.id_yes);
        AppTestSupport.waitFor(() -> "情侣答题已经结束".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialogOf(game, "dialog"));
    }

    @Test
    public void womansVerdictSendsTheVoice() throws Exception {
        User partner = register(0, null);
        register(1, null);
        FragmentActivity game = host(XunYuanActivity.class, null);
        GetLoversQaResponse qa = ask(new GetLoversQaRequest(partner.getId()), GetLoversQaResponse.class);
        String questionId = qa.getListLoversQa().get(0).getQuestionId();
        CustomDialog2 dialog = CustomDialog2.newInstance(3, partner, questionId);
        View view = show(dialog, game);
        ((TextView) view.findViewById(R.id.cb_input_state)).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.ed_text).getVisibility());
        TextView hold = (TextView) view.findViewById(R.id.voice_hint_btn);
        assertEquals(View.VISIBLE, hold.getVisibility());
        touch(hold, MotionEvent.ACTION_DOWN);
        assertEquals("松开 结束", hold.getText().toString());
        touch(hold, MotionEvent.ACTION_UP);
        assertEquals("按住 说话", hold.getText().toString());

        // The recording-complete callback is called directly with a written file, so no real
        // recorder runs in the test.
        dialog.onRecordComplete(new EventRecordComplete(recording(), "r1", 4, false));
        CustomDialog chat = (CustomDialog) waitForDialog(game, "dialog");
        assertNotNull(chat);
        JsonObject sent = round(qa.getBatchId(), questionId).getAsJsonArray("additionMsgList").get(0).getAsJsonObject();
        assertEquals(2, sent.get("msgType").getAsInt());
        assertEquals(4, sent.get("voiceTime").getAsInt());
        AppTestSupport.waitFor(() -> "ended".equals(batch(qa.getBatchId()).get("status").getAsString()));
    }

    @Test
    public void leavingTheWomansVerdict() throws Exception {
        User partner = register(0, null);
        register(1, null);
        FragmentActivity game = host(XunYuanActivity.class, null);
        String batchId = ask(new GetLoversQaRequest(partner.getId()), GetLoversQaResponse.class).getBatchId();
        CustomDialog2 no = CustomDialog2.newInstance(3, partner, "1");
        click(show(no, game), R.id.id_no);
        assertFalse(no.isAdded());
        assertTrue(events.get(0) instanceof CloseShamLoversEvent);

        CustomDialog2 close = CustomDialog2.newInstance(3, partner, "1");
        click(show(close, game), R.id.iv_close);
        assertFalse(close.isAdded());
        assertTrue(game.isFinishing());
        AppTestSupport.waitFor(() -> "ended".equals(batch(batchId).get("status").getAsString()));
        assertEquals(1, batch(batchId).get("verdict").getAsInt());
    }

    @Test
    public void receivedRosePlaysItsVoiceAndRepliesByVoice() throws Exception {
        String url = "http://127.0.0.1/rose.amr";
        // Robolectric's media player needs registered media info for the URL to play it; a 1000 ms
        // duration means the two-second advance below passes the end of playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Message rose = new Gson().fromJson("{\"msg_id\":\"m1\",\"giftTips\":\"收到<b>1</b>朵玫瑰\",\"audioUrl\":\"" + url + "\"}",
                Message.class);
        CustomDialog2 dialog = CustomDialog2.newInstance(4, rose);
        View view = show(dialog, host(XunYuanActivity.class, null));
        assertEquals("收到1朵玫瑰", text(view, R.id.id_rose_hint));
        assertEquals(View.GONE, view.findViewById(R.id.id_rose_content).getVisibility());
        TextView voice = (TextView) view.findViewById(R.id.id_rose_voice);
        assertEquals(View.VISIBLE, voice.getVisibility());
        voice.performClick();
        idle();
        AnimationDrawable playing = (AnimationDrawable) voice.getCompoundDrawables()[0];
        assertTrue(playing.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(playing.isRunning());
        // After playback the left drawable must be replaced, not just stopped, which is why the
        // check is on the drawable's type.
        assertFalse(voice.getCompoundDrawables()[0] instanceof AnimationDrawable);

        String file = recording();
        dialog.onRecordComplete(new EventRecordComplete(file, "r2", 3, false));
        idle();
        GetRoseEvent reply = (GetRoseEvent) events.get(0);
        assertEquals(2, reply.getType());
        assertEquals(file, reply.getVoiceUrl());
        assertEquals(3, reply.getTime());
        assertEquals("m1", reply.getMessage().getId());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void receivedRoseWithoutVoiceShowsItsText() throws Exception {
        Message rose = new Gson().fromJson("{\"giftTips\":\"收到玫瑰\",\"content\":\"送你一朵玫瑰\"}", Message.class);
        View view = show(CustomDialog2.newInstance(4, rose), host(XunYuanActivity.class, null));
        assertEquals("送你一朵玫瑰", text(view, R.id.id_rose_content));
        assertEquals(View.GONE, view.findViewById(R.id.id_rose_voice).getVisibility());
    }

    private <T extends FragmentActivity> T host(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so fragments can be shown on
        // it at once.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        hosts.add(controller);
        return controller.get();
    }

    private static View show(DialogFragment dialog, FragmentActivity host) {
        // Anything that is not a CustomDialog is cast to CustomDialog2, so only these two classes
        // can be passed.
        if (dialog instanceof CustomDialog) {
            ((CustomDialog) dialog).showIfNotAdded(host.getSupportFragmentManager());
        } else {
            ((CustomDialog2) dialog).showDialog(host.getSupportFragmentManager());
        }
        // The fragment transaction only commits when the main looper runs, so without this idle
        // both the dialog and its view would not exist yet.
        idle();
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getView();
    }

    private static void click(View view, int id) {
        // Each click is followed by an idle so that dismissals and posted work are finished before
        // the caller asserts.
        view.findViewById(id).performClick();
        idle();
    }

    private static void touch(View view, int action) {
        // Builds a one-off event at the point (1, 1) with down and event times of 0, which is
        // enough for the view's touch listener to see the action.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        idle();
    }

    private static DialogFragment dialogOf(FragmentActivity host, String tag) {
        // Pending transactions are run first so that the lookup sees fragments just added or
        // removed; it returns null when no fragment carries the tag.
        idle();
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static DialogFragment waitForDialog(FragmentActivity host, String tag) throws Exception {
        // Both conditions are needed because a fragment can be findable by tag before it is added.
        AppTestSupport.waitFor(() -> dialogOf(host, tag) != null && dialogOf(host, tag).isAdded());
        return dialogOf(host, tag);
    }

    private static Intent next() {
        // Pops the oldest started intent not yet read, or null when none is left, so each call
        // consumes one start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertHome(Intent intent) {
        assertEquals(XunYuanActivity.class.getName(), intent.getComponent().getClassName());
        // Going home must start XunYuanActivity with FLAG_ACTIVITY_NEW_TASK set; other flags are
        // ignored by the mask.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private JsonObject batch(String batchId) {
        // Reads the live batch record from the server's "lovers" table, so edits to it change what
        // the server sees.
        return server.getState().table("lovers").get(batchId);
    }

    private JsonObject round(String batchId, String questionId) {
        // Scans the batch's rounds for the matching questionId and returns null if none matches.
        for (JsonElement r : batch(batchId).getAsJsonArray("rounds")) {
            if (r.getAsJsonObject().get("questionId").getAsString().equals(questionId)) {
                return r.getAsJsonObject();
            }
        }
        return null;
    }

    /** a finished recording, as the recorder leaves it */
    private static String recording() throws Exception {
        // Each call overwrites the same file in the app's files directory, writing the AMR header
        // text followed by a few filler bytes.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice.amr");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("#!AMR\n1234".getBytes("UTF-8"));
        }
        return file.getAbsolutePath();
    }

    private static <T> T ask(Object request, Class<T> type) throws Exception {
        final List<Object> answer = new ArrayList<Object>();
        // Only onSuccess is handled; the response is collected in a list so that the calling
        // thread can wait on it.
        RequestManager.getInstance().sendRequest(request, type, new ChangeInfoListener.SimpleListener() {
            @Override
            public void onSuccess(String path, Object response) {
                answer.add(response);
            }
        });
        AppTestSupport.waitFor(() -> !answer.isEmpty());
        // The cast checks the response against the class that was asked for before handing it
        // back.
        return type.cast(answer.get(0));
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving the clock; tests that need
        // time to pass call idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
