/*
 * Binds recommendation rows from a cursor to list item views, looking up each column by name
 * through mProjection. newView inflates a row layout and bindView caches its child views in a
 * ViewHolder kept as the view's tag, then fills in the reviewer image, date, name and review text.
 * The review is clamped to three ellipsized lines, and a tap on the row's container removes that
 * cap when checkIfEllipsized reports that the last visible line was cut off.
 */
package com.ralbelor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelor.R;
import com.ralbelor.base.PagingAdapter;
import com.ralbelor.base.util.Projection;
import com.ralbelor.base.util.StringUtils;
import com.ralbelor.server.ImageDownloader;

public class RecommendationsAdapter extends PagingAdapter {

    private String mListingId;
    private String mUserName;
    private String mUserCity;
    private String mRecommendationDate;
    private String mRecommendationText;
    private String mUserImageUrl;

    public RecommendationsAdapter(Context context, Cursor c, Projection projection) {
        super(context, c, projection);
    }

    @Override
    public void bindView(View convertView, Context context, Cursor cursor) {

        // The tag holds the ViewHolder made on a view's first bind, so a recycled row skips the
        // findViewById lookups.
        ViewHolder vh = (ViewHolder) convertView.getTag();

        if (vh == null) {
            vh = new ViewHolder();
            vh.icon = (ImageView) convertView.findViewById(R.id.icon);
            vh.date = (TextView) convertView.findViewById(R.id.txt_date);
            vh.name = (TextView) convertView.findViewById(R.id.txt_reviewer);
            vh.review = (TextView) convertView.findViewById(R.id.txt_review);
            vh.container = (LinearLayout) convertView.findViewById(R.id.listitem_recommendations_layout);
            convertView.setTag(vh);
        }

        // These fields are overwritten on every bind, so they only ever hold the most recently
        // bound row's values.
        mListingId = cursor.getString(mProjection.index("listingId"));
        mUserName = cursor.getString(mProjection.index("userName"));
        mUserCity = cursor.getString(mProjection.index("userCity"));
        mRecommendationDate = cursor.getString(mProjection.index("recommendationDate"));
        mRecommendationText = cursor.getString(mProjection.index("recommendationText"));
        mUserImageUrl = cursor.getString(mProjection.index("userImageUrl"));

        if (!StringUtils.isNullOrEmpty(mUserImageUrl)) {
            ImageDownloader imgDler = new ImageDownloader(context);
            imgDler.loadOrSetImage(vh.icon, mUserImageUrl, null, false);
        } else {
            // no photo of this reviewer: clear the one of the row's previous reviewer
            vh.icon.setTag(null);
            vh.icon.setImageDrawable(null);
        }

        vh.date.setText(mRecommendationDate);
        vh.name.setText(mUserName);
        vh.review.setText(mRecommendationText);
        // Ellipsis and the three-line cap are set again on every bind because a recycled row may
        // have been expanded by an earlier tap.
        vh.review.setEllipsize(TextUtils.TruncateAt.END);
        vh.review.setMaxLines(3);

        // The anonymous listener can only capture an effectively final local, and vh is assigned
        // twice above, so it gets this single-assignment copy.
        ViewHolder vhFinal = vh;
        // Tapping an ellipsized review expands it to its full text
        vh.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkIfEllipsized(vhFinal.review, vhFinal)) {
                    vhFinal.review.setEllipsize(null);
                    // A huge line limit is what lifts the cap here, so the full review shows.
                    vhFinal.review.setMaxLines(100000000);
                }
            }
        });
    }

    /**
     * Returns false while the TextView has no layout yet, that is, before it has been measured.
     * Otherwise it checks only the last laid-out line: with a three-line cap and text that needs
     * five lines, line index 2 has an ellipsis count above zero and the result is true.
     */
    public boolean checkIfEllipsized(TextView tv, ViewHolder vh) {

        boolean ellipsized = false;
        Layout layout = tv.getLayout();
        if (layout != null) {
            int linecount = layout.getLineCount();
            if (linecount > 0) {
                if (layout.getEllipsisCount(linecount - 1) > 0) {
                    ellipsized = true;
                }
            }
        }
        return ellipsized;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup vg) {
        return mInflater.inflate(R.layout.list_item_recommendations, null);
    }

    /**
     * Caches the row's child views so bindView looks each one up only once per view.
     */
    class ViewHolder {
        TextView date, name, review;
        ImageView icon;
        LinearLayout container;
    }

}
