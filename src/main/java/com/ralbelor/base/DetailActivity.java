/*
 * Base for single-item detail screens. When opened with an action that starts with the camera-view
 * prefix, it picks the tapped point's id from the stored id list and stores it as EXTRA_ID. A star
 * action toggles the item as a favorite through AccountUtils, keyed by getFavouritesType,
 * getTypeId and getUniqueId. The star icon is resynced after each data populate. Helper methods
 * fill field rows: rows without data are hidden, and clickable rows log an analytics event before
 * running their action.
 */
package com.ralbelor.base;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.ralbelor.R;
import com.ralbelor.base.util.AccountUtils;
import com.ralbelor.base.util.ActionBarHelper;
import com.ralbelor.base.util.StringUtils;

import java.io.IOException;

import org.json.JSONException;

/**
 * Base activity for detail screens, with favorites handling in the action bar.
 */
public abstract class DetailActivity extends ContentMapEyeActivity {
    /**
     * Sent as the event label when photos, menu, video or deals rows are tapped.
     */
    protected String mTrackingLabel;

    protected static final String EXTRA_ID = "EXTRA_ID";
    public static final String ACTION_OPEN_FROM_EYE_PREFIX ="wikitudeapi.com.ralbelor.intent.ACTION_OPEN_FROM_EYE_";

    /**
     * One toast is reused, so quick repeated taps replace its text instead of queuing several
     * toasts.
     */
    private Toast mFavoritesToast;

    private ImageView mFavButton;

    final String TAG = DetailActivity.class.getSimpleName();

    private View mProgressBar;

    public abstract Uri getFavouritesType();

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.mProgressBar = this.findViewById(R.id.progress);

