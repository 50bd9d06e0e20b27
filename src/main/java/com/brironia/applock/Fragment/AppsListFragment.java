/*
 * Shows the list of installed apps with a lock toggle for each, and stores every toggle in
 * AppLockStore. The shared AppListController delivers results through a callback that is
 * registered in onCreateView and cleared in onDestroyView. Each delivery hides the loading
 * spinner, then either builds the adapter with an entry animation or feeds the new data to the
 * existing adapter. On Lollipop and later, once its activity exists, the fragment also checks
 * whether usage stats are readable, and offers a dialog leading to the usage access settings when
 * they are not.
 */
package com.brironia.applock.Fragment;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.Toast;

import com.brironia.applock.R;
import com.brironia.applock.adapter.AppLockListener;
import com.brironia.applock.adapter.AppsListAdapter;
import com.brironia.applock.bean.AppBean;
import com.brironia.applock.cmview.PinnedHeaderListView;
import com.brironia.applock.db.AppLockStore;
import com.brironia.applock.dialog.PermissionDialog;
import com.brironia.applock.applist.AppListController;
import com.brironia.applock.applist.AppListManager;
import com.brironia.applock.applist.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public final class AppsListFragment extends BaseFragment {
    public static AppBean selectedApp = null;
    PinnedHeaderListView listView;
    View headerView;
    /**
     * Set together with headerView; onResume removes a header only while this is true.
     */
    boolean headerPending;
    /**
     * True while the header's exit animation runs, so a second onResume does not start it again.
     */
    boolean animating = false;
    AppsListAdapter appAdapter;
    AppLockStore lockStore;
    private AppListController listController;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_frg_appsshowlist_layout;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listController = AppListManager.getInstance(getAppContext());
        lockStore = new AppLockStore(getAppContext());
    }


    PermissionDialog permissionDialog;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = super.onCreateView(inflater, container, savedInstanceState);
        setActionBarTitle(R.string.menu_app_lock);
        ImageView iv = (ImageView) findView(R.id.main_list_loading_img);
        iv.setAnimation(AnimationUtils.loadAnimation(getAppContext(), R.anim.loading));
        listView = (PinnedHeaderListView) findView(R.id.lv_pinnedListView);

        listController.setCallback(new ResultCallback<AppBean>() {

            @Override
            public void onResults(List<AppBean> results) {
                // Results can arrive after the activity has started finishing, when getAppContext
                // would return null and the views are being torn down.
                if (isActivityGone()) return;
                ImageView iv = (ImageView) findView(R.id.main_list_loading_img);
                iv.clearAnimation();
                findView(R.id.main_list_loading_img_parent).setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // appAdapter is null on the first delivery and again after each onStop, so
                // returning to the page rebuilds the adapter and replays the entry animation.
                if (appAdapter == null) {
                    LayoutAnimationController controller =
                            new LayoutAnimationController(AnimationUtils.loadAnimation(getAppContext(), R.anim.list_item_anim));
                    controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
                    // Each row starts its animation 0.2 of the animation's duration after the row
                    // before it; with a 300 ms animation, the third row starts at 120 ms.
                    controller.setDelay(0.2f);
                    // This cast requires the controller to hand over an ArrayList; any other List
                    // type throws ClassCastException here.
                    appAdapter = new AppsListAdapter(getAppContext(), (ArrayList<AppBean>) results, new AppLockListener() {
                        @Override
                        public final void onLockChanged(AppBean bean) {
                            // A null bean is ignored; a locked bean is saved as a whole record,
                            // while an unlocked one is removed by its package name alone.
                            if (null != bean) {
                                if (bean.isLocked) {
                                    lockStore.saveRecord(bean);
                                } else {
                                    lockStore.removeRecord(bean.pkgName);
                                }
                            }
                        }
                    });

                    listView.getAdapter();
                    listView.setAdapter(appAdapter);
                    listView.setLayoutAnimation(controller);
                } else {
                    // Later deliveries reuse the adapter and set no layout animation.
                    listView.setAdapter(appAdapter);
                    appAdapter.updateData((ArrayList<AppBean>) results);
                    appAdapter.notifyDataSetChanged();
                }
            }
        });

        return ret;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The usage access settings action exists only from Lollipop on, so older systems skip the
        // whole check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // When no activity handles this action, the user cannot grant access from here, and
            // only a long toast is shown.
            List<ResolveInfo> list = getAppContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                // No usage stats visible yet: ask the user to grant usage access.
                long now = System.currentTimeMillis();
                UsageStatsManager usageStatsManager = (UsageStatsManager) getAppContext().getSystemService(Context.USAGE_STATS_SERVICE);
                // Asks for usage stats from time 0 to now; an empty or null answer is taken to
                // mean that usage access has not been granted.
                List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, now);
                if (stats == null || stats.isEmpty()) {
                    // The dialog is built once and reused, so later calls only show it again.
                    if (permissionDialog == null) {
                        permissionDialog = new PermissionDialog(getActivity());
                        permissionDialog.setTitle(R.string.material_title).setupContent()
                                .setPositiveButton(R.string.material_permit, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        permissionDialog.dismiss();
                                        // A failure to open the settings screen is swallowed; by
                                        // then the dialog has already been dismissed.
                                        try {
                                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.material_cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        permissionDialog.dismiss();
                                    }
                                }).build();
                    }
                    permissionDialog.show();
                }
            } else {
                Toast.makeText(getAppContext(), R.string.material_toast, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Forces the next delivery to build a fresh adapter.
        appAdapter = null;
    }

    @Override
    public final void onDestroyView() {
        // The shared controller would otherwise keep this page's callback, and with it this page,
        // its views and its activity; onCreateView sets it again.
        listController.clearCallback();
        super.onDestroyView();
    }

    public final void removeLoadingHeader() {
        // Does nothing when the list has not been created or no header is held; clearing
        // headerView stops onResume from animating a header that is already gone.
        if (listView != null && headerView != null) {
            listView.removeHeaderView(headerView);
            headerView = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (headerView != null && headerPending) {
            // Captured in a local so that the end callback removes exactly the view that was
            // animated, even if headerView changes in the meantime.
            final View header = headerView;
            // The header is animated only when the list still holds a header and no exit animation
            // is already running.
            if (!isActivityGone() && listView.getHeaderViewsCount() > 0 && !animating) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.card_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removal and the flag reset wait for the animation to end, so the header
                        // stays visible while it animates out.
                        listView.removeHeaderView(header);
                        headerView = null;
                        headerPending = false;
                        animating = false;
                    }
                });
                header.startAnimation(animation);
            }
        }
    }
}
