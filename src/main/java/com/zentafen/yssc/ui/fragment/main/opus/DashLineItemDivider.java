/*
 * Draws a gray dashed horizontal line under each visible child of a RecyclerView, running across
 * the list's width inside its left and right padding. The line sits at the child's bottom edge
 * plus its bottom margin. Because the drawing is done in onDrawOver, the dashes are painted on top
 * of item content. A new Paint, Path and dash effect are built for every child on every draw pass.
 */
package com.zentafen.yssc.ui.fragment.main.opus;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

//创建虚线分割条
public class DashLineItemDivider extends RecyclerView.ItemDecoration {
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Adding the bottom margin puts the line below any space the item reserves under
            // itself, not on the item's own edge.
            int bottom = child.getBottom() + params.bottomMargin;

            Paint pt = new Paint();
            pt.setStyle(Paint.Style.STROKE);
            pt.setColor(Color.GRAY);

            Path path = new Path();

            path.moveTo(left,bottom);
            path.lineTo(right,bottom);
            // Intervals alternate on and off, so this gives 15 px dashes with 15 px gaps, and the
            // phase of 5 starts the pattern 5 px into the first dash.
            PathEffect effect = new DashPathEffect(new float[]{15, 15, 15,15},5);
            pt.setPathEffect(effect);
            c.drawPath(path,pt);
        }
    }

}
