/*
 * Binds category rows for a nearby list in either normal or edit mode, fixed at construction. The
 * mode chooses the row layout, SimpleCursorAdapter maps readableName to the text view, and the
 * categoryName column picks an icon through CategoryIcon. In edit mode each row also takes a plus
 * or minus sign, a text color and an icon opacity from its selected column.
 */
package com.ralbelor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ralbelor.R;
import com.ralbelor.base.util.Projection;
import com.ralbelor.model.CategoryIcon;

public class NearbyAdapter extends SimpleCursorAdapter
{
    private Projection mProj;
    private boolean mIsEdit;
    private Context mContext;

    public NearbyAdapter(Context context, Cursor c, Projection proj, boolean isEdit)
    {
        // Both layouts must provide the icon and text ids. plus_minus is only touched in edit
        // mode.
        super(context, (isEdit) ? R.layout.nearby_edit_item
                                : R.layout.nearby_item, c, new String[] { "readableName" }, new int[] { R.id.text });
        mContext = context;
        mProj = proj;
        mIsEdit = isEdit;
    }

    @Override public void bindView(View view, Context context, Cursor cursor)
    {
        // The superclass bind runs first and fills the text view from readableName.
        super.bindView(view, context, cursor);

        ViewHolder vh = (ViewHolder) view.getTag();

        if (vh == null)
        {
            vh = new ViewHolder();
            vh.icon = (ImageView) view.findViewById(R.id.icon);
            vh.plusMinus = (ImageView) view.findViewById(R.id.plus_minus);
            vh.name = (TextView) view.findViewById(R.id.text);
            view.setTag(vh);
        }

        // SET CATEGORY ICON
        String category = cursor.getString(mProj.index("categoryName"));
        // The category name is mapped to a drawable by CategoryIcon, and the icon is reset on
        // every bind.
        int iconResId = CategoryIcon.getIconResId(category);
        vh.icon.setImageResource(iconResId);

        // ////////////////////////////////
        // SET VIEWS FOR EDIT MODE
        // ////////////////////////////////

        if (mIsEdit)
        {
            // In normal mode the plus/minus, color and alpha are never touched.
            bindEditViews(vh, cursor);
        }
    }

    /**
     * Binds colors and icons for edit items within nearby screen
     */
    private void bindEditViews(ViewHolder vh, Cursor cursor)
    {
        // DETERMINE STATE OF ITEM
        boolean selected = cursor.getInt(mProj.index("selected")) == 1;

        // Set the plus/minus
        vh.plusMinus.setImageResource((selected) ? R.drawable.ic_minus : R.drawable.ic_plus);

        // Set colors according to selected
        int selectedColor = resolveColorAttribute(android.R.attr.textColorPrimary);
        // Both theme colors are resolved on each bind, through the same theme lookup as
        // resolveColorAttribute below.
        int unselectedColor = resolveColorAttribute(android.R.attr.textColorSecondary);

        // Only a selected value of exactly 1 counts as selected. For example, 1 gives the primary
        // color, a minus icon and alpha 255; 0 gives the secondary color, a plus icon and alpha
        // 112 out of 255.
        vh.name.setTextColor(selected ? selectedColor : unselectedColor);

        // Set item icon transparency based on state
        vh.icon.setAlpha(selected ? 255 : 112);
    }

    private int resolveColorAttribute(int attrId)
    {
        TypedValue tv = new TypedValue();
        mContext.getTheme().resolveAttribute(attrId, tv, true);
        return mContext.getResources().getColor(tv.resourceId);
    }

    class ViewHolder
    {
        ImageView icon;
        ImageView plusMinus;
        TextView name;
    }

}
