// Stand-in for the host's template renderer API, written for this project from its callers: not the host's library.
package com.atlassian.templaterenderer;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public interface TemplateRenderer
{
    /**
     * Renders the template of this classpath name with the context's values to the writer.
     */
    void render(String templateName, Map<String, Object> context, Writer writer) throws IOException;
}
