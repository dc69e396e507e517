/*
 * Builds a fresh game on cleared EncryptedPreferences and drives it as a player would, following
 * every input with frames that first drain TestApp.app's posted runnables and then render. Touches
 * are given in stage coordinates with y pointing up, and are turned into screen coordinates by 480
 * - y before they reach FlowGame's InputProcessor methods. Actors are found by reflection: every
 * Stage field of the current screen and its superclasses is read, and its visible actors are
 * searched depth first. Each start call replaces the static game and platform, so start must run
 * before any other helper.
 */
package com.lanbetor.pocketrailroad;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.LightEffectDrawable;
import com.lanbetor.pocketrailroad.blocks.LevelBlock;
import com.lanbetor.pocketrailroad.blocks.PackBlock;
import com.lanbetor.pocketrailroad.desktop.DesktopPlatform;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.PackScreenResources;
import com.lanbetor.pocketrailroad.screens.ScreenType;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The game built as DesktopLauncher builds it, on fresh preferences, driven as a player drives it:
 * taps and drags at stage coordinates (800x480, origin bottom-left) through FlowGame's
 * InputProcessor methods, the back key, frames and real seconds for timers.
 */
public final class GameHarness {
	/**
	 * The game every helper acts on; start disposes the previous one before replacing it.
	 */
	public static FlowGame game;
	/**
	 * Passed to the game, and given the game back as its callback, so calls go both ways.
	 */
	public static DesktopPlatform platform;

	/** A new game on empty preferences (plus the given key/value pairs), shown at the main menu. */
	public static FlowGame start(String... prefs) {
		// Runs first, since frames later drains TestApp.app's runnables.
		TestApp.start();
		// Lets a test call start twice, as MenuTest does, without the earlier game staying alive.
		if (game != null) game.dispose();
		// Drops tasks scheduled by an earlier game so that none fires into the new one.
		Timer.instance().clear();
		EncryptedPreferences.getInstance().clear();
		// Arguments are read as key/value pairs: start("Tutorial0", "true") stores one string, and
		// an odd count fails on the missing value.
		for (int i = 0; i < prefs.length; i += 2) EncryptedPreferences.getInstance().putString(prefs[i], prefs[i + 1]);
		EncryptedPreferences.getInstance().flush();
		platform = new DesktopPlatform();
		game = new FlowGame(platform);
		platform.setGameCallback(game);
		game.create();
		// The same 800x480 size that tap and drag assume when they flip y.
		game.resize(800, 480);
		// Waits up to 20 real seconds for the main menu, then runs five more frames so that work
		// posted during the switch is done before the test acts.
		until(() -> game.getCurScreen() == ScreenType.MainScreen, 20);
		frames(5);
		return game;
	}

