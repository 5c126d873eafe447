/*
 * Keeps one WebSocketClient per key, where the key is the base URL, and wraps connect, send and
 * close around it. connect builds the URL from the key and the query map, reports the outcome once
 * through its Callback, and forwards text and binary frames to the single shared listeners only
 * while the key is still registered. A close seen by the client removes its entry and notifies the
 * CloseListener, but close(key) removes the entry first, so a close made here reaches no
 * CloseListener.
 */
package com.dravavio.uvoiceasraction;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class SocketManager {

    //私有属性
    private final Map<String, WebSocketClient> sockets = new HashMap<String, WebSocketClient>();

    //公有属性
    public CloseListener session;
    public TextListener textListener;
    public BinaryListener binaryListener;

    //获取连接表
    private static Map<String, WebSocketClient> getSockets(SocketManager socketManager) {
        return socketManager.sockets;
    }

    //工具方法
    private String buildUrl(String url, Map<String, ?> query) {
        // Example: key x with {a=1} gives x?a=1, while x?y=2 gives x?y=2&a=1; a null or empty
        // query leaves the key as is.
        return query == null || query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + toQueryString(query);
    }
    private Map<String, String> toHeaders(Map<String, ?> query) {
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry entry : query.entrySet()) {
            // Values become strings through Objects.toString, so a null value is sent as the text
            // null.
            map.put((String) entry.getKey(), Objects.toString(entry.getValue()));
        }
        return map;
    }
    private String toQueryString(Map<String, ?> query) {
        StringBuilder builder = new StringBuilder();
        for (String key : query.keySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(key);
            builder.append("=");
            // Pairs follow the map's iteration order, which for a HashMap is unspecified; {vad=2}
            // alone gives vad=2.
            builder.append(query.get(key));
        }
        return builder.toString();
    }

    //对外公开api
    public void connect(final String key, Map<String, ?> header, Map<String, ?> query, final Callback<Boolean> callback) {
        synchronized (sockets) {
            //创建连接
            try {
                // The client is stored before connect() is called so that its callbacks, which
                // check the map, see the key.
                sockets.put(key, new WebSocketClient(new URI(buildUrl(key, query)), toHeaders(header)) {
                    //关闭连接
                    @Override
                    public void onClose(int code, String reason, boolean remote) {
                        // Runs first so that a connection that closes before opening reports
                        // false; after onOpen reported true this does nothing.
                        complete(false);
                        synchronized (SocketManager.getSockets(SocketManager.this)) {
                            if (SocketManager.getSockets(SocketManager.this).containsKey(key)) {
                                // The key is present only when the close was not started by
                                // close(key), which removes it first; only then is the
                                // CloseListener told.
                                SocketManager.getSockets(SocketManager.this).remove(key);
                                //关闭连接监听
                                if (session != null) {
                                    session.onClose(key, reason, code);
                                }
                            }
                        }
                    }

                    //连接结果是否已回调
                    private final AtomicBoolean completed = new AtomicBoolean(false);

                    void complete(boolean in) {
                        // getAndSet makes the callback fire at most once, whichever of onOpen and
                        // onClose comes first.
                        if (!completed.getAndSet(true)) {
                            callback.accept(in);
                        }
                    }

                    //连接异常
                    @Override
                    public void onError(Exception ex) {
                        if (SocketManager.getSockets(SocketManager.this).containsKey(key)) {
                            // An error only closes the stored client; reporting and removing the
                            // entry are left to onClose.
                            SocketManager.getSockets(SocketManager.this).get(key).close();
                        }
                    }

                    //收到文本消息
                    @Override
                    public void onMessage(final String message) {
                        if (SocketManager.getSockets(SocketManager.this).containsKey(key) && textListener!=null) {
                            textListener.onMessage(key, message);
                        }
                    }
                    //连接已打开
                    @Override
                    public void onOpen(final ServerHandshake handshake) {
                        complete(true);
                    }
                    //收到二进制消息
                    @Override
                    public void onMessage(final ByteBuffer buffer) {
                        if (SocketManager.getSockets(SocketManager.this).containsKey(key) && binaryListener!=null) {
                            // Passes the bytes between position() and limit() of the backing array.
                            binaryListener.onMessage(key, buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
                        }
                    }
                });
                sockets.get(key).connect();
            } catch (URISyntaxException e) {
                e.printStackTrace();
                // A bad URL fails before the client is stored, so only the callback learns of it,
                // with false.
                callback.accept(Boolean.FALSE);
            }
        }
    }

    //关闭端口方法（唯一）
    public void close(String key) {
        if (sockets.containsKey(key)) {
            WebSocketClient webSocketClient = null;
            synchronized (sockets) {
                if (sockets.containsKey(key)) {
                    // Removed under the lock but closed outside it, so the client's onClose, which
                    // also takes this lock, finds no entry and skips the CloseListener.
                    webSocketClient = sockets.remove(key);
                }
            }
            if (webSocketClient != null) {
                webSocketClient.close();
            }
        }
    }

    //判断连接状态方法
    public Boolean isOpen(String key) {
        if (sockets.containsKey(key)) {
            // True only for a registered client that reports open and not closed; an unknown key
            // gives false.
            return Boolean.valueOf(sockets.get(key).isOpen() && !sockets.get(key).isClosed());
        } else {
            return Boolean.FALSE;
        }
    }

    //发送字节数组的片段
    public void sendBytesRange(String key, byte[] data, int start, int length, Callback<Boolean> callback) {
        WebSocketClient client;
        synchronized (sockets) {
            client = sockets.get(key);
        }
        if (client != null) {
            //复制待发送的片段
            byte[] laser = new byte[length];
            // Copying the range gives send a whole array of exactly length bytes; for example
            // start 0 and length 2560 sends 2560 bytes.
            System.arraycopy(data, start, laser, 0, length);
            //开始发送
            client.send(laser);
            //发送成功方法
            callback.accept(Boolean.TRUE);
        } else {
            callback.accept(Boolean.FALSE);
        }
    }

    //发送字节数组的全部片段(基于上面的发送字节数组的片段)
    public void sendBytes(String key, byte[] data, Callback<Boolean> callback) {
        sendBytesRange(key, data, 0, data.length, callback);
    }

    //发送文本
    public void sendText(String key, String text, Callback<Boolean> callback) {
        if (sockets.containsKey(key)) {
            sockets.get(key).send(text);
            callback.accept(Boolean.TRUE);
        } else {
            callback.accept(Boolean.FALSE);
        }
    }

    //关闭回调监听器
    public void setSessionListener(CloseListener listener) {
        session = listener;
    }

    //监听字节消息的监听器
    public void setBinaryListener(BinaryListener listener) {
        binaryListener = listener;
    }

    //监听文本消息的监听器
    public void setTextListener(TextListener listener) {
        textListener = listener;
    }

    //执行回调
    public interface Callback<T> {
        void accept(T value);
    }

    //监听文本消息的监听器
    public interface TextListener {
        void onMessage(String key, String message);
    }

    //监听字节消息的监听器
    public interface BinaryListener {
        void onMessage(String key, byte[] data, int start, int length);
    }

    //关闭回调监听器
    public interface CloseListener {
        void onClose(String key, String reason, int code);
    }
}
