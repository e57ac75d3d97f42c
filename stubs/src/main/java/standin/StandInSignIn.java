// Stand-in host: signs in the user that a request names in its "user" parameter, for that request
// only. Part of the host that runs the plug-in here, not of the plug-in.
package standin;

import com.atlassian.sal.usercompatibility.UserKey;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A request naming no user, or a user the directory does not hold, is not signed in.
 */
public class StandInSignIn implements Filter
{
    private final StandInUsers users;

    public StandInSignIn(StandInUsers users)
    {
        this.users = users;
    }

    public void init(FilterConfig config)
    {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException
    {
        // Unlike the host's own sign-in, the user is taken from the parameter with no password.
        String user = request.getParameter("user");
        users.setRemoteUser(user == null ? null : new UserKey(user));
        try
        {
            chain.doFilter(request, response);
        }
        finally
        {
            users.setRemoteUser(null);
        }
    }

    public void destroy()
    {
    }
}
