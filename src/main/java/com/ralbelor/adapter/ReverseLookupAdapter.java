/*
 * Binds reverse-lookup result rows to list items, showing the name, address and phone number read
 * from cursor columns. Each row has two click targets. The phone area opens the dialer with the
 * number run through StringUtils.formatPhone, and the info area opens ReverseLookupDetailActivity
 * for the row's _id. The static fields belong to the class, not to any one adapter, so every
 * instance shares them and each bind overwrites mType and mPhone.
 */
package com.ralbelor.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbelor.R;
import com.ralbelor.ReverseLookupDetailActivity;
import com.ralbelor.base.PagingAdapter;
import com.ralbelor.base.util.Projection;
import com.ralbelor.base.util.StringUtils;

public class ReverseLookupAdapter extends PagingAdapter {

    /**
     * These are static, so all adapter instances share them; in this class only mType and mPhone
     * are ever assigned.
     */
    static String mBusinessName;
    static String mFirstName;
    static String mLastName;
    static String mPhone;
    static String mType;


    public ReverseLookupAdapter(Context context, Cursor c, Projection projection) {
        super(context, c, projection);
        // Because mType is static, creating any new adapter resets it for every existing instance
        // as well.
        mType = "";
    }

    @Override
    public void bindView(View convertView, final Context context,
            final Cursor cursor) {

        ViewHolder vh = (ViewHolder) convertView.getTag();
        if (vh == null) {
            vh = new ViewHolder();
            vh.name = (TextView) convertView.findViewById(R.id.name);
            vh.address = (TextView) convertView.findViewById(R.id.address);
            vh.phone = (TextView) convertView.findViewById(R.id.phone);
            vh.phoneLayout = (LinearLayout) convertView.findViewById(R.id.layout_phone);
            vh.infoLayout = (RelativeLayout) convertView.findViewById(R.id.layout_info);
            convertView.setTag(vh);
        }

        mType = cursor.getString(mProjection.index("listingType"));
        String id = cursor.getString(mProjection.index("_id"));
        String fullName =  cursor.getString(mProjection.index("name"));
        mPhone =  cursor.getString(mProjection.index("searchPhone"));
        String address = cursor.getString(mProjection.index("address"));
        String city = cursor.getString(mProjection.index("city"));
        String state = cursor.getString(mProjection.index("state"));

        vh.name.setText(fullName);
        vh.address.setText(address);
        vh.phone.setText(mPhone);

        // The static mPhone is overwritten as soon as the next row binds, so the listener captures
        // this row's own number in a local.
        final String phone = mPhone;
        vh.phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneStrParsed = StringUtils.formatPhone(phone);
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(phoneStrParsed));
                context.startActivity(intent);
            }
        });

        vh.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id local is captured per bind, so each row opens the detail screen for its
                // own listing.
                ReverseLookupDetailActivity.launch(context, id);
            }
        });
        
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.business_listing_item, null);
    }

    class ViewHolder {
        TextView name, phone, address;
        LinearLayout phoneLayout;
        RelativeLayout infoLayout;
    }

}
