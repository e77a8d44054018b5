/*
 * Feeds the chat screen's list. It keeps an ordered list of Message objects, turns each message's
 * msgType into a row layout, and fills that layout through a ViewHolder kept in the row's tag.
 * Most bind methods share one time-separator rule: each row stores a previousTime on its message,
 * and the next row reads it. Locally sent messages are tracked by list index so that send results
 * and server echoes can find them, and loadMore shifts those indices. Countdown views for call
 * invitations and withdrawn messages are kept by position and stopped by clearData, and as a
 * ChangeInfoListener the adapter receives the results of the network requests it starts.
 */
package com.app.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.app.R;
import com.app.YYApplication;
import com.app.net.RequestManager;
import com.app.cache.ImagePool;
import com.app.message.MessageStore;
import com.app.event.GetLoversDataEvent;
import com.app.util.AppUtils;
import com.app.util.BitmapProcessor;
import com.app.util.ByteLoader;
import de.greenrobot.event.EventBus;
import com.app.util.MsgViewFactory;
import com.app.util.prefs.AppPrefs;
import com.app.model.Area;
import com.app.model.Image;
import com.app.model.Message;
import com.app.model.NewVipCfg;
import com.app.model.NewVipInfo;
import com.app.model.PayUrlCfg;
import com.app.model.RetrospectMsg;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.request.CheckUserOnlineRequest;
import com.app.model.request.GetLoversPlaybackRequest;
import com.app.model.request.UploadImgRequest;
import com.app.model.response.CheckUserOnlineResponse;
import com.app.model.response.GetConfigInfoResponse;
import com.app.model.response.GetLoversPlaybackResponse;
import com.app.model.response.GetServiceTypeResponse;
import com.app.model.response.RefuseVideoStateResponse;
import com.app.model.response.UploadImgResponse;
import com.app.ui.activity.CompleteInfoActivity;
import com.app.ui.activity.IdentityAuthActivity;
import com.app.ui.activity.ImagePreviewActivity;
import com.app.ui.activity.IntegrityAuthActivity;
import com.app.ui.activity.MessageContentActivity;
import com.app.ui.activity.OppositeSpaceActivity;
import com.app.ui.activity.PhoneAuthActivity;
import com.app.ui.activity.ShamLoversActivity;
import com.app.ui.activity.VideoActivity;
import com.app.ui.fragment.MessageContenFragment;
import com.app.widget.MyListView;
import com.app.widget.ShowTiemTextView;
import com.app.widget.SlantedTextView;
import com.app.widget.SmileyParser;
import com.app.widget.dialog.CustomDialog;
import com.app.widget.dialog.CustomDialog2;
import com.app.widget.viewflow.GifView;
import com.wbtech.ums.UmsAgent;
import com.yy.util.Logger;
import com.yy.util.date.DateUtils;
import com.yy.util.file.FileNameUtils;
import com.yy.util.net.ChangeInfoListener;
import com.yy.util.text.StringUtils;
import com.yy.util.image.BitmapUtils;
import com.yy.util.image.ImageOptions;
import com.yy.widget.InsertPictureDialog;
import com.yy.widget.LoadingDialog;
import com.yy.widget.RecyclingImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests sent from this class pass the adapter itself as listener. Their start, success and
 * failure therefore arrive in the ChangeInfoListener methods at the end of the class, which branch
 * on the API name.
 */
public class MessageChatAdapter extends BaseAdapter implements ChangeInfoListener {

	// 消息列表
	private ArrayList<Message> listMessage = new ArrayList<Message>();
	// 当前点击播放动画
	private TextView currentPlayAnimView;
	private TextView currentRightPlayAnimView;
	/**
	 * Host activity. Besides resources and inflation it supplies the loading and image dialogs,
	 * the call-invitation entry points, and the fragment manager used to find the chat fragment in
	 * R.id.fragment_container.
	 */
	private MessageContentActivity context;

	// 播放语音时，传递位置参数
	private int currentPlayVoicePosition = -1;
	// 本地发送的指针集合
	private ArrayList<Integer> locSendMessageIndexs = new ArrayList<Integer>();
	// 当前播放动画资源
	private AnimationDrawable currentAnimDrawable;
	// 收到的消息
	private UserBase comMember = null;
	// 发出的消息
	private UserBase toMember = null;
	// 资源图片宽
	private int imageWidht = 0;
	// 资源图片高
	private int imageHeight = 0;
	// 资源图片
	private Bitmap defaultBitmap = null;

	/**
	 * Obtained once in the constructor. Every text bind passes the Html.fromHtml output through
	 * addSmileys before setting it on the view.
	 */
	private SmileyParser mSmileyParser;

	/**
	 * Holds 8dp converted to pixels for the current display, computed in the constructor.
	 */
	private int left;

	/**
	 * Codes compared against Message.getMsgType(). getItemViewType returns the same code, so each
	 * constant also names a row layout. The values are not contiguous, and the adapter also uses
	 * the unnamed codes -3, -4 and -5 for its own synthetic rows.
	 */
	public interface IMsgViewType {

		// 消息类型
		int IMVT_COM_MSG = 1;
		// 语言消息
		int IMVT_COM_VOICE_MSG = 2;
		// 我发出的消息类型
		int IMVT_TO_MSG = 3;

		/**
		 * Outgoing voice message, drawn with the right-hand voice layout, send progress and the
		 * retry icon.
		 */
		int IMVT_TO_VOICE_MSG = 4;

		// 提问消息
		int IMVT_TO_HELP_QUESTION_MSG = 9;

		// 回答消息
		int IMVT_TO_HELP_ANSWER_MSG = 10;

		// 图片消息
		int IMVT_COM_IMAGE_MSG = 18;

		// 视频消息
		int IMVT_COM_VIDEO_MSG = 30;

		// 收管家消息
		int IMVT_COM_BUTLER_TEXT = 31;

		/**
		 * GIF image message. Its bytes are decoded as an android.graphics.Movie and played in a
		 * GifView behind a mask.
		 */
		int IMVT_COM_IMAGE_GIF = 32;

		// 收到礼物消息
		int IMVT_COM_GIFT_TEXT = 27;

		// 收到红包提示
		int IMVT_COM_RED_TIP = 49;

		/**
		 * Call-related codes. 41 and 44 share the video invitation layout and 43 uses the voice
		 * invitation layout. 42, 45, 46 and 47 render as text rows whose icon starts a new call.
		 */
		int IMVT_COM_VIDEO_INVITATION = 41;
		int IMVT_TO_VIDEO_OVER = 42;
		int IMVT_COM_VOICE_INVITATION = 43;
		int IMVT_COM_RETURN_VOICE_INVITATION = 44;

		int IMVT_COM_VIDEO_OVER = 45;
		int IMVT_TO_VOICE_OVER = 46;
		int IMVT_COM_VOICE_OVER = 47;

		/**
		 * Hang-up notice. Its code is negative like the synthetic rows, and it has its own
		 * left-hand layout and binder.
		 */
		int IMVT_COM_HANGUP_MSG = -2;

		/**
		 * The codes from 51 up each get a dedicated layout in getView, except 53 and 54, which
		 * reuse the left text layout.
		 */
		int IMVT_COM_ONLINE_WAIT = 51;
		int IMVT_COM_ADD_FRIEND = 52;
		int IMVT_COM_ADD_FRIEND_SUBJOIN = 53;
		int IMVT_COM_WX_QQ = 54;
		int IMVT_COM_WITHDRAW = 57;
		int IMVT_COM_IMG_TXT_WITHDRAW = 58;
		int IMVT_COM_RED_PACKAGER = 59;
		int IMVT_LOVERS_PLAY_BACK = 61;
		int IMVT_SYS_INVITE_GAME = 62;
		int IMVT_TO_SEND_GIFT = 63;
		int IMVT_COM_SEND_GIFT = 64;
		int IMVT_SYS_PASS_BY = 65;
	}

	/**
	 * One more than the largest code, 65. Returned from getViewTypeCount, it covers every
	 * non-negative code in IMsgViewType.
	 */
	private static final int ITEMCOUNT = 66;

	/**
	 * Appends rather than replaces, and does not call notifyDataSetChanged, so the caller must. A
	 * null or empty list is ignored. Otherwise the whole accumulated list is scanned for a
	 * distance marker.
	 */
	public void setData(List<Message> list) {
		if (listMessage == null) {
			listMessage = new ArrayList<Message>();
		}

		if (list != null && list.size() > 0) {
			listMessage.addAll(list);
			showDistance(listMessage);
		}
	}

	/**
	 * Adds a synthetic row with type -4 at the end. getView hands this row's content to
	 * MsgViewFactory.createView instead of inflating a layout. Nothing happens while the list
	 * field is null.
	 */
	public void addWriteCardDescMessage(String desc){
		if(listMessage != null){
			Message message = new Message();
			message.setMsgType(-4);
			message.setContent(desc);
			listMessage.add(message);
			notifyDataSetChanged();
		}
	}

