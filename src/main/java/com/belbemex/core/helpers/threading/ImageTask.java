/*
 * Loads images from URLs through one long-running task shared by a static weak reference. load
 * reuses the live instance or creates one when none exists or it has finished; enqueue adds a
 * request and starts the task only if it is still pending. The worker downloads and decodes each
 * bitmap and publishes it, so onProgressUpdate sets it on the main thread. The loop ends when the
 * worker is interrupted, such as by cancel(true) on lifecycle destroy.
 */
package com.belbemex.core.helpers.threading;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleOwner;

import com.belbemex.core.helpers.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A task that can handle more load request to load images
 */
public class ImageTask extends BaseAsyncTask<Void, ImageTask.ImageRequest, Void> {
    /**
     * Points at the most recently constructed instance, because the constructor overwrites it.
     */
    private static WeakReference<ImageTask> instanceRef;
    private final LinkedBlockingQueue<ImageRequest> requests = new LinkedBlockingQueue<>();

    /**
     * While the shared task is alive, new requests join it and the passed lifecycleOwner is not
     * used, so the task ends with the owner that created it.
     */
    public static void load(LifecycleOwner lifecycleOwner, ImageView imageView, String url) {
        ImageTask imageTask = null;
        if (instanceRef != null)
            imageTask = instanceRef.get();

        if (imageTask == null || imageTask.getStatus() == Status.FINISHED)
            imageTask = new ImageTask(lifecycleOwner);
        imageTask.enqueue(imageView, url);
    }

    public ImageTask(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
        instanceRef = new WeakReference<>(this);
    }

    public void enqueue(ImageView imageView, String url) {
        requests.add(new ImageRequest(imageView, url));
        // Only the first enqueue starts the task; later ones just feed the queue. The thread pool
        // keeps this endless loop from blocking tasks started with execute() on the serial
        // executor.
        if (getStatus() == Status.PENDING) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onProgressUpdate(ImageRequest... values) {
        super.onProgressUpdate(values);
        // publishProgress is always called with a single request, so only the first value is read.
        final ImageRequest imageRequest = values[0];
        final ImageView imageView = imageRequest.viewRef.get();
        if (imageView != null)
            imageView.setImageBitmap(imageRequest.bitmap);
        // Cleared after handing it to the view, so the request no longer holds the bitmap.
        imageRequest.bitmap = null;
    }

    @Override
    protected Void doInBackgroundImpl(Void... voids) {
        try {
            // take() blocks while the queue is empty, so the worker thread stays occupied until it
            // is interrupted.
            while (getStatus() == Status.RUNNING) {
                ImageRequest imageRequest = requests.take();
                ImageView imageView = imageRequest.viewRef.get();
                // Requests whose view was garbage collected are skipped without downloading.
                if (imageView == null)
                    continue;
                try {
                    URL url = new URL(imageRequest.url);
                    try (InputStream inputStream = url.openConnection().getInputStream()) {
                        // decodeStream returns null for undecodable data, and the view then
                        // receives a null bitmap.
                        imageRequest.bitmap = BitmapFactory.decodeStream(inputStream);
                    }
                    publishProgress(imageRequest);
                } catch (InterruptedIOException e) {
                    throw e;
                } catch (IOException e) {
                    LogUtil.logException(ImageTask.class, e);
                }
            }
        } catch (InterruptedException | InterruptedIOException e) {
            LogUtil.warn(ImageTask.class, "doInBackground: cancelled");
        }
        return null;
    }

    /**
     * The view is held weakly so queued requests do not keep it alive; bitmap is written on the
     * worker and read on the main thread.
     */
    static class ImageRequest {
        private final WeakReference<ImageView> viewRef;
        private final String url;
        public Bitmap bitmap;

        ImageRequest(ImageView imageView, String url) {
            this.viewRef = new WeakReference<>(imageView);
            this.url = url;
        }
    }
}
