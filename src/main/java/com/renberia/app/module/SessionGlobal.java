package com.renberia.app.module;

import android.app.Activity;

import com.dravavio.qiwuentity.ADRequirementBean;
import com.dravavio.qiwuentity.ChatMessage;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwusession.SessionManager2;
import com.dravavio.registry.ConfigRegistry;
import com.dravavio.tool.eventlistener.EventDispatcher;
import com.dravavio.tool.utils.ActivityUtils;
import com.renberia.app.App;
import com.renberia.app.appconst.AppConstants;
import com.renberia.app.manager.AppCodeManager;
import com.renberia.app.manager.reporte.ReportedActionManager;
import com.renberia.app.module.chat.ChatActivity;
import com.renberia.app.module.chat.ChatCallback;
import com.renberia.app.module.pay.PayManager2;
import com.renberia.app.module.user.activity.BindPhoneActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app-wide session hub.
 */
public class SessionGlobal {

    /**
     * App events by name (the ad events, event_restart_work, event_favourite_work, event_chat_CountDown),
     * and the interceptor that sees every reply of the story service: SessionManager2's own (App sets
     * it) and those the muted screens run with their own interceptors, which call it first.
     */
    public static class SessionEvents {

        /** Rounds talked in works, until the key behaviour is complete (kept with the settings). */
        private static final String roundsPath = "/App/KeyBehaviorRounds";

        /**
         * A single dispatcher serves the whole process; listeners stay until removed.
         */
        private static final EventDispatcher dispatcher = new EventDispatcher();

        /** A listener of one event; data is the event's payload. */
        public abstract static class EventListener2<T> extends com.dravavio.tool.eventlistener.EventListener2<T> {
        }

        public static void addEventListener(String event, EventListener2 listener) {
            dispatcher.register(event, listener);
        }

        public static void removeEventListener(String event, EventListener2 listener) {
            dispatcher.unregister(event, listener);
        }

        public static void dispatchEvent(String event, Object data) {
            dispatcher.dispatch(event, data);
        }

        /** Asks for the ad requirement setting, whose talkRound is the key behaviour's round count. */
        public static void fetchAdRequirement() {
            // The setting is asked for only while none is held.
            if (AppCodeManager.Companion.getInstance().getAdRequirementBean() == null) {
                AppCodeManager.Companion.getInstance().questADAscribeConfig(null);
            }
        }

        /**
         * A reply to the story service: its events are dispatched, a round in a work is counted, a work
         * the user asked to open is opened (the home screen, a ChatCallback, opens it itself), and works
         * it recommends go to the home screen's recommend tab. Intercepted when another screen took it.
         */
        public static final SessionManager2.Interceptor sessionHandler = new SessionManager2.Interceptor() {
            @Override
            public SessionManager2.InterceptResult intercept(SessionManager2.SessionType type, Map<SessionManager2.SessionType, Object> data) {
                // Only NLU replies carrying a ChatMessage are read. Anything else passes on
                // untouched.
                if (type != SessionManager2.SessionType.NLU || !(data.get(type) instanceof ChatMessage)) {
                    return new SessionManager2.InterceptResult(false);
                }
                ChatMessage message = (ChatMessage) data.get(type);
                // Without ASR text the request is "", which never starts with "打开" and never
                // equals a work name.
                String request = data.get(SessionManager2.SessionType.ASR) instanceof String
                        ? (String) data.get(SessionManager2.SessionType.ASR) : "";
                JSONObject intent = intentOf(message);
                // A missing eventCode reads as 0. Both listed codes send event_favourite_work with
                // the code as payload.
                int eventCode = intent.optInt("eventCode");
                if (eventCode == 10006 || eventCode == 10012) {
                    dispatchEvent("event_favourite_work", eventCode);
                }
                // A pay reply starts a purchase. openedWork then gives null, so the work is not
                // opened here as well.
                if (isPayEvent(eventCode)) {
                    buyWork(workName(intent), intent.optString("product"), eventCode, message);
                }
                if (intent.optBoolean("restart")) {
                    dispatchEvent("event_restart_work", null);
                }
                // the opening of a work ("打开<work>", or its bare name from a muted chat's start) is no round
                String inWork = workName(intent);
                // Only replies inside a work count. Request "打开X" or bare "X" with workName X is
                // not counted; any other request in X is.
                if (!inWork.isEmpty() && !request.startsWith("打开") && !request.equals(inWork)) {
                    countRound();
                }
                String work = openedWork(request, message);
                Activity top = ActivityUtils.getTopActivity();
                // A work is taken here only when the top screen is not a ChatCallback and
                // openStoryChat returns true. Otherwise the reply goes on.
                if (work != null) {
                    return new SessionManager2.InterceptResult(!(top instanceof ChatCallback)
                            && ChatActivity.openStoryChat(work, message));
                }
                // on the home screen its recommend tab shows them; a chat ends its story itself
                List<String> works = recommendedWorks(intent);
                // With no suggestion, or off the home screen, the reply goes on untouched.
                return new SessionManager2.InterceptResult(top instanceof MainActivity && !works.isEmpty()
                        && MainActivity.openRecommend(works, message));
            }
        };

