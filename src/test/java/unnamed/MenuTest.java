/*
 * Covers the main menu's cursor and entries, and the options screen with its sound setting, help
 * and about pages. It also covers pausing when the canvas is hidden and the tuning menu that
 * holding `*` opens. Each test starts at the main menu with the cursor on entry 0.
 */
package unnamed;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

/** Jobs 2 (main menu), 6 (options), 16 (pause when hidden) and 17 (tuning menu). */
public class MenuTest {

	@Before
	public void startPhone() {
		start();
	}

	@Test
	public void mainMenuCursorWrapsAndEachEntryOpens() {
		// The cursor wraps between entry 0 and the last of five entries.
		press(UP);
		assertEquals(4, StrongManGame.menuCursor);
		press(DOWN);
		assertEquals(0, StrongManGame.menuCursor);
		// A key held for many frames counts as one press.
		hold(DOWN, 6);
		assertEquals(1, StrongManGame.menuCursor);
		press(DOWN, SELECT);
		assertEquals("multiplayer settings", 3, StrongManGame.mode);
		press(DOWN, DOWN, SELECT);
		assertEquals(1, StrongManGame.mode);
		menu(3);
		assertEquals("options", 2, StrongManGame.mode);
		press(RIGHT_SOFT);
		assertEquals(1, StrongManGame.mode);
		menu(4);
		assertEquals("exit question", 19, StrongManGame.mode);
		press(DOWN, SELECT);
		assertEquals(1, StrongManGame.mode);
	}

	@Test
	public void optionsStoreTheSoundSettingAndPageHelpAndAbout() throws Exception {
		menu(3);
		press(SELECT);
		// Select on the first options entry switches soundMode, and the new value is written at
		// once as the record's first int.
		assertEquals(0, StrongManGame.soundMode);
		int[] record = savedRecord();
		assertEquals("what the next start reads", 0, record[0]);
		press(DOWN, SELECT);
		assertEquals("help", 22, StrongManGame.mode);
		press(RIGHT_SOFT);
		// Right soft pages the help forward and left soft pages it back, and from page 0 three
		// more right-soft presses still stay in help.
		assertEquals(1, StrongManGame.optionIndex);
		press(LEFT_SOFT);
		assertEquals(0, StrongManGame.optionIndex);
		press(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT);
		assertEquals(22, StrongManGame.mode);
		press(RIGHT_SOFT);
		// One more right soft past the last help page returns to the options screen (mode 2).
		assertEquals("past the last help page", 2, StrongManGame.mode);
		press(DOWN, DOWN, SELECT);
		assertEquals("about", 23, StrongManGame.mode);
		press(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT);
		assertEquals(2, StrongManGame.mode);
		press(SELECT);
		assertEquals(1, StrongManGame.soundMode);
		assertEquals(1, savedRecord()[0]);
		press(RIGHT_SOFT);
		assertEquals(1, StrongManGame.mode);
	}

	@Test
	public void hidingPausesTheMenuAndTheEvent() throws InterruptedException {
		canvas.hideNotify();
		// Once the frame running now is over, a stop queued while hidden is still delivered.
		Thread.sleep(300);
		canvas.requestStop();
		waitFor("the music's stop while hidden", () -> canvas.stopTrack == -1);
		assertEquals(13, StrongManGame.mode);
		assertEquals(1, StrongManGame.previousMode);
		canvas.showNotify();
		press(SELECT);
		assertEquals(1, StrongManGame.mode);
		newGame(0);
		press(SELECT);
		waitFor("the log lift", () -> StrongManGame.mode == 4);
		GameRound lift = startRound();
		canvas.hideNotify();
		// Hiding during an event leaves the mode at 4 and opens that event's pause menu instead.
		assertEquals("the event's pause menu", 2, lift.stage);
		assertEquals(4, StrongManGame.mode);
		canvas.showNotify();
		press(SELECT);
		assertEquals("continue", 3, lift.stage);
	}

	@Test
	public void tuningMenuSetsTheValuesTheNextEventUses() {
		tune(1, 2, 7);
		assertEquals("truck pull MAXTIME", 7, Config.truckPullMaxTime);
		tune(1, 7, 12);
		// Each digit is one key press, so 12 is entered as '1' then '2'.
		assertEquals("truck pull RYTHMSPEED, two digits", 12, Config.truckPullRhythmSpeed);
		assertEquals(1, StrongManGame.mode);
		newGame(0);
		press(SELECT);
		waitFor("the log lift", () -> StrongManGame.mode == 4);
		skipTo(1);
		RhythmScene truck = (RhythmScene) StrongManGame.currentEvent;
		// The truck pull's MAXTIME ends up in the static PowerRound.targetFrames and the rhythm
		// speed in the new RhythmScene.
		assertEquals(7, PowerRound.targetFrames);
		assertEquals(12, truck.rhythmSpeed);
	}
}
