/*
 * Helpers for the article detail view: choosing the page list for the current orientation,
 * building colors from hex strings with opacity, hit-testing tap rectangles, pinning or releasing
 * the screen orientation, and checking network connectivity. lockRotation and
 * resetSensorToOrientation act on the detail page's activity, and resetSensorToOrientation also
 * recomputes the page's orientation and size.
 */
package com.allalin.twixlreader.views.detail.article.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXPage;

import java.util.ArrayList;

public class TWXUtil
{

    public static ArrayList<TWXPage> getCorrectPages(TWXArticle article, boolean isPortraitMode)
    {
		// Each orientation falls back to the other when its own list is null, so null comes back
		// only when both lists are null.
		if (isPortraitMode)
		{
			return article.getPortraitPages() == null ? article.getLandscapePages() : article.getPortraitPages();
		}
		else
		{
			return article.getLandscapePages() == null ? article.getPortraitPages() : article.getLandscapePages();
		}
    }

    public static int getColorFromStringWithOpacity(String colorString, double opacity)
    {
        int result = 0;
        try
        {
            // The string is expected without the hash; for example, "FF0000" with opacity 0.5
            // gives alpha (int) 127.5 = 127 over red.
            String colorStringWithHash = "#" + colorString;
            result = Color.parseColor(colorStringWithHash);
            int r = Color.red(result);
            int g = Color.green(result);
            int b = Color.blue(result);
            result = Color.argb((int) (255 * opacity), r, g, b);
        }
        catch (Exception e)
        {
            // An unparsable string yields fully transparent black, the value 0.
            result = Color.argb(0, 0, 0, 0);
        }
        return result;
    }

    public static boolean tapAreaCheck(double x, double y, double areax, double areay, double h, double w)
	{
		// Points on the edges are excluded because the comparisons are strict, and h comes before
		// w in the parameter list.
		return x > areax && x < areax + w && y > areay && y < areay + h;
	}

	public static void lockRotation(TWXDetailPageArticle detailPage)
	{
		Display display = ((WindowManager) detailPage.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();

		int naturalRotation = ((WindowManager) detailPage.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

		// shift the rotation by a quarter turn when it does not match the page layout orientation
		if (naturalRotation == Surface.ROTATION_0 || naturalRotation == Surface.ROTATION_180)
		{
			// For example, rotation 0 with a portrait page becomes 270 and locks PORTRAIT, while
			// rotation 180 becomes 90 and locks REVERSE_PORTRAIT.
			if (detailPage.isPortrait)
			{
				if (rotation == Surface.ROTATION_0)
				{
					rotation = Surface.ROTATION_270;
				}
				else
				{
					rotation = Surface.ROTATION_90;
				}
			}
		}

		if (naturalRotation == Surface.ROTATION_90 || naturalRotation == Surface.ROTATION_270)
		{
			if (!detailPage.isPortrait)
			{
				// For a landscape page, rotation 90 locks LANDSCAPE and rotation 270 locks
				// REVERSE_LANDSCAPE.
				if (rotation == Surface.ROTATION_90)
				{
					rotation = Surface.ROTATION_0;
				}
				else
				{
					rotation = Surface.ROTATION_180;
				}
			}
		}

		if (Surface.ROTATION_0 == rotation)
		{
			detailPage.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else if (Surface.ROTATION_270 == rotation)
		{
			detailPage.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else if (Surface.ROTATION_90 == rotation)
		{
			detailPage.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		else if (Surface.ROTATION_180 == rotation)
		{
			detailPage.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
	}

	public static void resetSensorToOrientation(TWXDetailPageArticle detailPage)
	{
		// "portrait" and "landscape" keep sensor rotation within that orientation, and any other
		// value allows all four.
		switch (detailPage.publicationsettings.getBothOrientations())
		{
			case "portrait":
				detailPage.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				break;
			case "landscape":
				detailPage.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;
			default:
				detailPage.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				break;
		}
		// This runs after the new orientation request, so the page's stored orientation and size
		// are refreshed.
		detailPage.setOrientationAndWidthHeight(detailPage.getActivity());
	}

	public static boolean hasNetworkConnection(Context c)
	{
		boolean result = false;
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		// Only the WIFI and MOBILE type names count, and one connected network of either kind
		// makes the result true.
		for (NetworkInfo ni : netInfo)
		{
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
			{
				if (ni.isConnected())
				{
					haveConnectedWifi = true;
				}
			}
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
			{
				if (ni.isConnected())
				{
					haveConnectedMobile = true;
				}
			}
		}
		return haveConnectedWifi || haveConnectedMobile ? true : result;
	}

}
