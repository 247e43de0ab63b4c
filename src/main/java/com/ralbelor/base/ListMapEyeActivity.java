package com.ralbelor.base;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralbelor.R;

import java.io.IOException;

import org.json.JSONException;

/**
 * This base class supports List Map screens. Specifically it supports:
 * <ul>
 * <li>fetching data from server</li>
 * <li>load data into a cursor</li>
 * <li>load data into the UI for List view</li>
 * <li>orientation changes</li>
 * </ul>
 */
public abstract class ListMapEyeActivity extends SearchableContentMapEyeActivity {
	/**
	 * Bundle key under which the server-reported total survives activity recreation.
	 */
	private static final String KEY_TOTAL_COUNT = "KEY_TOTAL_COUNT";
	
	/**
	 * Total item count reported by the server on the last fetch; it is compared with the loaded
	 * row count to decide whether more pages exist.
	 */
	private int mTotalCount;
	/**
	 * Rows currently in the list cursor; the next page is requested from the position after these.
	 */
	private int mCurrentItemCount;
	/**
	 * Set by onScroll and read in onScrollStateChanged, so a page is only requested once scrolling
	 * stops at the bottom.
	 */
	private boolean mFetchMorePagesEnabled;
	
	@Override
	protected void onCreate(Bundle icicle){
		super.onCreate(icicle);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		ListView listView = getListView();
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{				
				final PagingAdapter pagingAdapter = getPagingAdapter();
				
				// if the bottom of the screen is visible and we have more pages to get
				mFetchMorePagesEnabled = (firstVisibleItem + visibleItemCount == totalItemCount)
					&& pagingAdapter != null && pagingAdapter.hasMorePages();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// this callback will be called when the scroll stops
				// if the conditions are met, get more pages (paging!)
        		if(mFetchMorePagesEnabled && scrollState == SCROLL_STATE_IDLE)
        		{
        			// Cleared before populating so further idle callbacks request nothing until
        			// onScroll sees the bottom again.
        			mFetchMorePagesEnabled = false;
        			populate(true);
        		}
			}});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

			@Override
			public void onItemClick(AdapterView<?> list, View v, int position,
					long id) {
				ListMapEyeActivity.this.onListItemClick(list, v, position, id);	
			}});

	}

	protected void onListItemClick(AdapterView<?> list, View v, int position, long id){
		// default: do nothing
	}
	
	@Override
	protected int getTotalCountFound(Cursor cursor)
	{
		return mTotalCount;
	}
	
	@Override
	protected void onSaveInstanceState(android.os.Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_TOTAL_COUNT, mTotalCount);

	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		// Defaults to 0 when the key is absent, which means no further pages.
		mTotalCount = savedInstanceState.getInt(KEY_TOTAL_COUNT, 0);	
	}
	
	@Override
	protected void populateContentPage(Cursor cursor, boolean refreshCache){
		final PagingAdapter pagingAdapter = getPagingAdapter();
		pagingAdapter.changeCursor(cursor);
		// Example: 20 rows loaded of a total of 45 gives true; 45 of 45 gives false.
		pagingAdapter.setHasMorePages(cursor.getCount() < mTotalCount);
	}

	@Override
	protected void clearContentPage(){
		getPagingAdapter().changeCursor(null);
		// Resetting to 0 makes the next fetch start again at item 1.
		mCurrentItemCount = 0;
	}
	
	@Override
	protected void fetchDataFromServer() throws IOException, JSONException {
		// the next page starts after the items already loaded
        int startId = mCurrentItemCount+ 1;
        
        // Item positions start at 1, so with 20 rows loaded the request starts at 21. Each fetch
        // replaces the stored total with the server's new value.
        mTotalCount = fetchDataFromServer(startId);
	}
	protected abstract int fetchDataFromServer(int startId)  throws IOException, JSONException;

	@Override
	protected Cursor loadContentCursor() {
		Cursor listCursor= loadListCursor();
		if(listCursor!= null)
		mCurrentItemCount = listCursor.getCount();
		return listCursor;
	}

	protected abstract Cursor loadListCursor();
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.list;
	}

	protected abstract ListView getListView();

	@Override
	protected int getFirstVisibleItemPosition() {
		return getListView().getFirstVisiblePosition();
	}

	@Override
	protected int getVisibleItemCount() {
		ListView list = getListView();
        // Both positions are inclusive, so first 3 and last 7 give 5 visible items.
        return list.getLastVisiblePosition() - list.getFirstVisiblePosition() + 1;
	}
	
	private PagingAdapter getPagingAdapter()
	{
		// Grab pagingAdapter. Check against the adapter to verify we can safely cast
		// against pagingAdapter which we want.
		final ListAdapter adapter = getListView().getAdapter();
		// A null adapter is returned as null; any other adapter that is not a PagingAdapter
		// throws.
		if(adapter != null && !(adapter instanceof PagingAdapter))
			throw new IllegalStateException("adapter should be subclass of PagingAdatper");
		return (PagingAdapter)adapter;
	}	
}
