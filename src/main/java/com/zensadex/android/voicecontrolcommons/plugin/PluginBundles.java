package com.zensadex.android.voicecontrolcommons.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

/**
 * A class for generating plugin bundles and checking that
 * the contents are valid.
 */
public final class PluginBundles
{
    /**
     * key for bundle data
     */
	public static final String BUNDLE_EXTRA_INT_VERSION_CODE = "com.zensadex.android.voicecontrolcommons.extra.INT_VERSION_CODE";
	
	
	/**
	 * Key for the plugin code int. createPluginBundle always stores 1 under it.
	 */
	public static final String BUNDLE_EXTRA_INT_PLUGIN_CODE = "com.zensadex.android.voicecontrolcommons.extra.INT_PLUGIN_CODE";

    /**
     * Prevent construction of this class
     */
    private PluginBundles() {
        // Throws even when reached through reflection, so the class only ever serves its static
        // helpers.
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /**
     * Verifies that a bundle is not null and contains the plugin code and
     * the version code as int extras.
     *
     * @param bundle
     *            The bundle to check
     *
     * @return true if the bundle is valid, false if not.
     */
    public static boolean isValidPluginBundle(Bundle bundle)
    {
        // A null bundle is never valid.
        if (bundle != null)
        {
            String message = null;
            // Checks run in order and only the first failure is logged. Any failure falls through
            // to return false.
            if (!bundle.containsKey(BUNDLE_EXTRA_INT_PLUGIN_CODE)) {
                message = "bundle must contain extra %s";
                Log.e(PluginBundles.class.getSimpleName(), String.format(message, BUNDLE_EXTRA_INT_PLUGIN_CODE));
            } else if (!bundle.containsKey(BUNDLE_EXTRA_INT_VERSION_CODE)) {
                message = "bundle must contain extra %s";
                Log.e(PluginBundles.class.getSimpleName(), String.format(message, BUNDLE_EXTRA_INT_VERSION_CODE));
            } else if (bundle.keySet().size() < 2) {
                message = "bundle must contain at least 2 keys, but currently contains %d keys: %s";
                Log.e(PluginBundles.class.getSimpleName(), String.format(message, bundle.keySet().size(), bundle.keySet()));
            // reading with two different defaults reveals a value that is not an int
            } else if (!(bundle.getInt(BUNDLE_EXTRA_INT_PLUGIN_CODE, 0) == bundle.getInt(BUNDLE_EXTRA_INT_PLUGIN_CODE, 1))) {
                message = "bundle extra %s appears to be the wrong type.  It must be an int";
                Log.e(PluginBundles.class.getSimpleName(), String.format(message, BUNDLE_EXTRA_INT_PLUGIN_CODE));
            } else if (!(bundle.getInt(BUNDLE_EXTRA_INT_VERSION_CODE, 0) == bundle.getInt(BUNDLE_EXTRA_INT_VERSION_CODE, 1))) {
                message = "bundle extra %s appears to be the wrong type.  It must be an int";
                Log.e(PluginBundles.class.getSimpleName(), String.format(message, BUNDLE_EXTRA_INT_VERSION_CODE));
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * @param context the application context
     * @return a bundle holding the version code of this package and the plugin code.
     */
    public static Bundle createPluginBundle(Context context) {
        // Holds exactly the two int extras that isValidPluginBundle requires.
        Bundle result = new Bundle();

        // The fallback of 1 is kept if the package lookup fails for any reason.
        int versionCode = 1;
        try {
            // Flags 0 is enough, since only versionCode is read.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            // keep the default version code
        }
        result.putInt(PluginBundles.BUNDLE_EXTRA_INT_VERSION_CODE, versionCode);
        result.putInt(BUNDLE_EXTRA_INT_PLUGIN_CODE, 1);
        return result;
    }


}
