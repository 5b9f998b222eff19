/*
 * Reads single values from properties files packaged in the app's assets, opening and parsing the
 * file again on every call with nothing cached.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {

    /**
     * Returns null when the asset is missing or unreadable, when the key is absent, or when its
     * value is empty.
     */
    public static String getString(Context c, String file, String key) {
        String value = null;
        Properties pro = new Properties();
        try {
            InputStream is = c.getAssets().open(file);
            if (is != null) {
                pro.load(is);
                value = pro.getProperty(key);
                is.close();
                if (TextUtils.isEmpty(value)) {
                    value = null;
                }
            }
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    /**
     * Returns 0 when the file or key is missing, when the value is empty, or when it is not a
     * valid integer, because the NumberFormatException is caught; a stored 0 therefore looks the
     * same as a failure.
     */
    public static int getInteger(Context c, String file, String key) {
        int value = 0;
        Properties pro = new Properties();
        try {
            InputStream is = c.getAssets().open(file);
            if (is != null) {
                pro.load(is);
                String valueStr = pro.getProperty(key);
                is.close();
                if (!TextUtils.isEmpty(valueStr)) {
                    value = Integer.valueOf(valueStr);
                }
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Follows the same null rules as getString, but always reads the asset common.properties.
     */
    public static String getCommPro(Context c, String key) {
        String value = null;
        Properties pro = new Properties();
        try {
            InputStream is = c.getAssets().open("common.properties");
            if (is == null) {
                return null;
            }
            pro.load(is);
            value = pro.getProperty(key);
            is.close();
            if (TextUtils.isEmpty(value)) {
                value = null;
            }
        } catch (Exception e) {
            value = null;
        }
        return value;
    }
}
