/*
 * Gives the app one shared access point to the current camera's settings, forwarding each read or
 * write to one of two handles. The property client covers settings; the control handle covers mode
 * support, remaining capacity and playback support. loadSdkHandles copies both handles from
 * GlobalInfo's current camera and has to run before any method that reaches them. Most methods
 * wrap a single handle call. A few add logic on top: the cached support checks in isModeSupported
 * and isPropertySupported, the filtering in getSupportedLightFrequencies, and the query string
 * built in getStreamUrl. Besides the two handles, the only state kept between calls is the two
 * support caches.
 */
package com.pelmebex.moment.camera.control;

import com.icatch.wificam.a.a.c;
import com.icatch.wificam.a.a.g;
import com.icatch.wificam.a.a.j;
import com.icatch.wificam.a.a.m;
import com.icatch.wificam.a.a.y;
import com.icatch.wificam.a.b.i;
import com.icatch.wificam.a.b.l;
import com.icatch.wificam.a.h;
import com.pelmebex.moment.camera.global.App.GlobalInfo;

import java.util.List;

/**
 * Singleton wrapper over the property and control handles of the current camera. Every getter and
 * setter follows one rule: the listed exceptions are printed and swallowed, and the method returns
 * its starting value instead. That value is null for lists and strings, false for flags, and 0 or
 * 0xFF for numbers. A failed call is therefore indistinguishable from a real result equal to that
 * value.
 */
public class CameraSettings
{
    /**
     * Created lazily by getInstance and never reassigned afterwards in this class, so all callers
     * share one set of handles and caches.
     */
    private static CameraSettings cameraSettings = null;
    /**
     * Handle for every property read and write; it is assigned only in loadSdkHandles, so it is
     * null until that runs.
     */
    private h propertyClient;
    /**
     * Handle for the remaining-count, playback and mode queries; like propertyClient, it is
     * assigned only in loadSdkHandles.
     */
    private com.icatch.wificam.a.c cameraControl;
    /**
     * Cache for isModeSupported, filled on demand from getSupportedModes; it stays null while that
     * query keeps failing.
     */
    private List<i> supportedModes;
    /**
     * Cache for isPropertySupported, filled on demand from getSupportedProperties; the raw list is
     * stored unchecked as a list of Integer.
     */
    private List<Integer> supportedProperties;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private CameraSettings()
    {

    }

    public static CameraSettings getInstance()
    {
        // The first call creates the instance; every later call returns that same object, with
        // whatever handles and caches it has collected so far.
        if (cameraSettings == null)
        {
            cameraSettings = new CameraSettings();
        }
        return cameraSettings;
    }

