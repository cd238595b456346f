/*
 * Runs one timed rhythm round in which a marker sweeps back and forth across a bar, lane presses
 * change power, power becomes distance, and distance scrolls the scene. advance calls updateGame
 * each frame. updateGame draws through drawBackground and drawNotes, judges input, updates
 * power[0], accumulated[0] and position, and handles the finish. drawFrame repeats only the
 * drawing. reset and load both end in applySettings, so Config values replace constructor defaults
 * and loaded state. isDone shows the ranked result table once, using GameRound.started as a
 * one-shot flag, and then polls the continue key; noteCounts, speedBase and label are static and
 * so shared by every instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Rhythm minigame round.
 * <p>
 * A marker swings left and right across the bar at {@code rhythmSpeed}. Lane key
 * presses are judged against {@code hitThresholds}: a press close enough to the
 * centre adds the matching entry of {@code hitOffsets} to the power value, while
 * a press of the lane key on the marker's current side subtracts
 * {@code initialLevel2}. Power feeds the accumulated distance, and the round ends
 * when the frame budget runs out or the distance reaches the goal.
 */
public final class RhythmScene extends PowerRound {
    /**
     * Base distance the marker moves per frame; updateGame adds up to 8 more as accumulated[0]
     * grows.
     */
    public int rhythmSpeed;
    /**
     * triggerNote sets this to 1 when a press is judged; the marker then stays put for that frame
     * and turns, and the flag is cleared again in the same frame.
     */
    public int hitFlag;
    /**
     * Index into GameCanvas.keysPressed for the left lane key; the platformBase test yields 7
     * either way.
     */
    public static final int leftLane = Config.platformBase == 4 ? 7 : 7;
    /**
     * Right lane key index: 10 when platformBase is 4, otherwise 9.
     */
    public static final int rightLane = Config.platformBase == 4 ? 10 : 9;
    /**
     * Three counters shared by all instances; resetCounts zeroes them and probe reads one.
     */
    public static int[] noteCounts = new int[]{0, 0, 0};
    /**
     * Half-width of the sweep in position units; the marker is clamped to plus or minus this
     * value, and it is also the widest hit band.
     */
    public int missLimit;
    /**
     * Ascending limits on abs(position); a press falls in the first band whose limit exceeds it.
     */
    public int[] hitThresholds;
    /**
     * Power change per band of hitThresholds, index for index; the innermost band lowers power by
     * 30, and applySettings refreshes only indices 1 to 4.
     */
    public int[] hitOffsets;
    /**
     * Power removed when the lane key on the marker's own side is pressed.
     */
    public int initialLevel2;
    /**
     * Decay factor in 1/256 units, applied to both power slots.
     */
    public int scaleFactor;
    /**
     * The next three fields are parallel 7-slot arrays for the feedback note: sprite id, frames
     * left to show it, and the marker position when it was struck; triggerNote fills only slot 0.
     */
    public int[] noteTypes;
    public int[] noteTimers;
    private int[] noteLanes;
    /**
     * Signed, with 0 at the bar centre; drawNotes maps plus or minus 248 to about 54 pixels either
     * side of x = 64.
     */
    public int position;
    /**
     * Either +1 or -1.
     */
    public int direction;
    /**
     * Last label chosen by drawPanel; a mode other than 0 or 1 reuses it.
     */
    public static String label;
    /**
     * Passed to decay when power is converted to distance.
     */
    public static final int gravity = Config.truckPullPowerFloor;
    /**
     * Power cap; speedBase >> 8 is a divisor in the decay steps, so it must be at least 256.
     */
    public static int speedBase = Config.truckPullMaxPower;

    /**
     * Creates new rhythm scene and initializes state arrays.
     */
    public RhythmScene() {
        this.rhythmSpeed = 37;
        this.hitFlag = 0;
        this.missLimit = 248;
        // Because the last limit equals missLimit, every position strictly inside the sweep falls
        // in some band, but a marker clamped to exactly plus or minus 248 matches none.
        this.hitThresholds = new int[]{105, 150, 176, 195, this.missLimit};
        this.hitOffsets = new int[]{-30, Config.truckPullVeryGoodPower, Config.truckPullGoodPower, Config.truckPullGoodPower, Config.truckPullGoodPower};
        this.initialLevel2 = Config.truckPullBadStrikePowerLoss;
        this.scaleFactor = Config.truckPullPowerLoss;
        this.noteTypes = new int[]{0, 0, 0, 0, 0, 0, 0};
        this.noteTimers = new int[]{0, 0, 0, 0, 0, 0, 0};
        this.noteLanes = new int[]{0, 0, 0, 0, 0, 0, 0};
        this.position = 0;
        this.direction = 1;
    }

