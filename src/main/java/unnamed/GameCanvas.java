package unnamed;

import MILE.MILEENTRY;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Frame loop runs on its own thread, while key events and show/hide notifications arrive on the UI
 * thread; they meet only through the int flags and key arrays below.
 */
public final class GameCanvas extends FullCanvas implements Runnable, SoundListener
	{

	/**
	 * Created at class load, so the StrongManGame in the constructor exists before any thread is
	 * started.
	 */
	public static GameCanvas instance = new GameCanvas();

	private volatile Thread gameThread = null;

	public StrongManGame tunes;
	public volatile int exitFlag  = 0;
	public volatile int frameDone = 0;
	public static int targetFps   = 16;
	public int frameCount;        // incremented each rendered frame
	public volatile int hidden    = 0;   // 1 when app is in background

	public static Graphics graphics;

	public int imageMemory = 0;

	public int musicEnabled = 1;

	public boolean loopTrack;
	public int pendingTrack = -1;      // track index to play next frame (-1 = none)
	public int stopTrack    = -1;      // track index to stop next frame (-1 = none)
	public int currentTrack = -1;

	public String midPath;

	// startApp runs again when the phone resumes the MIDlet; the frame loop keeps its one thread.
	public final void startThread() { if (gameThread == null) { gameThread = new Thread(this); gameThread.start(); } }
	public final void yieldThread() { Thread.yield(); }

	public final void showNotify() { hidden = 0; }

	public final void hideNotify()
	{
		hidden = 1;
		// Queues a stop of track 0 rather than stopping it here, so the player is only touched
		// from the game thread.
		StrongManGame.pauseGame();
		requestStop();
		// Clears held keys so a key that was down when the app was hidden does not read as still
		// held afterwards.
		clearKeys();
	}

	public static void collectGarbage() { System.gc(); }

	// Each iteration: poll input → update → render → deliver sound commands.
	// Busy-waits so that roughly targetFps frames are rendered per second.
	public final void run()
	{
		long lastFrameMs = 0;   // timestamp of the previous rendered frame

		while (exitFlag == 0)
		{
			// Called once per outer pass; the inner loop only ends when frameDone is set nonzero
			// elsewhere.
			tunes.onShow(this);

			frameDone = 0;
			while (frameDone == 0)
			{
				// while backgrounded, deliver the stop that hideNotify queued, then spin until
				// showNotify fires
				if (hidden != 0)
				{
					if (stopTrack != -1)
					{
						stopTune();
						stopTrack = -1;
					}
					continue;
				}

				long nowMs = System.currentTimeMillis();

				if (!isShown())
				{
					continue;
				}

				// limit to targetFps
				if (nowMs - lastFrameMs <= (1000 / targetFps))
				{
					continue;
				}

				// poll key state once per frame
				updateKeys();
				lastFrameMs = nowMs;

				// repaint + flush immediately
				repaint();
				serviceRepaints();
				Thread.yield();

				// deliver any sound commands queued since the last frame
				if (stopTrack != -1)
				{
					stopTune();
					stopTrack = -1;
				}

				if (pendingTrack != -1)
				{
					playPendingTune();
					// Cleared even when playPendingTune returned early while hidden or muted, so
					// such a request is dropped, not retried.
					pendingTrack = -1;
				}

				frameCount++;
			}
		}

		MILEENTRY.quit();
	}

	public final void paint(Graphics g)
	{
		if (hidden != 0)
			return;
		// Static draw helpers use this field, so they are only valid while tunes.render runs
		// inside paint.
		graphics = g;
		tunes.render(this);
	}

	// Resolve a sprite by path if it hasn't been loaded yet.
	// If spr is already non-null, returns it unchanged (lazy-load cache).
	public final Sprite loadImage(Sprite spr, String name)
	{
		if (spr != null)
			return spr;
		try
		{
			spr       = new Sprite();
			spr.image = Image.createImage(name + ".png");
		}
		catch (Exception e)
		{
			System.out.println("Failed to load image: " + name + ".png");
			e.printStackTrace();
			// The caller's cache stays null, so the next call tries to load again.
			return null;
		}
		spr.width    = spr.image.getWidth();
		spr.height   = spr.image.getHeight();
		// Estimated at 2 bytes per pixel; a 32x16 image adds 1024.
		imageMemory += spr.width * spr.height * 2;
		return spr;
	}

	// Returns the sprite unchanged; it does NOT trigger loading.
	public static Sprite ensureSprite(Sprite spr)
	{
		return spr;
	}

	// Draw a sprite region with horizontal/vertical flip via DirectGraphics.
	// flags bit 0 = flip X, bit 1 = flip Y.
	// The image is drawn at an offset such that the flipped region maps correctly.
	public static void drawSpriteFlipped(Sprite spr, int x, int y, int w, int h, int srcX, int srcY, int flags)
	{
		DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
		int flipBits = 0;
		int drawOffX = srcX;
		int drawOffY = srcY;
		if (spr == null)
			return;
		if (spr.image == null)
			return;
		if ((flags & 1) == 1)
		{
			flipBits = DirectGraphics.FLIP_HORIZONTAL;
			// Mirrors the source column: width 64, srcX 16, w 16 gives offset 32, so the flipped
			// region lands at x.
			drawOffX = (spr.width  - srcX) - w;
		}
		if ((flags & 2) == 2)
		{
			flipBits |= DirectGraphics.FLIP_VERTICAL;
			drawOffY  = (spr.height - srcY) - h;
		}
		graphics.setClip(x, y, w, h);
		graphics.clipRect(x, y, w, h);
		if (flipBits != 0)
		{
			dg.drawImage(spr.image, x - drawOffX, y - drawOffY, Graphics.LEFT | Graphics.TOP, flipBits);
		}
		else
		{
			graphics.drawImage(spr.image, x - drawOffX, y - drawOffY, Graphics.LEFT | Graphics.TOP);
		}
	}

	public static void drawSprite(Sprite spr, int x, int y)
	{
		if (spr == null)
			return;
		if (spr.image == null)
			return;
		// The clip is left at the sprite bounds; fillRect and fillRectArgb reset it before
		// drawing.
		graphics.setClip(x, y, spr.width, spr.height);
		graphics.clipRect(x, y, spr.width, spr.height);
		graphics.drawImage(spr.image, x, y, Graphics.LEFT | Graphics.TOP);
	}

	public static void fillRect(int x, int y, int w, int h, int color)
	{
		// Resets whatever narrow clip the sprite helpers left, to the full 128x128 area.
		graphics.setClip(0, 0, 128, 128);
		graphics.setColor(color);
		graphics.fillRect(x, y, w, h);
	}

	// color passed as 0xAARRGGBB packed int
	public static void fillRectArgb(int x, int y, int w, int h, int argb)
	{
		graphics.setClip(0, 0, 128, 128);
		DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
		// The alpha byte is honoured here, unlike Graphics.setColor in fillRect.
		dg.setARGBColor(argb);
		graphics.fillRect(x, y, w, h);
	}

	// Forces an immediate repaint while the canvas is visible
	public final void repaintNow()
	{
		if (hidden == 0)
		{
			repaint();
			serviceRepaints();
		}
		Thread.yield();
	}

	public final void soundStateChanged(Sound sound, int state) { }

	// Stop track at stopTrack immediately, silently catching all exceptions.
	private void stopTune()
	{
		System.out.println("StopTuneDo(): " + stopTrack);
		if (tunes.overlays[stopTrack] != null)
		{
			System.out.println("1");
			if (tunes.overlays[stopTrack].player != null)
			{
				System.out.println("2");
				try
				{
					System.out.println("3");
					if (tunes.overlays[stopTrack].player.getState() == Player.STARTED)
					{
						System.out.println("4");
						tunes.overlays[stopTrack].player.stop();
						System.out.println("5");
					}
					// Rewinds even if the player was not started, so the next start plays from the
					// beginning; the player stays allocated.
					tunes.overlays[stopTrack].player.setMediaTime(0L);
				}
				catch (Exception e) { }
			}
		}
	}

	// Load a MIDI player for the track index, releasing the previous one.
	// Waits while the app is in the background between steps.
	private Overlay loadTune(int trackIndex, String name)
	{
		midPath = name + ".MID";

		// Each player step waits out the background state before running.
		while (hidden != 0) { yieldThread(); }

		// release previous player before overwriting
		if (tunes.overlays[trackIndex] != null && tunes.overlays[trackIndex].player != null)
		{
			try
			{
				tunes.overlays[trackIndex].player.stop();
				tunes.overlays[trackIndex].player.deallocate();
				tunes.overlays[trackIndex].player.close();
			}
			catch (Exception e) { }
			tunes.overlays[trackIndex].player = null;
		}
		tunes.overlays[trackIndex] = null;

		tunes.overlays[trackIndex] = new Overlay();
		try
		{
			InputStream is_loop = this.getClass().getResourceAsStream(midPath);

			while (hidden != 0) { yieldThread(); }

			// Any failure below leaves a fresh Overlay with a null player, which play and stop
			// skip.
			tunes.overlays[trackIndex].player = Manager.createPlayer(is_loop, "audio/midi");

			while (hidden != 0) { yieldThread(); }

			tunes.overlays[trackIndex].player.realize();

			while (hidden != 0) { yieldThread(); }

			tunes.overlays[trackIndex].player.setMediaTime(0L);
			is_loop.close();
		}
		catch (Exception e) { }
		return tunes.overlays[trackIndex];
	}

	// track 0 holds the music loaded by loadMusic; tracks 1..7 come from /S0../S6
	public final void loadAllTunes()
	{
		// loadTune already stores the overlay; the assignment stores the same object again.
		tunes.overlays[1] = loadTune(1, "/S0");
		tunes.overlays[2] = loadTune(2, "/S1");
		tunes.overlays[3] = loadTune(3, "/S2");
		tunes.overlays[4] = loadTune(4, "/S3");
		tunes.overlays[5] = loadTune(5, "/S4");
		tunes.overlays[6] = loadTune(6, "/S5");
		tunes.overlays[7] = loadTune(7, "/S6");
	}

	public final void loadMusic(String name) { loadTune(0, name); }

	public final void playLooping()
	{
		pendingTrack = 0;
		loopTrack    = true;
	}
	public final void requestStop() { stopTrack = 0; }

	// Stop the currently-playing track, then start pendingTrack.
	// Release the playing track's native resource before transitioning.
	private void playPendingTune()
	{
		System.out.println("PlayTuneDo()");

		if (hidden != 0)
			return;

		if (musicEnabled == 0)
			return;

		if (currentTrack != -1 && tunes.overlays[currentTrack] != null && tunes.overlays[currentTrack].player != null)
		{
			if (tunes.overlays[currentTrack].player.getState() == Player.STARTED)
			{
				try { tunes.overlays[currentTrack].player.stop(); }
				catch (Exception e) { }
			}
			// Deallocate drops prefetched resources, so the next play must prefetch again before
			// starting.
			try { tunes.overlays[currentTrack].player.deallocate(); }
			catch (Exception e) { }
		}

		currentTrack = pendingTrack;

		if (tunes.overlays[pendingTrack] != null && tunes.overlays[pendingTrack].player != null)
		{
			try
			{
				tunes.overlays[pendingTrack].player.prefetch();
				// Set after prefetch and before start; -1 loops forever, 1 plays once.
				tunes.overlays[pendingTrack].player.setLoopCount(loopTrack ? -1 : 1);
				tunes.overlays[pendingTrack].player.start();
			}
			catch (Exception e) { }
		}
	}

	/**
	 * Offset by one so track 0 stays the music; playOnce(0) plays /S0.
	 */
	public final void playOnce(int trackIdx) { pendingTrack = trackIdx + 1; loopTrack = false; }

	// Key state: `keys` is the raw state set by keyPressed/keyReleased, `keysPrev` is this
	// frame's snapshot (with combined entries 18..28), `keysOld` is last frame's snapshot.
	// A key is "newly pressed" iff `keysPrev[code] && !keysOld[code]`, kept in `keysPressed`.
	public static int[] keys        = new int[29];
	public static int[] keysOld     = new int[29];
	public static int[] keysPrev    = new int[29];
	public static int[] keysPressed = new int[29];

	// Called once per frame from run()
	private static void updateKeys()
	{
		// Shift: last frame's snapshot becomes the old state
		int i;
		for (i = 0; i < 29; i++)
		{
			keysOld[i] = keysPrev[i];
		}

		// Slots 18 to 28 are combined entries built from raw slots; slot 18 is both the raw -5 key
		// and a combination with key 5.
		keysOld[19] = keysPrev[0] | keysPrev[5];
		keysOld[20] = keysPrev[1] | keysPrev[11];
		keysOld[21] = keysPrev[2] | keysPrev[7];
		keysOld[22] = keysPrev[3] | keysPrev[9];
		keysOld[23] = keysPrev[8] | keysPrev[18] | keysPrev[16];
		keysOld[18] = keysPrev[8] | keysPrev[18];
		keysOld[25] = keysPrev[11];
		keysOld[26] = keysPrev[14];
		keysOld[24] = keysPrev[13];
		keysOld[27] = keysPrev[4];
		keysOld[28] = keysPrev[6];

		// Refresh: snapshot the current key state
		for (i = 0; i < 29; i++)
		{
			keysPrev[i] = keys[i];
		}

		// combined entries: direction key or its number-key alternative
		keysPrev[19] = keys[0] | keys[5];
		keysPrev[20] = keys[1] | keys[11];
		keysPrev[21] = keys[2] | keys[7];
		keysPrev[22] = keys[3] | keys[9];
		// Reads raw keys[18] before keysPrev[18] is replaced by its combined value.
		keysPrev[23] = keys[8] | keys[18] | keys[16];
		keysPrev[18] = keys[8] | keys[18];
		keysPrev[25] = keys[11];
		keysPrev[26] = keys[14];
		keysPrev[24] = keys[13];
		keysPrev[27] = keys[4];
		keysPrev[28] = keys[6];

		// keysPressed[i] = 1 iff freshly down (was up last frame, is down this frame)
		for (i = 0; i < 29; i++)
		{
			// A press and release within one frame is never seen.
			keysPressed[i] = (keysPrev[i] != 0 && keysOld[i] == 0) ? 1 : 0;
		}
	}

	// Releases all held keys (used when the app goes to the background)
	private static void clearKeys()
	{
		keys[0] = 0;
		keys[1] = 0;
		keys[2] = 0;
		keys[3] = 0;
		keys[18] = 0;
		keys[16] = 0;
		keys[17] = 0;
		keys[4] = 0;
		keys[5] = 0;
		keys[6] = 0;
		keys[7] = 0;
		keys[8] = 0;
		keys[9] = 0;
		keys[10] = 0;
		keys[11] = 0;
		keys[12] = 0;
		keys[13] = 0;
		keys[14] = 0;
		keys[15] = 0;
		keys[19] = 0;
		keys[20] = 0;
		keys[21] = 0;
		keys[22] = 0;
		keys[23] = 0;
	}

	public final void keyPressed(int keyCode)
	{
		switch (keyCode)
		{
		case -1: keys[ 0] = 1; return;
		case -2: keys[ 1] = 1; return;
		case -3: keys[ 2] = 1; return;
		case -4: keys[ 3] = 1; return;
		case -5: keys[18] = 1; return;
		case -6: keys[16] = 1; return;
		case -7: keys[17] = 1; return;
		case 49: keys[ 4] = 1; return;   // KEY_NUM1
		case 50: keys[ 5] = 1; return;   // KEY_NUM2
		case 51: keys[ 6] = 1; return;   // KEY_NUM3
		case 52: keys[ 7] = 1; return;   // KEY_NUM4
		case 53: keys[ 8] = 1; return;   // KEY_NUM5
		case 54: keys[ 9] = 1; return;   // KEY_NUM6
		case 55: keys[10] = 1; return;   // KEY_NUM7
		case 56: keys[11] = 1; return;   // KEY_NUM8
		case 57: keys[12] = 1; return;   // KEY_NUM9
		case 42: keys[14] = 1; return;   // KEY_STAR
		case 48: keys[13] = 1; return;   // KEY_NUM0
		case 35: keys[15] = 1; return;   // KEY_POUND
		default: return;
		}
	}

	public final void keyReleased(int keyCode)
	{
		switch (keyCode)
		{
		case -1: keys[ 0] = 0; return;
		case -2: keys[ 1] = 0; return;
		case -3: keys[ 2] = 0; return;
		case -4: keys[ 3] = 0; return;
		case -5: keys[18] = 0; return;
		case -6: keys[16] = 0; return;
		case -7: keys[17] = 0; return;
		case 49: keys[ 4] = 0; return;
		case 50: keys[ 5] = 0; return;
		case 51: keys[ 6] = 0; return;
		case 52: keys[ 7] = 0; return;
		case 53: keys[ 8] = 0; return;
		case 54: keys[ 9] = 0; return;
		case 55: keys[10] = 0; return;
		case 56: keys[11] = 0; return;
		case 57: keys[12] = 0; return;
		case 42: keys[14] = 0; return;
		case 48: keys[13] = 0; return;
		case 35: keys[15] = 0; return;
		default: return;
		}
	}

	public final int readResource(String name, byte[] buf)
	{
		int pos = 0;
		try
		{
			InputStream is = this.getClass().getResourceAsStream(name);
			if (is == null)
				return 0;
			DataInputStream dis = new DataInputStream(is);
			int bytesRead;
			do
			{
				// Reads at most buf.length bytes; a 300-byte resource into a 256-byte buffer
				// returns 256 and the rest is ignored.
				bytesRead = dis.read(buf, pos, buf.length - pos);
				if (bytesRead != -1)
					pos += bytesRead;
			} while (bytesRead != -1 && pos < buf.length);
			dis.close();
			return pos;
		}
		catch (Exception e)
		{
			// On a read error the count of bytes already placed in buf is returned.
			return pos;
		}
	}

	public GameCanvas()
	{
		tunes = new StrongManGame();
	}

	}
