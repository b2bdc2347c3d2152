package ir.synofen.manzoom.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ir.synofen.manzoom.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Test
    public void loginStateFollowsLoginAndLogout() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertFalse(session.isLoggedIn());
        session.setSessionId("sid");
        session.createLoginSession(new User("ali", "ali@example.com", "علی"));
        assertTrue(session.isLoggedIn());
        assertEquals("علی", session.getUser().firstName);

        session.setLoggedOut();
        assertFalse(session.isLoggedIn());
        // Logging out clears only the flag: the user and the session stay stored.
        assertEquals("ali@example.com", session.getUser().email);
        assertEquals("sid", session.getSessionId());
    }
}
