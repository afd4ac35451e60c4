package com.pelmebex.moment.flycontrol;

/**
 * Framing choices. Reordering the constants changes their ordinal values.
 */
public enum BodyFrameMode {
	FULL_BODY,//全身
	UPPER_BODY,//上半身
	CUSTOM;//自定义
}
