/*
 * Runs the timed log-lift round: each frame `tick` reads the three action keys, redraws the lifter
 * and counts `timeLeft` down by 256 until the progress target is met or time runs out. Three
 * counters hold the presses owed on each key; `reset` derives them and the per-press gain
 * `tickRate` from `clockOffset`, and `checkEvents` picks the active counter and how many presses
 * it asks for. Progress maps to an animation page through `pageRanges` and `pageGraph`, and
 * `drawFrame` repaints the lifter only when that page changes or a flag asks for it. `scoreRound`
 * turns used time into seconds in `pageSlots`, with 99 meaning no time, and `isDone` shows those
 * slots as a sorted table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Scheduler extends GameRound
{
    /**
     * One flag per player, which `scoreRound` sets to 1 when that player's time ran out; being
     * static, it lasts across rounds until `resetValues` clears it.
     */
    public static int[] pageFlags = {0, 0, 0};
    public int progress = 0;
    /**
     * Holds two meanings in turn: inside `reset` it first holds the total presses, then the
     * progress target that `tick` and `checkEvents` compare `progress` against.
     */
    public static int timeSlice = 0;
    /**
     * Counts down by 256 per frame from `cycleLength * targetFps`.
     */
    public int timeLeft = 0;
    public static int cycleLength = Config.logLiftMaxTime;
    public static int logWeight = 150;
    public static String timeText;
    public static String limitText;
    public int[] pageSlots = { 0, 0, 0 };
    public int elapsed = 0;
    /**
     * Per progress row, the pages to show. The last entry is a mode flag read by `rangeIndex`, not
     * a page: 1 scales the row across its entries, and 0 uses `wrapIndex`.
     */
    public static int[][] pageGraph = {{0, 0, 1, 2, 2, 1}, {2, 2, 3, 3, 0}, {4, 5, 1}, {5, 5, 6, 6, 6, 0}, {7, 7, 7, 8, 8, 8, 0}, {9, 10, 1}, {10, 0}};
    /**
     * Progress ranges, one per row of `pageGraph`, in steps of 256. `progress` tops out at
     * `Config.logLiftMaxProgress` (16000), which falls in row 6.
     */
    public static int[][] pageRanges = {{0, 2560}, {2560, 5120}, {5120, 7680}, {7680, 10240}, {10240, 12800}, {12800, 14336}, {14336, 25600}};
    public String[] pageLabels = {StrongManGame.roundTexts[10], StrongManGame.roundTexts[10], StrongManGame.roundTexts[10], StrongManGame.roundTexts[0]};
    /**
     * Maps a page index from 0 to 10 to the frame column in the lifter's 11-frame sprite sheet
     * drawn by `drawPage`.
     */
    public static int[] drawOrder = {0, 3, 4, 5, 6, 7, 8, 9, 10, 1, 2};
    public static int tickRate = 0;
    public static int currentPage = 0;
    public boolean needsTitle = true;
    public String statusText = null;
    public int labelX;
    public int valueX;
    public int rightX;
    public static int clockOffset;
    public int selectedIndex = 0;
    /**
     * Presses still owed on each of the three keys; `reset` rebuilds them from `clockOffset`.
     */
    public int[] remainders = {20, 15, 10};
    /**
     * Presses the active key asks for before `checkEvents` switches to another counter.
     */
    public int remaining;
    public boolean eventFired;
    public boolean dirty = false;
    /**
     * The page drawn last; `drawFrame` compares it with `currentPage` to skip redraws.
     */
    public int lastPage = 0;
    
    /**
     * With the bumps in `reset`, the first round starts at `logWeight` 150 and `clockOffset` 0.
     */
    public static void resetValues()
    {
        logWeight = 145;
        clockOffset = -Config.logLiftDifficultyIncrease;
        fill(pageFlags, 0);
    }
    
    public final int probe(final int n)
    {
        return pageFlags[n];
    }
    
    public final void reset()
    {
        if (GameRound.resetCount == 0)
        {
            logWeight += 5;
        }

        super.reset();

        progress = 0;
        cycleLength = Config.logLiftMaxTime;
        // At 256 per frame this gives `cycleLength / 256` seconds of frames, which is 15 seconds
        // for 3840.
        timeLeft = Scheduler.cycleLength * GameCanvas.targetFps;
        remaining = 0;
        if (GameRound.resetCount == 1)
        {
            clockOffset += Config.logLiftDifficultyIncrease;
        }

        // Spread the clock offset over the three counters
        int n = clockOffset % 3;
        final int n2 = clockOffset / 3;
        for (int i = 0; i < 3; ++i)
        {
            // The base counts 20, 15 and 10 shift by the whole thirds of the offset, and the first
            // `n` counters take one more: offset 4 gives n2 1 and n 1, so 22, 16, 11. Java's %
            // keeps the sign, so a negative offset adds no extra presses: -4 gives 19, 14, 9.
            this.remainders[i] = 20 - i*5 + n2;
            if (n-- > 0)
            {
                ++this.remainders[i];
            }
        }

        // The first turn asks for 5 presses of a randomly chosen key.
        remaining = 5;
        selectedIndex = StrongManGame.abs(StrongManGame.nextRandom()) % 3;
        timeSlice = remainders[0] + remainders[1] + remainders[2];
        // Per-press gain. With offset 0 the total is 45 and 16000 / 45 = 355. The integer division
        // leaves 16000 - 45 * 355 = 25 short, and `checkEvents` makes this up when the last
        // counter empties.
        tickRate = Config.logLiftMaxProgress * Config.unitStep / timeSlice;
        // From here on `timeSlice` is the progress target.
        timeSlice = Config.logLiftMaxProgress;
        currentPage = 0;
        refreshLabels();
    }
    
    /**
     * Value 99 marks a slot with no time. It is cleared here so a new round starts from 0; load
     * reads the slots after this, so a saved 99 stays.
     */
    private void refreshLabels()
    {
        // `tick` draws `timeText` as the title whenever `needsTitle` is set.
        timeText = new StringBuffer().append("").append(logWeight).append(StrongManGame.roundTexts[8]).toString();
        limitText = new StringBuffer().append("").append(logWeight).append(StrongManGame.roundTexts[9]).toString();

        for (int i = 0; i < StrongManGame.playerCount; ++i)
        {
            if (this.pageSlots[i] == 99)
            {
                this.pageSlots[i] = 0;
            }
        }

        // Set so that the next frame redraws the title and the lifter page.
        this.needsTitle = true;
        dirty = true;
    }
    
    public final void save(final DataOutputStream dataOutputStream) throws IOException
    {
        super.save(dataOutputStream);
        // The field order here is the stream layout, and `load` reads it in the same order. Both
        // loop over `playerCount`, so that count must match between save and load.
        dataOutputStream.writeInt(logWeight);
        dataOutputStream.writeInt(progress);
        dataOutputStream.writeInt(timeLeft);
        dataOutputStream.writeInt(elapsed);
        dataOutputStream.writeInt(clockOffset);

        for (int i = 0; i < StrongManGame.playerCount; ++i)
        {
            dataOutputStream.writeInt(this.pageSlots[i]);
        }
        dataOutputStream.writeInt(this.remainders[0]);
        dataOutputStream.writeInt(this.remainders[1]);
        dataOutputStream.writeInt(this.remainders[2]);
    }
    
    public final void load(final DataInputStream dataInputStream) throws IOException
    {
        super.load(dataInputStream);
        logWeight = dataInputStream.readInt();
        progress = dataInputStream.readInt();
        timeLeft = dataInputStream.readInt();
        elapsed = dataInputStream.readInt();
        clockOffset = dataInputStream.readInt();
        // Labels and summary are derived from the loaded `logWeight`, so they are rebuilt after
        // reading it; the labels before the slots, so a saved 99 is not cleared.
        refreshLabels();

        for (int i = 0; i < StrongManGame.playerCount; ++i)
        {
            this.pageSlots[i] = dataInputStream.readInt();
        }
        this.remainders[0] = dataInputStream.readInt();
        this.remainders[1] = dataInputStream.readInt();
        this.remainders[2] = dataInputStream.readInt();
        // Built last because it uses the loaded `logWeight` and the current player.
        summaryText = this.buildSummary();
    }
    
    public final String getTitle()
    {
        return StrongManGame.eventNames[0];
    }
    
    public final String getDetail()
    {
        return StrongManGame.eventGoals[0];
    }

    @Override
    public final String buildSummary()
    {
        // Title, then the weight with its text, then a per-player line at index 2 + player, then
        // the goal, separated by newlines.
        return new StringBuffer().append(this.getTitle()).append("\n").append(logWeight).append(StrongManGame.roundTexts[9]).append("\n\n").append(StrongManGame.roundTexts[2 + StrongManGame.currentPlayer]).append("\n\n").append(this.getDetail()).toString();
    }

    @Override
    public final boolean advance()
    {
        // `tick` always returns true, so this does too.
        return this.tick();
    }

    @Override
    public final boolean isDone()
    {
        // `started` is cleared below, so the table is built and drawn once per round.
        if (GameRound.started)
        {
            // Results table: player label, event label, time; sorted by slot value
            String[][] array = new String[3][StrongManGame.playerCount];
            // `sortIndices` gives player indices ordered by slot value; the rows are filled by
            // walking it from its last entry back.
            int n = StrongManGame.playerCount - 1;
            int[] array2 = StrongManGame.sortIndices(this.pageSlots, null);

            for (int i = 0; i < array[0].length; ++i)
            {
                // Humans show as P and their number, other players as CPU.
                array[0][i] = ((array2[n] < StrongManGame.humanCount) ? new StringBuffer().append("P").append(array2[n] + 1).append("  ").toString() : "CPU ");
                array[1][i] = new StringBuffer().append(StrongManGame.lifterInitials[StrongManGame.playerLifter[array2[n]]]).append(" ").toString();
                // A time shows only for players with no result (-1) who are either not done or
                // have saving off, and a slot of 99 blanks the whole row. Every other player shows
                // X:XX.
                if (StrongManGame.playerResults[array2[n]] == -1 && (!StrongManGame.playerDone[array2[n]] || !StrongManGame.saveEnabled))
                {
                    if (this.pageSlots[array2[n]] == 99)
                    {
                        array[0][i] = "";
                        array[1][i] = "";
                        array[2][i] = "";
                    }
                    else
                    {
                        array[2][i] = screen.formatTime(this.pageSlots[array2[n]]);
                    }
                }
                else
                {
                    array[2][i] = "X:XX";
                }
                --n;
            }

            // `drawTable` with true only measures, and the width is used to centre the table in
            // 128 pixels. The table is drawn once, then `started` is cleared.
            final int n2 = (128 - screen.drawTable(array, 0, 0, true) >> 1);
            StrongManGame.drawBackdrop();
            screen.drawTable(array, n2, 58, false);
            GameRound.started = false;
        }
        // Returns true unless key 18 has a press this frame.
        return GameCanvas.keysPressed[18] == 0;
    }
    
    public final void assignTargets()
    {
        for (int i = StrongManGame.humanCount; i < StrongManGame.playerCount; ++i)
        {
            // The random value passes through `wrapIndex` with bounds `cycleLength / 2` and
            // `cycleLength`, then is shifted right by 8 into the units of `scoreRound`'s seconds,
            // so values from 1920 to 3840 give 7 to 15.
            this.pageSlots[i] = (StrongManGame.wrapIndex(StrongManGame.nextRandom(), Scheduler.cycleLength / 2, Scheduler.cycleLength) >> 8);
        }

        for (int j = 0; j < StrongManGame.playerCount; ++j)
        {
            // Any player who already holds a result is marked 99, overriding the CPU time set
            // above.
            if (StrongManGame.playerResults[j] != -1)
            {
                this.pageSlots[j] = 99;
            }
        }
    }
    
    private boolean tick()
    {
        // Input runs before the clock, so a finishing press this frame stops the countdown at
        // once.
        this.checkEvents();

        if (this.timeLeft > 0)
        {
            if (this.progress < timeSlice)
            {
                statusText = new StringBuffer().append(remaining).append(" ").append(StrongManGame.roundTexts[11]).toString();
                // Centres one row in 128 pixels: the label, 3 px, one ninth of `eventSprites[1]`
                // (one slider frame), 3 px, then the status text. `valueX` is the middle of the
                // slider cell and `rightX` is where the status text starts.
                this.labelX = 128 - StrongManGame.textWidth(this.statusText, 0) - 3 - StrongManGame.eventSprites[1].width / 9 - 3 - StrongManGame.textWidth(this.pageLabels[this.selectedIndex], 0) >> 1;
                this.valueX = this.labelX + StrongManGame.textWidth(this.pageLabels[this.selectedIndex], 0) + 3 + (StrongManGame.eventSprites[1].width / 9 >> 1);
                this.rightX = this.valueX + (StrongManGame.eventSprites[1].width / 9 >> 1) + 3;
            }
            else
            {
                // A `missCount` of 0 means the finish has not been handled yet, so the sound plays
                // on the first such frame only.
                if (missCount == 0 && StrongManGame.soundMode == 1)
                {
                    GameRound.display.playOnce(1);
                }
                missCount = 1;
                GameRound.inTransition = true;
            }

            // The clock stops once the target is reached, so the score reflects the finishing
            // frame.
            if (this.progress < timeSlice)
            {
                this.timeLeft -= 256;
            }
        }
        else
        {
            // Time ran out before the target was reached.
            bonusFlag = 1;
            GameRound.inTransition = true;
        }

        drawFrame();
        if (missCount + bonusFlag != 0)
        {
            // `hitCount` counts frames after the round ends, capped at 32. At 20 `stage` is set to
            // 0, and the end icons are drawn with this count.
            if (hitCount < 32)
            {
                ++hitCount;
            }

            if (hitCount >= 20)
            {
                stage = 0;
            }

            if (missCount == 1)
            {
                drawLeftIcon(64, 110, hitCount);
            }

            if (bonusFlag == 1)
            {
                drawRightIcon(64, 110, hitCount);
            }
            return true;
        }

        StrongManGame.drawText(this.pageLabels[this.selectedIndex], this.labelX, 112, 0);

        // The slider shows only while the round is still running.
        if (this.progress < timeSlice && this.timeLeft > 0)
        {
            drawSlider(this.valueX, 112 + (StrongManGame.getLineSpacing(0) >> 1), selectedIndex);
        }

        StrongManGame.drawText(this.statusText, this.rightX, 112, 0);
        drawBadge(1, 0, this.timeLeft >> 8);

        if (this.needsTitle)
        {
            drawLabel(76, 0, Scheduler.timeText);
            this.needsTitle = false;
        }

        if (StrongManGame.eventSprites[2] != null)
        {
            GameCanvas.drawSprite(StrongManGame.eventSprites[2],
                    128 - StrongManGame.eventSprites[2].width >> 1,
                    109);
        }
        return true;

    }

    public final void scoreRound()
    {
        // A timeout is recorded as 99 (no time) and flagged in `pageFlags`.
        if (bonusFlag == 1)
        {
            Scheduler.pageFlags[StrongManGame.currentPlayer] = 1;
            pageSlots[StrongManGame.currentPlayer] = 99;
        }
        else
        {
            // Elapsed seconds, since `timeLeft` lost 256 per frame. With `targetFps` 20 and a
            // finish after 200 frames: (76800 - 25600) / 20 = 2560, and 2560 >> 8 = 10.
            pageSlots[StrongManGame.currentPlayer] = ((Scheduler.cycleLength * GameCanvas.targetFps - timeLeft) / GameCanvas.targetFps >> 8);
        }

        // With one human, the players after the current one are CPU players and get random times
        // now. With several humans, the players still to play are marked 99, and earlier players
        // who hold a result are set to 99 too.
        if (StrongManGame.humanCount == 1)
        {
            for (int i = StrongManGame.currentPlayer + 1; i < StrongManGame.playerCount; ++i)
            {
                pageSlots[i] = (StrongManGame.wrapIndex(StrongManGame.nextRandom(), Scheduler.cycleLength / 2, Scheduler.cycleLength) >> 8);
            }
        }
        else
        {
            for (int j = StrongManGame.currentPlayer + 1; j < StrongManGame.playerCount; ++j)
            {
                pageSlots[j] = 99;
            }

            for (int k = 0; k < StrongManGame.currentPlayer; ++k)
            {
                if (StrongManGame.playerResults[k] != -1)
                {
                    pageSlots[k] = 99;
                }
            }
        }
    }
    
    private void checkEvents()
    {
        // Advances the random sequence every frame, so later picks depend on how many frames have
        // passed.
        StrongManGame.nextRandom();
        eventFired = false;

        for (int i = 0; i < 3; ++i)
        {
            // A key counts if it is pressed this frame, or, once the cheat is entered, if
            // `keysPrev` also shows it.
            eventFired = (GameCanvas.keysPressed[4 + i] != 0 || (GameRound.cheatEntered && GameCanvas.keysPrev[4 + i] != 0));

            if (!eventFired)
            {
                continue;
            }

            // Only the first pressed key is handled. A wrong key does nothing, and the `break`
            // below ends the scan either way.
            if (i == selectedIndex)
            {
                this.dirty = true;
                GameRound.inTransition = true;
                this.progress += Scheduler.tickRate;
                this.remaining -= Config.unitStep;
                this.remainders[i] -= Config.unitStep;
                // The new progress picks a row and then an entry in `pageGraph`, which becomes the
                // shown page.
                int range = findRange(this.progress);
                int index = rangeIndex(range, this.progress);
                currentPage = pageGraph[range][index];
                // The turn is over, so count the counters that still owe presses.
                if (this.remaining <= 0)
                {
                    int count = 0;
                    for (int k = 0; k < 3; ++k)
                    {
                        if (this.remainders[k] > 0)
                        {
                            ++count;
                        }
                    }

                    if (count > 0)
                    {
                        if (StrongManGame.soundMode == 1)
                        {
                            GameRound.display.playOnce(0);
                        }
                        // Pick another counter that still has presses left
                        while (true)
                        {
                            this.selectedIndex = ((StrongManGame.abs(StrongManGame.nextRandom()) % 3));
                            if (this.remainders[this.selectedIndex] > 0)
                            {
                                // If only one counter is left, the turn takes all of its presses.
                                if (count == 1)
                                {
                                    this.remaining = this.remainders[this.selectedIndex];
                                    return;
                                }

                                // With two or more counters left, at least one differs from `i`,
                                // so this retry ends.
                                if (this.selectedIndex == i)
                                {
                                    continue;
                                }
                                // The next turn gets a random size, which is then adjusted: raised
                                // to the whole counter if fewer than 2 presses would remain,
                                // raised to at least min(counter, 5), and capped at 10. For
                                // example, counter 12 and draw 3: 9 would remain, so 3 is kept and
                                // raised to 5. Counter 11 and draw 10: only 1 would remain, so it
                                // becomes 11, then is capped at 10.
                                this.remaining = StrongManGame.abs(StrongManGame.nextRandom())
                                        % this.remainders[this.selectedIndex];

                                if (this.remainders[this.selectedIndex] - this.remaining < 2)
                                {
                                    this.remaining = this.remainders[this.selectedIndex];
                                }

                                int l = StrongManGame.min(this.remainders[this.selectedIndex], 5);
                                if (this.remaining < l)
                                {
                                    this.remaining = l;
                                }
                                this.remaining = StrongManGame.min(10, this.remaining);
                                return;
                            }
                        }
                    }
                    // All counters are empty, so progress snaps to the target, covering what the
                    // integer `tickRate` left short.
                    this.progress = Scheduler.timeSlice;
                    return;
                }
            }
            break;
        }
    }
    
    public final void drawFrame()
    {
        if (StrongManGame.ballSprites[1] != null)
        {
            // Width of each half: the whole sprite after the round ends or during a transition,
            // otherwise 46 pixels.
            final int n = (missCount == 1 || bonusFlag == 1 || GameRound.inTransition) ? StrongManGame.ballSprites[1].width : 46;
            if (Scheduler.currentPage != lastPage || dirty || GameRound.inTransition)
            {
                // Two copies meet at x 64, the second drawn with flip flag 1, and each is taken
                // from the rightmost `n` columns of the sprite.
                GameCanvas.drawSpriteFlipped(
                        StrongManGame.ballSprites[1], 64 - n, 0, n,
                        StrongManGame.ballSprites[1].height,
                        StrongManGame.ballSprites[1].width - n, 0, 0);
                GameCanvas.drawSpriteFlipped(
                        StrongManGame.ballSprites[1], 64, 0, n,
                        StrongManGame.ballSprites[1].height,
                        StrongManGame.ballSprites[1].width - n, 0, 1);
            }
        }

        if (Scheduler.currentPage != lastPage || dirty || GameRound.inTransition)
        {
            GameCanvas.drawSprite(StrongManGame.ballSprites[7],
                    64 - (StrongManGame.ballSprites[7].width >> 1),
                    101 - (StrongManGame.ballSprites[7].height >> 1));
            // Drawn after the pieces above, so the lifter lands on top of them.
            drawPage(64, 100, Scheduler.currentPage, StrongManGame.currentPlayer, 0);
            dirty = false;
            GameRound.inTransition = false;
            // The redraw can cover the title, so the title is marked to be drawn again.
            this.needsTitle = true;
            lastPage = Scheduler.currentPage;
        }
    }
    
    /**
     * `n` and `n2` give the box's centre x and bottom y, `n3` the page, `n4` the player and `n5` a
     * mode. Mode 1 moves the box down by half of rect 0's height and hides the label, modes 0 and
     * 1 draw `ballSprites[3]`, and mode 2 with `resultIndex` 0 lifts the label above a mugshot's
     * height. Returns the y where the lifter frame starts.
     */
    public static int drawPage(int n, int n2, final int n3, final int n4, final int n5)
    {
        final Sprite boxSprite = StrongManGame.ballSprites[0];
        final int n6 = StrongManGame.SPRITE_RECTS[n3][3];

        if (n5 == 1)
        {
            n2 += StrongManGame.SPRITE_RECTS[0][3] >> 1;
        }

        StrongManGame.drawSpriteRect(boxSprite, n - (boxSprite.width >> 1),
                n2 - n6, StrongManGame.SPRITE_RECTS[n3]);

        final int n7 = n2 - n6 + StrongManGame.SPRITE_OFFSET_Y[n3] + 2;
        final Sprite pageSprite = StrongManGame.ballSprites[4 + StrongManGame.playerLifter[n4]];

        // Page 5 has no lifter frame. The sheet is 11 frames wide, so `width / 22` is half a frame
        // and centres the frame on `n`.
        if (n3 != 5)
        {
            GameCanvas.drawSpriteFlipped(
                    pageSprite, n - pageSprite.width / 22, n7,
                    StrongManGame.ballSprites[4 + StrongManGame.playerLifter[n4]].width / 11,
                    StrongManGame.ballSprites[4 + StrongManGame.playerLifter[n4]].height,
                    StrongManGame.ballSprites[4 + StrongManGame.playerLifter[n4]].width / 11
                            * drawOrder[n3], 0, 0);
        }

        if (n5 < 2)
        {
            GameCanvas.drawSprite(StrongManGame.ballSprites[3],
                    n - (StrongManGame.ballSprites[3].width >> 1),
                    n2 - (n6 >> 1) + StrongManGame.SPRITE_OFFSET_X[n3] - (StrongManGame.ballSprites[3].height >> 1));
        }

        if (n5 != 1)
        {
            int textY = n7 - 2 - StrongManGame.getLineSpacing(Config.labelFont);

            if (n5 == 2 && StrongManGame.resultIndex == 0)
            {
                textY = n2 - n6 - StrongManGame.getLineSpacing(Config.labelFont) - 2 - StrongManGame.mugshotSprites[5].height;
            }

            final String label = (n4 < StrongManGame.humanCount) ? StrongManGame.roundTexts[5 + n4] : StrongManGame.roundTexts[14];
            StrongManGame.drawText(label, n - (StrongManGame.textWidth(label, Config.labelFont) >> 1), textY, Config.labelFont);
        }
        return n7;
    }
    
    /**
     * Bounds are inclusive, so a shared edge such as 2560 goes to the lower row. A value in no
     * row, such as one above 25600 or below 0, gives the last row, 6.
     */
    public static int findRange(final int n)
    {
        int i;
        for (i = 0; i < pageRanges.length; ++i)
        {
            if (n >= pageRanges[i][0] && n <= pageRanges[i][1])
            {
                return i;
            }
        }
        return i - 1;
    }
    
    public static int rangeIndex(final int n, final int n2)
    {
        final int[] array = pageGraph[n];
        final int[] array2 = pageRanges[n];
        // Counts whole steps of 256 into the row.
        int n3 = n2 - array2[0] >> 8;
        // A trailing 1 scales the steps over the first `length - 2` entries. Row 0 at progress
        // 1300 is 5 of 10 steps, so 4 * 5 / 10 = 2, which is page 1. Row 2 at 7680 gives 1 * 10 /
        // 10 = 1, which is page 5. The top edge lands on index `length - 2`, never on the flag.
        if (array[array.length - 1] == 1)
        {
            n3 = (array.length - 2) * n3 / (array2[1] - array2[0] >> 8);
        }
        if (array[array.length - 1] == 0)
        {
            // A trailing 0 passes the step through `wrapIndex` with bounds 0 and `length - 2`
            // instead.
            n3 = StrongManGame.wrapIndex(n3, 0, array.length - 2);
        }
        return n3;
    }
}
