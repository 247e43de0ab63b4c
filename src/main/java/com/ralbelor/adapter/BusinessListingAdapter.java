/*
 * Binds one business listing row per cursor position in a paged list. Name, formatted address and
 * phone come from the listing cursor through the inherited projection, and a separate per-listing
 * query fetches the first deal title. Views are looked up once and cached in a ViewHolder stored
 * as the row's tag, so recycled rows skip the lookups. Each bind attaches fresh click listeners
 * that capture that row's phone and listing id: one opens the dialer and the other opens the
 * listing's detail screen.
 */
package com.ralbelor.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbelor.BusinessDetail;
import com.ralbelor.R;
import com.ralbelor.base.PagingAdapter;
import com.ralbelor.base.util.Projection;
import com.ralbelor.base.util.StringUtils;
import com.ralbelor.model.ListingDealsTable;

public class BusinessListingAdapter extends PagingAdapter
{
    /**
     * Holder of the row being bound. It is reassigned on every bindView call, so between calls it
     * only refers to the last bound row.
     */
    ViewHolder mVh;

    public BusinessListingAdapter(Context context, Cursor c, Projection projection)
    {
        super(context, c, projection);
    }

    @Override public void bindView(View view, final Context context, Cursor cursor)
    {
        //// get/create view helper
        mVh = (ViewHolder)view.getTag();
        // A recycled row already carries its holder in its tag, so only a freshly inflated row
        // runs these findViewById lookups.
        if (mVh == null)
        {
            mVh = new ViewHolder();
            mVh.name = (TextView)view.findViewById(R.id.name);
            mVh.address = (TextView)view.findViewById(R.id.address);
            mVh.phone = (TextView)view.findViewById(R.id.phone);
            mVh.logo = (ImageView)view.findViewById(R.id.logo);
            mVh.phoneLayout = (LinearLayout)view.findViewById(R.id.layout_phone);
            mVh.infoLayout = (RelativeLayout)view.findViewById(R.id.layout_info);
            mVh.phoneIcon = (ImageView)view.findViewById(R.id.item_ic_phone);
            mVh.dealLayout = (LinearLayout)view.findViewById(R.id.layout_deal);
            mVh.deal = (TextView)view.findViewById(R.id.deal);

            view.setTag(mVh);
        }

        //// get cursor data
        final String listingId = cursor.getString(mProjection.index("listingId"));
        // Each column position is looked up by name in the projection passed to the constructor,
        // so the cursor's columns must match that projection.
        String name = cursor.getString(mProjection.index("name"));
        String streetAddress = cursor.getString(mProjection.index("address"));
        String city = cursor.getString(mProjection.index("city"));
        String state = cursor.getString(mProjection.index("state"));
        final String phone = cursor.getString(mProjection.index("phone"));

        //// set info
        mVh.name.setText(name);
        mVh.address.setText(StringUtils.formatAddress(streetAddress, city, state));
        mVh.phone.setText(phone);

        ////GET AND SET DEAL
        final Cursor deal_c = loadDealCursor(ListingDealsTable.getContentUriForListingId(listingId), context) ;
        // The deal query is keyed by this row's listing id, and only the first row's title is
        // used. A null cursor or one with zero rows leaves the title empty.
        String deal_c_title = "";
        // Make sure we have a valid row.
        if (deal_c != null) {
            if(deal_c.getCount() > 0)
            {
                deal_c.moveToFirst();
                deal_c_title = deal_c.getString(deal_c.getColumnIndexOrThrow("title"));
            }
        }
        // A null, empty or blank title hides the whole deal section. Visibility is set in both
        // branches because a recycled row may still show the previous listing's deal.
        if(!StringUtils.isNullOrEmptyOrSpace(deal_c_title))
        {
            mVh.deal.setText(deal_c_title);
            mVh.dealLayout.setVisibility(View.VISIBLE);
        }
        else
            mVh.dealLayout.setVisibility(View.GONE);
        // The deal cursor is used only to read the title, so it is closed here and not kept.
        if (deal_c != null)
            deal_c.close();

        //// set clickers
        if (StringUtils.isNullOrEmpty(phone))
        {
            // With no phone the phone block is hidden. Otherwise it is made visible again, which
            // matters for a recycled row that hid it.
            mVh.phoneLayout.setVisibility(View.GONE);
        }
        else
        {
            mVh.phoneLayout.setVisibility(View.VISIBLE);
            // A new listener on each bind captures this row's final phone value, so a recycled
            // view never dials the number of an earlier row.
            mVh.phoneLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The number is formatted only when tapped, and the result is parsed as the
                    // dial intent's data URI.
                    String phoneStrParsed = StringUtils.formatPhone(phone);
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(phoneStrParsed));
                    context.startActivity(intent);
                }
            });
        }

        // The captured listingId is this row's, and it is handed to the detail screen on tap.
        mVh.infoLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BusinessDetail.launch(context, listingId);
            }
        });
    }

    /**
     * Loads the deals for a specific listing.
     */
    public Cursor loadDealCursor(Uri the_uri, Context context) {
        // The loader is built only to carry the query settings: the title column only, with no
        // selection, arguments or sort order. Calling loadInBackground directly runs the query on
        // the calling thread and returns the cursor, which the caller must close.
        CursorLoader loader = new CursorLoader(context, the_uri,
                new String[] { "title" }, null, null, null);
        return loader.loadInBackground();
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // With a null root, the root layout parameters of the inflated layout are not applied at
        // inflation time.
        return mInflater.inflate(R.layout.business_listing_item, null);
    }

    /**
     * Caches the row's child views so that later binds of a recycled row skip findViewById.
     */
    class ViewHolder
    {
        TextView name;
        TextView address;
        TextView phone;
        ImageView logo;
        RelativeLayout infoLayout;
        LinearLayout phoneLayout;
        ImageView phoneIcon;
        LinearLayout dealLayout;
        TextView deal;
    }

}
