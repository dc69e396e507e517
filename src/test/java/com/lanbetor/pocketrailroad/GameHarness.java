package com.lanbetor.pocketrailroad;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.pocketrailroad.desktop.DesktopPlatform;
import com.lanbetor.pocketrailroad.screens.ScreenType;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The game built as DesktopLauncher builds it, on fresh preferences, driven as a player drives it:
 * taps and drags at stage coordinates (800x480, origin bottom-left) through FlowGame's
 * InputProcessor methods, the back key, frames and real seconds for timers.
 */
public final class GameHarness {
	public static FlowGame game;
	public static DesktopPlatform platform;

	/** A new game on empty preferences (plus the given key/value pairs), shown at the main menu. */
	public static FlowGame start(String... prefs) {
		TestApp.start();
		if (game != null) game.dispose();
		Timer.instance().clear();
		EncryptedPreferences.getInstance().clear();
		for (int i = 0; i < prefs.length; i += 2) EncryptedPreferences.getInstance().putString(prefs[i], prefs[i + 1]);
		EncryptedPreferences.getInstance().flush();
		platform = new DesktopPlatform();
		game = new FlowGame(platform);
		platform.setGameCallback(game);
		game.create();
		game.resize(800, 480);
		until(() -> game.getCurScreen() == ScreenType.MainScreen, 20);
		frames(5);
		return game;
	}

	/** Runs n frames: posted runnables first, then a render. */
	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			TestApp.app.executeRunnables();
			game.render();
		}
	}

	/** Runs frames for about that many real seconds, so that Timer tasks come due. */
	public static void seconds(float s) {
		long end = System.nanoTime() + (long) (s * 1e9);
		while (System.nanoTime() < end) {
			frames(1);
			sleep();
		}
		frames(1);
	}

	/** Runs frames until the condition holds, failing after that many real seconds. */
	public static void until(BooleanSupplier condition, float s) {
		long end = System.nanoTime() + (long) (s * 1e9);
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			frames(1);
			sleep();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void tap(float x, float y) {
		game.touchDown((int) x, (int) (480 - y), 0, 0);
		frames(1);
		game.touchUp((int) x, (int) (480 - y), 0, 0);
		frames(2);
	}

	/** Taps the middle of an actor. */
	public static void tap(Actor actor) {
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		tap(p.x, p.y);
	}

	/** Presses at the first point, moves through the others in small steps and lifts at the last. */
	public static void drag(float... xy) {
		game.touchDown((int) xy[0], (int) (480 - xy[1]), 0, 0);
		frames(1);
		for (int i = 2; i < xy.length; i += 2) {
			for (int k = 1; k <= 8; k++) {
				float x = xy[i - 2] + (xy[i] - xy[i - 2]) * k / 8, y = xy[i - 1] + (xy[i + 1] - xy[i - 1]) * k / 8;
				game.touchDragged((int) x, (int) (480 - y), 0);
				frames(1);
			}
		}
		game.touchUp((int) xy[xy.length - 2], (int) (480 - xy[xy.length - 1]), 0, 0);
		frames(2);
	}

	/** Taps the visible image that shows this region (a button's picture). */
	public static void tap(TextureRegion region) {
		tap(find(region));
	}

	public static Actor find(TextureRegion region) {
		return find(a -> a instanceof Image && ((Image) a).getDrawable() instanceof TextureRegionDrawable
				&& ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion() == region);
	}

	/** The first visible actor that matches, searched through every stage of the current screen, popups first. */
	public static Actor find(Predicate<Actor> match) {
		for (Class<?> c = game.getScreen().getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() != Stage.class) continue;
				Actor found = find(((Stage) field(game.getScreen(), f.getName())).getRoot(), match);
				if (found != null) return found;
			}
		}
		throw new AssertionError("not on screen");
	}

	private static Actor find(Actor actor, Predicate<Actor> match) {
		if (actor == null || !actor.isVisible()) return null;
		if (match.test(actor)) return actor;
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				Actor found = find(child, match);
				if (found != null) return found;
			}
		}
		return null;
	}

	public static void back() {
		game.keyUp(Keys.BACK);
		frames(2);
	}

	public static ScreenType screen() {
		return game.getCurScreen();
	}

	public static EncryptedPreferences prefs() {
		return EncryptedPreferences.getInstance();
	}

	/** A field of the current screen (or of another object), looked up through its classes. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	public static <T> T field(String name) {
		return field(game.getScreen(), name);
	}

}