    /**
     * Resets note counters.
     */
    public static void resetCounts() {
        System.out.println("44");
        GameRound.fill(noteCounts, 0);
        System.out.println("47");
    }

    /**
     * Returns note count at specified index.
     * @param index array index
     * @return count value
     */
    public final int probe(int index) {
        return noteCounts[index];
    }

    /**
     * Advances scene by one frame.
     * @return always {@code true}
     */
    public final boolean advance() {
        return this.updateGame();
    }

    /**
     * Draws the result table once and checks the continue key.
     * @return {@code false} while key 18 is pressed, else {@code true}
     */
    public final boolean isDone() {
        return this.isIntroDone();
    }

    /**
     * Resets scene to initial state.
     */
    public final void reset() {
        super.reset();
        // Only index 0 of power and accumulated is cleared here; applySettings recentres position
        // but direction keeps its last value.
        this.elapsedFrames = 0;
        this.power[0] = 0;
        this.accumulated[0] = 0;
        this.applySettings();
    }

    /**
     * Runs after reset and after load, so the Config values win over the constructor defaults and
     * over loaded state. hitOffsets[2..4] all receive truckPullGoodPower.
     */
    private void applySettings() {
        // These are static, so applying settings on one instance changes them for every instance
        // and for PowerRound.
        speedBase = Config.truckPullMaxPower;
        PowerRound.maxAccumulated = Config.truckPullMaxProgress;
        PowerRound.targetFrames = Config.truckPullMaxTime;
        this.position = 0;
        PowerRound.wobblePeriod = Config.truckPullWobblePeriod;
        this.rhythmSpeed = Config.truckPullRhythmSpeed;
        System.out.println(new StringBuffer().append("RythmSpeed: ").append(this.rhythmSpeed).toString());
        this.initialLevel2 = Config.truckPullBadStrikePowerLoss;
        this.scaleFactor = Config.truckPullPowerLoss;
        this.hitOffsets[1] = Config.truckPullVeryGoodPower;
        this.hitOffsets[4] = Config.truckPullGoodPower;
        this.hitOffsets[3] = Config.truckPullGoodPower;
        this.hitOffsets[2] = Config.truckPullGoodPower;
    }

    /**
     * Loads scene data from stream.
     * @param stream source stream
     * @throws IOException on read error
     */
    public final void load(DataInputStream stream) throws IOException {
        super.load(stream);
        this.applySettings();
    }

    /**
     * Returns scene title.
     * @return title text
     */
    public final String getTitle() {
        return StrongManGame.eventNames[1];
    }

    /**
     * Returns scene instructions.
     * @return detail text
     */
    public final String getDetail() {
        return StrongManGame.eventGoals[1];
    }

