package com.ralbelor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.ralbelor.R;

/**
 * Suggests the phone numbers of earlier reverse lookups (columns _id and number).
 * ReverseLookupDialog sets the string converter and the filter query.
 */
public class ReverseLookupSuggestionAdapter extends SimpleCursorAdapter{


    public ReverseLookupSuggestionAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // every suggestion comes from the search history
        ImageView imageView = (ImageView) view.findViewById(R.id.suggestion_type);
        imageView.setImageResource(R.drawable.ic_suggestion_hist_curloc);

        super.bindView(view, context, cursor);
    }
}
