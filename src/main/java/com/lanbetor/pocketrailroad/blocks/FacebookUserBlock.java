/*
 * Builds one player tile for the Facebook panels: a rank indicator beside a circular avatar over a
 * background, with name and score labels stacked underneath. The constructor creates every actor
 * once, lays them out bottom-up from the score label and then passes the data to updateState.
 * Later refreshes call updateState to change the same actors in place instead of rebuilding them.
 * The inFriendList and isMe flags pick the background: player or friend artwork inside the list,
 * the connect-button image elsewhere.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lanbetor.gdx.extensions.CirclarShaderMaskedImage;
import com.lanbetor.libfacebook.FacebookUser;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.resources.Assets;
import com.lanbetor.pocketrailroad.resources.DailyBonusScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;

import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Set;

public class FacebookUserBlock extends Group {

	
	private FlowGame game;
	
	//Data
	private boolean inFriendList;
	private boolean isMe;
	
	//Shared
	private Image bg; // Connect and Friend
	
	private Label.LabelStyle nameStyle;
	
	private Label nameText; 
	private Label scoreText;
	/**
	 * The avatar region now shown, compared by identity so the drawable and mask change only when
	 * the picture lookup returns a different region.
	 */
	private TextureRegion lastTexture;
	private CirclarShaderMaskedImage avatar;
	//Friend
	private Image indicatorImage;
	private Label indicatorLabel;	
	
	public FacebookUserBlock(FlowGame game, boolean inFriendList, boolean isMe, FacebookUser user, int rank, boolean isLeft){
		this.game = game;
		this.inFriendList = inFriendList;
		this.isMe = isMe;
		
		
		//Background Initialize
		if (inFriendList){
			if (isMe)
				bg = new Image(DailyBonusScreenResources.getInstance().imageFacebookMeBg);
			else
				bg = new Image(DailyBonusScreenResources.getInstance().imageFacebookFriendBg);
		}else{
			bg = new Image(DailyBonusScreenResources.getInstance().buttonFacebookConnect);
		}
		this.addActor(bg);
		
		//Text Initialize
		nameStyle = new Label.LabelStyle(game.skin.getFont("itav15"), Color.valueOf("00ffff"));
		nameText = new Label("", nameStyle);
		nameText.setAlignment(Align.center);
		// A fixed 64-unit width with ellipsis cuts long names instead of widening the tile.
		nameText.setWidth(64);
		nameText.setEllipsis(true);
		this.addActor(nameText);
		
		scoreText = new Label("", game.skin, "itav21", Color.valueOf("fff382"));
		scoreText.setAlignment(Align.center);
		scoreText.setFontScale(0.7619048f);
		this.addActor(scoreText);
		
		//Avatar Initialize
		lastTexture = DailyBonusScreenResources.getInstance().getFacebookUserPicture("0");
		avatar = new CirclarShaderMaskedImage(lastTexture);
		this.addActor(avatar);
		
		//Indicator Initialize
		indicatorImage = new Image(MainScreenResources.getInstance().imageIndicator);
		this.addActor(indicatorImage);
		
		indicatorLabel = new Label("0", game.skin, "magneto26", Color.YELLOW);
		indicatorLabel.setAlignment(Align.center);
		this.addActor(indicatorLabel);
		
		//Place the Element
		this.setWidth(bg.getWidth());
		
		// Layout runs bottom-up: score at y 7, the name 6 above it, the background 6 above the
		// name, and the tile's height ends at the background's top.
		scoreText.setPosition((this.getWidth() - scoreText.getWidth())/2, 7);
		nameText.setPosition((this.getWidth() - nameText.getWidth())/2, scoreText.getY() + scoreText.getHeight() + 6);
		bg.setPosition(0, nameText.getY() + nameText.getHeight() + 6);
		
		avatar.setPosition((this.getWidth() - avatar.getWidth())/2, bg.getY() + (bg.getHeight() - avatar.getHeight())/2);
		
		// On the left panel the rank indicator sits 15 units right of the avatar's center; on the
		// right panel it is mirrored to 15 units left of it.
		if (isLeft)
			indicatorImage.setPosition(avatar.getX() + avatar.getWidth()/2 + 15, avatar.getY() + 20);
		else
			indicatorImage.setPosition(avatar.getX() + avatar.getWidth()/2 - indicatorImage.getWidth() - 15, avatar.getY() + 20);
		
		indicatorLabel.setPosition(indicatorImage.getX() + (indicatorImage.getWidth() - indicatorLabel.getWidth())/2, indicatorImage.getY() + (indicatorImage.getHeight() - indicatorLabel.getHeight())/2);
		
		this.setHeight(bg.getY() + bg.getHeight());
		
		updateState(inFriendList, isMe, user, rank);
	}
	
	public void updateState(boolean inFriendList, boolean isMe, FacebookUser user, int rank) {
		// The background is swapped only when a flag changes, so repeated refreshes in the same
		// role allocate no drawables.
		if (this.inFriendList != inFriendList || this.isMe != isMe){
			this.inFriendList = inFriendList;
			this.isMe = isMe;
			
			if (inFriendList){
				if (isMe)
					bg.setDrawable(new TextureRegionDrawable(DailyBonusScreenResources.getInstance().imageFacebookMeBg));
				else
					bg.setDrawable(new TextureRegionDrawable(DailyBonusScreenResources.getInstance().imageFacebookFriendBg));
			}else{
				bg.setDrawable(new TextureRegionDrawable(DailyBonusScreenResources.getInstance().buttonFacebookConnect));
			}
			
		}
		
		// Without a user or profile: a placeholder name by role, a score only if a user exists,
		// and the default picture "0" unscaled and unmasked; the rank indicator keeps whatever it
		// showed last.
		if (user == null || user.getProfile() == null){
			if (isMe){
				nameText.setText("me");
			} else {
				nameText.setText("friend");
			}
			
			if (user != null){
				scoreText.setText(NumberFormat.getIntegerInstance().format(user.getScore()));
			}else {
				scoreText.setText("");
			}
			
			lastTexture = DailyBonusScreenResources.getInstance().getFacebookUserPicture("0");
			avatar.setDrawable(new TextureRegionDrawable(lastTexture));
			
			avatar.setScale(1.0f);
			avatar.setMasked(false);
		} else {
			indicatorLabel.setText(String.valueOf(rank));	
			
			String name = user.getProfile().getName();
			// Restyling is skipped when the name is unchanged. A non-English name gets a font
			// built from its distinct characters in HashSet order, e.g. a four-letter name with
			// one repeated letter yields a three-character string, with itav15 passed as the last
			// argument.
			if (!nameText.getText().equals(name)){
				nameText.setText(name);
				String language = Assets.getInstance().detect(name, "en");
				if (language.equals("en")){
					nameText.setStyle(nameStyle);
				} else {
					Set<Character> charset = new HashSet<Character>();
					for (char c : name.toCharArray()){
						charset.add(c);
					}
					StringBuilder builder = new StringBuilder(charset.size());
					for (Character ch : charset){
						builder.append(ch);
					}
					
					Label.LabelStyle style = new Label.LabelStyle(Assets.getFont(builder.toString(), 15, language, game.skin.getFont("itav15")), Color.valueOf("00ffff"));
					nameText.setStyle(style);
				}
			}
			
			
			// Grouping follows the default locale, e.g. 12345 becomes "12,345" in an English
			// locale.
			scoreText.setText(NumberFormat.getIntegerInstance().format(user.getScore()));
			
			TextureRegion tempTexture = DailyBonusScreenResources.getInstance().getFacebookUserPicture(user.getProfile().getId());
			if (lastTexture != tempTexture){
				lastTexture = tempTexture;
				avatar.setDrawable(new TextureRegionDrawable(lastTexture));
				
				// Regions wider than 50 pixels get the circular mask shader; narrower ones are
				// shown unmasked.
				if (lastTexture.getRegionWidth() > 50){
					avatar.setShader(0.49f, 0.5f);
				} else{
					avatar.setMasked(false);
				}
			}
		}
	
	}

}
