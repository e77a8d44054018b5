/*
 * Shows a full-window popup whose content is picked by an integer dialog type, inflating one
 * layout per type into a shared root and wiring its buttons to activity launches, event-bus posts
 * or network requests. A static factory keeps a single instance and packs the type and any extra
 * objects into the fragment arguments. onCreateView builds the root, then populateContent unpacks
 * the arguments and fills it, and whether an outside touch or the back key closes the popup
 * depends on the type. Requests sent from the popup report to onSuccess and onFailure, which open
 * follow-up dialogs, hand off to payment and dismiss, while onDestroyView clears the static root
 * and instance so the next factory call starts fresh.
 */
package com.app.widget.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.app.R;
import com.app.YYApplication;
import com.app.event.CloseShamLoversEvent;
import com.app.event.SendGiftEvent;
import com.app.message.MessageStore;
import com.app.model.Image;
import com.app.model.User;
import com.app.model.request.AgreementProtocolRequest;
import com.app.model.request.PretendLoversEndRequest;
import com.app.model.request.QuitTheGameRequest;
import com.app.model.request.SponsorVideoRequest;
import com.app.model.response.AgreementProtocolResponse;
import com.app.model.response.GetConfigInfoResponse;
import com.app.model.response.PretendLoversEndResponse;
import com.app.model.response.QuitTheGameResponse;
import com.app.model.response.SponsorVideoResponse;
import com.app.net.RequestManager;
import com.app.ui.YYBaseActivity;
import com.app.ui.activity.MessageContentActivity;
import com.app.ui.activity.ShamLoversActivity;
import com.app.ui.activity.VideoPalActivity;
import com.app.ui.activity.XunYuanActivity;
import com.app.ui.adapter.PlayBackAdapter;
import com.app.util.AppUtils;
import de.greenrobot.event.EventBus;
import com.app.util.prefs.AppPrefs;
import com.app.widget.HotFixRecyclerView;
import com.app.widget.avi.AVLoadingIndicatorView;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sp.core.ConfigManager;
import com.sp.manager.PayManager;
import com.sp.model.response.GetPayTypeResponse;
import com.wbtech.ums.UmsAgent;
import com.yy.util.Logger;
import com.yy.util.PermissionUtils;
import com.yy.util.net.ChangeInfoListener;
import com.yy.util.image.ImageOptions;
import com.yy.util.text.StringUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Acts as the network callback for every request it sends, so each reply comes back to onSuccess
 * or onFailure and is sorted there by request path or response type.
 */
