/*
 * Runs one timed key-press event: icons scroll toward a target line in seven reusable slots, and
 * pressing the key that matches an icon's lane while it is in the hit window raises power, while a
 * wrong key lowers it. Each unfinished advance() call spawns at most one icon by weighted random
 * lane choice, moves all icons, reads keys, lets power decay, turns power into progress through
 * the inherited accumulate, and redraws. The round ends when progress reaches
 * PowerRound.maxAccumulated or the frame limit runs out, after which advance() only plays an end
 * animation. reset() or load() must run before advance(), since they allocate the slot arrays, and
 * both copy this event's Config limits into PowerRound's static fields. isDone() draws the sorted
 * results table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BattleScreen extends PowerRound {
    /** 1 when every graphic is cut from the single atlas sprite 0, 0 when separate sprites are used. */
    public static final int SPRITE_MODE = Config.platformBase == 16 ? 1 : 0;
    /**
     * Shared by every instance: resetTally zeroes it and probe reads one entry.
     */
    public static int[] tally = {0, 0, 0};
    /**
     * Index 2 is also the entry that getTitle and getDetail read from the event name and goal
     * tables.
     */
    public static int EVENT_TYPE = 2;
    /**
     * Set once the goal or the time limit is reached; from then on advance() only runs the end
     * animation. It is saved and loaded with the slots.
     */
    public boolean finished = false;
    /**
     * Key codes per lane. Lane 0 maps to code 13, which handleInput and drawFrame both skip, so a
     * lane-0 icon is a gap that is neither drawn nor hittable; code 13 is still scanned as key
     * index 0, and pressing it while another icon is in the window counts as a wrong key.
     */
    public int[] buttonKeys = {13, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    /**
     * Relative odds of each index in the spawn draw, summed once into totalWeight (95 with these
     * values), so index 0 is drawn half as often as each other index before pickSpeed's bound
     * folds the index into a lane.
     */
    public int[] spawnWeights = {5, 10, 10, 10, 10, 10, 10, 10, 10, 10};
    public int totalWeight = 0;
    /**
     * Lane per slot, -1 when empty; null until reset() or load() allocates seven entries.
     */
    public int[] slotButtons;
    /**
     * Scroll position per slot, changed by Config.farmersWalkButtonSpeed each frame; 0 lines up
     * with the target marker, and a slot is reusable once its offset passes Config.offsetBase.
     */
    public int[] slotOffsets;
    /** Per slot: 0 hit, 1 missed, 2 still pending. */
    public int[] slotStates;
    /**
     * Half-width of the hit window: an icon can be struck while its offset is above -HIT_RANGE and
     * at most HIT_RANGE.
     */
    public static final int HIT_RANGE = Config.farmersWalkButtonRange;
    /**
     * Slot of the most recently spawned icon; -1 after reset so the first icon starts at
     * Config.minOffset, while later icons are spaced from this one.
     */
    public int lastSlot;
    /**
     * Slot whose offset is closest to 0, kept across frames by drawFrame and used to pick the
     * target marker's look.
     */
    public int nearestSlot;
    /**
     * Per-lifter sideways sway in 1/256 pixel, since drawFrame shifts it right by 8 before adding
     * it to x.
     */
    public int[] wobbleOffset;
    public int[] wobbleTarget;
    /**
     * Velocity added to wobbleOffset each frame; updateWobble steps it by 10 toward wobbleTarget.
     */
    public int[] wobbleSpeed;
    public int scrollPos;
    /**
     * Sprite indices per lifter variant for the number plate and the speed sprite, used in
     * separate-sprite mode.
     */
    public static int[] NUMBER_SPRITES = {6, 8, 10};
    public static int[] SPEED_SPRITES = {5, 7, 9};
    /**
     * Text drawn above the plate by drawSlot; it is static and set only for labelType 0 or 1, so
     * any other type reuses the previous label.
     */
    public static String label;

    public static void resetTally() {
        GameRound.fill(tally, 0);
    }

    public final int probe(int index) {
        return tally[index];
    }

    /**
     * Sums the spawn weights once and allocates two-entry arrays: entry 0 is the lifter whose
     * power the keys change, entry 1 the lifter drawn beside it. The slot arrays stay null until
     * reset() or load().
     */
    public BattleScreen() {
        int i = 0;
        while (i < this.spawnWeights.length) {
            this.totalWeight += this.spawnWeights[i];
            i++;
        }
        super.accumulated = new int[2];
        super.power = new int[2];
        this.wobbleOffset = new int[2];
        this.wobbleTarget = new int[2];
        this.wobbleSpeed = new int[2];
    }

    /**
     * Clears entry 0 only, leaving entry 1 as it was, and makes every slot empty and pending at
     * Config.minOffset. applyConfig() comes after super.reset(), so this event's limits are the
     * ones in effect afterwards.
     */
    public final void reset() {
        super.accumulated[0] = 0;
        this.lastSlot = -1;
        super.power[0] = 0;
        super.elapsedFrames = 0;
        hitCount = 0;
        missCount = 0;
        bonusFlag = 0;
        this.slotButtons = new int[7];
        this.slotOffsets = new int[7];
        this.slotStates = new int[7];
        int i = 0;
        while (i < 7) {
            this.slotButtons[i] = -1;
            this.slotOffsets[i] = Config.minOffset;
            this.slotStates[i] = 2;
            i++;
        }
        super.reset();
        applyConfig();
        this.finished = false;
    }

    /**
     * Copies this event's limits into PowerRound's shared statics; load() calls it too because
     * these values are not part of the saved data.
     */
    private void applyConfig() {
        PowerRound.maxAccumulated = Config.farmersWalkMaxProgress;
        PowerRound.targetFrames = Config.farmersWalkMaxTime;
        PowerRound.decayLimit = Config.farmersWalkPowerFloor;
        PowerRound.wobblePeriod = Config.farmersWalkWobblePeriod;
    }

    /**
     * Writes the inherited state first, then finished, lastSlot and the seven slots as interleaved
     * button, offset, state triples; load() must read back in exactly this order.
     */
    public final void save(DataOutputStream out) throws IOException {
        super.save(out);
        out.writeInt(this.finished ? 1 : 0);
        out.writeInt(this.lastSlot);
        for (int i = 0; i < 7; i++) {
            out.writeInt(this.slotButtons[i]);
            out.writeInt(this.slotOffsets[i]);
            out.writeInt(this.slotStates[i]);
        }
    }

    /**
     * Mirrors save() field for field and allocates fresh slot arrays, so it also works before any
     * reset(); a stream that ends early surfaces as the IOException thrown by readInt.
     */
    public final void load(DataInputStream in) throws IOException {
        super.load(in);
        this.finished = in.readInt() == 1;
        this.lastSlot = in.readInt();
        this.slotButtons = new int[7];
        this.slotOffsets = new int[7];
        this.slotStates = new int[7];
        for (int i = 0; i < 7; i++) {
            this.slotButtons[i] = in.readInt();
            this.slotOffsets[i] = in.readInt();
            this.slotStates[i] = in.readInt();
        }
        applyConfig();
    }

    /**
     * Fills the first slot that is empty or has scrolled past Config.offsetBase. The new icon sits
     * Config.offsetRange / 7 below the last spawned one so icons stay evenly spaced; for example,
     * with offsetRange 700 and the last icon at -120, the new one starts at -220. When all seven
     * slots are busy, the chosen lane is dropped and nothing spawns.
     */
    private void spawnIcon(int button) {
        int slot = 0;
        while (slot < this.slotButtons.length) {
            // occupied slots that are still on screen are skipped
            if (this.slotButtons[slot] != -1 && this.slotOffsets[slot] <= Config.offsetBase) {
                slot++;
                continue;
            }
            this.slotButtons[slot] = button;
            this.slotOffsets[slot] = this.lastSlot == -1 ? Config.minOffset : this.slotOffsets[this.lastSlot] - (Config.offsetRange / 7);
            this.slotStates[slot] = 2;
            this.lastSlot = slot;
            return;
        }
    }

    /**
     * Moves every slot, empty ones included; spawnIcon overwrites the offset when an empty slot is
     * reused.
     */
    private void advanceIcons() {
        for (int i = 0; i < this.slotOffsets.length; i++) {
            this.slotOffsets[i] += Config.farmersWalkButtonSpeed;
        }
    }

    /**
     * Runs once per frame and always returns true. After the round ends it only counts hitCount
     * up, capped at 32, and sets stage 0 once hitCount reaches 20.
     */
    public final boolean advance() {
        if (this.finished) {
            if (hitCount < 32) {
                hitCount++;
            }
            drawFrame();
            // missCount 1 marks that the goal was reached and bonusFlag 1 that time ran out; each
            // selects the icon drawn over the last scene, animated by hitCount.
            if (missCount == 1) {
                drawLeftIcon(64, 94, hitCount);
            }
            if (bonusFlag == 1) {
                drawRightIcon(64, 94, hitCount);
            }
            if (hitCount >= 20) {
                stage = 0;
            }
            return true;
        }
        restoreBudget();
        // The goal test runs before the time test, so reaching the goal on the last allowed frame
        // still counts as success; both tests see progress from the previous frame's input.
        if (super.accumulated[0] >= PowerRound.maxAccumulated) {
            // The missCount == 0 guard plays the success sound only on the first frame the goal
            // is met.
            if (missCount == 0 && StrongManGame.soundMode == 1) {
                GameRound.display.playOnce(1);
            }
            missCount = 1;
            this.finished = true;
            return true;
        } else if (super.elapsedFrames >= PowerRound.targetFrames * GameCanvas.targetFps) {
            bonusFlag = 1;
            this.finished = true;
            return true;
        } else {
            countFrame();
            // weighted random choice of the lane for the next icon
            int count = 0;
            // The loop picks the first index whose running weight sum exceeds probe: probe 12
            // passes index 0 (sum 5) and stops at index 1 (sum 15).
            int probe = StrongManGame.wrapIndex(StrongManGame.nextRandom(), 0, this.totalWeight);
            for (int index = 0; index < this.spawnWeights.length; index++) {
                count += this.spawnWeights[index];
                if (probe < count) {
                    // pickSpeed() sets the wrap bound on the lane, so the range of lanes changes
                    // once progress reaches Config.farmersWalkExtraKeyProgress.
                    int button = StrongManGame.wrapIndex(index, 0, pickSpeed());
                    // Repeats of the last spawned lane are avoided by moving down one above 2 and
                    // up one otherwise: 3 becomes 2 and 1 becomes 2.
                    if (this.lastSlot >= 0 && this.slotButtons[this.lastSlot] == button) {
                        button = button > 2 ? button - 1 : button + 1;
                    }
                    spawnIcon(button);
                    break;
                }
            }
            // Icons move before input is judged, so a key press is tested against this frame's
            // positions.
            advanceIcons();
            handleInput();
            tickWobble();
            updatePower();
            updateWobble();
            drawFrame();
            return true;
        }
    }

    private void countFrame() {
        super.elapsedFrames++;
    }

    /**
     * Returns the hittable slot with the largest offset. If none is hittable it returns 0, which
     * handleInput rejects through its own isHittable check. For example, hittable offsets 40 and
     * -30 give the slot at 40.
     */
    private int findActiveSlot() {
        int current = 0;
        for (int i = 0; i < this.slotOffsets.length; i++) {
            if (isHittable(i) && (this.slotOffsets[current] < this.slotOffsets[i] || !isHittable(current))) {
                current = i;
            }
        }
        return current;
    }

    /**
     * Only the upper edge of the window is tested here; handleInput adds the lower edge.
     */
    private boolean isHittable(int slot) {
        return this.slotButtons[slot] != -1 && this.slotStates[slot] == 2 && this.slotOffsets[slot] <= HIT_RANGE;
    }

    /**
     * Keys pressed while no icon is in the window are neither consumed nor judged here, but the
     * power decay and progress steps below run every frame.
     */
    private void handleInput() {
        int slot = findActiveSlot();
        if (this.slotButtons[slot] != -1 && 13 != this.buttonKeys[this.slotButtons[slot]] && isHittable(slot) && this.slotOffsets[slot] > (-HIT_RANGE)) {
            // Keys are scanned in index order and every pressed key is consumed. A wrong key marks
            // a miss and costs farmersWalkHitPower, but a later matching key in the same frame still turns
            // it into a hit. With autoPlay the first key always hits.
            for (int key = 0; key < this.buttonKeys.length; key++) {
                if (GameCanvas.keysPressed[this.buttonKeys[key]] != 0 || GameRound.cheatEntered) {
                    GameCanvas.keysPressed[this.buttonKeys[key]] = 0;
                    if (key == this.slotButtons[slot] || GameRound.cheatEntered) {
                        this.slotStates[slot] = 0;
                        if (StrongManGame.soundMode == 1) {
                            GameRound.display.playOnce(0);
                        }
                        this.power[0] = this.power[0] + Config.farmersWalkHitPower;
                        break;
                    }
                    this.slotStates[slot] = 1;
                    if (StrongManGame.soundMode == 1) {
                        GameRound.display.playOnce(2);
                    }
                    this.power[0] = this.power[0] - Config.farmersWalkHitPower;
                }
            }
        }
        // power decays a little every frame
        this.power[0] = this.power[0] - (this.power[0] * Config.farmersWalkPowerLoss >> 8) / (Config.farmersWalkMaxPower >> 8);
        // The clamp keeps power within 0 to farmersWalkMaxPower after hits, misses and decay.
        this.power[0] = StrongManGame.clampValue(this.power[0], 0, Config.farmersWalkMaxPower);
        // before records progress so the gain from accumulate(0) can be measured; under
        // cheatEntered that gain is added five more times, so a gain of 10 becomes 60.
        int before = super.accumulated[0];
        accumulate(0);
        if (GameRound.cheatEntered) {
            super.accumulated[0] = super.accumulated[0] + ((super.accumulated[0] - before) * 5);
        }
        // inTransition is raised only on frames where progress moved.
        if (before != super.accumulated[0]) {
            GameRound.inTransition = true;
        }
    }

    /**
     * Sway only moves while power is above PowerRound.decayLimit. The target is a random offset
     * within about ±p, where p scales power to at most 76 (half of farmersWalkMaxPower gives 38).
     * The speed then steps 10 toward the target and is added to the offset, so the lifter swings
     * rather than jumps.
     */
    private void updateWobble() {
        for (int i = 0; i < this.wobbleOffset.length; i++) {
            if (this.power[i] > PowerRound.decayLimit) {
                int p = 76 * this.power[i] / Config.farmersWalkMaxPower;
                this.wobbleTarget[i] = StrongManGame.wrapIndex(StrongManGame.nextRandom(), 0, 2 * p) - p;
                if (this.wobbleTarget[i] < this.wobbleOffset[i]) {
                    this.wobbleSpeed[i] = this.wobbleSpeed[i] - 10;
                }
                if (this.wobbleTarget[i] > this.wobbleOffset[i]) {
                    this.wobbleSpeed[i] = this.wobbleSpeed[i] + 10;
                }
                this.wobbleOffset[i] += this.wobbleSpeed[i];
            }
        }
    }

    /**
     * Any exception thrown while drawing is caught, and the rest of that frame's drawing is
     * skipped.
     */
    public final void drawFrame() {
        try {
            // halfWidth and tileStep come from sprite 13 in separate-sprite mode and are fixed at
            // 10 and 91 in atlas mode.
            int halfWidth = SPRITE_MODE == 0 ? StrongManGame.weightSprites[13].width >> 1 : 10;
            int tileStep = SPRITE_MODE == 0 ? StrongManGame.weightSprites[13].height - 13 : 0;
            if (SPRITE_MODE == 1) {
                tileStep = 91;
            }
            this.scrollPos = GameRound.percentOf(super.accumulated[0] >> 2) >> 8;
            // Background tiles are stepped by scroll modulo tile height: with height 32 and
            // scrollPos 70, height is 64, the first offset is -6, and tiles are drawn upward until
            // the offset reaches 128.
            int height = (this.scrollPos / StrongManGame.weightSprites[1].height) * StrongManGame.weightSprites[1].height;
            int baseY = 128 - StrongManGame.weightSprites[1].height;
            for (int offset = height - this.scrollPos; offset < 128; offset += StrongManGame.weightSprites[1].height) {
                GameCanvas.drawSprite(StrongManGame.weightSprites[1], halfWidth, baseY - offset);
            }
            int tileStart = (this.scrollPos / tileStep) * tileStep;
            int tileOffset = tileStart - this.scrollPos;
            if (SPRITE_MODE == 0) {
                int tileTop = 128 - StrongManGame.weightSprites[13].height;
                while (tileOffset < 128) {
                    // The image's left half is drawn at the right edge and its right half at the
                    // left edge, both repeated every tileStep pixels.
                    GameCanvas.drawSpriteFlipped(StrongManGame.weightSprites[13], 128 - halfWidth, tileTop - tileOffset, halfWidth, StrongManGame.weightSprites[13].height, 0, 0, 0);
                    GameCanvas.drawSpriteFlipped(StrongManGame.weightSprites[13], 0, tileTop - tileOffset, halfWidth, StrongManGame.weightSprites[13].height, halfWidth, 0, 0);
                    tileOffset += tileStep;
                }
                // A 3-pixel line whose y follows the gap between progress and maxAccumulated,
                // scaled the same way as scrollPos.
                GameCanvas.fillRect(halfWidth, 75 + ((GameRound.percentOf((super.accumulated[0] - PowerRound.maxAccumulated) >> 2) >> 8) * 4 >> 2) - 3, 128 - StrongManGame.weightSprites[13].width, 3, -1);
            }
            if (SPRITE_MODE == 1) {
                while (tileOffset < 128) {
                    GameCanvas.drawSpriteFlipped(StrongManGame.weightSprites[0], 128 - halfWidth, 24 - tileOffset, 10, 104, 80, 0, 0);
                    GameCanvas.drawSpriteFlipped(StrongManGame.weightSprites[0], 0, 24 - tileOffset, 10, 104, 90, 0, 0);
                    tileOffset += tileStep;
                }
                GameCanvas.fillRect(halfWidth, 75 + ((GameRound.percentOf((super.accumulated[0] - PowerRound.maxAccumulated) >> 2) >> 8) * 4 >> 2) - 3, 118, 3, -1);
            }
            // Lifter 0 sways around x 41, and lifter 1 sways around x 87 with a vertical shift set
            // by the progress difference between the two entries; scrollFrame(1) leaves scrollPos
            // holding entry 1's value.
            drawSlot(41 + (this.wobbleOffset[0] >> 8), 45, scrollFrame(0), StrongManGame.playerLifter[StrongManGame.currentPlayer], 0);
            drawSlot(87 + (this.wobbleOffset[1] >> 8), 45 + (GameRound.percentOf((super.accumulated[0] - super.accumulated[1]) >> 2) >> 8), scrollFrame(1), StrongManGame.wrapIndex(StrongManGame.playerLifter[StrongManGame.currentPlayer] + 1, 0, 2), 1);
            for (int slot = 0; slot < this.slotButtons.length; slot++) {
                if (this.slotButtons[slot] != -1) {
                    // An offset maps to y 110 + offset/4, so offset 0 sits on the target marker at
                    // y 110 and -400 is drawn at y 10. The slider index is the lane minus one
                    // because lane 0 is never drawn.
                    int y = 110 + (((this.slotOffsets[slot] * 128) / 2) >> 8);
                    if (13 != this.buttonKeys[this.slotButtons[slot]]) {
                        GameRound.drawSlider(64, y, this.slotButtons[slot] - 1);
                    }
                }
                // nearestSlot moves only to a strictly closer slot, empty ones included, and
                // carries over from the previous frame.
                if (StrongManGame.abs(this.slotOffsets[this.nearestSlot]) > StrongManGame.abs(this.slotOffsets[slot])) {
                    this.nearestSlot = slot;
                }
            }
            // The marker uses frame 0 while the nearest icon is pending and frame 1 once it is
            // missed; a hit skips the marker and draws sprite 14 instead.
            int frame = 0;
            if (this.slotStates[this.nearestSlot] == 0) {
                frame = 1;
            }
            if (this.slotStates[this.nearestSlot] == 1) {
                frame = 1;
            }
            if (this.slotStates[this.nearestSlot] == 2) {
                frame = 0;
            }
            if (this.slotStates[this.nearestSlot] > 0) {
                if (SPRITE_MODE == 0) {
                    GameCanvas.drawSpriteFlipped(StrongManGame.weightSprites[12], 64 - (StrongManGame.weightSprites[12].width >> 2), 110 - (StrongManGame.weightSprites[12].height >> 1), StrongManGame.weightSprites[12].width >> 1, StrongManGame.weightSprites[12].height, (StrongManGame.weightSprites[12].width * frame) >> 1, 0, 0);
                }
                if (SPRITE_MODE == 1) {
                    GameCanvas.drawSpriteFlipped(StrongManGame.weightSprites[0], 50, 97, 28, 26, 28 * frame, 20, 0);
                }
            }
            if (this.slotStates[this.nearestSlot] == 0) {
                if (SPRITE_MODE == 0) {
                    GameCanvas.drawSprite(StrongManGame.weightSprites[14], (128 - StrongManGame.weightSprites[14].width) >> 1, 110 - (StrongManGame.weightSprites[14].height >> 1));
                }
                if (SPRITE_MODE == 1) {
                    GameCanvas.drawSpriteFlipped(StrongManGame.weightSprites[0], 44, 91, 39, 39, 0, 46, 0);
                }
            }
            // The badge shows the frames left before the time limit.
            drawBadge(77, 0, (PowerRound.targetFrames * GameCanvas.targetFps) - super.elapsedFrames);
            GameRound.drawGauge(0, 0, this.power[0], Config.farmersWalkMaxPower);
            updateMeter(64, 40, Config.farmersWalkMaxPower);
        } catch (Exception e) {
        }
    }

    /**
     * Recomputes scrollPos from this entry's progress and returns it mod 7, the walking frame from
     * 0 to 6 that drawSlot indexes its tables with.
     */
    private int scrollFrame(int index) {
        this.scrollPos = GameRound.percentOf(super.accumulated[index] >> 2) >> 8;
        return this.scrollPos % 7;
    }

    /**
     * Draws one lifter. left centres the figure on x using the frame's width and shape offset. The
     * shadow, the number plate with its label centred above it, the speed sprite and three layered
     * parts follow in that order, each from its own sprite or, in atlas mode, from a cell whose x
     * is chosen by variant.
     */
    public static void drawSlot(int x, int y, int frame, int variant, int labelType) {
        int left = x - ((StrongManGame.PLAYER_RECTS[frame][2] + StrongManGame.PLAYER_SHAPES[frame][0]) >> 1);
        if (SPRITE_MODE == 0) {
            GameCanvas.drawSprite(StrongManGame.weightSprites[11], left + 3, y + 33);
        }
        if (SPRITE_MODE == 1) {
            GameCanvas.drawSpriteFlipped(StrongManGame.weightSprites[0], left + 3, y + 33, 20, 7, 56, 20, 0);
        }
        // Type 0 shows the current player's text, type 1 a fixed text.
        if (labelType == 0) {
            label = StrongManGame.roundTexts[5 + StrongManGame.currentPlayer];
        }
        if (labelType == 1) {
            label = StrongManGame.roundTexts[14];
        }
        if (SPRITE_MODE == 0) {
            GameCanvas.drawSprite(StrongManGame.weightSprites[NUMBER_SPRITES[variant]], left + StrongManGame.NUMBER_FRAMES[frame][0], y + StrongManGame.NUMBER_FRAMES[frame][1]);
            StrongManGame.drawText(label, left + StrongManGame.NUMBER_FRAMES[frame][0] + ((StrongManGame.weightSprites[NUMBER_SPRITES[variant]].width - StrongManGame.textWidth(label, Config.labelFont)) >> 1), y + StrongManGame.NUMBER_FRAMES[frame][1] - 2 - StrongManGame.getLineSpacing(Config.labelFont), Config.labelFont);
        }
        if (SPRITE_MODE == 1) {
            GameCanvas.drawSpriteFlipped(StrongManGame.weightSprites[0], left + StrongManGame.NUMBER_FRAMES[frame][0], y + StrongManGame.NUMBER_FRAMES[frame][1], 7, 8, 56 + (7 * variant), 27, 0);
            StrongManGame.drawText(label, left + StrongManGame.NUMBER_FRAMES[frame][0] + ((7 - StrongManGame.textWidth(label, Config.labelFont)) >> 1), y + StrongManGame.NUMBER_FRAMES[frame][1] - 2 - StrongManGame.getLineSpacing(Config.labelFont), Config.labelFont);
        }
        if (SPRITE_MODE == 0) {
            GameCanvas.drawSprite(StrongManGame.weightSprites[SPEED_SPRITES[variant]], left + StrongManGame.PLAYER_FRAMES[frame][0], y + StrongManGame.PLAYER_FRAMES[frame][1]);
        }
        if (SPRITE_MODE == 1) {
            GameCanvas.drawSpriteFlipped(StrongManGame.weightSprites[0], left + StrongManGame.PLAYER_FRAMES[frame][0], y + StrongManGame.PLAYER_FRAMES[frame][1], 13, 11, 13 * variant, 85, 0);
        }
        if (SPRITE_MODE == 0) {
            StrongManGame.drawSpriteRect(StrongManGame.weightSprites[4], left + StrongManGame.NUMBER_SHAPES[frame][0], y + StrongManGame.NUMBER_SHAPES[frame][1], StrongManGame.NUMBER_RECTS[frame]);
        }
        if (SPRITE_MODE == 1) {
            StrongManGame.drawSpriteRect(StrongManGame.weightSprites[0], left + StrongManGame.NUMBER_SHAPES[frame][0], y + StrongManGame.NUMBER_SHAPES[frame][1], StrongManGame.NUMBER_RECTS[frame]);
        }
        if (SPRITE_MODE == 0) {
            StrongManGame.drawSpriteRect(StrongManGame.weightSprites[3], left + StrongManGame.PLAYER_SHAPES[frame][0], y + StrongManGame.PLAYER_SHAPES[frame][1], StrongManGame.PLAYER_RECTS[frame]);
        }
        if (SPRITE_MODE == 1) {
            StrongManGame.drawSpriteRect(StrongManGame.weightSprites[0], left + StrongManGame.PLAYER_SHAPES[frame][0], y + StrongManGame.PLAYER_SHAPES[frame][1], StrongManGame.PLAYER_RECTS[frame]);
        }
        if (SPRITE_MODE == 0) {
            StrongManGame.drawSpriteRect(StrongManGame.weightSprites[2], left + StrongManGame.BUTTON_SHAPES[frame][0], y + StrongManGame.BUTTON_SHAPES[frame][1], StrongManGame.BUTTON_RECTS[frame]);
        }
        if (SPRITE_MODE == 1) {
            StrongManGame.drawSpriteRect(StrongManGame.weightSprites[0], left + StrongManGame.BUTTON_SHAPES[frame][0], y + StrongManGame.BUTTON_SHAPES[frame][1], StrongManGame.BUTTON_RECTS[frame]);
        }
    }

    public final String getTitle() {
        return StrongManGame.eventNames[2];
    }

    public final String getDetail() {
        return StrongManGame.eventGoals[2];
    }

    /**
     * Builds and draws the results only on a call made while GameRound.started is set, then clears
     * the flag so this happens once. Every call returns false when key 18 is pressed and true
     * otherwise.
     */
    public final boolean isDone() {
        if (GameRound.started) {
            // results table: name, event, time, distance
            String[][] table = new String[4][StrongManGame.playerCount];
            // Rows follow the order from sortIndices over levels and targets; indices below
            // humanCount are labelled as human players.
            int[] order = StrongManGame.sortIndices(super.levels, super.targets);
            for (int i = 0; i < StrongManGame.playerCount; i++) {
                if (order[i] < StrongManGame.humanCount) {
                    table[0][i] = "P" + (order[i] + 1);
                } else {
                    table[0][i] = "CPU";
                }
                table[1][i] = " " + StrongManGame.lifterInitials[StrongManGame.playerLifter[order[i]]];
                // Finished players get placeholder text when saving is enabled, a target of 900
                // blanks the whole row, and otherwise time and distance are formatted.
                if (StrongManGame.playerDone[order[i]] && StrongManGame.saveEnabled) {
                    table[2][i] = " X:XX";
                    table[3][i] = " X.XX M";
                } else if (super.targets[order[i]] == 900) {
                    table[0][i] = "";
                    table[1][i] = "";
                    table[2][i] = "";
                    table[3][i] = "";
                } else {
                    table[2][i] = " " + screen.formatTime(super.targets[order[i]]) + "  ";
                    table[3][i] = " " + screen.formatDistance(super.levels[order[i]]) + " M";
                }
            }
            // The first drawTable call's return value is used as the table width, to centre the
            // table on the 128-pixel screen.
            int left = (128 - screen.drawTable(table, 0, 0, true)) >> 1;
            StrongManGame.drawBackdrop();
            screen.drawTable(table, left, 58, false);
            GameRound.started = false;
        }
        if (GameCanvas.keysPressed[18] != 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns the bound that wrapIndex applies to the drawn index when choosing a lane; only entry
     * 0's progress is checked.
     */
    private int pickSpeed() {
        if (super.accumulated[0] >= Config.farmersWalkExtraKeyProgress) {
            return Config.farmersWalkExtraKeys;
        }
        return Config.farmersWalkKeys;
    }
}
