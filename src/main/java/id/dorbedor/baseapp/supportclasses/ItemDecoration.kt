/*
 * Sets RecyclerView item spacing by layout manager. Grid and staggered grid layouts pass column
 * and span count to a shared lambda that splits horizontal spacing by column, while linear layouts
 * give each item full horizontal spacing on both sides. includeEdge decides whether outer edges
 * get spacing too or only the gaps between items.
 */
package id.dorbedor.baseapp.supportclasses

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View

class ItemDecoration(private val horizontalSpacing: Int, private val verticalSpacing: Int,
                     private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        var column: Int?
        val spanCount: Int
        var position: Int

        /***GridLayoutManager formula
         * column = position % spanCount
         */
        val getGridItemOffsets = { rect: Rect?, position: Int?, column: Int?, spanCount: Int? ->
            val count = spanCount ?: 0
            val col = column ?: 0
            if (includeEdge) {
                // Splits the spacing by column, with full spacing at both outer edges, so every
                // column ends up the same width; with spanCount 3, spacing 12 and column 2 this
                // gives left 4 and right 12.
                rect?.left = horizontalSpacing - col * horizontalSpacing / count
                rect?.right = (col + 1) * horizontalSpacing / count

                if ((position ?: 0) < count) {
                    rect?.top = verticalSpacing
                }

                rect?.bottom = verticalSpacing
            } else {
                rect?.left = col * horizontalSpacing / count
                // Without edges each column gives up the same total; with spanCount 3 and spacing
                // 12, columns 0, 1 and 2 get left/right of 0/8, 4/4 and 8/0, so only inner gaps
                // are filled.
                rect?.right = horizontalSpacing * (count - 1 - col) / count

                // Top spacing starts from the second row, so vertical space falls only between
                // rows.
                if ((position ?: 0) >= count) {
                    rect?.top = verticalSpacing
                }
            }
        }

        position = parent.getChildAdapterPosition(view)

        val layoutManager = parent.layoutManager
        // GridLayoutManager extends LinearLayoutManager, so it must be tested first; other layout
        // managers keep the offsets the superclass set.
        if (layoutManager is GridLayoutManager) {
            spanCount = layoutManager.getSpanCount()
            // This assumes each item spans one column: position 7 with 3 spans lands in column 1.
            column = position % spanCount

            getGridItemOffsets(outRect, position, column, spanCount)
        } else if (layoutManager is StaggeredGridLayoutManager) {
            spanCount = layoutManager.getSpanCount()

            val p = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams
            // Params of another type leave the column null, which the lambda treats as column 0.
            column = p?.getSpanIndex()
            getGridItemOffsets(outRect, position, column, spanCount)
        } else if (layoutManager is LinearLayoutManager) {
            outRect.left = horizontalSpacing
            outRect.right = horizontalSpacing
            if (includeEdge) {
                if (position == 0) {
                    outRect.top = verticalSpacing
                }
                outRect.bottom = verticalSpacing
            } else {
                if (position > 0) {
                    outRect.top = verticalSpacing
                }
            }
        }
    }

}
