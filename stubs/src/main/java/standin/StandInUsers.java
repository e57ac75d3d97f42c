// Stand-in host: a user directory held in memory, and the signed-in user of the current request's
// thread. Part of the host that runs the plug-in here, not of the plug-in.
package standin;

import com.atlassian.sal.usercompatibility.UserKey;
import com.atlassian.sal.usercompatibility.UserManager;
import com.atlassian.sal.usercompatibility.UserProfile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInUsers implements UserManager
{
    private final Map<UserKey, User> users = new ConcurrentHashMap<UserKey, User>();
    private final ThreadLocal<UserKey> remoteUser = new ThreadLocal<UserKey>();

    /**
     * Adds a user whose key is its name.
     */
    public void addUser(String username, String email, boolean admin, boolean systemAdmin)
    {
        UserKey key = new UserKey(username);
        users.put(key, new User(key, username, email, admin, systemAdmin));
    }

    /**
     * Signs the user in for this thread; null signs out.
     */
    public void setRemoteUser(UserKey userKey)
    {
        remoteUser.set(userKey);
    }

    public UserKey getRemoteUserKey()
    {
        UserProfile user = getRemoteUser();
        return user == null ? null : user.getUserKey();
    }

    public UserProfile getRemoteUser()
    {
        UserKey key = remoteUser.get();
        return key == null ? null : users.get(key);
    }

    public UserProfile getUserProfile(UserKey userKey)
    {
        return userKey == null ? null : users.get(userKey);
    }

    public boolean isAdmin(UserKey userKey)
    {
        User user = users.get(userKey);
        return user != null && (user.admin || user.systemAdmin);
    }

    public boolean isSystemAdmin(UserKey userKey)
    {
        User user = users.get(userKey);
        return user != null && user.systemAdmin;
    }

    private static final class User implements UserProfile
    {
        private final UserKey key;
        private final String username;
        private final String email;
        private final boolean admin;
        private final boolean systemAdmin;

        User(UserKey key, String username, String email, boolean admin, boolean systemAdmin)
        {
            this.key = key;
            this.username = username;
            this.email = email;
            this.admin = admin;
            this.systemAdmin = systemAdmin;
        }

        public UserKey getUserKey()
        {
            return key;
        }

        public String getUsername()
        {
            return username;
        }

        public String getEmail()
        {
            return email;
        }
    }
}
