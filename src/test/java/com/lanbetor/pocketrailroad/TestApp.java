package com.lanbetor.pocketrailroad;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

import java.io.IOException;
import java.nio.file.Files;

/** One headless application per test run, with no loop thread; preferences and external files go to a throwaway home. */
public final class TestApp {
	public static synchronized void start() {
		if (Gdx.app != null) return;
		try {
			System.setProperty("user.home", Files.createTempDirectory("railroad-home").toString());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = -1;
		new HeadlessApplication(new ApplicationAdapter() {}, config);
	}
}
