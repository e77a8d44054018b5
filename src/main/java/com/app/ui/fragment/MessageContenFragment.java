/*
 * Runs a chat with one partner. It pages the local MessageStore history into a pull-to-refresh
 * list, asks the server for newer messages, and sends text and voice messages. Each outgoing
 * message is shown as sending and saved before its request goes out, and each send answer updates
 * the adapter's sending state. Paging depends on page, loading and noMore, which go back to the
 * first page whenever server messages are saved. Voice plays through the host
 * MessageContentActivity's player, and the playing fields track the one row being animated.
 */
package com.app.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.app.R;
import com.app.message.MessageStore;
import com.app.model.Message;
import com.app.model.UserBase;
import com.app.model.request.GetMsgListRequest;
import com.app.model.request.SendMsgRequest;
import com.app.model.request.SendVoiceMsgRequest;
import com.app.model.response.GetMsgListResponse;
import com.app.model.response.SendMsgResponse;
import com.app.net.RequestManager;
import com.app.ui.activity.MessageContentActivity;
import com.app.ui.adapter.MessageChatAdapter;
import com.app.util.AppUtils;
import com.yy.listener.ResponseListener;
import com.yy.util.date.DateUtils;
import com.yy.util.net.ChangeInfoListener;
import com.yy.util.text.StringUtils;
import com.yy.widget.pullrefresh.PullRefreshListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 聊天页的消息列表和发送。列表是与对方（页面的 extra "user"）保存在 MessageStore 的聊天记录，
 * 旧的在上，滑到顶再加载更早的一页；打开时向服务器要新于本地最后一条的消息，存下后重新显示第一页。
 * 发出的文字和语音先显示在列表里（发送中）并保存，再发给服务器，
 * 按回答标成已发送或发送失败；失败的消息由 MessageChatAdapter 通过 sendMsgToServer 重发。
 * 点一条语音消息播放，再点停止。
 */
public class MessageContenFragment extends Fragment implements ChangeInfoListener, ResponseListener {
    /**
     * Messages per page. A page shorter than this marks the history as finished.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Request paths, compared in onSuccess and onFailure to tell which request answered.
     */
    private static final String PATH_SEND_MSG = "/msg/sendMsg";
    private static final String PATH_SEND_VOICE_MSG = "/msg/sendVoiceMsg";
    private static final String PATH_GET_MSG_LIST = "/msg/getMsgList";

    private MessageContentActivity activity;
    private PullRefreshListView mListView;
    private MessageChatAdapter adapter;
    private UserBase user;
    /** 下一次要加载的页（从 1 起，1 是最新的一页） */
    private int page = 1;
    /**
     * Blocks a second load from starting before the store has called back.
     */
    private boolean loading;
    /**
     * Set when a page comes back short or empty, and cleared when server messages are saved.
     */
    private boolean noMore;

