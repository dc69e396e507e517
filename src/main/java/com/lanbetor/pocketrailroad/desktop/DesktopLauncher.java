package com.lanbetor.pocketrailroad.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.lanbetor.pocketrailroad.FlowGame;

/**
 * Starts the game in an 800x480 window; run it with assets/ as the working directory.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		final DesktopPlatform platform = new DesktopPlatform();
		final FlowGame game = new FlowGame(platform);
		platform.setGameCallback(game);
		final Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Railroad");
		config.setWindowedMode(800, 480);
		config.setResizable(false);
		new Lwjgl3Application(game, config);
	}
}
