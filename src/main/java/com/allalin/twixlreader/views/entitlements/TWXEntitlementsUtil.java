/*
 * Builds the URLs that the entitlements web form loads, starting from the project's entitlements
 * base URL. The action goes either into the path or into a "do" query parameter, depending on the
 * project's URL style. An optional extra parameter comes next, followed by a fixed set of device,
 * app, language, time and platform parameters. Each query pair is appended by addStringToUrl,
 * which URL-encodes the key and the value.
 */
package com.allalin.twixlreader.views.entitlements;

import android.content.Context;

import com.allalin.twixlreader.shared.kits.TWXDateKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Utility class for various methods which are used to construct urls for the entitlements form.
 */
public final class TWXEntitlementsUtil
{
    private TWXEntitlementsUtil()
    {
    }

    /**
     * Returns the entitlement url
     *
     * @param action a string which specifies what action should be performed
     *
     * @return the formatted entitlement url
     */
    public static String urlForAction(TWXProject theProject,String action,  Context context)
    {
        // An empty parameter name makes the full overload skip the optional parameter, so only the
        // action and the fixed parameters are added.
        return urlForAction(theProject,action,"","",context);
    }

    public static String urlForAction(TWXProject theProject,String action, String paramName, String paramValue, Context context)
    {
        String url = theProject.getEntitlementsUrl();

        // Any style other than exactly "path" falls to the query form. With "path", a base "form"
        // and action "signin_form" gives "form/signin_form", and the first fixed parameter then
        // starts the query with "?uuid=".
        if (theProject.getEntitlementsUrlStyle().equals("path")) { // 'path' method: action is appended to the path
            if (!url.endsWith("/")) {
                url += "/";
            }
            url += action;
        }
        else { // 'query' method: action is passed as the 'do' parameter
            url = TWXEntitlementsUtil.addStringToUrl(url, "do", action);
        }

        // The extra pair is added only when both the name and the value are non-empty. For
        // example, a sign-in form request with a null token simply carries no token parameter.
        if (!paramName.equalsIgnoreCase("")) {
            if (paramValue != null && !paramValue.equalsIgnoreCase("")) {
                url = addStringToUrl(url,paramName,paramValue);
            }
        }

        url = addStringToUrl(url,"uuid",TWXDeviceKit.getUUID(context));
        url = addStringToUrl(url,"deviceModel",TWXDeviceKit.twxDeviceModel());
        url = addStringToUrl(url,"color",theProject.getNavBarBackgroundColor());
        url = addStringToUrl(url,"app_id",TWXReaderSettings.appIdentifier(context));
        url = addStringToUrl(url,"app_version",TWXReaderSettings.appVersion(context));
        url = addStringToUrl(url,"twixl_version",Integer.toString(TWXReaderSettings.twixlVersionAsInt(context)));

        url = addStringToUrl(
                              url,
                              "language",
                              Locale.getDefault().getLanguage()
        );
        url = addStringToUrl(url,"ts",Long.toString(TWXDateKit.getUnixTimestamp()));
        url = addStringToUrl(url,"platform","android");

        return url;
    }

    /**
     * Java always supports UTF-8, so the catch branch, which would yield an empty string, is not
     * reached in practice.
     */
    private static String urlencode(String text)
    {
        String encodedText = "";
        try {
            encodedText = URLEncoder.encode(text,"UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodedText = "";
        }
        return encodedText;
    }

    private static String addStringToUrl(String url, String key, String value)
    {
        String separator = "";

        // Checking for "?" lets the first pair start the query and every later pair join it with
        // "&", even when the base URL already has a query.
        if (url.contains("?")) {
            separator = "&";
        }
        else {
            separator = "?";
        }

        url += separator;
        url += urlencode(key);
        url += "=";
        url += urlencode(value);

        return url;
    }

}
