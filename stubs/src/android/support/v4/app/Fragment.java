/*
 * Stand-in for android.support.v4.app.Fragment (Android Support Library, not served).
 * The framework fragment does the work: lifecycle, arguments, getView()/onDestroyView() (used by the
 * Kotlin synthetics), <fragment> tags in layouts and the activity's back stack.
 * getActivity() is final in the framework and returns the host Activity, which in this app is a
 * FragmentActivity; callers cast it (activity as HomeView).
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
