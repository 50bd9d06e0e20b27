/*
 * Runs the main screen: a navigation drawer that switches a single fragment container between the
 * app list home page and the about, disguise, settings, photo vault and themes pages. navigateTo
 * builds or reuses a page fragment and records its id in fragmentStack and fragmentMap. showHome
 * puts the app list back and empties the stack, so back from any page returns straight home. Page
 * mode flags and atHome decide which action-bar items onCreateOptionsMenu builds, and they take
 * effect when invalidateOptionsMenu rebuilds the menu. Sliding the drawer moves the toolbar out of
 * the home state, and restoreHome brings it back.
 */
package com.brironia.applock;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brironia.applock.Fragment.AboutFragment;
import com.brironia.applock.Fragment.AppsListFragment;
import com.brironia.applock.Fragment.BasicSettingFragment;
import com.brironia.applock.Fragment.DisguiseFragment;
import com.brironia.applock.Fragment.MediaListListener;
import com.brironia.applock.Fragment.SafeFolderFragment;
import com.brironia.applock.Fragment.ThemePagerFragment;
import com.brironia.applock.applist.AppListManager;
import com.brironia.applock.file.bean.MediaBean;
import com.brironia.applock.util.ConfigStore;
import com.brironia.applock.util.PackageUtils;
import com.brironia.applock.util.SystemBarManager;
import com.brironia.applock.window.PlayGuideOverlay;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseCompatActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;

    private NavigationView navigationView;

    ActionBarDrawerToggle drawerToggle;

    private SearchView searchView;

    /**
     * Page fragments keyed by drawer item id. showHome does not remove these entries, but
     * findFragment only returns an entry whose id is still in fragmentStack, so after going home a
     * page is built anew and its entry is replaced.
     */
    private Map<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();

    // ids of the opened navigation pages, the most recently used one last
    private List<Integer> fragmentStack = new ArrayList<Integer>();

    /**
     * True while the app list is shown, which makes onCreateOptionsMenu add the search item.
     * showHome sets it and navigateTo clears it when it shows another page.
     */
    private boolean searchMode = true;

    private boolean feedbackMode = false;

    private boolean chameleonMode = false;

    private boolean themesMode = false;

    private boolean photoVaultMode = false;

    private boolean aboutMode = false;

    /**
     * True while the toolbar is in its home state, with the drawer indicator shown. It turns false
     * once the drawer slides open far enough, and onCreateOptionsMenu adds no items while it is
     * false.
     */
    boolean atHome = true;

    /**
     * The app list fragment committed by showHome. It is kept so later showHome calls reuse it,
     * and collapsing search sets it to null so the next showHome creates a fresh one.
     */
    Fragment currentFragment;

    /**
     * Id of the page last opened from the drawer or the launch extra. It is set before that page
     * is opened; Rate us opens no page and leaves it.
     */
    int selectedNavId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The recents task label and colour, and the translucent status bar flag, are set before
        // super.onCreate and before the content view is inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager.TaskDescription tDesc = new ActivityManager.TaskDescription(
                    getString(R.string.app_name), null, getResources().getColor(R.color.action_bar_bg_color));
            setTaskDescription(tDesc);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
        // Obtains the AppListManager singleton early, before the search view registers it as the
        // query listener and onResume asks it to refresh.
        AppListManager.getInstance(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Any change in the "sp" preferences re-tints the status bar through
        // onSharedPreferenceChanged; onDestroy unregisters this listener.
        getSharedPreferences("sp", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);

        // Links the toolbar's home indicator to the drawer; its callbacks switch the toolbar
        // between the home and drawer states.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.app_name, R.string.app_name) {

            public final void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                restoreHome();
            }

            public final void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Rebuilds the menu for the open drawer; with atHome false, onCreateOptionsMenu
                // adds no items.
                invalidateOptionsMenu();
            }

            public void onDrawerSlide(android.view.View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // The two threshold blocks run in order, so the second one decides the final
                // state. Above 0.3 the toolbar leaves the home state (once, guarded by atHome) and
                // the keyboard is hidden; at 0.3 or below, restoreHome runs. At 0.4 the first
                // block restores home and the second leaves it again.
                if (slideOffset > 0.5) {
                    if (atHome) {
                        updateMenuText();
                        atHome = false;
                        drawerToggle.setDrawerIndicatorEnabled(false);
                        invalidateOptionsMenu();
                    }
                    final InputMethodManager inputManager = (InputMethodManager) PrivacySecurityApplication
                            .getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(drawerView.getWindowToken(),
                            0);
                } else {
                    restoreHome();
                }


                if (slideOffset > 0.3) {
                    if (atHome) {
                        updateMenuText();
                        atHome = false;
                        drawerToggle.setDrawerIndicatorEnabled(false);
                        invalidateOptionsMenu();
                    }
                    final InputMethodManager inputManager = (InputMethodManager) PrivacySecurityApplication
                            .getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(drawerView.getWindowToken(),
                            0);
                } else {
                    restoreHome();
                }

                // Sliding the drawer while the photo vault is selected ends its selection mode.
                // The findFragment call also moves the vault id to the end of fragmentStack.
                if (selectedNavId == R.id.nav_photo_vault) {
                    SafeFolderFragment safeFolderFragment = (SafeFolderFragment) findFragment(selectedNavId);
                    if (safeFolderFragment != null) {
                        safeFolderFragment.finishSelectionMode();
                    }
                }
            }

            @Override
            public void syncState() {
                super.syncState();
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        // currentFragment is still null at this point, so this creates the app list fragment and
        // commits it as the first page without rebuilding the menu.
        showHome(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // create our manager instance after the content view is set
            SystemBarManager tintManager = new SystemBarManager(this);
            // enable status bar tint
            tintManager.enableTint();
            // tint the status bar
            tintManager.setTintColorResource(R.color.transparent_color);

            // The top inset is stored in the static statusBarHeight and used as top padding for
            // the fragment container and the drawer header icon, so both sit below the translucent
            // status bar.
            statusBarHeight = tintManager.getConfig().getTopInset(false);

            View contentView = findViewById(R.id.main_root);
            contentView
                    .setBackgroundColor(getResources().getColor(R.color.action_bar_bg_color));
            View fragmentContainer = findViewById(R.id.mian_fragment);
            fragmentContainer.setPadding(0, statusBarHeight, 0, 0);

            View menuIcon = navigationView.getHeaderView(0).findViewById(R.id.iv_menu_icon);
            menuIcon.setPadding(0, statusBarHeight, 0, 0);
        }

        // An open_pager of 2 opens themes and 1 opens the photo vault; the default -1 or any other
        // value keeps the app list.
        int openPager = getIntent().getIntExtra("open_pager", -1);
        if (openPager == 2) {
            navigateTo(R.id.nav_themes);
        } else if (openPager == 1) {
            navigateTo(R.id.nav_photo_vault);
        }
    }

    /**
     * Returns the toolbar to the home state once per departure: it re-enables the drawer
     * indicator, hides search, sets atHome and rebuilds the menu. atHome is set before
     * invalidateOptionsMenu, so the rebuilt menu gets the home items.
     */
    final void restoreHome() {

        if (!atHome) {

            drawerToggle
                    .setDrawerIndicatorEnabled(true);
            hideSearch();

            atHome = true;
            invalidateOptionsMenu();
        }

    }

    /**
     * Shared by all instances and zero until computed on KitKat and later; onCreate and
     * onSharedPreferenceChanged both overwrite it.
     */
    public static int statusBarHeight = 0;

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncs the indicator with the drawer's open or closed state after state restore.
        drawerToggle.syncState();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home icon opens or closes the drawer instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            toggleDrawer();
            return true;
        }

        // Id 4 is the search item built in onCreateOptionsMenu. Selecting it clears the
        // AppListManager query and, when the app list is current, removes its loading header.
        if (item.getItemId() == 4) {
            AppListManager.getInstance(getApplicationContext()).onQueryTextChange("");

            if (currentFragment != null && currentFragment instanceof AppsListFragment) {
                ((AppsListFragment) currentFragment).removeLoadingHeader();
            }
        } else if (item.getItemId() == 2 || item.getItemId() == 5) {

        } else if (item.getItemId() == 1) {
            // Id 1 is the share item added in about mode. It shares share_content followed by a
            // market link built from this package name; if no app can handle it, the exception is
            // only printed.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_content) + "\nmarket://details?id=" + getPackageName());
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_title)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (item.getItemId() == 6) {
            // Edit
            SafeFolderFragment safeFolderFragment = (SafeFolderFragment) findFragment(selectedNavId);
            // Id 6 is the edit item added in photo vault mode. findFragment returns null when
            // selectedNavId is not in fragmentStack, and then nothing happens.
            if (safeFolderFragment != null) {
                safeFolderFragment.startSelectionMode();
            }

        } else if (item.getItemId() == 7) {
            // Id 7 shows the nonet_download_alert toast on the about fragment's activity; no toast
            // appears when that fragment is not in fragmentStack.
            AboutFragment fragment = (AboutFragment) findFragment(selectedNavId);
            if (fragment != null) {
                Toast.makeText(fragment.getActivity(), R.string.nonet_download_alert, Toast.LENGTH_SHORT).show();
            }
        }

        // Every id except home is also passed to super, so its return value is what the caller
        // gets for those ids.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the search custom view as shown in the action bar; hideSearch acts only while this is
     * true.
     */
    private boolean customViewShown = false;

    public final void hideSearch() {
        if (customViewShown) {
            // The flag is cleared before calling restoreHome because restoreHome calls hideSearch
            // again when not at home; that nested call then returns at once.
            customViewShown = false;
            getSupportActionBar().setDisplayShowCustomEnabled(false);

            restoreHome();
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard using the drawer layout's window token.
            inputManager.hideSoftInputFromWindow(
                    drawerLayout.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Items are built only at home, so the menu stays empty while the drawer is open. Modes
        // are checked in order: search, then feedback, then photo vault or about. Chameleon,
        // themes and settings pages (settings clears every flag) get no items.
        if (atHome) {
            if (searchMode) {
                // A new SearchView is created on each rebuild, with AppListManager as its query
                // listener, so typed text goes there.
                searchView = new SearchView(getSupportActionBar()
                        .getThemedContext());
                searchView.setQueryHint(getString(R.string.search));

				EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
				searchView.findViewById(R.id.search_mag_icon).setVisibility(View.GONE);

                searchView.setOnQueryTextListener(AppListManager.getInstance(getApplicationContext()));
                
                try {
                    // Sets TextView's private mCursorDrawableRes field by reflection to use the
                    // custom cursor; any exception is ignored and the default cursor stays.
                    Field cursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
                    cursorField.setAccessible(true);
                    cursorField.set(searchEditText, R.drawable.cursor_drawable);
                } catch (Exception ignored) {
                }

                // Group 1, id 4 (matched in onOptionsItemSelected), order 1, shown as a
                // collapsible action view.
                MenuItem searchItem = menu
                        .add(1, 4, 1, R.string.search)
                        .setIcon(R.drawable.btn_appbar_search);
				MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						// Collapsing search hides it and drops currentFragment, so showHome(false)
						// builds a new app list fragment, commits it and empties fragmentStack.
						hideSearch();
						currentFragment = null;
						showHome(false);
						return true;
					}

					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						// Returning true lets the search view expand.
						return true;
					}
				});
                MenuItemCompat.setShowAsAction(
                        searchItem,
                        MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
                );
                MenuItemCompat.setActionView(
                        searchItem,
                        searchView);


                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            } else if (feedbackMode) {
                MenuItem addItem = menu
                        .add(1, 3, 3, R.string.send_feedback)
                        .setIcon(R.drawable.btn_appbar_send);
                MenuItemCompat.setShowAsAction(addItem,
                        MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            } else if (!chameleonMode && !themesMode) {
                if (photoVaultMode) {

                	// The edit item follows the vault's media list. The listener keeps this menu
                	// instance and adds edit (id 6) only when the list is non-empty and the menu
                	// is empty, which prevents duplicates; it removes edit when the list is empty.
                	// For example, 0→3 items adds it, 3→5 changes nothing, and 5→0 removes it.
                	SafeFolderFragment safeFolderFragment = (SafeFolderFragment) findFragment(selectedNavId);
                	if (safeFolderFragment != null) {
						safeFolderFragment.setMediaListener(new MediaListListener() {
							@Override
							public void onMediaListChanged(List<MediaBean> mediaBeans) {
								if (mediaBeans != null && mediaBeans.size() > 0) {

									if (menu.size() == 0) {
										MenuItem editMenu = menu
												.add(1, 6, 6, R.string.action_bar_edit)
												.setIcon(R.drawable.btn_appbar_edit);
										MenuItemCompat.setShowAsAction(
												editMenu,
												MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
										);
									}
								} else {
									if (menu.size() != 0) {
										menu.removeItem(6);
									}
								}

							}
						});
                	}
                } else if (aboutMode) {
                    // Share item: id 1, order 2, always shown in the action bar.
                    MenuItem shareMenu = menu
                            .add(1, 1, 2, R.string.action_bar_title_share)
                            .setIcon(R.drawable.btn_appbar_share);
                    MenuItemCompat.setShowAsAction(
                            shareMenu,
                            MenuItemCompat.SHOW_AS_ACTION_ALWAYS
                    );
                    
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                	
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
        } else {
            drawerLayout.openDrawer(navigationView);
        }
    }

    /**
     * When currentFragment is null, creates a new app list fragment. Otherwise it returns early if
     * fragmentStack is empty, because the app list is already shown. It then clears every page
     * mode, commits the app list, checks the app lock item and empties the stack. The menu is
     * rebuilt only when removeFromStack is true. For example, with stack [about], back calls
     * showHome(true) and the stack becomes [], so the next back leaves the activity.
     */
    public final void showHome(boolean removeFromStack) {

        if (currentFragment == null) {
            currentFragment = new AppsListFragment();
        } else if (fragmentStack == null || fragmentStack.size() == 0) {
            return;
        }

        feedbackMode = false;
        chameleonMode = false;
        themesMode = false;
        photoVaultMode = false;
        aboutMode = false;

        getSupportActionBar().show();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mian_fragment, currentFragment).commit();
        searchMode = true;

        if (removeFromStack) {
            invalidateOptionsMenu();
        }

        navigationView
                .setCheckedItem(R.id.nav_applock);
		fragmentStack.clear();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // While finishing, the item is consumed and nothing else happens.
        if (isFinishing()) {
            return true;
        }

        // Rate us opens no page, so selectedNavId keeps the previously opened page.
        if (id != R.id.nav_rateus) {
            selectedNavId = id;
        }

        if (id == R.id.nav_applock) {

            showHome(true);
            if (drawerLayout.isDrawerOpen(navigationView)) {
                toggleDrawer();
            }

        } else if (id == R.id.nav_about) {
            navigateTo(id);
            toggleDrawer();
        } else if (id == R.id.nav_chameleon) {
            navigateTo(id);
        } else if (id == R.id.nav_photo_vault) {
            navigateTo(id);
            // Opening the photo vault or themes marks the disguise as read in ConfigStore, only if
            // it is not marked yet.
            if (!ConfigStore.getInstance(getApplicationContext()).isDisguiseRead()) {
                ConfigStore.getInstance(getApplicationContext()).markDisguiseRead();
            }
        } else if (id == R.id.nav_themes) {
            navigateTo(id);
            if (!ConfigStore.getInstance(getApplicationContext()).isDisguiseRead()) {
                ConfigStore.getInstance(getApplicationContext()).markDisguiseRead();
            }
        } else if (id == R.id.nav_settings) {
            navigateTo(id);
        }

        if (id == R.id.nav_rateus) {
            // The store page opens, with the rating overlay over it, only when the store is
            // installed and enabled and its page opens. The drawer toggles either way.
            if (PackageUtils.isStoreInstalled(this) && PackageUtils.isStoreEnabled(this)
                    && PackageUtils.openPlayStorePage(this)) {
                new PlayGuideOverlay(this);
            }
            toggleDrawer();
        } else {
            toggleDrawer();
        }
        return true;
    }

    /**
     * Sets selectedNavId first. If this page is already on top of fragmentStack, it only closes
     * the drawer. Otherwise findFragment reuses a recorded page, or a new fragment is created and
     * its id appended. Then it sets the modes and commits the page. For example, from [about],
     * opening settings gives [about, settings]; opening about again reuses its fragment and gives
     * [settings, about].
     */
    private void navigateTo(int id) {
        selectedNavId = id;

        if (fragmentStack.size() > 0 && fragmentStack.get(fragmentStack.size() - 1) == id) {
            if (drawerLayout.isDrawerOpen(navigationView)) {
                toggleDrawer();
            }
            return;
        }

        Fragment fragment = findFragment(id);
        if (fragment == null) {
            switch (id) {
                case R.id.nav_about:
                    fragment = new AboutFragment();
                    break;
                case R.id.nav_chameleon:
                    fragment = new DisguiseFragment();
                    break;
                case R.id.nav_settings:
                    fragment = new BasicSettingFragment();
                    break;
                case R.id.nav_photo_vault:
                    fragment = new SafeFolderFragment();
                    break;
                case R.id.nav_themes:
                    fragment = new ThemePagerFragment();
                    break;
                default:
                    break;
            }
            fragmentStack.add(id);
            fragmentMap.put(id, fragment);
        }

        // Each page sets at most one mode flag; settings clears them all. Every page except about
        // and settings also forces the action bar visible.
        switch (id) {
            case R.id.nav_about:
                feedbackMode = false;
                chameleonMode = false;
                themesMode = false;
                photoVaultMode = false;
                aboutMode = true;
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                break;
            case R.id.nav_settings:
                feedbackMode = false;
                chameleonMode = false;
                themesMode = false;
                photoVaultMode = false;
                aboutMode = false;
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                break;
            case R.id.nav_chameleon:
                feedbackMode = false;
                chameleonMode = true;
                themesMode = false;
                photoVaultMode = false;
                aboutMode = false;
                getSupportActionBar().show();
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                break;
            case R.id.nav_photo_vault:
                feedbackMode = false;
                chameleonMode = false;
                themesMode = false;
                photoVaultMode = true;
                aboutMode = false;
                getSupportActionBar().show();
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                break;
            case R.id.nav_themes:
                feedbackMode = false;
                chameleonMode = false;
                themesMode = true;
                photoVaultMode = false;
                aboutMode = false;
                getSupportActionBar().show();
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                break;
            default:
                break;
        }

        // fragment is null only for an id with no case above; then no page is committed, and the
        // menu and checked item stay as they were.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mian_fragment, fragment).commit();
            // Clearing searchMode before the rebuild lets onCreateOptionsMenu pick the page's
            // items instead of search.
            searchMode = false;
            invalidateOptionsMenu();
            if (drawerLayout.isDrawerOpen(navigationView)) {
                toggleDrawer();
            }

            navigationView.setCheckedItem(id);
        }
    }

    /**
     * Returns a page only while its id is in fragmentStack, and moves that id to the end as the
     * most recent. Calls from back, menu and drawer handling reorder the stack too; for example,
     * [about, settings] with about becomes [settings, about].
     */
    public Fragment findFragment(int id) {
        Fragment fragment = null;
        if (fragmentStack.contains(id)) {
            // Integer.valueOf selects List.remove(Object), so the id is removed by value and not
            // treated as an index.
            fragmentStack.remove(Integer.valueOf(id));
            fragmentStack.add(id);
            fragment = fragmentMap.get(id);
        }

        return fragment;
    }

    @Override
    public void onBackPressed() {

        // Back first ends the photo vault's selection mode; findFragment returns null if the vault
        // is not in fragmentStack.
        if (selectedNavId == R.id.nav_photo_vault) {
            SafeFolderFragment safeFolderFragment = (SafeFolderFragment) findFragment(selectedNavId);
            if (safeFolderFragment != null) {
                safeFolderFragment.finishSelectionMode();
            }
        }

        // An empty stack means the app list is showing: back hides search if it is shown,
        // otherwise it takes the default back action. A non-empty stack returns home in one step.
        if (fragmentStack.size() == 0) {
            if (customViewShown) {
                hideSearch();
            } else {
                super.onBackPressed();
            }
        } else {
            showHome(true);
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

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume refreshes the drawer header's lock text and asks the app list to refresh for
        // a locale change.
        updateMenuText();
        AppListManager.getInstance(getApplicationContext()).refreshOnLocaleChange();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Sets the drawer header text from ConfigStore's lock-enabled flag; skipped while the activity
     * is finishing.
     */
    final void updateMenuText() {
        if (!isFinishing()) {
            TextView appLockText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.menu_text);
            if (ConfigStore.getInstance(getApplicationContext()).isLockEnabled()) {
                appLockText.setText(R.string.menu_text_str_enable);
            } else {
                appLockText.setText(R.string.menu_text_str_disable);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            // The hardware menu key opens or closes the drawer and is consumed.
            case KeyEvent.KEYCODE_MENU: {
                toggleDrawer();
                result = true;
            }
            break;
            default: {
                result = super.onKeyDown(keyCode, event);
            }
            break;

        }

        return result;
    }

    @Override
    protected void onDestroy() {
        // Drops this screen's callback from the AppListManager singleton, and this screen from the
        // "sp" preference listeners, before the activity is destroyed.
        AppListManager.getInstance(this).clearCallback();
        getSharedPreferences("sp", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key change in "sp" re-tints the status bar with the action bar colour and pads
        // main_root's top by the inset; the key itself is not checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // create our manager instance after the content view is set
            SystemBarManager tintManager = new SystemBarManager(this);
            // enable status bar tint
            tintManager.enableTint();
            // tint the status bar
            tintManager.setTintColorResource(R.color.action_bar_bg_color);

            statusBarHeight = tintManager.getConfig().getTopInset(false);

            View contentView = findViewById(R.id.main_root);
            contentView.setPadding(0, statusBarHeight, 0, 0);
        }
    }
}