    /**
     * Playback state: all four fields are set together in playVoiceMessage and cleared together in
     * stopVoice, and a null playingMessage means nothing is playing.
     */
    private Message playingMessage;
    private TextView playingView;
    private Drawable[] playingViewDrawables;
    private AnimationDrawable playingAnim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_conten_fragment_layout, container, false);
        // The cast requires the host to be MessageContentActivity.
        activity = (MessageContentActivity) getActivity();
        // The partner comes from the host's "user" extra. Without it, loading and fetching are
        // skipped.
        user = (UserBase) activity.getIntent().getSerializableExtra("user");
        mListView = (PullRefreshListView) view.findViewById(R.id.message_conten_list);
        adapter = new MessageChatAdapter(activity, user);
        mListView.setAdapter(adapter);
        // 在顶部下拉加载更早的一页
        mListView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through the parent so that header rows of the pull list are taken
                // into account. Only voice rows, sent or received, respond.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof Message && (((Message) item).getMsgType() == MessageChatAdapter.IMsgViewType.IMVT_COM_VOICE_MSG
                        || ((Message) item).getMsgType() == MessageChatAdapter.IMsgViewType.IMVT_TO_VOICE_MSG)) {
                    // playVoiceMessage casts this view to TextView.
                    playVoiceMessage((Message) item, view.findViewById(R.id.message_chat_voice_content));
                }
            }
        });
        // The local first page shows at once while the server request runs, and the server's
        // answer reloads page 1.
        loadMessages();
        fetchMessages();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops playback so that no animation or sound keeps running for a view that is gone.
        stopVoice();
    }

    public PullRefreshListView getmListView() {
        return mListView;
    }

    /** 加载下一页记录：第一页放进列表并滚到最后，之后的页接在最前面 */
    private void loadMessages() {
        // The refresh indicator is closed even on an early return, so the pull gesture never keeps
        // spinning.
        if (loading || noMore || user == null) {
            mListView.onRefreshComplete();
            return;
        }
        loading = true;
        // Kept in a local because page may move on or be reset before the callback arrives.
        final int loadPage = page;
        MessageStore.getInstance().loadUserMessages(user.getId(), loadPage, PAGE_SIZE,
                new MessageStore.ResultCallback<List<Message>>() {
                    @Override
                    public void callBack(List<Message> list) {
                        loading = false;
                        // The store answers later, and the view may be gone by then. loading is
                        // cleared before this check so that later loads are not blocked.
                        if (!isAdded() || mListView == null) {
                            return;
                        }
                        mListView.onRefreshComplete();
                        if (loadPage == 1) {
                            // 打开聊天时页面显示的“正在加载数据”到这里结束
                            activity.dismissLoadingDialog();
                        }
                        // Example: with PAGE_SIZE 20, a page of 13 messages is still shown, but no
                        // further page is requested.
                        if (list == null || list.size() < PAGE_SIZE) {
                            noMore = true;
                        }
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        // Moves on only when messages came back, so an empty result never skips a
                        // page.
                        page++;
                        if (loadPage == 1) {
                            // 存下新消息后第一页会再加载一次
                            adapter.clearData();
                            adapter.setData(list);
                            adapter.notifyDataSetChanged();
                            // Scrolls to the newest message, which is last.
                            mListView.setSelection(adapter.getCount() - 1);
                        } else {
                            // Older pages go in front. Selecting the number of added rows keeps
                            // the row that was on top in view.
                            List<Message> older = withoutShown(list);
                            adapter.loadMore(older);
                            adapter.notifyDataSetChanged();
                            mListView.setSelection(older.size());
                        }
                    }
                });
    }

    /** 向服务器要与对方新于本地最后一条的消息 */
    private void fetchMessages() {
        if (user == null) {
            return;
        }
        // The newest stored id is looked up first so that the server sends only later messages.
        // The request is skipped if the fragment has left by then.
        MessageStore.getInstance().getLastMsgId(user.getId(), new MessageStore.ResultCallback<String>() {
            @Override
            public void callBack(String lastMsgId) {
                if (isAdded()) {
                    RequestManager.getInstance().sendRequest(new GetMsgListRequest(user.getId(), lastMsgId),
                            GetMsgListResponse.class, MessageContenFragment.this);
                }
            }
        });
    }

    /** 这次会话里新发的消息会让分页后移，已显示的不再加一遍 */
    private List<Message> withoutShown(List<Message> list) {
        List<String> shown = new ArrayList<String>();
        for (Message message : adapter.getData()) {
            if (message != null && message.getId() != null) {
                shown.add(message.getId());
            }
        }
        List<Message> result = new ArrayList<Message>();
        for (Message message : list) {
            // Messages without an id are always kept. Example: a shown message whose id is A is
            // dropped here if it also appears on this page.
            if (message.getId() == null || !shown.contains(message.getId())) {
                result.add(message);
            }
        }
        return result;
    }

    /** 发文字：flag 0 普通，3、5 随礼物发出 */
    public void sendMessage(String text, int flag) {
        // flag 0 makes a plain outgoing text row and any other flag makes a gift row. The flag
        // goes to the server unchanged.
        Message message = newMessage(flag == 0 ? MessageChatAdapter.IMsgViewType.IMVT_TO_MSG
                : MessageChatAdapter.IMsgViewType.IMVT_TO_SEND_GIFT);
        message.setContent(text);
        showAndSave(message);
        // The random id made for the row is sent with the request.
        sendText(message.getId(), text, flag, null);
    }

    /** 发语音：seconds 为录音秒数 */
    public void sendVoiceMessage(File file, int seconds, int flag) {
        Message message = newMessage(flag == 0 ? MessageChatAdapter.IMsgViewType.IMVT_TO_VOICE_MSG
                : MessageChatAdapter.IMsgViewType.IMVT_TO_SEND_GIFT);
        // The row keeps the local file's absolute path as its audio url.
        message.setAudioUrl(file.getAbsolutePath());
        message.setAudioTime(seconds);
        showAndSave(message);
        sendVoice(message.getId(), file, seconds, flag, null);
    }

    /** 用文字回复收到的玫瑰：这朵玫瑰算领取了 */
    public void replyGiftMessage(Message gift, String text) {
        // The gift is marked claimed (giftType 1) in memory and in the store before the reply is
        // sent, and the gift's id goes out as the reply id.
        claimGift(gift);
        Message message = newMessage(MessageChatAdapter.IMsgViewType.IMVT_TO_MSG);
        message.setContent(text);
        showAndSave(message);
        sendText(message.getId(), text, 0, gift.getId());
    }

    /** 用语音回复收到的玫瑰 */
    public void replyGiftVoiceMessage(Message gift, File file, long time) {
        claimGift(gift);
        Message message = newMessage(MessageChatAdapter.IMsgViewType.IMVT_TO_VOICE_MSG);
        message.setAudioUrl(file.getAbsolutePath());
        message.setAudioTime(time);
        showAndSave(message);
        sendVoice(message.getId(), file, time, 0, gift.getId());
    }

    /** 重发一条已在列表里的文字（MessageChatAdapter 已把它标成发送中），带上那一行的 id */
    public void sendMsgToServer(String text) {
        // Finds the row by its text, not its id. If no sending row matches, the request carries a
        // null message id.
        sendText(sendingId(text), text, 0, null);
    }

    public void sendMsgToServer(String text, int flag) {
        sendText(sendingId(text), text, flag, null);
    }

    public void sendMsgToServer(File file, long audioTime, int flag) {
        sendVoice(sendingId(file.getPath()), file, audioTime, flag, null);
    }

    /** 最后一条发送中、文字或语音文件是这个的消息 */
    private String sendingId(String contentOrAudio) {
        List<Message> data = adapter.getData();
        // Searched from the end, so the newest match wins. Example: two sending rows that both
        // read the same text give the later row's id.
        for (int i = data.size() - 1; i >= 0; i--) {
            Message message = data.get(i);
            if (message != null && message.getSendType() == 1
                    && (contentOrAudio.equals(message.getContent()) || contentOrAudio.equals(message.getAudioUrl()))) {
                return message.getId();
            }
        }
        return null;
    }

    private Message newMessage(int msgType) {
        Message message = new Message();
        // A random UUID is the local id, which withoutShown later uses to skip rows already shown.
        message.setId(UUID.randomUUID().toString());
        message.setUid(user.getId());
        message.setMsgType(msgType);
        // sendType 1 is the sending state; answers change it to 2 or 3.
        message.setSendType(1);
        message.setCreateDate(DateUtils.format("yyyy-MM-dd HH:mm:ss"));
        return message;
    }

    /** 先显示在列表最后（发送中），并保存到本地记录 */
    private void showAndSave(Message message) {
        // Added to the adapter before saving, so the row appears at once.
        adapter.sendMsg(message);
        mListView.setSelection(adapter.getCount() - 1);
        MessageStore.getInstance().saveMessage(message);
    }

    private void claimGift(Message gift) {
        gift.setGiftType(1);
        MessageStore.getInstance().updateGiftType(gift.getId(), 1);
        adapter.notifyDataSetChanged();
    }

    private void sendText(String msgId, String text, int flag, String replyMsgId) {
        RequestManager.getInstance().sendRequest(new SendMsgRequest(msgId, user.getId(), text, flag, replyMsgId),
                SendMsgResponse.class, this);
    }

    private void sendVoice(String msgId, File file, long audioTime, int flag, String replyMsgId) {
        try {
            // The file's byte length and an open stream of it are passed on with the format "amr".
            RequestManager.getInstance().sendRequest(new SendVoiceMsgRequest(msgId, user.getId(), audioTime, file.length(),
                    new FileInputStream(file), "amr", flag, replyMsgId), SendMsgResponse.class, this);
        } catch (FileNotFoundException e) {
            // A missing file marks the sending row as failed and sends nothing.
            adapter.setSendMsgType(3);
        }
    }

    @Override
    public void onResponeStart(String path) {
    }

    @Override
    public void onLoading(String path, long total, long current) {
    }

    /**
     * 新消息存下后重新显示第一页；发出的消息按发送的先后，最早一条发送中的标成已发送（2）或失败（3）
     */
    @Override
    public void onSuccess(String path, Object response) {
        // Server messages are saved with the last item's id, then paging restarts at page 1 so the
        // reload shows them. An empty or null list changes nothing.
        if (PATH_GET_MSG_LIST.equals(path) && response instanceof GetMsgListResponse) {
            ArrayList<Message> items = ((GetMsgListResponse) response).getListMsg();
            if (items != null && !items.isEmpty()) {
                MessageStore.getInstance().saveMessages(user, items.get(items.size() - 1).getId(), items,
                        new MessageStore.SaveCallback() {
                            @Override
                            public void onSaveOk() {
                                page = 1;
                                noMore = false;
                                loadMessages();
                            }
                        });
            }
            return;
        }
        // Any other path, or an answer that arrives before the adapter exists, is ignored.
        if ((!PATH_SEND_MSG.equals(path) && !PATH_SEND_VOICE_MSG.equals(path)) || adapter == null) {
            return;
        }
        SendMsgResponse answer = response instanceof SendMsgResponse ? (SendMsgResponse) response : null;
        // Only isSucceed 1 counts as sent. A null or other answer marks failure and shows the
        // server's message if it has one.
        if (answer != null && answer.getIsSucceed() == 1) {
            adapter.setSendMsgType(2);
            if (PATH_SEND_MSG.equals(path) && activity != null) {
                // Only text sends clear the input field; voice sends leave it as it is.
                activity.clearEditText();
            }
        } else {
            adapter.setSendMsgType(3);
            if (answer != null && !StringUtils.isEmpty(answer.getMsg())) {
                AppUtils.showToast(answer.getMsg());
            }
        }
    }

    @Override
    public void onFailure(String path, Throwable error, int errorNo, String strMsg) {
        // Only send requests that fail mark the message as failed. A failed list request is
        // ignored, so the local history stays on screen.
        if ((PATH_SEND_MSG.equals(path) || PATH_SEND_VOICE_MSG.equals(path)) && adapter != null) {
            adapter.setSendMsgType(3);
            if (!StringUtils.isEmpty(strMsg)) {
                AppUtils.showToast(strMsg);
            }
        }
    }

    /** 播放一条语音，图标换成播放动画；再点同一条停止 */
    public void playVoiceMessage(Message message, View view) {
        // Checked before stopVoice clears playingMessage, so a tap on the row already playing only
        // stops it.
        boolean same = message == playingMessage;
        stopVoice();
        if (same || activity == null || StringUtils.isEmpty(message.getAudioUrl())) {
            return;
        }
        playingMessage = message;
        playingView = (TextView) view;
        // The original icons are saved so that stopVoice can put them back.
        playingViewDrawables = playingView.getCompoundDrawables();
        // The cast requires this drawable resource to be an animation list.
        playingAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.message_play_voice_anim_list);
        playingView.setCompoundDrawablesWithIntrinsicBounds(playingAnim, null, null, null);
        playingAnim.start();
        // 游戏回放的列表也用页面的播放器，每次播放前把回调要回来
        activity.setPlaySoundListener(this);
        activity.play(message.getAudioUrl());
    }

    /** 停止播放，图标复原 */
    public void stopVoice() {
        if (playingMessage == null) {
            return;
        }
        if (activity != null) {
            activity.stop();
        }
        // Relies on playingAnim and playingView always being set whenever playingMessage is.
        playingAnim.stop();
        playingView.setCompoundDrawables(playingViewDrawables[0], playingViewDrawables[1],
                playingViewDrawables[2], playingViewDrawables[3]);
        playingMessage = null;
        playingView = null;
        playingViewDrawables = null;
        playingAnim = null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopVoice();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopVoice();
        // Returning true tells MediaPlayer the error was handled, after the row has been reset.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void rebackDefaultStatus() {
        // Bringing the player back to its default state also stops playback here and restores the
        // row's icon.
        stopVoice();
    }
}
