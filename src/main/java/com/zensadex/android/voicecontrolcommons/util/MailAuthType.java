/*
 * Lists three mail authentication kinds: SMTP, OAUTH and OAUTH2.
 */
package com.zensadex.android.voicecontrolcommons.util;

public enum MailAuthType {
	SMTP,
	OAUTH,
	OAUTH2
}
