/*
 * Covers starting a single-player contest and its save record. The lifter screen wraps over three
 * lifters and opens a lifter's info with `#`. Computers take the lifters left over, and a saved
 * contest makes new game ask before overwriting. The record is written when the lifter screen is
 * left with back and when an event starts.
 */
package unnamed;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

/** Jobs 4 (new single-player contest) and 15 (save and load). */
public class NewGameTest {

	@Before
	public void startPhone() {
		start();
	}

	@Test
	public void newContestChoosesLiftersAndStartsTheFirstEvent() {
		openLifters();
		press(RIGHT);
		assertEquals(1, game.selectedMugshot);
		press(LEFT, LEFT);
		// From lifter 1, two lefts wrap to lifter 2.
		assertEquals("wraps", 2, game.selectedMugshot);
		press(POUND);
		assertEquals("lifter's info", 21, StrongManGame.mode);
		press(RIGHT_SOFT);
		assertEquals(5, StrongManGame.mode);
		press(SELECT);
		waitFor("the standings", () -> StrongManGame.mode == 9);
		// The player took lifter 2, so the computers get lifters 0 and 1. mugshotSlots maps lifter
		// to player ({1, 2, 0}), and playerLifter is its inverse ({2, 0, 1}).
		assertArrayEquals("computers take the rest in order", new int[] { 1, 2, 0 },
				game.mugshotSlots);
		assertArrayEquals(new int[] { 2, 0, 1 }, StrongManGame.playerLifter);
		assertEquals(3, StrongManGame.playerCount);
		press(SELECT);
		waitFor("the first event", () -> StrongManGame.mode == 4);
		assertTrue(StrongManGame.currentEvent instanceof Scheduler);
		assertEquals(1, StrongManGame.currentEvent.stage);
		// Hiding and showing opens the pause menu, where down, down and select quit the saved
		// contest at once.
		canvas.hideNotify();
		canvas.showNotify();
		press(DOWN, DOWN, SELECT);
		assertEquals(1, StrongManGame.mode);
		menu(1);
		// A saved contest now exists, so new game asks first: down then select answers no, and
		// plain select answers yes.
		assertEquals("overwrite prompt", 11, StrongManGame.mode);
		press(DOWN, SELECT);
		assertEquals(1, StrongManGame.mode);
		menu(1);
		press(SELECT);
		assertEquals(5, StrongManGame.mode);
	}

	@Test
	public void saveIsWrittenAtEventStartAndOnBackAndContinueReadsIt() throws Exception {
		openLifters();
		press(RIGHT_SOFT);
		assertEquals(1, StrongManGame.mode);
		int[] record = savedRecord();
		// The fifth int holds the mode the contest was left in, here the lifter screen (5).
		assertEquals("left with the back key", 5, record[4]);
		menu(0);
		waitFor("the lifters again", () -> StrongManGame.mode == 5);
		press(RIGHT, SELECT);
		waitFor("the standings", () -> StrongManGame.mode == 9);
		press(SELECT);
		waitFor("the first event", () -> StrongManGame.mode == 4);
		// Two frames let the event-start save be written before it is read.
		frames(2);
		record = savedRecord();
		assertEquals(StrongManGame.soundMode, record[0]);
		assertEquals("one past the running event", 1, record[1]);
		assertEquals("humans", 1, record[2]);
		assertEquals("mode", 4, record[4]);
		// The asserts read per-player blocks of eight ints starting at 5, 13 and 21, each with the
		// lifter at offset 4. The event's own state follows from index 29.
		assertEquals("player 1's lifter", 1, record[5 + 4]);
		assertEquals("computer's lifter", 0, record[13 + 4]);
		assertEquals("event type", 0, record[29]);
		assertEquals("stage", 1, record[30]);
		assertEquals("weight", Scheduler.logWeight, record[35]);
		assertArrayEquals("presses owed", new int[] { 20, 15, 10 },
				new int[] { record[43], record[44], record[45] });
	}
}
