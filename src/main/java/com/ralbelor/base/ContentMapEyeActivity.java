/*
 * Hosts a content page and a map page in one activity, switching between them from action bar
 * buttons, and can open a Wikitude augmented-reality view of the same items. Subclasses supply the
 * cursor, the content layout and the conversion of rows into Poi objects. populate runs a
 * PopulateTask that may fetch from the server in the background, then reloads the cursor and fills
 * both pages. Map markers and AR points come only from the rows in the window given by
 * getFirstVisibleItemPosition and getVisibleItemCount. The active page survives recreation through
 * the saved bundle, and the POI ids passed to Wikitude are kept in shared preferences for the
 * detail activity to read back.
 */
package com.ralbelor.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.ralbelor.R;
import com.ralbelor.base.map.ItemizedOverlayWithPopup;
import com.ralbelor.base.util.ActionBarHelper;
import com.ralbelor.base.util.DisplayUtils;
import com.ralbelor.base.util.MenuHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.openintents.intents.WikitudeARIntent;
import org.openintents.intents.WikitudePOI;

abstract public class ContentMapEyeActivity extends MapActivity {
    
    private static final String LOG_TAG = ContentMapEyeActivity.class.getSimpleName();
    
    /**
     * Shared preferences file and key for the comma-joined POI ids that viewEye writes and
     * getIdsForWikitudeCallBack reads.
     */
    private static final String PREF_WIKITUDE_CALL_BACK_HACK = "WikitudeCallBackHack";
    private static final String KEY_POI_IDS = "poiIds";
    
    /**
     * Bundle key and values for the page being shown; onSaveInstanceState writes them and onCreate
     * reads them back.
     */
    private static final String ACTIVE_PAGE = "ACTIVE_PAGE";
    private static final int PAGE_CONTENT = 0;
    private static final int PAGE_MAP = 1;
    private static final String WIKITUDE_ID_DELIM = ",";
    
    protected ActionBarHelper mActionBarHelper;
    protected DialogCreator mDialogCreator;
    private View mContentPage;
    private MapView mMapPage;
    /**
     * The last task started with refreshCache true, so the next populate can cancel an older
     * server fetch before starting a new task.
     */
    private PopulateTask mLastRefreshPopulateTask;
    /**
     * Saved state kept from onPostCreate so PopulateTask can reapply it once data has been loaded.
     */
    private Bundle mSavedInstanceState;

