/*
 * Base for the wrapper tests under Robolectric. Before each test a hook runs, the NativeEngine
 * call record is cleared, and MainActivity is built through create, start, resume and visible. A
 * test may add handlers to one local HTTP server, which is stopped afterwards. engineCalls picks
 * calls out of the record by native method name.
 */
package com.daldavel.wrapper;

import com.daldavel.derbyday.normal.freefull.google.global.android.common.MainActivity;
import com.daldavel.stubs.NativeEngine;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity as the app starts, with a fresh record of the engine's calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedApp {

	protected MainActivity activity;
	protected HttpServer server;

	@Before
	public void startApp() throws Exception {
		// The record is cleared after beforeStart, so it holds only the calls made by the
		// activity's start.
		beforeStart();
		NativeEngine.calls.clear();
		activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
	}

	/** Runs before the activity is created, e.g. to put files where the app looks at start. */
	protected void beforeStart() throws Exception {
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	/** A plain HTTP server on 127.0.0.1; returns its base url. */
	protected String serve(String path, HttpHandler handler) throws Exception {
		if (server == null) {
			// Port 0 lets the system choose a free port; this one server is then shared by every
			// path a test registers.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.start();
		}
		server.createContext(path, handler);
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	protected static List<NativeEngine.Call> engineCalls(String name) {
		List<NativeEngine.Call> found = new ArrayList<NativeEngine.Call>();
		// Iterating a synchronized list must hold its lock, as Collections.synchronizedList
		// requires.
		synchronized (NativeEngine.calls) {
			for (NativeEngine.Call call : NativeEngine.calls)
				if (call.name.equals(name))
					found.add(call);
		}
		return found;
	}
}
