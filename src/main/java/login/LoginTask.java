package login;

import android.os.Handler;

import auth.signin.DispatchTask;

import com.welvania.WelvaNia.WelvaNia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks the WelvaNia portal to check an edress and password, then posts its reply to the handler
 * as a kind 3 DispatchTask. The portal's base address is the system property welvania.portal.
 */
public final class LoginTask implements Runnable
{
    public final WelvaNia activity;
    public final String username;
    public final String password;
    public final Handler handler;
    public final boolean rememberMe;

    public LoginTask(WelvaNia activity, String username, String password, Handler handler, boolean rememberMe)
    {
        this.activity = activity;
        this.username = username;
        this.password = password;
        this.handler = handler;
        this.rememberMe = rememberMe;
    }

    @Override
    public void run()
    {
        String reply;
        try
        {
            // the password comes with # and ? already escaped
            URL url = new URL(System.getProperty("welvania.portal", "https://portal.example") + "/html/signin_check.html?e=" + username + "&p=" + password);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try (InputStream in = connection.getInputStream())
            {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                reply = body.toString(StandardCharsets.UTF_8).trim();
            }
            finally
            {
                connection.disconnect();
            }
        }
        catch (IOException e)
        {
            reply = e.toString();//no "|": shown to the user as it is
        }
        handler.post(new DispatchTask(this, reply, 3));
    }
}