    /**
     * Draws first, then takes either the end-of-round branch or the input, power, distance and
     * marker updates; both branches return true.
     */
    private boolean updateGame() {
        this.drawBackground();
        this.drawNotes();
        // The time budget is targetFrames seconds times targetFps frames; the end branch keeps
        // running every frame and no longer changes power or position.
        if (this.elapsedFrames > PowerRound.targetFrames * GameCanvas.targetFps || this.accumulated[0] >= PowerRound.maxAccumulated) {
            // hitCount counts end frames up to 32 and is passed as the icon's animation counter;
            // from the 20th on, stage becomes 0.
            if (this.hitCount < 32) {
                ++this.hitCount;
            }
            if (this.hitCount >= 20) {
                this.stage = 0;
            }
            if (this.accumulated[0] >= PowerRound.maxAccumulated) {
                // resetReached makes the success sound play only on the first end frame that sees
                // the goal.
                if (this.resetReached == 0 && StrongManGame.soundMode == 1) {
                    GameRound.display.playOnce(1);
                }
                this.resetReached = 1;
                this.drawLeftIcon(64, 94, this.hitCount);
            } else {
                this.missCount = 1;
                this.drawRightIcon(64, 94, this.hitCount);
            }
            return true;
        }
        this.restoreBudget();
        if (GameCanvas.keysPressed[leftLane] != 0 || GameCanvas.keysPressed[rightLane] != 0) {
            // The own-side test does not depend on i, so it can only fire on the first pass.
            // Example: position -160 with only the right key down skips the penalty, fails 105 and
            // 150, matches 176, adds hitOffsets[2] and shows sprite eventSpriteIds[2].
            for (int i = 0; i < this.hitThresholds.length; ++i) {
                // The lane key on the marker's own side costs power
                if (this.position < 0) {
                    if (GameCanvas.keysPressed[leftLane] != 0) {
                        this.triggerNote(0, 5, this.position);
                        // Only the penalty path clears the key.
                        GameCanvas.keysPressed[leftLane] = 0;
                        this.power[0] -= this.initialLevel2;
                        break;
                    }
                } else if (GameCanvas.keysPressed[rightLane] != 0) {
                    this.triggerNote(0, 5, this.position);
                    GameCanvas.keysPressed[rightLane] = 0;
                    this.power[0] -= this.initialLevel2;
                    break;
                }
                // Skip this band if the marker lies outside it or a press was already judged this
                // frame.
                if (StrongManGame.abs(this.position) >= this.hitThresholds[i] || this.hitFlag != 0) continue;
                this.power[0] += this.hitOffsets[i];
                this.triggerNote(i, 5, this.position);
                break;
            }
        } else {
            // Power loses scaleFactor/256 of itself, divided by speedBase >> 8. Example:
            // scaleFactor 256, speedBase 25600 and power 1000 give 1000 / 100 = 10, so power drops
            // to 990.
            this.hitFlag = 0;
            this.power[0] = this.power[0] - (this.scaleFactor * this.power[0] >> 8) / (speedBase >> 8);
        }
        // The clamp to 0..speedBase follows both paths, so a penalty never leaves power negative.
        this.power[0] = StrongManGame.min(speedBase, this.power[0]);
        this.power[0] = StrongManGame.max(0, this.power[0]);
        // With the cheat entered, each frame's distance gain is shifted left by 4, that is
        // multiplied by 16.
        int metalBonus = GameRound.cheatEntered ? 4 : 0;
        this.accumulated[0] = this.accumulated[0] + (decay(this.power[0], gravity) << metalBonus);
        if (this.hitFlag == 0) {
            // Speed bonus is accumulated/100, shifted right by 8, capped at 4, doubled. Example:
            // accumulated 76800 gives 768, then 3, so the marker moves 37 + 6 = 43 per frame.
            this.position += this.direction * (this.rhythmSpeed + StrongManGame.min(this.accumulated[0] / 100 >> 8, 4) * 2);
        }
        // Past the edge the marker is first snapped to it; after a judged press it turns where it
        // stands. The new direction comes from the sign of position, so it heads back toward the
        // centre, with 0 counted as positive.
        if (StrongManGame.abs(this.position) > this.missLimit || this.hitFlag == 1) {
            if (this.hitFlag == 0) {
                this.position = this.direction * this.missLimit;
            }
            this.hitFlag = 0;
            this.direction = this.position >= 0 ? -1 : 1;
        }
        this.tickWobble();
        // power[1] decays by the same formula and takes no input.
        this.power[1] = this.power[1] - (this.scaleFactor * this.power[1] >> 8) / (speedBase >> 8);
        this.updatePower();
        ++this.elapsedFrames;
        return true;
    }

    /**
     * Delegates to the superclass.
     */
    public final void scoreRound() {
        super.scoreRound();
    }

    /**
     * Replaces any note on show: all timers are cleared, then slot 0 gets the sprite for band
     * index, count frames to live and the marker offset; sprite 16 also plays sound 0 when
     * soundMode is 1.
     */
    private void triggerNote(int index, int count, int offset) {
        this.hitFlag = 1;
        for (int i = 0; i < this.noteTypes.length; ++i) {
            this.noteTimers[i] = 0;
        }
        this.noteTypes[0] = screen.eventSpriteIds[index];
        this.noteTimers[0] = count;
        this.noteLanes[0] = offset;
        if (screen.eventSpriteIds[index] == 16 && StrongManGame.soundMode == 1) {
            GameRound.display.playOnce(0);
        }
    }

