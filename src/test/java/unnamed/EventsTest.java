/*
 * Drives each event through real key presses on the running frame loop. The tests move from the
 * intro, through the wipe and countdown, into play and on to the results (mode 8). Several tests
 * first change tuning values with tune, which holds `*` on the main menu. That is why each test
 * starts at the main menu, and why a test that changes a value other tests rely on sets it back.
 * The cheat page and pause menu reach later schedule entries via skipTo.
 */
package unnamed;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

/** Jobs 8 (event frame), 9 (log lift), 10 (truck pull), 11 (farmer's walk) and 12 (stones). */
public class EventsTest {

	@Before
	public void startPhone() {
		start();
	}

	/** A new contest up to the intro of schedule entry `index`. */
	private static GameRound eventIntro(int index) {
		newGame(0);
		press(SELECT);
		waitFor("the log lift", () -> StrongManGame.mode == 4);
		if (index > 0) {
			skipTo(index);
		}
		return StrongManGame.currentEvent;
	}

	@Test
	public void eventFrameRunsIntroCheatCountdownAndPauseMenu() {
		GameRound lift = eventIntro(0);
		assertEquals(1, lift.stage);
		press(LEFT_SOFT);
		assertEquals("help page", 4, lift.stage);
		// A wrong last digit leaves the cheat off, and the full code 2-4-3-2-8 turns it on while
		// the help page is still open.
		press('2', '4', '3', '1');
		assertFalse(GameRound.cheatEntered);
		press('2', '4', '3', '2', '8');
		assertTrue(GameRound.cheatEntered);
		press(RIGHT_SOFT);
		assertEquals(1, lift.stage);
		press(SELECT);
		waitFor("the wipe's end", () -> lift.stage == 3);
		// The countdown lasts three seconds of frames (targetFps * 3), and select jumps tick
		// straight to that end.
		assertTrue("counting down", lift.tick < GameCanvas.targetFps * 3);
		press(SELECT);
		assertEquals("skipped", GameCanvas.targetFps * 3, lift.tick);
		press(RIGHT_SOFT);
		assertEquals("pause menu", 2, lift.stage);
		press(UP);
		// Up from the pause menu's start lands on entry 3, which appears only once the cheat is
		// on.
		assertEquals("the event-skip entry after the cheat", 3, StrongManGame.menuCursor);
		press(DOWN, SELECT);
		assertEquals("continue", 3, lift.stage);
		press(RIGHT_SOFT, UP, UP, SELECT);
		assertEquals("a saved contest quits at once", 1, StrongManGame.mode);
	}

	@Test
	public void logLiftCountsOnlyTheShownKeyUntilTheLogIsUp() {
		Scheduler lift = (Scheduler) startRound(eventIntro(0));
		// Picks a key other than the shown one: shown index 2 gives wrong 0, so key '1' is
		// pressed.
		int wrong = (lift.selectedIndex + 1) % 3;
		press('1' + wrong);
		assertEquals("a wrong key does nothing", 0, lift.progress);
		liftLog(lift);
		assertEquals(1, lift.missCount);
		assertArrayEquals(new int[] { 0, 0, 0 }, lift.remainders);
		waitFor("the success's end", () -> lift.stage == 0);
		press(SELECT);
		waitFor("the results", () -> StrongManGame.mode == 8);
		// The player's time is asserted below 15, and each computer's time within 7 to 15.
		assertTrue(lift.pageSlots[0] < 15);
		for (int cpu = 1; cpu < 3; cpu++) {
			assertTrue("computer time", lift.pageSlots[cpu] >= 7 && lift.pageSlots[cpu] <= 15);
		}
		assertEquals("a success keeps the player in", -1, StrongManGame.playerResults[0]);
		press(SELECT);
		assertEquals(9, StrongManGame.mode);
	}

	@Test
	public void failedLogLiftEndsTheLiftsForThatPlayer() {
		// A lower first log-lift setting lets the clock run out before any key is pressed.
		tune(0, 0, 600);
		Scheduler lift = (Scheduler) startRound(eventIntro(0));
		waitFor("the time up", () -> lift.bonusFlag == 1 && lift.stage == 0);
		press(SELECT);
		waitFor("the results", () -> StrongManGame.mode == 8);
		assertEquals(Scheduler.logWeight, StrongManGame.playerResults[0]);
		press(SELECT, SELECT);
		waitFor("the truck pull", () -> StrongManGame.mode == 4);
		skipTo(2);
		// After the failed lift, skipping to entry 2, itself a log lift, lands on the farmer's
		// walk instead (type 2, index 4).
		assertEquals("the next log lift is passed over", 2, StrongManGame.eventType);
		assertEquals(4, StrongManGame.eventIndex);
		// tune needs the main menu, so start returns there before setting the log-lift value back
		// to 3840 for later tests.
		start();
		tune(0, 0, 3840);
	}

