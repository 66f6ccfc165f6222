package com.allalin.twixlreader.shared.model;

import android.content.Context;

import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheFactory;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXFileKit;

import io.realm.RealmObject;
import io.realm.TWXContentTemplateRealmProxyInterface;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Type:    Class
 * Extends: RealmObject
 *
 * About:
 *
 * A content template used to generate the HTML file of an article from its JSON data
 * using mustache.java.
 *
 */
public class TWXContentTemplate extends RealmObject implements TWXContentTemplateRealmProxyInterface {

    // MARK: - Fields ------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * The id of the content template
     */
    @PrimaryKey
    @Required
    private String id;

    /**
     * The name of the content template used to generate the HTML content for an article
     */
    @Index
    private String name;

    /**
     * The actual content template in raw text (mustache)
     */
    private String data;

    /**
     * The id of the project this template belongs to
     */
    @Index
    private String projectId;

    /**
     * The project this template belongs to
     */
    private TWXProject project;

    /**
     * Checksum of the template
     */
    private String checksum;

    /**
     * Session id of the template
     */
    private String sessionId;


    // MARK: - Instance management -----------------------------------------------------------------------------------------------------------------------------------------

    public void setId(String id) {
        // Public accessors go through realmGet$/realmSet$ so that a Realm-managed instance reads
        // and writes its stored row rather than these plain fields.
        this.realmSet$id(id);
    }

    public String getId() {
        return this.realmGet$id();
    }

    public void setName(String name) {
        this.realmSet$name(name);
    }

    public String getName() {
        return this.realmGet$name();
    }

    public void setData(String data) {
        this.realmSet$data(data);
    }

    public String getData() {
        return this.realmGet$data();
    }

    public void setProjectId(String projectId) {
        this.realmSet$projectId(projectId);
    }

    public String getProjectId() {
        return this.realmGet$projectId();
    }

    public void setProject(TWXProject project) {
        this.realmSet$project(project);
    }

    public TWXProject getProject() {
        return this.realmGet$project();
    }

    public void setChecksum(String checksum) {
        this.realmSet$checksum(checksum);
    }

    public String getChecksum() {
        return this.realmGet$checksum();
    }

    public void setSessionId(String sessionId) {
        this.realmSet$sessionId(sessionId);
    }

    public String getSessionId() {
        return this.realmGet$sessionId();
    }


    // MARK: - Domain specific --------------------------------------------------------------------------------------------------------------------------------------

    public void renderWithContentItemId(String contentItemId, Context c) {

        // Find the content item for the given id
        TWXContentItem contentItem = TWXContentRepository.contentItemById(contentItemId);
        // Nothing is rendered for an unknown content item id.
        if (contentItem != null) {
            try {
                String localPath = contentItem.localFolderPath("index.json", c);
                // Reads index.json and writes the rendered output to the index file name in the
                // same item folder.
                String destPath = contentItem.localFolderPath(TWXAppConstants.kIndexFileName, c);

                // Only render when the JSON data is available
                if (TWXFileKit.fileExists(localPath)) {

                    // Parse the local JSON file
                    Map<String, String> data = new HashMap<String, String>();
                    JSONObject jsonObj = TWXFileKit.readJsonObjectFromFile(localPath);
                    Iterator<String> keys = jsonObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();

                        Object val = jsonObj.get(key);

                        // Only add string values to the values available to do the mustache.java
                        // rendering. This will leave the more complex fields like the (nested)
                        // zones alone
                        if (val instanceof String) {
                            data.put(key, (String) val);
                        }

                        // Set the cover image URL using the first image URL if available
                        if (key.equalsIgnoreCase("image_urls")) {
                            JSONArray imageUrlValues = jsonObj.getJSONArray("image_urls");
                            if (imageUrlValues.length() > 0) {
                                String coverImageUrl = imageUrlValues.getString(0);
                                data.put("cover_image_url", coverImageUrl);
                            }
                        }
                    }

                    // Add the fields of the content item itself
                    data.put("title", contentItem.getTitle());
                    data.put("tagline", contentItem.getTagline());
                    data.put("author", contentItem.getAuthor());
                    data.put("category", contentItem.getCategory());
                    data.put("article_url", contentItem.getArticleUrl());

                    // Render the template to the HTML file
                    try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(destPath)))) {

                        MustacheFactory mf = new DefaultMustacheFactory();
                        // The template is compiled from the stored data on every call. The name
                        // serves only as the compiled template's name.
                        Mustache mustache = mf.compile(new StringReader(this.getData()), this.getName());
                        mustache.execute(writer, data);
                    }
                }
            } catch (Exception e) {
                TWXLogger.error("Failed to render content item: " + contentItemId, e);
            }
        }
    }


    // MARK: - Realm accessors ----------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public String realmGet$checksum() {
        return checksum;
    }

    @Override
    public String realmGet$data() {
        return data;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public TWXProject realmGet$project() {
        return project;
    }

    @Override
    public String realmGet$projectId() {
        return projectId;
    }

    @Override
    public String realmGet$sessionId() {
        return sessionId;
    }

    @Override
    public void realmSet$checksum(String checksum) {
        this.checksum = checksum;
    }

    @Override
    public void realmSet$data(String data) {
        this.data = data;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$project(TWXProject project) {
        this.project = project;
    }

    @Override
    public void realmSet$projectId(String projectId) {
        this.projectId = projectId;
    }

    @Override
    public void realmSet$sessionId(String sessionId) {
        this.sessionId = sessionId;
    }

}
