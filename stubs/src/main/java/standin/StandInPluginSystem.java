// Stand-in host: a plugin system held in memory. It installs plugin jars through its install
// handler, reading each plugin's key, name and version from the jar's OSGi manifest. Part of the
// host that runs the plug-in here, not of the plug-in.
package standin;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.upm.api.util.Option;
import com.atlassian.upm.spi.PluginInstallException;
import com.atlassian.upm.spi.PluginInstallHandler;
import com.atlassian.upm.spi.PluginInstallResult;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class StandInPluginSystem implements PluginAccessor, PluginController, PluginInstallHandler
{
    private final Map<String, JarPlugin> plugins = new ConcurrentHashMap<String, JarPlugin>();
    private final Set<String> enabled = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public Plugin getPlugin(String key)
    {
        return plugins.get(key);
    }

    public Collection<Plugin> getPlugins()
    {
        return ImmutableList.<Plugin>copyOf(plugins.values());
    }

    public boolean isPluginEnabled(String key)
    {
        return enabled.contains(key);
    }

    public void enablePlugins(String... keys)
    {
        for (String key : keys)
        {
            if (plugins.containsKey(key))
            {
                enabled.add(key);
            }
        }
    }

    /**
     * Any jar whose manifest names a bundle.
     */
    public boolean canInstallPlugin(File plugin, Option<String> contentType)
    {
        try
        {
            return readPlugin(plugin) != null;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Installs the jar and enables it.
     */
    public PluginInstallResult installPlugin(File plugin, Option<String> contentType)
    {
        try
        {
            JarPlugin installed = readPlugin(plugin);
            if (installed == null)
            {
                throw new PluginInstallException("Not a plugin jar: " + plugin);
            }
            plugins.put(installed.getKey(), installed);
            enabled.add(installed.getKey());
            return new PluginInstallResult(installed);
        }
        catch (IOException e)
        {
            throw new PluginInstallException("Cannot read " + plugin + ": " + e.getMessage());
        }
    }

    private static JarPlugin readPlugin(File file) throws IOException
    {
        try (JarFile jar = new JarFile(file))
        {
            Manifest manifest = jar.getManifest();
            Attributes attributes = manifest == null ? new Attributes() : manifest.getMainAttributes();
            String symbolicName = attributes.getValue("Bundle-SymbolicName");
            if (symbolicName == null)
            {
                return null;
            }
            ImmutableMap.Builder<String, String> parameters = ImmutableMap.builder();
            for (Map.Entry<Object, Object> attribute : attributes.entrySet())
            {
                parameters.put(attribute.getKey().toString(), attribute.getValue().toString());
            }
            ImmutableSet.Builder<String> entries = ImmutableSet.builder();
            for (JarEntry entry : Collections.list(jar.entries()))
            {
                entries.add(entry.getName());
            }
            String key = symbolicName.split(";")[0].trim();
            String name = attributes.getValue("Bundle-Name");
            return new JarPlugin(file, key, name == null ? key : name, attributes.getValue("Bundle-Version"),
                parameters.build(), entries.build());
        }
    }

    private static final class JarPlugin implements Plugin
    {
        private final File file;
        private final String key;
        private final String name;
        private final String version;
        private final Map<String, String> parameters;
        private final Set<String> entries;

        JarPlugin(File file, String key, String name, String version, Map<String, String> parameters, Set<String> entries)
        {
            this.file = file;
            this.key = key;
            this.name = name;
            this.version = version;
            this.parameters = parameters;
            this.entries = entries;
        }

        public String getKey()
        {
            return key;
        }

        public String getName()
        {
            return name;
        }

        public String getVersion()
        {
            return version;
        }

        public boolean isEnabledByDefault()
        {
            // This stub always returns true, whereas a real plugin's descriptor can mark it
            // disabled by default.
            return true;
        }

        public URL getResource(String name)
        {
            try
            {
                // Resources are matched only against the jar's exact entry names, so "/x.vm"
                // misses an entry named "x.vm", and no other class loader is searched; a real
                // Plugin's getResource goes through the plugin's class loader instead.
                return entries.contains(name) ? new URL("jar:" + file.toURI() + "!/" + name) : null;
            }
            catch (MalformedURLException e)
            {
                return null;
            }
        }

        public Map<String, String> getParameters()
        {
            return parameters;
        }
    }
}
