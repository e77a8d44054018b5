/*
 * A message pop-up built as a cached DialogFragment: an integer type and optional Serializable
 * payloads go into its arguments, and the type picks the layout and its behaviour. onCreateView
 * inflates a shared static root and calls setupContent, which takes payload 0 as the main object
 * and any others as a list, then inflates the matching layout and wires its buttons. Types 3 and 4
 * record voice through RecordVoiceDialog; recordListener moves the result to the UI thread, where
 * onRecordComplete either uploads it or posts a GetRoseEvent. Type 3 requests report back through
 * the ChangeInfoListener callbacks, whose success path shows a follow-up dialog and ends the
 * session. onDestroyView clears the static root and cached instance.
 */
package com.app.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.event.CloseShamLoversEvent;
import com.app.event.EventRecordComplete;
import com.app.event.GetRoseEvent;
import com.app.net.RequestManager;
import com.app.listener.RecordCompleteListener;
import com.app.model.Message;
import com.app.model.User;
import com.app.model.request.PretendLoversEndRequest;
import com.app.model.request.SendLoversMsgRequest;
import com.app.model.request.SendLoversVoiceMsgRequest;
import com.app.model.response.SendLoversMsgResponse;
import com.app.model.response.SendLoversVoiceMsgResponse;
import com.app.ui.MediaPlayerActivity;
import com.app.ui.YYBaseActivity;
import com.app.ui.activity.CompleteInfoActivity;
import com.app.ui.activity.XunYuanActivity;
import com.app.util.AppUtils;
import de.greenrobot.event.EventBus;
import com.app.util.prefs.AppPrefs;
import com.app.widget.RecordVoiceDialog;
import com.wbtech.ums.UmsAgent;
import com.yy.common.listener.OnCompletionListener;
import com.yy.util.Logger;
import com.yy.util.VoicePlayer;
import com.yy.util.net.ChangeInfoListener;
import com.yy.util.text.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 消息弹窗
 */
public class CustomDialog2 extends DialogFragment implements ChangeInfoListener {

	/**
	 * Container shared by every use of the class: onCreateView inflates it, setupContent fills it
	 * (returning early while it is null), and onDestroyView empties and nulls it.
	 */
	private static RelativeLayout rootView;
	/**
	 * The one cached fragment both newInstance overloads hand out; until onDestroyView nulls it,
	 * later calls get it back with its old arguments and type.
	 */
	private static CustomDialog2 instance;

	/**
	 * Copied from the arguments only when positive; it picks the layout, whether back and outside
	 * touches are blocked, and what a finished recording does. onDestroy resets it to 0.
	 */
	private int dialogType;

	private View contentView = null;
	/**
	 * Set to true just before a show transaction is issued, and back to false in onCancel, dismiss
	 * and onDestroy.
	 */
	private boolean shown = false;

	private EditText inputEdit;
	private Button voiceHintButton;

	/**
	 * Created lazily by types 3 and 4 and reused across setupContent calls; onDestroyView detaches
	 * its listener.
	 */
	private RecordVoiceDialog voiceDialog;

	/**
	 * Set by a cast in onAttach, so a host that is not a YYBaseActivity throws ClassCastException
	 * there.
	 */
	private YYBaseActivity activity;
	private User user;
	/**
	 * Taken from the User payload in type 3 and sent with every request this dialog makes.
	 */
	private String userId;
	/**
	 * Second payload in type 3, or an empty string when none was given.
	 */
	private String questionId;

	/**
	 * The voice TextView last tapped, kept so the player's completion callback can put its static
	 * icon back.
	 */
	private TextView voiceView;

	/**
	 * Type 4 payload, passed on inside the GetRoseEvent after recording.
	 */
	private Message message;

	/**
	 * Payload i is stored under this prefix plus i, so the second argument lands under
	 * "dialogObjKey_1".
	 */
	private static final String KEY_PREFIX = "dialogObjKey_";

