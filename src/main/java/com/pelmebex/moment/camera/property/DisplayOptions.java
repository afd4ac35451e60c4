package com.pelmebex.moment.camera.property;

import com.pelmebex.moment.camera.control.CameraSettings;

import java.util.List;

/**
 * The time-lapse interval: the intervals the camera offers (in seconds, 0 is off), shown as
 * "Off", "3S" … "1min", the current one, and choosing one by index.
 */
public class DisplayOptions {
    private final List values;

    public DisplayOptions() {
        values = CameraSettings.getInstance().getTimeLapseIntervalList();
    }

    public boolean setValue(int index) {
        return values != null && index >= 0 && index < values.size()
                && CameraSettings.getInstance().setTimeLapseInterval((Integer) values.get(index));
    }

    /** The offered intervals as text, or null when the camera gave none. */
    public String[] getValueArray() {
        if (values == null) {
            return null;
        }
        String[] texts = new String[values.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = text((Integer) values.get(i));
        }
        return texts;
    }

    public String getCurrentString() {
        return text(CameraSettings.getInstance().getTimeLapseInterval());
    }

    private static String text(int seconds) {
        if (seconds == 0) {
            return "Off";
        }
        return seconds % 60 == 0 ? seconds / 60 + "min" : seconds + "S";
    }
}
