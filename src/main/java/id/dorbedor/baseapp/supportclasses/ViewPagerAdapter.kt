/*
 * Pages come from a plain list that grows only through addFragment and is never reordered or
 * trimmed.
 */
package id.dorbedor.baseapp.supportclasses

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/** Pages are the fragments added, in order of addFragment. */
class ViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val fragments = ArrayList<Fragment>()

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
    }

    /**
     * The list is indexed directly, so any position outside 0 until getCount() throws.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
