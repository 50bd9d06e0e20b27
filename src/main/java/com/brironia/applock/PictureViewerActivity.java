/*
 * Shows the media list kept on PrivacySecurityApplication full screen in a swipeable pager. The
 * user can delete the current item, or move it out by decrypting it, after confirming a dialog.
 * The list is shared: the activity reads it at start and writes it back, with result 200, when it
 * leaves through up, back or an emptied list. Both actions remove the entry and rebuild the pager
 * adapter, or finish when nothing is left. canOperate keeps a second action from starting while
 * one runs, and the buttons act only while the action bar is shown.
 */
package com.brironia.applock;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.WindowCompat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brironia.image.ImageLoader;
import com.brironia.applock.GalleryWidget.GalleryViewPager;
import com.brironia.applock.GalleryWidget.MediaPagerAdapter;
import com.brironia.applock.cmview.anim.GalleryPageTransformer;
import com.brironia.applock.file.bean.MediaBean;
import com.brironia.applock.file.bean.MediaDeleter;
import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.secret.client.SecretMasterClient;
import com.brironia.applock.secret.client.SecretMasterResolver;
import com.brironia.applock.secret.client.SecretResultHandler;

import java.util.ArrayList;
import java.util.List;

public class PictureViewerActivity extends BaseCompatActivity implements
		View.OnClickListener {

	GalleryViewPager viewPager;
	int currentPosition;
	List<MediaBean> mediaList;
	ImageLoader imageLoader;
	MediaPagerAdapter pagerAdapter;
	boolean canOperate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so the overlay action bar and
		// full-screen flag are set up first.
		supportRequestWindowFeature(WindowCompat.FEATURE_ACTION_BAR_OVERLAY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_gradient));
		setContentView(R.layout.activity_picture_viewer);
		imageLoader = new ImageLoader(
				getApplicationContext());
		findViewById(R.id.deletepic).setOnClickListener(this);
		findViewById(R.id.unlockpic).setOnClickListener(this);
		currentPosition = getIntent().getIntExtra("position", 0);
		mediaList = ((PrivacySecurityApplication) getApplicationContext()).mediaList;
		// A missing or empty list ends the screen at once; finish does not leave onCreate, which
		// still reaches System.gc.
		if (mediaList == null) {
			finish();
		} else if (mediaList.size() == 0) {
			finish();
		} else {
			// An out-of-range start position is clamped to the last item: with 4 items, position 7
			// becomes 3.
			if (currentPosition >= mediaList.size()) {
				currentPosition = mediaList.size() - 1;
			}
			viewPager = (GalleryViewPager) findViewById(R.id.my_viewer);
			viewPager.setPageTransformer(true, new GalleryPageTransformer());
			viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					currentPosition = position;
				}
			});
			pagerAdapter = new MediaPagerAdapter(this, mediaList, imageLoader,
					new ToggleActionBarListener(this), new PlayVideoListener(this));
			viewPager.setAdapter(pagerAdapter);
			viewPager.setCurrentItem(currentPosition);
		}
		System.gc();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			((PrivacySecurityApplication) getApplicationContext()).mediaList = mediaList;
			setResult(200);
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.unlockpic:
			// Actions are ignored while another is running, or while the action bar, and with it
			// the button bar, is hidden.
			if (canOperate && getSupportActionBar().isShowing()) {
				MaterialDialog.Builder dialog = new MaterialDialog.Builder(
						PictureViewerActivity.this);
				dialog.title(R.string.photovault_dialog_mouve_out_title);
				dialog.content(R.string.move_to_out);
				dialog.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog materialDialog) {
						// The entry is looked up by its picture id and decrypted as a one-item
						// list; the bean leaves mediaList only after the item succeeds.
						MediaBean bean = mediaList.get(viewPager.getCurrentItem());
						String id = bean.getPicId();
						SecretMasterResolver resolver = new SecretMasterResolver(
								PictureViewerActivity.this);
						SecretInfo secretInfo = resolver.queryById(id);
						List<SecretInfo> secretInfos = new ArrayList<SecretInfo>();
						secretInfos.add(secretInfo);
						SecretMasterClient.getInstance().decrypt(secretInfos,
								new SecretResultHandler() {

									@Override
									protected void onItemStarted(int total,
											SecretInfo secretInfo) {
										// canOperate stays false from the item's start until a
										// failure or a successful rebuild.
										canOperate = false;
									}

									@Override
									protected void onFailed(int errorCode) {
										canOperate = true;
									}

									@Override
									protected void onItemSucceeded(int doneCount,
											SecretInfo secretInfo) {
										// The entry removed is the page current when the callback
										// runs. With entries left, a new adapter is set on the
										// pager; an empty list finishes with result 200 and leaves
										// canOperate false.
										mediaList.remove(viewPager.getCurrentItem());
										if (mediaList.size() == 0) {
											pagerAdapter.notifyDataSetChanged();
											((PrivacySecurityApplication) getApplicationContext()).mediaList = mediaList;
											setResult(200);
											finish();
										} else {
											pagerAdapter = new MediaPagerAdapter(
													PictureViewerActivity.this,
													mediaList,
													imageLoader,
													new ToggleActionBarListener(
															PictureViewerActivity.this),
													new PlayVideoListener(
															PictureViewerActivity.this));
											viewPager.setAdapter(pagerAdapter);
											canOperate = true;
										}
									}

									@Override
									protected void onCompleted() {

									}
								});
					}
				});
				dialog.negativeText(R.string.cancel);
				dialog.positiveText(R.string.sure);
				dialog.positiveColorRes(R.color.dialog_button_press);
				dialog.show();
			}
			break;
		case R.id.deletepic:
			if (canOperate && getSupportActionBar().isShowing()) {
				MaterialDialog.Builder dialog = new MaterialDialog.Builder(
						PictureViewerActivity.this);
				dialog.content(R.string.delete_picture);
				dialog.title(R.string.photovault_dialog_delete_title);
				dialog.negativeText(R.string.cancel);
				dialog.positiveText(R.string.photo_value_delete);
				dialog.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog materialDialog) {
						canOperate = false;
						// The file is deleted before its entry is removed, because deleteCurrent
						// reads the item on the current page; swapping the two would delete the
						// neighbour.
						deleteCurrent();
						mediaList.remove(viewPager.getCurrentItem());
						// Same ending as a move-out: a rebuilt adapter when items remain,
						// otherwise the list is handed back and the screen finishes.
						if (mediaList.size() != 0) {
							pagerAdapter = new MediaPagerAdapter(
									PictureViewerActivity.this, mediaList,
									imageLoader,
									new ToggleActionBarListener(
											PictureViewerActivity.this),
									new PlayVideoListener(
											PictureViewerActivity.this));
							viewPager.setAdapter(pagerAdapter);
							canOperate = true;
						} else {
							pagerAdapter.notifyDataSetChanged();
							((PrivacySecurityApplication) getApplicationContext()).mediaList = mediaList;
							setResult(200);
							finish();
						}
					}
				});
				dialog.positiveColorRes(R.color.dialog_button_warning);
				dialog.show();
			}
			break;
		default:
			break;
		}
	}

	protected final void deleteCurrent() {
		MediaDeleter deleter = MediaDeleter
				.getInstance(getApplicationContext());
		List<MediaBean> medias = new ArrayList<MediaBean>();
		// Only the current page's bean goes to MediaDeleter, wrapped in a one-item list.
		medias.add(mediaList.get(viewPager.getCurrentItem()));
		deleter.deleteMedia(medias);
	}

	/** Hides the delete / move-out bar together with the action bar. */
	static void onActionBarHidden(PictureViewerActivity activity) {
		activity.findViewById(R.id.deletepic).setVisibility(View.GONE);
		activity.findViewById(R.id.unlockpic).setVisibility(View.GONE);
	}

	/** Shows the delete / move-out bar again with the action bar. */
	static void onActionBarShown(PictureViewerActivity activity) {
		activity.findViewById(R.id.deletepic).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.unlockpic).setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like up: the list is handed back with result 200 and the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((PrivacySecurityApplication) getApplicationContext()).mediaList = mediaList;
			setResult(200);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops and flushes the loader while paused; onResume only lifts the stop.
		if (imageLoader != null) {
			imageLoader.setPauseLoading(false);
			imageLoader.setStopped(true);
			imageLoader.flush();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (imageLoader != null) {
			imageLoader.setStopped(false);
		}
	}

}
