/*
 * Builds the app's dialogs. An instance method takes an integer id, reads it as a DialogEnum
 * ordinal, and returns an alert, a search dialog or a location picker. Static helpers build a
 * recommendation-posting dialog, plain error alerts and a blocking progress dialog. Each instance
 * holds only the Context it was given, and that Context builds every dialog and starts any
 * activity a button click launches. A static EnumMap turns LocateMeWorker errors into the same
 * ordinal ids, so a caller can pass one of its values straight to createDialog.
 */
package com.ralbelor.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralbelor.BusinessSearchDialog;
import com.ralbelor.GovernmentSearchDialog;
import com.ralbelor.PeopleSearchDialog;
import com.ralbelor.R;
import com.ralbelor.Recommendation;
import com.ralbelor.ReverseLookupDialog;
import com.ralbelor.base.util.AccountUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.EnumMap;

public class DialogCreator
{

    private static final String LOG_TAG = DialogCreator.class.getSimpleName();
    
    /**
     * Each constant's ordinal is the integer dialog id that createDialog accepts. Inserting or
     * reordering constants therefore shifts the id of every constant after that point.
     */
    public enum DialogEnum
    {
        SEARCH, INSTALL_QRREADER, NETWORK_PROBLEM, CANNOT_DETERMINE_LOCATION, 
        LOCATION_DISABLED, INVALID_LOCATION, CANNOT_GEOCODE_LOCATION, 
        SEARCH_FAILED, SEARCH_MISSING_BUZ_NAME, SPEECH_UNRECOGNIZED, SPEECH_INPUT_INVALID, 
        SPEECH_CHOICE, BUSINESS_SEARCH, PEOPLE_SEARCH, GOVERNMENT_SEARCH, 
        REVERSE_LOOKUP, LOCATION_PICKER, WIKITUDE_NOT_INSTALLED, WRITE_RECOMMENDATION;
        
        /**
         * Scans values() linearly and returns the constant whose ordinal equals id. There are 19
         * constants, so only 0 to 18 resolve. For example, 2 gives NETWORK_PROBLEM, while -1 or 19
         * gives null.
         */
        public static DialogEnum fromOrdinal(int id)
        {
            DialogEnum[] vs = DialogEnum.values();
            for (DialogEnum de : vs) {
                if (de.ordinal() == id) {
                    return de;
                }
            }
            return null;
        }
    }
    
    /**
     * Built once during class initialisation from the five entries in buildLocSvrErrDialogMap. For
     * example, ERROR_TYPE_PROVIDERS_DISABLED maps to the ordinal of LOCATION_DISABLED, which is 4.
     * An error with no entry makes get return null, so callers must check for null before
     * unboxing.
     */
    public static final EnumMap<LocateMeWorker.Error, Integer> sLocSvrErrDialogMap = buildLocSvrErrDialogMap();

    /**
     * Used both to construct each dialog and, later, inside button listeners to call
     * startActivity. The listeners therefore keep this Context for as long as the dialog exists.
     */
    private Context mContext;

    public DialogCreator(Context context)
    {
        mContext = context;
    }

