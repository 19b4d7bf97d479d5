/*
 * A mutable holder that pairs an app's label and package name with a provider and a resolved flag,
 * all starting unset.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.alias;

import com.zensadex.android.voicecontrolcommons.parser.provider.ResultProvider;

public final class AppEntry{
    public String label = null;
    public String packageName = null;
    public ResultProvider provider = null;
    public boolean resolved = false;
}