	/**
	 * Scans from the end, so the most recently added -4 row is the one removed. At most one row
	 * goes per call, and the adapter is notified only when one was found.
	 */
	public void removeWriteCardDescMessage(){
		if(listMessage != null){
			for (int i = listMessage.size()-1;i >= 0; i--) {
				Message message = listMessage.get(i);
				if(message != null){
					if(message.getMsgType() == -4){
						listMessage.remove(i);
						notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	/**
	 * Finds the first message carrying a non-empty distance and appends one type -3 row holding
	 * that distance to the end of the same list. The break stops the loop right after the add, so
	 * the new row is never examined in this pass. Because setData passes the whole accumulated
	 * list, each setData call that finds a distance appends one more such row.
	 */
	private void showDistance(final List<Message> list){
		for (int i = 0; i < list.size(); i++) {
			Message message = list.get(i);
			if(message != null){
				if(!TextUtils.isEmpty(message.getDistance())){
					Message dis = new Message();
					dis.setMsgType(-3);
					dis.setDistance(message.getDistance());
					list.add(dis);
					break;
				}
			}
		}
	}

	/**
	 * Returns the live list, not a copy. Changes made through it reach the adapter without any
	 * notification.
	 */
	public ArrayList<Message> getData() {
		return listMessage;
	}

	/**
	 * 加载更多
	 */
	public void loadMore(List<Message> list) {
		// Older messages go in front. The current rows are copied aside, and the list is rebuilt
		// as the new page followed by them. Each tracked local-send index then moves by the page
		// size. Example: with 10 rows and a local send at index 8, loading 5 older messages makes
		// it index 13. No notification is sent, and a null page is ignored.
		if (list != null) {
			ArrayList<Message> cloneList = new ArrayList<Message>();
			cloneList.addAll(listMessage);
			listMessage.clear();
			listMessage.addAll(list);
			listMessage.addAll(cloneList);
			// 本地发出的消息跟着后移
			for (int i = 0; i < locSendMessageIndexs.size(); i++) {
				locSendMessageIndexs.set(i, locSendMessageIndexs.get(i) + list.size());
			}
		}
	}

	/**
	 * contains relies on Message.equals to skip a message already in the list. The new row's
	 * index, size minus one, is recorded so that setSendMsgType and clearLocSendMessage can find
	 * it later.
	 */
	public void sendMsg(Message msg) {
		if (!listMessage.contains(msg)) {
			listMessage.add(msg);
			locSendMessageIndexs.add(listMessage.size() - 1);
			notifyDataSetChanged();
		}
	}

	/**
	 * 设置发出的消息状态
	 */
	public void setSendMsgType(int sendType) {
		// Walks the tracked indices in the order they were added and updates only the first
		// message still in send state 1, the state getView draws with a progress bar. Results are
		// therefore applied in send order. Indices past the end of the list are skipped. Only the
		// failure state 3 is written to MessageStore; other states change just the in-memory
		// message.
		if (locSendMessageIndexs != null && listMessage.size() > 0) {
			int size = locSendMessageIndexs.size();

			for (int i = 0; i < size; i++) {
				int index = locSendMessageIndexs.get(i);

				if (Logger.DEBUG) {
					Logger.verbose("本地添加的数据所在index " + index);
				}

				if (index >= listMessage.size()) {
					continue;
				}

				Message message = listMessage.get(index);

				if (message.getSendType() == 1) {

					message.setSendType(sendType);

					if (sendType == 3) {
						MessageStore.getInstance().updateSendType(
								message.getId(), sendType);
					}

					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * 清除发出的消息标记位
	 */
	public synchronized void clearLocSendMessage(ArrayList<Message> newMessage) {
		// Called with messages that arrived from the server. A tracked local row is removed when
		// its isLocationText() is true and its content equals an incoming message's content. Null
		// or empty input returns at once, and no notification is sent.
		if (newMessage == null || newMessage.size() == 0) {
			return;
		}

		if (locSendMessageIndexs != null && locSendMessageIndexs.size() > 0
				&& listMessage.size() > 0) {

			synchronized (locSendMessageIndexs) {
				List<Integer> list = new ArrayList<Integer>();

				// The enhanced for loop stays valid because its body only calls set on
				// locSendMessageIndexs, which changes values but not structure. Removal waits
				// until after the loop, so later iterations read the already shifted indices.
				for (Integer index : locSendMessageIndexs) {
					synchronized (listMessage) {
						if (index >= 0 && index < listMessage.size()) {
							Message message = listMessage.get(index);

							if (!message.isLocationText()) {
								continue;
							}

							for (Message item : newMessage) {
								if (item == null) {
									continue;
								}

								if (Logger.DEBUG) {
									Logger.verbose("clearLocSendMessage index "
											+ index + ", message content--> "
											+ message.getContent()
											+ ", new message content--> "
											+ item.getContent());
								}

								// Content equality is the only match rule. Two local rows with the
								// same text can each be removed by one incoming message, because
								// the inner break ends only the search for the current local row.
								if (message.getContent()
										.equals(item.getContent())) {
									// Removing by object shifts every later row down by one. The
									// stored indices are rewritten right after for that reason.
									listMessage.remove(message);
									// 这一条的索引去掉（记成 -1），后面的前移一位
									for (int i = 0; i < locSendMessageIndexs.size(); i++) {
										int stored = locSendMessageIndexs.get(i);
										locSendMessageIndexs.set(i, stored == index ? -1 : stored > index ? stored - 1 : stored);
									}
									// Only the value -1 is collected. removeAll then drops every
									// -1 in the tracked list at once, however many matches
									// occurred.
									list.add(-1);
									break;
								}
							}
						}
					}

				}

				locSendMessageIndexs.removeAll(list);
			}

			if (Logger.DEBUG) {
				Logger.verbose("clearLocSendMessage locSendMessageIndexs size "
						+ locSendMessageIndexs.size());
			}

		}
	}

	@Override
	public int getCount() {
		return listMessage != null ? listMessage.size() : 0;
	}

	@Override
	public Message getItem(int position) {
		// Returns null past the end instead of throwing. getView never reaches this with such a
		// position, because getItemViewType has already returned -1 for it.
		return listMessage != null && position < listMessage.size() ? listMessage
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id changes whenever loadMore, removals or synthetic rows
		// shift the list.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Out-of-range positions and null messages give -1, which getView answers by returning the
		// recycled view unchanged. Each known code, including the synthetic -3, -4 and -5 and the
		// hang-up code -2, maps to itself.
		if (position < listMessage.size()) {
			Message message = listMessage.get(position);
			if (message != null) {
				int type = message.getMsgType();
				if (Logger.DEBUG) {
					Logger.info("listMessage messageType = " + type
							+ ", content = " + message.getContent());
				}
				switch (type) {
					case IMsgViewType.IMVT_COM_MSG:
						return IMsgViewType.IMVT_COM_MSG;
					case -5:
						return -5;
					case -4:
						return -4;
					case -3:
						return -3;
					case IMsgViewType.IMVT_COM_VOICE_MSG:
						return IMsgViewType.IMVT_COM_VOICE_MSG;
					case IMsgViewType.IMVT_TO_MSG:
						return IMsgViewType.IMVT_TO_MSG;
					case IMsgViewType.IMVT_TO_VOICE_MSG:
						return IMsgViewType.IMVT_TO_VOICE_MSG;
					case IMsgViewType.IMVT_TO_HELP_QUESTION_MSG:
						return IMsgViewType.IMVT_TO_HELP_QUESTION_MSG;
					case IMsgViewType.IMVT_TO_HELP_ANSWER_MSG:
						return IMsgViewType.IMVT_TO_HELP_ANSWER_MSG;
					case IMsgViewType.IMVT_COM_VIDEO_MSG:
						return IMsgViewType.IMVT_COM_VIDEO_MSG;
					case IMsgViewType.IMVT_COM_BUTLER_TEXT:
						return IMsgViewType.IMVT_COM_BUTLER_TEXT;
					case IMsgViewType.IMVT_COM_IMAGE_GIF:
						return IMsgViewType.IMVT_COM_IMAGE_GIF;
					case IMsgViewType.IMVT_COM_IMAGE_MSG:
						return IMsgViewType.IMVT_COM_IMAGE_MSG;
					case IMsgViewType.IMVT_COM_VIDEO_INVITATION:
						return IMsgViewType.IMVT_COM_VIDEO_INVITATION;
					case IMsgViewType.IMVT_TO_VIDEO_OVER:
						return IMsgViewType.IMVT_TO_VIDEO_OVER;
					case IMsgViewType.IMVT_COM_VOICE_INVITATION:
						return IMsgViewType.IMVT_COM_VOICE_INVITATION;
					case IMsgViewType.IMVT_COM_RETURN_VOICE_INVITATION:
						return IMsgViewType.IMVT_COM_RETURN_VOICE_INVITATION;
					case IMsgViewType.IMVT_COM_HANGUP_MSG:
						return IMsgViewType.IMVT_COM_HANGUP_MSG;
					case IMsgViewType.IMVT_COM_VIDEO_OVER:
						return IMsgViewType.IMVT_COM_VIDEO_OVER;
					case IMsgViewType.IMVT_TO_VOICE_OVER:
						return IMsgViewType.IMVT_TO_VOICE_OVER;
					case IMsgViewType.IMVT_COM_VOICE_OVER:
						return IMsgViewType.IMVT_COM_VOICE_OVER;
					case IMsgViewType.IMVT_COM_ONLINE_WAIT:
						return IMsgViewType.IMVT_COM_ONLINE_WAIT;
					case IMsgViewType.IMVT_COM_ADD_FRIEND:
						return IMsgViewType.IMVT_COM_ADD_FRIEND;
					case IMsgViewType.IMVT_COM_ADD_FRIEND_SUBJOIN:
						return IMsgViewType.IMVT_COM_ADD_FRIEND_SUBJOIN;
					case IMsgViewType.IMVT_COM_WX_QQ:
						return IMsgViewType.IMVT_COM_WX_QQ;
					case IMsgViewType.IMVT_COM_WITHDRAW:
						return IMsgViewType.IMVT_COM_WITHDRAW;
					case IMsgViewType.IMVT_COM_IMG_TXT_WITHDRAW:
						return IMsgViewType.IMVT_COM_IMG_TXT_WITHDRAW;
					case IMsgViewType.IMVT_COM_RED_PACKAGER:
						return IMsgViewType.IMVT_COM_RED_PACKAGER;
					case IMsgViewType.IMVT_LOVERS_PLAY_BACK:
						return IMsgViewType.IMVT_LOVERS_PLAY_BACK;
					case IMsgViewType.IMVT_SYS_INVITE_GAME:
						return IMsgViewType.IMVT_SYS_INVITE_GAME;
					case IMsgViewType.IMVT_TO_SEND_GIFT:
						return IMsgViewType.IMVT_TO_SEND_GIFT;
					case IMsgViewType.IMVT_COM_SEND_GIFT:
						return IMsgViewType.IMVT_COM_SEND_GIFT;
					case IMsgViewType.IMVT_SYS_PASS_BY:
						return IMsgViewType.IMVT_SYS_PASS_BY;
					// Any msgType not listed above is drawn with the incoming text layout, so its
					// content still appears as text.
					default:
						return IMsgViewType.IMVT_COM_MSG;
				}
			}
		}
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		return ITEMCOUNT;
	}

	public MessageChatAdapter(MessageContentActivity context, UserBase comMember) {
		// The inflater, resources and drawables are taken from the activity once. The copied
		// onStateChange flag is a boolean snapshot and does not follow later changes in the
		// activity.
		mInflater = LayoutInflater.from(context);
		this.context = context;
		onStateChange = this.context.onStateChange;
		// Voice and call icons are loaded once and shared by all rows. The video and voice ones
		// become right-hand compound drawables on call-ended rows.
		this.defaultDrawable = context.getResources().getDrawable(
				R.drawable.receive_voice_icon_3);
		this.defaultRightDrawable = context.getResources().getDrawable(
				R.drawable.send_voice_icon_3);

		videoMsggDrawable = context.getResources().getDrawable(
				R.drawable.video_msg_icon);
		videoMsgLeftDrawable = context.getResources().getDrawable(
				R.drawable.video_msg_left_icon);
		
		voiceMsggDrawable = context.getResources().getDrawable(
				R.drawable.voice_msg_icon);
		voiceMsgLeftDrawable = context.getResources().getDrawable(
				R.drawable.voice_msg_left_icon);

		// Target avatar size passed to the image loader on every avatar request in setUserHeader.
		imageWidht = (int) context.getResources().getDimension(R.dimen.message_user_image_width);
		imageHeight = (int) context.getResources().getDimension(R.dimen.message_user_image_height);

		mSmileyParser = SmileyParser.getInstance(context);

		this.comMember = comMember;
		// The outgoing side is the user signed in at construction time. A later change of current
		// user does not reach this adapter.
		this.toMember = YYApplication.getInstance().getCurrentUser();


		// Placeholder avatars follow the stored gender. With 0, the own placeholder is the man
		// icon and the other party's is the woman icon; any other value swaps them. defaultBitmap
		// serves the user's own rows and defaultLeftBitmap serves the other party's.
		int sex = AppPrefs.getInstance().getGender();
		
		if (sex == 0) {
			defaultBitmap = BitmapFactory
			.decodeResource(context.getResources(),
					R.drawable.man_user_icon_default);
			defaultLeftBitmap = BitmapFactory
			.decodeResource(context.getResources(),
					R.drawable.woman_user_icon_default);
		} else {
			defaultBitmap = BitmapFactory
			.decodeResource(context.getResources(),
					R.drawable.woman_user_icon_default);
			defaultLeftBitmap = BitmapFactory
			.decodeResource(context.getResources(),
					R.drawable.man_user_icon_default);
		}
		left = (int) BitmapUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 8f);

		// Square size for image cells: screen width minus 150dp, split into three. Example: a
		// 1080px screen at density 3 gives (1080 - 450) / 3 = 210px for both width and height.
		defaultWidth = (AppPrefs.getInstance().getScreenWidth() - (int)BitmapUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 150)) / 3;

		defaultHeight = defaultWidth;
	}

	/**
	 * Every layout except the -4 and -5 factory rows is inflated through this inflater, which is
	 * created in the constructor.
	 */
	private LayoutInflater mInflater = null;

	/**
	 * Each inflate branch in getView fills only the fields its layout has, and the rest stay null.
	 * A bind step must only touch the fields set for its own view type.
	 */
	private class ViewHolder {

		private LinearLayout ll_message_content;
		private TextView sendTime;

		private TextView sendContent;

		private TextView comMessageHintView;

		private TextView accept;

		private ImageView myHead;

		private TextView taQuetionText;

		private TextView myQuetionText;

		private TextView questionTitle;

		private TextView qaQuestionName;

		private ImageView taHead;

		private ImageView taHeadLock;

		private TextView state;

		private LinearLayout recycler;

		private TextView voiceTime;

		private TextView voiceView;

		private ImageView unreadMessages;

		private ImageView bottleIcon;

		private TextView msgHint;

		private LinearLayout clickView;

		private View lineView;

		private TextView info;

		private TextView refuse;

		private ImageView image;

		private ImageView imageMask;

		private ImageView sendFailureIcon;

		private ProgressBar sendMsgProgress;

		private MyListView recyclerView;

		private RecyclingImageView userImage;

		private TextView msgTail;

		private TextView userName;

		private RelativeLayout risk_answer_bottom;

		private TextView risk_answer_title;

		private TextView risk_answer_des;

		private LinearLayout risk_answer_top;

		private TextView redpacket_desc;

		private TextView userAge;

		private TextView userHeight;

		private TextView userMobile;

		private TextView city;

		private TextView risk_invite_btn;
		private TextView dec;
		private GifView gifView;

		private RelativeLayout newThingItemLayout;

		private RelativeLayout videoInviteTopLayout;
		private ShowTiemTextView videoState;
		private TextView btnAccep;

		private View accepActionbarLine;
		private TextView btnRefuseAccep;
		private LinearLayout userInfoLayout;
		private View playBackView;
		private View message_chat_content_layout;
		private TextView giftBg;
		private SlantedTextView slantedTextView;
		private ShowTiemTextView tv_count_down;
	}

	/**
	 * Values stored under R.id.tag_obj on the accept button. ACCEPT applies while the countdown
	 * runs; RETURN applies once the invitation is refused or expired.
	 */
	private final int VIDEO_INVITE_STATE_ACCEPT = 0x01;
	private final int VIDEO_INVITE_STATE_RETURN = 0x02;
	/**
	 * Invitation lifetime in seconds. The remaining countdown is this value minus the seconds
	 * elapsed since the message was created.
	 */
	private final int VIDEO_INTIVE_EXPIRATION_DATE = 120;
	/**
	 * Invitation messages by list position. clearVideoCache uses it to persist refused ones, and
	 * onSuccess uses it to mark the one at videoMsgPostion.
	 */
	private SparseArray<Message> videoMessageArray = null;
	/**
	 * Running invitation countdown views by position. clearVideoCache stops them and drops the
	 * array.
	 */
	private SparseArray<ShowTiemTextView> timeViewArray = null;
	/**
	 * Position of the invitation whose accept button was tapped, or -1 when none is pending.
	 */
	private int videoMsgPostion = -1;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are built in two phases. For a fresh row, the layout for the type is inflated and
		// its views are stored in a ViewHolder tag; the bind phase then fills the row for the
		// current message. A recycled convertView is expected to come from the same view type,
		// since its holder is reused as is.
		int type = getItemViewType(position);
		if (type == -1) {

			return convertView;
		}

		ViewHolder holder = null;

		final Message message = getItem(position);
		if (convertView == null) {

			// These four incoming types share the left text layout. The call-ended types differ
			// only in the icon and the click action that bindTextTypeData adds.
			if (type == IMsgViewType.IMVT_COM_MSG
					|| type == IMsgViewType.IMVT_COM_ADD_FRIEND_SUBJOIN
					|| type == IMsgViewType.IMVT_COM_VIDEO_OVER
					|| type == IMsgViewType.IMVT_COM_VOICE_OVER) {

				convertView = mInflater.inflate(
						R.layout.message_chat_item_text_left, null);
				holder = new ViewHolder();

				holder.sendTime = (TextView) convertView
						.findViewById(R.id.message_chat_send_time);

				holder.sendContent = (TextView) convertView
						.findViewById(R.id.message_chat_content);

				holder.userImage = (RecyclingImageView) convertView
						.findViewById(R.id.message_member_image);

				holder.taHeadLock = (ImageView) convertView
						.findViewById(R.id.setting_item_icon_lock);

				holder.userName = (TextView) convertView
						.findViewById(R.id.message_member_name);

				holder.msgTail = (TextView) convertView
						.findViewById(R.id.message_chat_tail);

				holder.comMessageHintView = (TextView) convertView
						.findViewById(R.id.message_chat_hint);

			} else if (type == IMsgViewType.IMVT_COM_VOICE_MSG) {

				convertView = mInflater.inflate(
						R.layout.message_chat_item_voice_left, null);
				holder = new ViewHolder();
				holder.sendTime = (TextView) convertView
						.findViewById(R.id.message_chat_send_time);

				holder.sendContent = (TextView) convertView
						.findViewById(R.id.message_chat_voice_content);

				holder.voiceTime = (TextView) convertView
						.findViewById(R.id.message_chat_voice_time);

				holder.unreadMessages = (ImageView) convertView
						.findViewById(R.id.unread_voice_messages);

				holder.userImage = (RecyclingImageView) convertView
						.findViewById(R.id.message_member_image);

				holder.userName = (TextView) convertView
						.findViewById(R.id.message_member_name);

				holder.msgTail = (TextView) convertView
						.findViewById(R.id.message_chat_tail);

				holder.taHeadLock = (ImageView) convertView
						.findViewById(R.id.setting_item_icon_lock);

				holder.comMessageHintView = (TextView) convertView
						.findViewById(R.id.message_chat_voice_hint);

			}

			else if (type == IMsgViewType.IMVT_TO_MSG
					|| type == IMsgViewType.IMVT_TO_VIDEO_OVER
					|| type == IMsgViewType.IMVT_TO_VOICE_OVER) {

				convertView = mInflater.inflate(
						R.layout.message_chat_item_text_right, null);
				holder = new ViewHolder();

				holder.sendTime = (TextView) convertView
						.findViewById(R.id.message_chat_send_time);

				holder.sendContent = (TextView) convertView
						.findViewById(R.id.message_chat_content);

				holder.sendFailureIcon = (ImageView) convertView
						.findViewById(R.id.btn_message_send_failure);

				holder.sendMsgProgress = (ProgressBar) convertView
						.findViewById(R.id.send_message_progress);

				holder.userImage = (RecyclingImageView) convertView
						.findViewById(R.id.message_member_image);

				holder.userName = (TextView) convertView
						.findViewById(R.id.message_member_name);

				holder.msgTail = (TextView) convertView
						.findViewById(R.id.message_chat_tail);

			} else if (type == IMsgViewType.IMVT_TO_VOICE_MSG) {

				convertView = mInflater.inflate(
						R.layout.message_chat_item_voice_right, null);
				holder = new ViewHolder();
				holder.sendTime = (TextView) convertView
						.findViewById(R.id.message_chat_send_time);

				holder.sendContent = (TextView) convertView
						.findViewById(R.id.message_chat_voice_content);

				holder.voiceTime = (TextView) convertView
						.findViewById(R.id.message_chat_voice_time);

				holder.sendFailureIcon = (ImageView) convertView
						.findViewById(R.id.btn_message_send_failure);

				holder.sendMsgProgress = (ProgressBar) convertView
						.findViewById(R.id.send_message_progress);

				holder.userImage = (RecyclingImageView) convertView
						.findViewById(R.id.message_member_image);

				holder.userName = (TextView) convertView
						.findViewById(R.id.message_member_name);

				holder.msgTail = (TextView) convertView
						.findViewById(R.id.message_chat_tail);

			} else if (type == IMsgViewType.IMVT_TO_HELP_QUESTION_MSG) {

				convertView = mInflater.inflate(
						R.layout.message_chat_item_help_q_right, null);

				holder = new ViewHolder();

				holder.sendTime = (TextView) convertView
						.findViewById(R.id.message_chat_send_time);

				holder.sendContent = (TextView) convertView
						.findViewById(R.id.message_chat_content);

			} else if (type == IMsgViewType.IMVT_TO_HELP_ANSWER_MSG) {

				convertView = mInflater.inflate(
						R.layout.message_chat_item_help_a_left, null);

				holder = new ViewHolder();

				holder.sendTime = (TextView) convertView
						.findViewById(R.id.message_chat_send_time);

				holder.sendContent = (TextView) convertView
						.findViewById(R.id.message_chat_content);

				holder.userImage = (RecyclingImageView) convertView
						.findViewById(R.id.message_member_image);

				holder.userName = (TextView) convertView
						.findViewById(R.id.message_member_name);

				holder.msgTail = (TextView) convertView
						.findViewById(R.id.message_chat_tail);

			} else if (type == IMsgViewType.IMVT_COM_IMAGE_MSG) {

				convertView = mInflater.inflate(
						R.layout.message_chat_item_image_text_left, null);

				holder = new ViewHolder();

				holder.sendTime = (TextView) convertView
						.findViewById(R.id.message_chat_send_time);

				holder.sendContent = (TextView) convertView
						.findViewById(R.id.message_chat_content);

				holder.userImage = (RecyclingImageView) convertView
						.findViewById(R.id.message_member_image);

				holder.image = (ImageView) convertView
						.findViewById(R.id.image);
				holder.message_chat_content_layout = convertView.findViewById(R.id.message_chat_content_layout);

				holder.msgTail = (TextView) convertView
						.findViewById(R.id.message_chat_tail);

			} else if (type == -3) {

				// The distance text is written here when the row is created. The bind phase has no
				// branch for type -3.
				convertView = mInflater.inflate(
						R.layout.message_content_distance_layout, null);
				((TextView) convertView.findViewById(R.id.tv_distance)).setText(message.getDistance());
				holder = new ViewHolder();

			} else if (type == -4) {

				// Synthetic rows are built whole by MsgViewFactory from the message content and
				// get an empty holder. No bind step follows for -4 or -5.
				convertView = MsgViewFactory.createView(context, message.getContent());
				holder = new ViewHolder();

			} else if (type == -5) {

				convertView = MsgViewFactory.createView(context, message.getContent());
				holder = new ViewHolder();

			} else if (type == IMsgViewType.IMVT_COM_HANGUP_MSG) {

				convertView = mInflater
						.inflate(R.layout.message_chat_item_hangup_left, null);

				holder = new ViewHolder();

				holder.sendTime = (TextView) convertView
						.findViewById(R.id.message_chat_send_time);

				holder.sendContent = (TextView) convertView
						.findViewById(R.id.message_chat_content);

				holder.userImage = (RecyclingImageView) convertView
						.findViewById(R.id.message_member_image);
				
				
			} else if (type == IMsgViewType.IMVT_COM_WX_QQ) {

				// Same left text layout and fields as the IMVT_COM_MSG branch, and the bind phase
				// treats both types alike.
				convertView = mInflater.inflate(
						R.layout.message_chat_item_text_left, null);
				holder = new ViewHolder();

				holder.sendTime = (TextView) convertView
						.findViewById(R.id.message_chat_send_time);

				holder.sendContent = (TextView) convertView
						.findViewById(R.id.message_chat_content);

				holder.userImage = (RecyclingImageView) convertView
						.findViewById(R.id.message_member_image);

				holder.taHeadLock = (ImageView) convertView
						.findViewById(R.id.setting_item_icon_lock);

				holder.userName = (TextView) convertView
						.findViewById(R.id.message_member_name);

				holder.msgTail = (TextView) convertView
						.findViewById(R.id.message_chat_tail);

				holder.comMessageHintView = (TextView) convertView
						.findViewById(R.id.message_chat_hint);

			} else if (type == IMsgViewType.IMVT_COM_ONLINE_WAIT) {

				convertView = mInflater
						.inflate(R.layout.chat_wait_message_chat_item_left, null);

				holder = new ViewHolder();

				holder.sendTime = (TextView) convertView
						.findViewById(R.id.message_chat_send_time);
				
				holder.msgTail = (TextView) convertView
						.findViewById(R.id.message_chat_tail);
				
			} else if (type == IMsgViewType.IMVT_COM_WITHDRAW) {

				convertView = mInflater.inflate(
						R.layout.message_chat_item_text_left_withdraw, null);
				holder = new ViewHolder();

				holder.sendTime = (TextView) convertView
						.findViewById(R.id.message_chat_send_time);

				holder.sendContent = (TextView) convertView
						.findViewById(R.id.message_chat_content);

				holder.userImage = (RecyclingImageView) convertView
						.findViewById(R.id.message_member_image);

				holder.taHeadLock = (ImageView) convertView
						.findViewById(R.id.setting_item_icon_lock);

				holder.userName = (TextView) convertView
						.findViewById(R.id.message_member_name);

				holder.msgTail = (TextView) convertView
						.findViewById(R.id.message_chat_tail);

				holder.comMessageHintView = (TextView) convertView
						.findViewById(R.id.message_chat_hint);

				holder.tv_count_down = (ShowTiemTextView) convertView
						.findViewById(R.id.tv_count_down);

			} else if (type == IMsgViewType.IMVT_COM_IMG_TXT_WITHDRAW) {

				convertView = mInflater.inflate(
						R.layout.message_chat_item_image_text_left_withdraw, null);
				holder = new ViewHolder();

				holder.sendTime = (TextView) convertView
						.findViewById(R.id.message_chat_send_time);

				holder.sendContent = (TextView) convertView
						.findViewById(R.id.message_chat_content);

				holder.userImage = (RecyclingImageView) convertView
						.findViewById(R.id.message_member_image);

				holder.image = (ImageView) convertView
						.findViewById(R.id.image);

				holder.message_chat_content_layout = convertView.findViewById(R.id.message_chat_content_layout);

				holder.msgTail = (TextView) convertView
						.findViewById(R.id.message_chat_tail);

				holder.tv_count_down = (ShowTiemTextView) convertView
						.findViewById(R.id.tv_count_down);

			} else if (type == IMsgViewType.IMVT_COM_ADD_FRIEND) {

				convertView = mInflater
						.inflate(R.layout.message_chat_item_addfriend, null);

				holder = new ViewHolder();

				holder.sendContent = (TextView) convertView
						.findViewById(R.id.message_chat_content);
				
			} else if (type == IMsgViewType.IMVT_COM_RED_PACKAGER) {
				convertView = mInflater.inflate(R.layout.message_chat_item_red_packager, null);
				holder = new ViewHolder();
				holder.sendContent = (TextView)convertView.findViewById(R.id.message_chat_content);
				// The gift background here is a TextView looked up by R.id.image. bindRedPackager
				// sets its text and top drawable.
				holder.giftBg = (TextView)convertView.findViewById(R.id.image);
				holder.userImage = (RecyclingImageView) convertView
						.findViewById(R.id.message_member_image);
			} else if(type == IMsgViewType.IMVT_LOVERS_PLAY_BACK){
				convertView = mInflater.inflate(R.layout.message_lovers_play_back, null);
				holder = new ViewHolder();
				holder.userImage = (RecyclingImageView) convertView.findViewById(R.id.message_member_image);
				holder.sendTime = (TextView)convertView.findViewById(R.id.message_chat_send_time);
				holder.image = (ImageView)convertView.findViewById(R.id.id_photo);
				holder.userName = (TextView)convertView.findViewById(R.id.id_user_name);
				holder.userAge = (TextView)convertView.findViewById(R.id.id_user_age);
				holder.city = (TextView)convertView.findViewById(R.id.id_user_city);
				holder.dec = (TextView)convertView.findViewById(R.id.id_id_subjoin_text);
				holder.playBackView = convertView.findViewById(R.id.id_play_back);
				holder.userInfoLayout = (LinearLayout)convertView.findViewById(R.id.id_user_info);
				holder.voiceView = (TextView)convertView.findViewById(R.id.message_chat_voice_content);
			} else if(type == IMsgViewType.IMVT_SYS_INVITE_GAME){
				convertView = mInflater.inflate(R.layout.message_chat_item_invite_game_layout, null);
				holder = new ViewHolder();
				holder.sendTime = (TextView)convertView.findViewById(R.id.message_chat_send_time);
				holder.sendContent = (TextView)convertView.findViewById(R.id.message_chat_content);
				holder.userImage = (RecyclingImageView)convertView.findViewById(R.id.message_member_image);
				holder.image = (ImageView)convertView.findViewById(R.id.id_user_img);
				holder.message_chat_content_layout = convertView.findViewById(R.id.message_chat_content_layout);
			} else if(type == IMsgViewType.IMVT_TO_SEND_GIFT){
				convertView = mInflater.inflate(R.layout.message_chat_item_send_gift_right_layout, null);
				holder = new ViewHolder();
				holder.sendTime = (TextView)convertView.findViewById(R.id.message_chat_send_time);
				holder.sendContent = (TextView)convertView.findViewById(R.id.message_chat_content);
				holder.userImage = (RecyclingImageView)convertView.findViewById(R.id.message_member_image);
				holder.voiceView = (TextView)convertView.findViewById(R.id.message_chat_voice_content);
				holder.sendFailureIcon = (ImageView) convertView
						.findViewById(R.id.btn_message_send_failure);

				holder.sendMsgProgress = (ProgressBar) convertView
						.findViewById(R.id.send_message_progress);

				holder.userImage = (RecyclingImageView) convertView
						.findViewById(R.id.message_member_image);

				holder.msgTail = (TextView) convertView
						.findViewById(R.id.message_chat_tail);
			} else if(type == IMsgViewType.IMVT_COM_SEND_GIFT){
				convertView = mInflater.inflate(R.layout.message_chat_item_receiver_gift_layout, null);
				holder = new ViewHolder();
				holder.sendTime = (TextView)convertView.findViewById(R.id.message_chat_send_time);
				holder.sendContent = (TextView)convertView.findViewById(R.id.message_chat_content);
				holder.voiceView = (TextView)convertView.findViewById(R.id.message_chat_voice_content);
				holder.unreadMessages = (ImageView) convertView.findViewById(R.id.unread_voice_messages);
				holder.userImage = (RecyclingImageView) convertView.findViewById(R.id.message_member_image);
				holder.message_chat_content_layout = convertView.findViewById(R.id.message_chat_content_layout);
				holder.slantedTextView = (SlantedTextView)convertView.findViewById(R.id.id_slanted_view);
				holder.dec = (TextView)convertView.findViewById(R.id.btn_receiver);
			} else if(type == IMsgViewType.IMVT_SYS_PASS_BY){
				convertView = mInflater.inflate(R.layout.message_chat_item_pass_by_layout, null);
				holder = new ViewHolder();
				holder.sendTime = (TextView)convertView.findViewById(R.id.message_chat_send_time);
				holder.sendContent = (TextView)convertView.findViewById(R.id.message_chat_content);
				holder.userImage = (RecyclingImageView)convertView.findViewById(R.id.message_member_image);
				holder.image = (ImageView)convertView.findViewById(R.id.id_user_img);
				holder.message_chat_content_layout = convertView.findViewById(R.id.message_chat_content_layout);
				holder.userAge = (TextView) convertView.findViewById(R.id.id_user_age);
				holder.userMobile = (TextView) convertView.findViewById(R.id.id_user_mobile);
				
			} else if(type == IMsgViewType.IMVT_COM_BUTLER_TEXT){
				convertView = mInflater.inflate(R.layout.message_chat_item_butler_text_left, null);
				holder = new ViewHolder();
				holder.sendTime = (TextView)convertView.findViewById(R.id.message_chat_send_time);
				holder.sendContent = (TextView)convertView.findViewById(R.id.message_chat_content);
				holder.userImage = (RecyclingImageView) convertView.findViewById(R.id.message_member_image);
				holder.userName = (TextView) convertView.findViewById(R.id.message_member_name);
				holder.comMessageHintView = (TextView) convertView.findViewById(R.id.message_chat_hint);
			} else if(type == IMsgViewType.IMVT_COM_IMAGE_GIF){
				convertView = mInflater.inflate(R.layout.message_chat_item_image_gif_left, null);
				holder = new ViewHolder();
				holder.sendTime = (TextView)convertView.findViewById(R.id.message_chat_send_time);
				holder.sendContent = (TextView)convertView.findViewById(R.id.message_chat_content);
				holder.userImage = (RecyclingImageView) convertView.findViewById(R.id.message_member_image);
				holder.gifView = (GifView)convertView.findViewById(R.id.image);
				holder.imageMask = (ImageView)convertView.findViewById(R.id.iv_mask);
				holder.message_chat_content_layout = convertView.findViewById(R.id.message_chat_content_layout);
			} else if (type == IMsgViewType.IMVT_COM_VIDEO_MSG) {
				convertView = mInflater
						.inflate(R.layout.message_chat_item_image_text_left,
								null);

				holder = new ViewHolder();

				holder.msgTail = (TextView) convertView
						.findViewById(R.id.message_chat_tail);

				holder.sendTime = (TextView) convertView
						.findViewById(R.id.message_chat_send_time);

				holder.sendContent = (TextView) convertView
						.findViewById(R.id.message_chat_content);

				holder.userImage = (RecyclingImageView) convertView
						.findViewById(R.id.message_member_image);

				holder.image = (ImageView) convertView
						.findViewById(R.id.image);
				holder.message_chat_content_layout = convertView.findViewById(R.id.message_chat_content_layout);

			} else if (type == IMsgViewType.IMVT_COM_VIDEO_INVITATION || type == IMsgViewType.IMVT_COM_RETURN_VOICE_INVITATION) {
				convertView = mInflater
						.inflate(R.layout.message_chat_item_left_video_invitation,
								null);

				holder = new ViewHolder();

				holder.videoInviteTopLayout = (RelativeLayout) convertView
						.findViewById(R.id.msg_chat_video_top_item_layout);

				holder.msgTail = (TextView) convertView
						.findViewById(R.id.message_chat_tail);

				holder.sendTime = (TextView) convertView
						.findViewById(R.id.message_chat_send_time);
				
				holder.videoState = (ShowTiemTextView) convertView
						.findViewById(R.id.tv_video_state);
				
				holder.userImage = (RecyclingImageView) convertView
						.findViewById(R.id.message_member_image);
				
				holder.accepActionbarLine = convertView.findViewById(R.id.accep_actionbar_line);
				
				holder.btnRefuseAccep = (TextView)convertView.findViewById(R.id.btn_refuse_accep);
				holder.btnAccep = (TextView)convertView.findViewById(R.id.btn_accep);
				
			} else if(type == IMsgViewType.IMVT_COM_VOICE_INVITATION){
				// The voice invitation layout sets no refuse button or divider, so
				// bindVoiceInvitationMsg leaves those holder fields alone.
				convertView = mInflater
						.inflate(R.layout.message_chat_item_left_voice_invitation,
								null);

				holder = new ViewHolder();

				holder.videoInviteTopLayout = (RelativeLayout) convertView
						.findViewById(R.id.msg_chat_video_top_item_layout);

				holder.msgTail = (TextView) convertView
						.findViewById(R.id.message_chat_tail);

				holder.sendTime = (TextView) convertView
						.findViewById(R.id.message_chat_send_time);
				
				holder.videoState = (ShowTiemTextView) convertView
						.findViewById(R.id.tv_video_state);
				
				holder.userImage = (RecyclingImageView) convertView
						.findViewById(R.id.message_member_image);
				
				holder.btnAccep = (TextView)convertView.findViewById(R.id.btn_accep);
			}

			// Views from MsgViewFactory get the empty holder too, so a recycled -4 or -5 row still
			// has a tag.
			if (convertView != null) {
				convertView.setTag(holder);
			}
		} else {
			// Reused row: the holder stored at creation is taken back from the tag, with the
			// fields of the layout it was inflated with.
			holder = (ViewHolder) convertView.getTag();
		}

		if (type == IMsgViewType.IMVT_COM_MSG
				|| type == IMsgViewType.IMVT_COM_ADD_FRIEND_SUBJOIN
				|| type == IMsgViewType.IMVT_COM_WX_QQ
				|| type == IMsgViewType.IMVT_COM_VIDEO_OVER
				|| type == IMsgViewType.IMVT_COM_VOICE_OVER

		) {
			// Applies the VIP bubble background when the conditions in showNewVipLogoFrom hold.
			// The lock icon is cleared and hidden on every bind.
			showNewVipLogoFrom(holder);
			holder.taHeadLock.setImageDrawable(null);
			holder.taHeadLock.setVisibility(View.GONE);
			
			// The hint shows for messages whose getIsSayHelloMsg() is 1. INVISIBLE rather than
			// GONE keeps its space otherwise.
			if (holder.comMessageHintView != null) {
				if(message.getIsSayHelloMsg() == 1){
					holder.comMessageHintView.setVisibility(View.VISIBLE);
				}else {
					holder.comMessageHintView.setVisibility(View.INVISIBLE);
				}
			}

			// The activity's add-friend bar is requested each time such a row is bound, not once
			// per list.
			if (type == IMsgViewType.IMVT_COM_ADD_FRIEND_SUBJOIN) {
				if (context != null) {
					context.showAddFriendBar();
				}
			}

			String msgTailText = message.getMsgTail();
			if (!StringUtils.isEmpty(msgTailText)) {
				holder.msgTail.setText(msgTailText);
				holder.msgTail.setVisibility(View.VISIBLE);
			} else {
				holder.msgTail.setVisibility(View.GONE);
			}

			// The row starts from the other party's placeholder before setUserHeader begins its
			// load, so a recycled row is reset first.
			holder.userImage.setImageBitmap(defaultLeftBitmap);

			bindTextTypeData(position, holder.sendTime, holder.sendContent,
					holder.userImage, holder.userName, message, comMember,
					type);
		} else if (type == IMsgViewType.IMVT_COM_VOICE_MSG) {
			holder.taHeadLock.setImageDrawable(null);
			holder.taHeadLock.setVisibility(View.GONE);
			
			if (holder.comMessageHintView != null) {
				
				if(message.getIsSayHelloMsg() == 1){
					holder.comMessageHintView.setVisibility(View.VISIBLE);
				}else {
					holder.comMessageHintView.setVisibility(View.INVISIBLE);
				}
			}
			
			String msgTailText = message.getMsgTail();
			if (!StringUtils.isEmpty(msgTailText)) {
				holder.msgTail.setText(msgTailText);
				holder.msgTail.setVisibility(View.VISIBLE);
			} else {
				holder.msgTail.setVisibility(View.GONE);
			}
			holder.userImage.setImageBitmap(defaultLeftBitmap);
			bindVoiceTypeData(position, holder.sendTime, holder.sendContent,
					holder.voiceTime, holder.unreadMessages, holder.userImage,
					holder.userName, message, comMember, type);
		} else if (type == IMsgViewType.IMVT_TO_MSG
				|| type == IMsgViewType.IMVT_TO_VIDEO_OVER
				|| type == IMsgViewType.IMVT_TO_VOICE_OVER

		) {
			showNewVipLogoTo(holder);

			String msgTailText = message.getMsgTail();
			if (holder.msgTail != null) {
				if (!StringUtils.isEmpty(msgTailText)) {
					holder.msgTail.setText(msgTailText);
					holder.msgTail.setVisibility(View.VISIBLE);
				} else {
					holder.msgTail.setVisibility(View.GONE);
				}
			}

			holder.userImage.setImageBitmap(defaultBitmap);
			bindTextTypeData(position, holder.sendTime, holder.sendContent,
					holder.userImage, holder.userName, message, toMember, type);

			// While the message is sending or has failed, the bubble is limited to the screen
			// width minus 117dp; once sent, the limit widens to minus 100dp. Example at 1080px and
			// density 3: 729px versus 780px.
			DisplayMetrics dm = context.getResources().getDisplayMetrics();

			int maxWidth = (int) (dm.widthPixels - BitmapUtils
					.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 117));

			holder.sendContent.setMaxWidth(maxWidth);

			// sendType 1 shows progress, 3 shows the retry icon, and any other value counts as
			// delivered.
			switch (message.getSendType()) {
				case 1:
					holder.sendFailureIcon.setVisibility(View.GONE);
					holder.sendMsgProgress.setVisibility(View.VISIBLE);
					break;

				case 3:
					holder.sendFailureIcon.setVisibility(View.VISIBLE);
					holder.sendMsgProgress.setVisibility(View.GONE);

					// The message and its position are put on the icon's tags, and the click
					// handler reads them back from the tapped view.
					holder.sendFailureIcon.setTag(message);
					holder.sendFailureIcon.setTag(R.id.tag_msg_position, position);
					holder.sendFailureIcon
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									UmsAgent.onEvent(context, "chatSendFailureIconClick");

									Object msg = v.getTag();

									if (msg instanceof Message) {
										Message message = (Message) msg;

										// The state check stops a second tap from resending while
										// the first retry is pending. In memory the message goes
										// back to 1, while MessageStore receives 2. The position
										// is tracked again so that setSendMsgType can report the
										// new result.
										if (message.getSendType() == 3) {
											message.setSendType(1);

											notifyDataSetChanged();

											MessageStore
													.getInstance()
													.updateSendType(
															message.getId(),
															2);

											// 添加本地索引
											locSendMessageIndexs
													.add((Integer) v
															.getTag(R.id.tag_msg_position));

											// The fragment is looked up on each tap, and the cast
											// expects the container to hold a
											// MessageContenFragment.
											MessageContenFragment fragment = (MessageContenFragment) context
													.getSupportFragmentManager()
													.findFragmentById(R.id.fragment_container);

											fragment.sendMsgToServer(message.getContent());
										}
									}
								}
							});

					break;

				default:
					holder.sendFailureIcon.setVisibility(View.GONE);
					holder.sendMsgProgress.setVisibility(View.GONE);
					maxWidth = (int) (dm.widthPixels - BitmapUtils
							.applyDimension(context,
									TypedValue.COMPLEX_UNIT_DIP, 100));
					holder.sendContent.setMaxWidth(maxWidth);
					break;

			}
		} else if (type == IMsgViewType.IMVT_TO_VOICE_MSG) {
			String msgTailText = message.getMsgTail();
			if (holder.msgTail != null) {
				if (!StringUtils.isEmpty(msgTailText)) {
					holder.msgTail.setText(msgTailText);
					holder.msgTail.setVisibility(View.VISIBLE);
				} else {
					holder.msgTail.setVisibility(View.GONE);
				}
			}

			holder.userImage.setImageBitmap(defaultBitmap);
			bindVoiceTypeData(position, holder.sendTime, holder.sendContent,
					holder.voiceTime, null, holder.userImage, holder.userName,
					message, toMember, type);
			// Voice rows hide the duration while sending or failed. The retry resends the recorded
			// file with its duration and a trailing 0; with an empty audio path no resend is made.
			switch (message.getSendType()) {
				case 1:
					holder.voiceTime.setVisibility(View.GONE);
					holder.sendMsgProgress.setVisibility(View.VISIBLE);
					holder.sendFailureIcon.setVisibility(View.GONE);
					break;

				case 3: // 发送失败
					holder.voiceTime.setVisibility(View.GONE);
					holder.sendMsgProgress.setVisibility(View.GONE);
					holder.sendFailureIcon.setVisibility(View.VISIBLE);

					holder.sendFailureIcon.setTag(message);
					holder.sendFailureIcon.setTag(R.id.tag_msg_position, position);
					holder.sendFailureIcon
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									UmsAgent.onEvent(context, "chatSendFailureIconClick");

									Object msg = v.getTag();

									if (msg instanceof Message) {
										Message message = (Message) msg;

										if (message.getSendType() == 3) {
											message.setSendType(1);

											notifyDataSetChanged();

											MessageStore
													.getInstance()
													.updateSendType(
															message.getId(),
															2);

											// 添加本地索引
											locSendMessageIndexs
													.add((Integer) v
															.getTag(R.id.tag_msg_position));

											MessageContenFragment fragment = (MessageContenFragment) context
													.getSupportFragmentManager()
													.findFragmentById(R.id.fragment_container);

											String audioUrl = message.getAudioUrl();
											if(!StringUtils.isEmpty(audioUrl)){
												fragment.sendMsgToServer(new File(audioUrl), message.getAudioTime(), 0);
											}
										}
									}
								}
							});
					break;
				default: // 发送成功
					holder.voiceTime.setVisibility(View.VISIBLE);
					holder.sendMsgProgress.setVisibility(View.GONE);
					holder.sendFailureIcon.setVisibility(View.GONE);
					break;
			}
		} else if (type == IMsgViewType.IMVT_TO_HELP_QUESTION_MSG) {
			// Help questions have no avatar, so the separator and link handling of
			// bindTextTypeData are repeated inline here.
			final TextView sendTime = holder.sendTime;
			final TextView sendContent = holder.sendContent;

			String createDate = message.getCreateDate();
			if (position > 0) {
				Message preMessage = getItem(position - 1);

				String previouTime = preMessage.getPreviousTime();

				if (StringUtils.isEmpty(previouTime)) {
					previouTime = preMessage.getCreateDate();
				}

				boolean flag = isShowDate(createDate, previouTime);
				if (!flag) {
					sendTime.setVisibility(View.GONE);
					message.setPreviousTime(previouTime);
				} else {
					sendTime.setVisibility(View.VISIBLE);

					String format = "HH:mm";
					if (!DateUtils.isToday(createDate)) {
						format = "yyyy-MM-dd HH:mm";
					}

					sendTime.setText(DateUtils.format(createDate, format));
					message.setPreviousTime(createDate);
				}
			} else {
				sendTime.setVisibility(View.VISIBLE);

				String format = "HH:mm";
				if (!DateUtils.isToday(createDate)) {
					format = "yyyy-MM-dd HH:mm";
				}

				sendTime.setText(DateUtils.format(createDate, format));

				message.setPreviousTime(createDate);
			}

			String content = message.getContent();
			if (!StringUtils.isEmpty(content)) {
				sendContent.setText(mSmileyParser.addSmileys(Html
						.fromHtml(content)));
				// 设置TextView可点击
				sendContent.setMovementMethod(LinkMovementMethod.getInstance());

				// 设置url颜色
				try {
					// Every URLSpan created by Html.fromHtml is replaced with a RedirectURLSpan
					// over the same range, so taps go through its routing. Links matching
					// isResetUrlColor also get a NewClickableSpan that only recolors them. Any
					// exception leaves the text as set just before.
					CharSequence text = sendContent.getText();
					if (text instanceof Spannable) {
						Spannable spannable = (Spannable) text;

						URLSpan[] urls = spannable.getSpans(0, text.length(),
								URLSpan.class);
						for (URLSpan url : urls) {
							int start = spannable.getSpanStart(url);
							int end = spannable.getSpanEnd(url);
							spannable.removeSpan(url);
							RedirectURLSpan span = new RedirectURLSpan(
									url.getURL());
							spannable
									.setSpan(span, start, end, 0);

							if (isResetUrlColor(span.getURL())) {
								spannable.setSpan(new NewClickableSpan(),
										start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}

						}

						sendContent.setText(spannable);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (type == IMsgViewType.IMVT_TO_HELP_ANSWER_MSG) {
			String msgTailText = message.getMsgTail();
			if (!StringUtils.isEmpty(msgTailText)) {
				holder.msgTail.setText(msgTailText);
				holder.msgTail.setVisibility(View.VISIBLE);
			} else {
				holder.msgTail.setVisibility(View.GONE);
			}
			holder.userImage.setImageBitmap(defaultLeftBitmap);
			bindTextTypeData(position, holder.sendTime, holder.sendContent,
					holder.userImage, holder.userName, message, comMember, type);
		} else if (type == IMsgViewType.IMVT_COM_HANGUP_MSG) {
			// The remaining types each go to one bind method. The video message type reuses
			// bindImageMsg, which branches on type.
			bindHangupMsg(holder, message, comMember, position);
		} else if (type == IMsgViewType.IMVT_COM_VIDEO_INVITATION
				|| type == IMsgViewType.IMVT_COM_RETURN_VOICE_INVITATION) {
			bindVideoInvitationMsg(holder, message,
					comMember, position, type);

		} else if (type == IMsgViewType.IMVT_COM_VOICE_INVITATION) {
			bindVoiceInvitationMsg(holder, message,
					comMember, position);
			
		} else if(type == IMsgViewType.IMVT_COM_ONLINE_WAIT) {
			bindOnlieWaitTip(holder, message,
					comMember, position, type);
			
		} else if(type == IMsgViewType.IMVT_COM_BUTLER_TEXT) {
			holder.userImage.setImageBitmap(defaultLeftBitmap);
			bindTextTypeData(position, holder.sendTime, holder.sendContent, holder.userImage, holder.userName,  message, comMember, type);
		} else if(type == IMsgViewType.IMVT_COM_IMAGE_GIF){
			bindImageGifMsg(holder, message, comMember, position, type);
		} else if(type == IMsgViewType.IMVT_COM_IMAGE_MSG){
			// Only the image type sets msgTail here. For the video type, bindImageMsg puts the
			// tail text into the content view instead.
			String msgTailText = message.getMsgTail();
			if (!StringUtils.isEmpty(msgTailText)) {
				holder.msgTail.setText(msgTailText);
				holder.msgTail.setVisibility(View.VISIBLE);
			} else {
				holder.msgTail.setVisibility(View.GONE);
			}
			bindImageMsg(holder, message, comMember, position, type);
		} else if(type == IMsgViewType.IMVT_COM_VIDEO_MSG){
			bindImageMsg(holder, message, comMember, position, type);
		} else if(type == IMsgViewType.IMVT_COM_ADD_FRIEND){
			bindAddFriendMsg(holder, message);
		} else if(type == IMsgViewType.IMVT_COM_RED_PACKAGER){
			bindRedPackager(holder, message, comMember);
		} else if (type == IMsgViewType.IMVT_LOVERS_PLAY_BACK) {
			bindPlayBackMsg(position, holder, message, type);
		} else if(type == IMsgViewType.IMVT_COM_IMG_TXT_WITHDRAW){
			bindImageMsgWithdraw(position, holder.sendTime, holder.sendContent, holder.userImage, holder.image, message, comMember, holder.msgTail, holder.tv_count_down);
		} else if(type == IMsgViewType.IMVT_COM_WITHDRAW){
			bindTextTypeWithdraw(position, holder.sendTime, holder.sendContent, holder.userImage, holder.userName, message, comMember, holder.msgTail,  holder.tv_count_down);
		} else if(type == IMsgViewType.IMVT_SYS_INVITE_GAME){
			bindInviteGameMsg(holder, message, comMember, position);
		} else if(type == IMsgViewType.IMVT_SYS_PASS_BY){
			bindPassByMsg(holder, message, comMember, position);
		} else if(type == IMsgViewType.IMVT_TO_SEND_GIFT){
			String msgTailText = message.getMsgTail();
			if (holder.msgTail != null) {
				if (!StringUtils.isEmpty(msgTailText)) {
					holder.msgTail.setText(msgTailText);
					holder.msgTail.setVisibility(View.VISIBLE);
				} else {
					holder.msgTail.setVisibility(View.GONE);
				}
			}
			// Sent gifts bind with the signed-in user as member. The send-state handling below
			// matches the sent text rows, but a retry resends through the variant with a trailing
			// 3. It resends as a file when an audio path exists and as text otherwise.
			bindGiftMsg(holder, message, toMember, position, IMsgViewType.IMVT_TO_SEND_GIFT);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();

			int maxWidth = (int) (dm.widthPixels - BitmapUtils
					.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 117));

			holder.sendContent.setMaxWidth(maxWidth);

			switch (message.getSendType()) {
			case 1:
				holder.sendFailureIcon.setVisibility(View.GONE);
				holder.sendMsgProgress.setVisibility(View.VISIBLE);
				break;

			case 3:
				holder.sendFailureIcon.setVisibility(View.VISIBLE);
				holder.sendMsgProgress.setVisibility(View.GONE);

				holder.sendFailureIcon.setTag(message);
				holder.sendFailureIcon.setTag(R.id.tag_msg_position,position);
				holder.sendFailureIcon
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Object msg = v.getTag();

						if (msg instanceof Message) {
							Message message = (Message) msg;

							if (message.getSendType() == 3) {
								message.setSendType(1);

								notifyDataSetChanged();

								MessageStore.getInstance().updateSendType(
										message.getId(),
										2);

								// 添加本地索引
								locSendMessageIndexs.add((Integer) v
										.getTag(R.id.tag_msg_position));

								MessageContenFragment fragment = (MessageContenFragment) context
										.getSupportFragmentManager()
										.findFragmentById(R.id.fragment_container);

								String audioUrl = message.getAudioUrl();
								if(!StringUtils.isEmpty(audioUrl)){
									fragment.sendMsgToServer(new File(audioUrl), message.getAudioTime(), 3);
								}else{
									fragment.sendMsgToServer(message.getContent(), 3);
								}
							}
						}
					}
				});

				break;

			default:
				holder.sendFailureIcon.setVisibility(View.GONE);
				holder.sendMsgProgress.setVisibility(View.GONE);
				maxWidth = (int) (dm.widthPixels - BitmapUtils
						.applyDimension(context,
								TypedValue.COMPLEX_UNIT_DIP, 100));
				holder.sendContent.setMaxWidth(maxWidth);
				break;

			}
		} else if(type == IMsgViewType.IMVT_COM_SEND_GIFT){
			bindGiftMsg(holder, message, comMember, position, IMsgViewType.IMVT_COM_SEND_GIFT);
		}
		return convertView;
	}

