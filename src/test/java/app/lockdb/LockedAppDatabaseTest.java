/*
 * Locks a package through one LockedAppDatabase instance and checks it through fresh instances, so
 * the lock must outlive the instance that set it; unlocking is checked the same way.
 */
package app.lockdb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.junk.model.JunkItem;

/** A package locked on the app-lock screen is locked for the watcher's fresh instances, until unlocked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LockedAppDatabaseTest {

    @Test
    public void remembersALockedPackage() {
        Context context = RuntimeEnvironment.getApplication();
        JunkItem app = new JunkItem("Chat", "com.example.chat", false);
        new LockedAppDatabase(context).lockApp(app);
        assertTrue(new LockedAppDatabase(context).isLocked("com.example.chat"));
        // Another package stays unlocked, so the lookup goes by package name rather than answering
        // true for all.
        assertFalse(new LockedAppDatabase(context).isLocked("com.example.other"));

        new LockedAppDatabase(context).unlockApp(app);
        assertFalse(new LockedAppDatabase(context).isLocked("com.example.chat"));
    }
}
