/*
 * Tests the chat screen between two users registered on a local BackendServer, covering text,
 * emoji, voice, gifts, follow, block, report, video and the checks a send passes through. setUp
 * registers the partner first and me second, keeping the partner's session so asPartner can send
 * in her name. Chats are opened through open, start or openFromHome, which record every controller
 * so tearDown can destroy it. Each test acts on views and then polls either the server's tables
 * (sent, holds) or the chat's list (listed, last) with AppTestSupport.waitFor. Reads of server
 * state are synchronized on the state object.
 */
package com.app.ui.activity;

import static com.app.AppTestSupport.register;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.app.AppTestSupport;
import com.app.R;
import com.app.YYApplication;
import com.app.message.MessageStore;
import com.app.model.Message;
import com.app.model.MsgBox;
import com.app.model.NewVipCfg;
import com.app.model.User;
import com.app.model.request.DragBlackListRequest;
import com.app.model.request.GetLoversQaRequest;
import com.app.model.request.SelectAnswerRequest;
import com.app.model.request.SendMsgRequest;
import com.app.model.request.SendVoiceMsgRequest;
import com.app.model.response.DragBlackListResponse;
import com.app.model.response.GetLoversQaResponse;
import com.app.model.response.SelectAnswerResponse;
import com.app.model.response.SendMsgResponse;
import com.app.net.RequestManager;
import com.app.server.BackendServer;
import com.app.ui.fragment.MessageContenFragment;
import com.app.util.prefs.AppPrefs;
import com.app.widget.RecordVoiceDialog;
import com.app.widget.dialog.CustomDialog;
import com.app.widget.dialog.CustomDialog2;
import com.app.widget.dialog.ReportPromptDialog;
import com.app.widget.dialog.SceneSelectionDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.yy.UserSession;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.net.ChangeInfoListener;
import com.wbtech.ums.UmsAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The chat with one registered partner, against the backend replacement (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class MessageContentActivityTest {
    private BackendServer server;
    /**
     * Registered before me, so the session present right after her registration is hers.
     */
    private User partner;
    /**
     * Read between the two register calls. asPartner puts it back in UserSession for the duration
     * of one request.
     */
    private String partnerSession;
    private User me;
    /**
     * Every controller the helpers build, so tearDown can take the screens through pause, stop and
     * destroy.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MessageStore.release();
        server = AppTestSupport.startServer();
        partner = register(1, "partner-device");
        // After the next register this would be my session, so the order of these three lines
        // matters.
        partnerSession = UserSession.getInstance().getSessionId();
        me = register(0, "my-device");
        AppPrefs.getInstance().setUserId(me.getAccount(), me.getId());
        // the free rose offered before my first message to her was handled already
        server.getState().table("giftDialogs").put(me.getId() + ">" + partner.getId() + ">1", new JsonObject());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // A screen that has already been destroyed is skipped rather than sent through the
            // lifecycle again.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        server.stop();
    }

    @Test
    public void openingAChatShowsTheNicknameTheRelationshipAnswerAndTheSavedHistory() throws Exception {
        // 25 saved messages numbered 10 to 34. Their seconds follow the number, so createDate
        // orders them the same way.
        for (int i = 10; i < 35; i++) {
            save(received("{\"msgType\":1,\"content\":\"消息" + i + "\",\"createDate\":\"2024-05-01 10:00:" + i + "\"}"));
        }
        // VIP is set to true here so the last wait can show that the chat replaced it with the
        // server's value.
        NewVipCfg.getInstance().setIsVip(true);
        MessageContentActivity chat = open(null);
        ActionBarFragment actionBar = (ActionBarFragment) chat.getSupportFragmentManager()
                .findFragmentById(R.id.message_chat_list_action_bar_fragment);
        assertEquals(partner.getNickName(), actionBar.getTitle());
        // replyType 1: the input bar; showVideo 1: the video button
        assertEquals(View.VISIBLE, chat.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_send_video_layout).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.id_tv_send_presents).getVisibility());
        // the newest page, oldest first; pulling at the top adds the older messages
        assertEquals(20, listed(chat).size());
        assertEquals("消息15", listed(chat).get(0).getContent());
        assertEquals("消息34", last(chat).getContent());
        ListView list = listView(chat);
        // The drag starts at the very top, moving 400 px down in 100 px steps, which is what makes
        // the list load the older page.
        list.setSelection(0);
        idle();
        touch(list, MotionEvent.ACTION_DOWN, 10, 10);
        for (int y = 100; y <= 500; y += 100) {
            touch(list, MotionEvent.ACTION_MOVE, 10, y);
        }
        touch(list, MotionEvent.ACTION_UP, 10, 500);
        // 25 means the 5 older messages (10 to 14) were added above the page.
        AppTestSupport.waitFor(() -> listed(chat).size() == 25);
        assertEquals("消息10", listed(chat).get(0).getContent());
        assertFalse(chat.getLoadingDialog() != null && chat.getLoadingDialog().isShowing());
        // a new user is no VIP
        AppTestSupport.waitFor(() -> !NewVipCfg.getInstance().isVip());
    }

    @Test
    public void aTypedTextGoesToThePartnerAndAnEmptyOneIsRefused() throws Exception {
        MessageContentActivity chat = open(null);
        EditText edit = chat.findViewById(R.id.edit_text);
        // An editor action with an empty box must be refused with a toast, without sending.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());

        edit.setText("你好");
        assertEquals(View.VISIBLE, chat.findViewById(R.id.send_btn).getVisibility());
        chat.findViewById(R.id.send_btn).performClick();
        // Both the server row and the listed message's sendType must change. These tests wait for
        // 2 after an accepted send and for 3 after a refused one.
        AppTestSupport.waitFor(() -> sent().size() == 1 && last(chat).getSendType() == 2);
        assertEquals("你好", sent().get(0).get("content").getAsString());
        assertEquals("你好", last(chat).getContent());
        // The input is cleared once the text is sent.
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void aQuickReplyIsSent() throws Exception {
        MessageContentActivity chat = open(null);
        chat.findViewById(R.id.reply_img).performClick();
        // "CommonDiaLog7" is the tag of the quick-reply dialog. Its content view is a ListView of
        // the quick_reply_array entries.
        ListView replies = (ListView) shown(chat, "CommonDiaLog7").getView();
        replies.performItemClick(replies.getChildAt(1), 1, 1);
        AppTestSupport.waitFor(() -> sent().size() == 1);
        assertEquals(chat.getResources().getStringArray(R.array.quick_reply_array)[1],
                sent().get(0).get("content").getAsString());
    }

    @Test
    public void anEmojiFromTheSmileyPanelIsSent() throws Exception {
        MessageContentActivity chat = open(null);
        chat.findViewById(R.id.face_img).performClick();
        idle();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.smiley_view_layout).getVisibility());
        View smileys = chat.findViewById(R.id.smiley_view);
        // A tap at (5, 5) lands on the first smiley in the panel. It is expected to add exactly
        // one ImageSpan to the input.
        touch(smileys, MotionEvent.ACTION_DOWN, 5, 5);
        touch(smileys, MotionEvent.ACTION_UP, 5, 5);
        Editable text = ((EditText) chat.findViewById(R.id.edit_text)).getText();
        // The plain text behind the span, not the image, is what must reach the server.
        String code = text.toString();
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        chat.findViewById(R.id.send_btn).performClick();
        AppTestSupport.waitFor(() -> sent().size() == 1);
        assertEquals(code, sent().get(0).get("content").getAsString());
    }

    @Test
    public void aRecordedVoiceMessageIsUploadedWithItsLength() throws Exception {
        MessageContentActivity chat = open(null);
        chat.findViewById(R.id.voice_img).performClick();
        // The voice button swaps the input for voice_hint_btn, which is held for 3 seconds of
        // looper time.
        byte[] audio = record(chat, chat.findViewById(R.id.voice_hint_btn), 3);
        AppTestSupport.waitFor(() -> sent().size() == 1 && last(chat).getSendType() == 2);
        JsonObject row = sent().get(0);
        // type 2 marks a voice row. audioTime is the whole seconds held, and audio is the Base64
        // of exactly the bytes written into the recorder's file.
        assertEquals(2, row.get("type").getAsInt());
        assertEquals(3, row.get("audioTime").getAsInt());
        assertArrayEquals(audio, Base64.getDecoder().decode(row.get("audio").getAsString()));
        assertEquals(3, last(chat).getAudioTime());
        // After release the button goes back to its first hint text.
        assertEquals(chat.getString(R.string.str_voice_hint_1),
                ((TextView) chat.findViewById(R.id.voice_hint_btn)).getText().toString());
    }

    @Test
    public void followAndUnfollowChangeWhatTheServerHolds() throws Exception {
        // The msgBox call sets userType 1 before the chat is built, which the more-menu needs.
        MsgBox msgBox = msgBox();
        MessageContentActivity chat = open(msgBox);
        menuItem(chat, 0, "关注");
        AppTestSupport.waitFor(() -> "关注成功！".equals(ShadowToast.getTextOfLatestToast()));
        // A follow is stored under the key "me>partner".
        assertTrue(holds("follows", me.getId() + ">" + partner.getId()));

        menuItem(chat, 0, "取消关注");
        AppTestSupport.waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(holds("follows", me.getId() + ">" + partner.getId()));
        // With a null title the helper only reads the item, which now offers to follow again.
        assertEquals("关注", menuItem(chat, 0, null));
    }

    @Test
    public void blockingAfterTheConfirmationStopsThePartnersMessagesUntilUnblocked() throws Exception {
        MessageContentActivity chat = open(msgBox());
        menuItem(chat, 1, "拉黑");
        // Blocking asks first, in a dialog fragment tagged "dialog".
        DialogFragment confirm = shown(chat, "dialog");
        assertEquals(chat.getString(R.string.str_pull_black_dialog_title),
                ((TextView) confirm.getView().findViewById(R.id.common_dialog_title)).getText().toString());
        confirm.getView().findViewById(R.id.common_dialog_cancel).performClick();
        idle();
        // Cancel must leave no block entry on the server.
        assertFalse(holds("blackList", me.getId() + ">" + partner.getId()));

        menuItem(chat, 1, "拉黑");
        shown(chat, "dialog").getView().findViewById(R.id.common_dialog_ok).performClick();
        AppTestSupport.waitFor(() -> "拉黑成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once blocked, the partner's own send is refused by the server with isSucceed 0 and a
        // message.
        SendMsgResponse answer = sendAsPartner("还在吗");
        assertEquals(0, answer.getIsSucceed());
        assertEquals("对方已把你拉黑，消息发送失败", answer.getMsg());

        menuItem(chat, 1, "取消拉黑");
        shown(chat, "dialog").getView().findViewById(R.id.common_dialog_ok).performClick();
        AppTestSupport.waitFor(() -> "取消拉黑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, sendAsPartner("还在吗").getIsSucceed());
    }

    @Test
    public void whenThePartnerBlocksMeMessagesAndInvitationsFailAndTheChatLosesItsInputBar() throws Exception {
        MessageContentActivity chat = open(null);
        // The block runs in the partner's session: she blocks me.
        asPartner(new DragBlackListRequest(me.getId()), DragBlackListResponse.class);
        ((EditText) chat.findViewById(R.id.edit_text)).setText("你好");
        chat.findViewById(R.id.send_btn).performClick();
        // sendType 3 marks the refused send. The server stores no row for it.
        AppTestSupport.waitFor(() -> last(chat).getSendType() == 3);
        assertEquals("对方已把你拉黑，消息发送失败", ShadowToast.getTextOfLatestToast());
        assertTrue(sent().isEmpty());

        // This is the flag the scene dialog's remember option leaves set, so the video button
        // skips that dialog and goes straight to the invitation.
        AppPrefs.getInstance().putBoolean("isDefautItme", true);
        chat.findViewById(R.id.btn_send_video_layout).performClick();
        AppTestSupport.waitFor(() -> "对方已把你拉黑，不能邀请".equals(ShadowToast.getTextOfLatestToast()));

        Intent intent = new Intent(YYApplication.getInstance(), MessageContentActivity.class).putExtra("user", partner);
        // start cannot be used here, because it waits for the input bar to show and it never does
        // once she has blocked me.
        ActivityController<MessageContentActivity> again = Robolectric.buildActivity(MessageContentActivity.class, intent).setup();
        opened.add(again);
        AppTestSupport.waitFor(() -> again.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null
                && !again.get().getLoadingDialog().isShowing());
        // Reopened after the block, the chat hides both the input bar and the call button.
        assertEquals(View.GONE, again.get().findViewById(R.id.edit_layout).getVisibility());
        assertEquals(View.GONE, again.get().findViewById(R.id.btn_send_video_layout).getVisibility());
    }

    @Test
    public void aReportIsKeptOnceAndShowsThePrompt() throws Exception {
        MessageContentActivity chat = open(msgBox());
        // Reason index 2 is checked in the report list.
        report(chat, 2);
        AppTestSupport.waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ReportPromptDialog);
        // One report is kept per pair, under "me>partner", with the reason's index.
        JsonObject report = server.getState().table("reports").get(me.getId() + ">" + partner.getId());
        assertEquals(2, report.get("index").getAsInt());

        // A second report, with another reason, is refused with a toast. The stored index stays 2.
        report(chat, 0);
        AppTestSupport.waitFor(() -> "你已举报过对方，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.getState().table("reports").get(me.getId() + ">" + partner.getId()).get("index").getAsInt());
    }

    @Test
    public void theGiftIconGivesTheFreeRosesWithATextThenOffersToBuy() throws Exception {
        MessageContentActivity chat = open(null);
        // Three free roses, with left counting 3, 2, 1. The remainder text must contain that count
        // each time.
        for (int left = 3; left > 0; left--) {
            chat.findViewById(R.id.id_tv_send_presents).performClick();
            AppTestSupport.waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag("dialog") instanceof CustomDialog);
            View dialog = chat.getSupportFragmentManager().findFragmentByTag("dialog").getView();
            assertTrue(((TextView) dialog.findViewById(R.id.tv_remainder)).getText().toString().contains(String.valueOf(left)));
            ((EditText) dialog.findViewById(R.id.tv_text)).setText("送你玫瑰" + left);
            dialog.findViewById(R.id.btn_send).performClick();
            // Gifts stored so far: 4 - left, so 1, 2 and then 3. The wait also needs the dialog
            // closed before the next click.
            final int sentCount = 4 - left;
            AppTestSupport.waitFor(() -> server.getState().table("gifts").size() == sentCount
                    && chat.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        }
        // The third message, index 2, carries the last rose. Its flag is 5 and its text is the one
        // typed for it.
        assertEquals(5, sent().get(2).get("flag").getAsInt());
        assertEquals("送你玫瑰1", sent().get(2).get("content").getAsString());

        chat.findViewById(R.id.id_tv_send_presents).performClick();
        // The peek only waits for the started-for-result activity without consuming it. The next
        // line reads it.
        AppTestSupport.waitFor(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        Intent buy = shadowOf(chat).getNextStartedActivity();
        assertEquals(ShowGiftPayWebActivity.class.getName(), buy.getComponent().getClassName());
        // With no free rose left, the gift icon opens the pay page for 10 roses.
        assertEquals(10, buy.getIntExtra("buyGiftCount", 0));
    }

    @Test
    public void aRoseIsAnsweredWithAVoiceReply() throws Exception {
        // msgType 64 is the rose row. The tag inside giftTips is kept as text.
        Message rose = received("{\"msgType\":64,\"content\":\"送你一朵玫瑰\",\"giftTips\":\"收到<b>1</b>朵玫瑰\"}");
        save(rose);
        MessageContentActivity chat = open(null);
        ListView list = listView(chat);
        // The rose is the newest row, so it is the last child. Tapping its content opens a
        // CustomDialog2 with a record button.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_chat_content_layout).performClick();
        idle();
        CustomDialog2 dialog = (CustomDialog2) chat.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CustomDialog2).findFirst().get();
        record(chat, dialog.getView().findViewById(R.id.voice_hint_btn), 2);
        AppTestSupport.waitFor(() -> sent().size() == 1);
        // The voice answer points back at the rose through replyMsgId.
        assertEquals(rose.getId(), sent().get(0).get("replyMsgId").getAsString());
        assertEquals(2, sent().get(0).get("type").getAsInt());
    }

    @Test
    public void aVideoInvitationFromANewUserIsSentToPayment() throws Exception {
        MessageContentActivity chat = open(null);
        chat.findViewById(R.id.btn_send_video_layout).performClick();
        DialogFragment scenes = shown(chat, "dialog");
        // With a new user and no remembered choice, the video button first asks for a scene.
        assertTrue(scenes instanceof SceneSelectionDialog);
        scenes.getView().findViewById(R.id.scene_remember).performClick();
        scenes.getView().findViewById(R.id.scene_ok).performClick();
        AppTestSupport.waitFor(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
        // The choice is stored as videoState 1 in "sp_config", and remember sets "isDefautItme".
        assertEquals(1, chat.getSharedPreferences("sp_config", Context.MODE_PRIVATE).getInt("videoState", -1));
        assertTrue(AppPrefs.getInstance().getBoolean("isDefautItme", false));
    }

    @Test
    public void theAskContactButtonGoesToPaymentAlsoInAChatOpenedWithoutItsUser() throws Exception {
        // The chat is opened with only "from" set and no "user" extra, so start is not used.
        ActivityController<MessageContentActivity> controller = Robolectric.buildActivity(MessageContentActivity.class,
                new Intent(YYApplication.getInstance(), MessageContentActivity.class).putExtra("from", "adminMessage")).setup();
        opened.add(controller);
        // The empty first argument and the path are passed as they stand. The check is only that
        // the click logs the "QAPay" event.
        controller.get().showReplyBtn("", "/pay/askContact");
        controller.get().findViewById(R.id.reply_ask_contact_tv).performClick();
        assertTrue(UmsAgent.getEvents().contains("QAPay"));
    }

    @Test
    public void textsAndAVoiceMessageAreShownAgainWhenTheChatIsReopened() throws Exception {
        MessageContentActivity chat = open(null);
        ((EditText) chat.findViewById(R.id.edit_text)).setText("第一条");
        chat.findViewById(R.id.send_btn).performClick();
        AppTestSupport.waitFor(() -> sent().size() == 1 && last(chat).getSendType() == 2);
        // Advancing one second gives the voice message a later time than the text, so history
        // lists the text first.
        later();
        chat.findViewById(R.id.voice_img).performClick();
        record(chat, chat.findViewById(R.id.voice_hint_btn), 4);
        AppTestSupport.waitFor(() -> sent().size() == 2 && last(chat).getSendType() == 2);

        // Child 0 of the action bar is the back button.
        actionBar(chat).getChildAt(0).performClick();
        assertTrue(chat.isFinishing());

        MessageContentActivity again = open(null);
        List<Message> history = listed(again);
        // The reopened chat reads both messages back from the store, with the voice row's length
        // and sendType intact.
        assertEquals(2, history.size());
        assertEquals("第一条", history.get(0).getContent());
        assertEquals(4, history.get(1).getAudioTime());
        assertEquals(2, history.get(1).getSendType());
    }

    @Test
    public void thePartnersMessagesReachTheChatOnce() throws Exception {
        sendAsPartner("你好");
        sendAsPartner("在吗");
        sendVoiceAsPartner(4);
        // The fourth argument, 5, is the flag that makes this message a rose.
        asPartner(new SendMsgRequest(null, me.getId(), "送你一朵玫瑰", 5, null), SendMsgResponse.class);
        // she plays the couple quiz with me to its end
        asPartner(new GetLoversQaRequest(me.getId()), GetLoversQaResponse.class);
        // The three answers each pick the first choice of one question. The answer id is the
        // question id plus "a1".
        for (String question : new String[]{"q1", "q2", "q3"}) {
            SelectAnswerRequest pick = new SelectAnswerRequest();
            pick.setUserId(me.getId());
            pick.setQuestionId(question);
            pick.setAnswerId(question + "a1");
            asPartner(pick, SelectAnswerResponse.class);
        }
        MessageContentActivity chat = openFromHome();
        // Six rows: two texts, the voice, the rose, the quiz invitation (62) and one finished-quiz
        // row (61) for all three answers.
        AppTestSupport.waitFor(() -> listed(chat).size() == 6);
        List<String> rows = new ArrayList<>();
        for (Message row : listed(chat)) {
            // A voice row reduces to "2:seconds:true" when its audio URL begins with http. Other
            // rows reduce to type and content.
            rows.add(row.getMsgType() + ":" + (row.getMsgType() == 2 ? row.getAudioTime() + ":" + row.getAudioUrl().startsWith("http") : row.getContent()));
        }
        // Sorting makes the comparison independent of the order in which rows arrive.
        rows.sort(null);
        assertEquals(List.of("1:你好", "1:在吗", "2:4:true", "61:她和你玩了情侣答题", "62:她邀请你玩情侣答题", "64:送你一朵玫瑰"), rows);
        Message rose = listed(chat).stream().filter(m -> m.getMsgType() == 64).findFirst().get();
        // The rose's giftTips keep the tag as text.
        assertEquals("送你<b>1</b>朵玫瑰", rose.getGiftTips());

        // opened again, the chat adds only what is new
        sendAsPartner("还在吗");
        MessageContentActivity again = openFromHome();
        // After a reopen only the new text is added: 6 + 1 = 7.
        AppTestSupport.waitFor(() -> listed(again).size() == 7);
        // An extra idle lets any late delivery run. The count must still be 7, with no duplicates.
        idle();
        assertEquals(7, listed(again).size());
    }

    @Test
    public void aVoiceRowPlaysWhenTapped() throws Exception {
        sendVoiceAsPartner(3);
        MessageContentActivity chat = openFromHome();
        AppTestSupport.waitFor(() -> listed(chat).size() == 1);
        Message voice = last(chat);
        // Robolectric's media player needs info for the URL before it can prepare it. Here that is
        // 3000 ms of audio.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAudioUrl()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ListView list = listView(chat);
        int position = list.getCount() - 1;
        // Child views are indexed from the first visible row, so the adapter position is shifted
        // by it.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        TextView bubble = row.findViewById(R.id.message_chat_voice_content);

        list.performItemClick(row, position, position);
        // 100 ms of looper time lets playback begin. The bubble's left compound drawable then
        // animates.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertTrue(chat.isPlaying());
        assertTrue(((AnimationDrawable) bubble.getCompoundDrawables()[0]).isRunning());
        // A second tap on the same row stops playback.
        list.performItemClick(row, position, position);
        assertFalse(chat.isPlaying());
    }

    @Test
    public void aSendPassesThePhoneCheckThenTheFreeRoseOfferThenTheOfferToBuy() throws Exception {
        // Clearing "giftDialogs" brings the free-rose offer back for this pair.
        server.getState().table("giftDialogs").clear();
        // The server's user record is edited in place. The test relies on the server reading this
        // same object on later requests.
        JsonObject record = server.getState().users.get(me.getId());
        record.addProperty("isVerifyPhone", 1);
        MessageContentActivity chat = open(null);
        ((EditText) chat.findViewById(R.id.edit_text)).setText("你好");
        chat.findViewById(R.id.send_btn).performClick();
        // isVerifyPhone 1 makes the send start phone verification for a result first.
        ShadowActivity.IntentForResult verify = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(PhoneVerificationDialogActivity.class.getName(), verify.intent.getComponent().getClassName());
        // RESULT_OK lets the send go on to the free-rose offer, dialogType 8.
        shadowOf(chat).receiveResult(verify.intent, android.app.Activity.RESULT_OK, null);
        DialogFragment offer = shown(chat, "dialog");
        assertEquals(8, offer.getArguments().getInt("dialogType"));
        offer.getView().findViewById(R.id.id_tv_close).performClick();
        // Closing the offer still sends the message, with flag 3 and one free rose stored, and
        // records the offer under "me>partner>1".
        AppTestSupport.waitFor(() -> sent().size() == 1 && holds("giftDialogs", me.getId() + ">" + partner.getId() + ">1"));
        assertEquals(3, sent().get(0).get("flag").getAsInt());
        assertEquals(1, server.getState().table("gifts").size());

        // no free rose left today: the record's offer to buy comes instead
        record.addProperty("isVerifyPhone", 0);
        record.addProperty("isShowBuyGift", 1);
        JsonObject roses = new JsonObject();
        roses.addProperty("fromUserId", me.getId());
        roses.addProperty("count", 2);
        roses.addProperty("time", System.currentTimeMillis());
        // Two roses from me today, stored under a fixed key, mean no free rose is left.
        server.getState().table("gifts").put("earlier", roses);
        MessageContentActivity again = open(null);
        ((EditText) again.findViewById(R.id.edit_text)).setText("在吗");
        again.findViewById(R.id.send_btn).performClick();
        Intent buy = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(ShowGiftPayWebActivity.class.getName(), buy.getComponent().getClassName());
        // With isShowBuyGift 1 the send opens the pay page for 10 roses instead.
        assertEquals(10, buy.getIntExtra("buyGiftCount", 0));
    }

    @Test
    public void theRecordTurnsTheCallButtonToVoiceAndCanSendTheChatToPhoneAuth() throws Exception {
        JsonObject record = server.getState().users.get(me.getId());
        // showVoice turns the call button into a voice call. hasPay and usableTime reach the call.
        record.addProperty("showVoice", 1);
        record.addProperty("hasPay", 1);
        record.addProperty("usableTime", 120);
        MessageContentActivity chat = open(null);
        View call = chat.findViewById(R.id.btn_send_video_layout);
        assertEquals("语音", ((TextView) call.findViewById(R.id.send_voice_text)).getText().toString());
        call.performClick();
        AppTestSupport.waitFor(() -> !ShadowLog.getLogsForTag("VideoPlugin").isEmpty());
        String voiceCall = ShadowLog.getLogsForTag("VideoPlugin").get(0).msg;
        // The call is seen only through a "VideoPlugin" log line, which must start with "voice
        // call" and carry usableTime=120.
        assertTrue(voiceCall, voiceCall.startsWith("voice call") && voiceCall.contains("usableTime=120"));

        // interceptType 1 makes a newly opened chat finish and start PhoneAuthDialog. start would
        // wait forever here, since the input never shows.
        record.addProperty("interceptType", 1);
        ActivityController<MessageContentActivity> intercepted = Robolectric.buildActivity(MessageContentActivity.class,
                new Intent(YYApplication.getInstance(), MessageContentActivity.class).putExtra("user", partner)).setup();
        opened.add(intercepted);
        AppTestSupport.waitFor(() -> intercepted.get().isFinishing());
        assertEquals(PhoneAuthDialog.class.getName(), shadowOf(intercepted.get()).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    /** Opens the chat as the home does: the message-sent dialog (CustomDialog type 6) starts it */
    private MessageContentActivity openFromHome() throws Exception {
        // The home screen hosts the dialog that leads into the chat.
        ActivityController<XunYuanActivity> home = Robolectric.buildActivity(XunYuanActivity.class).setup();
        opened.add(home);
        CustomDialog dialog = CustomDialog.newInstance(6, partner);
        dialog.showIfNotAdded(home.get().getSupportFragmentManager());
        idle();
        dialog.getView().findViewById(R.id.id_yes).performClick();
        // The chat's intent is read from the application's started activities, which is where the
        // dialog's start is recorded.
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private MessageContentActivity open(MsgBox msgBox) throws Exception {
        // The "user" extra is always set; "msgBox" only when given, which is what shows the
        // more-menu.
        Intent intent = new Intent(YYApplication.getInstance(), MessageContentActivity.class).putExtra("user", partner);
        if (msgBox != null) {
            intent.putExtra("msgBox", msgBox);
        }
        return start(intent);
    }

    private MessageContentActivity start(Intent intent) throws Exception {
        ActivityController<MessageContentActivity> controller = Robolectric.buildActivity(MessageContentActivity.class, intent).setup();
        opened.add(controller);
        final MessageContentActivity chat = controller.get();
        // The wait ends once the input bar shows and no loading dialog is visible. A null dialog
        // counts as done.
        AppTestSupport.waitFor(() -> chat.findViewById(R.id.edit_layout).getVisibility() == View.VISIBLE
                && (chat.getLoadingDialog() == null || !chat.getLoadingDialog().isShowing()));
        return chat;
    }

    /** A message for the more-menu, which the chat shows for user type 1 */
    private MsgBox msgBox() {
        // commit writes before the chat is built. Every test that needs the menu calls this before
        // opening the chat.
        YYApplication.getInstance().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putInt("userType", 1).commit();
        MsgBox msgBox = new MsgBox();
        msgBox.setUid(partner.getId());
        msgBox.setUserBase(partner);
        return msgBox;
    }

    /** Opens the more-menu and picks item index (checking its title); returns the title */
    private String menuItem(MessageContentActivity chat, int index, String title) {
        ViewGroup bar = actionBar(chat);
        // The last child of the action bar is the more-menu button.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        String shownTitle = menu.getMenu().getItem(index).getTitle().toString();
        // With a null title nothing is picked, so the menu can be read without acting.
        if (title != null) {
            assertEquals(title, shownTitle);
            menu.getMenu().performIdentifierAction(menu.getMenu().getItem(index).getItemId(), 0);
            // The idle runs what the menu handler posted, such as the confirmation dialog.
            idle();
        }
        return shownTitle;
    }

    private void report(MessageContentActivity chat, int reason) {
        menuItem(chat, 2, "举报");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // reason is an index into the report dialog's single-choice list.
        dialog.getListView().setItemChecked(reason, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Holds the record button for the given seconds; the file the recorder would write holds the returned bytes */
    private byte[] record(MessageContentActivity chat, View button, int seconds) throws Exception {
        touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        // Pressing the button must show the recorder dialog, whose private "recordFile" is the
        // file it records into.
        RecordVoiceDialog recorder = (RecordVoiceDialog) ShadowDialog.getLatestDialog();
        assertTrue(recorder.isShowing());
        File file = ReflectionHelpers.getField(recorder, "recordFile");
        // An AMR header plus the file's name, so each recording's bytes differ and can be matched
        // after upload.
        byte[] audio = ("#!AMR\n" + file.getName()).getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(audio);
        }
        // Looper time, not real time, is advanced, so the recorded length equals seconds.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
        touch(button, MotionEvent.ACTION_UP, 1, 1);
        idle();
        return audio;
    }

    private SendMsgResponse sendAsPartner(String text) throws Exception {
        // Flag 0 is a plain text, as opposed to 5 for a rose.
        return asPartner(new SendMsgRequest(null, me.getId(), text, 0, null), SendMsgResponse.class);
    }

    private void sendVoiceAsPartner(int seconds) throws Exception {
        // A short AMR-headed body sent in the partner's session, with its byte length and the
        // "amr" extension.
        byte[] audio = "#!AMR\nvoice".getBytes("UTF-8");
        asPartner(new SendVoiceMsgRequest(null, me.getId(), seconds, audio.length, new ByteArrayInputStream(audio), "amr", 0, null),
                SendMsgResponse.class);
    }

    /** Sends a request in the partner's session and returns the answer */
    private <T> T asPartner(Object request, Class<T> answerType) throws Exception {
        // My session is saved so it can be put back once her answer arrives.
        String mine = UserSession.getInstance().getSessionId();
        UserSession.getInstance().setSessionId(partnerSession);
        final Object[] answer = new Object[1];
        RequestManager.getInstance().sendRequest(request, answerType,
                new ChangeInfoListener.SimpleListener() {
                    @Override
                    public void onSuccess(String path, Object response) {
                        // Only success fills the holder. A failed request never sets it.
                        answer[0] = response;
                    }
                });
        AppTestSupport.waitFor(() -> answer[0] != null);
        // My session is restored only after her answer, so requests made during the wait also run
        // as her.
        UserSession.getInstance().setSessionId(mine);
        return answerType.cast(answer[0]);
    }

    /** What the server holds as sent by me to the partner, oldest first */
    private List<JsonObject> sent() {
        // Only rows from me to the partner are kept, in the table's iteration order.
        List<JsonObject> rows = new ArrayList<>();
        // The server's threads write these tables, so reads lock the same state object.
        synchronized (server.getState()) {
            for (JsonObject row : server.getState().table("messages").values()) {
                if (me.getId().equals(row.get("fromUserId").getAsString())
                        && partner.getId().equals(row.get("toUserId").getAsString())) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private boolean holds(String table, String key) {
        synchronized (server.getState()) {
            return server.getState().table(table).containsKey(key);
        }
    }

    private Message received(String json) {
        Message message = new Gson().fromJson(json, Message.class);
        // nanoTime makes each test message's id distinct, which the rose reply test matches on.
        message.setId("m" + System.nanoTime());
        message.setUid(partner.getId());
        // Messages whose JSON has no createDate get a fixed default.
        if (message.getCreateDate() == null) {
            message.setCreateDate("2024-05-01 10:00:00");
        }
        return message;
    }

    private void save(Message message) throws Exception {
        final boolean[] saved = new boolean[1];
        // Saving is asynchronous, so the helper blocks until the store reports back.
        MessageStore.getInstance().saveMessageWithCallback(message, () -> saved[0] = true);
        AppTestSupport.waitFor(() -> saved[0]);
    }

    /** The action bar's views: back button first, more-menu button last */
    private static ViewGroup actionBar(MessageContentActivity chat) {
        return (ViewGroup) chat.getSupportFragmentManager().findFragmentById(R.id.message_chat_list_action_bar_fragment).getView();
    }

    private static ListView listView(MessageContentActivity chat) {
        return ((MessageContenFragment) chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getmListView();
    }

    private static List<Message> listed(MessageContentActivity chat) {
        ListView list = listView(chat);
        List<Message> messages = new ArrayList<>();
        // The adapter can hold items that are not messages, and only Message items are kept.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Message) {
                messages.add((Message) list.getAdapter().getItem(i));
            }
        }
        return messages;
    }

    private static Message last(MessageContentActivity chat) {
        List<Message> messages = listed(chat);
        // An empty list makes this throw IndexOutOfBoundsException, so callers wait for a row
        // first.
        return messages.get(messages.size() - 1);
    }

    private static DialogFragment shown(MessageContentActivity chat, String tag) {
        // Idling first commits pending fragment transactions, so a just-shown dialog can be found
        // by its tag.
        idle();
        Fragment fragment = chat.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return (DialogFragment) fragment;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, with no meta state. The event is recycled after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The next message gets a later time */
    private static void later() {
        // One second of looper time, enough for the next message's time to differ.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
