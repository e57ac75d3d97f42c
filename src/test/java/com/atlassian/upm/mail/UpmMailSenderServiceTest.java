/*
 * Sends UPM mail through UpmMailSenderService, whose SMTP host and port are read from system
 * properties. Without those properties, canSendEmail is expected to be false. With a GreenMail
 * SMTP server started on the test port and named through them, a request-fulfilled email is
 * expected to arrive for the known user, with the rendered subject and the plugin's name and key.
 * The @After method clears both properties, so no test inherits another's server.
 */
package com.atlassian.upm.mail;

import com.atlassian.sal.usercompatibility.UserKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;

import standin.StandInUsers;
import standin.VelocityTemplateRenderer;

import static com.atlassian.upm.Pairs.pair;
import static com.atlassian.upm.mail.EmailType.ADDON_REQUEST_FULFILLED;
import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;

public class UpmMailSenderServiceTest
{
    /**
     * The same StandInUsers instance is handed to the service, so users a test adds later are the
     * ones the service can look up.
     */
    private final StandInUsers users = new StandInUsers();
    private final UpmMailSenderService mail = new UpmMailSenderService(users, new VelocityTemplateRenderer());

    @After
    public void clearServer()
    {
        System.clearProperty(UpmMailSenderService.SMTP_HOST);
        System.clearProperty(UpmMailSenderService.SMTP_PORT);
    }

    @Test
    public void noMailCanBeSentWithoutServer()
    {
        assertFalse(mail.canSendEmail());
    }

    @Test
    public void requestFulfilledMailReachesTheRequesterThroughTheServer() throws Exception
    {
        GreenMail server = new GreenMail(ServerSetupTest.SMTP);
        server.start();
        try
        {
            System.setProperty(UpmMailSenderService.SMTP_HOST, "localhost");
            System.setProperty(UpmMailSenderService.SMTP_PORT, Integer.toString(server.getSmtp().getPort()));
            // Only alice is added; the recipient set also holds the unknown key "gone", and the
            // assertions check only the first recipient of the first received message.
            users.addUser("alice", "alice@example.com", false, false);

            mail.sendUpmEmail(ADDON_REQUEST_FULFILLED, pair("com.example.addon", "Example"),
                ImmutableSet.of(new UserKey("alice"), new UserKey("gone")), ImmutableList.of("Example"),
                ImmutableMap.<String, Object>of("requester", "alice"));

            // Indexing [0] needs at least one received message; with none the array is empty and
            // this throws ArrayIndexOutOfBoundsException rather than failing an assertion.
            MimeMessage message = server.getReceivedMessages()[0];
            assertEquals("alice@example.com", message.getAllRecipients()[0].toString());
            assertEquals("The add-on Example that you requested is installed", message.getSubject());
            assertThat(message.getContent().toString(), containsString("Example (com.example.addon)"));
        }
        finally
        {
            server.stop();
        }
    }
}
