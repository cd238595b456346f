/*
 * Runs contests with two or three humans, where saving is off. Each human picks a lifter in turn
 * on the lifter screen (mode 5), while currentPlayer follows whose turn it is. A turn prompt (mode
 * 12) hands the phone on between players. The tie test writes event scores straight through
 * addScore and sets scoreDirty, so the standings can be read without playing the events.
 */
package unnamed;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

/** Job 5 (multiplayer contest) and the shared places of the standings. */
public class MultiplayerTest {

	@Before
	public void startPhone() {
		start();
	}

	/** From the settings menu with `humans` chosen, every human takes the first free lifter. */
	private static void startContest(int humans) {
		menu(2);
		assertEquals(3, StrongManGame.mode);
		// The human count is held between 2 and 3, so extra presses at either end change nothing.
		press(RIGHT, RIGHT);
		assertEquals("at most 3", 3, StrongManGame.humanCount);
		press(LEFT, LEFT);
		assertEquals("at least 2", 2, StrongManGame.humanCount);
		for (int i = 2; i < humans; i++) {
			press(RIGHT);
		}
		press(DOWN, SELECT);
		assertEquals(5, StrongManGame.mode);
		assertFalse(StrongManGame.saveEnabled);
		assertEquals(humans, StrongManGame.playerCount);
	}

	@Test
	public void playersTakeTurnsInAnUnsavedContest() throws Exception {
		startContest(2);
		// Each player starts on the lowest free lifter, so player 2 first sees lifter 1 because
		// player 1 took lifter 0.
		waitFor("player 1's lifters", () -> game.selectedMugshot == 0);
		press(SELECT);
		waitFor("player 2's lifters", () -> StrongManGame.currentPlayer == 1
				&& game.selectedMugshot == 1);
		press(RIGHT);
		assertEquals(2, game.selectedMugshot);
		press(RIGHT);
		assertEquals("skips the taken lifter", 1, game.selectedMugshot);
		press(SELECT);
		waitFor("the standings", () -> StrongManGame.mode == 9);
		// The standings may take several pages, so select is pressed until the mode leaves 9.
		while (StrongManGame.mode == 9) {
			press(SELECT);
		}
		assertEquals(4, StrongManGame.mode);
		assertEquals(0, StrongManGame.currentPlayer);
		Scheduler lift = (Scheduler) startRound();
		liftLog(lift);
		waitFor("the lift's end", () -> lift.stage == 0);
		press(SELECT);
		waitFor("the turn prompt", () -> StrongManGame.mode == 12);
		// The frame that sets mode 12 sets turnIndex after it.
		frames(2);
		assertEquals(1, StrongManGame.turnIndex);
		press(SELECT);
		assertEquals(4, StrongManGame.mode);
		assertEquals(1, StrongManGame.currentPlayer);
		// With saveEnabled false, no record has been written, so savedRecord returns null.
		assertNull("nothing saved", savedRecord());
		GameRound round = startRound();
		press(RIGHT_SOFT, DOWN, DOWN, SELECT);
		// In a multiplayer contest, quit opens a confirmation (stage 7). No returns to the pause
		// menu (stage 2), and yes ends the contest.
		assertEquals("quit asks first", 7, round.stage);
		press(DOWN, SELECT);
		assertEquals(2, round.stage);
		press(DOWN, SELECT);
		assertEquals(7, round.stage);
		press(SELECT);
		assertEquals("yes", 1, StrongManGame.mode);
	}

	@Test
	public void tiedPlayersShareTheAwardAndTheWin() {
		startContest(3);
		for (int player = 0; player < 3; player++) {
			int next = player;
			waitFor("a free lifter", () -> StrongManGame.mode == 5 && StrongManGame.currentPlayer == next
					&& game.selectedMugshot == next);
			press(SELECT);
		}
		waitFor("the standings", () -> StrongManGame.mode == 9);
		// Truck pull {40, 40, 10} gives 5, 5, 1; farmer's walk {20, 20, 30} gives 3, 3, 5;
		// stones {10, 20, 30} gives 1, 3, 5: totals 9, 11, 11.
		int[][] scores = { { 40, 40, 10 }, { 20, 20, 30 }, { 10, 20, 30 } };
		for (int event = 0; event < 3; event++) {
			// addScore files the score under the running event, and eventIndex 2, 4 and 6 stand
			// for entries 1, 3 and 5: truck pull, farmer's walk and stones.
			StrongManGame.eventIndex = 2 + 2 * event;
			for (int player = 0; player < 3; player++) {
				game.addScore(player, scores[event][player]);
			}
		}
		// scoreDirty makes the standings recompute within the next frames.
		StrongManGame.scoreDirty = true;
		frames(3);
		assertEquals(2, StrongManGame.winnerCount);
		// Players 1 and 2 tie at 11 and are both listed as winners, in index order.
		assertEquals(1, StrongManGame.winners[0]);
		assertEquals(2, StrongManGame.winners[1]);
		assertEquals("shared first place stands full height", 0, StrongManGame.rankFlags[0]);
		assertEquals(2, StrongManGame.rankFlags[2]);
		assertEquals(0, StrongManGame.rankOrder[2]);
	}
}