    private boolean isIntroDone() {
        // GameRound.started works as a one-shot flag, so the table is built and drawn only on the
        // first call.
        if (GameRound.started) {
            int rowCount = StrongManGame.playerCount;
            // text is indexed [field][row]: name, initials, time and distance for each player.
            String[][] text = new String[4][rowCount];
            StrongManGame.drawBackdrop();
            // rankMap[i] is the player shown on row i, and i is passed as fillRow's column
            // argument.
            int[] rankMap = StrongManGame.sortIndices(super.levels, super.targets);
            for (int i = 0; i < rowCount; ++i) {
                this.fillRow(rankMap[i], text, i);
            }
            // Subtraction binds tighter than the shift, so this is (128 - width) >> 1, centring
            // the table; the call with true at 0,0 supplies the width, and the backdrop is
            // repainted before the real draw.
            int tableX = 128 - screen.drawTable(text, 0, 0, true) >> 1;
            StrongManGame.drawBackdrop();
            screen.drawTable(text, tableX, 58, false);
            GameRound.started = false;
        }
        // Later calls do not redraw the table; they only poll key 18.
        if (GameCanvas.keysPressed[18] != 0) {
            return false;
        }
        return true;
    }

    /**
     * Example: with humanCount 1, player 0 is labelled "P1" and player 2 "CPU".
     */
    private void fillRow(int player, String[][] text, int column) {
        text[0][column] = player < StrongManGame.humanCount ? new StringBuffer().append("P").append(player + 1).toString() : "CPU";
        text[1][column] = new StringBuffer().append(" ").append(StrongManGame.lifterInitials[StrongManGame.playerLifter[player]]).append(" ").toString();
        // A finished player with saving enabled shows placeholder time and distance; a target of
        // 900 blanks the whole row, name and initials included.
        if (StrongManGame.playerDone[player] && StrongManGame.saveEnabled) {
            text[2][column] = " X:XX";
            text[3][column] = " X.XX M";
        } else if (super.targets[player] == 900) {
            text[0][column] = "";
            text[1][column] = "";
            text[2][column] = "";
            text[3][column] = "";
        } else {
            text[2][column] = new StringBuffer().append(" ").append(screen.formatTime(super.targets[player])).append(" ").toString();
            text[3][column] = new StringBuffer().append(" ").append(screen.formatDistance(super.levels[player])).append(" M").toString();
        }
    }

    /**
     * Truncates toward zero to a multiple of 512, then divides by 256, so results move in steps of
     * 2. Example: 1300 becomes 1024, then 4.
     */
    private static int quantize(int value) {
        return value / 512 * 512 >> 8;
    }

    /**
     * Draws rendered frame.
     */
    public final void drawFrame() {
        this.drawBackground();
        this.drawNotes();
    }

    /**
     * Draws one 64-by-5 slot: two 2-pixel bands on the left half, a 4-pixel block on the right
     * half, and a 1-pixel line under both.
     */
    private static void drawSlot(int x, int y) {
        GameCanvas.fillRect(x, y, 32, 2, -1053723);
        GameCanvas.fillRect(x, y + 2, 32, 2, -7827063);
        GameCanvas.fillRect(x + 32, y, 32, 4, -5495031);
        GameCanvas.fillRect(x, y + 4, 64, 1, -14012624);
    }

