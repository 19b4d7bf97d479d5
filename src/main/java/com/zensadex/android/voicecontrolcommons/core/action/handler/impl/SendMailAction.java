package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import com.sun.mail.smtp.SMTPSSLTransport;
import com.sun.mail.smtp.SMTPTransport;
import com.sun.mail.util.BASE64EncoderStream;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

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

        if (!MailSettings.isNetworkConnected(context)) {
            return internetRequiredResult(context);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String confFromEmail = prefs.getString("EmailAction.authType", null);
        SharedPreferences authPrefs = context.getSharedPreferences("emailPrefs", Context.MODE_PRIVATE);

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
                SMTPTransport transport = null;

                try {

                    String authHeader;
                    if (MailAuthType.OAUTH2 == authType) {

                        // OAuth2 -> fetch an access token for the account
                        String scopes = "oauth2:https://mail.google.com/";
                        oauthAccessToken = com.google.android.gms.auth.GoogleAuthUtil.getToken(context, oauthUsername, scopes);

                        String initialServerRequest = "user=" + oauthUsername + '\u0001' + "auth=Bearer "
                                + oauthAccessToken + '\u0001' + '\u0001';
                        byte[] base64 = BASE64EncoderStream.encode(initialServerRequest.getBytes("US-ASCII"));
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

                    Session session = Session.getInstance(props);

                    transport = new SMTPTransport(session, null);

                    transport.connect("smtp.googlemail.com", 587, oauthUsername, null);

                    // check response for success: 235

                    try {
                        transport.issueCommand(authHeader, 235);
                    } catch (MessagingException e1) {
                        if (535 == transport.getLastReturnCode()) {
                            Log.e("Send mail action", "SMTP auth error sending mail", e1);
                            throw new AuthenticationFailedException(e1.getMessage());
                        }

                        throw e1;
                    }


                    composeAndSend(session, transport, oauthUsername, target.mail, subject, message);

                    if (MailAuthType.OAUTH2 == authType) {
                        com.google.android.gms.auth.GoogleAuthUtil.invalidateToken(context, oauthAccessToken);
                    }
                    return new ActionResult(
                            ResultStatus.OK,
                            ResultFollowUp.NONE,
                            context.getString(R.string.action_send_mail_send_success));

                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                } catch (com.google.android.gms.auth.GoogleAuthException e) {
                    Log.e("Send mail action", "Google auth error sending mail", e);
                    throw new AuthenticationFailedException(e.getMessage());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } finally {

                    if (transport != null) {
                        try {
                            transport.close();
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
            Transport transport = null;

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

                Session session = Session.getInstance(props);

                if (useSsl) {
                    transport = new SMTPSSLTransport(session, null);
                } else {
                    transport = new SMTPTransport(session, null);
                }

                if (userName != null) {
                    transport.connect(smtpHost, smtpPort, userName, password);
                } else {
                    transport.connect(smtpHost, smtpPort, null, null);
                }

                composeAndSend(session, transport, smtpMail, userMail, subject, message);

            } finally {

                if (transport != null) {
                    try {
                        transport.close();
                    } catch (Exception closeE) {
                    }
                }
            }
        } catch (MessagingException e) {
            Log.e("Send mail action", "error sending mail", e);
            if (e instanceof AuthenticationFailedException) {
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
            Session session,
            Transport transport,
            String fromMail,
            String toMail,
            String subject,
            String message)
            throws MessagingException {
        MimeMessage msg = new MimeMessage(session);

        msg.setSubject(subject);
        msg.setContent((Object) message, "text/plain");

        if ((fromMail != null) && (fromMail.trim().length() > 0)) {
            msg.setFrom(new InternetAddress(fromMail));
        }

        msg.setRecipient(Message.RecipientType.TO, new InternetAddress(toMail));

        Address[] allRecipients = msg.getRecipients(Message.RecipientType.TO);

        transport.sendMessage(msg, allRecipients);
    }
}