	/** Runs n frames: posted runnables first, then a render. */
	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Runnables go before render, so work posted by the last input or by a Timer task
			// shows in the same frame.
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
		// One more frame after the deadline runs whatever came due during the last sleep. For
		// example, seconds(0.5f) runs at most about a hundred 5 ms sleeps, each with a frame.
		frames(1);
	}

	/** Runs frames until the condition holds, failing after that many real seconds. */
	public static void until(BooleanSupplier condition, float s) {
		long end = System.nanoTime() + (long) (s * 1e9);
		// The condition is checked before each frame. One that already holds returns at once
		// without a frame, and the deadline only fails a condition that is still false.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			frames(1);
			sleep();
		}
	}

	/** Waits that many real seconds without a frame, so that due Timer runs queue up. */
	public static void idle(float s) {
		// No frame runs here, so due work piles up and is all run by the next frames call.
		for (long end = System.nanoTime() + (long) (s * 1e9); System.nanoTime() < end;) sleep();
	}

	private static void sleep() {
		try {
			// 5 ms keeps the loops from spinning; an interrupt becomes an unchecked exception
			// because the callers declare none.
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void tap(float x, float y) {
		// Screen y counts down from the top, so stage y 100 becomes screen y 380. One frame
		// between press and release keeps them separate, and the two frames after let click
		// handlers and posted work run.
		game.touchDown((int) x, (int) (480 - y), 0, 0);
		frames(1);
		game.touchUp((int) x, (int) (480 - y), 0, 0);
		frames(2);
	}

	/** Taps the middle of an actor. */
	public static void tap(Actor actor) {
		// The centre is mapped through the parents' transforms, so a nested actor is hit where it
		// is drawn.
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		tap(p.x, p.y);
	}

	/** Presses at the first point, moves through the others in small steps and lifts at the last. */
	public static void drag(float... xy) {
		// Needs an even number of values; with a single point it is a plain press and lift.
		game.touchDown((int) xy[0], (int) (480 - xy[1]), 0, 0);
		frames(1);
		for (int i = 2; i < xy.length; i += 2) {
			for (int k = 1; k <= 8; k++) {
				// Each segment is split into eight steps at k/8; from (700,230) to (100,230) each
				// step moves 75 px to the left.
				float x = xy[i - 2] + (xy[i] - xy[i - 2]) * k / 8, y = xy[i - 1] + (xy[i + 1] - xy[i - 1]) * k / 8;
				game.touchDragged((int) x, (int) (480 - y), 0);
				frames(1);
			}
		}
		// Released at the last point given, which the last step has already reached.
		game.touchUp((int) xy[xy.length - 2], (int) (480 - xy[xy.length - 1]), 0, 0);
		frames(2);
	}

	/** Taps the visible image that shows this region (a button's picture). */
	public static void tap(TextureRegion region) {
		tap(find(region));
	}

	public static Actor find(TextureRegion region) {
		return find(imageOf(region));
	}

	/** The first visible actor that matches, searched through every stage of the current screen, popups first. */
	public static Actor find(Predicate<Actor> match) {
		// Visits the screen class and then its superclasses, each in getDeclaredFields order; only
		// fields declared exactly as Stage are searched.
		for (Class<?> c = game.getScreen().getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() != Stage.class) continue;
				Actor found = find(((Stage) field(game.getScreen(), f.getName())).getRoot(), match);
				if (found != null) return found;
			}
		}
		// isOnScreen relies on this AssertionError to mean that nothing matched.
		throw new AssertionError("not on screen");
	}

	private static Actor find(Actor actor, Predicate<Actor> match) {
		// An invisible actor hides its whole subtree, and a parent is tested before its children,
		// so the outermost match wins.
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

	/** Matches an image that shows this region. */
	public static Predicate<Actor> imageOf(TextureRegion region) {
		// Regions are compared by identity, so only an image built from the same TextureRegion
		// object matches.
		return a -> a instanceof Image && ((Image) a).getDrawable() instanceof TextureRegionDrawable
				&& ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion() == region;
	}

	/** Matches a label that shows exactly this text. */
	public static Predicate<Actor> labelWithText(String text) {
		return a -> a instanceof Label && ((Label) a).getText().toString().equals(text);
	}

	/** Taps the visible label that shows exactly this text. */
	public static void tapLabel(String text) {
		tap(find(labelWithText(text)));
	}

	/** Whether find would find a match. */
	public static boolean isOnScreen(Predicate<Actor> match) {
		try {
			find(match);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	/** Whether a visible image shows this region. */
	public static boolean isOnScreen(TextureRegion region) {
		return isOnScreen(imageOf(region));
	}

	/** The first visible match inside the popup in this field of the current screen. */
	public static Actor findIn(String popup, Predicate<Actor> match) {
		Actor group = field(popup);
		// isDescendantOf also holds for the group itself; every stage is still searched, not only
		// the popup's.
		return find(match.and(a -> a.isDescendantOf(group)));
	}

	/** Whether the popup in this field of the current screen is displayed (its displayed flag). */
	public static boolean isDisplayed(String popup) {
		// Reads a boolean field named displayed on the popup object; if that field is absent,
		// IllegalArgumentException is thrown.
		return field(field(popup), "displayed");
	}

	/** Taps the image of this region inside the popup in this field of the current screen. */
	public static void tapImageIn(String popup, TextureRegion region) {
		tap(findIn(popup, imageOf(region)));
	}

	/** Taps the main menu's store button (an image with a LightEffectDrawable). */
	public static void tapStoreButton() {
		// The first visible image drawn with a LightEffectDrawable, found on any stage of the
		// screen.
		tap(find(a -> a instanceof Image && ((Image) a).getDrawable() instanceof LightEffectDrawable));
	}

	/** From the main menu, taps Free Play and waits for the pack screen. */
	public static void openFreePlay() {
		tap(MainScreenResources.getInstance().buttonFreeplay);
		until(() -> screen() == ScreenType.PackScreen, 10);
	}

	/** The pack screen's block of this pack (the one with a star count). */
	public static Actor packBlock(int pack) {
		// pack is boxed to Integer, so equals holds only when packID holds an int; requiring a
		// starLabel skips any block of that pack that has none.
		return find(a -> a instanceof PackBlock && field(a, "packID").equals(pack) && field(a, "starLabel") != null);
	}

	/** The level screen's block of this level. */
	public static Actor levelBlock(int level) {
		return find(a -> a instanceof LevelBlock && field(a, "levelID").equals(level));
	}

	/** Opens a pack's level from the main menu; returns the level's line of the pack file. */
	public static String openLevel(int pack, int level) {
		openFreePlay();
		tap(packBlock(pack));
		until(() -> screen() == ScreenType.LevelScreen, 10);
		tap(levelBlock(level));
		until(() -> screen() == ScreenType.BoardScreen, 10);
		// Line number level of the pack file, counted from 0, so the returned text is that level's
		// data, header first, in the form Level parses.
		return Gdx.files.internal("data/" + PackScreenResources.getPack(pack).getFile()).readString().split("\n")[level];
	}

	public static void back() {
		// Only the key release is sent, followed by two frames for the reaction.
		game.keyUp(Keys.BACK);
		frames(2);
	}

	public static ScreenType screen() {
		return game.getCurScreen();
	}

	public static EncryptedPreferences prefs() {
		return EncryptedPreferences.getInstance();
	}

	/** An integer preference, 0 when unset. */
	public static int integerPref(String key) {
		return prefs().getInteger(key, 0);
	}

	/** Preference pairs that mark Tutorial0 to Tutorial6 done, followed by the given pairs. */
	public static String[] tutorialsDone(String... more) {
		// Seven pairs take the first 14 slots; tutorialsDone("DisableMusic", "true") gives 16
		// strings for start.
		String[] all = new String[14 + more.length];
		for (int i = 0; i <= 6; i++) {
			all[2 * i] = "Tutorial" + i;
			all[2 * i + 1] = "true";
		}
		System.arraycopy(more, 0, all, 14, more.length);
		return all;
	}

	/** What is printed to System.out while the action runs. */
	public static String printedWhile(Runnable action) {
		return printedWhile(action, "");
	}

	/** What is printed while the action runs and until the awaited text is printed (10 s). */
	public static String printedWhile(Runnable action, String awaited) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The autoflushing stream writes each print into the buffer at once, so the wait below can
		// see it.
		System.setOut(new PrintStream(printed, true));
		try {
			action.run();
			// With the empty awaited text this returns at once, since every string contains it.
			until(() -> printed.toString().contains(awaited), 10);
		} finally {
			// Restored even when the action or the wait fails, so later output is not swallowed.
			System.setOut(out);
		}
		return printed.toString();
	}

	/** A field of the current screen (or of another object), looked up through its classes. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		// The first class that declares the name wins, so a subclass field hides a superclass
		// field of the same name; the unchecked cast fails only where the caller uses the value.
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
		// Reached when no class in the chain declares the name.
		throw new IllegalArgumentException(name);
	}

	public static <T> T field(String name) {
		return field(game.getScreen(), name);
	}

	/** The text of the label in this field of the object. */
	public static String labelText(Object owner, String label) {
		return ((Label) field(owner, label)).getText().toString();
	}

	/** The text of the label in this field of the current screen. */
	public static String labelText(String label) {
		return labelText(game.getScreen(), label);
	}

}
