/*
 * Draws separator lines over a GridView after its children are drawn, using the columns derived
 * from the first child's width. Each cell gets a bottom line, and cells not in the last column
 * also get a right line. When the last row is short, extra vertical lines are drawn at the right
 * edge of each empty slot, spaced one cell width apart. Only the children currently attached are
 * drawn, so the lines follow what is on screen.
 */
package com.garralia.nathan.android_browser.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * gridview 的边框，设置好上下左右间距即可
 */
public class LineGridView extends GridView {

    public LineGridView(Context context) {
        super(context);
    }

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super puts the lines on top of the cells.
        super.dispatchDraw(canvas);
        View firstChild = getChildAt(0);
        if (firstChild == null) {
            // With no children there is no cell width to divide by, so nothing is drawn.
            return;
        }
        //一行放置N列 (GridView的宽度 除以 单元格的宽度 得出列数)
        int columnNum = getWidth() / firstChild.getWidth();
        //所有子view的个数
        int childCount = getChildCount();
        //画笔
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#d9d8d8"));
        for (int  i = 0; i < childCount; i++) {
            //当前索引的view
            View cellView = getChildAt(i);
            int position = i + 1;
            //每行最后一列只画下边框，其余的画右边框和下边框
            if (position % columnNum == 0) {
                //此处计算的是边框而不是线的坐标
                canvas.drawLine(cellView.getLeft(), cellView.getBottom(), cellView.getRight(), cellView.getBottom(), paint);
            } else {
                // Marks cells in a short last row. With 7 children and 3 columns, 7 - 7 % 3 = 6,
                // so only position 7 matches.
                if (position > childCount - childCount % columnNum) {
                    canvas.drawLine(cellView.getRight(), cellView.getTop(), cellView.getRight(),
                            cellView.getBottom(), paint);
                    canvas.drawLine(cellView.getLeft(), cellView.getBottom(), cellView.getRight(), cellView.getBottom(), paint);
                } else {
                    canvas.drawLine(cellView.getRight(), cellView.getTop(), cellView.getRight(),
                            cellView.getBottom(), paint);
                    canvas.drawLine(cellView.getLeft(), cellView.getBottom(), cellView.getRight(), cellView.getBottom(), paint);
                    canvas.drawLine(cellView.getLeft(), cellView.getBottom(), cellView.getRight(), cellView.getBottom(), paint);
                }
            }
        }
        //最后一行没有排满时补画空位的竖线
        int lastRowCount = childCount % columnNum;
        if (lastRowCount != 0) {
            for (int m = 0; m < columnNum - lastRowCount; m++) {
                //最后一行的最后一个元素：获取被绘制线的左右位置
                View cellView = getChildAt(
                        childCount - 1);
                //绘制各个竖向：以item的右侧为起始，加上宽度的整数倍
                int lineX = cellView.getRight() + cellView.getWidth() * m;
                // getRight() cellView.getRight() + cellView.getWidth() * m 即cellView边框的右边 + 宽度，即增量画同样的线
                canvas.drawLine(lineX, cellView.getTop(),
                        lineX, cellView.getBottom(), paint);
            }
        }
    }
}
