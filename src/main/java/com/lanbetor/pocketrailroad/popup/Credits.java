/*
 * A slide-in wooden popup showing the app version and four rows, each pairing a role title with a
 * name beside an icon. The whole layout is fixed in the constructor. show and hide move the group
 * vertically by offset over 0.1 s, guarded by displayed. They also show or hide the platform app
 * object's feature view.
 */
package com.lanbetor.pocketrailroad.popup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.doodlemobile.gamecenter.DoodlePublic;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;

public class Credits extends Group {
    /**
     * Log tag, taken from the simple class name.
     */
    private final static String TAG = Credits.class.getSimpleName();
    private final static float delayTime1 = 0.1f;
    private final static float delayTime2 = 0.1f;

    /**
     * Flips as soon as show or hide queues its slide, so a repeated call in the same direction
     * does nothing.
     */
    public boolean displayed = false;

    private FlowGame game;
    /**
     * Slide distance: half of the game height plus this popup's height.
     */
    private float offset;

    public Credits(final FlowGame game) {

        this.game = game;

        // The frame pieces are created first and positioned only once offsetY is known from the
        // scaled bottom strip. The inner panel is 380x280, the top strip is scaled to 440 px wide
        // and the bottom strip to 420 px wide.
        Image backgroundWoodLeft = new Image(SharedResources.getInstance().backgroundWoodLeft);
        backgroundWoodLeft.setHeight(280);
        backgroundWoodLeft.setWidth(35);
        addActor(backgroundWoodLeft);
        Image backgroundWoodRight = new Image(SharedResources.getInstance().backgroundWoodRight);
        backgroundWoodRight.setHeight(280);
        backgroundWoodRight.setWidth(35);
        addActor(backgroundWoodRight);
        Image backgroundWoodUp = new Image(SharedResources.getInstance().backgroundWoodUp);
        backgroundWoodUp.setScale(440/backgroundWoodUp.getWidth());
        addActor(backgroundWoodUp);
        Image backgroundWoodDown = new Image(SharedResources.getInstance().backgroundWoodDown);
        backgroundWoodDown.setScale(420/backgroundWoodDown.getWidth());
        addActor(backgroundWoodDown);

        // The bottom edge of the inner panel equals the scaled bottom strip's height. The strip
        // itself is raised 5 px so it overlaps the panel.
        float offsetY = backgroundWoodDown.getHeight()*backgroundWoodDown.getScaleY();

        backgroundWoodLeft.setPosition(-backgroundWoodLeft.getWidth()+5, offsetY);
        backgroundWoodRight.setPosition(375, offsetY);
        backgroundWoodUp.setPosition(-30, offsetY+280-5);
        backgroundWoodDown.setPosition(-20, 5);

        Image backgroundWood = new Image(MainScreenResources.getInstance().backgroundWood);
        backgroundWood.setWidth(380);
        backgroundWood.setHeight(280);
        backgroundWood.setPosition(0, offsetY);
        addActor(backgroundWood);

        Image leaf1 = new Image(SharedResources.getInstance().leaf1);
        addActor(leaf1);
        Image leaf2 = new Image(SharedResources.getInstance().leaf2);
        addActor(leaf2);
        Image leaf3 = new Image(SharedResources.getInstance().leaf3);
        addActor(leaf3);
        leaf1.setPosition(backgroundWood.getX()-35, backgroundWood.getY()+280-40);
        leaf2.setPosition(backgroundWood.getX()-leaf2.getWidth()+5, backgroundWood.getY()+280-93.33333f);
        leaf3.setPosition(backgroundWood.getX()+380-leaf3.getWidth()/2-10, backgroundWood.getY()+280-30);

        this.setWidth(380);

        this.setHeight(backgroundWoodUp.getY() + backgroundWoodUp.getHeight());
        // Example: a game height of 1280 and a popup height of 400 give an offset of 840.
        offset = (game.getHeight()+this.getHeight())/2;

        Image title = new Image(BoardScreenResources.getInstance().creditsTitle);
        title.setPosition((380-title.getWidth())/2, offsetY+280-22);
        addActor(title);

        Image icon1 = new Image(BoardScreenResources.getInstance().creditsIcon1);
        addActor(icon1);
        Image icon2 = new Image(BoardScreenResources.getInstance().creditsIcon2);
        addActor(icon2);
        Image icon3 = new Image(BoardScreenResources.getInstance().creditsIcon3);
        addActor(icon3);
        Image icon4 = new Image(BoardScreenResources.getInstance().creditsIcon4);
        addActor(icon4);

        // Icons stack upward in 54 px steps from 15 px above the panel bottom. icon4 is the bottom
        // row and icon1 the top row, at offsetY + 177.
        icon4.setPosition(30, offsetY + 15);
        icon3.setPosition(30, icon4.getY() + 54);
        icon2.setPosition(30, icon3.getY() + 54);
        icon1.setPosition(30, icon2.getY() + 54);

        // The version text is built from the app's version name when the popup is constructed.
        Label labelVersion = new Label("Pocket Railroad V" + game.android_app.getAppVersionName(), game.skin, "heavy22", Color.valueOf("4a1600"));
        addActor(labelVersion);

        // Shared black style for the role and name labels.
        Label.LabelStyle smallFontStyle = new Label.LabelStyle(game.skin.getFont("heavy22"), Color.valueOf("000000"));

        // Labels come in pairs, a role title followed by a name, and are placed on the icon rows
        // below.
        Label label4 = new Label("Product Manager", smallFontStyle);
        addActor(label4);
        Label label5 = new Label("Robin", smallFontStyle);
        addActor(label5);
        Label label6 = new Label("Engineer", smallFontStyle);
        addActor(label6);
        Label label7 = new Label("K.L.", smallFontStyle);
        addActor(label7);
        Label label8 = new Label("Artist", smallFontStyle);
        addActor(label8);
        Label label9 = new Label("Dana", smallFontStyle);
        addActor(label9);
        Label label10 = new Label("Quality Assurance", smallFontStyle);
        addActor(label10);
        Label label11 = new Label("Sam", smallFontStyle);
        addActor(label11);

        // The version label is centered horizontally, 227 px above the panel bottom.
        labelVersion.setPosition((380-labelVersion.getWidth())/2, 227 + offsetY);

        // Role titles are left-aligned at x = 105 and names are centered on x = 330. Each sits 4
        // px above its icon's bottom so the row's text lines up with the icon.
        label4.setPosition(105, icon1.getY()+4);
        label6.setPosition(105, icon2.getY()+4);
        label8.setPosition(105, icon3.getY()+4);
        label10.setPosition(105, icon4.getY()+4);
        label5.setPosition(330-label5.getWidth()/2, icon1.getY()+4);
        label7.setPosition(330-label7.getWidth()/2, icon2.getY()+4);
        label9.setPosition(330-label9.getWidth()/2, icon3.getY()+4);
        label11.setPosition(330-label11.getWidth()/2, icon4.getY()+4);

        OneImageButton closeButton = new OneImageButton(SharedResources.getInstance().buttonClose);
        // The close button is centered on the panel's top-right corner, then shifted 15 px right
        // and 5 px up.
        closeButton.setPosition(380-closeButton.getWidth()/2+15,
                offsetY+280-closeButton.getHeight()/2+5);
        addActor(closeButton);
        closeButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                AudioResources.getInstance().playButtonSound();
                // Logs the close click under the class tag before hiding.
                Gdx.app.log(TAG, "closeButton");
                hide();
            }
        });

    }


    /**
     * Slides down by offset and shows the app's feature view. A repeated call while displayed does
     * nothing.
     */
    public void show() {
        if (!displayed) {
            this.addAction(Actions.moveBy(0, -offset, delayTime2, Interpolation.linear));
            displayed = true;
            ((DoodlePublic)game.android_app).showFeatureView();
        }
    }

    /**
     * Reverses show: slides up by offset and hides the feature view. Ignored when not displayed.
     */
    public void hide() {
        if(displayed) {
            this.addAction(Actions.moveBy(0, offset, delayTime2, Interpolation.linear));
            displayed = false;
            ((DoodlePublic)game.android_app).hideFeatureView();
        }
    }
}
