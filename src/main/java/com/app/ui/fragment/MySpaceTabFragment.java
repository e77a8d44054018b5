/*
 * Builds the signed-in user's own profile screen: a header with avatar, blurred background and
 * action links, a body with a level row and settings entries, and a horizontal strip of uploaded
 * photos. onViewCreated first fills the views from the application's cached current user, then
 * requests fresh profile data. The network callbacks onResponeStart, onSuccess and onFailure show
 * and dismiss a loading dialog, and on success replace user and redraw the header, body and strip.
 * Photos picked in the host activity's dialogs are uploaded as file streams; isUploadHead, set
 * when the request goes out, decides in onSuccess whether the returned image also becomes the
 * avatar. EventBus handlers, registered in onCreate and released in onDestroy, redraw or refetch
 * when profile data changes elsewhere.
 */
package com.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.app.R;
import com.app.YYApplication;
import com.app.cache.ImagePool;
import com.app.event.ChangeInfoEvent;
import com.app.event.NearbyMenuClose;
import com.app.model.Image;
import com.app.model.User;
import com.app.model.request.UploadImgRequest;
import com.app.model.response.MyInfoResponse;
import com.app.model.response.UploadImgResponse;
import com.app.net.RequestManager;
import com.app.ui.YYBaseActivity;
import com.app.ui.activity.CompleteInfoActivity;
import com.app.ui.activity.ImagePreviewActivity;
import com.app.ui.activity.IntegrityAuthActivity;
import com.app.ui.activity.MemberCenterActivity;
import com.app.ui.activity.SettingActivity;
import com.app.ui.activity.TranscribeVoiceActivity;
import com.app.ui.adapter.MyspaceImageListAdapter;
import com.app.ui.adapter.viewholder.listener.ItemListener;
import com.app.util.AppUtils;
import de.greenrobot.event.EventBus;
import com.app.util.prefs.AppPrefs;
import com.app.widget.ScrollViewExtend;
import com.app.widget.dialog.CustomDialog;
import com.birdslove.android.jni.ImageBlur;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.MyFragment;
import com.yy.util.Logger;
import com.yy.util.file.FileNameUtils;
import com.yy.util.net.ChangeInfoListener;
import com.yy.util.image.BitmapUtils;
import com.yy.util.image.ImageOptions;
import com.yy.util.text.StringUtils;
import com.yy.widget.InsertPictureDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One listener object serves three roles: clicks on every tappable header and body view, scroll
 * changes of the extended scroll view (left empty), and ChangeInfoListener results for both the
 * profile fetch and image uploads, which are told apart by their interface path.
 */
public class MySpaceTabFragment extends MyFragment implements View.OnClickListener,ScrollViewExtend.OnScrollListener,ChangeInfoListener
{

    /**
     * Request code for the full-size photo viewer opened by showBigImagePreview.
     */
    private static final int REQUESTCODE_IMAGE_PREVIEW = 300;

    private LinearLayout topDynamicMenu;
    private LinearLayout mBodyLayout;
    private RelativeLayout  mHeaderLayout1;  
    private ScrollViewExtend scrollView;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter<?> adapter;
    private RelativeLayout noImageGuideLayout;
    /**
     * Ring overlay for a pending avatar: shown alone at first, then layered above the round photo
     * in a LayerDrawable once that photo is available. Loaded in onAttach.
     */
    private Drawable checkImgCircle=null;
    private ImagePool pool;
    /**
     * Photo strip item size, read from dimension resources in onAttach and forwarded to the viewer
     * as imageWidth and imageHeight; both stay 0 until the fragment is attached.
     */
    private int defaultWidth=0;
    private int defaultHeight=0;
    
