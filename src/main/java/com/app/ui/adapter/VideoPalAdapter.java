/*
 * Lists ScoreItem entries in a RecyclerView. Each row shows the giver's avatar and nickname, the
 * time, and a count: formatted as roses when msgType is 0 and as charm otherwise. setMsgType
 * should be called before rows are bound, because bound rows keep their old format until they are
 * bound again.
 */
package com.app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.R;
import com.app.model.Image;
import com.app.model.ScoreItem;
import com.app.model.UserBase;
import com.app.ui.adapter.viewholder.BaseViewHolder;
import com.yy.util.text.StringUtils;

import java.util.List;

/**
 * 收到的玫瑰 / 魅力值列表：每行是送的人（头像、昵称）、时间和数量。
 * msgType 0 按玫瑰显示，其他按魅力值显示。
 */
public class VideoPalAdapter extends BaseRecyclerAdapter {
    /**
     * The caller's list, held by reference and read on each bind; the caller changes it and then
     * notifies. Null means no rows.
     */
    private final List<ScoreItem> list;
    /**
     * Starts at 0, so the rose format is used until setMsgType is called.
     */
    private int msgType;

    public VideoPalAdapter(List<ScoreItem> list) {
        this.list = list;
    }

    public void setMsgType(int type) {
        this.msgType = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ScoreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_pal_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((ScoreHolder) holder).bind(list.get(position), msgType);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    private static class ScoreHolder extends BaseViewHolder {
        private final ImageView photoView;
        private final TextView nameView;
        private final TextView timeView;
        private final TextView scoreView;

        ScoreHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.video_pal_photo);
            nameView = (TextView) itemView.findViewById(R.id.video_pal_name);
            timeView = (TextView) itemView.findViewById(R.id.video_pal_time);
            scoreView = (TextView) itemView.findViewById(R.id.video_pal_score);
        }

        void bind(ScoreItem item, int msgType) {
            Context context = itemView.getContext();
            UserBase user = item.getUser();
            Image image = user == null ? null : user.getImage();
            String url = null;
            if (image != null) {
                // Uses the thumbnail first and the full image when the thumbnail is empty. With no
                // image the url stays null and showImage keeps the default photo.
                url = StringUtils.isEmpty(image.getThumbnailUrl()) ? image.getImageUrl() : image.getThumbnailUrl();
            }
            showImage(photoView, url);
            // A missing user shows an empty name instead of null text.
            nameView.setText(user == null ? "" : user.getNickName());
            timeView.setText(item.getTime());
            // Example: msgType 0 with score 5 puts 5 into the rose format string, while msgType 1
            // with the same score uses the charm format.
            scoreView.setText(context.getString(msgType == 0 ? R.string.video_pal_rose_format
                    : R.string.video_pal_charm_format, item.getScore()));
        }
    }
}
