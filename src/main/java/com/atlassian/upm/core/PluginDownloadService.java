package com.atlassian.upm.core;

import com.atlassian.upm.api.util.Option;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads plugin files.
 */
public class PluginDownloadService
{
    /**
     * Downloads the URI's content to a new temporary file.
     *
     * @param name the name for the download; the last segment of the URI's path when none
     */
    public DownloadResult downloadPlugin(URI uri, Option<String> name, ProgressTracker tracker) throws IOException
    {
        // Each call opens a new connection to the URI.
        URLConnection connection = uri.toURL().openConnection();
        // A new temporary file each call. It outlives this method and is the caller's to delete.
        File file = File.createTempFile("upm-download", null);
        try (InputStream in = connection.getInputStream())
        {
            // REPLACE_EXISTING is needed because createTempFile already made the file; without it,
            // Files.copy throws FileAlreadyExistsException.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Without a name, the path "/downloads/foo.jar" gives "foo.jar". The content type is none
        // when the server sends none.
        return new DownloadResult(file, name.getOrElse(new File(uri.getPath()).getName()),
            Option.option(connection.getContentType()));
    }

    /**
     * Follows a download; the download reports nothing to it yet.
     */
    public interface ProgressTracker
    {
    }

    public static final class DownloadResult
    {
        private final File file;
        private final String name;
        private final Option<String> contentType;

        public DownloadResult(File file, String name, Option<String> contentType)
        {
            this.file = file;
            this.name = name;
            this.contentType = contentType;
        }

        public File getFile()
        {
            return file;
        }

        public String getName()
        {
            return name;
        }

        public Option<String> getContentType()
        {
            return contentType;
        }
    }
}
