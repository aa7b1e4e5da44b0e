/*
 * OkHttp interceptor that adds a User-Agent, the app's token and a fixed sign header to every
 * outgoing request. The User-Agent is the WebView default where available, with printable ASCII
 * kept and the app version appended.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.os.Build;
import android.webkit.WebSettings;

import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Concatenating with "" turns a null token into the text "null", since OkHttp's addHeader
        // rejects a null value.
        return chain.proceed(chain.request()
                .newBuilder()
                .addHeader("User-Agent", buildUserAgent())
                .addHeader("x-uniapp-token", App.getJwtToken() + "")
                .addHeader("x-uniapp-sign", "0")
                .build());
    }

    private static String buildUserAgent() {
        String userAgent = "";
        // WebSettings.getDefaultUserAgent exists from API 17; on older systems or if it throws,
        // the http.agent system property is used.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(App.getInstance());
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            // Control characters and characters at or above 0x7f are not copied, because OkHttp
            // rejects header values that contain them.
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("", (int) c));
            } else {
                sb.append(c);
            }
        }
        // The version suffix comes from the version_argument string resource, e.g. " JXUNIAPP/"
        // followed by that string.
        sb.append(" JXUNIAPP/").append(App.getInstance().getResources().getString(R.string.version_argument));
        return sb.toString();
    }
}
