/*
 * Calls the game's helper methods and event objects directly while the MIDlet idles on its menu.
 * It checks index wrapping and clamping and the standings sort. It also covers the log lift's
 * weight, key counts and ranges, each event's save and load, and PowerRound's projection of an
 * unfinished opponent. Static state, such as the player counts and the Config values, is set for
 * the class and put back where a test changes it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

/** The rules the jobs rest on, on the game's own objects while the MIDlet idles in its menu. */
public class RulesTest {

	@BeforeClass
	public static void startPhone() {
		// The player counts are static, so they are set once for every test in the class.
		start();
		StrongManGame.playerCount = 3;
		StrongManGame.humanCount = 1;
		StrongManGame.currentPlayer = 0;
	}

	/**
	 * bind gives the round the game and canvas it works with, and reset then fills its starting
	 * state.
	 */
	private static <T extends GameRound> T bound(T round) {
		round.bind(game, canvas);
		round.reset();
		return round;
	}

	private static byte[] saved(GameRound round) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		round.save(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	private static void load(GameRound round, byte[] saved) throws Exception {
		round.load(new DataInputStream(new ByteArrayInputStream(saved)));
	}

	/**
	 * Only stage and tick are compared here, and each caller checks its event's own fields.
	 */
	private static void roundTrip(GameRound from, GameRound to) throws Exception {
		load(to, saved(from));
		assertEquals(from.stage, to.stage);
		assertEquals(from.tick, to.tick);
	}

	@Test
	public void wrapClampAndSortKeepTheirOrder() {
		// The examples work on the range 0 to 2 of three values: 3 wraps to 0, 5 to 2, -1 to 2 and
		// -2 to 1. With the bounds given as 4 and 2, 7 wraps to 4.
		assertEquals(0, StrongManGame.wrapIndex(3, 0, 2));
		assertEquals(2, StrongManGame.wrapIndex(5, 0, 2));
		assertEquals(2, StrongManGame.wrapIndex(-1, 0, 2));
		assertEquals(1, StrongManGame.wrapIndex(-2, 0, 2));
		assertEquals("reversed bounds", 4, StrongManGame.wrapIndex(7, 4, 2));
		assertEquals(3, StrongManGame.clampValue(5, 0, 3));
		assertEquals(0, StrongManGame.clampValue(-1, 0, 3));
		// The sort orders by value, highest first, so values 10, 30 and 30 give indices 1, 2 and
		// 0.
		assertArrayEquals("ties keep index order", new int[] { 1, 2, 0 },
				StrongManGame.sortIndices(new int[] { 10, 30, 30 }, null));
		// Tie-break values 5 and 2 put index 2 ahead of index 1.
		assertArrayEquals("the smaller tie-break goes first", new int[] { 2, 1, 0 },
				StrongManGame.sortIndices(new int[] { 10, 30, 30 }, new int[] { 0, 5, 2 }));
		StrongManGame.playerCount = 2;
		try {
			// Only the first playerCount indices are sorted: with 2 players, 10 and 30 swap and
			// index 2 stays last.
			assertArrayEquals("past playerCount stays put", new int[] { 1, 0, 2 },
					StrongManGame.sortIndices(new int[] { 10, 30, 50 }, null));
		} finally {
			StrongManGame.playerCount = 3;
		}
	}

	@Test
	public void logLiftSpreadsTheClockOffsetAndFollowsItsRanges() {
		int step = Config.logLiftDifficultyIncrease;
		try {
			// Config is static and shared by later tests, so the old step is restored in finally.
			Config.logLiftDifficultyIncrease = 4;
			Scheduler.resetValues();
			Scheduler first = bound(new Scheduler());
			// After resetValues the first lift has weight 150, clock offset 0 and owes 20, 15 and
			// 10 presses.
			assertEquals(150, Scheduler.logWeight);
			assertEquals(0, Scheduler.clockOffset);
			assertArrayEquals(new int[] { 20, 15, 10 }, first.remainders);
			first.reset();
			// Resetting the same Scheduler repeats its lift, and only a new one takes the step:
			// with step 4 the weight becomes 155 and the presses 22, 16 and 11.
			assertEquals("the same lift again", 150, Scheduler.logWeight);
			assertEquals(0, Scheduler.clockOffset);
			Scheduler second = bound(new Scheduler());
			assertEquals(155, Scheduler.logWeight);
			assertArrayEquals(new int[] { 22, 16, 11 }, second.remainders);
			assertEquals(Config.logLiftMaxProgress / 49, Scheduler.tickRate);
			Config.logLiftDifficultyIncrease = 0;
			Scheduler.clockOffset = -3;
			// With no step, a clock offset of -3 takes one press off each count: 19, 14 and 9.
			assertArrayEquals(new int[] { 19, 14, 9 }, bound(new Scheduler()).remainders);
		} finally {
			Config.logLiftDifficultyIncrease = step;
		}
		assertEquals(0, Scheduler.findRange(0));
		// Adjacent ranges share an end, and 2560 belongs to the lower one (0) while 2561 starts
		// range 1. 30000 is past every range and gives 6.
		assertEquals("a shared end belongs below", 0, Scheduler.findRange(2560));
		assertEquals(1, Scheduler.findRange(2561));
		assertEquals("past the last range", 6, Scheduler.findRange(30000));
		// Within range 0, values 1280 and 2559 give 2 and 3. For range 1, 2560 + 5 * 256 gives 1.
		assertEquals("scaled over the row", 2, Scheduler.rangeIndex(0, 1280));
		assertEquals(3, Scheduler.rangeIndex(0, 2559));
		assertEquals("wrapped in the row", 1, Scheduler.rangeIndex(1, 2560 + 5 * 256));
	}

	@Test
	public void eachEventSavesAndLoadsItsState() throws Exception {
		Scheduler lift = bound(new Scheduler());
		lift.stage = 3;
		lift.tick = 48;
		lift.progress = 1234;
		lift.timeLeft = 999;
		lift.remainders = new int[] { 3, 2, 1 };
		lift.pageSlots = new int[] { 7, 99, 9 };
		// logWeight is static and goes into the event's record, so loading restores 175 for every
		// Scheduler.
		Scheduler.logWeight = 175;
		byte[] saved = saved(lift);
		Scheduler liftAgain = bound(new Scheduler());
		load(liftAgain, saved);
		assertEquals(175, Scheduler.logWeight);
		assertEquals(3, liftAgain.stage);
		assertEquals(48, liftAgain.tick);
		assertEquals(1234, liftAgain.progress);
		assertEquals(999, liftAgain.timeLeft);
		assertArrayEquals(new int[] { 3, 2, 1 }, liftAgain.remainders);
		// A computer time of 99 comes back unchanged.
		assertArrayEquals("a timed-out 99 stays", new int[] { 7, 99, 9 }, liftAgain.pageSlots);

		RhythmScene truck = bound(new RhythmScene());
		truck.power = new int[] { 300, 400 };
		truck.accumulated = new int[] { 5000, 6000 };
		truck.elapsedFrames = 77;
		RhythmScene truckAgain = bound(new RhythmScene());
		roundTrip(truck, truckAgain);
		assertArrayEquals(new int[] { 300, 400 }, truckAgain.power);
		assertArrayEquals(new int[] { 5000, 6000 }, truckAgain.accumulated);
		assertEquals(77, truckAgain.elapsedFrames);

		BattleScreen walk = bound(new BattleScreen());
		walk.finished = true;
		walk.lastSlot = 4;
		walk.slotButtons[4] = 3;
		walk.slotOffsets[4] = -100;
		walk.slotStates[4] = 1;
		BattleScreen walkAgain = bound(new BattleScreen());
		roundTrip(walk, walkAgain);
		assertTrue(walkAgain.finished);
		assertEquals(4, walkAgain.lastSlot);
		assertEquals(3, walkAgain.slotButtons[4]);
		assertEquals(-100, walkAgain.slotOffsets[4]);
		assertEquals(1, walkAgain.slotStates[4]);

		MatchScreen stones = bound(new MatchScreen());
		// readyCounts is static and is saved with the stones event, so loading restores both
		// counts.
		MatchScreen.readyCounts[0] = 2;
		MatchScreen.readyCounts[1] = 3;
		stones.tiles[1] = new int[] { 4, 3, 2, 1, 0 };
		stones.flashTimers[1][2] = 6;
		stones.tilePositions[2][4] = 99;
		saved = saved(stones);
		MatchScreen stonesAgain = bound(new MatchScreen());
		load(stonesAgain, saved);
		assertArrayEquals(new int[] { 2, 3 }, MatchScreen.readyCounts);
		assertArrayEquals("the saved board", stones.tiles, stonesAgain.tiles);
		assertEquals(6, stonesAgain.flashTimers[1][2]);
		assertEquals(99, stonesAgain.tilePositions[2][4]);
	}

	@Test
	public void powerRoundProjectsTheOpponentOverTheFullTime() {
		RhythmScene truck = bound(new RhythmScene());
		int max = PowerRound.maxAccumulated;
		// targetFrames is in seconds, so the full time in frames is targetFrames * targetFps.
		int fullTime = PowerRound.targetFrames * GameCanvas.targetFps;
		truck.elapsedFrames = 10 * GameCanvas.targetFps;
		truck.accumulated[0] = 1000;
		truck.accumulated[1] = max / 2;
		truck.frameBudget = fullTime / 3;
		// The player is scored as played: 10 seconds elapsed and 1000 accumulated give target 10
		// and level 1000.
		truck.scoreRound();
		assertEquals(10, truck.targets[0]);
		assertEquals(1000, truck.levels[0]);
		// Half of the maximum in a third of the time projects to the goal, reached at two thirds
		// of the full time.
		assertEquals("reaches the goal within the time", max, truck.levels[1]);
		assertEquals(fullTime * 2 / 3 / GameCanvas.targetFps, truck.targets[1]);
		assertEquals("not played yet", 900, truck.targets[2]);
		truck.accumulated[1] = max / 2;
		truck.frameBudget = fullTime * 2 / 3;
		truck.scoreRound();
		// Half of the maximum in two thirds of the time projects to three quarters of it, and
		// since the goal is not reached the target is the full time.
		assertEquals("scaled to the full time", max / 2 * fullTime / (fullTime * 2 / 3),
				truck.levels[1]);
		assertEquals(PowerRound.targetFrames, truck.targets[1]);
		truck.accumulated[1] = 0;
		truck.frameBudget = 0;
		truck.scoreRound();
		// With no budget and nothing accumulated, the projection is 0 at the full time.
		assertEquals("no progress, no distance", 0, truck.levels[1]);
		assertEquals(PowerRound.targetFrames, truck.targets[1]);
	}
}
