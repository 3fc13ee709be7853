/*
 * Answers package questions through the PackageManager: contains and getFirstInstallTime both rest
 * on getPackageInfo, which turns a null name or a NameNotFoundException into null, so a missing
 * package reads as absent rather than as an exception. The two callback methods call their
 * callback directly on the caller's thread before returning.
 */
package com.dralatec.traceback.events;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers which apps are installed on the device, and since when.
 */
public final class InstalledPackages {

    public interface AppListCallback {
        void onAppsLoaded(List<ApplicationInfo> apps);
    }

    public interface PackageFilterCallback {
        void onPackagesFiltered(List<String> packages);
    }

    private final Context context;

    public InstalledPackages(Context context) {
        this.context = context;
    }

    public final boolean contains(String packageName) {
        return getPackageInfo(packageName) != null;
    }

    // The first install time of the package, or 0 when it is not installed
    public final long getFirstInstallTime(String packageName) {
        PackageInfo info = getPackageInfo(packageName);
        return info != null ? info.firstInstallTime : 0;
    }

    // Hands on those of the packages that are installed
    public final void filterInstalledPackages(List<String> packageNames, PackageFilterCallback callback) {
        // Input order is kept, an installed name listed twice is passed on twice, and a null name
        // is dropped because contains returns false for it.
        List<String> installed = new ArrayList<String>();
        for (String packageName : packageNames) {
            if (contains(packageName)) {
                installed.add(packageName);
            }
        }
        callback.onPackagesFiltered(installed);
    }

    public final void listInstalledApps(AppListCallback callback) {
        // Flag 0 asks for no extra metadata; the list goes to the callback as the PackageManager
        // returns it.
        callback.onAppsLoaded(context.getPackageManager().getInstalledApplications(0));
    }

    private PackageInfo getPackageInfo(String packageName) {
        // A null name counts as not installed without asking the PackageManager.
        if (packageName == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
