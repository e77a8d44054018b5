/*
 * Runs a single chat screen. For system or unlock entries it builds the input bar at once; for any
 * other entry it first sends a relationship request. The reply to that request then chooses what
 * fills the fragment container (the message list, a Q&A page or a pay web page) and which bottom
 * bar appears (editor, single reply button, hint text or nothing). Text, quick replies and
 * recorded voice all pass through sendMessage. It may first send the user to phone verification,
 * gift buying or gift giving, and keeps the pending message in fields so onActivityResult or a
 * SendGiftEvent can send it afterwards. Every network reply arrives in onSuccess or onFailure,
 * keyed by request path; these also drive follow, blacklist, video and voice invitations, and the
 * SMS senior-member options. initView registers with EventBus; onDestroy unregisters it and also
 * tears down the group-notice receiver and the typing-indicator loop.
 */
package com.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.R;
import com.app.YYApplication;
import com.app.message.MessageStore;
import com.app.event.EventHeadMenuDelete;
import com.app.event.EventHideChatTips;
import com.app.event.EventRecordComplete;
import com.app.event.EventRecordStatus;
import com.app.event.EventSendHandwritingLetter;
import com.app.event.EventSoft;
import com.app.event.GetLoversDataEvent;
import com.app.event.GetRoseEvent;
import com.app.event.SendGiftEvent;
import com.app.listener.RecordCompleteListener;
import com.app.model.GeneralInfo;
import com.app.model.Image;
import com.app.model.Message;
import com.app.model.MsgBox;
import com.app.model.NewVipCfg;
import com.app.model.NoPasswordStatus;
import com.app.model.OnlineGirlCfg;
import com.app.model.OnlineGirlInfo;
import com.app.model.OtherCfg;
import com.app.model.PayDialogCfg;
import com.app.model.PayUrlCfg;
import com.app.model.ReplyCfg;
import com.app.model.RetrospectMsg;
import com.app.model.SeniorMemberCfg;
import com.app.model.ServiceCfg;
import com.app.model.UserBase;
import com.app.model.request.CanFollowRequest;
import com.app.model.request.CancelBlackListRequest;
import com.app.model.request.CheckUserRelationshipRequest;
import com.app.model.request.DragBlackListRequest;
import com.app.model.request.FollowRequest;
import com.app.model.request.GetGiftCountRequest;
import com.app.model.request.GoNoPasswordPayRequest;
import com.app.model.request.IsVipUserRequest;
import com.app.model.request.ReportRequest;
import com.app.model.request.ShowGiftDialogRequest;
import com.app.model.request.SponsorVideoRequest;
import com.app.model.response.CanFollowResponse;
import com.app.model.response.CancelBlackListResponse;
import com.app.model.response.CheckUserRelationshipResponse;
import com.app.model.response.DragBlackListResponse;
import com.app.model.response.FollowResponse;
import com.app.model.response.GetConfigInfoResponse;
import com.app.model.response.GetGiftCountResponse;
import com.app.model.response.GetServiceTypeResponse;
import com.app.model.response.GoNoPasswordPayResponse;
import com.app.model.response.IsNoPasswordResponse;
import com.app.model.response.IsPayResponse;
import com.app.model.response.IsSeniorMemberResponse;
import com.app.model.response.IsShortageOfBeansResponse;
import com.app.model.response.IsVerificationMobileResponse;
import com.app.model.response.IsVipUserResponse;
import com.app.model.response.RefuseApplyForResponse;
import com.app.model.response.ReportResponse;
import com.app.model.response.ShowGiftDialogResponse;
import com.app.model.response.SponsorVideoResponse;
import com.app.net.RequestManager;
import com.app.ui.MediaPlayerActivity;
import com.app.ui.fragment.MessageContenFragment;
import com.app.ui.fragment.MessageQaFragment;
import com.app.ui.fragment.WebViewFragment;
import com.app.util.AppUtils;
import com.app.util.MsgBoxPopupMenu;
import com.app.util.NickNameTip;
import com.app.util.prefs.AppPrefs;
import com.app.widget.RecordVoiceDialog;
import com.app.widget.SmileyView;
import com.app.widget.dialog.CommonDiaLog;
import com.app.widget.dialog.CustomDialog;
import com.app.widget.dialog.ReportPromptDialog;
import com.app.widget.dialog.SceneSelectionDialog;
import com.app.widget.dialog.SmPayDialog1;
import com.app.widget.dialog.SmPayDialog2;
import com.app.widget.dialog.SmPaySuccessDialog;
import com.sp.core.ConfigManager;
import com.sp.core.SpPayHelper;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.Logger;
import com.yy.util.net.ChangeInfoListener;
import com.yy.util.text.StringUtils;
import com.yy.widget.CustomToast;
import com.yy.widget.pullrefresh.PullRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import de.greenrobot.event.EventBus;

/**
 * 聊天详情
 */
