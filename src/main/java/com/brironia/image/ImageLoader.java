/*
 * Serves every image request through load. It looks in an LruCache keyed by path and target size,
 * and on a miss it records that key as the view's pending request, clears the view and queues a
 * job on a two-thread pool. The job waits while loading is paused and gives up while stopped.
 * Otherwise it decodes a video thumbnail or a sampled, rotated picture (un-XORed first when
 * hidden), may cache the result, and posts it to the main thread, where it is set only if the view
 * still wants that key. load calls init itself; close drops the cache and the pool.
 */
package com.brironia.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.brironia.applock.secret.SecretFileData;
import com.brironia.applock.secret.SecretFileReader;
import com.brironia.applock.secret.storage.decrypt.ThumbnailLoader;
import com.brironia.applock.util.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's image loader: decodes pictures and video thumbnails, plain or hidden in the vault, on
 * worker threads, keeps them in a memory cache and sets them on their ImageViews on the main
 * thread. A view that was given another path meanwhile keeps the newer one.
 */
public class ImageLoader {

    /** Pictures hidden by XorStreamStore are XORed with this key after the header. */
    private static final int PICTURE_KEY = 0x7b;

    /**
     * The application context is kept when there is one, so a long-lived loader holds no Activity.
     */
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The key each view last asked for; a late result for an older key no longer matches and is
     * dropped, and weak keys let views that are gone fall out of the map.
     */
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
    private final Object pauseLock = new Object();
    private LruCache<String, RecyclingDrawable> cache;
    private ExecutorService executor;
    /**
     * Guarded by pauseLock, while stopped is volatile because workers read it outside the lock and
     * setStopped writes it without one.
     */
    private boolean paused = false;
    private volatile boolean stopped = false;

    public ImageLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Creates the cache (an eighth of the heap) and the worker threads. */
    public void init() {
        if (cache == null) {
            // The budget is in KB: a 256 MB maximum heap gives 262144 KB / 8 = 32768 KB.
            int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            cache = new LruCache<String, RecyclingDrawable>(maxKb) {
                @Override
                protected int sizeOf(String key, RecyclingDrawable value) {
                    // Uses the same unit as maxKb and never less than 1: a 100x100 ARGB_8888
                    // bitmap is 40000 bytes, counted as 39.
                    return Math.max(1, value.getBitmap().getByteCount() / 1024);
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, RecyclingDrawable oldValue, RecyclingDrawable newValue) {
                    // LruCache calls this whenever an entry leaves (evicted, replaced or removed),
                    // so the drawable's cache count drops and it may free its bitmap if no view
                    // shows it.
                    oldValue.setCached(false);
                }
            };
        }
        if (executor == null) {
            // At most two decodes run at once; later jobs queue in order.
            executor = Executors.newFixedThreadPool(2);
        }
    }

    /** While paused (a fling), workers wait before decoding. */
    public void setPauseLoading(boolean pause) {
        synchronized (pauseLock) {
            paused = pause;
            // Only resuming wakes the waiters; pausing just sets the flag that workers check
            // before decoding.
            if (!paused) {
                pauseLock.notifyAll();
            }
        }
    }

    /** While stopped (the screen is paused), queued work is dropped instead of decoded. */
    public void setStopped(boolean stop) {
        stopped = stop;
        // Unpausing also wakes any worker blocked in the wait, so with stopped set it returns at
        // once instead of staying parked.
        setPauseLoading(false);
    }

    /** Drops what the cache holds. */
    public void flush() {
        if (cache != null) {
            cache.evictAll();
        }
    }

    /** Drops the cache and ends the worker threads. */
    public void close() {
        flush();
        if (executor != null) {
            // shutdownNow interrupts running workers, and one that is interrupted while waiting on
            // pauseLock returns without decoding; the null lets a later init build a fresh pool.
            executor.shutdownNow();
            executor = null;
        }
    }

