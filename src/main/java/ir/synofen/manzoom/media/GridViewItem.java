/*
 * Makes grid cells square by measuring the height with the width's own constraint.
 */
package ir.synofen.manzoom.media;

import android.content.Context;
import android.widget.ImageView;

/**
 * Square picture cell of the photo grids: its height follows its width.
 */
public class GridViewItem extends ImageView {

    public GridViewItem(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 120 px column width gives a 120 x 120 cell.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
