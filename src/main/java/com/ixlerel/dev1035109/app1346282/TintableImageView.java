/*
 * Extends ImageView with a tint that comes from the custom tint attribute or is set in code, and
 * applies it as a color filter with SRC_IN as the default mode. The constructors read the
 * attribute once, setTint replaces the list and mode together, and drawableStateChanged reapplies
 * the color for the current state when the list is stateful.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {

    private ColorStateList tintList;
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initTint(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initTint(context, attrs, defStyleAttr);
    }

    private void applyTint() {
        if (tintList != null) {
            // The list's color for the current drawable state is used, falling back to 0 when no
            // state matches.
            setColorFilter(tintList.getColorForState(getDrawableState(), 0), tintMode);
        }
    }

    private void initTint(Context context, AttributeSet attrs, int defStyleAttr) {
        if (context != null) {
            try {
                TintTypedArray attrsArr = TintTypedArray.obtainStyledAttributes(context, attrs,
                        R.styleable.TintableImageView, defStyleAttr, 0);

                final int colorId = attrsArr.getResourceId(R.styleable.TintableImageView_tint, 0);
                // A resource reference is resolved through AppCompatResources so color selector
                // files work; otherwise an inline color value is read.
                tintList = colorId != 0 ? AppCompatResources.getColorStateList(context, colorId)
                        : attrsArr.getColorStateList(R.styleable.TintableImageView_tint);

                attrsArr.recycle();

                applyTint();
            } catch (Resources.NotFoundException ignored) {
            }
        }
    }

    public final void setTint(@Nullable ColorStateList tintList, @Nullable PorterDuff.Mode tintMode) {
        this.tintList = tintList;
        this.tintMode = tintMode;

        // A null list clears any filter; the mode is stored even then.
        if (tintList != null) {
            super.setColorFilter(tintList.getColorForState(getDrawableState(), 0), tintMode);
            invalidate();
        } else {
            super.clearColorFilter();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // A single-color list gives the same color in every state, so only stateful lists need
        // reapplying.
        if (tintList != null && tintList.isStateful()) {
            applyTint();
        }
    }
}
