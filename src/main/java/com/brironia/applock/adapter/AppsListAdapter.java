/*
 * Feeds a two-section app list: the constructor and updateData split the given beans into a
 * recommended list (bSuggest true, section 0) and a common list (section 1), and the sectioned
 * base class asks for counts, items and views by section and position. Each row shows the icon,
 * name, a category description and a lock button. Tapping the status button flips isLocked, tells
 * the AppLockListener, animates the button and schedules a delayed full refresh through uiHandler.
 * Icons load lazily from the bean's activity info and are kept in a soft reference on the bean.
 */
package com.brironia.applock.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brironia.applock.R;
import com.brironia.applock.bean.AppBean;
import com.brironia.applock.cmview.MyLockButton;
import com.brironia.applock.cmview.RippleView;
import com.brironia.applock.cmview.SectionedBaseAdapter;
import com.brironia.applock.util.AppCategoryUtil;
import com.brironia.applock.util.DensityUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * 应用锁列表数据适配器
 */
public final class AppsListAdapter extends SectionedBaseAdapter {
	private Context context;
	/**
	 * Receives each bean the user toggles, after its isLocked has already been flipped.
	 */
	AppLockListener listener;
	ArrayList<AppBean> recommendList;// 推荐列表
	ArrayList<AppBean> commonList;// 普通列表
	/**
	 * Only read in this class, so getSectionCount always reports two sections.
	 */
	private static int sectionCount = 2;// 设定数据的组数
	private PackageManager packageManager;

	/**
	 * The sections hold the same AppBean objects as the input list, in input order, so lock flips
	 * made here show through that list too.
	 */
	public AppsListAdapter(Context context, ArrayList<AppBean> list,AppLockListener listener) {
		this.context = context;
		this.packageManager = context.getPackageManager();		
		this.listener = listener;
		
		// 按是否推荐分为两组
		recommendList = new ArrayList<AppBean>();
		commonList = new ArrayList<AppBean>();
		int len = list.size();
		for (int i = 0; i < len; i++) {
			AppBean app = list.get(i);
			if (app.bSuggest) {
				recommendList.add(app);
			} else {
				commonList.add(app);
			}
		}
	}

	/**
	 * 切锁状态改变刷新UI线程.
	 */
	Handler uiHandler = new Handler() {
		// Any message just rebinds all rows; the click handler sends what 0 with a delay.
		@Override
		public void handleMessage(Message msg) {
			notifyDataSetChanged();
		};
	};
	
	/**
	 * Replaces both list objects with freshly split ones, like the constructor, without calling
	 * notifyDataSetChanged itself.
	 */
	public void updateData(ArrayList<AppBean> list) {
		// 按是否推荐重新分到2大组
		recommendList = new ArrayList<AppBean>();
		commonList = new ArrayList<AppBean>();
		int len = list.size();
		for (int i = 0; i < len; i++) {
			AppBean app = list.get(i);
			if (app.bSuggest) {
				recommendList.add(app);
			} else {
				commonList.add(app);
			}
		}
		
	}
	
	/**
	 * Unknown sections yield null, and a position past a section's end throws from ArrayList.get.
	 */
	@Override
	public Object getItemData(int section, int position) {
		if (section == 0)
			return recommendList.get(position);
		else if (section == 1)
			return commonList.get(position);

		return null;
	}

	@Override
	public int getSectionCount() {
		return sectionCount;
	}

	@Override
	public int getItemCountInSection(int section) {
		if (section == 0)
			return recommendList.size();
		else if (section == 1)
			return commonList.size();
		return 0;

	}

