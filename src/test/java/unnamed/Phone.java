package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts the MIDlet in MicroEmulator without a screen, lets its own frame loop run and presses
 * its keys, each held for at least one frame.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6,
			RIGHT_SOFT = -7, STAR = 42, POUND = 35;
	/** Set once the emulator is up: the canvas must not be created before it. */
	static GameCanvas canvas;
	static StrongManGame game;

	/**
	 * Starts the MIDlet once per JVM, or goes back to the main menu as the back key does, and
	 * waits for the menu to take keys.
	 */
	static void start() {
		if (MILE.MILEENTRY.instance == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"MILE.MILEENTRY" });
			canvas = GameCanvas.instance;
			game = canvas.tunes;
		} else {
			// The frame running now may still set its own mode: repeat until the menu stays.
			for (int tries = 0; StrongManGame.mode != 1; tries++) {
				assertTrue("back to the menu", tries < 20);
				StrongManGame.setMode(1);
				frames(3);
			}
		}
		waitFor("the main menu", () -> StrongManGame.mode == 1 && game.introTimer >= 64);
	}

	static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + " (mode " + StrongManGame.mode + ")");
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void frames(int count) {
		int end = canvas.frameCount + count;
		waitFor(count + " frames", () -> canvas.frameCount >= end);
	}

	static void hold(int key, int count) {
		canvas.keyPressed(key);
		try {
			frames(count);
		} finally {
			canvas.keyReleased(key);
		}
		frames(2);
	}

	static void press(int... keys) {
		for (int key : keys) {
			hold(key, 2);
		}
	}

	/** From the main menu, opens entry `entry`. */
	static void menu(int entry) {
		for (int i = 0; i < entry; i++) {
			press(DOWN);
		}
		press(SELECT);
	}

	/** Sets one value of the tuning menu, opened by holding `*` on the main menu. */
	static void tune(int event, int setting, int value) {
		canvas.keyPressed(STAR);
		try {
			waitFor("the tuning menu", () -> StrongManGame.mode == 24);
		} finally {
			canvas.keyReleased(STAR);
		}
		// Moving between events starts each one at its first setting.
		press(RIGHT, LEFT);
		for (int i = 0; i < event; i++) {
			press(RIGHT);
		}
		for (int i = 0; i < setting; i++) {
			press(DOWN);
		}
		String text = Integer.toString(value);
		for (int i = 0; i < text.length(); i++) {
			press(text.charAt(i));
		}
		press(RIGHT_SOFT);
	}

	/** New single-player contest, replacing any saved one, up to the first lifter shown. */
	static void openLifters() {
		menu(1);
		waitFor("the overwrite prompt or the lifters", () -> StrongManGame.mode == 11
				|| StrongManGame.mode == 5);
		if (StrongManGame.mode == 11) {
			press(SELECT);
		}
		waitFor("a lifter shown", () -> StrongManGame.mode == 5 && game.selectedMugshot == 0);
	}

	/** New single-player contest with lifter `lifter`, up to the standings before event 1. */
	static void newGame(int lifter) {
		openLifters();
		for (int i = 0; i < lifter; i++) {
			press(RIGHT);
		}
		press(SELECT);
		waitFor("the standings", () -> StrongManGame.mode == 9);
	}

	/** From the event's intro: the wipe, then the countdown skipped. */
	static GameRound startRound() {
		return startRound(StrongManGame.currentEvent);
	}

	static GameRound startRound(GameRound round) {
		press(SELECT);
		waitFor("the countdown", () -> round.stage == 3);
		press(SELECT);
		waitFor("the round", () -> round.tick >= GameCanvas.targetFps * 3);
		return round;
	}

	/** From an event's intro, with the cheat, moves the contest to schedule entry `index`. */
	static void skipTo(int index) {
		// The cheat page takes the code 2-4-3-2-8.
		press(LEFT_SOFT, '2', '4', '3', '2', '8', RIGHT_SOFT);
		startRound();
		press(RIGHT_SOFT);
		press(UP);
		while (StrongManGame.eventIndex != index) {
			press(StrongManGame.eventIndex < index ? RIGHT : LEFT);
		}
		press(SELECT);
		waitFor("the next event's intro", () -> StrongManGame.currentEvent.stage == 1);
		// The cheat page opened again turns the cheat off.
		press(LEFT_SOFT, RIGHT_SOFT);
	}

	/** Presses the shown key for each chunk of the log lift until it is up. */
	static void liftLog(Scheduler lift) {
		while (lift.missCount == 0 && lift.bonusFlag == 0) {
			press('1' + lift.selectedIndex);
		}
	}

	/** The ints of the saved contest's record, or null when there is none. */
	static int[] savedRecord() throws Exception {
		RecordStore store = RecordStore.openRecordStore("StrongMan", true);
		try {
			if (store.getNumRecords() == 0) {
				return null;
			}
			byte[] data = store.getRecord(1);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			int[] values = new int[data.length / 4];
			for (int i = 0; i < values.length; i++) {
				values[i] = in.readInt();
			}
			return values;
		} finally {
			store.closeRecordStore();
		}
	}
}
