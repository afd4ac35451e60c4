/*
 * One menu choice, shown by a string resource id or by literal text; each constructor leaves the
 * other field at 0 or null.
 */
package com.pelmebex.moment.camera.settings;

public class MenuEntry {
	public int resId = 0;
	public String text = null;
    public String label = null;
    public int index = 0;
    
    public MenuEntry(int resId, String label, int index)
    {
        this.resId = resId;
        this.label = label;
        this.index = index;
    }
    

    public MenuEntry(String text, String label, int index)
    {
        this.text = text;
        this.label = label;
        this.index = index;
    }
}
