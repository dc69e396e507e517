/*
 * Draws a Facebook leaderboard panel on one side of the screen and switches between three views: a
 * sign-in prompt when no account is connected, a folded view with only the player's own block, and
 * an unfolded view with a scrolling ranked list of friends and an invite button. updateState is
 * the single refresh point. It reads the connection state, totals the player's score from stored
 * pack results and ranks it against friends through getLeaderList. It then builds the needed view
 * once, on first use, and hides the other two. setFolded stores which connected view is wanted and
 * defers updateState to the render thread, and the fold buttons call it to flip between the two
 * views.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.gdx.extensions.PagedScrollPaneCallback;
import com.lanbetor.libfacebook.FacebookUser;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.flurry.EventKeys;
import com.lanbetor.pocketrailroad.flurry.EventParameters;
import com.lanbetor.pocketrailroad.flurry.EventTypes;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;
import com.lanbetor.pocketrailroad.resources.DailyBonusScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;
import com.lanbetor.pocketrailroad.resources.TimePackScreenResources;
import com.lanbetor.pocketrailroad.screens.ScreenType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class FacebookLeaderBoard extends Group implements PagedScrollPaneCallback {
	//Facebook Model
	private Group unconnectedGroup = null;
	//Facebook LeaderBoard View 
	
	private static final int maxFacebookUsers = 20;
	/**
	 * The player's 1-based position among friends, written as a side effect of getLeaderList and
	 * read afterwards when blocks are built; it keeps its last value (initially 1) when there is
	 * no player or no friend data.
	 */
	private int rankMe = 1;
	
	private Group coinReward = null;
	
	private Group foldedGroup = null;	
	private Group unfoldedGroup = null;
	/**
	 * Starts true, so the first connected updateState shows the small view.
	 */
	private boolean folded = true;
	private FacebookUserBlock meBlockFolded = null;
	private FacebookUserBlock meBlockUnfolded = null;
	
	private OneImageButton inviteButton;
	private ScrollPane scrollPane;
	private Table scrollTable;
	
	/**
	 * posX is the panel's left edge, 0 on the left or the screen width minus 80 on the right;
	 * offsetX nudges every centered item 2 units toward that screen edge.
	 */
	private final float offsetX; 
	private final float posX;
	private FlowGame game;
	
	public FacebookLeaderBoard(FlowGame game, boolean isLeft){
		this.game = game;
		// Only the left panel gets the leaf, tilted 30 degrees, with its top at height 343 and its
		// left edge 15 units past the panel edge.
		if (isLeft){
			posX = 0;
			offsetX = -2.0f;
			
			Image leaf3 = new Image(SharedResources.getInstance().leaf3);
			this.addActor(leaf3);
			leaf3.rotateBy(30);
			leaf3.setPosition(posX - 15, 343 - leaf3.getHeight());
		} else{
			posX = game.getWidth() - 80;
			offsetX = 2.0f;
		}
	}
	
	//Folded Related Methods
	
	public void setFolded(final boolean folded){
		this.folded = folded;
		// postRunnable runs updateState on the render thread before the next frame, so actors are
		// never rebuilt mid-draw; folded is stored at once, so every queued run reads the latest
		// value.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				FacebookLeaderBoard.this.updateState();
			}
		});
	}
	
	public void updateState(){
		if (game.android_app.isConnected()){
			//Get User Information
			FacebookUser me = game.android_app.getUser("me");
			// The player's score is the sum of the stored per-pack values, e.g. three packs
			// holding 100, 250 and 0 give 350, and it overwrites me's score before ranking.
			int score = 0;
			for (int i =0; i<TimePackScreenResources.getPacksSize(); i++){
				score += EncryptedPreferences.getInstance().getInteger("TimePack" + i, 0);
			}
			if (me != null)
				me.setScore(score);
			
			// Must run before any block is built or refreshed, because it recomputes rankMe.
			ArrayList<FacebookUser> userList = getLeaderList();
			
			//Update UI
			if (folded){
				// Built once; later calls only refresh meBlockFolded and toggle visibility.
				if (foldedGroup == null){
					foldedGroup = new Group();
					this.addActor(foldedGroup);
					
					Image bg = new Image(DailyBonusScreenResources.getInstance().imageFacebookWoodBgSmall);
					foldedGroup.addActor(bg);
					// On the right-hand panel the background is mirrored horizontally around its
					// own center.
					if (posX >0){
						bg.setOriginX(bg.getWidth()/2);
						bg.setScaleX(-1);
					}
					
					FacebookFoldButton foldButton = new FacebookFoldButton(false);
					foldedGroup.addActor(foldButton);
					
					meBlockFolded = new FacebookUserBlock(this.game, false, true, me, rankMe, posX == 0);
					foldedGroup.addActor(meBlockFolded);
					
					// Puts the background's bottom at 228 (343 minus 115), the same height the
					// unconnected view uses, so switching views keeps the panel in place.
					bg.setY(343 - 115);
					
					foldButton.setPosition((bg.getWidth() - foldButton.getWidth())/2 + offsetX, bg.getY() + 2);
					// Centers the player's block and lets it stick out 25 units above the
					// background's top edge.
					meBlockFolded.setPosition((bg.getWidth() - meBlockFolded.getWidth())/2+offsetX, bg.getY()+bg.getHeight() - meBlockFolded.getHeight()+25);
					foldedGroup.setPosition(posX, 0);
					
					foldButton.addListener(new ChangeListener() {
						@Override
						public void changed(ChangeEvent event, Actor actor) {
							AudioResources.getInstance().playScrollSound();
							FacebookLeaderBoard.this.setFolded(false);
						}
					});
				}
				
				meBlockFolded.updateState(false, true, me, rankMe);
				
				foldedGroup.setVisible(true);
				if (unconnectedGroup != null){
					unconnectedGroup.setVisible(false);
				}
				if (unfoldedGroup != null){
					unfoldedGroup.setVisible(false);
				}
			} else{
				// Built once; later calls reuse these actors and only refill the table.
				if (unfoldedGroup == null){
					//Build-up elements
					unfoldedGroup = new Group();
					this.addActor(unfoldedGroup);
					
					Image bg = new Image(DailyBonusScreenResources.getInstance().imageFacebookWoodBgBig);
					unfoldedGroup.addActor(bg);
					if (posX >0){
						bg.setOriginX(bg.getWidth()/2);
						bg.setScaleX(-1);
					}

					
					FacebookFoldButton foldButton = new FacebookFoldButton(true);
					unfoldedGroup.addActor(foldButton);
					
					meBlockUnfolded = new FacebookUserBlock(this.game, false, true, me, rankMe, posX == 0);
					unfoldedGroup.addActor(meBlockUnfolded);
					
					
					scrollTable = new Table();
					scrollTable.pad(5,0,5,0);
					scrollPane = new ScrollPane(scrollTable);
					
					// A fixed 238-unit window, 25 units wider than the background, scrolling
					// vertically only, with a short fling time so flicks stop quickly.
					scrollPane.setHeight(238);
					scrollPane.setWidth(bg.getWidth() + 25);
					scrollTable.setWidth(scrollPane.getWidth());
					scrollPane.setFlingTime(0.1f);
					scrollPane.setScrollingDisabled(true, false);// Vertical Scroll
					unfoldedGroup.addActor(scrollPane);
					
					//invite button
					inviteButton = new OneImageButton(DailyBonusScreenResources.getInstance().imageFacebookInvite);
					
					foldButton.setPosition((bg.getWidth() - foldButton.getWidth())/2 + offsetX, 2);
					scrollPane.setPosition((bg.getWidth() - scrollPane.getWidth())/2 + offsetX, 25);
					meBlockUnfolded.setPosition((bg.getWidth() - meBlockUnfolded.getWidth())/2 + offsetX, bg.getHeight() - meBlockUnfolded.getHeight() + 40);
					unfoldedGroup.setPosition(posX, 0);
					
					foldButton.addListener(new ChangeListener() {
						@Override
						public void changed(ChangeEvent event, Actor actor) {
							AudioResources.getInstance().playScrollSound();
							FacebookLeaderBoard.this.setFolded(true);
						}
					});
					
					// Picks the analytics event type from the current screen (board screen gives
					// TimeUpLeader, time-pack screen gives TimePack, any other gives Null), passes
					// it to inviteFriends and logs FB_Invite with it; if the connection has
					// dropped, setFolded(false) instead lets updateState show the sign-in view.
					inviteButton.addListener(new ChangeListener() {
						@Override
						public void changed(ChangeEvent event, Actor actor) {
							AudioResources.getInstance().playButtonSound();
							if (FacebookLeaderBoard.this.game.android_app.isConnected()){
								EventTypes eventType = EventTypes.Null;
								if (FacebookLeaderBoard.this.game.getCurScreen() == ScreenType.BoardScreen)
									eventType = EventTypes.TimeUpLeader;
								else if (FacebookLeaderBoard.this.game.getCurScreen() == ScreenType.TimePackScreen)
									eventType = EventTypes.TimePack;
								
								FacebookLeaderBoard.this.game.android_app.inviteFriends(BoardScreenResources.inviteText, null, eventType.toString());
							
								Map<String, String> map = new HashMap<String, String>();
								map.put(EventParameters.type.toString(), eventType.toString());
								((FlurryInterface)FacebookLeaderBoard.this.game.android_app).logEvent(EventKeys.FB_Invite.toString(), map);
							} else{
								FacebookLeaderBoard.this.setFolded(false);
							}
						}
					});
				}
				unfoldedGroup.setVisible(true);
				if (unconnectedGroup != null){
					unconnectedGroup.setVisible(false);
				}
				if (foldedGroup != null){
					foldedGroup.setVisible(false);
				}
				
				// Uses the rankMe just recomputed by getLeaderList.
				meBlockUnfolded.updateState(false, true, me, rankMe);
				
				//Refresh the table
				scrollTable.clearChildren();
				
				//Fill the table
				
				for (int i =0; i< userList.size(); i++){
					FacebookUser user = userList.get(i);
					FacebookUserBlock block;
					// The user's row gets the highlighted me style with the true rank: the row at rankMe,
					// or the last slot when the user ranks past the cut. Every other row shows rank i+1.
					if (i+1 == Math.min(rankMe, maxFacebookUsers))
						block = new FacebookUserBlock(this.game, true, true, user, rankMe, posX == 0);
					else 
						block = new FacebookUserBlock(this.game, true, false, user, i+1, posX == 0);
					
					scrollTable.add(block);
					scrollTable.row();
				}
				
				// The single invite button, created once, is re-added as the last cell after each
				// clear.
				scrollTable.add(inviteButton);
			}
		
		} else {//Unconnected Screen
			// Built once; later calls only update the reward badge and toggle visibility.
			if (unconnectedGroup == null){
				unconnectedGroup = new Group();
				this.addActor(unconnectedGroup);
				Image bg = new Image(DailyBonusScreenResources.getInstance().imageFacebookWoodBgSmall);
				unconnectedGroup.addActor(bg);
				
				if (posX>0){
					bg.setOriginX(bg.getWidth()/2);
					bg.setScaleX(-1);
				}
				

				//Connect Button
				OneImageButton connectText = new OneImageButton(DailyBonusScreenResources.getInstance().imageFacebookConnectText);
				unconnectedGroup.addActor(connectText);

				OneImageButton fb = new OneImageButton(DailyBonusScreenResources.getInstance().buttonFacebookConnect);
				unconnectedGroup.addActor(fb);
				
				bg.setY(343 - 115);
				
				// The coin badge is built only while the connect-reward flag is unset; otherwise
				// the connect text drops to 36 units above the background's bottom instead of
				// stacking on the badge.
				if (!EncryptedPreferences.getInstance().getBoolean("FacebookConnectReward", false)){
					coinReward = new Group();
					unconnectedGroup.addActor(coinReward);
					
					Image coin = new Image(DailyBonusScreenResources.getInstance().imageFacebookCoin);
					coinReward.addActor(coin);
					
					Label reward = new Label("+" + SharedResources.facebookConnectRewardCoins, game.skin, "itav21", Color.valueOf("fcff73"));
					coinReward.addActor(reward);
					reward.setPosition(coin.getWidth(), (coin.getHeight() - reward.getHeight())/2 + 1);
					// The width spans coin plus label, so the centering below covers both.
					coinReward.setWidth(reward.getX()+ reward.getPrefWidth());
					
					coinReward.setPosition((bg.getWidth() - coinReward.getWidth())/2+offsetX, bg.getY()+11);
					connectText.setPosition((bg.getWidth() - connectText.getWidth())/2 +offsetX, coinReward.getY() + coin.getHeight()+3);
				} else {
					connectText.setPosition((bg.getWidth() - connectText.getWidth())/2 +offsetX, bg.getY() + 36);	
				}
				fb.setPosition((bg.getWidth() - fb.getWidth())/2+offsetX, connectText.getY()+connectText.getHeight()+2);
				unconnectedGroup.setPosition(posX, 0);
				
				// One listener serves both the logo button and the text. When disconnected, it
				// replaces any queued actions with four steps in order: log in and log FB_Connect
				// with the screen's event type, fetch the player's own information, fetch friends,
				// fetch scores; it then calls runNextAction. When already connected, it opens the
				// unfolded view.
				ChangeListener changeListener = new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						AudioResources.getInstance().playButtonSound();
						if (!FacebookLeaderBoard.this.game.android_app.isConnected()){
							FacebookLeaderBoard.this.game.android_app.clearActions();
							FacebookLeaderBoard.this.game.android_app.addActions(Arrays.asList(new Runnable(){
								@Override
								public void run() {
									EventTypes eventType = EventTypes.Null;
									if (FacebookLeaderBoard.this.game.getCurScreen() == ScreenType.BoardScreen)
										eventType = EventTypes.TimeUpLeader;
									else if (FacebookLeaderBoard.this.game.getCurScreen() == ScreenType.TimePackScreen)
										eventType = EventTypes.TimePack;
									
									FacebookLeaderBoard.this.game.android_app.login(eventType.toString());
									
									Map<String, String> map = new HashMap<String, String>();
									map.put(EventParameters.type.toString(), eventType.toString());
									((FlurryInterface)FacebookLeaderBoard.this.game.android_app).logEvent(EventKeys.FB_Connect.toString(), map);
								}
							}, new Runnable(){
								@Override
								public void run() {
									FacebookLeaderBoard.this.game.android_app.getMeInformation();
								}
							}, new Runnable(){
								@Override
								public void run() {
									FacebookLeaderBoard.this.game.android_app.getFriendsInformation();
								}
							}, new Runnable(){
								@Override
								public void run() {
									FacebookLeaderBoard.this.game.android_app.getScore();
								}
							}));
							FacebookLeaderBoard.this.game.android_app.runNextAction();
						}else {
							FacebookLeaderBoard.this.setFolded(false);
						}
					}
				};
				fb.addListener(changeListener);
				connectText.addListener(changeListener);
			}

			
			// Hides a badge built earlier once the reward flag has turned true.
			if (coinReward != null){
				if (EncryptedPreferences.getInstance().getBoolean("FacebookConnectReward", false)){
					coinReward.setVisible(false);
				}
			}
			
			unconnectedGroup.setVisible(true);
			if (foldedGroup != null){
				foldedGroup.setVisible(false);
			}
			if (unfoldedGroup != null){
				unfoldedGroup.setVisible(false);
			}
		}
		
	}
	
	/**
	 * Returns friends plus the player, sorted by score from highest to lowest and cut to 20
	 * entries, with the player forced into the last slot if cut off. With no player or an empty
	 * friend list the list comes back untouched and rankMe is not changed. Collections.sort is
	 * stable and the player is appended last, so on a tie the player ranks below equal friends.
	 * Example: 25 entries with the player 23rd give rankMe 23 and a 20-entry list whose entry 20
	 * is the player.
	 */
	private ArrayList<FacebookUser> getLeaderList(){
		ArrayList<FacebookUser> userList = game.android_app.getUserList(false);

		FacebookUser me = game.android_app.getUser("me");
		if (me == null || userList.size() == 0)
			return userList;
		
		//Attach me to userList
		userList.add(me);
		//Sort the userList
		Collections.sort(userList, new Comparator<FacebookUser>(){
			@Override
			public int compare(FacebookUser first, FacebookUser second) {
				// Reversed operands give the highest score first; signum reduces the long
				// difference to -1, 0 or 1 for the int result.
				return Long.signum(second.getScore() - first.getScore());
			}
		});
		//Get My Rank
		rankMe = userList.indexOf(me) + 1;
		//Cut the list
		
		if (userList.size() > maxFacebookUsers)
			userList.subList(maxFacebookUsers, userList.size()).clear();
		
		if (!userList.contains(me))
			userList.set(maxFacebookUsers - 1, me);
		
		return userList;
	}

	@Override
	public void scrollToPage(int page, Runnable callback) {
	}

	@Override
	public void scrolledToPage(int page) {
	}

	
}
