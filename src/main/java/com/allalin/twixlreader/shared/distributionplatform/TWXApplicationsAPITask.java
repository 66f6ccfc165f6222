/*
 * Refreshes the stored projects for one filter from the distribution platform. reloadProjects
 * checks for a logged-in user and the network on the calling thread. On TWXAPICallQueue it posts
 * the username and filter, upserts each returned project and deletes projects with the same filter
 * whose sessionId differs from this request's, all in one Realm transaction. The completion
 * callback gets null on success or an error text.
 */
package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.categories.TWXHttpRequest;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXHttpKit;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXUserSession;
import com.allalin.twixlreader.shared.queues.TWXAPICallQueue;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reload projects from TDP.
 */
public final class TWXApplicationsAPITask extends TWXAPITask
{


	private TWXApplicationsAPITask()
	{

	}
	// --------------------------------------------------------------------------------------------
	// PUBLIC
	// --------------------------------------------------------------------------------------------

	public static void reloadProjects(final String filter, final Context context, final TWXCallbackCompletion completionCallback)
	{

		TWXLogger.info("Loading projects: " + filter);

		// Check user
		if (TWXUserSession.user == null)
		{
			// Without a logged-in user the method only opens the login screen and returns; the
			// completion callback is not called.
			TWXNavigator.navigateToLogin(context);
			return;
		}

		if (!TWXHttpKit.isReachable(context))
		{
			TWXLogger.error("Failed to load projects, no network connection");
			runCompletionCallback(completionCallback, "Failed to load projects, no network connection");
			return;
		}

		TWXAPICallQueue.execute(new Runnable()
		{
			@Override public void run()
			{

				final String url = apiURLForAction("applications", context);

				// Populate and add API parameters
				Map<String, String> additionalParameters = new HashMap<>();
				// Username and filter are merged into the shared parameters. The session id read
				// back afterwards is what the stale-entry query compares against.
				additionalParameters.put("username", TWXUserSession.user.getUsername());
				additionalParameters.put("filter", filter);

				Map<String, String> parameters = apiParameters(context, additionalParameters);
				String sessionId = parameters.get("session_id");

				HttpRequest request = HttpRequest.post(url);
				request.acceptGzipEncoding().uncompress(true);
				request.form(parameters);

				TWXLogger.info(TWXHttpRequest.getDebugString(request, parameters));

				if (request.ok())
				{

					// Update objects
					Realm realm = Realm.getDefaultInstance();
					// The transaction begins before parsing, so a malformed body or a failed
					// upsert is rolled back in the catch block and no stale entries are deleted.
					realm.beginTransaction();

					try
					{

						JSONArray jsonArray = new JSONArray(request.body());
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							realm.createOrUpdateObjectFromJson(TWXProject.class, jsonObject);
						}

						// Delete expired entries (not loaded during this session)
						RealmResults<TWXProject> objects = realm.where(TWXProject.class).notEqualTo("sessionId", sessionId).equalTo("filter", filter).findAll();
						// Only projects stored under this filter are pruned; projects stored under
						// another filter are left alone.
						if (objects.size() > 0)
						{
							// From the end, as a deleted object leaves the live results at once
							for (int i = objects.size() - 1; i >= 0; i--)
							{
								objects.get(i).deleteFromRealm();
							}
						}

						realm.commitTransaction();
						runCompletionCallback(completionCallback, null);

					} catch (Exception e)
					{
						TWXLogger.error("Failed to load projects", e);
						{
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

				} else
				{
					// No Realm is opened on this path, and the callback receives the HTTP status
					// message.
					TWXLogger.error(request.message() + request.body());
					runCompletionCallback(completionCallback, request.message());
				}
			}
		});
	}


}
