/*
 * Reads text and bytes from app raw resources or from a URL, and looks up drawables by name. The
 * text readers rebuild their content line by line and end every line with \n. Remote reads time
 * out after 10 seconds on connect and on each read. On error, the remote text reader returns what
 * it read so far, the byte readers return null, and the drawable lookup returns null.
 */
package com.belvilia.currencyconverter.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Scanner;

public class Reader {
    public static String readRawString(Resources res, int id) {
        StringBuilder full = new StringBuilder();
        // Scanner splits on any line break, so \r\n endings come back as \n, and a last line
        // without a break still gets one.
        Scanner scanner = new Scanner(res.openRawResource(id));
        while (scanner.hasNextLine()) {
            full.append(scanner.nextLine());
            full.append("\n");
        }
        scanner.close();
        return full.toString();
    }

    public static byte[] readRawByteArray(Resources res, int id) {
        InputStream inputStream = null;
        byte[] data = null;
        try {
            inputStream = res.openRawResource(id);

            // The buffer is sized by available() and filled by a single read call; an IOException
            // returns null.
            data = new byte[inputStream.available()];
            inputStream.read(data);
        } catch (IOException e) {
            e.printStackTrace();
            data = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    public static String readRemoteString(String urlPath) {
        StringBuilder full = new StringBuilder();
        try {
            URL url = new URL(urlPath);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.connect();

            Scanner scanner = new Scanner(urlConnection.getInputStream());
            while (scanner.hasNextLine()) {
                full.append(scanner.nextLine() + "\n");
            }
            scanner.close();
        } catch (Exception e) {
            // Any failure, even a malformed URL, is logged and the text read so far is returned;
            // it may be empty but is never null.
            e.printStackTrace();
        }
        return full.toString();
    }

    public static byte[] readRemoteByteArray(String urlPath) {
        InputStream inputStream = null;
        byte[] data = null;
        try {
            URL url = new URL(urlPath);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.connect();

            inputStream = urlConnection.getInputStream();

            // Reads until the end of the stream, as the body may still be arriving.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            data = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // Partial data is discarded, so callers get either the whole body or null.
            data = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    public static Drawable getFlagDrawable(String countryCode, Context context) {
        // Locale.ROOT keeps the lowercasing the same whatever the device language, so "US" becomes
        // flag_us even under a Turkish locale.
        String icoName = "flag_" + countryCode.toLowerCase(Locale.ROOT);
        return drawableFromString(icoName, context);
    }

    public static Drawable drawableFromString(String name, Context context) {
        String drawableStr = "drawable/" + name;
        try {
            // getIdentifier returns 0 for an unknown name, and getDrawable(0) throws
            // Resources.NotFoundException, so a missing flag ends in the catch and returns null.
            int resourceId = context.getResources().getIdentifier(drawableStr, null, context.getPackageName());
            return context.getResources().getDrawable(resourceId);
        } catch (Exception e) {
            Log.e("xxx", "errpr: " + e.getLocalizedMessage());
            Log.e("xxx", drawableStr);
            return null;
        }
    }

}
