package auth.signin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import api.ApiClient;
import callbacks.Receiver;
import common.AccountAccessor;
import common.AccountAccessorProxy;
import common.AccountResponse;
import common.Checks;
import connection.ConnectResult;
import dispatch.MultiCallback;
import holder.Holder;
import login.LoginTask;
import menu.MenuCallback;
import menu.MenuModel;
import signin.SignInResponse;
import tasks.TaskListener;
import tasks.TaskState;
import widget.MenuPresenter;
import widget.OverflowPopup;
import widget.TypefaceTarget;

import com.welvania.WelvaNia.WelvaNia;

import java.util.Set;

/**
 * Runnable whose work is picked by {@code kind}; {@code owner} and {@code payload} are the objects it works on.
 */
public final class DispatchTask implements Runnable
{
    public final int kind;
    public final Object payload;
    public final Object owner;

    /**
     * Argument order is owner, payload, kind; each kind below decides what the two objects must
     * be.
     */
    public DispatchTask(Object owner, Object payload, int kind)
    {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Sets the same three fields as the other constructor, but takes payload before owner.
     */
    public DispatchTask(Object payload, Object owner, int kind, boolean reversed)
    {
        this.kind = kind;
        this.payload = payload;
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        // Each case casts owner and payload to the types its kind expects, so posting a task with
        // a mismatched kind and pair throws ClassCastException.
        switch (kind) {
        // Kind 5: owner is a MenuPresenter, payload an OverflowPopup. The menu callback is told
        // first; the popup is only touched while the menu view is attached to a window.
        case 5: {
            MenuPresenter presenter = (MenuPresenter) owner;
            MenuModel menu = presenter.menu;
            if (menu != null) {
                MenuCallback callback = menu.callback;
                if (callback != null) {
                    callback.onMenuChanged(menu);
                }
            }
            View menuView = presenter.menuView;
            if ((menuView != null) && (menuView.getWindowToken() != null)) {
                OverflowPopup popup = (OverflowPopup) payload;
                // A popup that is not showing is only opened if it has an anchor; one already
                // showing is just recorded.
                if (!popup.isShowing()) {
                    if (popup.anchor != null) {
                        popup.show(0, 0, false, false);
                        presenter.overflowPopup = popup;
                    }
                } else {
                    presenter.overflowPopup = popup;
                }
            }
            // pendingOpen is cleared on every path through this case, whether or not the popup was
            // shown.
            presenter.pendingOpen = null;
            return;
        }
        case 6: {
            // Kind 6: payload is a Holder whose value may be null, and owner is the Typeface to
            // apply.
            TypefaceTarget target = (TypefaceTarget) ((Holder) payload).value;
            if (target != null) {
                target.applyTypeface((Typeface) owner);
            }
            return;
        }
        // Kind 0: owner is a ConnectionHolder, payload a ConnectResult. The connection is looked
        // up again at run time; if it was removed, the report is dropped.
        case 0: {
            ConnectionHolder holder = (ConnectionHolder) owner;
            ClientConnection connection = holder.manager.connections.get(holder.clientKey);
            if (connection != null) {
                ConnectResult result = (ConnectResult) payload;
                if (result.errorCode == 0) {
                    // Setting connected lets a later sign-in result (kind 1) request the service
                    // itself. If signInResult is still null here, nothing is requested until that
                    // result arrives.
                    holder.connected = true;
                    ApiClient client = holder.client;
                    if (client.requiresSignIn()) {
                        if (holder.connected) {
                            AccountAccessor accessor = holder.signInResult;
                            if (accessor != null) {
                                client.getRemoteService(accessor, holder.scopes);
                            }
                        }
                    } else {
                        // A SecurityException disconnects the client and reports failure with code
                        // 10.
                        try {
                            client.getRemoteService(null, client.getScopes());
                        } catch (SecurityException securityException) {
                            Log.e("GoogleApiManager", "Failed to get service from broker. ", securityException);
                            client.disconnect("Failed to get service from broker.");
                            connection.onConnectionFailed(new ConnectResult(10), null);
                        }
                    }
                } else {
                    connection.onConnectionFailed(result, null);
                }
            }
            return;
        }
        // Kind 1: payload is a SignInResponse, owner the SignInCallbacks. The sign-in service is
        // disconnected on every path, after success or failure.
        case 1: {
            SignInResponse response = (SignInResponse) payload;
            ConnectResult result = response.result;
            boolean failed = result.errorCode != 0;
            SignInCallbacks callbacks = (SignInCallbacks) owner;
            if (!failed) {
                AccountResponse accountResponse = response.accountResponse;
                // A successful outer result must carry an account response.
                Checks.notNull(accountResponse);
                ConnectResult accountResult = accountResponse.result;
                if (accountResult.errorCode == 0) {
                    ConnectionHolder holder = callbacks.coordinator;
                    IBinder binder = accountResponse.accountBinder;
                    AccountAccessor accessor = null;
                    if (binder != null) {
                        // Inside the same process the binder returns the local object; otherwise
                        // it is wrapped in a proxy.
                        IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                        if ((iInterface instanceof AccountAccessor)) {
                            accessor = (AccountAccessor) iInterface;
                        } else {
                            accessor = new AccountAccessorProxy(binder);
                        }
                    }
                    Set scopes;
                    // Both an accessor and scopes are needed; if either is missing, error code 4
                    // is reported.
                    if ((accessor != null) && ((scopes = callbacks.scopes) != null)) {
                        holder.signInResult = accessor;
                        holder.scopes = scopes;
                        // If kind 0 has not run yet, the accessor and scopes are only stored, and
                        // kind 0 uses them once it does.
                        if (holder.connected) {
                            holder.client.getRemoteService(accessor, scopes);
                        }
                    } else {
                        Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                        holder.reportError(new ConnectResult(4));
                    }
                } else {
                    Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(String.valueOf(accountResult)), new Exception());
                    callbacks.coordinator.reportError(accountResult);
                }
            } else {
                callbacks.coordinator.reportError(result);
            }
            callbacks.service.disconnect();
            return;
        }
        case 2: {
            // Kind 2: the callback is read and invoked while holding listener.lock; a null
            // callback is skipped.
            TaskListener listener = (TaskListener) owner;
            synchronized (listener.lock) {
                MultiCallback callback = listener.callback;
                if (callback != null) {
                    callback.onTaskComplete((TaskState) payload);
                }
            }
            return;
        }
        case 3: {
            // Kind 3: expects a server reply of the form "good|sid|e|ln|ms|rs". A reply with no
            // '|' is shown to the user unchanged.
            String response = (String) payload;
            LoginTask login = (LoginTask) owner;
            try {
                if (!response.contains("|")) {
                    WelvaNia.postToastOnMainThread(login.activity, "Credentials Not Found", response);
                    return;
                }
                String[] parts = response.split("\\|");
                // The first field is compared without regard to case.
                if (!parts[0].equalsIgnoreCase("good")) {
                    WelvaNia.postToastOnMainThread(login.activity, "Credentials|المؤهلات", "We could not verify your credentials. Please try again.|لم نتمكن من التحقق من بيانات الاعتماد الخاصة بك. يرجى المحاولة مرة أخرى.");
                    login.activity.emailField.requestFocus();
                    return;
                }
                WelvaNia activity = login.activity;
                // Credentials are saved before the browser opens. Any failure while saving stops
                // the sign-in and puts focus back on the input.
                if (login.rememberMe) {
                    String password;
                    if (activity.encryptionSupported) {
                        try {
                            WelvaNia.generateKey();
                        } catch (Exception e) {
                            WelvaNia.postToastOnMainThread(activity, "Credentials|المؤهلات", "There was an error while saving your credentials. Please try again.|حدث خطأ أثناء حفظ بيانات الاعتماد الخاصة بك. يرجى المحاولة مرة أخرى.");
                            activity.emailField.requestFocus();
                            return;
                        }
                        try {
                            // getBytes uses the platform default charset.
                            password = WelvaNia.encrypt(activity.password.getBytes());
                        } catch (Exception e) {
                            WelvaNia.postToastOnMainThread(activity, "Credentials|المؤهلات", "There was an error while saving your credentials. Please try again.|حدث خطأ أثناء حفظ بيانات الاعتماد الخاصة بك. يرجى المحاولة مرة أخرى.");
                            activity.emailField.requestFocus();
                            return;
                        }
                    } else {
                        password = activity.password;
                    }
                    if (!WelvaNia.saveCredentials(activity, login.username, password, activity.accountType)) {
                        WelvaNia.postToastOnMainThread(activity, "Credentials|المؤهلات", "There was an error while saving your credentials. Please try again.|حدث خطأ أثناء حفظ بيانات الاعتماد الخاصة بك. يرجى المحاولة مرة أخرى.");
                        activity.emailField.requestFocus();
                        return;
                    }
                }

                // Fewer than six fields throws ArrayIndexOutOfBoundsException, which the outer
                // catch swallows, so the sign-in ends silently.
                String sessionId = parts[1];
                String emailParam = parts[2];
                String languageParam = parts[3];
                String msParam = parts[4];
                String rsParam = parts[5];

                // protocol is placed directly before "//", so it must carry its colon, e.g.
                // "https:". The field values go into the query as received.
                String url = activity.protocol + "//portal.example/html/signin_auto.html?sid=" + sessionId + "&e=" + emailParam + "&ln=" + languageParam + "&ms=" + msParam + "&rs=" + rsParam;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    activity.startActivity(intent);
                    // The activity is finished only after startActivity succeeds; if no browser is
                    // found, it stays open.
                    activity.finish();
                    activity.onDestroy();
                } catch (ActivityNotFoundException activityNotFoundException) {
                    WelvaNia.postToastOnMainThread(activity, "Browser not found|لم يتم العثور على المتصفح", "A browser was not found on your device with which to launch Launchpad.|لم يتم العثور على متصفح على جهازك لتشغيل Launchpad.");
                }
            } catch (Exception e) {
                // any other failure ends the sign-in without a message
            }
            return;
        }
        case 4: {
            // Kind 4: payload holds alternatives split by '|', and accountType picks one. For
            // example, "Hi|مرحبا" with accountType "1" shows the second part. A message without
            // '|' is shown whole, and a non-numeric index throws NumberFormatException.
            String message = (String) payload;
            String[] parts = message.split("\\|");
            WelvaNia activity = (WelvaNia) owner;
            String text = message;
            if (parts.length > 1) {
                text = parts[Integer.parseInt(activity.accountType)];
            }
            Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
            return;
        }
        // Any other kind: payload is a Receiver, and it is given owner.
        default:
            ((Receiver) payload).accept(owner);
            return;
        }
    }
}