    public void loadImage(String path, ImageView view, int width, int height, boolean encrypted) {
        load(path, view, width, height, encrypted, false, true);
    }

    public void loadVideoImage(String path, ImageView view, int width, int height, boolean encrypted, boolean cached) {
        load(path, view, width, height, encrypted, true, cached);
    }

    /** Full-screen picture, decoded at the given size and not kept in the cache. */
    public void display(String path, ImageView view, int width, int height, boolean encrypted) {
        load(path, view, width, height, encrypted, false, false);
    }

    private void load(final String path, final ImageView view, final int width, final int height,
                      final boolean encrypted, final boolean video, final boolean cached) {
        if (path == null || view == null) {
            return;
        }
        init();
        // The size is part of the key, so one path at two sizes makes two entries, such as
        // a.jpg#200x200 and a.jpg#1080x1920.
        final String key = path + "#" + width + "x" + height;
        RecyclingDrawable hit = cache.get(key);
        // A drawable whose bitmap is already recycled counts as a miss and is decoded again.
        if (hit != null && hit.hasValidBitmap()) {
            // Clearing the pending key stops a job still in flight for this view from overwriting
            // the hit.
            pending.remove(view);
            view.setImageDrawable(hit);
            return;
        }
        pending.put(view, key);
        // Clears what a reused view showed before, so it never shows an old picture while the new
        // one loads.
        view.setImageDrawable(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (pauseLock) {
                    while (paused && !stopped) {
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                if (stopped) {
                    return;
                }
                Bitmap bitmap = video ? decodeVideo(path, encrypted) : decodePicture(path, width, height, encrypted);
                if (bitmap == null) {
                    return;
                }
                final RecyclingDrawable drawable = new RecyclingDrawable(context.getResources(), bitmap);
                // Only cached drawables get a cache count; for display() and uncached video
                // thumbnails it stays 0 and nothing here keeps them.
                if (cached) {
                    drawable.setCached(true);
                    cache.put(key, drawable);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread; the result is applied only if the view still
                        // waits for this exact key, so a reused list row ends up with its newest
                        // picture.
                        if (key.equals(pending.get(view))) {
                            pending.remove(view);
                            view.setImageDrawable(drawable);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decodeVideo(String path, boolean encrypted) {
        if (encrypted) {
            return ThumbnailLoader.loadThumbnail(path);
        }
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    private static Bitmap decodePicture(String path, int width, int height, boolean encrypted) {
        byte[] data;
        int orientation;
        try {
            if (encrypted) {
                // A null header means nothing is shown for this file.
                SecretFileData header = SecretFileReader.read(path);
                if (header == null) {
                    return null;
                }
                // header.totalSize is used as the byte offset, so reading starts past the header.
                data = readFrom(path, header.totalSize);
                for (int i = 0; i < data.length; i++) {
                    data[i] ^= PICTURE_KEY;
                }
            } else {
                data = readFrom(path, 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Hidden pictures carry their EXIF orientation in the header preview.
        orientation = BitmapUtils.readOrientation(path, !encrypted);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so inSampleSize can be chosen before any
        // pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return null;
        }
        return BitmapUtils.rotateBitmap(bitmap, orientation);
    }

    private static byte[] readFrom(String path, long offset) throws IOException {
        InputStream in = new FileInputStream(new File(path));
        try {
            // With offset 0 the whole file is read.
            in.skip(offset);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Largest power of two that keeps the decoded picture at least the requested size. */
    private static int sampleSize(int outWidth, int outHeight, int width, int height) {
        int sample = 1;
        // A zero or negative requested size decodes at full resolution.
        if (width <= 0 || height <= 0) {
            return sample;
        }
        // A 4000x3000 picture for a 1000x700 view: halving gives 2000x1500 and then 1000x750,
        // which both still cover it, but 500x375 does not, so the sample is 4.
        while (outWidth / (sample * 2) >= width && outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }
}
