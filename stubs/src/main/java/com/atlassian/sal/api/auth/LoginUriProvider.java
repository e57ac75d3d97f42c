// Stand-in for the host's SAL login API, written for this project from its callers: not the host's library.
package com.atlassian.sal.api.auth;

import java.net.URI;

public interface LoginUriProvider
{
    /**
     * The host's login page, which sends the user back to returnUri once signed in.
     */
    URI getLoginUri(URI returnUri);
}