        Intent intent = getIntent();
        // Example: with ids {"a","b","c"} and SELECTED_POI_INDEX 1, EXTRA_ID becomes "b"; an index
        // of -1, an index of 3 or a null list leaves the intent unchanged.
        if(null!= intent && null != intent.getAction() && intent.getAction().startsWith(ACTION_OPEN_FROM_EYE_PREFIX)){
            String[] businessIds = ContentMapEyeActivity.getIdsForWikitudeCallBack(this);
            int idxOfPoiClicked = intent.getIntExtra("com.mobilizy.wikitude.SELECTED_POI_INDEX", -1);
            if(null != businessIds && idxOfPoiClicked >=0 && idxOfPoiClicked < businessIds.length){
                intent.putExtra(EXTRA_ID, businessIds[idxOfPoiClicked]);
            }
        }
    }

    @Override
    protected int getFirstVisibleItemPosition(){
        return 0;
    }

    @Override
    protected int getVisibleItemCount(){
        return 1;
    }

    @Override
    protected void clearContentPage(){
    }

    @Override
    protected void afterPopulate(Cursor cursor) {
        // Runs after the data is loaded so the star reflects the stored favorite state of this
        // item.
        boolean isAlreadyFavorite = AccountUtils.isAlreadyFavorite(this,
                getUniqueId(), getTypeId());
        setFavoriteButtonImage(isAlreadyFavorite);
    }

    @Override
    protected void fetchDataFromServer() throws IOException, JSONException {
    /* No work to do. */
    }



    abstract public void onClick(View view);

    protected abstract Intent getFieldIntent(int fieldId);

    @Override
    protected void populateActionBar(ActionBarHelper actionBarHelper) {
        mActionBarHelper.hideAction(R.id.view_eye);
        mFavButton = (ImageView)mActionBarHelper.addAction(R.id.btn_actionbar_star, R.drawable.ic_actionbar_star_add,
                new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the stored state on every tap rather than caching it, so the toggle
                // follows the current favorites data.
                boolean isAlreadyFavorite = AccountUtils.isAlreadyFavorite(
                        DetailActivity.this, getUniqueId(),
                        getTypeId());
                addOrRemoveFromFavorites(isAlreadyFavorite);
            }
        });
    }

    /**
     * A favorited item shows the remove icon and any other item shows the add icon.
     */
    private void setFavoriteButtonImage(boolean isAlreadyFavorite) {
        if (isAlreadyFavorite) {
            mFavButton.setImageResource(R.drawable.ic_actionbar_star_remove);
        } else {
            mFavButton.setImageResource(R.drawable.ic_actionbar_star_add);
        }
    }

    /**
     * Adds when not yet a favorite and removes otherwise, then flips the icon to the new state.
     */
    private void addOrRemoveFromFavorites(boolean isAlreadyFavorite) {
        String toastString;
        if (!isAlreadyFavorite) {
            AccountUtils.addToFavourites(this, getFavouritesType(),
                    getTypeId(), getUniqueId());
            toastString = getString(R.string.added_to_favs);
        } else {
            AccountUtils.removeFromFavorites(this,
                    getFavouritesType(), getTypeId(), getUniqueId());
            toastString = getString(R.string.removed_from_favs);
        }

        if (mFavoritesToast == null) {
            mFavoritesToast = Toast.makeText(this, toastString,
                    Toast.LENGTH_LONG);
        } else {
            mFavoritesToast.setText(toastString);
        }

        mFavoritesToast.show();
        setFavoriteButtonImage(!isAlreadyFavorite);
    }

    public abstract String getTypeId();

    public abstract String getUniqueId();

    /**
     * Fill an individual field in the detail screen: child 0 is the icon,
     * child 2 the first line and child 1 the optional second line.
     * The field is hidden when firstLineText is null.
     */
    protected void fillIndividualField(int viewID, String firstLineText,
            String regionLabel, int graphic) {
        // The row's children are read by position, so the layout must keep the icon, region label
        // and first line at indexes 0, 2 and 1. regionLabel must be non-null whenever
        // firstLineText is non-null, and an empty label leaves child 1 untouched.
        ViewGroup viewGroup = (ViewGroup) findViewById(viewID);
        if (firstLineText == null) {
            viewGroup.setVisibility(View.GONE);
        } else {
            ((ImageView) viewGroup.getChildAt(0)).setImageResource(graphic);
            ((TextView) viewGroup.getChildAt(2)).setText(firstLineText);

            if (!regionLabel.equals("")) {
                ((TextView) viewGroup.getChildAt(1)).setText(regionLabel);
                ((TextView) viewGroup.getChildAt(1))
                .setVisibility(View.VISIBLE);
            }

            viewGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Video URLs are reformatted before validation and opened with an mp4 MIME type, website URLs
     * open as plain data, and other ids get an intent without data. A null URL hides the row,
     * while an invalid URL leaves it unchanged.
     */
    protected void populateUriButton(final int viewId, final int iconResId,
            final String firstLineText, String data) {
        if (data != null) {
            if(viewId == R.id.detail_video){
                data = StringUtils.formatVideoUrl(data);
            }
            if(StringUtils.isValidUrl(data)){
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                if (viewId == R.id.detail_video) {
                    intent.setDataAndType(Uri.parse(data), "video/mp4");
                }
                if (viewId == R.id.detail_website) {
                    intent.setData(Uri.parse(data));
                }
                populateIntentButton(viewId, iconResId, firstLineText, intent);
            }
        } else {
            setBarVisibility(viewId, View.GONE);
        }
    }

    protected void setBarVisibility(int barId, int visibility) {
        ViewGroup viewGroup = (ViewGroup) findViewById(barId);
        viewGroup.setVisibility(visibility);
    }

    protected void populateTextButton(final int viewId, final int iconResId,
            final String firstLineText) {
        // A null or empty text hides the row; otherwise no launcher is passed, so the row gets no
        // click listener.
        if (firstLineText != null && !firstLineText.equals("")) {
            populateRunnableButton(viewId, iconResId,
                    firstLineText, null);
        } else {
            setBarVisibility(viewId, View.GONE);
        }
    }

    protected void populateIntentButton(int viewId, int iconRes,
            String firstLineText, final Intent callingIntent) {
        // Hides the row when there is no intent or no text; otherwise the row starts the intent
        // when tapped.
        if (callingIntent == null
                || (firstLineText == null || firstLineText.equals(""))) {
            setBarVisibility(viewId, View.GONE);
        } else {
            populateRunnableButton(viewId, iconRes, firstLineText,
                    new Runnable() {
                @Override
                public void run() {
                    startActivity(callingIntent);
                }
            });
        }
    }

    protected void populateRunnableButton(final int fieldId, int iconRes,
            String firstLineText, final Runnable launcher) {
        if (launcher == null) {
            setBarVisibility(fieldId, View.GONE);
        }
        // The first line is rendered as HTML.
        setBarVisibility(fieldId, View.VISIBLE);
        ViewGroup viewGroup = (ViewGroup) findViewById(fieldId);
        ImageView icon = (ImageView) viewGroup.findViewById(R.id.icon);
        icon.setImageResource(iconRes);
        TextView firstLine = (TextView) viewGroup.findViewById(R.id.firstLine);
        if (firstLineText != null) {
            firstLine.setText(Html.fromHtml(firstLineText));
        }
        viewGroup.setVisibility(View.VISIBLE);
        if (launcher != null) {
            viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the photos, menu, video and deals rows send a "business_details" event;
                    // other rows just run their launcher.
                    Tracker myTracker = EasyTracker.getTracker();
                    if (fieldId == R.id.detail_photos) {
                        myTracker.sendEvent("business_details","photos", mTrackingLabel, 0L);
                    } else if (fieldId == R.id.detail_menu) {
                        myTracker.sendEvent("business_details", "menu", mTrackingLabel, 0L);
                    } else if (fieldId == R.id.detail_video) {
                        myTracker.sendEvent("business_details","video", mTrackingLabel, 0L);
                    } else if (fieldId == R.id.detail_deals) {
                        myTracker.sendEvent("business_details","deals", mTrackingLabel, 0L);
                    }
                    launcher.run();
                }
            });
        }
    }

    protected void populateTextView(final int textViewId, String data) {
        populateTextView(textViewId, data, 0);
    }

    protected void populateTextView(final int viewId, String data, int alternativeViewId) {
        TextView view = (TextView) findViewById(viewId);
        // Whitespace-only data still sets the text but hides the view, and the alternative view,
        // if its id is not 0, gets the same visibility.
        int originalVisibility = StringUtils.isNullOrEmptyOrSpace(data)? View.GONE: View.VISIBLE;
        if (data != null) {
            view.setText(Html.fromHtml(data));
        }
        view.setVisibility(originalVisibility);
        if(alternativeViewId != 0){
            View alternateView = findViewById(alternativeViewId);
            alternateView.setVisibility(originalVisibility);
        }
    }


    @Override
    protected void onMapInfoBubbleClicked(View view, Poi poi) {
        // Tapping a map bubble only shows a toast with the point's name.
        Toast.makeText(DetailActivity.this, poi.getName() + " is clicked", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onSearchRequested() {
        // The search key is reported as handled and does nothing on detail screens.
        return true;
    }

    }
