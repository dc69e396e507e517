/*
 * Runs the libGDX game: it owns the shared sprite batch and skin, switches among lazily created
 * screens, and passes input events and platform callbacks to whichever screen is current.
 * gotoScreen picks music and ambient sound, creates or reuses the target screen, frees screens
 * that must be rebuilt, and records the screen being left on a stack that backLastScreen and the
 * back key pop. Purchase and day-change callbacks update the encrypted preferences and send
 * analytics events before telling the current screen. Screens read and set the current pack and
 * level ids kept here.
 */
package com.lanbetor.pocketrailroad;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.doodlemobile.gamecenter.DoodlePublic;
import com.doodlemobile.gamecenter.DoodlePublicCallback;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.libfacebook.ConnectCallback;
import com.lanbetor.libfacebook.ConnectWithFacebook;
import com.lanbetor.libfacebook.FacebookUser;
import com.lanbetor.libfacebook.TimeSetCallback;
import com.lanbetor.pocketrailroad.flurry.EventKeys;
import com.lanbetor.pocketrailroad.flurry.EventParameters;
import com.lanbetor.pocketrailroad.flurry.EventTypes;
import com.lanbetor.pocketrailroad.resources.Assets;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.DailyBonusScreenResources;
import com.lanbetor.pocketrailroad.resources.MoreCoinsScreenResources;
import com.lanbetor.pocketrailroad.resources.PackScreenResources;
import com.lanbetor.pocketrailroad.screens.AchievementScreen;
import com.lanbetor.pocketrailroad.screens.BaseScreen;
import com.lanbetor.pocketrailroad.screens.BoardScreen;
import com.lanbetor.pocketrailroad.screens.DailyBonusScreen;
import com.lanbetor.pocketrailroad.screens.LevelScreen;
import com.lanbetor.pocketrailroad.screens.LoadingScreen;
import com.lanbetor.pocketrailroad.screens.MainScreen;
import com.lanbetor.pocketrailroad.screens.MoreCoinsScreen;
import com.lanbetor.pocketrailroad.screens.MorePacksScreen;
import com.lanbetor.pocketrailroad.screens.PackScreen;
import com.lanbetor.pocketrailroad.screens.ScreenType;
import com.lanbetor.pocketrailroad.screens.StoreScreen;
import com.lanbetor.pocketrailroad.screens.TimeLimitedOfferScreen;
import com.lanbetor.pocketrailroad.screens.TimePackScreen;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class FlowGame extends Game implements InputProcessor, ConnectCallback, TimeSetCallback, DoodlePublicCallback {
	private static final String TAG = FlowGame.class.getSimpleName();

	public SpriteBatch batch; // used by all screens

	public Skin skin; // shared skins

	/**
	 * Screen shown last by gotoScreen; null before the first call in create, so the first push
	 * onto the stack stores null.
	 */
	private ScreenType curScreen;
	/**
	 * Back history: gotoScreen pushes the screen being left when diff is -1 or higher and empties
	 * the stack on reaching the main screen; back moves pass -2 or -3, so they do not push again.
	 */
	private Stack<ScreenType> screenStack = new Stack<ScreenType>();
	/**
	 * Set by screens; getCurPackStar and getCurLevelStar use these ids to find stars in
	 * preferences.
	 */
	private int curPackID;
	private int curLevelID;

	// different screen of this game
	private LoadingScreen loadingScreen = null;
	private MainScreen mainScreen = null;
	private PackScreen packScreen = null;
	private LevelScreen levelScreen = null;
	public BoardScreen boardScreen = null;
	private TimePackScreen timePackScreen = null;

	private MoreCoinsScreen moreCoinsScreen = null;
	private TimeLimitedOfferScreen timeofferScreen;

	private AchievementScreen achievementScreen = null;
	private StoreScreen storeScreen = null;
	private DailyBonusScreen dailyBonusScreen = null;

	private MorePacksScreen morePacksScreen = null;

	/**
	 * Fixed virtual size; resize passes these values instead of the real window size.
	 */
	private final int screenWidth = 800;
	private final int screenHeight = 480;

	public ConnectWithFacebook android_app;

	public float getWidth(){
		return screenWidth;
	}

	public float getHeight(){
		return screenHeight;
	}

	public FlowGame(ConnectWithFacebook app) {
		android_app = app;
	}


	@Override
	public void create() {
		Gdx.app.setLogLevel(Application.LOG_ERROR);
		// The back key is caught so keyUp can route it instead of the system handling it.
		Gdx.input.setCatchBackKey(true);
		// The game receives all input itself and forwards touches to the current screen.
		Gdx.input.setInputProcessor(this);

		skin = new Skin(Gdx.files.internal("data/uiskin.json"));

		batch = new SpriteBatch();

		Gdx.app.log(TAG, "setPriorLanguage: "+android_app.getLanguage());
		Assets.setPriorLanguage(android_app.getLanguage());
		Assets.getInstance().init(new AssetManager());
		gotoScreen(ScreenType.LoadingScreen, null, -1);

		// When already connected, pending requests are replaced by three queued ones for the user,
		// the friends and the score; runNextAction starts the first.
		if (android_app.isConnected()) {
			android_app.clearActions();
			android_app.checkIncomingNotification();

			android_app.addActions(Arrays.asList(new Runnable[]{
				new Runnable() {
					@Override
					public void run() {
						android_app.getMeInformation();
					}
				},
				new Runnable() {
					@Override
					public void run() {
						android_app.getFriendsInformation();
					}
				},
				new Runnable() {
					@Override
					public void run() {
						android_app.getScore();
					}
				}
			}));

			android_app.runNextAction();
		}
	}

	/**
	 * diff selects the behaviour: above 0 builds a timed board, -1 or 0 is a forward move that
	 * pushes the screen being left, -2 is a back move that does not push, and -3 is a back move
	 * that also keeps an existing board. source goes to the screens that take one.
	 */
	public void gotoScreen(ScreenType screenType, String source, int diff) {
		Gdx.app.log(TAG, "goto "+screenType.toString());
		ScreenType lastScreen = curScreen;

		// Music switches only when it is not disabled in preferences; other screens keep whatever
		// track is already playing.
		if(!EncryptedPreferences.getInstance().getBoolean("DisableMusic", false)){
			if (screenType == ScreenType.BoardScreen) {
				AudioResources.getInstance().stopStartMenuMusic();
				if(diff > 0) {
					AudioResources.getInstance().playBoardMusicTimeAttck();
				} else {
					AudioResources.getInstance().playBoardMusicFreePlay();
				}
			} else if (screenType == ScreenType.MainScreen || screenType == ScreenType.PackScreen || screenType == ScreenType.LevelScreen || screenType == ScreenType.TimePackScreen) {
				AudioResources.getInstance().stopBoardMusic();
				AudioResources.getInstance().playStartMenuMusic();
			}
		}

		// Ambient sound plays only on the board and stops on every other screen, unless the app
		// restricts sound; android_app must implement each platform interface it is cast to here
		// and below.
		if(!((DoodlePublic) android_app).isRestrictSound()) {
			if (screenType == ScreenType.BoardScreen) {
				AudioResources.getInstance().playSurroundingSound();
			} else {
				AudioResources.getInstance().stopSurroundingSound();
			}
		}

		switch (screenType) {
		case LoadingScreen:
			if (this.loadingScreen == null)
				this.loadingScreen = new LoadingScreen(this);
			setScreen(this.loadingScreen);
			curScreen = ScreenType.LoadingScreen;
			break;
		case DailyBonusScreen:
			if(dailyBonusScreen == null){
				dailyBonusScreen = new DailyBonusScreen(this);
			}
			setScreen(dailyBonusScreen);
			curScreen = ScreenType.DailyBonusScreen;
			break;

		case MorePacksScreen:
			if(morePacksScreen == null){
				morePacksScreen = new MorePacksScreen(this);
			}
			setScreen(morePacksScreen);
			curScreen = ScreenType.MorePacksScreen;
			break;

		case MainScreen:
			// Reaching the main screen means loading is over, so the loading screen is freed and
			// is only rebuilt if it is requested again.
			if (this.loadingScreen != null){
				this.loadingScreen.dispose();
				this.loadingScreen = null;
			}
			((DoodlePublic)android_app).hideFullScreen();
			if (mainScreen == null)
				mainScreen = new MainScreen(this);

			setScreen(mainScreen);
			curScreen = ScreenType.MainScreen;
			break;
		case PackScreen:
			// Showing the pack list frees the level screen, so the next level visit rebuilds it
			// with its new source.
			if (this.levelScreen != null){
				this.levelScreen.dispose();
				this.levelScreen = null;
			}
			if (packScreen == null)
				packScreen = new PackScreen(this);

			setScreen(packScreen);

			curScreen = ScreenType.PackScreen;
			break;
		case LevelScreen:
			if (this.boardScreen != null){
				this.boardScreen.dispose();
				this.boardScreen = null;
			}
			// On return from the board the existing level screen is reused as it is rather than
			// rebuilt.
			if(curScreen != ScreenType.BoardScreen) {
				if (levelScreen == null)
					levelScreen = new LevelScreen(this, source);
			}
			setScreen(levelScreen);
			curScreen = ScreenType.LevelScreen;
			break;
		case BoardScreen:
			// A new board is built on every visit except -3 with one existing, which keeps the
			// game in progress after the store or coin screen. A board that is replaced is freed.
			if(boardScreen == null || diff != -3) {
				if (this.boardScreen != null)
					this.boardScreen.dispose();
				if (diff > 0) {
					boardScreen = new BoardScreen(this, source, diff);
				} else {
					boardScreen = new BoardScreen(this, source);
				}
			}
			setScreen(boardScreen);
			curScreen = ScreenType.BoardScreen;
			break;
		case TimePackScreen:

			if (this.boardScreen != null){
				this.boardScreen.dispose();
				this.boardScreen = null;
			}
			if (this.timePackScreen == null)
				this.timePackScreen = new TimePackScreen(this);

			setScreen(timePackScreen);
			curScreen = ScreenType.TimePackScreen;
			break;
		case MoreCoinsScreen:
			// A reused coin screen gets the new source, which onPurchaseSuccess later reports as
			// the purchase type.
			if (moreCoinsScreen == null)
				moreCoinsScreen = new MoreCoinsScreen(this, source);
			else
				moreCoinsScreen.setSource(source);
			setScreen(moreCoinsScreen);
			curScreen = ScreenType.MoreCoinsScreen;
			break;
		case TimeLimitedOfferScreen:
			if(timeofferScreen==null)
				timeofferScreen = new TimeLimitedOfferScreen(this);
			setScreen(timeofferScreen);
			curScreen = ScreenType.TimeLimitedOfferScreen;
			break;
		case StoreScreen:
			if (storeScreen == null)
				storeScreen = new StoreScreen(this, source);
			else
				storeScreen.setSource(source);
			setScreen(storeScreen);
			curScreen = ScreenType.StoreScreen;
			break;
		case AchievementScreen:
			if (achievementScreen == null)
				achievementScreen = new AchievementScreen(this);
			setScreen(achievementScreen);
			curScreen = ScreenType.AchievementScreen;
			break;
		default:
			Gdx.app.log(TAG, "goto a wrong screen " + screenType);
		}

		// Reaching the main screen clears the history, so back from there exits the game once the
		// main screen's own backPressed declines.
		if(curScreen == ScreenType.MainScreen){
			screenStack.clear();
		}else if(diff > -2){
			screenStack.push(lastScreen);
		}
	}

	public ScreenType getCurScreen(){
		return curScreen;
	}

	/**
	 * Pops the previous screen; leaving the coin screen, or the store when it was opened from the
	 * board, passes -3 so a board in progress is kept. With empty history the app exits.
	 */
	public void backLastScreen(){
		if(screenStack.size() > 0) {
			((DoodlePublic)android_app).hideFeatureView();

			ScreenType last = screenStack.pop();
			if(curScreen == ScreenType.MoreCoinsScreen
					|| (curScreen == ScreenType.StoreScreen && last == ScreenType.BoardScreen)) {
				gotoScreen(last, null, -3);
			}else{
				gotoScreen(last, null, -2);
			}
		}else{
			Gdx.app.exit();
		}
	}

	/**
	 * Ignores the real size and always gives 800x480 to the current screen.
	 */
	@Override
	public void resize(int width, int height){
		//fix the screen size
		super.resize(screenWidth, screenHeight);
	}

	@Override
	public void resume(){
		// A null asset manager means assets were lost while paused, so everything reloads through
		// the loading screen; otherwise only the resources are re-initialised.
		if(Assets.getInstance().getAssetManager() == null){
			Assets.getInstance().init(new AssetManager());
			gotoScreen(ScreenType.LoadingScreen, null, -1);
		}else{
			Assets.getInstance().initResources();
		}
		super.resume();
	}

	@Override
	public void dispose() {
		Gdx.app.log(TAG, "dispose");
		Assets.getInstance().dispose();
		skin.dispose();
		batch.dispose();
		super.dispose();
	}
	

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		boolean ret = false;
		if (keycode == Keys.BACK) {
			// The board and main screens get the back key first, and navigation goes back only if
			// their backPressed returns false. On the loading screen back does nothing, yet the
			// key is still consumed.
			if (curScreen == ScreenType.BoardScreen && ((BoardScreen)getScreen()).backPressed()) {
			}else if(curScreen == ScreenType.MainScreen && ((MainScreen)getScreen()).backPressed()){
			} else if (curScreen != ScreenType.LoadingScreen) {
				backLastScreen();
			}
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Only the first pointer is forwarded, so extra fingers are ignored for touch down and
		// drag, while touch up is forwarded for every pointer. The current screen must implement
		// InputProcessor.
		if(pointer>0)
			return false;

		return ((InputProcessor)this.getScreen()).touchDown(x, y, pointer, button);
	}


	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		return ((InputProcessor)this.getScreen()).touchUp(x, y, pointer, button);
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		if(pointer>0)
			return false;
		return ((InputProcessor)this.getScreen()).touchDragged(x, y, pointer);
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	/**
	 * These delegate to the level screen, which must exist; showing the pack screen frees it.
	 */
	public boolean hasPreLevel() {
		return levelScreen.hasPreLevel();
	}

	public boolean hasNextLevel() {
		return levelScreen.hasNextLevel();
	}

	public String getPreLevel() {
		return levelScreen.getPreLevel();
	}

	public String getNextLevel() {
		return levelScreen.getNextLevel();
	}
	
	public void setCurLevelID(int levelID){
		this.curLevelID = levelID;
	}
	
	public int getCurLevelID(){
		return this.curLevelID;
	}
	
	public void setCurPackID(int packID){
		this.curPackID = packID;
	}
	
	public int getCurPackID(){
		return this.curPackID;
	}

	@Override
	public void onTimeSet(){
		Gdx.app.log(TAG, "onTimeSet");
		Calendar today = Calendar.getInstance();

		// On the first run today is stored as both the daily launch date and the first launch
		// date.
		long launchDate = EncryptedPreferences.getInstance().getLong("LaunchDate", 0);
		if(launchDate == 0){
			launchDate = today.getTimeInMillis();
			EncryptedPreferences.getInstance().putLong("LaunchDate", launchDate);
			EncryptedPreferences.getInstance().putLong("FirstLaunchDate", launchDate);
			EncryptedPreferences.getInstance().flush();
		}
		Calendar launchdayCal = Calendar.getInstance();
		launchdayCal.setTimeInMillis(launchDate);
		long daysBetween = MyUtils.daysBetween(launchdayCal, today);
		//new day,
		if(daysBetween != 0){
			EncryptedPreferences.getInstance().putLong("LaunchDate", today.getTimeInMillis());
			EncryptedPreferences.getInstance().remove("ContinuousDays");
			EncryptedPreferences.getInstance().remove("NewDailyBonus");
			EncryptedPreferences.getInstance().remove("InfiniteHints");
			EncryptedPreferences.getInstance().remove("FirstShowToday");
			for(int i=1;i<=7;i++){
				EncryptedPreferences.getInstance().remove("DailyBonus"+i);
			}
			EncryptedPreferences.getInstance().flush();
		}
	}

	public char[] getCurPackStar(){
		String levelStarStr = EncryptedPreferences.getInstance().getString("PackStar"+this.curPackID, null);
		// With nothing stored, a string of PackScreenResources.packLevels '0' characters is
		// returned.
		if(levelStarStr == null){
			char[] str = new char[PackScreenResources.packLevels];
			Arrays.fill(str, '0');
			return str;
		}
		return levelStarStr.toCharArray();
	}

	public char getCurLevelStar(){
		char[] curPackStar = getCurPackStar();
		// curLevelID must be less than the length of the stored star string.
		return curPackStar[this.curLevelID];
	}

	public boolean isAdFree(){
		return EncryptedPreferences.getInstance().getBoolean("AdFree", false);
	}

	@Override
	public void onPurchaseSuccess(int id, boolean adFree){
		// Coins for the product id are added to the stored balance and flushed before anything is
		// logged.
		int coins = EncryptedPreferences.getInstance().getInteger("Coins", 0) + MoreCoinsScreenResources.getCoin(id);
		EncryptedPreferences.getInstance().putInteger("Coins", coins);

		if(adFree){
			EncryptedPreferences.getInstance().putBoolean("AdFree", true);
		}
		EncryptedPreferences.getInstance().flush();

		Map<String, String> map = new HashMap<String, String>();
		map.put(EventParameters.type.toString(), EventTypes.Buy.toString());
		map.put(EventParameters.coins.toString(), String.valueOf(MoreCoinsScreenResources.getCoin(id)));
		((FlurryInterface)android_app).logEvent(EventKeys.Coins_Out.toString(), map);

		Calendar today = Calendar.getInstance();
		// Uses the first launch date rather than the daily one, and day is 1 plus the days-between
		// value, so a result of 2 is sent as day 3.
		long launchDate = EncryptedPreferences.getInstance().getLong("FirstLaunchDate", 0);
		if(launchDate == 0){
			launchDate = today.getTimeInMillis();
			EncryptedPreferences.getInstance().putLong("LaunchDate", launchDate);
			EncryptedPreferences.getInstance().putLong("FirstLaunchDate", launchDate);
			EncryptedPreferences.getInstance().flush();
		}
		Calendar launchdayCal = Calendar.getInstance();
		launchdayCal.setTimeInMillis(launchDate);
		long daysBetween = 1 + MyUtils.daysBetween(launchdayCal, today);

		int packProgress = EncryptedPreferences.getInstance().getInteger("PackPlayedCount", 0);
		int levelProgress = EncryptedPreferences.getInstance().getInteger("LevelPlayedCount", 0);

		Map<String, String> parameters = new HashMap<String, String>();

		parameters.put(EventParameters.day.toString(), String.valueOf(daysBetween));
		parameters.put(EventParameters.pack.toString(), String.valueOf(packProgress));
		parameters.put(EventParameters.level.toString(), String.valueOf(levelProgress));
		parameters.put(EventParameters.dollars.toString(), String.valueOf(MoreCoinsScreenResources.getDollar(id)));
		// The purchase type is the source last given to the coin screen, or the Null type if that
		// screen was never opened.
		if(moreCoinsScreen != null)
			parameters.put(EventParameters.type.toString(), moreCoinsScreen.getSource());
		else
			parameters.put(EventParameters.type.toString(), EventTypes.Null.toString());

		// The first purchase event is sent only once, guarded by a stored flag.
		if(!EncryptedPreferences.getInstance().getBoolean("First_Coins_Purchase", false)) {
			((FlurryInterface) android_app).logEvent(EventKeys.First_Coins_Purchase.toString(), parameters);
			EncryptedPreferences.getInstance().putBoolean("First_Coins_Purchase", true);
			EncryptedPreferences.getInstance().flush();
		}
		((FlurryInterface)android_app).logEvent(EventKeys.Coins_Purchase.toString(), parameters);

		// The current screen must extend BaseScreen for this and the forwarded callbacks below.
		if(getScreen() != null)
			((BaseScreen)getScreen()).onPurchaseSuccess(id, adFree);
	}

	@Override
	public void setMeInformation(FacebookUser user){
		if(getScreen() != null)
			((BaseScreen)getScreen()).setMeInformation(user);
	}
	@Override
	public void setFriendsInformation(){
		if(getScreen() != null)
			((BaseScreen)getScreen()).setFriendsInformation();
	}
	@Override
	public void setScores(){
		if(getScreen() != null)
			((BaseScreen)getScreen()).setScores();
	}
	@Override
	public void setUserInformation(FacebookUser user){
		if(getScreen() != null)
			((BaseScreen)getScreen()).setUserInformation(user);
	}

	@Override
	public void loggedOut(String source){
		if(getScreen() != null)
			((BaseScreen)getScreen()).loggedOut(source);

		// The cached profile picture is cleared after the screen has reacted to the logout.
		DailyBonusScreenResources.getInstance().clearFacebookUserPicture();
		((FlurryInterface) android_app).logEvent(EventKeys.FB_Logout_OK.toString());
	}

	@Override
	public void loggedIn(String source){
		if(getScreen() != null)
			((BaseScreen)getScreen()).loggedIn(source);
	}

	@Override
	public void publishedSuccess(String source){
		if(getScreen() != null)
			((BaseScreen)getScreen()).publishedSuccess(source);

		Map<String, String> map = new HashMap<String, String>();
		map.put(EventParameters.type.toString(), source);
		((FlurryInterface)android_app).logEvent(EventKeys.FB_Share_OK.toString(), map);
	}

	@Override
	public void invitedSuccess(String source, int friendNumber){
		if(getScreen() != null)
			((BaseScreen)getScreen()).invitedSuccess(source, friendNumber);

		Map<String, String> map = new HashMap<String, String>();
		map.put(EventParameters.type.toString(), source);
		map.put(EventParameters.friends.toString(), String.valueOf(friendNumber));
		((FlurryInterface)android_app).logEvent(EventKeys.FB_Invite_OK.toString(), map);
	}
}
