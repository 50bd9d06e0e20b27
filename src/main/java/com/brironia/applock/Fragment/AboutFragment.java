/*
 * Builds the about screen: it shows the installed version name, turns two ranges of a localized
 * legal text into tappable links that open LicenseActivity with a different "choose" extra, and
 * routes taps on the rate and feedback rows through onClick. All wiring happens in onCreateView
 * after the base class has inflated the layout, because findView only works from that point on.
 */
package com.brironia.applock.Fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brironia.applock.FeedbackGeneralActivity;
import com.brironia.applock.LicenseActivity;
import com.brironia.applock.R;
import com.brironia.applock.util.PackageUtils;
import com.brironia.applock.window.PlayGuideOverlay;

public final class AboutFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public final int getLayoutId() {
        return R.layout.activity_frg_about_us_layout;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View ret = super.onCreateView(inflater, container, savedInstanceState);
        setActionBarTitle(R.string.about_us);
        TextView versionView = (TextView) findView(R.id.app_version);
        // The span offsets below are fixed, so this string must be at least 9 characters long in
        // every locale; setSpan throws IndexOutOfBoundsException for a range past the end.
        SpannableString ss = new SpannableString(getResources().getString(R.string.privacy_license_new));
        ClickableSpan termsLink = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(getAppContext(), LicenseActivity.class);
                // The "choose" extra is 0 for this link and 1 for the second one, which is the
                // only difference between the two intents.
                i.putExtra("choose", 0);
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the theme's link colour but drops the default underline.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyLink = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(getAppContext(), LicenseActivity.class);
                i.putExtra("choose", 1);
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        // Characters 0 to 3 become the first link and everything from index 9 to the end becomes
        // the second; for a 20-character string that is ranges [0,4) and [9,20), leaving indices 4
        // to 8 as plain text.
        ss.setSpan(termsLink, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(privacyLink, 9, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dialog_title)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dialog_title)), 9, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = (TextView) findView(R.id.about_privacy_listen);
        // Without a movement method, taps on a ClickableSpan are never delivered; the transparent
        // highlight hides the box that would otherwise be drawn over a pressed link.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ss);

        try {
            versionView.setText(getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        findView(R.id.about_google_paly_item).setOnClickListener(this);
        findView(R.id.about_feedback).setOnClickListener(this);
        return ret;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_google_paly_item:
                if (PackageUtils.isBrowserAvailable(getActivity())) {
                    // The guide overlay is created only when openPlayStorePage reports that the
                    // store page was opened.
                    if (PackageUtils.openPlayStorePage(getAppContext())) {
                        new PlayGuideOverlay(getAppContext());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.about_not_has_browser, Toast.LENGTH_SHORT).show();
                }

                PackageUtils.isBrowserAvailable(getActivity());
                break;
            case R.id.about_feedback:
                Intent i = new Intent();
                i.setClass(getActivity(), FeedbackGeneralActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }
}
