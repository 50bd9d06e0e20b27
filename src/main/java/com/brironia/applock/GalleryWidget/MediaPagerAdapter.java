/*
 * Pages through a list of media entries and builds one EncryptImageView per page. Each page shows
 * either an image through the shared ImageLoader or a video thumbnail with a play button. Each
 * page's touch image gets the shared click listener, and its play button the shared
 * ActionListener. When a page becomes primary, its touch image is handed to the enclosing
 * GalleryViewPager, so the container must be that pager type.
 */
package com.brironia.applock.GalleryWidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brironia.image.ImageLoader;
import com.brironia.applock.TouchView.ActionListener;
import com.brironia.applock.TouchView.EncryptImageView;
import com.brironia.applock.file.bean.MediaBean;

import java.util.List;

public final class MediaPagerAdapter extends GalleryPagerAdapter {
    private ImageLoader imageLoader;
    private List<MediaBean> mediaList;
    private ActionListener listener;
    private View.OnClickListener onClickListener;

    public MediaPagerAdapter(Context context, List<MediaBean> list, ImageLoader loader, View.OnClickListener onClickListener,
                             ActionListener listener) {
        super(context);
        this.mediaList = list;
        this.imageLoader = loader;
        this.onClickListener = onClickListener;
        this.listener = listener;
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        ((GalleryViewPager) container).primaryView = ((EncryptImageView) object).getTouchImage();
    }

    /**
     * 获得集合的大小
     */
    @Override
    public final int getCount() {
        return this.mediaList.size();
    }

    /**
     * 返回一个对应当前位置的View
     */
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        //超出范围时取最后一张
        int pos = position >= mediaList.size() ? mediaList.size() - 1 : position;

        // A new view is built for every instantiation and none is reused. The base class's
        // destroyItem only detaches it from the container.
        EncryptImageView encryptImageView = new EncryptImageView(context);
        // The entry's video flag decides between a decoded thumbnail with the play button shown
        // and an image loaded by the loader.
        encryptImageView.loadImage(mediaList.get(pos).getEncryptPath(),imageLoader,mediaList.get(pos).isbVideo());
        encryptImageView.getTouchImage().setOnClickListener(this.onClickListener);
        encryptImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        encryptImageView.setListener(listener);
        container.addView(encryptImageView, 0);//添加进ViewPager，同时返回一个Object对象
        return encryptImageView;
    }
}
