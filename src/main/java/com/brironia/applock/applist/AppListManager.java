/*
 * Builds the list of launchable apps on a background thread and hands sorted or filtered copies of
 * it to one registered callback on the main thread. The single instance starts loading when it is
 * first created. The worker fills a fresh list, publishes it into apps and posts FILLED to
 * ListHandler, which calls deliverResults. setCallback delivers at once once a load has finished,
 * and search text filters the current list. reloadIfNeeded and refreshOnLocaleChange start new
 * work only when ConfigStore reports changed apps or the language differs, and neither starts
 * anything while loading is set.
 */
package com.brironia.applock.applist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.brironia.applock.bean.AppBean;
import com.brironia.applock.db.AppLockStore;
import com.brironia.applock.util.AppCategoryUtil;
import com.brironia.applock.util.ConfigStore;
import com.brironia.applock.util.PackageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AppListManager implements AppListController {
    private static AppListManager instance;
    /**
     * Language of the configuration locale at creation or at the last refresh;
     * refreshOnLocaleChange relabels apps only when the current one differs.
     */
    private String language = "";

    /**
     * Set while a worker runs; both starting methods check it first and return without starting
     * another.
     */
    boolean loading = false;
    /**
     * Becomes true after a load has posted its results; setCallback uses it to decide whether to
     * deliver at once.
     */
    boolean loaded;
    /**
     * Replaced whole by each load and copied before being sorted or scanned; null until the first
     * load publishes.
     */
    List<AppBean> apps;

    Context context;
    Handler handler;

    private AppListManager(Context context) {
        this.context = context;
        this.language = context.getResources().getConfiguration().locale.getLanguage();
        // Bound to the main looper, so deliverResults, and with it the callback, runs on the main
        // thread even though workers post to it.
        handler = new ListHandler(this, context.getMainLooper());
        startLoading();
    }

    /**
     * Returns null only when no instance exists yet and context is null; otherwise it keeps the
     * application context, not the one passed in.
     */
    public static synchronized AppListController getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                return null;
            }
            instance = new AppListManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Linear search over a copy of sources for the first bean whose pkgName equals pkgName; a null
     * or empty list or an empty name gives null.
     */
    static AppBean findByPackage(List<AppBean> sources, String pkgName) {
        if(sources == null || sources.size() == 0 || TextUtils.isEmpty(pkgName)) {
            return  null;
        }
        List<AppBean> temp = new ArrayList<>(sources);
        for (AppBean model : temp) {
            if (model.pkgName.equals(pkgName)) {
                return model;
            }
        }
        return null;
    }

    private void startLoading() {
        if (loading) {
            return;
        }
        loading = true;
        Thread thread = new Thread() {
            @Override
            public void run() {
                loaded = false;
                // Filled apart and published whole, so readers copying apps never meet a list
                // still being added to.
                List<AppBean> loadedApps = new ArrayList<>();
                PackageManager pm = context.getPackageManager();
                List<String> systemPackages = PackageUtils.getSystemPackages(pm);
                List<String> ignoredPackages = PackageUtils.getIgnoredPackages(context);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
                // A bean is marked locked when any record in the lock store has its package name.
                List<AppBean> lockedApps = new AppLockStore(context).getRecords();
                List<String> suggestPkgs = AppCategoryUtil.getSuggestedPackages();
                for (ResolveInfo ri : resolveInfos) {
                    AppBean ab;
                    ApplicationInfo ai = ri.activityInfo.applicationInfo;
                    AppBean lockedRecord = findByPackage(lockedApps, ai.packageName);
                    // The app's own package and packages on the ignore list are left out entirely.
                    if (ai.packageName.equals(context.getPackageName()) ||
                            ignoredPackages.contains(ai.packageName)) {
                        continue;
                    }
                    if (lockedRecord == null) {
                        ab = new AppBean();
                        ab.isLocked = false;
                    } else {
                        ab = new AppBean();
                        ab.isLocked = true;
                    }
                    // Packages PackageUtils reports as system are dropped too; when it returns
                    // null this filter is skipped.
                    if(systemPackages != null && systemPackages.contains(ai.packageName)) {
                        continue;
                    }
                    if(suggestPkgs.contains(ai.packageName)) {
                        ab.bSuggest = true;
                    }
                    ab.appName = ri.activityInfo.loadLabel(pm).toString();
                    ab.path = ai.publicSourceDir;
                    ab.pkgName = ai.packageName;
                    ab.activityInfo = ri.activityInfo;
                    File srcFile = new File(ai.publicSourceDir);
                    // File.lastModified gives 0 when the APK path can't be read, so lastTime may
                    // be 0.
                    ab.lastTime = srcFile.lastModified();
                    // Example: a user-installed app has FLAG_SYSTEM clear and gets type 2; a
                    // preinstalled app never updated has only FLAG_SYSTEM and gets type 1.
                    boolean system = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    boolean updatedSystem = (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                    // Updated system apps count as "others"
                    if (updatedSystem || !system) {
                        ab.appType = 2;
                    } else {
                        ab.appType = 1;
                    }
                    loadedApps.add(ab);
                }
                apps = loadedApps;
                // ListHandler's FILLED calls deliverResults on the main thread.
                handler.sendEmptyMessage(ListHandler.FILLED);
                // loaded turns true only after FILLED is posted; a setCallback landing in between
                // does not deliver by itself but still gets the list when the main thread handles
                // FILLED.
                loaded = true;
                loading = false;
            }
        };
        thread.start();
    }

    private ResultCallback<AppBean> callback;

    @Override
    public void setCallback(ResultCallback<?> cb) {
        // Unchecked cast: whatever type the caller declared, it receives lists of AppBean.
        callback = (ResultCallback<AppBean>) cb;
        if(loaded) {
            deliverResults();
        }
    }

    /**
     * Sorts a copy so apps keeps its load order: locked apps first, then by the first letter of
     * appName folded to upper case, with empty names last.
     */
    void deliverResults() {
        if(callback != null) {
            List<AppBean> tmpApps = new ArrayList<>(apps);
            Collections.sort(tmpApps, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    AppBean a1 = (AppBean) o1;
                    AppBean a2 = (AppBean) o2;
                    if (a1.isLocked == a2.isLocked) {
                        if (!TextUtils.isEmpty(a1.appName)) {
                            if (TextUtils.isEmpty(a2.appName)) {
                                return -1;
                            }
                            // Only the first character is compared, so "Calendar" and "camera"
                            // tie; Collections.sort is stable, so tied beans keep their load
                            // order.
                            char c1 = a1.appName.charAt(0);
                            char c2 = a2.appName.charAt(0);
                            // Any char from 'a' upward moves down 32, mapping a–z onto A–Z.
                            // Example: "camera" against "Browser" gives 'C' (67) minus 'B' (66) =
                            // 1, so Browser sorts first.
                            if (c1 >= 'a') {
                                c1 -= 32;
                            }
                            if (c2 >= 'a') {
                                c2 -= 32;
                            }
                            return c1 - c2;
                        }
                        return TextUtils.isEmpty(a2.appName) ? 0 : 1;
                    } else if (a1.isLocked) {
                        return -1;
                    }
                    return 1;
                }
            });
            callback.onResults(tmpApps);
        }
    }

    @Override
    public void clearCallback() {
        callback = null;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Before any load has published apps, or when none were found, nothing is delivered.
        if(apps == null || apps.size() == 0) {
            return false;
        }
        // Names and the query are both lower-cased before matching, so "Cam" finds "Camera".
        query = TextUtils.isEmpty(query) ? query : query.toLowerCase();
        List<AppBean> tmpApps = new ArrayList<>(apps);
        List<AppBean> filtered = new ArrayList<>();
        // An empty query delivers the full list, in the order a load delivers it.
        if(TextUtils.isEmpty(query) && callback != null) {
            deliverResults();
            return false;
        }
        // Ranks each bean against the query: exact name 3, prefix 2, substring 1, else 0. Example
        // for "cam": "cam" 3, "camera" 2, "webcam" 1, "mail" 0.
        for (AppBean app : tmpApps) {
            String name = app.appName.toLowerCase();
            if (!TextUtils.isEmpty(query)) {
                if (name.equals(query)) {
                    // tmpApps is a shallow copy, so sort is written onto the same beans apps
                    // holds.
                    app.sort = 3;
                    continue;
                }
                if (name.startsWith(query)) {
                    app.sort = 2;
                    continue;
                }
                if (name.contains(query)) {
                    app.sort = 1;
                    continue;
                }
            }
            app.sort = 0;
        }
        // Descending by rank; the stable sort keeps load order within each rank.
        Collections.sort(tmpApps, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                AppBean a1 = (AppBean) o1;
                AppBean a2 = (AppBean) o2;
                return a2.sort - a1.sort;
            }
        });
        // Ranks are descending, so the first 0 ends the matches and filtered holds only ranks 1 to
        // 3.
        for (int i = 0; i < tmpApps.size(); i++) {
            AppBean app = tmpApps.get(i);
            if (app.sort == 0) {
                break;
            }
            filtered.add(app);
        }
        if(callback != null) {
            callback.onResults(filtered);
        }
        return false;
    }

    @Override
    public void reloadIfNeeded() {
        // Loads again only when ConfigStore flags a change in the installed apps.
        if (ConfigStore.getInstance(context).isAppChanged()) {
            startLoading();
        }
    }

    @Override
    public void refreshOnLocaleChange() {
        // Relabels the beans already loaded under the new language instead of querying packages
        // again; nothing happens when the language is unchanged or a worker is running.
        if (context != null) {
            String languageNew = context.getResources().getConfiguration().locale.getLanguage();
            if(!languageNew.equals(this.language)) {
                this.language = languageNew;
                if(loading) {
                    return;
                }
                loading = true;
                new Thread() {
                    @Override
                    public void run() {
                        PackageManager pm = context.getPackageManager();
                        // The copy shares its beans with apps, so new labels show up in apps and
                        // in the next delivery.
                        List<AppBean> tmpApps = new ArrayList<>(apps);
                        if (tmpApps.size() > 0) {
                            for (AppBean ab : tmpApps) {
                                if(ab.activityInfo != null) {
                                    ab.appName = ab.activityInfo.loadLabel(pm).toString();
                                }
                            }
                            // FILLED makes deliverResults sort again by the new labels; with no
                            // beans loaded no message is posted, but loading is still cleared.
                            handler.sendEmptyMessage(ListHandler.FILLED);
                        }
                        loading = false;
                    }
                }.start();
            }
        }
    }
}
