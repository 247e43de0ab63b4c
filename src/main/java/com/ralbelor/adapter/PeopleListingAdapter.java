/*
 * Binds person rows in a paged list, reusing the business listing row layout. Each row shows a
 * full name joined from first and last name, the formatted address and the phone. Views are cached
 * in a ViewHolder tagged on the row and also kept in mVh, which getRightSideButton exposes.
 * Tapping the phone block opens the dialer with the formatted number, and tapping the info block
 * opens the person's detail screen with the row's _id.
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

import com.ralbelor.PeopleDetail;
import com.ralbelor.R;
import com.ralbelor.base.PagingAdapter;
import com.ralbelor.base.util.Projection;
import com.ralbelor.base.util.StringUtils;

public class PeopleListingAdapter extends PagingAdapter {


	/**
	 * Public and reassigned on every bind, so it holds the holder of the last bound row. It stays
	 * null until the first bindView call.
	 */
	public ViewHolder mVh;
	
	public PeopleListingAdapter(Context context, Cursor c, Projection projection)
	{
		super(context, c, projection);
	}

	@Override 
	public void bindView(View view, final Context context, Cursor cursor)
    {

      	mVh = (ViewHolder)view.getTag();
    	if (mVh == null)
    	{
    		mVh = new ViewHolder();
    		mVh.name =  (TextView)view.findViewById(R.id.name);
    		mVh.address =  (TextView)view.findViewById(R.id.address);
    		mVh.phone =  (TextView)view.findViewById(R.id.phone);
	        mVh.phoneLayout = (LinearLayout)view.findViewById(R.id.layout_phone);
	        mVh.infoLayout = (RelativeLayout)view.findViewById(R.id.layout_info);
	        
            
	        view.setTag(mVh);
    	}
    	
    	
     	// get cursor data
    	final String id = cursor.getString(mProjection.index("_id")); 
    	String firstName = cursor.getString(mProjection.index("firstName")); 
    	String lastName = cursor.getString(mProjection.index("lastName")); 
    	// A null part becomes an empty string and the result is trimmed. For example, "Ann" with a
    	// null last name gives "Ann " and then "Ann"; both null give "".
    	final String name = new StringBuilder().append((firstName == null) ? "" : firstName).append(" ").append((lastName == null) ? "" : lastName).toString().trim();
        final String phone = cursor.getString(mProjection.index("phone"));
        String streetAddress = cursor.getString(mProjection.index("address"));
        String city = cursor.getString(mProjection.index("city"));
        String state = cursor.getString(mProjection.index("state"));
    	
        //// set info
        mVh.name.setText(name);
        mVh.address.setText(StringUtils.formatAddress(streetAddress, city, state));
        mVh.phone.setText(phone);
        
        //// set clickers
        
        mVh.phoneLayout.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
	            // The number is formatted only at tap time. The phone block's visibility is not
	            // changed here, so the listener is attached whether or not phone is empty.
	            String phoneStrParsed = StringUtils.formatPhone(phone);
	            Intent intent = new Intent(Intent.ACTION_DIAL);
	            intent.setData(Uri.parse(phoneStrParsed));
	            context.startActivity(intent);
			}
		}
        );

        mVh.infoLayout.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{	
        		// The captured id is the row's _id column.
        		PeopleDetail.launch(context, id);
			}
		}
        );
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // Uses the same row layout as business listings; only the views held in ViewHolder are
        // bound.
        return mInflater.inflate(R.layout.business_listing_item, null);
    }
    
    class ViewHolder
    {
        TextView name;
        TextView address;
        TextView phone;
        RelativeLayout infoLayout;
        LinearLayout phoneLayout;     
    }
    public LinearLayout getRightSideButton()
    {
    	// Returns the phone block of the most recently bound row, not of any particular position.
    	return mVh.phoneLayout;
    }
}
