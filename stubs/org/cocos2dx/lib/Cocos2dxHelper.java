package org.cocos2dx.lib;

import android.content.Context;

/**
 * Stand-in for the cocos2d-x engine's helper: only the writable path, the app's files directory
 * with no trailing slash.
 */
public class Cocos2dxHelper {
    private static String writablePath;

    public static void init(Context context) {
        writablePath = context.getFilesDir().getAbsolutePath();
    }

    public static String getCocos2dxWritablePath() {
        return writablePath;
    }
}
