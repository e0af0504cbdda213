package com.welvania.WelvaNia;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Starts WelvaNia under Robolectric as Android would, with the stand-ins of stubs/, and prints
 * what the screen shows. Given -Demail=... -Dpassword=..., it types them, presses Save and prints
 * what follows. Not a test: run it with mvn -q test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() throws Exception
    {
        AppHost.start();
        try {
            WelvaNia activity = Robolectric.buildActivity(WelvaNia.class).setup().get();
            boolean up = (activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
            System.out.println("WelvaNia, action bar " + (up ? "with" : "without") + " the up arrow, showing:");
            print(activity.getWindow().getDecorView());
            AlertDialog first = printDialog();
            String email = System.getProperty("email");
            if (email == null) {
                return;
            }
            first.dismiss();
            activity.emailField.setText(email);
            activity.passwordField.setText(System.getProperty("password", ""));
            activity.saveButton.performClick();
            System.out.println("\nSave pressed with " + email);
            Object next = AppHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null ? shadowOf(activity).peekNextStartedActivity()
                    : ShadowAlertDialog.getLatestAlertDialog() != first ? ShadowAlertDialog.getLatestAlertDialog() : null);
            if (next instanceof Intent) {
                System.out.println("Browser opens: " + ((Intent) next).getDataString());
                try (InputStream in = activity.openFileInput("CredentialsDB")) {
                    ByteArrayOutputStream saved = new ByteArrayOutputStream();
                    in.transferTo(saved);
                    System.out.println("CredentialsDB: " + saved.toString(StandardCharsets.UTF_8).replace("\n", ""));
                }
            } else {
                printDialog();
            }
        } finally {
            AppHost.stop();
        }
    }

    static void print(View view)
    {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static AlertDialog printDialog()
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog \"" + shadowOf(dialog).getTitle() + "\": " + shadowOf(dialog).getMessage());
        }
        return dialog;
    }
}
