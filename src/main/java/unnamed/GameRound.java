/*
 * Base class for one game round, run as a per-frame state machine keyed on stage. update() moves
 * through an intro screen (1), an optional help and cheat-code page (4), a wipe transition (5) and
 * a three-second countdown, then hands play to the subclass's advance(). Stage 2 is the pause
 * menu, stage 7 asks to confirm going back, and stage 0 waits for a key before calling
 * scoreRound(). bind() must run before update(), since update and the drawing helpers use screen
 * and the static display. Several flags are static (redraw, started, inTransition, cheatEntered,
 * resetCount), so every round shares them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class GameRound {
	public static GameCanvas display;
	public StrongManGame screen;

	public abstract boolean advance();

	public abstract void drawFrame();

	public abstract boolean isDone();

	public abstract String getTitle();

	public abstract String getDetail();

	public abstract int probe(int index);

	/**
	 * display is static, so binding any round switches the canvas for all rounds.
	 */
	public final void bind(StrongManGame game, GameCanvas canvas) {
		display = canvas;
		screen = game;
	}

	/**
	 * Zeroes the static resetCount, so creating any round restarts the count for all of them.
	 */
	public GameRound() {
		resetCount = 0;
	}

	/**
	 * summaryText is built last, after the counters are cleared, so it is current for the intro
	 * screen. resetCount is static and counts resets across all rounds.
	 */
	public void reset() {
		started = true;
		tick = 0;
		stage = 1;
		hitCount = 0;
		missCount = 0;
		bonusFlag = 0;
		redraw = false;
		summaryText = buildSummary();
		resetCount++;
	}

	/**
	 * Writes five ints in a fixed order that load() reads back in the same order; subclasses
	 * append their own fields after calling super.
	 */
	public void save(DataOutputStream output) throws IOException {
		output.writeInt(stage);
		output.writeInt(tick);
		output.writeInt(hitCount);
		output.writeInt(missCount);
		output.writeInt(bonusFlag);
	}

	public void load(DataInputStream input) throws IOException {
		stage = input.readInt();
		tick = input.readInt();
		hitCount = input.readInt();
		missCount = input.readInt();
		bonusFlag = input.readInt();
	}

	/**
	 * When saving is enabled, the detail text is added as a third paragraph after the title and
	 * the current player's round text.
	 */
	public String buildSummary() {
		if (StrongManGame.saveEnabled) {
			return getTitle()
					+ "\n\n"
					+ StrongManGame.roundTexts[2 + StrongManGame.currentPlayer]
					+ "\n\n" + getDetail();
		}
		return getTitle() + "\n\n"
				+ StrongManGame.roundTexts[2 + StrongManGame.currentPlayer];
	}

	public int tick;
	public int stage;
	public static boolean redraw;
	public static boolean started;
	public static boolean inTransition;
	public int hitCount = 0;
	public int missCount = 0;
	public int bonusFlag = 0;
	public String summaryText = null;
	public static int resetCount = 0;

	public abstract void assignTargets();

	public abstract void scoreRound();

	public static void fill(int[] arr, int val) {
		for (int i = 0; i < arr.length; i++) {
			arr[i] = val;
		}
	}

	/**
	 * Returns true while the round keeps running; false comes from advance() or from the resume
	 * wipe once it has finished.
	 */
	public final boolean update() {
		// A non-zero probe for the current player overrides any stage, forcing play (stage 3) with
		// a resume wipe.
		if (probe(StrongManGame.currentPlayer) != 0) {
			redraw = true;
			stage = 3;
		}

		if (stage == 2) { // option select
			if (selectOption()) {
				// Quitting from the pause menu switches straight to mode 1 when saving is enabled;
				// otherwise it asks for confirmation in stage 7.
				if (StrongManGame.saveEnabled) {
					StrongManGame.setMode(1);
				} else {
					stage = 7;
				}
			}
			return true;
		}

		if (stage == 7) { // return to menu confirmation
			int choice;
			// A choice of 1 leaves the round and 0 returns to the pause menu; any other value
			// keeps the prompt up.
			if ((choice = screen.showChoice(11, 23)) == 1) {
				screen.goBack();
			}
			if (choice == 0) {
				stage = 2;
			}
			return true;
		}

		if (stage == 0) {
			if (GameCanvas.keysPressed[18] == 0) {
				return true;
			}
			// In an event round whose bonusFlag is 1, the player is marked done before scoring.
			if (StrongManGame.eventType != 0 && bonusFlag == 1
					&& StrongManGame.saveEnabled) {
				StrongManGame.playerDone[StrongManGame.currentPlayer] = true;
			}
			scoreRound();
			redraw = true;
			screen.stateTimer = 0;
			// Stage 3 is not handled above, so this same frame falls through to the countdown or
			// play checks below.
			stage = 3;
		}

		if (stage == 1) { // round intro screen
			StrongManGame.drawBackdrop();
			int top = 5;
			if (StrongManGame.eventType == 3) {
				GameCanvas.drawSprite(StrongManGame.resultSprites[10],
						(128 - StrongManGame.resultSprites[10].width) >> 1,
						top);
				// Pushes the summary text below the header sprite by its height plus two line
				// spacings.
				top += StrongManGame.resultSprites[10].height
						+ (StrongManGame
								.getLineSpacing(Config.introFont) << 1);
			}
			StrongManGame
					.drawWrappedText(summaryText, top, 16, Config.introFont);
			StrongManGame.drawText(StrongManGame.messageTexts[21], 2,
					128 - StrongManGame.getLineSpacing(1), 1);
			if (GameCanvas.keysPressed[16] != 0) {
				cheatEntered = false;
				screen.cheatMenuShown = false;
				codeIndex = 0;
				stage = 4;
				menuIndex = 0;
			}
			if (GameCanvas.keysPressed[18] != 0) {
				stage = 5;
				screen.stateTimer = 0;
			}
			return true;
		}

		if (stage == 4) { // cheat page
			StrongManGame.drawBackdrop();
			if (cheatEntered) {
				// (128 - width) >> 1 centres text on the 128-pixel screen, because subtraction
				// binds tighter than the shift; a 40-pixel string starts at x = 44.
				StrongManGame.drawText(
						"CHEAT ON",
						128
								- StrongManGame.textWidth("CHEAT ON",
										0) >> 1,
						5, 0);
			}

			if (!cheatEntered) {
				StrongManGame.drawWrappedText(
						(menuIndex == 0 ? StrongManGame.eventHelpTexts
								: StrongManGame.extraTexts)[StrongManGame.eventType],
						5, Config.cheatLineChars, Config.cheatFont);

				// If the expected code key is not down, any other pressed key restarts the
				// sequence; after all five keys in order the cheat is on.
				if (GameCanvas.keysPressed[cheatCode[codeIndex]] == 0) {
					int i = 0;
					do {
						if (i >= GameCanvas.keysPressed.length) {
							break;
						}
						if (GameCanvas.keysPressed[i] != 0) {
							codeIndex = 0;
							break;
						}
						i++;
					} while (true);
				} else {
					codeIndex++;
					if (codeIndex >= cheatCode.length) {
						cheatEntered = true;
						screen.cheatMenuShown = true;
					}
				}
			}
			int btnIndex;
			// Label 45 shows only on the first page, for event types below 2 when variant is
			// non-zero; otherwise label 47 shows and key 17 goes back to the intro.
			if (menuIndex != 1 && StrongManGame.eventType < 2
					&& StrongManGame.variant != 0) {
				btnIndex = 0;
			} else {
				btnIndex = 1;
			}
			int msgIndex = btnIndex != 0 ? 47 : 45;
			StrongManGame.drawText(
					StrongManGame.messageTexts[msgIndex],
					126 - StrongManGame.textWidth(
							StrongManGame.messageTexts[msgIndex], 1),
					128 - StrongManGame.getLineSpacing(1), 1);

			if (GameCanvas.keysPressed[17] != 0) {
				if (btnIndex != 0) {
					stage = 1;
				}
				// Key 17 always moves to the second page, whose text comes from extraTexts.
				menuIndex = 1;
			}
			return true;
		}

		if (stage == 5) { // transition wipe
			tick = 0;
			stepBar();
			return true;
		}

		// The countdown runs while tick < 3 * targetFps; at 30 fps, ticks 0 to 29 show "3", 30 to
		// 59 show "2" and 60 to 89 show "1".
		if (tick < GameCanvas.targetFps * 3) { // pre-round countdown
			inTransition = true;
			drawFrame();
			inTransition = true;
			String timerText = "" + (3 - tick / GameCanvas.targetFps);
			StrongManGame.drawText(timerText,
					128 - StrongManGame.textWidth(timerText, 3) >> 1,
					41, 3);

			StrongManGame.drawText(
					StrongManGame.roundTexts[2 + StrongManGame.currentPlayer],
					128 - StrongManGame
							.textWidth(
									StrongManGame.roundTexts[2 + StrongManGame.currentPlayer],
									0) >> 1, 83, 0);
			StrongManGame.drawText(
					StrongManGame.lifterNames[StrongManGame.playerLifter[StrongManGame.currentPlayer]],
					128 - StrongManGame
							.textWidth(
									StrongManGame.lifterNames[StrongManGame.playerLifter[StrongManGame.currentPlayer]],
									0) >> 1,
					83 + StrongManGame.getLineSpacing(0),
					0);
			tick++;
			// Sound 3 plays on ticks 1, fps + 1 and 2 * fps + 1; sound 4 plays once the countdown
			// ends, and key 18 jumps straight to that end.
			if (tick >= GameCanvas.targetFps * 3) {
				if (StrongManGame.soundMode == 1) {
					display.playOnce(4);
				}
			} else if (tick % GameCanvas.targetFps
					== 1) {
				if (StrongManGame.soundMode == 1) {
					display.playOnce(3);
				}
			}
			if (GameCanvas.keysPressed[18] != 0) {
				tick = GameCanvas.targetFps * 3;
				inTransition = true;
			}
			return true;
		}
		if (redraw) { // resume frame wipe
			// While the wipe runs this returns true; once the timer passes 32 it is pinned there
			// and update returns false.
			return !clampAndDraw();
		}
		if (GameCanvas.keysPressed[17] != 0) {
			StrongManGame.menuCursor = 0; // open pause menu
			stage = 2;
		}
		return advance();
	}

	/**
	 * Caps stateTimer at 32 before stepping the bar, and reports true only on frames where that
	 * cap was applied.
	 */
	public final boolean clampAndDraw() {
		boolean ready = false;
		if (screen.stateTimer > 32) {
			screen.stateTimer = 32;
			ready = true;
		}
		stepBar();
		return ready;
	}

	/**
	 * Below 32 it draws the header animation with a frame count of 64 over whatever is on screen;
	 * from 32 up it redraws the round first and uses 128.
	 */
	public final boolean stepBar() {
		if (screen.stateTimer >= 32) {
			inTransition = true;
			drawFrame();
			StrongManGame.drawSpriteFrame(
					StrongManGame.headerSprites[2], 64, 64,
					screen.stateTimer, 128);
		} else {
			StrongManGame.drawSpriteFrame(
					StrongManGame.headerSprites[2], 64, 64,
					screen.stateTimer, 64);
		}
		screen.stateTimer += 2;
		// The timer rises by 2 per call, so a wipe starting at 0 ends after 32 calls and sets
		// stage 3.
		if (screen.stateTimer >= 64) {
			stage = 3;
			return false;
		}
		return true;
	}

	public static boolean cheatEntered = false;
	public int codeIndex = 0;
	/**
	 * Indexes into GameCanvas.keysPressed that must be pressed in this order on the cheat page.
	 */
	public int[] cheatCode = new int[] { 5, 7, 6, 5, 11 };
	public int menuIndex = 0;

	/**
	 * timerFrames is converted to whole seconds before formatting; at 30 fps, 95 frames show 3
	 * seconds.
	 */
	public final void drawBadge(int x, int y, int timerFrames) {
		GameCanvas.drawSprite(StrongManGame.eventSprites[0], x, y);
		StrongManGame.drawText(
				screen
						.formatTime(timerFrames
								/ GameCanvas.targetFps),
				x + 9, y + 8, 2);
	}

	public final void drawLabel(int x, int y, String label) {
		GameCanvas.drawSprite(StrongManGame.eventSprites[0], x, y);
		StrongManGame.drawText(label, x + 9, y + 8, 2);
	}

	/**
	 * The bar width is value * spriteWidth / maxValue, so maxValue must be non-zero; with a
	 * 40-pixel bar, 25 of 100 draws 10 pixels.
	 */
	public static void drawGauge(int x, int y, int value, int maxValue) {
		GameCanvas.drawSprite(StrongManGame.eventSprites[0], x, y);
		GameCanvas.drawSpriteFlipped(StrongManGame.eventSprites[5],
				x + 8, y + 7,
				value * StrongManGame.eventSprites[5].width
						/ maxValue,
				StrongManGame.eventSprites[5].height, 0, 0, 0);
	}

	public final void drawLeftIcon(int x, int y, int frame) {
		StrongManGame.pendingText = StrongManGame.roundTexts[0];
		StrongManGame.drawSpriteFrame(StrongManGame.eventSprites[6], x, y,
				frame, 4);
	}

	public final void drawRightIcon(int x, int y, int frame) {
		StrongManGame.pendingText = StrongManGame.roundTexts[1];
		StrongManGame.drawSpriteFrame(StrongManGame.eventSprites[7], x, y,
				frame, 4);
	}

	public final void drawMaxPower(int x, int y, int stepIndex) {
		// The sound plays on step 1, once per animation.
		if (stepIndex == 1 && StrongManGame.soundMode == 1) {
			display.playOnce(6);
		}
		System.out.println("drawMaxPowerMessage()");
		StrongManGame.pendingText = StrongManGame.roundTexts[15];
		StrongManGame.drawSpriteFrame(StrongManGame.eventSprites[8], x, y,
				stepIndex, 16);
	}

	public final void drawPowerTip(int x, int y, int stepIndex) {
		if (stepIndex == 1 && StrongManGame.soundMode == 1) {
			display.playOnce(5);
		}
		StrongManGame.pendingText = StrongManGame.roundTexts[16];
		StrongManGame.drawSpriteFrame(StrongManGame.eventSprites[9], x, y,
				stepIndex, 16);
	}

	/**
	 * Scales a percentage to a 0 to 32 range by integer division; 50 gives 16 and 3 gives 0.
	 */
	public static int percentOf(int percent) {
		return percent * 16 * 2 / 100;
	}

	/**
	 * The sprite holds nine frames side by side; frame progress is cut out and shifted left by
	 * half a frame width so it centres on x.
	 */
	public static void drawSlider(int x, int centerY, int progress) {
		GameCanvas.drawSpriteFlipped(StrongManGame.eventSprites[1],
				x - StrongManGame.eventSprites[1].width / 18,
				centerY - (StrongManGame.eventSprites[1].height >> 1),
				StrongManGame.eventSprites[1].width / 9,
				StrongManGame.eventSprites[1].height,
				progress * (StrongManGame.eventSprites[1].width / 9),
				0, 0);
	}

	public final boolean selectOption() {
		inTransition = true;
		StrongManGame.drawBackdrop();
		screen.optionValues[1] = StrongManGame.soundMode == 1 ? StrongManGame.messageTexts[19]
				: StrongManGame.messageTexts[20];
		// The last option is hidden until the cheat has been entered.
		int visibleOptions = screen.eventStrings.length;
		if (!screen.cheatMenuShown) {
			visibleOptions--;
		}
		int cursorY = screen.drawPairedList(screen.eventStrings,
				screen.optionValues, StrongManGame.switchPhase,
				visibleOptions, 0);
		screen.drawLines(screen.optionValues, cursorY, visibleOptions,
				0);
		// Toggles each frame, giving the list a two-phase alternation.
		StrongManGame.switchPhase ^= 1;
		screen.moveOptionCursor(visibleOptions);
		if (screen.cheatMenuShown) {
			screen.optionValues[screen.eventStrings.length
					- 1] = StrongManGame.digitStrings[StrongManGame.eventIndex];
			if (StrongManGame.menuCursor == screen.eventStrings.length - 1) {
				// On the last option the event index is adjusted within 0 to eventSchedule.length
				// - 2.
				StrongManGame.eventIndex = StrongManGame.pickAdjusted(
						StrongManGame.eventIndex, 0,
						screen.eventSchedule.length - 2, 1);
			}
		}
		// Key 23 confirms: option 0 resumes play, 1 toggles sound, 2 returns true to request
		// leaving, and the last option starts the chosen event.
		if (GameCanvas.keysPressed[23] != 0) {
			if (StrongManGame.menuCursor == 0) {
				stage = 3;
			}
			if (StrongManGame.menuCursor == 1) {
				StrongManGame.soundMode ^= 1;
				screen.skipLoadRecord = true;
			}
			if (StrongManGame.menuCursor == 2) {
				StrongManGame.skipFrame = false;
				return true;
			}
			if (screen.cheatMenuShown
					&& StrongManGame.menuCursor == screen.eventStrings.length - 1) {
				screen.nextEvent();
			}
		}
		return false;
	}
}
