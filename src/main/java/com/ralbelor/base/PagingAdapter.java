package com.ralbelor.base;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.widget.CursorAdapter;

import com.ralbelor.base.util.Projection;

/**
 * A cursor adapter over the columns of a projection that knows whether the server has more pages.
 */
public abstract class PagingAdapter extends CursorAdapter {

    protected Projection mProjection;
    protected LayoutInflater mInflater;
    private boolean mHasMorePages;

    public PagingAdapter(Context context, Cursor c, Projection projection) {
        super(context, c, 0);
        mProjection = projection;
        mInflater = LayoutInflater.from(context);
    }

    public boolean hasMorePages() {
        return mHasMorePages;
    }

    public void setHasMorePages(boolean hasMorePages) {
        mHasMorePages = hasMorePages;
    }
}
