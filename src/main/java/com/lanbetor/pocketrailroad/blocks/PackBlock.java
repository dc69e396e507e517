/*
 * Builds one pack tile for the pack screen as a button group: a train image and, for every tile
 * except background index 0, a star counter, wheel or feature icons, a load plate with the pack
 * text and a named play button. The constructor lays out every child once, and updateState later
 * refreshes the star count from stored preferences and re-centres the counter using the tindex
 * picked in the constructor. Clicking a non-zero tile stores the pack id on the game and opens the
 * level screen with the pack's level file.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneGroupButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.PackInfo;
import com.lanbetor.pocketrailroad.resources.PackScreenResources;
import com.lanbetor.pocketrailroad.screens.ScreenType;

import java.util.ArrayList;

public class PackBlock extends OneGroupButton {
	private int packID;
	/**
	 * Stays null for the bgindex 0 tile, which is how updateState knows to skip that tile.
	 */
	private Label starLabel = null;
	private String levelFile;
	/**
	 * Train image slot, chosen in the constructor and reused by updateState to place the star
	 * counter.
	 */
	private int tindex;
	private Group starGroup;
	
	public PackBlock(final FlowGame game, int index, int bgindex) {
		packID = index;
		PackInfo pack = PackScreenResources.getPack(packID);
		levelFile = pack.getFile();
		// Each group of three background indices maps to two trains: the first gets an even slot,
		// the other two share the next odd one, e.g. bgindex 3 gives 2 while 4 and 5 give 3.
		tindex = (bgindex % 3 == 0) ? bgindex / 3 * 2 : bgindex / 3 * 2 + 1;
		Image train = new Image(PackScreenResources.getInstance().blockTrains.get(tindex));
		addActor(train);
		setWidth(train.getWidth());
		setHeight(train.getHeight());
		setOrigin(getWidth() / 2, getHeight() / 2);

		// Index 0 gets only the train and smoke drawn behind it; no listener is added here, so
		// clicking it does not open a level screen.
		if (bgindex == 0) {
			Image smoke = new Image(PackScreenResources.getInstance().smoke);
			smoke.setPosition(43, getHeight() - 5);
			addActorAt(0, smoke);	
			setClickColor(Color.WHITE);
			setClickScale(1.0f);
		} else {
			// Lifting the train 9 units and growing the height by the same amount leaves room for
			// the wheels, which are placed at y 0.
			train.setPosition(0, 9);
			setHeight(train.getHeight() + train.getY());

			starGroup = new Group();
			addActor(starGroup);
			Image star = new Image(MainScreenResources.getInstance().imagePackStar);
			starGroup.addActor(star);
			// The placeholder text fixes the label's preferred width, so starGroup's width below
			// stays the same when updateState later puts in shorter text.
			starLabel = new Label("000/120", game.skin, "itav27", Color.WHITE);
			starLabel.setFontScale(0.8888889f);
			starLabel.setAlignment(Align.right);
			// The label starts 11 units left of the star's right edge and is right-aligned.
			starLabel.setPosition(star.getWidth() + 1 - 12.0f, (star.getHeight() - starLabel.getHeight()) / 2);
			starGroup.setWidth(star.getWidth() + 1 + starLabel.getPrefWidth());
			starGroup.setHeight(star.getHeight());
			starGroup.addActor(starLabel);
			
			// Feature icons come first in a fixed order (bend, obstacle, branch, bridge), so they
			// take the leftmost wheel slots.
			ArrayList<Image> wheels = new ArrayList<Image>();
			if (pack.isBend()) {
				Image bend = new Image(PackScreenResources.getInstance().blockSpecialBend);
				wheels.add(bend);
				addActor(bend);
			}
			if (pack.isObstacle()) {
				Image obstacle = new Image(PackScreenResources.getInstance().blockSpecialObstacle);
				wheels.add(obstacle);
				addActor(obstacle);
			}
			if (pack.isBranch()) {
				Image branch = new Image(PackScreenResources.getInstance().blockSpecialBranch);
				wheels.add(branch);
				addActor(branch);
			}
			if (pack.isBridge()) {
				Image bridge = new Image(PackScreenResources.getInstance().blockSpecialBridge);
				wheels.add(bridge);
				addActor(bridge);
			}
			// Plain wheels pad the list so at least two wheels are always drawn.
			if (wheels.size() == 0) {
				Image first = new Image(PackScreenResources.getInstance().blockTrainWheels.get(bgindex / 3));
				wheels.add(first);
				addActor(first);
				Image second = new Image(PackScreenResources.getInstance().blockTrainWheels.get(bgindex / 3));
				wheels.add(second);
				addActor(second);
			} else {
				if (wheels.size() == 1) {
					Image second = new Image(PackScreenResources.getInstance().blockTrainWheels.get(bgindex / 3));
					wheels.add(second);
					addActor(second);
				}
			}
			// Slots are one first-wheel width apart, starting 4 widths plus 2 from the right edge;
			// two wheels use slots 0 and 3, three use 0, 2, 3, four use 0 to 3. With width 200 and
			// wheel width 20, two wheels land at x 118 and 178.
			if (wheels.size() == 2) {
				Image first = wheels.get(0);
				first.setPosition(getWidth() - first.getWidth() * 4 - 2, 0);
				Image second = wheels.get(1);
				second.setPosition(first.getX() + first.getWidth() * 3, 0);
			} else if (wheels.size() == 3) {
				Image first = wheels.get(0);
				first.setPosition(getWidth() - first.getWidth() * 4 - 2, 0);
				Image second = wheels.get(1);
				second.setPosition(first.getX() + first.getWidth() * 2, 0);
				Image third = wheels.get(2);
				third.setPosition(first.getX() + first.getWidth() * 3, 0);
			} else if (wheels.size() == 4) {
				Image first = wheels.get(0);
				first.setPosition(getWidth() - first.getWidth() * 4 - 2, 0);
				Image second = wheels.get(1);
				second.setPosition(first.getX() + first.getWidth(), 0);
				Image third = wheels.get(2);
				third.setPosition(first.getX() + first.getWidth() * 2, 0);
				Image fourth = wheels.get(3);
				fourth.setPosition(first.getX() + first.getWidth() * 3, 0);
			}

			// The load image is centred on the slot's X position and added at index 0 so it draws
			// behind the train.
			Image load = new Image(PackScreenResources.getInstance().blockLoads.get(PackScreenResources.packLoadMap.get(bgindex)));
			load.setPosition(PackScreenResources.getPackLoadPositionX(tindex) - load.getWidth() / 2, 
							 PackScreenResources.getPackLoadPositionY(tindex));
			addActorAt(0, load);
			Label loadLabel = new Label(pack.getText(), game.skin, "itav27", PackScreenResources.getTextColor(PackScreenResources.packLoadMap.get(bgindex)));
			loadLabel.setPosition(load.getX() + (load.getWidth() - loadLabel.getWidth()) / 2,
								  load.getY() + (load.getHeight() - loadLabel.getHeight()) / 2 - 3);
			addActor(loadLabel);
			
			Group buttonPlay = new Group();
			Image button = new Image(PackScreenResources.getInstance().blockButton);
			buttonPlay.addActor(button);
			// Only the first space becomes a line break, so a name is split into at most two
			// lines.
			Label buttonLabel = new Label(pack.getName().replaceFirst(" ", "\n"), game.skin, "heavy33", PackScreenResources.getNameColor(bgindex / 3));
			buttonLabel.setFontScale(0.90909094f);
			buttonLabel.setAlignment(Align.center);
			buttonLabel.setPosition((button.getWidth() - buttonLabel.getWidth()) / 2,
								  	(button.getHeight() - buttonLabel.getHeight()) / 2 + 4);		
			buttonPlay.addActor(buttonLabel);
			buttonPlay.setWidth(button.getWidth());
			buttonPlay.setHeight(button.getHeight());
			buttonPlay.setPosition(PackScreenResources.getPackButtonPositionX(tindex),
								   PackScreenResources.getPackButtonPositionY(tindex));
			addActor(buttonPlay);
			
			// Pressing plays a sound, records this pack as current, then switches to the level
			// screen with this pack's level file.
			addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					AudioResources.getInstance().playPackSound();
					game.setCurPackID(packID);
					game.gotoScreen(ScreenType.LevelScreen, levelFile, -1);
				}
			});
		}
    }
	
	public void updateState() {
		if (starLabel != null) {
			// Counts the '2' characters in the stored star string; a missing key gives an empty
			// string and so a count of 0.
			String stars = EncryptedPreferences.getInstance().getString("PackStar" + packID, "");
			int count = 0;
			for (int i = 0; i < stars.length(); i++) {
				switch (stars.charAt(i)) {
				case '2':
					count++;
					break;
				}
			}
			starLabel.setText(count + "/" + PackScreenResources.packLevels);
			// Centres the star group on the slot's X position using the width fixed in the
			// constructor.
			starGroup.setPosition(PackScreenResources.getPackStatePositionX(tindex) - starGroup.getWidth() / 2,
								  PackScreenResources.getPackStatePositionY(tindex));
		}		
	}
}
