/*
 * Runs an in-process HTTP server on a loopback port and points an ApiFactory-built Retrofit
 * service at it, so each call makes one real request and response through the app's client and
 * JSON converters. The server handler stores each request's headers in seen and answers with
 * whatever JSON reply holds. The test therefore sets reply before each call and reads seen after
 * it.
 */
package com.library.net.http;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.library.net.bean.BaseResponse;
import com.library.net.bean.VisitorBack;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import cache.CacheStore;

/** The network layer as the app joins it: ApiFactory's client, its interceptors and converters. */
@RunWith(RobolectricTestRunner.class)
public class ApiFactoryTest {
    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread; the atomic reference
     * makes the latest request's headers visible to the test.
     */
    private final AtomicReference<Headers> seen = new AtomicReference<>();
    /**
     * Volatile for the same cross-thread reason; it must be set before each call, because the
     * handler reads it for every request.
     */
    private volatile String reply;

    @Before
    public void startServer() throws Exception {
        // Port 0 has the system pick a free port, which the test reads back through getAddress, so
        // no fixed port is needed.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", exchange -> {
            seen.set(exchange.getRequestHeaders());
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The exact body length is sent so the client reads a fixed-length body; with this
            // server a length of 0 would mean a chunked response.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void sendsTheAppHeadersParsesTheEnvelopeAndReportsAnExpiredToken() {
        Context context = RuntimeEnvironment.getApplication();
        // The token and the device id are stored before any request, and the assertions below
        // expect to see both in the request headers.
        CacheStore.saveToken(PreferenceManager.getDefaultSharedPreferences(context), "tok-1");
        ApiFactory.deviceIdOrMac = "device-1";
        AtomicInteger expired = new AtomicInteger();
        // expired counts calls to the callback given to getRetrofitInstance; it should stay at 0
        // after the 200 envelope and reach 1 after the 401 one.
        ApiService api = new ApiFactory(context, "http://127.0.0.1:" + server.getAddress().getPort() + "/api/")
                .getRetrofitInstance(expired::incrementAndGet).create(ApiService.class);

        reply = "{\"code\":200,\"msg\":\"ok\",\"data\":{\"token\":\"visitor-9\",\"id\":9}}";
        // blockingFirst waits for the response, and the handler sets seen before it replies, so
        // the header checks below see this request.
        BaseResponse<VisitorBack> ok = api.getVisitorInfo().blockingFirst();
        assertEquals("visitor-9", ok.getData().token);
        assertEquals("tok-1", seen.get().getFirst("token"));
        assertEquals("device-1", seen.get().getFirst("deviceId"));
        assertEquals("app", seen.get().getFirst("client"));
        assertEquals("Android", seen.get().getFirst("deviceType"));
        assertEquals(0, expired.get());

        // A 401 envelope still comes back as a parsed response with its code and msg, not as a
        // failed call, and it fires the expiry callback exactly once.
        reply = "{\"code\":401,\"msg\":\"token expired\"}";
        BaseResponse<VisitorBack> stale = api.getVisitorInfo().blockingFirst();
        assertEquals(401, stale.getCode());
        assertEquals("token expired", stale.getMsg());
        assertEquals(1, expired.get());
    }
}
