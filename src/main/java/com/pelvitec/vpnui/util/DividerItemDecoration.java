/*
 * Draws a horizontal divider under each visible RecyclerView child. The divider is inset 40 pixels
 * from both edges and uses the drawable's own height. Example: a child with bottom 200 and
 * bottomMargin 8, and a 2-pixel drawable, gets bounds (40, 208, width−40, 210).
 */
package com.pelvitec.vpnui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvitec.adclear.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public DividerItemDecoration(Context ctx) {
        divider = ctx.getResources().getDrawable(R.drawable.list_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = 40;
        int right = parent.getWidth() - 40;

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
