package com.atlassian.upm.mail;

import com.atlassian.sal.usercompatibility.UserKey;
import com.atlassian.sal.usercompatibility.UserManager;
import com.atlassian.sal.usercompatibility.UserProfile;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.Pairs.Pair;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Sends the plug-in's mails to users through the SMTP server that the system property
 * {@value #SMTP_HOST} names (port {@value #SMTP_PORT}, default 25; sender {@value #FROM}). With no
 * server named, no mail can be sent.
 */
public class UpmMailSenderService
{
    public static final String SMTP_HOST = "upm.mail.smtp.host";
    public static final String SMTP_PORT = "upm.mail.smtp.port";
    public static final String FROM = "upm.mail.from";

    private static final Logger log = LoggerFactory.getLogger(UpmMailSenderService.class);

    private final UserManager userManager;
    private final TemplateRenderer renderer;

    public UpmMailSenderService(UserManager userManager, TemplateRenderer renderer)
    {
        this.userManager = checkNotNull(userManager, "userManager");
        this.renderer = checkNotNull(renderer, "renderer");
    }

    public boolean canSendEmail()
    {
        // Only the host property counts. Port and sender have defaults.
        return System.getProperty(SMTP_HOST) != null;
    }

    /**
     * Sends one mail to the recipients that have an address; a failure is logged.
     *
     * @param plugin the key and name of the plugin that the mail is about
     * @param subjectParams the values of the subject pattern's placeholders
     * @param context more values for the body template
     */
    public void sendUpmEmail(EmailType type, Pair<String, String> plugin, Set<UserKey> recipients,
                             Iterable<?> subjectParams, Map<String, Object> context)
    {
        try
        {
            Properties properties = new Properties();
            properties.setProperty("mail.smtp.host", System.getProperty(SMTP_HOST));
            // Port and sender fall back to 25 and upm@localhost when their properties are unset.
            properties.setProperty("mail.smtp.port", System.getProperty(SMTP_PORT, "25"));
            // A new session for each mail, so changed properties apply from the next send.
            MimeMessage message = new MimeMessage(Session.getInstance(properties));
            message.setFrom(new InternetAddress(System.getProperty(FROM, "upm@localhost")));
            for (UserKey recipient : recipients)
            {
                UserProfile user = userManager.getUserProfile(recipient);
                // Users that are unknown or have no address are skipped without notice.
                if (user != null && user.getEmail() != null)
                {
                    // A malformed address throws AddressException, a MessagingException, which
                    // drops the whole mail and is logged.
                    message.addRecipient(Message.RecipientType.TO, new InternetAddress(user.getEmail()));
                }
            }
            // getAllRecipients is null when no recipient was added. Nothing is sent or logged
            // then.
            if (message.getAllRecipients() == null)
            {
                return;
            }
            // MessageFormat treats single quotes as escapes. Extra parameters are ignored, and a
            // missing one leaves its {n} in the subject.
            message.setSubject(MessageFormat.format(type.getSubject(), Iterables.toArray(subjectParams, Object.class)));
            // Copied so the caller's map stays untouched. pluginKey and pluginName override
            // context entries with the same names.
            Map<String, Object> values = new HashMap<String, Object>(context);
            values.put("pluginKey", plugin.first());
            values.put("pluginName", plugin.second());
            StringWriter body = new StringWriter();
            renderer.render(type.getTemplate(), values, body);
            message.setText(body.toString(), "UTF-8");
            Transport.send(message);
        }
        catch (MessagingException | IOException e)
        {
            // Failures are logged, never thrown to the caller.
            log.warn("Could not send the " + type + " mail about " + plugin.first(), e);
        }
    }
}
