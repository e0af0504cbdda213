package auth.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;

import callbacks.Receiver;
import holder.Holder;
import menu.MenuModel;
import widget.MenuPresenter;
import widget.OverflowPopup;
import widget.TypefaceTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UiKindsTest
{
    static MenuPresenter presenter(View menuView)
    {
        MenuPresenter presenter = new MenuPresenter();
        presenter.menuView = menuView;
        presenter.pendingOpen = () -> {};
        return presenter;
    }

    @Test
    public void kind5OpensTheOverflowPopupOnlyWhileTheMenuViewIsAttached()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View menuView = new View(activity);
        activity.setContentView(menuView);
        ConnectionTest.idle();

        List<MenuModel> changed = new ArrayList<>();
        MenuPresenter presenter = presenter(menuView);
        presenter.menu = new MenuModel();
        presenter.menu.callback = changed::add;
        OverflowPopup popup = new OverflowPopup(activity, menuView);
        new DispatchTask(presenter, popup, 5).run();
        assertEquals(List.of(presenter.menu), changed);
        assertTrue(popup.isShowing());
        assertSame(popup.popup, ShadowPopupMenu.getLatestPopupMenu());
        assertSame(popup, presenter.overflowPopup);
        assertNull(presenter.pendingOpen);

        // one already showing is only recorded
        MenuPresenter again = presenter(menuView);
        new DispatchTask(again, popup, 5).run();
        assertSame(popup, again.overflowPopup);

        View detachedView = new View(activity);
        MenuPresenter detached = presenter(detachedView);
        OverflowPopup notShown = new OverflowPopup(activity, detachedView);
        new DispatchTask(detached, notShown, 5).run();
        assertFalse(notShown.isShowing());
        assertNull(detached.overflowPopup);
        assertNull(detached.pendingOpen);
    }

    @Test
    public void kind6AppliesTheTypefaceAndOtherKindsGiveTheOwnerToTheReceiver()
    {
        List<Typeface> applied = new ArrayList<>();
        new DispatchTask(Typeface.DEFAULT_BOLD, new Holder((TypefaceTarget) applied::add), 6).run();
        new DispatchTask(Typeface.MONOSPACE, new Holder(null), 6).run();
        assertEquals(List.of(Typeface.DEFAULT_BOLD), applied);

        List<Object> received = new ArrayList<>();
        Object owner = new Object();
        new DispatchTask(owner, (Receiver) received::add, 9).run();
        assertEquals(List.of(owner), received);
    }
}