    /**
     * Builds a new dialog on every call and never reuses one. It returns null for an id that
     * fromOrdinal rejects, and also for a valid constant that has no case below.
     */
    public Dialog createDialog(int id)
    {
        Dialog dialog;
        DialogEnum de = DialogEnum.fromOrdinal(id);
        if (de == null)
            dialog = null;
        else
        {
            switch(de)
            {
            // The positive button opens the store listing named in the market URI through
            // ACTION_VIEW. The negative button has an empty listener, so clicking it only
            // dismisses the alert.
            case INSTALL_QRREADER: 
                dialog = new AlertDialog.Builder(mContext).setTitle(R.string.barcode_reader_not_installed_)
                        .setMessage(R.string.barcode_reader_installation_prompt).setPositiveButton("Ok",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("market://details?id=com.google.zxing.client.android"));
                                        mContext.startActivity(intent);
                                    }
                                }).setNegativeButton("No", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {

                            }
                        }).create();
                break;
                
            case NETWORK_PROBLEM: 
                dialog = createSimpleErrorDialog(mContext, mContext.getString(R.string.network_problem));
                break;
                
            case CANNOT_DETERMINE_LOCATION: 
                dialog = createSimpleErrorDialog(mContext, mContext.getString(R.string.could_not_determine_location));
                break;
                
            // The braces give this builder its own scope, so the WIKITUDE_NOT_INSTALLED case can
            // declare a variable with the same name. The positive button opens the system location
            // source settings screen.
            case LOCATION_DISABLED: 
                {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                
                    builder.setMessage(R.string.location_not_enabled);
                    
                    builder.setPositiveButton(mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which)
                        {
                            final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            mContext.startActivity(intent);
                        }
                    });
                    // With a null listener, Cancel just dismisses the dialog.
                    builder.setNegativeButton(android.R.string.cancel, null);
                    dialog = builder.create();
                }
                break;
                
            case INVALID_LOCATION: 
                dialog = createSimpleErrorDialog(mContext, mContext.getString(R.string.invalid_location));
                break;
                
            case CANNOT_GEOCODE_LOCATION: 
                dialog = createSimpleErrorDialog(mContext, mContext.getString(R.string.cannot_geocode_your_location));
                break;
                
            case SEARCH_FAILED: 
                dialog = createSimpleErrorDialog(mContext, mContext.getString(R.string.search_failed));
                break;
                
            case SEARCH_MISSING_BUZ_NAME:
                dialog = createSimpleErrorDialog(mContext, mContext.getString(R.string.search_error_input_business_missing));
                break;
                
            case SPEECH_UNRECOGNIZED:
                dialog = createSimpleErrorDialog(mContext, mContext.getString(R.string.error_speech_unrecognized));
                break;
                
            case SPEECH_INPUT_INVALID:
                dialog = createSimpleErrorDialog(mContext, mContext.getString(R.string.error_invalid_speech_input));
                break;
               
            // The four search dialogs and the location picker are Dialog subclasses that only need
            // the Context.
            case BUSINESS_SEARCH: 
                dialog = new BusinessSearchDialog(mContext);
                break;
                
            case PEOPLE_SEARCH: 
                dialog = new PeopleSearchDialog(mContext);
                break;
                
            case GOVERNMENT_SEARCH: 
                dialog = new GovernmentSearchDialog(mContext);
                break;
                
            case REVERSE_LOOKUP: 
                dialog = new ReverseLookupDialog(mContext);
                break;
                
            case LOCATION_PICKER: 
                dialog = new LocationPickerDialog(mContext);
                break;
            
            // Follows the same pattern as INSTALL_QRREADER: OK opens a store listing through a
            // market URI and Cancel only dismisses. This alert also carries the error title and
            // uses the platform's OK and Cancel labels.
            case WIKITUDE_NOT_INSTALLED: 
                {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                
                    builder.setMessage(R.string.wikitude_not_installed);
                    builder.setTitle(R.string.error);
                    
                    builder.setPositiveButton(mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which)
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=com.wikitude"));
                            mContext.startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, null);
                    dialog = builder.create();
                }
                break;
                
            // SEARCH, SPEECH_CHOICE and WRITE_RECOMMENDATION have no case and arrive here, so they
            // yield null. The recommendation dialog is built instead by
            // createWriteRecommendationDialog, which needs listing data that an integer id cannot
            // carry.
            default: 
                dialog = null;
                break;
            }
        }
        
        return dialog;
     }

    /**
     * Builds a dialog whose title is the recommend_businessname format filled with businessName,
     * with a seven-line, top-aligned text box. Post sends the text through
     * AccountUtils.postRecommendation. progressBar may be null, in which case no progress is
     * shown.
     */
    public static Dialog createWriteRecommendationDialog(final Activity activity, final String listingId,
            final String businessName, final String businessUrl, final ProgressBar progressBar)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setTitle(String.format(activity.getString(R.string.recommend_businessname), businessName));

        final EditText input = new EditText(activity);
        input.setLines(7);
        input.setGravity(Gravity.TOP);
        input.setHint(R.string.write_recommendation_here);
        alert.setView(input);

        alert.setPositiveButton(R.string.post, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // The callback toggles progressBar when one was given. On success it toasts and
                // broadcasts ACTION_RECOMMENDATION_UPDATED so receivers of that action can
                // refresh. On error it toasts and logs the response code.
                final AccountUtils.ProgressCallBack callBack = new AccountUtils.ProgressCallBack()
                {
                    
                    @Override
                    public void onShowProgress()
                    {
                        if (progressBar != null)
                            progressBar.setVisibility(View.VISIBLE);
                    }
                    
                    @Override
                    public void onSuccessful()
                    {
                        Log.v(LOG_TAG, "RECOMMENDATION POSTED SUCCESSFULLY");
                        Toast.makeText(activity, R.string.write_recommendation_post_successful, Toast.LENGTH_SHORT).show();
                        activity.sendBroadcast(new Intent(Recommendation.ACTION_RECOMMENDATION_UPDATED));
                    }
                    
                    @Override
                    public void onError(int responseCode)
                    {
                        Log.v(LOG_TAG, "ERROR POSTING RECOMMENDATION - " + responseCode);
                        Toast.makeText(activity, R.string.write_recommendation_server_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onDismissProgress()
                    {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        
                    }
                };

                // Combines businessName and the typed text through the post_fb_recommendation
                // format, then URL-encodes the result as UTF-8. If encoding throws, recMsg keeps
                // the unencoded text.
                String recMsg = String.format(activity.getString(R.string.post_fb_recommendation), businessName, input.getText().toString());
                try
                {
                    recMsg = URLEncoder.encode(recMsg, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                }

                // Passes the raw typed text and the encoded message as separate arguments. The
                // share link is the sharing_url_prefix string followed directly by businessUrl,
                // with no separator added.
                AccountUtils.postRecommendation
                (
                		activity, 
                		input.getText().toString(),
                		listingId,
                		recMsg, 
                		activity.getString(R.string.sharing_url_prefix) + businessUrl, 
                		callBack
                );
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Cancelled.
            }
        });

        return alert.create();
    }

    /**
     * Builds an alert with an error title, the platform alert icon and a single OK button. The OK
     * button's null listener means clicking it only dismisses. msg is shown exactly as given.
     */
    public static Dialog createSimpleErrorDialog(Context ctx, String msg)
    {
        final AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(ctx);
        errorDialogBuilder.setPositiveButton(android.R.string.ok, null)
                          .setIcon(android.R.drawable.ic_dialog_alert)
                          .setTitle(R.string.error)
                          .setMessage(msg);
        return errorDialogBuilder.create();
    }
    
    /**
     * Maps each LocateMeWorker error to a DialogEnum ordinal. Reverse-geocode failure goes to
     * CANNOT_DETERMINE_LOCATION, whereas forward-geocode failure goes to CANNOT_GEOCODE_LOCATION.
     * Any error type not put here has no entry.
     */
    private static EnumMap<LocateMeWorker.Error, Integer> buildLocSvrErrDialogMap()
    {
        EnumMap<LocateMeWorker.Error, Integer> map = new EnumMap<LocateMeWorker.Error, Integer>(LocateMeWorker.Error.class);
        map.put(LocateMeWorker.Error.ERROR_TYPE_NETWORK_ERROR, new Integer(DialogEnum.NETWORK_PROBLEM.ordinal()));
        map.put(LocateMeWorker.Error.ERROR_TYPE_INVALID_LOCATION, new Integer(DialogEnum.INVALID_LOCATION.ordinal()));
        map.put(LocateMeWorker.Error.ERROR_TYPE_PROVIDERS_DISABLED, new Integer(DialogEnum.LOCATION_DISABLED.ordinal()));
        map.put(LocateMeWorker.Error.ERROR_TYPE_CANNOT_REVERSE_GEOCODE, new Integer(DialogEnum.CANNOT_DETERMINE_LOCATION.ordinal()));
        map.put(LocateMeWorker.Error.ERROR_TYPE_CANNOT_GEOCODE, new Integer(DialogEnum.CANNOT_GEOCODE_LOCATION.ordinal()));
        
        return map;
    }
    
    /**
     * Builds a spinner with no fixed maximum and the message from resource res. Because it is not
     * cancelable, the back key cannot close it, so the caller must dismiss it when the work ends.
     */
    public static Dialog createSimpleProgressDialog(Context ctx, int res)
    {
        ProgressDialog pd = new ProgressDialog(ctx);
        pd.setMessage(ctx.getString(res));
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        return pd;
    }
}