	@Test
	public void truckPullGainsPowerNearTheMiddleAndReachesTheGoal() {
		// Truck-pull settings 1, 3, 5 and 7 are set before its intro, and setting 7 is the rhythm
		// speed, as MenuTest shows.
		tune(1, 1, 3000);
		tune(1, 3, 0);
		tune(1, 5, 400);
		tune(1, 7, 9);
		RhythmScene truck = (RhythmScene) startRound(eventIntro(1));
		boolean penalised = false;
		while (truck.hitCount == 0) {
			int position = truck.position;
			int distance = Math.abs(position);
			// Acts only while the marker is 115 to 140 from the middle on either side, and
			// otherwise yields to the frame thread.
			if (distance < 115 || distance > 140) {
				Thread.yield();
				continue;
			}
			int before = truck.power[0];
			boolean wrongSide = !penalised && before > 200;
			// The operand is (position < 0) == wrongSide. At position -120 a penalty press gives
			// '4', the marker's side, and a normal press gives '6'.
			press(position < 0 == wrongSide ? '4' : '6');
			if (wrongSide) {
				assertTrue("the key on the marker's side costs power", truck.power[0] < before);
				penalised = true;
			}
		}
		assertTrue(penalised);
		assertEquals("goal", 1, truck.resetReached);
		assertTrue(truck.accumulated[0] >= PowerRound.maxAccumulated);
		waitFor("the goal's end", () -> truck.stage == 0);
		press(SELECT);
		waitFor("the results", () -> StrongManGame.mode == 8);
		assertEquals(PowerRound.maxAccumulated, truck.levels[0]);
		assertTrue(truck.targets[0] < 30);
	}

	@Test
	public void farmersWalkHitsTheMatchingDigitAndMissesAWrongOne() {
		tune(2, 2, 5);
		BattleScreen walk = (BattleScreen) startRound(eventIntro(3));
		boolean hit = false;
		boolean missed = false;
		while (!(hit && missed)) {
			assertEquals("still walking", 0, walk.bonusFlag);
			// A slot counts as pressable when it has a digit, is in state 2 and its offset lies in
			// -30 to -6.
			for (int slot = 0; slot < 7; slot++) {
				int button = walk.slotButtons[slot];
				int offset = walk.slotOffsets[slot];
				if (button > 0 && walk.slotStates[slot] == 2 && offset > -31 && offset <= -6) {
					int before = walk.power[0];
					// The first press uses the slot's digit, and later presses use button % 3 + 1,
					// a different digit: 3 gives 1, 1 gives 2 and 2 gives 3.
					press('0' + (hit ? button % 3 + 1 : button));
					// A hit sets the slot's state to 0 and a miss sets it to 1.
					assertEquals(hit ? 1 : 0, walk.slotStates[slot]);
					if (hit) {
						assertTrue("a miss costs power", walk.power[0] < before);
						missed = true;
					} else {
						assertTrue("a hit gives power", walk.power[0] > before);
						hit = true;
					}
					break;
				}
			}
			Thread.yield();
		}
		waitFor("the time up", () -> walk.bonusFlag == 1 && walk.stage == 0);
		press(SELECT);
		waitFor("the results", () -> StrongManGame.mode == 8);
		assertTrue("time up puts the player out", StrongManGame.playerDone[0]);
		// On time up the player's target is 900.
		assertEquals(900, walk.targets[0]);
	}

	@Test
	public void stonesShiftRowsAndAMatchingMiddleColumnScores() {
		tune(3, 0, 120);
		tune(3, 1, 512);
		MatchScreen stones = (MatchScreen) startRound(eventIntro(5));
		int[] row = stones.tiles[0].clone();
		// Key '1' rotates row 0 one place right, so the old last tile comes first and the old
		// first tile becomes second, and '3' rotates it back.
		press('1');
		assertEquals("row 1 shifted right", row[4], stones.tiles[0][0]);
		assertEquals(row[0], stones.tiles[0][1]);
		frames(6);
		press('3');
		assertArrayEquals("and back", row, stones.tiles[0]);
		frames(6);
		// Each match fills the bar once more: four stages and a full bar end the event.
		int[][] keys = { { '1', '4', '7' }, { '3', '6', '9' } };
		while (stones.readyCounts[0] < 4 || stones.accumulated[0] < PowerRound.maxAccumulated) {
			assertEquals("still in time", 0, stones.bonusFlag);
			int value = stones.spinIndex;
			for (int line = 0; line < 3; line++) {
				int at = 0;
				while (at < 4 && stones.tiles[line][at] != value) {
					// A match re-rolls the middle column; a stale value is found again below.
					at++;
				}
				// right counts the right rotations that bring column at to the middle column 2.
				// For at 0 that is two right rotations, and for at 4 right is 3, so two left
				// rotations are shorter.
				int right = (2 - at + 5) % 5;
				for (int shift = Math.min(right, 5 - right); shift > 0; shift--) {
					press(keys[right <= 2 ? 0 : 1][line]);
					frames(6);
				}
			}
			frames(2);
			// Waits until row 0's middle flash ends or the event finishes before the next value is
			// read.
			waitFor("the flash", () -> stones.flashTimers[0][2] == 0 || stones.finished);
		}
		waitFor("the stones' end", () -> stones.stage == 0);
		assertEquals("success", 1, stones.missCount);
		press(SELECT);
		waitFor("the results", () -> StrongManGame.mode == 8);
		assertEquals("four stages and a full bar", 5, stones.results[0]);
	}

	@Test
	public void stonesTimeUpProjectsTheComputerFromItsStages() {
		tune(3, 0, 15);
		tune(3, 1, 15000);
		MatchScreen stones = (MatchScreen) startRound(eventIntro(5));
		waitFor("the time up", () -> stones.finished);
		// readyCounts is static, so the computer's stage count is read through the class.
		int stages = MatchScreen.readyCounts[1];
		assertTrue("the computer has a stage", stages > 0);
		waitFor("the time up's end", () -> stones.stage == 0);
		assertEquals("the computer keeps its stages", stages, stones.results[1]);
	}
}
