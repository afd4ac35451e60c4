/*
 * Holds one AR sticker's id, name, URLs and instructions; the constructor taking a SenseAR
 * material copies only its id.
 */
package com.ksyun.media.kmcfilter;

import com.sensetime.sensear.SenseArMaterial;

/**
 * AR素材（贴纸）
 */
public class KMCArMaterial {
    public String id;
    public String name;
    public String materialURL;
    public String thumbnailURL;
    public String instructions;

    public KMCArMaterial() {
    }

    public KMCArMaterial(SenseArMaterial material) {
        this.id = material.id;
    }
}
