package app.shopping.ui;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import com.example.shopping02.MainActivity;

/**
 * System Back: returns to the screen before, and on the first screen steps aside so that Back
 * leaves the app. MainActivity.onResume enables it again.
 */
public final class BackPressCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public BackPressCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            setEnabled(false);
            activity.getOnBackPressedDispatcher().onBackPressed();
        }
    }
}
