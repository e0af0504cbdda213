package com.welvania.WelvaNia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import keystore.AndroidKeyStoreProvider;
import portal.PortalServer;

import java.io.IOException;
import java.nio.file.Path;
import java.security.Permission;
import java.security.Security;
import java.util.function.Supplier;

/**
 * What a device would give the app, here: the keystore and portal stand-ins from stubs/, a trap
 * for the exit that onDestroy makes, and a main looper run until something shows.
 */
final class AppHost
{
    static PortalServer portal;
    static boolean exited;

    static void start() throws IOException
    {
        Security.addProvider(new AndroidKeyStoreProvider());
        portal = new PortalServer(Path.of("stubs/portal/accounts.txt"));
        System.setProperty("welvania.portal", portal.address());
        System.setSecurityManager(new SecurityManager()
        {
            @Override
            public void checkPermission(Permission permission)
            {
            }

            @Override
            public void checkExit(int status)
            {
                exited = true;
                throw new SecurityException("exit " + status + " trapped");
            }
        });
    }

    static void stop()
    {
        System.setSecurityManager(null);
        portal.stop();
        System.clearProperty("welvania.portal");
        Security.removeProvider("AndroidKeyStore");
    }

    /**
     * Runs the main looper until until gives something, for five seconds at most.
     */
    static <T> T await(Supplier<T> until) throws InterruptedException
    {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = until.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(25);
        }
        return null;
    }
}
