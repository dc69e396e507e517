/*
 * Builds the popup panel shown for one step of an in-game tutorial, as a scene2d group whose size,
 * title, body text, text height and continue prompt come from tables in BoardScreenResources
 * indexed by the type's ordinal and the step index. The constructor stacks a framed board, a
 * mascot image or a coin-reward button, an optional title with a small diagram for some types, the
 * wrapped body text and an optional blinking continue label. For the timeattack step 3 and hint
 * step 2 panels, tapping the reward adds five coins to the stored balance, logs an analytics event
 * and, 0.6 seconds later, asks the BoardScreen to move to the next tutorial step.
 */
package com.lanbetor.pocketrailroad.popup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Align;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneGroupButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.blocks.BranchDot;
import com.lanbetor.pocketrailroad.flurry.EventKeys;
import com.lanbetor.pocketrailroad.flurry.EventParameters;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;
import com.lanbetor.pocketrailroad.screens.BoardScreen;

import java.util.HashMap;
import java.util.Map;

public class Tutorial extends Group {
	private FlowGame game;
	private BoardScreen screen;
	
	public boolean displayed = false;
	
	/**
	 * Both indexes must fall inside the BoardScreenResources tutorial tables, or the first lookup
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public Tutorial(FlowGame game, BoardScreen screen, TutorialTypes typeIndex, final int stepIndex)
	{
		this.game = game;
		this.screen = screen;
		
		// Size code 0 gives a 460x330 board, 1 gives 480x150, and any other value gives 350x150.
		int size = BoardScreenResources.tutorialSize[typeIndex.ordinal()][stepIndex];
		
		float outterWidth = 0;
		
		if (size == 0) {
			outterWidth = 460;
		}
		else if (size == 1) {
			outterWidth = 480;
		}
		else {
			outterWidth = 350;
		}
		
		// The inner board is inset 15 px on every side, so a 460-wide board gets a 430-wide inner
		// panel placed at x = (460 - 430) / 2 = 15.
		float innerWidth = outterWidth - 30;
		
		float outterHeight = 0;
		if (size == 0) {
			outterHeight = 330;
		}
		else {
			outterHeight = 150;
		}
		
		float innerHeight = outterHeight - 30;
		
		// The inner panel is added before the outer frame, so the frame is drawn over it.
		Image bgInner = new Image(SharedResources.getInstance().boardInner);
		bgInner.setWidth(innerWidth);
		bgInner.setHeight(innerHeight);
		addActor(bgInner);
		
		Image bgOutter = new Image(MainScreenResources.getInstance().boardOutter);
		bgOutter.setWidth(outterWidth);
		bgOutter.setHeight(outterHeight);
		addActor(bgOutter);
		
		bgInner.setPosition((outterWidth - innerWidth) / 2, 15);
		
		this.setWidth(outterWidth);
		this.setHeight(outterHeight);
		
		// Every step except the two reward steps shows the mascot.
		if (!((typeIndex == TutorialTypes.timeattack && stepIndex == 3) || (typeIndex == TutorialTypes.hint && stepIndex == 2))) {
			Image bird = new Image(BoardScreenResources.getInstance().finishedProtagonistPrefect);
			addActor(bird);
			
			bird.setScale(0.8f);
			
			// On a large board the mascot overhangs the left edge by half its scaled width and its
			// top rises a third of its scaled height above the board; on small boards it overhangs
			// by two thirds and is centred vertically.
			if (size == 0) {
				bird.setPosition(-bird.getWidth() * bird.getScaleX() / 2, outterHeight - bird.getHeight() * bird.getScaleY() * 2 / 3);
			}
			else {
				bird.setPosition(-bird.getWidth() * bird.getScaleX() * 2 / 3, (outterHeight - bird.getHeight() * bird.getScaleY()) / 2);
			}
		}
		
		if ((typeIndex == TutorialTypes.timeattack && stepIndex == 3) || (typeIndex == TutorialTypes.hint && stepIndex == 2)) {
			Image tipTitle = new Image(SharedResources.getInstance().gametipTitle);
			addActor(tipTitle);
			// The tip badge starts 5 px below the board's top edge, and the group height is raised
			// to the badge's top so the popup's reported size includes it.
			tipTitle.setPosition((outterWidth - tipTitle.getWidth()) / 2, outterHeight - 5);
			
			this.setHeight(tipTitle.getY() + tipTitle.getHeight());
			
			Image gift = new Image(SharedResources.getInstance().imageGift);
			addActor(gift);
			gift.setPosition((outterWidth - gift.getWidth()) / 2, 120);
			

			OneGroupButton reward = new OneGroupButton();
			addActor(reward);	
			
			Image background = new Image(MainScreenResources.getInstance().priceBackground);
			// The button takes the size of the price background after it is cut to 90% height,
			// with its origin at the centre.
			background.setHeight(background.getHeight() * 0.9f);
			
			reward.setWidth(background.getWidth());
			reward.setHeight(background.getHeight());
			reward.setOrigin(background.getWidth() / 2, background.getHeight() / 2);
			
			reward.addActor(background);
			Label costLabel = new Label("+5 Coins", 
					game.skin,
					"heavy25",
					Color.valueOf("fff16e"));
			costLabel.setScaleX(0.9f);
			// The coin text sits 15 px in from the right edge of the price background and 1 px
			// above its vertical centre.
			costLabel.setPosition(background.getWidth() - costLabel.getWidth() - 15,
					(background.getHeight() - costLabel.getHeight()) / 2 + 1);
			reward.addActor(costLabel);
			reward.setPosition((outterWidth - reward.getWidth()) / 2, 20);
			reward.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					// Turning off touch for the whole popup stops a second tap from paying the
					// reward again.
					Tutorial.this.setTouchable(Touchable.disabled);
					
					AudioResources.getInstance().playCoinsSound();
					
					FlingCoinHintSkip flingCoin = new FlingCoinHintSkip(0, 5);
					flingCoin.setPosition((Tutorial.this.getWidth() - flingCoin.getWidth()) / 2, 20);
					addActor(flingCoin);
					
					
					// The balance is read, raised by five and written back, and flush saves it at
					// once.
					int coins = EncryptedPreferences.getInstance().getInteger("Coins", 0);
					coins = coins + 5;
					EncryptedPreferences.getInstance().putInteger("Coins", coins);
					EncryptedPreferences.getInstance().flush();
					
					Map<String, String> parameters = new HashMap<String, String>();
					// The type entry is the enum name with a prefix, for example "Tutorial_hint".
					parameters.put(EventParameters.type.toString(), "Tutorial_" + typeIndex.toString());
					parameters.put(EventParameters.coins.toString(), String.valueOf(5));
					((FlurryInterface)game.android_app).logEvent(EventKeys.Coins_Out.toString(), parameters);
					
					// The 0.6 s delay lets the coin sound and animation play before the screen
					// moves on.
					Timer.schedule(new Timer.Task() {
						@Override
						public void run() {							
							screen.gotoNextTutorialStep();
						}
					}, 0.6f);
				}
			});
		}
		
		// An empty title string skips the title together with any diagram below it.
		if (BoardScreenResources.tutorialTitle[typeIndex.ordinal()][stepIndex].length() > 0) {
			Label title = new Label(BoardScreenResources.tutorialTitle[typeIndex.ordinal()][stepIndex], 
					game.skin,
					"itav27",
					Color.WHITE);
			title.setFontScale(0.8888889f);
			
			addActor(title);
			// The title is centred by its preferred width and placed 27 px below the board's top
			// edge.
			title.setPosition((outterWidth - title.getPrefWidth()) / 2, outterHeight - title.getHeight() - 27);
			
			if (typeIndex == TutorialTypes.bridge) {
				Image dotBridge = new Image(BoardScreenResources.getInstance().dotBridge);
				addActor(dotBridge);
				
				Image tipBridge = new Image(SharedResources.getInstance().tipBridge);
				addActor(tipBridge);
				
				Image arrow = new Image(SharedResources.getInstance().imageHelpArrow);
				addActor(arrow);
				
				// The dot, arrow and tip form one row of width dot + arrow + tip + 20 (two 10 px
				// gaps) centred on the board; the tip is placed first, then the arrow and the dot
				// are placed leftward from it, each centred vertically on the tip.
				tipBridge.setPosition((outterWidth - dotBridge.getWidth() - arrow.getWidth() - tipBridge.getWidth() - 20) / 2 + dotBridge.getWidth() + arrow.getWidth() + 20, title.getY() - 30 - tipBridge.getHeight());
				arrow.setPosition(tipBridge.getX() - arrow.getWidth() - 10, tipBridge.getY() + (tipBridge.getHeight() - arrow.getHeight()) / 2);
				dotBridge.setPosition(arrow.getX() - dotBridge.getWidth() - 10, tipBridge.getY() + (tipBridge.getHeight() - dotBridge.getHeight()) / 2);
			}
			else if (typeIndex == TutorialTypes.branch) {
				Image track1 = new Image(SharedResources.getInstance().trackHorizontal);
				addActor(track1);				
				Image track2 = new Image(SharedResources.getInstance().trackHorizontal);
				addActor(track2);
				Image track3 = new Image(SharedResources.getInstance().trackHorizontal);
				addActor(track3);
				
				Image dotLeft = new Image(BoardScreenResources.getInstance().dots.get(2));
				addActor(dotLeft);
				Image dotRight = new Image(BoardScreenResources.getInstance().dots.get(1));
				addActor(dotRight);
				BranchDot dotBranch = new BranchDot();
				dotBranch.setBranch2(2, 1);
				addActor(dotBranch);
				
				// Three track pieces sit end to end, centred across the board 15 px below the
				// title.
				track1.setPosition((outterWidth - track1.getWidth() * 3) / 2, title.getY() - 15 - track1.getHeight());
				track2.setPosition(track1.getX() + track1.getWidth(), track1.getY());
				track3.setPosition(track2.getX() + track2.getWidth(), track1.getY());
				
				// The branch dot sits at the middle of the centre track, and the plain dots sit on
				// the far ends of the outer tracks.
				dotBranch.setPosition(track2.getX() + track2.getWidth() / 2 - dotBranch.getWidth() / 2, 
						track1.getY() + (track1.getHeight() - dotBranch.getHeight()) / 2);
				dotLeft.setPosition(track1.getX() - dotLeft.getWidth() / 2, track1.getY() + (track1.getHeight() - dotLeft.getHeight()) / 2);
				dotRight.setPosition(track3.getX() + track3.getWidth() - dotRight.getWidth() / 2, track1.getY() + (track1.getHeight() - dotRight.getHeight()) / 2);
			}
			else if (typeIndex == TutorialTypes.bend) {
				Image dotBend = new Image(BoardScreenResources.getInstance().dotBendLeft);
				addActor(dotBend);
				
				Image tipBend = new Image(SharedResources.getInstance().tipBend);
				addActor(tipBend);
				
				Image arrow = new Image(SharedResources.getInstance().imageHelpArrow);
				addActor(arrow);
				
				tipBend.setPosition((outterWidth - dotBend.getWidth() - arrow.getWidth() - tipBend.getWidth() - 20) / 2 + dotBend.getWidth() + arrow.getWidth() + 20, title.getY() - 30 - tipBend.getHeight());
				arrow.setPosition(tipBend.getX() - arrow.getWidth() - 10, tipBend.getY() + (tipBend.getHeight() - arrow.getHeight()) / 2);
				dotBend.setPosition(arrow.getX() - dotBend.getWidth() - 10, tipBend.getY() + (tipBend.getHeight() - dotBend.getHeight()) / 2);
			}
			else if (typeIndex == TutorialTypes.obstacle) {
				Image dotObstacle = new Image(BoardScreenResources.getInstance().dotObstacle);
				addActor(dotObstacle);
				
				Image tipObstacle = new Image(SharedResources.getInstance().tipObstacle);
				addActor(tipObstacle);
				
				Image arrow = new Image(SharedResources.getInstance().imageHelpArrow);
				addActor(arrow);
				
				// This row uses the same layout as the bridge row but sits 10 px below the title
				// instead of 30.
				tipObstacle.setPosition((outterWidth - dotObstacle.getWidth() - arrow.getWidth() - tipObstacle.getWidth() - 20) / 2 + dotObstacle.getWidth() + arrow.getWidth() + 20, title.getY() - 10 - tipObstacle.getHeight());
				arrow.setPosition(tipObstacle.getX() - arrow.getWidth() - 10, tipObstacle.getY() + (tipObstacle.getHeight() - arrow.getHeight()) / 2);
				dotObstacle.setPosition(arrow.getX() - dotObstacle.getWidth() - 10, tipObstacle.getY() + (tipObstacle.getHeight() - dotObstacle.getHeight()) / 2);
			}
		}
		
		// The body text wraps to 20 px less than the inner width and is centred; its height on the
		// board comes from the table instead of from the title's position.
		Label text = new Label(BoardScreenResources.tutorialText[typeIndex.ordinal()][stepIndex], 
				game.skin,
				"itav21",
				Color.WHITE);
		text.setAlignment(Align.center);
		text.setWidth(innerWidth - 20);
		text.setWrap(true);
		addActor(text);
		text.setPosition((outterWidth - text.getWidth()) / 2, BoardScreenResources.tutorialTextY[typeIndex.ordinal()][stepIndex]);
		
		if (BoardScreenResources.tutorialWithContinue[typeIndex.ordinal()][stepIndex])
		{
			Label continueLabel = new Label(BoardScreenResources.tutorialContinue, 
					game.skin,
					"itav21",
					Color.valueOf("fff194"));
			addActor(continueLabel);
			continueLabel.setPosition(outterWidth - continueLabel.getWidth() - 30, 20);
			// The prompt blinks without end, shown for 0.6 s and hidden for 0.3 s, a 0.9 s cycle.
			continueLabel.addAction(Actions.forever(Actions.sequence(Actions.visible(true), Actions.delay(0.6f), Actions.visible(false), Actions.delay(0.3f))));
		}
		
	}

}
