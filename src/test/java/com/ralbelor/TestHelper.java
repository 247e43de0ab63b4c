package com.ralbelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * What the tests read off the app's screens and data, and how they follow the intents the screens start.
 */
public class TestHelper {

    /** Builds the activity that the given one started last, as the platform would start it. */
    public static Activity startNext(Activity from) {
        // Robolectric removes the intent from its queue, so each call follows the next started
        // screen. The intent must name its component; an implicit one fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class not on the test's classpath fails the test instead of being skipped.
            throw new AssertionError(e);
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text each row of the list shows in the view textId. */
    public static List<String> rowTexts(ListView list, int textId) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds every row afresh, so rows off screen are read
            // too, unlike getChildAt.
            texts.add(text(list.getAdapter().getView(i, null, list), textId));
        }
        return texts;
    }

    /** The drawable resource that the row's +/- icon shows. */
    public static int plusMinus(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return shadowOf(((ImageView) row.findViewById(R.id.plus_minus)).getDrawable()).getCreatedFromResId();
    }

    public static int count(Context context, Uri uri, String selection) {
        // The selection is used as given, with no arguments; the cursor is closed before the count
        // is returned.
        Cursor c = context.getContentResolver().query(uri, null, selection, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }
}
