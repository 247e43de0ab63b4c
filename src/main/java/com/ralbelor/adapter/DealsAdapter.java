/*
 * Binds deal rows for a paged list. Each row shows a deal image, title, reformatted expiration
 * date and a one-line description that expands to full length when the row is tapped. Cursor
 * values are read by column name through the inherited projection into fields that are overwritten
 * on every bind. Views are cached in a ViewHolder kept in the row's tag. Images load through
 * ImageDownloader, and a row without an image URL clears its icon.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DealsAdapter extends PagingAdapter {

    /**
     * These fields hold only the values of the row being bound and are overwritten by each
     * bindView call.
     */
    private String mListingId;
    private String mTitle;
    private String mExpiration;
    private String mDescription;
    private String mImageUrl;

    /**
     * Constructor
     */
    public DealsAdapter(Context context, Cursor c, Projection projection) {
        super(context, c, projection);
    }

    /**
     * Bind data from cursor to views
     */
    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // get/create view helper
        final ViewHolder vh;
        // vh may be null, so vhFinal is the non-null holder that the click listener captures. The
        // listener needs a final local for that capture.
        final ViewHolder vhFinal;
        vh = (ViewHolder) view.getTag();
        if (vh == null) {
            vhFinal = new ViewHolder();
            vhFinal.icon = (ImageView) view.findViewById(R.id.icon);
            vhFinal.expiration = (TextView) view.findViewById(R.id.txt_exp);
            vhFinal.title = (TextView) view.findViewById(R.id.txt_title);
            vhFinal.description = (TextView) view.findViewById(R.id.txt_description);
            vhFinal.container = (LinearLayout) view.findViewById(R.id.listitem_deals_layout);
            view.setTag(vhFinal);
        } else {
            vhFinal = vh;
        }

        // Get fields from cursor
        mListingId = cursor.getString(mProjection.index("listingId"));
        mTitle = cursor.getString(mProjection.index("title"));
        mExpiration = cursor.getString(mProjection.index("expiration"));
        mDescription = cursor.getString(mProjection.index("description"));
        mImageUrl = cursor.getString(mProjection.index("imageUrl"));

        // A null or empty URL skips the download.
        if (!StringUtils.isNullOrEmpty(mImageUrl)) {
            // Collapses a doubled host prefix into a single one before loading. URLs without the
            // doubled prefix pass through unchanged.
            mImageUrl = mImageUrl.replace("http://imfimg.comhttp://imfimg.com",
                    "http://imfimg.com");
            ImageDownloader imgDler = new ImageDownloader(context);
            imgDler.loadOrSetImage(vhFinal.icon, mImageUrl, null, false);
        } else {
            // no image of this deal: clear the one of the row's previous deal
            vhFinal.icon.setTag(null);
            vhFinal.icon.setImageDrawable(null);
        }

        // Reformat expiration date
        String expirationString = "";
        // Any failure, including a null or malformed expiration value, is swallowed and leaves the
        // expiration text empty. On success, the input pattern's literal T and Z are matched and
        // the date is re-emitted as month/day/year inside the expires_on string via String.format.
        try {
            DateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            DateFormat toFormat = new SimpleDateFormat("MM/dd/yyyy");
            expirationString = String.format(context.getResources().getString(R.string.expires_on),
                    toFormat.format(fromFormat.parse(mExpiration)));
        } catch (Exception e) {
        }

        vhFinal.expiration.setText(expirationString);
        vhFinal.title.setText(mTitle);
        vhFinal.description.setText(mDescription);
        // Each bind resets the description to one ellipsized line, so a row expanded by an earlier
        // tap collapses again when it is recycled.
        vhFinal.description.setEllipsize(TextUtils.TruncateAt.END);
        vhFinal.description.setMaxLines(1);

        // Expand the text box on touch
        vhFinal.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description expands only when its text is actually cut off. Removing the
                // ellipsize and setting 100000000 max lines acts as no line limit.
                if (checkIfEllipsized(vhFinal.description, vhFinal)) {
                    vhFinal.description.setEllipsize(null);
                    vhFinal.description.setMaxLines(100000000);
                }
            }
        });
    }

    /**
     * Check if text box is too small for content
     */
    public boolean checkIfEllipsized(TextView textView, ViewHolder vh) {
        // Returns false when the view has not been laid out yet (null layout) or has no lines.
        // Only the last line's ellipsis count is checked, because END truncation with a single max
        // line places the ellipsis there.
        boolean isEllipsized = false;

        Layout layout = textView.getLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                isEllipsized = layout.getEllipsisCount(lines - 1) > 0;
            }
        }

        return isEllipsized;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // With a null root, the root layout parameters of the inflated layout are not applied at
        // inflation time.
        return mInflater.inflate(R.layout.list_item_deals, null);
    }

    /**
     * Row Item
     */
    class ViewHolder {
        ImageView icon;
        TextView expiration;
        TextView title;
        TextView description;
        LinearLayout container;
    }
}
