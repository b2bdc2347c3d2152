/*
 * Checks two parts of HttpServiceHandler under Robolectric. The first is how getCookie picks one
 * cookie value out of a response's Set-Cookie headers. The second is that a real request to the
 * local StubServer leaves a CSRF token in SessionManager. The first test builds an Apache
 * HttpClient response by hand, while the second goes over the network to the stub.
 */
package ir.synofen.manzoom.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ir.synofen.manzoom.StubServer;
import ir.synofen.manzoom.auth.SessionManager;

import org.apache.http.message.BasicHttpResponse;
import org.apache.http.HttpVersion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceHandlerTest {

    @Test
    public void cookieReadingRules() {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        // The sessionid value itself contains '=', which is the case the first assertion pins
        // down.
        response.addHeader("Set-Cookie", "sessionid=a=b; Path=/");
        response.addHeader("Set-Cookie", "CSRFTOKEN=x1");
        // A value holding "=" is read as "", a name is matched ignoring case, a missing one is "".
        assertEquals("", HttpServiceHandler.getCookie(response, "Set-Cookie", "sessionid"));
        assertEquals("x1", HttpServiceHandler.getCookie(response, "Set-Cookie", "csrftoken"));
        assertEquals("", HttpServiceHandler.getCookie(response, "Set-Cookie", "other"));
    }

    @Test
    public void theCsrfTokenTheServerSetsIsStored() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The returned body is ignored; only the side effect on the session store is checked.
        HttpServiceHandler.makeServiceCall(StubServer.start() + "home_data/", 1, null, ctx);
        String token = new SessionManager(ctx).getCSRF();
        // The token is passed as the failure message so that a mismatch shows the actual value,
        // and the pattern accepts exactly 32 lowercase hex digits.
        assertTrue(token, token.matches("[0-9a-f]{32}"));
    }
}
