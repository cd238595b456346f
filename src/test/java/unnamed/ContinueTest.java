/*
 * Checks the main menu's continue entry in both cases. With no saved contest it opens the info
 * screen (mode 20), and select returns to the menu. After a single-player contest is quit during
 * the farmer's walk, continue builds a fresh event object for the saved entry. That object has the
 * saved lifter mapping and starts at its intro stage (1).
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

/** Job 3 (continue). */
public class ContinueTest {

	@Test
	public void continueShowsTheInfoScreenOrRestoresTheSavedContest() {
		start();
		menu(0);
		assertEquals("no saved contest", 20, StrongManGame.mode);
		press(SELECT);
		assertEquals(1, StrongManGame.mode);
		newGame(2);
		press(SELECT);
		waitFor("the log lift", () -> StrongManGame.mode == 4);
		skipTo(3);
		GameRound walk = startRound();
		// The pause menu's quit entry is two downs from its cursor start, and a saved
		// single-player contest quits without asking.
		press(RIGHT_SOFT, DOWN, DOWN, SELECT);
		assertEquals("quit a saved contest", 1, StrongManGame.mode);
		menu(0);
		waitFor("the restored event", () -> StrongManGame.mode == 4);
		// The restored event is a new BattleScreen, so identity with the quit round must fail.
		assertNotSame(walk, StrongManGame.currentEvent);
		assertTrue(StrongManGame.currentEvent instanceof BattleScreen);
		assertEquals(2, StrongManGame.eventType);
		// eventIndex is one past the running schedule entry, so 4 here is entry 3, the farmer's
		// walk.
		assertEquals(4, StrongManGame.eventIndex);
		assertEquals(1, StrongManGame.humanCount);
		assertEquals(2, StrongManGame.playerLifter[0]);
		assertEquals(0, game.mugshotSlots[2]);
		assertEquals("the saved event's intro", 1, StrongManGame.currentEvent.stage);
	}
}
