/*
 * Stand-in for android.support.v4.view.PagerAdapter (Android Support Library, not served):
 * supplies the pages a ViewPager shows. instantiateItem puts page `position` into the container
 * (now or later) and returns a key object; isViewFromObject tells which child view belongs to a key.
 */
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class PagerAdapter {
    private final List<ViewPager> pagers = new ArrayList<>();

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract boolean isViewFromObject(View view, Object object);

    /** Makes the pagers showing this adapter pick up added pages. */
    public void notifyDataSetChanged() {
        for (ViewPager pager : new ArrayList<>(pagers)) {
            pager.populate();
        }
    }

    void attach(ViewPager pager) {
        pagers.add(pager);
    }

    void detach(ViewPager pager) {
        pagers.remove(pager);
    }
}
