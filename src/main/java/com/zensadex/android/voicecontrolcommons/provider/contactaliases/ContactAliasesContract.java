/*
 * Declares an empty final class with no fields or methods.
 */
package com.zensadex.android.voicecontrolcommons.provider.contactaliases;

public final class ContactAliasesContract {
}
