/*
 * Sends HTTP requests on a thread pool and reports each outcome to a ResponseCallback. call
 * submits a RequestTask and records its Future under a tag in pendingCalls. The task's run uses
 * openConnection to build the URL, set timeouts, TLS settings and headers, and write any body. It
 * then reads the status and hands either the live response stream or the error text to the
 * callback on the pool thread. Cancelling a tag interrupts the worker, and the interrupt checks in
 * the copy loops turn that into onCancel. pendingCalls is shared by callers and workers and is
 * locked on itself whenever it changes.
 */
package com.dravavio.tool.utils.http;

import android.accounts.NetworkErrorException;

import androidx.annotation.NonNull;

import com.dravavio.tool.utils.LogUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;

public final class HttpClient {
    private final static int connectTimeout = 15_000; // 连接超时
    private final static int readTimeout = 15_000; // 读取超时
    private final static String PREFIX_HYPHENS = "--";
    private final static int bufferSize = 8192; // 缓冲区大小
    /**
     * One random boundary is made when the class loads, and every multipart request reuses it.
     */
    private final static String boundary = UUID.randomUUID().toString();

    private RequestConfig config = new RequestConfig();
    /**
     * Maps a tag to the Future of its task; cancel removes the entry, and so does the task when it
     * ends.
     */
    private final Map<String, Future> pendingCalls = new LinkedHashMap<>();

    /**
     * Builds and configures the connection. For POST, PUT, PATCH and DELETE the body is written here, so the
     * request is already sent when this returns.
     */
    private HttpURLConnection openConnection(HttpRequest httpRequest)
            throws InterruptedException, IOException {
        // Any method other than POST has a Map body moved into the query string; POST keeps the
        // URL as given.
        String realUrl;
        if (httpRequest.method.toUpperCase().equals("POST")) {
            realUrl = httpRequest.url;
        } else {
            if (httpRequest.body instanceof Map) {
                Map<String, Object> params = (Map<String, Object>) httpRequest.body;
                // Appends to an existing query: a?x=1 with {k=v} becomes a?x=1&k=v, and plain a
                // becomes a?k=v. An empty map leaves a trailing ?.
                String[] s = httpRequest.url.split("\\?");
                if (s.length == 0) {
                    realUrl = httpRequest.url + "?" + buildQuery(params);
                } else if (s.length == 1) {
                    realUrl = s[0] + "?" + buildQuery(params);
                } else {
                    realUrl = s[0] + "?" + s[1] + "&" + buildQuery(params);
                }

            } else {
                realUrl = httpRequest.url;
            }
        }
        LogUtils2.log("最后 url " + realUrl);
        URL url = new URL(realUrl);
        // 打开连接
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // The config's socket factory and hostname verifier apply only to HTTPS URLs.
        if (urlConnection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) urlConnection;
            httpsUrlConnection.setSSLSocketFactory(config.sslConfig.socketFactory);
            httpsUrlConnection.setHostnameVerifier(config.sslConfig.hostnameVerifier);
        }
        // 设置各种属性，参数
        urlConnection.setConnectTimeout(config.connectTimeout); // 设置连接超时
        urlConnection.setReadTimeout(config.readTimeout); // 设置读取超时
        urlConnection.setRequestMethod(httpRequest.method.toUpperCase()); // 设置请求类型，只能为大写
        // Caller headers are set before the body branch so the content-type checks below can see
        // them.
        if (httpRequest.headers != null) { // 设置请求头
            for (String key : httpRequest.headers.keySet()) {
                urlConnection.setRequestProperty(key, httpRequest.headers.get(key));
            }
        }

