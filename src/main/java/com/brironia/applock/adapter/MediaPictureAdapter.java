/*
 * Shows the media of one MediaFolder as a grid of square thumbnails loaded from each file's plain
 * path through the shared ImageLoader, with a play icon on videos and a mask on selected items.
 * getCount rereads the folder's media list on each call, and getItem and getView use the list it
 * stored, so they depend on getCount having run. The first two and last two positions get 6 dp of
 * extra padding as the grid's outer rows.
 */
package com.brironia.applock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brironia.applock.R;
import com.brironia.applock.file.bean.MediaBean;
import com.brironia.applock.file.bean.MediaFolder;
import com.brironia.applock.util.DensityUtils;
import com.brironia.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表数据适配器
 */
public final class MediaPictureAdapter extends BaseAdapter {
	/**
	 * Set only by getCount, so it follows the folder's current list.
	 */
	private List<MediaBean> mediaList;
	@SuppressWarnings("unused")
	private List<String> pathList = new ArrayList<String>();
	private Context context;
	private ImageLoader imageLoader;
	private int imageWidth;
	private int imageHeight;
	private GridView gridView;
	private MediaFolder folder;

	/**
	 * 图片列表数据适配器
	 * 
	 * @param context
	 *            Context
	 * @param folder
	 *            MediaFolder
	 */
	public MediaPictureAdapter(Context context, MediaFolder folder,
			ImageLoader imageLoader, int imageSize,GridView gridView) {
		this.gridView = gridView;
		this.folder = folder;
		this.context = context;
		this.imageLoader = imageLoader;
		this.imageWidth = imageSize;
		this.imageHeight = imageSize;
	}

	@Override
	public int getCount() {
		if (folder != null) {
			mediaList = folder.getMedias();
			if (mediaList != null && mediaList.size() > 0) {
				return mediaList.size();
			} else {
				return 0;
			}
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
		PictureViewHolder holder = null;

		if (convertView == null) {
			// 初始化视图
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.item_picture_gridview, null);

			holder = new PictureViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_picture);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_vid_play);
			holder.selectMask = (RelativeLayout) convertView.findViewById(R.id.rl_choose);
			convertView.setTag(holder);
		} else {
			holder = (PictureViewHolder) convertView.getTag();
		}
		//加载视图和相应图标
		if (mediaList.get(position).isbVideo()) {
			imageLoader.loadVideoImage(mediaList.get(position).getFilePath(),
					holder.image, imageWidth, imageHeight, false, true);
			holder.playIcon.setVisibility(View.VISIBLE);
		} else {
			imageLoader.loadImage(mediaList.get(position).getFilePath(),
					holder.image, imageWidth, imageHeight, false);
			holder.playIcon.setVisibility(View.INVISIBLE);
		}
		if (mediaList.get(position).getbSelected()) {
			holder.selectMask.setVisibility(View.VISIBLE);
		} else {
			holder.selectMask
			.	setVisibility(View.GONE);
		}

		// Reset first because a recycled cell may still carry an edge position's padding.
		convertView.setPadding(0, 0, 0, 0);
		// set last row
		if (position + 1 == mediaList.size() - 1
				|| position + 1 == mediaList.size()) {
			convertView.setPadding(0, 0, 0, DensityUtils.dpToPx(context, 6));
		}
		// set first row.
		if (position == 0 || position == 1) {
			convertView.setPadding(0, DensityUtils.dpToPx(context, 6), 0, 0);
		}

		return convertView;
	}

}
