/*
 * Checks the exit question (mode 19): down then select answers no and returns to the menu, and
 * select at once answers yes and ends the MIDlet. The key is released only after the MIDlet is
 * gone, because press would wait for frames the ended loop no longer counts.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

/** Job 7 (exit). */
public class ExitTest {

	@Test
	public void noReturnsToTheMenuAndYesEndsTheFrameLoop() {
		start();
		menu(4);
		assertEquals(19, StrongManGame.mode);
		press(DOWN, SELECT);
		assertEquals(1, StrongManGame.mode);
		menu(4);
		canvas.keyPressed(SELECT);
		waitFor("the MIDlet's end", () -> MILE.MILEENTRY.instance == null);
		canvas.keyReleased(SELECT);
		assertEquals(1, canvas.exitFlag);
	}
}
