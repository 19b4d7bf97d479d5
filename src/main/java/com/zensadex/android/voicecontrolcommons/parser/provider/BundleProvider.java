/*
 * Supplies an Android Bundle on request through a single getter.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider;

import android.os.Bundle;

public interface BundleProvider {
    Bundle getBundle();
}
