/*
 * Turns an array of byte codes into a settings list for a ListView, one row per code. Codes 19 to
 * 21 become divider rows. Some other codes get a title plus an arrow or a version badge, chosen in
 * getView by comparing the code's string. Each byte is stored as its decimal string, so
 * getItemViewType parses it back to an int while getView compares strings.
 */
package com.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.YYApplication;
import com.app.R;

import java.util.ArrayList;

public class SettingAdapter extends BaseAdapter {

	/**
	 * View-type ids returned by getItemViewType; they must stay 0 and 1 to fit the count that
	 * getViewTypeCount reports.
	 */
	public final int TYPE_DIVIDER = 0;//分割线
	/**
	 * item view type
	 */
	public final int TYPE_NORMAL = 1;//普通类型  

	 /**
     * context
     */
	private Context context;
	
	/**
     * setting datas
     */
	private ArrayList<String> mSettingItems;
	/**
	 * Each byte becomes its decimal text, e.g. byte 4 gives "4" and byte -1 gives "-1"; a null or
	 * empty array yields an empty list.
	 */
	public SettingAdapter(Context context,byte[] setting){
		this.context = context;
		if (mSettingItems == null){
			mSettingItems = new ArrayList<String>();
		}
		if (setting != null && setting.length > 0){
			for (int i = 0;i < setting.length;i++){
				mSettingItems.add(setting[i]+"");
			}
		}
	}
	
	@Override
	public int getCount() {
		return mSettingItems == null ? -1 : mSettingItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mSettingItems != null ? mSettingItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override 
	public int getItemViewType(int position) {
		String settingItem = (String) getItem(position);
		// Items always come from bytes, so they parse; 19, 20 and 21 select the divider layout and
		// every other code the normal one.
		int itemType = Integer.valueOf(settingItem);
		switch(itemType){
		case 19:
		case 20:
		case 21:
			return TYPE_DIVIDER;
		default:
			break;
		}
		return TYPE_NORMAL;
	} 

	@Override
	public int getViewTypeCount() {
		// ListView 的类型值须在 0 到类型数减一之间
		return 2;
	}

	/**
	 * view holder
	 */
	public static class ViewHolder {
		private ImageView settingItemIcon;
		private TextView settingItemName;
		private TextView settingItemArrows;
		private View settingItemDivider;
		private TextView newVersion;
	}
	
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A divider row gets a holder whose fields are all null, which the null checks below rely
		// on; normal rows hide their icon once, at creation.
		if (contentView == null){
			viewHolder = new ViewHolder();
			switch (getItemViewType(position)) {
			case TYPE_DIVIDER:
				contentView = View.inflate(context, R.layout.setting_list_item_divider, null);
				break;

			case TYPE_NORMAL:
				contentView = View.inflate(context, R.layout.setting_list_item, null);
				viewHolder.settingItemIcon = (ImageView) contentView.findViewById(R.id.setting_item_icon);
				viewHolder.settingItemName = (TextView) contentView.findViewById(R.id.setting_item_name);
				viewHolder.settingItemArrows = (TextView) contentView.findViewById(R.id.setting_item_arrows);
				viewHolder.settingItemDivider = contentView.findViewById(R.id.setting_item_divider);
				viewHolder.settingItemIcon.setVisibility(View.GONE);
				viewHolder.newVersion = (TextView)contentView.findViewById(R.id.new_version_text_view);
				break;
			}
			contentView.setTag(viewHolder);
		} else {
				viewHolder = (ViewHolder) contentView.getTag();
		}
	
		String item = (String) getItem(position);
		if (item == null) {
			return null;
		} else{
			// Codes 19 and 20 get no background; every other code, 21 included, gets the row
			// background.
			if (String.valueOf(19).equals(item) || String.valueOf(20).equals(item)) {
				contentView.setBackgroundDrawable(null);
			}else{
				contentView.setBackgroundResource(R.drawable.search_view_certen);
			}
			
			// Recycled rows may carry state from another code, so the divider is shown again and
			// the version text cleared before each code's branch applies its own changes.
			if(viewHolder.settingItemDivider != null){
				viewHolder.settingItemDivider.setVisibility(View.VISIBLE);
			}
			if (viewHolder.newVersion != null){
				viewHolder.newVersion.setBackgroundDrawable(null);
				viewHolder.newVersion.setText("");
			}
			// Only codes 0, 3, 4, 17, 18 and 23 set text, and codes 3 and 23 also hide the bottom
			// divider. Divider codes match none of these branches, so their null holder fields are
			// never touched.
			if (String.valueOf(0).equals(item)){
				//用户资料
				viewHolder.settingItemName.setText(context.getResources().getString(R.string.setting_user_info));
				viewHolder.settingItemArrows.setText("");
				viewHolder.settingItemArrows.setBackgroundResource(R.drawable.arrow_next);
			}else if (String.valueOf(3).equals(item)){
				//关于
				viewHolder.settingItemName.setText(context.getResources().getString(R.string.setting_about));
				viewHolder.settingItemArrows.setText("");
				viewHolder.settingItemArrows.setBackgroundResource(R.drawable.arrow_next);
				viewHolder.settingItemDivider.setVisibility(View.INVISIBLE);
			}else if (String.valueOf(4).equals(item)){
				//检查更新
				viewHolder.settingItemName.setText(context.getResources().getString(R.string.setting_check_update));
				// The update row shows a white badge when the application reports a newer version,
				// and grey text otherwise.
				if(YYApplication.getInstance().hasNewVersion()){
					viewHolder.newVersion.setText("新");
					viewHolder.newVersion.setTextColor(YYApplication.getInstance().getResources().getColor(R.color.white));
					viewHolder.newVersion.setBackgroundResource(R.drawable.new_version_shape);
				}else{
					viewHolder.newVersion.setText("已是最高版本");
					viewHolder.newVersion.setTextColor(YYApplication.getInstance().getResources().getColor(R.color.color_bbbbbb));
				}
			}else if (String.valueOf(17).equals(item)){
				//账户安全
				viewHolder.settingItemName.setText(context.getResources().getString(R.string.setting_safety));
				viewHolder.settingItemArrows.setText("");
				viewHolder.settingItemArrows.setBackgroundResource(R.drawable.arrow_next);
			}else if (String.valueOf(18).equals(item)){
				//帮助与反馈
				viewHolder.settingItemName.setText(context.getResources().getString(R.string.setting_help_feedback));
				viewHolder.settingItemArrows.setText("");
				viewHolder.settingItemArrows.setBackgroundResource(R.drawable.arrow_next);
			}else if (String.valueOf(23).equals(item)){
				//给我点建议
				viewHolder.settingItemName.setText(context.getResources().getString(R.string.setting_feedback));
				viewHolder.settingItemArrows.setText("");
				viewHolder.settingItemArrows.setBackgroundResource(R.drawable.arrow_next);
				viewHolder.settingItemDivider.setVisibility(View.INVISIBLE);
			}
		}
		
		return contentView;
	}

}
