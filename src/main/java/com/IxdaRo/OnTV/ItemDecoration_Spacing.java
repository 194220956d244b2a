/*
 * Adds even spacing around every item of a RecyclerView, with edge gaps equal to inner gaps.
 */
package com.IxdaRo.OnTV;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemDecoration_Spacing extends RecyclerView.ItemDecoration
{
    private int halfSpace;

    ItemDecoration_Spacing(int space)
    {
        // Integer division, so an odd space loses one pixel: 15 gives 7.
        this.halfSpace =space /2;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
    {
        // Padding is set once, checked by left padding alone; half from the parent plus half from
        // the item makes each edge match the doubled inner gap.
        if (parent.getPaddingLeft() != halfSpace)
        {
            parent.setPadding(halfSpace, halfSpace, halfSpace, halfSpace);
            parent.setClipToPadding(false);
        }
        outRect.top = halfSpace;
        outRect.bottom = halfSpace;
        outRect.left = halfSpace;
        outRect.right = halfSpace;
    }

}
