/*
 * Shows a list of users' thumbnail avatars. getView inflates or reuses a row and asks the app's
 * image loader for the user's thumbnail URL, passing a bitmap decoded once in the constructor as
 * the loader's default images. setData replaces the list.
 */
package com.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.YYApplication;
import com.app.R;
import com.app.model.Image;
import com.app.model.User;
import com.app.model.UserBase;
import com.yy.util.text.StringUtils;
import com.yy.util.image.ImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 速配头像列表适配器
 */
@SuppressWarnings("deprecation")
public class SpeedDatingAdapter extends BaseAdapter {
	private List<UserBase> datas = new ArrayList<UserBase>();
	private Context context;
	/**
	 * Decoded once per adapter and shared by every row, not once per bind.
	 */
	final Bitmap defaultBitmap;

	public SpeedDatingAdapter(Context context, List<UserBase> datas) {
		this.datas = datas;
		this.context = context;
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.female_user_default_icon);
	}

	/**
	 * Swaps the reference only; the caller has to notify for the ListView to redraw.
	 */
	public void setData(List<UserBase> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas != null ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		if(contentView == null){
			holder = new ViewHolder();
			contentView = View.inflate(context, R.layout.speed_dating_item_view, null);
			holder.userHeadPhoto = (ImageView) contentView.findViewById(R.id.iv_speed_item_image);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// Reads the list directly, so datas must be non-null here; a null user leaves the reused
		// row showing its last image.
		UserBase user = datas.get(position);
		if(user != null){
			setUserHeadPhoto(holder.userHeadPhoto, user);
		}
		return contentView;
	}
	
	class ViewHolder {
		User user;
		ImageView userHeadPhoto;
	}
	
	/***
	 * 获取头像
	 * @param imageView
	 */
	private void setUserHeadPhoto(ImageView imageView, UserBase userBase) {
		Image image;
		if (userBase != null && (image = userBase.getImage()) != null) {
			String resPath = image.getThumbnailUrl();
			if (!StringUtils.isEmpty(resPath)){
				// Tags the view with the URL it is loading; a missing image or an empty thumbnail
				// URL skips both the tag and the load.
				imageView.setTag(resPath);
				YYApplication
				.getInstance()
				.getImageLoader()
				.loadImage(resPath,
						ImageOptions.build(imageView, defaultBitmap, defaultBitmap),
								imageView.getMeasuredWidth(),
								imageView.getMeasuredHeight(), true);
			}
		}
	}
}
