// Stand-in for the call-center softphone SDK (not served by any registry): the call center behind the client, in-process.
package com.ctrip.cti.agent.sdk;

import com.ctrip.cti.agent.sdk.eunm.ComunicationState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The call center's side, which the app never calls: tests and the start use it to play the
 * customer and the link. Its state (stations and clients) is shared by every client in the process
 * and is guarded, with the clients' own state, by {@link #LOCK}.
 */
public final class CallCenter {
    static final Object LOCK = new Object();
    // device id -> the client logged in on that station
    static final Map<String, CtripAgentClient> STATIONS = new HashMap<>();
    // initialized clients
    static final Set<CtripAgentClient> CLIENTS = new LinkedHashSet<>();

    private CallCenter() {
    }

    /**
     * A customer's call reaches the device: the client logged in there gets EVT_INCOMING_CALL
     * (calling = callingNumber, called = deviceId). Returns the new call id, or null when no
     * logged-in monitoring client has that device, or its agent is not ready or already on a call.
     */
    public static String dialIn(String callingNumber, String deviceId) {
        CtripAgentClient client;
        String callId;
        synchronized (LOCK) {
            client = STATIONS.get(deviceId);
            callId = client == null ? null : client.ring(callingNumber);
        }
        if (client != null) {
            client.log(callId != null, "incoming call from " + callingNumber + " callId=" + callId);
        }
        return callId;
    }

    /** Sends a ComunicationEvent with that state to every monitoring client. */
    public static void reportLink(ComunicationState state) {
        synchronized (LOCK) {
            for (CtripAgentClient client : CLIENTS) {
                client.linkState(state);
            }
        }
    }

    /** Forgets every station, client and call (no events are sent). */
    public static void reset() {
        synchronized (LOCK) {
            for (CtripAgentClient client : new ArrayList<>(CLIENTS)) {
                client.forget();
            }
            STATIONS.clear();
            CLIENTS.clear();
        }
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }
}
