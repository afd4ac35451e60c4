/*
 * An immutable record, fixed at construction, naming a sticker item, its index and its show flag.
 */
package com.ksyun.media.shortvideo.sticker;

/**
 * 某一时间点上要显示（show）或隐藏的贴纸
 */
public class StickerEvent {
    public final StickerItem item;
    public final int index;
    public final boolean show;

    public StickerEvent(StickerItem item, int index, boolean show) {
        this.item = item;
        this.index = index;
        this.show = show;
    }
}
