/*
 * Image and sound paths grouped by purpose, each array read by index. Lengths differ: six for the
 * skill effect, block and sugar sets, five for iceCakeImages and comboSounds, and two for
 * creamImages, floorImages and iceBlockImages, so an index valid for one array can be out of range
 * for another.
 */
package com.evvebex.game.res;

public final class AssetPaths {

    /**
     * Level select's icons: a locked level first, then an open level with 0 to 3 stars.
     */
    public static final String[] levelIcons = {
            "dialog/lockbg.png", "dialog/unlock-0.png",
            "dialog/unlock-1.png", "dialog/unlock-2.png",
            "dialog/unlock-3.png",
    };

    /**
     * Valid indices are 0 to 5; index i names the file numbered i + 1.
     */
    public static final String[] skillEffectImages = {
            "element/jinengtexiao1.png", "element/jinengtexiao2.png",
            "element/jinengtexiao3.png", "element/jinengtexiao4.png",
            "element/jinengtexiao5.png", "element/jinengtexiao6.png",
    };

    public static final String[] candyBlockImages = {
            "element/suikuai1.png", "element/suikuai2.png",
            "element/suikuai3.png", "element/suikuai4.png",
            "element/suikuai5.png", "element/suikuai6.png",
    };

    public static final String[] sugarImages = {
            "element/sugar1.png", "element/sugar2.png",
            "element/sugar3.png", "element/sugar4.png",
            "element/sugar5.png", "element/sugar6.png",
    };

    /**
     * The three sugar skill sets share sugarImages' order, so one index picks the same numbered
     * sugar in every set, for example 2 gives sugar3.
     */
    public static final String[] sugarSkill1Images = {
            "element/sugar1-jn1.png", "element/sugar2-jn1.png",
            "element/sugar3-jn1.png", "element/sugar4-jn1.png",
            "element/sugar5-jn1.png", "element/sugar6-jn1.png",
    };

    public static final String[] sugarSkill2Images = {
            "element/sugar1-jn2.png", "element/sugar2-jn2.png",
            "element/sugar3-jn2.png", "element/sugar4-jn2.png",
            "element/sugar5-jn2.png", "element/sugar6-jn2.png",
    };

    public static final String[] sugarSkill3Images = {
            "element/sugar1-jn3.png", "element/sugar2-jn3.png",
            "element/sugar3-jn3.png", "element/sugar4-jn3.png",
            "element/sugar5-jn3.png", "element/sugar6-jn3.png",
    };

    /**
     * Only five entries, so index 5, valid in the six-entry sets, is out of range here.
     */
    public static final String[] iceCakeImages = {
            "element/binggan1.png", "element/binggan2.png",
            "element/binggan3.png", "element/binggan4.png",
            "element/binggan5.png",
    };

    public static final String[] creamImages = {
            "element/xuegao1.png", "element/xuegao2.png"
    };

    public static final String[] floorImages = {
            "element/diban3.png", "element/diban4.png"
    };

    public static final String[] iceBlockImages = {
            "element/bingkuai1.png", "element/bingkuai2.png"
    };

    /**
     * Valid indices are 0 to 4; index i gives the sound numbered i + 1.
     */
    public static final String[] comboSounds = {
            "mfx/sound_combo1.mp3", "mfx/sound_combo2.mp3",
            "mfx/sound_combo3.mp3", "mfx/sound_combo4.mp3",
            "mfx/sound_combo5.mp3",
    };
}
