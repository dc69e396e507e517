/*
 * Wires the game to a desktop platform and opens a fixed-size LWJGL3 window. The platform receives
 * the game as its callback before the application starts. Once the window exists, a posted
 * runnable replaces the input processor with a multiplexer. Its first processor maps Escape to the
 * game's BACK handling, and every other event passes on to the game.
 */
package com.lanbetor.pocketrailroad.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;
import com.lanbetor.pocketrailroad.FlowGame;

/**
 * Starts the game in an 800x480 window; run it with assets/ as the working directory. Desktop
 * keyboards have no BACK key, so Escape is handed on as the phone's back key.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		final DesktopPlatform platform = new DesktopPlatform();
		final FlowGame game = new FlowGame(platform);
		// Must happen before the Lwjgl3Application constructor, which runs the main loop and
		// returns only when the window closes.
		platform.setGameCallback(game);
		final Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Railroad");
		config.setWindowedMode(800, 480);
		config.setResizable(false);
		config.setWindowListener(new Lwjgl3WindowAdapter() {
			@Override
			public void created(Lwjgl3Window window) {
				// Runs after game.create(), which makes the game the input processor.
				window.postRunnable(new Runnable() {
					@Override
					public void run() {
						// The game stays second in the multiplexer, so every event the adapter
						// does not consume reaches it unchanged.
						Gdx.input.setInputProcessor(new InputMultiplexer(new InputAdapter() {
							@Override
							public boolean keyUp(int keycode) {
								// True only when the game handled BACK; otherwise the multiplexer
								// still passes the Escape keyUp to the game itself.
								return keycode == Keys.ESCAPE && game.keyUp(Keys.BACK);
							}
						}, game));
					}
				});
			}
		});
		new Lwjgl3Application(game, config);
	}
}
