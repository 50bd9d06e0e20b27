/*
 * Shows a "more" icon at the right of a RelativeLayout, and tapping the layout toggles a
 * PopupWindow whose content is the view given to setPopupAnchor. The layout is its own click
 * listener. The setOnClickListener override keeps any outside listener in a field, and onClick
 * calls it after toggling. Until setPopupAnchor is called there is no popup, so clicks are only
 * forwarded.
 */
package com.brironia.applock.password_retreive;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brironia.applock.R;
import com.brironia.applock.util.DensityUtils;

public class PwdRetreiveView extends RelativeLayout implements
        View.OnClickListener {

    private Context context;

    private PopupWindow popupWindow;

    private OnClickListener clickListener;

    private View anchorView;

    private ImageView moreIcon;

    public PwdRetreiveView(Context context) {
        super(context);
        init(context);
    }

    public PwdRetreiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PwdRetreiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        moreIcon = new ImageView(context);
        moreIcon.setImageResource(R.drawable.btn_appbar_more);
        // An 8 dp right margin, converted to pixels, keeps the icon off the edge, and it is
        // centred vertically.
        int margin = DensityUtils.dpToPx(context, 8.0F);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutParams.rightMargin = margin;

        addView(moreIcon, layoutParams);

        this.setOnClickListener(this);
    }

    public void setPopupAnchor(View anchor) {
        this.anchorView = anchor;
        // The view passed in becomes the popup's content, wrapped to its own size.
        popupWindow = new PopupWindow(anchor, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with outside touch lets a tap outside the popup dismiss
        // it. Focusable makes the popup take key and touch focus while it is open.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimationPopupwindow);
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void showPopup() {
        if (popupWindow != null && !popupWindow.isShowing()) {
            int width = 0;
            if (anchorView != null) {
                // The content is measured with UNSPECIFIED before showing, because it has no width
                // until it is shown. The x offset of minus its width plus the icon width lines up
                // the popup's right edge with the icon's right edge; for example, 200 px content
                // and a 48 px icon give -152. The y offset of minus the icon height puts the
                // popup's top at the icon's top.
                int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                anchorView.measure(spec, spec);
                width = anchorView.getMeasuredWidth();
            }
            popupWindow.showAsDropDown(moreIcon, -width + moreIcon.getWidth(),
                    -moreIcon.getHeight());
        }
    }

    @Override
    public void onClick(View v) {

        // Same placement as showPopup, but a second tap dismisses an open popup instead of doing
        // nothing.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                int width = 0;
                if (anchorView != null) {
                    int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    anchorView.measure(spec, spec);
                    width = anchorView.getMeasuredWidth();
                }
                popupWindow.showAsDropDown(moreIcon, -width + moreIcon.getWidth(),
                        -moreIcon.getHeight());
            }
        }

        // An outside listener runs after the toggle, for both opening and closing taps.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public void resetIcon() {
        moreIcon.setImageResource(R.drawable.btn_appbar_more);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Only the view itself reaches super, which happens in init. Any other listener is stored
        // and called from onClick, so callers cannot replace the popup toggle.
        if (l instanceof PwdRetreiveView) {
            super.setOnClickListener(l);
            return;
        }
        this.clickListener = l;
    }
}
