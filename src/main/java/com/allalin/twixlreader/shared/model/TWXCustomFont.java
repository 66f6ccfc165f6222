package com.allalin.twixlreader.shared.model;

import android.content.Context;
import android.graphics.Typeface;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXFileKit;
import com.allalin.twixlreader.shared.kits.TWXFontKit;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.File;

/**
 * Realm model for a custom font of a project. The font file is fetched from url and kept in the
 * fonts folder under the font's id; checksum tells the server which fonts are installed.
 */
public class TWXCustomFont extends RealmObject {

    @PrimaryKey
    @Required
    private String id;

    @Index
    private String projectId;

    private String sessionId;
    private String name;
    private String url;
    private String checksum;
    private TWXProject project;

    public String getId() {
        return id;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setProject(TWXProject project) {
        this.project = project;
    }

    private String fontPath(Context context) {
        return TWXContentRepository.fontsPath(context) + File.separator + id;
    }

    public boolean isDownloaded(Context context) {
        return new File(fontPath(context)).exists();
    }

    /**
     * Downloads the font file, unless the file already held has the font's checksum. Runs on the
     * API worker inside the project's write transaction, so a failure is only logged: the font is
     * then left out and the default typeface is used.
     */
    public void persistFont(Context context) {
        String path = fontPath(context);
        if (isDownloaded(context) && TWXFileKit.checksum(path).equals(checksum)) {
            return;
        }
        try {
            TWXFileKit.createDirectory(TWXContentRepository.fontsPath(context));
            HttpRequest request = HttpRequest.get(url);
            if (request.ok()) {
                File tempFile = new File(path + ".download");
                request.receive(tempFile);
                TWXFileKit.moveItemFromPath(tempFile.getPath(), path);
                TWXFontKit.forgetFontAtPath(path);
                TWXLogger.info("Downloaded font: " + id);
            } else {
                TWXLogger.error("Failed to download font: " + id + ", " + request.message());
            }
        } catch (Exception e) {
            TWXLogger.error("Failed to download font: " + id, e);
        }
    }

    /**
     * Returns null when the font file is missing or cannot be loaded.
     */
    public Typeface getTypeface(Context context) {
        String path = fontPath(context);
        if (!new File(path).exists()) {
            return null;
        }
        try {
            return TWXFontKit.getFontFromPath(path);
        } catch (RuntimeException e) {
            TWXLogger.error("Failed to load font: " + id, e);
            return null;
        }
    }

}
