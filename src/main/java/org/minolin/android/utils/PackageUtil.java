/*
 * Checks whether packages are installed by querying the application's PackageManager.
 * isGoogleMapsInstalled asks for one fixed package's info and treats NameNotFoundException as
 * absent. isPackageExisted scans the full list of installed applications for an exact package name
 * match and stops at the first hit.
 */
package org.minolin.android.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

import org.minolin.android.Constants;
import org.minolin.android.WikiApp;

public class PackageUtil {

    public static boolean isGoogleMapsInstalled() {
        boolean isInstalled;
        try {
            WikiApp.getInstance().getPackageManager()
                    .getApplicationInfo(Constants.Packages.GOOGLE_PACKAGE_NAME, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    public static boolean isPackageExisted(String targetPackage) {
        boolean isFoundPackage = false;

        PackageManager pm = WikiApp.getInstance().getPackageManager();
        // Passing zero requests no extra metadata; the loop's cost grows with the number of
        // installed applications.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                isFoundPackage = true;
                break;
            }
        }

        return isFoundPackage;
    }
}
