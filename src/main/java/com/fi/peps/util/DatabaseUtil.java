package com.fi.peps.util;

import android.content.Context;

import java.io.IOException;

/**
 * Du.getAppConfig without the checked exception: null when appConfig.properties can't be read.
 */
public class DatabaseUtil {

    public static String getAppConfig(Context context, String propertyName) {
        try {
            return Du.getAppConfig(context, propertyName);
        } catch (IOException e) {
            return null;
        }
    }
}
