/*
 * Fetches a whole project from the distribution platform and mirrors it into the default Realm.
 * reloadProject does its preparation on the calling thread: it saves each collection's open mode,
 * builds the form parameters and checks the network. It then hands the POST and the JSON import to
 * TWXAPICallQueue. The import writes every section in one transaction and links objects through id
 * maps filled by earlier sections, so the section order matters. After commit, deleteObjectsOfType
 * removes rows of the project whose sessionId differs from the one sent with the request, and the
 * completion callback receives null on success or an error text.
 */
package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.apprater.TWXAppRater;
import com.allalin.twixlreader.shared.categories.TWXHttpRequest;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXHttpKit;
import com.allalin.twixlreader.shared.kits.TWXTimerKit;
import com.allalin.twixlreader.shared.model.TWXCellStyle;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXCollectionStyle;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXContentTemplate;
import com.allalin.twixlreader.shared.model.TWXCustomFont;
import com.allalin.twixlreader.shared.model.TWXDuration;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.queues.TWXAPICallQueue;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reload application from TDP.
 */
public final class TWXApplicationAPITask extends TWXAPITask
{


	/**
	 * Every member is static; the private constructor keeps the class from being instantiated.
	 */
	private TWXApplicationAPITask()
	{

	}
	// --------------------------------------------------------------------------------------------
	// PUBLIC
	// --------------------------------------------------------------------------------------------

