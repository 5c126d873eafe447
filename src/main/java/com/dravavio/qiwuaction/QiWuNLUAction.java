/*
 * Sends text for understanding through QiWuServiceClient and passes each reply or error to the
 * NLUAction dispatch methods at most once. Each request gets a process-wide id. The id is recorded
 * in an insertion-ordered synchronized map before sending, and the service call id is attached
 * once the send returns. Whichever removes the entry first, the callback or stopUnderstand,
 * decides the outcome, so a cancelled request is never dispatched. Each stopUnderstand call
 * cancels only the oldest pending request.
 */
package com.dravavio.qiwuaction;

import com.dravavio.abstractaction.NLUAction;
import com.dravavio.qiwuentity.ChatMessage;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class QiWuNLUAction extends NLUAction {

    /**
     * Static, so ids stay unique across every instance. incrementAndGet makes the first id 1.
     */
    private final static AtomicInteger requestIdCounter = new AtomicInteger(0);
    /**
     * LinkedHashMap keeps insertion order, so the first entry is the oldest request. Its value
     * stays null until sendChatMessage returns the call id.
     */
    private final Map<Integer, String> pendingRequests =
            Collections.synchronizedMap(new LinkedHashMap<Integer, String>());

    /**
     * Copies every entry into a list to take index 0. Returns null for a null or empty map.
     */
    private <K, V> Map.Entry<K, V> getFirstEntry(Map<K, V> map) {
        if (map == null || map.isEmpty()) return null;
        return new ArrayList<Map.Entry<K, V>>(map.entrySet()).get(0);
    }

    private static int nextID() {
        return requestIdCounter.incrementAndGet();
    }

    @Override
    public void init() {

    }

    @Override
    public void startUnderstandByText(String content, Map<String, String> params, final String from) {
        int requestId = nextID();
        // Registered before sending because a callback can arrive before sendChatMessage returns;
        // without the entry, that reply would be ignored.
        pendingRequests.put(requestId, null);
        final String requestCallId = QiWuServiceClient.getInstance().sendChatMessage(content, params,
                new RequestCallback<ChatMessage>() {
                    @Override
                    public void onError(QiWuError qiWuError) {
                        // The check outside the lock is a quick path. The recheck and remove
                        // inside the lock ensure only one of a callback and stopUnderstand claims
                        // the entry. Dispatch then happens outside the lock.
                        if (pendingRequests.containsKey(requestId)) {
                            boolean legalReqeust = false;
                            synchronized (pendingRequests) {
                                if (pendingRequests.containsKey(requestId)) {
                                    pendingRequests.remove(requestId);
                                    legalReqeust = true;
                                }
                            }
                            if (legalReqeust) {
                                dispatchOnUnderstandError(from, qiWuError);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(ChatMessage chatMessage) {
                        // Same claim-then-dispatch steps as onError, so a reply and an error for
                        // one id cannot both be dispatched.
                        if (pendingRequests.containsKey(requestId)) {
                            boolean legalReqeust = false;
                            synchronized (pendingRequests) {
                                if (pendingRequests.containsKey(requestId)) {
                                    pendingRequests.remove(requestId);
                                    legalReqeust = true;
                                }
                            }
                            if (legalReqeust) {
                                dispatchOnUnderstandResult(from, chatMessage);
                            }
                        }
                    }
                });
        // The entry is added before sending; its call id is filled in once sendChatMessage returns.
        synchronized (pendingRequests) {
            // Only updated if the entry is still present. If a callback already removed it, a put
            // here would re-add a finished request that stopUnderstand could later cancel.
            if (pendingRequests.containsKey(requestId)) {
                pendingRequests.put(requestId, requestCallId);
            }
        }
    }

    @Override
    public void stopUnderstand() {
        // Removes the oldest entry and passes its stored call id to cancelRequest. That value is
        // null if the send has not returned yet. With two requests pending, one call cancels only
        // one.
        if (!pendingRequests.isEmpty()) {
            synchronized (pendingRequests) {
                if (!pendingRequests.isEmpty()) {
                    QiWuServiceClient.getInstance().cancelRequest(
                            pendingRequests.remove(getFirstEntry(pendingRequests).getKey()));
                }
            }
        }
    }

    @Override
    public String getName() {
        return "QiWuNLU";
    }
}
