// Stand-in for the call-center softphone SDK (not served by any registry): the agent's softphone client, simulated in-process.
package com.ctrip.cti.agent.sdk;

import android.content.Context;

import com.ctrip.cti.agent.sdk.eunm.ComunicationState;
import com.ctrip.cti.agent.sdk.eunm.ErrorCodeType;
import com.ctrip.cti.agent.sdk.eunm.EventType;
import com.ctrip.cti.agent.sdk.eunm.MediaType;
import com.ctrip.cti.agent.sdk.eunm.MuteType;
import com.ctrip.cti.agent.sdk.eunm.PjsipLogLevel;
import com.ctrip.cti.agent.sdk.eunm.RingbackOccurType;
import com.ctrip.cti.agent.sdk.event.AlertingEvent;
import com.ctrip.cti.agent.sdk.event.CallEvent;
import com.ctrip.cti.agent.sdk.event.ComunicationEvent;
import com.ctrip.cti.agent.sdk.event.ConnectCallEvent;
import com.ctrip.cti.agent.sdk.event.ConnectDisconnectEvent;
import com.ctrip.cti.agent.sdk.event.DisconnectEvent;
import com.ctrip.cti.agent.sdk.event.IncomingCallEvent;
import com.ctrip.cti.agent.sdk.event.OriginatedCallEvent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Commands run on the caller's thread and change state under {@link CallCenter#LOCK}, so any
 * number of threads may call at once. The events a command causes, then its one respond, are
 * queued to this client's event thread and delivered there in order; events reach the event
 * handlers only when they happen while monitoring. It contacts no address.
 *
 * <p>Call flows: call() gives originated, alerting, connected; an incoming call (from
 * {@link CallCenter#dialIn}) gives incoming, and answer() connected; hangup() gives disconnect;
 * losing the device's connection (logout, destroy) gives connection-disconnect then disconnect;
 * consultation() holds the call and places a second leg (originated, alerting, connected under its
 * own ext); conference() joins that leg into the held call, which is retrieved and gets a client
 * UUID; when that call ends, a disconnect follows for each joined leg too.
 */
public class CtripAgentClient {
    private static final int RINGING = 0;
    private static final int CONNECTED = 1;
    private static final int HELD = 2;

    private final ExecutorService eventThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "CtripAgentClient-event");
        thread.setDaemon(true);
        return thread;
    });
    private final CopyOnWriteArrayList<IAgentEventListener> eventHandlers = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<IAgentRespondListener> respondHandlers = new CopyOnWriteArrayList<>();
    private volatile AgentLogWriter logWriter;

    // Guarded by CallCenter.LOCK.
    private AgentInfo agentInfo;
    private boolean inited;
    private boolean monitoring;
    private boolean ready;
    private final List<Call> calls = new ArrayList<>();
    private final Map<MediaType, Integer> volumes = new EnumMap<>(MediaType.class);
    private final Map<RingbackOccurType, Boolean> ringbacks = new EnumMap<>(RingbackOccurType.class);

    public CtripAgentClient(Context context) {
    }

    /**
     * Needs agent id, device id and both passwords. The listener, when not null, is added as an
     * event handler.
     */
    public ErrorCodeType init(AgentInfo info, IAgentEventListener listener) {
        ErrorCodeType result;
        synchronized (CallCenter.LOCK) {
            if (inited) {
                result = ErrorCodeType.RSN_INVALID_STATE;
            } else if (info == null) {
                result = ErrorCodeType.RSN_INVALID_PARAM;
            } else {
                logWriter = info.agentLogWriter;
                if (isEmpty(info.getAgentID()) || isEmpty(info.getDeviceID())
                        || isEmpty(info.agentPassword) || isEmpty(info.sipPassword)) {
                    result = ErrorCodeType.RSN_INVALID_PARAM;
                } else {
                    agentInfo = info;
                    inited = true;
                    CallCenter.CLIENTS.add(this);
                    addEventHandler(listener);
                    result = ErrorCodeType.SUCCESS;
                }
            }
            respond("init", result);
        }
        String line = info == null ? "init(null)" : "init(agent=" + info.getAgentID() + ", device="
                + info.getDeviceID() + ", server=" + info.getIp() + ":" + info.getPort()
                + ", registrar=" + info.getRegistrar() + ")";
        log(result, line);
        return result;
    }

    /** Takes the device's station; refused while any client holds it. The agent starts ready. */
    public ErrorCodeType login() {
        ErrorCodeType result;
        synchronized (CallCenter.LOCK) {
            if (!inited) {
                result = ErrorCodeType.RSN_NOT_INIT;
            } else if (CallCenter.STATIONS.containsKey(device())) {
                result = ErrorCodeType.RSN_EXIST_STATION_LOGIN;
            } else {
                CallCenter.STATIONS.put(device(), this);
                ready = true;
                result = ErrorCodeType.SUCCESS;
            }
            respond("login", result);
        }
        log(result, "login()");
        return result;
    }

    /** Frees the device's station, whichever client holds it; that client's calls are lost. */
    public ErrorCodeType logout() {
        ErrorCodeType result;
        synchronized (CallCenter.LOCK) {
            CtripAgentClient holder = inited ? CallCenter.STATIONS.get(device()) : null;
            if (!inited) {
                result = ErrorCodeType.RSN_NOT_INIT;
            } else if (holder == null) {
                result = ErrorCodeType.RSN_LINK_NOT_UP;
            } else {
                holder.endAll();
                CallCenter.STATIONS.remove(device());
                result = ErrorCodeType.SUCCESS;
            }
            respond("logout", result);
        }
        log(result, "logout()");
        return result;
    }

    public ErrorCodeType monitor() {
        return setMonitoring(true, "monitor");
    }

    public ErrorCodeType stopMonitor() {
        return setMonitoring(false, "stopMonitor");
    }

    private ErrorCodeType setMonitoring(boolean on, String command) {
        ErrorCodeType result;
        synchronized (CallCenter.LOCK) {
            if (!inited) {
                result = ErrorCodeType.RSN_NOT_INIT;
            } else {
                monitoring = on;
                result = ErrorCodeType.SUCCESS;
            }
            respond(command, result);
        }
        log(result, command + "()");
        return result;
    }

    /** A ready agent gets incoming calls from the call center. */
    public ErrorCodeType ready() {
        return setReady(true, "ready");
    }

    public ErrorCodeType notReady() {
        return setReady(false, "notReady");
    }

    private ErrorCodeType setReady(boolean on, String command) {
        ErrorCodeType result;
        synchronized (CallCenter.LOCK) {
            if (!loggedIn()) {
                result = ErrorCodeType.RSN_LINK_NOT_UP;
            } else {
                ready = on;
                result = ErrorCodeType.SUCCESS;
            }
            respond(command, result);
        }
        log(result, command + "()");
        return result;
    }

    /** Calls dnis from this device; refused while any call is up. */
    public ErrorCodeType call(String dnis, String uui, String ext) {
        ErrorCodeType result;
        synchronized (CallCenter.LOCK) {
            if (!loggedIn()) {
                result = ErrorCodeType.RSN_LINK_NOT_UP;
            } else if (isEmpty(dnis)) {
                result = ErrorCodeType.RSN_INVALID_PARAM;
            } else if (!calls.isEmpty()) {
                result = ErrorCodeType.RSN_INVALID_STATE;
            } else {
                placeCall(dnis, ext, false);
                result = ErrorCodeType.SUCCESS;
            }
            respond("call", result);
        }
        log(result, "call(dnis=" + dnis + ", uui=" + uui + ", ext=" + ext + ")");
        return result;
    }

    /** Connects the ringing incoming call. */
    public ErrorCodeType answer() {
        ErrorCodeType result;
        synchronized (CallCenter.LOCK) {
            Call ringing = null;
            for (Call c : calls) {
                if (c.state == RINGING) {
                    ringing = c;
                }
            }
            if (!loggedIn()) {
                result = ErrorCodeType.RSN_LINK_NOT_UP;
            } else if (ringing == null) {
                result = ErrorCodeType.RSN_INVALID_STATE;
            } else {
                ringing.connect();
                emit(new ConnectCallEvent(ringing.id(), ringing.info.getCalling(), ringing.info.getCalled()));
                result = ErrorCodeType.SUCCESS;
            }
            respond("answer", result);
        }
        log(result, "answer()");
        return result;
    }

    /** Ends the current call (a ringing one is declined). */
    public ErrorCodeType hangup() {
        ErrorCodeType result;
        synchronized (CallCenter.LOCK) {
            Call current = current();
            if (!loggedIn()) {
                result = ErrorCodeType.RSN_LINK_NOT_UP;
            } else if (current == null) {
                result = ErrorCodeType.RSN_INVALID_STATE;
            } else {
                end(current, false);
                result = ErrorCodeType.SUCCESS;
            }
            respond("hangup", result);
        }
        log(result, "hangup()");
        return result;
    }

    /** Takes the agent's leg (its client UUID) out of a call other parties joined: it ends here. */
    public ErrorCodeType hangupClient(String uuid) {
        ErrorCodeType result;
        synchronized (CallCenter.LOCK) {
            Call target = null;
            for (Call c : calls) {
                if (!isEmpty(uuid) && uuid.equals(c.info.getClientUUID())) {
                    target = c;
                }
            }
            if (!loggedIn()) {
                result = ErrorCodeType.RSN_LINK_NOT_UP;
            } else if (isEmpty(uuid)) {
                result = ErrorCodeType.RSN_INVALID_PARAM;
            } else if (target == null) {
                result = ErrorCodeType.RSN_INVALID_STATE;
            } else {
                end(target, false);
                result = ErrorCodeType.SUCCESS;
            }
            respond("hangupClient", result);
        }
        log(result, "hangupClient(" + uuid + ")");
        return result;
    }

    public ErrorCodeType hold() {
        ErrorCodeType result;
        synchronized (CallCenter.LOCK) {
            Call current = current();
            if (!loggedIn()) {
                result = ErrorCodeType.RSN_LINK_NOT_UP;
            } else if (current == null || current.state != CONNECTED) {
                result = ErrorCodeType.RSN_INVALID_STATE;
            } else {
                current.hold();
                emitCall(EventType.EVT_HOLD_CALL, current);
                result = ErrorCodeType.SUCCESS;
            }
            respond("hold", result);
        }
        log(result, "hold()");
        return result;
    }

    /** Takes back the held call; refused while another call is connected. */
    public ErrorCodeType retrieve() {
        ErrorCodeType result;
        synchronized (CallCenter.LOCK) {
            Call current = current();
            if (!loggedIn()) {
                result = ErrorCodeType.RSN_LINK_NOT_UP;
            } else if (current == null || current.state != HELD) {
                result = ErrorCodeType.RSN_INVALID_STATE;
            } else {
                current.connect();
                emitCall(EventType.EVT_RETRIEVE_CALL, current);
                result = ErrorCodeType.SUCCESS;
            }
            respond("retrieve", result);
        }
        log(result, "retrieve()");
        return result;
    }

    /** Mutes the microphone on the current call; a new call starts unmuted. */
    public ErrorCodeType setMute(MuteType type) {
        ErrorCodeType result;
        synchronized (CallCenter.LOCK) {
            Call current = current();
            if (!loggedIn()) {
                result = ErrorCodeType.RSN_LINK_NOT_UP;
            } else if (type == null) {
                result = ErrorCodeType.RSN_INVALID_PARAM;
            } else if (current == null) {
                result = ErrorCodeType.RSN_INVALID_STATE;
            } else {
                current.muted = type == MuteType.MUTE;
                result = ErrorCodeType.SUCCESS;
            }
            respond("setMute", result);
        }
        log(result, "setMute(" + type + ")");
        return result;
    }

    /** Holds the connected call and places a second leg to pstn under ext. */
    public ErrorCodeType consultation(String pstn, String uui, String ext) {
        ErrorCodeType result;
        synchronized (CallCenter.LOCK) {
            Call current = current();
            if (!loggedIn()) {
                result = ErrorCodeType.RSN_LINK_NOT_UP;
            } else if (isEmpty(pstn)) {
                result = ErrorCodeType.RSN_INVALID_PARAM;
            } else if (current == null || current.state != CONNECTED || current.consultation) {
                result = ErrorCodeType.RSN_INVALID_STATE;
            } else {
                current.hold();
                emitCall(EventType.EVT_HOLD_CALL, current);
                placeCall(pstn, ext, true);
                result = ErrorCodeType.SUCCESS;
            }
            respond("consultation", result);
        }
        log(result, "consultation(pstn=" + pstn + ", uui=" + uui + ", ext=" + ext + ")");
        return result;
    }

    /** Joins the connected consultation leg into the held call, which is retrieved. */
    public ErrorCodeType conference() {
        ErrorCodeType result;
        synchronized (CallCenter.LOCK) {
            Call consult = null;
            Call primary = null;
            for (Call c : calls) {
                if (c.consultation) {
                    consult = c;
                } else {
                    primary = c;
                }
            }
            if (!loggedIn()) {
                result = ErrorCodeType.RSN_LINK_NOT_UP;
            } else if (consult == null || consult.state != CONNECTED || primary == null
                    || primary.state != HELD) {
                result = ErrorCodeType.RSN_INVALID_STATE;
            } else {
                calls.remove(consult);
                consult.hold();
                primary.join(consult.info);
                primary.members.addAll(consult.members);
                primary.connect();
                emitCall(EventType.EVT_RETRIEVE_CALL, primary);
                result = ErrorCodeType.SUCCESS;
            }
            respond("conference", result);
        }
        log(result, "conference()");
        return result;
    }

    /** Brings dnis straight into the connected current call. */
    public ErrorCodeType invite(String dnis, String uui, String ext) {
        ErrorCodeType result;
        synchronized (CallCenter.LOCK) {
            Call current = current();
            if (!loggedIn()) {
                result = ErrorCodeType.RSN_LINK_NOT_UP;
            } else if (isEmpty(dnis)) {
                result = ErrorCodeType.RSN_INVALID_PARAM;
            } else if (current == null || current.state != CONNECTED) {
                result = ErrorCodeType.RSN_INVALID_STATE;
            } else {
                current.join(new AgentCallInfo(CallCenter.newId(), ext == null ? "" : ext, true,
                        device(), dnis));
                result = ErrorCodeType.SUCCESS;
            }
            respond("invite", result);
        }
        log(result, "invite(dnis=" + dnis + ", uui=" + uui + ", ext=" + ext + ")");
        return result;
    }

    /** Volume 0..100. */
    public ErrorCodeType setVolume(MediaType type, int volume) {
        ErrorCodeType result;
        synchronized (CallCenter.LOCK) {
            if (!inited) {
                result = ErrorCodeType.RSN_NOT_INIT;
            } else if (type == null || volume < 0 || volume > 100) {
                result = ErrorCodeType.RSN_INVALID_PARAM;
            } else {
                volumes.put(type, volume);
                result = ErrorCodeType.SUCCESS;
            }
            respond("setVolume", result);
        }
        log(result, "setVolume(" + type + ", " + volume + ")");
        return result;
    }

    public ErrorCodeType setRingback(RingbackOccurType type, boolean on) {
        ErrorCodeType result;
        synchronized (CallCenter.LOCK) {
            if (!inited) {
                result = ErrorCodeType.RSN_NOT_INIT;
            } else if (type == null) {
                result = ErrorCodeType.RSN_INVALID_PARAM;
            } else {
                ringbacks.put(type, on);
                result = ErrorCodeType.SUCCESS;
            }
            respond("setRingback", result);
        }
        log(result, "setRingback(" + type + ", " + on + ")");
        return result;
    }

    /**
     * Ends the client: its calls are lost, its station is freed, its handlers are removed (events
     * and the respond already queued are still delivered). It can be initialized again.
     */
    public boolean destroy() {
        synchronized (CallCenter.LOCK) {
            if (inited) {
                endAll();
                if (CallCenter.STATIONS.get(device()) == this) {
                    CallCenter.STATIONS.remove(device());
                }
                CallCenter.CLIENTS.remove(this);
            }
            respond("destroy", ErrorCodeType.SUCCESS);
            inited = false;
            monitoring = false;
            ready = false;
            eventHandlers.clear();
            respondHandlers.clear();
        }
        log(ErrorCodeType.SUCCESS, "destroy()");
        return true;
    }

    /** Lets the calling thread use the client (nothing to set up in the stand-in). */
    public void registerThread() {
        write(PjsipLogLevel.DEBUG, "registerThread(" + Thread.currentThread().getName() + ")");
    }

    /** The connected or ringing call, else the held one; null when there is none. */
    public AgentCallInfo getCurrentCallInfo() {
        synchronized (CallCenter.LOCK) {
            Call current = current();
            return current == null ? null : current.info;
        }
    }

    public List<AgentCallInfo> getAllCallInfo() {
        synchronized (CallCenter.LOCK) {
            List<AgentCallInfo> infos = new ArrayList<>();
            for (Call c : calls) {
                infos.add(c.info);
            }
            return infos;
        }
    }

    /** The call's media statistics so far; "" for an unknown call. */
    public String getCallDump(String callId) {
        String dump = "";
        synchronized (CallCenter.LOCK) {
            for (Call c : calls) {
                if (c.id().equals(callId)) {
                    dump = c.dump();
                }
            }
        }
        write(PjsipLogLevel.TRACE, "getCallDump(" + callId + ")");
        return dump;
    }

    public void addEventHandler(IAgentEventListener listener) {
        if (listener != null) {
            eventHandlers.addIfAbsent(listener);
        }
    }

    public void removeEventHandler(IAgentEventListener listener) {
        eventHandlers.remove(listener);
    }

    public void addRespondHandler(IAgentRespondListener listener) {
        if (listener != null) {
            respondHandlers.addIfAbsent(listener);
        }
    }

    public void removeRespondHandler(IAgentRespondListener listener) {
        respondHandlers.remove(listener);
    }

    // ---- call center side (CallCenter calls these holding LOCK) ----

    String ring(String callingNumber) {
        if (!monitoring || !ready || !calls.isEmpty()) {
            return null;
        }
        Call c = new Call(new AgentCallInfo(CallCenter.newId(), "", false, callingNumber, device()),
                false);
        calls.add(c);
        emit(new IncomingCallEvent(c.id(), callingNumber, device()));
        return c.id();
    }

    void linkState(ComunicationState state) {
        emit(new ComunicationEvent(state));
    }

    void forget() {
        calls.clear();
        inited = false;
        monitoring = false;
        ready = false;
        eventHandlers.clear();
        respondHandlers.clear();
    }

    // ---- helpers (under LOCK unless noted) ----

    private String device() {
        return agentInfo.getDeviceID();
    }

    private boolean loggedIn() {
        return inited && CallCenter.STATIONS.get(device()) == this;
    }

    private Call current() {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).state != HELD) {
                return calls.get(i);
            }
        }
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    private void placeCall(String dnis, String ext, boolean consultation) {
        Call c = new Call(new AgentCallInfo(CallCenter.newId(), ext == null ? "" : ext, true, device(),
                dnis), consultation);
        calls.add(c);
        emit(new OriginatedCallEvent(c.id(), device(), dnis));
        emit(new AlertingEvent(c.id(), device(), dnis));
        c.connect();
        emit(new ConnectCallEvent(c.id(), device(), dnis));
    }

    private void end(Call c, boolean connectionLost) {
        calls.remove(c);
        c.hold();
        AgentCallInfo info = c.info;
        if (connectionLost) {
            emit(new ConnectDisconnectEvent(info.getCallID(), info.getCalling(), info.getCalled()));
        }
        emit(new DisconnectEvent(info.getCallID(), info.getCalling(), info.getCalled()));
        for (AgentCallInfo m : c.members) {
            emit(new DisconnectEvent(m.getCallID(), m.getCalling(), m.getCalled()));
        }
    }

    private void endAll() {
        for (Call c : new ArrayList<>(calls)) {
            end(c, true);
        }
    }

    private void emitCall(EventType type, Call c) {
        emit(new CallEvent(type, c.id(), c.info.getCalling(), c.info.getCalled()));
    }

    private void emit(final IAgentEvent event) {
        if (!monitoring) {
            return;
        }
        final Object[] targets = eventHandlers.toArray();
        eventThread.execute(() -> {
            write(PjsipLogLevel.DEBUG, "event " + event.getEventId() + " callId=" + event.getCallID());
            for (Object target : targets) {
                try {
                    ((IAgentEventListener) target).handleEvent(event);
                } catch (Throwable th) {
                    write(PjsipLogLevel.ERROR, "event handler failed: " + th);
                }
            }
        });
    }

    private void respond(final String command, final ErrorCodeType code) {
        final Object[] targets = respondHandlers.toArray();
        if (targets.length == 0) {
            return;
        }
        final IAgentRespond respond = new IAgentRespond() {
            @Override
            public String getCommand() {
                return command;
            }

            @Override
            public ErrorCodeType getErrorCode() {
                return code;
            }
        };
        eventThread.execute(() -> {
            for (Object target : targets) {
                try {
                    ((IAgentRespondListener) target).handleRespond(respond);
                } catch (Throwable th) {
                    write(PjsipLogLevel.ERROR, "respond handler failed: " + th);
                }
            }
        });
    }

    // Not under LOCK: the writer may do I/O.
    void log(boolean ok, String line) {
        write(ok ? PjsipLogLevel.INFO : PjsipLogLevel.WARNING, line + (ok ? "" : " refused"));
    }

    private void log(ErrorCodeType result, String line) {
        write(ErrorCodeType.SUCCESS.equals(result) ? PjsipLogLevel.INFO : PjsipLogLevel.WARNING,
                line + " -> " + result);
    }

    private void write(PjsipLogLevel level, String line) {
        AgentLogWriter writer = logWriter;
        if (writer == null || (writer.getLogLevel() != null && level.compareTo(writer.getLogLevel()) > 0)) {
            return;
        }
        try {
            writer.writeLog(level, line);
        } catch (Throwable ignored) {
            // a failing writer must not break the client
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** One call of this device, with a simulation of its media. */
    private static final class Call {
        final AgentCallInfo info;
        final boolean consultation;
        // legs joined into this call (conference, invite); each gets a disconnect when it ends
        final List<AgentCallInfo> members = new ArrayList<>();
        int state = RINGING;
        boolean muted;

        // 20 ms packets flow while connected; loss and jitter are drawn per packet from a
        // generator seeded by the call id, so the figures depend only on the call and its talk time.
        private final Random random;
        private final double lossRate;
        private final double jitterBase;
        private final double jitterSpread;
        private long talkMs;
        private long connectedSince = -1;
        private long packets;
        private long lost;
        private double jitterMin;
        private double jitterMax;
        private double jitterSum;
        private double jitterSquares;
        private double jitterLast;

        Call(AgentCallInfo info, boolean consultation) {
            this.info = info;
            this.consultation = consultation;
            random = new Random(info.getCallID().hashCode());
            lossRate = random.nextDouble() * 0.03;
            jitterBase = 1 + random.nextDouble() * 4;
            jitterSpread = 0.5 + random.nextDouble() * 3;
        }

        String id() {
            return info.getCallID();
        }

        void connect() {
            state = CONNECTED;
            if (connectedSince < 0) {
                connectedSince = System.currentTimeMillis();
            }
        }

        void hold() {
            state = HELD;
            if (connectedSince >= 0) {
                talkMs += System.currentTimeMillis() - connectedSince;
                connectedSince = -1;
            }
        }

        void join(AgentCallInfo leg) {
            members.add(leg);
            if (isEmpty(info.clientUUID)) {
                info.clientUUID = CallCenter.newId();
            }
        }

        String dump() {
            long ms = talkMs + (connectedSince < 0 ? 0 : System.currentTimeMillis() - connectedSince);
            for (long target = ms / 20; packets < target; packets++) {
                if (random.nextDouble() < lossRate) {
                    lost++;
                    continue;
                }
                double jitter = jitterBase + Math.abs(random.nextGaussian()) * jitterSpread;
                if (packets == lost) {
                    jitterMin = jitter;
                    jitterMax = jitter;
                }
                jitterMin = Math.min(jitterMin, jitter);
                jitterMax = Math.max(jitterMax, jitter);
                jitterSum += jitter;
                jitterSquares += jitter * jitter;
                jitterLast = jitter;
            }
            long received = packets - lost;
            double avg = received == 0 ? 0 : jitterSum / received;
            double dev = received == 0 ? 0 : Math.sqrt(Math.max(0, jitterSquares / received - avg * avg));
            double lossPercent = packets == 0 ? 0 : lost * 100.0 / packets;
            long seconds = ms / 1000;
            String stateText = state == RINGING ? "ringing" : state == HELD ? "held" : "connected";
            return String.format(Locale.US,
                    "Call %s %s %s %s -> %s, talk time %02dh:%02dm:%02ds\n"
                            + "  #0 audio PCMA @8kHz, %s%s\n"
                            + "     RX total %dpkt %dB\n"
                            + "        pkt loss=%d (%.1f%%), discrd=0 (0.0%%), dup=0 (0.0%%)\n"
                            + "              (msec)    min     avg     max    last     dev\n"
                            + "        jitter     : %7.3f %7.3f %7.3f %7.3f %7.3f\n"
                            + "     TX total %dpkt %dB\n",
                    id(), info.isUAC() ? "UAC" : "UAS", stateText, info.getCalling(), info.getCalled(),
                    seconds / 3600, seconds / 60 % 60, seconds % 60,
                    state == CONNECTED ? "sendrecv" : "inactive", muted ? ", mic muted" : "",
                    received, received * 160, lost, lossPercent,
                    jitterMin, avg, jitterMax, jitterLast, dev,
                    packets, packets * 160);
        }
    }
}
