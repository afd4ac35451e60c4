/*
 * Lazily creates one shared holder whose integer status starts at -1 and can only be read.
 */
package com.pelmebex.moment.camera.global.App;

public class AppStateHolder {

    private int status = -1;
    public static AppStateHolder instance;

    public static AppStateHolder getInstance() {
        if (instance == null) {
            instance = new AppStateHolder();
        }
        return instance;
    }


    public int getStatus(){
        return status;
    }
}
