package com.mivinia.candy.frozen;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the phone's GPU: libGDX asks EGL whether OpenGL ES 2 is there, which Robolectric
 * cannot answer.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {

    /**
     * Always reports OpenGL ES 2 as present, so AndroidGraphics goes on to build its
     * GLSurfaceView.
     */
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
