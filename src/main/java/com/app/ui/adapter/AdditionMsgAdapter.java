/*
 * Fills a ListView with the quiz chat messages and maps each msgType to one of four row layouts:
 * loading, notice, image, and text (text rows also show voice clips). isMine decides the side of
 * text and image rows: the right with your own avatar, or the left with the partner's. Binding a
 * loading row schedules one AdditionLoadingEvent on the main thread two seconds later. The list
 * belongs to the caller and is only read here. Voice rows play through the hosting
 * MediaPlayerActivity.
 */
package com.app.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.R;
import com.app.event.AdditionLoadingEvent;
import com.app.model.AdditionMsg;
import com.app.model.Image;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.ui.MediaPlayerActivity;
import com.app.ui.adapter.viewholder.BaseViewHolder;
import com.yy.util.text.StringUtils;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 情侣答题的消息列表。msgType：-1 对方正在输入（加载行），4 自己的文字或表情，5 对方的表情，
 * 6 自己的语音，7 提示，8 魅力值；服务器返回的消息 2 语音、3 图片、其他为文字，按发送人放在左边或右边。
 * 加载行显示一会儿后发出 AdditionLoadingEvent，页面收到后把它换成服务器返回的消息。
 */
public class AdditionMsgAdapter extends BaseAdapter {
    /**
     * View type codes returned by getItemViewType. They must stay within 0..3 because
     * getViewTypeCount reports 4.
     */
    private static final int TYPE_LOADING = 0;
    private static final int TYPE_NOTICE = 1;
    private static final int TYPE_TEXT = 2;
    private static final int TYPE_IMAGE = 3;
    /** 加载行显示多久之后报告（毫秒） */
    private static final long LOADING_SHOW_TIME = 2000;

    private final Context context;
    /**
     * Tied to the main looper, so the delayed event is always posted from the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<AdditionMsg> list;
    private User oppositeUser;
    private User presentUser;
    /** 已经安排了报告的加载行：每个加载行只报一次 */
    private AdditionMsg reportedLoading;

    public AdditionMsgAdapter(Context context) {
        this.context = context;
    }

    /** 对方 */
    public void setOppositeUser(User user) {
        this.oppositeUser = user;
    }

    /** 自己 */
    public void setPresentUser(User user) {
        this.presentUser = user;
    }

