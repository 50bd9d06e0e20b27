/*
 * Decodes one theme's preview resource on a worker thread, stores it in the adapter's cache and
 * asks the adapter, on the main thread, to rebind its views.
 */
package com.brironia.applock.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brironia.applock.theme.Theme;

import java.util.Map;

/**
 * 主题动态加载图片线程
 */
final class ThemeImageLoader implements Runnable {

	final ThemeAdapter adapter;

	private Theme theme;

	/**
	 * 取图构造方法
	 * 
	 * @param themeAdapter
	 *            ThemeAdapter
	 * @param theme
	 *            Theme
	 */
	ThemeImageLoader(ThemeAdapter themeAdapter, Theme theme) {
		this.adapter = themeAdapter;
		this.theme = theme;

	}

	@Override
	public void run() {

		if (this.theme != null) {
			Bitmap preview = BitmapFactory.decodeResource(
					this.adapter.context.getResources(), theme.previewRes);
			// Add image to cache, unless clearBitmaps dropped it meanwhile
			Map<Theme, Bitmap> cache = this.adapter.bitmapCache;
			if (cache != null) {
				cache.put(theme, preview);
			}

			// 回到主线程刷新列表
			this.adapter.handler.post(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

}
