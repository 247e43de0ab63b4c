/*
 * Checks the business detail page under Robolectric against the servers started in setUp.
 * openDetail runs a business search, taps the named row and builds the detail activity from the
 * intent the tap started. The tests then read its rows, click them and inspect the next started
 * intent, or build the activity it names: Deal, Recommendation or ImageViewer. Image downloads and
 * server fetches run in the background, so every check of them waits with UiWait. AccountTest also
 * calls openDetail to reach a listing.
 */
package com.ralbelor;

import static com.ralbelor.TestHelper.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelor.model.ZlContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/**
 * The business detail page opened from a search result row, and the screens it opens: share, favourites,
 * deals, recommendations and the image viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessDetailTest {

    /**
     * Base of the URLs the listing's menu, ad and photo fields point to; the expected arrays below
     * are built on it.
     */
    private static final String IMAGES = "http://api.searchservice.example/images/";

    @Before
    public void setUp() {
        // Every test begins with a search, so the servers must be up before any activity is built.
        StubServers.start();
        // the platform creates the provider when the process starts, before any table class is loaded
        ZlContentProvider.enableNotification();
    }

    @Test
    public void detailShowsTheListingAndItsRowsFireTheirIntents() {
        // One listing with every optional field filled, set against the bare listing of the next
        // test.
        BusinessDetail detail = openDetail("Restaurants", "Lincoln Grill");
        assertEquals("Steaks and horseshoes since 1952", text(detail, R.id.detail_tag));
        assertEquals("Mon-Sat 11:00-22:00, Sun 12:00-20:00", text(detail, R.id.detail_hours));
        assertEquals("Family-owned grill on the old state square.", text(detail, R.id.profile));
        assertEquals("Steaks, Horseshoe sandwiches, Catering", text(detail, R.id.detail_product_or_service));
        assertEquals("Angus Beef", text(detail, R.id.detail_brands));
        ImageView logo = (ImageView) detail.findViewById(R.id.detail_logo);
        // The logo downloads in the background, so it is awaited rather than checked at once.
        UiWait.until(() -> loaded(logo));

        assertEquals("217-555-0101", rowText(detail, R.id.detail_phone));
        Intent dial = click(detail, R.id.detail_phone);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial data is tel:, a space and the digits only; the dashes of the shown number are
        // dropped.
        assertEquals("tel: 2175550101", dial.getDataString());
        assertEquals("101 S 5th St; Springfield, IL", rowText(detail, R.id.detail_address));
        // The address row and the directions row both open this same route to the listing's
        // coordinates.
        String directions = "http://maps.google.com/maps?f=d&daddr=39.799,-89.644";
        assertEquals(directions, click(detail, R.id.detail_address).getDataString());
        Intent route = click(detail, R.id.detail_directions);
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertEquals(directions, route.getDataString());
        assertEquals("http://lincolngrill.example", click(detail, R.id.detail_website).getDataString());
        Intent mail = click(detail, R.id.detail_email);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // EXTRA_EMAIL holds an array of recipients; the listing's address is its first element.
        assertEquals("info@lincolngrill.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent video = click(detail, R.id.detail_video);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The video is opened with an explicit mp4 type, not by its URL alone.
        assertEquals("video/mp4", video.getType());
        assertEquals("http://api.searchservice.example/videos/b101.mp4", video.getDataString());
    }

    @Test
    public void listingWithoutExtrasHidesThoseRows() {
        // This listing has a phone but none of the optional fields, so every view in the list
        // below must be gone.
        BusinessDetail detail = openDetail("Sangamon", "Sangamon Kitchen");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_phone).getVisibility());
        for (int id : new int[] {R.id.detail_tag, R.id.detail_website, R.id.detail_email, R.id.detail_deals,
                R.id.detail_photos, R.id.detail_menu, R.id.detail_ads, R.id.detail_video, R.id.divider_extra,
                R.id.detail_hours, R.id.divider_hours, R.id.profile, R.id.detail_brands}) {
            // The resource entry name is the failure message, telling which view was left visible.
            assertEquals(detail.getResources().getResourceEntryName(id), View.GONE,
                    detail.findViewById(id).getVisibility());
        }
    }

    @Test
    public void shareBuildsItsIntentsAndAMissingAppGivesItsDialog() {
        BusinessDetail detail = openDetail("Restaurants", "Lincoln Grill");
        // Tapping the row itself gives a plain-text send whose subject and text carry the app name
        // and the listing's page address.
        Intent share = click(detail, R.id.detail_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Lincoln Grill on " + detail.getString(R.string.app_name),
                share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Check out Lincoln Grill on " + detail.getString(R.string.app_name)
                + ": http://www.searchservice.example/page/b101", share.getStringExtra(Intent.EXTRA_TEXT));

        View row = detail.findViewById(R.id.detail_share);
        // The e-mail button in the row sends the same share with the message/rfc822 type instead.
        row.findViewById(R.id.email_share).performClick();
        assertEquals("message/rfc822", shadowOf(detail).getNextStartedActivity().getType());

        // From here started intents are checked against installed activities. None are installed,
        // so each app button falls back to its install dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row.findViewById(R.id.gplus_share).performClick();
        assertEquals(detail.getString(R.string.install_gplus), dialogMessage());
        row.findViewById(R.id.facebook_share).performClick();
        assertEquals(detail.getString(R.string.install_facebook), dialogMessage());
    }

    @Test
    public void starAddsAndRemovesTheFavouriteAndIsKeptOnReopening() {
        BusinessDetail detail = openDetail("Restaurants", "Lincoln Grill");
        ImageView star = (ImageView) detail.findViewById(R.id.btn_actionbar_star);
        // A listing not yet saved shows the add star.
        assertEquals(R.drawable.ic_actionbar_star_add, starImage(star));
        star.performClick();
        assertEquals(detail.getString(R.string.added_to_favs), ShadowToast.getTextOfLatestToast());

        // A fresh activity from the same intent reads the favourite back, so its star shows
        // remove.
        BusinessDetail again = Robolectric.buildActivity(BusinessDetail.class, detail.getIntent()).setup().get();
        ImageView starAgain = (ImageView) again.findViewById(R.id.btn_actionbar_star);
        // The star is checked only after the header fills in, once the detail load is done.
        UiWait.until(() -> "Lincoln Grill".equals(text(again, R.id.detail_header)));
        assertEquals(R.drawable.ic_actionbar_star_remove, starImage(starAgain));
        starAgain.performClick();
        assertEquals(again.getString(R.string.removed_from_favs), ShadowToast.getTextOfLatestToast());
        // Removing swaps the icon back at once, without a reload.
        assertEquals(R.drawable.ic_actionbar_star_add, starImage(starAgain));
    }

    @Test
    public void dealsListShowsTitleDescriptionExpiryAndImage() {
        BusinessDetail detail = openDetail("Restaurants", "Lincoln Grill");
        // The deals row starts Deal with an intent that carries the business name shown in its
        // header.
        Deal deals = Robolectric.buildActivity(Deal.class, click(detail, R.id.detail_deals)).setup().get();
        assertEquals("Lincoln Grill", text(deals, R.id.txt_businessname));
        ListView list = (ListView) deals.findViewById(android.R.id.list);
        // Two deals are expected for this listing.
        UiWait.until(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        assertEquals("2 for 1 Horseshoes", text(row, R.id.txt_title));
        assertEquals("Buy one horseshoe, get one free on weekdays.", text(row, R.id.txt_description));
        assertEquals("Expires on 12/31/2030", text(row, R.id.txt_exp));
        ImageView image = (ImageView) row.findViewById(R.id.icon);
        UiWait.until(() -> loaded(image));
        // the tap expands an ellipsized description; Robolectric's legacy graphics measure no text, so none is
        row.findViewById(R.id.listitem_deals_layout).performClick();
        // Still one line after the tap, since no text was measured as cut off.
        assertEquals(1, ((TextView) row.findViewById(R.id.txt_description)).getMaxLines());
        // the second deal has no image: bound to the first row's view, it doesn't show the first deal's
        list.getAdapter().getView(1, row, list);
        assertEquals("10% off catering", text(row, R.id.txt_title));
        assertNull(image.getDrawable());
    }

    @Test
    public void recommendationsAreFetchedPerListingOrShowTheEmptyView() {
        BusinessDetail detail = openDetail("Restaurants", "Lincoln Grill");
        Recommendation recs = Robolectric.buildActivity(Recommendation.class,
                click(detail, R.id.detail_recommendations)).setup().get();
        ListView list = (ListView) recs.findViewById(android.R.id.list);
        // Two recommendations are expected; the first has words and a photo.
        UiWait.until(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        assertEquals("Ann Lee", text(row, R.id.txt_reviewer));
        assertEquals("Best horseshoe in town.", text(row, R.id.txt_review));
        // The date is relative, so only its ago ending is checked.
        assertTrue(text(row, R.id.txt_date).endsWith(" ago"));
        // Tom Ray recommended it without words or photo: bound to the first row's view, it shows Ann Lee's neither
        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        // The photo must have loaded first; otherwise the null drawable checked below would prove
        // nothing.
        UiWait.until(() -> loaded(icon));
        list.getAdapter().getView(1, row, list);
        assertEquals("Tom Ray", text(row, R.id.txt_reviewer));
        // An empty review gives empty text, not the previous row's.
        assertEquals("", text(row, R.id.txt_review));
        assertNull(icon.getDrawable());

        // A listing without recommendations: once progress hides, the list is empty and the empty
        // view names the business.
        BusinessDetail other = openDetail("Sangamon", "Sangamon Kitchen");
        Recommendation none = Robolectric.buildActivity(Recommendation.class,
                click(other, R.id.detail_recommendations)).setup().get();
        UiWait.until(() -> none.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(0, ((ListView) none.findViewById(android.R.id.list)).getCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_view).getVisibility());
        assertEquals("No recommendations for Sangamon Kitchen.", text(none, R.id.empty_view));
    }

    @Test
    public void photoMenuAndAdRowsOpenTheImageViewerWithTheirImages() {
        BusinessDetail detail = openDetail("Restaurants", "Lincoln Grill");
        // Each row passes its image URLs in EXTRA_URL_ARRAY in listing order; the photo row asks
        // for the _L variants.
        assertArrayEquals(new String[] {IMAGES + "b101_menu1.png", IMAGES + "b101_menu2.png"},
                click(detail, R.id.detail_menu).getStringArrayExtra(ImageViewer.EXTRA_URL_ARRAY));
        assertArrayEquals(new String[] {IMAGES + "b101_ad.png"},
                click(detail, R.id.detail_ads).getStringArrayExtra(ImageViewer.EXTRA_URL_ARRAY));
        Intent photos = click(detail, R.id.detail_photos);
        assertArrayEquals(new String[] {IMAGES + "b101_photo1_L.png", IMAGES + "b101_photo2_L.png"},
                photos.getStringArrayExtra(ImageViewer.EXTRA_URL_ARRAY));

        // The viewer shows one large image and a thumbnail strip holding one entry per URL.
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, photos).setup().get();
        ImageView large = (ImageView) viewer.findViewById(R.id.gallery_image);
        Gallery thumbnails = (Gallery) viewer.findViewById(R.id.gallery);
        assertEquals(2, thumbnails.getCount());
        // Both the large image and the first thumbnail come from the server, so both are awaited.
        UiWait.until(() -> loaded(large) && loaded((ImageView) thumbnails.getChildAt(0)));
    }

    /** Searches in Springfield, IL, taps the row of the named listing and opens the detail page it starts. */
    static BusinessDetail openDetail(String what, String name) {
        // The business and location go in a bundle under the search_data extra, where
        // BusinessSearch reads its terms.
        Bundle data = new Bundle();
        data.putString(BusinessSearch.EXTRA_INTENT_DATA_BUSINESS, what);
        data.putString(BusinessSearch.EXTRA_INTENT_DATA_LOCATION, "Springfield, IL");
        Intent search = new Intent(RuntimeEnvironment.getApplication(), BusinessSearch.class)
                .putExtra("search_data", data);
        BusinessSearch results = Robolectric.buildActivity(BusinessSearch.class, search).setup().get();
        ListView list = (ListView) results.findViewById(android.R.id.list);
        // The results arrive in the background; rows appear once they come in.
        UiWait.until(() -> list.getChildCount() > 0);
        // Only the rows already laid out are searched, so the named listing must be among them.
        // Each row with a matching name is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(text(row, R.id.name))) {
                row.findViewById(R.id.layout_info).performClick();
            }
        }
        BusinessDetail detail = Robolectric.buildActivity(BusinessDetail.class,
                shadowOf(results).getNextStartedActivity()).setup().get();
        // Returns only once the header shows the name, so callers get a detail page that has
        // finished loading.
        UiWait.until(() -> name.equals(text(detail, R.id.detail_header)));
        return detail;
    }

    /** Taps the view and returns the intent it started. */
    private static Intent click(Activity activity, int id) {
        // getNextStartedActivity consumes the intent, so each click is paired with one read.
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String rowText(Activity activity, int rowId) {
        // Each detail row holds its main text in an inner firstLine view.
        return text(activity.findViewById(rowId), R.id.firstLine);
    }

    /** Whether the view shows a downloaded image (the stand-in serves solid grey PNGs). */
    private static boolean loaded(ImageView view) {
        // A downloaded image is set as a BitmapDrawable holding a bitmap. An empty ImageView, or a
        // null view such as a thumbnail not yet laid out, fails the check.
        return view != null && view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    private static int starImage(ImageView star) {
        // Robolectric records the resource a drawable was made from, so the star icon is compared
        // by resource id.
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    private static String dialogMessage() {
        // The install messages of the share buttons appear in the latest alert dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }
}
