/*
 * Holds a friend's Facebook id beside a circular avatar that starts with the default picture "0",
 * plus name and score labels set 75 units right of the group's origin; the setters change the
 * labels in place.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.lanbetor.gdx.extensions.CirclarShaderMaskedImage;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.resources.DailyBonusScreenResources;

/**
 * The default picture and the name and score labels for a friend, with the score 20 units below
 * the name.
 */
public class FriendBlock extends Group{
	//Data Model
	private String facebookID;
	//View Model
	private CirclarShaderMaskedImage avatar;
	private final float radius1 = 0.8f;
	private final float radius2 = 1.0f;
	private Label labelName;
	private Label labelScore;
	
	public FriendBlock(FlowGame game, String facebookID, String displayName, int score) {
		this.facebookID = facebookID;
		
		avatar = new CirclarShaderMaskedImage(DailyBonusScreenResources.getInstance().getFacebookUserPicture("0"));
		this.addActor(avatar);
		labelName = new Label(displayName, game.skin, "small", Color.YELLOW);
		labelName.setPosition(75, 40);
		this.addActor(labelName);
		labelScore = new Label(String.valueOf(score), game.skin, "small", Color.YELLOW);
		labelScore.setPosition(labelName.getX(), labelName.getY() - 20);
		this.addActor(labelScore);
	}
	
	/**
	 * Overrides Actor.setName without calling super, so the text goes to the name label and the
	 * actor's own scene2d name stays unset.
	 */
	@Override
	public void setName(String name){
		labelName.setText(name);
	}
	
	public String getFacebookID() {
		return facebookID;
	}
	public void setFacebookID(String facebookID) {
		this.facebookID = facebookID;
	}
	/**
	 * Both overloads show the plain decimal number, with no grouping separators.
	 */
	public void setScore(long score){
		labelScore.setText(String.valueOf(score));
	}
	public void setScore(int score){
		labelScore.setText(String.valueOf(score));
	}
	
	public void setAvatar(){
		avatar.setShader(0.4f, 0.5f);
	}
	
}
