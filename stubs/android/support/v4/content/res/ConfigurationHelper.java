/* Stand-in for the support library's ConfigurationHelper (not served): called members only. */
package android.support.v4.content.res;

import android.content.res.Resources;

public final class ConfigurationHelper {
    private ConfigurationHelper() {
    }

    public static int getScreenWidthDp(Resources resources) {
        return resources.getConfiguration().screenWidthDp;
    }

    public static int getScreenHeightDp(Resources resources) {
        return resources.getConfiguration().screenHeightDp;
    }

    public static int getSmallestScreenWidthDp(Resources resources) {
        return resources.getConfiguration().smallestScreenWidthDp;
    }
}
