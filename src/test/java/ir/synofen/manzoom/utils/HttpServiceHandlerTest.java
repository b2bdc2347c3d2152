package ir.synofen.manzoom.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import ir.synofen.manzoom.auth.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.HttpVersion;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceHandlerTest {
    private HttpServer server;
    private String lastCookie;
    private String lastBody;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                lastCookie = ex.getRequestHeaders().getFirst("Cookie");
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                lastBody = buf.toString("UTF-8");
                ex.getResponseHeaders().add("Set-Cookie", "csrftoken=tok1; Path=/");
                ex.getResponseHeaders().add("Set-Cookie", "sessionid=s1; HttpOnly; Path=/");
                byte[] out = " {\"ok\": true} ".getBytes("UTF-8");
                ex.sendResponseHeaders(200, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void storesTheServersCookiesAndSendsThemBack() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String url = "http://localhost:" + server.getAddress().getPort() + "/android/login/";
        String body = HttpServiceHandler.makeServiceCall(url, 1, new ArrayList<NameValuePair>(), ctx);
        assertEquals("{\"ok\": true}", body);
        SessionManager session = new SessionManager(ctx);
        assertEquals("tok1", session.getCSRF());
        assertEquals("s1", session.getSessionId());

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("username", "ali"));
        HttpServiceHandler.makeServiceCall(url, 2, params, ctx);
        assertEquals("sessionid=s1; csrftoken=tok1", lastCookie);
        assertTrue(lastBody, lastBody.contains("username=ali") && lastBody.contains("csrfmiddlewaretoken=tok1"));
    }

    @Test
    public void cookieReadingRules() {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.addHeader("Set-Cookie", "sessionid=a=b; Path=/");
        response.addHeader("Set-Cookie", "CSRFTOKEN=x1");
        // A value holding "=" is read as "", a name is matched ignoring case, a missing one is "".
        assertEquals("", HttpServiceHandler.getCookie(response, "Set-Cookie", "sessionid"));
        assertEquals("x1", HttpServiceHandler.getCookie(response, "Set-Cookie", "csrftoken"));
        assertEquals("", HttpServiceHandler.getCookie(response, "Set-Cookie", "other"));
    }
}