    private void drawBackground() {
        GameCanvas.fillRect(0, 0, 128, 128, -12235442);
        // The scroll offset is the player's own progress, so everything but the player's panel
        // shifts left by it.
        int offset = quantize(GameRound.percentOf(this.accumulated[0]));
        // The three slot rows start 12 pixels below the two top strip sprites and are 40 apart, so
        // the finish line spans all 80 pixels.
        int y = StrongManGame.frameSprites[21].height + StrongManGame.frameSprites[20].height + 12;
        int y2 = y + 40;
        int y3 = y2 + 40;
        // The shift applies to the sum, (maxAccumulated + 25600) >> 8; the 3-pixel line is drawn
        // ending at startX only while startX is on screen.
        int startX = GameRound.percentOf(PowerRound.maxAccumulated + 25600 >> 8) - offset;
        if (startX < 128 && startX >= 0) {
            GameCanvas.fillRect(startX - 3, y, 3, 80, -1);
        }
        // For a non-negative offset the first tile starts at or left of x = 0, keeping tiles
        // aligned while scrolling. Example: offset 150 gives 128 - 150 = -22, with tiles at -22,
        // 42 and 106.
        int startX2 = offset / 64 * 64;
        for (int x = startX2 - offset; x < 128; x += 64) {
            RhythmScene.drawSlot(x, y);
            RhythmScene.drawSlot(x, y2);
            RhythmScene.drawSlot(x, y3);
        }
        // Sprites 21 and 20 are tiled the same way across the top, 20 directly under 21.
        int startX3 = offset / StrongManGame.frameSprites[21].width * StrongManGame.frameSprites[21].width;
        for (int x = startX3 - offset; x < 128; x += StrongManGame.frameSprites[21].width) {
            GameCanvas.drawSprite(StrongManGame.frameSprites[21], x, 0);
        }
        int startX4 = offset / StrongManGame.frameSprites[20].width * StrongManGame.frameSprites[20].width;
        for (int x = startX4 - offset; x < 128; x += StrongManGame.frameSprites[20].width) {
            GameCanvas.drawSprite(StrongManGame.frameSprites[20], x, StrongManGame.frameSprites[21].height);
        }
        // The second panel, for accumulated[1], sits at its own progress minus the player's, while
        // the player's panel stays at x = 0; each panel's animation counter is percentOf of its
        // distance divided by 512.
        int startX5 = quantize(GameRound.percentOf(this.accumulated[1])) - offset;
        RhythmScene.drawPanel(startX5, 20, StrongManGame.wrapIndex(StrongManGame.playerLifter[StrongManGame.currentPlayer] + 1, 0, 2), GameRound.percentOf(this.accumulated[1]) / 512, 1);
        RhythmScene.drawPanel(0, 40, StrongManGame.playerLifter[StrongManGame.currentPlayer], GameRound.percentOf(this.accumulated[0]) / 512, 0);
    }

    private void drawNotes() {
        int labelY = 105;
        // Centred horizontally as (128 - width) >> 1.
        GameCanvas.drawSprite(StrongManGame.frameSprites[1], 128 - StrongManGame.frameSprites[1].width >> 1, labelY);
        int y = 109;
        // A slot on show loses one frame of life and clears all later slots, so each call draws at
        // most one note.
        for (int i = 0; i < this.noteTimers.length; ++i) {
            if (this.noteTimers[i] <= 0) continue;
            this.noteTimers[i]--;
            for (int j = i + 1; j < this.noteTimers.length; ++j) {
                this.noteTimers[j] = 0;
            }
            // Example: a stored 248 gives 248 * 112 = 27776, halved to 13888, shifted to 54, so x
            // = 118.
            int x = 64 + (this.noteLanes[i] * 112 >> 1 >> 8);
            int iconHeight = StrongManGame.frameSprites[16].height;
            // Types 14 and 15 are drawn as 3-pixel-wide bars in fixed colours instead of sprites.
            if (this.noteTypes[i] == 14) {
                GameCanvas.fillRect(x, y, 3, iconHeight, -7274373);
                continue;
            }
            if (this.noteTypes[i] == 15) {
                GameCanvas.fillRect(x, y, 3, iconHeight, -256);
                continue;
            }
            GameCanvas.drawSpriteFlipped(StrongManGame.frameSprites[this.noteTypes[i]], x, y, StrongManGame.frameSprites[this.noteTypes[i]].width, StrongManGame.frameSprites[this.noteTypes[i]].height, 0, 0, 0);
            break;
        }
        // The marker uses the same position mapping, centred on its sprite width, at y 103.
        GameCanvas.drawSpriteFlipped(StrongManGame.frameSprites[2], 64 + (this.position * 112 / 2 >> 8) - (StrongManGame.frameSprites[2].width >> 1), 103, StrongManGame.frameSprites[2].width, StrongManGame.frameSprites[2].height, 0, 0, 0);
        // The badge shows the frames left in the round.
        this.drawBadge(74, 0, PowerRound.targetFrames * GameCanvas.targetFps - this.elapsedFrames);
        GameRound.drawGauge(3, 0, this.power[0], speedBase);
        this.updateMeter(64, 40, speedBase);
    }

