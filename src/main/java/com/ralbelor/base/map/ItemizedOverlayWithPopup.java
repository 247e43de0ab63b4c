package com.ralbelor.base.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.PopupWindow;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

/**
 * An ItemizedOverlay that shows a popup bubble for a tapped item.
 */
public abstract class ItemizedOverlayWithPopup extends ItemizedOverlay<OverlayItem> {

    // Popup defined as a separated window, added to mMapView, to avoid being clipped by MapView size
    private PopupWindow mPopupWindow;
    private View mBubbleContent;
    private MapView mMapView;

    private Context mContext;
    private int mMarkerHeight;

    /**
     * Create a ItemizedOverlay which displays popups.
     *
     * @param bubbleContentLayoutResId
     *          resource id of the Layout View that will be used to display bubble
     * @param mapView
     *          the MapView that displays this overlay
     * @param defaultMarker
     *          the Drawable that will be used to draw this overlay POI icons.
     */
    @SuppressWarnings("deprecation")
    public ItemizedOverlayWithPopup(int bubbleContentLayoutResId, MapView mapView, Drawable defaultMarker) {
        super(defaultMarker);
        // Read once from the default marker; used to lift the bubble above the marker.
        mMarkerHeight = defaultMarker.getIntrinsicHeight();

        mMapView = mapView;
        mContext = mapView.getContext();

        // Create the pop-up window used to display POI information :
        View.OnTouchListener outsideTouchListener = new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_OUTSIDE:
                        mPopupWindow.dismiss();
                        break;
                }
                // Returning false lets the touch continue to its normal handling.
                return false;
            }

        };
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBubbleContent = inflater.inflate(bubbleContentLayoutResId, null);
        mBubbleContent.setOnTouchListener(outsideTouchListener);

        //Create View and PopupWindow with WRAP_CONTENT size
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mPopupWindow = new PopupWindow(mBubbleContent, width, height, false);
        // No animation, so the jump from the center to the final position is not visible.
        mPopupWindow.setAnimationStyle(0);
        mPopupWindow.setTouchable(true);
        // Needed for ACTION_OUTSIDE to be delivered, so a touch outside closes the bubble.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchInterceptor(outsideTouchListener);
    }

    @Override
    protected boolean onTap(final int index) {
        OverlayItem item = getItem(index);

        // Filled before showBubble measures it, so the size matches the new content.
        populateInfoBubble(mBubbleContent, item);// fill bubble data content

        // Calculate the item's pixel position within the map view
        Projection proj = mMapView.getProjection();
        final Point point = new Point();
        proj.toPixels(item.getPoint(), point);

        showBubble(point, true);

        return true;
    }

    private void showBubble(final Point point, final boolean scrollIfOutside) {

        // Open popup window in center first
        mPopupWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 0);

        // Need to run this after the view is drawn (post the event)
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                int popupWidth = mBubbleContent.getWidth();
                int popupHeight = mBubbleContent.getHeight();

                // Point X and Y are the item's position on the map; place the bubble
                // above the marker, taking markerHeight into account
                int x = point.x;
                // y is the bubble's center. Example: point.y 300, marker 40, bubble height 100
                // gives 210, so the bubble's bottom edge sits at 260, on top of the marker.
                int y = point.y - mMarkerHeight - popupHeight / 2;

                final int MARGIN = 5;
                int dx = 0;
                int dy = 0;
                int mapWidth = 0;
                MapController controller = mMapView.getController();

                // The right edge is only checked when the left edge fits, so a bubble wider than
                // the map is only kept inside on the left.
                if (x - popupWidth / 2 < MARGIN) { // Overlay partially outside of map
                    dx = x - MARGIN - popupWidth / 2;
                    x = MARGIN + popupWidth / 2;
                } else {
                    mapWidth = mMapView.getWidth();
                    if (x + popupWidth / 2 > mapWidth) {
                        dx = x + popupWidth / 2 - mapWidth + MARGIN;
                        x = mapWidth - popupWidth / 2 - MARGIN;
                    }
                }

                // Only the top is checked, since the bubble always sits above its marker.
                if (y - popupHeight / 2 < MARGIN) {
                    dy = y - popupHeight / 2 - MARGIN;
                    y = MARGIN + popupHeight / 2;
                }

                // Scrolling the map by the amount the bubble was pushed in keeps the marker under
                // the moved bubble.
                if (scrollIfOutside) {
                    controller.scrollBy(dx, dy);
                }

                //Finally display the main popup window
                Point newPoint = convertToScreenCoordinates(mMapView, x, y, null);
                // Offsets are relative to the screen center because the window was first shown
                // with Gravity.CENTER; -1 keeps the current width and height.
                mPopupWindow.update(newPoint.x, newPoint.y, -1, -1, true);
            }

            // Convert given mapview X and Y coordinates to be used in mPopupWindow.update()
            private Point convertToScreenCoordinates(ViewParent top, int x, int y, Point out) {

                // Get the X and Y position of given parent view over the screen
                int parentX = 0;
                ViewParent vp = top;
                // Adds up the left offsets of every View ancestor and stops at the first parent
                // that is not a View.
                while (vp instanceof View) {
                    View child = (View) vp;
                    parentX += child.getLeft();
                    vp = child.getParent();
                }

                int parentY = 0;
                vp = top;
                while (vp instanceof View) {
                    View child = (View) vp;
                    parentY += child.getTop();
                    vp = child.getParent();
                }

                // Convert parent coordinates to something relative to PopupWindow offset
                DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;

                out = (out != null) ? out : new Point();
                // Example: screen width 480, x 100, parentX 0 gives -140, meaning 140 px left of
                // center.
                out.x = -(screenWidth / 2 - x - parentX);
                out.y = -(screenHeight / 2 - y - parentY);
                return out;
            }
        });
    }

    // Define this method to populate the info bubble view
    protected abstract void populateInfoBubble(View bubbleContent, OverlayItem item);
}
