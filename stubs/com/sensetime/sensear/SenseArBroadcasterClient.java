// Plain stand-in for the SenseTime SenseAR SDK's broadcaster profile (vendor SDK under licence).
package com.sensetime.sensear;

public class SenseArBroadcasterClient extends SenseArClient {
    public String id;
    public String birthday;
    public String name;
    public String gender;
    public String area;
    public String type;
    public String telephone;
    public String email;
    public String postcode;
    public int followCount;
    public int fansCount;
    public int audienceCount;
    public int currentFansCount;
    public float latitude;
    public float longitude;

    public void broadcastStart() {
    }
}