    /**
     * Draws scene panel and timing indicators.
     * @param x position x
     * @param y position y
     * @param index index into the player and lane sprite tables
     * @param value animation frame counter
     * @param mode 0 for the current player's label, 1 for the fixed label
     */
    public static void drawPanel(int x, int y, int index, int value, int mode) {
        // s1 selects one of pullFrames equal-width frames in the strip sprites. s0 selects one
        // quarter of sprite 7.
        int s0 = value % Config.truckFrames;
        int s1 = value % Config.pullFrames;
        // Sprite 18 is tiled from x + 96 to the right edge of the 128-pixel screen.
        GameCanvas.drawSprite(StrongManGame.frameSprites[17], x + 58, y + 48);
        int posTrans = 96;
        while (x + posTrans < 128) {
            GameCanvas.drawSprite(StrongManGame.frameSprites[18], posTrans + x, y + 52);
            posTrans += StrongManGame.frameSprites[18].width;
        }
        // Each strip sprite is cropped to width / pullFrames and offset by s1 frames. Example:
        // pullFrames 4 and value 10 give s1 = 2 and source x = 2 * (width / 4).
        GameCanvas.drawSpriteFlipped(StrongManGame.frameSprites[0], 64 + x, y + 40, StrongManGame.frameSprites[0].width / Config.pullFrames, StrongManGame.frameSprites[0].height, StrongManGame.frameSprites[0].width / Config.pullFrames * s1, 0, 0);
        GameCanvas.drawSpriteFlipped(StrongManGame.frameSprites[StrongManGame.playerIndices[index]], 64 + 19 + x, y + 40, StrongManGame.frameSprites[StrongManGame.playerIndices[index]].width / Config.pullFrames, StrongManGame.frameSprites[StrongManGame.playerIndices[index]].height, StrongManGame.frameSprites[StrongManGame.playerIndices[index]].width / Config.pullFrames * s1, 0, 0);
        GameCanvas.drawSpriteFlipped(StrongManGame.frameSprites[StrongManGame.laneIndices[index]], 64 + 32 + x, y + 40, StrongManGame.frameSprites[StrongManGame.laneIndices[index]].width / Config.pullFrames, StrongManGame.frameSprites[StrongManGame.laneIndices[index]].height, StrongManGame.frameSprites[StrongManGame.laneIndices[index]].width / Config.pullFrames * s1, 0, 0);
        if (mode == 0) {
            label = StrongManGame.roundTexts[5 + StrongManGame.currentPlayer];
        }
        if (mode == 1) {
            label = StrongManGame.roundTexts[14];
        }
        // The label is centred over one frame of the lane sprite, its line spacing plus 2 pixels
        // above the strip row.
        StrongManGame.drawText(label, 64 + 32 + x + (StrongManGame.frameSprites[StrongManGame.laneIndices[index]].width / Config.pullFrames - StrongManGame.textWidth(label, Config.labelFont) >> 1), y + 40 - 2 - StrongManGame.getLineSpacing(Config.labelFont), Config.labelFont);
        // Sprite 6 ends at x + 64; both sprite 7 frames are placed from its left edge, 78 pixels
        // apart.
        GameCanvas.drawSprite(StrongManGame.frameSprites[6], (64 - StrongManGame.frameSprites[6].width) + x, y - 9);
        // The shift applies to the whole product, (s0 * width) >> 2.
        GameCanvas.drawSpriteFlipped(StrongManGame.frameSprites[7], 6 + x + 64 - StrongManGame.frameSprites[6].width, y + 64 - 10, StrongManGame.frameSprites[7].width >> 2, StrongManGame.frameSprites[7].height, s0 * StrongManGame.frameSprites[7].width >> 2, 0, 0);
        GameCanvas.drawSpriteFlipped(StrongManGame.frameSprites[7], 84 + x + 64 - StrongManGame.frameSprites[6].width, y + 64 - 10, StrongManGame.frameSprites[7].width >> 2, StrongManGame.frameSprites[7].height, s0 * StrongManGame.frameSprites[7].width >> 2, 0, 0);
    }
}
