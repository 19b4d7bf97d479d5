package com.zensadex.android.voicecontrolcommons.util;

import android.net.Uri;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0 credentials for Gmail's SMTP: signs the XOAUTH SASL request (HMAC-SHA1) with the
 * consumer and the stored access token.
 */
public final class OAuthCredentials {

	/**
	 * The access token and its secret.
	 */
	public static final class TokenStore {
		String token;
		String secret;

		public void setToken(String token, String secret) {
			this.token = token;
			this.secret = secret;
		}
	}

	public final TokenStore tokenStore = new TokenStore();

	private final String consumerKey;
	private final String consumerSecret;

	/**
	 * The scope, callback and app name served the request for the token, which is stored already.
	 */
	public OAuthCredentials(String consumerKey, String consumerSecret, String scope, String callbackUrl, String appName) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}

	/**
	 * The base64 XOAUTH initial client response for the user's SMTP login.
	 */
	public String xoauthToken(String user) {
		String url = "https://mail.google.com/mail/b/" + user + "/smtp/";
		Map<String, String> params = new TreeMap<String, String>();
		params.put("oauth_consumer_key", consumerKey);
		params.put("oauth_nonce", Long.toHexString(new SecureRandom().nextLong()));
		params.put("oauth_signature_method", "HMAC-SHA1");
		params.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
		params.put("oauth_token", tokenStore.token);
		params.put("oauth_version", "1.0");
		StringBuilder base = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			base.append(base.length() == 0 ? "" : "&").append(encode(param.getKey())).append('=').append(encode(param.getValue()));
		}
		params.put("oauth_signature", sign("GET&" + encode(url) + '&' + encode(base.toString())));
		StringBuilder request = new StringBuilder("GET ").append(url).append(' ');
		String separator = "";
		for (Map.Entry<String, String> param : params.entrySet()) {
			request.append(separator).append(param.getKey()).append("=\"").append(encode(param.getValue())).append('"');
			separator = ",";
		}
		return Base64.encodeToString(request.toString().getBytes(), Base64.NO_WRAP);
	}

	private String sign(String baseString) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			String key = encode(consumerSecret) + '&' + encode(tokenStore.secret == null ? "" : tokenStore.secret);
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			return Base64.encodeToString(mac.doFinal(baseString.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(String value) {
		// RFC 3986 unreserved characters stay, as OAuth requires
		return Uri.encode(value, "-._~");
	}
}
