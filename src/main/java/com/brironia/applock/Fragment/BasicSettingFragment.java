/*
 * Builds a settings screen as an expandable list of SettingItemView rows for the app lock, the
 * delay before locking and the device admin that guards against uninstall. Every row sends its
 * clicks to this fragment's onClick. Each click writes the new value to ConfigStore or
 * DevicePolicyManager, then calls an update method that reads the value back and sets the switch,
 * subtitle or group expansion. Child rows are created lazily by the adapter and cached in fields,
 * so every update method checks for null. Two anchored PopupWindows pick the unlock method and the
 * delay time, and onActivityResult refreshes the rows after the admin request or unlock picker
 * returns.
 */
package com.brironia.applock.Fragment;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brironia.applock.PickNumberActivity;
import com.brironia.applock.PickPatternActivity;
import com.brironia.applock.R;
import com.brironia.applock.cmview.AnimatedExpandableListView;
import com.brironia.applock.cmview.ExpandableBaseAdapter;
import com.brironia.applock.cmview.SettingItemView;
import com.brironia.applock.dialog.PermissionDialog;
import com.brironia.applock.service.DeviceReceiver;
import com.brironia.applock.util.ConfigStore;
import com.brironia.applock.util.DensityUtils;
import com.brironia.applock.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener so that createItem can register this fragment on every row, group or
 * child, and one onClick can dispatch by comparing the clicked view.
 */
