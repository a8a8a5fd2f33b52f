package com.bellelio.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view the house banner and native layouts hold.
 */
public class MaskImageView extends ImageView {

    public MaskImageView(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this constructor, passing the XML attributes.
     */
    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
