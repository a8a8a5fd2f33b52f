/*
 * Shows up to three icon ads in a group, each opening the market for its own key when tapped.
 * loadAds runs at construction and on every reload. For each slot it resolves a key, loads the
 * texture, swaps in a new Image, and stores an incremented show counter in preferences. It then
 * flushes once, sizes the group to the first icon and lays out the slots. Slot positions are
 * computed from the group's size, so the layout must run after that size is set. The last layout
 * and spacing are kept so that reloads apply them again.
 */
package com.evvebex.ad;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.evvebex.common.AdItem;
import com.evvebex.common.AdManager;
import com.evvebex.oldad.AdConfig;
import com.evvebex.oldad.AdDisplay;
import com.evvebex.oldad.AdImageLoader;
import com.evvebex.oldad.AdType;
import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.input.PressListener;

/**
 * 首页的3个图标图片广告
 */
public final class IconAdBtns extends Group {
    /**
     * Passed as the placement when icon clicks are recorded.
     */
    private String placement = "";
    /**
     * Starts as an empty Image, which stays in the group for any slot whose texture never loads.
     */
    private Image firstAdImage = new Image();
    private Image secondAdImage = new Image();
    private Image thirdAdImage = new Image();
    /**
     * The per-key show counters are written to these preferences.
     */
    private Preferences prefs = AdConfig.getPreferences();
    /**
     * Stored so that loadAds can apply the last chosen layout again after a reload.
     */
    private IconAdLayout layout = IconAdLayout.Horizontal;
    /**
     * 布局间隔距离
     */
    private float spacing = 140;

    public IconAdBtns(String placement) {
        this.placement = placement;
        loadAds();
    }

    /**
     * Positions are relative to the group's current size, with the middle icon centered. For
     * example, a 100x100 group with spacing 140 in Horizontal places the centers at (-90,50),
     * (50,50) and (190,50). Custom stores the layout but leaves the icons where they are.
     */
    public void setLayout(IconAdLayout layout, float spacing) {
        this.layout = layout;
        this.spacing = spacing;
        switch (layout) {
            case Horizontal:
                float centerX = getWidth() / 2f;
                float centerY = getHeight() / 2f;
                secondAdImage.setPosition(centerX, centerY, Align.center);
                firstAdImage.setPosition(centerX - this.spacing, centerY, Align.center);
                thirdAdImage.setPosition(centerX + this.spacing, centerY, Align.center);
                break;
            case Vertical:
                centerX = getWidth() / 2f;
                centerY = getHeight() / 2f;
                secondAdImage.setPosition(centerX, centerY, Align.center);
                firstAdImage.setPosition(centerX, centerY + this.spacing, Align.center);
                thirdAdImage.setPosition(centerX, centerY - this.spacing, Align.center);
                break;
            case Custom:
                break;
            default:
                break;
        }
    }

