/*
 * Stand-in for android.support.v4.app.FragmentManager (Android Support Library, not served):
 * hands on to the activity's framework FragmentManager and gives back support fragments.
 */
package android.support.v4.app;

public class FragmentManager {
    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public Fragment findFragmentById(int id) {
        return support(manager.findFragmentById(id));
    }

    public Fragment findFragmentByTag(String tag) {
        return support(manager.findFragmentByTag(tag));
    }

    private static Fragment support(android.app.Fragment fragment) {
        // A framework-only fragment under that id or tag gives null.
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }
}
