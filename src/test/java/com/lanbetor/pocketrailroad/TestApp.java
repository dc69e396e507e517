/*
 * Sets up the libGDX globals once for all tests: start is synchronized and returns at once after
 * the first call, so every harness entry can call it and share the same application and GL and
 * Graphics proxies.
 */
package com.lanbetor.pocketrailroad;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;

/**
 * One headless application per test run, with no loop thread: the tests render and run posted
 * runnables themselves. Preferences and external files go to a throwaway home. GL is a stand-in
 * that compiles every shader and hands out ids; the screen reports 800x480 and a fixed frame time.
 */
public final class TestApp {
	/**
	 * Game code reading getDeltaTime advances 1/30 s per rendered frame, so 30 frames make one
	 * second of game time.
	 */
	public static final float DELTA = 1 / 30f;
	static HeadlessApplication app;

	public static synchronized void start() {
		if (app != null) return;
		try {
			// user.home must point at the temporary folder before the application exists, because
			// the headless backend places preferences and external files under it.
			System.setProperty("user.home", Files.createTempDirectory("railroad-home").toString());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// A negative rate keeps the backend from rendering on its own, so frames happen only when
		// a test renders one.
		config.updatesPerSecond = -1;
		// The initializer runs after the superclass constructor has started the loop thread;
		// joining it there means start returns only once create has run and the thread is gone.
		app = new HeadlessApplication(new ApplicationAdapter() {}, config) {
			{
				try {
					mainLoopThread.join(); // it only creates the empty listener, then ends
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		};
		final int[] ids = {0};
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, method, args) -> {
			String name = method.getName();
			if (name.startsWith("glGen") || name.startsWith("glCreate")) return ++ids[0];
			// Only the compile and link status queries report 1 into the IntBuffer; any other
			// parameter reads 0.
			if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer)
				((IntBuffer) args[2]).put(0, (Integer) args[1] == GL20.GL_COMPILE_STATUS || (Integer) args[1] == GL20.GL_LINK_STATUS ? 1 : 0);
			if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
			// Remaining calls answer by return type: an empty string, false, 0 or 0f, and null for
			// void and object returns.
			Class<?> type = method.getReturnType();
			if (type == String.class) return "";
			if (type == boolean.class) return false;
			if (type == int.class) return 0;
			return type == float.class ? (Object) 0f : null;
		});
		// The backend's own Graphics is kept, so every call except size, delta time and getGL20
		// goes on to it.
		final Graphics graphics = Gdx.graphics;
		Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] {Graphics.class}, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getWidth": case "getBackBufferWidth": return 800;
			case "getHeight": case "getBackBufferHeight": return 480;
			case "getDeltaTime": case "getRawDeltaTime": return DELTA;
			case "getGL20": return Gdx.gl20;
			default:
				try {
					return method.invoke(graphics, args);
				} catch (InvocationTargetException e) {
					// Rethrows the exception the real method threw instead of reflection's
					// wrapper.
					throw e.getCause();
				}
			}
		});
	}
}