public class CustomDialog extends DialogFragment implements
        ChangeInfoListener {

    /**
     * Static, so it is shared by whichever instance is live; it is replaced in onCreateView and
     * set to null in onDestroyView, and populateContent does nothing while it is null.
     */
    private static RelativeLayout rootLayout;
    /**
     * The single live dialog; each factory method returns it unchanged while it is non-null, so a
     * second call with another type or other objects is ignored until onDestroyView clears it.
     */
    private static CustomDialog instance;

    /**
     * Creates the dialog only when none exists and stores just the type under "dialogType", so a
     * type with no extras gives a bundle of size 1 and populateContent leaves obj null.
     */
    public static CustomDialog newInstance(int dialogType) {
        if (instance == null) {
            instance = new CustomDialog();
            Bundle args = new Bundle();
            args.putInt("dialogType", dialogType);
            instance.setArguments(args);
        }
        return instance;
    }

    /**
     * Stores each extra object under "dialogObjKey_" plus its index; for example newInstance(4,
     * user, "text") gives the keys dialogObjKey_0 for the user and dialogObjKey_1 for the text. A
     * null array adds no keys.
     */
    public static CustomDialog newInstance(int dialogType, Serializable... objs) {
        if (instance == null) {
            instance = new CustomDialog();
            Bundle args = new Bundle();
            args.putInt("dialogType", dialogType);
            if (objs != null) {
                for (int i = 0, count = objs.length; i < count; i++) {
                    Serializable obj = objs[i];
                    args.putSerializable("dialogObjKey_" + i, obj);
                }
            }
            instance.setArguments(args);
        }
        return instance;
    }

    /**
     * Same key scheme as the Serializable overload but with string values, which populateContent
     * reads back through the generic Bundle.get.
     */
    public static CustomDialog newInstance(int dialogType, String... objs) {
        if (instance == null) {
            instance = new CustomDialog();
            Bundle args = new Bundle();
            args.putInt("dialogType", dialogType);
            if (objs != null) {
                for (int i = 0, count = objs.length; i < count; i++) {
                    String obj = objs[i];
                    args.putString("dialogObjKey_" + i, obj);
                }
            }
            instance.setArguments(args);
        }
        return instance;
    }

    /**
     * The host, cast in onAttach; the host must be a YYBaseActivity or that cast throws. Type 1
     * uses it to open the agreement page.
     */
    private YYBaseActivity activity;
    /**
     * Stays 0 until onCreateView copies a positive type from the arguments, and onDestroy sets it
     * back to 0.
     */
    private int dialogType;
    /**
     * Set only by types 1 and 11; showPayDialog and showPayDialogWithTime read it and do nothing
     * while it is null.
     */
    private User user;
    private View contentView = null;
    /**
     * Set true when a show is attempted and false on cancel, dismiss and destroy.
     */
    private boolean showing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the platform dialog frame so the inflated root decides the whole look, with the
        // given theme.
        setStyle(STYLE_NO_FRAME, R.style.AgePickerTheme);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (YYBaseActivity) activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the layout params set later by types 1 and 11 are the ones
        // that apply.
        rootLayout = (RelativeLayout) View.inflate(getActivity(), R.layout.custom_layout, null);

        final Bundle argument = getArguments();
        int type = argument.getInt("dialogType");
        // A missing or non-positive type leaves the field as it was, and populateContent runs only
        // when the field is at least 1.
        if (type > 0) {
            dialogType = type;
        }
        if (dialogType >= 1) {
            populateContent();
        }
        // Types 1, 3, 4, 6, 7 and 11 get no outside-touch listener, so only a button inside their
        // content can close them.
        if (dialogType != 3 && dialogType != 6 && dialogType != 7 && dialogType != 4 && dialogType != 1 && dialogType != 11) {
            // Dismiss when the touch falls outside the content view
            rootLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (v instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) v;
                        // Only the first child is tested, which is the content view that
                        // populateContent adds after emptying the root.
                        View view = viewGroup.getChildAt(0);
                        if (view != null) {
                            final int y = (int) event.getY();
                            final int x = (int) event.getX();
                            Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                            if (!rect.contains(x, y)) {
                                dismiss();
                            }
                            rect.setEmpty();
                        }
                    }
                    // Returning false lets the touch go on to the views underneath even when it
                    // has already dismissed the dialog.
                    return false;
                }
            });
        }
        // Set on every type, but whether the back key is swallowed depends on the type, so this
        // listener and the touch listener together decide how a popup can be left.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes the back key for types 1, 3, 4, 5, 6, 7 and 11, so
                    // for these the platform never cancels the dialog; type 5 can still be closed
                    // by a touch outside.
                    return dialogType == 4 || dialogType == 3 || dialogType == 6 || dialogType == 7 || dialogType == 1 || dialogType == 5 || dialogType == 11 ? true : false;
                }
                return false;
            }
        });
        return rootLayout;
    }

    /**
     * Expects onCreateView to have set rootLayout and dialogType; it unpacks the extras, rebuilds
     * the root's single child for the current type, and leaves the root empty when a type's
     * required object is missing or of the wrong class.
     */
    public void populateContent() {
        if (rootLayout == null) {
            Logger.debug("return cause rootView is null.");
            return;
        }
        Bundle bundle = getArguments();
        // The size counts the "dialogType" key as well, so a size of 1 means no extras, 2 means
        // exactly one and 3 or more means a list as well.
        int bundleSize = bundle.size();
        if (Logger.DEBUG) {
            Logger.log("CustomDialog", "Bundle Content bundleSize=" + bundleSize);
        }
        // The first extra object goes to obj, the others to listObj
        Object obj = null;
        List<Object> listObj = null;
        // With no extras obj and listObj both stay null, which types 1, 4, 6, 8, 10 and 11 treat
        // as a reason to return without content.
        if (bundleSize > 1) {
            // Extras after the first are collected in key-set iteration order, not sorted by their
            // index; the shown callers read only the first list entry.
            if (bundleSize > 2) {
                listObj = new ArrayList<Object>();
                Set<String> keys = bundle.keySet();
                Iterator<String> it = keys.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    if (Logger.DEBUG) {
                        Logger.log("CustomDialog",
                                "Bundle Content Key=" + key + ", startsWith = " + key.startsWith("dialogObjKey_") + ", content=" + bundle.get(key));
                    }
                    if (!StringUtils.isEmpty(key)
                            && key.startsWith("dialogObjKey_")) {
                        // Example: keys dialogType, dialogObjKey_0 (a user) and dialogObjKey_1 (a
                        // reason) give obj = the user and listObj = [the reason].
                        if (!key.equals("dialogObjKey_0")) {
                            listObj.add(bundle.get(key));
                        } else {
                            obj = bundle.get(key);
                        }
                    }
                }
            } else {
                // With exactly one extra no list is built, so listObj stays null and callers fall
                // back to an empty string.
                obj = bundle.get("dialogObjKey_0");
            }
        }
        if (Logger.DEBUG) {
            Logger.log("CustomDialog", "Bundle Content obj=" + obj);
            if (listObj != null) {
                Iterator<Object> iterator = listObj.iterator();
                while (iterator.hasNext()) {
                    Object listInnerObj = iterator.next();
                    Logger.log("CustomDialog", "Bundle Content listObj=" + listInnerObj);
                }
            }
        }
        // Clears the previous content so the root only ever holds the view added at the end of
        // this method.
        rootLayout.removeAllViews();

        switch (dialogType) {
            case 1:
                // Type 1 shows two avatars sliding toward each other, a one-shot animation,
                // buttons to start or quit, and an agreement toggle; it needs a User as the first
                // extra.
                contentView = View.inflate(getActivity().getApplicationContext(), R.layout.zz_matching_succeed_layout, null);
                rootLayout.setBackgroundColor(Color.parseColor("#d8000000"));
                // Half the screen width stored in prefs, used as the target for both sliding
                // backgrounds.
                final int halfWidth = AppPrefs.getInstance().getScreenWidth() / 2;
                if (obj instanceof User) {
                    user = (User) obj;
                    final String userId = user.getId();
                    final LottieAnimationView animationView = (LottieAnimationView) contentView.findViewById(R.id.animation_view);
                    // Hides the animation view once it finishes so it no longer covers the content
                    // under it.
                    animationView.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animationView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    Bitmap manBitmap;
                    Bitmap womanBitmap;
                    // When the stored gender is 0 the two default avatars swap, so the view named
                    // man gets the female default and the view named woman gets the male default.
                    if (AppPrefs.getInstance().getGender() == 0) {
                        manBitmap = YYApplication.getInstance().getFemaleDefaultAvatar();
                        womanBitmap = YYApplication.getInstance().getMaleDefaultAvatar();
                    } else {
                        manBitmap = YYApplication.getInstance().getMaleDefaultAvatar();
                        womanBitmap = YYApplication.getInstance().getFemaleDefaultAvatar();
                    }
                    ImageView woman = (ImageView) contentView.findViewById(R.id.id_matching_image_woman);
                    User currentUser = YYApplication.getInstance().getCurrentUser();
                    // The current user's avatar goes in the woman view; with no current user that
                    // view keeps whatever the layout gives it.
                    if (currentUser != null) {
                        woman.setImageBitmap(womanBitmap);
                        Image image = currentUser.getImage();
                        if (image != null) {
                            String url = image.getImageUrl();
                            if (!StringUtils.isEmpty(url)) {
                                YYApplication.getInstance().getImageLoader().loadImage(url, ImageOptions.build(woman), woman.getMeasuredWidth(), woman.getMeasuredHeight(), true);
                            }
                        }
                    }
                    ImageView man = (ImageView) contentView.findViewById(R.id.id_matching_image_man);
                    // The other user's avatar goes in the man view: the gender-based default
                    // first, then the loaded image when the user has a non-empty image URL.
                    Image image = user.getImage();
                    man.setImageBitmap(manBitmap);
                    if (image != null) {
                        String url = image.getImageUrl();
                        if (!StringUtils.isEmpty(url)) {
                            YYApplication.getInstance().getImageLoader().loadImage(url, ImageOptions.build(man), man.getMeasuredWidth(), man.getMeasuredHeight(), true);
                        }
                    }
                    final View bgOne = contentView.findViewById(R.id.id_matching_image_bg_one);
                    // Posted so it runs after layout, when the measured width is known; run
                    // directly here the width would still be 0.
                    bgOne.post(new Runnable() {
                        @Override
                        public void run() {
                            int bgOneWidth = bgOne.getMeasuredWidth();
                            // Example: a 1080 px screen gives halfWidth 540; with a 300 px wide
                            // background and 10 dp equal to 30 px the distance is 540 - 300 + 30 =
                            // 270 px.
                            float distance = (halfWidth - bgOneWidth) + AppUtils.dpToPx(10.0F);
                            // Moves the first background right by the distance over one second,
                            // while the second moves left by the same amount, so the two meet past
                            // the centre.
                            ObjectAnimator oneObjectAnimator = ObjectAnimator.ofFloat(bgOne, "translationX", new float[]{distance});
                            oneObjectAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                    super.onAnimationEnd(animation);
                                }
                            });
                            oneObjectAnimator.setDuration(1000L);
                            oneObjectAnimator.start();
                        }
                    });
                    final View bgTwo = contentView.findViewById(R.id.id_matching_image_bg_two);
                    bgTwo.post(new Runnable() {
                        @Override
                        public void run() {
                            int bgTwoWidth = bgTwo.getMeasuredWidth();
                            float distance = (halfWidth - bgTwoWidth) + AppUtils.dpToPx(10.0F);
                            // Negated distance, so with the numbers above the second background
                            // ends 270 px to the left.
                            ObjectAnimator twoObjectAnimator = ObjectAnimator.ofFloat(bgTwo, "translationX", new float[]{-distance});
                            twoObjectAnimator.setDuration(1000L);
                            twoObjectAnimator.start();
                        }
                    });
                    // Passes the matched user to the next screen and closes the popup without
                    // waiting, using the state-loss variant so the dismiss does not throw if state
                    // was already saved.
                    contentView.findViewById(R.id.id_matching_start).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(YYApplication.getInstance(), ShamLoversActivity.class);
                            intent.putExtra("user", user);
                            startActivity(intent);
                            dismissAllowingStateLoss();
                        }
                    });
                    // Tells the server the user quit and closes at once; the reply still reaches
                    // onSuccess, where it matches no branch and only hides the host's loading
                    // dialog.
                    contentView.findViewById(R.id.id_matching_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QuitTheGameRequest quitTheGameRequest = new QuitTheGameRequest();
                            quitTheGameRequest.setUserId(userId);
                            RequestManager.getInstance().sendRequest(quitTheGameRequest, QuitTheGameResponse.class, CustomDialog.this);
                            dismissAllowingStateLoss();
                        }
                    });

                    TextView textView = (TextView) contentView.findViewById(R.id.id_sham_protocol);
                    // The tag holds the checkbox state, starting at 1; each click sends the
                    // inverted state, stores it, and picks the drawable.
                    textView.setTag(1);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TextView tv = (TextView) view;
                            // Example: on the first click the tag is 1, so state 0 is sent, the
                            // tag becomes 0 and the default drawable is shown; the next click
                            // sends 1, sets the tag to 1 and shows the pressed drawable.
                            int isSelect = (int) view.getTag();
                            AgreementProtocolRequest request = new AgreementProtocolRequest();
                            request.setUserId(userId);
                            request.setState(isSelect == 0 ? 1 : 0);
                            RequestManager.getInstance().sendRequest(request, AgreementProtocolResponse.class, CustomDialog.this);
                            view.setTag(isSelect == 0 ? 1 : 0);
                            tv.setCompoundDrawablesWithIntrinsicBounds(isSelect == 0 ? getResources().getDrawable(R.drawable.sham_result_select_press) : getResources().getDrawable(R.drawable.sham_result_select_default), null, null, null);
                        }
                    });
                    // Opens the agreement page from the URL in the cached config; nothing happens
                    // while the config or the URL is missing.
                    View protocal = contentView.findViewById(R.id.btn_protocal);
                    protocal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GetConfigInfoResponse configInfo = YYApplication.getInstance().getConfigInfo();
                            if (configInfo != null) {
                                String url = configInfo.getOtherCfg().getMatchingSucceedUrl();
                                if (!StringUtils.isEmpty(url)) {
                                    activity.showWebViewActivity(url, "使用协议");
                                }
                            }
                        }
                    });
                    // Vibrates for one second, then plays the match sound when a path is stored
                    // for it.
                    PermissionUtils.vibrate(YYApplication.getInstance(), 1000L);
                    String path = AppPrefs.getInstance().getSoundPath("matchSucceed");
                    // The play call casts the host to XunYuanActivity, so this type must be shown
                    // from that activity whenever the sound path is set.
                    if (!StringUtils.isEmpty(path)) {
                        ((XunYuanActivity) getActivity()).play(path);
                    }
                    // Makes the root fill the dialog with no padding, so the dark backdrop set
                    // above covers the whole window.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    rootLayout.setLayoutParams(layoutParams);
                    rootLayout.setPadding(0, 0, 0, 0);
                } else {
                    // Returns before the content view is added, so a missing or non-User extra
                    // leaves an empty root on screen.
                    return;
                }
                break;
            case 2:
                contentView = View.inflate(getActivity().getApplicationContext(), R.layout.zz_play_back_layout, null);
                // Type 2 lists the entries of the first extra when it is an ArrayList; otherwise
                // the layout is added with an empty list.
                if (obj instanceof ArrayList<?>) {
                    ArrayList playBackBeans = (ArrayList) obj;
                    HotFixRecyclerView hotFixRecyclerView = (HotFixRecyclerView) contentView.findViewById(R.id.id_list_msg);
                    hotFixRecyclerView.setLayoutManager(new LinearLayoutManager(YYApplication.getInstance(), LinearLayoutManager.VERTICAL, false));
                    // The adapter is built from the host cast to MessageContentActivity, so type 2
                    // must be shown from that activity.
                    PlayBackAdapter adapter = new PlayBackAdapter((MessageContentActivity) getActivity());
                    adapter.setData(playBackBeans);
                    hotFixRecyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 3:
                // Type 3 records an analytics event and offers one button that closes the popup
                // and opens XunYuanActivity.
                UmsAgent.onEvent(YYApplication.getInstance(), "zzOppositeOffline");
                contentView = View.inflate(getActivity().getApplicationContext(), R.layout.zz_user_exit_dialog_layout, null);
                contentView.findViewById(R.id.id_yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAllowingStateLoss();
                        Intent intent = new Intent(YYApplication.getInstance(), XunYuanActivity.class);
                        // The intent is started from the application context, which the platform
                        // only allows with the new-task flag.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        YYApplication.getInstance().startActivity(intent);
                    }
                });
                break;
            case 4:
                contentView = View.inflate(getActivity().getApplicationContext(), R.layout.zz_game_over_dialog_layout, null);
                UmsAgent.onEvent(YYApplication.getInstance(), "zzBoyEvaluateDialog");
                if (obj instanceof User) {
                    // Type 4 needs a User first and takes the first list entry, if any, as the
                    // reason sent with the answer; without one the reason is empty.
                    final User user = (User) obj;
                    String text = "";
                    if (listObj != null && listObj.size() > 0) {
                        text = (String) listObj.get(0);
                    }
                    ImageView head = (ImageView) contentView.findViewById(R.id.id_img);
                    head.setImageBitmap(AppPrefs.getInstance().getGender() == 0 ? YYApplication.getInstance().getFemaleDefaultAvatar() : YYApplication.getInstance().getMaleDefaultAvatar());
                    Image image = user.getImage();
                    if (image != null) {
                        String url = image.getImageUrl();
                        if (!StringUtils.isEmpty(url)) {
                            YYApplication.getInstance().getImageLoader().loadImage(url, ImageOptions.forViewWithSize(head, AppUtils.dpToPx(70.0F), AppUtils.dpToPx(70.0F)), head.getMeasuredWidth(), head.getMeasuredHeight(),
                                    true);
                        }
                    }
                    final String reason = text;
                    // Neither answer button dismisses here; the dialog stays until onSuccess
                    // receives the PretendLoversEndResponse, and a failed request leaves it open.
                    contentView.findViewById(R.id.id_no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RequestManager.getInstance().sendRequest(new PretendLoversEndRequest(user.getId(), 0, reason), PretendLoversEndResponse.class, CustomDialog.this);
                        }
                    });
                    // Answer 1 for yes and 0 for no are the only difference between the two
                    // requests.
                    contentView.findViewById(R.id.id_yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RequestManager.getInstance().sendRequest(new PretendLoversEndRequest(user.getId(), 1, reason), PretendLoversEndResponse.class, CustomDialog.this);
                        }
                    });
                } else {
                    return;
                }
                break;
            case 5:
                contentView = View.inflate(getActivity().getApplicationContext(), R.layout.zz_exit_game_dialog_layout, null);
                TextView content = (TextView) contentView.findViewById(R.id.id_hint);
                // Puts into the hint one of two gender words, chosen by whether the stored gender
                // is 0.
                String hint = String.format(YYApplication.getInstance().getString(R.string.str_zz_exit_game_hint_format), AppPrefs.getInstance().getGender() == 0 ? "女" : "男");
                content.setText(hint);
                contentView.findViewById(R.id.id_no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAllowingStateLoss();
                    }
                });
                // Confirming records the abandon event, closes and returns to XunYuanActivity in a
                // new task; the no button only closes.
                contentView.findViewById(R.id.id_yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmsAgent.onEvent(YYApplication.getInstance(), "zzClickAbandon");
                        dismissAllowingStateLoss();
                        Intent intent = new Intent(YYApplication.getInstance(), XunYuanActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        YYApplication.getInstance().startActivity(intent);
                    }
                });
                break;
            case 6:
                // Type 6 needs a User first; its button is the only way out because type 6 ignores
                // both outside touches and the back key.
                contentView = View.inflate(getActivity().getApplicationContext(), R.layout.zz_send_msg_anim_dialog_layout, null);
                if (obj instanceof User) {
                    final User user = (User) obj;
                    contentView.findViewById(R.id.id_yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissAllowingStateLoss();
                            // Posts the close event before opening the chat, so subscribers can
                            // finish the current screen while the chat with the user starts.
                            EventBus.getDefault().post(new CloseShamLoversEvent());
                            Intent intent = new Intent(YYApplication.getInstance(), MessageContentActivity.class);
                            intent.putExtra("user", user);
                            startActivity(intent);

                        }
                    });
                } else {
                    return;
                }
                break;
            case 7: {
                contentView = View.inflate(getActivity().getApplicationContext(), R.layout.zz_user_not_online_dialog_layout, null);
                // Type 7 casts the first extra to a String user id, and takes the first list
                // entry, if any, as the message.
                final String userId = (String) obj;
                String messageText = "";
                if (listObj != null && listObj.size() > 0) {
                    messageText = (String) listObj.get(0);
                }
                final String message = messageText;
                contentView.findViewById(R.id.id_yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAllowingStateLoss();
                        // Stores the message for that user before leaving for XunYuanActivity, so
                        // it is kept after this popup and its host are gone.
                        MessageStore.getInstance().addMessage(userId, message, null);
                        Intent intent = new Intent(YYApplication.getInstance(), XunYuanActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        YYApplication.getInstance().startActivity(intent);
                    }
                });
                break;
            }
            case 8:
                contentView = View.inflate(getActivity().getApplicationContext(), R.layout.zz_send_gift_dialog_layout, null);
                // Type 8 needs an Integer count of remaining gifts, shown inside the format string
                // with the number highlighted.
                if (obj instanceof Integer) {
                    final int remainderGift = (int) obj;
                    String remainderFormat = YYApplication.getInstance().getString(R.string.str_remainder_gift_format);
                    TextView tv = (TextView) contentView.findViewById(R.id.tv_remainder);
                    remainderFormat = String.format(remainderFormat, String.valueOf(remainderGift));
                    // The highlight matches the count's text inside the formatted string, and -1
                    // appears to leave the text size unchanged.
                    tv.setText(StringUtils.highlightText(remainderFormat, null, String.valueOf(remainderGift), -1.0F, Color.parseColor("#ff5c8e")));
                    contentView.findViewById(R.id.id_tv_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing and sending post the same SendGiftEvent(true), so both
                            // buttons act the same for subscribers.
                            EventBus.getDefault().post(new SendGiftEvent(true));
                            dismissAllowingStateLoss();
                        }
                    });
                    contentView.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new SendGiftEvent(true));
                            dismissAllowingStateLoss();
                        }
                    });
                } else {
                    return;
                }
                break;
            case 10:
                contentView = View.inflate(getActivity().getApplicationContext(), R.layout.zz_send_text_gift_dialog_layout, null);
                // Type 10 is the text version of type 8: it adds an input field and attaches the
                // typed text, with type 1, to the event.
                if (obj instanceof Integer) {
                    final int remainderGift = (int) obj;
                    String remainderFormat = YYApplication.getInstance().getString(R.string.str_remainder_gift_format);
                    TextView tv = (TextView) contentView.findViewById(R.id.tv_remainder);
                    final EditText editText = (EditText) contentView.findViewById(R.id.tv_text);
                    remainderFormat = String.format(remainderFormat, String.valueOf(remainderGift));
                    tv.setText(StringUtils.highlightText(remainderFormat, null, String.valueOf(remainderGift), -1.0F, Color.parseColor("#ff5c8e")));
                    // Skipping posts SendGiftEvent(false) and carries the text even when it is
                    // empty.
                    contentView.findViewById(R.id.btn_no_send).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String content = editText.getText().toString();
                            SendGiftEvent event = new SendGiftEvent(false);
                            event.setContent(content);
                            event.setType(1);
                            EventBus.getDefault().post(event);
                            dismissAllowingStateLoss();
                        }
                    });
                    contentView.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String content = editText.getText().toString();
                            // Sending requires non-empty text; with empty text it shows a toast
                            // and the popup stays open.
                            if (!StringUtils.isEmpty(content)) {
                                SendGiftEvent event = new SendGiftEvent(true);
                                event.setContent(content);
                                event.setType(1);
                                EventBus.getDefault().post(event);
                                dismissAllowingStateLoss();
                            } else {
                                AppUtils.showToast("请输入内容 再送玫瑰呦");
                            }

                        }
                    });
                } else {
                    return;
                }
                break;
            case 9:
                contentView = View.inflate(getActivity().getApplicationContext(), R.layout.zz_examine_integral_dialog_layout, null);
                contentView.findViewById(R.id.id_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAllowingStateLoss();
                    }
                });
                contentView.findViewById(R.id.id_rose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both buttons open VideoPalActivity and differ only in the type extra, 0
                        // for the rose button and 1 for the charm button, then close.
                        Intent intent = new Intent(YYApplication.getInstance(), VideoPalActivity.class);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                        dismissAllowingStateLoss();
                    }
                });
                contentView.findViewById(R.id.id_charm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(YYApplication.getInstance(), VideoPalActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        dismissAllowingStateLoss();
                    }
                });
                break;
            case 11:
                // Type 11 repeats type 1's avatars, dark backdrop, agreement toggle, vibration and
                // sound without the sliding animations, adds a pulsing white loading indicator,
                // and its start button asks the server for a video session instead of opening a
                // screen.
                contentView = View.inflate(getActivity().getApplicationContext(), R.layout.zz_hint_voice_dialog_layout, null);
                rootLayout.setBackgroundColor(Color.parseColor("#d8000000"));
                if (obj instanceof User) {
                    user = (User) obj;
                    final String userId = user.getId();
                    Bitmap manBitmap;
                    Bitmap womanBitmap;
                    // Same gender-based swap of default avatars as type 1.
                    if (AppPrefs.getInstance().getGender() == 0) {
                        manBitmap = YYApplication.getInstance().getFemaleDefaultAvatar();
                        womanBitmap = YYApplication.getInstance().getMaleDefaultAvatar();
                    } else {
                        manBitmap = YYApplication.getInstance().getMaleDefaultAvatar();
                        womanBitmap = YYApplication.getInstance().getFemaleDefaultAvatar();
                    }
                    ImageView woman = (ImageView) contentView.findViewById(R.id.id_matching_image_woman);
                    User currentUser = YYApplication.getInstance().getCurrentUser();
                    if (currentUser != null) {
                        woman.setImageBitmap(womanBitmap);
                        Image image = currentUser.getImage();
                        if (image != null) {
                            String url = image.getImageUrl();
                            if (!StringUtils.isEmpty(url)) {
                                YYApplication.getInstance().getImageLoader().loadImage(url, ImageOptions.build(woman), woman.getMeasuredWidth(), woman.getMeasuredHeight(), true);
                            }
                        }
                    }
                    ImageView man = (ImageView) contentView.findViewById(R.id.id_matching_image_man);
                    Image image = user.getImage();
                    man.setImageBitmap(manBitmap);
                    if (image != null) {
                        String url = image.getImageUrl();
                        if (!StringUtils.isEmpty(url)) {
                            YYApplication.getInstance().getImageLoader().loadImage(url, ImageOptions.build(man), man.getMeasuredWidth(), man.getMeasuredHeight(), true);
                        }
                    }
                    // The indicator is shown straight away and runs for as long as the popup is
                    // up.
                    AVLoadingIndicatorView avi = (AVLoadingIndicatorView) contentView.findViewById(R.id.id_loading);
                    avi.setIndicator("BallPulseIndicator");
                    avi.setIndicatorColor(Color.WHITE);
                    avi.show();
                    // Sends video type 15 for the matched user; the result is handled in the
                    // sponsorVideo branch of onSuccess.
                    contentView.findViewById(R.id.id_matching_start).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog stays until onSuccess has handled the reply, which reads
                            // the user field set above and hands this dialog to the pay steps.
                            requestSponsorVideo(user.getId(), 15);
                        }
                    });
                    // Closes without telling the server, unlike type 1's close button.
                    contentView.findViewById(R.id.id_matching_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissAllowingStateLoss();
                        }
                    });

                    TextView textView = (TextView) contentView.findViewById(R.id.id_sham_protocol);
                    // Same tag toggle as type 1: the tag starts at 1 and each click flips it and
                    // sends the new state.
                    textView.setTag(1);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TextView tv = (TextView) view;
                            int isSelect = (int) view.getTag();
                            AgreementProtocolRequest request = new AgreementProtocolRequest();
                            request.setUserId(userId);
                            request.setState(isSelect == 0 ? 1 : 0);
                            RequestManager.getInstance().sendRequest(request, AgreementProtocolResponse.class, CustomDialog.this);
                            view.setTag(isSelect == 0 ? 1 : 0);
                            tv.setCompoundDrawablesWithIntrinsicBounds(isSelect == 0 ? getResources().getDrawable(R.drawable.sham_result_select_press) : getResources().getDrawable(R.drawable.sham_result_select_default), null, null, null);
                        }
                    });
                    // Like type 1, the sound call needs the host to be XunYuanActivity whenever a
                    // path is stored.
                    PermissionUtils.vibrate(YYApplication.getInstance(), 1000L);
                    String path = AppPrefs.getInstance().getSoundPath("matchSucceed");
                    if (!StringUtils.isEmpty(path)) {
                        ((XunYuanActivity) getActivity()).play(path);
                    }
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    rootLayout.setLayoutParams(layoutParams);
                    rootLayout.setPadding(0, 0, 0, 0);
                } else {
                    return;
                }
                break;
            default:
                break;
        }
        // Types 3, 5, 7 and 9 and the fallback branches set contentView unconditionally, while
        // types whose extra is wrong have already returned, so only complete content reaches here.
        if (contentView != null) {
            rootLayout.addView(contentView);
            rootLayout.requestLayout();
            rootLayout.invalidate();
        }
    }

    /**
     * Shows under the tag "dialog" only when not already added, a quick guard in front of the
     * checks in show.
     */
    public void showIfNotAdded(FragmentManager manager) {
        if (!isAdded()) {
            show(manager, "dialog");
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            try {
                // A dialog already added, on its way out or visible is not shown again, so
                // repeated calls do nothing.
                if (isAdded() || isRemoving() || isVisible()) {
                    return;
                }
                showing = true;
                super.show(manager, tag);
            } catch (IllegalStateException e) {
                // The normal show failed, for example after the host saved its state; after the
                // same checks it commits an add transaction that allows state loss.
                e.printStackTrace();
                if (isAdded() || isRemoving() || isVisible()) {
                    return;
                }
                showing = true;
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // Any other failure is printed and dropped, so callers never see an exception from
            // show.
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cleared before the platform handles the cancel, which happens only for types whose back
        // key is not consumed.
        showing = false;
        super.onCancel(dialog);
    }

    @Override
    public void dismiss() {
        // Only this plain dismiss clears the flag here; dismissAllowingStateLoss does not pass
        // through this override.
        showing = false;
        super.dismiss();
    }

    @Override
    public void onDestroy() {
        showing = false;
        super.onDestroy();
        // Resets the type so a reused fragment object does not keep the old type; onCreateView
        // only overwrites it with a positive value.
        if (dialogType != 0) {
            dialogType = 0;
        }
    }

    private void requestSponsorVideo(String otherId, int videoType) {
        // The install flag is inverted: 0 when the named package is installed and 1 when it is
        // not.
        int isInstall = AppUtils.isAppInstalled(YYApplication.getInstance(), "com.huizheng.lasq.video") ? 0 : 1;
        // Sends the other user's id, the own user id from prefs, a fixed 0, the video type and the
        // install flag; the reply comes to onSuccess under the sponsorVideo path.
        SponsorVideoRequest request = new SponsorVideoRequest(otherId, AppPrefs.getInstance().getUserId(), 0, videoType, isInstall);
        RequestManager.getInstance().sendRequest(request, SponsorVideoResponse.class, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clear the child fragment manager through reflection
        try {
            // Reads the support Fragment's private child manager field and sets it to null on this
            // fragment; a missing field or an access failure is printed and ignored.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Emptying the shared root and setting it to null means a later populateContent on this
        // object returns at once.
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout = null;
        }
        if (contentView != null) {
            contentView = null;
        }
        if (rootLayout != null) {
            rootLayout = null;
        }
        // Clearing the singleton here, and not in dismiss, means a new dialog can only be created
        // once this view is torn down.
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public void onResponeStart(String path) {


    }

    @Override
    public void onLoading(String path, long count, long current) {

    }

    /**
     * Handles each reply by its response class or request path; only the three branches act, and
     * every reply, matched or not, ends with hiding the host's loading dialog.
     */
    @Override
    public void onSuccess(String path, Object response) {
        // The answer from type 4: the popup is dismissed whatever the result, and a follow-up
        // dialog opens only on success and only while a host is attached.
        if (response instanceof PretendLoversEndResponse) {
            PretendLoversEndResponse pretendLoversEndResponse = (PretendLoversEndResponse) response;
            if (pretendLoversEndResponse.getIsSucceed() == 1) {
                if (getActivity() != null) {
                    // A suitable result opens the follow-up dialog with type 2, otherwise with
                    // type 1.
                    if (pretendLoversEndResponse.getSuitable() == 1) {
                        CustomDialog2.newInstance(2).showDialog(getActivity().getSupportFragmentManager());
                    } else {
                        CustomDialog2.newInstance(1).showDialog(getActivity().getSupportFragmentManager());
                    }
                }
            } else {
                // On failure the server's message is shown as a toast.
                AppUtils.showToast(pretendLoversEndResponse.getMsg());
            }
            dismiss();
        } else if ("/onlineDating/sponsorVideo".equals(path)) {
            // The state is stored under "videoState" before anything else, so a later reader sees
            // it whichever branch runs.
            if (response instanceof SponsorVideoResponse) {
                SponsorVideoResponse vr = (SponsorVideoResponse) response;
                int type = vr.getState();
                ConfigManager.getInstance().putInt("videoState", type);
                // State 1 starts a payment with this dialog as its listener and code 7; the
                // payment's pay-type reply comes back here under the getUserPayType path.
                if (type == 1) {
                    String url = vr.getUrl();
                    PayManager.getInstance().startPay(AppPrefs.getInstance().getUserId(), YYApplication.getInstance().getPayInfo(), this, url, 7);
                } else if (type == 0 || type == 5 || type == 6) {
                    // States 0, 5 and 6 store the video id; the state URL is stored only for state
                    // 5, and an empty string for 0 and 6.
                    int videoId = vr.getVideoId();
                    ConfigManager.getInstance().putInt("videoId", videoId);
                    String url = vr.getUrl();
                    ConfigManager.getInstance().putString("videoStateUrl", type == 5 ? url : "");
                    int canWatche = vr.getUsableTime();
                    int isPwd = vr.getNoPwdState();
                    String zhifuWay = vr.getContinueBuyUrl();
                    // State 6 opens the pay dialog with pay type 0, while states 0 and 5 open the
                    // timed pay dialog; both need the user field that types 1 and 11 set.
                    if (type == 6) {
                        showPayDialog(0, canWatche, isPwd, zhifuWay);
                    } else {
                        // Passes false for both the gold flag and the free flag, so the timed
                        // dialog gets 0 as its free value.
                        showPayDialogWithTime(false, canWatche, false, isPwd, zhifuWay);
                    }
                } else if (type == 2) {
                    // States 2 and 3 only show the server message for 3000 ms, and then the dialog
                    // is dismissed like any state other than 1.
                    AppUtils.showToast(vr.getMsg(), 3000);
                } else if (type == 3) {
                    AppUtils.showToast(vr.getMsg(), 3000);
                }
                // State 1 keeps the dialog for the pay-type reply.
                if (type != 1) {
                    dismissAllowingStateLoss();
                }
            }
        } else if ("/msg/getUserPayType".equals(path)) {
            // The pay-type reply is passed to the payment manager, and the dialog is closed
            // whether or not the response had the expected class.
            if (response instanceof GetPayTypeResponse) {
                PayManager.getInstance().handleResponse(this, path, response);
            }
            dismissAllowingStateLoss();
        }
        // Runs for every reply, including those from the quit and agreement requests, which no
        // branch above handles.
        if (getActivity() instanceof YYBaseActivity) {
            YYBaseActivity activity = (YYBaseActivity) getActivity();
            activity.dismissLoadingDialog();
        }
    }

    /**
     * Opens the app-wide video pay dialog for the matched user with the icon URL when there is
     * one; when no user was set nothing is shown.
     */
    private void showPayDialog(int payType, int time, int isPwd, String url) {
        if (user != null) {
            Image image = user.getImage();
            String iconUrl = "";
            if (image != null) {
                iconUrl = image.getImageUrl();
            }
            // Uses this fragment's own manager, which is still usable because onSuccess calls this
            // before dismissing.
            YYApplication.getInstance().showVideoPayDialog(AppPrefs.getInstance().getUserId(), user.getId(), user.getNickName(), iconUrl, AppPrefs.getInstance().getGender(), time, payType, isPwd, url, getFragmentManager());
        }
    }

    /**
     * Converts the free flag to 1 or 0 and sends a fixed 0 before the pass state to the timed pay
     * dialog.
     */
    private void showPayDialogWithTime(boolean payCancelGold, int payCancelTime, boolean isFree, int passState, String url) {
        if (user != null) {
            Image image = user.getImage();
            String iconUrl = "";
            if (image != null) {
                iconUrl = image.getImageUrl();
            }
            YYApplication.getInstance().showVideoTimePayDialog(AppPrefs.getInstance().getUserId(), user.getId(), user.getNickName(), iconUrl, AppPrefs.getInstance().getGender(), payCancelTime, payCancelGold, isFree ? 1 : 0, 0, passState, url, getFragmentManager());
        }
    }

    @Override
    public void onFailure(String path, Throwable error, int errorNo,
                          String strMsg) {
        // Every failed request shows its message and hides the loading dialog, and the popup stays
        // open, so type 4 can be answered again.
        AppUtils.showToast(strMsg);
        if (getActivity() instanceof YYBaseActivity) {
            YYBaseActivity activity = (YYBaseActivity) getActivity();
            activity.dismissLoadingDialog();
        }
    }
}