    /**
     * Builds the action bar before the pages exist. It then inflates the subclass layout into the
     * map view's parent without attaching it, so the layout gets that parent's layout params, and
     * adds it as a sibling of the map. The page to show comes from the bundle and defaults to
     * content; viewMap at this point loads a cursor itself, before PopulateTask has run.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        
        super.onCreate(icicle);
        
        setContentView(R.layout.content_map_eye);
        
        mDialogCreator = new DialogCreator(this);
        mActionBarHelper = new ActionBarHelper(this);
        populateActionBar();
        
        mMapPage = (MapView) findViewById(R.id.map);
        int contentLayout = getContentLayoutId();
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup parent = (ViewGroup) mMapPage.getParent();
        mContentPage = inflater.inflate(contentLayout, parent, /* attachToRoot */ false);
        parent.addView(mContentPage);
        
        DisplayUtils.removeBackgroundBanding(getWindow());
        
        int activePage = PAGE_CONTENT;
        if (icicle != null) {
            activePage = icicle.getInt(ACTIVE_PAGE, PAGE_CONTENT);
        }
        switch (activePage) {
            case PAGE_CONTENT:
                viewContent();
                break;
            case PAGE_MAP:
                viewMap();
                break;
        }
    }
    
    /**
     * Runs after onCreate and any state restore. A non-null bundle means the activity was
     * recreated, so data is reloaded from the local cursor without a server fetch; a fresh start
     * fetches with refreshCache true.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        
        if (shouldContinue()) {
            boolean isConfigurationChange = savedInstanceState != null;
            if (isConfigurationChange) {
                populate(false);
            } else {
                populate(true);
            }
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this); 
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this); 
    }

    /**
     * Hook checked in onPostCreate; returning false skips the initial populate entirely.
     */
    protected boolean shouldContinue() {
        return true;
    }
    
    protected abstract Cursor loadContentCursor();
    
    protected abstract void clearContentPage();
    
    /**
     * This will be called when new data is loaded, regardless of where it came from.
     * Implementation should not clear old data before populating (for best behavior in
     * case of configuration change). Instead, use the refreshCache flag to determine
     * if old data has to be removed.
     */
    protected abstract void populateContentPage(Cursor cursor, boolean refreshCache);
    
    protected abstract Poi createPoiFromCursorAtCurrentPosition(Cursor cursor);
    
    protected abstract void onMapInfoBubbleClicked(View infoBubble, Poi poi);

    protected abstract int getContentLayoutId();
    
    protected abstract int getFirstVisibleItemPosition();
    
    protected abstract int getVisibleItemCount();
    
    protected void beforePopulate() {}
    
    protected void afterPopulate(Cursor cursor) {}
    
    protected abstract void fetchDataFromServer() throws IOException, JSONException;
    
    /**
     * Called only for PopulateTask runs with refreshCache true: once before the fetch and once
     * after the pages are filled.
     */
    protected void showHideProgress(boolean show) {
        if (show) {
            mActionBarHelper.showProgress();
        } else {
            mActionBarHelper.hideProgress();
        }
    }
    
    protected int getMapInfoBubbleContentLayoutResId() {
        return R.layout.simple_map_bubble;
    }
    
    protected int getMapDefaultMarkerResId() {
        return R.drawable.ic_map_marker;
    }
    
    /**
     * Subclass that overrides getMapInfoBubbleContentLayoutResId() has to override this.
     */
    protected void populateMapInfoBubble(View infoBubble, Poi poi) {
        // The default bubble shows only the POI name, and only when the layout's R.id.title view
        // is a TextView; other layouts are left untouched.
        View title = infoBubble.findViewById(R.id.title);
        if (title instanceof TextView) {
            ((TextView) title).setText(poi.getName());
        }
    }
    
    /**
     * Each call creates a new task, because an AsyncTask runs only once. Only refresh tasks are
     * remembered, so a run with refreshCache false is never cancelled by a later call.
     */
    protected void populate(boolean refreshCache) {
        beforePopulate();
        if (mLastRefreshPopulateTask != null) {
            mLastRefreshPopulateTask.cancel(/* mayInterruptIfRunning= */ true);
        }
        PopulateTask task = new PopulateTask(this);
        if (refreshCache) {
            mLastRefreshPopulateTask = task;
        }
        task.execute(refreshCache);
    }
    
    /**
     * The background step only performs the optional server fetch. The result passed to
     * onPostExecute is always null and is replaced there by loadContentCursor on the UI thread.
     */
    class PopulateTask extends AsyncTask<Void, Void, Cursor> {
        
        private Activity mActivity;
        private boolean mRefreshCache;
        private String mKeywords;
        
        PopulateTask(Activity activity) {
            mActivity = activity;
        }
        
        @Override
        protected void onPreExecute() {
            if (mRefreshCache) {
                showHideProgress(true);
            }
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            // Fetch failures are logged and swallowed, so onPostExecute still shows whatever the
            // local cursor holds. A cancelled task skips onPostExecute, as AsyncTask does.
            if (mRefreshCache) {
                try {
                    fetchDataFromServer();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "cannot fetch data.", e);
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "cannot fetch data.", e);
                }
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Cursor cursor) {
            // Both pages are filled before the saved state is reapplied, so restored positions
            // refer to loaded rows, and afterPopulate sees the finished pages. A null cursor shows
            // the SEARCH_FAILED dialog instead. The progress indicator is hidden in either case.
            cursor = loadContentCursor();
            if (cursor != null) {
                populateContentPage(cursor, mRefreshCache);
                populateMapPage(cursor);
                if (mSavedInstanceState != null) {
                    onRestoreInstanceState(mSavedInstanceState);
                }
                afterPopulate(cursor);
            } else {
                showDialog(DialogCreator.DialogEnum.SEARCH_FAILED.ordinal());
            }
            if (mRefreshCache) {
                showHideProgress(false);
            }
        }
        
        /**
         * Sets the flag before the standard execute so that onPreExecute and doInBackground can
         * read it; as with any AsyncTask, a second call on the same instance throws
         * IllegalStateException.
         */
        public void execute(boolean refreshCache) {
            mRefreshCache = refreshCache;
            execute(new Void[0]);
        }
    }

    /**
     * Existing overlays are cleared and replaced only when at least one POI was built; with none,
     * the map keeps its previous markers and position. Otherwise the map is zoomed to level 10 and
     * centred on the new overlay.
     */
    private void populateMapPage(Cursor cursor) {
        List<Poi> pois = loadPois(cursor);
        if (pois.size() > 0) {
            MapView mapView = mMapPage;
            List<Overlay> mapOverlays = mapView.getOverlays();
            mapOverlays.clear();
            Drawable marker = getResources().getDrawable(getMapDefaultMarkerResId());
            PoiOverlay overlay = new PoiOverlay(pois, getMapInfoBubbleContentLayoutResId(),
                    mapView, marker);
            mapOverlays.add(overlay);
            MapController mc = mapView.getController();
            mc.setZoom(10);
            mc.setCenter(overlay.getCenter());
        }
    }

    /**
     * Reads up to getVisibleItemCount rows starting at getFirstVisibleItemPosition and skips rows
     * for which the subclass returns null. It then restores the cursor position so the content
     * page's cursor is unaffected. Example: start 3, visible count 4 and 5 rows give rows 3 and 4,
     * because moveToNext fails after row 4. The do-while reads one row even when the visible count
     * is 0. A null cursor, or a start at or past the end, yields an immutable empty list.
     */
    private List<Poi> loadPois(Cursor cursor) {
        int start = getFirstVisibleItemPosition();
        int count = 0;
        List<Poi> pois;
        if (cursor != null && start < cursor.getCount()) {
            int visibleItemCount = getVisibleItemCount();
            int oldPos = cursor.getPosition();
            pois = new ArrayList<Poi>();
            cursor.moveToPosition(start);
            do {
                Poi poi = createPoiFromCursorAtCurrentPosition(cursor);
                count++;
                if (poi != null) {
                    pois.add(poi);
                }
            } while (count < visibleItemCount && cursor.moveToNext());
            cursor.moveToPosition(oldPos); // Reset the position to old position.
        } else {
            pois = Collections.emptyList();
        }
        return pois;
    }
    
    /**
     * The item list must be set before populate(), which makes the overlay call size() and
     * createItem for every index.
     */
    class PoiOverlay extends ItemizedOverlayWithPopup {
        
        private List<Poi> mPois;

        public PoiOverlay(List<Poi> pois, int bubbleContentLayoutResId, MapView mapView,
                Drawable defaultMarker) {
            // boundCenterBottom anchors the marker image at its bottom centre, so the tip of the
            // pin sits on the point.
            super(bubbleContentLayoutResId, mapView, boundCenterBottom(defaultMarker));
            mPois = pois;
            populate();
        }
        
        /**
         * Filling the bubble is delegated to the activity. The click listener is set on each fill,
         * so a click reports the POI the bubble currently shows.
         */
        @Override
        protected void populateInfoBubble(final View infoBubble, OverlayItem item) {
            final Poi poi = ((PoiOverlayItem) item).poi;
            ContentMapEyeActivity.this.populateMapInfoBubble(infoBubble, poi);
            infoBubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentMapEyeActivity.this.onMapInfoBubbleClicked(infoBubble, poi);
                }
            });
        }

        @Override
        protected OverlayItem createItem(int i) {
            return new PoiOverlayItem(mPois.get(i));
        }
        
        public int size() {
            return mPois.size();
        }
    }
    
    /**
     * Keeps the Poi so bubble callbacks can recover it from the OverlayItem; the snippet is left
     * null.
     */
    class PoiOverlayItem extends OverlayItem {
        Poi poi;

        public PoiOverlayItem(Poi p) {
            super(p.getPoint(), p.getName(), null);
            poi = p;
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {        
        return mDialogCreator.createDialog(id);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return MenuHelper.onCreateOptionsMenu(this, menu);
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return MenuHelper.onMenuItemSelected(item, this);
    }
    
    protected int getActionBarBackgroundResId() {
        return R.drawable.bg_actionbar_grey;
    }
    
    protected void populateActionBar(ActionBarHelper actionBarHelper) {}
    
    /**
     * Registers the eye, content and map actions with one shared listener that dispatches on the
     * clicked view's id. It then lets the subclass add its own actions and sets an initial
     * content/map state, which viewContent or viewMap in onCreate overrides.
     */
    private void populateActionBar() {
        
        View.OnClickListener onActionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int action = v.getId();
                if (action == R.id.view_map) {
                    viewMap();
                } else if (action == R.id.view_content) {
                    viewContent();
                } else if (action == R.id.view_eye) {
                    viewEye();
                }
            }
        };
        
        mActionBarHelper.setBackground(getActionBarBackgroundResId());
        mActionBarHelper.addAction(
                R.id.view_eye, R.drawable.ic_actionbar_eye, onActionClickListener);
        mActionBarHelper.addAction(
                R.id.view_content, R.drawable.ic_actionbar_list, onActionClickListener);
        mActionBarHelper.addAction(
                R.id.view_map, R.drawable.ic_actionbar_map, onActionClickListener);
        populateActionBar(mActionBarHelper);
        
        updateActions(R.id.view_content);
    }
    
    /**
     * Keeps exactly one of the content and map actions visible: the given id is shown and the
     * other one is hidden. The eye action is never touched.
     */
    private void updateActions(int visibleActionId) {
        int otherActionId = visibleActionId == R.id.view_content ?
                R.id.view_map : R.id.view_content;
        mActionBarHelper.showAction(visibleActionId);
        mActionBarHelper.hideAction(otherActionId);
    }
    
    private static final String WIKITUDE_INTENT_NAME_FORMAT =
            DetailActivity.ACTION_OPEN_FROM_EYE_PREFIX + "%s";

    /**
     * Return null if detail is not supposed to be launched from wikitude.
     */
    protected Class<? extends DetailActivity> getDetailActivityClassToLaunchFromWikitude() {
        return null;
    }
    
    /**
     * Example: a class named ShopDetailActivity yields the prefix followed by SHOPDETAILACTIVITY.
     */
    protected String getDetailIntentNameForWikitude(Class<? extends DetailActivity> detailClass) {
        return String.format(WIKITUDE_INTENT_NAME_FORMAT, detailClass.getSimpleName().toUpperCase());
    }
    
    /**
     * Builds one Wikitude POI per item from loadPois, so the AR view shows the same window of rows
     * as the map. When a detail class is given, each POI gets the same detail action and its id is
     * appended in the same order, so POI and id indexes match.
     */
    protected void viewEye() {
        
        Cursor cursor = getManagedContentCursor();
        List<Poi> pois = loadPois(cursor);
        List<WikitudePOI> wpois = new ArrayList<WikitudePOI>();
        
        // Save the list of poi ids in the same order as the wikitude POIs, so the detail
        // activity launched from wikitude can look them up.
        
        Class<? extends DetailActivity> detailClass =
                getDetailActivityClassToLaunchFromWikitude();
        boolean supportsLaunchDetail = detailClass != null;
        
        ArrayList<String> ids = null;
        String detailIntentNameFromWikitude = null;
        if (supportsLaunchDetail) {
            ids = new ArrayList<String>();
            detailIntentNameFromWikitude = getDetailIntentNameForWikitude(detailClass);
        }
        
        for (Poi p : pois) {
            // GeoPoint stores microdegrees, so a latitude of 48858222 becomes 48.858222.
            final double degreeDivisor = 1E6;
            double latitude = p.getPoint().getLatitudeE6() / degreeDivisor;
            double longitude = p.getPoint().getLongitudeE6() / degreeDivisor;
            WikitudePOI wpoi = new WikitudePOI(latitude, longitude,
                    /*specifyingAnAltitudeToOverrideTheCenterAltitude=*/ 0.0, p.getName());
            wpoi.setDescription(p.getDescription());
            wpoi.setLink(p.getUrl());
            
            if (supportsLaunchDetail) {
                wpoi.setDetailAction(detailIntentNameFromWikitude);
                ids.add(p.getId());
            }
            
            wpois.add(wpoi);
        }
        
        // Ids are saved before the intent starts, so a detail activity opened from Wikitude can
        // read them through getIdsForWikitudeCallBack.
        if (supportsLaunchDetail) {
            saveIdsForWikitudeCallBack(ids);
        }
        
        WikitudeARIntent wikitudeAR = new WikitudeARIntent(
                getApplication(), /* symbols*/ null, getString(R.string.wikitude_key), "exampledev");
        wikitudeAR.addPOIs(wpois);
        // Without Wikitude installed, starting the intent throws, and the WIKITUDE_NOT_INSTALLED
        // dialog is shown instead.
        try {
            wikitudeAR.startIntent(this);
        } catch (ActivityNotFoundException e) {
            showDialog(DialogCreator.DialogEnum.WIKITUDE_NOT_INSTALLED.ordinal());
        }
    }
    
    /**
     * Stored comma-joined with commit, which writes synchronously, so the ids are saved before the
     * AR intent launches. An id that contains a comma would come back split in two.
     */
    private void saveIdsForWikitudeCallBack(ArrayList<String> ids) {
        SharedPreferences prefs = getSharedPreferences(PREF_WIKITUDE_CALL_BACK_HACK,
                MODE_PRIVATE);
        prefs.edit().putString(KEY_POI_IDS, TextUtils.join(WIKITUDE_ID_DELIM, ids)).commit();
    }
    
    /**
     * Static so the activity launched from Wikitude can read the ids with its own Context; when
     * nothing was saved it returns an empty array.
     */
    public static String[] getIdsForWikitudeCallBack(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_WIKITUDE_CALL_BACK_HACK,
                MODE_PRIVATE);
        String flattenedIds = prefs.getString(KEY_POI_IDS, null);
        String[] ids;
        if (flattenedIds != null) {
            ids = flattenedIds.split(WIKITUDE_ID_DELIM);
        } else {
            ids = new String[0]; // avoid null while maintaining caller code simplicity.
        }
        return ids;
    }
    
    protected void setWpoiDetailAction(WikitudePOI wpoi) {}
    
    /**
     * Only the visible page is added here. List and map state come from the superclass, which
     * PopulateTask reapplies after loading.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int activePage = getActivePage();
        outState.putInt(ACTIVE_PAGE, activePage);
    }
    
    /**
     * Any content page visibility other than VISIBLE is reported as the map page.
     */
    private int getActivePage() {
        return mContentPage.getVisibility() == View.VISIBLE ? PAGE_CONTENT : PAGE_MAP;
    }
    
    private void viewContent() {
        updateActions(R.id.view_map);
        mContentPage.setVisibility(View.VISIBLE);
        mMapPage.setVisibility(View.GONE);
    }
    
    /**
     * Loads a fresh cursor and rebuilds the markers each time the map is shown, so the map follows
     * the window the subclass currently reports.
     */
    protected void viewMap() {
        Cursor cursor = getManagedContentCursor();
        populateMapPage(cursor);
        updateActions(R.id.view_content);
        mMapPage.setVisibility(View.VISIBLE);
        mContentPage.setVisibility(View.GONE);
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
    
    /**
     * Each call returns a new cursor from loadContentCursor; viewMap and viewEye use it.
     */
    private Cursor getManagedContentCursor() {
        return loadContentCursor();
    }

}
