/*
 * Shows this app's own data size and then offers to wipe the app's user data. onCreate and handler
 * message 2 run loadCacheSize, which calls the hidden getPackageSizeInfo through reflection with a
 * CacheSizeObserver. The handler reads the obj of message 1 as a PackageStats, fills the size
 * label and opens a confirm dialog. Confirming sends a broadcast and then calls the hidden
 * clearApplicationUserData through reflection. Cancelling, dismissing or pressing Back finishes
 * the activity. cacheSizeView is shared with the handler, so it must be set in onCreate before
 * message 1 arrives.
 */
package com.brironia.applock;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.brironia.applock.dialog.PermissionDialog;

import java.lang.reflect.Method;

public class CacheActivity extends BaseActivity implements View.OnClickListener {

    TextView cacheSizeView;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, normally
     * the main thread, so its messages can touch views. Message 1 shows the size and the dialog,
     * message 2 reloads the size, and other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                	// Once the activity is finishing, the label and dialog are skipped, since the
                	// activity's window may already be going away.
                	if(isFinishing())
                		break;
                	
                    PackageStats ps = (PackageStats) msg.obj;
                    
                    // A null stats object becomes -1, which the next line shows as "0KB". Any
                    // other value is dataSize, turned into readable size text by
                    // Formatter.formatFileSize.
                    long cacheSize = ps == null ? -1 : ps.dataSize;
                    String strCacheSize = cacheSize == -1 ? "0KB" : Formatter.formatFileSize(getApplicationContext(), cacheSize);
                    cacheSizeView.setText(strCacheSize);
                    
                    // Captured as a final local so the dialog's button and dismiss listeners can
                    // reach and finish this activity.
                    final CacheActivity activity = CacheActivity.this;
                    final PermissionDialog dialog = new PermissionDialog(activity);
                    dialog.setTitle(activity.getResources().getString(R.string.ensure_clear_title));
                    dialog.setMessage(activity.getResources().getString(R.string.ensure_clear_message));
                    dialog.setPositiveButton(R.string.clear, new View.OnClickListener(){
                		@Override
                		public void onClick(View v) {
                			try {
                            	
                	        // The broadcast is sent before the wipe. FLAG_INCLUDE_STOPPED_PACKAGES
                	        // lets it also reach receivers in apps that are in the stopped state,
                	        // and the boolean extra travels with it.
                	        Intent broadcast = new Intent("com.domobile.applock.START_RECEIVER");
                	        broadcast.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                	        broadcast.putExtra("extra_not_start", true);
                	        activity.sendBroadcast(broadcast);
                			
                			
                                // clearApplicationUserData is a hidden API, so it is called through reflection
                                ActivityManager aManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
                                Method m = aManager.getClass().getMethod("clearApplicationUserData", new Class[] { 
                                		String.class, IPackageDataObserver.class });  
                                // Invoked with this app's own package name, with a
                                // CacheClearObserver for this activity passed as the
                                // IPackageDataObserver. A failed lookup or call lands in the catch
                                // below and nothing further happens.
                                m.invoke(aManager, activity.getPackageName(), new CacheClearObserver(activity));

                            } catch (Exception ex) {
                            	
                            } 
                		}
                    });
                    dialog.setNegativeButton(R.string.cancel, new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							activity.finish();
						}
                    });
                    // However the dialog closes, the activity finishes too, so closing the dialog
                    // also closes the screen.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            			public final void onDismiss(DialogInterface dialog) {
                			activity.finish();
            			}
        			}	
                    );
                    dialog.show();

                    break;
                case 2:
                    loadCacheSize();
                    break;
                default:
                    break;
            }
        }
    };

    public CacheActivity() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cache_manager);
        findViewById(R.id.data_item).setOnClickListener(this);
        cacheSizeView = (TextView) findViewById(R.id.data_item_stub);
        loadCacheSize();
    }

    /**
     * Called from onCreate and from handler message 2. It returns nothing; any size result comes
     * through the CacheSizeObserver passed to the hidden call.
     */
    final void loadCacheSize() {

        PackageManager pm = getPackageManager();

        try {

            // getPackageSizeInfo is a hidden API, so it is called through reflection
            Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);

            // Queried for this app's own package name, with an observer bound to this activity.
            method.invoke(pm, getPackageName(), new CacheSizeObserver(this));

        } catch (Exception e) {
            // When the reflective lookup or call throws, for example because the method is missing
            // on this platform, a long toast is shown and the size label keeps its previous text.
            Toast.makeText(getApplicationContext(), "ob ob ", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The first Back event finishes the activity and consumes the key. Repeat events from a held
     * Back key go on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
    	super.onResume();   
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
}
