/*
 * Holds mutable public static int fields that the app shares as state flags and codes. Because
 * they are not final, any class can change them; for example, SplashActivity sets CONNECT_STATE to
 * 1 when connect is clicked.
 */
package com.pelmebex.moment.config;

/**
 * 这是一个存储常量的类
 */
public class AppConstants {

    public static int FOLLOW_STATE= 11;
    public static int TOUCH_CONTROL_STATE= 111;
    public static int CODE_C= 1111;
    public static int FLIGHT_STATE= 11111;
    public static int CODE_E= 0;
    public static int CODE_F= 0;
    public static int CODE_G= 1;
    public static int RECORDING_STATE= 1000001;
    public static int TAKEOFF_STATE= 888888;
    public static int CODE_J= 88812888;
    public static int CAPTURE_DELAY_STATE= 12332;
    public static int CODE_L= 3451;
    public static int CALIBRATION_FLAG= 2231;
    public static int CONNECT_STATE= 0;
    public static int sensitivityCode= 5;
    public static int IMU_CALIBRATION_FLAG= 0;

}
