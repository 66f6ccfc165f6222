package com.allalin.twixlreader.shared.categories;

import com.github.kevinsawicki.http.HttpRequest;

import java.util.Map;

/**
 * Utility class for working with HTTP requests.
 */
public final class TWXHttpRequest {

	private TWXHttpRequest() {
		// Prevent instantiation
	}

	/**
	 * Gets the HTTP request as a useful string for logging
	 *
	 * @param request    The request to convert to a string
	 * @param parameters The map of parameters for the request
	 * @return A string representation of the request
	 */
	public static String getDebugString(HttpRequest request, Map<String, String> parameters) {
		// The result has the form "METHOD url", with the encoded parameters appended after one
		// more space, for example "POST <url> a=1&b=2".
		StringBuilder string = new StringBuilder();

		string.append(request.method());
		string.append(" ");
		string.append(request.url());

		// A null or empty map adds nothing, so no trailing space is left.
		if (parameters != null && parameters.size() > 0) {
			string.append(" ");
			string.append(TWXMap.encodeAsQueryString(parameters));
		}

		return string.toString();
	}
}
