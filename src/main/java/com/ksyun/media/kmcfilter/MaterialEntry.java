/*
 * Pairs a material with its download state and local file.
 */
package com.ksyun.media.kmcfilter;

/**
 * 素材列表中的一项及其下载状态
 */
public class MaterialEntry {
    public KMCArMaterial material;
    public boolean downloaded;
    public String localPath;
}