        /** The work a reply opened when the request was "打开<work>" and it need not be bought, else null. */
        public static String openedWork(String request, ChatMessage reply) {
            JSONObject intent = intentOf(reply);
            String work = workName(intent);
            // A null request gives null.
            return request != null && request.startsWith("打开") && !work.isEmpty()
                    && !isPayEvent(intent.optInt("eventCode")) ? work : null;
        }

        /** A reply saying the work must be bought first: one work (payErrorCodeTwo) or a series (payErrorCodeOne). */
        private static boolean isPayEvent(int eventCode) {
            return eventCode == AppConstants.payErrorCodeTwo || eventCode == AppConstants.payErrorCodeOne;
        }

        /**
         * Starts the purchase of a work (payErrorCodeTwo, product a StoryProduct) or a series
         * (payErrorCodeOne, a SkillOrder) on the screen on top: once paid, the work opens as a reply
         * that opened it would; a user who agreed to bind a phone first goes to BindPhoneActivity.
         */
        private static void buyWork(String work, String product, int type, ChatMessage reply) {
            // The purchase runs on whichever screen is on top at the time of the reply.
            PayManager2.getInstance().pay(ActivityUtils.getTopActivity(), work, product, type, true, new PayManager2.PayCallback() {
                @Override
                public void onResult(QiWuError error) {
                    // Only a NeedLogin error acts; any other error, and success, do nothing here.
                    if (error != null && "NeedLogin".equals(error.getSourceWay())) {
                        ActivityUtils.startActivity(BindPhoneActivity.class);
                    }
                }

                @Override
                public void onStatus(String storyId) {
                    // The top screen is checked again when payment ends, since it may differ from
                    // the one that started the purchase.
                    if (ActivityUtils.getTopActivity() instanceof ChatCallback) {
                        ((ChatCallback) ActivityUtils.getTopActivity()).showVoiceText(storyId);
                    } else {
                        ChatActivity.openStoryChat(storyId, reply);
                    }
                }
            });
        }

        /** The works a reply recommends: its suggestions "打开<work>". */
        private static List<String> recommendedWorks(JSONObject intent) {
            List<String> works = new ArrayList<>();
            JSONArray list = intent.optJSONArray("recommendMsgList");
            // A missing list gives no works. An entry that is not an object counts as "" and is
            // skipped.
            for (int i = 0; list != null && i < list.length(); i++) {
                String msg = list.optJSONObject(i) == null ? "" : list.optJSONObject(i).optString("msg");
                // "打开" alone gives nothing; "打开ABC" gives "ABC".
                if (msg.startsWith("打开") && msg.length() > 2) {
                    works.add(msg.substring(2));
                }
            }
            return works;
        }

        /** The reply's work, "" where it names none (a JSON null included). */
        private static String workName(JSONObject intent) {
            // isNull covers both a missing key and JSON null. optString alone would turn JSON null
            // into the text "null".
            return intent.isNull("workName") ? "" : intent.optString("workName");
        }

        private static JSONObject intentOf(ChatMessage message) {
            try {
                // A null message, missing intent data or malformed JSON all give an empty object,
                // so callers never get null.
                return message == null || message.getIntentData() == null ? new JSONObject() : new JSONObject(message.getIntentData());
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        /**
         * The key behaviour is talkRound rounds in works (the ad requirement setting; before it has
         * come, the start setting's fullFunctionReqRound): then /App/IsCompleteKeyBehavior is set and
         * finish_n_rounds reported.
         */
        private static void countRound() {
            ConfigRegistry config = ConfigRegistry.getInstance();
            // Once the key behaviour is complete, rounds are no longer counted.
            if (config.getBoolean(AppConstants.isCompleteKeyBehaviorPath, false)) {
                return;
            }
            // The counter is kept as text and survives restarts: a stored 4 becomes 5.
            int rounds = config.getInt(roundsPath, 0) + 1;
            config.putString(roundsPath, String.valueOf(rounds));
            ADRequirementBean requirement = AppCodeManager.Companion.getInstance().getAdRequirementBean();
            int needed = requirement != null && requirement.getADRequirementSetting() != null
                    ? requirement.getADRequirementSetting().getTalkRound() : 0;
            // fullFunctionReqRound is used only while talkRound is missing or not above 0.
            if (needed <= 0 && App.standaloneSetting != null) {
                needed = App.standaloneSetting.fullFunctionReqRound;
            }
            // With no known target the round is still counted and the setting is asked for again.
            // A later round then compares the total.
            if (needed <= 0) {
                fetchAdRequirement();
            } else if (rounds >= needed) {
                // The flag is set before reporting. With the early return above, finish_n_rounds
                // is reported once, on the round that reaches the target, such as the fifth for a
                // target of 5.
                config.putString(AppConstants.isCompleteKeyBehaviorPath, String.valueOf(true));
                ReportedActionManager.Companion.getInstance().updateAction("finish_n_rounds", "");
            }
        }
    }
}
