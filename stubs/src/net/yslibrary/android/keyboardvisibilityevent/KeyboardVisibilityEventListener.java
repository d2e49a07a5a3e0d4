/*
 * Stand-in for net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
 * (KeyboardVisibilityEvent; the served AAR needs AndroidX): told when the soft keyboard opens or closes.
 */
package net.yslibrary.android.keyboardvisibilityevent;

public interface KeyboardVisibilityEventListener {
    void onVisibilityChanged(boolean isOpen);
}