    /**
     * Passes the camera's list through as returned, or null when one of the caught types is
     * thrown, so callers must check for null before iterating.
     */
    public List getTimeLapseDurationList()
    {
        List modeList = null;
        try
        {
            modeList = propertyClient.o();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return modeList;
    }

    /**
     * White balance choices come straight from the handle with no filtering; null on failure.
     */
    public List getWhiteBalanceList()
    {
        List modeList = null;
        try
        {
            modeList = propertyClient.m();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return modeList;
    }

    /**
     * Starts at 0xFF, so a failed read returns a value that the cMode guards in setWhiteBalance,
     * setLightFrequency and setBurstNumber reject.
     */
    public int getTimeLapseInterval()
    {
        int interval = 0xFF;
        try
        {
            interval = propertyClient.n();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return interval;
    }

    /**
     * Plain int read with no range check; the camera's value is returned as is.
     */
    public int getUpsideDown()
    {
        int upsideDown = 0;
        try
        {
            upsideDown = propertyClient.p();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }
        return upsideDown;
    }

    public int getSlowMotion()
    {
        int slowMotion = 0;
        try
        {
            // Same pattern as getUpsideDown, with a different handle method and a 0 fallback.
            slowMotion = propertyClient.q();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }
        return slowMotion;
    }

    /**
     * Same read as getIntProperty(55291). Returns 0 on failure.
     */
    public int getStatusValue()
    {
        // The handlers are in a different order here than in the other methods; this has no
        // effect, because each handler only prints its trace.
        int value = 0;
        try
        {
            value = propertyClient.a(55291);
        }
        catch (j e)
        {
            e.printStackTrace();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Same read as getIntProperty(55293). Returns 0 on failure.
     */
    public int getRecordedSeconds()
    {
        int seconds = 0;
        try
        {
            // Key 55293 read through the generic int getter path; no conversion is applied to the
            // result.
            seconds = propertyClient.a(55293);
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }
        return seconds;
    }

    public boolean setWhiteBalance(int cMode)
    {
        boolean active = false;


        // Negative values and 0xFF return false without calling the camera. Passing the 0xFF
        // fallback from getTimeLapseInterval, getWhiteBalance or getLightFrequency straight in
        // therefore gives false rather than a query.
        if (cMode >= 0 && cMode != 0xFF)
        {
            try
            {
                // The handle's boolean passes through unchanged, so false can mean either that the
                // camera refused the value or that a caught exception cut the call short.
                active = propertyClient.e(cMode);
            }
            catch (y e)
            {
                e.printStackTrace();
            }
            catch (c e)
            {
                e.printStackTrace();
            }
            catch (g e)
            {
                e.printStackTrace();
            }
            catch (j e)
            {
                e.printStackTrace();
            }
        }
        return active;
    }

    /**
     * Generic int write for any key, with no range guard, so negative values and 0xFF reach the
     * camera unlike in setWhiteBalance; setIntOption is this call with key 55280.
     */
    public boolean setIntProperty(int key, int value)
    {
        boolean sucess = false;

        try
        {
            // An int value selects the int overload of a; setStringProperty reaches the String
            // overload of the same name.
            sucess = propertyClient.a(key, value);
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return sucess;
    }

    /**
     * String counterpart of setIntProperty; setDateTime and setCustomDateTime are this same call
     * with fixed keys 20497 and 55299.
     */
    public boolean setStringProperty(int key, String value)
    {
        boolean sucess = false;

        try
        {
            sucess = propertyClient.a(key, value);
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }
        return sucess;
    }

    /**
     * Membership test against the cached mode list; List.contains compares with equals, so mode
     * must equal an element returned by getSupportedModes.
     */
    public boolean isModeSupported(i mode)
    {
        Boolean isStream = false;
        if (supportedModes == null)
        {
            // The camera is queried only while the cache is null; once a list is stored, later
            // calls answer from it without a camera round trip.
            supportedModes = getSupportedModes();
        }
        // A failed fetch leaves the cache null and makes this return false, so an unreachable
        // camera reads as "mode not supported", and the next call tries the query again.
        if (supportedModes != null && supportedModes.contains(mode))
        {
            isStream = true;
        }

        return isStream;
    }

    /**
     * Same write as setStringProperty(20497, sb); the string goes to the camera unchanged, with no
     * format check here.
     */
    public boolean setDateTime(String sb)
    {
        boolean setResult = false;
        try
        {
            setResult = propertyClient.a(20497, sb);
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return setResult;

    }

    /**
     * Must run before any other camera method. Both handles stay null until then, and the
     * resulting NullPointerException is not among the caught types. Calling it again points the
     * handles at the current camera but leaves supportedModes and supportedProperties untouched.
     * Those cached lists therefore still hold what the first queried camera returned.
     */
    public void loadSdkHandles()
    {
        // Reads the current camera at call time, so after GlobalInfo switches cameras this method
        // must run again for the handles to follow.
        propertyClient = GlobalInfo.getInstance().getCurrentCamera().getPropertyClient();
        // Looks up the current camera a second time, separately from the line above.
        cameraControl = GlobalInfo.getInstance().getCurrentCamera().getCameraControl();
    }

    public boolean setLightFrequency(int cMode)
    {
        boolean active = false;

        // Same guard as setWhiteBalance: a negative value or 0xFF returns false without a camera
        // call.
        if (cMode >= 0 && cMode != 0xFF)
        {

            try
            {
                // Reached only for values that pass the guard; the handle's boolean is returned
                // unchanged.
                active = propertyClient.d(cMode);
            }
            catch (y e)
            {
                e.printStackTrace();
            }
            catch (c e)
            {
                e.printStackTrace();
            }
            catch (g e)
            {
                e.printStackTrace();
            }
            catch (j e)
            {
                e.printStackTrace();
            }
        }
        return active;
    }

    public boolean setCustomDateTime(String name)
    {
        Boolean isSuccess = false;

        try
        {
            // Same write as setStringProperty(55299, name); the boxed Boolean is unboxed on
            // return.
            isSuccess = propertyClient.a(55299, name);
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return isSuccess;
    }

    public List getOptionList()
    {
        List optionList = null;
        try
        {
            // Returned list comes straight from the handle; null on failure.
            optionList = propertyClient.g();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return optionList;
    }

    /**
     * No range guard here, unlike setWhiteBalance, so any int, including negatives, is sent to the
     * camera.
     */
    public boolean setCaptureDelay(int key)
    {
        boolean result = false;

        try
        {
            result = propertyClient.f(key);
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public List getSizeList()
    {
        List sizeList = null;
        try
        {
            // Returned list comes straight from the handle; null on failure.
            sizeList = propertyClient.h();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return sizeList;
    }

    /**
     * No range guard; the value goes to the camera as given, and false covers both refusal and a
     * caught exception.
     */
    public boolean setDateStamp(int cMode)
    {
        Boolean status = false;

        try
        {
            status = propertyClient.h(cMode);
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return status;
    }

    public List getBitrateList()
    {
        List bitrateList = null;
        try
        {
            // Returned list comes straight from the handle; null on failure.
            bitrateList = propertyClient.c();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return bitrateList;
    }

    public boolean setBurstNumber(int cMode)
    {
        boolean allowed = false;

        // Same guard as setWhiteBalance: a negative value or 0xFF returns false without a camera
        // call.
        if (cMode >= 0 && cMode != 0xFF)
        {

            try
            {
                // getBurstNumber falls back to 0xFF, so writing back a failed read returns false
                // here without reaching the camera.
                allowed = propertyClient.g(cMode);
            }
            catch (y e)
            {
                e.printStackTrace();
            }
            catch (c e)
            {
                e.printStackTrace();
            }
            catch (g e)
            {
                e.printStackTrace();
            }
            catch (j e)
            {
                e.printStackTrace();
            }
        }

        return allowed;
    }

    public List getOptions()
    {
        List values = null;
        try
        {
            // Returned list comes straight from the handle; null on failure.
            values = propertyClient.e();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return values;
    }

    /**
     * cMode is boxed to Integer for contains; for example, if the camera reports [55214, 20498],
     * isPropertySupported(55214) is true and isPropertySupported(1) is false.
     */
    public boolean isPropertySupported(int cMode)
    {
        if (supportedProperties == null)
        {
            // Fetched only while the cache is null; a failed fetch keeps it null, so each later
            // call queries the camera again until one succeeds.
            supportedProperties = getSupportedProperties();
        }
        Boolean isSupported = false;
        if (supportedProperties != null && supportedProperties.contains(cMode))
        {
            isSupported = true;
        }

        return isSupported;
    }

    public List getSupportedLightFrequencies()
    {
        List<Integer> modeList = null;
        try
        {
            // The handle's list is filtered below before it is returned.
            modeList = propertyClient.a();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        // mode 2 is not offered
        for (int i = 0; modeList != null && i < modeList.size(); i++)
        {
            if (modeList.get(i)== 2)
            {
                // Because i is an int, this is List.remove(int), which removes by index and edits
                // the fetched list in place; for example, [0, 2, 1] becomes [0, 1].
                modeList.remove(i);
            }
        }
        // Null when the read failed; otherwise the filtered list.
        return modeList;
    }

    public boolean setTimeLapseInterval(int cMode)
    {
        boolean enabled = false;

        try
        {
            // No range guard, so the 0xFF fallback from a failed getTimeLapseInterval is sent to
            // the camera rather than rejected.
            enabled = propertyClient.i(cMode);
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return enabled;
    }

    public int getWhiteBalance()
    {
        // Starts at 0xFF so a failed read, passed back into setWhiteBalance, returns false without
        // a camera call.
        int whiteBalance = 0xFF;
        try
        {
            whiteBalance = propertyClient.d();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return whiteBalance;
    }

    public boolean setUpsideDown(int cMode)
    {
        boolean isSet = false;

        try
        {
            // No range guard; the value goes to the camera as given.
            isSet = propertyClient.j(cMode);
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return isSet;
    }

    public int getLightFrequency()
    {
        // 0xFF fallback, which the guard in setLightFrequency rejects if fed back.
        int frequency = 0xFF;
        try
        {
            frequency = propertyClient.b();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return frequency;

    }

    public boolean setSlowMotion(int cMode)
    {
        boolean active = false;

        try
        {
            // No range guard; the value goes to the camera as given.
            active = propertyClient.k(cMode);
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }
        return active;
    }

    public int getCaptureDelay()
    {
        int delay = 0;
        try
        {
            // Falls back to 0, which setCaptureDelay would send to the camera unguarded if written
            // back.
            delay = propertyClient.f();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return delay;
    }

    public boolean setIntOption(int cMode)
    {
        boolean setResult = false;

        try
        {
            // Same write as setIntProperty(55280, cMode).
            setResult = propertyClient.a(55280, cMode);
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return setResult;

    }

    public int getDateStamp()
    {
        int dateStamp = 0;
        try
        {
            // Falls back to 0; setDateStamp accepts any int, so writing back a failed read sends
            // 0.
            dateStamp = propertyClient.l();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return dateStamp;

    }

    public List getCaptureDelayList()
    {
        // Delegates to getSupportedValues with key 20498; getBurstNumberList and getDateStampList
        // do the same with 20504 and 54791.
        return getSupportedValues(20498);
    }

    public List getBurstNumberList()
    {
        return getSupportedValues(20504);
    }

    public List getLightFrequencyList()
    {
        // Unlike its siblings, this goes through getSupportedLightFrequencies, so the result has
        // entries equal to 2 filtered out.
        return getSupportedLightFrequencies();
    }

    public List getDateStampList()
    {
        return getSupportedValues(54791);
    }

    public List getValueList(int key)
    {
        // Plain alias of getSupportedValues, kept as a second entry point for any key.
        return getSupportedValues(key);
    }

    public List getSupportedValues(int key)
    {
        List elementList = null;
        try
        {
            // The keyed list read that every fixed-key list getter above funnels into; null on
            // failure.
            elementList = propertyClient.b(key);
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return elementList;
    }

    public int getIntProperty(int key)
    {
        int value = 0;
        try
        {
            // Generic int read; getStatusValue and getRecordedSeconds are this call with keys
            // 55291 and 55293.
            value = propertyClient.a(key);
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return value;
    }

    public List getSupportedProperties()
    {
        List rangeList = null;
        try
        {
            // Source of the isPropertySupported cache; a null from here leaves that cache empty.
            rangeList = propertyClient.r();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return rangeList;
    }

    public int getBurstNumber()
    {
        int burstNumber = 0xFF;

        try
        {
            // 0xFF fallback, which setBurstNumber's guard rejects if fed back.
            burstNumber = propertyClient.j();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return burstNumber;
    }

    public String getStringProperty(int key)
    {
        String name = null;
        try
        {
            // Null on failure, so a caller that concatenates or compares the result must check it
            // first.
            name = propertyClient.c(key);
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * Control reads also catch m, in addition to the four exception types of the property calls.
     * Returns 0 on failure.
     */
    public int getRemainingPhotoCount()
    {
        int count = 0;
        try
        {
            // Uses the control handle rather than the property client; 0 on failure.
            count = cameraControl.c();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }
        catch (m e)
        {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Returns 0 on failure, like getRemainingPhotoCount.
     */
    public int getRemainingVideoSeconds()
    {
        int seconds = 0;
        try
        {
            // Control handle read, with m caught as in getRemainingPhotoCount.
            seconds = cameraControl.d();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }
        catch (m e)
        {
            e.printStackTrace();
        }

        return seconds;
    }

    /**
     * Reads only the static GlobalInfo.sdCardPresent flag. It makes no camera call, so it does not
     * depend on loadSdkHandles and cannot hit the catch paths.
     */
    public boolean isSdCardPresent()
    {
        return GlobalInfo.sdCardPresent;
    }

    public boolean isVideoPlaybackSupported()
    {
        Boolean supported = false;

        try
        {
            // Boxed Boolean assigned from the control handle; false on failure.
            supported = cameraControl.e();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }
        catch (m e)
        {
            e.printStackTrace();
        }

        return supported;
    }

    /**
     * Returns null on failure. isModeSupported keeps whatever this returns as its cache.
     */
    public List getSupportedModes()
    {
        List<i> modes = null;
        try
        {
            // Catches only y, c and j; g and m, which the other control methods catch, are not
            // handled here.
            modes = cameraControl.a();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }
        return modes;
    }

    public List getFileList()
    {
        List fileList = null;
        try
        {
            // Returned list comes straight from the handle; null on failure.
            fileList = propertyClient.s();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        return fileList;
    }

    public List getProfileList()
    {
        List profileList = null;
        try
        {
            // Returned list comes straight from the handle; null on failure.
            profileList = propertyClient.k();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }
        return profileList;
    }

    public List getTimeLapseIntervalList()
    {
        List valueList = null;
        try
        {
            // Handlers are listed as y, c, j, g here; the order has no effect, since each only
            // prints.
            valueList = propertyClient.i();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        return valueList;
    }

    public String getStreamUrl()
    {
        l videoInfo = null;
        try
        {
            // One read supplies every field of the query string; if it fails, videoInfo stays null
            // and the method returns null.
            videoInfo = propertyClient.t();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }

        String url = null;
        if (videoInfo != null)
        {
            // Property 55214 decides whether the FPS field and a trailing ampersand are appended,
            // and checking it may trigger the one-time fetch of the supported-property cache.
            if (isPropertySupported(55214))
            {
                // Only b() values 41 and 64 produce a string; any other value leaves url null.
                if (videoInfo.b() == 41)
                {
                    // For example, with b() 41, c() 1280, d() 720, e() 500000 and h() 30, this
                    // gives "H264?W=1280&H=720&BR=500000&FPS=30&".
                    url = "H264?W=" + videoInfo.c() + "&H=" + videoInfo.d() + "&BR=" + videoInfo.e() + "&FPS=" + videoInfo.h() + "&";
                }
                else if (videoInfo.b() == 64)
                {
                    url = "MJPG?W=" + videoInfo.c() + "&H=" + videoInfo.d() + "&BR=" + videoInfo.e() + "&FPS=" + videoInfo.h() + "&";
                }
            }
            else
            {
                if (videoInfo.b() == 41)
                {
                    // Without property 55214 the same values give "H264?W=1280&H=720&BR=500000",
                    // with no FPS field and no trailing ampersand.
                    url = "H264?W=" + videoInfo.c() + "&H=" + videoInfo.d() + "&BR=" + videoInfo.e();
                }
                else if (videoInfo.b() == 64)
                {
                    // MJPG form without property 55214: the same fields as the H264 case, only the
                    // prefix differs.
                    url = "MJPG?W=" + videoInfo.c() + "&H=" + videoInfo.d() + "&BR=" + videoInfo.e();
                }
            }
        }
        return url;
    }

    public int getPreviewCacheTime()
    {
        int cacheTime = 0;

        try
        {
            // Falls back to 0 on failure, the same fallback used by the other int reads that do
            // not use 0xFF.
            cacheTime = propertyClient.u();
        }
        catch (y e)
        {
            e.printStackTrace();
        }
        catch (c e)
        {
            e.printStackTrace();
        }
        catch (g e)
        {
            e.printStackTrace();
        }
        catch (j e)
        {
            e.printStackTrace();
        }
        return cacheTime;
    }

}
