/*
 * Intercepts session events for the recommendation request started when "/App/IsMute" is set. Each
 * event is forwarded to the shared SessionGlobal.SessionEvents.sessionHandler.
 */
package com.renberia.app.module.story.fragment;

import com.dravavio.qiwusession.SessionManager2;
import com.renberia.app.module.SessionGlobal;

import java.util.Map;

public class AdSessionHandler implements SessionManager2.Interceptor {
    public final AdLoadCallback adLoadCallback;

    public AdSessionHandler(AdLoadCallback adLoadCallback) {
        this.adLoadCallback = adLoadCallback;
    }

    @Override
    public SessionManager2.InterceptResult intercept(SessionManager2.SessionType sessionType, Map<SessionManager2.SessionType, Object> map) {

        // The shared handler's own result is discarded; this handler answers with true for every
        // session type.
        SessionGlobal.SessionEvents.sessionHandler.intercept(sessionType, map);
        return new SessionManager2.InterceptResult(true);
    }
}
