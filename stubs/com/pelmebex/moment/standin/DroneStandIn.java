package com.pelmebex.moment.standin;

import com.pelmebex.moment.mavlink.MavLinkPacket;
import com.pelmebex.moment.mavlink.PacketParser;
import com.pelmebex.moment.mavlink.common.AltitudeMessage;
import com.pelmebex.moment.mavlink.common.CommandLongMessage;
import com.pelmebex.moment.mavlink.common.GpsRawMessage;
import com.pelmebex.moment.mavlink.common.HeartbeatMessage;
import com.pelmebex.moment.mavlink.common.ParameterSetMessage;
import com.pelmebex.moment.mavlink.common.ParameterValueMessage;
import com.pelmebex.moment.mavlink.common.RcOverrideMessage;
import com.pelmebex.moment.mavlink.common.SetModeMessage;
import com.pelmebex.moment.mavlink.common.StatusTextMessage;
import com.pelmebex.moment.mavlink.common.SysStatusMessage;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * STAND-IN for the drone: a plain MAVLink v1 vehicle (a quadrotor, system 1, component 1) on
 * 127.0.0.1, for the app to connect to as it would to the drone. It listens on two TCP ports: it
 * reads what the app writes on the command port (the app's write port) and sends on the telemetry
 * port (the app's read port), one client on each at a time.
 * <p>
 * Every tick (about once a second when started from {@link #main}) it moves, then sends HEARTBEAT
 * (armed bit, custom mode, system status 4 when armed, else 3), SYS_STATUS (battery), GPS_RAW_INT,
 * the vendor altitude message 100 (z in metres; {@link #GROUND_ALTITUDE} when it stands) and one
 * pending STATUSTEXT, if any. It answers: RC_CHANNELS_OVERRIDE (channel 3, the throttle, climbs or
 * sinks while armed; channels 1 and 2, roll and pitch, fly it east and north), SET_MODE (the mode it
 * reports; Land and RTL bring it down and disarm it),
 * COMMAND_LONG arm/disarm (400), take-off (22: arms and climbs to param7), preflight calibration
 * (241: compass texts "compass-doing-xy"/"compass-doing-z"/"compass-done-good", else
 * "Calibration successful"; all parameters 0 cancels), PARAM_REQUEST_LIST and PARAM_SET with
 * PARAM_VALUE. Other messages are read and ignored. A test sets what it reports (battery, GPS,
 * altitude), stops its telemetry as a lost link would, and reads what it has received.
 */
public class DroneStandIn implements Closeable {
    public static final int SYSTEM_ID = 1;
    public static final int COMPONENT_ID = 1;
    /** What the altitude sensor reads when the vehicle stands on the ground. */
    public static final double GROUND_ALTITUDE = 0.5;
    /** Climb rate at full throttle and in take-off, and sink rate when landing, in m/s. */
    static final double CLIMB_SPEED = 1.0;
    /** Speed over ground at full roll or pitch, in m/s. */
    static final double FLY_SPEED = 5.0;
    private static final double START_LAT = 47.3977, START_LON = 8.5456, METRES_PER_DEGREE = 111320;
    static final int MODE_STABILIZE = 0, MODE_RTL = 6, MODE_LAND = 9;
    private static final int COMPASS_XY_STEPS = 12;

    private final ServerSocket commandServer;
    private final ServerSocket telemetryServer;
    private final long tickMillis;
    private final List<Thread> threads = new ArrayList<>();
    private volatile boolean closed;
    private volatile Socket commandClient;
    private volatile Socket telemetryClient;
    private OutputStream telemetry;
    private int seq;

    private boolean armed;
    private int mode = MODE_STABILIZE;
    private double altitude = GROUND_ALTITUDE;
    private double takeoffAltitude = Double.NaN;
    private final int[] channels = new int[8];
    private double north, east;
    private int batteryRemaining = 90;
    private int satellites = 9, eph = 90;
    private volatile boolean silent;
    private final List<MavLinkMessage> received = new ArrayList<>();
    private final Map<String, Float> parameters = new LinkedHashMap<>();
    private final Queue<StatusTextMessage> texts = new ArrayDeque<>();

    /** Listens on 127.0.0.1 (a port 0 takes a free one) and starts ticking every tickMillis. */
    public DroneStandIn(int commandPort, int telemetryPort, long tickMillis) throws IOException {
        this.tickMillis = tickMillis;
        commandServer = listen(commandPort);
        telemetryServer = listen(telemetryPort);
        parameters.put("COMPASS_ORIENT", 0f);
        parameters.put("BATT_CAPACITY", 3300f);
        start("DroneStandIn-commands", new Runnable() {
            public void run() {
                serveCommands();
            }
        });
        start("DroneStandIn-telemetry", new Runnable() {
            public void run() {
                serveTelemetry();
            }
        });
        start("DroneStandIn-tick", new Runnable() {
            public void run() {
                tickLoop();
            }
        });
    }

    /** Starts the stand-in drone: {@code [commandPort telemetryPort]}, by default 8888 8080 as the app's. Each line typed is sent as a warning text; it runs until killed. */
    public static void main(String[] args) throws IOException, InterruptedException {
        int commandPort = args.length > 1 ? Integer.parseInt(args[0]) : 8888;
        int telemetryPort = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        DroneStandIn drone = new DroneStandIn(commandPort, telemetryPort, 1000);
        System.out.println("stand-in drone on 127.0.0.1: commands on " + drone.getCommandPort()
                + ", telemetry on " + drone.getTelemetryPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            drone.say(4, line);
        }
        for (Thread thread : drone.threads) {
            thread.join();
        }
    }

    public int getCommandPort() {
        return commandServer.getLocalPort();
    }

    public int getTelemetryPort() {
        return telemetryServer.getLocalPort();
    }

    /** Queues a STATUSTEXT (severity as MAV_SEVERITY: 3 error, 4 warning, 6 info). */
    public synchronized void say(int severity, String text) {
        StatusTextMessage msg = new StatusTextMessage();
        msg.severity = severity;
        msg.text = text;
        texts.add(msg);
    }

    public synchronized Float getParameter(String name) {
        return parameters.get(name);
    }

    /** The battery's remaining charge that SYS_STATUS reports from now on, in %. */
    public synchronized void setBattery(int percent) {
        batteryRemaining = percent;
    }

    /** The satellites and HDOP that GPS_RAW_INT reports from now on. */
    public synchronized void setGps(int satellites, double hdop) {
        this.satellites = satellites;
        eph = (int) Math.round(hdop * 100);
    }

    /** Puts the vehicle at this height at once (a long climb, or a sensor that reads wrong on the ground). */
    public synchronized void setAltitude(double metres) {
        altitude = metres;
    }

    /** True stops the telemetry, as when the link drops; false sends it again. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Every message received from the app so far, oldest first. */
    public synchronized List<MavLinkMessage> received() {
        return new ArrayList<>(received);
    }

    @Override
    public void close() {
        closed = true;
        closeQuietly(commandServer);
        closeQuietly(telemetryServer);
        closeQuietly(commandClient);
        closeQuietly(telemetryClient);
        for (Thread thread : threads) {
            thread.interrupt();
            try {
                thread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static ServerSocket listen(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return server;
    }

    private void start(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        threads.add(thread);
        thread.start();
    }

    private static void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void serveCommands() {
        while (!closed) {
            try (Socket client = commandServer.accept()) {
                commandClient = client;
                InputStream in = new BufferedInputStream(client.getInputStream());
                PacketParser parser = new PacketParser();
                for (int b; (b = in.read()) >= 0; ) {
                    MavLinkPacket packet = parser.parseByte(b);
                    if (packet != null) {
                        receive(packet.unpack());
                    }
                }
            } catch (IOException e) {
                // the client went or the stand-in closed: wait for the next one
            }
        }
    }

    private void serveTelemetry() {
        while (!closed) {
            try {
                Socket client = telemetryServer.accept();
                closeQuietly(telemetryClient);
                telemetryClient = client;
                synchronized (this) {
                    telemetry = client.getOutputStream();
                }
            } catch (IOException e) {
                // closed
            }
        }
        // a client accepted while close() ran was not there for it to close
        closeQuietly(telemetryClient);
    }

    private void tickLoop() {
        try {
            while (!closed) {
                Thread.sleep(tickMillis);
                tick(tickMillis / 1000.0);
            }
        } catch (InterruptedException e) {
            // closed
        }
    }

    private synchronized void tick(double seconds) {
        if (armed) {
            boolean landing = mode == MODE_LAND || mode == MODE_RTL;
            double climb = landing ? -CLIMB_SPEED * seconds : 0;
            if (!landing) {
                climb += stick(2) * CLIMB_SPEED * seconds;
                north -= stick(1) * FLY_SPEED * seconds;
                east += stick(0) * FLY_SPEED * seconds;
            }
            if (!landing && !Double.isNaN(takeoffAltitude)) {
                climb += Math.min(CLIMB_SPEED * seconds, takeoffAltitude - altitude);
                if (altitude + climb >= takeoffAltitude) {
                    takeoffAltitude = Double.NaN;
                }
            }
            altitude = Math.max(GROUND_ALTITUDE, altitude + climb);
            if (landing && altitude <= GROUND_ALTITUDE) {
                disarm();
            }
        }
        if (silent) {
            return;
        }
        HeartbeatMessage heartbeat = new HeartbeatMessage();
        heartbeat.type = 2;
        heartbeat.autopilot = 3;
        heartbeat.baseMode = (byte) (armed ? 0x81 : 0x01);
        heartbeat.customMode = mode;
        heartbeat.systemStatus = armed ? 4 : 3;
        send(heartbeat);
        SysStatusMessage battery = new SysStatusMessage();
        battery.voltage = 12400;
        // in mA, as this app's vehicle reports it (the app divides by 1000)
        battery.current = armed ? 9000 : 800;
        battery.batteryRemaining = batteryRemaining;
        send(battery);
        GpsRawMessage gps = new GpsRawMessage();
        gps.fixType = 3;
        gps.satellitesVisible = satellites;
        gps.eph = eph;
        gps.lat = (int) Math.round((START_LAT + north / METRES_PER_DEGREE) * 1E7);
        gps.lon = (int) Math.round((START_LON + east / METRES_PER_DEGREE / Math.cos(Math.toRadians(START_LAT))) * 1E7);
        gps.alt = (int) (altitude * 1000);
        send(gps);
        AltitudeMessage height = new AltitudeMessage();
        height.z = (float) altitude;
        height.state = 1;
        send(height);
        if (!texts.isEmpty()) {
            send(texts.poll());
        }
    }

    /** Channel i of the last RC override, from -1 to 1 about its centre 1500; 0 when released (0 or 65535). */
    private double stick(int i) {
        return channels[i] > 0 && channels[i] < 65535 ? (channels[i] - 1500) / 500.0 : 0;
    }

    private void disarm() {
        armed = false;
        altitude = GROUND_ALTITUDE;
        takeoffAltitude = Double.NaN;
    }

    private synchronized void send(MavLinkMessage msg) {
        if (telemetry == null) {
            return;
        }
        msg.sysid = SYSTEM_ID;
        msg.compid = COMPONENT_ID;
        MavLinkPacket packet = msg.pack();
        packet.seq = seq++ & 0xff;
        try {
            telemetry.write(packet.encode());
            telemetry.flush();
        } catch (IOException e) {
            telemetry = null;
        }
    }

    private static boolean forMe(int targetSystem) {
        return targetSystem == 0 || targetSystem == SYSTEM_ID;
    }

    private synchronized void receive(MavLinkMessage msg) {
        received.add(msg);
        if (msg instanceof RcOverrideMessage && forMe(((RcOverrideMessage) msg).targetSystem)) {
            System.arraycopy(((RcOverrideMessage) msg).channels, 0, channels, 0, channels.length);
        } else if (msg instanceof SetModeMessage && forMe(((SetModeMessage) msg).targetSystem)) {
            mode = (int) ((SetModeMessage) msg).customMode;
        } else if (msg instanceof CommandLongMessage && forMe(((CommandLongMessage) msg).targetSystem)) {
            command((CommandLongMessage) msg);
        } else if (msg.messageId == 21) {
            int index = 0;
            for (String name : parameters.keySet()) {
                sendParameter(name, index++);
            }
        } else if (msg instanceof ParameterSetMessage && forMe(((ParameterSetMessage) msg).targetSystem)) {
            ParameterSetMessage set = (ParameterSetMessage) msg;
            if (parameters.containsKey(set.paramId)) {
                parameters.put(set.paramId, set.paramValue);
                sendParameter(set.paramId, new ArrayList<>(parameters.keySet()).indexOf(set.paramId));
            }
        }
    }

    private void command(CommandLongMessage cmd) {
        switch (cmd.command) {
            case 400:
                if (cmd.param1 == 1) {
                    armed = true;
                } else {
                    disarm();
                }
                break;
            case 22:
                armed = true;
                takeoffAltitude = cmd.param7;
                break;
            case 241:
                texts.clear();
                if (cmd.param2 == 1) {
                    for (int i = 0; i < COMPASS_XY_STEPS; i++) {
                        say(6, "compass-doing-xy");
                    }
                    say(6, "compass-doing-z");
                    say(6, "compass-done-good");
                } else if (cmd.param1 != 0 || cmd.param3 != 0 || cmd.param5 != 0) {
                    say(6, "Calibration successful");
                }
                break;
        }
    }

    private void sendParameter(String name, int index) {
        ParameterValueMessage value = new ParameterValueMessage();
        value.paramId = name;
        value.paramValue = parameters.get(name);
        value.paramCount = parameters.size();
        value.paramIndex = index;
        value.paramType = 9;
        send(value);
    }
}
