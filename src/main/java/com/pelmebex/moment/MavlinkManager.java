package com.pelmebex.moment;

import android.content.Context;
import android.os.Handler;

import com.pelmebex.moment.SimToo_MAVLink.handlers.attitude.AttitudeHandler;
import com.pelmebex.moment.SimToo_MAVLink.handlers.CommandHandler;
import com.pelmebex.moment.SimToo_MAVLink.handlers.DroneCalibration;
import com.pelmebex.moment.SimToo_MAVLink.handlers.HeartbeatHandler;
import com.pelmebex.moment.SimToo_MAVLink.handlers.MissionHandler;
import com.pelmebex.moment.SimToo_MAVLink.handlers.NavigationHandler;
import com.pelmebex.moment.SimToo_MAVLink.handlers.ParameterHandler;
import com.pelmebex.moment.SimToo_MAVLink.handlers.StatusHandler;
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
     * Every handler gets this manager at construction. Only the dispatcher, system and mission
     * handlers also get the handler.
     */
    private final MessageDispatcher messageSender;
    private final SystemHandler systemHandler;
    private final MissionHandler missionHandler;
    private final CommandHandler commandHandler;
    private final HeartbeatHandler heartbeatHandler;
    private final StatusHandler statusHandler;
    private final AttitudeHandler attitudeHandler;
    private final NavigationHandler navigationHandler;
    private final ParameterHandler parameterHandler;
    private final DroneEventBroadcaster sensorHandler;
    private final DroneCalibration telemetryHandler;

    //连接器
    private MavLinkConnection config;

    //构造函数的时候会将这些对象初始化
    public MavlinkManager(Context context,Handler handler){
        //这里的handler取得STDroidPlannerApp.getHandler()上来的
        this.messageSender = new MessageDispatcher(this, handler);
        this.systemHandler = new SystemHandler(this, handler);
        this.missionHandler = new MissionHandler(this, handler);
        this.commandHandler = new CommandHandler(this);
        this.heartbeatHandler = new HeartbeatHandler(this);
        this.statusHandler = new StatusHandler(this);
        this.attitudeHandler = new AttitudeHandler(this);
        this.navigationHandler = new NavigationHandler(this);
        this.parameterHandler = new ParameterHandler(this);
        this.sensorHandler = new DroneEventBroadcaster(this);
        this.telemetryHandler = new DroneCalibration(this);


    }

    /**
     * Returns null until setConfig has been called.
     */
    public MavLinkConnection getConfig(){
        return this.config;
    }

    /**
     * 传入的ptr是TCPConnection
     * @param config
     */
    public void setConfig(MavLinkConnection config){
        this.config=config;
    }

    /**
     * 发送请求
     * @param messageRaw
     */
    public void sendRequest(HeartbeatMessage messageRaw){
        this.missionHandler.sendMessage(messageRaw);
    }

    public void sendMessage(DroneEvent message){
        this.messageSender.postEvent(message);
    }
    /**
     * Adds the listener to the dispatcher. Nothing is sent here.
     */
    public void sendPacket(DroneEventListener packet){
       this.messageSender.addListener(packet);
    }


    public SystemHandler getSystemHandler(){
        return this.systemHandler;
    }
    /**
     * The system and component ids both come from missionHandler.
     */
    public byte getSystemId(){
        return this.missionHandler.getSystemId();
    }
    public byte getComponentId(){
        return this.missionHandler.getComponentId();
    }


    public CommandHandler getCommandHandler(){
        return this.commandHandler;
    }

    public NavigationHandler getNavigationHandler(){
        return this.navigationHandler;
    }

    public DroneCalibration getTelemetryHandler(){
        return this.telemetryHandler;
    }

    public ParameterHandler getParameterHandler(){
        return this.parameterHandler;
    }

    public StatusHandler getStatusHandler(){
        return this.statusHandler;
    }


}
