/*
 * Renders a list of retrospect records inside a RecyclerView, each made of a question, a stack of
 * answer options and a thread of follow-up messages. onBindViewHolder rebuilds the answer and
 * message containers for every bind. It does this through createAnswerView and
 * createAdditionMsgView, which inflate child views and pass them to per-type bind methods. Voice
 * rows share adapter-wide playback state (the tapped label, one AnimationDrawable and an idle
 * icon), which click handlers toggle and the listener callbacks reset. setData must supply the
 * list before the RecyclerView asks for the count.
 */
package com.app.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.YYApplication;
import com.app.R;
import com.app.util.AppUtils;
import com.app.model.AdditionMsg;
import com.app.model.Image;
import com.app.model.LoversAnswer;
import com.app.model.RetrospectMsg;
import com.app.model.UserBase;
import com.app.ui.activity.MessageContentActivity;
import com.app.ui.adapter.viewholder.BaseViewHolder;
import com.app.widget.SmileyParser;
import com.app.util.prefs.AppPrefs;
import com.yy.listener.ResponseListener;
import com.yy.util.text.StringUtils;
import com.yy.util.image.ImageOptions;

import java.util.ArrayList;

/**
 * 消息回放的适配器
 */
public class PlayBackAdapter extends BaseRecyclerAdapter implements
		ResponseListener {

	/**
	 * Message type codes compared with AdditionMsg.getMsgType(); only voice and image have their
	 * own switch cases, so type 1 and any other value fall into the text default.
	 */
	private final int MSG_TYPE_TEXT = 1; // 文字类型的消息
	private final int MSG_TYPE_VOICE = 2; // 语音类型的消息
	private final int MSG_TYPE_IMAGE = 3; // 图片类型的消息
	private ArrayList<RetrospectMsg> listRetrospectMsg;
	private MessageContentActivity mActivity;
	/**
	 * Label of the voice row tapped last; onCompletion puts the idle icon back on this view.
	 */
	private TextView currentPlayAnimView; // 当前执行播放动画的视图
	/**
	 * Single adapter-wide animation: each voice bind replaces it with a freshly loaded drawable,
	 * and click handlers read this field when tapped, not when bound.
	 */
	private AnimationDrawable animDrawable; // 动画
	/**
	 * Idle speaker icon shown on voice labels when nothing plays; loaded once per adapter and
	 * shared by every voice row.
	 */
	private final Drawable defaultDrawable = YYApplication.getInstance()
			.getResources()
			.getDrawable(R.drawable.receive_voice_icon_3);
	
	private final SmileyParser mSmileyParser;

	/**
	 * Registers this adapter with the activity through setPlaySoundListener; the listener methods
	 * below stop playback through the same activity.
	 */
	public PlayBackAdapter(MessageContentActivity mActivity) {
		super();
		mSmileyParser = SmileyParser.getInstance(YYApplication.getInstance());
		this.mActivity = mActivity;
		this.mActivity.setPlaySoundListener(this);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View itemView;
		// Inflated against the parent with attachToRoot false, so the row gets the parent's layout
		// params while RecyclerView attaches it itself.
		itemView = LayoutInflater.from(YYApplication.getInstance()).inflate(
				R.layout.play_back_item_layout, parent, false);
		return new PlayBackViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		if (holder instanceof PlayBackViewHolder) {
			// position indexes straight into the list; a null entry leaves the recycled holder
			// showing what it last bound.
			RetrospectMsg retrospectMsg = listRetrospectMsg
					.get(position);
			if (retrospectMsg != null) {
				PlayBackViewHolder playBackViewHolder = (PlayBackViewHolder) holder;
				String question = retrospectMsg.getQuestion();
				if (!StringUtils.isEmpty(question)) {
					// Question text is parsed as HTML, so its markup renders as styled text; an
					// empty or null question hides the view.
					playBackViewHolder.questionView.setText(Html
							.fromHtml(question));
					playBackViewHolder.questionView.setVisibility(View.VISIBLE);
				} else {
					playBackViewHolder.questionView.setVisibility(View.GONE);
				}
				ArrayList<LoversAnswer> listAnswer = retrospectMsg
						.getAnswerList();
				if (listAnswer != null && listAnswer.size() > 0) {
					String boyAnswerId = retrospectMsg.getBoyAnswerId();
					String girlAnswerId = retrospectMsg.getGirlAnswerId();
					int itemCount = listAnswer.size();
					// Cleared before refilling because the holder is recycled; when the answer
					// list is null or empty the old children are not removed, only hidden with the
					// container.
					playBackViewHolder.listAnswerView.removeAllViews();
					for (int i = 0; i < itemCount; i++) {
						LoversAnswer loversAnswer = listAnswer.get(i);
						// Index i only drives spacing: every answer after the first gets a top
						// margin.
						View answerView = createAnswerView(loversAnswer, i,
								boyAnswerId, girlAnswerId,
								retrospectMsg.getBoyUser(),
								retrospectMsg.getGirlUser());
						if (answerView != null) {
							playBackViewHolder.listAnswerView
									.addView(answerView);
						}
					}
					// createAnswerView returns null for null entries, so a list holding only nulls
					// ends with no children and is hidden.
					if (playBackViewHolder.listAnswerView.getChildCount() > 0) {
						playBackViewHolder.listAnswerView
								.setVisibility(View.VISIBLE);
					} else {
						playBackViewHolder.listAnswerView.setVisibility(View.GONE);
					}
				} else {
					playBackViewHolder.listAnswerView.setVisibility(View.GONE);
				}
				ArrayList<AdditionMsg> listAdditionMsg = retrospectMsg
						.getAdditionMsgList();
				if (listAdditionMsg != null && listAdditionMsg.size() > 0) {
					// Same recycling rule as the answer container: children are cleared only when
					// there are messages to add.
					playBackViewHolder.listMsgView.removeAllViews();
					int itemCount = listAdditionMsg.size();
					for (int i = 0; i < itemCount; i++) {
						AdditionMsg additionMsg = listAdditionMsg.get(i);
						View additionMsgView = createAdditionMsgView(additionMsg, i);
						if (additionMsgView != null) {
							playBackViewHolder.listMsgView
									.addView(additionMsgView);
						}
					}
					if (playBackViewHolder.listMsgView.getChildCount() > 0) {
						playBackViewHolder.listMsgView.setVisibility(View.VISIBLE);
					} else {
						playBackViewHolder.listMsgView.setVisibility(View.GONE);
					}
				} else {
					playBackViewHolder.listMsgView.setVisibility(View.GONE);
				}
				// The divider under the last row is INVISIBLE rather than GONE, so it keeps its
				// space; with 3 items, position 2 hides it and positions 0 and 1 show it.
				if (getItemCount() > 0) {
					if (position == getItemCount() - 1) {
						playBackViewHolder.lineView.setVisibility(View.INVISIBLE);
					} else {
						playBackViewHolder.lineView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		// The list field starts null, so this throws until setData has supplied a list.
		return listRetrospectMsg.size();
	}

	/**
	 * Stores the reference without notifying; the caller has to call a notify method for the
	 * RecyclerView to redraw.
	 */
	public void setData(ArrayList<RetrospectMsg> listRetrospectMsg) {
		this.listRetrospectMsg = listRetrospectMsg;
	}

	/**
	 * Looks up the four child views once per inflated row, so rebinding skips findViewById.
	 */
	class PlayBackViewHolder extends BaseViewHolder {
		public TextView questionView;
		public LinearLayout listAnswerView;
		public LinearLayout listMsgView;
		public View lineView;

		public PlayBackViewHolder(View itemView) {
			super(itemView);
			questionView = (TextView) itemView
					.findViewById(R.id.id_question);
			listAnswerView = (LinearLayout) itemView
					.findViewById(R.id.id_list_answer);
			listMsgView = (LinearLayout) itemView
					.findViewById(R.id.id_list_msg);
			lineView = itemView.findViewById(R.id.id_line);
		}
	}

	/**
	 * 创建回答框
	 * 
	 * @param loversAnswer
	 * @param position
	 * @return
	 */
	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	private View createAnswerView(LoversAnswer loversAnswer, int position,
			String boyAnswerId, String girlAnswerId, UserBase boyUser,
			UserBase girlUser) {
		// Builds one answer option row; its background colour and which side's avatar shows depend
		// on which partner chose this answer. Three backgrounds are loaded per call and at most
		// one is applied.
		View view = null;
		final RelativeLayout answerBg;
		Drawable boyAnswerBg = YYApplication
				.getInstance()
				.getResources()
				.getDrawable(R.drawable.answer_53ccce_item_bg);
		Drawable girlAnswerBg = YYApplication
				.getInstance()
				.getResources()
				.getDrawable(R.drawable.answer_fa8b8b_item_bg);
		Drawable sameAnswerBg = YYApplication
				.getInstance()
				.getResources()
				.getDrawable(R.drawable.answer_ffe2af_item_bg);
		// boyUser and girlUser are dereferenced before the null check on loversAnswer, so both
		// must be non-null.
		Image boyPhoto = boyUser.getImage();
		Image girlPhoto = girlUser.getImage();
		if (loversAnswer != null) {
			String answer = loversAnswer.getAnswer();
			view = LayoutInflater.from(YYApplication.getInstance()).inflate(
					R.layout.play_back_answer_item, null);
			LinearLayout.LayoutParams layoutParams;
			layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			answerBg = (RelativeLayout) view;
			// Rows are at least 48dp tall, and every answer after the first gets a 20dp gap above
			// it.
			answerBg.setMinimumHeight(AppUtils.dpToPx(48.0F));
			if (position > 0) {
				layoutParams.topMargin = AppUtils.dpToPx(20.0F);
			}
			view.setLayoutParams(layoutParams);
			final TextView answerTextView = (TextView) view
					.findViewById(R.id.id_answer_text);
			if (!StringUtils.isEmpty(answer)) {
				answerTextView.setText(answer);
			}
			ImageView src_photo_right = (ImageView) view
					.findViewById(R.id.id_answer_photo_right);
			View src_photo_right_bg = view
					.findViewById(R.id.id_answer_photo_right_bg);
			ImageView src_photo_left = (ImageView) view
					.findViewById(R.id.id_answer_photo_left);
			View src_photo_left_bg = view
					.findViewById(R.id.id_answer_photo_left_bg);
			// Tinted backgrounds and photos are set only when both partners' answer ids are
			// present; otherwise the row keeps its layout's defaults.
			if (!StringUtils.isEmpty(boyAnswerId)
					&& !StringUtils.isEmpty(girlAnswerId)) {
				// Shared choice: both ids equal each other and this option, so both avatars show.
				// If both picked some other option, this row matches neither branch below and
				// stays plain; e.g. boy "2", girl "2", this option "3" gives no highlight.
				if (boyAnswerId.equals(girlAnswerId) && boyAnswerId.equals(loversAnswer.getAnswerId())) {// 双方相同的观点
					answerBg.setBackgroundDrawable(sameAnswerBg);
					// A stored gender of 0 puts the boy on the right and the girl on the left; any
					// other value swaps them.
					if (AppPrefs.getInstance().getGender() == 0) {
						setPhotoView(src_photo_right, boyPhoto);
						setPhotoView(src_photo_left, girlPhoto);
					} else {
						setPhotoView(src_photo_right, girlPhoto);
						setPhotoView(src_photo_left, boyPhoto);
					}
					src_photo_right_bg.setVisibility(View.VISIBLE);
					src_photo_left_bg.setVisibility(View.VISIBLE);
				} else {// 双方观点不同
					if (boyAnswerId.equals(loversAnswer.getAnswerId())) {// 男生的观点
						answerBg.setBackgroundDrawable(boyAnswerBg);
						// The boy's avatar goes right when the stored gender is 0 and left
						// otherwise; the other side's frame is INVISIBLE, so it keeps its space.
						if (AppPrefs.getInstance().getGender() == 0) {
							setPhotoView(src_photo_right, boyPhoto);
							src_photo_right_bg.setVisibility(View.VISIBLE);
							src_photo_left_bg.setVisibility(View.INVISIBLE);
						} else {
							setPhotoView(src_photo_left, boyPhoto);
							src_photo_left_bg.setVisibility(View.VISIBLE);
							src_photo_right_bg.setVisibility(View.INVISIBLE);
						}
					} else if (girlAnswerId.equals(loversAnswer.getAnswerId())) {// 女生的观点
						answerBg.setBackgroundDrawable(girlAnswerBg);
						// Mirrors the boy case, with gender 1 choosing the right side; a stored
						// value other than 0 or 1 therefore puts either partner's avatar on the
						// left.
						if (AppPrefs.getInstance().getGender() == 1) {
							setPhotoView(src_photo_right, girlPhoto);
							src_photo_right_bg.setVisibility(View.VISIBLE);
							src_photo_left_bg.setVisibility(View.INVISIBLE);
						} else {
							setPhotoView(src_photo_left, girlPhoto);
							src_photo_left_bg.setVisibility(View.VISIBLE);
							src_photo_right_bg.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
			// Posted so it runs after layout, when the row has a real height. A corner radius
			// equal to the full height rounds both ends completely; e.g. a 144px row gets radius
			// 144 and draws as a pill. A height of 0 leaves the corners as they are.
			answerTextView.post(new Runnable() {
				@Override
				public void run() {
					int height = answerBg.getHeight();
					GradientDrawable drawable = (GradientDrawable) answerBg
							.getBackground();
					if (drawable != null) {
						if (height > 0) {
							drawable.setCornerRadius(height);
							answerBg.setBackgroundDrawable(drawable);
						}
					}
				}
			});
		}
		return view;
	}
	
	/**
	 * 设置头像
	 * 
	 * @param iv
	 * @param photo
	 */
	private void setPhotoView(ImageView iv, Image photo) {
		// Loads the URL into iv through the app's image loader, passing the view's current
		// measured size; a null photo, null view or empty URL leaves the view unchanged.
		if (photo != null && iv != null) {
			final String resPath = photo.getImageUrl();
			if (!StringUtils.isEmpty(resPath)) {
				YYApplication
						.getInstance()
						.getImageLoader()
						.loadImage(resPath,
								ImageOptions.build(iv),
								iv.getMeasuredWidth(),
								iv.getMeasuredHeight(), true);
			}
		}
	}

	// 判断是否当前用户
	private boolean isCurrentUser(UserBase user) {
		// A null user is never the current user, so messages without a user take the left-hand
		// layouts.
		return user != null
				&& AppPrefs.getInstance().getUserId().equals(user.getId());
	}

	/**
	 * 创建回答框
	 * 
	 * @param additionMsg
	 * @param position
	 * @return
	 */
	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	private View createAdditionMsgView(AdditionMsg additionMsg, int position) {
		// Picks a layout by message type and sender (own messages use the right-hand layouts,
		// others the left), records the child views in a throwaway holder, then fills them through
		// the matching bind method. Only a null message returns null.
		View additionMsgView = null;
		if (additionMsg != null) {
			int type = additionMsg.getMsgType();
			LayoutInflater layoutInflater = LayoutInflater.from(YYApplication
					.getInstance());
			// Fresh holder per message; fields a type does not use stay null, e.g. timeView is set
			// only for voice and imageMsg only for image.
			ViewHolder viewHolder = new ViewHolder();
			switch (type) {
			case MSG_TYPE_VOICE:// 语音消息
				if (isCurrentUser(additionMsg.getUser())) {// 用户本身
					additionMsgView = layoutInflater
							.inflate(
									R.layout.addition_voice_msg_right_item_layout,
									null);
				} else {
					additionMsgView = layoutInflater
							.inflate(
									R.layout.addition_voice_msg_left_item_layout,
									null);
				}
				// 语音消息的控件
				viewHolder.photoView = (ImageView) additionMsgView
						.findViewById(R.id.id_voice_msg_photo);
				viewHolder.textView = (TextView) additionMsgView
						.findViewById(R.id.id_voice_msg);
				viewHolder.timeView = (TextView) additionMsgView
						.findViewById(R.id.id_voice_time);
				break;
			case MSG_TYPE_IMAGE:// 图片消息
				if (isCurrentUser(additionMsg.getUser())) {// 用户本身
					additionMsgView = layoutInflater
							.inflate(
									R.layout.addition_image_msg_right_item_layout,
									null);
				} else {
					additionMsgView = layoutInflater
							.inflate(
									R.layout.addition_image_msg_left_item_layout,
									null);
				}
				// 图片消息的控件
				viewHolder.photoView = (ImageView) additionMsgView
						.findViewById(R.id.id_image_msg_photo);
				viewHolder.imageMsg = (ImageView) additionMsgView
						.findViewById(R.id.id_image_msg);
				break;
			default:// 文字消息
				if (isCurrentUser(additionMsg.getUser())) {// 用户本身
					additionMsgView = layoutInflater
							.inflate(
									R.layout.addition_text_msg_right_item_layout,
									null);
				} else {
					additionMsgView = layoutInflater
							.inflate(
									R.layout.addition_text_msg_left_item_layout,
									null);
				}
				// 文字消息的控件
				viewHolder.photoView = (ImageView) additionMsgView
						.findViewById(R.id.id_text_msg_photo);
				viewHolder.textView = (TextView) additionMsgView
						.findViewById(R.id.id_text_msg);
				break;
			}
			LinearLayout.LayoutParams layoutParams;
			layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Every message, the first included, gets a 20dp top margin, unlike answers.
			layoutParams.topMargin = AppUtils.dpToPx(20.0F);
			additionMsgView.setLayoutParams(layoutParams);
			// Repeats the type switch so each bind method receives the holder fields it needs
			// already filled.
			switch (type) {
			case MSG_TYPE_VOICE:// 语音消息
				bindVoiceMsgData(additionMsg, viewHolder, position);
				break;
			case MSG_TYPE_IMAGE:// 图片消息
				bindImageMsgData(additionMsg, viewHolder);
				break;
			default:// 文字消息
				bindTextMsgData(additionMsg, viewHolder);
				break;
			}
		}
		return additionMsgView;
	}

	/**
	 * 绑定图片消息子项数据
	 * 
	 * @param additionMsg
	 * @param viewHolder
	 */
	private void bindImageMsgData(AdditionMsg additionMsg,
			final ViewHolder viewHolder) {
		// 消息图片
		String msgUrl = additionMsg.getMsgUrl();
		// An empty URL skips the picture load; the avatar below is still set.
		if (!StringUtils.isEmpty(msgUrl)) {
			YYApplication
					.getInstance()
					.getImageLoader()
					.loadImage(msgUrl,
							ImageOptions.build(viewHolder.imageMsg, null, null),
									viewHolder.imageMsg.getMeasuredWidth(),
									viewHolder.imageMsg.getMeasuredHeight(), true, 10.0F);
		}
		// 用户头像
		UserBase user = additionMsg.getUser();
		// A user with no image ends up with no avatar load, since setUserPhoto skips empty URLs.
		if (user != null) {
			Image photo = user.getImage();
			String photoUrl = "";
			if (photo != null) {
				photoUrl = photo.getImageUrl();
			}
			setUserPhoto(photoUrl, viewHolder.photoView);
		}
	}

	/**
	 * 绑定语音消息子项数据
	 * 
	 * @param additionMsg
	 * @param viewHolder
	 */
	private void bindVoiceMsgData(AdditionMsg additionMsg,
			ViewHolder viewHolder, int position) {
		// Captured by the click handler, so each row plays its own URL.
		final String voiceUrl = additionMsg.getMsgUrl();
		final int voiceTime = additionMsg.getVoiceTime();
		// 获取图片资源
		animDrawable = (AnimationDrawable) YYApplication
				.getInstance()
				.getResources()
				.getDrawable(
						R.drawable.message_play_voice_anim_list);
		viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(
				defaultDrawable, null, null, null);
		// Stores the message's index within its record under tag_position.
		viewHolder.textView.setTag(R.id.tag_position, position);
		viewHolder.textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping toggles. If the shared animation is running, playback and animation stop
				// and this view gets the idle icon; otherwise this view shows the animation and
				// the activity plays voiceUrl. Tapping a second row while one plays therefore
				// stops playback instead of switching to it.
				currentPlayAnimView = (TextView) v;
				if (animDrawable.isRunning()) {
					mActivity.stop();
					animDrawable.stop();
					currentPlayAnimView.setCompoundDrawablesWithIntrinsicBounds(
							defaultDrawable, null, null, null);
				} else {
					currentPlayAnimView.setCompoundDrawablesWithIntrinsicBounds(
							animDrawable, null, null, null);
					// 开始播放动画
					animDrawable.start();
					mActivity.play(voiceUrl);
				}
			}
		});
		// 设置语音时长
		viewHolder.timeView.setText(new StringBuffer()
				.append(String.valueOf(voiceTime)).append("''"));
		// 用户头像
		UserBase user = additionMsg.getUser();
		if (user != null) {
			Image photo = user.getImage();
			String photoUrl = "";
			if (photo != null) {
				photoUrl = photo.getImageUrl();
			}
			setUserPhoto(photoUrl, viewHolder.photoView);
		}
	}

	/**
	 * 绑定文字消息子项数据
	 * 
	 * @param additionMsg
	 * @param viewHolder
	 */
	private void bindTextMsgData(AdditionMsg additionMsg, ViewHolder viewHolder) {
		// 设置消息
		String msgText = additionMsg.getMsgText();
		if (!StringUtils.isEmpty(msgText)) {
			// HTML is parsed first and the smiley parser then turns the result into text with
			// emoticons; empty text leaves what the inflated layout shows.
			viewHolder.textView.setText(mSmileyParser.parse(Html
					.fromHtml(msgText)));
		}
		// 用户头像
		UserBase user = additionMsg.getUser();
		if (user != null) {
			Image photo = user.getImage();
			String photoUrl = "";
			if (photo != null) {
				photoUrl = photo.getImageUrl();
			}
			setUserPhoto(photoUrl, viewHolder.photoView);
		}
	}
	
	/**
	 * 设置用户头像
	 * 
	 * @param photoUrl
	 * @param photoView
	 */
	private void setUserPhoto(String photoUrl, ImageView photoView) {
		// Shared avatar loader for all three message types; skips empty URLs and missing views.
		if (!StringUtils.isEmpty(photoUrl) && photoView != null) {
			YYApplication.getInstance().getImageLoader()
					.loadImage(photoUrl, ImageOptions.build(photoView, null, null),
							photoView.getMeasuredWidth(), photoView.getMeasuredHeight(), true);
		}
	}
	/**
	 * 音乐播放完成
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Resets the shared playback state: stops the activity's player and the animation and puts
		// the idle icon back on the last tapped label. Each step is null-checked, so it also works
		// before any voice has been tapped and with a null player, as rebackDefaultStatus calls
		// it.
		if (mActivity != null) {
			mActivity.stop();
		}
		if (animDrawable != null) {
			animDrawable.stop();
		}
		if (currentPlayAnimView != null) {
			currentPlayAnimView.setCompoundDrawablesWithIntrinsicBounds(
					defaultDrawable, null, null, null);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Stops and releases the activity's player, and returning false reports the error as not
		// handled; the animation and icon are not reset here.
		if (mActivity != null) {
			mActivity.stop();
			mActivity.release();
		}
		return false;
	}

	/**
	 * Listener methods with no behaviour.
	 */
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	/**
	 * Stops playback, the animation and the last tapped row's icon, as a completed voice does.
	 */
	@Override
	public void rebackDefaultStatus() {
		onCompletion(null);
	}
	
	/**
	 * Plain holder for one message's child views, filled in createAdditionMsgView.
	 */
	private class ViewHolder {
		ImageView photoView;
		TextView textView;
		TextView timeView;
		ImageView imageMsg;
	}
}
