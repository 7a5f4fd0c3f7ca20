/*
 * Adds spacing around a RecyclerView's items and draws the theme's list divider in the gap above
 * (or, horizontally, to the left of) chosen items. The constructor reads the divider drawable and
 * padding, and every later call reads them. getItemOffsets reserves the space and onDraw paints
 * into it. shouldDrawDivider links the two. It asks each item's ViewHolder, through Selectable,
 * whether that item gets a divider.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Supports margin for first and last element. Unselectable elements don't have divider above.
 */
public class SelectiveDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Only VERTICAL and HORIZONTAL pass the constructor check; anything other than VERTICAL is
     * drawn and offset as horizontal.
     */
    private int orientation;
    /**
     * Comes from the theme's android.R.attr.listDivider; its intrinsic height or width sets the
     * divider's thickness.
     */
    private Drawable divider;
    /**
     * Set to true in the constructor, so the leading padding goes to position 1 rather than
     * position 0.
     */
    private boolean skipFirstItem;
    /**
     * Added to the gap of every item that gets a divider, whether or not it is first or last.
     */
    private int defaultPadding;
    private int padding;
    /**
     * Used only for holders that do not implement Selectable; a boolean field starts false, so
     * such items get no divider unless this is assigned.
     */
    private boolean showDividerByDefault;

    public SelectiveDividerItemDecoration(Context context, AttributeSet attrs, int orientation) {

        // Resolves the divider from the context's theme; the TypedArray is recycled right after,
        // as the platform requires.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.listDivider });
        divider = attributes.getDrawable(0);
        attributes.recycle();
        // Checked after the drawable is read, so an invalid orientation throws before any other
        // field is set.
        if (orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
        skipFirstItem = true;
        Resources resources = context.getResources();
        defaultPadding = resources.getDimensionPixelOffset(R.dimen.material_padding);
        padding = defaultPadding;
    }

    /**
     * Selectable holders decide for themselves; all others use the default flag.
     */
    private boolean shouldDrawDivider(View view, RecyclerView recyclerView) {
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);

        if (holder instanceof SelectiveDividerItemDecoration.Selectable) {
            return ((SelectiveDividerItemDecoration.Selectable) holder).isSelectable();
        }
        return showDividerByDefault;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adapter position of the child, so first and last refer to the data set, not to what is
        // currently visible.
        int position = parent.getChildLayoutPosition(view);
        int count = parent.getAdapter().getItemCount();

        int padding1 = 0;
        int padding2 = 0;

        // With skipFirstItem true, position 1 gets the leading padding. Because of the else, a
        // position that is both the target and the last one gets only leading padding.
        if (position == (skipFirstItem ? 1 : 0)) {
            padding1 = padding;
        } else if (position == parent.getAdapter().getItemCount() - 1) {
            padding2 = padding;
        }
        // Position 0 never gets a divider gap. Example, vertical, padding 16, divider height 2: a
        // selectable item at position 1 gets top 16+16+2 = 34 and bottom 0, and a selectable last
        // item at position 5 of 6 gets top 0+16+2 = 18 and bottom 16.
        if (position > 0 && shouldDrawDivider(view, parent)) {
            if (orientation == RecyclerView.VERTICAL) {
                outRect.set(0, divider.getIntrinsicHeight(), 0, 0);
            } else {
                outRect.set(divider.getIntrinsicWidth(), 0, 0, 0);
            }
            if (orientation == RecyclerView.VERTICAL) {
                outRect.set(0, padding1 + defaultPadding + divider.getIntrinsicHeight(), 0, padding2);
            } else {
                outRect.set(padding1 + defaultPadding + divider.getIntrinsicWidth(), 0, padding2, 0);
            }
        } else {
            // Items without a divider get only the first or last padding, so a middle item gets no
            // offset at all.
            if (orientation == RecyclerView.VERTICAL) {
                outRect.set(0, padding1, 0, padding2);
            } else {
                outRect.set(padding1, 0, padding2, 0);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (orientation == RecyclerView.VERTICAL) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }

    /**
     * The divider spans the parent's width inside its padding and sits directly above each chosen
     * child.
     */
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        final int height = divider.getIntrinsicHeight();
        // Starts at child index 1, so the first visible child never gets a divider drawn above it.
        for (int i = 1; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (shouldDrawDivider(child, parent)) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Adds the child's translation, rounded to the nearest pixel, so the divider moves
                // with a child that is being animated.
                final int offset = (int) (0.5f + child.getTranslationY());
                // The divider ends where the reserved gap ends, above the child's top margin, so
                // the child does not cover it.
                final int bottom = child.getTop() - params.topMargin + offset;
                final int top = bottom - height;
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }

    /**
     * Mirrors drawVertical: the divider spans the parent's height inside its padding and ends at
     * the chosen child's left edge, less its left margin.
     */
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        final int width = divider.getIntrinsicWidth();
        for (int i = 1; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (shouldDrawDivider(child, parent)) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int offset = (int) (0.5f + child.getTranslationX());
                // Reserved gap ends at the child's left edge minus its margin, shifted by its
                // rounded X translation; the divider fills the width before it.
                final int right = child.getLeft() - params.leftMargin + offset;
                final int left = right - width;
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }

    /**
     * Implemented by ViewHolders to decide per item whether a divider and its gap come before it.
     */
    public interface Selectable {
        boolean isSelectable();
    }
}
