package com.zensadex.android.voicecontrolcommons.provider.textsubstitutions;

/**
 * Declares a final class with no fields or methods.
 */
public final class TextSubstitutionsUtils {

}
