/*
 * Loads images into ImageViews off the UI thread through a single shared background HandlerThread.
 * It keeps a file cache under the app cache directory, keyed by an escaped form of each URL.
 * loadOrSetImage tags the view with the URL, then downloads or reads the file on the background
 * thread. It then posts the bitmap back to the view's thread, and applies it only if the tag still
 * matches.
 */
package com.ralbelor.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageDownloader {

  private static final String DOWNLOAD_THREAD_NAME = "ImageDownloader";
  private static final String PHOTOS_DIR = "ralbelor-photos";

  private static final String LOG_TAG = ImageDownloader.class.getSimpleName();
  
  /**
   * Static, so one thread is shared by every instance; jobs posted to its handler run one at a
   * time, in posting order.
   */
  private static HandlerThread downloadThread = new HandlerThread(DOWNLOAD_THREAD_NAME);
  private static Handler downloadHandler;
  
  static {
    // The thread must be started before getLooper can return its looper, which the handler needs.
    downloadThread.start();
    downloadHandler = new Handler(downloadThread.getLooper());
  }
  
  private final Context mContext;
  
  public ImageDownloader(Context context) {
    mContext = context;
  }
  
  public void loadOrSetImage(final ImageView image, final String photoUrl, final ProgressBar progressBar,
                             final boolean forceDownload) {
    // Passing 0 as the error image means a failure leaves the current image in place.
    loadOrSetImage(image, photoUrl, progressBar, forceDownload, 0);
  }

  public void loadOrSetImage(final ImageView image, final String photoUrl, final ProgressBar progressBar,
                             final boolean forceDownload, final int errorImageResId) {
    if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
    }
    // The tag is set before the job is posted, so if the view is reused for a newer URL, the older
    // job's result fails the check later.
    image.setTag(photoUrl);
    downloadHandler.post(new Runnable() {
      @Override
      public void run() {
        try {
          final File photoCacheFile = getPhotoCacheFile(photoUrl);
          final Bitmap loadedBitmap;
          // A cached file is used unless forceDownload is set; a download also rewrites the cache.
          if (forceDownload || !photoCacheFile.exists()) {
            loadedBitmap = downloadPhoto(photoUrl);
          } else {
            loadedBitmap = loadPhoto(photoUrl);
          }
          
          // View.post runs the update on the UI thread, because views must not be touched from the
          // download thread.
          image.post(new Runnable() {
            @Override
            public void run() {
              if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
              }
              // decodeStream returns null for data it cannot decode; in that case the spinner is
              // hidden and the old image stays.
              if (loadedBitmap != null && photoUrl.equals(image.getTag())) {
                image.setImageBitmap(loadedBitmap);
              }
            }
          });
        } catch (IOException e) {
          // Only IOException is handled here, which covers network, file and missing-cache errors.
          Log.e(LOG_TAG, "Failed to download photo: " + photoUrl, e);
          image.post(new Runnable() {
            @Override
            public void run() {
              // 0 is treated as "no error image".
              if (errorImageResId != 0) {
                image.setImageResource(errorImageResId);
              }
              if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
              }
            }
          });
        }
      }
    });
  }
  
  /**
   * Throws FileNotFoundException if nothing is cached for this URL.
   */
  public Bitmap loadPhoto(String photoUrl) throws IOException {
    // Load bitmap from a local file cache.
    final File photoCacheFile = getPhotoCacheFile(photoUrl);
    final InputStream cacheInput = new FileInputStream(photoCacheFile);
    try {
      return BitmapFactory.decodeStream(cacheInput);
    } finally {
      // The stream is closed even when decoding throws.
      cacheInput.close();
    }
  }
  
  public Bitmap downloadPhoto(String photoUrl) throws IOException {
    // Download the photo and cache it locally.
    final InputStream photoStream = new URL(photoUrl).openStream();
    // The stream is opened before the cache file is touched, so a connection failure creates no
    // file.
    final File photoCacheFile = getPhotoCacheFile(photoUrl);
    try {
      cachePhoto(photoStream, photoCacheFile);
    } catch (IOException e) {
      // don't keep a partly written photo in the cache
      photoCacheFile.delete();
      throw e;
    } finally {
      photoStream.close();
    }
    // The bitmap is decoded from the saved file rather than the network stream, which was already
    // fully consumed by cachePhoto.
    return loadPhoto(photoUrl);
  }
  
  private File getPhotoCacheFile(String photoUrl) {
    final String cacheFileName = getFileName(photoUrl);
    return new File(getCacheDir(), cacheFileName);
  }
  
  private static String getFileName(String url) {
    String fileName = null;
    if (url != null && url.trim().length() > 0) {
      // Escape all special chars
      fileName = url.replaceAll("\\/|\\:|@|\\?|&|=", "_");
    }
    return fileName;
  }

  /**
   * Creates the photo subdirectory on demand; the result of mkdirs is not checked.
   */
  private File getCacheDir() {
    final File baseCacheDir = mContext.getCacheDir();
    final File photoCacheDir = new File(baseCacheDir, PHOTOS_DIR);
    if (!photoCacheDir.exists()) {
      photoCacheDir.mkdirs();
    }
    return photoCacheDir;
  }

  /**
   * Copies the stream in 1 KB chunks until read returns -1. A read of 0 writes nothing and the
   * loop keeps reading.
   */
  private static void cachePhoto(InputStream inputStream, File photoCacheFile) throws IOException {
    FileOutputStream cacheOutput = null;
    try {
      cacheOutput = new FileOutputStream(photoCacheFile);
      byte[] buffer = new byte[1024];
      int bytes;
      while((bytes = inputStream.read(buffer)) >= 0) {
        cacheOutput.write(buffer, 0, bytes); 
      }
      cacheOutput.flush();
    } finally {
      // The output is closed even if the copy fails, so downloadPhoto can then delete the partial
      // file.
      if (cacheOutput != null) cacheOutput.close();
    }
  }
}
