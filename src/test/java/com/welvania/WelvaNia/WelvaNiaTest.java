package com.welvania.WelvaNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import auth.signin.DispatchTask;

import portal.PortalServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WelvaNiaTest
{
    WelvaNia activity;

    @BeforeClass
    public static void startHost() throws Exception
    {
        AppHost.start();
    }

    @AfterClass
    public static void stopHost()
    {
        AppHost.stop();
    }

    @Before
    public void launch()
    {
        AppHost.exited = false;
        activity = Robolectric.buildActivity(WelvaNia.class).setup().get();
    }

    String[] saveAndAwaitDialog(String email, String password) throws InterruptedException
    {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.emailField.setText(email);
        activity.passwordField.setText(password);
        activity.saveButton.performClick();
        AlertDialog dialog = AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before ? ShadowAlertDialog.getLatestAlertDialog() : null);
        return new String[] {shadowOf(dialog).getTitle().toString(), shadowOf(dialog).getMessage().toString()};
    }

    @Test
    public void firstLaunchShowsTheFormAndTheCredentialsDialog() throws Exception
    {
        assertEquals(View.VISIBLE, activity.formLayout.getVisibility());
        for (int id : new int[] {R.id.email, R.id.password, R.id.savebutton, R.id.account, R.id.closeapp}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        for (int id : new int[] {R.id.progressBar, R.id.login, R.id.extra}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Credentials", shadowOf(dialog).getTitle().toString());
        ActionBar bar = activity.getActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // the bar keeps the colour it was given in its container's mBackground
        View container = activity.getWindow().getDecorView().findViewById(activity.getResources().getIdentifier("action_bar_container", "id", "android"));
        Field background = container.getClass().getDeclaredField("mBackground");
        background.setAccessible(true);
        assertEquals(Color.parseColor("#B367E5"), ((ColorDrawable) background.get(container)).getColor());
    }

    @Test
    public void saveSignsInAndALaterLaunchSignsInByItself() throws Exception
    {
        activity.emailField.setText("reader@portal.example");
        activity.passwordField.setText("open#sesame?");
        activity.saveButton.performClick();
        Intent browser = AppHost.await(() -> shadowOf(activity).getNextStartedActivity());
        String url = browser.getDataString();
        assertTrue(url, url.startsWith("https://portal.example/html/signin_auto.html?sid="));
        assertTrue(url, url.endsWith("&e=reader@portal.example&ln=1&ms=42&rs=7"));
        assertTrue(activity.isFinishing());
        assertTrue(AppHost.exited);

        String saved;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(activity.openFileInput("CredentialsDB")))) {
            saved = in.lines().collect(Collectors.joining());
        }
        String[] fields = saved.split("\\|");
        assertEquals("reader@portal.example", fields[0]);
        assertNotEquals("open#sesame?", fields[1]);
        assertEquals("open#sesame?", WelvaNia.decrypt(fields[1]));
        assertEquals("1", fields[2]);

        WelvaNia later = Robolectric.buildActivity(WelvaNia.class).setup().get();
        assertTrue(later.credentialsLoaded);
        assertEquals(View.GONE, later.formLayout.getVisibility());
        Intent again = AppHost.await(() -> shadowOf(later).getNextStartedActivity());
        assertNotEquals(url, again.getDataString());
        assertTrue(again.getDataString().endsWith("&e=reader@portal.example&ln=1&ms=42&rs=7"));
    }

    @Test
    public void emptyFieldsAndFailedRepliesAreShown() throws Exception
    {
        activity.passwordField.requestFocus();
        assertEquals("Edress", saveAndAwaitDialog("", "x")[0]);
        assertTrue(activity.emailField.hasFocus());
        assertEquals("Password", saveAndAwaitDialog("reader@portal.example", "")[0]);
        assertTrue(activity.passwordField.hasFocus());

        String[] wrong = saveAndAwaitDialog("reader@portal.example", "open");
        assertEquals("Credentials", wrong[0]);
        assertTrue(wrong[1].startsWith("We could not verify your credentials"));
        assertTrue(activity.emailField.hasFocus());

        assertEquals("Credentials Not Found", saveAndAwaitDialog("nobody@portal.example", "open")[0]);

        AppHost.portal.stop();
        try {
            String[] unreachable = saveAndAwaitDialog("reader@portal.example", "open#sesame?");
            assertEquals("Credentials Not Found", unreachable[0]);
            assertTrue(unreachable[1], unreachable[1].contains("Exception"));
        } finally {
            AppHost.portal = new PortalServer(Path.of("stubs/portal/accounts.txt"));
            System.setProperty("welvania.portal", AppHost.portal.address());
        }
        assertFalse(AppHost.exited);
    }

    @Test
    public void kind4ToastsThePartThatAccountTypePicks()
    {
        new DispatchTask(activity, "A|B", 4).run();
        assertEquals("B", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountMenuPicksTheAccountTypeAndGivesFocusBack()
    {
        activity.passwordField.requestFocus();
        activity.findViewById(R.id.account).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        assertTrue(menu.findItem(R.id.menu_item_1).isVisible() && menu.findItem(R.id.menu_item_2).isVisible());
        assertFalse(activity.passwordField.hasFocus());

        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(R.id.menu_item_2));
        assertEquals("2", activity.accountType);
        assertTrue(activity.passwordField.hasFocus());
        activity.showDialog("T", "A|B");
        assertEquals("B", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity.findViewById(R.id.account).performClick();
        Menu next = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertTrue(next.findItem(R.id.menu_item_1).isVisible());
        assertFalse(next.findItem(R.id.menu_item_2).isVisible());
    }

    @Test
    public void rotationRecreatesTheScreenAndCloseExits()
    {
        ActivityController<WelvaNia> rotated = Robolectric.buildActivity(WelvaNia.class).setup();
        Configuration landscape = new Configuration(rotated.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        rotated.configurationChange(landscape);
        assertFalse(AppHost.exited);
        assertEquals(View.VISIBLE, rotated.get().formLayout.getVisibility());

        assertThrows(SecurityException.class, () -> activity.findViewById(R.id.closeapp).performClick());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
        assertTrue(AppHost.exited);
    }

    @Test
    public void aSavedPasswordThatCannotBeDecryptedShowsTheForm() throws Exception
    {
        // as after a restore of the app's data, the file is there and the key is not
        KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
        keys.load(null);
        keys.deleteEntry("WelvaNia_key");
        WelvaNia.saveCredentials(activity, "reader@portal.example", Base64.encodeToString(new byte[32], Base64.DEFAULT).trim(), "1");
        WelvaNia later = Robolectric.buildActivity(WelvaNia.class).setup().get();
        assertFalse(later.credentialsLoaded);
        assertEquals(View.VISIBLE, later.formLayout.getVisibility());
    }
}