	/**
	 * Builds arguments only on the first call; newInstance(4) while a type 1 instance is cached
	 * still returns that type 1 instance.
	 */
	public static CustomDialog2 newInstance(int type) {
		if (instance == null) {
			instance = new CustomDialog2();
			Bundle bundle = new Bundle();
			bundle.putInt("dialogType", type);
			instance.setArguments(bundle);
		}
		return instance;
	}

	/**
	 * Example: newInstance(3, user, "q7") stores three entries: dialogType, dialogObjKey_0 = user
	 * and dialogObjKey_1 = "q7". A null or empty varargs stores only the type.
	 */
	public static CustomDialog2 newInstance(int type,
			Serializable... serializables) {
		if (instance == null) {
			instance = new CustomDialog2();
			Bundle bundle = new Bundle();
			bundle.putInt("dialogType", type);
			if (serializables != null && serializables.length > 0) {
				int dataLen = serializables.length;
				for (int i = 0; i < dataLen; i++) {
					Serializable s = serializables[i];
					bundle.putSerializable(KEY_PREFIX + i, s);
				}

			}
			instance.setArguments(bundle);
		}
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is set in onCreate, before the dialog is created, so it takes effect. EventBus
		// registration errors are printed rather than thrown.
		setStyle(DialogFragment.STYLE_NO_FRAME,
				R.style.AgePickerTheme);
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The window resizes when the soft keyboard opens, so the type 3 text field stays visible.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The static root is replaced each time a view is created, dropping whatever the previous
		// view held.
		rootView = (RelativeLayout) View.inflate(getActivity(),
				R.layout.custom_layout, null);
		int type = getArguments().getInt("dialogType");
		// A missing or non-positive type leaves the current dialogType unchanged.
		if (type > 0) {
			dialogType = type;
		}
		// Runs after rootView is assigned, because setupContent does nothing while the root is
		// null.
		setupContent();
		// Types 1 to 3 ignore outside touches. Any other type dismisses when a touch falls outside
		// the first child's bounds: with the child spanning y 100 to 500, a touch at y 50
		// dismisses. Returning false lets the touch carry on as normal.
		if (dialogType != 1 && dialogType != 3 && dialogType != 2) {
			rootView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (v instanceof ViewGroup) {
						View childView = ((ViewGroup) v).getChildAt(0);
						if (childView != null) {
							float y = event.getY();
							float x = event.getX();
							Rect rect = new Rect(childView.getLeft(),
									childView.getTop(), childView.getRight(),
									childView.getBottom());
							if (!rect.contains((int) x, (int) y)) {
								CustomDialog2.this.dismiss();
							}
							rect.setEmpty();
						}
					}
					return false;
				}
			});
		}

		// For types 1 to 3, both the down and up events of the back key are consumed, so back
		// cannot cancel the dialog; for other types they fall through to the default handling.
		getDialog().setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (dialogType == 1
							|| dialogType == 2
							|| dialogType == 3) {
						return true;
					}
				}
				return false;
			}
		});

		return rootView;
	}

	@SuppressWarnings("unchecked")
	public void setupContent() {

		if (rootView == null) {
			Logger.warn("return cause rootView is null.");
			return;
		}

		Object obj = null;
		List<Object> listObj = null;
		Bundle bundle = getArguments();
		// The size includes the dialogType entry, so more than 1 means at least one payload and
		// more than 2 means extra payloads beyond index 0.
		int bundleSize = bundle.size();
		if (Logger.DEBUG) {
			Logger.log("CustomDialog2", "Bundle Content bundleSize=" + bundleSize);
		}
		if (bundleSize > 1) {
			// 这里锁定obj取key为dialogObjKey_0对应的对象，也就是说，0作为默认的内容对象
			if (bundleSize > 2) {
				// With extra payloads, the key ending in 0 becomes obj and every other prefixed
				// key is appended to listObj; with a single extra payload, listObj holds just that
				// one.
				listObj = new ArrayList<Object>();
				Set<String> keys = bundle.keySet();
				for (String key : keys) {
					if (Logger.DEBUG) {
						Logger.log("CustomDialog2",
								"Bundle Content Key=" + key
										+ ", startsWith = "
										+ key.startsWith(KEY_PREFIX)
										+ ", content=" + bundle.get(key));
					}
					if (!StringUtils.isEmpty(key) && key.startsWith(KEY_PREFIX)) {
						if (key.equals(KEY_PREFIX + "0")) {
							obj = bundle.get(key);
						} else {
							listObj.add(bundle.get(key));
						}
					}
				}
			} else {
				// Exactly two entries means the type plus payload 0 alone.
				obj = bundle.get(KEY_PREFIX + "0");
			}
		}

		if (Logger.DEBUG) {
			Logger.log("CustomDialog2", "Bundle Content obj=" + obj);
			if (listObj != null && !listObj.isEmpty()) {
				for (Object object : listObj) {
					Logger.log("CustomDialog2", "Bundle Content listObj="
							+ object);
				}
			}
		}
		// Old content is removed first so that repeated setupContent calls do not stack layouts.
		rootView.removeAllViews();

		switch (dialogType) {
		// The confirm button dismisses and opens XunYuanActivity from the application context;
		// NEW_TASK is required when starting an activity from a non-activity context.
		case 1:
			contentView = View
					.inflate(
							getActivity().getApplicationContext(),
							R.layout.zz_user_inappropriate_dialog_layout,
							null);

			contentView.findViewById(R.id.id_yes)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismissAllowingStateLoss();

							Intent intent = new Intent(
									YYApplication.getInstance(),
									XunYuanActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							YYApplication.getInstance().startActivity(
									intent);
						}
					});
			break;
		// Same confirm behaviour as type 1, with a different layout.
		case 2:
			contentView = View
					.inflate(
							getActivity().getApplicationContext(),
							R.layout.zz_user_appropriate_dialog_layout,
							null);

			contentView.findViewById(R.id.id_yes)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismissAllowingStateLoss();

							Intent intent = new Intent(
									YYApplication.getInstance(),
									XunYuanActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							YYApplication.getInstance().startActivity(
									intent);
						}
					});

			break;
		case 4:
			contentView = View.inflate(getActivity().getApplicationContext(),
					R.layout.zz_get_rose_layout, null);
			// Needs a Message payload; otherwise the method returns before adding any view, so the
			// root stays empty.
			if (obj instanceof Message) {
				message = (Message) obj;
				String tip = message.getGiftTips();
				String content = message.getContent();
				final String audioUrl = message.getAudioUrl();
				TextView id_rose_content = (TextView) contentView
						.findViewById(R.id.id_rose_content);
				final TextView id_rose_voice = (TextView) contentView
						.findViewById(R.id.id_rose_voice);
				TextView id_rose_hint = (TextView) contentView
						.findViewById(R.id.id_rose_hint);
				id_rose_hint.setText(Html.fromHtml(tip));
				// The text content is filled only when there is no audio URL. With audio, the play
				// control is wired only when the host is a MediaPlayerActivity.
				if (!StringUtils.isEmpty(audioUrl)) {
					final AnimationDrawable animation = (AnimationDrawable) YYApplication
							.getInstance().getResources()
							.getDrawable(R.drawable.message_play_voice_anim_list);
					final Drawable icon = YYApplication.getInstance().getResources()
							.getDrawable(R.drawable.receive_voice_icon_3);
					// One player per setup; its completion callback stops the animation and puts
					// the static icon back on the last tapped view.
					final VoicePlayer voicePlayer = new VoicePlayer();
					voicePlayer.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (animation != null) {
								animation.stop();
							}
							if (voiceView != null) {
								voiceView.setCompoundDrawablesWithIntrinsicBounds(
										icon, null, null, null);
							}
						}
					});
					if (activity instanceof MediaPlayerActivity) {
						final MediaPlayerActivity mediaActivity = (MediaPlayerActivity) activity;
						id_rose_content.setVisibility(View.GONE);
						id_rose_voice.setVisibility(View.VISIBLE);
						id_rose_voice.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								voiceView = (TextView) v;
								// The host's player is stopped first so two sounds never overlap;
								// the tap then toggles between play with animation and stop with
								// the static icon.
								if (mediaActivity.isPlaying()) {
									mediaActivity.stop();
								}
								if (!voicePlayer.isPlaying()) {
									voicePlayer.play(audioUrl);
									voiceView
											.setCompoundDrawablesWithIntrinsicBounds(
													animation, null, null, null);
									animation.start();
								} else {
									voicePlayer.stop();
									animation.stop();
									voiceView
											.setCompoundDrawablesWithIntrinsicBounds(
													icon, null, null, null);
								}

							}
						});
					}
				} else {
					id_rose_content.setText(content);
				}
				if (voiceDialog == null) {
					voiceDialog = new RecordVoiceDialog(getActivity(), true);
				}
				voiceHintButton = (Button) contentView
						.findViewById(R.id.voice_hint_btn);
				// Press starts a recording named "<userId>_<millis>" and hooks recordListener;
				// release dismisses the recorder if it is still showing and restores the label.
				// Returning false keeps the button's default touch handling.
				voiceHintButton.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							voiceHintButton
									.setText(getResources().getString(
											R.string.str_voice_hint_2));
							String fileName = AppPrefs.getInstance().getUserId()
									+ "_"
									+ String.valueOf(System
											.currentTimeMillis());
							voiceDialog.startRecord(fileName);
							voiceDialog.setOnRecordCompleteListener(recordListener);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							if (voiceDialog.isShowing()) {
								voiceDialog.dismiss();
								voiceHintButton.setText(getResources()
										.getString(
												R.string.str_voice_hint_1));
							}
						}
						return false;
					}
				});
			} else {
				return;
			}
			break;
		case 3:
			contentView = View
					.inflate(
							getActivity().getApplicationContext(),
							R.layout.zz_girl_game_over_dialog_layout,
							null);
			// Reports an analytics event each time the type 3 layout is built.
			UmsAgent.onEvent(YYApplication.getInstance(), "zzGirlEvaluateDialog");
			if (obj instanceof User) {
				user = (User) obj;
				userId = user.getId();
				// The second payload is cast to String, so a non-String value throws
				// ClassCastException here.
				if (listObj != null && listObj.size() > 0) {
					questionId = (String) listObj.get(0);
				} else {
					questionId = "";
				}
				inputEdit = (EditText) contentView
						.findViewById(R.id.ed_text);
				contentView.findViewById(R.id.iv_close)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Sends PretendLoversEndRequest with no response class or
								// listener, so its result is ignored, then dismisses and finishes
								// the host activity.
								RequestManager.getInstance().sendRequest(
										new PretendLoversEndRequest(userId,
												1,
												"0"), null, null);
								dismissAllowingStateLoss();
								activity.finish();
							}
						});
				if (voiceDialog == null) {
					voiceDialog = new RecordVoiceDialog(getActivity(), true);
				}
				voiceHintButton = (Button) contentView
						.findViewById(R.id.voice_hint_btn);
				voiceHintButton.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							voiceHintButton
									.setText(getResources().getString(
											R.string.str_voice_hint_2));

							String fileName = AppPrefs.getInstance().getUserId()
									+ "_"
									+ String.valueOf(System
											.currentTimeMillis());
							// Same press-and-release flow as type 4, but through the
							// three-argument startRecord.
							voiceDialog.startRecord(fileName, 6000, 0);
							voiceDialog.setOnRecordCompleteListener(recordListener);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							if (voiceDialog.isShowing()) {
								voiceDialog.dismiss();
								voiceHintButton.setText(getResources()
										.getString(
												R.string.str_voice_hint_1));
							}
						}
						return false;
					}
				});
				CheckBox cb_input_state = (CheckBox) contentView
						.findViewById(R.id.cb_input_state);
				// Starts unchecked, so text entry is the first mode; checking it swaps in the
				// voice button and hides the keyboard.
				cb_input_state.setChecked(false);
				cb_input_state
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									showVoiceInput();
									AppUtils.hideSoftInput(inputEdit);
								} else {
									showTextInput();
								}

							}
						});
				contentView.findViewById(R.id.id_no)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Dismisses, then posts CloseShamLoversEvent for any subscriber.
								dismissAllowingStateLoss();

								EventBus.getDefault().post(new CloseShamLoversEvent());
							}
						});
				contentView.findViewById(R.id.id_yes)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissAllowingStateLoss();
								String content = inputEdit.getText()
										.toString();
								// An empty field falls back to the hint text, so the hint is sent
								// as the answer.
								if (StringUtils.isEmpty(content)) {
									content = inputEdit.getHint().toString();
								}
								SendLoversMsgRequest req = new SendLoversMsgRequest();
								req.setUserId(userId);
								req.setBoyAnswerId("0");
								req.setAnswerId("0");
								req.setQuestionId(questionId);
								req.setMsgText(content);
								req.setMsgType(1);
								// Boolean.TRUE.booleanValue() is always true, so the send type is
								// always 1.
								req.setSendType(Boolean.TRUE.booleanValue() ? 1
										: 0);
								// Passing this fragment routes the result to onResponeStart,
								// onSuccess and onFailure below.
								RequestManager
										.getInstance()
										.sendRequest(req, SendLoversMsgResponse.class,
												CustomDialog2.this);

							}
						});
			} else {
				return;
			}
			break;
		default:
			break;
		}
		// Default types set no new layout here; a non-null contentView is attached and the root is
		// laid out and redrawn.
		if (contentView != null) {
			rootView.addView(contentView);
			rootView.requestLayout();
			rootView.invalidate();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (YYBaseActivity) activity;
	}

	public void showDialog(FragmentManager manager) {
		// Skips show when the fragment is already added.
		if (!this.isAdded()) {
			show(manager, "CustomDialog2");
		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			try {
				// Shows only when the fragment is not added, removing or visible. If the normal
				// show throws IllegalStateException, the same add is retried through a transaction
				// committed with commitAllowingStateLoss. Any other exception is printed and
				// swallowed.
				if (!this.isAdded() && !this.isRemoving() && !this.isVisible()) {
					shown = true;
					super.show(manager, tag);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
				if (!this.isAdded() && !this.isRemoving() && !this.isVisible()) {
					shown = true;
					FragmentTransaction ft = manager.beginTransaction();
					ft.add(this, tag);
					ft.commitAllowingStateLoss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		shown = false;
		super.onCancel(dialog);
	}

	@Override
	public void dismiss() {
		shown = false;
		super.dismiss();
	}

	@Override
	public void onDestroy() {
		shown = false;
		super.onDestroy();

		// Clears the type and unregisters from EventBus, matching the registration in onCreate.
		if (dialogType != 0) {
			dialogType = 0;
		}
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clear the private child fragment manager through reflection
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing the static root and cached instance makes the next newInstance call build a new
		// fragment with new arguments.
		if (rootView != null) {
			rootView.removeAllViews();
			rootView = null;
		}
		if (contentView != null) {
			contentView = null;
		}
		if (rootView != null) {
			rootView = null;
		}
		if (instance != null) {
			instance = null;
		}
		// Detaching the listener keeps a recording that finishes later from calling back into this
		// fragment.
		if (voiceDialog != null) {
			voiceDialog.setOnRecordCompleteListener(null);
			voiceDialog = null;
		}
	}

	@Override
	public void onResponeStart(String key) {
		// The loading dialog appears only for these two request keys and only when the host is a
		// YYBaseActivity.
		if ("/msg/sendMsg".equals(key) || "/msg/sendVoiceMsg".equals(key)) {
			if (getActivity() instanceof YYBaseActivity) {
				((YYBaseActivity) getActivity()).showLoadingDialog("正在发送...");
			}
		}
	}

	@Override
	public void onLoading(String key, long count, long current) {
	}

	@Override
	public void onSuccess(String key, Object response) {
		// Text answer result: a non-zero isSucceed opens CustomDialog type 6 for the same user and
		// sends the end request. Both outcomes hide the keyboard and dismiss.
		if (response instanceof SendLoversMsgResponse) {
			SendLoversMsgResponse resp = (SendLoversMsgResponse) response;
			int isSucceed = resp.getIsSucceed();
			resp.getMsg();
			AppUtils.hideSoftInput(inputEdit);
			if (isSucceed != 0) {
				CustomDialog.newInstance(6,
						user).showIfNotAdded(activity.getSupportFragmentManager());
				RequestManager.getInstance()
						.sendRequest(new PretendLoversEndRequest(userId,
								1, "0"),
								null, null);
			}
			dismissAllowingStateLoss();
		} else if (response instanceof SendLoversVoiceMsgResponse) {
			SendLoversVoiceMsgResponse resp = (SendLoversVoiceMsgResponse) response;
			int isSucceed = resp.getIsSucceed();
			final String msg = resp.getMsg();
			int errType;
			// Voice answer result: a zero isSucceed is handled by errType. 9 goes to the
			// identification flow, 15 broadcasts error code -21, 11 opens CompleteInfoActivity
			// with the current user, 50 shows the hint dialog, and anything else toasts a
			// non-empty message. A non-zero isSucceed follows the text success path. Every case
			// ends by dismissing.
			if (isSucceed == 0) {
				errType = resp.getErrType();
				if (errType == 9) {
					showRealNameIdentification(msg);
				} else if (errType == 15) {
					Intent intent = new Intent("com.yy.SHOW_SAYHELLO_ERROR");
					intent.putExtra("errorCode", -21);
					intent.putExtra("errorMsg", msg);
					YYApplication.getInstance().sendBroadcast(intent);
				} else if (errType == 11) {
					Intent intent = new Intent(YYApplication.getInstance(), CompleteInfoActivity.class);
					intent.putExtra("user", YYApplication.getInstance().getCurrentUser());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					YYApplication.getInstance().startActivity(intent);
				} else if (errType == 50) {
					showRealNameHint(msg);
				} else if (!StringUtils.isEmpty(msg)) {
					AppUtils.showToast(msg);
				}
			}else{
				CustomDialog.newInstance(6,
						user).showIfNotAdded(activity.getSupportFragmentManager());
				RequestManager.getInstance()
						.sendRequest(new PretendLoversEndRequest(userId,
								1, "0"),
								null, null);
			}
			dismissAllowingStateLoss();
		}
	}

	private void showRealNameIdentification(final String msg) {
		// When the check is enabled, a CommonDiaLog type 12 asks first and only its OK sends the
		// -6 broadcast, while cancel does nothing; when disabled, the broadcast is sent at once.
		if (AppUtils.isRealNameCheckEnabled()) {
			String title = getActivity().getResources()
					.getString(R.string.real_name_identification_title_2);
			String content = getActivity().getResources()
					.getString(R.string.real_name_identification_hint_2);

			CommonDiaLog dlg = CommonDiaLog.newInstance(12, new String[]{title, content},
					new CommonDiaLog.ClickCallback() {

						@Override
						public void onClickOk() {
							Intent intent = new Intent("com.yy.SHOW_SAYHELLO_ERROR");
							intent.putExtra("errorCode", -6);
							intent.putExtra("errorMsg", msg);
							YYApplication.getInstance().sendBroadcast(intent);
						}

						@Override
						public void onClickCancal() {
						}
					}
			);

			dlg.showDialog(getActivity().getSupportFragmentManager());
		} else {
			Intent intent = new Intent("com.yy.SHOW_SAYHELLO_ERROR");
			intent.putExtra("errorCode", -6);
			intent.putExtra("errorMsg", msg);
			YYApplication.getInstance().sendBroadcast(intent);
		}
	}

	private void showRealNameHint(final String msg) {
		// Unlike showRealNameIdentification, this does nothing when the check is disabled, and it
		// uses a different hint string.
		if (AppUtils.isRealNameCheckEnabled()) {
			String title = getActivity().getResources()
					.getString(R.string.real_name_identification_title_2);
			String content = getActivity().getResources()
					.getString(R.string.real_name_identification_hint_1);

			CommonDiaLog dlg = CommonDiaLog.newInstance(12, new String[]{title, content},
					new CommonDiaLog.ClickCallback() {

						@Override
						public void onClickOk() {
							Intent intent = new Intent("com.yy.SHOW_SAYHELLO_ERROR");
							intent.putExtra("errorCode", -6);
							intent.putExtra("errorMsg", msg);
							YYApplication.getInstance().sendBroadcast(intent);
						}

						@Override
						public void onClickCancal() {
						}
					}
			);

			dlg.showDialog(getActivity().getSupportFragmentManager());
		}
	}

	@Override
	public void onFailure(String key, Throwable error, int errorCode,
			String content) {
		// Any failure toasts the server content and hides the loading dialog if the host is a
		// YYBaseActivity.
		AppUtils.showToast(content);
		if (getActivity() instanceof YYBaseActivity) {
			((YYBaseActivity) getActivity()).dismissLoadingDialog();
		}
	}

	/**
	 * Text and voice input are mutually exclusive: each mode hides the other's control.
	 */
	private void showVoiceInput() {
		setInputVisibility(View.GONE);
		setVoiceButtonVisibility(View.VISIBLE);
	}

	private void showTextInput() {
		setInputVisibility(View.VISIBLE);
		setVoiceButtonVisibility(View.GONE);
	}

	private void setInputVisibility(int viewState) {
		if (inputEdit != null) {
			inputEdit.setVisibility(viewState);
		}
	}

	private void setVoiceButtonVisibility(int viewState) {
		if (voiceHintButton != null) {
			voiceHintButton.setVisibility(viewState);
		}
	}

	/**
	 * The recorder's callback is posted to the UI thread before it reaches onRecordComplete,
	 * because it changes views and may dismiss the fragment.
	 */
	private RecordCompleteListener recordListener = new RecordCompleteListener() {
		@Override
		public void OnRecordComplete(String filePath, String time,
				int timeLength, boolean auto) {
			EventRecordComplete event = new EventRecordComplete(filePath, time,
					timeLength, auto);
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					onRecordComplete(event);
				}
			});
		}
	};

	public void onRecordComplete(EventRecordComplete event) {
		if (Logger.DEBUG) {
			Logger.debug("EventRecordComplete Dialog event " + event);
		}
		if (event != null) {
			// The recorder is closed here only when the event reports auto completion; otherwise
			// finger release has already dismissed it.
			if (event.auto && voiceDialog != null) {
				voiceDialog.dismiss();
			}
			File recordFile = new File(event.filePath);
			long duration = event.timeLength;
			if (voiceHintButton != null) {
				voiceHintButton.setText(getResources().getString(
						R.string.str_voice_hint_1));
			}
			// The size comes from available() on the open stream, falling back to the file length
			// if that throws.
			if (recordFile != null && recordFile.exists()) {
				try {
					InputStream is = new FileInputStream(recordFile);
					long size = 0;
					try {
						size = is.available();
					} catch (IOException e) {
						size = recordFile.length();
					}
					// Type 3 uploads the open stream as amr with its duration, size, userId and
					// questionId. Type 4 uses the stream only for the size, posts a GetRoseEvent
					// with the local path, dismisses and closes the stream. Other types send
					// nothing.
					if (dialogType == 3) {
						RequestManager
								.getInstance()
								.sendRequest(new SendLoversVoiceMsgRequest(0L,
										"0", "0",
										duration, userId, size, is,
										"amr",
										1,
										questionId),
										SendLoversVoiceMsgResponse.class,
										CustomDialog2.this);
					} else if (dialogType == 4) {
						GetRoseEvent roseEvent = new GetRoseEvent();
						roseEvent.setType(2);
						roseEvent.setMessage(message);
						roseEvent.setVoiceUrl(event.filePath);
						roseEvent.setTime(duration);
						EventBus.getDefault()
								.post(roseEvent);
						dismissAllowingStateLoss();
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
