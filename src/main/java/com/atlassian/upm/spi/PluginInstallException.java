/*
 * Unchecked exception that carries only a message, with no cause.
 */
package com.atlassian.upm.spi;

public class PluginInstallException extends RuntimeException
{
    public PluginInstallException(String message)
    {
        super(message);
    }
}
