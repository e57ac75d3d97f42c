// Stand-in host: renders the plug-in's classpath templates with Velocity. Part of the host that
// runs the plug-in here, not of the plug-in.
package standin;

import com.atlassian.templaterenderer.TemplateRenderer;

import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class VelocityTemplateRenderer implements TemplateRenderer
{
    private final VelocityEngine engine = new VelocityEngine();

    public VelocityTemplateRenderer()
    {
        engine.setProperty("resource.loader", "classpath");
        engine.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        engine.init();
    }

    /**
     * Only the caller's context reaches the template. The host's renderer also adds its own
     * context items.
     */
    public void render(String templateName, Map<String, Object> context, Writer writer)
    {
        engine.getTemplate(templateName, "UTF-8").merge(new VelocityContext(new HashMap<String, Object>(context)), writer);
    }
}
