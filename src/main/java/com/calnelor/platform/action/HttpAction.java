/*
 * Sends one HTTP GET or POST per doHttpAction call on a new background thread and reports the
 * outcome through ActionCallBack. The worker opens the connection, applies the method and timeouts
 * in packBaseConnection, sets headers, and writes the optional raw body in packConnectionBody.
 * parseResponse then connects, reads a 200 body as UTF-8 text for onComplete, and maps timeouts,
 * other statuses and I/O failures to onError codes. Headers and body must be set through
 * setHeaders and setPostRawContent before the call, and the connection lives in a field that these
 * steps share. Each request first installs a process-wide default SSL socket factory whose trust
 * manager checks certificate dates and then defers to the system trust store.
 */
package com.calnelor.platform.action;

import android.content.Context;

import com.calnelor.platform.common.SystemUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 *与服务器通讯的方法
 */
public class HttpAction {

    /**
     * Request method selectors read by packBaseConnection and packConnectionBody; any other value
     * leaves the connection's default method in place and sends no body.
     */
    public static final int HTTP_METHOD_GET = 1;
    public static final int HTTP_METHOD_POST = 2;
    //http请求时间
    public static final int HTTP_REQ_LIMIT_TIME = 15 * 1000;
    //http 等待响应时间
    public static final int HTTP_RES_LIMIT_TIME = 25 * 1000;

    /**
     * Codes passed to ActionCallBack.onError: 600 for a socket timeout or an HTTP 408 status, 700
     * for any other non-200 status, and 800 for any other IOException, including a malformed URL.
     */
    public static final int ERROR_CODE_TIME_OUT = 600;
    public static final int CONNECTION_CODE_NOT_RIGHT =700;
    public static final int CONNECTION_IO_EXCEPTION = 800;
    /**
     * Per-request state that doHttpAction overwrites on its worker thread and that the pack and
     * parse methods then read on that same thread.
     */
    private URL mUrl;
    private HttpURLConnection mHttpURLConnection;

    /**
     * Headers accumulate across setHeaders calls and are not cleared by any method here.
     */
    private Map<String,String> mHeaders =new HashMap<String, String>();
    private Context mContext;

    /**
     * Raw POST body; when it is null the POST is still sent, with an empty body.
     */
    public String mPostRawContent;

    public HttpAction(Context context) {
        this.mContext = context;
    }

    /**
     * Delegates to the platform default verifier, so host name checks match a plain
     * HttpsURLConnection.
     */
    static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The default verifier is looked up on each check, so a later change to the process
            // default also takes effect here.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * 设置http头
     *
     * @param headers
     */
    public void setHeaders(Map<String, String> headers) {
        // putAll merges, so a key that is set again replaces its earlier value; a null map throws
        // NullPointerException.
        this.mHeaders.putAll(headers);
    }

    /**
     * post方法添加原始数据
     * @param content
     */
    public void setPostRawContent(String content)
    {
        this.mPostRawContent = content;
    }

