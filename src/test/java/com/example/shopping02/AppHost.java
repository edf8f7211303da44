package com.example.shopping02;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fahd.loulou.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Starts the app on this machine under Robolectric against the server at base_url (the stand-in in
 * stubs/), performs the given actions and prints the screen as a view tree. Not a test: its name
 * keeps it out of `mvn test`.
 *   mvn -q test -Dtest=AppHost -Dapp.actions=nav:menu_profile,click:loginButton,type:LoginUserEditText=amina
 * Actions: nav:ITEM (bottom navigation), click:ID, type:ID=TEXT, search:QUERY, back,
 * choose:N (item N of the dialog shown), ok (its positive button), pick:FILE (the gallery or camera
 * the app opened answers with that picture file).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        System.setProperty("http.keepAlive", "false");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        settle();
        for (String action : System.getProperty("app.actions", "").split(",")) {
            if (action.isEmpty()) continue;
            String[] kv = action.split(":", 2);
            System.out.println("> " + action);
            if (kv[0].equals("back")) {
                a.getOnBackPressedDispatcher().onBackPressed();
            } else if (kv[0].equals("choose")) {
                ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, Integer.parseInt(kv[1]), 0);
            } else if (kv[0].equals("ok")) {
                ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else if (kv[0].equals("pick")) {
                Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
                shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(kv[1]))));
            } else if (kv[0].equals("search")) {
                a.searchMenuItem.expandActionView();
                a.searchView.setQuery(kv[1], true);
            } else {
                String[] idText = kv[1].split("=", 2);
                int id = a.getResources().getIdentifier(idText[0], "id", a.getPackageName());
                if (kv[0].equals("nav")) ((BottomNavigationView) a.findViewById(R.id.bottomNavigationView)).setSelectedItemId(id);
                else if (kv[0].equals("click")) a.findViewById(id).performClick();
                else if (kv[0].equals("type")) ((TextView) a.findViewById(id)).setText(idText[1]);
            }
            settle();
        }
        dump(a.getWindow().getDecorView(), "");
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();
    }

    /** Lets network answers arrive: runs the main looper for a bounded while. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 ? "#" + safeName(v) : "";
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return Integer.toHexString(v.getId()); }
    }
}
