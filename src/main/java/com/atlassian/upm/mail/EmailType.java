package com.atlassian.upm.mail;

/**
 * The mails the plug-in sends: a subject pattern (java.text.MessageFormat) and a body template.
 */
public enum EmailType
{
    /**
     * {0} is filled from the sender's subject parameters. The template path is handed to the
     * template renderer.
     */
    ADDON_REQUEST_FULFILLED("The add-on {0} that you requested is installed", "templates/email/addon-request-fulfilled.vm");

    private final String subject;
    private final String template;

    EmailType(String subject, String template)
    {
        this.subject = subject;
        this.template = template;
    }

    public String getSubject()
    {
        return subject;
    }

    public String getTemplate()
    {
        return template;
    }
}
