/*
 * Wraps the headers, body stream and length of a successful response and lets the caller read the
 * body as text, parse it as JSON, or write it to a file. The stream can be read only once, because
 * each reader closes it. It must also be read inside onSuccess, since the connection is
 * disconnected once that callback returns.
 */
package com.dravavio.tool.utils.http;

import com.dravavio.tool.json.JsonUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class HttpResponse {
    private Map<String, List<String>> headers;
    private InputStream stream;
    /**
     * The connection's getContentLength value, which is -1 when the length is unknown.
     */
    private int contentLength;

    public HttpResponse(Map<String, List<String>> headers, InputStream stream, int contentLength) {
        this.headers = headers;
        this.stream = stream;
        this.contentLength = contentLength;
    }

    private static boolean ensureDirectory(File dir) {
        // True when the path already is a directory or mkdirs creates it together with its
        // parents.
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    /**
     * Creates the file and any missing parent directories; false for null, for an existing path
     * that is not a file, or when creation fails.
     */
    private static boolean ensureFile(File file) {
        if (file == null) {
            return false;
        } else if (file.exists()) {
            return file.isFile();
        } else {
            try {
                return ensureDirectory(file.getParentFile()) && file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same loop as HttpClient.readStream, except an IOException is rethrown wrapped in a
     * RuntimeException instead of giving an empty string.
     */
    public static String readStream(InputStream inputStream, String charset)
            throws InterruptedException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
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
            throw new RuntimeException(e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites the file from the start. On an interrupt the InterruptedException propagates
     * after both streams are closed, and the file is left holding what had been copied.
     */
    public static boolean writeToFile(File file, InputStream is)
            throws InterruptedException {
        if (!ensureFile(file) || is == null) {
            return false;
        }
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buffer = new byte[8192];
            for (int bytes; true; ) {
                bytes = is.read(buffer);
                if (bytes == -1) {
                    break;
                }
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                bos.write(buffer, 0, bytes);
            }
            // The finally block still closes both streams before this value is returned.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public boolean saveTo(File file) throws InterruptedException {
        return writeToFile(file, stream);
    }

    public InputStream getStream() {
        return stream;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    /**
     * Decodes the body as UTF-8 and passes the text to JsonUtils.fromJson2.
     */
    public <T> T parseJson(Type type) throws InterruptedException {
        return parseJsonWithCharset(type, "utf-8");
    }

    public <T> T parseJsonWithCharset(Type type, String charset) throws InterruptedException {
        return JsonUtils.fromJson2(readTextWithCharset(charset), type);
    }

    public String readText() throws InterruptedException {
        return readTextWithCharset("utf-8");
    }

    public String readTextWithCharset(String charset) throws InterruptedException {
        return readStream(stream, charset);
    }

    public int getContentLength() {
        return contentLength;
    }

}
