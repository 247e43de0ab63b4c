/*
 * Base activity for screens that refresh rows from a server and then list them from a content
 * provider. Subclasses supply the query parameters, the server fetch, an adapter with no rows and
 * item-click handling. onCreate adds one CursorLoaderListFragment to R.id.content, and that
 * fragment starts a ServerAndCursorLoader whose background load calls fetchDataFromServer before
 * running the cursor query. When a load yields a null cursor, the fragment shows a Dialogs
 * fragment that offers a retry, which restarts the loader, or cancel, which finishes the activity.
 * The action bar progress indicator runs from the start of loading until the first result arrives.
 */
package com.ralbelor.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralbelor.R;
import com.ralbelor.base.util.ActionBarHelper;
import com.ralbelor.base.util.DisplayUtils;
import com.ralbelor.base.util.MenuHelper;
import com.ralbelor.base.util.Projection;

import java.io.IOException;

import org.json.JSONException;

public abstract class ListActivityWithLoader extends FragmentActivity
{
    public static final String LOG_TAG = ListActivityWithLoader.class.getSimpleName();
    /**
     * The single loader id used both by initLoader and by the retry's restartLoader. The two must
     * match for a retry to replace the running loader.
     */
    public static final int MAIN_LOADER = 12545;
    
    private ActionBarHelper mActionBarHelper;
    
    /**
     * The context passed in must be a ListActivityWithLoader, or the constructor's cast throws
     * ClassCastException. projection.columns() supplies the query projection.
     */
    public static class ServerAndCursorLoader extends CursorLoader
    {
        private ListActivityWithLoader mActivity;

        public ServerAndCursorLoader(
                Context context, 
                Uri uri, 
                Projection projection,
                String selection, 
                String[] selectionArgs, 
                String sortOrder)
        {
            super(context, uri, projection.columns(), selection, selectionArgs, sortOrder);
            mActivity = (ListActivityWithLoader) context;
        }

        @Override
        public Cursor loadInBackground()
        {
            // Runs on the loader's worker thread. The fetch finishes before the query starts, so
            // the cursor reflects whatever the fetch stored. An IOException or JSONException
            // during the fetch skips the query and returns null, which the fragment treats as a
            // network failure.
            try
            {
                mActivity.fetchDataFromServer();
                return super.loadInBackground();
            }
            catch (IOException e)
            {
                Log.e(LOG_TAG, "fetching from server", e);
            }
            catch (JSONException e)
            {
                Log.e(LOG_TAG, "fetching from server", e);
            }
            
            return null;
        }
    }
    
    /**
     * A plain holder whose package-private fields are read directly by onCreateLoader.
     */
    public static class CursorLoaderParams
    {
        Uri uri;
        Projection projection;
        String selection;
        String[] selectionArgs;
        String sortOrder;

        public CursorLoaderParams(
                Uri aUri,
                Projection aProjection,
                String aSelection,
                String[] aSelectionArgs,
                String aSortOrder)
        {
            uri = aUri;
            projection = aProjection;
            selection = aSelection;
            selectionArgs = aSelectionArgs;
            sortOrder = aSortOrder;
        }
    }
    
