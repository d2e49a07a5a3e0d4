/*
 * Shows one onboarding page as a full-size image chosen by page number. newInstance stores the
 * page in the arguments bundle, and once the view is inflated setPageImage reads it back and sets
 * the matching drawable, with pages 1 to 4 each having their own picture.
 */
package id.dorbedor.flo.screen.onboarding

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import id.dorbedor.flo.R

class OnBoardingItemFragment : Fragment() {
    companion object {
        private var pageKey = "onboarding_page"

        fun getPageKey(): String {
            return pageKey
        }

        /**
         * Keeps the page in arguments rather than a field, so the number survives the system
         * recreating the fragment from saved state.
         */
        fun newInstance(page: Int): OnBoardingItemFragment {
            val f = OnBoardingItemFragment()
            val args = Bundle()
            args.putInt(getPageKey(), page)
            f.arguments = args
            return f
        }
    }

    private val tag= OnBoardingItemFragment::class.java.simpleName

    private var cachedViews: HashMap<Int, View>? = null
    private lateinit var viewContainer: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must come before setPageImage, which reads the lateinit viewContainer and would throw if
        // called first.
        viewContainer = inflater.inflate(R.layout.fragment_onboarding, container, false)
        setPageImage()
        return viewContainer
    }

    private fun setPageImage(){
        // Page defaults to 1 when no page argument was passed
        val page = if (arguments!= null && arguments!!.containsKey(pageKey)) arguments?.getInt(pageKey) ?: 1 else 1

        // A number outside 1 to 4, for example 5 or 0, matches no branch, so the image view keeps
        // whatever its layout sets.
        when(page){
            1 -> {
                viewContainer.findViewById<ImageView>(R.id.imgOnBoarding).setImageResource(R.drawable.bg_flo_onboarding_full)
            }

            2 -> {
                viewContainer.findViewById<ImageView>(R.id.imgOnBoarding).setImageResource(R.drawable.img_onboarding_2)
            }

            3 -> {
                viewContainer.findViewById<ImageView>(R.id.imgOnBoarding).setImageResource(R.drawable.img_onboarding_3)
            }

            4 -> {
                viewContainer.findViewById<ImageView>(R.id.imgOnBoarding).setImageResource(R.drawable.img_onboarding_4)
            }

        }
    }

    // Clear cached views
    fun clearCachedViews() {
        cachedViews?.clear()
    }

    // Cleanup cached views when view is destroyed
    override fun onDestroyView() {
        super.onDestroyView()

        clearCachedViews()
    }


}