    /**
     * The index is 1-based. An index of 2 with at least two items reads items.get(1).index, for
     * example 5, and returns AdConfig.adKeys[5]. A null list, a short list or any exception, such
     * as an out-of-range key index, yields an empty string.
     */
    private static String getAdKey(int index, Array<AdItem> items) {
        try {
            if (items != null && items.size >= index) {
                int adIndex = items.get(index - 1).index;
                return AdConfig.adKeys[adIndex];
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds or replaces the three icons. Each slot is replaced only when its texture loads;
     * otherwise the slot keeps its old image, which is empty until an ad has loaded.
     */
    private void loadAds() {

        Array<AdItem> items = AdDisplay.getAdItems();//当前应显示的三个图标广告

        // The three slots follow identical steps, differing only in the item index and the field
        // they replace.
        final String firstKey = getAdKey(1, items);
        TextureRegion firstAdTexture = AdImageLoader.getTexture(firstKey,
                AdType.iconAd);
        if (firstAdTexture != null) {
            Image adImage = new Image(firstAdTexture);
            // Each new Image gets its own listener bound to the key from this load.
            adImage.addListener(new PressListener(new Callback() {
                @Override
                public void onResult(Object item) {
                    onAdClicked(firstKey);
                }
            }));

            // 先把旧的图标广告替换掉
            if (firstAdImage != null && firstAdImage.getParent() != null) {
                // On the first load, from the constructor, the empty images have no parent yet, so
                // this swap is skipped. On a reload, the new icon takes the old icon's place in
                // the same parent.
                firstAdImage.getParent().addActor(adImage);

                // Copying the old position keeps a placement made by the caller, which matters
                // under Custom, where setLayout moves nothing.
                adImage.setPosition(firstAdImage.getX(), firstAdImage.getY());
                firstAdImage.remove();
            }
            firstAdImage = adImage;
            // 保存已显示计数
            int current = items.get(0).showTimes + 1;
            prefs.putInteger(AdConfig.adKeys[items.get(0).index] + "_showTimes_iconad",
                    current);
        }
        final String secondKey = getAdKey(2, items);
        TextureRegion secondAdTexture = AdImageLoader.getTexture(secondKey,
                AdType.iconAd);
        if (secondAdTexture != null) {
            Image adImage = new Image(secondAdTexture);
            adImage.addListener(new PressListener(new Callback() {
                @Override
                public void onResult(Object item) {
                    onAdClicked(secondKey);
                }
            }));

            // 先把旧的图标广告替换掉
            if (secondAdImage != null && secondAdImage.getParent() != null) {
                secondAdImage.getParent().addActor(adImage);

                adImage.setPosition(secondAdImage.getX(), secondAdImage.getY());
                secondAdImage.remove();
            }
            secondAdImage = adImage;
            // 保存已显示计数
            int current = items.get(1).showTimes + 1;
            prefs.putInteger(AdConfig.adKeys[items.get(1).index] + "_showTimes_iconad",
                    current);
        }
        final String thirdKey = getAdKey(3, items);
        TextureRegion thirdAdTexture = AdImageLoader.getTexture(thirdKey,
                AdType.iconAd);
        if (thirdAdTexture != null) {
            Image adImage = new Image(thirdAdTexture);
            adImage.addListener(new PressListener(new Callback() {
                @Override
                public void onResult(Object item) {
                    onAdClicked(thirdKey);
                }
            }));

            // 先把旧的图标广告替换掉
            if (thirdAdImage != null && thirdAdImage.getParent() != null) {
                thirdAdImage.getParent().addActor(adImage);

                adImage.setPosition(thirdAdImage.getX(), thirdAdImage.getY());
                thirdAdImage.remove();
            }
            thirdAdImage = adImage;
            // 保存已显示计数
            int current = items.get(2).showTimes + 1;
            prefs.putInteger(AdConfig.adKeys[items.get(2).index] + "_showTimes_iconad",
                    current);
        }
        // A single flush after all three slots commits every counter written during this load.
        prefs.flush();
        // addActor moves an actor that already has a parent. A slot without an ad adds its empty
        // image.
        addActor(firstAdImage);
        addActor(secondAdImage);
        addActor(thirdAdImage);
        // The group takes the first icon's size. An empty first slot gives an Image with no
        // drawable, which has zero size, so the layout centers on the group's origin.
        setSize(firstAdImage.getWidth(), firstAdImage.getHeight());
        // This applies the stored layout again, so a reload repositions the new icons.
        setLayout(layout, spacing);
    }

    /**
     * A reload picks the items again and increments the show counters again for every slot that
     * loads.
     */
    public void reload() {
        loadAds();
    }

    /**
     * The recorded description is the key plus its suffix, typed as iconAd and tagged with this
     * group's placement, while the market is opened with the bare key.
     */
    public void onAdClicked(String key) {
        AdDisplay.recordClick(key + AdConfig.getAdSuffix(key), AdType.iconAd, placement);
        AdManager.openMarket(key);
    }

    /**
     * 图标广告布局
     */
    public enum IconAdLayout {
        /**
         * Under Custom, setLayout does not position the icons; the caller places them.
         */
        Horizontal, Vertical, Custom;
    }
}
