/*
 * Runs a local server that logs each request and its body, then answers with a chosen code, text
 * and delay. Packets are posted with connectThrad, and the tests read what reaches the engine
 * through nativeNetworkReturn. Its arguments are the reply bytes, the HTTP code and the caller's
 * key. The tests cover order and headers, encryption both ways, errors and timeouts, one resend
 * after a cut connection, held-back replies and restarting the worker.
 */
package com.daldavel.wrapper;

import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;

import com.daldavel.derbyday.network.NetworkTask;
import com.daldavel.stubs.NativeEngine;
import com.sun.net.httpserver.HttpExchange;

import org.junit.Test;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class NetworkTest extends StartedApp {

	private final List<HttpExchange> received = new CopyOnWriteArrayList<HttpExchange>();
	private final List<String> bodies = new CopyOnWriteArrayList<String>();

	private String server(int code, String reply, long delayMillis) throws Exception {
		return serve("/packet", exchange -> {
			received.add(exchange);
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			sleep(delayMillis);
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			// For the JDK server, -1 means no body and 0 would mean chunked, so an empty reply is
			// sent with -1.
			exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		}) + "/packet";
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 s in all, for the wanted count, and may return
	 * fewer if time runs out.
	 */
	private static List<NativeEngine.Call> awaitReturns(int count) {
		for (int i = 0; i < 200 && engineCalls("nativeNetworkReturn").size() < count; i++)
			sleep(50);
		return engineCalls("nativeNetworkReturn");
	}

	private static void assertReturn(NativeEngine.Call call, String data, int code, int key) {
		// An error return carries null instead of data.
		assertArrayEquals(data == null ? null : data.getBytes(StandardCharsets.UTF_8), (byte[])call.args[0]);
		assertEquals(code, call.args[1]);
		assertEquals(key, call.args[2]);
	}

	@Test
	public void packetsArePostedAndTheirRepliesReachTheEngineInOrder() throws Exception {
		String url = server(200, "pong", 0);
		// Returns and posted bodies follow the call order: key 11 comes before key 12.
		WrapperUserDefined.connectThrad(url, "first=1", 5, 11, false);
		WrapperUserDefined.connectThrad(url, "second=2", 5, 12, false);

		List<NativeEngine.Call> returns = awaitReturns(2);
		assertEquals(2, returns.size());
		assertReturn(returns.get(0), "pong", 200, 11);
		assertReturn(returns.get(1), "pong", 200, 12);
		assertEquals("first=1", bodies.get(0));
		assertEquals("second=2", bodies.get(1));
		HttpExchange first = received.get(0);
		assertEquals("POST", first.getRequestMethod());
		assertEquals("1.0.0", first.getRequestHeaders().getFirst("CLIENTVERSION"));
		assertEquals(WrapperUserDefined.GetCountry3code(), first.getRequestHeaders().getFirst("LANGUAGECODE"));
		assertEquals(Build.MODEL, first.getRequestHeaders().getFirst("CLIENTMODELNAME"));
	}

	@Test
	public void anEncryptedPacketIsDecryptedByTheServerAndItsEncryptedReplyByTheApp() throws Exception {
		// The reply is encrypted the way the app expects it: NetworkTask.encrypt first, then
		// Base64 with CRLF.
		String reply = new String(Base64.encode(NetworkTask.encrypt(null, "secret reply"), Base64.CRLF), StandardCharsets.UTF_8);
		// A fixed clock makes the DERBYTIMESTAMP header predictable.
		SystemClock.setCurrentTimeMillis(1797000000000L);
		WrapperUserDefined.connectThrad(server(200, reply, 0), "secret=data", 5, 21, true);

		assertReturn(awaitReturns(1).get(0), "secret reply", 200, 21);
		// The posted body is the Base64 of the encrypted form, which decrypt turns back into the
		// plain packet.
		byte[] posted = Base64.decode(bodies.get(0), Base64.CRLF);
		assertEquals("secret=data", new String(NetworkTask.decrypt(null, posted), StandardCharsets.UTF_8));
		assertEquals("1797000000000", received.get(0).getRequestHeaders().getFirst("DERBYTIMESTAMP"));
		assertNotNull(received.get(0).getRequestHeaders().getFirst("DERBYVERIFYDATA"));
	}

	@Test
	public void errorsReachTheEngineWithoutData() throws Exception {
		// A 503 reaches the engine with its code and no data.
		WrapperUserDefined.connectThrad(server(503, "busy", 0), "a=1", 5, 31, false);
		assertReturn(awaitReturns(1).get(0), null, 503, 31);

		int closedPort;
		// Binding port 0 and then closing it gives a free port with nothing listening. The connect
		// fails, and the code is then 0.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		WrapperUserDefined.connectThrad("http://127.0.0.1:" + closedPort + "/packet", "a=1", 5, 32, false);
		assertReturn(awaitReturns(2).get(1), null, 0, 32);

		// The /packet context is replaced by one that answers after 3 s. Earlier calls are cleared
		// so that only this return counts.
		server.removeContext("/packet");
		String slow = server(200, "late", 3000);
		NativeEngine.calls.clear();
		// With 1 as the third argument, the 3 s delay cuts the request off, which gives code 0 and
		// no data.
		WrapperUserDefined.connectThrad(slow, "a=1", 1, 33, false);
		assertReturn(awaitReturns(1).get(0), null, 0, 33);
		sleep(2500); // the cut request is neither answered twice nor sent again
		assertEquals(1, engineCalls("nativeNetworkReturn").size());
		// There are two bodies: the 503 request and this one. The closed port never reached the
		// server.
		assertEquals(2, bodies.size());
	}

	@Test
	public void aRequestCutOffByTheServerIsSentOnceMoreMarkedAsRetried() throws Exception {
		String url = serve("/flaky", exchange -> {
			// Without a Retry header the handler closes with no response. With one, it answers
			// with the header's value, so "retry 1" shows one resend marked 1.
			String retry = exchange.getRequestHeaders().getFirst("Retry");
			if (retry != null) {
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(("retry " + retry).getBytes(StandardCharsets.UTF_8));
			}
			exchange.close();
		}) + "/flaky";
		WrapperUserDefined.connectThrad(url, "a=1", 5, 51, false);
		assertReturn(awaitReturns(1).get(0), "retry 1", 200, 51);
	}

	@Test
	public void repliesCanBeHeldBackAndTheWorkerStoppedAndStartedAgain() throws Exception {
		String url = server(200, "pong", 0);
		// With returns off, the reply to key 41 arrives and is dropped, not kept: after returns
		// are back on, only key 42 reaches the engine.
		WrapperUserDefined.SetHttpReturnAvailable(false);
		WrapperUserDefined.connectThrad(url, "held=1", 5, 41, false);
		for (int i = 0; i < 100 && bodies.isEmpty(); i++)
			sleep(50);
		sleep(300);
		WrapperUserDefined.SetHttpReturnAvailable(true);
		WrapperUserDefined.connectThrad(url, "let=1", 5, 42, false);
		List<NativeEngine.Call> returns = awaitReturns(1);
		assertEquals(1, returns.size());
		assertEquals(42, returns.get(0).args[2]);

		// Suspending ends the worker thread. The next connectThrad starts a new one, and its reply
		// arrives as usual.
		WrapperUserDefined.GameSuspendEventForNetworkThread(true);
		for (int i = 0; i < 100 && workerAlive(); i++)
			sleep(50);
		assertFalse(workerAlive());
		WrapperUserDefined.connectThrad(url, "again=1", 5, 43, false);
		assertReturn(awaitReturns(2).get(1), "pong", 200, 43);
	}

	/**
	 * Workers are found by their thread name ending in "th Thread".
	 */
	private static boolean workerAlive() {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().endsWith("th Thread") && thread.isAlive())
				return true;
		return false;
	}
}
