/*
 * Shows a hint button in one of two modes: the stored hint count, with a plus badge when the count
 * is zero, or a clock, an infinity icon and a countdown while an infinite-hint period runs.
 * updateState picks the visible child actors from the showInfiniteHint flag and the "Hints"
 * preference. When the "InfiniteHints" preference is set and no timer task exists, it also
 * schedules a repeating task. Each tick, that task recomputes the remaining time from
 * "InfiniteHintsTime", updates the flag and label, and calls updateState again. When the period
 * ends, the task clears the preference and cancels itself.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneGroupButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.MyUtils;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;

import java.util.Calendar;

public class HintButton extends OneGroupButton {

    private Image hintPlus;
    private Image clock;
    private Label hintLabel;
    private Label remainLabel;
    private Image infinite;

    /**
     * Set only by the timer task. It starts false, so the constructor's first updateState shows
     * the hint count.
     */
    private boolean showInfiniteHint;

    /**
     * Null means no countdown is running. The null check in updateState stops duplicate tasks,
     * including during the updateState calls the task itself makes on every tick.
     */
    private Timer.Task task = null;

    public HintButton(FlowGame game) {
        Image buttonHint = new Image(MainScreenResources.getInstance().buttonHint);
        addActor(buttonHint);
        setWidth(buttonHint.getWidth());
        setHeight(buttonHint.getHeight());
        setOrigin(getWidth() / 2f, getHeight() / 2f);

        hintLabel = new Label("0", game.skin, "heavy25", Color.CYAN);
        addActor(hintLabel);
        hintLabel.setAlignment(Align.center);
        hintLabel.setPosition((getWidth() - hintLabel.getWidth()) / 2f, 7f);

        hintPlus = new Image(MainScreenResources.getInstance().imagePlus);
        // The plus badge overhangs the top-left corner: a third of its width sits left of the
        // button and a third of its height sits above the top.
        hintPlus.setPosition(-hintPlus.getWidth() / 3f, getHeight() - hintPlus.getHeight() * 2 / 3f);
        addActor(hintPlus);

        clock = new Image(MainScreenResources.getInstance().imageClock);
        clock.setPosition(0f, getHeight() - clock.getHeight());
        addActor(clock);

        infinite = new Image(BoardScreenResources.getInstance().imageInfinite);
        infinite.setPosition((getWidth() - infinite.getWidth()) / 2f, 9f);
        addActor(infinite);

        remainLabel = new Label("0:00", game.skin, "heavy33", Color.valueOf("000000"));
        remainLabel.setFontScaleX(0.9f);
        // Centred horizontally by preferred width and vertically inside the clock image.
        remainLabel.setPosition((getWidth() - remainLabel.getPrefWidth()) / 2f, clock.getY() + (clock.getHeight() - remainLabel.getHeight()) / 2f);
        addActor(remainLabel);

        updateState();
    }

    public void updateState() {
        if (showInfiniteHint) {
            hintLabel.setVisible(false);
            hintPlus.setVisible(false);
            clock.setVisible(true);
            infinite.setVisible(true);
            remainLabel.setVisible(true);
        } else {
            // Read fresh on every call. A missing key counts as zero hints, which shows the plus
            // badge.
            int hints = EncryptedPreferences.getInstance().getInteger("Hints", 0);
            if (hints > 0) {
                hintPlus.setVisible(false);
            } else {
                hintPlus.setVisible(true);
            }
            hintLabel.setText(String.valueOf(hints));
            hintLabel.setVisible(true);
            clock.setVisible(false);
            infinite.setVisible(false);
            remainLabel.setVisible(false);
        }

        // Runs in both branches, so the task can start while showInfiniteHint is still false; the
        // task's first tick is what sets the flag true.
        if (EncryptedPreferences.getInstance().getBoolean("InfiniteHints", false)) {
            if (task == null) {
                // Counts down the 180-second infinite-hint window
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        long duration = 0;
                        long diff = MyUtils.secondsBetween(EncryptedPreferences.getInstance().getLong("InfiniteHintsTime", 0), Calendar.getInstance().getTimeInMillis());
                        // A negative difference means the device clock reads earlier than the
                        // recorded start. It ends the period just like running past
                        // infiniteHintsTime does.
                        if (diff < 0 || diff > BoardScreenResources.infiniteHintsTime) {
                            cancel();
                            EncryptedPreferences.getInstance().remove("InfiniteHints");
                            EncryptedPreferences.getInstance().flush();
                            showInfiniteHint = false;
                            remainLabel.setVisible(false);
                            // Clearing the reference lets a later updateState schedule a new
                            // countdown. The updateState call below starts none, because the
                            // preference was just removed.
                            task = null;
                        } else {
                            duration = BoardScreenResources.infiniteHintsTime - diff;
                            // Remaining seconds become minutes and zero-padded seconds; for
                            // example, 125 gives "2:05".
                            remainLabel.setText(String.format("%d:%02d", (int) (duration / 60), (int) (duration % 60)));
                            showInfiniteHint = true;
                            remainLabel.setVisible(true);
                        }
                        updateState();
                    }
                };
                // Runs immediately, then repeats every 0.2 seconds until cancelled.
                Timer.schedule(task, 0, 0.2f);
            }
        }
    }

    /**
     * Reflects the last timer tick, not the stored preference, so it is false until the task has
     * run once.
     */
    public boolean isShowInfiniteHint() {
        return showInfiniteHint;
    }
}
