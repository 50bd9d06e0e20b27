/*
 * Lists the device's pictures by album in a grid and hides chosen ones through the shared
 * SecretMasterClient. Albums are queried off the UI thread when external storage is mounted. The
 * first album fills the grid, and all albums feed an action-bar spinner whose
 * PictureNavigationListener switches albums. A tap outside selection mode hides that item at once.
 * The edit menu item or a long press starts selection mode, where taps toggle items in
 * selectedItems. The static methods at the end take the activity as argument and reset its
 * selection, saving and album state from outside it.
 */
package com.brironia.applock;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brironia.image.ImageLoader;
import com.brironia.applock.adapter.FolderSpinnerAdapter;
import com.brironia.applock.adapter.MediaPictureAdapter;
import com.brironia.applock.cmview.MyProgressBar;
import com.brironia.applock.file.bean.MediaBean;
import com.brironia.applock.file.bean.MediaFolder;
import com.brironia.applock.file.resolver.NativePicContentResolver;
import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.secret.client.SecretInfoFactory;
import com.brironia.applock.secret.client.SecretMasterClient;
import com.brironia.applock.util.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

public class PictureListActivity extends BaseCompatActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	GridView gridView;
	MediaPictureAdapter adapter;
	ImageLoader imageLoader;
	protected List<MediaFolder> albums;
	MediaFolder currentAlbum;
	int screenWidth;
	List<MediaBean> selectedItems;
	MyProgressBar progressBar;
	public boolean selectionMode;
	boolean isSaving;
	private SecretMasterClient secretManager;
	ActionMode actionMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_list);
		applyStatusBarPadding(findViewById(R.id.pictrue_list_root));
		imageLoader = new ImageLoader(
				getApplicationContext());
		imageLoader.init();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						R.color.action_bar_bg_color)));
		getSupportActionBar().setTitle("");
		gridView = (GridView) findViewById(R.id.gv_imgs_list);
		progressBar = (MyProgressBar) findViewById(R.id.progressbar);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		gridView.setOnScrollListener(this);
		// Loading is paused only while the grid flings and resumes on any other scroll state, so
		// image loading waits until a fling ends.
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_FLING) {
					imageLoader.setPauseLoading(true);
				} else {
					imageLoader.setPauseLoading(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		selectedItems = new ArrayList<MediaBean>();
		// Set before the album task starts, whose adapter is sized by it.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		// Without mounted external storage no task runs: albums, currentAlbum and adapter stay
		// null and the grid stays empty.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			new BackgroundTask() {

				@Override
				public void onPreExecute() {
					findViewById(R.id.loading_view).setVisibility(
							View.VISIBLE);
				}

				@Override
				public void onProgressUpdate() {
					// Installs the album spinner over albums and sets the grid adapter built in
					// the background. When the query found no album, the adapter is still null and
					// the grid gets none.
					getSupportActionBar().setListNavigationCallbacks(
							new FolderSpinnerAdapter(getApplicationContext(),
									albums), new PictureNavigationListener(PictureListActivity.this));
					getSupportActionBar().setNavigationMode(
							ActionBar.NAVIGATION_MODE_LIST);
					gridView.setAdapter(adapter);
					findViewById(R.id.loading_view).setVisibility(
							View.GONE);
				}

				@Override
				public void doInBackground() {
					// An empty or null result leaves currentAlbum and adapter null; otherwise the
					// first album becomes current and gets the adapter.
					albums = NativePicContentResolver
							.getIns(getApplicationContext()).getNativePicPathList();
					if (albums != null && albums.size() > 0) {
						currentAlbum = albums.get(0);
						adapter = new MediaPictureAdapter(
								getApplicationContext(), currentAlbum,
								imageLoader, screenWidth, gridView);
					}
				}
			}.execute();
		}
		secretManager = SecretMasterClient.getInstance();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group, id and order are all 1; onOptionsItemSelected recognises the edit item by id 1.
		MenuItem menuItem = menu.add(1, 1, 1, R.string.action_bar_edit);
		menuItem.setIcon(R.drawable.btn_appbar_edit);
		MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The edit item starts selection mode and then falls through to super, since its id is not
		// home.
		if (item.getItemId() == 1) {
			enterSelectionMode();
		}
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
	}

	final void loadSelectedItems() {
		// isSaving blocks a second hide run until onLockFinished or onDestroy clears it. An empty
		// selection does nothing and leaves the flag unset.
		if (isSaving) {
			return;
		}
		if (selectedItems != null && selectedItems.size() > 0) {
			List<SecretInfo> infos = new ArrayList<SecretInfo>();
			for (MediaBean bean : selectedItems) {
				// Videos and pictures get different fixed arguments: 512 and 2 for a video, 256
				// and 1 for a picture. Every selected item goes into one encrypt call, and
				// isSaving is raised only after that call.
				infos.add(bean.isbVideo() ? SecretInfoFactory.create(
						bean.getFilePath(), 512, 2) : SecretInfoFactory.create(
						bean.getFilePath(), 256, 1));
			}
			progressBar.setVisibility(View.VISIBLE);
			secretManager.encrypt(infos, new PictureSecretCallback(this));
			isSaving = true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MediaBean item = (MediaBean) parent.getItemAtPosition(position);
		if (selectionMode) {
			if (item.getbSelected()) {
				item.setbSelected(false);
			} else {
				item.setbSelected(true);
			}

			// The item's check overlay, not its bSelected flag, decides whether it joins or leaves
			// selectedItems. A hidden overlay is shown and the item added; a visible one is hidden
			// and the item removed.
			if (view.findViewById(R.id.rl_choose).getVisibility() == View.GONE) {
				view.findViewById(R.id.rl_choose).setVisibility(View.VISIBLE);
				selectedItems.add(item);
			} else {
				view.findViewById(R.id.rl_choose).setVisibility(View.GONE);
				selectedItems.remove(item);
			}

			// Full selection is judged by count. With 3 media in the album, the third selecting
			// tap marks the album selected and gives the first action-mode item the chosen icon;
			// deselecting one leaves 2 of 3 and restores the normal icon.
			if (selectedItems.size() == currentAlbum.getMedias().size()) {
				currentAlbum.setSelected(true);
				actionMode.getMenu().getItem(0)
						.setIcon(R.drawable.btn_appbar_select_choose);
			} else {
				currentAlbum.setSelected(false);
				actionMode.getMenu().getItem(0)
						.setIcon(R.drawable.btn_appbar_select_normal);
			}

			adapter.notifyDataSetChanged();
		} else {
			// Outside selection mode a tap hides just that item right away, unless a run is
			// already saving.
			selectedItems.add(item);
			loadSelectedItems();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		currentAlbum.expand();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing stops and flushes the loader and clears the pause-loading flag, so a fling in
		// progress does not leave it set; onResume only lifts the stop.
		if (imageLoader != null) {
			imageLoader.setPauseLoading(false);
			imageLoader.setStopped(true);
			imageLoader.flush();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (imageLoader != null) {
			imageLoader.close();
		}
		isSaving = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (imageLoader != null) {
			imageLoader.setStopped(false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen asks the shared client to cancel all its jobs and ends the activity.
		SecretMasterClient.getInstance().cancelAll();
		finish();
	}

	private void enterSelectionMode() {
		selectionMode = true;
		// actionMode is kept so onItemClick can change the first menu item's icon and
		// afterAlbumChanged can finish the mode.
		actionMode = startSupportActionMode(new PictureActionModeCallback(this));
	}

	// Unmarks every selected item and empties the selection.
	void clearSelection() {
		// Nothing happens when the selection is already empty; otherwise each bean is unmarked and
		// the grid refreshed before the list is cleared.
		if (selectedItems != null && selectedItems.size() != 0
				&& selectedItems.size() > 0) {
			for (MediaBean bean : selectedItems) {
				bean.setbSelected(false);
			}
			adapter.notifyDataSetChanged();
			selectedItems.clear();
		}
	}

	/** The selection mode ended: nothing stays selected. */
	static void onActionModeDestroyed(PictureListActivity activity) {
		activity.clearSelection();
		activity.selectionMode = false;
	}

	/** The hide run is over, so another may start. */
	static void onLockFinished(PictureListActivity activity) {
		activity.isSaving = false;
	}

	/** A selection belongs to one album: it is dropped before another album is shown. */
	static void beforeAlbumChanged(PictureListActivity activity) {
		activity.clearSelection();
		// currentAlbum is null until an album has been loaded, hence the check.
		if (activity.currentAlbum != null) {
			activity.currentAlbum.setSelected(false);
		}
	}

	/** The new album starts outside selection mode. */
	static void afterAlbumChanged(PictureListActivity activity) {
		if (activity.actionMode != null) {
			activity.actionMode.finish();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (!selectionMode) {
			enterSelectionMode();
			selectionMode = true;
			Vibrator vibrator = (Vibrator) getApplicationContext()
					.getSystemService(Context.VIBRATOR_SERVICE);
			// Pattern {100, 100} waits 100 ms, then vibrates for 100 ms; repeat index -1 plays it
			// once. Returning false leaves the long press unconsumed.
			vibrator.vibrate(new long[] { 100, 100 }, -1);
		}
		return false;

	}

}
