/*
 * Shows each theme in ThemeHelper.themes as a grid cell with a preview image and an applied
 * marker. getView looks the theme up in bitmapCache and, on a miss, queues a ThemeImageLoader on
 * the AsyncTask thread pool, which fills the cache and posts notifyDataSetChanged through the
 * main-looper handler so the next bind finds the bitmap. clearBitmaps recycles the cached previews
 * and drops the cache.
 */
package com.brironia.applock.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brironia.applock.R;
import com.brironia.applock.theme.Theme;
import com.brironia.applock.theme.ThemeHelper;
import com.brironia.applock.util.ConfigStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主题列表数据适配器
 */
public final class ThemeAdapter extends BaseAdapter {
	/* 缓存 */
	// Synchronized, as the loaders fill it from pool threads while the UI thread reads it.
	Map<Theme, Bitmap> bitmapCache;

	Context context;
	/**
	 * Bound to the main looper so loaders on pool threads can post list refreshes to the UI
	 * thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	private int itemHeight;
	private int itemWidth;

	private int screenWidth;

	public ThemeAdapter(Context context, int screenWidth) {
		this.bitmapCache = Collections.synchronizedMap(new HashMap<Theme, Bitmap>());
		this.context = context;
		this.screenWidth = screenWidth;

		itemHeight = (int) (this.context.getResources().getDimension(
				R.dimen.image_width) * 1.5);

		// 两列布局：宽度为(屏宽-间距*3)/2，高度为宽度的1.6倍
		itemWidth = (int) ((this.screenWidth - (this.context.getResources()
				.getDimension(R.dimen.girdview_spacing) * 3)) / 2);
		// Example: a 1080 px screen with 16 px spacing gives (1080 - 48) / 2 = 516 px wide and 825
		// px tall after truncation.
		itemHeight = (int) (itemWidth * 1.6);
	}

	@Override
	public int getCount() {
		return ThemeHelper.themes.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions index into a snapshot of the map's key order, taken on each call.
		List<String> keys = new ArrayList<String>(ThemeHelper.themes.keySet());
		return ThemeHelper.themes.get(keys.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ThemeViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_theme, null);

			holder = new ThemeViewHolder();
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.iv_theme_bg);
			holder.applyIcon = (ImageView) convertView
					.findViewById(R.id.iv_apply);

			convertView.setTag(holder);
		} else {
			holder = (ThemeViewHolder) convertView.getTag();
		}

		Theme theme = (Theme) getItem(position);
		// The applied marker shows on the theme whose name equals the one ConfigStore holds, read
		// on each bind.
		String appliedThemeName = ConfigStore.getInstance(context).getThemeName();
		if (theme.name.equals(appliedThemeName)) {
			holder.applyIcon.setVisibility(View.VISIBLE);
		} else {
			holder.applyIcon.setVisibility(View.GONE);
		}

		ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
		params.width = itemWidth;
		params.height = itemHeight;
		holder.thumbnail.setLayoutParams(params);

		Bitmap bm = bitmapCache.get(theme);

		if (bm != null) {
			holder.thumbnail.setImageBitmap(bm);
		} else {
			AsyncTask.THREAD_POOL_EXECUTOR.execute(new ThemeImageLoader(this, theme));// 动态取图
		}

		return convertView;
	}

	/**
	 * Values are copied to a list before recycling so the synchronized map's view is not iterated
	 * while loaders may write; the field then becomes null, which ThemeImageLoader checks.
	 */
	public void clearBitmaps() {
		if (bitmapCache != null && bitmapCache.size() > 0) {
			List<Bitmap> bitmapList = new ArrayList<Bitmap>(
					bitmapCache.values());
			for (Bitmap img : bitmapList) {
				img.recycle();
			}
			bitmapCache = null;
		}
	}
}
