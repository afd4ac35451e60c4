/*
 * Bridges drone events into app-wide local broadcasts. It registers itself as a listener on the
 * MavlinkManager at construction. For each event it picks an action string, may attach a one-entry
 * Bundle read from the manager's system or calibration handler, and hands both to the
 * application's sendLocalBroadcast. Events with no assigned action still reach that call with
 * action left null, and the calibration-timeout case also writes back to the calibration handler,
 * clearing its calibrating flag.
 */
package com.pelmebex.moment.SimToo_MAVLink;

import android.os.Bundle;
import android.text.TextUtils;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.STDroidPlannerApp;
import com.pelmebex.moment.SimToo_MAVLink.handlers.DroneCalibration;
import com.pelmebex.moment.SimToo_MAVLink.drone.DroneEventSource;
import com.pelmebex.moment.util.DebugLog;

public class DroneEventBroadcaster extends DroneEventSource implements DroneEventListener {

    /**
     * Registering in the constructor makes the listener active as soon as the object exists; the
     * same manager is also passed to the superclass.
     */
    public DroneEventBroadcaster(MavlinkManager api) {
        super(api);
        api.addDroneEventListener(this);
    }

    @Override
    public void onDroneEvent(DroneEvent event, MavlinkManager api) {
        // Both start null; any case that sets no action, including the mission, warning and
        // ignored cases below, leaves action null when the broadcast call is reached.
        String action = null;
        Bundle extras = null;

        switch (event) {
            case SPEED:
                action = "com.pelmebex.moment.SPEED_UPDATED";
                break;

            case GPS:
                action = "com.pelmebex.moment.GPS_POSITION";
                break;

            case GPS_COUNT:
                action = "com.pelmebex.moment.GPS_COUNT";
                break;

            case GPS_FIX:
                action = "com.pelmebex.moment.GPS_FIX";
                break;

            case BATTERY:
                action = "com.pelmebex.moment.BATTERY_UPDATED";
                break;

            case RADIO:
                action = "com.pelmebex.moment.SIGNAL_UPDATED";
                break;

            case HOME:
                action = "com.pelmebex.moment.HOME_UPDATED";
                break;

            case STATE:
                action = "com.pelmebex.moment.STATE_UPDATED";
                break;

            case CONNECTED:
                action = "com.pelmebex.moment.STATE_CONNECTED";
                break;

            case DISCONNECTED:
                action = "com.pelmebex.moment.STATE_DISCONNECTED";
                break;

            case ARMING:
                action = "com.pelmebex.moment.STATE_ARMING";
                break;

            case AUTOPILOT_WARNING:
                action = "com.pelmebex.moment.AUTOPILOT_FAILSAFE";
                // The extra key uses a different prefix from the action strings, so receivers must
                // read it by this exact key. The warning text is read at broadcast time, so it is
                // whatever the system handler holds then.
                extras = new Bundle(1);
                extras.putString("com.simtoo.simtoodrone.extra.AUTOPILOT_FAILSAFE_MESSAGE", api.getSystemHandler()
                        .getWarning());
                break;

            case MODE:
                action = "com.pelmebex.moment.STATE_VEHICLE_MODE";
                break;

            case CALIBRATION_IMU:
                // The message is read once and the same string is both logged and sent, so the log
                // matches what receivers get.
                String calibrationMessage = api.getCalibration().getCalibrationMessage();
                DebugLog.log("jiaozhun","======DroneApi========== " + calibrationMessage);
                action = "com.pelmebex.moment.CALIBRATION_IMU";
                extras = new Bundle(1);
                extras.putString("com.simtoo.simtoodrone.extra.CALIBRATION_IMU_MESSAGE", calibrationMessage);
                break;

            case CALIBRATION_TIMEOUT:
                // TextUtils.isEmpty treats a null message as empty too.
                DroneCalibration calibration = api.getCalibration();
                String message = calibration.getCalibrationMessage();
                // an empty message while calibrating is reported as a heartbeat timeout
                if (calibration.isCalibrating() && TextUtils.isEmpty(message)) {
                    // The flag is cleared before the broadcast is sent, so this branch fires once
                    // per calibration run; a later timeout with the flag off takes the else branch
                    // even with an empty message.
                    calibration.setCalibrating(false);
                    action = "com.pelmebex.moment.HEARTBEAT_TIMEOUT";
                }else{
                    // Non-empty messages, or any timeout when not calibrating, are sent as a
                    // calibration timeout carrying the message under the same key as
                    // CALIBRATION_IMU.
                    extras = new Bundle(1);
                    extras.putString("com.simtoo.simtoodrone.extra.CALIBRATION_IMU_MESSAGE", message);
                    action = "com.pelmebex.moment.CALIBRATION_IMU_TIMEOUT";
                }
                break;

            // Mission events fall through with no action.
            case MISSION_RECEIVED:
                break;
            case MISSION_SENT:
                break;
            case MISSION_WP_UPDATE:
                break;
            case MISSION_UPDATE:
                break;

            case FOLLOW_START:
                action = "com.pelmebex.moment.FOLLOW_START";
                break;

            case FOLLOW_STOP:
                action = "com.pelmebex.moment.FOLLOW_STOP";
                break;

            // We don't currently do anything with these events
            case MAGNETOMETER:
            case FOLLOW_CHANGE_TYPE:
            case FOLLOW_UPDATE:
            case FIRMWARE:
            case TYPE:
            case PARAMETERS_DOWNLOADED:
            case PARAMETER:
            case FOOTPRINT:
            case RC_OUT:
            case RC_IN:
            case NAVIGATION:
            case ATTITUDE:
            case ORIENTATION:
            case GUIDEDPOINT:
                break;

            // The CALIBRATION_TIMEOUT branch above also produces this action string, so receivers
            // can't tell the two sources apart by action alone.
            case HEARTBEAT_TIMEOUT:
                action = "com.pelmebex.moment.HEARTBEAT_TIMEOUT";
                break;
            case HEARTBEAT_FIRST:
                action = "com.pelmebex.moment.HEARTBEAT_FIRST";
                break;
            case HEARTBEAT_RESTORED:
                action = "com.pelmebex.moment.HEARTBEAT_RESTORED";
                break;
            case INVALID_POLYGON:
                break;
            case WARNING_400FT_EXCEEDED:
                break;
            case WARNING_SIGNAL_WEAK:
                action = "com.pelmebex.moment.SIGNAL_WEAK";
                break;
            case WARNING_NO_GPS:
                break;
            case START_RCOUTPUTS:
                action = "com.pelmebex.moment.START_RCOUTPUTS";
                break;
            case STOP_RCOUTPUTS:
                action = "com.pelmebex.moment.STOP_RCOUTPUTS";
                break;
            case POINT_CIRCLE_OPENED:
                action = "com.pelmebex.moment.POINT_CIRCLE_OPENED";
                break;
            case POINT_CIRCLE_CLOSED:
                action = "com.pelmebex.moment.POINT_CIRCLE_CLOSED";
                break;
            case CALI_HORIZONTAL:
                action = "com.pelmebex.moment.CALI_HORIZONTAL";
                break;
            case CALI_VERTICAL:
                action = "com.pelmebex.moment.CALI_VERTICAL";
                break;
            case CAIL_SUCCEED:
                action = "com.pelmebex.moment.CAIL_SUCCEED";
                break;
        }

        // Runs for every event, including those that set no action; extras is null unless one of
        // the three Bundle-building cases above ran.
        STDroidPlannerApp.getApp().sendLocalBroadcast(action, extras);
    }

}
