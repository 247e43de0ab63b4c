/*
 * Builds a display version string from the app name, the package's version name and a build number
 * read from the build.number asset. A missing or non-numeric asset gives -1, and a package lookup
 * failure gives the unknown_version string.
 */
package com.ralbelor.base;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ralbelor.R;
import com.ralbelor.base.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

public class AppHelper {

    public static int getBuildNumber(Context context){

        int output = -1;
        try {
            InputStream bnIS = context.getResources().getAssets().open("build.number");
            // The trim lets file content such as "42\n" parse to 42 instead of throwing
            // NumberFormatException.
            output = Integer.parseInt(StringUtils.is2s(bnIS).trim());
        } catch (IOException | NumberFormatException e) {
            // unreadable or missing build number: report -1
            output = -1;
        }
        return output;
    }

    public static CharSequence getVersionInfo(Context context){
        // The version_info format receives the app name, the version name and the build number, in
        // that order.
        return  context.getString(R.string.version_info,context.getString(R.string.app_name),
            getVersionName(context),
            getBuildNumber(context));
    }

    private static String getVersionName(Context context){
        String name;
        try {
            name =
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            name = context.getString(R.string.unknown_version);
        }
        return name;
    }
}