    /** 用调用方的列表本身，调用方改了列表再 notifyDataSetChanged */
    public void setData(List<AdditionMsg> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, before setData is called, counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public AdditionMsg getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants so that ListView keeps a separate recycle pool
        // for each layout.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: msgType 7 and 8 share the notice layout, 3 gets the image layout, and 2, 4, 5,
        // 6 and any unknown value fall through to the text layout.
        switch (getItem(position).getMsgType()) {
            case -1:
                return TYPE_LOADING;
            case 7:
            case 8:
                return TYPE_NOTICE;
            case 3:
                return TYPE_IMAGE;
            default:
                return TYPE_TEXT;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdditionMsg msg = getItem(position);
        switch (getItemViewType(position)) {
            case TYPE_LOADING:
                return getLoadingView(msg, convertView, parent);
            case TYPE_NOTICE:
                return getNoticeView(msg, convertView, parent);
            case TYPE_IMAGE:
                return getImageView(msg, convertView, parent);
            default:
                return getTextView(msg, convertView, parent);
        }
    }

    private View inflate(int layout, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is. This works only because each layout has its own
        // recycle pool, so convertView always has the requested layout.
        return convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
    }

    private View getLoadingView(AdditionMsg msg, View convertView, ViewGroup parent) {
        View view = inflate(R.layout.addition_msg_loading_item, convertView, parent);
        showPhoto((ImageView) view.findViewById(R.id.addition_msg_photo_left), oppositeUser);
        // Compared by reference: ListView binds the same row many times while scrolling, and only
        // a loading message object not seen before schedules another event.
        if (msg != reportedLoading) {
            reportedLoading = msg;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new AdditionLoadingEvent());
                }
            }, LOADING_SHOW_TIME);
        }
        return view;
    }

    private View getNoticeView(AdditionMsg msg, View convertView, ViewGroup parent) {
        View view = inflate(R.layout.addition_msg_notice_item, convertView, parent);
        TextView notice = (TextView) view.findViewById(R.id.addition_msg_notice);
        // Charm rows (8) put the charm value into a format string. Other notice rows show the
        // message text as it is.
        if (msg.getMsgType() == 8) {
            notice.setText(context.getString(R.string.addition_msg_charm_format, msg.getCharmValue()));
        } else {
            notice.setText(msg.getMsgText());
        }
        return view;
    }

    private View getTextView(AdditionMsg msg, View convertView, ViewGroup parent) {
        View view = inflate(R.layout.addition_msg_text_item, convertView, parent);
        // bindSide must run first: it sets the avatars and gravity, and the side it returns picks
        // the bubble background.
        boolean mine = bindSide(view, msg);
        TextView text = (TextView) view.findViewById(R.id.addition_msg_text);
        text.setBackgroundResource(mine ? R.drawable.ui_bubble_right : R.drawable.ui_bubble_left);
        int type = msg.getMsgType();
        // Type 6 is your own voice message and 2 is a voice message from the server. Both show a
        // duration label with a voice icon, and a tap toggles playback.
        if (type == 6 || type == 2) {
            // Final so that the click listener keeps the url of the message bound right now, even
            // after the row is recycled.
            final String url = msg.getMsgUrl();
            text.setText(context.getString(R.string.addition_msg_voice_format, msg.getVoiceTime()));
            text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ui_voice_icon, 0, 0, 0);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playOrStop(url);
                }
            });
        } else {
            text.setText(msg.getMsgText());
            // A recycled row may still have the voice icon and click listener of an earlier voice
            // message, so both are reset.
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            text.setOnClickListener(null);
            text.setClickable(false);
        }
        return view;
    }

    private View getImageView(AdditionMsg msg, View convertView, ViewGroup parent) {
        View view = inflate(R.layout.addition_msg_image_item, convertView, parent);
        bindSide(view, msg);
        BaseViewHolder.showImage((ImageView) view.findViewById(R.id.addition_msg_image), msg.getMsgUrl());
        return view;
    }

    /** 自己发的放右边、显示自己的头像，对方的放左边；返回是否是自己的 */
    private boolean bindSide(View view, AdditionMsg msg) {
        boolean mine = isMine(msg);
        // A sender attached to the message is used first. Otherwise the avatar comes from your own
        // user or the partner, by side.
        UserBase sender = msg.getUser() != null ? msg.getUser() : (mine ? presentUser : oppositeUser);
        ImageView left = (ImageView) view.findViewById(R.id.addition_msg_photo_left);
        ImageView right = (ImageView) view.findViewById(R.id.addition_msg_photo_right);
        left.setVisibility(mine ? View.GONE : View.VISIBLE);
        right.setVisibility(mine ? View.VISIBLE : View.GONE);
        showPhoto(mine ? right : left, sender);
        ((LinearLayout) view).setGravity((mine ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        return mine;
    }

    private boolean isMine(AdditionMsg msg) {
        // Types 4 and 6 are always your own and 5 is always the partner's. For other types the
        // sender's id must equal presentUser's id, and a missing user or id counts as the
        // partner's.
        switch (msg.getMsgType()) {
            case 4:
            case 6:
                return true;
            case 5:
                return false;
            default:
                UserBase user = msg.getUser();
                return user != null && presentUser != null && user.getId() != null
                        && user.getId().equals(presentUser.getId());
        }
    }

    /** 用页面的播放器：正在播放就停下，否则播放这一条 */
    private void playOrStop(String url) {
        // Does nothing if the context is not a MediaPlayerActivity or the url is empty. Any clip
        // that is playing is stopped, even one from another row, so a tap while playing never
        // starts a new clip.
        if (context instanceof MediaPlayerActivity && !StringUtils.isEmpty(url)) {
            MediaPlayerActivity player = (MediaPlayerActivity) context;
            if (player.isPlaying()) {
                player.stop();
            } else {
                player.play(url);
            }
        }
    }

    private void showPhoto(ImageView view, UserBase user) {
        // A missing user or image gives a null url, which leaves the default photo in place.
        Image image = user == null ? null : user.getImage();
        BaseViewHolder.showImage(view, image == null ? null : image.getImageUrl());
    }
}
