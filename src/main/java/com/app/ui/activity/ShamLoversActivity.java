/*
 * Runs a timed couples question game against another user. It loads a batch of questions, shows
 * each one with fading-in text and tappable answers, and records two answers per question: the
 * local user's, and a partner answer clicked automatically from the question's preset boy or girl
 * answer id. Control runs from onSuccess for the question list through prepareData and
 * startQuestionAnim to bindQuestionData, then through countdown timers, answer clicks,
 * setPresentClickViewState and nextStep, and back to resetStateToData, which starts the next
 * question or shows the end dialog. presentClickState, oppositeClickState and clickState hold the
 * selection state and are reset together between questions. A chat strip under the question
 * carries typing notices, text, emoji and voice messages, all appended to one list that backs the
 * adapter.
 */
package com.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.net.RequestManager;
import com.app.listener.RecordCompleteListener;
import com.app.event.AdditionLoadingEvent;
import com.app.event.CloseShamLoversEvent;
import com.app.event.EventRecordComplete;
import com.app.event.NetworkEvent;
import com.app.util.AppUtils;
import de.greenrobot.event.EventBus;
import com.app.util.PausableCountDownTimer;
import com.app.util.prefs.AppPrefs;
import com.app.model.AdditionMsg;
import com.app.model.Image;
import com.app.model.LoversAnswer;
import com.app.model.LoversEmoji;
import com.app.model.LoversQa;
import com.app.model.User;
import com.app.model.request.GetLoversQaRequest;
import com.app.model.request.QuitTheGameRequest;
import com.app.model.request.SelectAnswerRequest;
import com.app.model.request.SendLoversMsgRequest;
import com.app.model.request.SendLoversVoiceMsgRequest;
import com.app.model.response.GetLoversQaResponse;
import com.app.model.response.QuitTheGameResponse;
import com.app.model.response.SelectAnswerResponse;
import com.app.model.response.SendLoversMsgResponse;
import com.app.model.response.SendLoversVoiceMsgResponse;
import com.app.ui.MediaPlayerActivity;
import com.app.ui.adapter.AdditionMsgAdapter;
import com.app.widget.FadeInTextView;
import com.app.widget.RecordVoiceDialog;
import com.app.widget.RoundProgressBar;
import com.app.widget.WaveAnimHelper;
import com.app.widget.WaveView;
import com.app.widget.dialog.CustomDialog;
import com.app.widget.dialog.CustomDialog2;
import com.app.widget.expandableselector.ExpandableItem;
import com.app.widget.expandableselector.ExpandableItemClickListener;
import com.app.widget.expandableselector.ExpandableSelector;
import com.app.widget.expandableselector.ExpandableSelectorListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.wbtech.ums.UmsAgent;
import com.yy.listener.ResponseListener;
import com.yy.util.Logger;
import com.yy.util.PermissionUtils;
import com.yy.util.net.ChangeInfoListener;
import com.yy.util.text.StringUtils;
import com.yy.util.image.ImageOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 情侣模拟赛
 * 
 */
