/*
 * Stand-in for appcompat's styleable table (not served): the ActionBar styleable and its height
 * index, from the project's own res/values.
 */
package android.support.v7.a;

import com.mivinia.candy.frozen.R;

public final class a {
    public static final int[] a = R.styleable.ActionBar;
    public static final int l = R.styleable.ActionBar_height;

    private a() {
    }
}
