/*
 * Name is the text placed in the phrase. Label and the optional texts are shown in the token
 * picker.
 */
package com.zensadex.android.voicecontrolcommons.activity.view;

public final class Token {
    String name;
    CharSequence label;
    CharSequence secondaryText;
    public CharSequence tertiaryText;

    public Token(String name, CharSequence label) {
        this.name = name;
        this.label = label;
        this.secondaryText = null;
        this.tertiaryText = null;
    }
}
