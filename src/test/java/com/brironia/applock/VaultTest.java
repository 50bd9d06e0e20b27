/*
 * Drives the photo and video vault end to end under Robolectric. Setup resets the app's
 * singletons, mounts external storage with a camera folder, registers an in-memory media provider,
 * and routes binds of SecretMasterService to a real instance's binder. Tests create media with
 * picture and video and hide them through the picker or a share. They then act on them through the
 * vault page's selection mode, the full-screen viewer or the video player. Fragment state is read
 * by reflection, and the main looper is pumped between steps because hiding and restoring run on
 * the app's own threads.
 */
package com.brironia.applock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brironia.applock.Fragment.SafeFolderFragment;
import com.brironia.applock.file.bean.MediaBean;
import com.brironia.applock.file.resolver.SecretMediaLoader;
import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.secret.client.SecretMasterClient;
import com.brironia.applock.secret.client.SecretMasterResolver;
import com.brironia.applock.secret.server.crypto.XorFileStore;
import com.brironia.applock.service.SecretMasterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Photo/video vault: hide, list, move out, delete, share, play. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {

    /**
     * The current test's application, fetched after resetApp so it belongs to this run.
     */
    private Application app;
    /**
     * DCIM/Camera under external storage; every picture and video the helpers make is written
     * here.
     */
    private File camera;

    @Before
    public void setUp() {
        // Must come first, since the reset drops singletons that would otherwise still point at
        // the earlier test's application.
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        // "media" is the authority of MediaStore's content URIs, so the app's queries and deletes
        // on those URIs reach the MediaProvider below.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The system binds SecretMasterService for the client: hand out what its onBind returns.
        Intent bind = new Intent(app, SecretMasterService.class);
        // Only the binder from onBind is kept. The shadow returns it for every bind of this
        // component, so the client talks to a service in the test process.
        IBinder binder = Robolectric.setupService(SecretMasterService.class).onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SecretMasterService.class), binder);
    }

    // ---- jobs ----

    @Test
    public void hidingTwoPicturesAndAVideoListsThemAndRemovesTheOriginals() throws Exception {
        File a = picture("a.jpg"), b = picture("b.jpg");
        File clip = video("clip.mp4");
        byte[] clipBytes = Files.readAllBytes(clip.toPath());
        SafeFolderFragment vault = openVault();
        // Before any hide, the empty page shows and the bar has no edit item.
        assertEquals(View.VISIBLE, vault.getView().findViewById(R.id.rl_empty_page).getVisibility());
        assertNull(editItem(vault));

        hideAllOfTheAlbum(vault);

        // listedIn reads the fragment's mediaList field, the data behind the grid.
        List<MediaBean> listed = listedIn(vault);
        assertEquals(3, listed.size());
        // Thumbnails are decoded from the encrypted files (items follow the header row).
        AbsListView grid = (AbsListView) vault.getView().findViewById(R.id.lv_safe_folder);
        // The three items sit at grid positions 2 to 4. The wait is needed because decoding
        // finishes on the app's threads and reaches the views through the main looper.
        TestSupport.waitFor(() -> thumbnail(grid, 2) && thumbnail(grid, 3) && thumbnail(grid, 4));
        // Each in an even cell below the page's title, a thumbnail rather than a sliver.
        View title = vault.getView().findViewById(R.id.title_layout);
        int[] at = new int[2], titleAt = new int[2];
        title.getLocationOnScreen(titleAt);
        for (int p = 2; p <= 4; p++) {
            // getChildAt counts from the first visible position, so the grid position is shifted
            // by getFirstVisiblePosition.
            View cell = grid.getChildAt(p - grid.getFirstVisiblePosition());
            cell.getLocationOnScreen(at);
            assertTrue(at[1] >= titleAt[1] + title.getHeight());
            // Compared with child index 2, which is position 2 only while the grid is scrolled to
            // the top.
            assertEquals(grid.getChildAt(2).getHeight(), cell.getHeight());
            // The cell's height must exceed half its width; a 200 px wide cell, for example, must
            // be taller than 100 px.
            assertTrue(cell.getHeight() > cell.getWidth() / 2);
        }
        // Newest first: the first listed item was added no earlier than the last.
        assertTrue(listed.get(0).getDateAdded() >= listed.get(2).getDateAdded());
        assertFalse(a.exists() || b.exists() || clip.exists());
        // The sum of both tables is zero, so the hide deleted every media row, and
        // MediaProvider.delete removed the files along with them.
        assertEquals(0, mediaRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) + mediaRows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        File folder = new File(Environment.getExternalStorageDirectory(), ".EncryptedFolder");
        // The prefix filter counts only the encrypted files, leaving out .nomedia and anything
        // else in the folder.
        assertEquals(3, folder.list((d, n) -> n.startsWith(".enc_")).length);
        assertTrue(new File(folder, ".nomedia").exists());
        MediaBean hiddenVideo = null;
        for (MediaBean bean : listed) {
            // Reads each encrypted file's first four bytes and compares them with the fixed
            // header.
            byte[] head = Arrays.copyOf(Files.readAllBytes(new File(bean.getEncryptPath()).toPath()), 4);
            assertArrayEquals(new byte[] {0x13, 0x59, 0x09, 0x08}, head);
            if (bean.isbVideo()) hiddenVideo = bean;
        }
        // The video body stays beside it with its first 512 KiB blanked.
        byte[] body = Files.readAllBytes(XorFileStore.buildHiddenFile(hiddenVideo.getEncryptPath(), clip.getPath()).toPath());
        // Same length as the 600 KiB source, so the blanking overwrites in place and does not
        // truncate.
        assertEquals(clipBytes.length, body.length);
        // Compares the first 524288 bytes with an all-zero array of that size.
        assertArrayEquals(new byte[512 * 1024], Arrays.copyOf(body, 512 * 1024));
    }

    @Test
    public void movingOutRestoresTheFileWithItsBytes() throws Exception {
        File a = picture("a.jpg");
        byte[] original = Files.readAllBytes(a.toPath());
        SafeFolderFragment vault = openVault();
        hideAllOfTheAlbum(vault);
        assertFalse(a.exists());

        // Picks the only item, at position 2, then runs selection action 2 and accepts its dialog.
        select(vault, 2);
        actionItem(vault, 2);
        confirm();
        // The fragment's unlocking flag, read by reflection, must read false before the results
        // are checked.
        TestSupport.waitFor(() -> !(Boolean) field(vault, "unlocking"));

        // The restored file sits at its original path with its original bytes.
        assertArrayEquals(original, Files.readAllBytes(a.toPath()));
        // The media row is back, and no secret record is left.
        assertEquals(1, mediaRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        assertEquals(0, new SecretMasterResolver(app).queryAll().size());
        // With the vault empty again, the empty page returns and the edit item goes away.
        assertEquals(View.VISIBLE, vault.getView().findViewById(R.id.rl_empty_page).getVisibility());
        assertNull(editItem(vault));
    }

    @Test
    public void aStartThatOpensTheVaultOffersItsEditItem() throws Exception {
        picture("a.jpg");
        hideAllOfTheAlbum(openVault());

        // The open_pager extra of 1 starts this second MainActivity on the page that
        // StartTest.page returns as the vault.
        Intent launch = new Intent(app, MainActivity.class).putExtra("open_pager", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        layout(main);
        SafeFolderFragment vault = (SafeFolderFragment) StartTest.page(main);
        // The list fills on the app's threads, so the wait comes before the next layout.
        TestSupport.waitFor(() -> listedIn(vault).size() == 1);
        layout(main);
        // select asserts that the edit item exists, which is the point of this test.
        select(vault, 2);
    }

    @Test
    public void aNewStartAfterAReinstallListsTheHiddenFilesAgain() throws Exception {
        // Keyed by original path, so the bytes can later be checked for whichever item happens to
        // come first.
        Map<String, byte[]> originals = new HashMap<>();
        for (File f : new File[] {picture("a.jpg"), picture("b.jpg"), video("clip.mp4")}) {
            originals.put(f.getPath(), Files.readAllBytes(f.toPath()));
        }
        hideAllOfTheAlbum(openVault());
        // A reinstall leaves the files, but no records and no settings.
        app.getContentResolver().delete(Uri.parse("content://com.brironia.applock.secretprovider/secret_info"), null, null);
        // commit, not apply, so the cleared settings are written before the new start reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // A damaged file beside them, its content size field negative, is passed over.
        Files.write(new File(Environment.getExternalStorageDirectory(), ".EncryptedFolder/.enc_damaged").toPath(),
                new byte[] {0x13, 0x59, 0x09, 0x08, 0, 0, 1, 0, 0, 0, 0, 1, -1, -1, -1, -1, 0, 0, 0, 0, 1, 2, 3, 4});

        // The new start: its vault page, open while the start-up runs, lists what that finds.
        SafeFolderFragment vault = openVault();
        ((PrivacySecurityApplication) app).onCreate();
        // Three covers only the two pictures and the video.
        TestSupport.waitFor(() -> listedIn(vault).size() == 3);
        // Its secret service, bound only now, keeps them.
        setUp();
        layout(vault.getActivity());
        // Taken before the move-out, because the restored item leaves the list.
        MediaBean first = listedIn(vault).get(0);
        select(vault, 2);
        actionItem(vault, 2);
        confirm();
        TestSupport.waitFor(() -> !(Boolean) field(vault, "unlocking"));

        // originals is keyed by path, so this compares the bytes of whichever item was first.
        assertArrayEquals(originals.get(first.getFilePath()), Files.readAllBytes(new File(first.getFilePath()).toPath()));
        // Two records remain, so the move-out removed exactly one of the three recovered.
        assertEquals(2, new SecretMasterResolver(app).queryAll().size());
    }

    @Test
    public void deletingRemovesRecordAndFiles() throws Exception {
        picture("a.jpg");
        File clip = video("clip.mp4");
        SafeFolderFragment vault = openVault();
        hideAllOfTheAlbum(vault);
        // The two items may come in either order, so this takes whichever one is the video.
        MediaBean doomed = listedIn(vault).get(0).isbVideo() ? listedIn(vault).get(0) : listedIn(vault).get(1);
        // The body's path is computed while the record still exists, so its removal can be checked
        // afterwards.
        File hiddenBody = XorFileStore.buildHiddenFile(doomed.getEncryptPath(), clip.getPath());
        assertTrue(hiddenBody.exists());

        // indexOf gives the list index, and adding 2 skips the header positions. A video at index
        // 1, for example, is grid position 3.
        select(vault, 2 + listedIn(vault).indexOf(doomed));
        actionItem(vault, 3);
        confirm();
        // This action is tracked by the moving flag, not by unlocking.
        TestSupport.waitFor(() -> !(Boolean) field(vault, "moving"));

        assertEquals(1, listedIn(vault).size());
        // Both the encrypted file and the video body are gone.
        assertFalse(new File(doomed.getEncryptPath()).exists() || hiddenBody.exists());
        assertEquals(1, new SecretMasterResolver(app).queryAll().size());
    }

    @Test
    public void aTapShowsTheItemFullScreenAndASecondTapHidesTheBars() throws Exception {
        picture("a.jpg");
        picture("b.jpg");
        SafeFolderFragment vault = openVault();
        hideAllOfTheAlbum(vault);

        // Position 3 is list index 1, so the viewer must be started with position 1.
        clickItem((AbsListView) vault.getView().findViewById(R.id.lv_safe_folder), 3);
        Intent view = shadowOf(vault.getActivity()).getNextStartedActivity();
        assertEquals(1, view.getIntExtra("position", -1));
        PictureViewerActivity viewer = Robolectric.buildActivity(PictureViewerActivity.class, view).setup().get();
        layout(viewer);
        // The viewer opens on the index it was given.
        assertEquals(1, viewer.viewPager.getCurrentItem());
        // The image loads on the app's threads; the tap must wait until it is shown.
        TestSupport.waitFor(() -> viewer.viewPager.primaryView.getDrawable() != null);

        // A tap on the shown image hides the action bar and the delete button.
        viewer.viewPager.primaryView.performClick();
        assertFalse(viewer.getSupportActionBar().isShowing());
        assertEquals(View.GONE, viewer.findViewById(R.id.deletepic).getVisibility());
    }

    @Test
    public void aNewViewOfTheVaultPageKeepsItsHeaderRow() throws Exception {
        picture("a.jpg");
        picture("b.jpg");
        SafeFolderFragment vault = openVault();
        hideAllOfTheAlbum(vault);

        // Detach and then attach destroy and rebuild the fragment's view while the fragment object
        // lives on. commitNow applies each step at once.
        vault.getFragmentManager().beginTransaction().detach(vault).commitNow();
        vault.getFragmentManager().beginTransaction().attach(vault).commitNow();
        layout(vault.getActivity());
        // Position 3 still maps to list index 1 only if the new view rebuilds its header
        // positions.
        clickItem((AbsListView) vault.getView().findViewById(R.id.lv_safe_folder), 3);

        assertEquals(1, shadowOf(vault.getActivity()).getNextStartedActivity().getIntExtra("position", -1));
    }

    @Test
    public void theViewerMovesAPictureOutAndTheVideoLeftPlays() throws Exception {
        picture("a.jpg");
        // Each in-memory table numbers its rows from 1, so id 1 is the row just added to that
        // table.
        share("image/jpeg", Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
        video("clip.mp4");
        share("video/mp4", Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1"));
        ((PrivacySecurityApplication) app).mediaList = SecretMediaLoader.getInstance(app).loadSecretMedia();
        // The viewer takes its list from the application's mediaList, which loadSecretMedia filled
        // just above.
        PictureViewerActivity viewer = Robolectric.buildActivity(PictureViewerActivity.class,
                new Intent(app, PictureViewerActivity.class).putExtra("position", 1)).setup().get();
        layout(viewer);
        // Index 1 is the picture, so the video sits at index 0.
        assertFalse(viewer.mediaList.get(1).isbVideo());

        viewer.findViewById(R.id.unlockpic).performClick();
        confirm();
        // Waits until only the video is left in the viewer's list.
        TestSupport.waitFor(() -> viewer.mediaList.size() == 1);
        layout(viewer);
        // Works only after the relayout, which gives the play button its size.
        viewer.findViewById(R.id.iv_vid_play).performClick();

        // The playlist's first entry is the remaining video's id.
        assertEquals(viewer.mediaList.get(0).getPicId(), shadowOf(viewer).getNextStartedActivity().getStringArrayExtra("playlist")[0]);
    }

    @Test
    public void aMoveOutThatFailsInTheViewerKeepsTheItemAndItsActions() throws Exception {
        video("clip.mp4");
        share("video/mp4", Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1"));
        ((PrivacySecurityApplication) app).mediaList = SecretMediaLoader.getInstance(app).loadSecretMedia();
        PictureViewerActivity viewer = Robolectric.buildActivity(PictureViewerActivity.class).setup().get();
        layout(viewer);
        // Too little room is left to restore it.
        ShadowStatFs.registerStats(camera, 100, 1, 1);

        // The move-out runs while the space check for the camera folder fails.
        viewer.findViewById(R.id.unlockpic).performClick();
        confirm();
        // A fixed half-second run of the looper, since no flag marks the failure.
        idle(500);
        // Kept so the check below can tell whether tapping delete opened a different dialog.
        MaterialDialog moveOut = (MaterialDialog) ShadowDialog.getLatestDialog();
        viewer.findViewById(R.id.deletepic).performClick();

        // The failed move-out leaves the item in the list.
        assertEquals(1, viewer.mediaList.size());
        // A new latest dialog shows that the delete action still answers.
        assertTrue(ShadowDialog.getLatestDialog() != moveOut);
    }

    @Test
    public void aSharedPictureIsHiddenOnceWithItsToast() throws Exception {
        File shared = picture("shared.jpg");
        // mediaUri returns the table's URI with the new row's id appended.
        Uri uri = mediaUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shared);

        share("image/jpeg", uri);

        assertEquals(app.getString(R.string.encryped_success), ShadowToast.getTextOfLatestToast());
        // Sent before the service was bound, the request is replayed once, not once per binding.
        assertEquals(1, ShadowToast.shownToastCount());
        // Exactly one record, pointing back at the shared file's path.
        List<SecretInfo> hidden = new SecretMasterResolver(app).queryAll();
        assertEquals(1, hidden.size());
        assertEquals(shared.getPath(), hidden.get(0).originPath);
        assertFalse(shared.exists());
    }

    @Test
    public void aHiddenVideoIsPlayableOnlyWhileThePlayerIsOpen() throws Exception {
        File clip = video("clip.mp4");
        byte[] original = Files.readAllBytes(clip.toPath());
        share("video/mp4", Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1"));
        ((PrivacySecurityApplication) app).mediaList = SecretMediaLoader.getInstance(app).loadSecretMedia();
        MediaBean bean = ((PrivacySecurityApplication) app).mediaList.get(0);
        // The body's path, derived from the encrypted path and the original path.
        File body = XorFileStore.buildHiddenFile(bean.getEncryptPath(), bean.getFilePath());

        Activity viewer = Robolectric.buildActivity(PictureViewerActivity.class).setup().get();
        layout(viewer);
        viewer.findViewById(R.id.iv_vid_play).performClick();
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(bean.getPicId(), play.getStringArrayExtra("playlist")[0]);
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
        // The player sets its path from the app's threads, so the test waits for it.
        TestSupport.waitFor(() -> shadowOf(player.get().videoView).getVideoPath() != null);

        // The player is handed the hidden body's own path.
        assertEquals(body.getPath(), shadowOf(player.get().videoView).getVideoPath());
        // While the player is open, the body holds the original bytes again.
        assertArrayEquals(original, Files.readAllBytes(body.toPath()));
        // Driving the controller through pause, stop and destroy closes the player, after which
        // the head is zeroed again.
        player.pause().stop().destroy();
        assertArrayEquals(new byte[512 * 1024], Arrays.copyOf(Files.readAllBytes(body.toPath()), 512 * 1024));
    }

    @Test
    public void aVideoAKilledPlayerLeftPlayableIsBlankedAtTheNextPlayAfterAVanishedRecordsOne() throws Exception {
        video("clip.mp4");
        share("video/mp4", Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1"));
        SecretInfo hidden = new SecretMasterResolver(app).queryAll().get(0);
        // getHiddenFile finds the body from the stored record.
        File body = XorFileStore.getHiddenFile(hidden);
        // First plays an id under which nothing was stored.
        ActivityController<VideoPlayActivity> vanished = play("12345");
        // The missing record ends in the error toast; that player is then closed normally.
        TestSupport.waitFor(() -> app.getString(R.string.video_play_error).equals(ShadowToast.getTextOfLatestToast()));
        vanished.pause().stop().destroy();
        // The video's player, killed with the app while it plays.
        ActivityController<VideoPlayActivity> player = play(hidden.id);
        TestSupport.waitFor(() -> shadowOf(player.get().videoView).getVideoPath() != null);
        // The body is playable now. This player is never paused or destroyed.
        assertFalse(blanked(body));

        // A later play, even of a missing record, blanks the body the unclosed player left.
        play("12345");
        TestSupport.waitFor(() -> blanked(body));
    }

    // ---- error paths ----

    @Test
    public void aFileThatIsNoVideoIsRefusedWithTheFormatToast() throws Exception {
        File fake = new File(camera, "notes.mp4");
        Files.write(fake.toPath(), "just some text".getBytes());
        // Listed in the video table, so the picker shows it.
        mediaUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fake);
        PictureListActivity list = Robolectric.buildActivity(PictureListActivity.class).setup().get();
        // Both the activity's adapter and the grid's adapter are set from the app's threads.
        TestSupport.waitFor(() -> list.adapter != null && list.gridView.getAdapter() != null);
        layout(list);

        // Position 0 is the fake, the picker's only entry.
        clickItem(list.gridView, 0);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(app.getString(R.string.error_file_format_error), ShadowToast.getTextOfLatestToast());
        // The file stays where it was, and no record is made.
        assertTrue(fake.exists());
        assertEquals(0, new SecretMasterResolver(app).queryAll().size());
    }

    @Test
    public void aServiceThatDiesEndsAHideAndAMoveOutWithTheFailure() throws Exception {
        File a = picture("a.jpg");
        SafeFolderFragment vault = openVault();
        // a.jpg is hidden while the service still works, so there is something to move out later.
        hideAllOfTheAlbum(vault);
        File shared = picture("shared.jpg");
        // The service's process is gone: a call on its binder fails.
        TestSupport.clearStatic(SecretMasterClient.class, "instance");
        // Clearing the client singleton forces a new bind, and that bind now gets a binder whose
        // every transaction throws DeadObjectException.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SecretMasterService.class), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw new DeadObjectException();
            }
        });

        share("image/jpeg", mediaUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shared));
        // showedToast matches any toast shown so far, not only the latest.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_decode)));
        // The failed hide leaves the shared file in place.
        assertTrue(shared.exists());

        select(vault, 2);
        actionItem(vault, 2);
        confirm();
        TestSupport.waitFor(() -> !(Boolean) field(vault, "unlocking"));
        // The move-out that failed ends with the error_encrypt toast.
        assertEquals(app.getString(R.string.error_encrypt), ShadowToast.getTextOfLatestToast());
        // a.jpg is not restored.
        assertFalse(a.exists());
    }

    @Test
    public void aMissingRecordGivesTheVideoErrorToast() {
        // An id with no stored record.
        Intent play = new Intent(app, VideoPlayActivity.class)
                .putExtra("playlist", new String[] {"12345"}).putExtra("playlistPosition", 0);
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(app.getString(R.string.video_play_error), ShadowToast.getTextOfLatestToast());
        // Nothing was handed to the video view.
        assertEquals(null, shadowOf(player.get().videoView).getVideoPath());
    }

    @Test
    public void startingTheServiceDropsRecordsAnInterruptedHideLeftBehind() throws Exception {
        // A three-byte file, with a record pointing at it, in the camera folder.
        File left = new File(camera, ".enc_1");
        Files.write(left.toPath(), new byte[] {1, 2, 3});
        SecretInfo info = new SecretInfo();
        info.id = "1";
        info.encryptPath = left.getPath();
        info.fileFormat = 1;
        new SecretMasterResolver(app).insert(info);

        // onBind alone is enough: right after it, both the file and its record are gone, with no
        // wait.
        Robolectric.setupService(SecretMasterService.class).onBind(new Intent(app, SecretMasterService.class));

        assertFalse(left.exists());
        // Counts the provider's rows directly rather than through SecretMasterResolver.
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://com.brironia.applock.secretprovider/secret_info"), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    // ---- helpers ----

    private static boolean thumbnail(AbsListView grid, int position) {
        // A null child means the position is not laid out, so it counts as not ready.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        return cell != null && ((android.widget.ImageView) cell.findViewById(R.id.iv_picture)).getDrawable() != null;
    }

    /** MainActivity, its drawer button, then the drawer's photo vault entry. */
    private static SafeFolderFragment openVault() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartTest.clickDrawerButton(main);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_photo_vault, 0);
        StartTest.frames(main);
        layout(main);
        return (SafeFolderFragment) StartTest.page(main);
    }

    /** The edit item MainActivity shows in its bar while the vault holds items, or null. */
    private static MenuItem editItem(SafeFolderFragment vault) {
        // Looks up menu id 6 on the toolbar; findItem returns null when that item is absent.
        return ((Toolbar) vault.getActivity().findViewById(R.id.my_awesome_toolbar)).getMenu().findItem(6);
    }

    /** Add -> the picker -> edit -> select all -> hide, then back to the vault page. */
    private void hideAllOfTheAlbum(SafeFolderFragment vault) {
        vault.getView().findViewById(R.id.iv_add_pic).performClick();
        // The add button starts the picker. Its recorded intent is used to build the picker and
        // later to return its result.
        Intent pick = shadowOf(vault.getActivity()).getNextStartedActivity();
        PictureListActivity list = Robolectric.buildActivity(PictureListActivity.class, pick).setup().get();
        TestSupport.waitFor(() -> list.adapter != null && list.gridView.getAdapter() != null);
        layout(list);
        // Menu item 1 opens the picker's action mode, whose items 2 and 3 then run in that order.
        shadowOf(list).clickMenuItem(1);
        list.actionMode.getMenu().performIdentifierAction(2, 0);
        list.actionMode.getMenu().performIdentifierAction(3, 0);
        // The picker finishing marks the end of the hide.
        TestSupport.waitFor(list::isFinishing);
        // Robolectric does not route a finished activity's result back on its own, so it is
        // delivered here by hand, canceled and with no data.
        shadowOf(vault.getActivity()).receiveResult(pick, Activity.RESULT_CANCELED, null);
        layout(vault.getActivity());
    }

    /** The bar's edit item starts the selection, then a tap picks the item. */
    private static void select(SafeFolderFragment vault, int position) {
        assertNotNull(editItem(vault));
        ((Toolbar) vault.getActivity().findViewById(R.id.my_awesome_toolbar)).getMenu().performIdentifierAction(6, 0);
        assertTrue((Boolean) field(vault, "selectionMode"));
        clickItem((AbsListView) vault.getView().findViewById(R.id.lv_safe_folder), position);
    }

    /**
     * Runs an item of the fragment's action mode, read by reflection. Without an active selection
     * the field is null and this throws.
     */
    private static void actionItem(SafeFolderFragment vault, int id) {
        ((android.support.v7.view.ActionMode) field(vault, "actionMode")).getMenu().performIdentifierAction(id, 0);
    }

    private static void confirm() {
        // The latest dialog is cast to MaterialDialog, and its positive button accepts it.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @SuppressWarnings("unchecked")
    private static List<MediaBean> listedIn(SafeFolderFragment vault) {
        return (List<MediaBean>) field(vault, "mediaList");
    }

    /**
     * getDeclaredField on the runtime class, so fields inherited from a superclass are not found.
     */
    private static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void share(String type, Uri uri) {
        // An ACTION_SEND intent carrying the item's URI as EXTRA_STREAM, like a share from another
        // app.
        Intent send = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri);
        Robolectric.buildActivity(PicSecretShareActivity.class, send).setup();
        // Any toast ends the wait, and the extra 300 ms lets the work that follows it land.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        idle(300);
    }

    private ActivityController<VideoPlayActivity> play(String id) {
        // A one-entry playlist starting at position 0.
        Intent play = new Intent(app, VideoPlayActivity.class).putExtra("playlist", new String[] {id}).putExtra("playlistPosition", 0);
        return Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
    }

    /** Whether the hidden video body's first 512 KiB are blanked. */
    private static boolean blanked(File body) {
        try {
            // A read error fails the test through AssertionError.
            return Arrays.equals(new byte[512 * 1024], Arrays.copyOf(Files.readAllBytes(body.toPath()), 512 * 1024));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void clickItem(AbsListView grid, int position) {
        // Offset by the first visible position. The assert fails early when the position is not
        // laid out.
        View child = grid.getChildAt(position - grid.getFirstVisiblePosition());
        assertNotNull(child);
        // The row id comes from the adapter, as a real tap would pass it.
        grid.performItemClick(child, position, grid.getItemIdAtPosition(position));
    }

    private static void layout(Activity activity) {
        // Idling before and after matters: pending posts can change views, and the layout can post
        // more.
        idle(0);
        View root = activity.getWindow().getDecorView();
        // An exact 480 by 800 size gives every view its bounds without a real window.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        idle(0);
    }

    /** Runs the main looper for that long (one round at least), while the app's threads work. */
    private static void idle(long millis) {
        // Math.max makes idle(0) still wait 20 ms, so at least one looper round runs.
        long end = System.currentTimeMillis() + Math.max(millis, 20);
        TestSupport.waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** A small JPEG in the camera folder, listed in the media store. */
    private File picture(String name) throws IOException {
        // A 40 by 30 bitmap of one color, compressed to JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File file = new File(camera, name);
        Files.write(file.toPath(), jpeg.toByteArray());
        mediaUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file);
        return file;
    }

    /** A 600 KiB video whose frames the media retriever knows, so it gets a thumbnail. */
    private File video(String name) throws IOException {
        File file = new File(camera, name);
        // 600 KiB, more than the 512 KiB that hiding blanks, so the last 88 KiB of the body stay
        // as written.
        byte[] bytes = new byte[600 * 1024];
        // The fixed seed 7 gives the same bytes on every run.
        new Random(7).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Frames at several times, so the retriever has one whatever time the app asks for; 500000
        // µs is halfway through the 1000 ms duration.
        for (long t : new long[] {-1L, 0L, 500000L}) {
            ShadowMediaMetadataRetriever.addFrame(path, t, frame);
        }
        mediaUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file);
        return file;
    }

    private Uri mediaUri(Uri table, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // Any name not ending in .jpg is typed video/mp4, notes.mp4 included.
        values.put(MediaStore.MediaColumns.MIME_TYPE, file.getName().endsWith(".jpg") ? "image/jpeg" : "video/mp4");
        // lastModified is in milliseconds; the column takes seconds.
        values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        return app.getContentResolver().insert(table, values);
    }

    private int mediaRows(Uri table) {
        // Counts every row of the table.
        try (Cursor c = app.getContentResolver().query(table, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Stands in for the system's media provider: images and video tables by _data; deleting a row
     * deletes its file, as the real one does.
     */
    public static final class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) makes an in-memory database, so each registration starts with empty
            // tables.
            db = SQLiteDatabase.create(null);
            for (String t : new String[] {"images", "video"}) {
                // Both tables share one schema; _id is assigned from 1 upward.
                db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, mime_type TEXT,"
                        + " date_added INTEGER, date_modified INTEGER, title TEXT)");
            }
            return true;
        }

        private static String table(Uri uri) {
            // A URI with an images segment goes to images; every other URI, MediaStore's video
            // URIs included, goes to video.
            return uri.getPathSegments().contains("images") ? "images" : "video";
        }

        private static String where(Uri uri, String selection) {
            String last = uri.getLastPathSegment();
            // A numeric last segment selects that row by _id and drops the given selection, so
            // .../images/media/1 becomes _id=1.
            return last.matches("\\d+") ? "_id=" + last : selection;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query(table(uri), projection, where(uri, selection), args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns -1 on failure, which would show up as an id of -1 on the returned
            // URI.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Each matched row's file is deleted before the rows themselves, using the same
            // condition.
            try (Cursor c = db.query(table(uri), new String[] {"_data"}, where(uri, selection), args, null, null, null)) {
                while (c.moveToNext()) {
                    new File(c.getString(0)).delete();
                }
            }
            return db.delete(table(uri), where(uri, selection), args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
