/*
 * Reads a saved Weibo token from a fixed SharedPreferences file into a token object.
 */
package com.alsania.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class WeiboTokenLoader {
    /**
     * Token存储文件的名称
     */
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    /**
      * 从SharedPreferences中读取Token信息。
     * 
     * @param context 应用程序上下文环境
     * 
     * @return 返回Token信息
     */
    public static com.sina.weibo.sdk.a.b loadToken(Context context) {
        if (null == context) {
            return null;
        }

        // The uid, access_token and expires_in values are read and passed to the token object.
        // Absent keys fall back to an empty string and 0, and a null context returns null.
        com.sina.weibo.sdk.a.b token = new com.sina.weibo.sdk.a.b();
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        token.a(pref.getString("uid", ""));
        token.b(pref.getString("access_token", ""));
        token.a(pref.getLong("expires_in", 0));
        return token;
    }
}
