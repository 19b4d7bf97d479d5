/*
 * Holder carried across configuration changes for AppAliasDetailActivity_, wrapping the parent's
 * retained object.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.appaliases;

import android.content.Intent;

final class RetainedState {

    public Object  superState;
    public Intent  appIntent;
    public boolean waitingForResult;
    public boolean changed;
}