public class ShamLoversActivity extends MediaPlayerActivity implements
        View.OnClickListener, ResponseListener ,ChangeInfoListener {
    /**
     * 选项集合
     */
    private ArrayList<View> mAnswerListViewData = new ArrayList<View>();

    /**
     * Container in the list header that holds the answer views of the current question. Its
     * children are the same views kept in mAnswerListViewData, and resetStateToData clears both
     * together.
     */
    private LinearLayout answerListView;

    /**
     * The other player, read from the "user" intent extra. It is shown on the left, and its id is
     * sent as the user id in every game request.
     */
    private User mUser;
    private String mUserId;
    /**
     * 情侣问答列表
     */
    private List<LoversQa> listLoversQa;
    /**
     * 当前情侣问答
     */
    private LoversQa loversQa;
    private FadeInTextView questionView;

    private ListView additionListView;
    private TextView rightHintView, leftHintView;
    private Image rightImage, leftImage;
    /**
     * The signed-in user from the application. It is shown on the right and given to the adapter
     * as the present user, while mUser is given as the opposite user.
     */
    private User currentUser;
    private WaveView waveView;
    private WaveAnimHelper waveHelper;
    private TextView titleHintView;

    /**
     * customCountDownTimer runs the 10-second answer countdown, or the emoji timer for non-male
     * players. countDownAnswerTimer fires the partner's automatic answer, delayCountDownTimer
     * holds the 12-second pause while the partner types, and nextQuestionDownTimer runs the
     * 15-second gap before the next question.
     */
    private PausableCountDownTimer customCountDownTimer, countDownAnswerTimer,
            delayCountDownTimer, nextQuestionDownTimer,
            charmValueDownTimer;

    private View countDownBgView;

    /**
     * Count of questions passed to prepareData so far, so it points at the next question to load.
     * When the game ends, resetStateToData pushes it one past the list size, e.g. 6 with 5
     * questions. onDestroy and onRecordComplete compare it with the size to tell whether the game
     * has finished.
     */
    int index = 0;
    /**
     * Length and local path of the last recording, used for the voice bubble once the upload
     * succeeds; both are reset for each question.
     */
    private long presentVoiceTime;
    private String presentVoiceFilePath;
    private String presentQuestionId;
    private String presentAnswerId;
    private List<LoversAnswer> presentAnswerList;
    /**
     * 3-second grace timer, started when the male answer countdown ends with no local choice.
     * While it runs, nextStep pauses and resumes it instead of customCountDownTimer.
     */
    private PausableCountDownTimer delayTimer;

    /**
     * Batch id from the question list response, passed to the male end dialog.
     */
    private String batchId;
    private Random mRandom = new Random();
    private RoundProgressBar countDownView;
    private TextView countView;
    /**
     * Emoji cooldown timer; the emoji click handler only asks whether it is still running.
     */
    private PausableCountDownTimer mCoolingCountDownTimer;

    /**
     * 当前点击状态:0-未点击,1-已经选择
     */
    private int presentClickState = 0;
    /**
     * 对方点击状态:0-未点击,1-已经选择
     */
    private int oppositeClickState = 0;
    private EditText editTextView;
    private TextView sendView;

    /**
     * 点击状态:0-未点击,1-已经选择
     */
    private int clickState = 0;
    /**
     * Set when both players picked the same answer view. setPresentClickViewState detects this
     * because the other side's photo is already visible, and setPresentClickViewBg then applies
     * the shared highlight and sound.
     */
    private boolean isEqually;
    /**
     * Backing list given to the adapter by reference, so every add or remove here is followed by
     * notifyDataSetChanged. It is cleared for each question.
     */
    private List<AdditionMsg> additionMsgListData = new ArrayList<AdditionMsg>();
    /**
     * Messages the server returned with a successful answer selection. They are shown in place of
     * the typing placeholder when an AdditionLoadingEvent arrives.
     */
    private List<AdditionMsg> returnedAdditionMsgList;
    private AdditionMsgAdapter additionMsgAdapter;
    /**
     * Answer view of the most recent click, whether local or automatic. setPresentClickViewState
     * and setPresentClickViewBg style this view.
     */
    private View presentClickView;
    /**
     * Placeholder entries kept so they can be removed from additionMsgListData by identity: the
     * partner typing notice, a loading item of type -1, and the local typing notice.
     */
    private AdditionMsg hintAdditionMsg, loadingAdditionMsg, inputAdditionMsg;
    private RelativeLayout editLayoutView;
    private ImageView voiceView;

    private Button voiceHintView;

    private ImageView selectGuideView;

    private TextView selectGuideTextView;

    /**
     * Made visible after a successful text or voice send and hidden again by resetStateToData.
     */
    private View keepOutView;
    /**
     * Type of the last chat message sent. The sendLoversMsg response adds a bubble only when this
     * is 1, the text case.
     */
    private int mMsgType;
    private String mContent;
    /**
     * Whole seconds left on nextQuestionDownTimer at its last tick. It is sent as the residue time
     * with text and voice messages and stays 0 until that timer first ticks.
     */
    private long nextQuestionTime;

    /**
     * Preset answer ids of the current question. The automatic partner click uses the girl's id
     * when the local user is male, and the boy's id otherwise.
     */
    private String presentBoyAnswerId, presentGirlAnswerId;

    /**
     * Message text for each emoji selector position. Index 0 is empty because position 0 is the
     * selector's open and close button. Indexes 1 to 7 follow the order in which
     * initializeEmojiExpandableSelector adds the emoji items.
     */
    private final String[] emojiListData = { "", "[害羞]", "[亲亲]",
            "[喜欢]", "[疑惑]", "[玫瑰]", "[红唇]", "[拥抱]" };

    private String presentQuestionBgUrl;
    private ImageView loversBgView;
    /**
     * True when the next tap on the voice icon should switch from the text field to the
     * hold-to-record button.
     */
    private boolean isShowVoice = true;

    private RecordVoiceDialog voiceDialog;
    private ExpandableSelector emojiListView;

    /**
     * Last state from NetworkEvent, starting at 1. The automatic partner answer fires only while
     * it is 1.
     */
    private int networkState = 1;

    private String presentQuestionText;
    /**
     * Emojis to show during the current question's timer. Each is used once, when its show time
     * equals the seconds left, and is then removed from the list.
     */
    private List<LoversEmoji> presentEmojiList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sham_lovers_layout);
        // Registers with EventBus before the views and the first request exist, so later events
        // reach the onEventMainThread handlers; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setPlaySoundListener(this);
        // initData must run before intiView, because intiView reads mUser and currentUser for the
        // photos and the adapter.
        initData();
        intiView();
        initConfig();
    }

    private void initConfig() {
        // The cooldown lasts 1000 * 5 * 2 = 10,000 ms and ticks every second. Its callbacks are
        // empty because only isRunning is checked.
        mCoolingCountDownTimer = new PausableCountDownTimer(
                1000 * 5 * 2, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Cancels every timer that may still be counting so none fires into a destroyed activity.
        // It also detaches the record listener, stops the fade-in and any sound, and hides the
        // keyboard.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (customCountDownTimer != null) {
            customCountDownTimer.cancel();
        }
        if (countDownAnswerTimer != null) {
            countDownAnswerTimer.cancel();
        }
        if (delayCountDownTimer != null) {
            delayCountDownTimer.cancel();
        }
        
        if (nextQuestionDownTimer != null) {
            nextQuestionDownTimer.cancel();
        }
        
        if (mCoolingCountDownTimer != null) {
            mCoolingCountDownTimer.cancel();
        }
        if (delayTimer != null) {
            delayTimer.cancel();
        }

        if (voiceDialog != null) {
            voiceDialog.setOnRecordCompleteListener(null);
            voiceDialog = null;
        }
        
        if (questionView != null) {
            questionView.stopFadeInAnimation();
        }
        
        stop();
        hideSystemSoftInputKeyboard();
        
        // Tells the server the player left only while the game is unfinished. With 5 questions,
        // index is at most 5 during play but 6 after the end dialog, so 6 <= 5 fails and no quit
        // request is sent.
        if (listLoversQa != null && index <= listLoversQa.size()) {
            QuitTheGameRequest request = new QuitTheGameRequest();
            request.setUserId(mUserId);
            request.setQuestionId(presentQuestionId);
            RequestManager.getInstance().sendRequest(request,
                    QuitTheGameResponse.class, this);
        }

    }

    private View hintView;

    /**
     * Binds the views, loads both photos, starts the wave, builds the chat list with its header
     * and ends by requesting the question list. The request comes last so the views the response
     * handler uses already exist.
     */
    private void intiView() {
        loversBgView = (ImageView) findViewById(R.id.id_lovers_bg);
        // The question, answers and guide live in a header of the chat list, so they scroll
        // together with the messages.
        View headerView = View
                .inflate(YYApplication.getInstance(), R.layout.sham_lovers_header_layout,
                        null);
        hintView = headerView.findViewById(R.id.id_sham_hint);

        titleHintView = (TextView) findViewById(R.id.id_title_hint);

        findViewById(R.id.id_sham_close).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The close button opens dialog 5, the same dialog the back key opens.
                        CustomDialog.newInstance(5)
                                .showIfNotAdded(getSupportFragmentManager());
                    }
                });

        leftHintView = (TextView) findViewById(R.id.id_sham_left_hint);
        rightHintView = (TextView) findViewById(R.id.id_sham_right_hint);

        ImageView leftPhotoView = (ImageView) findViewById(R.id.id_sham_left), rightPhotoView = (ImageView) findViewById(R.id.id_sham_right);

        // Left is the other player and right is the signed-in user. Answer views later show these
        // same images in their left and right photo slots.
        leftImage = mUser.getImage();
        rightImage = currentUser.getImage();

        leftHintView.setVisibility(View.VISIBLE);

        setPhotoView(leftPhotoView, leftImage);
        setPhotoView(rightPhotoView, rightImage);

        waveView = (WaveView) findViewById(R.id.id_sham_wave);
        waveView.setBorder(AppUtils.dpToPx(2.0f), Color.WHITE);
        // The wave fills a heart shape with a translucent white colour; prepareData sets its water
        // level for each question.
        waveView.setShapeType(WaveView.ShapeType.HEART);
        waveView.setWaveColor(Color.parseColor("#66ffffff"),
                Color.parseColor("#66ffffff"));
        waveHelper = new WaveAnimHelper(waveView);
        waveHelper.setAmplitude(0.0001f, 0.02f);
        waveHelper.setDuration(10000);
        waveHelper.setLevelRange(0, 0);
        waveHelper.start();// 开始动画
        questionView = (FadeInTextView) headerView
                .findViewById(R.id.id_sham_question);
        countDownBgView = findViewById(R.id.id_sham_count_down_bg);
        countView = (TextView) findViewById(R.id.id_sham_count);
        countDownView = (RoundProgressBar) findViewById(R.id.id_sham_count_down);
        // The maximum matches the countdown in use, since progress gains one step per tick: 10 for
        // the male 10-second answer timer, and 15 for the 15-second next-question timer used
        // otherwise.
        countDownView.setMax(AppUtils.isMale() ? 10 : 15);
        answerListView = (LinearLayout) headerView
                .findViewById(R.id.id_sham_answer_list);
        selectGuideView = (ImageView) headerView
                .findViewById(R.id.id_select_guide);
        selectGuideTextView = (TextView) headerView
                .findViewById(R.id.id_select_guide_text);
        additionListView = (ListView) findViewById(R.id.id_sham_addition_list);
        // The header is added before setAdapter, which older ListView versions require.
        additionListView.addHeaderView(headerView);

        additionMsgAdapter = new AdditionMsgAdapter(this);
        additionMsgAdapter.setOppositeUser(mUser);
        additionMsgAdapter.setPresentUser(currentUser);
        additionListView.setAdapter(additionMsgAdapter);
        // The adapter receives the list object itself, so later changes need only
        // notifyDataSetChanged.
        additionMsgAdapter.setData(additionMsgListData);
        
        initializeEmojiExpandableSelector();
        
        // Chat input is wired only when the chat switch is 1. Otherwise editLayoutView,
        // editTextView, voiceHintView and keepOutView stay null, which is why later code checks
        // them for null.
        if (AppPrefs.getInstance().getLoversChatSwitch() == 1) {
            initEditLayout();
        }

        GetLoversQaRequest request = new GetLoversQaRequest(mUserId);

        RequestManager.getInstance().sendRequest(request,
                GetLoversQaResponse.class, this);
    }

    /**
     * 初始化输入布局
     */
    private void initEditLayout() {
        editLayoutView = (RelativeLayout) findViewById(R.id.edit_layout);
        keepOutView = findViewById(R.id.id_keep_out);
        voiceView = (ImageView) findViewById(R.id.voice_img);
        voiceView.setOnClickListener(this);
        voiceHintView = (Button) findViewById(R.id.voice_hint_btn);
        // Press and hold to record. Pressing pauses the next-question countdown and adds the
        // typing notice; releasing resumes it and closes the dialog. Returning false leaves the
        // event to the button as well.
        voiceHintView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The dialog is created on the first touch and reused afterwards.
                if (voiceDialog == null) {
                    voiceDialog = new RecordVoiceDialog(ShamLoversActivity.this);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // The mPause check pairs each pause with one typing notice, so pressing again
                    // while already paused adds no second notice.
                    if (nextQuestionDownTimer != null && !nextQuestionDownTimer.mPause) {
                        
                        nextQuestionDownTimer.pause();
                        //表示正在输入
                        addInputHintMsg();
                        
                    }
                
                    voiceHintView.setText(getResources().getString(
                            R.string.str_voice_hint_2));
                    voiceHintView.setBackgroundResource(R.drawable.edit_bg_press);
                    // The recording is named from the user id and the current time, so each
                    // recording gets a distinct name.
                    voiceDialog.startRecord(AppPrefs.getInstance().getUserId() + "_"
                            + System.currentTimeMillis(), 1000 * 6, 0);
                    voiceDialog.setOnRecordCompleteListener(onRecordCompleteListener);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    
                    if (nextQuestionDownTimer != null && nextQuestionDownTimer.mPause) {
                        nextQuestionDownTimer.resume();
                        removeInputHintMsg();
                    }
                    
                    // The button is reset only if the dialog is still showing. If the recording
                    // ended on its own, onRecordComplete has already closed the dialog and reset
                    // the button.
                    if (voiceDialog.isShowing()) {

                        voiceDialog.dismiss();

                        voiceHintView
                                .setBackgroundResource(R.drawable.edit_bg_default);
                        voiceHintView.setText(getResources().getString(
                                R.string.str_voice_hint_1));
                    }
                }
                return false;
            }
        });

        editTextView = (EditText) findViewById(R.id.edit_text);
        editTextView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the text field switches to keyboard mode and makes the list follow new
                // messages while the keyboard is up.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    voiceView.setImageResource(R.drawable.voice_bg_selector);
                    voiceHintView.setVisibility(View.GONE);
                    editTextView.setVisibility(View.VISIBLE);
                    // Setting this to true makes the next voice icon tap go back to voice mode.
                    isShowVoice = true;

                    if (additionListView != null) {
                        additionListView
                                .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    }

                    AppUtils.showSoftInput(editTextView);
                }
                return false;
            }
        });

        editTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e("TAG", "hasFocus " + hasFocus);
                // Gaining focus pauses the running next-question countdown and shows the typing
                // notice. The successful text send resumes the countdown.
                if(hasFocus){
                    
                    if (nextQuestionDownTimer != null && !nextQuestionDownTimer.mPause) {
                        nextQuestionDownTimer.pause();
                        addInputHintMsg();
                    }

                }

            }
        });
        sendView = (TextView) findViewById(R.id.send_btn);
        sendView.setOnClickListener(this);

    }
    
    /**
     * 添加正在输入中提示
     */
    private void addInputHintMsg() {
        // Each call makes a new type 7 notice and keeps only the latest one in inputAdditionMsg.
        // removeInputHintMsg removes that latest notice by identity.
        inputAdditionMsg = new AdditionMsg();
        inputAdditionMsg.setMsgType(7);
        inputAdditionMsg
                .setMsgText("您正在输入中，情侣答题已暂停");
        additionMsgListData.add(inputAdditionMsg);
        additionMsgAdapter.notifyDataSetChanged();
        additionListView
                .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

    }
    /**
     * 正在输入中截止
     */
    private void removeInputHintMsg() {
        // Does nothing if no notice was ever added. The field is not cleared here, so calling this
        // twice only triggers a redundant refresh.
        if (inputAdditionMsg != null) {
            additionMsgListData.remove(inputAdditionMsg);
            additionMsgAdapter.notifyDataSetChanged();
            additionListView
                    .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }
    }


    /**
     * 初始化表情选择器
     */
    private void initializeEmojiExpandableSelector() {
        // Builds the emoji selector and its click handling; sending an emoji is rate-limited by
        // the cooldown timer.
        emojiListView = (ExpandableSelector) findViewById(R.id.id_emoji_list);

        // Array of Items with the contents of the buttons of the Expandable Selector
        List<ExpandableItem> itemList = new ArrayList<ExpandableItem>();

        // Item 0 is the open and close button, and items 1 to 7 are emojis. The items must stay in
        // the same order as emojiListData.
        ExpandableItem mainItem= new ExpandableItem();
        mainItem.setResourceId(R.drawable.emoji_list);
        itemList.add(mainItem);
        
        ExpandableItem haixiuItem= new ExpandableItem();
        haixiuItem.setResourceId(R.drawable.haixiu);
        itemList.add(haixiuItem);
        
        ExpandableItem qinqinItem= new ExpandableItem();
        qinqinItem.setResourceId(R.drawable.qinqin);
        itemList.add(qinqinItem);
        
        ExpandableItem xihuanItem= new ExpandableItem();
        xihuanItem.setResourceId(R.drawable.xihuan);
        itemList.add(xihuanItem);
        
        ExpandableItem yihuoItem= new ExpandableItem();
        yihuoItem.setResourceId(R.drawable.yihuo);
        itemList.add(yihuoItem);
        
        ExpandableItem meiguiItem= new ExpandableItem();
        meiguiItem.setResourceId(R.drawable.meigui);
        itemList.add(meiguiItem);
        
        ExpandableItem hongchunItem= new ExpandableItem();
        hongchunItem.setResourceId(R.drawable.hongchun);
        itemList.add(hongchunItem);
        
        ExpandableItem yongbaoItem= new ExpandableItem();
        yongbaoItem.setResourceId(R.drawable.yongbao);
        itemList.add(yongbaoItem);

        emojiListView.showExpandableItems(itemList);

        emojiListView.setOnExpandableItemClickListener(new ExpandableItemClickListener() {
            @Override
            public void onExpandableItemClickListener(int position, View item) {

                // Positions 1 to 7 are emojis. Position 0, the toggle, and any out-of-range
                // position only reset and collapse the selector.
                if (position>0 && position < emojiListData.length) {
                    if (mCoolingCountDownTimer != null) {

                        // While the 10-second cooldown runs, further emoji taps only show a toast.
                        // An accepted tap starts the cooldown again.
                        if (mCoolingCountDownTimer.isRunning()) {
                            AppUtils.showToast("请不要频繁发送表情 ");

                        } else {
                            mCoolingCountDownTimer.start();

                            String content = emojiListData[position];
                            // The emoji is sent to the server only when chat is switched on. It is
                            // always shown locally at once as an own message of type 4, without
                            // waiting for a response.
                            if (AppPrefs.getInstance().getLoversChatSwitch() == 1) {
                                sendLoversMsg(content, 2);
                            }
                            
                            AdditionMsg additionMsg = new AdditionMsg();
                            additionMsg.setMsgType(4);
                            additionMsg.setMsgText(content);
                            additionMsgListData.add(additionMsg);
                            additionMsgAdapter.notifyDataSetChanged();

                            additionListView
                                    .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

                        }

                    }
                }
               
                // Every tap restores the toggle icon and collapses the selector, undoing the close
                // icon that onExpand sets.
                updateEmojiFirstButtonResource(R.drawable.emoji_list);
                emojiListView.collapse();
            }
        });
        emojiListView.setExpandableSelectorListener(new ExpandableSelectorListener() {
            @Override
            public void onExpand() {
                updateEmojiFirstButtonResource(R.drawable.emoji_list_close);
            }


            @Override
            public void onCollapse() {
            }

            @Override
            public void onExpanded() {

            }

            @Override
            public void onCollapsed() {

            }
        });
    }

    /**
     * 更新表情选择第一个按钮图标
     * 
     * @param resId 图标id
     */
    private void updateEmojiFirstButtonResource(int resId) {
        // Replaces item 0 with a new item carrying the given icon; the emoji items are left alone.
        ExpandableItem mainItem= new ExpandableItem();
        mainItem.setResourceId(resId);
        emojiListView.updateExpandableItem(0, mainItem);
    }

    /**
     * 设置图片
     */
    private void setPhotoView(ImageView photoView, Image image) {
        // Loads the image URL into the view at its measured size. A null image, a null view or an
        // empty URL leaves the view unchanged.
        if (image != null && photoView != null) {
            String imageUrl = image.getImageUrl();
            if (!StringUtils.isEmpty(imageUrl)) {

                YYApplication
                        .getInstance()
                        .getImageLoader()
                        .loadImage(imageUrl,
                                ImageOptions.build(photoView, null, null),
                                photoView.getMeasuredWidth(),
                                photoView.getMeasuredHeight(), true);
            }

        }

    }

    private void initData() {
        // The signed-in user comes from the application; the other player comes from the intent.
        currentUser = YYApplication.getInstance().getCurrentUser();

        Intent intent = getIntent();
        Serializable serializable;
        if (intent != null) {
            serializable = intent.getSerializableExtra("user");
            // If the "user" extra is missing or is not a User, mUser and mUserId stay null.
            if (serializable instanceof User) {
                mUser = (User) serializable;
                mUserId = mUser.getId();
            }
            
            String from = intent.getStringExtra("from");
            // An analytics event is recorded when the "from" extra equals the simple name of
            // MessageContentActivity.
            if (MessageContentActivity.class.getSimpleName().equals(from)) {
                UmsAgent.onEvent(YYApplication.getInstance(), "zzGoNowScene");

            }
        }

    }

    private void countDown() {
        if (!isFinishing()) {
     
            // 10-second answer countdown that ticks each second. progress starts at 1 and gains
            // one per tick, measured against the maximum of 10 set in intiView.
            customCountDownTimer = new PausableCountDownTimer(
                    1000 * 10, 1000) {

                int progress = 1;
                
                @Override
                public void onTick(long millisUntilFinished) {

                    // Whole seconds remaining, truncated; e.g. 4,999 ms gives 4. Each check below
                    // fires on the tick where that value is reached.
                    long second = millisUntilFinished / 1000;
                    
                    progress++ ;
                    countDownView.setProgress(progress);
                    
                    if (Logger.DEBUG) {
                        Logger.info("millisUntilFinished "
                                + millisUntilFinished + ", second " + second);
                    }

                    countView.setText(second + "s");
                    
                    if (second == 5) {

                        // At 5 s the countdown badge pulses. Nine keyframes alternating between
                        // 1.0 and 1.5 over 5,000 ms give four grow-and-shrink cycles.
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                                countDownBgView, "scaleX", 1.0f, 1.5f, 1.0f, 1.5f,
                                1.0f, 1.5f, 1.0f, 1.5f, 1.0f);

                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(
                                countDownBgView, "scaleY", 1.0f, 1.5f, 1.0f, 1.5f,
                                1.0f, 1.5f, 1.0f, 1.5f, 1.0f);

                        AnimatorSet animSetXY = new AnimatorSet();
                        animSetXY.playTogether(scaleX, scaleY);

                        animSetXY.setDuration(5000);
                        animSetXY.start();

                    } else if (second == 4  && presentClickState == 0) {

                        // At 4 s, with no local choice yet, a male player whose
                        // loverSelectAnswerGuide flag is still true gets the guide with two
                        // repeats, unless it is already showing.
                        if (AppPrefs.getInstance().getBoolean(
                                "loverSelectAnswerGuide", true) && AppUtils
                                .isMale()) {
                            if (selectGuideView.getVisibility() == View.GONE) {
                                selectGuideTextView.setText("点击告诉她你想做的");
                                startSelectGuideViewAnim(2);
                            }
                        }

                    } else if (second == 3 && presentClickState == 0 ) {
                        
                        // At 3 s the guided male player gets nothing here. Any other player
                        // without a choice gets a toast, a 3-second vibration and the countDown
                        // sound, which first stops any sound already playing.
                        if (AppPrefs.getInstance().getBoolean(
                                "loverSelectAnswerGuide", true) && AppUtils
                                .isMale()) {
                            
                        } else {
                            AppUtils.showToast("请您尽快回答，对方正在等待您的回复");
                            PermissionUtils.vibrate(YYApplication.getInstance(), 3 * 1000);
                            String path = AppPrefs.getInstance().getSoundPath("countDown");
                            if (!StringUtils.isEmpty(path)) {
                                if (isPlaying()) {
                                    stop();
                                }
                                play(path);
                            }
                        }
                        
                    } else if (second == 2 && presentClickState == 0) {
                        
                        // At 2 s the guided male player has the first answer clicked for him. That
                        // click follows the normal first-choice path, which also clears the guide
                        // flag if the guide is showing.
                        if (AppPrefs.getInstance().getBoolean(
                                "loverSelectAnswerGuide", true) && AppUtils
                                .isMale()) {
                            helpPressAnswerBt();
                        }
                        
                    } 
                        
                    // At most one emoji per tick. The first entry whose show time equals the
                    // seconds left is appended as type 5 and removed, and the loop breaks at once,
                    // so the removal does not disturb the iteration.
                    if (presentEmojiList != null && presentEmojiList.size()>0) {
                        for (int i = 0; i < presentEmojiList.size(); i++) {
                            LoversEmoji loversEmoji = presentEmojiList.get(i);
                            if (loversEmoji != null
                                    && loversEmoji.getShowTime() == second) {
                                String emoji = loversEmoji.getText();

                                AdditionMsg additionMsg = new AdditionMsg();
                                additionMsg.setMsgType(5);
                                additionMsg.setMsgText(emoji);
                                additionMsgListData.add(additionMsg);
                                additionMsgAdapter.notifyDataSetChanged();
                                additionListView
                                        .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                presentEmojiList.remove(loversEmoji);

                                break;
                            }
                        }

                    }
                    

                }

                @Override
                public void onFinish() {
                    countView.setText("0s");
                    progress = 0;
                    
                    // Only male players act when this countdown ends; for other players the
                    // next-question timer decides when to move on.
                    if (AppUtils.isMale()) {

                        // With no local choice yet, the game waits 3 more seconds in delayTimer.
                        // It then moves to the next question if both have chosen, and otherwise
                        // shows dialog 3.
                        if (presentClickState == 0) {

                            delayTimer = new PausableCountDownTimer(3 * 1000,
                                    1000) {

                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {

                                    if (presentClickState == 1
                                            && oppositeClickState == 1) {
                                        resetStateToData();
                                    } else {
                                        CustomDialog
                                                .newInstance(3)
                                                .showIfNotAdded(
                                                        getSupportFragmentManager());
                                    }

                                }
                            };

                            delayTimer.start();
                        } else {
                            // With a local choice made, the game moves on only if the partner has
                            // chosen too; otherwise the countdown just ends here.
                            if (presentClickState == 1
                                    && oppositeClickState == 1) {
                                resetStateToData();
                            }

                        }
                        
                    }
                }
            };

            customCountDownTimer.start();

            if (Logger.DEBUG) {
                Logger.debug("millisUntilFinished start() ");
            }

        }
    }

    
    
    /**
     * Clears the per-question messages, answer views, flags and references, restores the wave, and
     * hides the countdown badge and chat input. It then loads the next question or ends the game.
     * It reads listLoversQa.size(), so it may only run after the question list has loaded.
     */
    private void resetStateToData() {

        if (additionMsgListData != null) {
            additionMsgListData.clear();
        }

        if (returnedAdditionMsgList != null) {
            returnedAdditionMsgList.clear();
        }

        if (mAnswerListViewData != null) {
            mAnswerListViewData.clear();
        }

        if (answerListView != null) {
            answerListView.removeAllViews();
        }

        if (waveView != null) {
            waveView.setVisibility(View.VISIBLE);
        }

        if (countDownBgView != null) {
            countDownBgView.setVisibility(View.INVISIBLE);
        }

        if (editLayoutView != null) {
            editLayoutView.setVisibility(View.INVISIBLE);
        }
        if (editTextView != null) {
            editTextView.setFocusable(true);
        }

        if (mCoolingCountDownTimer != null) {
            mCoolingCountDownTimer.cancel();
        }
        
        // Dropping these references keeps the next question from removing or resuming stale
        // entries or timers.
        hintAdditionMsg = null;
        loadingAdditionMsg = null;
        inputAdditionMsg = null;
        delayTimer = null;
        presentVoiceFilePath = "";
        presentVoiceTime = 0;
        mMsgType = 0;
        isEqually = false;

        if (keepOutView != null) {
            keepOutView.setVisibility(View.GONE);
        }
        
        oppositeClickState = 0;
        presentClickState = 0;
        clickState = 0;
        presentAnswerId = "";
        
        if (isPlaying()) {
            stop();
        }
        
        // index already points past the question just played. With 5 questions, index is 5 after
        // the fifth, so 5 < 5 fails and index becomes 6. The end dialog then shows: male players
        // get it with the batch id, others with the last question id.
        if (index < listLoversQa.size()) {
            prepareData();
            startQuestionAnim();
        } else {
            index++;
            
            if (AppUtils.isMale()) {
                CustomDialog.newInstance(4,
                        mUser, batchId)
                        .showIfNotAdded(getSupportFragmentManager());
            } else {
                CustomDialog2.newInstance(3,
                        mUser, presentQuestionId)
                .showDialog(getSupportFragmentManager());
            }

        }
    }

    private void countDownAnswer() {

        if (!isFinishing()) {
            
            // The partner's automatic answer is scheduled after AppUtils.randomInt(2, 6) seconds,
            // so its timing varies per question.
            countDownAnswerTimer = new PausableCountDownTimer(
                    1000
                            * AppUtils.randomInt(2, 6), 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {

                    // The automatic answer is skipped entirely when the last network state
                    // reported is not 1.
                    if (networkState == 1) {
                        pressAnswerBt();
                    }
                }
            };

            countDownAnswerTimer.start();
        }
    }

    private void pressAnswerBt() {
        // Finds the answer view tagged with the partner's preset answer id and clicks it. If no
        // view matches, nothing happens.
        if (mAnswerListViewData.size()>0) {
            String answerId = AppUtils.isMale() ? presentGirlAnswerId
                    : presentBoyAnswerId;
          
            for (int i = 0; i < mAnswerListViewData.size(); i++) {
                View answerView = mAnswerListViewData.get(i);
                String tagId = (String) answerView.getTag(R.id.tag_id);
                if (answerId.equals(tagId)) {
                    // clickState is set to 1 before the click so that the click handler takes the
                    // partner branch instead of sending a selection request.
                    clickState = 1;
                    answerView.performClick();
                    return;
                }
            }
        }
    }
    
    private void helpPressAnswerBt() {
        // Clicks the first answer without touching clickState, so the click counts as the local
        // player's own choice.
        if (mAnswerListViewData.size()>0) {
            mAnswerListViewData.get(0).performClick();
        }
        
    }

    @Override
    public void onBackPressed() {
        // Back opens the same dialog 5 as the close button instead of finishing the activity.
        CustomDialog
                .newInstance(5)
                .showIfNotAdded(getSupportFragmentManager());
    }

    @Override
    public void onResponeStart(String httpUrl) {
        // Shown for every request, including chat sends; onSuccess and onFailure dismiss it.
        showLoadingDialog("正在加载...");

    }

    @Override
    public void onLoading(String httpUrl, long count, long current) {

    }

    @Override
    public void onSuccess(String httpUrl, Object object) {
        dismissLoadingDialog();
        // Responses are dispatched on the request path. Each branch checks the response type
        // before casting it.
        if ("/zz/getLoversQa".equals(httpUrl)) {
            if (object instanceof GetLoversQaResponse) {
                GetLoversQaResponse resp = (GetLoversQaResponse) object;
                batchId = resp.getBatchId();
                listLoversQa = resp.getListLoversQa();

                if (listLoversQa != null && listLoversQa.size() > 0) {

                    // Sets one share per question. prepareData first shows it as the water level
                    // and then adds another share, so with 4 questions the wave shows 0.25, 0.5,
                    // 0.75 and 1.0.
                    level = 1.0f / listLoversQa.size();
                    titleHintView
                            .setText(String
                                    .format(getResources()
                                            .getString(
                                                    R.string.title_hint),
                                            listLoversQa.size()));

                    // The intro hints stay for AppUtils.randomInt(3, 5) seconds before they are
                    // hidden and the first question starts.
                    new Handler().postDelayed(
                            new Runnable() {

                                @Override
                                public void run() {

                                    rightHintView
                                            .setVisibility(View.GONE);
                                    leftHintView
                                            .setVisibility(View.GONE);
                                    prepareData();
                                    startQuestionAnim();
                                }
                            },
                            1000 * AppUtils.randomInt(3, 5));

                } else {

                    // An empty question list ends in dialog 3, the same as a failed load.
                    CustomDialog
                    .newInstance(3)
                    .showIfNotAdded(getSupportFragmentManager());
                }

            }
        } else if ("/zz/selectAnswer".equals(httpUrl)) {
            if (object instanceof SelectAnswerResponse) {
                
                SelectAnswerResponse resp = (SelectAnswerResponse) object;
                // Only a successful selection counts. The local choice flag and the right-hand
                // photo are set here rather than on tap, and the returned messages are kept for
                // nextStep.
                if (resp.getIsSucceed() == 1) {
                    
                    returnedAdditionMsgList = resp.getAdditionMsgList();
                    presentClickState = 1;

                    setPresentClickViewState(true);

                }

            }
        } else if ("/zz/sendLoversMsg".equals(httpUrl)) {

            if (object instanceof SendLoversMsgResponse) {
                SendLoversMsgResponse msgResponse = (SendLoversMsgResponse) object;
                if (msgResponse.getIsSucceed() == 1) {

                    // Only text messages add a bubble here; emoji sends, type 2, were shown
                    // locally when tapped.
                    if (mMsgType == 1) {
                        if (editTextView != null) {
                            editTextView.setText("");
                        }

                        if (keepOutView != null) {
                            keepOutView.setVisibility(View.VISIBLE);
                        }

                        // Resumes the countdown that was paused when the input gained focus, and
                        // removes the typing notice.
                        if (nextQuestionDownTimer != null) {
                            nextQuestionDownTimer.resume();
                            removeInputHintMsg();
                        }

                        AdditionMsg additionMsg = new AdditionMsg();
                        additionMsgListData.add(additionMsg);
                        additionMsg.setMsgType(4);
                        additionMsg.setMsgText(mContent);

                        int charmValue = msgResponse.getCharmValue();
                        int charmValueTime = msgResponse.getCharmValueTime();

                        String emoji = msgResponse.getEmojiText();
                        int emojiTime = msgResponse.getEmojiTime();

                        // A positive charm value and a non-empty emoji are each shown after the
                        // delay in seconds that the server returns.
                        if (charmValue > 0) {
                            startCharmValue(charmValue, charmValueTime);
                        }

                        if (!StringUtils.isEmpty(emoji)) {
                            startEmojiValue(emoji, emojiTime);
                        }
                        additionMsgAdapter.notifyDataSetChanged();
                        additionListView
                                .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    }

                }

            }
        } else if ("/zz/sendLoversVoiceMsg"
                .equals(httpUrl)) {
            if (object instanceof SendLoversVoiceMsgResponse) {

                SendLoversVoiceMsgResponse voiceMsgResponse = (SendLoversVoiceMsgResponse) object;

                // A successful upload shows the cover view, resets the hold button and appends a
                // type 6 voice bubble. The bubble points at the local recording path and carries
                // its length.
                if (voiceMsgResponse.getIsSucceed() == 1) {

                    if (keepOutView != null) {
                        keepOutView.setVisibility(View.VISIBLE);
                    }

                    voiceHintView
                            .setBackgroundResource(R.drawable.edit_bg_default);
                    voiceHintView.setText(getResources().getString(
                            R.string.str_voice_hint_1));

                    AdditionMsg additionMsg = new AdditionMsg();
                    additionMsg.setMsgType(6);
                    additionMsg.setMsgUrl(presentVoiceFilePath);
                    additionMsg.setVoiceTime((int) presentVoiceTime);

                    additionMsgListData.add(additionMsg);

                    int charmValue = voiceMsgResponse.getCharmValue();
                    int charmValueTime = voiceMsgResponse
                            .getCharmValueTime();

                    String emoji = voiceMsgResponse.getEmojiText();
                    int emojiTime = voiceMsgResponse.getEmojiTime();

                    if (charmValue > 0) {
                        startCharmValue(charmValue, charmValueTime);
                    }

                    if (!StringUtils.isEmpty(emoji)) {
                        startEmojiValue(emoji, emojiTime);
                    }

                    additionMsgAdapter.notifyDataSetChanged();
                    additionListView
                            .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }

            }
        }
    }

    private void startCharmValue(final int charmValue, int time) {
        // Appends a type 8 charm entry after time seconds, e.g. 3 gives 3,000 ms. The Handler is
        // created on the calling main thread, so the entry is added there.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                AdditionMsg additionMsg = new AdditionMsg();
                additionMsg.setMsgType(8);
                additionMsg.setCharmValue(charmValue);
                additionMsgListData.add(additionMsg);
                additionMsgAdapter.notifyDataSetChanged();
                additionListView
                        .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

            }
        }, 1000 * time);
    }

    private void startEmojiValue(final String emoji, int time) {
        // Same delayed append as startCharmValue, but for an emoji as a type 5 entry.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                AdditionMsg additionMsg = new AdditionMsg();
                additionMsg.setMsgType(5);
                additionMsg.setMsgText(emoji);
                additionMsgListData.add(additionMsg);
                additionMsgAdapter.notifyDataSetChanged();
                additionListView
                        .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

            }
        }, 1000 * time);
    }

    private void setPresentClickViewState(boolean isRight) {

        // Marks presentClickView as chosen by one side: true for the local player, whose photo
        // goes on the right, and false for the partner, on the left. If the other side's photo
        // already shows on the same view, the colour is kept and isEqually is set instead. The
        // method then tags the view, applies the shared styling when both have chosen, and calls
        // nextStep.
        if (presentClickView != null) {

            GradientDrawable answerItemRightBg = (GradientDrawable) getResources()
                    .getDrawable(R.drawable.answer_53ccce_item_bg);
            GradientDrawable answerItemLeftBg = (GradientDrawable) getResources()
                    .getDrawable(R.drawable.answer_fa8b8b_item_bg);

            // Height is 0 before layout, and then the drawable's own radius stays. A radius equal
            // to the height rounds the ends fully.
            int height = presentClickView.getHeight();
            if (height > 0) {
                answerItemRightBg.setCornerRadius(height);
                answerItemLeftBg.setCornerRadius(height);

            }

            ImageView rightImageView = (ImageView) presentClickView
                    .findViewById(R.id.id_answer_photo_right);
            int rightImageState = presentClickView.findViewById(
                    R.id.id_answer_photo_right_bg).getVisibility();

            ImageView leftImageView = (ImageView) presentClickView
                    .findViewById(R.id.id_answer_photo_left);
            int leftImageState = presentClickView.findViewById(
                    R.id.id_answer_photo_left_bg).getVisibility();

            if (isRight) {
                if (leftImageState != View.VISIBLE) {
                    presentClickView.setBackgroundDrawable(answerItemRightBg);
                } else {
                    isEqually = true;
                }

                presentClickView.findViewById(
                        R.id.id_answer_photo_right_bg).setVisibility(
                        View.VISIBLE);

                setPhotoView(rightImageView, rightImage);

            } else {
                if (rightImageState != View.VISIBLE) {
                    presentClickView.setBackgroundDrawable(answerItemLeftBg);
                } else {
                    isEqually = true;
                }

                presentClickView.findViewById(R.id.id_answer_photo_left_bg)
                        .setVisibility(View.VISIBLE);

                setPhotoView(leftImageView, leftImage);
            }

            // tag_state 1 marks views chosen by either side. setPresentClickViewBg hides every
            // answer without this tag.
            presentClickView.setTag(R.id.tag_state, 1);

            setPresentClickViewBg();

            nextStep();
        }

    }


    private void setPresentClickViewBg() {
        // Has an effect only once both sides have chosen. A shared answer plays the selectUnify
        // sound and gets its own background colour.
        if (presentClickState == 1 && oppositeClickState == 1) {
            if (isEqually) {
                
                String path = AppPrefs.getInstance().getSoundPath("selectUnify");
                if (!StringUtils.isEmpty(path)) {
                    if (isPlaying()) {
                        stop();
                    }
                    play(path);
                }
                
                GradientDrawable answerItemRightBg = (GradientDrawable) getResources()
                        .getDrawable(R.drawable.answer_ffe2af_item_bg);
                int height = presentClickView.getHeight();
                if (height > 0) {
                    answerItemRightBg.setCornerRadius(height);
                }

                presentClickView.setBackgroundDrawable(answerItemRightBg);
            }

            // Answers without the tag are hidden, so only the one or two chosen answers remain.
            for (int i = 0; i < mAnswerListViewData.size(); i++) {
                View answerView = mAnswerListViewData.get(i);
                if (answerView.getTag(R.id.tag_state) == null) {
                    answerView.setVisibility(View.GONE);
                    answerListView.postInvalidate();
                }
            }
        }
    }

    private void nextStep() {

        if (AppUtils.isMale()) {

            // During the partner's automatic click clickState is still 1, because the click
            // handler resets it only after setPresentClickViewState returns. So this branch runs
            // only for the local player's choice, and only when that choice brought server
            // messages.
            if (returnedAdditionMsgList != null
                    && returnedAdditionMsgList.size() > 0
                    && clickState == 0) {

                // After AppUtils.randomInt(3, 4) seconds, a partner typing notice and a loading
                // item are appended. onEventMainThread replaces them with the returned messages.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {

                                // 表示对方正在输入中
                                hintAdditionMsg = new AdditionMsg();
                                hintAdditionMsg.setMsgType(7);
                                hintAdditionMsg
                                        .setMsgText("对方正在输入中...倒计时暂停");

                                additionMsgListData
                                        .add(hintAdditionMsg);

                                loadingAdditionMsg = new AdditionMsg();
                                loadingAdditionMsg
                                        .setMsgType(-1);
                                additionMsgListData
                                        .add(loadingAdditionMsg);
                                additionMsgAdapter
                                        .notifyDataSetChanged();
                                additionListView
                                        .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

                            }
                        }, 1000 * AppUtils.randomInt(3, 4));

                // Pauses whichever male timer is counting: the 3-second grace timer if it is
                // running, otherwise the answer countdown.
                if (delayTimer != null && delayTimer.isRunning()) {
                    delayTimer.pause();
                } else {
                    customCountDownTimer.pause();
                }

                if (Logger.DEBUG) {
                    Logger.debug("millisUntilFinished pause() ");
                }

                // Resumes the paused timer after 12 seconds, leaving time for the partner's
                // messages to show.
                delayCountDownTimer = new PausableCountDownTimer(
                        1000 * 12, 1000) {

                    @Override
                    public void onTick(
                            long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {

                        // Checks delayTimer.mPause so that the timer resumed is the same one
                        // nextStep paused.
                        if (delayTimer != null
                                && delayTimer.mPause) {
                            delayTimer.resume();
                        } else {
                            customCountDownTimer.resume();
                        }

                        if (Logger.DEBUG) {
                            Logger.debug("millisUntilFinished resume() ");
                        }
                    }
                };

                delayCountDownTimer.start();
            }

        } else {
            
            if (returnedAdditionMsgList != null 
                    && returnedAdditionMsgList.size() > 0 
                    && clickState == 0) {
                
                boolean isPerform = true;
                // A single returned type 7 notice is shown as it is, without a placeholder.
                // Anything else gets the typing notice plus the loading item, which are replaced
                // later.
                if (returnedAdditionMsgList.size() == 1) {
                    AdditionMsg msg = returnedAdditionMsgList.get(0);
                    if (msg.getMsgType() == 7) {
                        additionMsgListData.add(msg);
                        isPerform = false;
                    }
                }
                if (isPerform) {
                    // 表示对方正在输入中
                    hintAdditionMsg = new AdditionMsg();
                    hintAdditionMsg.setMsgType(7);
                    hintAdditionMsg
                            .setMsgText("对方正在输入中... 情侣答题暂停");
                    additionMsgListData
                            .add(hintAdditionMsg);
    
                    loadingAdditionMsg = new AdditionMsg();
                    loadingAdditionMsg
                            .setMsgType(-1);
                    additionMsgListData
                            .add(loadingAdditionMsg);
                }
                
                additionMsgAdapter
                        .notifyDataSetChanged();
                additionListView
                        .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

            }
            
            // Once both have chosen, the wave gives way to the countdown badge and the chat input.
            // A 15-second countdown to the next question starts, and its progress runs against the
            // maximum of 15 set in intiView.
            if (presentClickState == 1
                    && oppositeClickState == 1) {
                
                if (waveView != null) {
                    waveView.setVisibility(View.INVISIBLE);
                }
                
                if (countDownBgView != null) {
                    countDownBgView.setVisibility(View.VISIBLE);
                }
                
                if (editLayoutView != null) {
                    editLayoutView.setVisibility(View.VISIBLE);
                }
                
                nextQuestionDownTimer = new PausableCountDownTimer(
                        1000 * 15, 1000) {
                    int progress = 1;
                    @Override
                    public void onTick(
                            long millisUntilFinished) {
                        
                        nextQuestionTime = millisUntilFinished / 1000;
                        
                        progress++ ;
                        countDownView.setProgress(progress);
                        
                        if (Logger.DEBUG) {
                            Logger.info("millisUntilFinished "
                                    + millisUntilFinished + ", nextQuestionTime " + nextQuestionTime);
                        }

                        countView.setText(nextQuestionTime + "s");
                        
                    }

                    @Override
                    public void onFinish() {
                        countView.setText("0s");
                        progress = 0;
                        
                        // When the chat window ends, the game moves to the next question or to the
                        // end dialog.
                        resetStateToData();
                      
                    }
                };
                
                nextQuestionDownTimer.start();
            }
        }
        
    }

    /**
     * Water level the wave shows for the next question prepared. It starts at one share once the
     * question list loads.
     */
    float level = 0.0f;

    private void prepareData() {
        // Loads the question at index into the present fields and sets the wave level and the
        // background image. index advances by one even for a null entry, and callers check index
        // against the list size first because get fails past the end.
        waveHelper.setWaterLevel(level);
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
       
        // With 4 questions, a shown level of 0.25 becomes 0.5 for the next question.
        level = level + 1.0f / listLoversQa.size();
        Log.e("TAG", " level " + level);
       
        loversQa = listLoversQa.get(index);

        if (loversQa != null) {
            presentAnswerList = loversQa.getAnswerList();

            presentBoyAnswerId = loversQa.getBoyAnswerId();
            presentGirlAnswerId = loversQa.getGirlAnswerId();
            presentQuestionText = loversQa.getQuestion();
            presentQuestionId = loversQa.getQuestionId();

            presentEmojiList = loversQa.getLoversEmojiList();
            presentQuestionBgUrl = loversQa.getQuestionBgUrl();

            setBg(presentQuestionBgUrl, loversBgView);

        }
        index++;
    }

    private void bindQuestionData() {

        // Builds one view per answer in list order and keeps each in both answerListView and
        // mAnswerListViewData. Null answers produce no view.
        if (loversQa != null && presentAnswerList != null
                && presentAnswerList.size() > 0) {

            for (int i = 0; i < presentAnswerList.size(); i++) {
                View view = createAnswerView(presentAnswerList.get(i), i);
                if (view != null) {
                    answerListView.addView(view);
                    mAnswerListViewData.add(view);
                }
            }

            // The guide runs with three repeats only while the loverSelectAnswerGuide flag is true
            // and the guide is not already showing.
            if (answerListView.getChildCount() > 0
                    && selectGuideView.getVisibility() != View.VISIBLE
                    && AppPrefs.getInstance().getBoolean("loverSelectAnswerGuide",
                            true)) {
                startSelectGuideViewAnim(3);
            }

        }

    }

    /**
     * 选择答题选项提示动画
     */
    private void startSelectGuideViewAnim(int repeatCount) {
        // Shows the guide and scales it towards 0.6 over 1 s for each run. When the animation set
        // ends, the guide and its text are hidden unless something hid them already.
        selectGuideView.setVisibility(View.VISIBLE);
        selectGuideTextView.setVisibility(View.VISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();

        ValueAnimator scaleXAnimator = ObjectAnimator
                .ofFloat(selectGuideView, "scaleX", new float[] { 0.6f });

        scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleXAnimator.setDuration(1000);
        scaleXAnimator.setRepeatCount(repeatCount);

        ValueAnimator scaleYAnimator = ObjectAnimator
                .ofFloat(selectGuideView, "scaleY", new float[] { 0.6f });
        scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleYAnimator.setDuration(1000);
        scaleYAnimator.setRepeatCount(repeatCount);

        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (selectGuideView.getVisibility() == View.VISIBLE) {
                    selectGuideView.setVisibility(View.GONE);
                    selectGuideTextView.setVisibility(View.GONE);
                }
            }

        });

        animatorSet.start();
    }

    private View createAnswerView(LoversAnswer loversAnswer, int position) {

        RelativeLayout view = null;

        // Returns null for a null answer, which bindQuestionData skips. Each row is 271 dp wide
        // and at least 48 dp tall, with 20 dp above every row after the first.
        if (loversAnswer != null) {

            String answerText = loversAnswer.getAnswer();
            String answerId = loversAnswer.getAnswerId();

            view = (RelativeLayout) LayoutInflater.from(YYApplication.getInstance())
                    .inflate(R.layout.play_back_answer_item, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(271),
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            view.setMinimumHeight(AppUtils.dpToPx(48));
            if (position > 0) {
                params.topMargin = AppUtils.dpToPx(20);
            }

            view.setLayoutParams(params);

            // The answer id in tag_id is how a selection request and pressAnswerBt identify the
            // row.
            view.setTag(R.id.tag_id, answerId);

            TextView textView = (TextView) view.findViewById(R.id.id_answer_text);
            if (!StringUtils.isEmpty(answerText)) {
                textView.setText(answerText);
            }

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Recorded for every click, local or automatic, so the styling methods know
                    // which row to change.
                    presentClickView = v;

                    // A tap counts as the local choice while no local choice is confirmed and no
                    // partner click is in progress. It hides the guide for good and sends the
                    // selection, dropping taps within 1,000 ms of the previous one.
                    if (presentClickState == 0 && clickState == 0) {
                        // 第一次选择
                        if (selectGuideView.getVisibility() == View.VISIBLE) {
                            selectGuideView.setVisibility(View.GONE);
                            selectGuideTextView.setVisibility(View.GONE);

                            AppPrefs.getInstance().putBoolean(
                                    "loverSelectAnswerGuide", false);
                        }

                        presentAnswerId = (String) v
                                .getTag(R.id.tag_id);

                        SelectAnswerRequest request = new SelectAnswerRequest();
                        request.setUserId(mUserId);
                        request.setQuestionId(presentQuestionId);
                        request.setAnswerId(presentAnswerId);

                        if (!AppUtils.isFastDoubleClick(1000)) {
                            RequestManager.getInstance()
                                    .sendRequest(request,
                                            SelectAnswerResponse.class,
                                            ShamLoversActivity.this);
                        }

                    } else {
                        // 第二次选择
                        if (oppositeClickState == 0 && clickState == 1) {
                            // Partner branch, reached through pressAnswerBt and run at most once
                            // per question. A local tap after a confirmed choice also lands in
                            // this else, but does nothing because clickState is then 0.
                            oppositeClickState = 1;
                            setPresentClickViewState(false);

                            // clickState is cleared only after setPresentClickViewState, so
                            // nextStep still sees 1 for the partner's click.
                            clickState = 0;
                        }

                    }
                }
            });

            final View answerView = view;    
            // Rounds the background after layout, when the row's height is known; before layout
            // getHeight returns 0.
            textView.post(new Runnable() {
                
                @Override
                public void run() {
                    GradientDrawable background = null; 
                    background = (GradientDrawable) answerView.getBackground();
               
                    if (background != null) {
                        int height = answerView.getHeight();
                        if (height > 0) {
                            background.setCornerRadius(height);
                            answerView.setBackgroundDrawable(background);
                        }
                    }
                }
            });
        }

        return view;
    }

    private void startQuestionAnim() {

        if (!isFinishing()) {

            if (loversQa != null) {

                // Plays the questionShow sound, first stopping any other sound, and fades in the
                // question text.
                if (!StringUtils.isEmpty(presentQuestionText)) {

                    String path = AppPrefs.getInstance().getSoundPath("questionShow");
                    if (!StringUtils.isEmpty(path)) {
                        
                        if (isPlaying()) {
                            stop();
                        }
                        
                        play(path);
                    }

                    questionView.setTextString(presentQuestionText).startFadeInAnimation()
                            .setTextAnimationListener(new FadeInTextView.TextAnimationListener() {
                                @Override
                                public void animationFinish() {
                                    
                                    if (isPlaying()) {
                                        stop();
                                    }
                                    
                                    // Answers are created only when the fade finishes, so none can
                                    // be tapped during it.
                                    bindQuestionData();

                                    // Male players then get the 10-second countdown, and other
                                    // players only the emoji timer. Both get the automatic partner
                                    // answer.
                                    if (AppUtils.isMale()) {
                                        if (waveView != null) {
                                            waveView.setVisibility(View.INVISIBLE);
                                        }
                                        if (countDownBgView != null) {
                                            countDownBgView.setVisibility(View.VISIBLE);
                                        }

                                        countDown();
                                    } else {
                                        showEmoji();
                                    }

                                    countDownAnswer();

                                }
                            });

                }

            }

        }
    }

    private void showEmoji() {
        if (!isFinishing()) {
            // For non-male players this reuses customCountDownTimer as a 10-second timer whose
            // only job is to post each emoji when its show time matches the seconds left. Without
            // emojis no timer starts.
            if (presentEmojiList != null && presentEmojiList.size() > 0) {
                customCountDownTimer = new PausableCountDownTimer(
                    1000 * 10, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
         
                        long second = millisUntilFinished / 1000;
                       
                        for (int i = 0; i < presentEmojiList.size(); i++) {
                            LoversEmoji loversEmoji = presentEmojiList.get(i);
                            if (loversEmoji != null && loversEmoji.getShowTime() == second) {
                                String emoji = loversEmoji.getText();
   
                                AdditionMsg additionMsg = new AdditionMsg();
                                additionMsg.setMsgType(5);
                                additionMsg.setMsgText(emoji);
                                additionMsgListData.add(additionMsg);
                                additionMsgAdapter.notifyDataSetChanged();
                                additionListView
                                        .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                presentEmojiList.remove(loversEmoji);
                                
                                break;
                            }
                        }
          
                    }
   
                    @Override
                    public void onFinish() {

                    }
                };

                customCountDownTimer.start();

                if (Logger.DEBUG) {
                    Logger.debug("millisUntilFinished showEmoji start() ");
                }
            }
           
        }
    }
    

    public void onEventMainThread(
            AdditionLoadingEvent event) {
        if (event != null) {
            // Swaps the typing notice and the loading item for the messages the server returned,
            // then clears the returned list so a later event adds nothing twice. addAll copies the
            // references first, so the clear does not remove them from the chat. Nothing happens
            // unless both placeholders are set.
            if (loadingAdditionMsg != null && hintAdditionMsg != null) {
                additionMsgListData.remove(loadingAdditionMsg);
                additionMsgListData.remove(hintAdditionMsg);
                additionMsgListData.addAll(returnedAdditionMsgList);
                additionMsgAdapter.notifyDataSetChanged();
                additionListView
                        .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                returnedAdditionMsgList.clear();
            }
        }

    }

    public void onEventMainThread(NetworkEvent event) {
        if (event != null) {
            // Stores the state for countDownAnswer; neither value triggers anything else here.
            networkState = event.getNetworkState();
            if (networkState == 0) {
               
            } else if (networkState == 1) {
            }
        }
    }

    @Override
    public void onFailure(String httpUrl, Throwable t, int errorNo,
            String strMsg) {
        dismissLoadingDialog();
        
        // A failed question load ends in dialog 3. For any request, the server's message is shown
        // as a toast if there is one.
        if ("/zz/getLoversQa"
                .equals(httpUrl)) {
            CustomDialog
                    .newInstance(3)
                    .showIfNotAdded(getSupportFragmentManager());
        }
        if (!StringUtils.isEmpty(strMsg)) {
            AppUtils.showToast(strMsg);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.voice_img) {

            // In keyboard mode a tap switches to the hold-to-record button and hides the keyboard.
            // In voice mode it brings back the text field, the send button and the keyboard.
            if (isShowVoice) {
                voiceView
                        .setImageResource(R.drawable.soft_icon_bg_selector);
                voiceHintView.setVisibility(View.VISIBLE);
                editTextView.setVisibility(View.GONE);
                sendView.setVisibility(View.GONE);
                hideSystemSoftInputKeyboard(editTextView);
            } else {

                voiceView
                        .setImageResource(R.drawable.voice_bg_selector);
                voiceHintView.setVisibility(View.GONE);
                editTextView.setVisibility(View.VISIBLE);
                sendView.setVisibility(View.VISIBLE);

                AppUtils.showSoftInput(editTextView);
            }

            isShowVoice = !isShowVoice;

        } else if (id == R.id.edit_text) {
            voiceView.setImageResource(R.drawable.voice_bg_selector);
            voiceHintView.setVisibility(View.GONE);
            editTextView.setVisibility(View.VISIBLE);
            isShowVoice = true;

            AppUtils.showSoftInput(editTextView);

        } else if (id == R.id.send_btn) {
            voiceView.setImageResource(R.drawable.voice_bg_selector);
            voiceHintView.setVisibility(View.GONE);
            if (editTextView != null) {
                editTextView.setVisibility(View.VISIBLE);
            }

            if (editTextView == null) {
                if (Logger.DEBUG) {
                    Logger.debug("发送输入框mInputEdittext为空了！！！");
                }
                return;
            }

            String msg = editTextView.getText().toString();
            // An empty message only shows a toast and sends nothing.
            if (StringUtils.isEmpty(msg)) {
                AppUtils.showToast("请输入消息内容");

            } else {
                sendLoversMsg(msg, 1);

                isShowVoice = true;
            }
        }
    }

    private void sendLoversMsg(String content, int msgType) {

        // Sends a chat message for the current question with the answer ids and the seconds left.
        // Type 1 is text and type 2 is an emoji from the selector, and the response handler reads
        // mMsgType and mContent to know what was sent.
        this.mMsgType = msgType;
        this.mContent = content;

        SendLoversMsgRequest request = new SendLoversMsgRequest();

        request.setResidueTime(nextQuestionTime);

        request.setBoyAnswerId(presentBoyAnswerId);

        request.setUserId(mUserId);
        request.setAnswerId(presentAnswerId);
        request.setQuestionId(presentQuestionId);
        request.setMsgText(content);
        request.setMsgType(msgType);
        request.setSendType(0);

        RequestManager.getInstance().sendRequest(request,
                SendLoversMsgResponse.class, this);
    }

    private RecordCompleteListener onRecordCompleteListener = new RecordCompleteListener() {

        @Override
        public void OnRecordComplete(final String filePath, final String id, final int timeLength, final boolean isAuto) {
    
            // Forwards the recorder's callback to onRecordComplete on the UI thread, because that
            // method changes views.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    onRecordComplete(new EventRecordComplete(
                            filePath, id, timeLength, isAuto));
                }
            });
         
           
        }
    };

    public void onRecordComplete(
            EventRecordComplete event) {
        if (Logger.DEBUG) {
            Logger.debug("EventRecordComplete index " + index
                    + ", event " + event);
        }
        // Sends a finished recording only while the game is unfinished, that is while index is at
        // most the list size.
        if (index <= listLoversQa.size()) {
            if (event != null) {
                if (Logger.DEBUG) {
                    Logger.debug("EventRecordComplete auto "
                            + event.auto + ", filePath "
                            + event.filePath + ", timeLength "
                            + event.timeLength);
                }
                // When recording ends automatically, this does the cleanup a button release would
                // do: it closes the dialog, resumes the countdown, removes the typing notice and
                // resets the button.
                if (event.auto) {

                    if (voiceDialog != null) {
                        voiceDialog.dismiss();
                    }

                    if (nextQuestionDownTimer != null && nextQuestionDownTimer.mPause) {
                        nextQuestionDownTimer.resume();
                        removeInputHintMsg();
                    }
                    
                    if (voiceHintView != null) {
                        voiceHintView
                                .setBackgroundResource(R.drawable.edit_bg_default);
                        voiceHintView.setText(getResources().getString(
                                R.string.str_voice_hint_1));
                    }

                }

                presentVoiceTime = event.timeLength;
                presentVoiceFilePath = event.filePath;
                File file = new File(presentVoiceFilePath);
                if (Logger.DEBUG) {
                    Logger.debug("EventRecordComplete exists "
                            + file.exists());
                }
                if (file.exists()) {

                    try {
                        // The stream and its length are handed to the request as an amr upload.
                        // The length comes from available(), or from the file size if that throws.
                        // A missing file at this point only prints the stack trace.
                        InputStream is = new FileInputStream(file);
                        
                        long length = 0;
                        try {
                            length = is.available();
                        } catch (IOException e) {
                            length = file.length();
                        }
                        RequestManager
                                .getInstance()
                                .sendRequest(new SendLoversVoiceMsgRequest(
                                                nextQuestionTime,
                                                presentBoyAnswerId,
                                                presentAnswerId,
                                                presentVoiceTime,
                                                mUserId,
                                                length,
                                                is,
                                                "amr",
                                                0, presentQuestionId),
                                        SendLoversVoiceMsgResponse.class,
                                        this);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                }

            }

        }

    }

    private void setBg(String url, ImageView bgView) {
        // Loads the question background at the view's measured size; an empty URL keeps the
        // current background.
        if (!StringUtils.isEmpty(url)) {

            YYApplication
                    .getInstance()
                    .getImageLoader()
                    .loadImage(url,
                            ImageOptions.build(bgView, null, null),
                            bgView.getMeasuredWidth(),
                            bgView.getMeasuredHeight(), false);
        }
    }

    public void onEventMainThread(
            CloseShamLoversEvent event) {
        if (event != null) {
            // Closes the activity on this event; onDestroy then sends the quit request if the game
            // is unfinished.
            finish();
        }

    }

    public void hideSystemSoftInputKeyboard() {
        hideSystemSoftInputKeyboard(editTextView);
    }

    private void hideSystemSoftInputKeyboard(EditText editText) {
        // Auto-scroll is turned off before the keyboard is hidden, so later data changes no longer
        // force the list to the bottom until a new message sets ALWAYS_SCROLL again.
        if (additionListView != null) {
            additionListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        }

        AppUtils.hideSoftInput(editText);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Any finished sound, such as the question or countdown cue, is stopped through the shared
        // player.
        stop();
    }

    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

    }

    @Override
    public void rebackDefaultStatus() {
        // Returning to the default status stops any sound that is playing.
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Stops and releases the player. Returning false makes MediaPlayer also call onCompletion.
        stop();
        release();
        return false;
    }

}