public class BasicSettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Child 0 of the pattern group, built on first request in getChildView; until then it stays
     * null, and updatePatternVisible skips it.
     */
    SettingItemView patternVisibleItem;

    /**
     * Child 1 of the pattern group, created lazily like patternVisibleItem; updateVibrationItem
     * leaves it alone while null.
     */
    SettingItemView vibrationItem;
    private AnimatedExpandableListView listView;
    /**
     * Group rows in display order. The email row is only added when email is available, which
     * shifts the pattern, delay and admin positions, so the code finds them with indexOf rather
     * than fixed numbers.
     */
    List<SettingItemView> items;
    private SettingItemView lockSwitchItem;
    private SettingItemView emailItem;
    private SettingItemView adminItem;
    /**
     * Email dialog, held in a field so that its sure and skip listeners can dismiss it; both set
     * it back to null after dismissing.
     */
    PermissionDialog dialog;
    /**
     * Group row whose switch mirrors ConfigStore.isAllowed; while it is on, its group is expanded
     * to show delayTimeItem.
     */
    SettingItemView delayItem;
    /**
     * Only child of the delay group, created lazily in getChildView; its subtitle shows the stored
     * exit time.
     */
    SettingItemView delayTimeItem;
    /**
     * Shared by the unlock-method popup and the delay-time popup; the option listeners dismiss it
     * and set it to null.
     */
    PopupWindow popupWindow;

    SettingItemView patternItem;
    /**
     * Set in onStart to the stored exit time when delay is allowed, or 0 otherwise.
     */
    private long lockDelay;
    /**
     * Exit-time choices in milliseconds, written by the delay popup and matched in
     * updateDelayTimeText; for example delay1Min is 60 * 1000 = 60000.
     */
    private final long delay5Sec = 5 * 1000L;
    private final long delay15Sec = 15 * 1000L;
    private final long delay30Sec = 30 * 1000L;
    private final long delay1Min = 60 * 1000L;
    private final long delay5Min = 5 * 60 * 1000L;
    /**
     * Negative value stored by the util_lock option; updateDelayTimeText maps it to its own label
     * instead of a seconds count.
     */
    private final long delayUntilUnlock = -1L;
    private View settingRoot;
    // Debounces rapid taps on the delay switch
    boolean delayPending = false;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_basic_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        settingRoot = this.findView(R.id.rl_setting_root);


        // The list must be filled before the adapter is set, because getGroupCount, getGroupView
        // and the indexOf lookups read it directly.
        items = new ArrayList<SettingItemView>();

        setActionBarTitle(R.string.action_settings);

        // Group 0, always present; its switch mirrors ConfigStore.isLockEnabled.
        lockSwitchItem = createItem();
        lockSwitchItem.setTitle(getResources().getString(R.string.open_locks));
        lockSwitchItem.setBackgroundResource(R.color.white);
        lockSwitchItem.setSwitchVisible(true);
        items.add(lockSwitchItem);

        // Optional row, and the only one added conditionally; without it every later group index
        // is one lower.
        if (PackageUtils.isEmailAvailable(getAppContext())) {
            emailItem = createItem();
            emailItem.setTitle(getResources().getString(R.string.encrypted_email));
            emailItem.setBackgroundResource(R.drawable.listview_item_selector);
            emailItem.setSwitchVisible(false);
            items.add(emailItem);
        }


        // Has no switch: a click opens the unlock-method popup, and the subtitle is replaced by
        // updatePatternExpansion with the current method.
        patternItem = createItem();
        patternItem.setTitle(getResources().getString(R.string.unlock_pattern));
        patternItem.setSubtitle(getResources().getString(R.string.pattern_puzzle));
        patternItem.setBackgroundResource(R.drawable.listview_item_selector);
        patternItem.setSwitchVisible(false);
        items.add(patternItem);

        delayItem = createItem();
        delayItem.setTitle(getResources().getString(R.string.delay_lock));
        delayItem.setSubtitle(getResources().getString(R.string.delay_lock_tip));
        delayItem.setBackgroundResource(R.color.white);
        delayItem.setSwitchVisible(true);
        items.add(delayItem);

        // Its switch reflects DevicePolicyManager's admin state for DeviceReceiver, not a
        // ConfigStore value.
        adminItem = createItem();
        adminItem.setTitle(getResources().getString(R.string.prevent_the_uninstall));
        adminItem.setSubtitle(getResources().getString(R.string.prevent_the_uninstall_explain));
        adminItem.setBackgroundResource(R.color.white);
        adminItem.setSwitchVisible(true);
        items.add(adminItem);

        listView = (AnimatedExpandableListView) findView(R.id.listView);
        // Removes the default expand indicator; groups here open and close only under code control
        // from the update methods.
        listView.setGroupIndicator(null);
        // Adapter over items: group views are the stored rows themselves, and children come from
        // the two-argument getChildView with counts from getChildRowCount.
        listView.setAdapter(new ExpandableBaseAdapter() {

            @Override
            public final int getGroupCount() {
                return items.size();
            }

            @Override
            public final Object getChild(final int groupPosition, final int childPosition) {
                // Child objects are never used; child rows are supplied as views by getChildView.
                return null;
            }

            @Override
            public final long getGroupId(final int groupPosition) {
                // IDs are positions; this matches hasStableIds only while items is not reordered
                // after the adapter is set.
                return groupPosition;
            }

            @Override
            public final long getChildId(final int groupPosition, final int childPosition) {
                return childPosition;
            }

            @Override
            public final boolean hasStableIds() {
                return true;
            }

            @Override
            public final View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent) {
                // Returns the cached row and ignores convertView, so each position always shows
                // the same view instance with its switch state intact.
                return items.get(groupPosition);
            }

            @Override
            public final View getChildView(final int groupPosition, final int childPosition) {
                // Looks the group up by identity each time, so the match still holds whether or
                // not the email row shifted positions.
                final int unLockOptionGroupIndex = items.indexOf(patternItem);
                if (groupPosition == unLockOptionGroupIndex) {
                    if (childPosition == 0) {
                        if (patternVisibleItem == null) {
                            patternVisibleItem = createItem();
                            patternVisibleItem.setTitle(getResources().getString(R.string.pattern_puzzle_isvisible));
                            patternVisibleItem.setBackgroundResource(R.color.white);
                            patternVisibleItem.setSwitchVisible(true);
                        }
                        // Syncs the freshly returned row with ConfigStore without animation,
                        // because the row may be new or may be reattached after a collapse.
                        updatePatternVisible(false);
                        return patternVisibleItem;
                    } else if (childPosition == 1) {
                        if (vibrationItem == null) {
                            vibrationItem = createItem();
                            vibrationItem.setTitle(getResources().getString(R.string.sliding_vibration));
                            vibrationItem.setSubtitle(getResources().getString(R.string.setting_vibration_tip));
                            vibrationItem.setBackgroundResource(R.color.white);
                            vibrationItem.setSwitchVisible(true);
                        }
                        updateVibrationItem(false);
                        return vibrationItem;
                    }
                }


                // Reached for the pattern group only when childPosition is outside 0 and 1; for
                // example the delay group at index 2 (with the email row) falls through to here.
                final int delayGroupIndex = items.indexOf(delayItem);
                if (groupPosition == delayGroupIndex) {
                    if (childPosition == 0) {
                        if (delayTimeItem == null) {
                            delayTimeItem = createItem();
                            delayTimeItem.setTitle(getResources().getString(R.string.setting_delay_time_limit));
                            delayTimeItem.setBackgroundResource(R.drawable.listview_item_selector);
                            delayTimeItem.setSwitchVisible(false);
                        }
                        updateDelayTimeText(false);
                        return delayTimeItem;
                    }
                }

                // Covers any group or child position not matched above; getChildRowCount keeps
                // such requests from arising for the rows it counts.
                return null;
            }

            @Override
            public final int getChildRowCount(final int groupPosition) {

                // Two children for the pattern group (visibility and vibration), one for the delay
                // group (time), none for every other group.
                final int unLockOptionGroupIndex = items.indexOf(patternItem);
                if (groupPosition == unLockOptionGroupIndex) {
                    return 2;
                }

                final int delayGroupIndex = items.indexOf(delayItem);
                if (groupPosition == delayGroupIndex) {
                    return 1;
                }
                return 0;
            }

            @Override
            public final Object getGroup(final int groupPosition) {
                return items.get(groupPosition);
            }

            @Override
            public final boolean isChildSelectable(final int groupPosition, final int childPosition) {
                // Every child row can be selected; their clicks reach onClick through the listener
                // set in createItem.
                return true;
            }
        });


        // Applies stored state without animation. At this point the three child rows are still
        // null, so their update calls return without change until getChildView creates them.
        if (isAdded()) {
            updateLockSwitch(false);
            updatePatternExpansion(false);
            updateDelayItem(false);
            updateAdminItem(false);
            updatePatternVisible(false);
            updateVibrationItem(false);
            updateDelayTimeText(false);
        }


        return rootView;

    }


    @Override
    public void onStart() {
        super.onStart();
        // Re-read on each start so it follows changes made elsewhere; it is 0 whenever delay is
        // not allowed.
        this.lockDelay = ConfigStore.getInstance(getActivity()).isAllowed() ? ConfigStore.getInstance(getActivity()).getExitTime() : 0L;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Sets the lock switch from ConfigStore.isLockEnabled, animating only when called from a
     * click.
     */
    private void updateLockSwitch(final boolean animate) {
        if (isActivityGone()) {
            return;
        }

        // Reads the stored value rather than the switch, so the switch shows what was actually
        // saved.
        boolean isLockEnabled = ConfigStore.getInstance(getAppContext()).isLockEnabled();


        if (lockSwitchItem != null) {

            if (isLockEnabled) {
                lockSwitchItem.setChecked(true, animate);
            } else {
                lockSwitchItem.setChecked(false, animate);
            }
        }

    }

    private void updatePatternExpansion(final boolean animate) {
        if (isActivityGone()) {
            return;
        }


        // A type of 2 selects the pattern subtitle and expands the group so its visibility and
        // vibration rows show. Any other value selects the PIN subtitle and collapses the group.
        int unlockType = ConfigStore.getInstance(getAppContext()).getUnlockType();

        if (unlockType == 2) {
            patternItem.setSubtitle(getResources().getString(R.string.setting_unlock_patten_pattern));

            // -1 when the row is missing from items, which skips the expansion step.
            int groupIndex = patternItem != null ? items.indexOf(patternItem) : -1;
            if (groupIndex >= 0) {
                // Expands only when collapsed, so a repeated call does not replay the animation.
                if (!listView.isGroupExpanded(groupIndex)) {
                    if (animate) {
                        listView.expandGroupAnimated(groupIndex);
                    } else {
                        listView.expandGroup(groupIndex);
                    }
                }
            }
        } else {

            patternItem.setSubtitle(getResources().getString(R.string.setting_unlock_patten_pin));
            int groupIndex = patternItem != null ? items.indexOf(patternItem) : -1;

            if (groupIndex >= 0) {
                // Collapses only when currently expanded, mirroring the check in the pattern
                // branch.
                if (listView.isGroupExpanded(groupIndex)) {
                    if (animate) {
                        listView.collapseGroupAnimated(groupIndex);
                    } else {
                        listView.collapseGroup(groupIndex);
                    }
                }
            }


        }
    }

    /**
     * Matches the delay switch to ConfigStore.isAllowed and expands the delay group when on,
     * collapses it when off; the delay-time row is thus reachable only while delay is allowed.
     */
    private void updateDelayItem(final boolean animate) {
        if (isActivityGone()) {
            return;
        }


        boolean allowed = ConfigStore.getInstance(getAppContext()).isAllowed();
        if (allowed) {
            // Index is looked up before the switch changes; a missing row gives -1 and leaves
            // expansion unchanged.
            int groupIndex = delayItem != null ? items.indexOf(delayItem) : -1;
            delayItem.setChecked(true, animate);
            if (groupIndex >= 0) {
                if (!listView.isGroupExpanded(groupIndex)) {
                    if (animate) {
                        listView.expandGroupAnimated(groupIndex);
                    } else {
                        listView.expandGroup(groupIndex);
                    }
                }
            }
        } else {
            int groupIndex = delayItem != null ? items.indexOf(delayItem) : -1;
            delayItem.setChecked(false, animate);
            if (groupIndex >= 0) {
                if (listView.isGroupExpanded(groupIndex)) {
                    if (animate) {
                        listView.collapseGroupAnimated(groupIndex);
                    } else {
                        listView.collapseGroup(groupIndex);
                    }
                }
            }
        }


    }

    /**
     * Queries DevicePolicyManager through isAdminActive each time, so the switch follows changes
     * made in system settings or by the admin request screen.
     */
    private void updateAdminItem(final boolean animate) {
        if (isActivityGone()) {
            return;
        }
        boolean adminActive = isAdminActive();
        if (adminActive) {
            adminItem.setChecked(true, animate);
        } else {
            adminItem.setChecked(false, animate);
        }
    }


    /**
     * Sets the visibility switch from ConfigStore.isPatternShown; does nothing to the row before
     * the adapter has created it.
     */
    final void updatePatternVisible(final boolean animate) {
        if (isActivityGone()) {
            return;
        }


        final boolean isPatternVisible = ConfigStore.getInstance(getAppContext()).isPatternShown();
        if (isPatternVisible) {
            if (patternVisibleItem != null) {
                patternVisibleItem.setChecked(true, animate);
            }
        } else {
            if (patternVisibleItem != null) {
                patternVisibleItem.setChecked(false, animate);
            }
        }
    }


    /**
     * Sets the vibration switch from ConfigStore.isHapticFeedbackOn, skipping a row not yet
     * created.
     */
    final void updateVibrationItem(final boolean animate) {
        if (isActivityGone()) {
            return;
        }


        final boolean isHapticFeedbackOn = ConfigStore.getInstance(getAppContext()).isHapticFeedbackOn();
        if (isHapticFeedbackOn) {
            if (vibrationItem != null) {
                vibrationItem.setChecked(true, animate);
            }
        } else {
            if (vibrationItem != null) {
                vibrationItem.setChecked(false, animate);
            }
        }
    }

    /**
     * Builds the delay-time subtitle from the stored exit time in milliseconds. Unlike the other
     * update methods it guards on isAdded rather than isActivityGone.
     */
    final void updateDelayTimeText(final boolean animate) {
        if (!isAdded()) {
            return;
        }

        // With delay off the subtitle keeps its previous text; the row is hidden then, since
        // updateDelayItem collapses its group.
        if (!ConfigStore.getInstance(getAppContext()).isAllowed()) {
            return;
        }

        long exitTime = ConfigStore.getInstance(getAppContext()).getExitTime();

        String timeString = "";
        // Known values map to fixed labels, for example 15000 gives the seconds label with "15"
        // and 60000 gives the one-minute label.
        if (delay5Sec == exitTime) {
            timeString = getResources().getString(R.string.setting_delay_time_seconds, "5");
        } else if (delay15Sec == exitTime) {
            timeString = getResources().getString(R.string.setting_delay_time_seconds, "15");
        } else if (delay30Sec == exitTime) {
            timeString = getResources().getString(R.string.setting_delay_time_seconds, "30");
        } else if (delay1Min == exitTime) {
            timeString = getResources().getString(R.string.setting_delay_time_1minute);
        } else if (delay5Min == exitTime) {
            timeString = getResources().getString(R.string.setting_delay_time_minutes, "5");
        } else if (delayUntilUnlock == exitTime) {
            timeString = getResources().getString(R.string.setting_delay_util_lock);
        } else {
            // Any other value is shown in whole seconds by integer division: 45000 gives "45" and
            // 2500 gives "2".
            timeString = getResources().getString(R.string.setting_delay_time_seconds, "" + (exitTime / 1000));
        }

        // Writes only when the text differs, so an unchanged value never replays
        // setSubtitleAnimated; a null row is skipped.
        if (delayTimeItem != null && !timeString.equals(delayTimeItem.getSubtitle())) {
            if (animate) {
                delayTimeItem.setSubtitleAnimated(timeString);
            } else {
                delayTimeItem.setSubtitle(timeString);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch needs the activity for ConfigStore, dialogs or intents, so clicks after
        // detach are dropped.
        if (v == null || getActivity() == null) {
            return;
        }


        // Dispatch by identity to the row that was clicked; each branch handles one of the rows
        // built in onCreateView or getChildView.
        if (v.equals(lockSwitchItem)) {
            // Stores the inverse of the switch's current state, then updateLockSwitch reads it
            // back and animates the switch to match.
            ConfigStore.getInstance(getAppContext()).setLockEnabled(!lockSwitchItem.isChecked());
            // Sends AppWidgetManager.ACTION_APPWIDGET_UPDATE so any home-screen widget showing the
            // lock state can refresh.
            getActivity().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
            updateLockSwitch(true);
        } else if (v.equals(emailItem)) {
            if (!isActivityGone()) {
                dialog = new PermissionDialog(getActivity());
                dialog.setTitle(R.string.encrypted_email);
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_encrypt_mail, null);

                final View emailError = view.findViewById(R.id.ll_layout_pwd_retreiv_email_error);
                final View emailErrorLine = view.findViewById(R.id.view_pwd_retreive_email_error_line);
                final EditText emailInput = (EditText) view.findViewById(R.id.et_encrypt_mail);


                // Pre-fills the field with a saved address; an empty stored value leaves the field
                // blank.
                String emailStr = ConfigStore.getInstance(getActivity()).getEmailAddress();

                if(TextUtils.isEmpty(emailStr)==false)
                {
                    emailInput.setText(emailStr);
                }



                // 确认
                view.findViewById(R.id.tv_encrypt_mail_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        final String emailStr = emailInput.getText().toString();
                        // Saves only a non-empty address that passes PackageUtils.isValidEmail. Otherwise the
                        // dialog stays open, the underline turns to the error color and the error
                        // row shakes.
                        if (!TextUtils.isEmpty(emailStr) && PackageUtils.isValidEmail(emailStr)) {

                            // Dismiss and clear before saving so a second tap cannot dismiss the
                            // same dialog again.
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }

                           ConfigStore.getInstance(getActivity()).setEmailAddress(emailStr);
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.email_save_success), Toast.LENGTH_SHORT).show();

                        } else {
                            // Error state: colored underline plus a visible error row that shakes;
                            // the TextWatcher below clears it on the next edit.
                            emailErrorLine.setBackgroundColor(getActivity().getResources().getColor(R.color.dialog_error));
                            emailError.setVisibility(View.VISIBLE);
                            Animation shakeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_y);
                            emailError.startAnimation(shakeAnim);
                        }

                    }
                });

                // 跳过
                view.findViewById(R.id.tv_encrypt_mail_skip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {

                        // Skip closes the dialog without saving or changing the stored address.
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }


                    }
                });

                // Any edit hides the error row and restores the normal underline color, so an
                // error shows only until the user types again.
                emailInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                        emailErrorLine.setBackgroundColor(getActivity().getResources().getColor(R.color.dialog_line_press));
                        emailError.setVisibility(View.INVISIBLE);
                        // An emptied field gets the hint color instead of the pressed color set
                        // just above.
                        if (s.length() == 0) {
                            emailErrorLine.setBackgroundColor(getActivity().getResources().getColor(R.color.dialog_hint));
                        }
                    }

                    @Override
                    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    }

                    @Override
                    public final void afterTextChanged(final Editable s) {
                    }
                });
                // The content view must be set before show so that the dialog appears with the
                // inflated layout and its listeners.
                dialog.setContentView(view);
                dialog.show();
            }
        } else if (v.equals(patternItem)) {
            // The popup is positioned against the pattern row by showPopupWindow.
            final SettingItemView anchor = patternItem;
            final Activity activity = getActivity();
            // Checked after reading getActivity so the inflate below never runs on a gone
            // activity.
            if (isActivityGone()) {
                return;
            }
            final View rootView = activity.getLayoutInflater().inflate(R.layout.layout_lock_patten_popup_window, null);
            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public final void onClick(final View v) {
                    // The popup can outlive its activity, so a late tap is ignored when the
                    // activity is gone or finishing.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }


                    switch (v.getId()) {
                        case R.id.tv_lock_patten_popwindow_puzzle:
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), PickPatternActivity.class);
                            // Both choices use request code 2, which onActivityResult answers by
                            // refreshing the pattern group from the stored unlock type.
                            startActivityForResult(intent, 2);
                            break;
                        case R.id.tv_lock_patten_popwindow_digital:
                            Intent intent2 = new Intent();
                            intent2.setClass(getActivity(), PickNumberActivity.class);
                            startActivityForResult(intent2, 2);
                            break;
                        default:
                            break;

                    }

                    // Dismissed after starting the picker; nulling the field lets the next click
                    // create a new popup.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();

                        popupWindow = null;
                    }

                }

            };
            rootView.findViewById(R.id.tv_lock_patten_popwindow_puzzle).setOnClickListener(onClickListener);
            rootView.findViewById(R.id.tv_lock_patten_popwindow_digital).setOnClickListener(onClickListener);

            // Wraps content size. Setting a background drawable together with outside-touchable
            // and focusable lets a touch outside close the popup, and lets the popup take focus.
            popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // Placed above or below the anchor depending on where the row sits on screen.
            showPopupWindow(popupWindow, rootView, anchor);
        } else if (v.equals(patternVisibleItem)) {
            // Writes the inverse of the visibility switch, then animates the switch to the stored
            // value.
            ConfigStore.getInstance(getAppContext()).setPatternShown(!patternVisibleItem.isChecked());
            updatePatternVisible(true);
        } else if (v.equals(vibrationItem)) {
            // Same write-then-reread pattern as the visibility row, for the haptic feedback
            // setting.
            ConfigStore.getInstance(getAppContext()).setHapticFeedbackOn(!vibrationItem.isChecked());
            updateVibrationItem(true);
        } else if (v.equals(delayItem)) {
            if (!delayPending) {
                delayPending = true;
                if (delayItem != null) {
                    // Clears the flag after 600 ms, so a second tap within that time does nothing
                    // instead of flipping the setting back.
                    delayItem.postDelayed(new Runnable() {

                        @Override
                        public final void run() {
                            delayPending = false;
                        }
                    }, 600);
                }

                // Flips delay permission relative to the current switch state.
                ConfigStore.getInstance(getAppContext()).setAllowed(!delayItem.isChecked());

                // An exit time of 0 means none was chosen yet; it becomes 5000 ms so the
                // delay-time row has a value to show once the group expands.
                if (ConfigStore.getInstance(getAppContext()).getExitTime() == 0) {
                    ConfigStore.getInstance(getAppContext()).setExitTime(delay5Sec);
                }

                // Expands or collapses the group first; the time text is then set without
                // animation, because the row may only now be shown.
                updateDelayItem(true);
                updateDelayTimeText(false);
            }
        } else if (v.equals(delayTimeItem)) {
            // The delay popup is anchored to the delay-time row.
            final SettingItemView anchor = delayTimeItem;
            if (isActivityGone()) {
                return;
            }
            final View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_lock_delay, null);
            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public final void onClick(final View v) {
                    // Each option stores its duration in milliseconds; the until-unlock option
                    // stores -1, which updateDelayTimeText shows with its own label.
                    switch (v.getId()) {
                        case R.id.setting_dialog_5sec:
                            ConfigStore.getInstance(getAppContext()).setExitTime(delay5Sec);
                            break;
                        case R.id.setting_dialog_15sec:
                            ConfigStore.getInstance(getAppContext()).setExitTime(delay15Sec);
                            break;
                        case R.id.setting_dialog_30sec:
                            ConfigStore.getInstance(getAppContext()).setExitTime(delay30Sec);
                            break;
                        case R.id.setting_dialog_1min:
                            ConfigStore.getInstance(getAppContext()).setExitTime(delay1Min);
                            break;
                        case R.id.setting_dialog_5min:
                            ConfigStore.getInstance(getAppContext()).setExitTime(delay5Min);
                            break;
                        case R.id.setting_dialog_util_lock:
                            ConfigStore.getInstance(getAppContext()).setExitTime(delayUntilUnlock);
                            break;
                        default:
                            break;
                    }
                    // Dismiss and clear before refreshing, so the animated subtitle change happens
                    // with the popup closed.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();

                        popupWindow = null;
                    }
                    // Animates only if the new text differs from the subtitle already shown.
                    updateDelayTimeText(true);
                }

            };

            ((TextView) rootView.findViewById(R.id.setting_dialog_5sec)).setText(getResources().getString(R.string.setting_delay_time_seconds, "5"));
            ((TextView) rootView.findViewById(R.id.setting_dialog_15sec)).setText(getResources().getString(R.string.setting_delay_time_seconds, "15"));
            ((TextView) rootView.findViewById(R.id.setting_dialog_30sec)).setText(getResources().getString(R.string.setting_delay_time_seconds, "30"));
            ((TextView) rootView.findViewById(R.id.setting_dialog_1min)).setText(getResources().getString(R.string.setting_delay_time_1minute));
            ((TextView) rootView.findViewById(R.id.setting_dialog_5min)).setText(getResources().getString(R.string.setting_delay_time_minutes, "5"));

            // All six options share one listener, which tells them apart by view id.
            rootView.findViewById(R.id.setting_dialog_5sec).setOnClickListener(onClickListener);
            rootView.findViewById(R.id.setting_dialog_15sec).setOnClickListener(onClickListener);
            rootView.findViewById(R.id.setting_dialog_30sec).setOnClickListener(onClickListener);
            rootView.findViewById(R.id.setting_dialog_1min).setOnClickListener(onClickListener);
            rootView.findViewById(R.id.setting_dialog_5min).setOnClickListener(onClickListener);
            rootView.findViewById(R.id.setting_dialog_util_lock).setOnClickListener(onClickListener);

            popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            showPopupWindow(popupWindow, rootView, anchor);

        } else if (v.equals(adminItem)) {
            // When admin is active the click removes it directly; otherwise it asks the system to
            // grant it, which needs user confirmation.
            boolean adminActive = isAdminActive();


            if (adminActive) {
                ComponentName adminComponent = new ComponentName(getActivity(), DeviceReceiver.class);
                DevicePolicyManager policyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
                // Unchecked at once with animation instead of calling updateAdminItem.
                policyManager.removeActiveAdmin(adminComponent);
                adminItem.setChecked(false, true);
            } else {
                ComponentName adminComponent = new ComponentName(getActivity(), DeviceReceiver.class);
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.anti_uninstall_stub));
                PackageManager pm = getActivity().getApplicationContext().getPackageManager();
                // Checks that some activity handles the add-admin intent before launching it, so
                // devices without that screen get a toast instead of a failed start.
                List<ResolveInfo> lists = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (lists.size() > 0) {
                    // Request code 1 makes onActivityResult refresh the admin switch whether the
                    // user accepted or declined.
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.not_support_admin, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes refresh from the stored or system state, and resultCode is not checked: a
        // canceled request simply leaves the earlier value showing.
        switch (requestCode) {
            case 1:
                updateAdminItem(true);
                break;
            case 2:
                updatePatternExpansion(true);
                ConfigStore.getInstance(getAppContext()).getUnlockType();
                break;
            default:
                break;
        }
    }


    /**
     * Every row, group or child, is made here, so each one gets the same height and routes its
     * clicks to this fragment's onClick.
     */
    final SettingItemView createItem() {
        final SettingItemView settingItemView = new SettingItemView(getActivity());

        // AbsListView.LayoutParams because the rows are placed in a list view; the height comes
        // from setting_item_height_low.
        settingItemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.setting_item_height_low)));

        settingItemView.setOnClickListener(this);
        return settingItemView;
    }


    /**
     * Asks DevicePolicyManager whether DeviceReceiver is an active device admin; both
     * updateAdminItem and the admin click use it.
     */
    private boolean isAdminActive() {

        ComponentName adminComponent = new ComponentName(getActivity(), DeviceReceiver.class);
        DevicePolicyManager policyManager = (DevicePolicyManager) getActivity().getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        return policyManager.isAdminActive(adminComponent);
    }


    /**
     * Opens the popup next to the anchor: above it when the anchor's center is in the lower half
     * of the visible window, otherwise below. Both cases shift 8dp right of the anchor's left
     * edge.
     */
    private void showPopupWindow(PopupWindow popupWindow, View layout, View anchor) {
        int[] anchorLocation = new int[2];
        // Window coordinates of the anchor; index 1 is its top edge.
        anchor.getLocationInWindow(anchorLocation);
        int anchorTop = anchorLocation[1];
        boolean showAbove = false;
        Rect r = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // Height of the visible display frame, used as the reference for the half-screen test.
        int height = r.bottom - r.top;
        if (anchorTop > height / 2 - anchor.getHeight() / 2) {// 在下半部分，从底部向上显示
            showAbove = true;
        }
        // For example, with a frame height of 1920 and an anchor height of 200, the threshold is
        // 960 - 100 = 860, so an anchor top at 900 shows the popup above.
        if (showAbove) {
            popupWindow.setAnimationStyle(R.style.setting_pop_window_upward);
            // The popup is not laid out yet, so it is measured with unspecified size to get the
            // height needed for the upward offset.
            final int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            layout.measure(measureSpec, measureSpec);
            int popupHeight = layout.getMeasuredHeight();
            // Top edge is anchorTop - popupHeight + anchorHeight - 8dp, so the popup's bottom sits
            // 8dp above the anchor's bottom edge. For example, with top 900, anchor 200, popup 600
            // and 8dp as 24px, the popup runs from 476 to 1076.
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT,
                    anchorLocation[0] + DensityUtils.dpToPx(getActivity(), 8.0F), anchorLocation[1] - popupHeight + anchor.getHeight() - DensityUtils.dpToPx(getActivity(), 8.0F));
        } else {
            popupWindow.setAnimationStyle(R.style.setting_pop_window_downward);
            // Top edge is 8dp below the anchor's top, so the popup opens downward over the anchor
            // row.
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT,
                    anchorLocation[0] + DensityUtils.dpToPx(getActivity(), 8.0F), anchorLocation[1] + DensityUtils.dpToPx(getActivity(), 8.0F));
        }
    }


}
