package com.pelmebex.moment.camera.property;

import android.content.Context;

import com.pelmebex.moment.camera.control.CameraSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * A size setting (image size 20483 or video size 54789): the sizes the camera offers, as it names
 * them, the current one, and choosing one by index.
 */
public class SizeOptions {
    private final int property;
    private List<String> sizes = new ArrayList<String>();

    public SizeOptions(int property, Context context) {
        this.property = property;
        update();
    }

    /** Reads the offered sizes from the camera again. */
    public void update() {
        List values = CameraSettings.getInstance().getSupportedValues(property);
        sizes = new ArrayList<String>();
        if (values != null) {
            for (Object value : values) {
                sizes.add(String.valueOf(value));
            }
        }
    }

    public List<String> getSizes() {
        return sizes;
    }

    public String[] getValueList() {
        return sizes.toArray(new String[sizes.size()]);
    }

    public String getCurrentValue() {
        return CameraSettings.getInstance().getStringProperty(property);
    }

    /** Sets the size at index; false when the index is out of range or the camera refuses. */
    public boolean setValue(int index) {
        return index >= 0 && index < sizes.size()
                && CameraSettings.getInstance().setStringProperty(property, sizes.get(index));
    }
}
