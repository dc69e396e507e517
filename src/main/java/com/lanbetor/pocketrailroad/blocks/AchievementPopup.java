/*
 * A banner that announces one achievement with its icon, name and description. update(seq) removes
 * the previous icon and labels before adding new ones, so one popup can be reused for successive
 * achievements. seq is one-based, so list-based lookups use seq - 1.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.resources.AchievementScreenResources;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;

public class AchievementPopup extends Group{
	private FlowGame game;
	private Image achievementIcon = null;
	private Label achievementName = null;
	private Label achievementText = null;
	
	public AchievementPopup(FlowGame game){
		this.game = game;
		Image background = new Image(BoardScreenResources.getInstance().achievementPopupBackground);
		addActor(background);
		this.setWidth(background.getWidth());
		this.setHeight(background.getHeight());
	}
	
	public void update(int seq){
		// Without these removals, each call would stack new labels on top of the old ones.
		if(achievementIcon != null)
			achievementIcon.remove();
		if(achievementName != null)
			achievementName.remove();
		if(achievementText != null)
			achievementText.remove();
		
		//icon
		achievementIcon = new Image(BoardScreenResources.getInstance().achievementIcons.get(seq - 1));
		// The icon is centered on x = 65 and vertically centered, then lowered by 3 units.
		achievementIcon.setPosition(65 - achievementIcon.getWidth() / 2, (this.getHeight() - achievementIcon.getHeight()) / 2 - 3);
		addActor(achievementIcon);
		
		//name
		achievementName = new Label(AchievementScreenResources.getName(seq), game.skin, 
				"heavy28", Color.valueOf("fff875"));
		achievementName.setPosition((this.getWidth() - achievementName.getWidth()) / 2 + 5, 63 - achievementName.getHeight() / 2);
		addActor(achievementName);
		
		//text
		achievementText = new Label(AchievementScreenResources.getText(seq), game.skin, 
				"heavy22", AchievementScreenResources.getTextColor(seq - 1));
		// Descriptions over 35 characters are squeezed to 90% width, not wrapped, so they stay on
		// one line.
		if(AchievementScreenResources.getText(seq).length() > 35){
			achievementText.setFontScaleX(0.9f);
		}
		// The description starts 5 units right of the icon and is vertically centered on y = 29.
		achievementText.setPosition(achievementIcon.getX() + achievementIcon.getWidth() + 5, 29 - achievementText.getHeight() / 2);
		addActor(achievementText);
	}
	
}
