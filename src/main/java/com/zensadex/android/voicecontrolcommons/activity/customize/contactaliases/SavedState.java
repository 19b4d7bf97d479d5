package com.zensadex.android.voicecontrolcommons.activity.customize.contactaliases;

import android.net.Uri;

/**
 * Plain holder for retained state; its fields start as false or null and are set directly.
 */
final class SavedState {
    public boolean selected;
    public boolean changed;
    public Uri uri;
    public Object payload;
    
    private SavedState() {}

    // Lets other classes create an instance despite the private constructor.
    SavedState(byte ignored) {
        this();
    }
}
