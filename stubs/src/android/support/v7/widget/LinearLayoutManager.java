/*
 * Stand-in for android.support.v7.widget.LinearLayoutManager (Android Support Library, not served):
 * lays a RecyclerView out as one vertical column.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
