/*
 * Stand-in for android.support.v7.widget.RecyclerView (Android Support Library, not served).
 * Small own logic, not the library's recycling: every adapter item gets its own ViewHolder, made and
 * bound when the adapter is set or reports a change; the item views are the children, laid out as a
 * vertical list, or in rows of spanCount cells for the grid layout managers, each item moved in by
 * the offsets of the ItemDecorations. The list scrolls vertically by dragging or scrollToPosition.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;

    /** Makes and fills the views of the items. */
    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<RecyclerView> views = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(views)) {
                view.dataChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            for (RecyclerView view : new ArrayList<>(views)) {
                view.itemChanged(position);
            }
        }
    }

    /** The view of one item and the position it is bound to. */
    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getItemViewType() {
            return itemViewType;
        }
    }

    /** Chooses the arrangement: one column (LinearLayoutManager) or spanCount columns. */
    public abstract static class LayoutManager {
        int columns() {
            return 1;
        }
    }

    /** Adds space around items; the offsets set in outRect are applied at layout. */
    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /** Passed to item decorations; this list keeps no state beyond the adapter's items. */
    public static class State {
    }

    /** Item view layout params; the place computed at measure time is kept here for onLayout. */
    public static class LayoutParams extends MarginLayoutParams {
        final Rect insets = new Rect();
        int left;
        int top;
        int rowTop;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) source;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
        }
    }

    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final State state = new State();
    private final int touchSlop;
    private List<ViewHolder> holders = new ArrayList<>();
    private Adapter<?> adapter;
    private LayoutManager layoutManager;
    private boolean hasFixedSize;
    private int contentHeight;
    private int pendingScrollPosition = NO_POSITION;
    private float downY;
    private float lastY;
    private boolean dragging;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.views.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.views.add(this);
        }
        holders = new ArrayList<>();
        dataChanged();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        for (ViewHolder holder : holders) {
            holder.itemView.setLayoutParams(itemParams(holder.itemView.getLayoutParams()));
        }
        requestLayout();
    }

    /** Kept only: this list always measures its items. */
    public void setHasFixedSize(boolean hasFixedSize) {
        this.hasFixedSize = hasFixedSize;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    /** Adapter position of an item view of this list, or NO_POSITION. */
    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder.position;
            }
        }
        return NO_POSITION;
    }

    /** Scrolls so the row of that item is at the top (as far as the list can scroll). */
    public void scrollToPosition(int position) {
        // This works here with no layout manager set, while the library logs an error and ignores
        // the call.
        pendingScrollPosition = position;
        if (getHeight() > 0 && !isLayoutRequested()) {
            applyScroll();
        } else {
            requestLayout();
        }
    }

    // Keeps a holder per position when the view type still fits, makes the missing ones, binds all.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void dataChanged() {
        List<ViewHolder> next = new ArrayList<>();
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            ViewHolder holder = i < holders.size() && holders.get(i).itemViewType == type ? holders.get(i) : null;
            if (holder == null) {
                holder = adapter.onCreateViewHolder(this, type);
                holder.itemViewType = type;
            }
            holder.position = i;
            ((Adapter) adapter).onBindViewHolder(holder, i);
            next.add(holder);
        }
        for (ViewHolder old : holders) {
            if (!next.contains(old)) {
                old.position = NO_POSITION;
            }
        }
        holders = next;
        removeAllViews();
        for (ViewHolder holder : holders) {
            if (holder.itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
            }
            addView(holder.itemView, itemParams(holder.itemView.getLayoutParams()));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void itemChanged(int position) {
        if (position < 0 || position >= holders.size() || adapter.getItemCount() != holders.size()
                || adapter.getItemViewType(position) != holders.get(position).itemViewType) {
            dataChanged();
            return;
        }
        ((Adapter) adapter).onBindViewHolder(holders.get(position), position);
        requestLayout();
    }

    private LayoutParams itemParams(ViewGroup.LayoutParams params) {
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return params instanceof StaggeredGridLayoutManager.LayoutParams
                    ? (LayoutParams) params : new StaggeredGridLayoutManager.LayoutParams(params == null ? generateDefaultLayoutParams() : params);
        }
        if (params instanceof LayoutParams) {
            return (LayoutParams) params;
        }
        return params == null ? generateDefaultLayoutParams() : new LayoutParams(params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return itemParams(p);
    }

    // Measures every item in its cell and records where it goes; rows are as tall as their tallest item.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a layout manager, items are still laid out here in one column, while the library
        // skips layout and logs an error.
        int columns = layoutManager == null ? 1 : Math.max(1, layoutManager.columns());
        boolean freeWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int inner = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
        int cellWidth = inner / columns;
        int cellSpec = MeasureSpec.makeMeasureSpec(freeWidth ? 0 : cellWidth, freeWidth ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
        int freeHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        Rect offsets = new Rect();
        int widest = 0;
        int y = getPaddingTop();
        for (int rowStart = 0; rowStart < holders.size(); rowStart += columns) {
            int rowHeight = 0;
            for (int col = 0; col < columns && rowStart + col < holders.size(); col++) {
                View child = holders.get(rowStart + col).itemView;
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).spanIndex = col;
                }
                lp.insets.setEmpty();
                for (ItemDecoration decoration : decorations) {
                    offsets.setEmpty();
                    decoration.getItemOffsets(offsets, child, this, state);
                    lp.insets.left += offsets.left;
                    lp.insets.top += offsets.top;
                    lp.insets.right += offsets.right;
                    lp.insets.bottom += offsets.bottom;
                }
                if (child.getVisibility() == GONE) {
                    continue;
                }
                int horizontal = lp.insets.left + lp.insets.right + lp.leftMargin + lp.rightMargin;
                int vertical = lp.insets.top + lp.insets.bottom + lp.topMargin + lp.bottomMargin;
                child.measure(getChildMeasureSpec(cellSpec, horizontal, lp.width),
                        getChildMeasureSpec(freeHeight, vertical, lp.height));
                lp.rowTop = y;
                lp.left = getPaddingLeft() + col * cellWidth + lp.insets.left + lp.leftMargin;
                lp.top = y + lp.insets.top + lp.topMargin;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + vertical);
                widest = Math.max(widest, child.getMeasuredWidth() + horizontal);
            }
            y += rowHeight;
        }
        contentHeight = y + getPaddingBottom();
        if (freeWidth) {
            for (ViewHolder holder : holders) {
                LayoutParams lp = (LayoutParams) holder.itemView.getLayoutParams();
                int col = holder.position % columns;
                lp.left = getPaddingLeft() + col * widest + lp.insets.left + lp.leftMargin;
            }
        }
        int width = freeWidth ? widest * columns + getPaddingLeft() + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(contentHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (ViewHolder holder : holders) {
            View child = holder.itemView;
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.layout(lp.left, lp.top, lp.left + child.getMeasuredWidth(), lp.top + child.getMeasuredHeight());
        }
        applyScroll();
    }

    // Goes to the pending position's row, or keeps the scroll inside the content after a change.
    private void applyScroll() {
        int target = getScrollY();
        if (pendingScrollPosition >= 0 && pendingScrollPosition < holders.size()) {
            target = ((LayoutParams) holders.get(pendingScrollPosition).itemView.getLayoutParams()).rowTop - getPaddingTop();
        }
        pendingScrollPosition = NO_POSITION;
        scrollTo(0, clampScroll(target));
    }

    private int clampScroll(int y) {
        return Math.max(0, Math.min(y, contentHeight - getHeight()));
    }

    @Override
    protected int computeVerticalScrollRange() {
        return contentHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && contentHeight > getHeight() && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    lastY = ev.getY();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                return true;
            case MotionEvent.ACTION_MOVE:
                // The list follows the finger only while it moves and stops on release, while the
                // library keeps scrolling with the release velocity.
                scrollTo(0, clampScroll(getScrollY() + (int) (lastY - ev.getY())));
                lastY = ev.getY();
                return true;
            default:
                dragging = false;
                return true;
        }
    }
}