        // DELETE, PUT and PATCH only send a String body; a Map body for them was already moved
        // into the URL.
        if (httpRequest.method.toUpperCase().equals("POST") ||
                httpRequest.method.toUpperCase().equals("PUT") ||
                httpRequest.method.toUpperCase().equals("PATCH") ||
                httpRequest.method.toUpperCase().equals("DELETE")) {
            // Output is enabled only for these four methods, so a GET never writes a body even
            // when one is set.
            urlConnection.setUseCaches(false);
            urlConnection.setDoOutput(true);

            // 设置请求体
            if (httpRequest.body != null) {
                if (httpRequest.body instanceof String) { // 请求体是原生数据
                    byte[] bytes = httpRequest.body.toString().getBytes("utf-8");
                    // The header check ignores case, so a caller's "Content-Type" stops this
                    // default from being added.
                    if (urlConnection.getRequestProperty("content-type") == null) {
                        urlConnection.setRequestProperty(
                                "content-type", "application/json;charset=utf-8");
                    }
                    // The length counts UTF-8 bytes, not characters; é counts as 2.
                    urlConnection.setRequestProperty("content-length", String.valueOf(bytes.length));
                    // writeBytes closes the output stream, which completes sending the request.
                    writeBytes(urlConnection, bytes);
                } else if (httpRequest.body instanceof Map &&
                        httpRequest.method.toUpperCase().equals("POST")) {
                    // 请求体是多参数或文件上传
                    Map<String, Object> params = (Map<String, Object>) httpRequest.body;
                    // An empty map writes no body at all.
                    if (!params.isEmpty()) {
                        // Without any File value the map is sent as a form, so {a=1, b=x} is sent
                        // as a=1&b=x.
                        if (!containsFile(params)) { // 有文件说明是文件上传方式
                            byte[] bytes =
                                    buildQuery(params).getBytes("utf-8");
                            if (urlConnection.getRequestProperty("content-type") == null) {
                                urlConnection.setRequestProperty(
                                        "content-type", "application/x-www-form-urlencoded;charset=utf-8");
                            }
                            urlConnection.setRequestProperty("content-length", String.valueOf(bytes.length));
                            writeBytes(urlConnection, bytes);
                        } else {
                            if (urlConnection.getRequestProperty("content-type") == null) {
                                urlConnection.setRequestProperty(
                                        "Content-Type", "multipart/form-data; boundary=" + boundary);
                            }
                            urlConnection.setRequestProperty("Connection", "Keep-Alive");
                            // In multipart mode File and File[] values become file parts; any
                            // other value is sent as a text field.
                            OutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                            for (Map.Entry<String, Object> entry : params.entrySet()) {
                                if (entry.getValue() instanceof File[]) {
                                    writeFiles(os, entry.getKey(), (File[]) entry.getValue());
                                } else if (entry.getValue() instanceof File) {
                                    writeFiles(os, entry.getKey(),
                                            new File[]{(File) entry.getValue()});
                                } else {
                                    // Each part opens with CRLF, the dashes and the boundary; the
                                    // CRLF also ends the previous part's data.
                                    os.write(("\r\n" + PREFIX_HYPHENS + boundary + "\r\n"
                                            + "Content-Disposition: form-data;name=\"" + entry.getKey()
                                            + "\"\r\n\r\n" + entry.getValue()).getBytes("utf-8"));
                                }
                            }
                            // The closing delimiter has dashes on both sides of the boundary and
                            // must follow all parts.
                            os.write(("\r\n" + PREFIX_HYPHENS + boundary + PREFIX_HYPHENS + "\r\n").getBytes());
                            os.flush();
                            os.close();
                        }
                    }
                }
            }
        }
        return urlConnection;
    }

    /**
     * Looks one level deep: a File value, or an array holding at least one File, switches the POST
     * to multipart.
     */
    private static boolean containsFile(Map<String, Object> params) {
        for (Object val : params.values()) {
            if (val.getClass().isArray()) {
                for (Object item : ((Object[]) val)) {
                    if (item instanceof File) {
                        return true;
                    }
                }
            } else {
                if (val instanceof File) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the whole stream into memory and decodes it. It returns an empty string when reading
     * fails and closes the stream in every case. An interrupt seen between reads throws
     * InterruptedException.
     */
    public static String readStream(InputStream inputStream, String charset)
            throws InterruptedException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[bufferSize];
        try {
            for (int bytes; true; ) {
                bytes = inputStream.read(buffer);
                if (bytes == -1) {
                    break;
                }
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                baos.write(buffer, 0, bytes);
            }
            return baos.toString(charset);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * True for null, for an empty string and for a string of only whitespace.
     */
    private static boolean isBlank(String cs) {
        if (cs == null) {
            return true;
        }
        int strLen = cs.length();
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins entries as key=value with & in the map's iteration order; keys and values go in as
     * they are, and a null value gives the text null.
     */
    private static String buildQuery(@NonNull Map<String, Object> param) {
        StringBuilder sb = new StringBuilder();
        Set<String> keys = param.keySet();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key);
            sb.append("=");
            sb.append(param.get(key));
        }
        return sb.toString();
    }

    /**
     * Writes one part per file; the caller writes the closing boundary and closes the stream.
     */
    private static void writeFiles(OutputStream os, String name, File[] files)
            throws InterruptedException, IOException {
        for (int i = 0; i < files.length; i++) {
            StringBuilder sb = new StringBuilder();
            sb.append(PREFIX_HYPHENS);
            sb.append(boundary);
            sb.append("\r\n");

            sb.append("Content-Disposition: form-data;");
            sb.append("name");
            sb.append("=\"");
            sb.append(name);
            sb.append("\";");

            sb.append("filename");
            sb.append("=\"");
            sb.append(files[i].getName());
            sb.append("\"");
            sb.append("\r\n");

            sb.append("Content-Type");
            sb.append(":");
            sb.append("application/octet-stream");
            sb.append("\r\n\r\n");

            // The file bytes follow this header with no trailing CRLF, because the next part or
            // the closing delimiter begins with one.
            os.write(("\r\n" + sb.toString()).getBytes());
            DataInputStream in = new DataInputStream(new FileInputStream(files[i]));
            int len;
            byte[] byteArr = new byte[bufferSize];
            while ((len = in.read(byteArr)) != -1) {
                // Checked after each 8192-byte chunk, so a cancel stops an upload between chunks.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                os.write(byteArr, 0, len);
            }
            in.close();
        }
    }

    /**
     * Copies the bytes to the connection in buffer-sized chunks and checks for an interrupt each
     * time; closing the buffered stream flushes it.
     */
    private static void writeBytes(HttpURLConnection urlConnection, byte[] bytes)
            throws InterruptedException, IOException {
        InputStream bis = new BufferedInputStream(new ByteArrayInputStream(bytes));
        BufferedOutputStream bos = new BufferedOutputStream(
                urlConnection.getOutputStream(), bufferSize);
        int byteRead;
        byte[] buffer = new byte[bufferSize];
        while ((byteRead = bis.read(buffer)) != -1) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            bos.write(buffer, 0, byteRead);
        }
        bos.close();
        bis.close();
    }

    /**
     * Returns false when the tag is unknown or its task has already finished. cancel(true)
     * interrupts a running worker, and a task cancelled before it starts never runs, so it gets no
     * callback.
     */
    public boolean cancel(String tag) {
        if (pendingCalls.containsKey(tag)) {
            synchronized (pendingCalls) {
                // Rechecked under the lock because the task's finally block may remove the tag
                // between the two checks.
                if (pendingCalls.containsKey(tag)) {
                    Future f = pendingCalls.remove(tag);
                    f.cancel(true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The same tag replaces the earlier Future in the map without cancelling it. pendingCalls is
     * updated under its lock here, as on removal.
     */
    public void call(String tag, @NonNull HttpRequest request, @NonNull ResponseCallback callback) {
        synchronized (pendingCalls) {
            pendingCalls.put(tag, config.executor.submit(new RequestTask(tag, request, callback)));
        }
    }

    /**
     * Per-client defaults: the shared pool and main-thread executor from HttpExecutors, the
     * default SslConfig, and 15-second timeouts.
     */
    public static class RequestConfig {
        private ExecutorService executor = HttpExecutors.getExecutorService();
        private Executor callbackExecutor = HttpExecutors.getMainThreadExecutor();
        private SslConfig sslConfig = SslConfig.DEFAULT;

        private int connectTimeout = HttpClient.connectTimeout; // 连接超时
        private int readTimeout = HttpClient.readTimeout; // 读取超时
        private Charset charset = Charset.defaultCharset();
        private Proxy proxy = null;

    }

    public class RequestTask implements Runnable {
        private String key;
        private HttpRequest request;
        private ResponseCallback callback;

        public RequestTask(String key, HttpRequest request, ResponseCallback callback) {
            this.key = key;
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void run() {
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = openConnection(request);
                // For bodied methods openConnection has already sent the whole request, so this
                // call waits for the reply.
                final int responseCode = urlConnection.getResponseCode();
                // Any 2xx code counts as success. The response stream is handed to onSuccess
                // and must be consumed there, because the connection is disconnected afterwards.
                if (responseCode >= HttpURLConnection.HTTP_OK &&
                        responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                    InputStream is = urlConnection.getInputStream();
                    callback.onSuccess(new HttpResponse(
                            urlConnection.getHeaderFields(),
                            is, urlConnection.getContentLength()));
                } else {
                    InputStream errorStream = urlConnection.getErrorStream();
                    // Any error body becomes the exception message; a 4xx or 5xx with no body
                    // gives a null message.
                    String errorMessage = errorStream != null ?
                            readStream(errorStream, "utf-8") : null;
                    callback.onFailure(new NetworkErrorException(errorMessage), responseCode);
                }
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
                callback.onCancel();
            } catch (Exception exception) {
                exception.printStackTrace();
                callback.onFailure(exception, -1);
            } finally {
                // Runs after the callback returns, so by then the response stream can no longer be
                // read.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                // Drops this tag's entry whether the task succeeded, failed or was cancelled.
                synchronized (pendingCalls) {
                    if (pendingCalls.containsKey(key)) {
                        pendingCalls.remove(key);
                    }
                }
            }
        }
    }
}