	@Override
	public View getItemView(final int section, final int position,
			View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A recycled view without a ViewHolder tag is treated as no view, and a fresh row is
		// inflated.
		if (convertView == null||convertView.getTag() == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.activity_frg_appsshowlist_item_layout,null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_appsshowlist_item_appicon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_appsshowlist_item_appname);
			holder.statusButton = (RippleView) convertView.findViewById(R.id.cb_appsshowlist_item_status);	
			holder.lockButton = (MyLockButton) convertView.findViewById(R.id.list_item_lock_img);
			holder.summary = (TextView) convertView.findViewById(R.id.tv_appsshowlist_item_sum);

			convertView.setTag(holder);		
			
			//Activity内不响应点击事件.
			convertView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
				}
				
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		AppBean app = null;
		// Out-of-range positions fall back to an empty AppBean, so the row is still bound instead
		// of throwing.
		if (section == 0 && position < recommendList.size()) {
			app = recommendList.get(position);
		} else if (section == 1 && position < commonList.size()) {
			app = commonList.get(position);
		} else {
			app = new AppBean();
		}
		
		//描述信息
		int savingResId = AppCategoryUtil.getDescriptionResId(app.pkgName);
		String categoryText = savingResId > 0 ? context.getString(savingResId) : (app.appType == 1 ? context.getString(R.string.system_app) : (app.appType == 2 ? context.getString(R.string.third_app) : ""));
		holder.summary.setText(categoryText);
		
		//锁定按钮状态
		if(app.isLocked){
			holder.lockButton.showLocked();
		}else{		
			holder.lockButton.showUnlocked();
		}

		//应用图标
		if (app.icon != null && app.icon.get() != null) {
			holder.icon.setImageDrawable(app.icon.get());
		} else if (app.activityInfo != null) {
			Drawable icon = app.activityInfo.loadIcon(packageManager);
			holder.icon.setImageDrawable(icon);
			app.icon = new SoftReference<Drawable>(icon);
		}
		
		//应用名
		holder.name.setText(app.appName);			

		//单行点击
		holder.statusButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AppBean app = null;

				if (section == 0 && position < recommendList.size()) {
					app = recommendList.get(position);
					
					// Every bean in this section with the clicked package name gets the new state,
					// which keeps duplicate entries in step and flips the clicked bean itself; the
					// other section is untouched.
					boolean isLocked = !app.isLocked;
					for (int i = 0; i < recommendList.size(); i++) {
						AppBean other = recommendList.get(i);
						if (other.pkgName.equals(app.pkgName)) {
							recommendList.get(i).isLocked = isLocked;
						}
					}
				} else if (section == 1 && position < commonList.size()) {
					app = commonList.get(position);
					
					boolean isLocked = !app.isLocked;
					for (int i = 0; i < commonList.size(); i++) {
						AppBean other = commonList.get(i);
						if (other.pkgName.equals(app.pkgName)) {
							commonList.get(i).isLocked = isLocked;
						}
					}
				}
				
				if (app != null) {
					//保存锁状态
					listener.onLockChanged(app);
					
					//刷新点击按钮状态				
					MyLockButton lockButton = (MyLockButton) v.findViewById(R.id.list_item_lock_img);
					boolean status = app.isLocked;
					lockButton.setLocked(status);
					if (status) {
						lockButton.playLockAnimation();
					} else {
						lockButton.playUnlockAnimation();
					}
					
					//刷新全局列表
					uiHandler.removeMessages(0);
					uiHandler.sendEmptyMessageDelayed(0, 350);
				}				
			}
		});

		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {

		TextView result = null;

		// Only a recycled TextView is reused; otherwise a header is built with 16 sp text and
		// padding of 16 dp left, 16 dp top, 0 right, 8 dp bottom.
		if (convertView != null && convertView instanceof TextView) {
			result = (TextView) convertView;
		} else {
			result = new TextView(parent.getContext());
			result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			result.setGravity(Gravity.CENTER_VERTICAL);
			result.setPadding(DensityUtils.dpToPx(parent.getContext(),16),
					DensityUtils.dpToPx(parent.getContext(),16), 0,
					DensityUtils.dpToPx(parent.getContext(),8));
			result.setTextColor(Color.rgb(75, 75, 75));
			result.setLayoutParams(params);
		}

		String title = null;
		if (section == 0)
			title = context.getString(R.string.app_sort_recmd_lock);
		else if (section == 1)
			title = context.getString(R.string.app_sort_common);
		else
			title = "USER_APP";

		result.setText(title);
		return result;
	}
}
