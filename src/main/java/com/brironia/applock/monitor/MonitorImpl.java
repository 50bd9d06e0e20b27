/*
 * Polls the foreground package and, when it is in the locked list, asks the window manager to show
 * a PIN or pattern unlock window. A handler loop started by setAlarm restarts PrivacyService every
 * 300 ms, or every 120 ms after a return to the launcher. check() reads the top package, notifies
 * AppRegistry of changes and updates shared state. That state is the last locked and last unlocked
 * names, the launcher and app-switch counters, and a map of recently unlocked packages with the
 * elapsedRealtime at which their grace period began. unlock(), onScreenClose() and the config
 * listener feed that state, and onCreate must run first because it sets the context, handler and
 * managers.
 */
package com.brironia.applock.monitor;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.brironia.applock.db.AppLockStore;
import com.brironia.applock.event.AppRegistry;
import com.brironia.applock.password.PasswordManager;
import com.brironia.applock.service.DeviceReceiver;
import com.brironia.applock.service.PrivacyService;
import com.brironia.applock.util.ConfigStore;
import com.brironia.applock.util.PackageUtils;
import com.brironia.applock.window.PatternUnlockWindow;
import com.brironia.applock.window.PinUnlockWindow;
import com.brironia.applock.window.library.IXWindowManager;
import com.brironia.applock.window.library.ScreenMonitor;
import com.brironia.applock.window.library.XWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Singleton that watches the foreground app and shows the unlock window over locked packages. It
 * also implements IXWindowManager by forwarding each call to the manager fetched in
 * resetWindowManager, and every method does nothing while that manager is null.
 */
public class MonitorImpl implements MonitorLifecycle, IXWindowManager {
    public static MonitorImpl instance = null;

    public static final Object mLock = new Object();
    public static final Object mAlarmLock = new Object();
    private boolean bInAdmin = false;
    private int redundantCount = 0;
    private int homeCount = 0;
    private int otherCount = 0;
    Context mContext;
    boolean bCreate = false;
    int mCurrentType = 1;
    private Class<?> mCurrentClass = null;

    private String mLastUnlockPkgName;
    Handler mHandler;
    private List<String> mLockPkgs;
    //私有属性
    private Runnable mRunnable;
    private ActivityManager mActivityManager;
    private PackageManager mPackageManager;

    private PasswordManager mPasswordManager;

    private List<String> mLauncherPkgs;
    private boolean bAppChange = false;
    private String mLastUsagePkgName = "";
    private String mTopPkgName = "";
    /**
     * 解锁成功后再次启动软件免密码停留时间
     */
    private Map<String, Long> mAllowShortExitPkg;

    /**
     * 免密码停留白名单时长
     */
    private long mWaitTime;
    /**
     * 当前的锁屏名
     */
    private String mLastLockName;

    private IXWindowManager mWindowManager;
    private long mInterval;


    public static synchronized MonitorImpl getIns(){
        if(instance == null){
            instance = new MonitorImpl();
        }
        return instance;
    }

    /**
     * Reads the process info's "flags" field by reflection. If the field can't be read, the
     * default 4 is returned, so the caller treats the process as having that bit set.
     */
    private static int getProcessFlags(RunningAppProcessInfo appProcess) {
        int flags = 4;
        if (appProcess != null) {
            try {
                Field field = appProcess.getClass().getDeclaredField("flags");
                flags = field.getInt(appProcess);
            } catch (NoSuchFieldException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }
        }
        return flags;
    }

    public boolean isCreated(){
        return bCreate;
    }

