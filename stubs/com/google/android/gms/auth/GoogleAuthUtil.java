package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google Play services' auth token helper (GoogleAuthUtil, not served by any
 * registry). Google sign-in is not rebuilt: the token of a Google account comes from the phone's
 * AccountManager, which holds the accounts and their tokens.
 */
public final class GoogleAuthUtil {

	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	private GoogleAuthUtil() {
	}

	/** Returns an access token of the given scope for the named Google account on the phone. */
	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		try {
			String token = AccountManager.get(context).blockingGetAuthToken(
					new Account(accountName, GOOGLE_ACCOUNT_TYPE), scope, true);
			if (token == null) {
				throw new GoogleAuthException("No token for " + accountName + " and " + scope);
			}
			return token;
		} catch (OperationCanceledException e) {
			throw new GoogleAuthException(e.getMessage());
		} catch (AuthenticatorException e) {
			throw new GoogleAuthException(e.getMessage());
		}
	}

	/** Drops a used token, so the next request gets a fresh one. */
	public static void invalidateToken(Context context, String token) {
		AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
	}
}
