/*
 * Turns one numeric camera property into a selectable menu. loadOptions fetches the allowed values
 * and maps each one through an entry table to a display label. setValue writes the value at a
 * chosen position back to the camera, and currentValue reads the live value so its entry can be
 * found. Each method switches on the property code, sending known codes to dedicated
 * CameraSettings calls and the rest to the generic int getters and setters.
 */
package com.pelmebex.moment.camera.settings;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.pelmebex.moment.camera.control.CameraSettings;
import com.pelmebex.moment.camera.global.App.AppStateHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropertyMenu {

    /**
     * Keys are camera values, and each maps to the MenuEntry that holds its text, resource id and
     * label.
     */
    private HashMap entries;

    /**
     * Allowed values in order; a position passed to setValue indexes this list.
     */
    private List values;

    /**
     * Property code that picks the branch in every switch below.
     */
    private int property;

    private String[] labels;

    private Context context;

    private Resources resources;

    /**
     * With no map supplied, loadOptions takes entries from MenuEntryTable for this property.
     */
    public PropertyMenu(int property, Context context) {
        this.property = property;
        this.context = context;
        loadOptions();
    }

    /**
     * Uses the caller's map; loadOptions only falls back to the table when this map is null.
     */
    public PropertyMenu(HashMap entries, int property, Context context) {
        this.entries = entries;
        this.property = property;
        this.context = context;
        loadOptions();
    }

    /**
     * Reads the value at position and sends it through this property's setter, returning that
     * setter's result. For slow motion the list is [OFF, ON], so position 1 sends 1. Position must
     * lie within values.
     */
    public Boolean setValue(int position) {
        Boolean result = null;
        switch (property) {
            case 20498: // capture delay
                result = CameraSettings.getInstance().setCaptureDelay((Integer) values.get(position));
                Log.d("时间", "setCaptureDelay========" + result);
                break;
            case 20504: // burst number
                result = CameraSettings.getInstance().setBurstNumber((Integer) values.get(position));
                Log.d("时间", "setCurrentBurst======" + result);
                break;
            case 20485: // white balance
                result = CameraSettings.getInstance().setWhiteBalance((Integer) values.get(position));
                Log.d("时间", "setWhiteBalance======" + result);
                break;
            case 54790: // light frequency
                result = CameraSettings.getInstance().setLightFrequency((Integer) values.get(position));
                Log.d("时间", "setLightFrequency=====" + result);
                break;
            case 54791: // date stamp
                result = CameraSettings.getInstance().setDateStamp((Integer) values.get(position));
                Log.d("时间", "setDateStamp=======" + result);
                break;
            case 54804: // upside down
                result = CameraSettings.getInstance().setUpsideDown((Integer) values.get(position));
                Log.d("时间", "setUpsideDown======" + result);
                break;
            case 54805: // slow motion
                result = CameraSettings.getInstance().setSlowMotion((Integer) values.get(position));
                Log.d("时间", "setSlowMotion====" + result);
                break;
            default:
                // Codes without a dedicated setter go through the generic int setter, and 60928 is
                // one of them.
                result = CameraSettings.getInstance().setIntProperty(property,
                        ((Integer) values.get(position)).intValue());
                Log.d("时间", "setPropertyValue=====" + result);
                break;
        }
        return result;
    }

    public void loadOptions() {
        if (entries == null) {
            entries = com.pelmebex.moment.camera.data.MenuEntryTable.getInstance().getEntries(property);
        }
        // Kept in a field because getCurrentValue also resolves resource ids.
        resources = context.getResources();
        switch (property) {
            case 20498: // capture delay
                values = CameraSettings.getInstance().getCaptureDelayList();
                break;
            case 20504: // burst number
                values = CameraSettings.getInstance().getBurstNumberList();
                break;
            case 20485: // white balance
                values = CameraSettings.getInstance().getWhiteBalanceList();
                break;
            case 54790: // light frequency
                values = CameraSettings.getInstance().getLightFrequencyList();
                break;
            case 54791: // date stamp
                values = CameraSettings.getInstance().getDateStampList();
                break;
            case 54805: // slow motion
                // Slow motion, upside down and 60928 use a fixed 0/1 list instead of asking the
                // camera.
                values = new ArrayList();
                values.add(OnOff.OFF);
                values.add(OnOff.ON);
                break;
            case 54804: // upside down
                values = new ArrayList();
                values.add(0);
                values.add(1);
                break;
            case 60928:
                values = new ArrayList();
                values.add(0);
                values.add(1);
                break;
            default:
                // Any other code asks the camera for its list, which may come back null.
                values = CameraSettings.getInstance().getValueList(property);
                break;
        }
        // If the list is null, labels stays unset and getValueList returns null.
        if (values != null) {
            labels = new String[values.size()];
            // Capture delay entries hold literal text and all others hold a resource id; each
            // value is expected to have an entry in the map.
            for (int i = 0; i < values.size(); i++)
                if (property == 20498)
                    labels[i] = ((MenuEntry) entries.get(values.get(i))).text;
                else
                    labels[i] = resources.getString(((MenuEntry) entries.get(values.get(i))).resId);
        }

    }

    /**
     * Reads the live value from CameraSettings, or from AppStateHolder for 60928. The result is the
     * key into entries.
     */
    public int currentValue() {
        int currentValue;
        switch (property) {
            case 20498: // capture delay
                currentValue = CameraSettings.getInstance().getCaptureDelay();
                break;
            case 20504: // burst number
                currentValue = CameraSettings.getInstance().getBurstNumber();
                break;
            case 20485: // white balance
                currentValue = CameraSettings.getInstance().getWhiteBalance();
                break;
            case 54790: // light frequency
                currentValue = CameraSettings.getInstance().getLightFrequency();
                break;
            case 54791: // date stamp
                currentValue = CameraSettings.getInstance().getDateStamp();
                break;
            case 54804: // upside down
                currentValue = CameraSettings.getInstance().getUpsideDown();
                break;
            case 54805: // slow motion
                currentValue = CameraSettings.getInstance().getSlowMotion();
                break;
            case 60928:
                // 60928 is read from app state rather than the camera, though setValue writes it
                // with setIntProperty.
                currentValue = AppStateHolder.getInstance().getStatus();
                break;
            default:
                currentValue = CameraSettings.getInstance().getIntProperty(property);
                break;
        }
        return currentValue;
    }

    /**
     * Returns null when there are no entries and "Unknown" when the current value has no entry.
     * Otherwise it returns the entry's text for capture delay and its resource string for the rest.
     */
    public String getCurrentValue() {
        if (entries.size() == 0)
            return null;

        // Each currentValue call queries the live value again, so this method can read it twice.
        if ((MenuEntry) entries.get(currentValue()) == null)
            return "Unknown";
        else if (property == 20498)
            return ((MenuEntry) entries.get(currentValue())).text;
        else
            return resources
                    .getString(((MenuEntry) entries.get(currentValue())).resId);
    }

    /**
     * Returns the entry's label field rather than its display text, with no check for an empty
     * map.
     */
    public String getCurrentValueString() {
        MenuEntry entry = (MenuEntry) entries.get(currentValue());
        if (entry == null)
            return "Unknown";
        else
            return entry.label;
    }

    /**
     * The labels are in the same order as values, so an index chosen here can go straight to
     * setValue.
     */
    public String[] getValueList() {
        return labels;
    }
}
