package com.dalmeTro.sticker;

/**
 * What the editor hands a new sticker (it passes null: a sticker starts in the middle of the view).
 */
public class StickerConfig {
}
