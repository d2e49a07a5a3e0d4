/*
 * Stand-in for net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
 * (KeyboardVisibilityEvent; the served AAR needs AndroidX). After each layout of the activity's
 * window it compares the window's visible frame with the root view: when more than a fifth of the
 * root is covered at the bottom, the keyboard counts as open. The listener hears every change; it is
 * dropped when the activity is destroyed.
 */
package net.yslibrary.android.keyboardvisibilityevent;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityEvent {
    private KeyboardVisibilityEvent() {
    }

    /**
     * This stub does not check the window's soft input mode, while the library throws for
     * SOFT_INPUT_ADJUST_NOTHING.
     */
    public static void setEventListener(final Activity activity, final KeyboardVisibilityEventListener listener) {
        final View root = activity.getWindow().getDecorView().getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean open;

            @Override
            public void onGlobalLayout() {
                if (activity.isDestroyed()) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                boolean nowOpen = isKeyboardVisible(root);
                if (nowOpen != open) {
                    open = nowOpen;
                    listener.onVisibilityChanged(nowOpen);
                }
            }
        });
    }

    private static boolean isKeyboardVisible(View root) {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        return height > 0 && height - visible.bottom > height / 5;
    }
}