    /**
     * 进行http请求方法
     *
     * @param method
     * @param url
     */
    public void doHttpAction(int method, final String url, final ActionCallBack callBack) {
        // Each call gets its own thread, and the callback runs on that thread, not on the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mUrl = new URL(url);
                    SystemUtils.showAllLog(url,true);
                    // Must run before openConnection, because an HttpsURLConnection takes the
                    // default SSL socket factory that is in place when it is created.
                    installCertificateCheck();
                    if (mUrl.getProtocol().toLowerCase().equals("https")) {
                        HttpsURLConnection https = (HttpsURLConnection) mUrl.openConnection();
                        https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
                        mHttpURLConnection = https;
                    } else {
                        mHttpURLConnection=(HttpURLConnection) mUrl.openConnection();
                    }
                    //基础参数配置
                    packBaseConnection(method);
                    // Custom headers replace the default JSON content type, so a caller that sends
                    // JSON with custom headers has to include content-type itself.
                    if(mHeaders.size()>0)
                    {
                        changeHeaders(mHeaders);
                    }
                    else
                    {
                        //首先设置一个json的content type
                        mHttpURLConnection.setRequestProperty("content-type", "application/json");
                    }

                    //request 数据
                    packConnectionBody(method);
                    // parseResponse handles its own IOExceptions. Failures before this point,
                    // including opening the POST body, are reported here the same way.
                    parseResponse(callBack);

                } catch (SocketTimeoutException e) {
                    // SocketTimeoutException is caught before IOException because it is a
                    // subclass; this order keeps timeouts at 600 instead of 800.
                    callBack.onError(ERROR_CODE_TIME_OUT, "client timeout");
                } catch (IOException e) {
                    e.printStackTrace();
                    // This also covers MalformedURLException from new URL, so an unparsable url
                    // string is reported as 800.
                    callBack.onError(CONNECTION_IO_EXCEPTION, "connection fail");
                }
            }
        }).start();

    }

    /***
     * 添加连接中的原始数据
     * @param method
     */
    public void packConnectionBody(int method) throws IOException
    {
        // GET sends no body; only POST opens the output stream.
        if (method == HTTP_METHOD_POST) {
            addPostConnectionProperties();
        }
    }

    /**
     * 修改header
     * @param headers
     */
    public void changeHeaders(Map<String,String> headers)
    {
        if(headers!=null&&headers.size()>0)
        {
            for (int i = 0; i < headers.size(); i++) {
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    // setRequestProperty replaces any earlier value for the same key, so each key
                    // ends up with a single value.
                    mHttpURLConnection.setRequestProperty(key, value);
                }
            }
        }
    }

    /***
     * 连接中的基础参数设置
     * @param method
     * @throws IOException
     */
    public void packBaseConnection(int method) throws IOException
    {
        if (method == HTTP_METHOD_GET) {

            mHttpURLConnection.setRequestMethod(GET);
        } else if (method == HTTP_METHOD_POST) {

            mHttpURLConnection.setRequestMethod(POST);
        }
        // Connect timeout is 15 s and read timeout is 25 s; when either expires,
        // SocketTimeoutException is thrown and reported as 600.
        mHttpURLConnection.setConnectTimeout(HTTP_REQ_LIMIT_TIME);
        mHttpURLConnection.setReadTimeout(HTTP_RES_LIMIT_TIME);
        mHttpURLConnection.setDoInput(true);
        // Android's connection turns a GET with output enabled into a POST.
        mHttpURLConnection.setDoOutput(method == HTTP_METHOD_POST);
        // The response cache is disabled so that every call reaches the server.
        mHttpURLConnection.setUseCaches(false);
    }

    /**
     * 转换成http回来的结果
     *
     * @param callBack
     */
    public void  parseResponse(ActionCallBack callBack) {
        InputStream inputStream = null;
        try {
            SystemUtils.showAllLog("开始网络连接");
            // For POST the connection is already open from writing the body, and a second
            // connect() on an open connection is ignored.
            mHttpURLConnection.connect();
            SystemUtils.showAllLog("网络连接成功");
            // 接收返回状态然后查看返回数据
            int httpCode = mHttpURLConnection.getResponseCode();
            SystemUtils.showAllLog("获取网络连接状态码");
            // Only status 200 counts as success; any other 2xx status, for example 204, is
            // reported as 700.
            if (httpCode == HttpURLConnection.HTTP_OK) {
                inputStream = mHttpURLConnection.getInputStream();
                // 从输入流中读取文档
                String resp = changeInputStreamToString(inputStream);
                SystemUtils.showAllLog(resp,true);

                callBack.onComplete(resp);

            } else if (httpCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                SystemUtils.showAllLog("client timeout",true);
                callBack.onError(ERROR_CODE_TIME_OUT, "client timeout");
            } else {
                SystemUtils.showAllLog("connection code not 200"+"code is"+httpCode,true);
                callBack.onError(CONNECTION_CODE_NOT_RIGHT, "connection code not 200");
            }
        } catch (SocketTimeoutException e) {
            // Timeouts while connecting or reading the body are caught here and reported as 600.
            SystemUtils.showAllLog("client timeout",true);
            callBack.onError(ERROR_CODE_TIME_OUT, "client timeout");

        } catch (IOException e) {
            SystemUtils.showAllLog(e.toString());
            SystemUtils.showAllLog("connection fail",true);
            callBack.onError(CONNECTION_IO_EXCEPTION, "connection fail");
        }
    }

    /***
     *steam转成string的方法
     * @param is
     * @return
     * @throws IOException
     */
    private String changeInputStreamToString(InputStream is)throws IOException
    {
        // The body is decoded as UTF-8 whatever charset the response declares.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                is, "UTF-8"));
        String line = null;
        StringBuffer content = new StringBuffer();
        // readLine strips line endings, so a body of "a\nb" comes back as "ab".
        while ((line = reader.readLine()) != null) {
            content.append(line);
        }
        // Closing the reader also closes the connection's input stream.
        reader.close();
        return content.toString();
    }


    /**
     * post方式时设置http的参数
     */
    public void addPostConnectionProperties() throws IOException {
        // getOutputStream opens the output even when there is no content, so the POST always goes
        // out, with zero bytes when mPostRawContent is null.
        OutputStream outputStream = mHttpURLConnection.getOutputStream();
        if (mPostRawContent != null) {
            SystemUtils.showAllLog(mPostRawContent,true);
            // PrintWriter buffers its output and encodes with the platform default charset; the
            // flush pushes the text into the stream before the stream is closed.
            PrintWriter pw = new PrintWriter(outputStream);
            pw.print(mPostRawContent);
            pw.flush();
        }
        outputStream.close();
    }

    /**
     * 拼装get参数
     *
     * @param url
     * @param map
     */
    public String packGetUrl(String url, Map<String,String> map) {
        // Builds k=v pairs joined by '&': {a=1, b=2} gives "url?a=1&b=2". Order follows the map's
        // iteration, and keys and values are appended without encoding. An empty map returns url
        // unchanged.
        StringBuilder stringBuilder = new StringBuilder();
        // The map must not be null.
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String val = entry.getValue();

            stringBuilder.append("&" + key + "=" + val);
        }
        if (stringBuilder.length() > 0) {
            url = url + "?" + stringBuilder.substring(1);
        }
        return url;
    }

    private static final String GET = "GET";
    private static final String POST = "POST";


    /**
     * 设置校验服务器证书的SSL环境
     */
    private static void installCertificateCheck() {
        // A server chain is accepted only if every certificate is within its validity dates and
        // the system default trust manager also accepts the chain.
        TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[]{};
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
                for (X509Certificate cert : chain) {
                    // checkValidity throws CertificateExpiredException or
                    // CertificateNotYetValidException, both subclasses of CertificateException,
                    // and either one fails the handshake.
                    cert.checkValidity(); // 检查证书是否过期
                }
                // 交给系统默认的证书校验
                X509TrustManager defaultTrustManager = getDefaultTrustManager();
                // When no system trust manager is available, the chain is rejected rather than
                // accepted.
                if (defaultTrustManager == null) {
                    throw new CertificateException("no default trust manager");
                }
                defaultTrustManager.checkServerTrusted(chain, authType);
            }
        }};

        try {
            // A new TLS context is built on each call and installed as the process-wide default,
            // so it also applies to HttpsURLConnections opened elsewhere in the app afterwards.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            // On failure the earlier default factory stays in place and the request still goes
            // ahead.
            e.printStackTrace();
        }


    }

    /**
     * 获取系统默认的证书校验器
     */
    private static X509TrustManager getDefaultTrustManager() {
        try {
            // Initializing with a null KeyStore loads the system's installed CA certificates.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // Returns the first X509TrustManager found; returns null if there is none or if setup
            // throws.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
