/*
 * Shows the detail page for one business listing. loadContentCursor queries the listings provider
 * for the row whose listingId matches the id given to launch. populateContentPage copies that row
 * into the m-prefixed fields and then fills the header, contact, sharing and extra-information
 * sections. getFieldIntent and getSharingIntent read only those fields, so they give useful
 * intents only after a row has been populated. Deals, photos, display ads and menus each come from
 * a separate per-listing query, and share and recommendation buttons open dialogs by id through
 * onCreateDialog.
 */
package com.ralbelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.ralbelor.base.DetailActivity;
import com.ralbelor.base.DialogCreator;
import com.ralbelor.base.Poi;
import com.ralbelor.base.util.AccountUtils;
import com.ralbelor.base.util.Projection;
import com.ralbelor.base.util.StringUtils;
import com.ralbelor.model.FavoritesTable;
import com.ralbelor.model.Listing;
import com.ralbelor.model.ListingDealsTable;
import com.ralbelor.model.ListingImagesTable;
import com.ralbelor.model.ListingsTable;
import com.ralbelor.model.ZlContentProvider;
import com.ralbelor.server.ImageDownloader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessDetail extends DetailActivity {

    static final String LOG_TAG = BusinessDetail.class.getSimpleName();
    /**
     * Columns requested for the listing row; populateContentPage reads every one of them by name
     * except "_id", so removing a column here makes getColumnIndexOrThrow fail there.
     */
    private static final Projection PROJ = new Projection(
        "_id",
        "name",
        "address",
        "city",
        "state",
        "profile",
        "zipCode",
        "latitude",
        "longitude",
        "phone",
        "openPeriod",
        "productOrService",
        "brandList",
        "logoUrl",
        "pageUrl",
        "tollFree",
        "url",
        "enticerLine",
        "videoUrl",
        "email",
        "listingId"
    );

    private static final String FACEBOOK_PKG_NAME = "com.facebook.katana";
    /**
     * Lowest installed Facebook versionCode that the Facebook share button accepts; below it the
     * install dialog is shown instead, so 4000 fails and 4200 passes.
     */
    private static final long MIN_FACEBOOK_VERSION_CODE = 4130;

    private static final String GPLUS_PKG_NAME = "com.google.android.apps.plus";

    /**
     * Ids passed to showDialog and switched on in onCreateDialog; each must stay distinct or one
     * case would shadow another.
     */
    private static final int DIALOG_WRITE_RECOMMENDATION = 0;

    private static final int DIALOG_NOT_LOGGED_IN = 1;

    private static final int DIALOG_SHARE_INSTALL_GPLUS = 2;
    private static final int DIALOG_SHARE_INSTALL_FACEBOOK = 3;
    private static final int DIALOG_ACTIVITY_NOT_FOUND = 4;

    /**
     * Application context saved by launch; being static, it holds the application rather than an
     * Activity, so it outlives any single detail screen.
     */
    private static Context mContext;

    private String mName;
    private String mAddress;
    private String mCity;
    private String mState;
    private double mLatitude;
    private double mLongitude;
    private String mPhone;
    private String mTollFree;
    private String mZipCode;
    private String mEnticerLine;
    private String mVideoUrl;
    private String mEmail;
    private String mHours;
    private String mProductOrService;
    private String mBrands;
    private String mProfile;
    private String mLogoUrl;
    private String mUrl;
    private String mPageUrl;
    private String mListingId;

    private int mNumberOfPhotos;


    /**
     * Starts this Activity for the given listing id.
     * 
     * @param context the Context we are in
     */
    public static void launch(final Context context, final String id) {
        // The id goes in as EXTRA_ID and later becomes the single bind argument of the listingId
        // query in loadContentCursor.
        Intent i = new Intent(context, BusinessDetail.class);
        mContext = context.getApplicationContext();
        i.putExtra(EXTRA_ID, id);
        context.startActivity(i);
    }

    /* (non-Javadoc)
     * @see com.ralbelor.base.DetailActivity#createPoiFromCursorAtCurrentPosition(android.database.Cursor)
     */
    @Override
    protected Poi createPoiFromCursorAtCurrentPosition(final Cursor cursor) {
        // Built from the fields set by populateContentPage rather than from the cursor argument,
        // so the Poi reflects the last row populated; before that, its id and name are null and
        // its coordinates are 0.
        return new Listing(mListingId, mName, mLatitude, mLongitude);
    }

    public String getBusinessName() {
        return mName;
    }


    /* (non-Javadoc)
     * @see com.ralbelor.base.DetailActivity#getContentLayoutId()
     */
    @Override
    protected int getContentLayoutId() {
        return R.layout.business_detail;
    }

    /* (non-Javadoc)
     * @see com.ralbelor.base.DetailActivity#getFavouritesType()
     */
    @Override
    public Uri getFavouritesType() {
        return FavoritesTable.LISTINGS_CONTENT_URI;
    }

    /* (non-Javadoc)
     * @see com.ralbelor.base.DetailActivity#getFieldIntent(int)
     */
    @Override
    protected Intent getFieldIntent(final int fieldId) {
        // Returns null when the field's data is blank or the id is not handled, so the caller gets
        // no intent for that button; the address case is the only one built without any data
        // check.
        Intent i = null;
        if (fieldId == R.id.detail_phone) {
            if (!StringUtils.isNullOrEmptyOrSpace(mPhone)) {
                String phoneStrParsed = StringUtils.formatPhone(mPhone);
                i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse(phoneStrParsed));
            }
        } else if (fieldId == R.id.detail_address) {
            // The coordinates go into the maps URL through %s, so a listing at 40.5, -73.9 yields
            // daddr=40.5,-73.9.
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(String.format("http://maps.google.com/maps?f=d&daddr=%s,%s",
                mLatitude, mLongitude)));
        } else if (fieldId == R.id.detail_directions) {
            // -1 marks a missing coordinate
            if (mLatitude != -1 && mLongitude != -1) {
            	i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(String.format("http://maps.google.com/maps?f=d&daddr=%s,%s",
                    mLatitude, mLongitude)));
            }
        } else if (fieldId == R.id.detail_website) {
            if (!StringUtils.isNullOrEmptyOrSpace(mUrl)) {
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(mUrl));
            }
        } else if (fieldId == R.id.detail_email) {
            if (!StringUtils.isNullOrEmptyOrSpace(mEmail)) {
                i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[] {mEmail, ""});
                i.setType("text/plain");
                // The second setType call replaces the first, so the intent goes out as
                // message/rfc822, which email apps match.
                i.setType("message/rfc822");
            }
        } else if (fieldId == R.id.detail_recommendations) {
            if (!StringUtils.isNullOrEmptyOrSpace(mName)
                    && !StringUtils.isNullOrEmptyOrSpace(mListingId)) {
                // The Recommendation and Deal screens both need a name and a listingId, so neither
                // intent is built unless both are non-blank; pageUrl may still be null here.
                i = new Intent(this, Recommendation.class);
                i.putExtra("businessName", mName);
                i.putExtra("listingId", mListingId);
                i.putExtra("pageUrl", mPageUrl);
            }
        } else if (fieldId == R.id.detail_deals) {
            if (!StringUtils.isNullOrEmptyOrSpace(mName)
                    && !StringUtils.isNullOrEmptyOrSpace(mListingId)) {
                i = new Intent(this, Deal.class);
                i.putExtra("businessName", mName);
                i.putExtra("listingId", mListingId);

            }
        } else if (fieldId == R.id.detail_share) {
            i = getSharingIntent();
        }

        return i;
    }

    /**
     * Returns the number of photos referenced by this listing.
     */
    public int getNumberOfPhotos(final Uri typeOfPhotosUri) {
        // Counts every row at the Uri, including rows whose imageUri later parses to nothing, and
        // closes the cursor before returning.
        Cursor c = loadPhotoCursor(typeOfPhotosUri);

        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Requires a cursor with at least one row, because the do-while reads the row at moveToFirst
     * before checking anything; that is why populatePhotoButton calls it only when getCount is
     * positive. Blank URLs are dropped, so the array can be shorter than the row count.
     */
    protected String[] getPhotoUrlArray(final Cursor photoCursor) {
        int urlColumnIndex = photoCursor
            .getColumnIndexOrThrow("imageUri");

        ArrayList<String> urls = new ArrayList<String>();
        photoCursor.moveToFirst();
        do {
            String urlJson = photoCursor.getString(urlColumnIndex);
            String url = parseUrl(urlJson);
            if (!StringUtils.isNullOrEmptyOrSpace(url)) {
                urls.add(url);
            }
        } while (photoCursor.moveToNext());

        return urls.toArray(new String[0]);
    }

    private String parseUrl(final String urlJson) {
        String url;
        if (urlJson == null) {
            url = null;
        } else {
            try {
                JSONObject js = new JSONObject(urlJson);
                Iterator<String> iter = js.keys();
                String key = iter.next();
                url = js.getString(key);
            } catch (JSONException e) {
                Log.w(LOG_TAG, "parsing url json", e);
                // not JSON: use the value as it is
                url = urlJson;
            }
        }

        return url;
    }


    /**
     * Returns null unless both pageUrl and name are non-blank. The shared link is the
     * sharing_url_prefix string with pageUrl appended, and the subject and body are format strings
     * filled with the business name, the app name and that link.
     */
    private Intent getSharingIntent() {
        Intent i = null;
        if (!StringUtils.isNullOrEmptyOrSpace(mPageUrl)
                && !StringUtils.isNullOrEmptyOrSpace(mName)) {
            i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            String appName = getString(R.string.app_name);
            String ralbelorUrl = getString(R.string.sharing_url_prefix) + mPageUrl;
            String shareSubject = String.format(getString(R.string.share_on_ralbelor), mName,
                appName);
            String shareBody = String.format(getString(R.string.share_check_out), mName, appName,
                ralbelorUrl);
            i.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            i.putExtra(Intent.EXTRA_TEXT, shareBody);
        }
        return i;
    }

    /* (non-Javadoc)
     * @see com.ralbelor.base.DetailActivity#getTypeId()
     */
    @Override
    public String getTypeId() {
        return "ListingsColumns._ID";
    }

    /* (non-Javadoc)
     * @see com.ralbelor.base.DetailActivity#getUniqueId()
     */
    @Override
    public String getUniqueId() {
        return mListingId;
    }

    /**
     * CursorLoader.loadInBackground runs the query synchronously on the calling thread and returns
     * the cursor directly; the selection matches on listingId, not on _id, using the id supplied
     * through launch.
     */
    @Override
    protected Cursor loadContentCursor() {
        final String selection = "listingId= ?";
        final String[] selectionArgs = new String[]{
            getIntent().getStringExtra(EXTRA_ID)};

        final CursorLoader cursorLoader = new CursorLoader(
            this, // Context
            ListingsTable.CONTENT_URI, // Uri
            PROJ.columns(), // projection
            selection, // selection
            selectionArgs, // selection args
            null); // sortOrder
        return cursorLoader.loadInBackground();
    }

    /**
     * A new ImageDownloader is created on each call. A blank URL hides the logo with INVISIBLE,
     * which keeps its layout space, rather than GONE.
     */
    private void loadLogo(final String logoUrl) {
        ImageView v = (ImageView) findViewById(R.id.detail_logo);
        // TODO: We should cache the image downloader!
        ImageDownloader imgDler = new ImageDownloader(this);
        if (!StringUtils.isNullOrEmpty(logoUrl)) {
            imgDler.loadOrSetImage(v, logoUrl, null, true);
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the title column is requested, because populateExtraInfoFields uses just the row count
     * to decide whether a deals button appears; the caller must close the returned cursor.
     */
    public Cursor loadDealCursor(final Uri typeOfDealsUri) {
        CursorLoader cursorLoader = new CursorLoader(
            this, // Context
            typeOfDealsUri, // Uri
            new String[] {"title"}, // projection
            null, // selection
            null, // selection args
            null); // sort order
        return cursorLoader.loadInBackground();
    }

    /**
     * Used both for counting photos and for building the viewer's URL list; the caller owns the
     * returned cursor and must close it.
     */
    public Cursor loadPhotoCursor(final Uri typeOfPhotosUri) {
        CursorLoader cursorLoader = new CursorLoader(
            this, // Context
            typeOfPhotosUri, // Uri
            new String[] {"imageUri"}, // projection
            null, // selection
            null, // selection args
            null); // sort order
        return cursorLoader.loadInBackground();
    }


    /* (non-Javadoc)
     * @see com.ralbelor.base.DetailActivity#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        // Tapping the action bar logo opens Dashboard. The recommend field opens the write dialog
        // for logged-in users and otherwise a plain error dialog with the login prompt, unlike the
        // Runnable set in populateRecommendationAndSharingFields, which shows the dialog offering
        // Login.
        if (v.getId() == R.id.actionbar_title_logo) {
            startActivity(new Intent(this, Dashboard.class));
        } else if (v.getId() == R.id.detail_recommend) {
            if (AccountUtils.isLoggedIn(this)) {
                DialogCreator.createWriteRecommendationDialog(this, mListingId, mName, mPageUrl,
                    mActionBarHelper.getProgressBar()).show();
            } else {
                DialogCreator.createSimpleErrorDialog(this,
                    getString(R.string.write_recommendation_login_prompt)).show();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        // Activity.showDialog calls this only the first time an id is shown and reuses that dialog
        // afterwards. The listing id, name and pageUrl captured for the write dialog are therefore
        // those current at first display. Unknown ids return null.
        Dialog result = null;
        switch (id) {
            case DIALOG_WRITE_RECOMMENDATION:
                result = DialogCreator.createWriteRecommendationDialog(this, mListingId, mName,
                    mPageUrl, mActionBarHelper.getProgressBar());
                break;
            case DIALOG_NOT_LOGGED_IN:
                // Inside the anonymous listener, this would refer to the listener itself, so the
                // Activity is kept in a final local for Login.launch.
                final BusinessDetail detail = this;
                result = new AlertDialog.Builder(this)
                    .setMessage(R.string.write_recommendation_login_prompt)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // The dialog is not cancelable, so the back key does not dismiss it;
                            // only Yes, which starts Login, or No closes it.
                            Login.launch(detail);
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    }).create();
                break;
            case DIALOG_SHARE_INSTALL_GPLUS:
                result = new AlertDialog.Builder(this)
                    .setMessage(R.string.install_gplus)
                    .setTitle(R.string.error)
                    .setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + GPLUS_PKG_NAME));
                                startActivity(intent);
                            }
                        }).setNegativeButton(android.R.string.cancel, null).create();
                break;
            case DIALOG_SHARE_INSTALL_FACEBOOK:
                result = new AlertDialog.Builder(this)
                    .setMessage(R.string.install_facebook)
                    .setTitle(R.string.error)
                    .setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id="
                                                         + FACEBOOK_PKG_NAME));
                                startActivity(intent);
                            }
                        }).setNegativeButton(android.R.string.cancel, null).create();
                break;
            case DIALOG_ACTIVITY_NOT_FOUND:
                // The OK and Cancel buttons have null listeners, so either one only dismisses the
                // dialog.
                result = new AlertDialog.Builder(this)
                .setMessage(R.string.activity_not_found)
                .setTitle(R.string.error)
                .setPositiveButton(getString(android.R.string.ok), null)
                .setNegativeButton(android.R.string.cancel, null).create();

            default:
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.ralbelor.base.DetailActivity#populateContentPage(android.database.Cursor, boolean)
     */
    @Override
    protected void populateContentPage(final Cursor cursor, final boolean refreshCache) {
        // An empty cursor changes nothing, so the fields keep their previous values; otherwise
        // only the first row is read.
        if (cursor.moveToFirst()) {
            mName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            mAddress = cursor.getString(cursor.getColumnIndexOrThrow("address"));
            mCity = cursor.getString(cursor.getColumnIndexOrThrow("city"));
            mState = cursor.getString(cursor.getColumnIndexOrThrow("state"));
            mZipCode = cursor.getString(cursor.getColumnIndexOrThrow("zipCode"));
            mLatitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
            mLongitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
            mPhone = cursor.getString(cursor.getColumnIndexOrThrow("phone"));
            mLogoUrl = cursor.getString(cursor.getColumnIndexOrThrow("logoUrl"));
            mPageUrl = cursor.getString(cursor.getColumnIndexOrThrow("pageUrl"));
            mTollFree = cursor.getString(cursor.getColumnIndexOrThrow("tollFree"));
            mEnticerLine = cursor.getString(cursor.getColumnIndexOrThrow(
                "enticerLine"));
            mVideoUrl = cursor.getString(cursor.getColumnIndexOrThrow("videoUrl"));
            mEmail = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            mUrl = cursor.getString(cursor.getColumnIndexOrThrow("url"));
            mListingId =
                cursor.getString(cursor.getColumnIndexOrThrow("listingId"));
            mHours =
                cursor.getString(cursor.getColumnIndexOrThrow("openPeriod"));
            mProductOrService =
                cursor.getString(cursor.getColumnIndexOrThrow("productOrService"));
            mBrands =
                cursor.getString(cursor.getColumnIndexOrThrow("brandList"));
            mProfile =
                cursor.getString(cursor.getColumnIndexOrThrow("profile"));

            // The section fillers run only after every field is assigned, because they and the
            // intents they request read those fields.
            populateHeader();
            populateInfoFields();
            populateRecommendationAndSharingFields();
            populateExtraInfoFields();
            // The tracking label joins the name and the listing id with a ':' separator, so Cafe
            // and 123 give Cafe:123. It is stored in mTrackingLabel and sent with the impression
            // event.
            List<String> list = Arrays.asList(mName, mListingId);
            mTrackingLabel = StringUtils.join(list, ":");
            Tracker myTracker = EasyTracker.getTracker();
            myTracker.sendEvent("business_details", "impression", mTrackingLabel, 0L);
        }
    }

    /**
     * Hides the bar and returns when the label is blank. Otherwise it sets the icon and the first
     * line and, on click, shows the given dialog id through the passed Activity.
     */
    protected void populateDialogButton(final int fieldId,
            final int iconResId, final String label, final Activity context,
            final int dialogId) {
        if (StringUtils.isNullOrEmptyOrSpace(label)) {
            super.setBarVisibility(fieldId, View.GONE);
            return;
        }

        super.setBarVisibility(fieldId, View.VISIBLE);
        ViewGroup vg = (ViewGroup) findViewById(fieldId);

        ImageView icon = (ImageView) vg.findViewById(R.id.icon);
        icon.setImageResource(iconResId);

        TextView firstLine = (TextView) vg.findViewById(R.id.firstLine);
        firstLine.setText(label);

        vg.setVisibility(View.VISIBLE);
        View.OnClickListener ocl = new View.OnClickListener() {
            public void onClick(final View v) {
                context.showDialog(dialogId);
            }
        };
        vg.setOnClickListener(ocl);
    }

    public void populateExtraInfoFields() {
        // The extra-information divider starts hidden. It is shown only when a deals button or at
        // least one photo-type button gets a usable intent; the video button does not affect it.
        TextView dividerExtra = (TextView) findViewById(R.id.divider_extra);
        dividerExtra.setVisibility(View.GONE);
        dividerExtra.setText(R.string.extra_information);

        Cursor dealCursor = loadDealCursor(ListingDealsTable
            .getContentUriForListingId(mListingId));
        if (dealCursor != null  && dealCursor.getCount() > 0) {
            populateIntentButton(R.id.detail_deals, R.drawable.ic_list_deals,
                getString(R.string.deals), getFieldIntent(R.id.detail_deals));
            findViewById(R.id.divider_extra).setVisibility(View.VISIBLE);
        }
        // Each cursor is closed right after its button is set up, since the button keeps only the
        // count check or the intent derived from it.
        if (dealCursor != null) dealCursor.close();

        Cursor photoCursor = loadPhotoCursor(ListingImagesTable.getPhotoContentUri(mListingId));
        populatePhotoButton(R.id.detail_photos, R.drawable.ic_list_photos, getString(
            R.string.photos), photoCursor);
        if (photoCursor != null) photoCursor.close();

        Cursor displayAdCursor = loadPhotoCursor(ListingImagesTable.getDisplayAdContentUri(
                mListingId));
        populatePhotoButton(R.id.detail_ads, R.drawable.ic_list_ad, getString(
            R.string.display_ads), displayAdCursor);
        if (displayAdCursor != null) displayAdCursor.close();

        Cursor menuCursor = loadPhotoCursor(ListingImagesTable.getMenuContentUri(mListingId));
        populatePhotoButton(R.id.detail_menu, R.drawable.ic_list_menu,
            getString(R.string.menu), menuCursor);
        if (menuCursor != null) menuCursor.close();

        populateUriButton(R.id.detail_video, R.drawable.ic_list_video, getString(
            R.string.video), mVideoUrl);

        // Each section divider gets its label and is passed to populateTextView together with that
        // section's text field.
        TextView dividerHours = (TextView) findViewById(R.id.divider_hours);
        dividerHours.setText(R.string.hours);
        populateTextView(R.id.detail_hours, mHours, R.id.divider_hours);

        TextView dividerProfile = (TextView) findViewById(R.id.divider_profile);
        dividerProfile.setText("Profile");
        populateTextView(R.id.profile, mProfile, R.id.divider_profile);

        TextView dividerProductOrService = (TextView) findViewById(R.id.divider_product_or_service);
        dividerProductOrService.setText(R.string.product_or_service);
        populateTextView(R.id.detail_product_or_service, mProductOrService,
            R.id.divider_product_or_service);

        TextView dividerBrands = (TextView) findViewById(R.id.divider_brands);
        dividerBrands.setText(R.string.brands);
        populateTextView(R.id.detail_brands, mBrands, R.id.divider_brands);
    }

    /**
     * Reads the name, enticer line and logo URL fields, so it must run after populateContentPage
     * assigns them.
     */
    public void populateHeader() {
        populateTextView(R.id.detail_header, mName);
        populateTextView(R.id.detail_tag, mEnticerLine);
        loadLogo(mLogoUrl);
    }

    public void populateInfoFields() {

        TextView dividerInfo = (TextView) findViewById(R.id.divider_info);
        dividerInfo.setText(R.string.basic_information);
        populateIntentButton(R.id.detail_phone, R.drawable.ic_list_phone, mPhone,
            getFieldIntent(R.id.detail_phone));

        // formatAddress combines street, city and state; the same string decides below whether the
        // directions button is populated at all.
        String address = StringUtils.formatAddress(mAddress, mCity, mState);
        populateIntentButton(R.id.detail_address, R.drawable.ic_list_address, address,
            getFieldIntent(R.id.detail_address));

        populateUriButton(R.id.detail_website, R.drawable.ic_list_website,
            getString(R.string.website), mUrl);

        populateIntentButton(R.id.detail_email, R.drawable.ic_list_mail, getString(
            R.string.email), getFieldIntent(R.id.detail_email));

        if (!StringUtils.isNullOrEmpty(address)) {
            populateIntentButton(R.id.detail_directions, R.drawable.ic_list_directions, getString(
                R.string.get_directions), getFieldIntent(R.id.detail_directions));
        }
    }

    /**
     * An intent is made only when the cursor has rows and at least one non-blank URL, and only
     * then is the extra-information divider revealed; otherwise the button is populated with a
     * null intent.
     */
    protected void populatePhotoButton(final int fieldId,
            final int iconResId, final String label,
            final Cursor photoCursor) {
        Intent i;
        if (photoCursor == null || photoCursor.getCount() <= 0) {
            i = null;
        } else {
            String[] arr = getPhotoUrlArray(photoCursor);
            if (arr == null || arr.length <= 0) {
                i = null;
            } else {
                i = ImageViewer.launch(this, arr, false);
            }
        }

        if (i != null) {
            findViewById(R.id.divider_extra).setVisibility(View.VISIBLE);
        }
        populateIntentButton(fieldId, iconResId, label, i);
    }

    /**
     * The write button is added only when ZlContentProvider.USER_ENABLED_FLAG is set. The share
     * group is hidden, and no listeners are attached, unless pageUrl and name are both non-blank.
     * That is why getSharingIntent is non-null inside the listeners below.
     */
    public void populateRecommendationAndSharingFields() {
        TextView dividerSharing = (TextView) findViewById(R.id.divider_sharing);
        dividerSharing.setText(R.string.recommendations_and_sharing);
        populateIntentButton(R.id.detail_recommendations, R.drawable.ic_list_reviews, getString(
            R.string.recommendations), getFieldIntent(R.id.detail_recommendations));

        if (ZlContentProvider.USER_ENABLED_FLAG) {
            populateRunnableButton(R.id.detail_recommend, R.drawable.ic_list_write,
                    getString(R.string.write_a_recommendation), new Runnable() {

                        @Override
                        public void run() {
                            if (AccountUtils.isLoggedIn(BusinessDetail.this)) {
                                showDialog(DIALOG_WRITE_RECOMMENDATION);
                            } else {
                                showDialog(DIALOG_NOT_LOGGED_IN);
                            }
                        }
                    });
        }
        populateIntentButton(R.id.detail_share, R.drawable.ic_list_share, getString(R.string.share),
            getFieldIntent(R.id.detail_share));

        ViewGroup vg = (ViewGroup) findViewById(R.id.detail_share);

        if (StringUtils.isNullOrEmptyOrSpace(mPageUrl) || StringUtils.isNullOrEmptyOrSpace(mName)) {
            vg.setVisibility(View.GONE);
            return;
        }
        vg.setVisibility(View.VISIBLE);

        ImageView emailShare = (ImageView) vg.findViewById(R.id.email_share);
        emailShare.setVisibility(View.VISIBLE);
        emailShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Log.d(LOG_TAG, "sending email");
                Intent i = getSharingIntent();
                // Setting the type to message/rfc822 limits matching activities to those that
                // accept that type; if none exists, the activity-not-found dialog is shown.
                i.setType("message/rfc822");
                try {
                	startActivity(i);
                } catch (ActivityNotFoundException ex){
                	showDialog(DIALOG_ACTIVITY_NOT_FOUND);
                }
            }
        });

        ImageView gplusShare = (ImageView) vg.findViewById(R.id.gplus_share);
        gplusShare.setVisibility(View.VISIBLE);

        gplusShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                // The intent is pinned to a fixed compose activity in the Google+ package, and if
                // it cannot be resolved the install-Google+ dialog appears. The social event is
                // sent before startActivity, so it is logged even when the launch fails.
                final ComponentName component = new ComponentName(GPLUS_PKG_NAME,
                    "com.google.android.apps.plusone.app.ComposeUpdateActivity");
                Intent i = getSharingIntent();
                i.setComponent(component);
                try {
                    Tracker myTracker = EasyTracker.getTracker();
                    myTracker.sendSocial("Google+", "+1", getString(R.string.sharing_url_prefix)
                               + mPageUrl);
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    showDialog(DIALOG_SHARE_INSTALL_GPLUS);
                }
            }

        });

        ImageView facebookShare = (ImageView) vg.findViewById(R.id.facebook_share);
        facebookShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                // getPackageInfo throws NameNotFoundException when Facebook is absent, which
                // leaves info null. The version check runs only when info was found, and either
                // failure shows the install dialog.
                final PackageManager pckMngr = getPackageManager();

                PackageInfo info = null;
                boolean isInstalled = false;
                try {
                    info = pckMngr.getPackageInfo(FACEBOOK_PKG_NAME, PackageManager.GET_ACTIVITIES);
                    isInstalled = true;
                } catch (PackageManager.NameNotFoundException e) {
                    // let's assume this is not installed version
                    isInstalled = false;
                }
                if (info == null) {
                    isInstalled = false;
                }

                if (isInstalled || info != null) {
                    Log.d(LOG_TAG, "facebook version code is " + info.versionCode);
                    Log.d(LOG_TAG, "facebook version name is " + info.versionName);
                    if (info.versionCode < MIN_FACEBOOK_VERSION_CODE) {
                        isInstalled = false; // user has old
                                             // version
                    }
                }

                if (!isInstalled) {
                    showDialog(DIALOG_SHARE_INSTALL_FACEBOOK);
                } else {
                    Intent i = getSharingIntent();
                    // setPackage restricts the ACTION_SEND intent to activities inside the
                    // Facebook package.
                    i.setPackage(FACEBOOK_PKG_NAME);
                    Tracker myTracker = EasyTracker.getTracker();
                    myTracker.sendSocial("Facebook+", "Share", getString(R.string.sharing_url_prefix)
                               + mPageUrl);
                    startActivity(i);
                }

            }

        });
        facebookShare.setVisibility(View.VISIBLE);
    }

}
