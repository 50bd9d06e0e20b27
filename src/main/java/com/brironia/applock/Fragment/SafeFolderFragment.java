/*
 * Shows hidden media in a grid with a header, a title that collapses while scrolling, a
 * multi-select action mode, and unlock and delete operations. loadMedia is the hub: it reloads the
 * list from SecretMediaLoader, passes it to mediaListener, adds the header once, and rebuilds the
 * adapter or shows the empty page. It runs when the view is built, when the picker or viewer
 * returns, and on scan_secret events through uiHandler. Selection lives in two places, each bean's
 * selected flag and selectedItems keyed by picId, and ActionModeCallback reads both through this
 * fragment. The moving and unlocking flags keep a delete or move-out from overlapping another
 * until its completion callback clears the flag.
 */
package com.brironia.applock.Fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.brironia.image.ImageLoader;
import com.brironia.applock.EventDispatcher;
import com.brironia.applock.PictureListActivity;
import com.brironia.applock.PictureViewerActivity;
import com.brironia.applock.PrivacySecurityApplication;
import com.brironia.applock.R;
import com.brironia.applock.adapter.EncryptedPictureAdapter;
import com.brironia.applock.cmview.HeaderGridView;
import com.brironia.applock.cmview.MyProgressBar;
import com.brironia.applock.file.bean.DeleteListener;
import com.brironia.applock.file.bean.MediaBean;
import com.brironia.applock.file.bean.MediaDeleter;
import com.brironia.applock.file.resolver.SecretMediaLoader;
import com.brironia.applock.secret.SecretErrorNotifier;
import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.secret.client.SecretMasterClient;
import com.brironia.applock.secret.client.SecretMasterResolver;
import com.brironia.applock.secret.client.SecretResultHandler;
import com.brironia.applock.util.ConfigStore;
import com.brironia.applock.util.ListScrollUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(11)
@SuppressLint("NewApi")
public final class SafeFolderFragment extends BaseFragment implements
		OnClickListener, OnItemClickListener, OnItemLongClickListener {
	/**
	 * Request code for both the picker and the viewer; onActivityResult reloads the list whenever
	 * either returns.
	 */
	static final int REQUEST_PICTURE_LIST = 100;

	/**
	 * Told of the list after each load, and when a delete or move-out leaves it empty.
	 */
	MediaListListener mediaListener;
	HeaderCollapser scrollHelper;
	int addButtonOffset;
	/**
	 * Last first-visible position reported by the scroll listener. loadMedia restores it with
	 * setSelection, so a reload keeps the scroll place.
	 */
	int firstVisibleItem = 0;

	private int screenWidth;
	HeaderGridView gridView;
	MyProgressBar progressBar;
	ImageView addButton;
	ImageLoader picLoader;
	TextView titleText;
	EncryptedPictureAdapter gridAdapter;
	ActionMode actionMode;

	/**
	 * Replaced on every load. Delete and move-out remove beans from it one at a time as each item
	 * completes, then notify the adapter that was built from it.
	 */
	List<MediaBean> mediaList;
	View titleLayout;
	View headerView;
	/**
	 * Ensures the header gets its top padding only once per view.
	 */
	private boolean headerPadded = false;
	View gotItCard;
	/**
	 * Keeps a second tap on the card from restarting its exit animation.
	 */
	private boolean gotItClicked = false;
	private DrawerLayout drawerLayout;
	/**
	 * True while the action mode is active. It decides whether an item tap toggles selection or
	 * opens the viewer.
	 */
	boolean selectionMode = false;
	/**
	 * Selected beans keyed by picId, kept in step with the beans' flags. Every non-empty load
	 * recreates it empty.
	 */
	Map<String, MediaBean> selectedItems;
	private ScanSecretListener scanListener;
	/**
	 * unlocking is set during a move-out and moving during a delete. The dialogs and check-all
	 * ignore taps while either is set; the add button checks only unlocking.
	 */
	boolean unlocking = false;
	boolean moving = false;
	/**
	 * Created with the default constructor, so messages are handled on the looper of the thread
	 * that creates the fragment. Message 2 comes from ScanSecretListener and triggers a reload.
	 */
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				loadMedia();
			}
		}
	};

	/**
	 * Calls the listener at once with the current list, which is null before the first load. The
	 * listener must not be null.
	 */
	public void setMediaListener(MediaListListener listener) {
		mediaListener = listener;
		mediaListener.onMediaListChanged(mediaList);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			FragmentActivity activity = getActivity();
			if (activity instanceof ActionBarActivity) {
				ActionBarActivity activityCompat = (ActionBarActivity) activity;
				activityCompat.getSupportActionBar().setTitle("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Display width, passed to every adapter this fragment creates.
		screenWidth = getActivity().getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();

	}

	@Override
	public void onStart() {
	
		super.onStart();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SecretMasterClient.getInstance();

		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);

		// One image loader per view. It is shared with each adapter and paused by the scroll
		// listener during flings.
		picLoader = new ImageLoader(getAppContext());
		picLoader.init();
		// These are reset so that loadMedia adds and pads a fresh header for the new grid.
		headerPadded = false;
		headerView = null;
		titleLayout = findView(R.id.title_layout);
		
		 drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout); 

		 drawerLayout.closeDrawers();
		gridView = (HeaderGridView) findView(R.id.lv_safe_folder);

		findView(R.id.title_layout).setOnClickListener(this);
		progressBar = (MyProgressBar) findView(R.id.unlock_progressbar);
		
		addButton = (ImageView) findView(R.id.iv_add_pic);
		titleText = (TextView) findView(R.id.pic_safe_title);
		gridView.setOnScrollListener(new OnScrollListener() {
			// Holds the scroll offset from the previous onScroll call, so each call can compute
			// the change since then.
			int lastFirstVisible = 0;
			// Set once the offset goes past the header; scrolling back above the threshold after
			// that hides the header.
			boolean headerPassed = false;
			// Running sum of consecutive deltas in one direction.
			int scrollDelta = 0;
			// Both heights stay 0 until the first scroll state change reads them, so before that
			// any positive offset counts as past the header.
			int actionBarHeight = 0;
			float headerHeight = 0;

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				if (getActivity() != null) {

					if (actionBarHeight == 0) {
						actionBarHeight = ((ActionBarActivity) getActivity())
								.getSupportActionBar().getHeight();
					}
					if (headerHeight == 0) {
						headerHeight = titleLayout.getHeight();
					}
				}
				// Pause image loading while the grid is flinging
				if (scrollState == SCROLL_STATE_FLING) {
					picLoader.setPauseLoading(true);
				} else {
					picLoader.setPauseLoading(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				SafeFolderFragment.this.firstVisibleItem = firstVisibleItem;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					int scrollOffset = ListScrollUtils
							.getScrollOffset(gridView);
					int delta = scrollOffset - lastFirstVisible;
					// Worked example past the threshold: deltas of 8, 8 and 8 give scrollDelta 8
					// (set directly, since it starts at 0), then 16, then 24. That exceeds 20 and
					// shows the header; a negative run below -20 hides it instead.
					if (scrollOffset > headerHeight - actionBarHeight) {
						headerPassed = true;
						if (delta > 0 && scrollDelta > 0) {
							scrollDelta += delta;
							if (scrollDelta > 20) {
								showHeader();
							}
						} else if (delta < 0 && scrollDelta < 0) {
							scrollDelta += delta;
							if (Math.abs(scrollDelta) > 20) {
								hideHeader();
							}
						} else {
							// A change of direction, or a zero delta, restarts the sum from this
							// delta.
							scrollDelta = delta;
						}
					} else {
						if (headerPassed) {
							hideHeader();
						}
					}
					lastFirstVisible = scrollOffset;
				}
			}

		});

		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);

		addButton.setOnClickListener(this);

		// A listener left by an earlier view of this fragment is dropped first.
		EventDispatcher.getInstance().removeListener("scan_secret", scanListener);
		scanListener = new ScanSecretListener(this);
		EventDispatcher.getInstance().addListener("scan_secret", scanListener);

		float pictureTitleHeight = getResources().getDimension(
				R.dimen.picture_title_height);
		// Half the add button's height, so the offset below places the button's vertical centre at
		// picture_title_height.
		addButtonOffset = getResources().getDrawable(R.drawable.btn_add)
				.getIntrinsicHeight() / 2;

		// The check is strictly greater, so API 11 itself takes the margin branch.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			addButton.setTranslationY(pictureTitleHeight - addButtonOffset);
		} else {
			android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) addButton
					.getLayoutParams();
			lp.setMargins(0, (int) (pictureTitleHeight - addButtonOffset), 0, 0);
			addButton.setLayoutParams(lp);
		}
		loadMedia();
		return rootView;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_safe_picture_list;
	}

	final void loadMedia() {
		// The load is skipped without a live activity, since it can also be reached later through
		// uiHandler or onActivityResult.
		if (getActivity() == null || isActivityGone()) {
			return;
		}
		mediaList = SecretMediaLoader.getInstance(
				getActivity()).loadSecretMedia();
		if (mediaListener != null) {
			mediaListener.onMediaListChanged(mediaList);
		}

		// The header is created and added only once per view; each new view starts without one.
		if (headerView == null) {
			headerView = View.inflate(getActivity(),
					R.layout.picture_safe_header, null);
			gridView.addHeaderView(headerView);
		}

		// Without a got-it card, the header gets the title height as top padding, once per view.
		if (!headerPadded && gotItCard == null) {
		
				headerView.setPadding(0, (int)getResources().getDimension(R.dimen.picture_title_height), 0, 0);
				headerPadded = true;
			
		}

		// A null or empty list shows the empty page and leaves the previous adapter and
		// selectedItems untouched.
		if (mediaList == null || mediaList.size() <= 0) {
			findView(R.id.view_shadow).setVisibility(View.GONE);
			findView(R.id.rl_empty_page).setVisibility(View.VISIBLE);
		} else {
			gridAdapter = new EncryptedPictureAdapter(getActivity(), mediaList,
					picLoader, screenWidth);

			gridView.setAdapter(gridAdapter);

			gridView.setSelection(firstVisibleItem);

			// Every non-empty load starts with an empty selection map.
			selectedItems = new HashMap<String, MediaBean>();

			findView(R.id.rl_empty_page).setVisibility(View.GONE);

			findView(R.id.view_shadow).setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.add(1, 10, 6, R.string.action_bar_edit)
				.setIcon(R.drawable.btn_appbar_edit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add_pic:
			// Picking is blocked while a move-out runs, but not during a delete.
			if (unlocking) {
				break;
			}
			Intent intent = new Intent(getActivity(), PictureListActivity.class);
			startActivityForResult(intent, REQUEST_PICTURE_LIST);
			getActivity().overridePendingTransition(R.animator.activityin,
					R.animator.activityout);
			// Leaving for the picker clears the selection flags and ends any action mode; the
			// result then reloads through onActivityResult.
			clearSelection();
			selectionMode = false;
			if (actionMode != null) {
				actionMode.finish();
			}
			break;
		case R.id.card_got_it:

			if (gotItClicked) {
				break;
			}
			gotItClicked = true;
			if (getActivity() != null) {
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.card_out);
				animation.setFillAfter(true);
				gotItCard.startAnimation(animation);
				animation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(
							android.view.animation.Animation animation) {
						// The animation can end after the fragment has lost its activity, so
						// nothing is touched in that case.
						if (getActivity() == null || isActivityGone()) {
							return;
						}
						gridView.removeHeaderView(gotItCard);
						headerView.setPadding(
								0,
								(int) getResources().getDimension(
										R.dimen.picture_title_height), 0, 0);
					}
				});
			}
			// The card is marked hidden in ConfigStore even when no activity was there to animate
			// it.
			ConfigStore.getInstance(getActivity()).hidePhotoVaultCard();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICTURE_LIST) {
			loadMedia();

		}
	}

	@Override
	public void onDestroyView() {
		// Pending SecretMasterClient work is cancelled when the view goes away.
		SecretMasterClient.getInstance().cancelAll();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Flags are reset so that no operation seems in progress, and the scan listener is removed
		// so events stop reaching uiHandler.
		gotItCard = null;
		headerView = null;
		moving = false;
		unlocking = false;
		EventDispatcher.getInstance()
				.removeListener("scan_secret", scanListener);
	}

	/**
	 * Starts the support action mode with ActionModeCallback. actionMode is kept so item taps can
	 * change its check-all icon and other code can finish it.
	 */
	public void startSelectionMode() {
		selectionMode = true;
		actionMode = ((ActionBarActivity) getActivity())
				.startSupportActionMode(new ActionModeCallback(this));
	}

	/**
	 * Shared by hideHeader and showHeader. Each animation runnable stops on its next tick once the
	 * other has claimed the opposite state. A finished collapse sets it back to idle.
	 */
	int  scrollState = SCROLL_STATE_IDLE;

	@Override
	public void onItemClick(AdapterView<?> parent, View currentView,
			int position, long id) {
		if (selectionMode) {
			MediaBean mediaBean = null;
			// While the got-it card is shown, position 0 is ignored and position 2 maps to the
			// first bean.
			if (gotItCard != null
					&& ConfigStore.getInstance(getActivity())
							.isPhotoVaultCardVisible()) {
				if (position == 0) {
					return;
				}
				if (position == 2) {
					mediaBean = mediaList.get(0);
					mediaBean.setbSelected(!mediaBean.getbSelected());
					if (mediaBean.getbSelected()) {
						selectedItems.put(mediaBean.getPicId(), mediaBean);
					} else {
						selectedItems.remove(mediaBean.getPicId());
					}
				} else {
					mediaBean = (MediaBean) parent.getItemAtPosition(position);
					mediaBean.setbSelected(!mediaBean.getbSelected());
					// Only the tapped cell's check overlay is set directly here. Beans reached
					// through mediaList.get(0) depend on notifyDataSetChanged below.
					currentView.findViewById(R.id.rl_choose).setVisibility(
							mediaBean.getbSelected() ? View.VISIBLE
									: View.GONE);
					if (mediaBean.getbSelected()) {
						selectedItems.put(mediaBean.getPicId(), mediaBean);
					} else {
						selectedItems.remove(mediaBean.getPicId());
					}
				}
			} else if (position == 0) {
				mediaBean = mediaList.get(0);
				mediaBean.setbSelected(!mediaBean.getbSelected());
				if (mediaBean.getbSelected()) {
					selectedItems.put(mediaBean.getPicId(), mediaBean);
				} else {
					selectedItems.remove(mediaBean.getPicId());
				}
			} else {
				mediaBean = (MediaBean) parent.getItemAtPosition(position);
				if (mediaBean == null) {
					return;
				}
				mediaBean.setbSelected(!mediaBean.getbSelected());
				currentView.findViewById(R.id.rl_choose).setVisibility(
						mediaBean.getbSelected() ? View.VISIBLE : View.GONE);
				if (mediaBean.getbSelected()) {
					selectedItems.put(mediaBean.getPicId(), mediaBean);
				} else {
					selectedItems.remove(mediaBean.getPicId());
				}
			}
			// Item 0 of the action menu is check-all. It shows the chosen icon only when every
			// bean is selected, for example 3 of 3, and the plain icon otherwise.
			if (selectedItems.size() == mediaList.size()) {
				actionMode.getMenu().getItem(0)
						.setIcon(R.drawable.btn_appbar_select_choose);
			} else {
				actionMode.getMenu().getItem(0)
						.setIcon(R.drawable.btn_appbar_select_normal);
			}
			gridAdapter.notifyDataSetChanged();
		} else {

			if (gotItCard != null
					&& ConfigStore.getInstance(getAppContext())
							.isPhotoVaultCardVisible()) {
				if (getActivity() == null) {
					return;
				}
				Intent intent;
				switch (position) {
				case 0:
					((PrivacySecurityApplication) getAppContext()).mediaList = mediaList;
					break;

				case 2:
					intent = new Intent(getActivity(),
							PictureViewerActivity.class);
					((PrivacySecurityApplication) getAppContext()).mediaList = mediaList;
					intent.putExtra("position", 0);
					startActivityForResult(intent, REQUEST_PICTURE_LIST);
					break;
				default:
					intent = new Intent(getActivity(),
							PictureViewerActivity.class);
					((PrivacySecurityApplication) getAppContext()).mediaList = mediaList;
					// With the card shown, grid position 5 opens the viewer at index 1.
					intent.putExtra("position", position - 4);

					startActivityForResult(intent, REQUEST_PICTURE_LIST);
					return;
				}
			} else {
				if (getActivity() == null) {
					return;
				}
				Intent intent = new Intent(getActivity(),
						PictureViewerActivity.class);
				((PrivacySecurityApplication) getAppContext()).mediaList = mediaList;
				// Without the card, position 0 opens index 0 and position 3 opens index 1.
				intent.putExtra("position", position == 0 ? position
						: position - 2);
				startActivityForResult(intent, REQUEST_PICTURE_LIST);
				return;
			}
		}
	}

	final void clearSelection() {
		// Returns early before a non-empty load has created selectedItems, or when nothing is
		// selected.
		if (isActivityGone() || selectedItems == null || mediaList == null) {
			return;
		}
		if (selectedItems.size() == 0 || selectedItems.size() <= 0) {
			return;
		}
		// Only bean flags are cleared here. selectedItems keeps its entries, and callers empty it
		// themselves when needed.
		for (MediaBean bean : mediaList) {
			bean.setbSelected(false);
		}
		gridAdapter.notifyDataSetChanged();
	}

	void resetSelectionMode() {
		selectionMode = false;
	}

	void showDeleteDialog() {
		// Both dialogs refuse to open while a delete or move-out runs. They also need at least one
		// selected item and a live activity.
		if (moving || unlocking) {
			return;
		}

		if (selectedItems != null && selectedItems.size() > 0) {

			if (getActivity() != null) {
				com.afollestad.materialdialogs.MaterialDialog.Builder dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(
						getActivity());
				dialog.title(R.string.photovault_dialog_delete_title);
				dialog.content(R.string.delete_picture);
				dialog.negativeText(R.string.cancel);
				dialog.positiveText(R.string.photo_value_delete);
				dialog.callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
						// Runs only when the user confirms.
						deleteSelected();
					}

				});
				dialog.positiveColorRes(R.color.dialog_button_warning);
				dialog.show();
			}
		}

	}

	void showMoveOutDialog() {
		if (unlocking || moving) {
			return;
		}

		if (selectedItems != null && selectedItems.size() > 0) {

			if (getActivity() != null) {
				com.afollestad.materialdialogs.MaterialDialog.Builder dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(
						getActivity());
				dialog.title(R.string.photovault_dialog_mouve_out_title);
				dialog.content(R.string.move_to_out);
				dialog.negativeText(R.string.cancel);
				dialog.positiveText(R.string.sure);
				dialog.callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
						moveOutSelected();
					}

				});
				dialog.positiveColorRes(R.color.dialog_button_press);
				dialog.show();
			}
		}
	}

	private void deleteSelected() {

		moving = true;
		// What gets deleted comes from the bean flags, not from selectedItems.
		List<MediaBean> needDeleteList = new ArrayList<MediaBean>();
		for (MediaBean bean : mediaList) {
			if (bean.getbSelected()) {
				needDeleteList.add(bean);
			}
		}
		if (needDeleteList.size() > 0) {
			progressBar.setVisibility(View.VISIBLE);
			// The total is fixed at the start: with 4 items, the bar goes 1 of 4, 2 of 4, and so
			// on as items complete.
			final int count = needDeleteList.size();
			MediaDeleter deleter = MediaDeleter
					.getInstance(getAppContext());
			deleter.addListener(new DeleteListener() {
				int processedCount = 0;

				@Override
				public void onItemDeleted(MediaBean mediaBean) {
					// Removing the bean from mediaList is what drops it from the grid at the next
					// notifyDataSetChanged.
					mediaList.remove(mediaBean);
					processedCount += 1;
					progressBar.setTotalCount(count);
					progressBar.setDoneCount(processedCount);
					progressBar.setCurrentFile(mediaBean.getFilePath());
				}

				@Override
				public void onFinished() {
					// When the last bean goes, the action mode ends and the empty page shows.
					// Otherwise flags are cleared and the grid refreshed, with the mode left open.
					if (mediaList.size() == 0) {
						gridAdapter.notifyDataSetChanged();
						actionMode.finish();
						progressBar.setVisibility(View.GONE);
						findView(R.id.rl_empty_page).setVisibility(View.VISIBLE);
						findView(R.id.view_shadow).setVisibility(View.GONE);

						if (mediaListener != null) {
							mediaListener.onMediaListChanged(mediaList);
						}
					} else {
					
						gridAdapter.notifyDataSetChanged();
						progressBar.setVisibility(View.GONE);
						gridAdapter.notifyDataSetChanged();
						clearSelection();
					}
					// In both cases the map is emptied and moving is cleared, so a new operation
					// can start.
					selectedItems.clear();
					resetMoving();
				}
			});
			deleter.deleteMedia(needDeleteList);
		}
	}

	private void moveOutSelected() {
		// Set before any work starts and cleared only in onCompleted.
		unlocking = true;
		progressBar.setVisibility(View.VISIBLE);
		// Only the flags are cleared here. selectedItems must stay intact, because the ids below
		// and onItemSucceeded both read it until onCompleted clears it.
		clearSelection();
		List<String> picIds = new ArrayList<String>();
		for (Map.Entry<String, MediaBean> entry : selectedItems.entrySet()) {
			picIds.add(entry.getKey().toString());
		}
		if (getActivity() == null) {
			return;
		}
		SecretMasterResolver resolver = new SecretMasterResolver(
				getActivity());
		// Records are looked up by the selected picIds and passed to decrypt, which reports
		// progress through the handler below.
		List<SecretInfo> infos = resolver.queryByIds(picIds);
		SecretMasterClient.getInstance().decrypt(infos, new SecretResultHandler() {
			@Override
			protected void onCompleted() {
				// With the list emptied, the action mode ends and the empty page shows. Otherwise
				// the mode stays open.
				progressBar.setVisibility(View.GONE);
				if (mediaList.size() == 0) {
					findView(R.id.view_shadow).setVisibility(View.GONE);
					findView(R.id.rl_empty_page).setVisibility(View.VISIBLE);
					actionMode.finish();
				
					if (mediaListener != null) {
						mediaListener.onMediaListChanged(mediaList);
					}
					
				} 
				selectedItems.clear();
				resetUnlocking();
			}

			@Override
			protected void onFailed(int errorCode) {
				// Errors are only reported here; unlocking is cleared only by onCompleted.
				SecretErrorNotifier.getInstance(getActivity()).showError(
						errorCode);
			}

			@Override
			protected void onItemStarted(int total, SecretInfo secretinfo) {
				progressBar.setTotalCount(total);
				progressBar.setCurrentFile(secretinfo.originPath);
			}

			@Override
			protected void onItemSucceeded(int doneCount, SecretInfo secretinfo) {
				// Progress updates are dropped once the fragment has lost its activity.
				if (isActivityGone()) {
					return;
				}
				if (getActivity() == null) {
					return;
				}
				progressBar.setDoneCount(doneCount);
				// The bean is found by the record id in selectedItems, so ids must match the picId keys.
				mediaList.remove(selectedItems.get(secretinfo.id));
				gridAdapter.notifyDataSetChanged();
			}
		});
	}

	void toggleSelectAll() {
		// Any mismatch selects all. With 2 of 5 selected, all 5 flags are set and the map is
		// rebuilt with 5 entries. With 5 of 5, both the flags and the map are cleared.
		if (selectedItems.size() != mediaList.size()) {
			for (MediaBean bean : mediaList) {
				bean.setbSelected(true);
			}
			gridAdapter.notifyDataSetChanged();
			selectedItems.clear();
			for (MediaBean bean : mediaList) {
				selectedItems.put(bean.getPicId(), bean);
			}
		} else {
			selectedItems.clear();

			for (MediaBean bean : mediaList) {
				bean.setbSelected(false);
			}
			gridAdapter.notifyDataSetChanged();
		}
	} 

	private void resetUnlocking() {
		unlocking = false;
	}

	private void resetMoving() {
		moving = false;
	}

	private void resetScrollState() {
		scrollState = SCROLL_STATE_IDLE;
	}

	/**
	 * Header animation states held in scrollState; idle means no header animation is running.
	 */
	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_HEADER_HIDE_FULL = 1;
	private static final int SCROLL_STATE_HEADER_SHOW_FULL = 2;
	public void hideHeader() {
		if (scrollState == SCROLL_STATE_HEADER_HIDE_FULL) {
			return;
		}
		scrollState = SCROLL_STATE_HEADER_HIDE_FULL;
		// Created on first use and shared by both directions.
		if (scrollHelper == null) {
			scrollHelper = new HeaderCollapser(this);
		}

		// Move the header in growing steps every 4 ms until the collapser reports it is done
		final Handler h = new Handler();
		h.postDelayed(new Runnable() {
			int tick = 1;

			@Override
			public void run() {
				if (scrollState == SCROLL_STATE_HEADER_SHOW_FULL) {
					return;
				}
				// tick / 30 and tick / 2 are integer divisions. The base stays 1.8 until tick
				// reaches 30, and the exponent grows every second tick: steps of 1, 1.8, 1.8, 3.24,
				// 3.24 and so on, negated here.
				double pow = -Math.pow(1.8 + tick / 30, tick / 2);
				// A false return from scrollHeader ends the animation and sets the state back to
				// idle, so either direction can start again.
				if (!scrollHelper.scrollHeader((float) pow)) {
					resetScrollState();
				} else {
					tick++;
					h.postDelayed(this, 4);
				}
			}
		}, 4);

	}

	public void showHeader() {
		if (scrollState == SCROLL_STATE_HEADER_SHOW_FULL) {
			return;
		}
		if (scrollHelper == null) {
			scrollHelper = new HeaderCollapser(this);
		}
		scrollState = SCROLL_STATE_HEADER_SHOW_FULL;

		final Handler h = new Handler();
		h.postDelayed(new Runnable() {
			int tick = 1;

			@Override
			public void run() {
				if (scrollState == SCROLL_STATE_HEADER_HIDE_FULL) {
					return;
				}
				// Same growing steps as hideHeader, but positive, so the header moves the other
				// way. From tick 30 the base becomes 2.8.
				double pow = Math.pow(1.8 + tick / 30, tick / 2);
				if (!scrollHelper.scrollHeader((float) pow)) {
					resetScrollState();
				} else {
					tick++;
					h.postDelayed(this, 4);
				}
			}
		}, 4);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View currentView,
			int position, long id) {

		// A long press enters selection mode once and vibrates with a 100 ms pause, then a 100 ms
		// buzz, with no repeat. The pressed item is not selected by this.
		if (!selectionMode) {
			startSelectionMode();
			selectionMode = true;
			((Vibrator) getAppContext().getSystemService(Context.VIBRATOR_SERVICE))
					.vibrate(new long[] { 100L, 100L }, -1);
		}
		return false;
	}

	public void finishSelectionMode() {
		// Finishing the mode triggers ActionModeCallback.onDestroyActionMode, which clears the
		// flags and leaves selection mode.
		if (actionMode != null) {
			actionMode.finish();
		}
	}
}
