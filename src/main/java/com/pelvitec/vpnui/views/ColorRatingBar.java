/*
 * Draws a row of square cells as a rating bar. Cells wholly below the rating are filled green,
 * cells at or above it light gray, and the one cell the rating falls inside is split between the
 * two colours. The cell size is worked out in dp on the first draw and kept afterwards.
 */
package com.pelvitec.vpnui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ColorRatingBar extends View {

    private int emptyColor = Color.LTGRAY;
    private int filledColor = Color.GREEN;
    private int cellSize = 0;
    private int starCount = 5;
    private float rating = 2.5f;

    public ColorRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int dpToPx(float dp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
        return px;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Leave some space between cells
        super.onDraw(canvas);

        if (cellSize == 0) {
            // Needs (starCount + 1) * 21 dp of width, which is 126 dp for five cells; otherwise 18
            // dp cells are used.
            if (getWidth() < dpToPx((starCount + 1) * 21)) {
                // Shrink the cells to fit the available width
                float scale = getResources().getDisplayMetrics().densityDpi
                        / 160f;
                // Example: 240 px wide at 320 dpi gives scale 2; 240 / 6 = 40, 40 / 2 = 20, minus
                // 3 = 17 dp per cell.
                cellSize = (int) (getWidth() / (starCount + 1) / scale) - 3;
            } else {
                cellSize = 18;
            }
        }

        for (int cell = 0; cell < starCount; cell++) {
            Paint paint = new Paint();

            // Centres the cells vertically; the subtraction and halving are done in integer pixels
            // before the float conversion.
            float borderPixels = ((getHeight() - dpToPx(cellSize)) / 2);
            // Cell n starts at (cellSize + 3) * n dp and is cellSize dp wide, leaving a 3 dp gap
            // before the next cell.
            RectF crect = new RectF(dpToPx((cellSize + 3) * cell),
                    borderPixels + 0,
                    dpToPx((cellSize + 3) * (cell + 1) - 3),
                    dpToPx(cellSize + 0) + borderPixels);

            // Example with rating 2.5: cells 0 and 1 satisfy cell < 1.5 and are filled, cells 3
            // and 4 are empty, and cell 2 takes the split branch.
            if (cell < (rating - 1)) {
                // fill colour
                paint.setColor(filledColor);
                canvas.drawRect(crect, paint);
            } else if (cell >= rating) {
                // background colour
                paint.setColor(emptyColor);
                canvas.drawRect(crect, paint);
            } else {
                paint.setColor(filledColor);

                // fill portion
                RectF frect = new RectF(crect);
                // For cell 2 at rating 2.5 the filled part is cellSize * 0.5 dp wide; the gray
                // part starts at its right edge.
                frect.right = frect.left + dpToPx(cellSize * (rating - cell));
                canvas.drawRect(frect, paint);

                // background portion
                RectF brect = new RectF(crect);
                brect.left = frect.right;
                paint.setColor(emptyColor);
                canvas.drawRect(brect, paint);
            }
        }
    }
}
