package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import a.b.ah;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special.MultipleResultAction;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.ContactInfo;
import com.zensadex.android.voicecontrolcommons.util.MailAuthType;
import com.zensadex.android.voicecontrolcommons.util.MailSettings;
import com.zensadex.android.voicecontrolcommons.util.OAuthCredentials;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SendMailAction extends BaseActionHandler {

    private final Context context;

    public SendMailAction(Context context) {
        this.context = context;
    }

    @Override
    public final ActionResult handle(
            Action action,
            Map<String, VariableSpec> args,
            ActionCallback callback,
            Action parent) {

        if (!args.containsKey("CONTACT")) {
            return findParameter(action, "CONTACT");
        } else if (!args.containsKey("SUBJECT")) {
            return findParameter(action, "SUBJECT");
        } else if (!args.containsKey("MESSAGE")) {
            return findParameter(action, "MESSAGE");
        } else {

            VariableSpec contactsSpec = args.get("CONTACT");
            @SuppressWarnings("unchecked")
            List<ContactInfo> contacts = (List<ContactInfo>) contactsSpec.defaultValue;
            String subject = (String) args.get("SUBJECT").defaultValue;
            String text = (String) args.get("MESSAGE").defaultValue;

            if (contacts.size() == 1) {

                return confirmMail(contacts.get(0), subject, text);
            } else {

                List<ActionResult> nextResults = new ArrayList<>(contacts.size());

                for (ContactInfo c : contacts) {
                    ActionResult result = new ActionResult(ResultStatus.OK, ResultFollowUp.BACK);
                    result.postAction = new SendMailSupplier(this, c, subject, text);
                    nextResults.add(result);
                }

                ActionResult result = new ActionResult(ResultStatus.MULTIPLE, ResultFollowUp.THIS);
                result.message =
                        MultipleResultAction.buildResultsMessage(
                                context, contactsSpec.description, contactsSpec.values);
                result.hint = contactsSpec.description;
                result.followUps = contactsSpec.values;
                result.nextResults = nextResults;
                return result;
            }
        }
    }

    public final ActionResult confirmMail(
            ContactInfo target, String subject, String message) {

        ActionResult actionResult =
                new ActionResult(
                        ResultStatus.OK,
                        ResultFollowUp.NONE,
                        context.getString(R.string.action_send_mail_message, target.name));

        actionResult.postAction = new SendMailReplySupplier(this, target, subject, message);
        return actionResult;
    }

    public final ActionResult sendMail(
            ContactInfo target, String subject, String message) {

        if (!MailSettings.isConfigured(context)) {
            return internetRequiredResult(context);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String confFromEmail = prefs.getString("EmailAction.authType", null);
        SharedPreferences authPrefs = context.getSharedPreferences("emailPrefs", 0);

        String authTypeStr = authPrefs.getString("AUTH_TYPE", null);

        if (confFromEmail == null || authTypeStr == null) {
            return new ActionResult(
                    ResultStatus.ERROR,
                    ResultFollowUp.NONE,
                    context.getString(R.string.action_send_mail_error_missing_auth_type));
        }

        try {
            if ("gmail_xoauth".equals(confFromEmail)) {

                MailAuthType authType = MailAuthType.valueOf(authTypeStr);
                String oauthUsername = authPrefs.getString("USERNAME", null);
                String oauthAccessToken = null;
                com.e.b.a.h transport = null;

                try {

                    String authHeader;
                    if (MailAuthType.OAUTH2 == authType) {

                        // OAuth2 -> fetch an access token for the account
                        String scopes = "oauth2:https://mail.google.com/";
                        oauthAccessToken = com.google.android.gms.a.b_2.a(context, oauthUsername, scopes);

                        String initialServerRequest = "user=" + oauthUsername + '\u0001' + "auth=Bearer "
                                + oauthAccessToken + '\u0001' + '\u0001';
                        byte[] base64 = com.e.b.b.c_2.a(initialServerRequest.getBytes("US-ASCII"));
                        authHeader = "AUTH XOAUTH2 " + new String(base64, "US-ASCII");
                    } else {

                        // OAuth1 -> reuse the stored token
                        String keyToken = authPrefs.getString("TOKEN_KEY", null);
                        String secretToken = authPrefs.getString("TOKEN_SECRET", null);
                        String permissions = "https://mail.google.com/ https://www.google.com/m8/feeds/";


                        OAuthCredentials client =
                                new OAuthCredentials(
                                        "anonymous",
                                        "anonymous",
                                        permissions,
                                        "voicecontrol://" + context.getString(R.string.app_package) + '/',
                                        context.getString(R.string.app_name));

                        client.tokenStore.setToken(keyToken, secretToken);

                        authHeader = "AUTH XOAUTH " + client.xoauthToken(oauthUsername);
                    }

                    Properties props = new Properties();

                    props.put("mail.smtp.ehlo", "true");
                    props.put("mail.smtp.auth", "false");
                    props.put("mail.smtp.starttls.enable", "true");
                    props.put("mail.smtp.starttls.required", "true");
                    props.put("mail.smtp.sasl.enable", "false");

                    a.b.y session = a.b.y.a(props);

                    transport = new com.e.b.a.h(session);

                    transport.b("smtp.googlemail.com", 587, oauthUsername, null);

                    // check response for success: 235

                    try {
                        transport.a(authHeader, 235);
                    } catch (a.b.p e1) {
                        if (535 == transport.a()) {
                            Log.e("Send mail action", "SMTP auth error sending mail", e1);
                            throw new a.b.b_2(e1.getMessage());
                        }

                        throw e1;
                    }


                    composeAndSend(session, transport, oauthUsername, target.mail, subject, message);

                    if (MailAuthType.OAUTH2 == authType) {
                        com.google.android.gms.a.b_2.a(context, oauthAccessToken);
                    }
                    return new ActionResult(
                            ResultStatus.OK,
                            ResultFollowUp.NONE,
                            context.getString(R.string.action_send_mail_send_success));

                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                } catch (com.google.android.gms.a.a_2 e) {
                    Log.e("Send mail action", "Google auth error sending mail", e);
                    throw new a.b.b_2(e.getMessage());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } finally {

                    if (transport != null) {
                        try {
                            transport.b();
                        } catch (Exception closeE) {
                        }
                    }
                }
            }

            // plain, ssl or tls
            String smtpHost = prefs.getString("EmailAction.smtpHost", null);
            int smtpPort = Integer.parseInt(prefs.getString("EmailAction.smtpPort", "-1"));
            String smtpMail = prefs.getString("EmailAction.smtpMail", null);

            boolean useTls = "smtp_tls".equals(confFromEmail);
            boolean useSsl = "smtp_ssl".equals(confFromEmail);

            if ((smtpHost == null) || ("".equals(smtpHost.trim())) || (smtpPort == -1)) {
                return new ActionResult(
                        ResultStatus.ERROR,
                        ResultFollowUp.NONE,
                        context.getString(R.string.action_send_mail_missing_smtp_settings));
            }

            String userMail = target.mail;
            String userName = authPrefs.getString("USERNAME", null);
            String password = authPrefs.getString("PASSWORD", null);
            ah transport = null;

            try {
                Properties props = new Properties();

                props.put("mail.smtp.debug", true);

                if (userName != null) {
                    props.put("mail.smtp.auth", "true");
                }
                if (useTls) {
                    props.put("mail.smtp.starttls.enable", "true");
                } else if (useSsl) {
                    props.put("mail.smtp.socketFactory.port", smtpPort);
                    props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                }

                a.b.y session = a.b.y.a(props);

                if (useSsl) {
                    transport = new com.e.b.a.f(session);
                } else {
                    transport = new com.e.b.a.h(session);
                }

                if (userName != null) {
                    transport.b(smtpHost, smtpPort, userName, password);
                } else {
                    transport.b(smtpHost, smtpPort, null, null);
                }

                composeAndSend(session, transport, smtpMail, userMail, subject, message);

            } finally {

                if (transport != null) {
                    try {
                        transport.b();
                    } catch (Exception closeE) {
                    }
                }
            }
        } catch (a.b.p e) {
            Log.e("Send mail action", "error sending mail", e);
            if (e instanceof a.b.b_2) {
                if ("gmail_xoauth".equals(confFromEmail)) {
                    return new ActionResult(
                            ResultStatus.ERROR,
                            ResultFollowUp.NONE,
                            context.getString(R.string.action_send_mail_error_oauth));
                }
                return new ActionResult(
                        ResultStatus.ERROR,
                        ResultFollowUp.NONE,
                        context.getString(R.string.action_send_mail_error_smtp));
            }
            return new ActionResult(
                    ResultStatus.ERROR,
                    ResultFollowUp.NONE,
                    context.getString(R.string.action_send_mail_error_email));
        }

        return new ActionResult(
                ResultStatus.OK,
                ResultFollowUp.NONE,
                context.getString(R.string.action_send_mail_send_success));
    }

    private static void composeAndSend(
            a.b.y session,
            ah transport,
            String fromMail,
            String toMail,
            String subject,
            String message)
            throws a.b.p {
        a.b.b.n msg = new a.b.b.n(session);

        if (subject == null) {
            msg.c("Subject");
        } else {
            try {
                msg.a("Subject", a.b.b.s.a(9, a.b.b.s.a(subject)));
            } catch (UnsupportedEncodingException e) {
                throw new a.b.p("Encoding error", e);
            }
        }
        msg.a((Object) message, "text/plain");

        if ((fromMail != null) && (fromMail.trim().length() > 0)) {
            msg.a("From", new a.b.b.g(fromMail).toString());
        }

        msg.a(a.b.n.a, new a.b.a_2[] {new a.b.b.g(toMail)});

        // resolve the recipients of the given type from the message headers
        a.b.a_2[] allRecipients;
        a.b.n type = a.b.n.a;

        if (type == a.b.b.o.e) {
            String s = msg.b("Newsgroups", ",");
            allRecipients = s == null ? null : a.b.b.u.a(s);
        } else {
            allRecipients = msg.d(a.b.b.n.a(type));
        }

        transport.a(msg, allRecipients);
    }
}