	private void bindPlayBackMsg(int position, ViewHolder holder, Message message,
			int type) {
		// Both the avatar and the profile card show the user carried inside the message, not the
		// chat partner, so the message must carry a user.
		UserBase user = message.getUserBase();
		final String userId = user.getId();
		TextView datingDec = holder.dec;
		RecyclingImageView userHeadImage = holder.userImage;
		UserIconClick userIcon = new UserIconClick(user);
		userHeadImage.setOnClickListener(userIcon);

		setUserHeader(userHeadImage, user);
		final ImageView photoView = holder.image;
		// The photo starts as the placeholder and is replaced only when the loader returns a
		// bitmap. An error keeps the placeholder.
		photoView.setImageBitmap(defaultLeftBitmap);
		photoView.setVisibility(View.VISIBLE);
		Image image = user.getImage();
		if(image != null){
			String url = image.getImageUrl();
			if (!StringUtils.isEmpty(url)) {
				YYApplication.getInstance().getImageLoader().loadImage(url, new ImageLoader.ImageListener() {
					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						if (response != null) {
							Bitmap bitmap = response.getBitmap();
							if (bitmap != null){
								// The loaded bitmap goes through BitmapProcessor with the fixed
								// first argument and 5dp converted to pixels before it is
								// displayed.
								bitmap = BitmapProcessor.process(547120, bitmap, AppUtils.dpToPx(5f));
								photoView.setImageBitmap(bitmap);
							}
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				});
			}
		}
		

		TextView userName = holder.userName;
		String nickname = user.getNickName();
		// Name, age and province are written only when present. An empty value leaves whatever the
		// view held before.
		if(!StringUtils.isEmpty(nickname)){
			userName.setText(nickname);
		}

		TextView userAge = holder.userAge;
		int age = user.getAge();
		if(age > 0){
			userAge.setText(String.valueOf(age));
		}
		
		Drawable drawable = null;

		Drawable bgDrawable = null;

		// Gender 0 picks the male icon and background; anything else picks the female ones.
		if (user.getGender() == 0) {

			drawable = YYApplication.getInstance().getResources()
					.getDrawable(R.drawable.sex_man_icon);

			bgDrawable = YYApplication.getInstance().getResources()
					.getDrawable(R.drawable.user_boy_agr_shape);

		} else {

			drawable = YYApplication.getInstance().getResources()
					.getDrawable(R.drawable.sex_woman_icon);

			bgDrawable = YYApplication.getInstance().getResources()
					.getDrawable(R.drawable.user_girl_agr_shape);
		}

		userAge.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
				null);
		userAge.setBackgroundDrawable(bgDrawable);

		
		TextView userCity = holder.city;
		
		Area area = user.getArea();
		String city = null;
		if(area != null){
			city = area.getProvinceName();
			if(!StringUtils.isEmpty(city)){
				userCity.setText(city);
			}
		}
		
		TextView voiceView = holder.voiceView;
		String audioUrl = message.getAudioUrl();
		// An audio URL turns the voice view into a button that plays through the chat fragment.
		// Without one, the HTML content is shown as description text, or hidden when empty.
		if (!StringUtils.isEmpty(audioUrl)) {
			voiceView.setVisibility(View.VISIBLE);
			voiceView.setTag(R.id.tab_mode_obj, message);
			voiceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = (Message) v.getTag(R.id.tab_mode_obj);
					MessageContenFragment fragment = (MessageContenFragment) context.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
					fragment.playVoiceMessage(msg, v);

				}
			});
		}else{
			voiceView.setVisibility(View.GONE);
			String content = message.getContent();
			if(!StringUtils.isEmpty(content)){
				datingDec.setText(Html.fromHtml(content));
				datingDec.setVisibility(View.VISIBLE);
			}else{
				datingDec.setVisibility(View.GONE);
			}
		}
		
		final View playBack = holder.playBackView;
		// Tapping the playback area asks the server for this user's playback. The result arrives
		// in onSuccess, which posts a GetLoversDataEvent. The photo, description and info block
		// forward their taps here through performClick.
		playBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 RequestManager.getInstance().sendRequest( 
				   		new GetLoversPlaybackRequest(userId), 
				   		GetLoversPlaybackResponse.class, 
				   		MessageChatAdapter.this);
			}
		});
		
		photoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playBack.performClick();
			}
		});
		
		datingDec.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playBack.performClick();
			}
		});
		
		holder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playBack.performClick();
			}
		});
		TextView sendTime = holder.sendTime;
		String createDate = message.getCreateDate();
		if (position > 0) {
			Message preMessage = getItem(position - 1);

			String previouTime = preMessage.getPreviousTime();

			if (StringUtils.isEmpty(previouTime)) {
				previouTime = preMessage.getCreateDate();
			}

			boolean flag = isShowDate(createDate, previouTime);
			if (!flag) {
				sendTime.setVisibility(View.GONE);
				message.setPreviousTime(previouTime);
			} else {
				sendTime.setVisibility(View.VISIBLE);

				String format = "HH:mm";
				if (!DateUtils.isToday(createDate)) {
					format = "yyyy-MM-dd HH:mm";
				}

				sendTime.setText(DateUtils.format(createDate, format));
				message.setPreviousTime(createDate);
			}
		} else {
			sendTime.setVisibility(View.VISIBLE);

			String format = "HH:mm";
			if (!DateUtils.isToday(createDate)) {
				format = "yyyy-MM-dd HH:mm";
			}

			sendTime.setText(DateUtils.format(createDate, format));

			message.setPreviousTime(createDate);
		}
	}

	private void bindRedPackager(final ViewHolder holder, final Message message, UserBase comMember) {
		// The avatar is set up only when a chat partner exists.
		if(comMember != null) {
			holder.userImage.setVisibility(View.VISIBLE);
			holder.userImage.setOnClickListener(new UserIconClick(comMember));
			setUserHeader(holder.userImage, comMember);
		}
		// State 0 makes the content clickable and shows the prompt with the gift background. A tap
		// sets the state to 1 in memory and in MessageStore. No notification is sent, so the row
		// keeps its look until it is bound again.
		int takeGiftState = message.getTakeGiftState();
		if(takeGiftState == 0) {
			holder.sendContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					message.setTakeGiftState(1);
					MessageStore.getInstance().updateTakeGiftState(message.getId(), 1);
				}
			});
		} else {
			holder.sendContent.setOnClickListener(null);
		}
		holder.giftBg.setText(takeGiftState == 0?"点击查看礼物":"");
		Drawable drawable = YYApplication.getInstance().getResources()
				.getDrawable(takeGiftState == 0?R.drawable.message_gift_bg:R.drawable.message_flower_bg);
		holder.giftBg.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}

	/**
	 * Countdown views for withdrawable text and image rows, keyed by position. The public getters
	 * and setters let the owner read or replace them, and the clear methods stop each timer before
	 * nulling the array.
	 */
	private SparseArray<ShowTiemTextView> timeViewArrayWithdraw = null;
	private SparseArray<ShowTiemTextView> timeImageMsgArrayWithdraw = null;
	
	public SparseArray<ShowTiemTextView> getTimeViewArrayWithdraw() {
		return timeViewArrayWithdraw;
	}

	public void setTimeViewArrayWithdraw(
			SparseArray<ShowTiemTextView> timeViewArrayWithdraw) {
		this.timeViewArrayWithdraw = timeViewArrayWithdraw;
	}
	
	public SparseArray<ShowTiemTextView> getTimeImageMsgArrayWithdraw() {
		return timeImageMsgArrayWithdraw;
	}

	public void setTimeImageMsgArrayWithdraw(
			SparseArray<ShowTiemTextView> timeImageMsgArrayWithdraw) {
		this.timeImageMsgArrayWithdraw = timeImageMsgArrayWithdraw;
	}

	/** 清除倒计时缓存 */
	private void clearTimeViewArrayWithdrawCache() {
		// Stops each timer before the array is dropped. The next text withdraw bind creates a new
		// array.
		if (timeViewArrayWithdraw != null) {
			int size = timeViewArrayWithdraw.size();
			for (int i = 0; i < size; i++) {
				ShowTiemTextView timeView = timeViewArrayWithdraw.valueAt(i);
				if (timeView != null) {
					timeView.stop();
				}
			}
			timeViewArrayWithdraw.clear();
			timeViewArrayWithdraw = null;
		}
	}
	
	/** 清除倒计时缓存 */
	private void clearTimeImageMsgArrayWithdrawCache() {
		if (timeImageMsgArrayWithdraw != null) {
			int size = timeImageMsgArrayWithdraw.size();
			for (int i = 0; i < size; i++) {
				ShowTiemTextView timeView = timeImageMsgArrayWithdraw.valueAt(i);
				if (timeView != null) {
					timeView.stop();
				}
			}
			timeImageMsgArrayWithdraw.clear();
			timeImageMsgArrayWithdraw = null;
		}
	}
	
	/**
	 * audioTime is read as the withdrawal window in seconds. Once more seconds than that have
	 * passed since creation, the row shows the withdrawn notice instead of its text; otherwise a
	 * countdown flips it when the window closes. Example: a 120 second window and a message 45
	 * seconds old start a 75 second countdown.
	 */
	private void bindImageMsgWithdraw(final int position, TextView sendTime, final TextView sendContent, RecyclingImageView userImage, final ImageView image, Message message,
			UserBase member, final TextView msgTail, final ShowTiemTextView countDownView) {
		String createDate = message.getCreateDate();
		final int audioTime = (int)message.getAudioTime();
		image.setImageBitmap(defaultLeftBitmap);
		String url = message.getImageUrl();
		// A relative image path is prefixed with the application's image base URL. Full http and
		// https URLs are used as they are.
		if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
			url = YYApplication.getInstance().getImageBaseUrl() + url;
		}
		
		if(!TextUtils.isEmpty(url)){
			YYApplication.getInstance().getImageLoader()
					.loadImage(url, ImageOptions.build(image,
						    defaultLeftBitmap,
						    defaultLeftBitmap),image.getMeasuredWidth(), image.getMeasuredHeight(), true, 10);
		}
	
		
		int diffTimeSecond = DateUtils.diffSecondsFromNow(createDate);
		Logger.log("Test", "diffTimeSecond："+diffTimeSecond);
		if(diffTimeSecond > audioTime){
			Logger.log("Test", "大于120秒");
			// The notice wording follows the gender of the comMember field, not of the member
			// argument.
			if(comMember.getGender() == 0){
				msgTail.setText("他撤回了一条消息");
			}else {
				msgTail.setText("她撤回了一条消息");
			}
				
			sendContent.setVisibility(View.GONE);
			msgTail.setVisibility(View.VISIBLE);
		} else {
			if (!StringUtils.isEmpty(message.getContent())) {
				sendContent.setText(message.getContent());
				sendContent.setVisibility(View.VISIBLE);
			}
			msgTail.setVisibility(View.GONE);
			
			if (timeImageMsgArrayWithdraw == null) {
				timeImageMsgArrayWithdraw = new SparseArray<ShowTiemTextView>();
			}
			
			
			// The countdown view is registered by position so that
			// clearTimeImageMsgArrayWithdrawCache can stop it. It is also hidden, because it only
			// drives the callback.
			timeImageMsgArrayWithdraw.put(position, countDownView);
			countDownView.setTime(new Long(audioTime - diffTimeSecond));
			countDownView.setRemainingTimeListener(new ShowTiemTextView.RemainingTimeListener() {

						@Override
						public void onCallBack(long remainingTime) {
							if(Logger.DEBUG){
								Logger.log("Test", "还剩" + remainingTime + "秒");
							}
							
							// At zero the row switches to the notice and leaves the registry,
							// using the views captured when this row was bound.
							if (remainingTime <= 0) {
								if(comMember.getGender() == 0){
									msgTail.setText("他撤回了一条消息");
								}else {
									msgTail.setText("她撤回了一条消息");
								}
								
								sendContent.setVisibility(View.GONE);
								msgTail.setVisibility(View.VISIBLE);
								
								try {
									if (timeImageMsgArrayWithdraw != null) {
										timeImageMsgArrayWithdraw.remove(position);
									}
								} catch (Exception e) {
								}
							}
						}
					});
			countDownView.start();
			countDownView.setVisibility(View.GONE);
			
		}
		
		if (position > 0) {
			Message preMessage = getItem(position - 1);

			String previouTime = preMessage.getPreviousTime();

			if (StringUtils.isEmpty(previouTime)) {
				previouTime = preMessage.getCreateDate();
			}

			boolean flag = isShowDate(createDate, previouTime);
			if (!flag) {
				sendTime.setVisibility(View.GONE);
				message.setPreviousTime(previouTime);
			} else {
				sendTime.setVisibility(View.VISIBLE);

				String format = "HH:mm";
				if (!DateUtils.isToday(createDate)) {
					format = "yyyy-MM-dd HH:mm";
				}

				sendTime.setText(DateUtils.format(createDate, format));
				message.setPreviousTime(createDate);
			}
		} else {
			sendTime.setVisibility(View.VISIBLE);

			String format = "HH:mm";
			if (!DateUtils.isToday(createDate)) {
				format = "yyyy-MM-dd HH:mm";
			}

			sendTime.setText(DateUtils.format(createDate, format));

			message.setPreviousTime(createDate);
		}
		
		if(member != null) {
			userImage.setVisibility(View.VISIBLE);
			userImage.setOnClickListener(new UserIconClick(member));
			setUserHeader(userImage, member);
		}
	}

	/**
	 * Same window rule as bindImageMsgWithdraw. Once withdrawn, the avatar and name are hidden as
	 * well, leaving only the notice.
	 */
	private void bindTextTypeWithdraw(final int position, TextView sendTime, final TextView sendContent, final RecyclingImageView userImage, final TextView userName, final Message message,
			UserBase member, final TextView msgTail, final ShowTiemTextView countDownView) {
		String createDate = message.getCreateDate();
		final int audioTime = (int) message.getAudioTime();
		int diffTimeSecond = DateUtils.diffSecondsFromNow(createDate);
		Logger.log("Test", "diffTimeSecond：" + diffTimeSecond);
		if (diffTimeSecond > audioTime) {
			Logger.log("Test", "大于120秒");
			userImage.setVisibility(View.GONE);
			userName.setVisibility(View.GONE);
			sendContent.setVisibility(View.GONE);
			if (comMember.getGender() == 0) {
				msgTail.setText("他撤回了一条消息");
			} else {
				msgTail.setText("她撤回了一条消息");
			}
			msgTail.setVisibility(View.VISIBLE);
			
		} else {
			// Inside the window the name stays hidden and the avatar is shown. The content gets
			// the same smiley and link processing as bindTextTypeData.
			msgTail.setVisibility(View.GONE);
			userImage.setVisibility(View.VISIBLE);
			userName.setVisibility(View.GONE);
			if (member != null) {
				userImage.setVisibility(View.VISIBLE);
				userImage.setOnClickListener(new UserIconClick(member));
				setUserHeader(userImage, member);
			}
			String content = message.getContent();
			if (!StringUtils.isEmpty(content)) {
				sendContent.setText(mSmileyParser.addSmileys(Html
						.fromHtml(content)));
				// 设置TextView可点击
				sendContent.setMovementMethod(LinkMovementMethod.getInstance());
				
				// 设置url颜色
				try {
					CharSequence text = sendContent.getText();
					if (text instanceof Spannable) {
						Spannable spannable = (Spannable) text;
						
						URLSpan[] urls = spannable.getSpans(0, text.length(),
								URLSpan.class);
						for (URLSpan url : urls) {
							int start = spannable.getSpanStart(url);
							int end = spannable.getSpanEnd(url);
							spannable.removeSpan(url);
							RedirectURLSpan span = new RedirectURLSpan(
									url.getURL());
							spannable
									.setSpan(span, start, end, 0);
							
							if (isResetUrlColor(span.getURL())) {
								spannable.setSpan(new NewClickableSpan(),
										start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							
						}
						
						sendContent.setText(spannable);
						sendContent.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Registered by position for clearTimeViewArrayWithdrawCache. The view itself is
			// hidden right after start and only drives the callback.
			if (timeViewArrayWithdraw == null) {
				timeViewArrayWithdraw = new SparseArray<ShowTiemTextView>();
			}
			
			
			timeViewArrayWithdraw.put(position, countDownView);
			countDownView.setTime(new Long(audioTime - diffTimeSecond));
			countDownView.setRemainingTimeListener(new ShowTiemTextView.RemainingTimeListener() {
						
						@Override
						public void onCallBack(long remainingTime) {
							if(Logger.DEBUG){
								Logger.log("Test", "还剩" + remainingTime + "秒");
							}
							
							// While time remains, the notice stays hidden; at zero the row flips
							// exactly as in the expired branch above.
							if (remainingTime <= 0) {
								userImage.setVisibility(View.GONE);
								userName.setVisibility(View.GONE);
								sendContent.setVisibility(View.GONE);
								if(comMember.getGender() == 0){
									msgTail.setText("他撤回了一条消息");
								}else {
									msgTail.setText("她撤回了一条消息");
								}
								
								msgTail.setVisibility(View.VISIBLE);
								try {
									if (timeViewArrayWithdraw != null) {
										timeViewArrayWithdraw.remove(position);
									}
								} catch (Exception e) {
								}
								
							} else {
								msgTail.setVisibility(View.GONE);
							}
						}
					});
			countDownView.start();
			countDownView.setVisibility(View.GONE);
		}
		
		if (position > 0) {
			Message preMessage = getItem(position - 1);
			
			String previouTime = preMessage.getPreviousTime();
			
			if (StringUtils.isEmpty(previouTime)) {
				previouTime = preMessage.getCreateDate();
			}
			
			boolean flag = isShowDate(createDate, previouTime);
			if (!flag) {
				sendTime.setVisibility(View.GONE);
				message.setPreviousTime(previouTime);
			} else {
				sendTime.setVisibility(View.VISIBLE);
				
				String format = "HH:mm";
				if (!DateUtils.isToday(createDate)) {
					format = "yyyy-MM-dd HH:mm";
				}
				
				sendTime.setText(DateUtils.format(createDate, format));
				message.setPreviousTime(createDate);
			}
		} else {
			sendTime.setVisibility(View.VISIBLE);
			
			String format = "HH:mm";
			if (!DateUtils.isToday(createDate)) {
				format = "yyyy-MM-dd HH:mm";
			}
			
			sendTime.setText(DateUtils.format(createDate, format));
			
			message.setPreviousTime(createDate);
		}
	}

	private void bindOnlieWaitTip(ViewHolder holder, Message message,
			UserBase member, int position, int type) {
		
		TextView sendTime = holder.sendTime;
		TextView tip = holder.msgTail;
		
		// Prefers the tail text and falls back to the message content.
		if(type == IMsgViewType.IMVT_COM_ONLINE_WAIT){
			String str_msg_tail = message.getMsgTail();
			if(!StringUtils.isEmpty(str_msg_tail)){
				tip.setText(str_msg_tail);
			}else{
				tip.setText(message.getContent());
			}
		}
		
		String createDate = message.getCreateDate();
		if (position > 0) {
			Message preMessage = getItem(position - 1);

			String previouTime = preMessage.getPreviousTime();

			if (StringUtils.isEmpty(previouTime)) {
				previouTime = preMessage.getCreateDate();
			}

			boolean flag = isShowDate(createDate, previouTime);
			if (!flag) {
				sendTime.setVisibility(View.GONE);
				message.setPreviousTime(previouTime);
			} else {
				sendTime.setVisibility(View.VISIBLE);

				String format = "HH:mm";
				if (!DateUtils.isToday(createDate)) {
					format = "yyyy-MM-dd HH:mm";
				}

				sendTime.setText(DateUtils.format(createDate, format));
				message.setPreviousTime(createDate);
			}
		} else {
			sendTime.setVisibility(View.VISIBLE);

			String format = "HH:mm";
			if (!DateUtils.isToday(createDate)) {
				format = "yyyy-MM-dd HH:mm";
			}

			sendTime.setText(DateUtils.format(createDate, format));

			message.setPreviousTime(createDate);
		}
		
	}

	private void bindAddFriendMsg(ViewHolder holder, Message message) {
		TextView sendContent = holder.sendContent;
		// The content is parsed as HTML, with no smiley or link processing.
		sendContent.setText(Html.fromHtml(message.getContent()));
		
	}

	private void bindHangupMsg(ViewHolder holder, Message message,
			UserBase member, int position) {
		final TextView sendTime = holder.sendTime;
		final RecyclingImageView userImage = holder.userImage;
		final TextView sendContent = holder.sendContent;

		// The avatar is made visible even when no member is given. In that case it keeps whatever
		// image the layout or a recycled row left.
		userImage.setVisibility(View.VISIBLE);
		if (member != null) {
			userImage.setVisibility(View.VISIBLE);
			userImage.setOnClickListener(new UserIconClick(member));
			
			setUserHeader(userImage, member);
		}
		String createDate = message.getCreateDate();
		if (position > 0) {
			Message preMessage = getItem(position - 1);

			String previouTime = preMessage.getPreviousTime();

			if (StringUtils.isEmpty(previouTime)) {
				previouTime = preMessage.getCreateDate();
			}

			boolean flag = isShowDate(createDate, previouTime);
			if (!flag) {
				sendTime.setVisibility(View.GONE);
				message.setPreviousTime(previouTime);
			} else {
				sendTime.setVisibility(View.VISIBLE);

				String format = "HH:mm";
				if (!DateUtils.isToday(createDate)) {
					format = "yyyy-MM-dd HH:mm";
				}

				sendTime.setText(DateUtils.format(createDate, format));
				message.setPreviousTime(createDate);
			}
		} else {
			sendTime.setVisibility(View.VISIBLE);

			String format = "HH:mm";
			if (!DateUtils.isToday(createDate)) {
				format = "yyyy-MM-dd HH:mm";
			}

			sendTime.setText(DateUtils.format(createDate, format));

			message.setPreviousTime(createDate);
		}
		// Hang-up text is set as plain text, not parsed as HTML.
		sendContent.setText(message.getContent());
	}

	/**
	 * Plays the shake animation on the given view and hides the view when the animation ends.
	 */
	private void setAnim(final ImageView settingItemIconLock) {
		// 加载动画
		final Animation animation = AnimationUtils.loadAnimation(
				YYApplication.getInstance(), R.anim.shake_x);
		settingItemIconLock.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				settingItemIconLock.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Colors the nickname from start to its end with the given color resource. Without a context,
	 * the plain nickname is set instead. A null target view is ignored in both cases.
	 */
	private void setSpan(int colorId, int start, String nickName,
			TextView userName) {
		if (context != null) {
			SpannableStringBuilder builder = new SpannableStringBuilder(
					nickName);
			// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(context
					.getResources().getColor(colorId));
			builder.setSpan(colorSpan, start, nickName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (userName != null) {
				userName.setText(builder);
			}
		} else {
			if (userName != null) {
				userName.setText(nickName);
			}
		}
	}

	/**
	 * 绑定公共信息时间显示等
	 */

	private void setTime(int position, Message message, ViewHolder holder) {

		// Same separator rule as the other bind methods, written against a holder. A row shows its
		// time when it is more than five minutes after the previous row's stored previousTime, or
		// after that row's createDate when nothing was stored. Either way, the row stores the time
		// the next row should compare with.
		String createDate = message.getCreateDate();
		if (position > 0) {
			Message preMessage = getItem(position - 1);

			String previousTime = preMessage.getPreviousTime();
			if (StringUtils.isEmpty(previousTime)) {
				previousTime = preMessage.getCreateDate();
			}
			boolean flag = isShowDate(createDate, previousTime);
			if (!flag) {
				holder.sendTime.setVisibility(View.GONE);
				message.setPreviousTime(previousTime);
			} else {
				holder.sendTime.setVisibility(View.VISIBLE);

				String format = "HH:mm";
				if (!DateUtils.isToday(createDate)) {
					format = "yyyy-MM-dd HH:mm";
				}

				holder.sendTime.setText(DateUtils.format(createDate, format));
				message.setPreviousTime(createDate);
			}
		} else {
			holder.sendTime.setVisibility(View.VISIBLE);

			String format = "HH:mm";
			if (!DateUtils.isToday(createDate)) {
				format = "yyyy-MM-dd HH:mm";
			}

			holder.sendTime.setText(DateUtils.format(createDate, format));

			message.setPreviousTime(createDate);
		}
	}
	
	/**
	 * Forces the image view to the square size computed in the constructor, creating LinearLayout
	 * params when none exist yet.
	 */
	private void setImageViewSize(ImageView imageView){
		
		if(imageView != null){
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			if(params == null){
				params = new LinearLayout.LayoutParams(defaultWidth, defaultHeight);
			}else{
				
				params.width = defaultWidth;
				params.height = defaultHeight;
			}
			
			imageView.setLayoutParams(params);
		}
	}
	
	/**
	 * Id "1" shows the launcher icon and stops there. Otherwise the thumbnail URL is preferred,
	 * with the full image as fallback. The placeholder depends on whether the id is the signed-in
	 * user's. A null user only makes the view visible.
	 */
	private void setUserHeader(ImageView viewWrapper, UserBase userBase) {

		viewWrapper.setVisibility(View.VISIBLE);
		if (userBase != null) {
			String uid = userBase.getId();
			if(!StringUtils.isEmpty(uid)){
				if("1".equals(uid)){
					viewWrapper.setImageResource(R.drawable.ic_launcher);
					return;
				}
			}
			
			Image img = userBase.getImage();
			if (img != null) {
				String userHeadUrl = img.getThumbnailUrl();

				if (StringUtils.isEmpty(userHeadUrl)) {
					userHeadUrl = img.getImageUrl();
				}

				if (!StringUtils.isEmpty(userHeadUrl)) {
					String id = userBase.getId();
					if (!StringUtils.isEmpty(id) && id.equals(AppPrefs.getInstance().getUserId())) {
						YYApplication
								.getInstance()
								.getImageLoader()
								.loadImage(userHeadUrl,ImageOptions.build(viewWrapper,
										    defaultBitmap,
										    defaultBitmap),imageWidht, imageHeight, true, 10);

					} else {
						YYApplication
								.getInstance()
								.getImageLoader()
								.loadImage(userHeadUrl,
										ImageOptions.build(viewWrapper,
											    defaultLeftBitmap,
											    defaultLeftBitmap),
											    imageWidht, imageHeight, true, 10);
					}
				}
			}
		}

	}

	// 文本消息类型绑定数据
	private void bindTextTypeData(int position, final TextView sendTime,
			final TextView sendContent, final RecyclingImageView userImage,
			final TextView userName, final Message message,
			UserBase member, int type) {
		// Shared binder for text rows. It sets the avatar and its click, then the time separator,
		// then call icons for call-ended types, and finally smiley and link processing of the HTML
		// content. The name view is hidden on every call.
		userImage.setVisibility(View.VISIBLE);
		userName.setVisibility(View.GONE);
		if (member != null) {

			userImage.setVisibility(View.VISIBLE);
			userImage.setOnClickListener(new UserIconClick(member));

			setUserHeader(userImage, member);
		}
		String createDate = message.getCreateDate();
		// Example: rows at 10:00, 10:03 and 10:07. The first shows 10:00 and stores it. The second
		// is 3 minutes after 10:00, so it hides and stores 10:00. The third is 7 minutes after the
		// stored 10:00, so it shows. The value read is whatever the previous row stored when it
		// was last bound.
		if (position > 0) {
			Message preMessage = getItem(position - 1);

			String previouTime = preMessage.getPreviousTime();

			if (StringUtils.isEmpty(previouTime)) {
				previouTime = preMessage.getCreateDate();
			}

			boolean flag = isShowDate(createDate, previouTime);
			if (!flag) {
				sendTime.setVisibility(View.GONE);
				message.setPreviousTime(previouTime);
			} else {
				sendTime.setVisibility(View.VISIBLE);

				String format = "HH:mm";
				if (!DateUtils.isToday(createDate)) {
					format = "yyyy-MM-dd HH:mm";
				}

				sendTime.setText(DateUtils.format(createDate, format));
				message.setPreviousTime(createDate);
			}
		} else {
			sendTime.setVisibility(View.VISIBLE);

			String format = "HH:mm";
			if (!DateUtils.isToday(createDate)) {
				format = "yyyy-MM-dd HH:mm";
			}

			sendTime.setText(DateUtils.format(createDate, format));

			message.setPreviousTime(createDate);
		}

		String content = message.getContent();
		if (!StringUtils.isEmpty(content)) {

			// The call-ended types get an icon on the right and a click that starts a new call
			// with the same arguments the invitation rows use for calling back. The type is stored
			// in R.id.tag_type for the click to read.
			if (type == IMsgViewType.IMVT_COM_VIDEO_OVER
					|| type == IMsgViewType.IMVT_TO_VIDEO_OVER) {

				if (type == IMsgViewType.IMVT_COM_VIDEO_OVER) {
					sendContent.setCompoundDrawablesWithIntrinsicBounds(null,
							null, videoMsgLeftDrawable, null);
				} else {
					sendContent.setCompoundDrawablesWithIntrinsicBounds(null,
							null, videoMsggDrawable, null);
				}
				sendContent.setTag(R.id.tag_type, type);
				sendContent.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int type = (Integer) v.getTag(R.id.tag_type);
						if ((type == IMsgViewType.IMVT_COM_VIDEO_OVER
								|| type == IMsgViewType.IMVT_TO_VIDEO_OVER) && context != null) {
							context.videoInvitation(false, 5);
						}
					}
				});
			} else if (type == IMsgViewType.IMVT_TO_VOICE_OVER
					|| type == IMsgViewType.IMVT_COM_VOICE_OVER) {

				if(type == IMsgViewType.IMVT_COM_VOICE_OVER){
					sendContent.setCompoundDrawablesWithIntrinsicBounds(null,
							null, voiceMsgLeftDrawable, null);
				}else{
					sendContent.setCompoundDrawablesWithIntrinsicBounds(null,
							null, voiceMsggDrawable, null);
				}
				sendContent.setTag(R.id.tag_type, type);
				sendContent.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int type = (Integer) v.getTag(R.id.tag_type);
						if ((type == IMsgViewType.IMVT_COM_VOICE_OVER
								|| type == IMsgViewType.IMVT_TO_VOICE_OVER) && context != null) {
							context.voiceInvitation(11);
						}
					}
				});
			} else {
				// Other text rows clear the compound drawables, since a recycled row may still
				// carry a call icon.
				sendContent.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			sendContent.setText(mSmileyParser.addSmileys(Html.fromHtml(content)));

			// 设置TextView可点击
			sendContent.setMovementMethod(LinkMovementMethod.getInstance());

			// 设置url颜色
			try {
				CharSequence text = sendContent.getText();
				if (text instanceof Spannable) {
					Spannable spannable = (Spannable) text;

					URLSpan[] urls = spannable.getSpans(0, text.length(),
							URLSpan.class);
					for (URLSpan url : urls) {
						int start = spannable.getSpanStart(url);
						int end = spannable.getSpanEnd(url);
						spannable.removeSpan(url);
						RedirectURLSpan span = new RedirectURLSpan(url.getURL());
						spannable
								.setSpan(span, start, end, 0);

						if (isResetUrlColor(span.getURL())) {
							spannable.setSpan(new NewClickableSpan(), start,
									end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}

					}

					sendContent.setText(spannable);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * GIF rows start paused behind the mask, load the bytes through ByteLoader and decode them as
	 * a Movie. The GifView's playing state then decides whether the mask is hidden once loading
	 * finishes.
	 */
	private void bindImageGifMsg(ViewHolder holder, Message message, UserBase member, int position, int type){
		TextView sendTime = holder.sendTime;
		RecyclingImageView userImage = holder.userImage;
		TextView sendContent = holder.sendContent;
		final GifView gifView = holder.gifView;
		final ImageView maskView = holder.imageMask;
		
		gifView.setVisibility(View.VISIBLE);
		maskView.setVisibility(View.VISIBLE);
		
		
		sendContent.setText(message.getContent());
		
		if(!gifView.isPlaying()){
			gifView.setPaused(true);
		}
		
		// The response callback updates the GifView and mask captured when this row was bound.
		ByteLoader.load(message.getImageUrl(), new Response.Listener<byte[]>() {

			@Override
			public void onResponse(byte[] response) {
				Movie movie = Movie.decodeByteArray(response, 0, response.length);
				gifView.setVisibility(View.VISIBLE);
				gifView.setMovie(movie);
				if(gifView.isPlaying()){
					gifView.setPaused(false);
					maskView.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// Tapping toggles between paused with the mask shown and playing with the mask gone.
		gifView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(gifView.isPlaying() && maskView.getVisibility() != View.VISIBLE){
					maskView.setVisibility(View.VISIBLE);
					gifView.setPaused(true);
				}else{
					maskView.setVisibility(View.GONE);
					gifView.setPaused(false);
				}
			}
		});
		
		String createDate = message.getCreateDate();
		if (position > 0) {
			Message preMessage = getItem(position - 1);

			String previouTime = preMessage.getPreviousTime();

			if (StringUtils.isEmpty(previouTime)) {
				previouTime = preMessage.getCreateDate();
			}

			boolean flag = isShowDate(createDate, previouTime);
			if (!flag) {
				sendTime.setVisibility(View.GONE);
				message.setPreviousTime(previouTime);
			} else {
				sendTime.setVisibility(View.VISIBLE);

				String format = "HH:mm";
				if (!DateUtils.isToday(createDate)) {
					format = "yyyy-MM-dd HH:mm";
				}

				sendTime.setText(DateUtils.format(createDate, format));
				message.setPreviousTime(createDate);
			}
		} else {
			sendTime.setVisibility(View.VISIBLE);

			String format = "HH:mm";
			if (!DateUtils.isToday(createDate)) {
				format = "yyyy-MM-dd HH:mm";
			}

			sendTime.setText(DateUtils.format(createDate, format));

			message.setPreviousTime(createDate);
		}
		
		if(member != null){
			userImage.setVisibility(View.VISIBLE);
			userImage.setOnClickListener(new UserIconClick(member));
			setUserHeader(userImage, member);
		}
		
	}
	
	/**
	 * The bubble opens CustomDialog2 for the message. An audio URL turns the row into a voice
	 * button showing the duration in seconds; otherwise the HTML content is shown. The slanted
	 * label shows one of three texts, for giftType 1, 2 and anything else.
	 */
	private void bindGiftMsg(ViewHolder holder, final Message message, UserBase toMember, int position, int type) {

		final TextView sendTime = holder.sendTime;
		final RecyclingImageView userImage = holder.userImage;
		final TextView sendContent = holder.sendContent;
		final TextView voiceView = holder.voiceView;
		final ImageView unreadImgMessage = holder.unreadMessages;
		View msgContentLayout = holder.message_chat_content_layout;
		SlantedTextView slantedTextView = holder.slantedTextView;
		TextView decView = holder.dec;
		if(msgContentLayout != null) {
			msgContentLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CustomDialog2.newInstance(4,message).showDialog(context.getSupportFragmentManager());
				}
			});
		}
		String audioUrl = message.getAudioUrl();
		

		if (!StringUtils.isEmpty(audioUrl)) {
			voiceView.setTag(R.id.tab_mode_obj, message);
			voiceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = (Message) v.getTag(R.id.tab_mode_obj);
					MessageContenFragment fragment = (MessageContenFragment) context.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
					fragment.playVoiceMessage(msg, v);

				}
			});
			voiceView.setText(message.getAudioTime() + "''");
			voiceView.setVisibility(View.VISIBLE);
			sendContent.setVisibility(View.GONE);
		} else {
			voiceView.setVisibility(View.GONE);
			String content = message.getContent();
			if (!StringUtils.isEmpty(content)) {
				sendContent.setText(Html.fromHtml(content));
				sendContent.setVisibility(View.VISIBLE);
			} else {
				sendContent.setVisibility(View.GONE);
			}
		}
		
		if(slantedTextView != null) {
			int giftType = message.getGiftType();
			switch (giftType) {
			case 1:
				slantedTextView.setLabel("已领取");
				break;

			case 2:
				slantedTextView.setLabel("已过期");
				break;
			default:
				slantedTextView.setLabel("未领取");
				break;
			}
		}
		
		if(decView != null) {
			decView.setText(Html.fromHtml(YYApplication.getInstance().getString(R.string.str_receiver_gift)));
		}
		
		String createDate = message.getCreateDate();
		if (position > 0) {
			Message preMessage = getItem(position - 1);

			String previouTime = preMessage.getPreviousTime();

			if (StringUtils.isEmpty(previouTime)) {
				previouTime = preMessage.getCreateDate();
			}

			boolean flag = isShowDate(createDate, previouTime);
			if (!flag) {
				sendTime.setVisibility(View.GONE);
				message.setPreviousTime(previouTime);
			} else {
				sendTime.setVisibility(View.VISIBLE);

				String format = "HH:mm";
				if (!DateUtils.isToday(createDate)) {
					format = "yyyy-MM-dd HH:mm";
				}

				sendTime.setText(DateUtils.format(createDate, format));
				message.setPreviousTime(createDate);
			}
		} else {
			sendTime.setVisibility(View.VISIBLE);

			String format = "HH:mm";
			if (!DateUtils.isToday(createDate)) {
				format = "yyyy-MM-dd HH:mm";
			}

			sendTime.setText(DateUtils.format(createDate, format));

			message.setPreviousTime(createDate);
		}
		
		// The member argument is the signed-in user for sent gifts and the chat partner for
		// received ones.
		if (toMember != null) {
			userImage.setOnClickListener(new UserIconClick(toMember));
			setUserHeader(userImage, toMember);
		}
	}
	
	/**
	 * Tapping the bubble first records the message id and the partner's id in shared fields, then
	 * checks whether the user carried by the message is online. onSuccess deletes the message and
	 * picks a screen using those fields, so another tap before the answer replaces them.
	 */
	private void bindInviteGameMsg(final ViewHolder holder, final Message message, final UserBase member, int position) {
		TextView sendTime = holder.sendTime;
		RecyclingImageView userImage = holder.userImage;
		TextView sendContent = holder.sendContent;
		View msgContentLayout = holder.message_chat_content_layout;
		ImageView image = holder.image;
		
		msgContentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmsAgent.onEvent(YYApplication.getInstance(), "zzGoNow");
				mMessageId = message.getId();
				mMsgUserId = member.getId();
				UserBase toUser = message.getUserBase();
				CheckUserOnlineRequest request = null;
				if(toUser != null) {
					request = new CheckUserOnlineRequest(toUser.getId());
					RequestManager.getInstance().sendRequest(request,
							CheckUserOnlineResponse.class, MessageChatAdapter.this);
				}
				
			}
		});
		
		String content = message.getContent();
		if (!StringUtils.isEmpty(content)) {
			sendContent.setText(Html.fromHtml(content));
			sendContent.setVisibility(View.VISIBLE);
		} else {
			sendContent.setVisibility(View.GONE);
		}
		
		// The image is hidden when there is no URL. Otherwise the placeholder shows until the
		// loader fills it.
		String imageUrl = message.getImageUrl();
		if(TextUtils.isEmpty(imageUrl)){
			image.setVisibility(View.GONE);
		} else {
			image.setImageBitmap(defaultLeftBitmap);
			image.setVisibility(View.VISIBLE);
			YYApplication.getInstance().getImageLoader()
			.loadImage(imageUrl, ImageOptions.build(image,
				    defaultLeftBitmap,
				    defaultLeftBitmap),image.getMeasuredWidth(), image.getMeasuredHeight(), true, 10);
		}
		
		String createDate = message.getCreateDate();
		if (position > 0) {
			Message preMessage = getItem(position - 1);
			
			String previouTime = preMessage.getPreviousTime();
			
			if (StringUtils.isEmpty(previouTime)) {
				previouTime = preMessage.getCreateDate();
			}
			
			boolean flag = isShowDate(createDate, previouTime);
			if (!flag) {
				sendTime.setVisibility(View.GONE);
				message.setPreviousTime(previouTime);
			} else {
				sendTime.setVisibility(View.VISIBLE);
				
				String format = "HH:mm";
				if (!DateUtils.isToday(createDate)) {
					format = "yyyy-MM-dd HH:mm";
				}
				
				sendTime.setText(DateUtils.format(createDate, format));
				message.setPreviousTime(createDate);
			}
		} else {
			sendTime.setVisibility(View.VISIBLE);
			
			String format = "HH:mm";
			if (!DateUtils.isToday(createDate)) {
				format = "yyyy-MM-dd HH:mm";
			}
			
			sendTime.setText(DateUtils.format(createDate, format));
			
			message.setPreviousTime(createDate);
		}
		
		if (member != null) {
			userImage.setOnClickListener(new UserIconClick(member));
			setUserHeader(userImage, member);
		}
	}
	
	/**
	 * Pass-by rows show the age only when it is positive, and the mobile badge only when
	 * getIsVerifyMobile() is 1. The bubble opens the space screen for the user carried by the
	 * message, which must be present.
	 */
	private void bindPassByMsg(ViewHolder holder, Message message, UserBase member, int position) {
		TextView sendTime = holder.sendTime;
		RecyclingImageView userImage = holder.userImage;
		TextView sendContent = holder.sendContent;
		View msgContentLayout = holder.message_chat_content_layout;
		ImageView image = holder.image;
		TextView userAge = holder.userAge;
		TextView userMobile = holder.userMobile;
		
		final UserBase userBase = message.getUserBase();
		int age = userBase.getAge();
		if(age > 0){
			userAge.setText(String.valueOf(age));
			userAge.setVisibility(View.VISIBLE);
		}else {
			userAge.setVisibility(View.GONE);
		}
		
		int hasMobile = message.getIsVerifyMobile();
		userMobile.setVisibility(hasMobile == 1?View.VISIBLE:View.GONE);
		
		msgContentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmsAgent.onEvent(YYApplication.getInstance(), "zzPassBy");
				Intent intent = new Intent(
						YYApplication.getInstance(),
						OppositeSpaceActivity.class);
				intent.putExtra("user", userBase);
				intent.putExtra("from", MessageChatAdapter.class.getSimpleName());
				context.startActivity(intent);
			}
		});
		
		String content = message.getContent();
		if (!StringUtils.isEmpty(content)) {
			sendContent.setText(Html.fromHtml(content));
			sendContent.setVisibility(View.VISIBLE);
		} else {
			sendContent.setVisibility(View.GONE);
		}
		
		String imageUrl = message.getImageUrl();
		if(TextUtils.isEmpty(imageUrl)){
			image.setVisibility(View.GONE);
		} else {
			image.setImageBitmap(defaultLeftBitmap);
			image.setVisibility(View.VISIBLE);
			YYApplication.getInstance().getImageLoader()
			.loadImage(imageUrl, ImageOptions.build(image,
				    defaultLeftBitmap,
				    defaultLeftBitmap),image.getMeasuredWidth(), image.getMeasuredHeight(), true, 10);
		}
		
		String createDate = message.getCreateDate();
		if (position > 0) {
			Message preMessage = getItem(position - 1);
			
			String previouTime = preMessage.getPreviousTime();
			
			if (StringUtils.isEmpty(previouTime)) {
				previouTime = preMessage.getCreateDate();
			}
			
			boolean flag = isShowDate(createDate, previouTime);
			if (!flag) {
				sendTime.setVisibility(View.GONE);
				message.setPreviousTime(previouTime);
			} else {
				sendTime.setVisibility(View.VISIBLE);
				
				String format = "HH:mm";
				if (!DateUtils.isToday(createDate)) {
					format = "yyyy-MM-dd HH:mm";
				}
				
				sendTime.setText(DateUtils.format(createDate, format));
				
				message.setPreviousTime(createDate);
			}
		} else {
			sendTime.setVisibility(View.VISIBLE);
			
			String format = "HH:mm";
			if (!DateUtils.isToday(createDate)) {
				format = "yyyy-MM-dd HH:mm";
			}
			
			sendTime.setText(DateUtils.format(createDate, format));
			
			message.setPreviousTime(createDate);
		}
		
		if (member != null) {
			userImage.setOnClickListener(new UserIconClick(member));
			setUserHeader(userImage, member);
		}
	}
	
	/**
	 * Image rows open a one-item preview that uses the URL as both image and thumbnail. Video rows
	 * open VideoActivity and show the tail text as content.
	 */
	private void bindImageMsg(ViewHolder holder, Message message, UserBase member, int position, int type){
		TextView sendTime = holder.sendTime;
		RecyclingImageView userImage = holder.userImage;
		TextView sendContent = holder.sendContent;
		ImageView image = holder.image;
		
		
		image.setVisibility(View.VISIBLE);
		image.setImageBitmap(defaultLeftBitmap);
		final String url = message.getImageUrl();
		if(!TextUtils.isEmpty(url)){
			YYApplication.getInstance().getImageLoader()
			.loadImage(url, ImageOptions.build(image,
				    defaultLeftBitmap,
				    defaultLeftBitmap),image.getMeasuredWidth(), image.getMeasuredHeight(), true, 10);
		}
		
		if(type == IMsgViewType.IMVT_COM_VIDEO_MSG){
			final String vedioUrl = message.getVedioUrl();
			if (!TextUtils.isEmpty(vedioUrl)) {

				// The click is attached only when a video URL exists.
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, VideoActivity.class);
						intent.putExtra("videoUrl", vedioUrl);
						context.startActivity(intent);
					}
				});
			}
			String content = message.getMsgTail();
			if (!StringUtils.isEmpty(content)) {
				sendContent.setText(content);
				sendContent.setVisibility(View.VISIBLE);
			} else {
				sendContent.setVisibility(View.GONE);
			}
						
		}else {
			
			sendContent.setVisibility(View.GONE);
			
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ImagePreviewActivity.class);
					intent.putExtra("extra_open_anim_in",
							R.anim.zoom_enter);
					intent.putExtra("extra_close_anim_out",
							R.anim.zoom_exit);
					final ArrayList<Image> listImage = new ArrayList<Image>();
					Image image = new Image();
					image.setImageUrl(url);
					image.setThumbnailUrl(url);
					listImage.add(image);
					intent.putExtra("listImage", listImage);
					context.startActivity(intent);
				}
			});
		}
		
		String createDate = message.getCreateDate();
		if (position > 0) {
			Message preMessage = getItem(position - 1);

			String previouTime = preMessage.getPreviousTime();

			if (StringUtils.isEmpty(previouTime)) {
				previouTime = preMessage.getCreateDate();
			}

			boolean flag = isShowDate(createDate, previouTime);
			if (!flag) {
				sendTime.setVisibility(View.GONE);
				message.setPreviousTime(previouTime);
			} else {
				sendTime.setVisibility(View.VISIBLE);

				String format = "HH:mm";
				if (!DateUtils.isToday(createDate)) {
					format = "yyyy-MM-dd HH:mm";
				}

				sendTime.setText(DateUtils.format(createDate, format));
				message.setPreviousTime(createDate);
			}
		} else {
			sendTime.setVisibility(View.VISIBLE);

			String format = "HH:mm";
			if (!DateUtils.isToday(createDate)) {
				format = "yyyy-MM-dd HH:mm";
			}

			sendTime.setText(DateUtils.format(createDate, format));

			message.setPreviousTime(createDate);
		}
		
		if(member != null){
			userImage.setVisibility(View.VISIBLE);
			userImage.setOnClickListener(new UserIconClick(member));
			setUserHeader(userImage, member);
		}
		
	}

	/**
	 * Nothing happens for the signed-in user's own id, without a context, or for id "1". An
	 * unlocked member, with getIsLock() == 0, opens the space screen; a locked one shows a toast.
	 */
	class UserIconClick implements View.OnClickListener {
		
		private UserBase member;
		
		public UserIconClick(UserBase member) {
			this.member = member;
		}
		@Override
		public void onClick(View v) {
			String memberId = member.getId();
			
			// The own-id check comes first, so tapping one's own avatar never opens a screen.
			if (memberId.equals(AppPrefs.getInstance()
					.getUserId())) {
				return;
			}

			if (context == null) {
				return;
			}
			
			if("1".equals(memberId)){
				return;
			}
			
			if(member.getIsLock() == 0){
			Intent intent = new Intent(
					YYApplication.getInstance(),
					OppositeSpaceActivity.class);
			intent.putExtra("user", member);
			intent.putExtra("from", MessageChatAdapter.class.getSimpleName());
			context.startActivity(intent);
			}else {
				AppUtils.showToast("回复即可揭晓对方真实身份");
			}
		}
	}

	/**
	 * 绑定语音数据
	 */
	private void bindVoiceTypeData(final int position, TextView sendTime,
			final TextView sendContent, TextView voiceTime,
			ImageView unreadMessages, final RecyclingImageView userImage,
			final TextView userName, final Message message, final UserBase comMember,
			final int type) {
		// Shared binder for voice rows: avatar, the same time separator as text rows, then the
		// duration. An analytics event is logged each time a row with a member is bound.
		userImage.setVisibility(View.VISIBLE);
		userName.setVisibility(View.GONE);
		if (comMember != null) {
			UmsAgent.onEvent(context, "userImageClick");

			userImage.setVisibility(View.VISIBLE);
			userImage.setImageBitmap(defaultBitmap);
			

			userImage.setOnClickListener(new UserIconClick(comMember));

			setUserHeader(userImage, comMember);
		}
		String createDate = message.getCreateDate();
		if (position > 0) {
			Message preMessage = getItem(position - 1);

			String previouTime = preMessage.getPreviousTime();

			if (StringUtils.isEmpty(previouTime)) {
				previouTime = preMessage.getCreateDate();
			}

			boolean flag = isShowDate(createDate, previouTime);
			if (!flag) {
				sendTime.setVisibility(View.GONE);
				message.setPreviousTime(previouTime);
			} else {
				sendTime.setVisibility(View.VISIBLE);

				String format = "HH:mm";
				if (!DateUtils.isToday(createDate)) {
					format = "yyyy-MM-dd HH:mm";
				}

				sendTime.setText(DateUtils.format(createDate, format));
				message.setPreviousTime(createDate);
			}
		} else {
			sendTime.setVisibility(View.VISIBLE);

			String format = "HH:mm";
			if (!DateUtils.isToday(createDate)) {
				format = "yyyy-MM-dd HH:mm";
			}

			sendTime.setText(DateUtils.format(createDate, format));
			message.setPreviousTime(createDate);
		}

		// Example: an audioTime of 12 shows 12''.
		voiceTime.setText(message.getAudioTime() + "''");
	}

	/**
	 * Strictly more than five minutes: a gap of exactly 5 keeps the time hidden.
	 */
	private boolean isShowDate(String createDate, String previouTime) {
		long diffMinutes = DateUtils.diffMinutes(createDate, previouTime);
		return diffMinutes > 5;
	}

	/**
	 * 清除数据
	 */
	public void clearData() {
		// Clears the rows and all invitation and withdraw timers. locSendMessageIndexs is left as
		// is, and no notification is sent.
		listMessage.clear();
		clearVideoCache();
		clearTimeViewArrayWithdrawCache();
		clearTimeImageMsgArrayWithdrawCache();
	}

	/**
	 * 清除视频缓存
	 */
	private void clearVideoCache() {
		// Refused invitations are saved through MessageStore before the cache is dropped, so their
		// refused state outlives it. Every countdown is stopped, and the pending accept position
		// goes back to -1.
		if (videoMessageArray != null) {
			int size = videoMessageArray.size();

			for (int i = 0; i < size; i++) {
				Message videoMessage = videoMessageArray.valueAt(i);
				if (videoMessage != null) {
					// Only refused invitations are written; the others are dropped with the cache.
					if (videoMessage.isRefuseVieoInvite()) {
						MessageStore.getInstance().saveMessageDirect(videoMessage);
					}
				}
			}
			videoMessageArray.clear();
			videoMessageArray = null;
		}

		if (timeViewArray != null) {

			int size = timeViewArray.size();

			if (Logger.DEBUG) {
				Logger.info("bindVideoInvitationMsg timeViewArray " + size);
			}

			for (int i = 0; i < size; i++) {

				ShowTiemTextView timeView = timeViewArray.valueAt(i);

				if (Logger.DEBUG) {
					Logger.debug("bindVideoInvitationMsg timeViewArray value "
							+ timeView + " key "
							+ timeViewArray.keyAt(i));
				}

				if (timeView != null) {
					timeView.stop();
				}
			}
			timeViewArray.clear();
			timeViewArray = null;
		}

		videoMsgPostion = -1;
	}

	/**
	 * Link span that routes taps to screens inside the app before falling back to the web view.
	 */
	private class RedirectURLSpan extends URLSpan {

		public RedirectURLSpan(String url) {
			super(url);
			mUrl = url;
		}

		private String mUrl;

		@Override
		public void onClick(View widget) {

			if (Logger.DEBUG) {
				Logger.verbose("重定向url RedirectURLSpan " + mUrl);
			}

			// Links starting with http, https or www open in the web view as they are. Other
			// values are matched by substring, case-insensitively, in a fixed order, so the first
			// matching keyword wins. A value with no keyword is joined to the image base URL and
			// token and opens only if the host stays the same.
			if (!StringUtils.isEmpty(mUrl)) {
				if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://")
						&& !mUrl.startsWith("www.")) {

					if (mUrl.toLowerCase().indexOf("photo") > -1
							|| mUrl.toLowerCase().indexOf("upload-icon") > -1) {

						// The upload type is set before the dialog so the finish callback uploads
						// with it. If showing the dialog throws, the code falls through and opens
						// the raw value in the web view.
						returnUploadType = 1;

						try {
							context.showInsertCropHeadImageDialog(new InsertPictureDialog.OnAddImageFinishListener() {

								@Override
								public void onAddImageFinish(String imagePath,
										Bitmap bitmap) {
									if (Logger.DEBUG) {
										Logger.verbose("imagePath ========="
												+ imagePath + " bitmap "
												+ bitmap);
									}

									if (!StringUtils.isEmpty(imagePath)) {
										upload(imagePath, returnUploadType);
									}
								}
							});
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (mUrl.toLowerCase().indexOf("user-info") > -1) {

						UmsAgent.onEvent(context, "perfectInfoClick");

						// Opens profile completion with the application's current user.
						Intent intent = new Intent(context.getApplicationContext(),
								CompleteInfoActivity.class);
						intent.putExtra("user", YYApplication
								.getInstance().getCurrentUser());
						context.startActivity(intent);
						return;
					} else if (mUrl.toLowerCase().indexOf("validate-mobile") > -1) {

						UmsAgent.onEvent(context, "phoneNumberIdentificationClick");

						// validate-mobile links open phone authentication.
						Intent intent = new Intent(context
								.getApplicationContext(), PhoneAuthActivity.class);
						context.startActivity(intent);
						return;
					} else if (mUrl.toLowerCase().indexOf("receive-100") > -1) {

						UmsAgent.onEvent(context, "chatGetClick");

						// Opens the bean purchase URL from the config when both the config and the
						// pay settings exist. Either way, the click ends here.
						GetConfigInfoResponse configInfo = YYApplication.getInstance().getConfigInfo();
						if (configInfo != null) {
							PayUrlCfg payUrlCfg = configInfo.getPayUrlCfg();
							if (payUrlCfg != null) {
								context.showWebViewActivity(payUrlCfg.getBuyBeanUrl(), "购买豆币");
							}
						}
						return;
					}else if(mUrl.toLowerCase().indexOf("realname") > -1){

						// realname and identity_auth links open their authentication screens.
						// identity_auth is checked after tel:, so a value containing both goes to
						// the dialer.
						Intent intent = new Intent(
								context,
								IntegrityAuthActivity.class);
						context.startActivity(intent);

						return;
					}
					else if (mUrl.toLowerCase().indexOf("tel:") > -1) {
						// Dial intent for links containing tel:, with the whole value as the URI.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(mUrl));
						context.startActivity(intent);
						return;
					}else if(mUrl.toLowerCase().indexOf("identity_auth") > -1){

						Intent intent = new Intent(context, IdentityAuthActivity.class);
						context.startActivity(intent);

						return;
					} else {

						AppPrefs appPrefs = AppPrefs.getInstance();

						String imageBaseUrl = YYApplication.getInstance()
								.getImageBaseUrl();
						// The prefix is the image base URL followed by the session token in
						// parentheses, and the target appends the link to it.
						String prefix = imageBaseUrl + "(" + appPrefs.getToken() + ")";
						String target = prefix + mUrl;
						// The link stops here when appending it makes the parser see a different
						// host than the prefix alone. Only otherwise is mUrl replaced with the
						// joined value.
						if (!isSameHost(prefix, target)) {
							return;
						}
						mUrl = target;
					}
				}
				context.showWebViewActivity(mUrl, "");
			}
		}

		/**
		 * Parses the prefix with a trailing slash so its host ends there, then compares hosts
		 * ignoring case. Two missing hosts count as equal.
		 */
		private boolean isSameHost(String prefix, String target) {
			String expectedHost = Uri.parse(prefix + "/").getHost();
			String actualHost = Uri.parse(target).getHost();
			if (expectedHost == null) {
				return actualHost == null;
			}
			return expectedHost.equalsIgnoreCase(actualHost);
		}
	}

	/**
	 * Span with no click action that only recolors link text with a fixed color. It sits alongside
	 * the RedirectURLSpan, which still handles the click.
	 */
	private class NewClickableSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {

		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#fff991")); // 设置文字颜色
		}

	}

	/**
	 * True when the URL contains one of three tip markers, case-insensitively. Empty URLs give
	 * false.
	 */
	private boolean isResetUrlColor(String url) {
		if (StringUtils.isEmpty(url)) {
			return false;
		}

		return url.toLowerCase().indexOf("hn-tip") > -1 || url.toLowerCase().indexOf("sxb-tip") > -1 || url.toLowerCase().indexOf("xzs-tip") > -1;
	}

	/**
	 * Uploads the chosen image under its file name, and sends nothing without a path or a
	 * signed-in user. If opening the file fails, the exception is printed and the request is built
	 * with a null stream.
	 */
	private void upload(String url, int type) {
		User user = YYApplication.getInstance().getCurrentUser();
		if (StringUtils.isEmpty(url) || user == null) {
			return;
		}

		String imageName = FileNameUtils.getFileName(url);

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(url));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		UploadImgRequest uploadImgRequest = new UploadImgRequest(type, fis, imageName);

		RequestManager.getInstance().sendRequest(uploadImgRequest,
				UploadImgResponse.class, this);
	}

	/**
	 * Shows a loading dialog for three request types, and makes a back press cancel the request by
	 * API name. The back-cancel hook is attached to whatever loading dialog the activity currently
	 * holds, for any API. Exceptions here are only printed.
	 */
	@Override
	public void onResponeStart(final String apiName) {
		try {
			if ("/photo/uploadImg".equals(apiName)) {
				context.showLoadingDialog("正在上传头像...");
			}else if ("/onlineDating/refuseVideo".equals(apiName)) {
				context.showLoadingDialog("加载中...");
			}else if("/zz/getLoversPlayback".equals(apiName)){
				context.showLoadingDialog("正在加载...");
			}

			LoadingDialog dialog = context.getLoadingDialog();

			if (dialog != null) {
				dialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
					@Override
					public void onBackCancel(DialogInterface dialog) {
						RequestManager.getInstance().cancel(
								MessageChatAdapter.this, apiName);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onLoading(String apiName, long count, long current) {

	}

	@Override
	public void onSuccess(String apiName, Object obj) {
		
		// Upload success is judged only by the response type.
		if("/photo/uploadImg".equals(apiName)){
			if (obj instanceof UploadImgResponse) {
				AppUtils.showToast("上传头像成功");
			} else {
				AppUtils.showToast("上传头像失败");
			}
		} else if("/onlineDating/refuseVideo".equals(apiName)){
			if (obj instanceof RefuseVideoStateResponse) {
				RefuseVideoStateResponse response = (RefuseVideoStateResponse) obj;
				
				// An isSucceed of 0 shows the server message. Otherwise the invitation at
				// videoMsgPostion is marked refused with a tail text, which clearVideoCache later
				// persists.
				if(response.getIsSucceed() == 0){
					AppUtils.showToast(response.getMsg());
				}else{
					if(videoMessageArray != null){
						if(videoMsgPostion != -1){
							// videoMessageArray is keyed by position, so this finds the message
							// bound at the position recorded when accept was tapped.
							Message message = videoMessageArray.get(videoMsgPostion);
							if(message != null){
								message.setMsgTail("你拒绝了对方的视频邀请");
								message.setRefuseVieoInvite(true);
								videoMsgPostion = -1;
								notifyDataSetChanged();
							}
						}
					}
				}
			}
		} else if("/setting/getServiceType".equals(apiName)){
			// Both flags arrive as strings. When either is 1, the phone authentication prompt is
			// hidden; otherwise it is shown. A missing flag leaves it unchanged.
			GetServiceTypeResponse response = (GetServiceTypeResponse) obj;
			if(response != null){
				String readMsg = response.getIsUserReadmsg();
				String readBean = response.getIsUserBeans();
				if(!StringUtils.isEmpty(readMsg) && !StringUtils.isEmpty(readBean)){
					int msg = Integer.valueOf(readMsg);
					int bean = Integer.valueOf(readBean);
					if(msg == 1 || bean == 1){
						context.isShowAuthPhone(false);
					}else{
						context.isShowAuthPhone(true);
					}
				}
				
			}
		} else if("/zz/getLoversPlayback".equals(apiName)){
			// Posts the playback messages on the default EventBus only when there is at least one.
			GetLoversPlaybackResponse response = (GetLoversPlaybackResponse)obj;
			ArrayList<RetrospectMsg> listRetrospectMsg = response.getListRetrospectMsg();
			if(listRetrospectMsg != null && listRetrospectMsg.size() > 0){
				GetLoversDataEvent event = new GetLoversDataEvent(listRetrospectMsg);
				EventBus.getDefault().post(event);
			}
		} else if(obj instanceof CheckUserOnlineResponse) {
			CheckUserOnlineResponse response = (CheckUserOnlineResponse) obj;
			if(context != null) {
				MessageStore.getInstance().deleteMessage(mMsgUserId,mMessageId,null);
				if(response.getIsOnline() == 1) {
					if(response.getIsDating() == 0) {
						Intent intent = new Intent(YYApplication.getInstance(), ShamLoversActivity.class);
						intent.putExtra("user", response.getUser());
						intent.putExtra("from", MessageContentActivity.class.getSimpleName());
						context.startActivity(intent);
					} else {
						AppUtils.showToast(response.getMsg());
					}
				} else {
					CustomDialog.newInstance(7, new String[]{mMsgUserId,mMessageId}).showIfNotAdded(context.getSupportFragmentManager());
				}
			}
		}

		// Every success ends by cancelling the request for this listener and closing the loading
		// dialog.
		try {
			RequestManager.getInstance().cancel(this, apiName);

			context.dismissLoadingDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(String apiName, Throwable error, int errorNo,
			String strMsg) {
		// The server message, if any, is shown as a toast before the same cleanup as on success.
		if (!StringUtils.isEmpty(strMsg)) {
			AppUtils.showToast(strMsg);
		}

		try {
			RequestManager.getInstance().cancel(this, apiName);

			context.dismissLoadingDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sent bubbles get the VIP background when the VIP feature flag is 1, the user is a VIP and
	 * the stored gender is 0.
	 */
	private void showNewVipLogoTo(ViewHolder holder) {
		NewVipInfo newVipInfo = NewVipCfg.getInstance().getNewVipInfo();
		if (newVipInfo != null && newVipInfo.getNewVipFlag() == 1 && Boolean.valueOf(NewVipCfg.getInstance().isVip())
				&& AppPrefs.getInstance().getGender() == 0) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.message_chat_list_item_send_vip_bg);
			holder.sendContent.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Received bubbles get the VIP background when the flag is 1 and the partner has gender 0 and
	 * getIsVipUser() of 1.
	 */
	private void showNewVipLogoFrom(ViewHolder holder) {
		NewVipInfo newVipInfo = NewVipCfg.getInstance().getNewVipInfo();
		if (newVipInfo != null && newVipInfo.getNewVipFlag() == 1 && comMember != null && comMember.getGender() == 0
				&& comMember.getIsVipUser() == 1) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.message_chat_list_item_receive_vip_bg);
			holder.sendContent.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Copied from the activity in the constructor.
	 */
	private boolean onStateChange = false;
	/**
	 * Square image cell size, set in the constructor from the screen width.
	 */
	private int defaultWidth = 0;
	private int defaultHeight = 0;
	private int mMsgType = 0;
	private boolean isShowHead = false;
	private Drawable defaultDrawable = null;
	/**
	 * Shared ImagePool singleton, fetched when the adapter is created.
	 */
	final ImagePool pool = ImagePool.getInstance();
	private Drawable defaultRightDrawable;
	private Drawable videoMsggDrawable;
	private Drawable videoMsgLeftDrawable;
	private Drawable voiceMsggDrawable;
	private Drawable voiceMsgLeftDrawable;
	
	private Bitmap defaultLeftBitmap = null;

	/**
	 * Upload type handed to upload when the crop dialog finishes; photo links set it to 1.
	 */
	private int returnUploadType = -1;

	private boolean hasRedPacketUse = false;

	/**
	 * Ids recorded when an invite row is tapped and read back when the online check succeeds.
	 */
	private String mMessageId;

	private String mMsgUserId;
	/**
	 * Registers the message by position, shows its tail and time, then sets the accept button's
	 * state. A refused invitation, a returned voice invitation, one failing
	 * DateUtils.isRecent(createDate, 2), or one with no time left shows the call-back state.
	 * Otherwise a countdown runs from the remaining seconds and flips to call-back at zero.
	 */
	private void bindVideoInvitationMsg(final ViewHolder holder,
			final Message message, final UserBase comMember, final int position, final int type) {
		
		if(videoMessageArray == null){
			videoMessageArray = new SparseArray<Message>();
		}
		
		videoMessageArray.put(position, message);
		
		String str_msg_tail = message.getMsgTail();
		if(!StringUtils.isEmpty(str_msg_tail)){
			holder.msgTail.setText(str_msg_tail);
			holder.msgTail.setVisibility(View.VISIBLE);
		}else{
			holder.msgTail.setVisibility(View.GONE);
		}
		
		TextView sendTime = holder.sendTime;

		String createDate = message.getCreateDate();
		if (position > 0) {
			Message preMessage = getItem(position - 1);

			String previouTime = preMessage.getPreviousTime();

			if (StringUtils.isEmpty(previouTime)) {
				previouTime = preMessage.getCreateDate();
			}

			boolean flag = isShowDate(createDate, previouTime);
			if (!flag) {
				sendTime.setVisibility(View.GONE);
				message.setPreviousTime(previouTime);
			} else {
				sendTime.setVisibility(View.VISIBLE);

				String format = "HH:mm";
				if (!DateUtils.isToday(createDate)) {
					format = "yyyy-MM-dd HH:mm";
				}

				sendTime.setText(DateUtils.format(createDate, format));
				message.setPreviousTime(createDate);
			}
		} else {
			sendTime.setVisibility(View.VISIBLE);

			String format = "HH:mm";
			if (!DateUtils.isToday(createDate)) {
				format = "yyyy-MM-dd HH:mm";
			}

			sendTime.setText(DateUtils.format(createDate, format));

			message.setPreviousTime(createDate);
		}
		

		if (comMember != null) {

			RecyclingImageView userImage = holder.userImage;
			userImage.setVisibility(View.VISIBLE);
			userImage.setOnClickListener(new UserIconClick(comMember));
			setUserHeader(userImage, comMember);

			holder.videoInviteTopLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (context != null) {

						context.videoInvitation(false, 5);
					}
				}
			});
			
			// The position tag is set only when a partner exists, as is the click that reads it.
			// The click reads the state tag set further down.
			holder.btnAccep.setTag(R.id.tag_position, position);
			
			holder.btnAccep.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					int state = (Integer)v.getTag(R.id.tag_obj);
					
					// Accept stores the row position so a later refuse result can find the
					// message, then starts the call. Call-back starts a new invitation instead.
					if(state == VIDEO_INVITE_STATE_ACCEPT){
						videoMsgPostion = (Integer)v.getTag(R.id.tag_position);
						
						if (context != null) {

							context.videoInvitation(true, 4);
						}
					}else if(state == VIDEO_INVITE_STATE_RETURN){
						
						if (context != null) {

							context.videoInvitation(false, 5);
						}
					}
				}
			});
			
		}
		final ShowTiemTextView videoState = holder.videoState;

		if(message.isRefuseVieoInvite()){
			holder.accepActionbarLine.setVisibility(View.GONE);
			holder.btnRefuseAccep.setVisibility(View.GONE);
			videoState.stop();
			videoState.setText("");
			holder.btnAccep.setText("立即回拨");
			holder.btnAccep.setTag(R.id.tag_obj, VIDEO_INVITE_STATE_RETURN);
			holder.videoInviteTopLayout.setEnabled(true);
		}else{
			if (DateUtils.isRecent(createDate, 2) && type != IMsgViewType.IMVT_COM_RETURN_VOICE_INVITATION) {
				
				long sendTimeMillis = 0;
				try {
					// If parsing fails, sendTimeMillis stays 0. The elapsed time is then huge and
					// the remaining time negative, so the row lands in the call-back state.
					sendTimeMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createDate).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				long currTime = System.currentTimeMillis();
				if (Logger.DEBUG) {
					
					Logger.debug("bindVideoInvitationMsg sendTime " + sendTimeMillis);
					Logger.debug("bindVideoInvitationMsg currTime " + currTime);
					Logger.debug("bindVideoInvitationMsg currTime - sendTime " + (currTime - sendTimeMillis));
					Logger.debug("bindVideoInvitationMsg currTime - sendTime < 120 " + ((currTime - sendTimeMillis) / 1000 < VIDEO_INTIVE_EXPIRATION_DATE));
					Logger.debug("bindVideoInvitationMsg 120 - 差值 " + (VIDEO_INTIVE_EXPIRATION_DATE - (currTime - sendTimeMillis)/ 1000));
					
				}
				
				// Example: sent at 12:00:00 and bound at 12:01:30, the elapsed time is 90 seconds,
				// and 120 - 90 leaves a 30 second countdown.
				long remainingTime = VIDEO_INTIVE_EXPIRATION_DATE - (currTime - sendTimeMillis)/ 1000;
				if(remainingTime > 0){
					
					if(timeViewArray == null){
						timeViewArray = new SparseArray<ShowTiemTextView>();
					}
					
					// Registered so clearVideoCache can stop it. The refuse button and divider are
					// hidden during the countdown as well.
					timeViewArray.put(position, videoState);
					holder.btnRefuseAccep.setVisibility(View.GONE);
					holder.accepActionbarLine.setVisibility(View.GONE);
					videoState.setTime(remainingTime);
					videoState.setRemainingTimeListener(new ShowTiemTextView.RemainingTimeListener() {
						
						@Override
						public void onCallBack(long remainingTime) {
							
							if (Logger.DEBUG) {
								Logger.debug("bindVideoInvitationMsg remainingTime " + remainingTime);
							}
							
							// At zero the row switches to call-back and leaves the registry, using
							// the holder captured when this row was bound.
							if(remainingTime <= 0){
								
								holder.accepActionbarLine.setVisibility(View.GONE);
								holder.btnRefuseAccep.setVisibility(View.GONE);
								videoState.setText("");
								holder.btnAccep.setText("立即回拨");
								holder.btnAccep.setTag(R.id.tag_obj, VIDEO_INVITE_STATE_RETURN);
								holder.videoInviteTopLayout.setEnabled(true);
								
								if(timeViewArray != null){
									if(timeViewArray.indexOfKey(position) >= 0){
										timeViewArray.remove(position);
									}
								}
							}
						}
					});
					videoState.start();
					holder.btnAccep.setText("立即接通");
					holder.btnAccep.setTag(R.id.tag_obj, VIDEO_INVITE_STATE_ACCEPT);
					holder.videoInviteTopLayout.setEnabled(true);
				}else{
					holder.accepActionbarLine.setVisibility(View.GONE);
					holder.btnRefuseAccep.setVisibility(View.GONE);
					videoState.stop();
					videoState.setText("");
					holder.btnAccep.setText("立即回拨");
					holder.btnAccep.setTag(R.id.tag_obj, VIDEO_INVITE_STATE_RETURN);
					holder.videoInviteTopLayout.setEnabled(true);
				}
			}else{
				holder.accepActionbarLine.setVisibility(View.GONE);
				holder.btnRefuseAccep.setVisibility(View.GONE);
				videoState.stop();
				videoState.setText("");
				holder.btnAccep.setText("立即回拨");
				holder.btnAccep.setTag(R.id.tag_obj, VIDEO_INVITE_STATE_RETURN);
				holder.videoInviteTopLayout.setEnabled(true);
			}
		}
	}
	
	
	/**
	 * Same flow as bindVideoInvitationMsg, but for voice calls. Accept calls voiceInvitation(10),
	 * call-back calls voiceInvitation(11), and the returned-invitation type plays no part. The
	 * voice layout has no refuse button or divider, so none are touched.
	 */
	private void bindVoiceInvitationMsg(final ViewHolder holder, final Message message,
			UserBase comMember, final int position) {

		if(videoMessageArray == null){
			videoMessageArray = new SparseArray<Message>();
		}

		videoMessageArray.put(position, message);
		
		String str_msg_tail = message.getMsgTail();
		if(!StringUtils.isEmpty(str_msg_tail)){
			holder.msgTail.setText(str_msg_tail);
			holder.msgTail.setVisibility(View.VISIBLE);
		}else{
			holder.msgTail.setVisibility(View.GONE);
		}
		
		TextView sendTime = holder.sendTime;

		String createDate = message.getCreateDate();
		if (position > 0) {
			Message preMessage = getItem(position - 1);

			String previouTime = preMessage.getPreviousTime();

			if (StringUtils.isEmpty(previouTime)) {
				previouTime = preMessage.getCreateDate();
			}

			boolean flag = isShowDate(createDate, previouTime);
			if (!flag) {
				sendTime.setVisibility(View.GONE);
				message.setPreviousTime(previouTime);
			} else {
				sendTime.setVisibility(View.VISIBLE);

				String format = "HH:mm";
				if (!DateUtils.isToday(createDate)) {
					format = "yyyy-MM-dd HH:mm";
				}

				sendTime.setText(DateUtils.format(createDate, format));
				message.setPreviousTime(createDate);
			}
		} else {
			sendTime.setVisibility(View.VISIBLE);

			String format = "HH:mm";
			if (!DateUtils.isToday(createDate)) {
				format = "yyyy-MM-dd HH:mm";
			}

			sendTime.setText(DateUtils.format(createDate, format));

			message.setPreviousTime(createDate);
		}


		if (comMember != null) {
			RecyclingImageView userImage = holder.userImage;
			userImage.setVisibility(View.VISIBLE);
			userImage.setOnClickListener(new UserIconClick(comMember));
			setUserHeader(userImage, comMember);

			holder.videoInviteTopLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (context != null) {
						context.voiceInvitation(11);
					}
				}
			});
			
			holder.btnAccep.setTag(R.id.tag_position, position);
			holder.btnAccep.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					int state = (Integer)v.getTag(R.id.tag_obj);
					
					if(state == VIDEO_INVITE_STATE_ACCEPT){
						// Accept also records the position, as in the video case.
						videoMsgPostion = (Integer)v.getTag(R.id.tag_position);
						if (context != null) {
							context.voiceInvitation(10);
						}
					}else if(state == VIDEO_INVITE_STATE_RETURN){
						if (context != null) {
							context.voiceInvitation(11);
						}
					}
				}
			});
		}
		final ShowTiemTextView videoState = holder.videoState;

		if(message.isRefuseVieoInvite()){
			videoState.stop();
			videoState.setText("");
			holder.btnAccep.setText("立即回拨");
			holder.btnAccep.setTag(R.id.tag_obj, VIDEO_INVITE_STATE_RETURN);
			holder.videoInviteTopLayout.setEnabled(true);
		}else{
			if (DateUtils.isRecent(createDate, 2)) {

				long sendTimeMillis = 0;
				try {
					// As in the video case, a parse failure leaves sendTimeMillis at 0 and sends
					// the row to the call-back state.
					sendTimeMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createDate).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				long currTime = System.currentTimeMillis();
				if (Logger.DEBUG) {

					Logger.debug("bindVideoInvitationMsg sendTime " + sendTimeMillis);
					Logger.debug("bindVideoInvitationMsg currTime " + currTime);
					Logger.debug("bindVideoInvitationMsg currTime - sendTime " + (currTime - sendTimeMillis));
					Logger.debug("bindVideoInvitationMsg currTime - sendTime < 120 " + ((currTime - sendTimeMillis) / 1000 < VIDEO_INTIVE_EXPIRATION_DATE));
					Logger.debug("bindVideoInvitationMsg 120 - 差值 " + (VIDEO_INTIVE_EXPIRATION_DATE - (currTime - sendTimeMillis)/ 1000));

				}

				long remainingTime = VIDEO_INTIVE_EXPIRATION_DATE - (currTime - sendTimeMillis)/ 1000;
				if(remainingTime > 0){

					if(timeViewArray == null){
						timeViewArray = new SparseArray<ShowTiemTextView>();
					}

					timeViewArray.put(position, videoState);
					videoState.setTime(remainingTime);
					videoState.setRemainingTimeListener(new ShowTiemTextView.RemainingTimeListener() {

						@Override
						public void onCallBack(long remainingTime) {

							if (Logger.DEBUG) {
								Logger.debug("bindVideoInvitationMsg remainingTime " + remainingTime);
							}

							if(remainingTime <= 0){

								videoState.setText("");
								holder.btnAccep.setText("立即回拨");
								holder.btnAccep.setTag(R.id.tag_obj, VIDEO_INVITE_STATE_RETURN);
								holder.videoInviteTopLayout.setEnabled(true);

								if(timeViewArray != null){
									if(timeViewArray.indexOfKey(position) >= 0){
										timeViewArray.remove(position);
									}
								}
							}
						}
					});
					videoState.start();
					holder.btnAccep.setText("立即接通");
					holder.btnAccep.setTag(R.id.tag_obj, VIDEO_INVITE_STATE_ACCEPT);
					holder.videoInviteTopLayout.setEnabled(true);
				}else{
					videoState.stop();
					videoState.setText("");
					holder.btnAccep.setText("立即回拨");
					holder.btnAccep.setTag(R.id.tag_obj, VIDEO_INVITE_STATE_RETURN);
					holder.videoInviteTopLayout.setEnabled(true);
				}
			}else{

				videoState.stop();
				videoState.setText("");
				holder.btnAccep.setText("立即回拨");
				holder.btnAccep.setTag(R.id.tag_obj, VIDEO_INVITE_STATE_RETURN);
				holder.videoInviteTopLayout.setEnabled(true);
			}
		}
	
	}
}
