// Stand-in host: plugin settings held in memory. Part of the host that runs the plug-in here, not
// of the plug-in.
package standin;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Held in memory only, so nothing outlives the process.
 */
public class InMemoryPluginSettings implements PluginSettings, PluginSettingsFactory
{
    private final Map<String, Object> values;

    public InMemoryPluginSettings()
    {
        this(new ConcurrentHashMap<String, Object>());
    }

    public InMemoryPluginSettings(Map<String, Object> values)
    {
        this.values = values;
    }

    public PluginSettings createGlobalSettings()
    {
        return this;
    }

    public Object get(String key)
    {
        return values.get(key);
    }

    public Object put(String key, Object value)
    {
        return values.put(key, value);
    }

    public Object remove(String key)
    {
        return values.remove(key);
    }
}
