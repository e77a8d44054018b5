/*
 * Robolectric tests for the couple quiz screen and for the quiz requests served by a local
 * BackendServer. Each test starts the server and pauses the Choreographer, and every activity it
 * opens is kept so tearDown can destroy it. Two waits move time forward. advanceUntil runs the
 * main looper's clock, which drives countdowns, animations and the partner's timed moves, while
 * await spends real time for network replies. players registers a couple and makes "me" the
 * session user, and open starts the screen against the partner. ask sends a request straight
 * through RequestManager and returns either the response or the failure message.
 */
package com.app.ui.activity;

import static com.app.AppTestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.AppTestSupport;
import com.app.R;
import com.app.YYApplication;
import com.app.model.AdditionMsg;
import com.app.model.LoversQa;
import com.app.model.RetrospectMsg;
import com.app.model.User;
import com.app.model.request.AgreementProtocolRequest;
import com.app.model.request.GetLoversPlaybackRequest;
import com.app.model.request.GetLoversQaRequest;
import com.app.model.request.PretendLoversEndRequest;
import com.app.model.request.QuitTheGameRequest;
import com.app.model.request.SelectAnswerRequest;
import com.app.model.request.SendLoversMsgRequest;
import com.app.model.request.SendLoversVoiceMsgRequest;
import com.app.model.response.AgreementProtocolResponse;
import com.app.model.response.GetLoversPlaybackResponse;
import com.app.model.response.GetLoversQaResponse;
import com.app.model.response.PretendLoversEndResponse;
import com.app.model.response.QuitTheGameResponse;
import com.app.model.response.SelectAnswerResponse;
import com.app.model.response.SendLoversMsgResponse;
import com.app.model.response.SendLoversVoiceMsgResponse;
import com.app.net.RequestManager;
import com.app.server.BackendServer;
import com.app.ui.adapter.AdditionMsgAdapter;
import com.app.util.prefs.AppPrefs;
import com.app.widget.dialog.CustomDialog;
import com.google.gson.JsonObject;
import com.yy.util.net.ChangeInfoListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The couple quiz (issue 11): a man and a woman play a batch from the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ShamLoversActivityTest {
    /**
     * The question texts in the server batch's order. awaitQuestion and the playback checks match
     * them by round index.
     */
    private static final String[] QUESTIONS = {"第一次约会，你最想去哪里？", "吵架以后，谁应该先道歉？", "周末你更喜欢怎么过？"};
    private BackendServer server;
    private User partner;
    private User me;
    /**
     * Every controller opened, so tearDown can pause, stop and destroy the ones still open. close
     * removes one early so it is not destroyed twice.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // animation frames run only as the test's clock moves (by default they run ahead and move the clock)
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        // Runs any messages posted during destruction before the server stops.
        idle();
        server.stop();
    }

    @Test
    public void anEmptyBatchOrAFailedRequestShowsDialog3() throws Exception {
        // two men are no couple: the server gives no questions
        partner = register(0, null);
        // Both players are registered with gender 0.
        me = register(0, null);
        play(me);
        final ShamLoversActivity game = open(partner);
        await(() -> dialog(game, "dialog") != null);
        assertEquals(3, type(dialog(game, "dialog")));
        // No batch is stored in the "lovers" table when the two players cannot form a couple.
        assertEquals(0, server.getState().table("lovers").size());
        close(0);
        // no server: the question list request fails
        PreferenceManager.getDefaultSharedPreferences(YYApplication.getInstance()).edit()
                .putString("server_host", "http://127.0.0.1:1").commit();
        final ShamLoversActivity failed = open(partner);
        await(() -> dialog(failed, "dialog") != null);
        assertEquals(3, type(dialog(failed, "dialog")));
    }

    @Test
    public void manPlaysABatchToItsEndDialogAndItsPlayback() throws Exception {
        players(0);
        final ShamLoversActivity game = open(partner);
        // The title hint confirms that a batch of three questions has loaded.
        await(() -> text(game, R.id.id_title_hint).equals("共3道题，看看你们的默契吧"));
        String[] mine = {"q1a2", "q2a1", "q3a1"};
        // Her picks as the server's batch holds them. They match mine in rounds 1 and 3 and differ
        // in round 2.
        String[] hers = {"q1a2", "q2a2", "q3a1"};
        // Her scripted message for each round. In round 2 she sends none, so no message is
        // awaited.
        String[] herMessages = {"海风吹着很舒服呢", null, "你呢？"};
        for (int round = 0; round < 3; round++) {
            awaitQuestion(game, round);
            pick(game, mine[round]);
            final View her = row(game, hers[round]);
            // Her photo on her row shows that her pick has been revealed once the clock reaches
            // it.
            advanceUntil(() -> her.findViewById(R.id.id_answer_photo_left_bg).getVisibility() == View.VISIBLE);
            assertRoundColours(game, mine[round], hers[round]);
            if (herMessages[round] != null) {
                final String expected = herMessages[round];
                advanceUntil(() -> messages(game).contains("1:" + expected));
                assertFalse(messages(game).contains("-1:null"));
            }
        }
        // After the third round the clock runs until the end dialog, type 4, appears.
        advanceUntil(() -> dialog(game, "dialog") != null);
        DialogFragment end = dialog(game, "dialog");
        assertEquals(4, type(end));

        // Answering yes ends the batch on the server with verdict 1, since two of the three picks
        // matched, and opens dialog type 2.
        end.getView().findViewById(R.id.id_yes).performClick();
        await(() -> dialog(game, "CustomDialog2") != null);
        assertEquals(2, type(dialog(game, "CustomDialog2")));
        JsonObject batch = server.getState().table("lovers").values().iterator().next();
        assertEquals("ended", batch.get("status").getAsString());
        assertEquals(1, batch.get("verdict").getAsInt());

        RecyclerView list = showPlayback();
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(QUESTIONS[i], text(list.getChildAt(i), R.id.id_question));
        }
        LinearLayout answers = (LinearLayout) list.getChildAt(1).findViewById(R.id.id_list_answer);
        // In round 2 my pick, q2a1 at child 0, takes my colour, and hers, q2a2 at child 1, takes
        // hers.
        assertEquals(R.drawable.answer_53ccce_item_bg, backgroundOf(answers.getChildAt(0)));
        assertEquals(R.drawable.answer_fa8b8b_item_bg, backgroundOf(answers.getChildAt(1)));
        answers = (LinearLayout) list.getChildAt(0).findViewById(R.id.id_list_answer);
        // In round 1 both picked q1a2, child 1, so it takes the shared colour.
        assertEquals(R.drawable.answer_ffe2af_item_bg, backgroundOf(answers.getChildAt(1)));
        // a shared pick: its row shows both photos, the other rows none
        for (int i = 0; i < 3; i++) {
            // Only child 1 of round 1, the shared pick, shows both photos.
            int photos = i == 1 ? View.VISIBLE : View.GONE;
            assertEquals(photos, answers.getChildAt(i).findViewById(R.id.id_answer_photo_left_bg).getVisibility());
            assertEquals(photos, answers.getChildAt(i).findViewById(R.id.id_answer_photo_right_bg).getVisibility());
        }
        ViewGroup msgs = (ViewGroup) list.getChildAt(0).findViewById(R.id.id_list_msg);
        assertEquals("海风吹着很舒服呢", text(msgs.getChildAt(0), R.id.id_text_msg));
    }

    @Test
    public void manCountdownPulsesWarnsAndGuidesTheFirstGame() throws Exception {
        players(0);
        ShamLoversActivity game = open(partner);
        awaitQuestion(game, 0);
        View pulse = game.findViewById(R.id.id_sham_count_down_bg);
        // The pulse and the selection guide show during the first game's first question.
        assertEquals(View.VISIBLE, pulse.getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.id_select_guide).getVisibility());
        awaitCount(game, "5s");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // 300 ms after "5s" the pulse is scaled above 1.
        assertTrue(pulse.getScaleX() > 1f);
        awaitCount(game, "4s");
        assertEquals(QUESTIONS[0], text(game, R.id.id_sham_question)); // a late tick still counts its second
        assertEquals(View.VISIBLE, game.findViewById(R.id.id_select_guide).getVisibility());
        assertEquals("点击告诉她你想做的", text(game, R.id.id_select_guide_text));
        // A second of real time passes while the test clock stands still, yet the count goes on to
        // reach 2s.
        Thread.sleep(1100);
        awaitCount(game, "2s");
        final View first = answers(game).getChildAt(0);
        // In this guided first game the first answer gets my photo with no click from the test,
        // and the guide pref is set to false.
        await(() -> first.findViewById(R.id.id_answer_photo_right_bg).getVisibility() == View.VISIBLE);
        assertFalse(AppPrefs.getInstance().getBoolean("loverSelectAnswerGuide", true));
        close(0);

        // the guide has been seen: at 3 s he is warned, and with no answer at the end the game cannot go on
        shadowOf(YYApplication.getInstance()).grantPermissions(android.Manifest.permission.VIBRATE);
        final ShamLoversActivity again = open(partner);
        awaitQuestion(again, 0);
        awaitCount(again, "3s");
        assertEquals("请您尽快回答，对方正在等待您的回复", ShadowToast.getTextOfLatestToast());
        assertEquals(3000, shadowOf((Vibrator) YYApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE))
                .getMilliseconds());
        // Without a pick the round runs out and dialog type 3 ends the game.
        advanceUntil(() -> dialog(again, "dialog") != null);
        assertEquals(3, type(dialog(again, "dialog")));
    }

    @Test
    public void womanPlaysABatchToItsEndDialog() throws Exception {
        players(1);
        final ShamLoversActivity game = open(partner);
        String[] mine = {"q1a1", "q2a2", "q3a2"};
        String[] his = {"q1a3", "q2a2", "q3a2"};
        for (int round = 0; round < 3; round++) {
            awaitQuestion(game, round);
            assertEquals(View.VISIBLE, game.findViewById(R.id.id_sham_wave).getVisibility());
            if (round == 0) {
                // In round 1 his emoji, type 5 "[喜欢]", arrives before she picks.
                advanceUntil(() -> messages(game).contains("5:[喜欢]"));
            }
            pick(game, mine[round]);
            final View him = row(game, his[round]);
            advanceUntil(() -> him.findViewById(R.id.id_answer_photo_left_bg).getVisibility() == View.VISIBLE);
            assertRoundColours(game, mine[round], his[round]);
            assertEquals(View.VISIBLE, game.findViewById(R.id.id_sham_count_down_bg).getVisibility());
            assertEquals(View.VISIBLE, game.findViewById(R.id.edit_layout).getVisibility());
            if (round == 0) {
                advanceUntil(() -> messages(game).contains("1:冬天吃火锅最暖和了"));
                // After his round-1 message the countdown reads between 10 and 15 s.
                assertTrue(text(game, R.id.id_sham_count).matches("1[0-5]s"));
            }
        }
        // Her game ends with CustomDialog2 of type 3, not the man's type 4 end dialog.
        advanceUntil(() -> dialog(game, "CustomDialog2") != null);
        assertEquals(3, type(dialog(game, "CustomDialog2")));
    }

    @Test
    public void chatByTextEmojiAndVoice() throws Exception {
        players(1);
        final ShamLoversActivity game = open(partner);
        awaitQuestion(game, 0);
        pick(game, "q1a1");
        advanceUntil(() -> game.findViewById(R.id.edit_layout).getVisibility() == View.VISIBLE);

        // Sending with an empty field only shows a toast.
        game.findViewById(R.id.send_btn).performClick();
        assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());
        ((EditText) game.findViewById(R.id.edit_text)).setText("你好呀");
        game.findViewById(R.id.send_btn).performClick();
        // A text goes out as type 4. Then the field clears and id_keep_out shows.
        await(() -> messages(game).contains("4:你好呀"));
        assertEquals("", text(game, R.id.edit_text));
        assertEquals(View.VISIBLE, game.findViewById(R.id.id_keep_out).getVisibility());
        // His reply arrives, together with the type 8 entry carrying the 5 charm that the text
        // earned.
        advanceUntil(() -> messages(game).contains("8:5") && messages(game).contains("5:[亲亲]"));

        ViewGroup emojis = (ViewGroup) game.findViewById(R.id.id_emoji_list);
        // Clicking child 7 and then child 6 sends "[害羞]" as type 4.
        emojis.getChildAt(7).performClick();
        emojis.getChildAt(6).performClick();
        assertTrue(messages(game).contains("4:[害羞]"));
        emojis.getChildAt(7).performClick();
        // Repeating the sequence with child 5 too soon after is refused with a toast, so "[亲亲]" is
        // never sent.
        emojis.getChildAt(5).performClick();
        assertEquals("请不要频繁发送表情 ", ShadowToast.getTextOfLatestToast());
        assertFalse(messages(game).contains("4:[亲亲]"));

        game.findViewById(R.id.voice_img).performClick();
        View hold = game.findViewById(R.id.voice_hint_btn);
        // Pressing the hold button shows the type 7 pause notice to the partner.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(messages(game).contains("7:您正在输入中，情侣答题已暂停"));
        Object recorder = ReflectionHelpers.getField(game, "voiceDialog");
        // The recorder's file is given three bytes so there is something to upload.
        Files.write(((File) ReflectionHelpers.getField(recorder, "recordFile")).toPath(), new byte[]{1, 2, 3});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of clock before release give a voice message of type 6 with time 2, and the
        // pause notice is removed.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        await(() -> messages(game).contains("6:2"));
        assertFalse(messages(game).contains("7:您正在输入中，情侣答题已暂停"));

        JsonObject round = server.getState().table("lovers").values().iterator().next()
                .getAsJsonArray("rounds").get(0).getAsJsonObject();
        assertEquals(5, round.getAsJsonArray("additionMsgList").size()); // his message, my text, his reply, my emoji, my voice
        int charm = 0;
        for (JsonObject row : server.getState().table("charm").values()) {
            assertEquals(me.getId(), row.get("userId").getAsString());
            charm += row.get("value").getAsInt();
        }
        // Every charm row belongs to me. The text earned 5, the emoji 2 and the voice the
        // remaining 8.
        assertEquals(5 + 2 + 8, charm);
    }

    @Test
    public void withTheChatSwitchOffTheEmojiStaysLocal() throws Exception {
        // With loversChatSwitch at 0 the text box stays invisible. An emoji still shows locally
        // but earns no charm on the server.
        AppPrefs.getInstance().putInt("loversChatSwitch", 0);
        players(1);
        final ShamLoversActivity game = open(partner);
        awaitQuestion(game, 0);
        pick(game, "q1a1");
        advanceUntil(() -> game.findViewById(R.id.id_sham_count_down_bg).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, game.findViewById(R.id.edit_layout).getVisibility());
        ViewGroup emojis = (ViewGroup) game.findViewById(R.id.id_emoji_list);
        emojis.getChildAt(7).performClick();
        emojis.getChildAt(6).performClick();
        assertTrue(messages(game).contains("4:[害羞]"));
        // Lets any posted request go out before the charm table is checked.
        idle();
        assertEquals(0, server.getState().table("charm").size());
    }

    @Test
    public void closeOrBackAsksToAbandon() throws Exception {
        players(0);
        final ShamLoversActivity game = open(partner);
        // Both the close button and back open dialog type 5. Answering no dismisses it, and the
        // screen does not finish.
        game.findViewById(R.id.id_sham_close).performClick();
        await(() -> dialog(game, "dialog") != null);
        assertEquals(5, type(dialog(game, "dialog")));
        dialog(game, "dialog").getView().findViewById(R.id.id_no).performClick();
        await(() -> dialog(game, "dialog") == null);
        game.onBackPressed();
        await(() -> dialog(game, "dialog") != null);
        assertEquals(5, type(dialog(game, "dialog")));
        assertFalse(game.isFinishing());
    }

    @Test
    public void leavingReportsTheQuit() throws Exception {
        players(1);
        ShamLoversActivity game = open(partner);
        awaitQuestion(game, 0);
        // Closing the screen during q1 reports a quit. The server marks the batch quit with
        // quitQuestionId q1, which the test polls for because the report is asynchronous.
        close(0);
        final JsonObject batch = server.getState().table("lovers").values().iterator().next();
        AppTestSupport.waitFor(() -> "quit".equals(batch.get("status").getAsString()));
        assertEquals("q1", batch.get("quitQuestionId").getAsString());
    }

    @Test
    public void aVoiceInThePlaybackPlaysAndStops() throws Exception {
        players(1);
        // Drives the server directly. It fetches a batch, picks all three answers and then sends a
        // voice message on q1, which the playback shows as "3''".
        ask(new GetLoversQaRequest(partner.getId()), GetLoversQaResponse.class);
        select("q1", "q1a1");
        select("q2", "q2a1");
        select("q3", "q3a1");
        File voice = new File(YYApplication.getInstance().getFilesDir(), "v.amr");
        Files.write(voice.toPath(), new byte[]{1, 2, 3});
        ask(new SendLoversVoiceMsgRequest(0, "q1a3", "q1a1", 3, partner.getId(), 3, new FileInputStream(voice), "amr", 0, "q1"),
                SendLoversVoiceMsgResponse.class);
        RecyclerView list = showPlayback();
        View round = list.getChildAt(0);
        assertEquals("3''", text(round, R.id.id_voice_time));
        // The stored voice's URL is given a 3000 ms media entry so ShadowMediaPlayer can play it
        // for three seconds.
        String url = server.getState().table("lovers").values().iterator().next().getAsJsonArray("rounds").get(0)
                .getAsJsonObject().getAsJsonArray("additionMsgList").get(1).getAsJsonObject().get("msgUrl").getAsString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The last controller opened is the chat screen from showPlayback, which owns the player.
        MessageContentActivity chat = (MessageContentActivity) opened.get(opened.size() - 1).get();
        TextView play = (TextView) round.findViewById(R.id.id_voice_msg);

        // A tap plays and animates the icon. A second tap stops both and puts back a static
        // drawable.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(chat.isPlaying());
        assertTrue(((AnimationDrawable) play.getCompoundDrawables()[0]).isRunning());
        play.performClick();
        assertFalse(chat.isPlaying());
        assertFalse(play.getCompoundDrawables()[0] instanceof AnimationDrawable);

        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(chat.isPlaying());
        // Four seconds run past the 3000 ms length, so completion stops playback and the
        // animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(chat.isPlaying());
        assertFalse(play.getCompoundDrawables()[0] instanceof AnimationDrawable);

        // leaving the screen while a voice plays puts the row back too, so the next tap plays
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Pausing and resuming the chat screen while a voice plays resets the row, so the next tap
        // plays again.
        opened.get(opened.size() - 1).pause().resume();
        assertFalse(play.getCompoundDrawables()[0] instanceof AnimationDrawable);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(chat.isPlaying());
    }

    @Test
    public void quizPathsKeepTheirRules() throws Exception {
        players(0);
        // The session user is the man, so the batch arrives with her answer for q1 already set and
        // his empty.
        GetLoversQaResponse qa = (GetLoversQaResponse) ask(new GetLoversQaRequest(partner.getId()), GetLoversQaResponse.class);
        LoversQa q1 = qa.getListLoversQa().get(0);
        assertEquals("q1a2", q1.getGirlAnswerId());
        assertEquals("", q1.getBoyAnswerId());
        // isSucceed reports whether a pick matches hers: q1a2 matches, q1a3 does not.
        assertEquals(1, select("q1", "q1a2").getIsSucceed());
        assertEquals(0, select("q1", "q1a3").getIsSucceed());
        // An answer from another question is refused with the failure message "没有这个选项".
        assertEquals("没有这个选项", ask(selection("q2", "q1a1"), SelectAnswerResponse.class));
        // text earns 5 and an emoji 2; only a round's first message gets a reply
        SendLoversMsgResponse text = (SendLoversMsgResponse) ask(message("q1", "你好", 1), SendLoversMsgResponse.class);
        SendLoversMsgResponse emoji = (SendLoversMsgResponse) ask(message("q1", "[害羞]", 2), SendLoversMsgResponse.class);
        assertEquals(5, text.getCharmValue());
        assertEquals("[害羞]", text.getEmojiText());
        assertEquals(2, emoji.getCharmValue());
        assertNull(emoji.getEmojiText());
        // A blank text is refused with "请输入消息内容".
        assertEquals("请输入消息内容", ask(message("q1", " ", 1), SendLoversMsgResponse.class));
        // an unfinished batch has no playback; a new batch quits it
        assertEquals(0, playback().size());
        ask(new GetLoversQaRequest(partner.getId()), GetLoversQaResponse.class);
        List<JsonObject> batches = new ArrayList<JsonObject>(server.getState().table("lovers").values());
        assertEquals("quit", batches.get(0).get("status").getAsString());
        // a quit batch takes no picks
        QuitTheGameRequest quit = new QuitTheGameRequest();
        quit.setUserId(partner.getId());
        quit.setQuestionId("q1");
        ask(quit, QuitTheGameResponse.class);
        assertEquals("情侣答题已经结束", ask(selection("q1", "q1a1"), SelectAnswerResponse.class));
        // she finds him suitable when he says yes and half the picks or more were the same
        for (int[] game : new int[][]{{1, 1, 1}, {0, 1, 0}, {1, 0, 0}}) {
            // Each triple is {his yes or no, whether q1 matches, expected suitable}. Her picks are
            // q1a2, q2a2 and q3a1, so the fixed q2a2 matches and q3a2 does not. {1,1,1} has two of
            // three matching and yes, so it is 1. {0,1,0} says no, so it is 0. {1,0,0} has only
            // one of three matching, so it is 0.
            String batchId = ((GetLoversQaResponse) ask(new GetLoversQaRequest(partner.getId()), GetLoversQaResponse.class)).getBatchId();
            select("q1", game[1] == 1 ? "q1a2" : "q1a1");
            select("q2", "q2a2");
            select("q3", "q3a2");
            PretendLoversEndResponse end = (PretendLoversEndResponse) ask(new PretendLoversEndRequest(partner.getId(), game[0], batchId),
                    PretendLoversEndResponse.class);
            assertEquals(game[2], end.getSuitable());
        }
        // Only the three ended batches appear in the playback.
        assertEquals(3, playback().size());
        AgreementProtocolRequest agree = new AgreementProtocolRequest();
        agree.setUserId(partner.getId());
        agree.setState(1);
        ask(agree, AgreementProtocolResponse.class);
        // The agreement is stored under my id with state 1, even though the request carries the
        // partner's id.
        assertEquals(1, server.getState().table("loversProtocol").get(me.getId()).get("state").getAsInt());
    }

    // ---- helpers ----

    /** registers the partner (the other sex) and me; the session is mine */
    private void players(int myGender) throws Exception {
        // 1 - myGender gives the other sex, so the pair is a couple.
        partner = register(1 - myGender, null);
        me = register(myGender, null);
        play(me);
    }

    private static void play(User user) {
        YYApplication.getInstance().setCurrentUser(user);
        // Stores my id in AppPrefs under "yy" plus the id, next to making me the current user.
        AppPrefs.getInstance().setUserId("yy" + user.getId(), user.getId());
    }

    private ShamLoversActivity open(User with) {
        // The partner travels as the "user" extra that the screen plays against.
        Intent intent = new Intent(YYApplication.getInstance(), ShamLoversActivity.class).putExtra("user", with);
        ActivityController<ShamLoversActivity> c = Robolectric.buildActivity(ShamLoversActivity.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    private void close(int index) {
        // Removing the controller keeps tearDown from destroying it a second time.
        opened.remove(index).pause().stop().destroy();
    }

    private static void awaitCount(final ShamLoversActivity game, final String count) throws Exception {
        advanceUntil(() -> count.equals(text(game, R.id.id_sham_count)));
    }

    /** lets the clock run until the round's question and its answers show */
    private static void awaitQuestion(final ShamLoversActivity game, final int round) throws Exception {
        // Both the question text and at least one answer row must show before the round counts as
        // ready.
        advanceUntil(() -> QUESTIONS[round].equals(text(game, R.id.id_sham_question)) && answers(game).getChildCount() > 0);
    }

    /** my pick: a click at least a second after the last one, then the server's answer */
    private static void pick(ShamLoversActivity game, String answerId) throws Exception {
        Thread.sleep(1100);
        final View row = row(game, answerId);
        row.performClick();
        // Uses await rather than advanceUntil because the photo waits for the server's real reply.
        await(() -> row.findViewById(R.id.id_answer_photo_right_bg).getVisibility() == View.VISIBLE);
    }

    /** same picks: one row in the shared colour; different: mine and hers in their colours; the rest hidden */
    private static void assertRoundColours(ShamLoversActivity game, String mine, String hers) {
        LinearLayout answers = answers(game);
        for (int i = 0; i < answers.getChildCount(); i++) {
            View row = answers.getChildAt(i);
            // Each answer row carries its answer id in tag_id, which the colour rules compare
            // against.
            Object id = row.getTag(R.id.tag_id);
            if (id.equals(mine) && id.equals(hers)) {
                assertEquals(R.drawable.answer_ffe2af_item_bg, backgroundOf(row));
            } else if (id.equals(mine)) {
                assertEquals(R.drawable.answer_53ccce_item_bg, backgroundOf(row));
            } else if (id.equals(hers)) {
                assertEquals(R.drawable.answer_fa8b8b_item_bg, backgroundOf(row));
            } else {
                assertEquals(View.GONE, row.getVisibility());
            }
        }
    }

    private static LinearLayout answers(ShamLoversActivity game) {
        return (LinearLayout) game.findViewById(R.id.id_sham_answer_list);
    }

    private static View row(ShamLoversActivity game, String answerId) {
        LinearLayout answers = answers(game);
        for (int i = 0; i < answers.getChildCount(); i++) {
            if (answerId.equals(answers.getChildAt(i).getTag(R.id.tag_id))) {
                return answers.getChildAt(i);
            }
        }
        // A missing answer fails the test at once rather than returning null.
        throw new AssertionError("no answer " + answerId);
    }

    /** the game's message list as "type:text" */
    private static List<String> messages(ShamLoversActivity game) {
        ListView list = (ListView) game.findViewById(R.id.id_sham_addition_list);
        // The list has a header, so its adapter wraps the AdditionMsgAdapter.
        AdditionMsgAdapter adapter = (AdditionMsgAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            AdditionMsg msg = adapter.getItem(i);
            int type = msg.getMsgType();
            // Type 8 shows the charm value and type 6 the voice time, for example "8:5" and "6:2";
            // every other type shows its text.
            texts.add(type + ":" + (type == 8 ? msg.getCharmValue() : type == 6 ? msg.getVoiceTime() : msg.getMsgText()));
        }
        return texts;
    }

    /** fetches the pair's playback and shows it in the chat screen as its playback event does */
    private RecyclerView showPlayback() throws Exception {
        ArrayList<RetrospectMsg> rounds = playback();
        Intent intent = new Intent(YYApplication.getInstance(), MessageContentActivity.class).putExtra("user", partner);
        ActivityController<MessageContentActivity> c = Robolectric.buildActivity(MessageContentActivity.class, intent).setup();
        opened.add(c);
        final MessageContentActivity chat = c.get();
        // Shows the fetched rounds in a type 2 CustomDialog on the chat screen, which is added
        // under the tag "dialog".
        CustomDialog.newInstance(2, rounds).showIfNotAdded(chat.getSupportFragmentManager());
        await(() -> dialog(chat, "dialog") != null && dialog(chat, "dialog").getView() != null);
        RecyclerView list = (RecyclerView) dialog(chat, "dialog").getView().findViewById(R.id.id_list_msg);
        assertNotNull(list.getAdapter());
        // A 20000 px tall layout binds every round as a child, so getChildAt(i) is round i.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list;
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static int type(DialogFragment dialog) {
        return dialog.getArguments().getInt("dialogType");
    }

    private static int backgroundOf(View view) {
        // The resource id the background drawable was created from, which is how the colours are
        // compared.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** runs the main looper's clock forward in 200 ms steps until the condition holds (at most 60 s) */
    private static void advanceUntil(Callable<Boolean> condition) throws Exception {
        // Checks the condition before each step, so a condition that already holds returns without
        // moving the clock. The limit of 60 s is about 300 steps.
        for (int ms = 0; !condition.call(); ms += 200) {
            if (ms > 60000) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** waits for the server's answer, letting the frames that hold back the main looper's messages run */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Allows 10 s of real time. Each pass moves the clock one 16 ms frame and sleeps 5 ms, so
        // replies from other threads can reach the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** sends a request; answers the response, or the failure's message */
    private static Object ask(Object request, Class<?> type) throws Exception {
        final Object[] answer = new Object[1];
        // The listener stores the response or the failure message, and await polls until one of
        // them arrives.
        RequestManager.getInstance().sendRequest(request, type, new ChangeInfoListener.SimpleListener() {
            @Override
            public void onSuccess(String path, Object response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(String path, Throwable error, int errorNo, String strMsg) {
                answer[0] = strMsg;
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    private ArrayList<RetrospectMsg> playback() throws Exception {
        return ((GetLoversPlaybackResponse) ask(new GetLoversPlaybackRequest(partner.getId()), GetLoversPlaybackResponse.class))
                .getListRetrospectMsg();
    }

    private SelectAnswerResponse select(String questionId, String answerId) throws Exception {
        return (SelectAnswerResponse) ask(selection(questionId, answerId), SelectAnswerResponse.class);
    }

    /**
     * The request carries the partner's id as userId, while the session user is me.
     */
    private SelectAnswerRequest selection(String questionId, String answerId) {
        SelectAnswerRequest request = new SelectAnswerRequest();
        request.setUserId(partner.getId());
        request.setQuestionId(questionId);
        request.setAnswerId(answerId);
        return request;
    }

    private SendLoversMsgRequest message(String questionId, String text, int type) {
        SendLoversMsgRequest request = new SendLoversMsgRequest();
        request.setUserId(partner.getId());
        request.setQuestionId(questionId);
        request.setMsgText(text);
        request.setMsgType(type);
        return request;
    }
}
