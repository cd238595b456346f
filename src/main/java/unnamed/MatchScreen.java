/*
 * Runs a timed tile-matching round. Three rows of five tiles slide left or right on key presses.
 * When the middle column holds one value in every row, side 0 gains power and that column is
 * rerolled. Each tick, advance() draws the screen, checks whether the round has ended, then
 * applies input and sliding, advances progress stages and ages the flash timers. readyCounts and
 * accumulated track each side's stages and its progress within the current stage. When the round
 * ends, finishRound records the player's stage count and time and projects a result for side 1
 * from its pace; assignTargets fills in computer players, and isDone draws the sorted results
 * table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MatchScreen extends PowerRound {

    /**
     * A value of 1 selects the layout that cuts tiles and frames from one shared sheet,
     * resultSprites[1], at fixed 15-pixel cells; 0 uses separate sprites sized by their own
     * widths.
     */
    public static final int layoutMode = Config.platformBase == 16 ? 1 : 0;

    /**
     * Board state, three rows by five columns, indexed [row][column]: tile values, flash
     * countdowns, and each tile's horizontal position in 8.8 fixed point, whose rest value for
     * column j is j*256.
     */
    public int[][] tiles;
    public int[][] flashTimers;
    public int[][] tilePositions;
    /**
     * Round length in seconds: advance ends the round once elapsedFrames passes targetFps *
     * cellSize, and assignTargets scores each stage as cellSize points.
     */
    public int cellSize = Config.stonesMaxTime;

    public boolean finished;

    /**
     * Progress needed for all five stages, five times the per-stage maximum; finishRound caps side
     * 1's projected progress at this value.
     */
    public static int timeLimit = Config.stonesMaxProgress * 5;

    /**
     * Shared by drawSlot: the text picked for side 0 or side 1 stays here when any other side
     * number is passed.
     */
    public static String label;

    public int centerX, baseX = 0, baseY = 0, cellPixels, idleTicks = 0;

    public static int[] levels2 = {0, 0, 0};
    /**
     * Completed stages per side, 0 to 4; static, so every instance shares it, and reset clears it.
     */
    public static int[] readyCounts = {0, 0};

    /**
     * spinIndex is the tile value the centre box shows, as left by findMissingValue; countdown
     * drives the on/off cycle in tickWobble.
     */
    public int spinIndex, countdown = 0;

    /**
     * Stage results per player index, read by the results table and by assignTargets' scoring.
     */
    public int[] results = {0, 0, 0};
    
    @Override public final int probe(int n) { return levels2[n];}

    @Override public final int getDecayLimit() { return 0;}

    /**
     * Builds a fresh board, then clears stage counts and the timer. Config values are applied
     * after super.reset(), so the round starts with them whatever the base reset writes.
     */
    @Override public final void reset() {
        initBoard();
        readyCounts[0] = 0;
        readyCounts[1] = 0;
        elapsedFrames = 0;
        finished = false;
        super.reset();
        applyConfig();
    }

    /**
     * Copies the config limits into the round. The last step rerolls the middle column (index 2)
     * until some tile value appears in every row, and leaves the board alone when one already
     * does.
     */
    private void applyConfig() {
        maxAccumulated = Config.stonesMaxProgress;
        targetFrames = Config.stonesMaxTime;
        cellSize = Config.stonesMaxTime;
        timeLimit = Config.stonesMaxProgress * 5;
        wobblePeriod = Config.stonesWobblePeriod;

        fillColumn(tiles, tiles[0].length / 2);
    }

    /**
     * Writes base state and both stage counts, then each of the 15 cells as tile, flash timer and
     * position interleaved; load must read in exactly this order, and both loops assume the 3x5
     * board.
     */
    @Override public final void save(DataOutputStream dataOutputStream) throws IOException {
        super.save(dataOutputStream);

        dataOutputStream.writeInt(readyCounts[0]);
        dataOutputStream.writeInt(readyCounts[1]);
        for (int j = 0; j < 3; j++) {
            for (int k = 0; k < 5; k++) {
                dataOutputStream.writeInt(tiles[j][k]);
                dataOutputStream.writeInt(flashTimers[j][k]);
                dataOutputStream.writeInt(tilePositions[j][k]);
            }
        }
    }

    @Override
    public final void load(DataInputStream dataInputStream) throws IOException {
        super.load(dataInputStream);

        readyCounts[0] = dataInputStream.readInt();
        readyCounts[1] = dataInputStream.readInt();
        // Rebuilding allocates the 3x5 arrays and sets the config values before the saved cells
        // are read; the random tiles it draws are thrown away.
        this.initBoard();
        this.applyConfig();
        // The saved board replaces the one just built, in the order save writes it.
        for (int j = 0; j < 3; j++) {
            for (int k = 0; k < 5; k++) {
                tiles[j][k] = dataInputStream.readInt();
                flashTimers[j][k] = dataInputStream.readInt();
                tilePositions[j][k] = dataInputStream.readInt();
            }
        }
    }

    @Override public final boolean advance() {
        drawFrame();
        // Once the round has finished by time or by side 0 completing, the checks below keep
        // returning before the simulation runs, so elapsedFrames stops.
        if (finished) {
            // Side 0 completing every stage plays sound 1 only once, as missCount moves from 0 to
            // 1, and selects the left icon; otherwise bonusFlag selects the right icon.
            if (isReady(0)) {
                if (missCount == 0) {
                    if (StrongManGame.soundMode == 1) {
                        GameRound.display.playOnce(1);
                    }
                }
                missCount = 1;
            } else {
                bonusFlag = 1;
            }
            // hitCount times the end animation, rising by one per tick up to 32; from 20 onward
            // finishRound runs and stage is set to 0.
            if (hitCount < 32) {
                ++hitCount;
            }

            if (missCount == 1) {
                drawLeftIcon(64, 68, hitCount);
            }
            if (bonusFlag == 1) {
                drawRightIcon(64, 68, hitCount);
            }

            if (hitCount >= 20) {
                finishRound();
                stage = 0;
            }
        }

        // While side 1 is not complete, frameBudget follows the current tick, so it ends up
        // holding the tick at which side 1 completed, or the last tick run.
        if (readyCounts[1] < 4 || accumulated[1] < maxAccumulated) {
            frameBudget = elapsedFrames;
        }

        // elapsedFrames counts ticks, so the round ends after cellSize seconds at targetFps.
        if (elapsedFrames > GameCanvas.targetFps * cellSize) {
            finished = true;
            return true;
        }

        // Side 0 completing every stage ends the round early.
        for (int i = 0; i < readyCounts.length; i++) {
            if (isReady(0)) {
                finished = true;
                return true;
            }
        }

		// With the cheat entered, key 18 ends the round at once.
		if (GameRound.cheatEntered && GameCanvas.keysPressed[18] != 0) {
			finished = true;
			return true;
		}

        // Per tick: stage progress, input and sliding, wobble, power update, then flash ageing.
        // elapsedFrames rises last, so the time check above sees the count from before this tick.
        advanceStages();
        applyPowerups();
        tickWobble();
        updatePower();
        decayFlashes();

        ++elapsedFrames;
        return true;
    }

    @Override public final void scoreRound() {}

    /**
     * Stores the current player's time in whole seconds and its result: completed stages, plus one
     * when the stage in progress is full, so 4 stages and a full bar give 5.
     */
    private void finishRound() {
        super.targets[StrongManGame.currentPlayer] = elapsedFrames / GameCanvas.targetFps;
        results[StrongManGame.currentPlayer] = readyCounts[0];
        if (accumulated[0] >= maxAccumulated) {
            ++results[StrongManGame.currentPlayer];
        }

        if (StrongManGame.humanCount > 1) {
            // 900 marks a player without a result
            for (int i = StrongManGame.currentPlayer + 1; i < StrongManGame.playerCount; i++) {
                super.targets[i] = 900;
            }
            return;
        }

        // With a single human, side 1's unfinished run is projected to the end of the round from
        // its pace so far; its progress is first turned into a total across all stages.
        if (readyCounts[1] < 4 || accumulated[1] < maxAccumulated) {
            accumulated[1] += readyCounts[1] * maxAccumulated;

            // budget is the tick at which side 1 would reach timeLimit at its average rate.
            // Example: maxAccumulated 1000, timeLimit 5000, 300 ticks per round, 2 stages plus 500
            // at frameBudget 200. The total is 2500 and budget is 500 > 300, so progress becomes
            // 2500*300/200 = 3750, which is 3 stages and 750.
            int budget;
            // If the projection is longer than the round, or side 1 has no progress at all, side 1
            // gets the progress it would make within the round's ticks, capped at timeLimit.
            if (accumulated[1] == 0 || (budget = frameBudget * timeLimit / accumulated[1]) > targetFrames * GameCanvas.targetFps) {
                int cap = targetFrames * GameCanvas.targetFps;
                accumulated[1] = StrongManGame.min(accumulated[1] * cap / frameBudget, timeLimit);
                frameBudget = targetFrames * GameCanvas.targetFps;
            } else {
                // Side 1 would finish in time, so it is given every stage, with the projected tick
                // as its time.
                frameBudget = budget;
                accumulated[1] = timeLimit;
            }

            // Splits the total back into a stage count and the progress within the current stage,
            // giving 4 and a full bar when complete.
            setAt(1, accumulated[1] >= timeLimit ? 4 : accumulated[1] / maxAccumulated, readyCounts);
            setAt(1, accumulated[1] >= timeLimit ? maxAccumulated : accumulated[1] % maxAccumulated, accumulated);
        }

        // Side 1's time and result are stored like the player's, after which playerStep moves on.
        super.targets[1] = frameBudget / GameCanvas.targetFps;
        results[1] = readyCounts[1];
        if (accumulated[1] >= maxAccumulated) {
            ++results[1];
        }
        ++StrongManGame.playerStep;
    }

    /**
     * Ages each running flash by one tick; the 20 that checkMatch sets reaches 0 after 20 ticks.
     */
    private void decayFlashes() {
        for (int i = 0; i < flashTimers.length; i++) {
            for (int j = 0; j < flashTimers[i].length; j++) {
                if (flashTimers[i][j] != 0) {
                    --flashTimers[i][j];
                }
            }
        }

    }

    /**
     * A side with a full bar and fewer than 4 stages banks a stage and restarts bar and power at
     * 0. At 4 stages a full bar is left as it is, which isReady reads as completion. Otherwise the
     * base class adds progress.
     */
    private void advanceStages() {
        for (int i = 0; i < accumulated.length; i++) {
            if (accumulated[i] >= maxAccumulated) {
                if (readyCounts[i] < 4) {
                    setAt(i, ++readyCounts[i], readyCounts);
                    setAt(i, 0, accumulated);
                    setAt(i, 0, power);
                }
            } else {
                accumulate(i);
            }
        }

    }

    private boolean isReady(int n) { return accumulated[n] >= maxAccumulated && readyCounts[n] == 4; }

    /**
     * Repaints the whole 128x128 screen: background, side 0's lifter and stage stack, tile rows,
     * match flashes, centre box and seconds left. The sprite at (0, 69) is drawn last, so it
     * covers whatever lies beneath it.
     */
    public final void drawFrame() {
        GameRound.inTransition = true;
        GameCanvas.fillRect(0, 0, 128, 128, Config.colorMask);

        // Bar frame index for side 0; 14 is treated as the top frame, where drawSlot is passed
        // frame 0 and drawStack draws one extra marker.
        int stackColumn = toColumn(accumulated[0]);
        if (Config.platformBase != 8) {
            GameCanvas.drawSprite(StrongManGame.resultSprites[0], -2, 0);
        }

        if (Config.platformBase == 8) {
            GameCanvas.drawSprite(StrongManGame.resultSprites[0], -2, -32);
        }

        // The lifter moves 25 pixels right for each completed stage.
        drawSlot(25 * readyCounts[0], 11, stackColumn == 14 ? 0 : stackColumn, StrongManGame.playerLifter[StrongManGame.currentPlayer], 0, true);
        drawStack(0, 11, 25, 0, stackColumn);
        cellPixels = 0;
        if (layoutMode == 0) {
            cellPixels = StrongManGame.resultSprites[3].width;
        }

        if (layoutMode == 1) {
            cellPixels = 15;
        }

        // Tiles are laid out from (7, 76) with one cellPixels square per cell; a position becomes
        // pixels as position * cellPixels >> 8.
        baseX = 7;
        baseY = 76;

        for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < tiles[i].length; j++) {
                int t = tiles[i][j];
                int shiftX = StrongManGame.wrapIndex(tilePositions[i][j], 0, toFixed(tiles[i].length));
                int width = cellPixels;

                // A tile past the last column's start straddles the right edge and is drawn in two
                // pieces. Example: cellPixels 15, position 1152 (4.5 cells): width = 67 - 60 = 7,
                // so 8 pixels go at offset 67 and the last 7 at column 0.
                if (shiftX > toFixed(tiles[i].length - 1)) {
                    width = (shiftX * cellPixels >> 8) - (toFixed(tiles[i].length - 1) * cellPixels >> 8);

                    if (layoutMode == 0) {
                        GameCanvas.drawSpriteFlipped(StrongManGame.resultSprites[3], baseX + (shiftX * cellPixels >> 8), baseY + i * cellPixels, cellPixels - width, cellPixels, 0, cellPixels * t, 0);
                    }

                    if (layoutMode == 1) {
                        GameCanvas.drawSpriteFlipped(StrongManGame.resultSprites[1], baseX + (shiftX * cellPixels >> 8), baseY + i * cellPixels, cellPixels - width, cellPixels, 15 * t, 107, 0);
                    }

                    shiftX = toFixed(0);
                }

                // The image comes from tile value t: row t of sprite 3, or cell t along y 107 of
                // the shared sheet.
                if (layoutMode == 0) {
                    GameCanvas.drawSpriteFlipped(StrongManGame.resultSprites[3], baseX + (shiftX * cellPixels >> 8), baseY + i * cellPixels, width, cellPixels, cellPixels - width, cellPixels * t, 0);
                }

                if (layoutMode == 1) {
                    GameCanvas.drawSpriteFlipped(StrongManGame.resultSprites[1], baseX + (shiftX * cellPixels >> 8), baseY + i * cellPixels, width, cellPixels, cellPixels - width + 15 * t, 107, 0);
                }
            }
        }

        // Flashing cells blink two ticks on, two off, since (timer / 2) & 1 is 1 for 19 and 18 and
        // 0 for 17 and 16. The highlight is centred by half the size difference.
        for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < tiles[i].length; j++) {
                if (layoutMode == 0) {
                    int offset = StrongManGame.resultSprites[4].width - cellPixels >> 1;
                    if (flashTimers[i][j] > 0 && ((flashTimers[i][j] / 2 & 1) == 1)) {
                        GameCanvas.drawSprite(StrongManGame.resultSprites[4], baseX + (toFixed(j) * cellPixels >> 8) - offset, baseY + i * cellPixels - offset);
                    }
                }

                if (layoutMode == 1) {
                    int offset = 15 - cellPixels >> 1;
                    if (flashTimers[i][j] > 0 && ((flashTimers[i][j] / 2 & 1) == 1)) {
                        GameCanvas.drawSpriteFlipped(StrongManGame.resultSprites[1], baseX + (toFixed(j) * cellPixels >> 8) - offset, baseY + i * cellPixels - offset, 15, 15, 99, 77, 0);
                    }
                }
            }
        }

        // The centre box sits midway between the right edge of the sprite drawn at x 0 and the
        // screen edge; 108 matches this for layout 1's 89-pixel panel.
        centerX = 0;
        if (layoutMode == 0) {
            centerX = 128 + StrongManGame.resultSprites[8].width >> 1;
        }

        if (layoutMode == 1) {
            centerX = 108;
        }

        // The box shows tile value spinIndex, the value findMissingValue found in every row.
        if (layoutMode == 0) {
            GameCanvas.drawSprite(StrongManGame.resultSprites[9], centerX - (StrongManGame.resultSprites[9].width >> 1), 84);
            GameCanvas.drawSpriteFlipped(StrongManGame.resultSprites[3], (centerX - (StrongManGame.resultSprites[9].width >> 1)) + 7, 90, cellPixels, cellPixels, 0, cellPixels * spinIndex, 0);
        }

        if (layoutMode == 1) {
            GameCanvas.drawSpriteFlipped(StrongManGame.resultSprites[1], centerX - 15, 84, 30, 29, 89, 48, 0);
            GameCanvas.drawSpriteFlipped(StrongManGame.resultSprites[1], (centerX - 15) + 7, 90, 15, 15, 15 * spinIndex, 107, 0);
        }

        // Whole seconds left. For example, targetFrames 30, targetFps 10 and elapsedFrames 125 show
        // 17.
        StrongManGame.drawText(screen.formatTime((targetFrames * GameCanvas.targetFps - elapsedFrames) / GameCanvas.targetFps), centerX - 25 + 8, 114, 2);

        if (layoutMode == 0) {
            GameCanvas.drawSprite(StrongManGame.resultSprites[8], 0, 69);
        }

        if (layoutMode == 1) {
            GameCanvas.drawSpriteFlipped(StrongManGame.resultSprites[1], 0, 69, 89, 59, 0, 48, 0);
        }

    }

    /**
     * Draws a marker for each of side n3's completed stages, n2 pixels apart from (n, n1), in the
     * last letter frame. At frame 14 the stage in progress is drawn too, one pixel higher. Each
     * marker is raised by SHIFT_TABLE for its index.
     */
    private void drawStack(int n, int n1, int n2, int n3, int n4) {
        int count = readyCounts[n3];
        if (n4 == 14) {
            ++count;
        }

        int animIdx = StrongManGame.LETTER_FRAMES.length - 1;

        for (int j = 0; j < count; j++) {
            StrongManGame.drawSpriteRect(StrongManGame.resultSprites[2], n + (j * n2) + StrongManGame.LETTER_FRAMES[animIdx][0], (j == count - 1 && n4 == 14 ? n1 + 1 : n1 + 2) + StrongManGame.LETTER_FRAMES[animIdx][1] - getOffset(j), StrongManGame.LETTER_RECTS[animIdx]);
        }
    }

    /**
     * Draws bar frame n2 at (n, n1) for side n4, and unless n2 is 14 first draws half of sprite 5
     * + n3, the right half for frame 1; both are raised by that side's stage count. The side 0
     * label sits right of the rect until 4 stages, then left; side 1 is the reverse. b decides
     * whether the label is drawn.
     */
    private static void drawSlot(int n, int n1, int n2, int n3, int n4, boolean b) {
        if (n2 != 14) {
            if (layoutMode == 0) {
                int halfWidth = StrongManGame.resultSprites[5 + n3].width >> 1;
                GameCanvas.drawSpriteFlipped(StrongManGame.resultSprites[5 + n3], n + StrongManGame.LETTER_SHAPES[n2][0], n1 + StrongManGame.LETTER_SHAPES[n2][1] - getOffset(readyCounts[n4]), StrongManGame.resultSprites[5 + n3].width >> 1, StrongManGame.resultSprites[5 + n3].height, n2 == 1 ? halfWidth : 0, 0, 0);
            }

            if (layoutMode == 1) {
                GameCanvas.drawSpriteFlipped(StrongManGame.resultSprites[1], n + StrongManGame.LETTER_SHAPES[n2][0], n1 + StrongManGame.LETTER_SHAPES[n2][1] - getOffset(readyCounts[n4]), 5, 9, 89 + (n2 == 1 ? 5 : 0), 77 + n3 * 9, 0);
            }
        }

        n += StrongManGame.LETTER_FRAMES[n2][0];
        StrongManGame.drawSpriteRect(StrongManGame.resultSprites[2], n, n1 + StrongManGame.LETTER_FRAMES[n2][1] - getOffset(readyCounts[n4]), StrongManGame.LETTER_RECTS[n2]);
        if (n4 == 0) {
            label = StrongManGame.roundTexts[5 + StrongManGame.currentPlayer];
            n = readyCounts[0] < 4 ? n + (StrongManGame.LETTER_RECTS[0][2] + 2) : n - (2 + StrongManGame.textWidth(label, Config.labelFont));
        }

        if (n4 == 1) {
            label = StrongManGame.roundTexts[14];
            n = readyCounts[1] < 4 ? n - (2 + StrongManGame.textWidth(label, Config.labelFont)) : n + (StrongManGame.LETTER_RECTS[0][2] + 2);
        }

        if (b) {
            StrongManGame.drawText(label, n, n1, Config.labelFont);
        }
    }

    @Override public final String getTitle() { return StrongManGame.eventNames[3];}
    @Override public final String getDetail() { return StrongManGame.eventGoals[3];}

    /**
     * While GameRound.started is set, builds and draws the results table, then clears the flag;
     * afterwards it returns false only on ticks where key 18 is pressed.
     */
    @Override public final boolean isDone()
    {
    	if (GameRound.started)
    	{
    		// Four rows (tag, initials, result, time) with one column per player, in the order
    		// sortIndices gives for results and targets.
    		String rows[][]=new String[4][StrongManGame.playerCount];
    		
    		int sorted[]=StrongManGame.sortIndices(results,targets);
    		
    		for(int i=0;i<StrongManGame.playerCount;i++)
    		{
    			rows[0][i]=sorted[i]<StrongManGame.humanCount?("P"+(sorted[i]+1)+"  "):"CPU ";
    			rows[1][i]=StrongManGame.lifterInitials[StrongManGame.playerLifter[sorted[i]]];
    			
    			// Players marked done show X placeholders; a 900 target, meaning no result, leaves
    			// the column blank.
    			if (StrongManGame.playerDone[sorted[i]])
    			{
    				rows[2][i]=" X";
    				rows[3][i]=" X:XX  ";
    			}
    			else
    			{
    				if (targets[sorted[i]]==900)
    				{
	    				rows[0][i]="";
	    				rows[1][i]="";
	    				rows[2][i]="";
	    				rows[3][i]="";
    				}
    				else
    				{
	    				rows[2][i]=" "+results[sorted[i]];
						rows[3][i]=" "+screen.formatTime(targets[sorted[i]]);
    				}
    				
    			}
    		}
    		
    		// The first drawTable call's return value serves as the table width, used to centre
    		// the table on the 128-pixel screen before the real draw at y 58.
    		int x=(128-screen.drawTable(rows,0,0,true))>>1;
    		
    		StrongManGame.drawBackdrop();
    		screen.drawTable(rows,x,58,false);
    		
    		GameRound.started=false;
    	}
    	
    	if (GameCanvas.keysPressed[18]!=0) return false;
    	return true;
    }

    /**
     * Vertical lift read from SHIFT_TABLE; callers pass stage counts or stack positions.
     */
    private static int getOffset(int n) { return StrongManGame.SHIFT_TABLE[n];}

    /**
     * Maps progress 0..maxAccumulated onto 0..LETTER_RECTS.length - 1 by dividing by
     * maxAccumulated >> 8 and shifting right 8. Example: maxAccumulated 2560 and 15 rects map 1280
     * to 1280*14/10 >> 8 = 7.
     */
    private static int toColumn(int n) { return StrongManGame.clampValue(n * (StrongManGame.LETTER_RECTS.length - 1) / (maxAccumulated >> 8) >> 8, 0, StrongManGame.LETTER_RECTS.length - 1);}

    private static void setAt(int n, int i1, int[] arr) { arr[n] = i1;}

    /**
     * Rotates a row one cell right. Each moved tile keeps its old position and slides to its new
     * column, and the wrapped tile starts one cell left of the board. At rate 63 a 256 slide takes
     * 5 ticks: 63, 126, 189, 252, then a snap to 256.
     */
    private void shiftRowRight(int line) {
        rotateRight(tiles[line]);
        rotateRight(tilePositions[line]);
        tilePositions[line][0] = toFixed(-1);
    }

    private static void rotateRight(int[] arr) {
        int val = arr[arr.length - 1];
        for (int i = arr.length - 2; i >= 0; i--) {
            arr[i + 1] = arr[i];
        }

        arr[0] = val;
    }

    /**
     * Position is set before rotating because index 0 is the tile that wraps; it ends in the last
     * column, starting one cell past the right edge.
     */
    private void shiftRowLeft(int line) {
        tilePositions[line][0] = toFixed(tilePositions[line].length);
        rotateLeft(tiles[line]);
        rotateLeft(tilePositions[line]);
    }

    private static void rotateLeft(int[] arr) {
        int val = arr[0];
        for (int i = 0; i < arr.length - 1; i++) {
            arr[i] = arr[i + 1];
        }

        arr[arr.length - 1] = val;
    }


    /**
     * True when every row holds the same value in column col. With the cheat entered, the grid is
     * ignored and the result is true on every 15th call, as counted by idleTicks.
     */
    private boolean isColumnUniform(int[][] grid, int col) {
        if (GameRound.cheatEntered) {
            ++idleTicks;
            if (idleTicks == 15) {
                idleTicks = 0;
                return true;
            }
            return false;
        }
        for (int i = 0; i < grid.length - 1; i++) {
            if (grid[i][col] != grid[i + 1][col])
                return false;
        }
        return true;
    }

    // tile positions are kept in 8.8 fixed point
    private static int toFixed(int n) { return n * 256;}

    /**
     * Moves by step toward target, for the positive step callers pass, and returns target once it
     * is closer than one step, so it never overshoots.
     */
    private static int moveToward(int current, int target, int step) {
        if (StrongManGame.abs(target - current) < StrongManGame.abs(step))
            return target;
        else {
            if (target < current)
                step = -StrongManGame.abs(step);
            return current + step;
        }
    }

    /**
     * Eases every tile one step toward its rest position, j*256.
     */
    private void moveAllToward(int[][] grid, int rate) {
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                grid[i][j] = moveToward(grid[i][j], toFixed(j), rate);
            }
        }
    }

    /**
     * On a uniform middle column: sound 0, 102 power for side 0, and each row's middle tile
     * rerolled with a 20-tick flash, keeping a value common to all rows. Returns true while that
     * flash runs.
     */
    private boolean checkMatch(int[][] grid) {
        int midCol = grid[0].length / 2;
        if (isColumnUniform(grid, midCol)) {
            if (StrongManGame.soundMode == 1) {
                GameRound.display.playOnce(0);
            }

            power[0] += 102;
            for (int j = 0; j < grid.length; j++) {
                setAt(midCol, randomTile(), grid[j]);
                flashTimers[j][midCol] = 20;
                fillColumn(grid, midCol);
            }
        }

        if (flashTimers[0][midCol] > 0) {
            return true;
        }

        return false;
    }

    /**
     * True only when every tile is at rest, that is, when no slide is under way.
     */
    private boolean isSorted(int[][] grid) {
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                if (grid[i][j] != toFixed(j))
                    return false;
            }
        }

        return true;
    }

    // true when no tile value occurs in every row
    private boolean findMissingValue(int[][] grid) {
        int locator = 0;
        // spinIndex is left at the first value found in every row, or at 7 when there is none.
        for (int i = 0; i < 8; i++) {
            spinIndex = i;
            for (int j = 0; j < grid.length; j++) {
                locator = 0;
                for (int k = 0; k < grid[0].length; k++) {
                    if (i == grid[j][k]) {
                        locator = 1;
                        break;
                    }
                }

                // A row without value i stops the row scan with locator 0; locator stays 1 only if
                // every row had i.
                if (locator == 0)
                    break;
            }

            if (locator != 0)
                break;
        }

        if (locator == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rerolls column col in every row until some value appears in all rows, returning at once when
     * one already does; each check also updates spinIndex.
     */
    private void fillColumn(int[][] grid, int col) {
        while (findMissingValue(grid)) {
            for (int j = 0; j < grid.length; j++) {
                grid[j][col] = randomTile();
            }
        }
    }

    private int randomTile() { return StrongManGame.wrapIndex(StrongManGame.nextRandom(), 0, 7);}

    /**
     * Allocates the 3x5 arrays and fills random tiles at rest with no flash, then rerolls column 0
     * as needed so that some value can be matched.
     */
    private void initBoard() {
        tiles = new int[3][5];
        flashTimers = new int[3][5];
        tilePositions = new int[3][5];
        for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < tiles[i].length; j++) {
                tiles[i][j] = randomTile();
                tilePositions[i][j] = toFixed(j);
                flashTimers[i][j] = 0;
            }

        }

        fillColumn(tiles, 0);
    }

    /**
     * Slides tiles by 63 per tick. checkMatch runs only when all rows are at rest, and keys are
     * read only if no flash runs, so slides and matches hold off input. Several keys in one tick
     * each shift their row.
     */
    private void applyPowerups() {
        moveAllToward(tilePositions, 63);
        if (isSorted(tilePositions) && !checkMatch(tiles)) {
            if (Config.platformBase != 4) {
                if (GameCanvas.keysPressed[4] != 0) shiftRowRight(0);
                if (GameCanvas.keysPressed[7] != 0) shiftRowRight(1);
                if (GameCanvas.keysPressed[10] != 0) shiftRowRight(2);

                if (GameCanvas.keysPressed[6] != 0) shiftRowLeft(0);
                if (GameCanvas.keysPressed[9] != 0) shiftRowLeft(1);
                if (GameCanvas.keysPressed[12] != 0) shiftRowLeft(2);
            }

            // Platform 4 maps rows 0 to 2 to keys 4, 5, 6 to the right and 13, 12, 11 to the left.
            if (Config.platformBase == 4) {
                if (GameCanvas.keysPressed[4] != 0) shiftRowRight(0);
                if (GameCanvas.keysPressed[5] != 0) shiftRowRight(1);
                if (GameCanvas.keysPressed[6] != 0) shiftRowRight(2);

                if (GameCanvas.keysPressed[13] != 0) shiftRowLeft(0);
                if (GameCanvas.keysPressed[12] != 0) shiftRowLeft(1);
                if (GameCanvas.keysPressed[11] != 0) shiftRowLeft(2);
            }
        }
        // Power drops by one per tick and is held in 0..1536 (24 << 6), so a match's 102 lasts 102
        // ticks.
        power[0] -= 1;
        power[0] = StrongManGame.clampValue(power[0], 0, 24 << 6);
    }

    /**
     * Moving for 8 ticks, then still for cpuStart + 1 ticks. Example: cpuStart 10 gives a period
     * of 19.
     */
    public final void tickWobble() {
        countdown -= 1;
        if (countdown < -Config.cpuStart) {
            countdown = 8;
        }

        moving = 0;
        if (countdown > 0)
            moving = 1;
    }

    public final void assignTargets() {
        // Filling starts after the humans, and also after index 1 when there is one human, since
        // finishRound projects that side; the others get a random stage count and a time of at
        // least cellSize/2.
        int randomCount = StrongManGame.humanCount;
        if (StrongManGame.humanCount == 1) {
            ++randomCount;
        }

        for (int i = randomCount; i < StrongManGame.playerCount; i++) {
            int stage = StrongManGame.wrapIndex(StrongManGame.nextRandom(), 1, 5);
            int frame = StrongManGame.wrapIndex(StrongManGame.nextRandom(), 0, cellSize / 2) + cellSize / 2;
            results[i] = stage;
            super.targets[i] = frame;
        }

        for (int i = 0; i < StrongManGame.playerCount; i++) {
            // Score is (result + 1) * cellSize minus time in seconds; for example, cellSize 30,
            // result 3 and time 20 give 100.
            int target = (results[i] * cellSize + cellSize) - super.targets[i];
            screen.addScore(i, target);
        }

        // Done players get 900 only after scoring, so their score still uses their recorded time.
        for (int i = 0; i < StrongManGame.playerCount; i++) {
            if (StrongManGame.playerDone[i]) {
                super.targets[i] = 900;
            }
        }

    }
}
