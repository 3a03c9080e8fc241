/*
 * Lazily creates and caches two process-wide objects that the other classes share: the database
 * helper and the properties read from the appConfig.properties asset.
 */
package com.fi.peps.util;

import android.content.Context;

import com.fi.peps.database.Dhelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Du {

    private static Dhelper dbHelper;

    private static Properties properties;

    public static Dhelper getDbHelper(Context context) {
        // The helper is built from the first context passed in, and every later call returns that
        // same instance.
        if (dbHelper == null)
            dbHelper = new Dhelper(context);
        return dbHelper;
    }

    public static String getAppConfig(Context context, String propertyName) throws IOException {
        // The asset is read only once. Later calls for any key use the cached Properties, and a
        // key absent from the file yields null.
        if (properties == null) {
            properties = new Properties();
            InputStream in = context.getAssets().open("appConfig.properties");
            properties.load(in);
        }

        return properties.getProperty(propertyName);
    }

}
