/*
 * Lists traffic cameras by name, and tapping a row opens TrafficCamDetail for that row's webcamId.
 * Unlike the other adapters it keeps no view holder, so findViewById runs on every bind.
 */
package com.ralbelor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbelor.R;
import com.ralbelor.TrafficCamDetail;
import com.ralbelor.base.PagingAdapter;
import com.ralbelor.base.util.Projection;

public class TrafficCamsAdapter extends PagingAdapter{

    public TrafficCamsAdapter(Context context, Cursor c, Projection projection) {
        super(context, c, projection);
    }

    @Override
    public void bindView(View v, final Context context, Cursor cursor) {
        CharSequence camName = cursor.getString(mProjection.index("name")); 
        // The final webcamId lets the listener capture this row's id; each bind sets a new
        // listener, replacing the one left on a recycled view.
        final String webcamId = cursor.getString(mProjection.index("webcamId"));
        ((TextView)v.findViewById(R.id.text)).setText(camName); 
        RelativeLayout camLayout = (RelativeLayout)v.findViewById(R.id.cam_layout);
        camLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TrafficCamDetail.launch(context, webcamId);
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup vg) {
        return mInflater.inflate(R.layout.traffic_cam_item , null);

    }
}
