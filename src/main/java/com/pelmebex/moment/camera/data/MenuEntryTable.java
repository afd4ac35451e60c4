package com.pelmebex.moment.camera.data;

import com.pelmebex.moment.camera.control.CameraSettings;
import com.pelmebex.moment.camera.settings.MenuEntry;

import java.util.HashMap;
import java.util.List;

/**
 * Menu entries for the settings that have no fixed table in SettingOptions. The capture delay
 * (20498) gets one entry per delay the camera offers, keyed by its value in ms and shown as
 * literal text ("Off", "2s"); any other property gets none.
 */
public class MenuEntryTable {
    private static MenuEntryTable instance;

    public static MenuEntryTable getInstance() {
        if (instance == null) {
            instance = new MenuEntryTable();
        }
        return instance;
    }

    public HashMap getEntries(int property) {
        HashMap entries = new HashMap();
        if (property == 20498) {
            List delays = CameraSettings.getInstance().getCaptureDelayList();
            for (int i = 0; delays != null && i < delays.size(); i++) {
                int ms = (Integer) delays.get(i);
                String text = ms == 0 ? "Off" : ms % 1000 == 0 ? ms / 1000 + "s" : ms + "ms";
                entries.put(ms, new MenuEntry(text, text, i));
            }
        }
        return entries;
    }
}
