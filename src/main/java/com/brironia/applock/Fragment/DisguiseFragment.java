/*
 * Lets the user choose how the lock screen is disguised. A "none" row is saved at once, while two
 * other rows open DisguiseFcActivity or DisguiseFingerprintActivity to make the choice. The chosen
 * type is kept in ConfigStore, and refreshChoices redraws the single tick mark from it on
 * creation, after a "none" tap and when either activity returns. A one-time intro card is hidden
 * for good once its got-it button has been pressed, with an animation that slides the choices up
 * into the card's place.
 */
package com.brironia.applock.Fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brironia.applock.DisguiseFcActivity;
import com.brironia.applock.DisguiseFingerprintActivity;
import com.brironia.applock.R;
import com.brironia.applock.util.ConfigStore;

public final class DisguiseFragment extends BaseFragment implements View.OnClickListener {
    LinearLayout cardChameleon;
    private LinearLayout chameleonLayout;
    private TextView gotItButton;
    private LinearLayout noneLayout, fcLayout, fingerprintLayout;
    private boolean gotItClicked = false;
    /**
     * Both disguise activities share this one request code, so any result from either of them
     * triggers a refresh.
     */
    private int requestCode = 100;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_disguise;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = super.onCreateView(inflater, container, savedInstanceState);
        setActionBarTitle(R.string.chameleon);
        cardChameleon = (LinearLayout) findView(R.id.card_chameleon);
        gotItButton = (TextView) findView(R.id.card_got_it);
        chameleonLayout = (LinearLayout) findView(R.id.ll_chameleon);
        fcLayout = (LinearLayout) findView(R.id.ll_fc);
        fingerprintLayout = (LinearLayout) findView(R.id.ll_fingerprint);
        noneLayout = (LinearLayout) findView(R.id.ll_none);
        // Once the card has been dismissed, it stays hidden on every later visit.
        if (ConfigStore.getInstance(getActivity()).hasShownDisguiseCard()) {
            cardChameleon.setVisibility(View.GONE);
        }
        refreshChoices();
        gotItButton.setOnClickListener(this);
        fcLayout.setOnClickListener(this);
        fingerprintLayout.setOnClickListener(this);
        noneLayout.setOnClickListener(this);
        return ret;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    private void refreshChoices() {
        // All three ticks are cleared first, so that exactly one ends up visible.
        findView(R.id.iv_none_choose).setVisibility(View.GONE);
        findView(R.id.iv_fc_choose).setVisibility(View.GONE);
        findView(R.id.iv_finger_choose).setVisibility(View.GONE);
        int chameleonType = ConfigStore.getInstance(getAppContext()).getDisguiseType();
        // 300 selects the "none" row, 100 the fc row, and any other stored value the fingerprint
        // row.
        if (chameleonType == 300) {
            findView(R.id.iv_none_choose).setVisibility(View.VISIBLE);
        } else if (chameleonType == 100) {
            findView(R.id.iv_fc_choose).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.iv_finger_choose).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean isActivityGone() {
        return super.isActivityGone();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_none:
                ConfigStore.getInstance(getAppContext()).setDisguiseType(300);
                Toast.makeText(getAppContext(), getResources().getString(R.string.applicd), Toast.LENGTH_SHORT).show();
                refreshChoices();
                break;

            case R.id.ll_fingerprint:
                Intent intent = new Intent(getActivity(), DisguiseFingerprintActivity.class);
                // The choice is made in the started activity; onActivityResult refreshes the ticks
                // when it returns.
                startActivityForResult(intent, requestCode);
                getActivity().overridePendingTransition(R.animator.activityin, R.animator.activityout);
                break;

            case R.id.ll_fc:
                Intent intent2 = new Intent(getActivity(), DisguiseFcActivity.class);
                startActivityForResult(intent2, requestCode);
                getActivity().overridePendingTransition(R.animator.activityin, R.animator.activityout);
                break;

            case R.id.card_got_it:
                // Stored before the animation runs, so the card stays hidden even if the page is
                // left mid-animation.
                ConfigStore.getInstance(getActivity()).markDisguiseCardShown();
                // gotItClicked makes repeated taps during the animation do nothing.
                if (!gotItClicked) {
                    gotItClicked = true;
                    // Before Honeycomb there is no ObjectAnimator, so the card is simply hidden at
                    // once.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        cardChameleon.setVisibility(View.GONE);
                    } else {
                        if (getActivity() != null) {
                            Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.card_out);
                            // Fill-after keeps the card in its end state instead of snapping back
                            // when the view animation finishes.
                            a.setFillAfter(true);
                            cardChameleon.startAnimation(a);
                        }
                        // The choices move up by the card's measured height; for a 240-pixel card,
                        // chameleonLayout ends at translationY -240, starting 600 ms after the tap
                        // and taking 400 ms.
                        float y = cardChameleon.getHeight();
                        ObjectAnimator animator = ObjectAnimator.ofFloat(chameleonLayout, "translationY", -y);
                        animator.setStartDelay(600);
                        animator.setDuration(400);
                        animator.start();

                        animator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // INVISIBLE rather than GONE keeps the card's space, so a relayout
                                // does not shift the translated choices a second time.
                                cardChameleon.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }
                        });
                    }
                }
                break;

        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are ignored; the choice is read again from ConfigStore.
        if (requestCode == this.requestCode) {
            refreshChoices();
        }
    }
}
