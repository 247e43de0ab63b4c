/*
 * Shows one large image above a horizontal Gallery of thumbnails, for an array of URLs passed in
 * the launching intent. Each slot starts with a placeholder bitmap, and one AsyncTask per URL
 * downloads the real image, writes it into the shared mImageBitmaps array by index, and refreshes
 * the gallery and, if that slot is selected, the large view. Touches and thumbnail taps show the
 * gallery again and restart a three-second timer; when it fires, a posted runnable fades the
 * gallery out and hides it. onCreate must set up the array, views and handler before onStart calls
 * galleryFadeAnimation, which uses all of them.
 */
package com.ralbelor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralbelor.base.util.ActionBarHelper;
import com.ralbelor.server.ImageDownloader;

import java.io.IOException;

public class ImageViewer extends Activity {

  public static final String EXTRA_URL_ARRAY = "extra_url_array";

  private static final String LOG_TAG = ImageViewer.class.getSimpleName();

  private String[] mImageUrls;
  /**
   * Parallel to mImageUrls: index i holds the placeholder until the download for URL i succeeds.
   */
  private Bitmap[] mImageBitmaps;
  private Gallery mGallery;
  private ImageView mImageView;
  private Handler mAnimationHandler;
  private Runnable mAnimationRunnable;
  private ActionBarHelper mActionBarHelper;
  private ImageDownloader mImageDownloader;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.image_viewer);

    // The intent must carry the extras bundle with this key, as launch() builds it; the array
    // should hold at least one URL, because slot 0 is shown below.
    mImageUrls = getIntent().getExtras().getStringArray(EXTRA_URL_ARRAY);

    mActionBarHelper = new ActionBarHelper(this);
    mImageDownloader = new ImageDownloader(this);
    populateBitmapArray();

    mGallery = (Gallery)findViewById(R.id.gallery);
    mGallery.setAdapter(new GalleryAdapter(this));
    mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView parent, View v, int position, long id) {
        // The gallery position indexes the bitmap array directly, because the adapter shows one
        // item per URL in the same order.
        Bitmap b = mImageBitmaps[position];
        mImageView.setImageBitmap(b);

        // Show the gallery again and restart the fade-out timer
        galleryFadeAnimation();
      }
    });

    mImageView = (ImageView)findViewById(R.id.gallery_image);
    // Slot 0 still holds the placeholder here, since downloads have only just been queued.
    mImageView.setImageBitmap(mImageBitmaps[0]);

    // Prepare the fade animation and handler
    final Animation fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.gallery_fade);
    mAnimationHandler = new Handler();
    // Runs on the main thread after the delay: it restarts the fade animation on the gallery, then
    // sets it INVISIBLE so it stays hidden after the fade.
    mAnimationRunnable = new Runnable() {
      @Override
      public void run() {
        fadeAnimation.reset();
        mGallery.startAnimation(fadeAnimation);
        mGallery.setVisibility(View.INVISIBLE);
      }
    };
  }

  @Override
  public void onStart() {
    super.onStart();

    // Show the gallery, then fade it out after a delay
    galleryFadeAnimation();
  }

  /**
   * With launch false, the intent is only built and returned, so the caller can start it itself or
   * add to it.
   */
  public static Intent launch(Context context, String[] imageUrls, boolean launch) {
    Intent i = new Intent(context, ImageViewer.class);
    Bundle b = new Bundle();
    b.putStringArray(EXTRA_URL_ARRAY, imageUrls);
    i.putExtras(b);

    if (launch) {
      context.startActivity(i);
    }

    return i;
  }

  private void populateBitmapArray() {
    mImageBitmaps = new Bitmap[mImageUrls.length];


    for (int i = 0; i < mImageUrls.length; ++i) {
      final String url = mImageUrls[i];

      // The placeholder is set before the download starts, so the gallery and large view never
      // read a null slot while tasks are still running.
      mImageBitmaps[i] = BitmapFactory.decodeResource(getResources(), R.drawable.photo_not_available);

      // Initialize the download task for every item
      BitmapDownloaderTask task = new BitmapDownloaderTask(i);
      task.execute(url);
    }
  }

  class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

    private int position;

    public BitmapDownloaderTask(int position) {
      Log.v(LOG_TAG, "Starting download at position " + position);

      this.position = position;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
      Log.v(LOG_TAG, "Downloading photo from " + params[0]);

      // On IOException the method returns null, and onPostExecute then keeps the placeholder for
      // this slot.
      Bitmap bitmap = null;
      try {
        bitmap = mImageDownloader.downloadPhoto(params[0]);
      } catch (IOException e) {
      }
      return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
      // A cancelled task's result is dropped the same way as a failed download.
      if (isCancelled()) {
        bitmap = null;
      }

      if (bitmap != null) {
        Log.v(LOG_TAG, "IMAGE DOWNLOADED for position" + position);
        mImageBitmaps[position] = bitmap;
        ImageView imageView = (ImageView)mGallery.getChildAt(position);
        if (imageView != null) {
	        imageView.setImageBitmap(bitmap);
        }
        ((BaseAdapter) mGallery.getAdapter()).notifyDataSetChanged();
        // Example: if slot 2 finishes while the user has thumbnail 2 selected, the large image
        // switches from the placeholder to the download.
        if (position == mGallery.getSelectedItemPosition()) {
          mImageView.setImageBitmap(bitmap);
        }
      }
    }

    protected void loadOrSetImage(final String url) {

    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Kick-off timer for the gallery fade-out but only on ACTION_DOWN
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      galleryFadeAnimation();
    }
    // Returning true consumes every touch event, including the ones that do not restart the timer.
    return true;
  }

  public void galleryFadeAnimation() {
    // Call this everytime the user touches the screen - this will postpone the fade-out

    // Make the gallery fully visible before fading out
    mGallery.clearAnimation();
    mGallery.setVisibility(View.VISIBLE);

    // Give the user some time to see the gallery and then animate it out
    // This can be re-done by the user
    mAnimationHandler.removeCallbacks(mAnimationRunnable);
    mAnimationHandler.postDelayed(mAnimationRunnable, 3000);
  }

  public class GalleryAdapter extends BaseAdapter {
    int mGalleryItemBackground;
    private Context mContext;

    public GalleryAdapter(Context c) {
      mContext = c;
    }

    @Override
    public int getCount() {
      return mImageUrls.length;
    }

    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ImageView imageView = new ImageView(mContext);
      imageView.setImageBitmap(mImageBitmaps[position]);
      imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      // Each thumbnail is a fixed 150 by 150 cell, and FIT_CENTER scales the image to fit inside
      // it.
      imageView.setLayoutParams(new Gallery.LayoutParams(150, 150));
      return imageView;
    }
  }
}
