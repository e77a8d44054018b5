/*
 * Drives the real chat screen under Robolectric against a local test backend and checks how the
 * chat adapter draws each message type and what a tap on each row starts. Each test saves its
 * messages as history with the partner, opens the chat activity and then builds rows straight from
 * the adapter. It checks text, visibility, drawables, started intents, dialogs, toasts and the
 * store. setUp starts the server and logs in the second registered user before any test opens the
 * chat, and tearDown releases the message store before stopping that server. Message ids and times
 * come from the static counter and clock that msg() reads.
 */
package com.app.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import static com.app.AppTestSupport.register;
import static com.app.AppTestSupport.waitFor;

import com.app.AppTestSupport;
import com.app.R;
import com.app.YYApplication;
import com.app.message.AccountStore;
import com.app.message.MessageStore;
import com.app.model.AccountInfo;
import com.app.model.Image;
import com.app.model.Message;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.response.GetConfigInfoResponse;
import com.app.net.RequestManager;
import com.app.server.BackendServer;
import com.app.server.ServerState;
import com.app.ui.activity.CompleteInfoActivity;
import com.app.ui.activity.IdentityAuthActivity;
import com.app.ui.activity.ImagePreviewActivity;
import com.app.ui.activity.IntegrityAuthActivity;
import com.app.ui.activity.MessageContentActivity;
import com.app.ui.activity.OppositeSpaceActivity;
import com.app.ui.activity.PhoneAuthActivity;
import com.app.ui.activity.ShamLoversActivity;
import com.app.ui.activity.VideoActivity;
import com.app.ui.activity.WebViewActivity;
import com.app.ui.fragment.MessageContenFragment;
import com.app.util.prefs.AppPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The chat rows (issue 10): each row family shows its content and each of its actions runs. */
@RunWith(RobolectricTestRunner.class)
public class MessageChatAdapterTest {
    /**
     * Counter behind the "m1", "m2", ... ids that msg() assigns. It is static and never reset, so
     * ids stay unique across every test run in the same JVM, even though the store is released
     * between tests.
     */
    private static int ids;
    /** The time that msg() counts back from */
    private static long now;
    /**
     * Local backend that the app talks to. Tests read and change its tables to set server-side
     * conditions and to check what was sent.
     */
    private BackendServer server;
    private User partner;
    private User me;
    /**
     * Set by openWith() to the activity it builds; adapter and list below are taken from that same
     * chat, so they are valid only after open() or openWith().
     */
    private MessageContentActivity chat;
    private MessageChatAdapter adapter;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Registers free space for the data directory with the StatFs shadow, so code that checks
        // storage before saving or recording sees room to work.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // Taken again for each test so every msg() time is relative to this test's start; one test
        // moves it forward before it builds any message.
        now = System.currentTimeMillis();
        // The server must be running before register() is called, because registering goes through
        // it.
        server = AppTestSupport.startServer();
        // The partner is registered first and the current user second, and every test treats the
        // partner as the other side of the chat.
        partner = register(1, "partner-device");
        me = register(0, "my-device");
        // Stores the current user's account and member id and sets that user on the application,
        // so the chat treats rows with its sendType as the user's own and can make authenticated
        // calls.
        AccountInfo info = new AccountInfo();
        info.setAccount(me.getAccount());
        info.setMemberId(me.getId());
        AccountStore.getInstance(YYApplication.getInstance()).save(info);
        YYApplication.getInstance().setCurrentUser(me);
    }

    @After
    public void tearDown() {
        // Releases the store singleton so the next test gets a fresh one and sees none of this
        // test's history.
        MessageStore.release();
        server.stop();
    }

    @Test
    public void textRowsShowContentSmileysAndTimeHeaders() throws Exception {
        // the rows of the last half hour lie in today even just after midnight
        now = Math.max(now, LocalDate.now().atStartOfDay(ZoneId.systemDefault()).plusHours(1).toInstant().toEpochMilli());
        // This row is dated 26 hours back, so it falls on an earlier day and its header uses the
        // full date format, while row 1, dated half an hour back, shows only hours and minutes.
        Message hello = msg("{msgType:1,content:'你好[害羞]',isSayHelloMsg:1,msgTail:'来自附近',distance:'1.2km'}", -26 * 3600);
        open(hello, msg("{msgType:3,content:'在吗',sendType:2}", -1800), msg("{msgType:1,content:'在'}", -1680),
                msg("{msgType:9,content:'怎么充值？'}", -1200), msg("{msgType:10,content:'<b>点我的</b>就行'}", -1140),
                msg("{msgType:31,content:'管家提醒'}", -1080), msg("{msgType:53,content:'加个好友吧'}", -1020));

        // Row 0 holds the greeting, which carries a hint, a tail and a distance in one message.
        View first = row(0);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date(hello)), text(first, R.id.message_chat_send_time));
        CharSequence content = ((TextView) first.findViewById(R.id.message_chat_content)).getText();
        assertEquals("你好[害羞]", content.toString());
        // The bracketed smiley keeps its text but gets an ImageSpan. The span starts at index 2
        // because two characters come before the opening bracket.
        ImageSpan smiley = ((Spanned) content).getSpans(0, content.length(), ImageSpan.class)[0];
        assertEquals(2, ((Spanned) content).getSpanStart(smiley));
        assertTrue(shown(first, R.id.message_chat_hint));
        assertEquals("来自附近", text(first, R.id.message_chat_tail));
        // Row 1 has sendType 2, so it is an outgoing message that has been sent. Neither the
        // progress spinner nor the failure icon may show for it.
        View out = row(1);
        assertEquals(new SimpleDateFormat("HH:mm", Locale.CHINA).format(date(adapter.getItem(1))), text(out, R.id.message_chat_send_time));
        assertEquals("在吗", text(out, R.id.message_chat_content));
        assertFalse(shown(out, R.id.send_message_progress) || shown(out, R.id.btn_message_send_failure));
        // Row 2 is 120 seconds after row 1 and shows no time header. Row 3 is 480 seconds after
        // row 2 and does show one.
        assertFalse(shown(row(2), R.id.message_chat_send_time));
        assertTrue(shown(row(3), R.id.message_chat_send_time));
        assertEquals("怎么充值？", content(3));
        // The content of type 10 is HTML, so the bold tags are dropped and only their text is
        // kept.
        assertEquals("点我的就行", content(4));
        assertEquals("管家提醒", content(5));
        assertEquals("加个好友吧", content(6));
        // Seven messages were opened yet the distance sits in row 7, so the adapter adds a row
        // after the messages; the count of 8 after removing the desc row confirms this.
        assertEquals("1.2km", text(row(7), R.id.tv_distance));

        // The write-card desc row is appended as a bare TextView at position 8 and is removed
        // again, which leaves the count at 8.
        adapter.addWriteCardDescMessage("写一封信给她");
        assertEquals("写一封信给她", ((TextView) row(8)).getText().toString());
        adapter.removeWriteCardDescMessage();
        assertEquals(8, adapter.getCount());
    }

    @Test
    public void voiceCallAndNoticeRowsShowTheirContent() throws Exception {
        open(msg("{msgType:2,audioUrl:'http://x/a.amr',audioTime:12}", -600), msg("{msgType:4,audioUrl:'/a.amr',audioTime:8,sendType:2}", -590),
                msg("{msgType:45,content:'视频通话 00:30'}", -580), msg("{msgType:46,content:'语音通话 01:00'}", -570),
                msg("{msgType:-2,content:'对方已挂断'}", -560), msg("{msgType:51,content:'稍等',msgTail:'她正在赶来'}", -550),
                msg("{msgType:51,content:'请稍等'}", -540), msg("{msgType:52,content:'<b>你们已是好友</b>'}", -530),
                msg("{msgType:54,content:'加我微信'}", -520));
        // The voice length is audioTime followed by two apostrophes; 12 gives "12''". This holds
        // for both the incoming row and the outgoing row.
        assertEquals("12''", text(row(0), R.id.message_chat_voice_time));
        assertEquals("8''", text(row(1), R.id.message_chat_voice_time));
        assertTrue(shown(row(1), R.id.message_chat_voice_time));
        TextView videoOver = (TextView) row(2).findViewById(R.id.message_chat_content);
        assertEquals("视频通话 00:30", videoOver.getText().toString());
        // getCompoundDrawables() returns left, top, right, bottom, so index 2 is the icon drawn to
        // the right of the call-over text. Video and voice calls use different resources.
        assertEquals(R.drawable.video_msg_left_icon, shadowOf(videoOver.getCompoundDrawables()[2]).getCreatedFromResId());
        TextView voiceOver = (TextView) row(3).findViewById(R.id.message_chat_content);
        assertEquals(R.drawable.voice_msg_icon, shadowOf(voiceOver.getCompoundDrawables()[2]).getCreatedFromResId());
        assertEquals("对方已挂断", content(4));
        // For type 51 the tail shows msgTail when the message has one (row 5), and its content
        // when it does not (row 6).
        assertEquals("她正在赶来", text(row(5), R.id.message_chat_tail));
        assertEquals("请稍等", text(row(6), R.id.message_chat_tail));
        assertEquals("你们已是好友", content(7));
        assertEquals("加我微信", content(8));
    }

    @Test
    public void failedTextVoiceAndGiftAreSentAgainFromTheFailureIcon() throws Exception {
        open();
        ServerState state = server.getState();
        // A blacklist entry keyed partner>me makes each of the three sends below end at sendType
        // 3, the failed state that shows the failure icon.
        state.table("blackList").put(partner.getId() + ">" + me.getId(), new JsonObject());
        // A three-byte temp file is enough as the recording for the voice send.
        File voice = File.createTempFile("voice", ".amr");
        FileOutputStream out = new FileOutputStream(voice);
        out.write(new byte[]{1, 2, 3});
        out.close();
        fragment().sendMessage("第一句", 0);
        waitSendType(0, 3);
        fragment().sendVoiceMessage(voice, 5, 0);
        waitSendType(1, 3);
        // A send with flag 3 becomes a gift message of type 63.
        fragment().sendMessage("送你一朵花", 3);
        waitSendType(2, 3);
        assertEquals(63, adapter.getItem(2).getMsgType());
        // Waits until the store also holds the first row as failed, so the resend below starts
        // from stored failed rows.
        waitStored(0, 3);

        // Clearing the blacklist lets the resends succeed.
        state.table("blackList").clear();
        List<String> rowIds = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            rowIds.add(adapter.getItem(i).getId());
            View row = row(i);
            assertTrue(shown(row, R.id.btn_message_send_failure));
            // Tapping the failure icon sets sendType 1 straight away and shows the progress
            // spinner on a fresh row. The wait then reaches 2 once the server accepts the message.
            row.findViewById(R.id.btn_message_send_failure).performClick();
            assertEquals(1, adapter.getItem(i).getSendType());
            assertTrue(shown(row(i), R.id.send_message_progress));
            waitSendType(i, 2);
        }
        // Waits for the last resend to be stored as sent before the server table is read.
        waitStored(2, 2);
        List<String> sent = new ArrayList<String>();
        List<String> sentIds = new ArrayList<String>();
        for (JsonObject m : state.table("messages").values()) {
            sent.add(m.get("type") + "/" + m.get("flag"));
            sentIds.add(m.get("msgId").getAsString());
        }
        // The server records type/flag in send order: text as 1/0, voice as 2/0 and the gift as
        // text with flag 3.
        assertEquals("[1/0, 2/0, 1/3]", sent.toString());
        // The server got the same ids the rows had, so a resend keeps the failed message's id.
        assertEquals(rowIds, sentIds);
    }

    @Test
    public void aMessageStillSendingIsMarkedSentAfterOlderHistoryLoads() throws Exception {
        open(msg("{msgType:1,content:'在'}", -60));
        Message mine = msg("{msgType:3,content:'等我',sendType:1}", 0);
        // sendMsg puts the message on the list still in the sending state, and loadMore then puts
        // an older message ahead of it, which moves its position.
        adapter.sendMsg(mine);
        adapter.loadMore(Arrays.asList(msg("{msgType:1,content:'早先'}", -600)));
        // setSendMsgType must still find the message after that shift and mark it as sent.
        adapter.setSendMsgType(2);
        assertEquals(2, mine.getSendType());
    }

    @Test
    public void avatarOpensTheSpaceOfAnUnlockedPartnerOnly() throws Exception {
        open(msg("{msgType:1,content:'嗨'}", -60), msg("{msgType:3,content:'嗨',sendType:2}", -50));
        // Row 1 is the user's own message, so a tap on its avatar starts nothing. A tap on row 0,
        // the partner's message, opens the partner's space.
        row(1).findViewById(R.id.message_member_image).performClick();
        assertNull(shadowOf(chat).getNextStartedActivity());
        row(0).findViewById(R.id.message_member_image).performClick();
        Intent space = started(OppositeSpaceActivity.class);
        assertEquals(partner.getId(), ((UserBase) space.getSerializableExtra("user")).getId());
        assertEquals("MessageChatAdapter", space.getStringExtra("from"));

        // The same partner id with isLock 1. Tapping its avatar starts nothing and shows a toast
        // instead.
        UserBase locked = new Gson().fromJson("{id:'" + partner.getId() + "',gender:1,isLock:1}", UserBase.class);
        openWith(locked, msg("{msgType:1,content:'你是谁'}", -40));
        row(0).findViewById(R.id.message_member_image).performClick();
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertEquals("回复即可揭晓对方真实身份", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageAndVideoRowsOpenTheirPreviews() throws Exception {
        // Media URLs point at the local test server, so image loading goes to a real port during
        // the test.
        String base = "http://127.0.0.1:" + server.getPort();
        open(msg("{msgType:18,imageUrl:'" + base + "/p.jpg'}", -60),
                msg("{msgType:30,imageUrl:'" + base + "/v.jpg',vedioUrl:'" + base + "/v.mp4',msgTail:'我的视频'}", -50));
        row(0).findViewById(R.id.image).performClick();
        Intent preview = started(ImagePreviewActivity.class);
        // The preview opens with zoom animations and a one-image list in which the full and
        // thumbnail URLs are both the message's imageUrl.
        assertEquals(R.anim.zoom_enter, preview.getIntExtra("extra_open_anim_in", 0));
        assertEquals(R.anim.zoom_exit, preview.getIntExtra("extra_close_anim_out", 0));
        Image image = ((ArrayList<Image>) preview.getSerializableExtra("listImage")).get(0);
        assertEquals(base + "/p.jpg", image.getImageUrl());
        assertEquals(base + "/p.jpg", image.getThumbnailUrl());

        // For type 30 the row shows msgTail as its content, and a tap on the image plays vedioUrl.
        View video = row(1);
        assertEquals("我的视频", text(video, R.id.message_chat_content));
        video.findViewById(R.id.image).performClick();
        Intent play = started(VideoActivity.class);
        assertEquals(base + "/v.mp4", play.getStringExtra("videoUrl"));
    }

    @Test
    public void gifRowShowsItsFirstStateAndATapStartsIt() throws Exception {
        // The gif URL points at a path on the test server. Loading it must not stop the row from
        // showing its caption and first state.
        open(msg("{msgType:32,content:'动图',imageUrl:'http://127.0.0.1:" + server.getPort() + "/none.gif'}", -60));
        assertEquals("动图", content(0));
        View gif = row(0);
        // The mask shows before any tap. Each later tap toggles it, hidden then shown then hidden
        // again.
        assertTrue(shown(gif, R.id.image) && shown(gif, R.id.iv_mask));
        gif.findViewById(R.id.image).performClick();
        assertFalse(shown(gif, R.id.iv_mask));
        gif.findViewById(R.id.image).performClick();
        assertTrue(shown(gif, R.id.iv_mask));
        gif.findViewById(R.id.image).performClick();
        assertFalse(shown(gif, R.id.iv_mask));
    }

    @Test
    public void withdrawableRowsCountDownThenShowTheWithdrawal() throws Exception {
        // audioTime acts as the number of seconds a row stays readable. The first message is 600 s
        // old with 60 s, so it is already withdrawn when opened. The other two are new, with 30 s
        // each.
        open(msg("{msgType:57,content:'悄悄话',audioTime:60}", -600), msg("{msgType:57,content:'马上撤回',audioTime:30}", 0),
                msg("{msgType:58,content:'看照片',imageUrl:'/p.jpg',audioTime:30}", 0));
        View old = row(0);
        assertFalse(shown(old, R.id.message_chat_content));
        assertEquals("她撤回了一条消息", text(old, R.id.message_chat_tail));
        View text = row(1);
        View image = row(2);
        assertEquals("马上撤回", text(text, R.id.message_chat_content));
        assertEquals("看照片", text(image, R.id.message_chat_content));
        // While the countdown runs, the content shows and the withdrawal tail is hidden.
        assertFalse(shown(text, R.id.message_chat_tail) || shown(image, R.id.message_chat_tail));

        // Advancing the main looper 31 seconds passes the 30-second limit. The views already built
        // are updated in place, with no new getView call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        for (View row : new View[]{text, image}) {
            assertFalse(shown(row, R.id.message_chat_content));
            assertEquals("她撤回了一条消息", text(row, R.id.message_chat_tail));
        }
    }

    @Test
    public void redPacketIsTakenOnceAndStored() throws Exception {
        Message red = msg("{msgType:59,takeGiftState:0}", -60);
        open(red, msg("{msgType:59,takeGiftState:1}", -50));
        // a packet row reused for one already taken does not take the first one
        adapter.getView(1, row(0), list).findViewById(R.id.message_chat_content).performClick();
        assertEquals(0, red.getTakeGiftState());
        View packet = row(0);
        TextView label = (TextView) packet.findViewById(R.id.image);
        assertEquals("点击查看礼物", label.getText().toString());
        // The untaken packet shows a label and the gift drawable. assertTopDrawable also checks
        // that the drawable was given bounds.
        assertTopDrawable(label, R.drawable.message_gift_bg);
        packet.findViewById(R.id.message_chat_content).performClick();
        assertEquals(1, adapter.getItem(0).getTakeGiftState());
        // Taking the packet sets state 1 in the adapter first, and the store catches up after it.
        // The row then shows an empty label and the flower drawable.
        waitFor(() -> stored(red.getId()).getTakeGiftState() == 1);
        label = (TextView) row(0).findViewById(R.id.image);
        assertEquals("", label.getText().toString());
        assertTopDrawable(label, R.drawable.message_flower_bg);
    }

    @Test
    public void giftRowsShowTheirStateAndOpenTheGift() throws Exception {
        // giftType 0, 1 and 2 give the unclaimed, claimed and expired labels, as the following
        // asserts show. The last gift is a voice message.
        open(msg("{msgType:63,content:'送你一朵玫瑰',sendType:2}", -90), msg("{msgType:64,content:'收下吧',giftType:0,giftTips:'收到<b>1</b>朵玫瑰'}", -80),
                msg("{msgType:64,content:'已收',giftType:1}", -70), msg("{msgType:64,audioUrl:'http://x/g.amr',audioTime:6,giftType:2}", -60));
        assertEquals("送你一朵玫瑰", content(0));
        View gift = row(1);
        assertEquals("收下吧", text(gift, R.id.message_chat_content));
        assertEquals("点击领取礼物", text(gift, R.id.btn_receiver));
        assertEquals("未领取", label(gift));
        assertEquals("已领取", label(row(2)));
        View voiceGift = row(3);
        assertEquals("已过期", label(voiceGift));
        TextView voice = (TextView) voiceGift.findViewById(R.id.message_chat_voice_content);
        assertEquals("6''", voice.getText().toString());
        // A voice gift shows its length in the voice view and hides the text content.
        assertFalse(shown(voiceGift, R.id.message_chat_content));
        // ShadowMediaPlayer needs media info for a data source before it can play it. Here that is
        // 6000 ms, so the tap starts playback and swaps in the animated drawable.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://x/g.amr"), new ShadowMediaPlayer.MediaInfo(6000, 0));
        voice.performClick();
        assertTrue(voice.getCompoundDrawables()[0] instanceof AnimationDrawable);

        gift.findViewById(R.id.message_chat_content_layout).performClick();
        // Tapping the gift body opens the dialog tagged CustomDialog2 with dialogType 4.
        DialogFragment dialog = dialog("CustomDialog2");
        assertEquals(4, dialog.getArguments().getInt("dialogType"));
    }

    @Test
    public void invitationsConnectWithinTwoMinutesThenCallBack() throws Exception {
        // Marks the user as paying on the server and sets the isDefautItme pref before the chat
        // opens, because both are in place for the invitation rows below.
        server.getState().users.get(me.getId()).addProperty("hasPay", 1);
        AppPrefs.getInstance().putBoolean("isDefautItme", true);
        // Ages in seconds: 600, 105, 10 with a refusal, then types 44, 43, 45 and 47. Only the 105
        // s video invite and the 5 s type 43 invite offer to connect.
        open(msg("{msgType:41}", -600), msg("{msgType:41}", -105), msg("{msgType:41,refuseVieoInvite:true}", -10), msg("{msgType:44}", -8),
                msg("{msgType:43}", -5), msg("{msgType:45,content:'视频通话 00:30'}", -4), msg("{msgType:47,content:'语音通话 00:20'}", -3));
        View video = row(1);
        assertEquals("立即接通", text(video, R.id.btn_accep));
        // The step goes from 0 to 2 and then by 1, so rows 0, 2 and 3 are checked: the old invite,
        // the refused invite and type 44 all offer a call back.
        for (int i = 0; i < 4; i += i == 0 ? 2 : 1) {
            assertEquals("立即回拨", text(row(i), R.id.btn_accep));
        }
        View voice = row(4);
        assertEquals("立即接通", text(voice, R.id.btn_accep));

        // Connecting sends isAccept=1 and a call back sends isAccept=0. src=2 marks a voice call,
        // which only the voice invite's button asks for.
        assertTrue(callOf(video.findViewById(R.id.btn_accep)).contains("isAccept=1"));
        assertTrue(callOf(row(0).findViewById(R.id.btn_accep)).contains("isAccept=0"));
        assertTrue(callOf(voice.findViewById(R.id.btn_accep)).contains("src=2"));
        assertFalse(callOf(voice.findViewById(R.id.msg_chat_video_top_item_layout)).contains("src=2"));
        // Tapping a call-over row starts a new call: video with isAccept=0, and voice without
        // src=2 on this row.
        assertTrue(callOf(row(5).findViewById(R.id.message_chat_content)).contains("isAccept=0"));
        assertFalse(callOf(row(6).findViewById(R.id.message_chat_content)).contains("src=2"));

        // Twenty more seconds put the 105 s invite at 125 s, past two minutes. The row built
        // earlier turns its button into a call back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("立即回拨", text(video, R.id.btn_accep));
    }

    @Test
    public void passByCardOpensTheSpaceOfThePasserBy() throws Exception {
        // The card carries the serialized partner as userBase, and its age and mobile badge come
        // from that user.
        open(msg("{msgType:65,content:'她刚刚经过你',isVerifyMobile:1,userBase:" + new Gson().toJson(partner) + "}", -60));
        assertEquals("她刚刚经过你", content(0));
        View card = row(0);
        assertEquals("28", text(card, R.id.id_user_age));
        assertTrue(shown(card, R.id.id_user_mobile));
        card.findViewById(R.id.message_chat_content_layout).performClick();
        Intent space = started(OppositeSpaceActivity.class);
        assertEquals(partner.getId(), ((UserBase) space.getSerializableExtra("user")).getId());
    }

    @Test
    public void playbackCardOpensTheReviewOfAFinishedQuiz() throws Exception {
        open(msg("{msgType:61,content:'她和你玩了情侣答题',userBase:" + new Gson().toJson(partner) + "}", -60));
        View card = row(0);
        assertEquals(partner.getNickName(), text(card, R.id.id_user_name));
        assertEquals("28", text(card, R.id.id_user_age));
        assertEquals("她和你玩了情侣答题", text(card, R.id.id_id_subjoin_text));
        card.findViewById(R.id.id_play_back).performClick();
        // With no quiz batch on the server, the replay tap shows and hides the loading dialog and
        // opens no dialog.
        waitFor(() -> chat.getLoadingDialog() != null && !chat.getLoadingDialog().isShowing());
        assertNull(chat.getSupportFragmentManager().findFragmentByTag("dialog"));

        // A finished batch between the partner and the user with one round. Once it is stored,
        // tapping the photo opens a dialog of type 2 that holds one round.
        JsonObject batch = new Gson().fromJson("{batchId:'b1',userId:'" + partner.getId() + "',partnerId:'" + me.getId()
                + "',status:'ended',playedId:'b2',rounds:[{question:'第一次约会去哪里？',answerList:[{answerId:'a1',answer:'看电影'}],"
                + "answerId:'a1',partnerAnswerId:'a1',additionMsgList:[]}]}", JsonObject.class);
        server.getState().table("lovers").put("b1", batch);
        card.findViewById(R.id.id_photo).performClick();
        DialogFragment dialog = dialog("dialog");
        assertEquals(2, dialog.getArguments().getInt("dialogType"));
        assertEquals(1, ((ArrayList<?>) dialog.getArguments().getSerializable("dialogObjKey_0")).size());
    }

    @Test
    public void gameInviteOpensTheGameForAnOnlinePartnerElseTheOfflineDialog() throws Exception {
        // Three invites from the partner and one from an unknown id, each tapped under different
        // server conditions.
        String invite = "{msgType:62,content:'她邀请你玩情侣答题',userBase:" + new Gson().toJson(partner) + "}";
        Message first = msg(invite, -60);
        open(first, msg(invite, -50), msg(invite, -40), msg("{msgType:62,userBase:{id:'nobody'}}", -30));
        row(0).findViewById(R.id.message_chat_content_layout).performClick();
        Intent game = started(ShamLoversActivity.class);
        assertEquals(partner.getId(), ((User) game.getSerializableExtra("user")).getId());
        assertEquals("MessageContentActivity", game.getStringExtra("from"));
        // Opening the game for the first invite also deletes that invite from the store.
        waitFor(() -> stored(first.getId()) == null);

        ServerState state = server.getState();
        // A playing batch for the partner makes the second tap show a toast instead of opening the
        // game.
        state.table("lovers").put("b1", new Gson().fromJson("{userId:'" + partner.getId() + "',partnerId:'x',status:'playing',rounds:[]}", JsonObject.class));
        row(1).findViewById(R.id.message_chat_content_layout).performClick();
        waitFor(() -> "对方正在情侣答题，请稍后再邀请".equals(ShadowToast.getTextOfLatestToast()));

        // Setting the partner's last activity ten minutes back makes the third tap open the
        // offline dialog, which carries the partner id and the message id.
        state.table("activity").get(partner.getId()).addProperty("time", System.currentTimeMillis() - 10 * 60000L);
        row(2).findViewById(R.id.message_chat_content_layout).performClick();
        DialogFragment offline = dialog("dialog");
        assertEquals(7, offline.getArguments().getInt("dialogType"));
        assertEquals(partner.getId(), offline.getArguments().getString("dialogObjKey_0"));
        assertEquals(adapter.getItem(2).getId(), offline.getArguments().getString("dialogObjKey_1"));
        // Dismissed so that the next tap's toast is not hidden behind it.
        offline.dismissAllowingStateLoss();

        // An invite whose userBase has an id the server does not know ends in a toast.
        row(3).findViewById(R.id.message_chat_content_layout).performClick();
        waitFor(() -> "没有这个用户".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void linksInATextGoToTheirScreens() throws Exception {
        GetConfigInfoResponse[] config = new GetConfigInfoResponse[1];
        // The buy link needs the config response, so the test loads it and waits until the
        // application holds it.
        RequestManager.getInstance().loadConfig(GetConfigInfoResponse.class);
        waitFor(() -> (config[0] = YYApplication.getInstance().getConfigInfo()) != null);
        // Ten hrefs in one message, each becoming an anchor. The first nine have an expected
        // target, and the last is expected to start nothing.
        String[] hrefs = {"user-info", "validate-mobile", "realname", "identity_auth", "tel:10086", "receive-100",
                "/html/help.html", "http://example.com/a", "/html/hn-tip.html", "@evil.example/x"};
        StringBuilder html = new StringBuilder();
        for (String href : hrefs) {
            html.append("<a href='").append(href).append("'>").append(href).append("</a> ");
        }
        open(msg(new Gson().toJson(java.util.Collections.singletonMap("content", html.toString())), -60));
        TextView content = (TextView) row(0).findViewById(R.id.message_chat_content);
        Spanned text = (Spanned) content.getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(hrefs.length, links.length);
        String base = "http://127.0.0.1:" + server.getPort();
        String token = AppPrefs.getInstance().getToken();
        // Named keys open app screens and tel: dials. receive-100 opens the buy URL from config.
        // Paths starting with /html/ get the server base and the token in brackets put before
        // them, and full http links open as they are.
        Object[][] expected = {{CompleteInfoActivity.class, null}, {PhoneAuthActivity.class, null}, {IntegrityAuthActivity.class, null},
                {IdentityAuthActivity.class, null}, {Intent.ACTION_DIAL, "tel:10086"}, {WebViewActivity.class, config[0].getPayUrlCfg().getBuyBeanUrl()},
                {WebViewActivity.class, base + "(" + token + ")/html/help.html"}, {WebViewActivity.class, "http://example.com/a"},
                {WebViewActivity.class, base + "(" + token + ")/html/hn-tip.html"}};
        // Each click should start one intent, taken off the queue right away so the next check
        // sees only its own.
        for (int i = 0; i < expected.length; i++) {
            links[i].onClick(content);
            Intent intent = shadowOf(chat).getNextStartedActivity();
            assertTrue(hrefs[i], intent != null);
            if (expected[i][0] instanceof String) {
                assertEquals(expected[i][0], intent.getAction());
                assertEquals(expected[i][1], intent.getDataString());
            } else {
                assertEquals(((Class<?>) expected[i][0]).getName(), intent.getComponent().getClassName());
                assertEquals(expected[i][1], intent.getStringExtra("url"));
            }
        }
        // Clicking links again shows that the profile screen gets the current user, and that the
        // buy page gets its title.
        assertEquals(me.getId(), ((User) startedWith(links[0], content).getSerializableExtra("user")).getId());
        assertEquals("购买豆币", startedWith(links[5], content).getStringExtra("title"));
        links[9].onClick(content);
        assertNull(shadowOf(chat).getNextStartedActivity());
        // Applies every clickable span on the hn-tip link to one paint. The colour left after that
        // must be the fixed yellow.
        TextPaint paint = new TextPaint();
        for (ClickableSpan span : text.getSpans(text.getSpanStart(links[8]), text.getSpanEnd(links[8]), ClickableSpan.class)) {
            span.updateDrawState(paint);
        }
        assertEquals(Color.parseColor("#fff991"), paint.getColor());
    }

    @Test
    public void photoLinkUploadsTheChosenHead() throws Exception {
        // The upload-icon link opens the picture picker. Choosing the camera and returning a 40x40
        // bitmap uploads it as the new head photo.
        open(msg("{msgType:1,content:\"<a href='upload-icon'>上传头像</a>\"}", -60));
        TextView content = (TextView) row(0).findViewById(R.id.message_chat_content);
        ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class)[0].onClick(content);
        DialogFragment picker = dialog("InsertPictureDialog");
        picker.getView().findViewById(R.id.insert_picture_camera).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        shadowOf(chat).receiveResult(camera, android.app.Activity.RESULT_OK, photo);
        waitFor(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one photo on the server and a hidden loading dialog show the upload ran and
        // finished.
        assertEquals(1, server.getState().table("photos").size());
        assertFalse(chat.getLoadingDialog().isShowing());
    }

    /** saves the messages as the chat's history with the partner and opens the chat with them */
    private void open(Message... messages) throws Exception {
        // Opens the chat as the partner saw it, with the partner passed to the activity as the
        // user.
        openWith(partner, messages);
    }

    private void openWith(UserBase user, Message... messages) throws Exception {
        ArrayList<Message> items = new ArrayList<Message>();
        java.util.Collections.addAll(items, messages);
        // With no messages the flag starts true, so the wait does not depend on the save callback
        // for an empty list.
        boolean[] saved = {messages.length == 0};
        // History is saved before the activity is built, so the chat loads it on start.
        MessageStore.getInstance().saveMessages(user, null, items, () -> saved[0] = true);
        waitFor(() -> saved[0]);
        Intent intent = new Intent(YYApplication.getInstance(), MessageContentActivity.class).putExtra("user", user);
        chat = Robolectric.buildActivity(MessageContentActivity.class, intent).setup().get();
        // The adapter sits inside a HeaderViewListAdapter. The wait ends once it holds at least as
        // many items as were saved.
        waitFor(() -> fragment() != null && fragment().getmListView() != null
                && fragment().getmListView().getAdapter() != null
                && ((HeaderViewListAdapter) fragment().getmListView().getAdapter()).getWrappedAdapter().getCount() >= messages.length);
        list = fragment().getmListView();
        adapter = (MessageChatAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Drains intents the activity started while opening, so getNextStartedActivity later sees
        // only those a tap started.
        while (shadowOf(chat).getNextStartedActivity() != null) {
        }
    }

    private MessageContenFragment fragment() {
        return (MessageContenFragment) chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** the row at position, as the list builds it */
    private View row(int position) {
        // A null convertView builds a new row each call. Checks that need an updated row call this
        // again, and views kept from earlier calls go on updating in place.
        return adapter.getView(position, null, list);
    }

    /** a message as the server sends it, createDate secondsFromNow from now */
    private static Message msg(String json, int secondsFromNow) {
        // Gson reads the relaxed JSON form used here, with single quotes and unquoted keys.
        Message m = new Gson().fromJson(json, Message.class);
        m.setId("m" + (++ids));
        // createDate uses the same pattern date() parses. -1800 gives now minus 30 minutes,
        // counted in whole seconds.
        m.setCreateDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(now + secondsFromNow * 1000L)));
        return m;
    }

    private static Date date(Message m) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(m.getCreateDate());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void assertTopDrawable(TextView view, int resId) {
        // Index 1 of the compound drawables is the top one.
        Drawable top = view.getCompoundDrawables()[1];
        assertEquals(resId, shadowOf(top).getCreatedFromResId());
        assertTrue(top.getBounds().width() > 0);
    }

    /** the label the slanted view draws */
    private static String label(View row) {
        View slanted = row.findViewById(R.id.id_slanted_view);
        // The slanted view draws its label only when it is laid out and drawn. A 100x100 layout
        // and canvas let the canvas shadow record its first text.
        slanted.layout(0, 0, 100, 100);
        android.graphics.Canvas canvas = new android.graphics.Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        slanted.draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }

    /** taps the view and returns the call the video / voice plugin is then asked for */
    private static String callOf(View view) throws Exception {
        // Counts VideoPlugin log lines before the tap and waits for a new one, whose message is
        // the call request.
        int before = ShadowLog.getLogsForTag("VideoPlugin").size();
        view.performClick();
        waitFor(() -> ShadowLog.getLogsForTag("VideoPlugin").size() > before);
        List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("VideoPlugin");
        return calls.get(calls.size() - 1).msg;
    }

    private Intent startedWith(URLSpan link, TextView view) {
        link.onClick(view);
        return shadowOf(chat).getNextStartedActivity();
    }

    private Intent started(Class<?> type) throws Exception {
        Intent[] started = new Intent[1];
        // Polls until any activity is started, then checks it is the expected one.
        waitFor(() -> (started[0] = shadowOf(chat).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private String content(int position) {
        return text(row(position), R.id.message_chat_content);
    }

    private DialogFragment dialog(String tag) throws Exception {
        waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void waitSendType(int position, int sendType) throws Exception {
        // Sent rows appear asynchronously, so the count is checked first to keep getItem inside
        // the list.
        waitFor(() -> adapter.getCount() > position && adapter.getItem(position).getSendType() == sendType);
    }

    private void waitStored(int position, int sendType) throws Exception {
        // The id is read once so the wait follows this message even if positions move.
        String id = adapter.getItem(position).getId();
        waitFor(() -> stored(id).getSendType() == sendType);
    }

    /** the message as the store holds it now, null when it is not there */
    private Message stored(String id) throws Exception {
        // box[0] holds the match and box[1] says the load finished. A store can answer with no
        // match, so the flag and the result are kept apart.
        Object[] box = {null, false};
        // Reads the first page of 50 messages with the partner. A message beyond that page is
        // reported as absent.
        MessageStore.getInstance().loadUserMessages(partner.getId(), 1, 50, result -> {
            box[1] = true;
            // A null result is read as an empty list, so the lookup returns null rather than
            // failing.
            for (Message m : result == null ? new ArrayList<Message>() : result) {
                if (id.equals(m.getId())) {
                    box[0] = m;
                }
            }
        });
        waitFor(() -> (Boolean) box[1]);
        return (Message) box[0];
    }
}
