/*
 * Holds assets used across screens: one lazily created instance whose texture-region fields are
 * filled from res/shared.atlas, plus a coin reward amount and the message built from it. A loader
 * takes the path from getAtlasFile or getAtlasFileList and hands the loaded atlas to init, which
 * assigns regions only when the path matches. Until then every region field is null and
 * imageFlingNumbers is empty.
 */
package com.lanbetor.pocketrailroad.resources;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedResources extends BaseResources {
	public static final int facebookConnectRewardCoins = 50;
	/**
	 * Built once from the constant and reads "You are awarded 50 coins for Facebook connect.", so
	 * changing facebookConnectRewardCoins changes the text with it.
	 */
	public static final String facebookConnectRewardText = "You are awarded " + facebookConnectRewardCoins + " coins for Facebook connect.";
	
	/**
	 * Created on the first getInstance call and shared afterwards, so every screen reads the
	 * regions from one object.
	 */
	private static SharedResources instance = null;
	
	/**
	 * Ten digit regions kept in order, so index d holds the region named animation plus d; e.g.
	 * digit 7 is at index 7.
	 */
	public ArrayList<TextureRegion> imageFlingNumbers = new ArrayList<TextureRegion>();
	
	public TextureRegion background;
	public TextureRegion backgroundWoodUp;
	public TextureRegion backgroundWoodRight;
	public TextureRegion backgroundWoodDown;
	public TextureRegion backgroundWoodLeft;
	public TextureRegion backgroundLand;
	public TextureRegion backgroundBar;
	public TextureRegion backgroundTop;
	public TextureRegion imageLink;
	public TextureRegion imagePurchased;
	public TextureRegion buttonBack;
	public TextureRegion buttonClose;
	public TextureRegion buttonHelp;
	public TextureRegion buttonCredits;
	public TextureRegion imageScrollArrow;
	public TextureRegion coins;
	public TextureRegion rope;
	public TextureRegion leaf;
	public TextureRegion leaf1;
	public TextureRegion leaf2;
	public TextureRegion leaf3;
	public TextureRegion leaf4;
	public TextureRegion imageArrow;
	public TextureRegion pageBackground;
	public TextureRegion pageIndicator;
	public TextureRegion trackHorizontal;
	public TextureRegion trackVertical;
	public TextureRegion trackCornerUp;
	public TextureRegion trackCornerDown;
	public TextureRegion imageFlingCoin;
	public TextureRegion imageFlingHint;
	public TextureRegion imageFlingSkip;
	public TextureRegion imageFlingPlus;
	
	public TextureRegion title;
	public TextureRegion imageTrain;
	public TextureRegion blockPass1;
	public TextureRegion blockPass2;
	public TextureRegion blockNotPass;
	public TextureRegion imageDuihao;
	public TextureRegion imageStar;
	
	public TextureRegion gametipTitle;
	public TextureRegion helpTitle;
	public TextureRegion helpa;
	public TextureRegion helpb;
	public TextureRegion helpc;
	public TextureRegion helpd;
	public TextureRegion boardInner;
	public TextureRegion tipBridge;
	public TextureRegion tipObstacle;
	public TextureRegion tipBend;
	public TextureRegion imageHelpArrow;
	public TextureRegion imageGift;
	public TextureRegion imageHand;
	
	private static final String screenAtlasFile = "res/shared.atlas";
	
	/**
	 * Hands back the same object after the first call, so one init run on it fills the fields that
	 * every caller reads.
	 */
	public static SharedResources getInstance() {
		if (instance == null)
			instance = new SharedResources();
		return instance;
	}
	
	@Override
	public String getAtlasFile() {
		return screenAtlasFile;
	}
	
	@Override
	public List<String> getAtlasFileList() {
		return Arrays.asList(screenAtlasFile);
	}
	
	@Override
	public void init(String atlasFile, TextureAtlas atlas) {
		// Any other path is ignored. findRegion returns null for a name missing from the atlas, so
		// a misspelt region shows up later as a null field, not here.
		if (atlasFile.equals(screenAtlasFile)) {
			background = atlas.findRegion("allUIbg");
			backgroundWoodUp = atlas.findRegion("levelselect_wood_up");
			backgroundWoodRight = atlas.findRegion("levelselect-wood_right");
			backgroundWoodDown = atlas.findRegion("levelselect-wood_down");
			backgroundWoodLeft = atlas.findRegion("levelselect-wood-left");
			backgroundLand = atlas.findRegion("timeattack+freeplay_land");
			backgroundBar = atlas.findRegion("upbg_bean");
			backgroundTop = atlas.findRegion("upbg_woodb");
			imageLink = atlas.findRegion("link");
			// imagePurchased and imageDuihao come from different regions, duihao and
			// levelselect_duihao, so changing one leaves the other as it is.
			imagePurchased = atlas.findRegion("duihao");
			buttonBack = atlas.findRegion("back");
			buttonClose = atlas.findRegion("cha");
			buttonHelp = atlas.findRegion("setting_help");
			buttonCredits = atlas.findRegion("credis");
			imageScrollArrow = atlas.findRegion("jiantou");
			coins = atlas.findRegion("coins");
			rope = atlas.findRegion("rope");
			leaf = atlas.findRegion("leaf");
			leaf1 = atlas.findRegion("leaf1");
			leaf2 = atlas.findRegion("leaf2");
			leaf3 = atlas.findRegion("leaf3");
			leaf4 = atlas.findRegion("leaf4");
			imageArrow = atlas.findRegion("arrow");
			pageBackground = atlas.findRegion("point_bg");
			pageIndicator = atlas.findRegion("point2");
			trackHorizontal = atlas.findRegion("track_horizontal");
			trackVertical = atlas.findRegion("track_vertical");
			trackCornerUp = atlas.findRegion("track_corner_up");
			trackCornerDown = atlas.findRegion("track_corner_down");
			imageFlingCoin = atlas.findRegion("animationcoins");
			imageFlingHint = atlas.findRegion("animationhint");
			imageFlingSkip = atlas.findRegion("animationskip");
			imageFlingPlus = atlas.findRegion("animationjiahao");
			// Cleared first so repeated init calls keep exactly ten entries instead of appending
			// another set.
			imageFlingNumbers.clear();
			imageFlingNumbers.add(atlas.findRegion("animation0"));
			imageFlingNumbers.add(atlas.findRegion("animation1"));
			imageFlingNumbers.add(atlas.findRegion("animation2"));
			imageFlingNumbers.add(atlas.findRegion("animation3"));
			imageFlingNumbers.add(atlas.findRegion("animation4"));
			imageFlingNumbers.add(atlas.findRegion("animation5"));
			imageFlingNumbers.add(atlas.findRegion("animation6"));
			imageFlingNumbers.add(atlas.findRegion("animation7"));
			imageFlingNumbers.add(atlas.findRegion("animation8"));
			imageFlingNumbers.add(atlas.findRegion("animation9"));
			
			title = atlas.findRegion("levelselect");
			imageTrain = atlas.findRegion("levelselect_train");
			blockPass1 = atlas.findRegion("levelselect_guanka_pass_green");
			blockPass2 = atlas.findRegion("levelselect_guanka_pass_yellow");
			blockNotPass = atlas.findRegion("levelselect_guanka_nopass");
			imageDuihao = atlas.findRegion("levelselect_duihao");
			imageStar = atlas.findRegion("levelselect_star");
			
			gametipTitle = atlas.findRegion("gametip_title");
			helpTitle = atlas.findRegion("help_title");
			helpa = atlas.findRegion("helpa");
			helpb = atlas.findRegion("helpb");
			helpc = atlas.findRegion("helpc");
			helpd = atlas.findRegion("helpd");
			boardInner = atlas.findRegion("blackboard_bg");
			tipBridge = atlas.findRegion("bridge");
			tipObstacle = atlas.findRegion("zhangaiwu");
			tipBend = atlas.findRegion("zhuanhuan");
			imageHelpArrow = atlas.findRegion("help_jiantou");
			imageGift = atlas.findRegion("justforyou");
			imageHand = atlas.findRegion("hand");
		}
	}
}
