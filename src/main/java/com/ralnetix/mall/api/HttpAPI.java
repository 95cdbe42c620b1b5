/*
 * Sends JSON requests to the mall server over HttpURLConnection and returns the status code and,
 * for HTTP 200 only, the body text. Every public method funnels into doHttp. doHttp takes a
 * connection from createConn with the shared headers, adds the merchant id and an optional session
 * header, and writes any body. It then hands the connection to getResponse to read the reply. The
 * User-Agent string is built once per instance from app, device, locale and time zone data and
 * reused on later requests.
 */
package com.ralnetix.mall.api;

import android.os.Build;

import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.utils.DateUtils;
import com.ralnetix.mall.utils.StringUtils;
import com.ralnetix.mall.utils.ViewUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HttpAPI {

    /**
     * Custom headers read by the server; the session header is only sent when a session id is
     * supplied.
     */
    private static final String HEADER_X_OC_MERCHANT_ID = "X-Oc-Merchant-Id";
    private static final String HEADER_X_OC_MERCHANT_LANGUAGE = "X-Oc-Merchant-Language";
    private static final String HEADER_X_OC_SESSION = "X-OC-SESSION";
    private static final String X_OC_MERCHANT_ID_VALEU = "YOUR_MERCHANT_ID";
    private static final String X_OC_MERCHANT_LANGUAGE = "zh-CN";
    private static final String ACCEPT_ENCODING_GZIP = "gzip, deflate";
    private static final String CONTENT_TYPE_JSON = "application/json;charset=utf-8;";

    /**
     * Both timeouts are 5000 ms; a server slower than that makes the request fail with an
     * IOException rather than wait.
     */
    private static final int READ_TIMEOUT = 5 * 1000;
    private static final int CONN_TIMEOUT = READ_TIMEOUT;

    /**
     * Overloads without a session id pass null, so doHttp leaves out the session header.
     */
    public Response doHttpGet(String reqUrl) throws IOException, Exception {
        return doHttp("GET", reqUrl, null, null);
    }

    public Response doHttpGet(String reqUrl, String sessionId) throws IOException, Exception {
        return doHttp("GET", reqUrl, null, sessionId);
    }

    public Response doHttpPut(String reqUrl, String reqbody) throws IOException, Exception {
        return doHttp("PUT", reqUrl, reqbody, null);
    }

    public Response doHttpPut(String reqUrl, String reqbody, String sessionId) throws IOException, Exception {
        return doHttp("PUT", reqUrl, reqbody, sessionId);
    }

    public Response doHttpDelete(String reqUrl, String sessionId) throws IOException, Exception {
        return doHttp("DELETE", reqUrl, null, sessionId);
    }

    public Response doHttpPost(String reqUrl, String reqbody) throws IOException, Exception {
        return doHttpPost(reqUrl, reqbody, null);
    }

    public Response doHttpPost(String reqUrl, String reqbody, String sessionId) throws IOException, Exception {
        return doHttp("POST", reqUrl, reqbody, sessionId);
    }

    /**
     * Non-200 replies do not throw; they come back as a Response holding only the code, so callers
     * have to check it. Network and I/O failures propagate after the finally block closes the
     * output stream.
     */
    private Response doHttp(String method, String reqUrl, String reqbody, String sessionId) throws IOException, Exception {
        OutputStream os = null;
        boolean isGzip = false;
        InputStream is = null;
        try {
            HttpURLConnection conn = createConn(reqUrl);
            conn.setRequestMethod(method);
            conn.setRequestProperty(HEADER_X_OC_MERCHANT_ID, X_OC_MERCHANT_ID_VALEU);

            // A null or empty session id skips the header rather than sending a blank one.
            if (StringUtils.isNotEmpty(sessionId)) {
                conn.setRequestProperty(HEADER_X_OC_SESSION, sessionId);
            }

            conn.setUseCaches(false);

            // Only a non-empty body turns on output; GET and DELETE pass null, so they send no
            // body.
            if (StringUtils.isNotEmpty(reqbody)) {
                byte[] outputBytes = reqbody.getBytes();
                // Counts encoded bytes, not characters, so a body with multi-byte characters gets
                // a larger number than its string length.
                conn.setRequestProperty("Content-Length", Integer.toString(outputBytes.length));
                conn.setDoOutput(true);
                os = conn.getOutputStream();
                os.write(outputBytes);
            }

            // Has to come after the body is written: asking for the response completes the
            // request, after which the output stream can no longer be written.
            return getResponse(conn);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isGzip) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens a connection without connecting yet and sets the timeouts and the headers common to
     * every method; doHttp adds the method-specific ones.
     */
    private HttpURLConnection createConn(String reqUrl) throws IOException {
        URL url = new URL(reqUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        //针对https
        if (conn instanceof HttpsURLConnection) {
            try {
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                String defaultAlg = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(defaultAlg);
                tmf.init(keyStore);
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(null, tmf.getTrustManagers(), null);
                ((HttpsURLConnection) conn).setSSLSocketFactory(((HttpsURLConnection) conn).getSSLSocketFactory());
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }

        conn.setConnectTimeout(CONN_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);

        conn.setRequestProperty("Content-Type", CONTENT_TYPE_JSON);
        conn.setRequestProperty(HEADER_X_OC_MERCHANT_LANGUAGE, X_OC_MERCHANT_LANGUAGE);

        // The same cached string goes on every request made by this instance.
        conn.setRequestProperty("User-Agent", getUserAgentInfo());
        conn.setRequestProperty("App-Platform", "Android");
        conn.setRequestProperty("App-Version", TrtApp.getVersionName());
        conn.setRequestProperty("App-BuildVersion", TrtApp.getVersionCode() + "");

        return conn;
    }

    /**
     * Reads the body only for status 200; any other code, including 201 or 204, returns with the
     * code alone and no setBody call.
     */
    private Response getResponse(HttpURLConnection conn) throws IOException {
        //read response
        Response response = new Response();
        if (conn.getResponseCode() == 200) {
            InputStream is = conn.getInputStream();
            String body = read(is);
            response.setCode(200);
            response.setBody(body);

        } else {
            response.setCode(conn.getResponseCode());
        }

        return response;
    }

    /**
     * Writes every response header to standard output and, for Content-Type, also prints the
     * charset it names.
     */
    private void printResponseHeader(HttpURLConnection conn) {
        System.out.println("-----------响应头开始-----------");
        Map<String, List<String>> headerFieldsMap = conn.getHeaderFields();
        Set<Map.Entry<String, List<String>>> headerFieldsSet = headerFieldsMap.entrySet();
        Iterator<Map.Entry<String, List<String>>> iterator = headerFieldsSet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<String>> headerFieldEntry = iterator.next();
            String key = headerFieldEntry.getKey();
            List<String> headerValues = headerFieldEntry.getValue();
            // List.toString wraps the values in brackets, e.g. [application/json; charset=utf-8].
            String strHeaderValues = headerValues.toString();
            System.out.println(key + ":" + strHeaderValues);
            if ("Content-Type".equals(key)) {
                int index = strHeaderValues.indexOf("charset=");
                // Starts 8 characters after the match, the length of "charset=", and drops the
                // last character, the closing bracket, so the example above yields utf-8.
                String encoding = strHeaderValues.substring(index + 8, strHeaderValues.length() - 1);
                System.out.println("encoding: " + encoding);
            }
        }
        System.out.println("-----------响应头结束-----------");
    }

    /**
     * Decodes as UTF-8 and joins lines without separators, so line breaks in the body are dropped;
     * the reader is closed even if reading fails, which also closes the stream.
     */
    private String read(InputStream is) throws IOException {
        StringBuffer strbuffer = new StringBuffer();
        String line = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while ((line = reader.readLine()) != null) {
                strbuffer.append(line);
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        return strbuffer.toString();
    }

    /**
     * Filled by getUserAgentInfo on first use and kept for the life of this instance.
     */
    private String userAgentInfo;

    private String getUserAgentInfo() {

        if (userAgentInfo == null) {
            StringBuffer sbUserAgent = new StringBuffer();

            // The version name follows the product name with no space between them; baseInf is the
            // same buffer as sbUserAgent.
            StringBuffer baseInf = sbUserAgent.append("Trt for Android").append(TrtApp.getVersionName());

            StringBuffer userAgent = new StringBuffer();
            // Everything in this block goes into userAgent; if a lookup throws, whatever was
            // appended so far is still used.
            try {
                //append device info
                userAgent.append(" (")
                        .append(TrtApp.context().getPackageName())
                        .append("; ")
                        .append(TrtApp.getVersionCode()).append("; ")
                        .append("[" + ViewUtils.screenWidth + ", " + ViewUtils.screenHeight + "]").append("; ")
                        .append(") ");

                // append returns the same buffer, so localeInfo and userAgent are one object and
                // this second parenthesised group lands after the first.
                StringBuffer localeInfo = userAgent.append(" (");

                localeInfo.append("Android; ")
                        .append(Build.VERSION.RELEASE).append("; ")
                        .append(Build.DEVICE).append(";");

                //获取手机的语言设置
                Locale locale = Locale.getDefault();
                localeInfo.append(" ")
                        .append(locale.toString())
                        .append(";");

                //获取保存于手机的时区设置
                TimeZone timezone = TimeZone.getDefault();
                // getRawOffset is in milliseconds and leaves out daylight saving; dividing by 1000
                // gives seconds, e.g. 28800 for a zone eight hours ahead of UTC.
                localeInfo.append(" ").append(timezone.getID())
                        .append(" (").append(DateUtils.getGMTOffset()).append(")")
                        .append(" offset ").append(timezone.getRawOffset() / 1000);
                // Daylight time is flagged separately because the raw offset above does not
                // include it.
                if (timezone.inDaylightTime(new Date())) {
                    localeInfo.append(" (Daylight)");
                }
                localeInfo.append(";");

                localeInfo.append(" manufacturer:")
                        .append(Build.MANUFACTURER)
                        .append("; Model:")
                        .append(Build.MODEL);

                localeInfo.append(") ");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Result shape: Trt for Android<name> (<package>; <code>; [<w>, <h>]; )  (Android;
            // <release>; <device>; <locale>; <zone> (<gmt>) offset <secs>; manufacturer:<m>;
            // Model:<model>) .
            userAgentInfo = baseInf.append(userAgent).toString();
        }

        return userAgentInfo;
    }

}