	/**
	 * Get entire project from TDP
	 */
	public static void reloadProject(final String projectId, final Context context, final TWXCallbackCompletion completionCallback)
	{

		// Read before the network check so that the entitlement token of an already stored project
		// can be sent. It is null for a project not yet stored, and then no token is added.
		TWXProject project = TWXContentRepository.projectById(projectId);

		// Persist open_collection_as and use for cleanup
		Realm realm = Realm.getDefaultInstance();
		// Copies each collection's current open_collection_as into previousOpenCollectionAs before
		// the reload can overwrite it, so the old value stays readable after the import. This runs
		// even when the network check below fails.
		realm.beginTransaction();
		RealmResults<TWXCollection> collections = TWXContentRepository.allCollectionsForProjectId(projectId);
		for (int i = 0; i < collections.size(); i++)
		{
			TWXCollection collection = collections.get(i);
			collection.setPreviousOpenCollectionAs(collection.getOpenCollectionAs());
		}
		realm.commitTransaction();
		realm.close();

		// Add API parameters
		final Map<String, String> parameters = apiParameters(context);
		if (project != null)
		{
			parameters.put("entitlement_token", project.getEntitlementToken());
		}
		// The session id comes from the shared API parameters; after the import, cleanup keeps
		// only rows whose sessionId equals it.
		final String sessionId = parameters.get("session_id");

		TWXLogger.info("Reload project: " + projectId + " (session " + sessionId + ")");

		if (!TWXHttpKit.isReachable(context))
		{
			TWXLogger.error("Failed to load project: " + projectId + ", no network connection");
			runCompletionCallback(completionCallback, "Failed to load project: " + projectId + ", no network connection");
			return;
		}

		// Include checksums of already downloaded fonts
		RealmResults<TWXCustomFont> downloadedFonts = TWXContentRepository.allCustomFontsForProjectId(projectId);
		// Only fonts that have a checksum and are present on disk are counted. With none,
		// installed_fonts is sent as an empty string; with checksums a1 and b2 it becomes "a1,b2".
		ArrayList<String> fontChecksums = new ArrayList<>();
		if (downloadedFonts.size() > 0)
		{
			for (int i = 0; i < downloadedFonts.size(); i++)
			{
				TWXCustomFont font = downloadedFonts.get(i);
				if (font.getChecksum() != null && font.isDownloaded(context))
				{
					fontChecksums.add(font.getChecksum());
				}
			}
		}
		parameters.put("installed_fonts", TextUtils.join(",", fontChecksums));

		// For project id 42 the URL is the application action URL followed by "/42".
		final String url = apiURLForAction("application", context) + "/" + projectId;

		TWXAPICallQueue.execute(new Runnable()
		{
			@Override public void run()
			{

				// The task opens its own Realm on the queue thread, and the finally block closes
				// it on every path, including the non-OK one.
				Realm realm = Realm.getDefaultInstance();

				try
				{

					HttpRequest request = HttpRequest.post(url);
					request.acceptGzipEncoding().uncompress(true);
					request.form(parameters);

					TWXLogger.info(TWXHttpRequest.getDebugString(request, parameters));

					if (request.ok())
					{

						// One transaction covers every section, so a parse or linking error
						// anywhere lets the catch block roll back everything written so far.
						realm.beginTransaction();

						JSONObject jObject = new JSONObject(request.body());
						TWXTimerKit.startTimer();

						// Related object helper maps
						Map<String, TWXCustomFont> customFonts = new HashMap<String, TWXCustomFont>();
						Map<String, TWXCellStyle> cellStyles = new HashMap<String, TWXCellStyle>();
						Map<String, TWXCollectionStyle> collectionStyles = new HashMap<>();
						Map<String, TWXCollection> collections = new HashMap<String, TWXCollection>();
						Map<String, TWXContentTemplate> templates = new HashMap<String, TWXContentTemplate>();

						// Local vars for related objects
						TWXProject project = TWXContentRepository.projectById(projectId);

						// Fonts
						if (jObject.has("fonts"))
						{

							TWXLogger.debug("Processing fonts");
							JSONArray arr = jObject.getJSONArray("fonts");

							if (arr.length() > 0)
							{

								for (int i = 0; i < arr.length(); i++)
								{
									final TWXCustomFont customFont = realm.createOrUpdateObjectFromJson(TWXCustomFont.class, arr.getJSONObject(i));

									customFont.setProject(project);
									customFont.persistFont(context);

									// Store in map for related object linking
									customFonts.put(customFont.getId(), customFont);
								}
							}
						}

						// Project
						if (jObject.has("project"))
						{

							TWXLogger.debug("Processing project");
							project = realm.createOrUpdateObjectFromJson(TWXProject.class, jObject.getJSONObject("project"));

							// A font id that is set but missing from customFonts sets the link to
							// null.
							if (project.getTitleFontId() != null)
							{
								project.setTitleFont(customFonts.get(project.getTitleFontId()));
							}

							if (project.getActionsFontId() != null)
							{
								project.setActionsFont(customFonts.get(project.getActionsFontId()));
							}
						}

						// Cell styles
						if (jObject.has("cellStyles"))
						{

							TWXLogger.debug("Processing cell styles");
							JSONArray arr = jObject.getJSONArray("cellStyles");

							if (arr.length() > 0)
							{

								for (int i = 0; i < arr.length(); i++)
								{
									final TWXCellStyle cellStyle = realm.createOrUpdateObjectFromJson(TWXCellStyle.class, arr.getJSONObject(i));

									cellStyle.setProject(project);

									// Title and subtitle fonts are linked only when an id is
									// given. An unknown id clears the link instead of leaving the
									// previous font.
									if (cellStyle.getTitleFontId() != null)
									{
										cellStyle.setTitleFont(customFonts.get(cellStyle.getTitleFontId()));
									}

									if (cellStyle.getSubtitleFontId() != null)
									{
										cellStyle.setSubtitleFont(customFonts.get(cellStyle.getSubtitleFontId()));
									}

									// Store in map for related object linking
									cellStyles.put(cellStyle.getId(), cellStyle);
								}
							}
						}

						// Collection styles
						if (jObject.has("collectionStyles"))
						{

							TWXLogger.debug("Processing collection styles");
							JSONArray arr = jObject.getJSONArray("collectionStyles");

							// Collection styles must be in their map before the collections
							// section runs, because each collection looks its style up there.
							if (arr.length() > 0)
							{

								for (int i = 0; i < arr.length(); i++)
								{
									final TWXCollectionStyle collectionStyle = realm.createOrUpdateObjectFromJson(TWXCollectionStyle.class, arr.getJSONObject(i));

									collectionStyle.setProject(project);

									// Store in map for related object linking
									collectionStyles.put(collectionStyle.getId(), collectionStyle);
								}
							}
						}

						// Collections
						if (jObject.has("collections"))
						{

							TWXLogger.debug("Processing collections");
							JSONArray arr = jObject.getJSONArray("collections");

							if (arr.length() > 0)
							{

								for (int i = 0; i < arr.length(); i++)
								{
									JSONObject collectionJson = arr.getJSONObject(i);
									// The array position is written into the JSON as sortOrder so
									// the server's order is kept. For example, the third
									// collection gets sortOrder 2.
									collectionJson.put("sortOrder", i);

									final TWXCollection collection = realm.createOrUpdateObjectFromJson(TWXCollection.class, collectionJson);

									collection.setProject(project);
									// Assigned without a null check, so a missing or unknown style
									// id leaves the collection with no style.
									collection.setCollectionStyle(collectionStyles.get(collection.getCollectionStyleId()));

									// Store in map for related object linking
									collections.put(collection.getId(), collection);
								}
							}
						}

						// Templates
						if (jObject.has("templates"))
						{

							TWXLogger.debug("Processing templates");
							JSONArray arr = jObject.getJSONArray("templates");

							if (arr.length() > 0)
							{

								for (int i = 0; i < arr.length(); i++)
								{
									final TWXContentTemplate contentTemplate = realm.createOrUpdateObjectFromJson(TWXContentTemplate.class, arr.getJSONObject(i));

									contentTemplate.setProject(project);

									// Store in map for related object linking
									templates.put(contentTemplate.getId(), contentTemplate);
								}
							}
						}

						// Content items
						if (jObject.has("items"))
						{

							TWXLogger.debug("Processing content items");
							JSONArray arr = jObject.getJSONArray("items");

							if (arr.length() > 0)
							{

								for (int i = 0; i < arr.length(); i++)
								{
									// Items come after collections and cell styles so both maps
									// are complete. Collection and cell style are always assigned,
									// possibly to null; the target collection is assigned only
									// when an id is present.
									final TWXContentItem contentItem = realm.createOrUpdateObjectFromJson(TWXContentItem.class, arr.getJSONObject(i));

									contentItem.setProject(project);
									contentItem.setCollection(collections.get(contentItem.getCollectionId()));
									contentItem.setCellStyle(cellStyles.get(contentItem.getCellStyleId()));

									if (contentItem.getTargetCollectionId() != null)
									{
										contentItem.setTargetCollection(collections.get(contentItem.getTargetCollectionId()));
									}
								}
							}
						}

						// Durations
						if (jObject.has("durations"))
						{
							TWXLogger.debug("Processing durations");
							JSONArray arr = jObject.getJSONArray("durations");

							if (arr.length() > 0)
							{
								for (int i = 0; i < arr.length(); i++)
								{
									// Durations link only to the project and need no map.
									final TWXDuration duration = realm.createOrUpdateObjectFromJson(TWXDuration.class, arr.getJSONObject(i));
									duration.setProject(project);
								}
							}
						}

						// The commit comes before cleanup because deleteObjectsOfType opens its
						// own Realm instance and its own transaction.
						realm.commitTransaction();

						// Cleanup
						TWXLogger.debug("Cleaning up");
						// Only these six types are pruned. Custom fonts and the project itself are
						// not in this list, so they remain even when absent from the response.
						deleteObjectsOfType(TWXCellStyle.class, sessionId, projectId);
						deleteObjectsOfType(TWXCollectionStyle.class, sessionId, projectId);
						deleteObjectsOfType(TWXCollection.class, sessionId, projectId);
						deleteObjectsOfType(TWXContentItem.class, sessionId, projectId);
						deleteObjectsOfType(TWXContentTemplate.class, sessionId, projectId);
						deleteObjectsOfType(TWXDuration.class, sessionId, projectId);

						TWXTimerKit.printElapsed("Application Reload from TDP", context);

						// The project passed here is the one from this response, or the stored one
						// if the response had no project section.
						TWXAppRater.configureWithProject(project, context);

						runCompletionCallback(completionCallback, null);

					} else
					{
						// A non-OK status sends the HTTP message to the callback; no transaction
						// was opened on this path.
						TWXLogger.error(request.message() + request.body());
						runCompletionCallback(completionCallback, request.message());
					}
				} catch (Exception e)
				{
					TWXLogger.error("Failed to load app: " + projectId, e);
					{
						// A transaction is open only if the failure came between beginTransaction
						// and commit. Cancelling it discards the partial import; a failure during
						// cleanup finds none open.
						if (realm.isInTransaction())
						{
							realm.cancelTransaction();
						}

						runCompletionCallback(completionCallback, e.toString());
					}
				} finally
				{
					realm.close();
				}
			}
		});
	}

	/**
	 * Delete objects which were no longer received from TDP
	 */
	private static void deleteObjectsOfType(final Class type, final String sessionId, final String projectId)
	{

		// Selects rows of the given project whose sessionId is not the current one. A write
		// transaction is opened only when at least one row matches, and the method closes its own
		// Realm instance.
		TWXLogger.debug("Delete objects of type:" + type.toString());

		// Delete objects that were not updated during this session
		Realm realm = Realm.getDefaultInstance();
		RealmResults<RealmObject> objects = realm.where(type).notEqualTo("sessionId", sessionId).equalTo("projectId", projectId).findAll();

		if (objects.size() > 0)
		{
			realm.beginTransaction();
			for (RealmObject obj : objects)
			{
				obj.deleteFromRealm();
			}
			realm.commitTransaction();
		}
		realm.close();
	}


}
