/*
 * Binds the rows of a favorites edit list for one category (business, people or cams), chosen by
 * the constructor's favType. Each bind first lets SimpleCursorAdapter fill the info view, then
 * writes the display name read from the constructor's cursor. It then queries the favorites table
 * by the row's unique id. A toDelete flag of 0 shows a minus icon with the primary text color, and
 * a nonzero flag shows a plus icon with the secondary color. The fixed projections give the column
 * positions that getUniqueIdFromCursor uses for the business and cams categories.
 */
package com.ralbelor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ralbelor.R;
import com.ralbelor.base.util.Projection;
import com.ralbelor.model.FavoritesTable;

public class EditFavouritesAdapter extends SimpleCursorAdapter {
    private static final String LOG_TAG = EditFavouritesAdapter.class.getSimpleName();
    /**
     * FAVS_PROJ supplies both the query's column list and the index used to read toDelete, so the
     * two stay consistent.
     */
    private static final Projection FAVS_PROJ = new Projection("_id", "uniqueId",
            "type", "toDelete");
    /**
     * The position of listingId in this projection is applied to the bound cursor, so business
     * cursors must place listingId at that same position.
     */
    private static final Projection BUSINESS_PROJ = new Projection("_id",
            "name", "address", "city", "state",
            "zipCode",
            "latitude", "longitude", "phone", "logoUrl",
            "pageUrl", "tollFree", "url", "enticerLine",
            "videoUrl", "email", "listingId");
    private static final Projection PEOPLE_PROJ = new Projection("_id", "personId",
            "firstName", "lastName", "address", "latitude",
            "longitude", "phone", "city", "state", "zipCode");
    /**
     * The position of webcamId here is likewise applied to the bound cursor for the cams category.
     */
    private static final Projection CAM_PROJ = new Projection("_id", "name", "source",
            "latitude", "longitude", "url", "width", "height",
            "city", "state", "webcamId");
    /**
     * Constant representing the business category.
     */
    public static final int FAVS_CATEGORY_BUSINESS = 0;

    /**
     * Constant representing the people category.
     */
    public static final int FAVS_CATEGORY_PEOPLE = 1;

    /**
     * Constant representing the cams category.
     */
    public static final int FAVS_CATEGORY_CAMS = 2;
    private Projection mProj;
    /**
     * This is the cursor given to the constructor. setItemName reads the name from it rather than
     * from the cursor passed to bindView.
     */
    private Cursor mCursor;
    private Cursor mFavsCursor;
    ViewHolder mVh;
    private Context mContext;
    String mName;
    private boolean mIsEdit;
    private String mUniqueId;
    private View mView;
    private int mFavType;

    public EditFavouritesAdapter(Context context, Cursor c, Projection proj, int favType,
            String[] from) {

        // The from columns are mapped only to the info view; the name and icon are set by hand in
        // bindView.
        super(context, R.layout.list_item_edit_favs, c, from, new int[] {
                R.id.editfavs_phone_address
        });
        mContext = context;
        mProj = proj;
        mCursor = c;
        mFavType = favType;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The superclass bind runs first, so the mapped info text is already in place before the
        // name and edit state are applied.
        super
                .bindView(view, context, cursor);
        Log.v(LOG_TAG, "BINDVIEW CALLED");
        ViewHolder vh = (ViewHolder) view.getTag();
        if (vh == null) {
            vh = new ViewHolder();
            vh.plusMinus = (ImageView) view.findViewById(R.id.plus_minus);
            vh.name = (TextView) view.findViewById(R.id.editfavs_name);
            vh.info = (TextView) view.findViewById(R.id.editfavs_phone_address);
            view.setTag(vh);
        }

        // Stored so that setItemName, which takes no arguments, writes into this row's holder.
        mVh = vh;

        // Set Name
        if (mCursor != null)
            setItemName();

        // ////////////////////////////////
        // SET VIEWS FOR EDIT MODE
        // ////////////////////////////////

        bindEditViews(vh, cursor, context);
    }

    private void bindEditViews(ViewHolder vh, Cursor cursor, Context context) {
        // DETERMINE STATE OF ITEM
        boolean selected = false;
        // A one-element array supplies the argument for the single ? placeholder in the selection.
        String[] uniqueId = {
                getUniqueIdFromCursor(cursor)
        };

        String selection = "uniqueId" + "= ?";

        Cursor favsCursor = context.getContentResolver().query(FavoritesTable.GENERIC_CONTENT_URI,
                FAVS_PROJ.columns(), selection, uniqueId, null);

        if (favsCursor != null && favsCursor.moveToFirst()) {

            // A toDelete of 0 counts as selected. For example, 0 gives a minus icon and the
            // primary color, while 1 gives a plus icon and the secondary color.
            selected = favsCursor.getInt(FAVS_PROJ.index("toDelete")) == 0;

            // Set the plus/minus
            vh.plusMinus.setImageResource((selected) ? R.drawable.ic_minus : R.drawable.ic_plus);

            // Set colors according to selected
            int selectedColor = resolveColorAttribute(android.R.attr.textColorPrimary);
            int unselectedColor = resolveColorAttribute(android.R.attr.textColorSecondary);

            vh.name.setTextColor(selected ? selectedColor : unselectedColor);

        } else {
            // When no favorites row matches, the icon and name color are not changed by this bind.
            Log.v(LOG_TAG, "Error in creating edit favorites cursor");
        }

        // The favorites cursor is closed on both the found and not-found paths.
        if (favsCursor != null) {
            favsCursor.close();
        }

    }

    private void setItemName() {
        // An unmatched favType keeps this placeholder. For people, first and last name are joined
        // with a space; for example, "Ann" and "Lee" give "Ann Lee".
        String name = "default name";
        switch (mFavType) {
            case FAVS_CATEGORY_BUSINESS:
                name = mCursor.getString(mProj.index("name"));
                break;
            case FAVS_CATEGORY_PEOPLE:
                name = mCursor.getString(mProj.index("firstName")) + " "
                        + mCursor.getString(mProj.index("lastName"));
                break;
            case FAVS_CATEGORY_CAMS:
                name = mCursor.getString(mProj.index("name"));
                break;
        }
        mVh.name.setText(name);
    }

    public String getUniqueIdFromCursor(Cursor cursor) {
        // An unmatched favType returns the empty string, which then becomes the query argument.
        // Business and cams read through the fixed projections; people reads through the
        // constructor's projection.
        String strUid = "";
        switch (mFavType) {
            case FAVS_CATEGORY_BUSINESS:
                strUid = cursor.getString(BUSINESS_PROJ.index("listingId"));
                break;
            case FAVS_CATEGORY_PEOPLE:
                strUid = cursor.getString(mProj.index("personId"));
                break;
            case FAVS_CATEGORY_CAMS:
                strUid = cursor.getString(CAM_PROJ.index("webcamId"));
                break;
        }
        return strUid;
    }

    private int resolveColorAttribute(int attrId) {
        // resolveAttribute is called with true so it follows references, leaving resourceId
        // pointing at the theme's color resource, which getColor then loads.
        TypedValue tv = new TypedValue();
        mContext.getTheme().resolveAttribute(attrId, tv, true);
        return mContext.getResources().getColor(tv.resourceId);
    }

    class ViewHolder {
        ImageView plusMinus;
        TextView info;
        TextView name;
    }

}