public class MessageContentActivity extends MediaPlayerActivity implements
        View.OnClickListener, ChangeInfoListener {

    /**
     * Reply-type codes compared with getReplyType() of the relationship response in the onSuccess
     * switch; the literal 5 checked before initView there is the same value as
     * REPLY_TYPE_ENTER_PAY_URL, so the pay web page gets no input bar.
     */
    private final static int REPLY_TYPE_SHOW_NONE = 0;
    private final static int REPLY_TYPE_SHOW_REPLY = 1;
    private final static int REPLY_TYPE_REPLY_ASK_CONTACT = 2;
    private final static int REPLY_TYPE_REPLY_INTRODUCE_SELF = 3;
    private final static int REPLY_TYPE_REPLY_BOTTLE_SEND_HINT = 4;
    private final static int REPLY_TYPE_ENTER_PAY_URL = 5;
    /**
     * True while the voice icon offers a switch to voice input; the voice_img click flips it, and
     * every path that returns to text input sets it back to true.
     */
    private boolean isShowVoice = true;
    private LinearLayout replyAskContactLayout;
    private LinearLayout editLayout;

    /**
     * Conversation record from the "msgBox" intent extra; follow and blacklist replies update its
     * flags and persist it through MessageStore.saveMsgBox, and it also gates the title's popup
     * menu.
     */
    private MsgBox msgBox;
    private ImageView faceView;
    private ImageView voiceIView;
    private EditText editText;
    private TextView sendView;
    private TextView replyBtn;
    private TextView hintTextView;
    private TextView hintTextView1;
    private ImageView replyView;
    private ActionBarFragment fragmentActionBarContainer;
    /**
     * Each tag serves both as the FragmentTransaction tag and as the key getFragmentByTag switches
     * on, so the two must stay identical.
     */
    private final String FLAG_MESSAGE_CONTEN_FRAGMENT = "MessageContenFragment";
    private final String FLAG_MESSAGE_QA_FRAGMENT = "MessageQaFragment";
    private final String FLAG_MESSAGE_WEB_VIEW_FRAGMENT = "WebViewFragment";
    /**
     * Peer from the "user" intent extra; when it is null, mUid stays null, the title keeps its
     * default, and follow, blacklist, report and plugin launches do nothing.
     */
    private UserBase mUserBase;
    private String mUid;
    private MessageContenFragment messageContenFragment;
    private MessageQaFragment mMessageQaFragment;
    /**
     * Taken from the relationship response; getUserInfoBtnType overrides it with 3 whenever the
     * screen was opened with from "sendUnlockMsg".
     */
    private int userInfoBtnType;
    private String[] quickReplyArray;
    /**
     * Stays -1 until the relationship response supplies the real count, so -1 means "not loaded
     * yet" to callers of getWriteCardCount.
     */
    private int writeCardCount = -1;
    private RecordVoiceDialog voiceDialog;
    private Button voiceHintBtn;
    /**
     * Intent extra "from"; it picks the onCreate branch, switches the input bar into unlock mode,
     * and stops the text watcher from swapping the send and reply buttons.
     */
    public String from;
    /**
     * Together with isSendVoice, audioTime and content, these hold the last message the user tried
     * to send, so it can be sent once a phone-verification, gift-buy or gift-give step finishes.
     */
    private File audioFile;
    private boolean isSendVoice = false;
    private int audioTime;
    /**
     * Gift and phone gate flags copied from the relationship response; sendMessage reads them
     * through the getters below, and each is reset to 0 locally once the user has completed its
     * step.
     */
    private int isShowGiftDialog;
    private int giftCount;
    private String content;
    private int buyGiftCount;
    private int buyGiftPrice;
    private int isShowWxPay;
    private int isDefaultNoPwd;
    private int isCheckedNoPwd;
    private int isVerifyPhone;
    private int isShowBuyGift;
    /**
     * Result codes for startActivityForResult; 1024 comes from the send-time gift purchase, 1025
     * from phone verification, and 1026 from the gift button's purchase flow.
     */
    private final static int REQUESTCODE_BUY_GIFT = 1024;
    private final static int REQUESTCODE_VERIFY_PHONE = 1025;
    private final static int REQUESTCODE_BUY_GIFT_TEXT = 1026;
    /**
     * Set to true when the relationship response picks REPLY_TYPE_SHOW_REPLY.
     */
    public boolean onStateChange = false;
    public boolean canWriteCard = false;
    public String oppositeUid = "";
    private String clickRiskType;
    private int click_number;
    private String fromPage;
    private int redPocketSwitch = 0;
    private LinearLayout smileyViewLayout;
    private boolean isAuthPhone = false;
    private boolean mIsShowFace = false;
    private boolean isOnline;
    /**
     * Pay source passed to SpPayHelper.startPay when the invitation reply has state 1:
     * videoInvitation sets 2 and voiceInvitation sets 1.
     */
    private int spSrc;
    /**
     * From the relationship response; any nonzero value keeps the SMS-member checkbox hidden in
     * showEditText and skips the SMS-member checks on send.
     */
    private int isMerchantGill = 0;

    public final String RISK_ANSWER = "1";
    public final String RISK_BTN = "2";
    public final String RISK_INVITE = "3";

    /**
     * Online indicator and its frame animation, looked up in the relationship handler; the
     * animation runs only while the indicator is visible.
     */
    private LinearLayout onlineLayout;
    private ImageView onlineIcon;
    private AnimationDrawable onlineIconAnimation;

    /**
     * 会员开通使用短信一些属性
     */
    private CheckBox cb_sm_use_message;// 被选中的图标
    private TextView tv_sm_use_message;// 点击这个弹出规则弹框
    private LinearLayout ll_sm_use_message;// 规则弹框外包layout 根据条件判断是否展示

    /**
     * Passed on to the video plugin as 1 or 0; videoInvitation sets it before the invitation
     * request goes out.
     */
    private boolean mIsAccept = false;

    /**
     * Set by startVideoInvitation; when the invitation reply has state 6, a stored value of 10
     * opens the voice plugin with src 2, and any other value opens it with 0.
     */
    private int mSrc = 0;// 语音视频来源

    /**
     * Reads the peer and conversation from the intent and wires the back button, then either
     * builds the input bar right away (system and unlock entries) or waits for the relationship
     * reply. Finally it starts the SMS-member queries and registers the group-notice receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_content_layout);
        mUserBase = (UserBase) getIntent().getSerializableExtra("user");
        msgBox = (MsgBox) getIntent().getSerializableExtra("msgBox");
        fragmentActionBarContainer = (ActionBarFragment) getSupportFragmentManager()
                .findFragmentById(R.id.message_chat_list_action_bar_fragment);
        // While a pay web page is shown, back is sent to that page instead of closing the screen;
        // otherwise the keyboard is hidden before finish.
        fragmentActionBarContainer.setLeftButton(R.drawable.btn_back_selector,
                new ActionBarFragment.OnLeftClickListener() {

                    @Override
                    public void onClick(View view) {
                        UmsAgent.onEvent(mContext, "btnBack");
                        if (mWebViewFragment != null) {
                            mWebViewFragment.onBackPressed();
                        } else {
                            AppUtils.hideSoftInput(editText);
                            finish();
                        }
                    }
                });

        if (getIntent().hasExtra("from")) {
            from = getIntent().getStringExtra("from");
        }
        if (mUserBase != null) {
            mUid = mUserBase.getId();
        }
        // Peer id "1" is the system account across this class: its bottom bar is hidden and it
        // gets no gift button. Taking this branch skips the relationship request, so every gift
        // and phone gate stays 0 and messages go straight to the list fragment.
        if ("1".equals(mUid) || "adminMessage".equals(from)
                || ("receiveNewThing".equals(from) && AppPrefs.getInstance().getUserType() == 1)) {
            // 系统消息 或 后台发送的系统消息
            showLoadingDialog("正在加载数据");
            initView();
            // The editor is forced visible only for these three origins; for example, an
            // "adminMessage" entry keeps the layout's own visibility.
            if (editLayout != null
                    && ("recentlyContactActivity".equals(from)
                            || "sendUnlockMsg".equals(from) || "receiveNewThing"
                            .equals(from))) {
                editLayout.setVisibility(View.VISIBLE);
            }
        } else if ("sendUnlockMsg".equals(from) && AppPrefs.getInstance().getUserType() == 1) {
            // 发送解锁消息
            showLoadingDialog("正在加载数据");
            initView();
            if (editLayout != null
                    && ("recentlyContactActivity".equals(from)
                            || "sendUnlockMsg".equals(from) || "receiveNewThing"
                            .equals(from))) {
                editLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Every other entry builds its UI only in onSuccess for "/msg/newUserRelationship", so
            // most views stay unset until that reply arrives.
            checkUserRelationship();
        }
        // Only user type 0 asks for the service type; that reply may go on to request the
        // no-password status, which drives the pay second-layer popup.
        if (AppPrefs.getInstance().getUserType() == 0) {
            RequestManager.getInstance().getServiceType(GetServiceTypeResponse.class, this);
        }

        /**
         * 短信开通会员提示
         */
        if (SeniorMemberCfg.getInstance().getSeniorMemberFlag() == 1
                && mUserBase != null && !"1".equals(mUserBase.getId())
                && AppPrefs.getInstance().getUserType() == 0) {
            // The isPay reply with hasPay 1 leads on to isSeniorMember. initSeniorMemberUseMessage
            // finds the checkbox views that showEditText, showPaidCheckBoxDialog and the
            // isSeniorMember handler use later; those paths check the same flag, peer and
            // user-type conditions.
            RequestManager.getInstance().isPay(IsPayResponse.class, this);
            initSeniorMemberUseMessage();
        }
        // Clears the "use SMS" choice each time the screen opens, so sending checks the bean
        // balance only after the user ticks the box again here.
        SeniorMemberCfg.getInstance().setIsChecked(false);

        // 注册群聊申请通知
        IntentFilter intentFilter = new IntentFilter();
        // Paired with unregisterReceiver in onDestroy.
        intentFilter.addAction("com.yy.GROUP_NOTICE");
        registerReceiver(groupReceiver, intentFilter);
    }

    /**
     * Sets the title to the peer's nickname and, for user type 1 with a conversation record and a
     * non-system peer, adds the popup menu button. It also looks up the reply button and bottom
     * bar. initView calls it, and the Q&A path calls it again on its own.
     */
    private void initTitle() {
        if (mUserBase != null && fragmentActionBarContainer != null) {
            String nickName = mUserBase.getNickName();
            if (!StringUtils.isEmpty(nickName)) {
                fragmentActionBarContainer.setTitle(nickName);
            }
        }

        if (msgBox != null && AppPrefs.getInstance().getUserType() == 1 && mUserBase != null
                && !"1".equals(mUserBase.getId())) {
            // 添加右侧按钮
            fragmentActionBarContainer.setRightButton(
                    R.drawable.member_more_black,
                    new ActionBarFragment.OnRightClickListener() {

                        @Override
                        public void onClick(View view) {
                            MsgBoxPopupMenu.show(MessageContentActivity.this,
                                    view, msgBox);
                        }
                    });
        }
        // The reply button and editor container are found here rather than in initView, so the
        // show* methods can use them on the Q&A path too; their null checks cover entries where
        // this never ran.
        replyBtn = (TextView) findViewById(R.id.reply_ask_contact_tv);
        sp_hint_tv = (TextView) findViewById(R.id.bottle_sp_hint_tv);
        replyBtn.setOnClickListener(this);
        editLayout = (LinearLayout) findViewById(R.id.edit_layout);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.bottom_layout);
        // For the system account the bottom bar is hidden and head-menu badge 5 is deleted;
        // EventHeadMenuDelete(5) is posted from the store callback, so listeners refresh only
        // after the deletion has finished.
        if (!"1".equals(mUid)) {
            layout.setVisibility(View.VISIBLE);
        } else {
            // 清除初始化小圆点
            MessageStore.getInstance().deleteHeadMenus(5,
                    new MessageStore.ResultCallback<Void>() {

                        @Override
                        public void callBack(Void object) {
                            EventBus.getDefault().post(
                                    new EventHeadMenuDelete(5));
                        }
                    });

            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the input bar: title, EventBus registration, the message-list fragment, voice and
     * text input switching, smiley panel, send and quick-reply buttons, unlock-mode changes and
     * the gift button. It runs once on the system/unlock path, or from the relationship reply when
     * no Q&A page and no pay page was chosen.
     */
    private void initView() {
        initTitle();

        // Registration enables every onEventMainThread handler and onRecordComplete delivery
        // through events; onDestroy unregisters it inside a try because some paths never reach
        // this line.
        EventBus.getDefault().register(this);
        addFragment(FLAG_MESSAGE_CONTEN_FRAGMENT, R.id.fragment_container);
        hintTextView = (TextView) findViewById(R.id.hint_text_view);
        hintTextView1 = (TextView) findViewById(R.id.hint_text_view_1);
        // Builds the "does not meet the peer's requirements" warning with a pronoun from gender: 0
        // gives "他" and any other value gives "她". It stays empty when there is no peer. It is
        // shown in hintTextView only when the IsConformMatcher extra is 0 (default 1);
        // hintTextView1 gets the text but keeps its layout visibility.
        String nickName = "";
        if (mUserBase != null) {
            if (mUserBase.getGender() == 0) {
                nickName = "他";
            } else {
                nickName = "她";
            }

            nickName = "你不符合对方征友要求，发出去的消息" + nickName + "很可能不回复你";
        }
        if (getIntent().getIntExtra("IsConformMatcher", 1) == 0) {
            hintTextView.setText(nickName);
            hintTextView.setVisibility(View.VISIBLE);
        }
        hintTextView1.setText(nickName);
        faceView = (ImageView) findViewById(R.id.face_img);
        faceView.setOnClickListener(this);

        voiceIView = (ImageView) findViewById(R.id.voice_img);
        voiceIView.setOnClickListener(this);
        replyAskContactLayout = (LinearLayout) findViewById(R.id.reply_ask_contact_layout);
        // 录音弹框
        if (voiceDialog == null) {
            // Created only once per activity and reused for every recording; onDestroy detaches
            // its listener and drops it.
            voiceDialog = new RecordVoiceDialog(this);
        }
        voiceHintBtn = (Button) findViewById(R.id.voice_hint_btn);
        // Pressing starts a recording named after the user id plus the current milliseconds and
        // swaps the button text and background; releasing closes the dialog and restores both only
        // if the dialog is still open. Returning false leaves the touch to the button's normal
        // handling. The finished recording arrives through onRecordCompleteListener.
        voiceHintBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 调起语音功能
                    voiceHintBtn.setText(getResources().getString(
                            R.string.str_voice_hint_2));
                    voiceHintBtn.setBackgroundResource(R.drawable.edit_bg_press);
                    voiceDialog.startRecord(AppPrefs.getInstance().getUserId() + "_"
                            + System.currentTimeMillis());

                    voiceDialog.setOnRecordCompleteListener(onRecordCompleteListener);

                    ReplyCfg cfg = AppUtils.getReplyCfg();
                    // Analytics only: records a tap to start a voice letter for user type 1 when
                    // the reply config enables voice sending but has no voice URL.
                    if (cfg != null && AppPrefs.getInstance().getUserType() == 1 && TextUtils.isEmpty(cfg.getVoiceUrl()) && cfg.getSendMessageVoice() == 1) {
                        // 点击录音的时候
                        UmsAgent.onEvent(mContext, "writtenLetterGo");
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (voiceDialog.isShowing()) {
                        voiceDialog.dismiss();
                        voiceHintBtn.setBackgroundResource(R.drawable.edit_bg_default);
                        voiceHintBtn.setText(getResources().getString(
                                R.string.str_voice_hint_1));
                    }
                }
                return false;
            }
        });

        editText = (EditText) findViewById(R.id.edit_text);
        // On finger-up the bar switches back to text mode. It also sets the list to always-scroll
        // transcript mode so the newest message stays in view as the keyboard opens;
        // hideSystemSoftInputKeyboard turns this off again.
        editText.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 切换到文字输入
                    voiceIView.setImageResource(R.drawable.voice_bg_selector);
                    voiceHintBtn.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    smileyViewLayout.setVisibility(View.GONE);
                    isShowVoice = true;
                    if (messageContenFragment != null) {
                        PullRefreshListView listView = messageContenFragment
                                .getmListView();
                        if (listView != null) {
                            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        }

                    }
                    AppUtils.showSoftInput(editText);
                }
                return false;
            }
        });

        replyView = (ImageView) findViewById(R.id.reply_img);
        replyView.setOnClickListener(this);
        smileyViewLayout = (LinearLayout) findViewById(R.id.smiley_view_layout);
        SmileyView smileyView = (SmileyView) findViewById(R.id.smiley_view);
        smileyView.setEditText(editText);

        sendView = (TextView) findViewById(R.id.send_btn);
        sendView.setOnClickListener(this);
        // The keyboard's search action, or an Enter or D-pad-center key, hides the keyboard and
        // clicks the send button, so keyboard sends go through the same send_btn checks; returning
        // false still lets the editor run its default action.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId,
                    KeyEvent event) {
                if (Logger.DEBUG) {
                    Logger.info("setOnEditorActionListener 点击键盘发送actionId "
                            + actionId + ",  event "
                            + (null != event ? event.getKeyCode() : "null"));
                }
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    // 隐藏键盘
                    InputMethodManager mInputMethodManager = (InputMethodManager) view
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    mInputMethodManager.hideSoftInputFromWindow(
                            view.getWindowToken(), 0);
                    // 启动按钮的动作
                    sendView.performClick();
                }
                return false;
            }
        });
        // Shows send when there is text and quick reply when the field is empty; in unlock mode
        // send stays visible at all times, so the swap is skipped.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (!"sendUnlockMsg".equals(from)) {
                    if (s != null && s.length() > 0) {
                        sendView.setVisibility(View.VISIBLE);
                        replyView.setVisibility(View.GONE);
                    } else {
                        replyView.setVisibility(View.VISIBLE);
                        sendView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Unlock mode allows plain text only: face and voice are hidden and send stays visible
        // regardless of text.
        if ("sendUnlockMsg".equals(from)) {
            // 解锁页跳转后，进入特殊处理
            faceView.setVisibility(View.GONE);
            voiceIView.setVisibility(View.GONE);
            sendView.setVisibility(View.VISIBLE);
            replyView.setVisibility(View.GONE);
            if (mUserBase != null && mUserBase.getIsLock() == 1) {
                // 匿名 回复即可揭晓对方真实身份
                hintTextView.setText("回复即可揭晓对方真实身份");
                hintTextView.setVisibility(View.VISIBLE);
            }
        }

        // Shown only when both gift switches are on and the peer is not the system account; a tap
        // asks for the gift count, and the "/zz/getGiftCount" branch of onSuccess chooses the buy
        // page or the give dialog.
        if (AppUtils.isSendGiftEnabled() && AppUtils.isSendGiftAvailable() && !"1".equals(mUid)) {
            View view = findViewById(R.id.id_tv_send_presents);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RequestManager.getInstance().sendRequest(new GetGiftCountRequest(mUid),
                            GetGiftCountResponse.class,
                            MessageContentActivity.this);
                }

            });
        }
    }

    /**
     * 判断用户间的关系
     */
    private void checkUserRelationship() {
        // Sends the request whose reply in onSuccess sets the gate flags, the online and invite
        // buttons, the Q&A or pay page, and the reply mode.
        CheckUserRelationshipRequest mCheckUserRelationshipRequest = new CheckUserRelationshipRequest(
                mUid);
        RequestManager.getInstance().sendRequest(mCheckUserRelationshipRequest,
                CheckUserRelationshipResponse.class, this);
    }

    /**
     * 添加fragment
     */
    private void addFragment(String fragmentTag, int layoutId) {
        // Replace leaves exactly one fragment in the container. commitAllowingStateLoss lets this
        // run from network callbacks after the state has been saved, and an IllegalStateException,
        // if one is thrown anyway, is only logged so the screen keeps running.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(layoutId, getFragmentByTag(fragmentTag),
                fragmentTag);
        try {
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Controls whether onResponeStart shows the "inviting" spinner for the invitation request; the
     * invitation reply sets it back to true.
     */
    private boolean isShowLoading = true;
    private int ispay;
    private TextView sp_hint_tv;
    /**
     * Set by getFragmentByTag: true only after the Q&A fragment has been created.
     */
    private boolean isShowQa = false;
    /**
     * Non-null once a pay web page has been created; the back button and back key then forward to
     * it instead of closing the screen.
     */
    private WebViewFragment mWebViewFragment;
    /**
     * Pay URL set by showReplyBtn or by REPLY_TYPE_ENTER_PAY_URL; the web fragment loads it, and
     * the reply button passes it to SpPayHelper.startPay.
     */
    private String mPayUrl;

    /**
     * 根据tag来获取fragment
     */
    private Fragment getFragmentByTag(String fragmentTag) {
        // Creates a new fragment for each call and also stores it in the matching field so other
        // methods can reach it; isShowQa is reset first and set only for the Q&A tag. An unknown
        // tag returns null.
        Fragment fragment = null;
        isShowQa = false;
        if (FLAG_MESSAGE_CONTEN_FRAGMENT.equals(fragmentTag)) {
            fragment = new MessageContenFragment();
            messageContenFragment = (MessageContenFragment) fragment;
        } else if (FLAG_MESSAGE_QA_FRAGMENT.equals(fragmentTag)) {
            isShowQa = true;
            mMessageQaFragment = MessageQaFragment.newInstance(mUid);
            fragment = mMessageQaFragment;
        } else if (FLAG_MESSAGE_WEB_VIEW_FRAGMENT.equals(fragmentTag)) {
            // The local name hides the field; the field is assigned after creation so back
            // handling can detect that the web page is showing.
            WebViewFragment mWebViewFragment = WebViewFragment
                    .newInstance(mPayUrl);
            fragment = mWebViewFragment;
            this.mWebViewFragment = mWebViewFragment;
        }
        return fragment;
    }

    /**
     * Handles the input bar's buttons; each branch logs an analytics event, then switches the
     * input mode or sends.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.voice_img:
            UmsAgent.onEvent(mContext, "chatVoiceIconClick");
            // Voice mode shows the hold-to-talk button, hides the editor and smiley panel, and
            // shows quick reply. Text mode shows send or reply depending on whether the field has
            // text and opens the keyboard. The flag is flipped after either branch.
            if (isShowVoice) {
                // 切换到语音输入
                voiceIView.setImageResource(R.drawable.soft_icon_bg_selector);
                voiceHintBtn.setVisibility(View.VISIBLE);
                editText.setVisibility(View.GONE);
                smileyViewLayout.setVisibility(View.GONE);
                replyView.setVisibility(View.VISIBLE);
                sendView.setVisibility(View.GONE);
                hideSystemSoftInputKeyboard(editText);
            } else {
                // 切换到文字输入
                voiceIView.setImageResource(R.drawable.voice_bg_selector);
                voiceHintBtn.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(editText.getText().toString())) {
                    sendView.setVisibility(View.VISIBLE);
                    replyView.setVisibility(View.GONE);
                } else {
                    replyView.setVisibility(View.VISIBLE);
                    sendView.setVisibility(View.GONE);
                }
                smileyViewLayout.setVisibility(View.GONE);
                AppUtils.showSoftInput(editText);
            }
            isShowVoice = !isShowVoice;
            break;
        case R.id.edit_text:
            UmsAgent.onEvent(mContext, "chatEditIconClick");
            // 切换到文字输入
            voiceIView.setImageResource(R.drawable.voice_bg_selector);
            voiceHintBtn.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            smileyViewLayout.setVisibility(View.GONE);
            isShowVoice = true;

            AppUtils.showSoftInput(editText);
            break;
        case R.id.face_img:
            UmsAgent.onEvent(mContext, "chatFaceIconClick");

            // 切换到文字输入
            voiceIView.setImageResource(R.drawable.voice_bg_selector);
            voiceHintBtn.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            // Toggles the smiley panel: opening it hides the keyboard, closing it brings the
            // keyboard back, and the bar always ends in text mode.
            if (!smileyViewLayout.isShown()) {
                smileyViewLayout.setVisibility(View.VISIBLE);
                // 隐藏系统键盘
                hideSystemSoftInputKeyboard(editText);
            } else {
                AppUtils.showSoftInput(editText);
                smileyViewLayout.setVisibility(View.GONE);
            }
            isShowVoice = true;

            break;
        case R.id.reply_img:
            UmsAgent.onEvent(mContext, "chatQuickReplyIconClick");
            // The quick-reply strings are loaded from resources on first use and cached; a picked
            // item goes through sendMessage, so it faces the same gates as typed text, but only
            // while the list fragment exists.
            if (quickReplyArray == null) {
                quickReplyArray = getResources().getStringArray(
                        R.array.quick_reply_array);
            }
            CommonDiaLog dialog = CommonDiaLog.newInstance(7,
                    quickReplyArray, new CommonDiaLog.ItemClickListener() {

                        @Override
                        public void onItemClickListener(int position,
                                String msgText) {
                            if (messageContenFragment != null) {
                                isVerifMobile();
                                sendMessage(msgText);
                            }
                        }
                    });
            dialog.showIfNotAdded(getSupportFragmentManager());
            hideSystemSoftInputKeyboard(editText);
            break;
        case R.id.send_btn:
            isVerifMobile();
            UmsAgent.onEvent(mContext, "chatSendIconClick");

            // 切换到文字输入
            voiceIView.setImageResource(R.drawable.voice_bg_selector);
            voiceHintBtn.setVisibility(View.GONE);

            if (editText != null) {
                editText.setVisibility(View.VISIBLE);
            }
            // Reached only if the editor was never found, for example when the Q&A or pay page
            // replaced initView.
            if (editText == null) {
                if (Logger.DEBUG) {
                    Logger.info("发送输入框mInputEdittext为空了！！！");
                }
                return;
            }
            if (StringUtils.isEmpty(editText.getText().toString())) {
                AppUtils.showToast("请输入消息内容");
                return;
            }
            if (messageContenFragment != null) {
                /******** 先判断是否展示短信会员功能 start ********/
                // 如果是高级会员功能项打开，并且不是商家，才会有短信开通会员的提示和功能
                if (SeniorMemberCfg.getInstance().getSeniorMemberFlag() == 1
                        && isMerchantGill == 0
                        && mUserBase != null
                        && !"1".equals(mUserBase.getId())
                        && AppPrefs.getInstance().getUserType() == 0
                        && ll_sm_use_message != null
                        && ll_sm_use_message.getVisibility() == View.VISIBLE) {

                    // 如果用户不是会员
                    if (SeniorMemberCfg.getInstance().getIsSeniorMember() == 0) {
                        String userOfflineTxt = SeniorMemberCfg.getInstance()
                                .getUserOfflineTxt();
                        String userOfflineTxtServiceid = SeniorMemberCfg
                                .getInstance().getUserOfflineTxtServiceid();
                        int userOfflineShowNum = SeniorMemberCfg.getInstance()
                                .getUserOfflineShowNum();
                        int dialogCount = SeniorMemberCfg.getInstance()
                                .getDialogCount();

                        // 弹框提示用户
                        if (dialogCount < userOfflineShowNum) {
                            if (userOfflineTxt != null
                                    && userOfflineTxtServiceid != null) {
                                showSeniorMemberPayDialog(userOfflineTxt,
                                        userOfflineTxtServiceid);
                                SeniorMemberCfg.getInstance().setDialogCount(
                                        dialogCount + 1);
                            }
                        }

                    } else {
                        // 会员流程
                        // 会员如果开启了使用短信功能 则校验余额
                        if (SeniorMemberCfg.getInstance().isChecked()) {
                            RequestManager.getInstance().isShortageOfBeans(
                                    IsShortageOfBeansResponse.class, this);
                        }
                    }
                }
                sendMessage(editText.getText().toString());

                // After sending, it saves the recipient id and posts EventSendHandwritingLetter so
                // other screens can react.
                if (msgBox != null && msgBox.getUserBase() != null) {
                    String userId = msgBox.getUserBase().getId();
                    AppPrefs.getInstance().saveSentUserId(userId);
                    EventBus.getDefault().post(new EventSendHandwritingLetter());
                }

                /******** 先判断是否展示短信会员功能 end ********/
            }
            isShowVoice = true;
            break;
        case R.id.reply_ask_contact_tv:

            if (mUserBase != null) {
                UmsAgent.onEvent(mContext, "chatReplayAndContactWayClick",
                        mUserBase.getId());
            } else {
                UmsAgent.onEvent(mContext, "chatReplayAndContactWayClick");
            }

            // Starts a pay flow with the stored mPayUrl and type 3. Both callbacks close the
            // loading dialog, and both report to SpPayHelper with the "noFeeMessage" tag so that
            // flow is handled apart from the other pay results.
            SpPayHelper.getInstance().startPay(AppPrefs.getInstance().getUserId(), operator,
                    new ChangeInfoListener.SimpleListener() {

                        @Override
                        public void onFailure(String path, Throwable t,
                                int errorNo, String strMsg) {
                            SpPayHelper.getInstance().handleFailure(path, "noFeeMessage");

                            if (!StringUtils.isEmpty(strMsg)) {
                                AppUtils.showToast(strMsg);
                            }
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onSuccess(String path, Object responseData) {
                            dismissLoadingDialog();
                            SpPayHelper.getInstance().handleSuccess(MessageContentActivity.this,
                                    path, responseData, "noFeeMessage");
                        }

                    }, mPayUrl, 3);
            HashMap<String, String> map = new HashMap<String, String>();
            if (mUserBase != null) {
                map.put("uid", mUserBase.getId());
            }
            UmsAgent.onEvent(mContext, "QAPay", map);
            break;
        default:
            break;
        }
    }

    /**
     * Text-only shortcut into the three-argument sendMessage.
     */
    private void sendMessage(String message) {
        sendMessage(message, null, 0);
    }

    /**
     * Voice-only shortcut: passing a null text makes the three-argument form take its audio
     * branch.
     */
    private void sendMessage(File audioFile, int time) {
        sendMessage(null, audioFile, time);
    }

    /**
     * Stores the message as the pending one, then sends it through the first gate that applies:
     * phone verification, gift purchase, gift giving, or a direct send. For example, with
     * isVerifyPhone 0, isShowBuyGift 1, buyGiftCount 2, buyGiftPrice 10 and giftCount 0, the buy
     * page opens and the text waits in content until result 1024 returns OK. When text and audio
     * are both empty, isSendVoice becomes false and content keeps its previous value.
     */
    private void sendMessage(String message, File audioFile, int time) {
        if (!StringUtils.isEmpty(message)) {
            isSendVoice = false;
            content = message;
        } else if (audioFile != null) {
            isSendVoice = true;
            this.audioFile = audioFile;
            audioTime = time;
        } else {
            isSendVoice = false;
        }

        // These locals hide the fields of the same names but only read them through the getters,
        // so nothing here changes the stored gates.
        int isShowBuyGift = getIsShowBuyGift();// 是否显示买礼物框
        int buyGiftCount = getBuyGiftCount();// 返回礼物个数
        int buyGiftPrice = getBuyGiftPrice(); // 礼物的总金额
        int isShowWxPay = getIsShowWxPay();// 是否显示支付方式
        int isDefaultNoPwd = getIsDefaultNoPwd(); // 是否默认免密码选中
        int isCheckedNoPwd = getIsCheckedNoPwd(); // 是否免密码
        int isShowGiftDialog = getIsShowGiftDialog(); // 是否显示赠送礼物框
        int giftCount = getGiftCount(); // 赠送礼物个数
        int isVerifyPhone = getIsVerifyPhone(); // 是否显示手机号验证 1 为显示
        if (Logger.DEBUG) {
            Logger.debug("isVerifyPhone " + isVerifyPhone + ", isShowGiftDialog "
                    + isShowGiftDialog + ", isShowBuyGift " + isShowBuyGift);
        }

        // The result comes back as REQUESTCODE_VERIFY_PHONE; onActivityResult then clears the flag
        // and runs sendMessage again, so the gift gates still apply after verification.
        if (isVerifyPhone == 1) { // 1 是未验证手机
            Intent intent = new Intent(mContext,
                    PhoneVerificationDialogActivity.class);
            startActivityForResult(intent, REQUESTCODE_VERIFY_PHONE);
        } else if (isShowBuyGift == 1 && buyGiftCount > 0 && buyGiftPrice > 0
                && giftCount == 0) {
            // 显示购买礼物页面
            Intent intent = new Intent(mContext, ShowGiftPayWebActivity.class);
            intent.putExtra("buyGiftCount", buyGiftCount);
            intent.putExtra("buyGiftPrice", buyGiftPrice);
            intent.putExtra("isShowWxPay", isShowWxPay);
            intent.putExtra("isDefaultNoPwd", isDefaultNoPwd);
            intent.putExtra("isCheckedNoPwd", isCheckedNoPwd);
            startActivityForResult(intent, REQUESTCODE_BUY_GIFT);
        } else if (isShowGiftDialog == 1 && giftCount > 0) {
            // 显示赠送礼物页面
            AppUtils.hideSoftInput(editText);
            CustomDialog.newInstance(8, giftCount).showIfNotAdded(
                    getSupportFragmentManager());
        } else {
            // The direct send uses type 0, the same type the other resend paths use when no gift
            // was given.
            if (isSendVoice) {
                messageContenFragment.sendVoiceMessage(this.audioFile, audioTime,
                        0);
            } else {
                messageContenFragment.sendMessage(message, 0);
            }

        }
    }

    /**
     * Acts only on RESULT_OK; a cancelled purchase or verification leaves the pending message
     * unsent and the gate flags unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // After a purchase, the buy gate is cleared locally and the server is told type 2 (buy
            // popup removed). The pending message is then sent straight to the fragment without
            // running the other gates again.
            if (requestCode == REQUESTCODE_BUY_GIFT) {
                // 买完礼物赠送
                isShowBuyGift = 0;
                buyGiftCount = 0;
                buyGiftPrice = 0;

                // 通知服务端弹窗状态 (1.赠送删除,2.购买删除)
                RequestManager.getInstance().sendRequest(new ShowGiftDialogRequest(mUid, 2),
                        ShowGiftDialogResponse.class, null);

                if (messageContenFragment != null) {
                    if (isSendVoice) {
                        messageContenFragment.sendVoiceMessage(audioFile,
                                audioTime, 0);
                    } else if (!StringUtils.isEmpty(content)) {
                        messageContenFragment.sendMessage(content, 0);
                    }
                }
            } else if (requestCode == REQUESTCODE_VERIFY_PHONE) {
                isVerifyPhone = 0;
                if (isSendVoice) {
                    sendMessage(audioFile, audioTime);
                } else if (!StringUtils.isEmpty(content)) {
                    sendMessage(content);
                }
            }

        }
    }

    /**
     * 发送消息成功后，清空编辑框
     */
    public void clearEditText() {
        if (editText != null) {
            editText.setText("");
        }
        if (sendView != null) {
            sendView.setVisibility(View.GONE);
        }
        if (replyView != null) {
            replyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Releases what this screen set up: the recorder listener so late recordings don't reach it,
     * EventBus (inside a try because some paths never registered), the repeating typing callback,
     * and the group receiver (also inside a try).
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSystemSoftInputKeyboard(editText);
        if (voiceDialog != null) {
            voiceDialog.setOnRecordCompleteListener(null);
            voiceDialog = null;
        }

        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
        // The typing runnable posts itself again on every run, so removing it here is the only
        // thing that ends that loop.
        if (inputHandler != null) {
            if (null != inputRunnable) {
                inputHandler.removeCallbacks(inputRunnable);
                inputRunnable = null;
            }
            inputHandler = null;
        }

        if (null != groupReceiver) {
            try {
                unregisterReceiver(groupReceiver);
            } catch (Exception e) {
            }
            groupReceiver = null;
        }
    }

    public String getPayUrl() {
        return mPayUrl;
    }

    /**
     * Replaces the editor and smiley panel with one reply button, using the server text or the
     * default string when it is empty; the pay URL is stored for the button's click.
     */
    public void showReplyBtn(String replyText, String payUrl) {
        if (replyBtn != null) {
            replyBtn.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(replyText)) {
                replyBtn.setText(replyText);
            } else {
                replyBtn.setText(R.string.str_reply_ask_contact);
            }
        }
        if (editLayout != null) {
            editLayout.setVisibility(View.GONE);
        }
        if (smileyViewLayout != null) {
            smileyViewLayout.setVisibility(View.GONE);
        }

        mPayUrl = payUrl;
    }

    /**
     * Same swap as showReplyBtn but with fixed text, and mPayUrl keeps whatever value it already
     * had.
     */
    public void showReplyIntroduceSelfBtn() {
        if (replyBtn != null) {
            replyBtn.setVisibility(View.VISIBLE);
            replyBtn.setText(R.string.str_reply_introduce_self);
        }
        if (editLayout != null) {
            editLayout.setVisibility(View.GONE);
        }
        if (smileyViewLayout != null) {
            smileyViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides every input control and the keyboard and shows the bottle hint; an empty hintTxt keeps
     * the text view's layout text.
     */
    public void showBottleSendHint(String hintTxt) {
        if (replyBtn != null) {
            replyBtn.setVisibility(View.GONE);
        }
        if (editLayout != null) {
            editLayout.setVisibility(View.GONE);
        }
        if (smileyViewLayout != null) {
            smileyViewLayout.setVisibility(View.GONE);
        }

        hideSystemSoftInputKeyboard(editText);
        TextView bottleHintTv = (TextView) findViewById(R.id.bottle_send_hint_tv);
        if (!StringUtils.isEmpty(hintTxt)) {
            bottleHintTv.setText(hintTxt);
        }

        bottleHintTv.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the editor. For an eligible type-0 user who is not a merchant, it also shows the "use
     * SMS" row and asks for membership status; that reply attaches the checkbox listener.
     */
    public void showEditText() {
        if (replyBtn != null) {
            replyBtn.setVisibility(View.GONE);
        }
        if (editLayout != null) {
            editLayout.setVisibility(View.VISIBLE);
        }

        if (SeniorMemberCfg.getInstance().getSeniorMemberFlag() == 1
                && isMerchantGill == 0 && mUserBase != null
                && !"1".equals(mUserBase.getId()) && AppPrefs.getInstance().getUserType() == 0) {
            ll_sm_use_message.setVisibility(View.VISIBLE);
            RequestManager.getInstance().isSeniorMember(IsSeniorMemberResponse.class, this);
        }

    }

    public void hidCheckBox() {
        if (ll_sm_use_message != null)
            ll_sm_use_message.setVisibility(View.GONE);
    }

    /**
     * Only stores the flag; nothing in this class reads it back.
     */
    public void isShowAuthPhone(Boolean isShowAuthPhone) {
        isAuthPhone = isShowAuthPhone;
    }

    public void showNone() {
        if (replyBtn != null) {
            replyBtn.setVisibility(View.GONE);
        }
        if (editLayout != null) {
            editLayout.setVisibility(View.GONE);
        }
        if (smileyViewLayout != null) {
            smileyViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unlock entries always report 3, and this also overwrites the stored value, even when the
     * relationship reply sent something else.
     */
    public int getUserInfoBtnType() {
        if ("sendUnlockMsg".equals(from)) {
            userInfoBtnType = 3;
        }
        return userInfoBtnType;
    }

    public boolean getOnline() {
        return isOnline;
    }

    public void setOnline(boolean b) {
        isOnline = b;
    }

    public int getWriteCardCount() {
        return writeCardCount;
    }

    /**
     * Gate getters read by sendMessage; all of them return 0 until the relationship reply sets
     * them, and they stay 0 on the system and unlock paths.
     */
    public int getIsShowGiftDialog() {
        return isShowGiftDialog;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public int getIsShowBuyGift() {
        return isShowBuyGift;
    }

    public int getBuyGiftCount() {
        return buyGiftCount;
    }

    public int getBuyGiftPrice() {
        return buyGiftPrice;
    }

    public int getIsShowWxPay() {
        return isShowWxPay;
    }

    public int getIsDefaultNoPwd() {
        return isDefaultNoPwd;
    }

    public int getIsCheckedNoPwd() {
        return isCheckedNoPwd;
    }

    public int getIsVerifyPhone() {
        return isVerifyPhone;
    }

    /**
     * Picks the loading text for each request path; paths not listed here show no spinner, and the
     * invitation request shows one only while isShowLoading is true.
     */
    @Override
    public void onResponeStart(String path) {

        if ("/msg/newUserRelationship".equals(path)) {
            // 进入聊天详情页面，请求数据
            showLoadingDialog("正在加载数据");
        } else if ("/msg/replyCall".equals(path)) {
            showLoadingDialog("加载中...");
        }

        // 关注
        else if ("/space/follow".equals(path)) {
            showLoadingDialog("关注中...");
        } else if ("/space/canFollow".equals(path)) {
            showLoadingDialog("正在取消关注中...");
        } else if ("/space/dragBlackList".equals(path)) {
            showLoadingDialog("正在拉黑中...");
        } else if ("/space/cancelBlackList".equals(path)) {
            showLoadingDialog("正在取消拉黑中...");
        } else if ("/msg/getUserPayType".equals(path)) {
            showLoadingDialog("加载中...");
        } else if ("/onlineDating/sponsorVideo".equals(path)) {
            if (isShowLoading) {
                showLoadingDialog("正在邀请...");
            }
        } else if ("/groupChat/refuseApplyFor".equals(path)) {
            // 忽略申请
            showLoadingDialog("正在加载...");
        } else if ("/groupChat/addFriend".equals(path)) {
            // 添加好友
            showLoadingDialog("正在加载...");
        }
    }

    @Override
    public void onLoading(String path, long totalSize, long currSize) {
    }

    /**
     * Handles every reply by request path; the path's listener is removed at the end of each call,
     * so each request counts on a fresh registration.
     */
    @Override
    public void onSuccess(String path, Object response) {

        if ("/msg/newUserRelationship".equals(path)) {

            if (response instanceof CheckUserRelationshipResponse) {

                CheckUserRelationshipResponse mCheckUserRelationshipResponse = (CheckUserRelationshipResponse) response;
                // The merchant flag is stored before the interception check, so it is set even
                // when the screen then closes.
                isMerchantGill = mCheckUserRelationshipResponse
                        .getIsMerchantGill();
                ServiceCfg serviceCfg = mCheckUserRelationshipResponse
                        .getServiceCfg();
                YYApplication.getInstance().setServiceCfg(serviceCfg);
                // Intercept type 1 opens the phone-auth dialog activity and closes this screen
                // before any other part of the reply is applied.
                if (mCheckUserRelationshipResponse.getInterceptType() == 1) {
                    Intent intent = new Intent(this, PhoneAuthDialog.class);
                    startActivity(intent);
                    finish();
                    return;
                }
                // These are the gate values that sendMessage checks on every send.
                userInfoBtnType = mCheckUserRelationshipResponse
                        .getUserInfoBtnType();
                writeCardCount = mCheckUserRelationshipResponse
                        .getWriteCardCount();

                isShowGiftDialog = mCheckUserRelationshipResponse
                        .getIsShowGiftDialog();
                giftCount = mCheckUserRelationshipResponse.getGiftCount();

                isShowBuyGift = mCheckUserRelationshipResponse.getIsShowBuyGift();
                buyGiftCount = mCheckUserRelationshipResponse.getBuyGiftCount();
                buyGiftPrice = mCheckUserRelationshipResponse.getBuyGiftPrice();
                isShowWxPay = mCheckUserRelationshipResponse.getIsShowWxPay();
                isDefaultNoPwd = mCheckUserRelationshipResponse
                        .getIsDefaultNoPwd();
                isCheckedNoPwd = mCheckUserRelationshipResponse
                        .getIsCheckedNoPwd();
                isVerifyPhone = mCheckUserRelationshipResponse.getIsVerifyPhone();

                // The local name hides the field: this value drives only the indicator, while the
                // field is set from getVideoOnLine below.
                int isOnline = mCheckUserRelationshipResponse.getIsOnline();// 是否在线
                LinearLayout layout = null;
                onlineLayout = (LinearLayout) findViewById(R.id.ll_online_girl_chat_icon);
                onlineIcon = (ImageView) findViewById(R.id.iv_online_girl_chat_icon);
                onlineIconAnimation = (AnimationDrawable) onlineIcon.getDrawable();

                OnlineGirlInfo onlineGirlInfo = OnlineGirlCfg.getInstance()
                        .getOnlineGirlInfo();
                // With no online-girl config, the indicator keeps its layout visibility and
                // animation state.
                if (null != onlineGirlInfo) {
                    if (onlineGirlInfo.getTotalFlag() == 1 && isOnline == 1) {
                        onlineLayout.setVisibility(View.VISIBLE);
                        onlineIconAnimation.start();
                    } else {
                        onlineLayout.setVisibility(View.GONE);
                        onlineIconAnimation.stop();
                    }
                }

                // Video wins over voice: showVideo 1 wires a video invite with src 3; otherwise
                // showVoice 1 changes the icon and label and wires a voice invite with src 15;
                // with neither, the button is hidden.
                layout = (LinearLayout) findViewById(R.id.btn_send_video_layout);
                if (mCheckUserRelationshipResponse.getShowVideo() == 1) {
                    layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            videoInvitation(false, 3);
                        }
                    });
                    layout.setVisibility(View.VISIBLE);
                } else if (mCheckUserRelationshipResponse.getShowVoice() == 1) {
                    // 语音邀请
                    ImageView voiceIView = (ImageView) layout
                            .findViewById(R.id.send_voice_icon);
                    voiceIView.setImageResource(R.drawable.msg_send_voice_icon);
                    TextView voiceTypeTv = (TextView) layout
                            .findViewById(R.id.send_voice_text);
                    voiceTypeTv.setText("语音");
                    layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            voiceInvitation(15);
                        }
                    });
                    layout.setVisibility(View.VISIBLE);
                } else {
                    layout.setVisibility(View.GONE);
                }
                // 是否在线
                setOnline(mCheckUserRelationshipResponse.getVideoOnLine() == 1);

                if (null != msgBox) {
                    // The nickname tip appears only when the conversation marks the peer online
                    // and the reply type is the plain editor.
                    if (msgBox.getIsOnline() == 1
                            && mCheckUserRelationshipResponse.getReplyType() == REPLY_TYPE_SHOW_REPLY) {
                        // 显示提示
                        new NickNameTip(MessageContentActivity.this)
                                .show(mUserBase.getNickName());
                    }
                }

                // isShowQa 1 rebuilds the title and shows the Q&A page without running initView,
                // so the editor, voice button and smiley panel stay null. 0 follows the reply-type
                // switch. Any other value changes neither the page nor the bar.
                int isShowQa = mCheckUserRelationshipResponse.getIsShowQa();
                if (isShowQa == 1) {
                    initTitle();
                    addFragment(FLAG_MESSAGE_QA_FRAGMENT, R.id.fragment_container);
                } else if (isShowQa == 0) {
                    int replyType = mCheckUserRelationshipResponse.getReplyType();
                    if (replyType != 5) {
                        initView();
                    }

                    // The reply type is saved to preferences even when it is 5 or unknown.
                    AppPrefs.getInstance().setReplyType(replyType);

                    switch (replyType) {
                    case REPLY_TYPE_SHOW_NONE:
                        showNone();
                        break;
                    case REPLY_TYPE_SHOW_REPLY:
                        showEditText();
                        onStateChange = true;

                        String content = mCheckUserRelationshipResponse
                                .getContent();
                        // The guide appears only when the server sent content and the
                        // isShowMsgGuide extra is 0 (default 1). The hint is replaced by the
                        // content unless the user is type 1 and the reply config enables voice
                        // sending without a voice URL. The guide is then marked as shown for this
                        // uid.
                        if (!StringUtils.isEmpty(content)) {
                            int isShowMsgGuide = getIntent().getIntExtra(
                                    "isShowMsgGuide", 1);
                            if (isShowMsgGuide == 0) {
                                ReplyCfg cfg = AppUtils.getReplyCfg();
                                // 显示
                                replyAskContactLayout
                                        .setVisibility(View.VISIBLE);
                                if (AppPrefs.getInstance().getUserType() != 1 || cfg == null
                                        || !TextUtils.isEmpty(cfg.getVoiceUrl())
                                        || cfg.getSendMessageVoice() != 1) {
                                    hintTextView1.setVisibility(View.GONE);
                                    hintTextView.setText(content);
                                    hintTextView.setVisibility(View.VISIBLE);
                                }

                                // 显示过一次不再显示
                                MessageStore.getInstance().setShowMsgGuide(mUid);
                            }
                        }
                        break;
                    case REPLY_TYPE_REPLY_ASK_CONTACT:
                        UmsAgent.onEvent(mContext, "button_show", "reply");
                        showReplyBtn(mCheckUserRelationshipResponse.getBtnText(),
                                mCheckUserRelationshipResponse.getPayUrl());
                        break;
                    case REPLY_TYPE_REPLY_BOTTLE_SEND_HINT:
                        showBottleSendHint("");
                        break;
                    // Turns the screen into a pay page: the title changes, the right button
                    // reloads the web page, and the web fragment loads the server's pay URL.
                    case REPLY_TYPE_ENTER_PAY_URL:
                        mPayUrl = mCheckUserRelationshipResponse.getPayUrl();
                        if (fragmentActionBarContainer != null) {
                            fragmentActionBarContainer.setTitle("购买服务");
                            fragmentActionBarContainer
                                    .setRightButton(
                                            R.drawable.btn_refresh_selector,
                                            new ActionBarFragment.OnRightClickListener() {

                                                @Override
                                                public void onClick(View view) {
                                                    UmsAgent.onEvent(mContext,
                                                            "btnRefresh");
                                                    if (mWebViewFragment != null) {
                                                        mWebViewFragment
                                                                .onRefresh();
                                                    }
                                                }
                                            });
                        }
                        addFragment(FLAG_MESSAGE_WEB_VIEW_FRAGMENT,
                                R.id.fragment_container);
                        break;
                    default:
                        break;
                    }
                }

                /**
                 * 对方在处于输入状态时显示： 对方正在输入中...
                 */
                inputingTime = mCheckUserRelationshipResponse
                        .getIsInputtingTime();

                // The title switches to the typing text right away; setInputing then toggles it
                // every inputingTime seconds, so a value of 3 switches it every 3000 ms until
                // onDestroy. A value of 0 or less leaves the title alone.
                if (inputingTime > 0) {
                    if (null != mUserBase
                            && null != fragmentActionBarContainer) {
                        fragmentActionBarContainer.setTitle(inputingStr);
                    }
                    setInputing();
                }

            }

        } else if ("/pay/isVerificationMobile".equals(path)) {
            if (response instanceof IsVerificationMobileResponse) {
                IsVerificationMobileResponse resp = (IsVerificationMobileResponse) response;
                // Status 0 opens the phone verification activity without waiting for a result.
                if (resp.getStatus() == 0) {
                    // 跳转验证手机页面
                    Intent intent = new Intent(mContext,
                            PhoneVerificationDialogActivity.class);
                    startActivity(intent);
                }
            }
        } else if ("/setting/isVipUser".equals(path)) {
            // VIP用户
            if (response instanceof IsVipUserResponse) {
                IsVipUserResponse resp = (IsVipUserResponse) response;
                if (resp != null) {
                    if (resp.getIsVip() == 1) {
                        NewVipCfg.getInstance().setIsVip(true);
                    } else {
                        NewVipCfg.getInstance().setIsVip(false);
                    }
                }
            }
        } else if ("/setting/getServiceType".equals(path)) {
            if (response instanceof GetServiceTypeResponse) {
                GetServiceTypeResponse resp = (GetServiceTypeResponse) response;
                int isUserBeans, isUserReadmsg;
                if (resp != null) {
                    String strReadmsg = resp.getIsUserReadmsg();
                    String strBeans = resp.getIsUserBeans();
                    // Both strings must be present and are parsed as integers; only when both are
                    // 0 is the no-password status requested.
                    if (!StringUtils.isEmpty(strReadmsg)
                            && !StringUtils.isEmpty(strBeans)) {
                        isUserReadmsg = Integer.valueOf(strReadmsg);
                        isUserBeans = Integer.valueOf(strBeans);

                        if (isUserReadmsg == 0 && isUserBeans == 0) {
                            RequestManager.getInstance().isNoPassword(IsNoPasswordResponse.class,
                                    MessageContentActivity.this);
                        }
                    }
                }
            }
        } else if ("/pay/isNoPassword".equals(path)) {
            // Shows the pay second-layer popup at most once per install for each of the two kinds.
            // Each reply bumps a per-peer counter (starting at 1) until it equals the configured
            // count. For example, with a count of 3, the counter goes 1→2 and 2→3, and the third
            // reply shows the popup, clears the global flag and resets the counter to 1. The url
            // field is not part of the completeness check.
            IsNoPasswordResponse mIsNoPasswordResponse = (IsNoPasswordResponse) response;
            if (mIsNoPasswordResponse != null) {
                boolean status = mIsNoPasswordResponse.isStatus();
                GeneralInfo generalInfo3 = PayDialogCfg.getInstance()
                        .getGeneralInfo3();
                if (generalInfo3 != null) {
                    // 支付二级弹框开关
                    String secondFlag = generalInfo3.getSecondFlag();

                    // 二级弹窗第一行
                    String txt1 = generalInfo3.getTxt1();

                    // 二级弹窗第二行
                    String txt2 = generalInfo3.getTxt2();

                    // 二级弹层跳转URL
                    String url = generalInfo3.getUrl();

                    // 免密签约功能开关
                    String signingFlag = generalInfo3.getSigningFlag();

                    // 免密签约对话框显示次数
                    String signingNum = generalInfo3.getSigningNum();

                    // 非免密签约功能开关
                    String noSigningFlag = generalInfo3.getNoSigningFlag();

                    // 非免密签约对话框显示次数
                    String noSigningNum = generalInfo3.getNoSigningNum();

                    // 服务器必须返回完整数据
                    if (!TextUtils.isEmpty(secondFlag)
                            && !TextUtils.isEmpty(txt1)
                            && !TextUtils.isEmpty(txt2)
                            && !TextUtils.isEmpty(signingFlag)
                            && !TextUtils.isEmpty(signingNum)
                            && !TextUtils.isEmpty(noSigningFlag)
                            && !TextUtils.isEmpty(noSigningNum)) {

                        int intSecondFlag = Integer.parseInt(secondFlag);

                        int intSigningFlag = Integer.parseInt(signingFlag);

                        int intSigningNum = Integer.parseInt(signingNum);

                        int intNoSigningFlag = Integer.parseInt(noSigningFlag);

                        int intNoSigningNum = Integer.parseInt(noSigningNum);
                        // 支付二级弹窗开关
                        if (intSecondFlag == 1) {
                            // A signed no-password status uses the signing switch and keys; any
                            // other status uses the no-signing ones, and both branches skip a
                            // missing peer and the system account.
                            if (status) { // 签约
                                if (intSigningFlag == 1) {
                                    if (mUserBase != null) {
                                        String uid = mUserBase.getId();
                                        if (null != uid && !"1".equals(uid)) {
                                            boolean booleanGeneralInfo3_Signing = AppPrefs
                                                    .getInstance()
                                                    .getBoolean("generalInfo3_Signing",
                                                            true);
                                            int generalInfo3uid_Signing = AppPrefs
                                                    .getInstance()
                                                    .getInt("generalInfo3uid_Signing"
                                                            + uid, 1);
                                            // When the counter equals the configured count but the
                                            // global flag is already false, nothing is written, so
                                            // the counter stays at that value.
                                            if (generalInfo3uid_Signing == intSigningNum) {
                                                if (booleanGeneralInfo3_Signing) {
                                                    UmsAgent.onEvent(mContext,
                                                            "signing_3");
                                                    AppPrefs.getInstance()
                                                            .putBoolean("generalInfo3_Signing",
                                                                    false);
                                                    AppPrefs.getInstance()
                                                            .putInt("generalInfo3uid_Signing"
                                                                    + uid, 1);
                                                    showWebViewDialogActivity(
                                                            url, "支付弹层", txt1,
                                                            txt2);
                                                }
                                            } else {
                                                AppPrefs.getInstance()
                                                        .putInt("generalInfo3uid_Signing"
                                                                + uid,
                                                                generalInfo3uid_Signing + 1);
                                            }
                                        }
                                    }
                                }
                            } else { // 非免密
                                if (intNoSigningFlag == 1) {
                                    if (mUserBase != null) {
                                        String uid = mUserBase.getId();
                                        if (null != uid && !"1".equals(uid)) {
                                            boolean booleanGeneralInfo3_noSigning = AppPrefs
                                                    .getInstance()
                                                    .getBoolean("generalInfo3_noSigning",
                                                            true);

                                            int generalInfo3uid_noSigning = AppPrefs
                                                    .getInstance()
                                                    .getInt("generalInfo3uid_noSigning"
                                                            + uid, 1);
                                            if (generalInfo3uid_noSigning == intNoSigningNum) {
                                                if (booleanGeneralInfo3_noSigning) {
                                                    UmsAgent.onEvent(mContext,
                                                            "no_signing_3");
                                                    AppPrefs.getInstance()
                                                            .putBoolean("generalInfo3_noSigning",
                                                                    false);
                                                    AppPrefs.getInstance()
                                                            .putInt("generalInfo3uid_noSigning"
                                                                    + uid, 1);
                                                    showWebViewDialogActivity(
                                                            url, "支付弹层", txt1,
                                                            txt2);
                                                }
                                            } else {
                                                AppPrefs.getInstance()
                                                        .putInt("generalInfo3uid_noSigning"
                                                                + uid,
                                                                generalInfo3uid_noSigning + 1);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if ("/user/isPay".equals(path)) {
            /**
             * 订单支付状态 0未付款，1付款
             */
            if (response instanceof IsPayResponse) {
                IsPayResponse mIsPayResponse = (IsPayResponse) response;
                if (mIsPayResponse != null) {
                    // Only a paid order goes on to ask for senior-member status.
                    int hasPay = mIsPayResponse.getHasPay();
                    if (hasPay == 1) {
                        RequestManager.getInstance().isSeniorMember(IsSeniorMemberResponse.class, this);
                    }
                }
            }
        } else if ("/pay/goNoPasswordPayApp".equals(path)) {
            if (response instanceof GoNoPasswordPayResponse) {
                GoNoPasswordPayResponse mGoNoPasswordPayResponse = (GoNoPasswordPayResponse) response;
                NoPasswordStatus noPasswordStatus = mGoNoPasswordPayResponse
                        .getNoPasswordStatus();
                if (noPasswordStatus != null) {
                    // Flag 1 or 2 means the plan is active: membership is set locally, and a
                    // success dialog offers a recheck. Any other flag opens the apply page with
                    // the stored temporary service id appended as "?serviceId=". Nothing happens
                    // without the pay URL config.
                    int intFlag = Integer.valueOf(noPasswordStatus.getFlag());
                    GetConfigInfoResponse configInfoResponse = YYApplication.getInstance().getConfigInfo();
                    if (configInfoResponse != null) {
                        PayUrlCfg payUrlCfg = configInfoResponse.getPayUrlCfg();
                        if (payUrlCfg != null) {
                            if (intFlag == 1 || intFlag == 2) {
                                // 开通成功
                                SeniorMemberCfg.getInstance().setIsSeniorMember(
                                        1);
                                new SmPaySuccessDialog(
                                        new SmPaySuccessDialog.Callback() {

                                            @Override
                                            public void onClickOk() {
                                                RequestManager.getInstance()
                                                        .isSeniorMember(IsSeniorMemberResponse.class,
                                                                MessageContentActivity.this);
                                            }

                                            public void onClickCancal() {
                                            }
                                        }).show(getSupportFragmentManager(),
                                        "SmPaySuccessDialog");
                            } else {
                                String serviceId = SeniorMemberCfg
                                        .getInstance()
                                        .getTemporaryServiceId();
                                String url = payUrlCfg.getServiceApplyModeUrl();
                                url = url + "?" + "serviceId=" + serviceId;
                                showWebViewActivity(url, "高级会员");
                            }
                        }
                    }
                }
            }
        } else if ("/setting/isSeniorMember".equals(path)) {
            if (response instanceof IsSeniorMemberResponse) {
                IsSeniorMemberResponse mIsSeniorMemberResponse = (IsSeniorMemberResponse) response;
                // The checkbox is not changed here; a listener is attached that keeps the
                // isSucceed value of this reply. When the user later ticks or unticks the box, 1
                // records the choice with a toast, and any other value unticks it, clears the
                // choice and offers the membership dialog.
                final int isSucceed = mIsSeniorMemberResponse.getIsSucceed();
                cb_sm_use_message
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                if (isSucceed == 1) {
                                    // 该用户仍为会员
                                    SeniorMemberCfg.getInstance()
                                            .setIsSeniorMember(1);
                                    if (isChecked) {
                                        // 选中的情况
                                        SeniorMemberCfg.getInstance()
                                                .setIsChecked(true);
                                        AppUtils.showToast("尊敬的短信传情会员，您已开启使用短信功能");
                                    } else {
                                        // 没选中的情况
                                        SeniorMemberCfg.getInstance()
                                                .setIsChecked(false);
                                        AppUtils.showToast("尊敬的短信传情会员，您已取消使用短信功能");
                                    }

                                } else {
                                    // 非会员，取消选中并弹出开通会员弹框
                                    SeniorMemberCfg.getInstance()
                                            .setIsSeniorMember(0);
                                    cb_sm_use_message.setChecked(false);
                                    SeniorMemberCfg.getInstance().setIsChecked(
                                            false);
                                    showCheckboxDialog();
                                }
                            }
                        });
            }
        } else if ("/setting/isShortageOfBeans".equals(path)) {
            if (response instanceof IsShortageOfBeansResponse) {
                IsShortageOfBeansResponse mIsShortageOfBeansResponse = (IsShortageOfBeansResponse) response;
                // Only a shortage value of 1 shows the top-up dialog, and only when both config
                // strings are present; islessThanBeans is then set to 1.
                if (mIsShortageOfBeansResponse.getIsShortageOfBeans() == 1) {
                    // 返回值为1的时候 才显示购买资费
                    String lessThanBeansTxt = SeniorMemberCfg.getInstance()
                            .getLessThanBeansTxt();
                    String lessThanBeansServiceid = SeniorMemberCfg
                            .getInstance().getLessThanBeansServiceid();

                    if (lessThanBeansTxt != null
                            && lessThanBeansServiceid != null) {
                        showSeniorMemberPayDialog(lessThanBeansTxt,
                                lessThanBeansServiceid);
                        SeniorMemberCfg.getInstance().setIslessThanBeans(1);
                    }
                }
            }
        } else if ("/space/report".equals(path)) {
            if (response instanceof ReportResponse) {
                ReportPromptDialog reportPromptDialog = new ReportPromptDialog();
                reportPromptDialog.show(getSupportFragmentManager(), "dialog");
            }
        } else if ("/space/dragBlackList".equals(path)) {

            if (response instanceof DragBlackListResponse) {

                // The stored blacklist flag follows the reply: 1 on success, 0 on failure. It is
                // saved whether or not the operation succeeded.
                DragBlackListResponse dragBlackListResponse = (DragBlackListResponse) response;
                if (dragBlackListResponse.getIsSucceed() == 1) {
                    AppUtils.showToast("拉黑成功");

                } else {
                    AppUtils.showToast("拉黑失败");

                }
                if (msgBox != null) {
                    if (dragBlackListResponse.getIsSucceed() == 1) {
                        msgBox.setIsBlackList(1);
                    } else {
                        msgBox.setIsBlackList(0);
                    }
                    MessageStore.getInstance().saveMsgBox(msgBox);
                }

            }

            dismissLoadingDialog();

        } else if ("/space/cancelBlackList".equals(path)) {
            // 取消拉黑
            if (msgBox != null) {
                // Mirror of the blacklist branch: success stores 0 and failure stores 1, and
                // nothing is saved without a conversation record.
                CancelBlackListResponse cancelBlackListResponse = (CancelBlackListResponse) response;
                if (cancelBlackListResponse.getIsSucceed() == 1) {

                    AppUtils.showToast("取消拉黑成功");
                } else {
                    AppUtils.showToast("取消拉黑失败");
                }
                if (cancelBlackListResponse.getIsSucceed() == 1) {

                    msgBox.setIsBlackList(0);
                } else {
                    msgBox.setIsBlackList(1);
                }
                MessageStore.getInstance().saveMsgBox(msgBox);
            }
            dismissLoadingDialog();

        } else if ("/space/canFollow".equals(path)) {

            // 取消关注
            if (response != null && response instanceof CanFollowResponse) {

                CanFollowResponse canFollowResponse = (CanFollowResponse) response;
                // The follow flag is cleared and saved only on success; the toast shows the server
                // message.
                if (null != msgBox && canFollowResponse.getIsSucceed() == 1) {

                    AppUtils.showToast(canFollowResponse.getMsg());

                    if (null != msgBox) {
                        msgBox.setIsFollow(0);
                        MessageStore.getInstance().saveMsgBox(msgBox);
                    }
                }

            }
            dismissLoadingDialog();

        }

        else if ("/space/follow".equals(path)) {
            // 关注
            if (response instanceof FollowResponse) {

                FollowResponse followResponse = (FollowResponse) response;
                // The follow flag becomes 1 and is saved only on success; a failed follow just
                // closes the spinner.
                if (followResponse.getIsSucceed() == 1) {

                    AppUtils.showToast("关注成功！");
                }
                if (followResponse.getIsSucceed() == 1) {
                    if (msgBox != null) {
                        msgBox.setIsFollow(1);
                        MessageStore.getInstance().saveMsgBox(msgBox);
                    }

                }

            }
            dismissLoadingDialog();

        } else if ("/onlineDating/sponsorVideo".equals(path)) {
            if (response instanceof SponsorVideoResponse) {
                SponsorVideoResponse response1 = (SponsorVideoResponse) response;
                // The state is saved under "videoState" before anything else. State 1 sends the
                // user to pay with the returned URL and spSrc, and this branch does not close the
                // spinner. States 0, 5 and 6 save the video id and launch a plugin. States 2 and 3
                // show the server message for 3000 ms. Any other state only closes the spinner.
                int state = response1.getState();
                // 记录state
                ConfigManager.getInstance().putInt("videoState", state);

                isShowLoading = true;
                if (state == 1) {
                    String url = response1.getUrl();
                    UmsAgent.onEvent(mContext, "voiceButton");
                    SpPayHelper.getInstance().startPay(AppPrefs.getInstance().getUserId(), operator, this, url,
                            spSrc);
                } else {
                    if (state == 0 || state == 5 || state == 6) {
                        int videoId = response1.getVideoId();
                        ConfigManager.getInstance().putInt("videoId", videoId);
                        // 记录url
                        String stateUrl = state == 5 ? response1.getUrl() : "";
                        ConfigManager.getInstance().putString("videoStateUrl", stateUrl);
                        int usableTime = response1.getUsableTime();

                        int noPwdState = response1.getNoPwdState();
                        String continueBuyUrl = response1.getContinueBuyUrl();
                        if (state == 6) { // 声音
                            openVoicePlugin(mSrc == 10 ? 2 : 0, usableTime,
                                    noPwdState, continueBuyUrl);
                        } else {
                            openVideoPlugin(mIsShowFace, usableTime, mIsAccept,
                                    noPwdState, continueBuyUrl);
                        }

                    } else if (state == 2) {
                        AppUtils.showToast(response1.getMsg(), 3000);
                    } else if (state == 3) {
                        AppUtils.showToast(response1.getMsg(), 3000);
                    }
                    dismissLoadingDialog();
                }
            }
         // 拒绝申请
		} else if ("/groupChat/refuseApplyFor".equals(path)) {
			if(response instanceof RefuseApplyForResponse) {
				RefuseApplyForResponse refuseApplyForResponse = (RefuseApplyForResponse)response;
				// 提示信息
				AppUtils.showToast(refuseApplyForResponse.getMsg());
				// 成功时隐藏加好友栏
				if (refuseApplyForResponse.getIsSucceed() == 1)  {
					// On success the add-friend bar is hidden; the server message is shown in
					// either case.
					LinearLayout addFriendLayout = (LinearLayout) findViewById(R.id.add_friend_layout);
					addFriendLayout.setVisibility(View.GONE);
				}
			}
			dismissLoadingDialog();
		}
        else if("/zz/getGiftCount".equals(path)){
        	if(response instanceof GetGiftCountResponse){
        		GetGiftCountResponse gifCountInfo = (GetGiftCountResponse)response;
        		int tempBuyGiftCount = gifCountInfo.getBuyGiftCount(); // 个数
                int tempBuyGiftPrice = gifCountInfo.getBuyGiftPrice();
                int tempGifCount = gifCountInfo.getGiftCount();
                int tempIsDefaultNoPwd = gifCountInfo.getIsDefaultNoPwd();
                int tempIsCheckedNoPwd = gifCountInfo.getIsCheckedNoPwd();
                int tempIsShowWxPay = gifCountInfo.getIsShowWxPay();

                // Same choice as in sendMessage, but it uses this reply's values directly and
                // leaves the gate fields untouched. Buying needs a positive count and price with
                // nothing pending; otherwise any pending gifts open give dialog type 10.
                if (tempBuyGiftCount > 0 && tempBuyGiftPrice > 0 && tempGifCount == 0) {
                    // 显示购买礼物页面
                    Intent intent = new Intent(mContext, ShowGiftPayWebActivity.class);
                    intent.putExtra("buyGiftCount", tempBuyGiftCount);
                    intent.putExtra("buyGiftPrice", tempBuyGiftPrice);
                    intent.putExtra("isShowWxPay", tempIsShowWxPay);
                    intent.putExtra("isDefaultNoPwd", tempIsDefaultNoPwd);
                    intent.putExtra("isCheckedNoPwd", tempIsCheckedNoPwd);
                    startActivityForResult(intent, REQUESTCODE_BUY_GIFT_TEXT);
                } else if (tempGifCount > 0) {
                    // 显示赠送礼物页面
                    AppUtils.hideSoftInput(editText);
                    CustomDialog.newInstance(10, tempGifCount)
                            .showIfNotAdded(getSupportFragmentManager());
                }
        	}
        }
        else {
            // Any other path, such as a pay flow started with this activity as its listener, is
            // handed to SpPayHelper after the spinner closes.
            dismissLoadingDialog();
            SpPayHelper.getInstance().handleSuccess(this, path, response);
        }

        // 处理完以后解除注册
        RequestManager.getInstance().removeListener(this, path);
    }

    /**
     * Code -99 makes the app broadcast a login reset with the code and message. For every failure,
     * SpPayHelper is told, any server message is shown, the spinner closes and the path's listener
     * is removed.
     */
    @Override
    public void onFailure(String path, Throwable t, int errorNo, String strMsg) {
        // 异地登录或被挤号
        if (errorNo == -99) {
            Intent intent = new Intent("com.yy.RESET_LOGIN");
            intent.putExtra("errorCode", errorNo);
            intent.putExtra("errorMsg", strMsg);
            YYApplication.getInstance().sendBroadcast(intent);
        }

        SpPayHelper.getInstance().handleFailure(path);

        if (!StringUtils.isEmpty(strMsg)) {
            AppUtils.showToast(strMsg);
        }
        dismissLoadingDialog();
        RequestManager.getInstance().removeListener(this, path);
    }

    /**
     * Starts the video plugin for the current peer, using an empty avatar URL when the peer has no
     * image; the audio flag is fixed at 0 and isAccept becomes 1 or 0.
     */
    private void openVideoPlugin(boolean showFace, int usableTime,
            boolean isAccept, int noPwdState, String continueBuyUrl) {
        if (mUserBase != null) {
            Image image = mUserBase.getImage();
            String headImage = "";
            if (image != null) {
                headImage = image.getImageUrl();
            }
            int audioFlag = 0;
            YYApplication
                    .getInstance()
                    .startVideoPlugin(AppPrefs.getInstance().getUserId(), mUserBase.getId(),
                            mUserBase.getNickName(),
                            headImage, // 默认头像
                            AppPrefs.getInstance().getUserType(),
                            usableTime, showFace, isAccept ? 1 : 0, audioFlag, noPwdState, continueBuyUrl, getSupportFragmentManager());
        }
    }

    /**
     * With a saved choice, the invite goes out at once. Leaking-face config 1 turns face display
     * on; otherwise mIsShowFace keeps its previous value (false at first). Without a saved choice,
     * the scene dialog asks, writes the answer back into the config, saves whether to remember it,
     * and then invites.
     */
    public void videoInvitation(boolean isAccept, int src) {
        this.mIsAccept = isAccept;
        spSrc = 2;
        boolean mDefautItme = AppPrefs.getInstance()
                .getBoolean("isDefautItme", false);
        if (mDefautItme) {
            GetConfigInfoResponse configInfoResponse = YYApplication.getInstance().getConfigInfo();
            if (configInfoResponse != null) {
                OtherCfg otherCfg = configInfoResponse.getOtherCfg();
                if (otherCfg != null) {
                    int isLeakingFace = otherCfg.getIsLeakingFacee();
                    if (isLeakingFace == 1) {
                        // 默认漏脸
                        mIsShowFace = true;
                    }
                }
            }
            // 直接发送视频邀请
            startVideoInvitation(mIsShowFace, src);
        } else {
            // 1.显示弹框 2.发动视频邀请
            SceneSelectionDialog dialog = new SceneSelectionDialog().build();
            dialog.show(getSupportFragmentManager(), "dialog");
            dialog.setCallback(new SceneSelectionDialog.Callback() {

                @Override
                public void onFinish(boolean isShowFace, boolean isRember) {
                    GetConfigInfoResponse configInfoResponse = YYApplication
                            .getInstance().getConfigInfo();
                    if (configInfoResponse != null) {
                        OtherCfg otherCfg = configInfoResponse.getOtherCfg();
                        if (otherCfg != null) {
                            otherCfg.setIsLeakingFacee(isShowFace ? 1 : 0);
                            configInfoResponse.setOtherCfg(otherCfg);
                        }
                    }
                    mIsShowFace = isShowFace;
                    // 记住选项
                    AppPrefs.getInstance().putBoolean("isDefautItme", isRember);
                    startVideoInvitation(isShowFace, src);
                }
            });
        }
    }

    /**
     * 开启语音插件
     * 
     * @param src
     *            来源
     * @param usableTime
     *            可用时长
     * @param noPwdState
     *            免密状态
     * @param continueBuyUrl
     *            继续购买地址
     */
    private void openVoicePlugin(int src, int usableTime, int noPwdState,
            String continueBuyUrl) {
        // Starts the voice plugin with the same user and peer details as the video plugin; src is
        // the 2-or-0 value chosen in the invitation reply handler.
        if (mUserBase != null) {
            Image image = mUserBase.getImage();
            String headImage = "";
            if (image != null) {
                headImage = image.getImageUrl();
            }

            YYApplication.getInstance()
                    .startVoicePlugin(AppPrefs.getInstance().getUserId(), mUserBase.getId(),
                            mUserBase.getNickName(),
                            headImage, // 默认头像
                            AppPrefs.getInstance().getUserType(),
                            usableTime, src, noPwdState, continueBuyUrl, getSupportFragmentManager());
        }
    }

    /**
     * Voice invites never show a face and set spSrc to 1 for a possible pay step.
     */
    public void voiceInvitation(int src) {
        spSrc = 1;
        // 直接发送语音邀请
        startVideoInvitation(false, src);

    }

    /***
     * 发送视频邀请
     * 
     * @param isShowFace
     *            是否显示脸
     * @param src
     *            来源
     */
    private void startVideoInvitation(boolean isShowFace, int src) {

        // Stores src so the state-6 reply can choose the voice plugin's src; notInstalled is 1
        // when the plugin package is missing, which tells the server the plugin still needs
        // installing.
        mSrc = src;
        // 视频插件未安装时为1
        int notInstalled = !AppUtils.isAppInstalled(mContext, "com.huizheng.lasq.video") ? 1 : 0;
        SponsorVideoRequest mSponsorVideoRequest = new SponsorVideoRequest(
                mUid, AppPrefs.getInstance().getUserId(), isShowFace ? 1
                        : 0, src, notInstalled);

        RequestManager.getInstance().sendRequest(mSponsorVideoRequest, SponsorVideoResponse.class,
                this);
    }

    /**
     * Adds a left "关闭" text button that closes the whole screen, whatever page is currently
     * showing.
     */
    public void showWebViewCloseBtn() {
        if (fragmentActionBarContainer != null) {
            fragmentActionBarContainer
                    .setLeftTextStyle(R.style.title_bar_left2_btn_style);
            fragmentActionBarContainer.setLeftText("关闭",
                    new ActionBarFragment.OnLeftTextClickListener() {

                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
        }
    }

    /**
     * Back first closes an open smiley panel, then goes to the pay web page if one exists, and
     * only otherwise does the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (smileyViewLayout != null
                    && smileyViewLayout.getVisibility() == View.VISIBLE) {
                smileyViewLayout.setVisibility(View.GONE);
                return true;
            }
            if (mWebViewFragment != null) {
                mWebViewFragment.onBackPressed();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // ---------------- 录音 ----------------

    private void noticeAudioMsg(String audioMsg) {
        // Reuses one toast, so quick status updates replace its text instead of stacking several
        // toasts.
        if (toastRemaining == null) {
            toastRemaining = CustomToast.makeText(mContext, audioMsg,
                    Toast.LENGTH_SHORT);
            toastRemaining
                    .setGravity(Gravity.CENTER, 0, 0);
        } else {
            toastRemaining.setText(audioMsg);
        }
        toastRemaining.show();
    }

    public void onEventMainThread(EventRecordStatus event) {
        if (event != null) {
            String msg = event.msg;
            noticeAudioMsg(msg);
        }
    }

    private CustomToast toastRemaining;

    /**
     * When event.auto is set, it closes the dialog and resets the button itself, as the finger-up
     * branch would. The file is then sent through sendMessage with all its gates, but only while
     * the list fragment exists.
     */
    public void onRecordComplete(EventRecordComplete event) {
        if (Logger.DEBUG) {
            Logger.debug("EventRecordComplete Dialog event "
                    + event);
        }
        if (event != null) {
            if (event.auto) {
                if (voiceDialog != null) {
                    voiceDialog.dismiss();
                }
                if (null != voiceHintBtn) {
                    voiceHintBtn.setBackgroundResource(R.drawable.edit_bg_default);
                    voiceHintBtn.setText(getResources().getString(
                            R.string.str_voice_hint_1));
                }
            }
            File file = new File(event.filePath);
            if (messageContenFragment != null) {
                // 发送消息
                isVerifMobile();
                sendMessage(file, event.timeLength);

                ReplyCfg cfg = AppUtils.getReplyCfg();
                if (cfg != null && AppPrefs.getInstance().getUserType() == 1 && TextUtils.isEmpty(cfg.getVoiceUrl()) && cfg.getSendMessageVoice() == 1) {
                    UmsAgent.onEvent(mContext, "writtenLetterSuccess");
                }
            }
        }

    }

    /**
     * The recorder callback is moved onto the UI thread because onRecordComplete changes views and
     * sends through the fragment.
     */
    private RecordCompleteListener onRecordCompleteListener = new RecordCompleteListener() {

        @Override
        public void OnRecordComplete(final String recordFile,
                final String recordId, final int recordLength,
                final boolean noBigEnough) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    EventRecordComplete rc = new EventRecordComplete(
                            recordFile, recordId, recordLength, noBigEnough);
                    onRecordComplete(rc);
                }

            });
        }

    };

    /**
     * Stops any voice clip that is playing before showing the retrospect-message dialog (type 2),
     * so the two don't play over each other.
     */
    public void onEventMainThread(GetLoversDataEvent event) {
        if (event != null) {
            ArrayList<RetrospectMsg> ratrospectMsgs = event.getListRetrospectMsg();
            if (Logger.DEBUG) {
                Logger.debug("testVoice", "GetLoversDataEvent isPlaying："
                        + isPlaying() + ", messageContenFragment："
                        + messageContenFragment);
            }
            if (messageContenFragment != null && isPlaying()) {
                messageContenFragment.stopVoice();
            }
            CustomDialog dialog = CustomDialog.newInstance(2,
                    ratrospectMsgs);
            dialog.showIfNotAdded(getSupportFragmentManager());
        }

    }

    private void isVerifMobile() {
    }

    /**
     * 送礼物之后发送消息
     */
    public void onEventMainThread(SendGiftEvent sendGiftEvent) {
        if (sendGiftEvent != null && messageContenFragment != null) {
            if (sendGiftEvent.getType() == 1) {
                // This local hides the content field; the other branch below uses the field, which
                // holds the pending message.
                String content = sendGiftEvent.getContent();
                if (!StringUtils.isEmpty(content)) {
                    messageContenFragment.sendMessage(content,
                            sendGiftEvent.isSend() ? 5 : 0);
                }

            } else {
                // 通知服务端删除弹窗状态
                isShowGiftDialog = 0;
                giftCount = 0;
                RequestManager.getInstance().sendRequest(new ShowGiftDialogRequest(mUid, 1), ShowGiftDialogResponse.class, null);

                if (sendGiftEvent.isSend()) {
                    if (isSendVoice) {
                        messageContenFragment.sendVoiceMessage(audioFile,
                                audioTime, 3);
                    } else if (!StringUtils.isEmpty(content)) {
                        messageContenFragment.sendMessage(content, 3);
                    }
                } else {
                    if (isSendVoice) {
                        messageContenFragment.sendVoiceMessage(audioFile,
                                audioTime, 0);
                    } else if (!StringUtils.isEmpty(content)) {
                        messageContenFragment.sendMessage(content, 0);
                    }
                }
            }
        }

    }

    /**
     * Only code 1 hides the top hint.
     */
    public void onEventMainThread(EventHideChatTips event) {
        if (event != null && event.getI() == 1) {
            hintTextView.setVisibility(View.GONE);
        }

    }

    public void onEventMainThread(EventSoft eventSoft) {
        if (eventSoft != null && eventSoft.isHide() && null != editText) {
            hideSystemSoftInputKeyboard(editText);
        }
    }

    public void hideSystemSoftInputKeyboard() {
        hideSystemSoftInputKeyboard(editText);
    }

    /**
     * Turns off transcript scrolling before hiding the keyboard so the list does not jump; tapping
     * the editor turns always-scroll back on.
     */
    private void hideSystemSoftInputKeyboard(EditText editText) {
        if (messageContenFragment != null) {
        	PullRefreshListView listView = messageContenFragment
                    .getmListView();
            if (listView != null) {
                listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
            }

        }
        AppUtils.hideSoftInput(editText);
    }

    /**
     * Toggles follow from the stored flag: 1 sends an unfollow, anything else a follow. Nothing
     * happens without both the conversation and the peer, and the reply handlers update and save
     * the flag.
     */
    public void setAttentionRequest() {
        if (msgBox == null || mUserBase == null) {
            return;
        }

        boolean isFollow = msgBox.getIsFollow() == 1;

        if (isFollow) {
            UmsAgent.onEvent(mContext, "unAttentionOppositeSideClick");
            // 取消关注
            RequestManager.getInstance().sendRequest(new CanFollowRequest(mUserBase.getId()),
                    CanFollowResponse.class, this);

        } else {
            UmsAgent.onEvent(mContext, "attentionOppositeSideClick");
            // 提交用户关注
            RequestManager.getInstance().sendRequest(new FollowRequest(mUserBase.getId()),
                    FollowResponse.class, this);
        }

    }

    public void getDragBlackList() {
        // A missing peer or conversation counts as not blacklisted, so the block dialog appears,
        // and its OK then does nothing without a peer.
        boolean isBlackList = (null != mUserBase) && (null != msgBox) && msgBox.getIsBlackList() == 1;
        if (isBlackList) {
            UmsAgent.onEvent(mContext, "unDragBlackBtnClick");
            // 取消拉黑
            CommonDiaLog dialog = CommonDiaLog.newInstance(2,
                    new String[] {
                            this.getString(R.string.str_pull_black_cancel_dialog_title),
                            this.getString(R.string.str_pull_black_cancel_dialog_message),
                            this.getString(R.string.str_pull_black_cancel_dilaog_suer) },
                    new CommonDiaLog.ClickCallback() {

                        @Override
                        public void onClickOk() {
                            if (mUserBase != null) {
                                RequestManager.getInstance().sendRequest(
                                        new CancelBlackListRequest(mUserBase
                                                .getId()),
                                        CancelBlackListResponse.class,
                                        MessageContentActivity.this);
                            }

                        }

                        @Override
                        public void onClickCancal() {
                        }
                    });

            dialog.show(getSupportFragmentManager(), "dialog");

        } else {
            UmsAgent.onEvent(mContext, "dragBlackBtnClick");
            // 拉黑
            CommonDiaLog dialog = CommonDiaLog.newInstance(2,
                    new String[] {
                            this.getString(R.string.str_pull_black_dialog_title),
                            this.getString(R.string.str_pull_black_dialog_message),
                            this.getString(R.string.str_pull_black_dilaog_suer) },
                    new CommonDiaLog.ClickCallback() {

                        @Override
                        public void onClickOk() {
                            if (mUserBase != null) {
                                RequestManager.getInstance().sendRequest(
                                        new DragBlackListRequest(mUserBase
                                                .getId()),
                                        DragBlackListResponse.class,
                                        MessageContentActivity.this);
                            }

                        }

                        @Override
                        public void onClickCancal() {
                        }
                    });

            dialog.show(getSupportFragmentManager(), "dialog");
        }

    }

    // 举报
    public void getReport(int selectItemIndex, String userDefinedText) {

        // Sends the selected reason index and free text for the current peer; a successful reply
        // shows the report prompt dialog.
        if (mUserBase != null) {
            String reportUid = mUserBase.getId();
            RequestManager.getInstance().sendRequest(
                    new ReportRequest(reportUid, selectItemIndex,
                            userDefinedText), ReportResponse.class, this);
        }
    }

    /**
     * Checks VIP status again on every start for user type 0, so NewVipCfg picks up upgrades made
     * elsewhere before the user returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        // 是否VIP用户
        if (AppPrefs.getInstance().getUserType() == 0) {
            String vipUid = AppPrefs.getInstance().getUserId();
            if (!StringUtils.isEmpty(vipUid)) {
                IsVipUserRequest mIsVipUserRequest = new IsVipUserRequest(vipUid);
                RequestManager.getInstance().sendRequest(mIsVipUserRequest,
                        IsVipUserResponse.class, this);
            }

        }
    }

    /**
     * 显示使用短信选项并查询会员状态
     */
    public void showPaidCheckBoxDialog() {
        // Same as the SMS part of showEditText but without the merchant check.
        if (SeniorMemberCfg.getInstance().getSeniorMemberFlag() == 1
                && null != mUserBase && !"1".equals(mUserBase.getId())
                && AppPrefs.getInstance().getUserType() == 0) {
            ll_sm_use_message.setVisibility(View.VISIBLE);
            RequestManager.getInstance().isSeniorMember(IsSeniorMemberResponse.class, this);
        }
    }

    /**
     * 初始化短信会员开通控件
     */
    private void initSeniorMemberUseMessage() {
        ll_sm_use_message = (LinearLayout) findViewById(R.id.ll_sm_use_message);
        cb_sm_use_message = (CheckBox) findViewById(R.id.cb_sm_use_message);
        tv_sm_use_message = (TextView) findViewById(R.id.tv_sm_use_message);
        tv_sm_use_message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUseMessageRuleDialog();
            }
        });
    }

    /**
     * 展示使用短信规则
     */
    private void showUseMessageRuleDialog() {

    }

    /**
     * 开通会员（未开通会员点击了前面的框弹框）
     */
    private void showCheckboxDialog() {
        // No dialog appears unless both the checkbox text and service id are configured.
        String checkboxTxt = SeniorMemberCfg.getInstance().getCheckboxTxt();
        String checkboxServiceid = SeniorMemberCfg.getInstance()
                .getCheckboxServiceid();
        if (checkboxTxt != null && checkboxServiceid != null)
            showSeniorMemberPayDialog(checkboxTxt, checkboxServiceid);
    }

    /**
     * 开通高级会员的弹窗(两种形式)
     * 
     * @param msg
     *            内容文字描述
     */
    public void showSeniorMemberPayDialog(String msg, final String serviceId) {
        // Dialog-type flag 0 uses the first pay dialog and any other value the second. In both, OK
        // saves the service id as temporary and requests no-password pay; a reply flag other than
        // 1 or 2 then opens the apply page with that id.
        if (SeniorMemberCfg.getInstance().getDialogTypeFlag() == 0) {
            SmPayDialog1.newInstance(msg, new SmPayDialog1.Callback() {

                @Override
                public void onClickOk() {
                    // 记录临时serviceId
                    SeniorMemberCfg.getInstance().setTemporaryServiceId(
                            serviceId);
                    RequestManager.getInstance().sendRequest(new GoNoPasswordPayRequest(serviceId),
                            GoNoPasswordPayResponse.class,
                            MessageContentActivity.this);
                }

                public void onClickCancal() {
                }
            }).show(getSupportFragmentManager(), "SmPayDialog1");
        } else {

            SmPayDialog2.newInstance(msg, new SmPayDialog2.Callback() {

                @Override
                public void onClickOk() {
                    RequestManager.getInstance().sendRequest(new GoNoPasswordPayRequest(serviceId),
                            GoNoPasswordPayResponse.class,
                            MessageContentActivity.this);
                    // 记录临时serviceId
                    SeniorMemberCfg.getInstance().setTemporaryServiceId(
                            serviceId);
                }

                public void onClickCancal() {
                }
            }).show(getSupportFragmentManager(), "SmPayDialog2");
        }
    }

    // 正在输入的提示
    private Handler inputHandler = null;
    /**
     * The title is compared with this text to decide which way the next toggle goes.
     */
    private String inputingStr = "对方正在输入中...";
    public int inputingTime = 0;

    /**
     * The handler is created on the first call, and each call schedules one toggle inputingTime ×
     * 1000 ms later; nothing is scheduled without a peer or action bar.
     */
    private void setInputing() {
        if (null != mUserBase && null != fragmentActionBarContainer) {
            if (null == inputHandler) {
                inputHandler = new Handler();
            }
            inputHandler.postDelayed(inputRunnable, inputingTime * 1000);
        }
    }

    /**
     * Switches the title between the typing text and the nickname, then schedules itself again, so
     * the loop continues until onDestroy removes it. An empty nickname keeps the typing text,
     * which makes the next run set it again.
     */
    private Runnable inputRunnable = new Runnable() {

        @Override
        public void run() {
            if (null != mUserBase && null != fragmentActionBarContainer) {
                String text = fragmentActionBarContainer.getTitle();
                if (inputingStr.equals(text)) {
                    String nick = mUserBase.getNickName();
                    if (!StringUtils.isEmpty(nick)) {
                        fragmentActionBarContainer.setTitle(nick);
                    }
                } else {
                    fragmentActionBarContainer.setTitle(inputingStr);
                }
            }
            setInputing();
        }
    };

    public void showAddFriendBar() {
    }

    /**
     * Forwards the group-chat notice's theme id and title to showGroupChatNoticeDialog; any other
     * action is ignored.
     */
    private BroadcastReceiver groupReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.yy.GROUP_NOTICE".equals(action)) {
                // 群聊申请通知更新
                String themeId = intent.getStringExtra("themeId");
                String imgThemeTitle = intent.getStringExtra("themeTitle");
                showGroupChatNoticeDialog(themeId, imgThemeTitle);
            }
        }
    };

    /**
     * Type 1 replies to the gift message with text and type 2 with a voice file built from the
     * event's path and duration; other types, or a missing list fragment, do nothing.
     */
    public void onEventMainThread(GetRoseEvent getRoseEvent) {
        if (getRoseEvent != null && messageContenFragment != null) {
	        Message msg = getRoseEvent.getMessage();
	        if (getRoseEvent.getType() == 1) {
	            String content = getRoseEvent.getContent();
	            messageContenFragment.replyGiftMessage(msg, content);
	        } else if (getRoseEvent.getType() == 2) {
	        	String voiceUrl = getRoseEvent.getVoiceUrl();
	        	long time = getRoseEvent.getTime();
	        	messageContenFragment.replyGiftVoiceMessage(msg, new File(voiceUrl), time);
	        }
        }}

}
