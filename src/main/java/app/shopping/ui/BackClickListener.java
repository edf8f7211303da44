/*
 * Click listener that turns a tap into the activity's Back action by forwarding it to the
 * OnBackPressedDispatcher. It keeps the activity and an action type given at construction.
 */
package app.shopping.ui;

import android.view.View;

import com.example.shopping02.MainActivity;

public final class BackClickListener implements View.OnClickListener {
    public final int actionType;
    public final MainActivity activity;

    public BackClickListener(MainActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Type 0 and every other type take the same step. The dispatcher runs any enabled back
        // callbacks before the default back behaviour.
        switch (actionType) {
            case 0: {
                int currentUserId = MainActivity.userId;
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            default: {
                int currentUserId = MainActivity.userId;
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
        }
    }
}
