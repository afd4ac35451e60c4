/*
 * Builds the choices for the time-lapse duration setting from the camera singleton. The
 * constructor stores the CameraSettings instance before calling loadIntervals, which depends on
 * it. loadIntervals fills the parallel values and labels arrays, and formatMinutes turns each
 * minute count into its label.
 */
package com.pelmebex.moment.camera.settings;

import com.icatch.wificam.a.b.i;
import com.pelmebex.moment.camera.control.CameraSettings;

import java.util.ArrayList;
import java.util.List;

public class IntervalOptions {

    private int values[];

    private String[] labels;

    private CameraSettings camera;

    public IntervalOptions() {
        camera = CameraSettings.getInstance();
        loadIntervals();
    }

    public void loadIntervals() {
        
        // Without time-lapse support nothing is assigned, so both arrays stay null after
        // construction.
        if (camera.isModeSupported(i.ICH_MODE_TIMELAPSE)) {
            List valuesList = camera.getTimeLapseDurationList();
            int count = valuesList.size();
            List labelsList = new ArrayList();
            values = new int[count];
            for (int i = 0; i < count; i++) {
                labelsList.add(formatMinutes((Integer) valuesList.get(i)));
                values[i] = (Integer) valuesList.get(i);
            }
            labels = new String[labelsList.size()];
            for (int i = 0; i < labelsList.size(); i++)
                labels[i] = (String) labelsList.get(i);
        }
    }

    public static String formatMinutes(int minutes) {
        String str = "";
        // 65535 gets a fixed label instead of an hours and minutes split.
        if (minutes == 65535) {
            str = "无限制";
        } else {
            // For example, 90 gives "1HR30Min", 60 gives "1HR" and 45 gives "45Min", because zero
            // parts are dropped.
            int hour = minutes / 60;
            int min = minutes % 60;
            if (hour > 0)
                str = hour + "HR";
            if (min > 0)
                str += min + "Min";
        }
        return str;
    }
}
