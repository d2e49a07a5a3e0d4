/*
 * Stand-in for android.support.v7.widget.StaggeredGridLayoutManager (Android Support Library, not
 * served): here it fills rows of spanCount cells in order, like the grid; each item's LayoutParams
 * tells its column (span index).
 */
package android.support.v7.widget;

import android.view.ViewGroup;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    private final int spanCount;

    /**
     * Takes no orientation, unlike the library's constructor, which needs one.
     */
    public StaggeredGridLayoutManager(int spanCount) {
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        this.spanCount = spanCount;
    }

    public int getSpanCount() {
        return spanCount;
    }

    @Override
    int columns() {
        return spanCount;
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        int spanIndex;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public final int getSpanIndex() {
            return spanIndex;
        }
    }
}
