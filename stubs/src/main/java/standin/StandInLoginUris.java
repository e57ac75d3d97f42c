// Stand-in host: the host's login page, under the host's base URL. Part of the host that runs the
// plug-in here, not of the plug-in.
package standin;

import com.atlassian.sal.api.auth.LoginUriProvider;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

public class StandInLoginUris implements LoginUriProvider
{
    private final String baseUrl;

    /**
     * @param baseUrl the host's base URL, e.g. {@code http://localhost:8080}
     */
    public StandInLoginUris(String baseUrl)
    {
        this.baseUrl = baseUrl;
    }

    public URI getLoginUri(URI returnUri)
    {
        try
        {
            return URI.create(baseUrl + "/login?return=" + URLEncoder.encode(returnUri.toString(), "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
