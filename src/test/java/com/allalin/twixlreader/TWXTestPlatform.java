package com.allalin.twixlreader;

import com.allalin.twixlreader.shared.model.TWXReaderSettings;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.TWXPlatformServer;

/**
 * The platform stand-in for each test (a rule): serves the sample content, or a copy of it that a
 * test may change, on a free port, and points the app's settings at it. The settings are cached for
 * the whole run, so the URL is put back afterwards.
 */
public final class TWXTestPlatform extends ExternalResource {

    private final boolean copyContent;
    public File content;
    public TWXPlatformServer server;
    private String apiUrl;

    public TWXTestPlatform(boolean copyContent) {
        this.copyContent = copyContent;
    }

    @Override
    protected void before() throws Throwable {
        content = new File("stubs/content");
        if (copyContent) {
            content = Files.createTempDirectory("content").toFile();
            FileUtils.copyDirectory(new File("stubs/content"), content);
        }
        server = new TWXPlatformServer(content).start(0);
        apiUrl = TWXReaderSettings.getSettings(RuntimeEnvironment.getApplication()).getString("twxApiUrl");
        setApiUrl(server.getApiUrl());
    }

    @Override
    protected void after() {
        server.stop();
        setApiUrl(apiUrl);
        if (copyContent) {
            FileUtils.deleteQuietly(content);
        }
    }

    private static void setApiUrl(String url) {
        try {
            TWXReaderSettings.getSettings(RuntimeEnvironment.getApplication()).put("twxApiUrl", url);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