    /**
     * Profile being shown. It starts as the application's current user and is replaced by the
     * fetched copy in onSuccess, so it can differ from getCurrentUser() until the two are synced
     * again.
     */
    private User user;
    /**
     * Host activity, used for dialogs, the top menu and finishing the screen.
     */
    private YYBaseActivity mContext;
    /**
     * Read when an upload succeeds: true makes the returned image the avatar as well as the newest
     * photo in the list.
     */
    private boolean isUploadHead;
    /**
     * Kept across view re-creation, so onCreateView returns the same inflated layout each time.
     */
    private View rootView;
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // This cast throws ClassCastException if the host is not a YYBaseActivity, so the fragment
        // can only live in such an activity.
        mContext = (YYBaseActivity) activity;
        pool = ImagePool.getInstance(mContext);
        checkImgCircle = mContext.getResources().getDrawable(R.drawable.check_head_big_g);
        defaultWidth=(int)mContext.getResources().getDimension(R.dimen.member_space_list_image_item_width);
        defaultHeight=(int)mContext.getResources().getDimension(R.dimen.member_space_list_image_item_height);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registers the two onEventMainThread handlers; paired with unregister in onDestroy, so
        // events arrive for the whole fragment life, including times when its view has been
        // destroyed.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated once: the fields below and initView keep to the first layout.
        if (rootView == null)
        {
            rootView=View.inflate(mContext, R.layout.my_space_new_layout, null);
        }
        if (recyclerView == null)
        {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        }
        // Looked up on every call, unlike the recycler, but it comes from the same kept layout so
        // the result is the same view.
        noImageGuideLayout = (RelativeLayout) rootView.findViewById(R.id.no_image_hint);
        // Installed only once, since the manager stays with the kept view. Horizontal orientation
        // lays the photos out in one sideways row, and setHasFixedSize tells the RecyclerView that
        // adapter changes never alter its own size.
        if (recyclerView.getLayoutManager() == null)
        {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext.getApplicationContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);
        }
        
        // A reused rootView can still be attached to the container of an earlier view; it has to
        // be detached first, because adding a View that already has a parent throws
        // IllegalStateException.
        final ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
        {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Drawing from the locally cached user first keeps the screen filled while getMyInfo is in
        // flight; the response later replaces user and redraws everything.
        user = YYApplication.getInstance().getCurrentUser();
        ((ImageView)rootView.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (mContext!=null)
                {
                    mContext.finish();
                }
            }
        });
        // initView has to come before setChangeTab, which works on topDynamicMenu and scrollView
        // found there.
        initView();
        RequestManager.getInstance().getMyInfo(MyInfoResponse.class, this);
        setChangeTab();
    }
    
    /**
     * Called on the main thread by EventBus; asks the host activity to close its head menu when
     * the event says so.
     */
    public void onEventMainThread(final NearbyMenuClose event)
    {
        if (event != null && event.isClose())
        {
            mContext.closeHeadMenuHome();
        }
    }

    @Override
    protected void onVisible(boolean isVisibleToUser)
    {}

    /**
     * Binds views only once: a non-null mBodyLayout marks the layout as already bound, so a later
     * call after view re-creation does nothing. Data refreshes redraw through initHeaderLayout1
     * and initBodyLayoutView directly instead of through here.
     */
    private void initView()
    {
        if (rootView != null && mBodyLayout == null)
        {
            scrollView=(ScrollViewExtend) rootView.findViewById(R.id.scrollView);
            topDynamicMenu = (LinearLayout) rootView.findViewById(R.id.top_dynamic_menu_view);
            mHeaderLayout1 = (RelativeLayout) rootView.findViewById(R.id.my_space_header_layout_1);
            initHeaderLayout1();
            mBodyLayout = (LinearLayout) rootView.findViewById(R.id.my_space_body_layout);
            initBodyLayoutView();
        }

    }

    /**
     * Binds header links to this fragment's onClick and fills name and avatar. It does nothing
     * while user is null, and it runs again on each data refresh, which simply sets the same
     * listeners again.
     */
    private void initHeaderLayout1()
    {
        if (mHeaderLayout1 != null && user!=null)
        {
            setHeaderImage();
            ImageView iconsPhoto=(ImageView) mHeaderLayout1.findViewById(R.id.icons_photo);
            iconsPhoto.setOnClickListener(this);
            TextView myScoreCenter = (TextView) mHeaderLayout1.findViewById(R.id.my_score_center);
            myScoreCenter.setOnClickListener(this);
            TextView leftMemberCenter = (TextView) mHeaderLayout1.findViewById(R.id.left_member_center);
            leftMemberCenter.setOnClickListener(this);
            
            View newThingLine =  mHeaderLayout1.findViewById(R.id.new_thing_line);
            // Three outcomes: member center enabled with score center disabled shows the member
            // link and divider; score center enabled shows the score link and divider; otherwise
            // the member link and divider are hidden and the score link is left as it was.
            if(YYApplication.getInstance().isMemberCenterEnabled() && AppUtils.isScoreCenterDisabled()){
            	leftMemberCenter.setVisibility(View.VISIBLE);
            	newThingLine.setVisibility(View.VISIBLE);
            	myScoreCenter.setVisibility(View.GONE);
            }else{
            	leftMemberCenter.setVisibility(View.GONE);
            	if(!AppUtils.isScoreCenterDisabled()){
	            	newThingLine.setVisibility(View.VISIBLE);
	            	myScoreCenter.setVisibility(View.VISIBLE);
            	}else{
	            	newThingLine.setVisibility(View.GONE);
            	}
            }
            TextView rightMemberInfo=(TextView) mHeaderLayout1.findViewById(R.id.right_member_info);
            rightMemberInfo.setVisibility(View.VISIBLE);
            rightMemberInfo.setOnClickListener(this);
            
            TextView nickName=(TextView) mHeaderLayout1.findViewById(R.id.nick_name);
            // While getNameState() holds a name, that pending name is shown with a status suffix;
            // when it is empty, the current nickname is shown.
            nickName.setText(StringUtils.isEmpty(user.getNameState())?user.getNickName():user.getNameState() + "(审核中)");
            
            TextView uplaodHead=(TextView) mHeaderLayout1.findViewById(R.id.uplaod_pic);
            uplaodHead.setOnClickListener(this);
            
            TextView myvoice=(TextView) mHeaderLayout1.findViewById(R.id.self_introduction);
            myvoice.setOnClickListener(this);
        }
    }
    
    //设置头像
    private void setHeaderImage(){
    	// Shows the gender default at once (gender 0 picks the male avatar), then replaces it
    	// asynchronously. The chosen URL, thumbnail first and full image when the thumbnail is
    	// empty, is stored as the view's tag; getBitmap compares each response against this tag,
    	// so a late result for an older URL is dropped.
    	ImageView headerView=(ImageView) mHeaderLayout1.findViewById(R.id.header_view);
    	Bitmap defaultBitmap;
        if(AppPrefs.getInstance().getGender()==0){
        	defaultBitmap=YYApplication.getInstance().getMaleDefaultAvatar();
        }else{
        	defaultBitmap=YYApplication.getInstance().getFemaleDefaultAvatar();
        }
    	headerView.setImageBitmap(defaultBitmap);
    	headerView.setOnClickListener(this);
        Image headImg = user.getImage();
        String headPortrait = null;
        if(headImg != null){
        	headPortrait = headImg.getThumbnailUrl();
        }
        if(StringUtils.isEmpty(headPortrait) && headImg != null){
        	headPortrait = headImg.getImageUrl();
        }
        headerView.setTag(headPortrait);
        // Pending branch: the ring shows at once. A placeholder URL containing headcheck.jpg or
        // checking.jpg is swapped for the locally saved path of the picture just uploaded, so the
        // user sees their own photo. An http URL is fetched with one retry; anything else is
        // decoded as a local file and drawn round beneath the ring.
        if (headImg != null && headImg.getIsMain() == 10)
        { //头像未审核
            headerView.setImageDrawable(checkImgCircle);
            if(headPortrait!=null&&(headPortrait.contains("headcheck.jpg")||headPortrait.contains("checking.jpg"))){
            	headPortrait=AppPrefs.getInstance().getLocalHeadImagePath();
            }
            if(headPortrait.startsWith("http://")){
                getBitmap(headerView,headPortrait,headerView.getWidth(),headerView.getHeight(),true,true);
            }else{
	            Bitmap headerBitmap = BitmapUtils.decodeFile(headPortrait, headerView.getWidth(), headerView.getHeight());
	            if (headerBitmap != null)
	            {
	                Bitmap targetBitmap = BitmapUtils.toRoundBitmap(headerBitmap);
	                // The decoded source is recycled once the round copy exists, freeing its
	                // memory; only the round copy is drawn.
	                if (headerBitmap != null && !headerBitmap.isRecycled())
	                {
	                    headerBitmap.recycle();
	                }
	                Drawable[] arrayDrawable = { new BitmapDrawable(targetBitmap), checkImgCircle };
	                LayerDrawable layerDrawable = new LayerDrawable(arrayDrawable);
	                headerView.setImageDrawable(layerDrawable);
	            }
            }
        }
        else
        {
            // A non-pending avatar goes through the app's own image loader, with options built
            // from the view and the default bitmap.
            ImageOptions roundOption = ImageOptions.build(headerView, defaultBitmap, defaultBitmap);
            YYApplication.getInstance().getImageLoader().loadImage(headPortrait, roundOption, headerView.getWidth(), headerView.getHeight(), true);
        }
       // 设置背景
        final ImageView headerImagebg = (ImageView) mHeaderLayout1.findViewById(R.id.header_image_bg);
        final ImageView headerImageTransparentBg = (ImageView) mHeaderLayout1.findViewById(R.id.header_image_transparent_bg);
        // The background resets to the static default with the overlay hidden; both change only
        // when the avatar image actually loads below.
        headerImageTransparentBg.setVisibility(View.GONE);
        headerImagebg.setImageResource(R.drawable.my_space_title_default_bg);
        // Read before layout these can be 0; Volley's ImageLoader treats a 0 limit as no scaling
        // in that dimension.
        int width = headerImagebg.getWidth();
        int height = headerImagebg.getHeight();
        if(AppUtils.isValidImageUrl(headPortrait)){
        	YYApplication.getInstance().getImageLoader().get(headPortrait, new ImageLoader.ImageListener()
        	{
        	    @Override
        	    public void onErrorResponse(VolleyError error)
        	    {}

        	    @Override
        	    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
        	    {
        	        if (response != null)
        	        {
        	            // The overlay is made visible, and the bitmap is then passed to the blur
        	            // call; the call's return value is not used, and the same bitmap object is
        	            // set as the background.
        	            Bitmap blurBitmap = response.getBitmap();
        	            if (blurBitmap != null)
        	            {
        	                headerImageTransparentBg.setVisibility(View.VISIBLE);
        	                ImageBlur.blurBitMap(blurBitmap, 15);
        	                headerImagebg.setImageBitmap(blurBitmap);
        	            }
        	        }
        	    }
        	}, width, height);
        }
    }
    
    /**
     * Lights the first getLevel() icons in integrityLayout, which must hold at least that many
     * ImageView children. Example: level 3 sets children 0, 1 and 2 to the focus icon.
     */
    private void initBodyLayoutView()
    {
        if (mBodyLayout != null&&user!=null)
        {
            mBodyLayout.findViewById(R.id.body_item_2).setOnClickListener(this);
            LinearLayout integrityLayout = (LinearLayout) mBodyLayout.findViewById(R.id.integrity_layout);
            if (user.getLevel() > 0)
            {
                for (int i = 0; i < user.getLevel(); i++)
                {
                    ((ImageView) integrityLayout.getChildAt(i)).setImageResource(R.drawable.grade_ico_focus);
                }
            }
            mBodyLayout.findViewById(R.id.body_item_6).setOnClickListener(this);
        }
    }

    /**
     * Rebuilds the stats line and photo strip from user. The strip is hidden first and shown again
     * only when photos exist. The stats line highlights the like count, for example 12 formatted
     * into str_likes_count_format with "12" colored, and for gender 1 appends the charm value
     * after a full-width comma.
     */
    private void setListImage()
    {
        recyclerView.setVisibility(View.GONE);
        if (user != null)
        {
            List<Image> listImage = user.getListImage();
            TextView noImgGuideText = (TextView) noImageGuideLayout.findViewById(R.id.no_img_guide_text);
            
            SpannableStringBuilder sb = new SpannableStringBuilder();
            TextView tvLikeCount = (TextView) noImageGuideLayout.findViewById(R.id.tv_like_count);
            String likesCountValue = String.valueOf(user.getLikesCount());
            int UserLikesCountColor = Color.parseColor("#ff5c82");
            CharSequence likesCountMsg = StringUtils.highlightText(String.format(YYApplication.getInstance().getString(R.string.str_likes_count_format), likesCountValue), null, likesCountValue, -1, UserLikesCountColor);
            sb.append(likesCountMsg);
            
            if(AppPrefs.getInstance().getGender()==1){
                // 魅力值
                String charmValue = String.valueOf(user.getCharmValue());
                CharSequence charmValueMsg = StringUtils.highlightText(String.format(YYApplication.getInstance().getString(R.string.str_charm_value_format), charmValue), null, charmValue, -1, UserLikesCountColor);
                sb.append("，").append(charmValueMsg);
            }
            tvLikeCount.setText(sb);
            
            if (listImage != null && listImage.size() != 0)
            {
                recyclerView.setVisibility(View.VISIBLE);
                noImgGuideText.setVisibility(View.GONE);
                // The adapter is created once and then refilled: clearData and addListImage
                // replace its items, notifyDataSetChanged redraws, and the strip jumps back to the
                // first photo, where uploads are inserted.
                if(adapter==null){
	                adapter=new MyspaceImageListAdapter(listImage, mContext.getApplicationContext());
	                ((MyspaceImageListAdapter)adapter).setOnItemListener(new ItemListener()
	                {
	                    public void onItemClick(View item, int position)
	                    {
	                        // The adapter position is passed on as the index into
	                        // user.getListImage() for the viewer.
	                        showBigImagePreview(position);
	                    }
	                });
	                recyclerView.setAdapter(adapter);
                }else{
	                ((MyspaceImageListAdapter)adapter).clearData();
	                ((MyspaceImageListAdapter)adapter).addListImage(listImage);
	                ((MyspaceImageListAdapter)adapter).notifyDataSetChanged();
	                recyclerView.scrollToPosition(0);
                }
            }
            else
            {
                // No photos: the guide text replaces the strip, while the stats line above stays
                // filled.
                noImgGuideText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hands the top menu to the host activity for its head-menu handling and scrolls to the top;
     * each step is skipped if initView has not found its view.
     */
    private void setChangeTab()
    {
        if (topDynamicMenu != null)
        {
            mContext.setHeadMenuLinear(topDynamicMenu);
            mContext.initTopMenuHeight(topDynamicMenu);
        }
        if (scrollView!=null)
        {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    public void onClick(View v)
    {
        final int id = v.getId();
        if (id == R.id.header_view||id == R.id.icons_photo)
        {// 直接上传头像
        	
        	// Avatar and camera icon: the crop dialog returns a local path whose file is streamed
        	// as an upload of kind 1. isUploadHead is set only after sendRequest, so a missing
        	// file throws in FileInputStream, is caught, sends nothing and leaves the flag
        	// unchanged.
        	mContext.showInsertCropHeadImageDialog(new InsertPictureDialog.OnAddImageFinishListener()
            {
                @Override
                public void onAddImageFinish(String imagePath, Bitmap bitmap)
                {
                	UmsAgent.onEvent(mContext, "userImageClick");
                    if (!StringUtils.isEmpty(imagePath) && user != null)
                    {
                        String fileName = FileNameUtils.getFileName(imagePath);
                        try
                        {
                            FileInputStream stream = new FileInputStream(new File(imagePath));
                            RequestManager.getInstance().sendRequest(new UploadImgRequest(1, stream, fileName), UploadImgResponse.class, MySpaceTabFragment.this);
                            isUploadHead=true;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }else if(id == R.id.left_member_center){
        	Intent intent = new Intent(YYApplication.getInstance(), MemberCenterActivity.class);
            getActivity().startActivity(intent);
        }else if(id == R.id.my_score_center){
        	CustomDialog.newInstance(9).showIfNotAdded(getChildFragmentManager());
        }else if(id == R.id.right_member_info){
        	Intent intent = new Intent(YYApplication.getInstance(), CompleteInfoActivity.class);
			// Passes the shown profile as the user extra; putExtra with a User compiles only
			// because User is Serializable or Parcelable.
			intent.putExtra("user",user);
			getActivity().startActivity(intent);
        }else if (id == R.id.uplaod_pic){
        	// Gallery pick, uploaded as kind 2, normally adds a list photo only. It also becomes
        	// the avatar when the user has no list photos and no valid non-pending thumbnail.
        	// Example: no photos and a pending avatar leave headUrl null before the
        	// isValidImageUrl check.
        	mContext.showInsertSinglePictureDialog(new InsertPictureDialog.OnAddImageFinishListener()
            {
                @Override
                public void onAddImageFinish(String imagePath, Bitmap bitmap)
                {
                	UmsAgent.onEvent(mContext, "userImageClick");
                    if (!StringUtils.isEmpty(imagePath) && user != null)
                    {
                        String fileName = FileNameUtils.getFileName(imagePath);
                        isUploadHead=false;
                        try
                        {
                        	// This local copy comes from the application, not the field, so the
                        	// check sees the cached profile rather than the last fetched one.
                        	User user = YYApplication.getInstance().getCurrentUser();
                        	String headUrl = null;
                        	if(user != null){
	                        	Image userImage = user.getImage();
	                        	if(userImage != null && userImage.getIsMain() != 10){
	                        		headUrl = userImage.getThumbnailUrl();
	                        	}
                        	}
                        	if((user.getListImage() == null || user.getListImage().size() ==0) && !AppUtils.isValidImageUrl(headUrl)){
                        		isUploadHead=true;
                        	}
                            FileInputStream stream = new FileInputStream(new File(imagePath));
                            RequestManager.getInstance().sendRequest(new UploadImgRequest(2, stream, fileName), UploadImgResponse.class, MySpaceTabFragment.this);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }else if (id == R.id.self_introduction)
        {
            Intent intent = new Intent(mContext, TranscribeVoiceActivity.class);
            intent.putExtra("from", "mySpaceVoice");
            startActivity(intent);
        }
        else if (id == R.id.body_item_2)
        {
        	UmsAgent.onEvent(mContext, "integrityUpgradeClick");
        	Intent intent = new Intent(getActivity(), IntegrityAuthActivity.class);
			intent.putExtra("from", "mySpace");
			getActivity().startActivity(intent);
        }
        else if (id == R.id.body_item_6)
        {
            startActivity(new Intent(mContext, SettingActivity.class));
        }
    }

    @Override
    public void onResponeStart(final String interfaceUrl)
    {
        // Both requests report to this listener, so the interface path tells them apart; each gets
        // its own loading text.
        if ("/space/myInfo".equals(interfaceUrl))
        {
            mContext.showLoadingDialog("正在加载...");
        }else if ("/photo/uploadImg".equals(interfaceUrl))
        {
            mContext.showLoadingDialog("正在上传...");
        }
    }

    @Override
    public void onLoading(final String interfaceUrl, final long count, final long current)
    {
    }

    @Override
    public void onSuccess(final String interfaceUrl, final Object t)
    {
        // The dialog is dismissed for every path before the result is inspected.
        mContext.dismissLoadingDialog();
        if ("/space/myInfo".equals(interfaceUrl))
        {
            if (t instanceof MyInfoResponse)
            {
                MyInfoResponse myInfoResponse = (MyInfoResponse) t;
                // The server copy replaces the field but not the application's current user.
                user = myInfoResponse.getUser();
                initHeaderLayout1();
                initBodyLayoutView();
                setListImage();
            }
        }else if ("/photo/uploadImg".equals(interfaceUrl))
        {
            if (t instanceof UploadImgResponse)
            {
                UploadImgResponse responseResult = (UploadImgResponse) t;
                if (responseResult != null && responseResult.getImage() != null)
                {
                    final Image image = responseResult.getImage();
                    if (image != null)
                    {
                        // For avatar uploads the header redraws at once from the returned image.
                        if(isUploadHead){
                        	user.setImage(image);
                            setHeaderImage();
                        }
                        // The new image goes to index 0 so it shows first in the strip; when the
                        // user had no list, a fresh one is created and stored back below.
                        List<Image> listImage = user.getListImage();
                        if (listImage == null)
                        {
                            listImage = new ArrayList<Image>();
                        }
                        listImage.add(0, image);
                        // Remembers the latest upload's thumbnail in preferences.
                        AppPrefs.getInstance().setLastUploadImageUrl(image.getThumbnailUrl());
                        AppUtils.showToast("上传成功");
                        if (user != null)
                        {
                            user.setListImage(listImage);
                            try
                            {
                                // Mirrors the list onto the application's current user; any
                                // exception there is only printed, and the redraw below still
                                // runs.
                                YYApplication.getInstance().getCurrentUser().setListImage(listImage);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        setListImage();
                    }

                }
            }
        }
    }

    @Override
    public void onFailure(final String interfaceUrl, final Throwable error, final int errorNo, final String strMsg)
    {
        mContext.dismissLoadingDialog();
        // Any failure, from either request, ends the loading dialog and shows the server message
        // as a toast.
        AppUtils.showToast(strMsg);
    }
    /**
     * Opens the full-size viewer at the tapped position with zoom animations and the item size.
     * The list and member extras are added only when the user has photos; the cast needs
     * getListImage() to be an ArrayList at runtime, otherwise it throws ClassCastException.
     */
    private void showBigImagePreview(int position)
    {
        Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
        intent.putExtra("extra_open_anim_in", R.anim.zoom_enter);
        intent.putExtra("extra_close_anim_out", R.anim.zoom_exit);
        intent.putExtra("imagePosition", position);
        intent.putExtra("imageWidth", defaultWidth);
        intent.putExtra("imageHeight", defaultHeight);
        intent.putExtra("userTweetDetailsActivity", true);
        if(user!=null&&user.getListImage()!=null){
	        intent.putExtra("listImage", (ArrayList<Image>)user.getListImage());
	        intent.putExtra("memberId", user.getId());
	        intent.putExtra("isSayHello", user.isSayHello());
        }
        startActivityForResult(intent, REQUESTCODE_IMAGE_PREVIEW);
    }

    @Override
    public void onScrollChanged(ScrollViewExtend v, int x, int y, int oldx, int oldy)
    {
    }
    
    
    /**
     * Fetches a remote avatar through Volley and draws it round, with the ring layered on top when
     * isCheck is true. On error, if isAgain is true and the view's tag still equals the URL, it
     * retries once with isAgain false, so each call sends at most two requests.
     */
    private void getBitmap(final ImageView headerView,final String thumbnailUrl,final int defaultWidth,final int defaultHeight,final boolean isAgain,final boolean isCheck)
    {
        if (Logger.DEBUG)
        {
            Logger.debug(" imageLoader.get = defaultWidth " + defaultWidth + ", defaultHeight " + defaultHeight + ", isCheck " + isCheck);
        }
        YYApplication.getInstance().getImageLoader().get(thumbnailUrl, new ImageLoader.ImageListener()
        {
            public void onErrorResponse(VolleyError error)
            {
            	if (error != null) {
            		String msg = error.getMessage();
            		if (Logger.DEBUG){
            			Logger.debug("msg ==onErrorResponse=== " +msg);
            		}
            		// An empty message falls back to printing the cause, or the error itself when
            		// there is no cause.
            		if(StringUtils.isEmpty(msg)){
            			Throwable throwable = error.getCause();
            			if(throwable != null){
            				throwable.printStackTrace();
            			}else{
            				error.printStackTrace();
            			}
            		}
            	}
            	if (!StringUtils.isEmpty(thumbnailUrl) && headerView != null) {
            		String tag = (String) headerView.getTag();
            		if (Logger.DEBUG) {
            			Logger.debug("thumbnailUrl ==onErrorResponse===  " + thumbnailUrl + "tag ===== " + tag);
            		}
            		// A tag that no longer matches means a newer avatar has been requested since,
            		// so no retry is made for this one.
            		boolean isEquals = thumbnailUrl.equals(tag);
            		if (Logger.DEBUG) {
            			Logger.debug("msg ==onErrorResponse=== 重复下载  " + isAgain + "isEquals ===== " + isEquals);
            		}
            		if (isAgain && isEquals) {
            			getBitmap(headerView, thumbnailUrl, defaultWidth, defaultHeight, false, isCheck);
            		}
            	}
            }

            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
            {
                if (response != null && headerView != null)
                {
                    String requestUrl = response.getRequestUrl();
                    String tagUrl = (String) headerView.getTag();
                    boolean isSameUrl = requestUrl.equals(tagUrl);
                    // only apply the result if the view still expects this url
                    if (isSameUrl)
                    {
                        Bitmap bitmap = response.getBitmap();
                        if (Logger.DEBUG)
                        {
                            Logger.debug("thumbnailUrl ==onResponse===  " + requestUrl + "bitmap ===== " + bitmap);
                        }
                        // Volley first calls onResponse with a null bitmap when the image is not
                        // cached; that call is skipped and the later call draws.
                        if (bitmap != null)
                        {
                            if (!isCheck)
                            {
                                headerView.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap));
                            }
                            else
                            {
                                Drawable[] arrayDrawable = { new BitmapDrawable(BitmapUtils.toRoundBitmap(bitmap)), checkImgCircle };
                                LayerDrawable layerDrawable = new LayerDrawable(arrayDrawable);
                                headerView.setImageDrawable(layerDrawable);
                            }
                        }
                    }
                }
            }
        }, defaultWidth, defaultHeight);

    }

	/**
	 * For a change event, redraws from the application's current user right away; when the avatar
	 * changed it also refetches profile data, and that response in onSuccess redraws again with
	 * the server copy.
	 */
	public void onEventMainThread(final ChangeInfoEvent event) {
		if (null != event && event.getIsChange()) {
			if (event.isUpdateUserIcon()) {
				RequestManager.getInstance().getMyInfo(MyInfoResponse.class, this);
				setChangeTab();
			}
			user = YYApplication.getInstance().getCurrentUser();
			initHeaderLayout1();
			initBodyLayoutView();
			setListImage();
		}
	}

	@Override
    public void onDestroy()
    {
        super.onDestroy();
        // Ends delivery of both event types; a fragment left registered would keep receiving them
        // after destruction.
        EventBus.getDefault().unregister(this);
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

}
