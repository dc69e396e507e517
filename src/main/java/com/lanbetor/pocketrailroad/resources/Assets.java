/*
 * Singleton that drives asset loading through a libGDX AssetManager. init loads the loading-screen
 * and JPG atlases at once, then resume queues every screen's atlases, music and sounds. Callers
 * poll update or getProgress, then call initResources to wait for the rest, build shaders and give
 * each loaded atlas and audio file to its resource holder. On low-resolution screens each atlas is
 * loaded under its name plus "4", but holders still receive the base name. The class also loads
 * language-detection profiles, detects a text's language and builds FreeType fonts for given
 * characters.
 */
package com.lanbetor.pocketrailroad.resources;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;
import com.cybozu.labs.langdetect.Detector;
import com.cybozu.labs.langdetect.DetectorFactory;
import com.cybozu.labs.langdetect.LangDetectException;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.libfacebook.LanguageType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Assets implements Disposable {
	private static final String TAG = Assets.class.getSimpleName();
	
	/**
	 * The list order sets the order of loading and initialising. TimeLimitedOfferScreenResources
	 * is skipped in both resume and initResources once the "TimeLimitPassed" preference is true,
	 * so those two checks must stay the same.
	 */
	public static final List<BaseResources> screenResources = Arrays.asList (
		SharedResources.getInstance(),
		BoardScreenResources.getInstance(),
		MainScreenResources.getInstance(),
		PackScreenResources.getInstance(),
		DailyBonusScreenResources.getInstance(),
		TimeLimitedOfferScreenResources.getInstance()
	);
	
	/**
	 * Computed once, when the class loads. For example 480x320 = 153600 is low resolution, while
	 * 800x480 = 384000 is not.
	 */
	public static boolean isLowRes = Gdx.graphics.getWidth() * Gdx.graphics.getHeight() <= 154401;

	/**
	 * Created on the first getInstance call and set back to null by dispose.
	 */
	private static Assets instance;	
	private AssetManager assetManager;
	
	public static Assets getInstance() {
		if (instance == null)
			instance = new Assets();
		return instance;
	}

	public static ShaderProgram CirclarShader;
	public static ShaderProgram FlashEffectShader;
	public static ShaderProgram GrayImageShader;

	/**
	 * Maps language codes to prior weights for detection. The keys also decide which profile files
	 * loadProfile reads. Base weight is 0.1, and setPriorLanguage raises one language to 0.5.
	 */
	private static HashMap<String, Double> priorMap = new HashMap<String, Double>();
	
	static {
		priorMap.put(LanguageType.en.toString(), 0.1);
		priorMap.put(LanguageType.ko.toString(), 0.1);
		priorMap.put(LanguageType.ja.toString(), 0.1);
		priorMap.put(LanguageType.zh_tw.toString(), 0.1);
	}
	
	public AssetManager getAssetManager() {
		return assetManager;
	}
	
	/**
	 * Each shader factory throws IllegalArgumentException, with the compile log, if the shader
	 * fails to compile.
	 */
	private static ShaderProgram createFlashEffectShader() {
		final ShaderProgram shader = new ShaderProgram(Gdx.files.internal("shader/flash.vert"), Gdx.files.internal("shader/flash.frag"));
		
		if (!shader.isCompiled())
			throw new IllegalArgumentException("couldn't compile shader: flash, for: " + shader.getLog());
		return shader;
	}

	private static ShaderProgram createGrayImageShader() {
		final ShaderProgram shader = new ShaderProgram(Gdx.files.internal("shader/building.vert"), Gdx.files.internal("shader/building.frag"));
		
		if (!shader.isCompiled())
			throw new IllegalArgumentException("couldn't compile shader: building, for: " + shader.getLog());
		return shader;
	}
	
	private static ShaderProgram createCirclarShader() {
		final ShaderProgram shader = new ShaderProgram(Gdx.files.internal("shader/circlar.vert"), Gdx.files.internal("shader/circlar.frag"));
		
		if (!shader.isCompiled())
			throw new IllegalArgumentException("couldn't compile shader: circlar, for: " + shader.getLog());
		return shader;
	}
	
	/**
	 * Each call advances the queued loads a step and returns true once nothing is left in the
	 * queue.
	 */
	public boolean update() {
		return assetManager.update();
	}
	
	public void init(AssetManager assetManager) {
		if (isLowRes) assetManager.load(LoadingScreenResources.getInstance().getAtlasFile() + "4", TextureAtlas.class);
		else assetManager.load(LoadingScreenResources.getInstance().getAtlasFile(), TextureAtlas.class);
		if (isLowRes) assetManager.load(JpgResources.getInstance().getAtlasFile() + "4", TextureAtlas.class);
		else assetManager.load(JpgResources.getInstance().getAtlasFile(), TextureAtlas.class);
		// Blocks until both atlases are loaded, so the get calls below find them.
		assetManager.finishLoading();
		
		// The holder is keyed by the base file name even when the "4" atlas was loaded.
		if (isLowRes) LoadingScreenResources.getInstance().init(LoadingScreenResources.getInstance().getAtlasFile(), assetManager.get(LoadingScreenResources.getInstance().getAtlasFile() + "4", TextureAtlas.class));
		else LoadingScreenResources.getInstance().init(LoadingScreenResources.getInstance().getAtlasFile(), assetManager.get(LoadingScreenResources.getInstance().getAtlasFile(), TextureAtlas.class));
		if (isLowRes) JpgResources.getInstance().init(JpgResources.getInstance().getAtlasFile(), assetManager.get(JpgResources.getInstance().getAtlasFile() + "4", TextureAtlas.class));
		else JpgResources.getInstance().init(JpgResources.getInstance().getAtlasFile(), assetManager.get(JpgResources.getInstance().getAtlasFile(), TextureAtlas.class));

		resume(assetManager);
	}

	/**
	 * Only queues loads and does not wait for them, so initResources must run later to fetch the
	 * assets. Texture.setAssetManager lets libGDX reload managed textures through this manager
	 * after the GL context is lost.
	 */
	public void resume(AssetManager assetManager) {
		this.assetManager = assetManager;
		Texture.setAssetManager(assetManager);
		
		for (final BaseResources res : screenResources) {
			if (res instanceof TimeLimitedOfferScreenResources && EncryptedPreferences.getInstance().getBoolean("TimeLimitPassed", false)) continue;
			for (final String file : res.getAtlasFileList()) {
				if (isLowRes) assetManager.load(file + "4", TextureAtlas.class);
				else assetManager.load(file, TextureAtlas.class);
			}
		}
		
		for (final String file : AudioResources.getInstance().getMusicFileList()) {
			assetManager.load(file, Music.class);
		}
		
		for (final String file : AudioResources.getInstance().getSoundFileList()) {
			assetManager.load(file, Sound.class);
		}
		loadProfile();		
	}

	@Override
	public void dispose() {
		// Unloads every asset held by the manager before the shaders are freed.
		assetManager.dispose();
		// Shaders are freed, and they and the instance are cleared, so the next getInstance builds
		// a fresh Assets object.
		if (CirclarShader != null)	CirclarShader.dispose();
		if (FlashEffectShader != null)	FlashEffectShader.dispose();
		if (GrayImageShader != null)	GrayImageShader.dispose();
		CirclarShader = null;
		FlashEffectShader = null;
		GrayImageShader = null;
		
		instance = null;
	}

	public float getProgress() {
		return assetManager.getProgress();
	}
	
	/**
	 * Applies the same "4" suffix rule used when the atlases were queued, so the unloaded name
	 * matches the loaded one.
	 */
	public void unload(BaseResources res) {
		for (final String file : res.getAtlasFileList()) {
			if (isLowRes) assetManager.unload(file + "4");
			else assetManager.unload(file);
		}
	}

	public void initResources() {
		// Without GL20 these shaders are not created here, so callers must allow for null fields.
		// They are created once; a resume keeps them, as libGDX restores them with the context.
		if (Gdx.gl20 != null && CirclarShader == null)	CirclarShader = createCirclarShader();
		if (Gdx.gl20 != null && FlashEffectShader == null)	FlashEffectShader = createFlashEffectShader();
		if (Gdx.gl20 != null && GrayImageShader == null)	GrayImageShader = createGrayImageShader();
		
		// Waits for everything resume queued; each get below would fail for an asset that is not
		// loaded.
		assetManager.finishLoading();
		
		if (isLowRes) JpgResources.getInstance().init(JpgResources.getInstance().getAtlasFile(), assetManager.get(JpgResources.getInstance().getAtlasFile() + "4", TextureAtlas.class));
		else JpgResources.getInstance().init(JpgResources.getInstance().getAtlasFile(), assetManager.get(JpgResources.getInstance().getAtlasFile(), TextureAtlas.class));

		for (final BaseResources res : screenResources) {
			if (res instanceof TimeLimitedOfferScreenResources && EncryptedPreferences.getInstance().getBoolean("TimeLimitPassed", false)) continue;
			for (final String file : res.getAtlasFileList()) {
				// Each atlas goes to its holder under the base file name, whichever variant was
				// loaded.
				if (isLowRes) res.init(file, assetManager.get(file + "4", TextureAtlas.class));
				else res.init(file, assetManager.get(file, TextureAtlas.class));
			}		
		}
		
		// Initialised before the store calls that hand it each loaded music and sound.
		AudioResources.getInstance().init();
		for (final String file : AudioResources.getInstance().getMusicFileList()) AudioResources.getInstance().store(file, assetManager.get(file, Music.class));
		for (final String file : AudioResources.getInstance().getSoundFileList()) AudioResources.getInstance().store(file, assetManager.get(file, Sound.class));
	}

	/**
	 * Changes nothing unless an internal "profiles/<lang>" file exists. A language not yet in the
	 * map is added with 0.5, which makes a later loadProfile read its profile too.
	 */
	public static void setPriorLanguage(LanguageType lang) {
		if (Gdx.files.internal("profiles/" + lang.toString()).exists())
			priorMap.put(lang.toString(), 0.5);
	}
	
	// Language Detection
	public void loadProfile() {
		final ArrayList<String> profiles = new ArrayList<String>();
		FileHandle dirHandle;
		// On desktop, profiles are read from "./bin/profiles" instead of "profiles".
		if (Gdx.app.getType() == Application.ApplicationType.Desktop)
			dirHandle = Gdx.files.internal("./bin/profiles");
		else
			dirHandle = Gdx.files.internal("profiles");
		for (FileHandle file : dirHandle.list()) {
			// A file is read only when its name equals a key in priorMap, so profiles for other
			// languages are never loaded.
			if (priorMap.containsKey(file.name())) {
				profiles.add(file.readString());
			}
		}
		try {
			DetectorFactory.loadProfile(profiles);
		} catch (LangDetectException e) {
			Gdx.app.log(TAG, e.toString());
		}
	}

	/**
	 * Returns the detected language code, or defaultLang unchanged if creating the detector or
	 * detecting throws LangDetectException.
	 */
	public String detect(String text, String defaultLang) {
		try {
			final Detector detector = DetectorFactory.create();
			detector.setPriorMap(priorMap);
			detector.append(text);
			defaultLang = detector.detect();
		} catch (LangDetectException e) {
			Gdx.app.log(TAG, e.toString());
		}
		return defaultLang;
	}

	// Localization with Font
	public static BitmapFont getFont(String chars, int size, final String lang, BitmapFont defaultFont) {
		Gdx.app.log(TAG, "getFont: " + chars + " lang: " + lang);
		
		FileHandle fileHandler = null;

		BitmapFont font;
		FreeTypeFontGenerator generator;

		switch (Gdx.app.getType()) {
		case Android:
			// LanguageType.valueOf throws IllegalArgumentException if lang is not exactly the name
			// of a LanguageType constant.
			switch (LanguageType.valueOf(lang)) {
			case zh_cn:
				fileHandler = Gdx.files.absolute("/system/fonts/DroidSansFallback.ttf");
				break;
			case zh_tw:
				fileHandler = Gdx.files.absolute("/system/fonts/DroidSansFallback.ttf");
				break;
			case ko:
				fileHandler = Gdx.files.absolute("/system/fonts/DroidSansFallback.ttf");
				break;
			case ja:
				// Japanese tries DroidSansJapanese, then MTLc3m, then MTLmr3m, and finally
				// DroidSansFallback.
				fileHandler = Gdx.files.absolute("/system/fonts/DroidSansJapanese.ttf");
				if (!fileHandler.exists())
					fileHandler = Gdx.files.absolute("/system/fonts/MTLc3m.ttf");
				if (!fileHandler.exists())
					fileHandler = Gdx.files.absolute("/system/fonts/MTLmr3m.ttf");
				if (!fileHandler.exists())
					fileHandler = Gdx.files.absolute("/system/fonts/DroidSansFallback.ttf");
				break;
			default:
				fileHandler = Gdx.files.absolute("/system/fonts/DroidSans.ttf");
				break;
			}

			// On Android a missing font falls back to DroidSans, then DroidSerif-Regular.
			// defaultFont is returned only when none of them exists.
			if (!fileHandler.exists())
				fileHandler = Gdx.files.absolute("/system/fonts/DroidSans.ttf");
			if (!fileHandler.exists())
				fileHandler = Gdx.files.absolute("/system/fonts/DroidSerif-Regular.ttf");
			if (!fileHandler.exists())
				return defaultFont;
			break;
		case Desktop:
			fileHandler = Gdx.files.absolute("C:/Windows/Fonts/msyh.ttf");
			break;
		default:
			break;
		}

		generator = new FreeTypeFontGenerator(fileHandler);
		final FreeTypeFontParameter parameter = new FreeTypeFontParameter();
		parameter.size = size;
		parameter.characters = chars;
		parameter.flip = false;
		// The font holds glyphs only for the characters in chars, at the given pixel size. The
		// generator is disposed right after, but the returned font stays usable and must be
		// disposed by the caller.
		font = generator.generateFont(parameter);
		generator.dispose();

		return font;
	}
}
