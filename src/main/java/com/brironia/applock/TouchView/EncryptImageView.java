/*
 * Wraps a zoomable TouchImageView and a play button overlay in one layout sized to the full
 * screen, for use as a gallery page. For a video, loadImage loads a thumbnail synchronously and
 * shows the play button. Otherwise it hands the path to ImageLoader at screen size and hides the
 * button. Taps on the play button go to the listener set through setListener.
 */
package com.brironia.applock.TouchView;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brironia.image.ImageLoader;
import com.brironia.applock.R;
import com.brironia.applock.secret.storage.decrypt.ThumbnailLoader;

public final class EncryptImageView
        extends RelativeLayout {
    private int screenWidth;
    private int screenHeight;
    protected TouchImageView touchImage;
    protected ImageView playButton;

    ActionListener listener;

    public EncryptImageView(Context context) {
        super(context);
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        // The layout is inflated without a parent, so its root is given explicit screen-sized
        // params below before it is added.
        View v = inflate(getContext(), R.layout.activity_encrypt_imageview, null);
        touchImage = (TouchImageView) v.findViewById(R.id.iv_encrypt_view);
        playButton = (ImageView) v.findViewById(R.id.iv_vid_play);
        // The listener is read only when the click happens, so setListener must have been called
        // before the button is tapped.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                listener.onAction();
            }
        });
        touchImage.setVisibility(View.VISIBLE);
        // Matrix scale type lets the touch image's own matrix control zoom and pan.
        touchImage.setScaleType(ImageView.ScaleType.MATRIX);
        v.setLayoutParams(new LayoutParams(screenWidth, screenHeight));
        addView(v);
    }

    public final void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public final TouchImageView getTouchImage() {
        return this.touchImage;
    }

    public final void loadImage(String imgPath, ImageLoader imageLoader, boolean isVideo) {
        if (isVideo) {
            touchImage.setImageBitmap(ThumbnailLoader.loadThumbnail(imgPath));
            playButton.setVisibility(View.VISIBLE);
        } else {
            imageLoader.display(imgPath, touchImage, screenWidth, screenHeight, true);
            playButton.setVisibility(View.GONE);
        }
        this.invalidate();
    }
}