    public static class CursorLoaderListFragment extends ListFragment
    implements LoaderManager.LoaderCallbacks<Cursor>
    {
        CursorAdapter mAdapter;
        /**
         * Kept from onActivityCreated until the first load finishes. This means the scroll
         * position is restored only once the list has rows to scroll to.
         */
        private Bundle mSavedInstanceState;
        
        public CursorLoaderListFragment()
        {
        }
        
        protected CursorAdapter createEmptyAdapter()
        {
            return getHostActivity().createEmptyAdapter();
        }

        private ListActivityWithLoader getHostActivity()
        {
            return (ListActivityWithLoader) getActivity();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) 
        {
            super.onActivityCreated(savedInstanceState);
            setEmptyText(getActivity().getString(R.string.loading));
            mSavedInstanceState = savedInstanceState;

            // The adapter starts with no cursor, so the list shows the loading text until
            // onLoadFinished swaps data in. showProgress depends on the host's onCreate having
            // already created mActionBarHelper.
            mAdapter = createEmptyAdapter();
            setListAdapter(mAdapter);
            getLoaderManager().initLoader(MAIN_LOADER, null, this);            
            getHostActivity().mActionBarHelper.showProgress();
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data)
        {
            mAdapter.swapCursor(data);
            getHostActivity().mActionBarHelper.hideProgress();
            
            if (mSavedInstanceState != null)
            {
                //HACK WARNING!!!
                //restoring scroll position:
                SparseArray<Parcelable> array = (SparseArray<Parcelable>) mSavedInstanceState.get("android:view_state");
                ListView listView = getListView();
                // If there is no saved view state, or no entry for this ListView's id, the
                // position is left as it is.
                Parcelable state = array == null ? null : array.get(listView.getId());
                if (state != null) listView.onRestoreInstanceState(state);
                // only the first load after a restart goes back to the saved position
                mSavedInstanceState = null;
            }
            
            // The dialog is posted to a Handler so that it is shown after onLoadFinished returns.
            // This is needed because the support library rejects fragment transactions made inside
            // that callback.
            if (data == null)
            {
                new Handler().post(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        Dialogs.show(getFragmentManager(), CursorLoaderListFragment.this);
                    }
                });
            }
                
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {
            // Drops the adapter's reference to the cursor so the list no longer reads from the old
            // data.
            mAdapter.swapCursor(null);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)
        {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            
            ListView list = (ListView) view.findViewById(android.R.id.list);
            
            list.setCacheColorHint(Color.TRANSPARENT);
            
            // Three identical opaque white stops make a solid white divider one pixel high.
            list.setDivider( new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0xFFFFFFFF,0xFFFFFFFF,0xFFFFFFFF}));
            list.setDividerHeight(1);
            return view;
        }        
        
        @Override
        public void onListItemClick(ListView l, View v, int position, long id)
        {
            getHostActivity().onListItemClick(l, v, position, id);
        }
        
        /**
         * Ignores id and args and reads the host's parameters each time it is called. A retry
         * through restartLoader therefore picks up any parameters the subclass has changed since.
         */
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            CursorLoaderParams p = getHostActivity().getLoaderParams();
            return new ServerAndCursorLoader
            (
                getActivity(),
                p.uri,
                p.projection,
                p.selection,
                p.selectionArgs,
                p.sortOrder                
            );
        }
    }

    
    abstract protected  void onListItemClick(ListView l, View v, int position, long id);

    abstract protected CursorLoaderParams getLoaderParams();

    abstract protected void fetchDataFromServer() throws IOException, JSONException;
    
    /**
     * Should return an adapter with no cursor. Rows arrive later through swapCursor.
     */
    abstract protected CursorAdapter createEmptyAdapter();
  
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(getContentResId());

        mActionBarHelper = new ActionBarHelper(this);
        
        DisplayUtils.removeBackgroundBanding(getWindow());
        
        // After a configuration change, the fragment manager has already restored the list
        // fragment. This check stops a second list fragment from being added on top of it.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.content) == null)
        {
            Fragment list = new CursorLoaderListFragment();
            fm.beginTransaction().add(R.id.content, list).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return MenuHelper.onCreateOptionsMenu(this, menu);
    }
    
    /**
     * Reports the search key as handled without opening any search interface.
     */
    @Override
    public boolean onSearchRequested()
    {        
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        return MenuHelper.onMenuItemSelected(item, this);
    }
    
    /**
     * Subclasses may override this, but the layout must contain R.id.content to hold the list
     * fragment.
     */
    protected int getContentResId()
    {
        return R.layout.default_with_action_bar;
    }

    /**
     * Network-error dialog. Try again restarts the main loader, so both the server fetch and the
     * query run again. Cancel finishes the host activity.
     */
    public static class Dialogs extends DialogFragment
    {
        private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback;

        public Dialogs()
        {
        }

        public Dialogs(LoaderManager.LoaderCallbacks<Cursor> loaderCallback)
        {
            super();
            mLoaderCallback = loaderCallback;
            // the fragment manager keeps the target when it makes the dialog anew, as after a rotation
            setTargetFragment((Fragment) loaderCallback, 0);
        }
        /**
         * When the framework recreates this fragment through the no-argument constructor,
         * mLoaderCallback is null. In that case the callback is recovered from the target fragment
         * set at construction.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            if (mLoaderCallback == null) mLoaderCallback = (LoaderManager.LoaderCallbacks<Cursor>) getTargetFragment();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
            {
                public void onClick(final DialogInterface dialog, final int which)
                {
                    // Any button other than positive or negative falls through and only dismisses
                    // the dialog.
                    switch (which)
                    {
                        case DialogInterface.BUTTON_POSITIVE:
                            ((Fragment) mLoaderCallback).getLoaderManager().restartLoader(MAIN_LOADER, null, mLoaderCallback);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            getActivity().finish();
                            break;
                    }
                    dialog.dismiss();
                }
            };
            builder
                .setTitle(R.string.error)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.network_problem)
                .setPositiveButton(
                    R.string.try_again, 
                    onClickListener)
                .setNegativeButton(
                    android.R.string.cancel, 
                    onClickListener
                );
            return builder.create();
        }

        /**
         * Every call adds a new dialog under the tag networkError, so each failed load shows its
         * own dialog.
         */
        public static void show(FragmentManager fragmentManager,
                LoaderManager.LoaderCallbacks<Cursor> loaderCallback)
        {
            Dialogs ds = new Dialogs(loaderCallback);
            ds.show(fragmentManager, "networkError");
        }
    }

}
