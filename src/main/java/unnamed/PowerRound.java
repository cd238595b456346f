/*
 * Round in which two power values rise and fall each frame and add to accumulated totals, later
 * turned into per-player times and levels. Slot 1 is moved by tickWobble() and updatePower(); slot
 * 0 is read by updateMeter() and scoreRound(). scoreRound() also projects slot 1 onto a frame
 * budget when only one human plays, and assignTargets() turns times and levels into scores.
 * reset() must run before play, since it restores the budget and the negative start counters of
 * the meter animations.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class PowerRound extends GameRound {
	public int[] power = new int[] { 0, 0 };
	public int[] accumulated = new int[] { 0, 0 };

	/**
	 * Power and accumulated values share a scale of 16 per unit, so this floor is 384 and the cap
	 * is 256000.
	 */
	public static int decayLimit = 24 * 16;
	public static int maxAccumulated = 1000 * 16 * 16;
	public static int targetFrames = 30;

	public int elapsedFrames;

	public int maxPowerFrames = 0;
	public int maxPowerReached = 0;
	public int resetFrames = 0;
	public int resetReached = 0;

	public int initialOffset = -40;

	public int initialLevel = -10;

	public int maxPowerDuration = 96;

	public int resetDuration = 96;

	public int moving = 0;

	public int wobbleTimer = 0;

	public static int wobblePeriod = Config.wobbleLimit;

	public int speed = 1;
	public int[] targets = new int[] { 0, 0, 0 };
	public int[] levels = new int[] { 0, 0, 0 };

	public int frameBudget = 0;

	/**
	 * The budget is set before super.reset(), and the meter counters after it.
	 */
	public void reset() {
		fill(power, 0);
		fill(accumulated, 0);
		frameBudget = targetFrames * GameCanvas.targetFps;
		super.reset();
		maxPowerFrames = initialLevel;
		maxPowerReached = 0;
		resetFrames = initialOffset;
		resetReached = 0;
	}

	public int getDecayLimit() {
		return decayLimit;
	}

	public final void accumulate(int index) {
		accumulated[index] += decay(power[index], getDecayLimit());
	}

	/**
	 * Returns power above the floor, minus step; at or below the floor nothing accumulates.
	 */
	public final int decay(int power, int step) {
		if (power > getDecayLimit()) {
			return power - step;
		} else {
			return 0;
		}
	}

	/**
	 * Cycles through 8 frames of movement followed by wobblePeriod + 1 frames at rest before the
	 * timer jumps back to 8.
	 */
	public void tickWobble() {
		wobbleTimer--;
		if (wobbleTimer < -wobblePeriod) {
			wobbleTimer = 8;
		}
		moving = 0;
		if (wobbleTimer > 0) {
			moving = 1;
		}
	}

	public final void updatePower() {
		if (moving > 0) {
			power[1] += 102 * speed;
		} else {
			power[1] -= 102;
		}
		// Clamped to 384..1536, so slot 1 adds at most 1152 per frame through accumulate().
		power[1] = StrongManGame.clampValue(power[1], getDecayLimit(),
				16 * 96);

		accumulate(1);
	}

	@Override
	public void scoreRound() {
		targets[StrongManGame.currentPlayer] = elapsedFrames / GameCanvas.targetFps;
		levels[StrongManGame.currentPlayer] = StrongManGame.min(
				accumulated[0], maxAccumulated);

		for (int i = 0; i < StrongManGame.playerCount; i++) {
			if (StrongManGame.playerDone[i]) {
				// Finished players and those not yet played get 900.
				targets[i] = 15 * 60;
			} else if (i > StrongManGame.currentPlayer) {
				targets[i] = 15 * 60;
			}
		}

		if (StrongManGame.humanCount > 1) {
			return;
		}

		if (accumulated[1] == 0) {
			// No progress: the cap is never reached, so the full allowance is used.
			frameBudget = targetFrames * GameCanvas.targetFps;
		} else if (accumulated[1] < maxAccumulated) {
			// Projects the frames needed to reach the cap at the current rate; frameBudget *
			// 256000 must stay below Integer.MAX_VALUE, so budgets up to about 8388 frames.
			int remaining = frameBudget * maxAccumulated
					/ accumulated[1];
			// At 30 fps with a 600-frame budget: 128000 projects to 1200 frames, over the 900
			// allowed, so the total scales to 192000 over 900 frames; 200000 projects to 768
			// frames and is capped.
			if (remaining > targetFrames * GameCanvas.targetFps) {
				int targetTicks = targetFrames * GameCanvas.targetFps;
				accumulated[1] = StrongManGame.min(
						accumulated[1] * targetTicks
								/ frameBudget,
						maxAccumulated);
				frameBudget = targetFrames * GameCanvas.targetFps;
			} else {
				frameBudget = remaining;
				accumulated[1] = maxAccumulated;
			}
		}
		levels[1] = StrongManGame.min(accumulated[1],
				maxAccumulated);
		targets[1] = frameBudget / GameCanvas.targetFps;

		StrongManGame.playerStep++;
	}

	public final void restoreBudget() {
		if (accumulated[1] <= maxAccumulated) {
			frameBudget = elapsedFrames;
		}
	}

	public final void updateMeter(int x, int y, int upperLimit) {
		if (maxPowerReached == 0 && power[0] >= upperLimit) {
			maxPowerFrames = maxPowerDuration;
			maxPowerReached = 1;
			System.out.println("max power reached");
		}
		// The counter starts at -40 and is never lowered here, so 136 frames with power[0] <= 0
		// trigger the tip.
		if (resetReached == 0 && power[0] <= 0) {
			resetFrames++;
			if (resetFrames >= resetDuration) {
				resetFrames = resetDuration;
				resetReached = 1;
			}
		}
		if (maxPowerReached == 1) {
			System.out.println("max power reached == 1");

			if (maxPowerFrames > 0) {
				// Animation steps run 0 to 95 as the frame counter counts down.
				drawMaxPower(x, y, maxPowerDuration - maxPowerFrames);
				maxPowerFrames--;
			}
		}

		if ((resetReached == 1) && (resetFrames > 0)) {
			drawPowerTip(x, y, resetDuration - resetFrames);
			resetFrames--;
		}
	}

	public void assignTargets() {
		// With one human, index 1 is left to scoreRound()'s projection, so random levels start at
		// index 2.
		int naturalOffset = StrongManGame.humanCount
				+ (StrongManGame.humanCount == 1 ? 1 : 0);

		for (int i = naturalOffset; i < StrongManGame.playerCount; i++) {
			targets[i] = targetFrames;
			levels[i] = StrongManGame
					.wrapIndex(StrongManGame.nextRandom(),
							maxAccumulated / 2, maxAccumulated);
		}

		for (int i = 0; i < StrongManGame.playerCount; i++) {
			if (StrongManGame.playerDone[i]) {
				targets[i] = 15 * 60;
			}
		}

		for (int i = 0; i < StrongManGame.playerCount; i++) {
			if (!StrongManGame.playerDone[i]) {
				// A level of 1000 with a target of 20 scores 1000 * 30 + 30 - 20 = 30010.
				int score = levels[i] * targetFrames
						+ targetFrames - targets[i];
				screen.addScore(i, score);
			}
		}
	}

	public void save(DataOutputStream output) throws IOException {
		super.save(output);
		output.writeInt(power[0]);
		output.writeInt(power[1]);
		output.writeInt(accumulated[0]);
		output.writeInt(accumulated[1]);
		output.writeInt(elapsedFrames);
	}

	public void load(DataInputStream input) throws IOException {
		super.load(input);
		power[0] = input.readInt();
		power[1] = input.readInt();
		accumulated[0] = input.readInt();
		accumulated[1] = input.readInt();
		elapsedFrames = input.readInt();
	}
}
