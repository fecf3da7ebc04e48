/*
 * Static helpers used across the app: hashing and text checks, bitmap scaling that can keep the
 * aspect ratio and center the result on a transparent canvas, byte-count and duration formatting,
 * building a stream URL from a codec id, and dp/pixel conversion.
 */
package main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.DisplayMetrics;
import android.util.Log;

import data.CodecID;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utils Class
 *
 */
public class Utils
{
	/**
	 * Ritorna l'md5 della chiave passata
	 * @param key
	 * @return
	 */
	public static String md5(String key)
	{
		// Hashes key.getBytes(), which uses the platform default charset; if MD5 is not available
		// the method returns an empty string instead of throwing.
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(key.getBytes());

			byte[] digest = md.digest();

			StringBuffer sb = new StringBuffer();
			// The mask turns a signed byte such as -1 into 255, so %02x prints ff rather than
			// ffffffff.
			for (int i=0; i<digest.length; i++)
			{
				// Two hex digits per byte (0x0a appends "0a"), so the result is always 32 characters.
				sb.append(String.format("%02x", digest[i] & 0xff));
			}

			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Verifica se è un indirizzo email
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email)
	{
	    return email.matches("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}");
	}

	/**
	 * Verifica se è un url o un web site
	 * @param url
	 * @return
	 */
	public static boolean isUrl(String url)
	{
		try
		{
			// Only checks that java.net.URL accepts the string, so it needs a scheme the runtime
			// knows; a bare host name returns false.
			URL u = new URL(url);
			return true;
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Is empty
	 */
	public static boolean isBlankText(String text)
	{
		// Removes all whitespace, so text made only of spaces, tabs or newlines counts as blank;
		// text must not be null.
		String current = text.replaceAll("\\s", "");

		return (current.equalsIgnoreCase("")) ? true : false;
	}

	/**
	 * Resize Bitmap proportionally
	 */
	public static Bitmap resizeBitmap(Bitmap image, int maxWidth, int maxHeight, boolean proportional)
	{
		if (proportional) // DO PROPORTIONAL
		{
			// Fits the image inside the box: 200x100 into 100x100 compares ratio 1 with 2, so the
			// else branch gives 100x50; a 100x200 image takes the first branch and gives 50x100.
			float originalRatio = (float) image.getWidth() / image.getHeight();
			float desiredRatio = (float) maxWidth / maxHeight;

			if (Data.DEBUG)
				Log.d("Scale", "originalRation " + originalRatio + " | desiredRatio : " + desiredRatio);

			if (desiredRatio > originalRatio)
			{
				return Bitmap.createScaledBitmap(image, (int) (((float) maxHeight / image.getHeight()) * image.getWidth()), maxHeight, true);
			}
			else
			{
				return Bitmap.createScaledBitmap(image, maxWidth, (int) (((float) maxWidth / image.getWidth()) * image.getHeight()), true);
			}
		}

		// Normal resize with width ang heigth perfect
		return Bitmap.createScaledBitmap(image, maxWidth, maxHeight, true);
	}

	/**
	 * Resize Bitmap with radius and Maintain Ratio
	 */

	public static Bitmap resizeBitmap(Bitmap image, int maxWidth, float ratio)
	{
		// The box height is maxWidth times ratio, e.g. 300 and 0.5 give a 300x150 box, and the
		// image is then fitted into it proportionally.
		return resizeBitmap(image, maxWidth, (int) ((float)maxWidth * ratio), true);
	}

	public static Bitmap resizeBitmapWithTransparent(Bitmap image, int maxWidth, int maxHeight)
	{
		Bitmap finalBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);

		Bitmap ResizeImage = resizeBitmap(image, maxWidth, maxHeight, true);

		Matrix targetMatrix = new Matrix();

		targetMatrix.reset();

		// Centers the image on the new, initially transparent bitmap: a 100x50 result in a 100x100
		// box gives translateX 0 and translateY 25, leaving clear margins.
		float translateX = (maxWidth - ResizeImage.getWidth()) / 2.0f;
		float translateY = (maxHeight - ResizeImage.getHeight()) / 2.0f;

		targetMatrix.setTranslate(translateX, translateY);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		PaintFlagsDrawFilter setfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
		PaintFlagsDrawFilter remfil = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);

		Canvas canvas = new Canvas(finalBitmap);

		canvas.setDrawFilter(setfil);

		// FIRST DRAW TRANSPARENT BITMAP
		canvas.drawBitmap(finalBitmap, new Matrix(), paint);

		// THEN DRAW RESIZE IMAGE
		canvas.drawBitmap(ResizeImage, targetMatrix, paint);

		canvas.setDrawFilter(remfil);

		return finalBitmap;
	}

	public static String humanReadableByteCount(long bytes, boolean si)
	{
		int unit = si ? 1000 : 1024;
		if (bytes < unit) return bytes + " B";

		// exp picks the unit: 1536 bytes with si false gives exp 1, prefix Ki and 1.5 KiB; with si
		// true, 1500 gives 1.5 kB. The number uses the default locale's format.
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");

		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	public static String convertSecToTime(long seconds)
	{
		long hour, minutes, sec;

		// 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05; 125 seconds shows
		// 02:05 since the hour part is dropped when zero.
		hour = seconds / 3600;
		minutes = (seconds % 3600) / 60;
		sec = (seconds % 60);

		if (hour > 0)
		{
			return String.format("%02d:%02d:%02d", hour, minutes, sec);
		}

		return String.format("%02d:%02d", minutes, sec);
	}

	public static String getLiveUrl(int codecId, String url, String protocolExtra)
	{
		String liveURL = url;

		// CUSTOM keeps url unchanged, WMA9 and RTMP fix the scheme, and any other id uses protocolExtra as
		// the scheme.
		switch (codecId)
		{
			case CodecID.CUSTOM:
				liveURL = url;
				break;
			case CodecID.WMA9:
				//MMS
				liveURL = "mms://" + url;
				break;
			case CodecID.RTMP:
				//RTMP
				liveURL = "rtmp://" + url;
				break;
			default:
				liveURL = protocolExtra + "://" + url;
		}

		return liveURL;
	}

	public static String upperCaseGreekVowel(String input)
	{
		// Accented lowercase vowels become plain capitals first because the standard case mapping
		// would keep the accent, turning ά into Ά.
		input = input.replace("ά", "Α");
		input = input.replace("έ", "Ε");
		input = input.replace("ή", "Η");
		input = input.replace("ί", "Ι");
		input = input.replace("ό", "Ο");
		input = input.replace("ύ", "Υ");
		input = input.replace("ώ", "Ω");

		return input.toUpperCase();
	}


	public static float convertDpToPixel(float dp, Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the scale factor: at 480 dpi it is 3, so 10 dp gives 30 px;
		// convertPixelsToDp divides by the same factor.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public static float convertPixelsToDp(float px, Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

}
