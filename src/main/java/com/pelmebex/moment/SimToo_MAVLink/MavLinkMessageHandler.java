/*
 * Decodes incoming MAVLink messages into state on the MavlinkManager's handlers. Each message is
 * first handed to the calibration handler and then switched on its id. Heartbeats update active,
 * warning, armed and flight-mode state before notifying the manager; system status feeds the
 * battery handler; raw GPS feeds fix state and position; altitude, attitude-sensor and status-text
 * messages update their handlers. Several ids are only cast or logged, and ids with no case are
 * ignored once the calibration has seen them.
 */
package com.pelmebex.moment.SimToo_MAVLink;

import android.util.Log;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.mavlink.common.AltitudeMessage;
import com.pelmebex.moment.mavlink.common.AttitudeMessage;
import com.pelmebex.moment.mavlink.common.GlobalPositionMessage;
import com.pelmebex.moment.mavlink.common.GpsRawMessage;
import com.pelmebex.moment.mavlink.common.HeartbeatMessage;
import com.pelmebex.moment.mavlink.common.NavOutputMessage;
import com.pelmebex.moment.mavlink.common.ParameterListMessage;
import com.pelmebex.moment.mavlink.common.RawImuMessage;
import com.pelmebex.moment.mavlink.common.StatusTextMessage;
import com.pelmebex.moment.mavlink.common.SysStatusMessage;
import com.pelmebex.moment.mavlink.core.FlightMode;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;
import com.pelmebex.moment.mavlink.custom.AttitudeSensorMessage;
import com.pelmebex.moment.util.DebugLog;

public class MavLinkMessageHandler {

    /**
     * Manager whose handlers receive all decoded state; set once in the constructor.
     */
    private final MavlinkManager api;

    private int messageCount = 0;

    public MavLinkMessageHandler(MavlinkManager api) {
        this.api = api;
    }

    /**
     * Every message reaches the calibration first, then is routed by id. Each cast assumes
     * an id always arrives as its matching class.
     */
    public void handleMessage(MavLinkMessage msg) {

        api.getCalibration().receiveMessage(msg);
        DebugLog.log("返回信息", "receiveData======================" + msg);
        switch (msg.messageId) {
            case 0: // heartbeat
                DebugLog.log("shuju", "收到的是心跳包");
                HeartbeatMessage hb = (HeartbeatMessage) msg;
                // Active only for status 4; every other status, including 5, marks the system
                // inactive.
                api.getSystemHandler().setActive(hb.systemStatus == 4);
                // Status 5 also records a Failsafe warning on the system handler.
                if (hb.systemStatus == 5) {
                    api.getSystemHandler().setWarning("Failsafe");
                }
                int mavBaseMode = hb.baseMode;
                // armed when the highest bit of the base mode is set
                api.getSystemHandler().setArmed((mavBaseMode & ~0x7f) == -128);
                // The mode lookup uses both the custom mode and the vehicle type from the
                // heartbeat.
                FlightMode mode = FlightMode.getMode(hb.customMode, hb.type);
                Log.d("模式", "10=============================心跳包=" + mode);
                api.getSystemHandler().setMode(mode);
                // Called last, after armed, active and mode have been stored, so the manager's
                // heartbeat handling sees this heartbeat's state.
                api.onHeartbeat(hb);
                break;

            case 1: // battery status
                DebugLog.log("shuju", "电池======================");
                SysStatusMessage sysStatus = (SysStatusMessage) msg;

                // Voltage and current are divided by 1000 as doubles, e.g. voltage 12600 becomes
                // 12.6; the remaining percentage is passed unchanged.
                api.getBatteryHandler().setBattery(
                        sysStatus.voltage / 1000d,               //电池电压
                        sysStatus.batteryRemaining,                //电池能量余量百分比
                        sysStatus.current / 1000d);              //电池电流
                DebugLog.log("shuju", "电池======================");
                break;

            case 21:
                Log.d("加速度", "参数列表===============" + ((ParameterListMessage) msg).toString());
                break;

            case 30:
                AttitudeMessage attitude = (AttitudeMessage) msg;
                {
                    double pitch = attitude.pitch * 180.0 / Math.PI;
                    double roll = attitude.roll * 180.0 / Math.PI;
                    double yaw = attitude.yaw * 180.0 / Math.PI;
                }
                break;

            case 24:
                GpsRawMessage gps = (GpsRawMessage) msg;
                // Fix state is stored before the position, and the position is set on every raw
                // GPS message whatever the fix type.
                api.getGpsHandler().setGpsState(gps.fixType, gps.satellitesVisible, gps.eph);

            {
                // Coordinates arrive as integers scaled by 10^7, e.g. 311234567 becomes
                // 31.1234567.
                double lat = gps.lat / 1E07;
                double lon = gps.lon / 1E07;
                DebugLog.log("shuju", "STMavLinkMsgHandler111111 ===============GPS");
                api.getGpsHandler().setPosition(new GeoPosition(lat, lon));
                DebugLog.log("shuju", "STMavLinkMsgHandler222222 ===============GPS");

            }
            break;

            case 27:
                RawImuMessage rawImu = (RawImuMessage) msg;
                break;

            case 33:
                GlobalPositionMessage globalPosition = (GlobalPositionMessage) msg;
                break;

            case 62:
                NavOutputMessage navOutput = (NavOutputMessage) msg;
                break;

            case 100:
                AltitudeMessage altitude = (AltitudeMessage) msg;
                DebugLog.log("shuju", "高度======================");
                // The altitude state and the x, y, z values are passed through unscaled.
                api.getAltitudeHandler().setAltitude(altitude.state, altitude.x, altitude.y, altitude.z);
                DebugLog.log("shuju", "高度======================");
                break;

            case 166:
                final AttitudeSensorMessage sensor = (AttitudeSensorMessage) msg;
                // Angles, rates and status go to the sensor handler as received, with no unit
                // conversion here.
                api.getAttitudeSensorHandler().setSensorData(sensor.roll, sensor.pitch, sensor.yaw, sensor.rollRate, sensor.pitchRate, sensor.yawRate, sensor.status);
                break;

            case 253: // status text
                DebugLog.log("id", "receiveData================333333======");
                StatusTextMessage statusText = (StatusTextMessage) msg;
                String text = statusText.getText();
                DebugLog.log("id", "receiveData================555555555======" + text);

                // Severity 3 or 4 stores the text as the warning and returns at once, so the text
                // checks below run only for other severities.
                if (statusText.severity == 3 || statusText.severity == 4)//报警
                {

                    api.getSystemHandler().setWarning(text);
                    return;
                }
                // Exact, case-sensitive match; other battery texts are not stored as warnings.
                if (text.equals("Low Battery!")) {
                    api.getSystemHandler().setWarning(text);
                } else if (text.contains("Calibration successful")) {
                    DebugLog.log("id", "receiveData================6666666666======");
                }
                break;
        }
    }

}