    /**
     * The order matters here. mCurrentType is loaded before selectWindowClass picks the window
     * class, and the exit-time rules and lock lists are loaded before the first tick is posted.
     * new Handler() binds to the calling thread's looper, so this must run on a looper thread.
     */
    @Override
    public void onCreate(Context context) {
        bCreate = true;
        mContext = context;
        mAllowShortExitPkg = new HashMap<>();
        mHandler = new Handler();
        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        mPackageManager = mContext.getPackageManager();
        mPasswordManager = PasswordManager.getInstance(context);

        mCurrentType = ConfigStore.getInstance(mContext).getUnlockType();
        selectWindowClass();
        initExitTime();
        initData();
        setAlarm(300);
        //启动监测
        com.brironia.applock.provider.ConfigPreferences.getInstance(mContext)
                .setListener(new MonitorConfigListener(this));
        //监听锁屏
        ScreenMonitor.getIns(context);
        mLastLockName = ConfigStore.getInstance(mContext).getLastUnlockedPackage();
    }

    /**
     * When locking is disabled, no check is made and the polling loop is cancelled.
     */
    @Override
    public void onStart() {
        if(ConfigStore.getInstance(mContext).isLockEnabled()){
            check();
        }else{
            removeAlarm();
        }
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Does nothing when the interval is unchanged, so the repeated setAlarm calls in check() do
     * not restart the loop on every tick. Otherwise it cancels the old runnable and posts a new
     * one at once, which then reposts itself every interval ms. The runnable uses the parameter,
     * not the field.
     */
    private void setAlarm(final long interval) {
        synchronized(mAlarmLock) {
            if (interval != mInterval) {
                removeAlarm();
                mInterval = interval;
                mRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        Intent intent = new Intent(mContext, PrivacyService.class);
                        mContext.startService(intent);
                        mHandler.postDelayed(this, interval);
                    }
                };
                mHandler.post(mRunnable);
            }
        }
    }

    /**
     * Resetting mInterval to 0 makes the next setAlarm with any nonzero interval start a fresh
     * loop.
     */
    private void removeAlarm() {
        synchronized(mAlarmLock) {
            if(mHandler != null && mRunnable != null) {
                mInterval = 0L;
                mHandler.removeCallbacks(mRunnable);
            }
        }
    }

    /**
     * A null result from the store becomes an empty list, so check() and addLock/removeLock can
     * iterate the list without null checks.
     */
    private void initData() {
        mLockPkgs = new AppLockStore(mContext).getLockedPackages();
        if (mLockPkgs == null) {
            mLockPkgs = new ArrayList<String>();
        }
        mLauncherPkgs = PackageUtils.getLauncherPackages(mPackageManager);
    }

    /**
     * Each step of check() reads or writes the shared state fields, so it relies on onCreate
     * having set the context, managers and lists.
     */
    private void check() {
        String currentPkgName;
        String currentClassName = "";

        // Above KITKAT the top package comes from usage stats, and no class name is known, so
        // currentClassName stays "". On older releases the top task gives both names, and the
        // check stops when the task or its activity is unknown.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            currentPkgName = getTopPkgNameAboveAndroidL();
        } else {
            RunningTaskInfo taskInfo = getRunningTaskInfo();
            if (taskInfo == null) {
                return;
            }
            ComponentName topActivity = taskInfo.topActivity;
            if (topActivity == null) {
                return;
            }
            currentPkgName = topActivity.getPackageName();
            currentClassName = topActivity.getClassName();
        }

        // Every change of the foreground app is told to the event registry (the bound API).
        if (!TextUtils.equals(currentPkgName, mTopPkgName)) {
            AppRegistry.getInstance().onForegroundChanged(mTopPkgName, currentPkgName);
            mTopPkgName = currentPkgName;
        }

        if ("com.brironia.applock".equals(currentPkgName)) {
            return;
        }

        //1、允许短时间退出状态  切换到当前应用不做校验
        if (mWaitTime > 0 && mAllowShortExitPkg != null && mAllowShortExitPkg.size() > 0) {
            boolean hasCheckOk = false;
            if (mAllowShortExitPkg.get(currentPkgName) != null) {
                Long startTime = mAllowShortExitPkg.get(currentPkgName);
                if ((SystemClock.elapsedRealtime() - startTime) <= mWaitTime) {
                    hasCheckOk = true;
                } else {
                    //超过短时间退出限制则将白名单移除
                    mAllowShortExitPkg.remove(currentPkgName);
                }
            }

            //冗余保护
            if (redundantCount++ > 100) {
                redundantCount = 0;
                Iterator<Entry<String, Long>> iterator = mAllowShortExitPkg.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Long> entry = iterator.next();
                    long startTime = entry.getValue();
                    if ((SystemClock.elapsedRealtime() - startTime) > mWaitTime) {
                        iterator.remove();
                    }
                }
            }

            if (hasCheckOk) {
                mLastLockName = currentPkgName;
                mLastUnlockPkgName = currentPkgName;
                return;
            }
        }

        // The launcher (or the recents activity) must be seen on two consecutive checks before
        // anything happens. The unlock window is removed on every such tick, but homeCount only
        // goes 0→1 on the first one. On the second, polling speeds up to 120 ms, a package that
        // was locked and then unlocked starts its grace period, and the persisted last-unlocked
        // name is cleared.
        if (mLauncherPkgs.contains(currentPkgName) || "com.android.systemui.recent.RecentsActivity".equals(currentClassName)) {
            remove();

            //home返回，后台运行时间规则处理
            if (homeCount > 0) {
                homeCount = 0;
                setAlarm(120L);

                //非二次授权通过情况下将前台应用加入短时间允许退出限制
                if (mWaitTime > 0 && !TextUtils.isEmpty(mLastLockName) &&
                        mLastLockName.equals(mLastUnlockPkgName)) {
                    if (mAllowShortExitPkg != null) {
                        mAllowShortExitPkg.put(mLastUnlockPkgName, SystemClock.elapsedRealtime());
                    }
                    mLastUnlockPkgName = "";
                }

                if (!"".equals(mLastLockName)) {
                    ConfigStore.getInstance(mContext).setLastUnlockedPackage("");
                    mLastLockName = "";
                }

            } else {
                homeCount++;
            }
        } else {
            //过滤当前显示应用是否锁屏应用
            homeCount = 0;
            // This branch handles a package other than the one last locked. Like homeCount,
            // otherCount needs two consecutive such ticks before bAppChange is set. Only then does
            // the previously unlocked app start its grace period.
            if (TextUtils.isEmpty(currentPkgName) || !currentPkgName.equals(mLastLockName)) {
                if (otherCount > 0) {
                    otherCount = 0;
                    bAppChange = true;
                    //软件切换时，后台运行时间规则处理
                    //非二次授权通过情况下将前台应用加入短时间允许退出限制
                    if (mWaitTime > 0 && !TextUtils.isEmpty(mLastLockName) &&
                            mLastLockName.equals(mLastUnlockPkgName)) {
                        if (mAllowShortExitPkg != null) {
                            mAllowShortExitPkg.put(mLastUnlockPkgName, SystemClock.elapsedRealtime());
                        }
                        mLastUnlockPkgName = "";
                    }

                    if (!"".equals(mLastLockName)) {
                        ConfigStore.getInstance(mContext).setLastUnlockedPackage("");
                        mLastLockName = "";
                    }
                } else {
                    bAppChange = false;
                    otherCount++;
                }

                /**
                 * 防破解处理
                 * 防止卸载应用
                 */
                if ("com.brironia.applock".equals(currentPkgName)) {
                    if ("com.brironia.applock.CacheActivity".equals(currentClassName)) {
                        showLockView(currentPkgName);
                    }

                } else if ("com.android.packageinstaller".equals(currentPkgName)
                        && "com.android.packageinstaller.UninstallerActivity".equals(currentClassName)) {
                    //控制卸载应用
                    showLockView(currentPkgName);
                } else {
                    //校验锁屏本地缓存
                    synchronized (mLock) {
                        for (String pkgName:mLockPkgs){
                            if (pkgName.equals(currentPkgName)) {
                                showLockView(currentPkgName);
                                return;
                            }
                        }
                    }

                    //防破解处理，切换时移除锁屏
                    if (bAppChange) {
                        remove();
                    }
                }
            } else {
                // While the last locked app stays in front, polling goes back to 300 ms, and the
                // switch counter restarts.
                setAlarm(300L);
                otherCount = 0;
            }
        }
    }

    /**
     * The window is shown only when none is already shown and a PIN or pattern password exists.
     * Setting mLastLockName here is what lets a later unlock() mark this package as unlocked for
     * the grace-period rule.
     */
    private void showLockView(String lockName) {
        if(!bShow() && (mPasswordManager.isHavePinPwd() || mPasswordManager.bHavePatternPwd())){
            mLastLockName = lockName;
            Intent i = new Intent();
            i.putExtra("pkgname", lockName);
            i.putExtra("appName", getProgramNameByPackageName(lockName));
            show(i, mCurrentClass,this,PasswordManager.getInstance(mContext));
        }
    }


    /**
     * A type of 2 selects the pattern window, and any other value selects the PIN window.
     */
    public void selectWindowClass() {
        mCurrentClass = mCurrentType == 2 ?
                PatternUnlockWindow.class : PinUnlockWindow.class;
        resetWindowManager();
    }

    /**
     * The current window is removed through the old manager before it is replaced, so nothing
     * stays on screen that the new manager cannot remove.
     */
    public void resetWindowManager() {
        remove();
        mWindowManager = XWindowManagerImpl.getWindowManager(mContext);
    }

    /**
     * This returns null when the package is not installed, and that null is what the "appName"
     * extra gets.
     */
    public String getProgramNameByPackageName(String pkgName) {
        String name = null;
        try {
            name = mPackageManager.getApplicationLabel(mPackageManager.
                    getApplicationInfo(pkgName,
                            PackageManager.GET_META_DATA)).toString();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 获取栈顶Activity
     */
    public RunningTaskInfo getRunningTaskInfo() {
        List<RunningTaskInfo> runningTasks = null;
        RunningTaskInfo taskInfo = null;
        try {
            runningTasks = mActivityManager.getRunningTasks(1);
            if (runningTasks != null && runningTasks.size() > 0) {
                taskInfo = runningTasks.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskInfo;
    }


    //android5.0后获取相应Pkg名
    public String getTopPkgNameInAndroidL() {
        String currentPkgName = "";
        List<RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.size() == 0) {
            return currentPkgName;
        }
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                int flags = getProcessFlags(appProcess);
                // 跳过带有该标志位的非前台进程
                if ((flags & 4) > 0) {
                    continue;
                }
            }
            currentPkgName = appProcess.pkgList[0];
            break;
        }
        return currentPkgName;
    }

    public String getTopPkgNameAboveAndroidL() {
        String currentPkgName = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);// "usagestats"
            long ts = System.currentTimeMillis();
            // Picks the package with the latest last-used time in the past 2000 ms. When nothing
            // is reported in that window, the previous result in mLastUsagePkgName is reused, and
            // it starts as "".
            List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, ts - 2000, ts);
            if (queryUsageStats == null || queryUsageStats.isEmpty()) {
                currentPkgName = mLastUsagePkgName;
            } else {
                UsageStats recentStats = null;
                for (UsageStats usageStats : queryUsageStats) {
                    if (null != recentStats) {
                        if (recentStats.getLastTimeUsed() < usageStats.getLastTimeUsed()) {
                            recentStats = usageStats;
                        }
                    } else {
                        recentStats = usageStats;
                    }
                }
                currentPkgName = recentStats.getPackageName();
                mLastUsagePkgName = currentPkgName;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            currentPkgName = getTopPkgNameInAndroidL();
        }
        return currentPkgName;
    }

    public void addLock(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            if (mLockPkgs != null) {
                synchronized (mLock) {
                    mLockPkgs.add(pkgName);
                }
            }
        }
    }

    public void removeLock(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            if (mLockPkgs != null) {
                synchronized (mLock) {
                    mLockPkgs.remove(pkgName);
                }
            }
        }
    }

    public void setExitTime(long time) {
    }

    public void close() {
        removeAlarm();
    }

    public void open() {
        setAlarm(300);
    }

    /**
     * The window cache is cleared, and the package is persisted and recorded as last unlocked.
     * When a grace period is enabled, it starts now, so a quick return skips the lock even before
     * the two-tick switch rule applies.
     */
    public void unlock(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            cleanCache();
            ConfigStore.getInstance(mContext).setLastUnlockedPackage(pkgName);
            mLastUnlockPkgName = pkgName;
            if (mWaitTime > 0 && mAllowShortExitPkg != null) {
                mAllowShortExitPkg.put(mLastUnlockPkgName, SystemClock.elapsedRealtime());
            }
        }
    }

    public void detectFailed(String pkgName) {

    }

    public void onExitTimeChange() {
        initExitTime();
        setAlarm(300);
    }

    /**
     * A negative exit time becomes Long.MAX_VALUE, so elapsed ≤ mWaitTime always holds and
     * unlocked apps never expire. Any change clears every current grace entry. When the setting is
     * off, mWaitTime is 0, which turns off the grace-period branch in check().
     */
    private void initExitTime() {
        if (ConfigStore.getInstance(mContext).isAllowed()) {
            mWaitTime = ConfigStore.getInstance(mContext).getExitTime();
            if (mWaitTime < 0) {
                mWaitTime = Long.MAX_VALUE;
            }
            if (mAllowShortExitPkg == null){
                mAllowShortExitPkg = new HashMap<>();
            } else {
                mAllowShortExitPkg.clear();
            }
        } else {
            mWaitTime = 0;
            mLastLockName = "";
            mLastUnlockPkgName = "";
            if (mAllowShortExitPkg != null) {
                mAllowShortExitPkg.clear();
            }
        }
    }

    private boolean isAdminEnable() {
        ComponentName adminReceiver = new ComponentName(mContext, DeviceReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) mContext.getApplicationContext().getSystemService(
                Context.DEVICE_POLICY_SERVICE);
        return dpm.isAdminActive(adminReceiver);
    }

    private void resetShortExitTime() {
        if (mAllowShortExitPkg != null) {
            mAllowShortExitPkg.clear();
        }
    }

    /**
     * Sends the user to the home screen, but only when this app's own activity is on top of the
     * task stack.
     */
    public void closeUiProcess() {
        RunningTaskInfo taskInfo = getRunningTaskInfo();//ActivityManager.RunningTaskInfo
        if (taskInfo != null) {
            ComponentName topActivity = taskInfo.topActivity;//ComponentName
            if (topActivity != null && topActivity.getPackageName().equals(mContext.getPackageName())) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * When grace periods never expire, turning the screen off clears them all. Otherwise the last
     * unlocked app, "" when none is recorded, starts a grace period at screen-off time, and the
     * last locked and last unlocked names are then reset.
     */
    public void onScreenClose() {
        mLastLockName = "";
        if (mWaitTime == Long.MAX_VALUE) {
            resetShortExitTime();
        } else if (mWaitTime > 0 && mAllowShortExitPkg != null) {
            mAllowShortExitPkg.put(mLastUnlockPkgName, SystemClock.elapsedRealtime());
        }
        mLastUnlockPkgName = "";
    }

    public void onScreenOpen() {
    }

    @Override
    public void show(Intent intent, Class<?> windowClass, Object monitor, Object pwdManager) {
        if(mWindowManager != null){
            mWindowManager.show(intent,windowClass,monitor,pwdManager);
        }
    }

    @Override
    public boolean bShow() {
        if(mWindowManager == null){
            return false;
        }else{
            return mWindowManager.bShow();
        }
    }

    @Override
    public void remove() {
        if(mWindowManager != null){
            mWindowManager.remove();
        }
    }

    @Override
    public void cleanCache() {
        if(mWindowManager != null){
            mWindowManager.cleanCache();
        }
    }
}
