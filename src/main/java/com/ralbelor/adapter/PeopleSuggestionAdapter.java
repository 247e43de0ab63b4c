/*
 * Binds people search-suggestion rows. The integer type column picks an icon for one of four
 * types: history or favorites, each at the current location or another location. A one-line
 * summary comes from the adapter's cursor-to-string converter, and SimpleCursorAdapter then binds
 * the from/to mappings.
 */
package com.ralbelor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ralbelor.R;
import com.ralbelor.model.PeopleSearchSuggestionsQuery;

public class PeopleSuggestionAdapter extends SimpleCursorAdapter{


    public PeopleSuggestionAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView imageView;
        imageView = (ImageView) view.findViewById(R.id.suggestion_type);

        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no type
        // column.
        int type =  cursor.getInt(cursor.getColumnIndexOrThrow("type"));

        // A type with no matching case sets no image, so a recycled row keeps the icon it already
        // showed.
        switch(type){
            case PeopleSearchSuggestionsQuery.TYPE_HISTORY_CURRENT_LOC:
                imageView.setImageResource(R.drawable.ic_suggestion_hist_curloc);
                break;
            case PeopleSearchSuggestionsQuery.TYPE_FAVORITES_CURRENT_LOC:
                imageView.setImageResource(R.drawable.ic_suggestion_fav_curloc);
                break;
            case PeopleSearchSuggestionsQuery.TYPE_FAVORITES_OTHER_LOC:
                imageView.setImageResource(R.drawable.ic_suggestion_fav_otherloc);
                break;
            case PeopleSearchSuggestionsQuery.TYPE_HISTORY_OTHER_LOC:
                imageView.setImageResource(R.drawable.ic_suggestion_hist_otherloc);
                break;
        }
        final TextView oneline = (TextView) view.findViewById(R.id.suggestion_oneline_summary);
        // The text comes from whichever cursor-to-string converter is configured on this adapter.
        oneline.setText(getCursorToStringConverter().convertToString(cursor));

        // This runs after the summary is set, so a from/to mapping onto the same view would
        // replace that text.
        super.bindView(view, context, cursor);
    }
}
