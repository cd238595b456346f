package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

/** Jobs 1 (start-up) and 18 (sound). */
public class StartupTest {

	@Before
	public void startPhone() {
		start();
	}

	@Test
	public void startUpLoadsEveryResourceAndReachesTheMenu() throws Exception {
		assertTrue("the title ran first", game.introStep > 30);
		// The splash draws what the loader gives for /SP0 and /SP1 while the canvas is shown.
		assertNotNull(canvas.loadImage(null, "/SP0"));
		assertNotNull(canvas.loadImage(null, "/SP1"));
		// The strings are read in order, so the last one read shows that all were.
		assertEquals(49, StrongManGame.messageTexts.length);
		assertTrue(StrongManGame.messageTexts[48].length() > 0);
		assertTrue(StrongManGame.resultLines[3].endsWith("VERSION 1.0.1"));
		Sprite[][] groups = { StrongManGame.headerSprites, StrongManGame.eventSprites,
				StrongManGame.frameSprites, StrongManGame.ballSprites, StrongManGame.mugshotSprites,
				StrongManGame.weightSprites, StrongManGame.resultSprites };
		for (int group = 0; group < groups.length; group++) {
			for (int i = 0; i < groups[group].length; i++) {
				assertEquals(StrongManGame.SPRITE_PATHS[group][i],
						StrongManGame.SPRITE_PATHS[group][i] != null, groups[group][i] != null);
			}
		}
		for (int track = 0; track < 8; track++) {
			assertNotNull("tune " + track, game.overlays[track]);
		}
		// No stored setting yet: sound stays on.
		assertEquals(1, StrongManGame.soundMode);
		// The phone resumes a paused MIDlet through startApp again: still one frame loop.
		MILE.MILEENTRY.instance.startApp();
		assertEquals("frame loops", 1, Thread.getAllStackTraces().values().stream()
				.filter(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getMethodName().equals("run")
						&& frame.getClassName().equals(GameCanvas.class.getName())))
				.count());
		// MicroEmulator hides the canvas it is given again after showing it; a show brings it back.
		waitFor("the host's hide", () -> canvas.hidden == 1);
		canvas.showNotify();
	}

	@Test
	public void soundLoopsMenuMusicPlaysEffectsAndStopsWhenTurnedOff() throws Exception {
		assertEquals("menu music", 0, canvas.currentTrack);
		assertTrue(canvas.loopTrack);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			menu(3);
			press(SELECT);
			assertEquals(0, StrongManGame.soundMode);
			frames(2);
			assertTrue(printed.toString().contains("StopTuneDo(): 0"));
			printed.reset();
			press(SELECT);
			assertEquals(1, StrongManGame.soundMode);
			assertTrue(printed.toString().contains("PlayTuneDo()"));
			assertEquals(0, canvas.currentTrack);
		} finally {
			System.setOut(out);
		}
		press(RIGHT_SOFT);
		newGame(0);
		press(SELECT);
		waitFor("the log lift", () -> StrongManGame.mode == 4);
		Scheduler lift = (Scheduler) startRound();
		assertEquals("countdown beep /S3", 4, canvas.currentTrack);
		assertFalse(canvas.loopTrack);
		liftLog(lift);
		frames(2);
		assertEquals("success /S1", 2, canvas.currentTrack);
	}
}
