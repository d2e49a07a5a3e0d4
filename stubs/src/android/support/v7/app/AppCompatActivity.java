/*
 * Stand-in for android.support.v7.app.AppCompatActivity (Android Support Library, not served).
 * The app runs on the framework Material theme, whose window action bar holds the options menu,
 * so nothing more than FragmentActivity is needed.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
