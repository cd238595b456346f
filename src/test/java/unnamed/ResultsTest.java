/*
 * Plays contests to the standings and to the end of the last log lift. Shortened clocks make each
 * time-up quick, and cheat skips reach the wanted entry. When the player is the single leader, the
 * contest ends with the winner show (mode 17) and then the podium (mode 18). When a computer
 * leads, it goes straight to the text results. Only the sound setting is kept in the record
 * afterwards.
 */
package unnamed;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

/** Jobs 13 (scoring and standings) and 14 (final results). */
public class ResultsTest {

	@Before
	public void startPhone() {
		start();
		// Shorter log lifts and truck pulls, as a player can set them.
		tune(0, 0, 600);
		tune(1, 2, 2);
	}

	/** Lets the running round's time run out and goes through its results to the standings. */
	private static void timeUp() {
		GameRound round = startRound();
		waitFor("the time up", () -> round.stage == 0);
		press(SELECT);
		waitFor("the results", () -> StrongManGame.mode == 8);
		press(SELECT);
		waitFor("the standings", () -> StrongManGame.mode == 9);
		// Two more frames let the standings set winnerCount and the ranks before they are read.
		frames(2);
	}

	/** A new contest whose player lets the time of the last log lift (entry 9) run out. */
	private static void failLastLogLift() {
		// Entry 9 is the last log lift, and select after its standings ends the contest.
		skipTo(9);
		timeUp();
		press(SELECT);
	}

	@Test
	public void eventPointsMakeTheStandingsAndTheNextEventFollows() throws Exception {
		newGame(0);
		press(SELECT);
		waitFor("the log lift", () -> StrongManGame.mode == 4);
		skipTo(1);
		timeUp();
		// winnerCount stays 0 while a computer leads, because it counts leading players only.
		assertEquals("a computer leads", 0, StrongManGame.winnerCount);
		assertEquals("a score of 0 earns nothing", 0, StrongManGame.rankOrder[2]);
		press(SELECT);
		waitFor("the next event", () -> StrongManGame.mode == 4);
		assertEquals("schedule entry 2", 0, StrongManGame.eventType);
		assertEquals(3, StrongManGame.eventIndex);
		int[] record = savedRecord();
		// Score ints are at the start of each eight-int player block: the player's at 5 and the
		// computers' at 13 and 21.
		assertEquals("player's truck pull score", 0, record[5]);
		assertTrue(record[13] > 0);
		assertTrue(record[21] > 0);
	}

	@Test
	public void singleWinnerGetsTheShowThenThePodium() throws Exception {
		newGame(0);
		press(SELECT);
		waitFor("the log lift", () -> StrongManGame.mode == 4);
		failLastLogLift();
		waitFor("the winner show", () -> StrongManGame.mode == 17);
		assertEquals(1, StrongManGame.winnerCount);
		assertEquals(0, StrongManGame.winners[0]);
		// The show's message is message 0 followed by message 22.
		assertEquals(StrongManGame.messageTexts[0] + StrongManGame.messageTexts[22],
				StrongManGame.eventMessage);
		int tick = StrongManGame.contestTick;
		frames(3);
		assertTrue(StrongManGame.contestTick > tick);
		// The finished contest leaves a record of one int, the sound mode.
		assertEquals("only the sound setting is kept", 1, savedRecord().length);
		press(SELECT);
		assertEquals("podium", 18, StrongManGame.mode);
		press(SELECT);
		assertEquals(1, StrongManGame.mode);
	}

	@Test
	public void computerLeaderEndsOnTheTextResults() {
		newGame(0);
		press(SELECT);
		waitFor("the log lift", () -> StrongManGame.mode == 4);
		// After the truck pull lost to the computers, the player also fails the last log lift, so
		// a computer leads at the end.
		skipTo(1);
		timeUp();
		press(SELECT);
		waitFor("the next log lift", () -> StrongManGame.mode == 4);
		failLastLogLift();
		waitFor("the final results", () -> StrongManGame.mode == 18);
		frames(2);
		assertEquals(0, StrongManGame.winnerCount);
		assertTrue(StrongManGame.leaderIndex > 0);
		// The result lines come from message 38, then message 38 + leaderIndex, then message 41.
		assertEquals(StrongManGame.messageTexts[38], StrongManGame.resultTexts[1]);
		assertEquals(StrongManGame.messageTexts[38 + StrongManGame.leaderIndex],
				StrongManGame.resultTexts[2]);
		assertEquals(StrongManGame.messageTexts[41], StrongManGame.resultTexts[3]);
		assertEquals("the contest's end ran through", Config.fadeSpeed, StrongManGame.fadeSpeed);
		press(SELECT);
		assertEquals(1, StrongManGame.mode);
	}
}
