package apps.pandoutah.radio;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing around the tiles of a grid, the outer edges included.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing, spanCount;

    public GridSpacingItemDecoration(int spacing, int spanCount) {

        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();

        // An ad tile spans several columns, so its right edge is that of its last column.
        int column = params.getSpanIndex();

        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + params.getSpanSize()) * spacing / spanCount;

        // Only the first row gets a gap above it; every row has one below it.
        if (manager.getSpanSizeLookup().getSpanGroupIndex(params.getViewLayoutPosition(), spanCount) == 0)
            outRect.top = spacing;

        outRect.bottom = spacing;
    }
}
