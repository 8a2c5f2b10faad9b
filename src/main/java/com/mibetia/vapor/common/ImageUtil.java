package com.mibetia.vapor.common;

import android.content.Context;
import android.preference.PreferenceManager;

import com.mibetia.vapor.App;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a company's logo. The server address is the setting LOGO_URL in the default
 * preferences; the logo of company id X is LOGO_URL + X + ".png".
 */
public class ImageUtil {

    private static final String TAG = ImageUtil.class.getName();

    public static final String LOGO_URL = "logo_url";
    public static final String DEFAULT_LOGO_URL = "http://localhost:8080/logo/";

    /**
     * Saves the logo as logo_X.png in the app's files folder. A failed download is logged and the
     * call returns.
     */
    public static void downloadAndSave(String companyId) {
        String base = PreferenceManager.getDefaultSharedPreferences(App.instance)
                .getString(LOGO_URL, DEFAULT_LOGO_URL);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(base + companyId + ".png").openConnection();
            InputStream in = conn.getInputStream();
            OutputStream out = App.instance.openFileOutput("logo_" + companyId + ".png", Context.MODE_PRIVATE);
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            L.d(TAG, "logo saved for " + companyId);
        } catch (IOException e) {
            L.e(TAG, "logo download failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
