/*
 * A floating "+N" indicator made of an icon chosen by type, a plus sign and one digit image per
 * decimal digit of num, laid left to right. It rises 50 px over flingTime and then removes itself
 * from its parent.
 */
package com.lanbetor.pocketrailroad.popup;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.lanbetor.pocketrailroad.resources.SharedResources;

public class FlingCoinHintSkip extends Group {

    /**
     * Seconds the rise takes.
     */
    public static final float flingTime = 0.4f;

    public FlingCoinHintSkip(int type, int num){
        Image point;
        // Type 1 is the hint icon, 2 the skip icon and any other value the coin icon.
        if (type == 1)
            point = new Image(SharedResources.getInstance().imageFlingHint);
        else if (type == 2)
            point = new Image(SharedResources.getInstance().imageFlingSkip);
        else
            point = new Image(SharedResources.getInstance().imageFlingCoin);
        addActor(point);

        setHeight(point.getHeight());

        float centerY = point.getHeight()/2;

        Image plus = new Image(SharedResources.getInstance().imageFlingPlus);
        addActor(plus);

        plus.setPosition(point.getWidth(), centerY - plus.getHeight()/2);

        float endX = plus.getX() + plus.getWidth();

        String str = String.valueOf(num);

        // Each character of num's decimal text picks a digit image. For num = 15, the images for 1
        // and 5 follow the plus sign, each vertically centered on the icon.
        for(int i = 0; i < str. length(); i++) {
            int digit = str.charAt(i) - '0';

            Image numImg = new Image(SharedResources.getInstance().imageFlingNumbers.get(digit));
            numImg.setPosition(endX, centerY - numImg.getHeight()/2);
            addActor(numImg);
            endX += numImg.getWidth();
        }

        // The width ends at the last digit's right edge, which callers can use to center the
        // indicator.
        setWidth(endX);

        this.addAction(Actions.sequence(Actions.moveBy(0, 50, flingTime), Actions.removeActor()));
    }
}
