// Stand-in for the maker's marketplace client library, written for this project from its callers: not the maker's library.
package com.atlassian.marketplace.client;

/**
 * A failure to get an answer from the marketplace.
 */
public class MpacException extends RuntimeException
{
    public MpacException(String message)
    {
        super(message);
    }

    /**
     * The marketplace server answered with an error status.
     */
    public static class ServerError extends MpacException
    {
        private final int status;

        public ServerError(int status)
        {
            super("Marketplace server error " + status);
            this.status = status;
        }

        public int getStatus()
        {
            return status;
        }
    }
}
