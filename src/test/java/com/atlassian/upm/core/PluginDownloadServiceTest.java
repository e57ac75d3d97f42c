/*
 * Checks that downloading a local file URI copies its bytes into a new file and names the result
 * after the last path segment.
 */
package com.atlassian.upm.core;

import com.atlassian.upm.api.util.Option;
import com.atlassian.upm.core.PluginDownloadService.DownloadResult;
import com.atlassian.upm.core.PluginDownloadService.ProgressTracker;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

public class PluginDownloadServiceTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadsTheUriToAFileNamedAfterItsPath() throws Exception
    {
        File source = folder.newFile("addon.jar");
        Files.writeString(source.toPath(), "content");

        // No content type is given, and the empty anonymous tracker compiles only because
        // ProgressTracker declares no abstract method.
        DownloadResult result = new PluginDownloadService().downloadPlugin(source.toURI(), Option.none(String.class),
            new ProgressTracker()
            {
            });

        assertEquals("content", Files.readString(result.getFile().toPath()));
        assertEquals("addon.jar", result.getName());
        // Removes the downloaded copy once checked, so no file is left behind.
        Files.delete(result.getFile().toPath());
    }
}
