/*
 * Fills a grid with thumbnails of encrypted media: each MediaBean's encrypted path is handed to
 * the shared ImageLoader, which loads into the cell's ImageView at a fixed thumbnail size. Videos
 * also show a play icon, and selected entries show a mask over the thumbnail.
 */
package com.brironia.applock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brironia.applock.R;
import com.brironia.applock.file.bean.MediaBean;
import com.brironia.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 加密图片列表数据适配器
 * 
 */
public final class EncryptedPictureAdapter extends BaseAdapter {
	private List<MediaBean> mediaList;
	@SuppressWarnings("unused")
	private List<String> pathList = new ArrayList<String>();
	private Context context;
	private ImageLoader imageLoader;
	private int thumbWidth;
	private int thumbHeight;

	/**
	 * 加密图片列表数据适配器
	 * 
	 * @param context
	 *            Context
	 * @param mediaList
	 *            List<MediaBean>
	 * @param imageLoader
	 *            ImageLoader
	 * @param size
	 *            int
	 */
	public EncryptedPictureAdapter(Context context,
			List<MediaBean> mediaList, ImageLoader imageLoader, int size) {
		this.mediaList = mediaList;
		this.context = context;
		this.imageLoader = imageLoader;
		// Thumbnails are half the given size wide and 1.2 times as tall, e.g. size 200 gives 100
		// by 240 pixels, with fractions cut off by the int casts.
		this.thumbWidth = (int) (size * 0.5);
		this.thumbHeight = (int) (size * 1.2);

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows nothing.
		if (this.mediaList != null && this.mediaList.size() > 0) {
			return mediaList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return mediaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EncryptedPictureViewHolder holder = null;

		if (convertView == null) {
			// 初始化视图
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_picture_gridview, null);
			holder = new EncryptedPictureViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.iv_picture);
			holder.playIcon = (ImageView) convertView
					.findViewById(R.id.iv_vid_play);
			holder.selectMask = (RelativeLayout) convertView
					.findViewById(R.id.rl_choose);
			convertView.setTag(holder);
		} else {
			holder = (EncryptedPictureViewHolder) convertView.getTag();
		}
		// 加载视图和相应图标
		if (mediaList.get(position).isbVideo()) {
			holder.playIcon.setVisibility(View.VISIBLE);
			imageLoader.loadVideoImage(
					mediaList.get(position).getEncryptPath(), holder.image,
					thumbWidth, thumbHeight, true,true);
		} else {
			imageLoader.loadImage(
					mediaList.get(position).getEncryptPath(), holder.image,
					thumbWidth, thumbHeight, true);
			// INVISIBLE hides the play icon but keeps its layout space, so picture and video cells
			// are laid out alike.
			holder.playIcon.setVisibility(View.INVISIBLE);
		}
		// Visibility is set in both branches because a recycled cell may still show the previous
		// item's mask or icon.
		if (mediaList.get(position).getbSelected()) {
			holder.selectMask.setVisibility(View.VISIBLE);
		} else {
			holder.selectMask.setVisibility(View.GONE);
		}

		return convertView;
	}

}
