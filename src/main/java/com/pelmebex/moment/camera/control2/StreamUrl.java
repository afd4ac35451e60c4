/*
 * Rewrites a stream URL of the form base?W=..&H=..&BR=.. to set a frame rate when it carries an
 * FPS part.
 */
package com.pelmebex.moment.camera.control2;

public class StreamUrl {

    public static String adjustStreamUrl(String url) {
        String Url;
        // Splitting on ? or & must give at least four parts, in the order base, W, H, BR, or the
        // indexing below throws. For base?W=1280&H=720&BR=4000000&FPS=30 the result is
        // base?W=1280&H=720&BR=4000000&FPS=15&; a URL without FPS, or with a height other than 720
        // or 1080, is returned as given.
        String str[] = url.split("\\?|&");
        str[1] = str[1].replace("W=", "");
        str[2] = str[2].replace("H=", "");
        str[3] = str[3].replace("BR=", "");
        Url = str[0] + "?W=" + str[1] + "&H=" + str[2] + "&BR=" + str[3];
        if (url.contains("FPS")) {
            // append frame rate to the url
            if (str[2].equals("720")) {
                url = Url + "&FPS=15&";
            } else if (str[2].equals("1080")) {
                url = Url + "&FPS=10&";
            }
        }
        return url;
    }
}
