/*
 * Builds and holds one set of MAVLink handlers, the event dispatcher and the connection for a
 * drone link. The constructor passes this manager to every handler, and the app Handler to the
 * dispatcher, system handler and heartbeat monitor; the connection is attached later through
 * setConnection. Incoming heartbeats go to the monitor, which then supplies the system and
 * component ids, while drone events and listener registrations go to the dispatcher. Handlers
 * reach one another through the getters here.
 */
package com.pelmebex.moment;

import android.content.Context;
import android.os.Handler;

import com.pelmebex.moment.SimToo_MAVLink.handlers.attitude.AttitudeHandler;
import com.pelmebex.moment.SimToo_MAVLink.handlers.GpsHandler;
import com.pelmebex.moment.SimToo_MAVLink.handlers.DroneCalibration;
import com.pelmebex.moment.SimToo_MAVLink.handlers.HeartbeatHandler;
import com.pelmebex.moment.SimToo_MAVLink.handlers.HeartbeatMonitor;
import com.pelmebex.moment.SimToo_MAVLink.handlers.BatteryHandler;
import com.pelmebex.moment.SimToo_MAVLink.handlers.AttitudeSensorHandler;
import com.pelmebex.moment.SimToo_MAVLink.handlers.AltitudeHandler;
import com.pelmebex.moment.SimToo_MAVLink.handlers.SystemHandler;
import com.pelmebex.moment.SimToo_MAVLink.DroneEvent;
import com.pelmebex.moment.SimToo_MAVLink.DroneEventBroadcaster;
import com.pelmebex.moment.SimToo_MAVLink.DroneEventListener;
import com.pelmebex.moment.SimToo_MAVLink.MessageDispatcher;
import com.pelmebex.moment.mavlink.common.HeartbeatMessage;
import com.pelmebex.moment.connection.MavLinkConnection;

/**
 * 数据处理类
 */

public class MavlinkManager {
    /**
     * Every handler gets this manager at construction. Only the dispatcher, system handler and
     * heartbeat monitor also get the handler.
     */
    private final MessageDispatcher dispatcher;
    private final SystemHandler systemHandler;
    private final HeartbeatMonitor heartbeatMonitor;
    private final GpsHandler gpsHandler;
    /**
     * heartbeatHandler, attitudeHandler and broadcaster have no getter; after construction this
     * manager only keeps the references.
     */
    private final HeartbeatHandler heartbeatHandler;
    private final AltitudeHandler altitudeHandler;
    private final AttitudeHandler attitudeHandler;
    private final BatteryHandler batteryHandler;
    private final AttitudeSensorHandler attitudeSensorHandler;
    private final DroneEventBroadcaster broadcaster;
    private final DroneCalibration calibration;

    //连接器
    private MavLinkConnection connection;

    //构造函数的时候会将这些对象初始化
    public MavlinkManager(Context context,Handler handler){
        //这里的handler取得STDroidPlannerApp.getHandler()上来的
        this.dispatcher = new MessageDispatcher(this, handler);
        // Each handler receives this manager before later fields are assigned, so a handler
        // constructor that called a getter here would see null for the handlers built after it.
        this.systemHandler = new SystemHandler(this, handler);
        this.heartbeatMonitor = new HeartbeatMonitor(this, handler);
        this.gpsHandler = new GpsHandler(this);
        this.heartbeatHandler = new HeartbeatHandler(this);
        this.altitudeHandler = new AltitudeHandler(this);
        this.attitudeHandler = new AttitudeHandler(this);
        this.batteryHandler = new BatteryHandler(this);
        this.attitudeSensorHandler = new AttitudeSensorHandler(this);
        this.broadcaster = new DroneEventBroadcaster(this);
        this.calibration = new DroneCalibration(this);


    }

    /**
     * Returns null until setConnection has been called.
     */
    public MavLinkConnection getConnection(){
        return this.connection;
    }

    /**
     * 传入的ptr是TCPConnection
     * @param connection
     */
    public void setConnection(MavLinkConnection connection){
        // Replaces any earlier connection; nothing here opens or closes it.
        this.connection=connection;
    }

    /**
     * Called with each heartbeat the vehicle sends.
     * @param heartbeat
     */
    public void onHeartbeat(HeartbeatMessage heartbeat){
        // Only the heartbeat monitor is told; the heartbeat handler is not involved in this path.
        this.heartbeatMonitor.onHeartbeat(heartbeat);
    }

    public void notifyDroneEvent(DroneEvent event){
        // Listeners added through addDroneEventListener receive events posted here.
        this.dispatcher.postEvent(event);
    }
    /**
     * Adds the listener to the dispatcher.
     */
    public void addDroneEventListener(DroneEventListener listener){
       this.dispatcher.addListener(listener);
    }


    public SystemHandler getSystemHandler(){
        return this.systemHandler;
    }
    /**
     * The system and component ids both come from heartbeatMonitor.
     */
    public byte getSystemId(){
        // Values depend on which heartbeats the monitor has already received.
        return this.heartbeatMonitor.getSystemId();
    }
    public byte getComponentId(){
        return this.heartbeatMonitor.getComponentId();
    }


    public GpsHandler getGpsHandler(){
        return this.gpsHandler;
    }

    public BatteryHandler getBatteryHandler(){
        return this.batteryHandler;
    }

    public DroneCalibration getCalibration(){
        return this.calibration;
    }

    public AttitudeSensorHandler getAttitudeSensorHandler(){
        return this.attitudeSensorHandler;
    }

    public AltitudeHandler getAltitudeHandler(){
        return this.altitudeHandler;
    }


}
