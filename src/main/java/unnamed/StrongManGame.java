/*
 * Runs a contest of strength events on a 128 by 128 canvas: it loads text and sprites once, then
 * advances a state machine one frame at a time, picking the screen from the static mode. onShow
 * starts everything through startGame and loadAssets. After that each render call runs
 * updateCurrent, whose handlers change screens through setMode. Events come from eventSchedule:
 * nextEvent builds the next GameRound with loadEventType, the running event reports through
 * playerResults and addScore into playerScores, checkEventComplete ranks the totals, and nextEvent
 * finally opens the results screens. Progress lives in one record that writeSaveData writes and
 * readSaveData reads back in the same int order, and all text goes through drawText and drawGlyphs
 * with four bitmap fonts.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Nearly all game state is static, so every method shares it; the instance fields hold menu lists,
 * mugshot scrolling and the text caches.
 */
public final class StrongManGame {
   /**
    * Background colour for each splash screen in render mode 15, indexed by splashIndex, which
    * loadAssets keeps at 0 or 1 while drawing.
    */
   public static final int[] COLOR_PALETTE = new int[]{0xff000000, 0xffffffff, 0xffffffff};
   /**
    * Rows are source x, source y, width and height, the order drawSpriteRect reads; updateResults
    * uses the height of row 10 to raise mugshotSprites[5] above a podium.
    */
   public static final int[][] SPRITE_RECTS = new int[][]{{0, 291, 36, 65}, {0, 636, 36, 41}, {0, 537, 36, 47}, {0, 587, 36, 46}, {0, 423, 36, 54}, {0, 480, 36, 54}, {0, 358, 36, 62}, {0, 79, 36, 67}, {0, 150, 36, 67}, {0, 220, 36, 67}, {0, 0, 36, 76}};
   public static final int[] SPRITE_OFFSET_X = new int[]{27, 13, 13, 13, -6, -31, -24, -39, -40, -40, -42};
   public static final int[] SPRITE_OFFSET_Y = new int[]{-2, -2, -2, -2, -2, -9, 0, 3, 3, 3, 10};
   public static final int[][] BUTTON_RECTS = new int[][]{{12, 0, 6, 27}, {0, 0, 6, 28}, {6, 0, 6, 27}, {18, 0, 6, 27}, {24, 0, 6, 27}, {30, 0, 6, 26}, {36, 0, 5, 27}};
   public static final int[][] BUTTON_SHAPES = new int[][]{{1, 6}, {1, 6}, {1, 6}, {1, 6}, {1, 7}, {1, 8}, {2, 9}};
   public static final int[][] PLAYER_RECTS = new int[][]{{12, 0, 6, 27}, {18, 0, 6, 27}, {30, 0, 6, 26}, {24, 0, 6, 27}, {0, 0, 6, 28}, {6, 0, 6, 27}, {36, 0, 5, 27}};
   public static final int[][] PLAYER_SHAPES = new int[][]{{20, 6}, {20, 7}, {20, 8}, {20, 6}, {20, 6}, {20, 6}, {20, 9}};
   public static final int[][] PLAYER_FRAMES = new int[][]{{7, 7}, {7, 7}, {7, 8}, {7, 7}, {7, 7}, {7, 8}, {7, 8}};
   public static final int[][] NUMBER_RECTS = new int[][]{{24, 0, 11, 19}, {46, 0, 11, 19}, {12, 0, 11, 19}, {35, 0, 11, 19}, {57, 0, 11, 18}, {69, 0, 11, 18}, {0, 0, 12, 18}};
   public static final int[][] NUMBER_SHAPES = new int[][]{{8, 18}, {8, 18}, {8, 18}, {8, 18}, {8, 18}, {8, 18}, {7, 18}};
   public static final int[][] NUMBER_FRAMES = new int[][]{{10, 2}, {10, 2}, {10, 3}, {10, 2}, {10, 2}, {10, 3}, {10, 3}};
   public static final int[][] LETTER_RECTS = new int[][]{{26, 0, 26, 22}, {156, 17, 22, 10}, {134, 16, 22, 14}, {156, 0, 22, 14}, {156, 0, 22, 15}, {0, 32, 20, 15}, {52, 25, 21, 22}, {93, 24, 21, 22}, {93, 0, 21, 22}, {114, 0, 19, 21}, {74, 0, 20, 24}, {26, 22, 21, 26}, {52, 0, 21, 24}, {0, 0, 26, 31}, {74, 25, 18, 19}};
   public static final int[][] LETTER_FRAMES = new int[][]{{0, 3}, {2, 15}, {1, 11}, {1, 11}, {1, 10}, {2, 10}, {2, 3}, {2, 5}, {2, 3}, {3, 4}, {3, 1}, {2, 11}, {2, 10}, {0, 3}, {3, 15}};
   public static final int[][] LETTER_SHAPES = new int[][]{{11, 0}, {11, 12}, {10, 7}, {10, 7}, {10, 6}, {10, 6}, {10, 6}, {10, 6}, {10, 6}, {10, 6}, {10, 6}, {10, 8}, {10, 7}, {11, 0}, {11, 0}};
   public static final int[] SHIFT_TABLE = new int[]{0, 2, 4, 6, 9};
   /**
    * Per font 0 glyph: source x, width and row in headerSprites[GLYPH_SPRITE_IDS[0]], where each
    * row is 11 pixels tall, and the width is also the advance. For example 'A' maps to glyph 10
    * through CHAR_OFFSETS, which is an 8 pixel wide cut from x 76 of row 0.
    */
   public static final int[][] GLYPH_TABLE = new int[][]{{0, 8, 0}, {8, 4, 0}, {12, 8, 0}, {20, 8, 0}, {28, 8, 0}, {36, 8, 0}, {44, 8, 0}, {52, 8, 0}, {60, 8, 0}, {68, 8, 0}, {76, 8, 0}, {84, 8, 0}, {92, 8, 0}, {100, 8, 0}, {108, 8, 0}, {116, 8, 0}, {124, 8, 0}, {132, 8, 0}, {140, 3, 0}, {143, 8, 0}, {151, 8, 0}, {159, 8, 0}, {0, 12, 1}, {12, 8, 1}, {20, 8, 1}, {28, 8, 1}, {36, 9, 1}, {45, 8, 1}, {53, 8, 1}, {61, 9, 1}, {70, 8, 1}, {78, 8, 1}, {86, 12, 1}, {99, 8, 1}, {107, 8, 1}, {115, 7, 1}, {122, 5, 1}, {127, 9, 1}, {136, 3, 1}, {139, 3, 1}, {142, 7, 1}, {149, 8, 1}, {157, 3, 1}, {160, 3, 1}, {163, 3, 1}, {0, 7, 2}, {7, 3, 2}, {10, 8, 2}, {18, 9, 2}, {27, 9, 2}, {36, 6, 2}, {43, 6, 2}, {51, 6, 2}, {59, 6, 2}, {66, 8, 2}, {74, 4, 2}, {78, 4, 2}, {82, 6, 2}, {89, 5, 2}, {94, 5, 2}, {99, 7, 2}, {106, 8, 2}, {114, 8, 2}, {122, 8, 2}, {130, 8, 2}, {138, 8, 2}, {146, 8, 2}, {154, 3, 2}, {157, 3, 2}, {160, 3, 2}, {0, 8, 3}, {8, 8, 3}, {16, 8, 3}, {24, 8, 3}, {32, 8, 3}, {40, 8, 3}, {48, 8, 3}, {56, 8, 3}, {64, 3, 3}, {67, 8, 3}, {75, 8, 3}, {84, 5, 3}, {90, 8, 3}, {98, 8, 3}, {106, 8, 3}, {114, 8, 3}, {122, 8, 3}, {130, 4, 3}};
   /**
    * Resource paths for seven sprite groups, each loaded by loadSpriteGroup into the array below
    * that has its length; a null path leaves that slot unloaded, as with entries 14 and 15 of
    * group 2.
    */
   public static final String[][] SPRITE_PATHS = new String[][]{{"/ab", "/ac", "/ad", "/ae", "/af", "/ag", "/ah"}, {"/ai", "/aj", "/ak", "/al", "/am", "/an", "/ao", "/ap", "/aq", "/ar"}, {"/as", "/at", "/au", "/av", "/aw", "/ax", "/ay", "/az", "/ba", "/bb", "/bc", "/bd", "/be", "/bf", null, null, "/bi", "/bj", "/bk", "/bl", "/bm", "/bn", "/bo"}, {"/bq", "/cb", "/cc", "/cd", "/ce", "/cf", "/cg", "/ch"}, {"/ci", "/cj", "/ck", "/cl", "/cm", "/cn"}, {"/co", "/cp", "/cq", "/cr", "/cs", "/ct", "/cu", "/cv", "/cw", "/cx", "/cy", "/cz", "/da", "/db", "/dc"}, {"/dd", "/de", "/df", "/dg", "/dh", "/di", "/dj", "/dk", "/dl", "/dm", "/dn"}};
   /**
    * Each array is exactly as long as its SPRITE_PATHS group, so any index valid for a path is
    * valid here.
    */
   public static final Sprite[] headerSprites = new Sprite[SPRITE_PATHS[0].length];
   public static final Sprite[] eventSprites = new Sprite[SPRITE_PATHS[1].length];
   public static final Sprite[] frameSprites = new Sprite[SPRITE_PATHS[2].length];
   public static final Sprite[] ballSprites = new Sprite[SPRITE_PATHS[3].length];
   public static final Sprite[] mugshotSprites = new Sprite[SPRITE_PATHS[4].length];
   public static final Sprite[] weightSprites = new Sprite[SPRITE_PATHS[5].length];
   public static final Sprite[] resultSprites = new Sprite[SPRITE_PATHS[6].length];
   /**
    * Scroll accumulator for the mugshot picker; updateMugshots adds mugshotVelocity to it and puts
    * it back to 0 whenever a move is committed.
    */
   public int frameCounter = 0;
   /**
    * The canvas passed to onShow; loading, repainting and sound calls go through it, so none of
    * them can run before onShow sets it.
    */
   public static GameCanvas display;
   /**
    * Type of the running event as loadEventType uses it; type 0 is the one whose results come from
    * Scheduler.logWeight and whose name gets Scheduler.limitText appended.
    */
   public static int eventType = 0;
   /**
    * Strings "0" to "9" built in loadAssets; updateMultiplayerMenu shows digitStrings[humanCount].
    */
   public static final String[] digitStrings = new String[10];
   /**
    * Text that drawSpriteFrame draws for effects 4 and 16 in place of the sprite.
    */
   public static String pendingText = null;
   public int introTimer = 0;
   /**
    * Top y of the lists drawn by drawOptionList, drawLabelledList and drawLines; updateMainMenu
    * sets 65 for its own list and leaves 50 for the other screens.
    */
   public int textBaseY;
   /**
    * True for the single-player entries of the main menu and false for multiplayer. writeSaveData
    * does nothing while it is false, and it also decides whether playerDone skips players and how
    * much of the schedule is played.
    */
   public static boolean saveEnabled = false;
   /**
    * The text arrays from here to messageTexts are filled by readStrings in loadAssets in one
    * fixed order, and each array length sets how many strings it takes, so lengths and order must
    * match the data file exactly.
    */
   public static final String[] introTexts = new String[5];
   public static final String[] selectTexts = new String[2];
   public static final String[] contestTexts = new String[3];
   public static final String[] optionTexts = new String[3];
   /**
    * Not final because loadAssets copies it into eventStrings and then sets it to null.
    */
   public static String[] pauseTexts = new String[3];
   public static final String[] menuTexts = new String[8];
   /**
    * Help pages as title and body pairs for updateHelpPages; loadAssets sizes it 8 for variant 3
    * and 6 otherwise, which gives 4 or 3 pages.
    */
   public static String[] resultLines = null;
   public static final String[] mugshotNames = new String[4];
   public static final String[] lifterNames = new String[3];
   public static final String[] lifterTitles = new String[3];
   public static final String[] lifterInitials = new String[3];
   public static final String[] eventTitles = new String[4];
   public static final String[] eventNames = new String[4];
   public static final String[] eventHelpTexts = new String[4];
   /**
    * Filled only when variant is not 0, from the strings between eventHelpTexts and eventGoals.
    */
   public static String[] extraTexts = null;
   public static final String[] eventGoals = new String[4];
   public static final String[] roundTexts = new String[17];
   public static final String[] messageTexts = new String[49];
   /**
    * Set back to 0 by resetEventState each time an event turn starts.
    */
   public int stateTimer = 0;
   /**
    * Selects the handler in updateCurrent: 0 updateIntro, 1 updateMainMenu, 2 updateOptions, 3
    * updateMultiplayerMenu, 4 the running event, 5 updateMugshots, 8 and 12 between players, 9
    * standings, 11 updateConfirm, 13 updateReturn, 17 updateWinnerShow, 18 updateResults, 19 the
    * exit choice, 20 updateInfo, 21 updateSelectPrompt, 22 help and 23 about pages, 24
    * updateTuningMenu. Modes 15 and 16 are drawn by render during loading.
    */
   public static int mode = 0;
   /**
    * Screen to resume when the pause screen, mode 13, is confirmed; pauseGame stores it.
    */
   public static int previousMode = 1;
   public int[] playerOrder = new int[]{-1, -1, -1, -1, 0};
   /**
    * Value column for the multiplayer menu; entry 0 is replaced every frame by the chosen number
    * of humans, and drawLines draws only that entry.
    */
   public String[] playerNames = new String[]{"1", "", ""};
   /**
    * Only its length, 3, is read, as the upper wrap limit when scrolling mugshots.
    */
   public static final int[] SELECTION_ORDER = new int[]{0, 1, 2};
   public static int[] playerIndices;
   public static int[] laneIndices;
   /**
    * For each of the three mugshots, the player who took it, or -1 while free; startContest clears
    * it and the save record stores it.
    */
   public int[] mugshotSlots = new int[]{-1, -1, -1};
   public int[] eventSpriteIds;
   /**
    * Mugshot index chosen by each player; it picks the initials in the standings and the lifter
    * drawn on the winner screens.
    */
   public static int[] playerLifter = new int[]{0, 0, 0};
   /**
    * Kept false while startGame runs, so the repaints that loading forces do not enter
    * updateCurrent before the tables exist.
    */
   public boolean needsRedraw;
   /**
    * While set, the next onShow only clears it instead of restarting, and render marks the canvas
    * frame as done.
    */
   public static boolean skipFrame = false;
   public Sprite[] splashImages = new Sprite[2];
   public static int splashIndex;
   public Overlay[] overlays = new Overlay[]{null, null, null, null, null, null, null, null};
   /**
    * The running event; loadEventType replaces it, and updateCurrent, the save code and the
    * standings flow call into it.
    */
   public static GameRound currentEvent;
   /**
    * Whether the looping tune is playing; setMode starts it on menu modes 0 to 3 when soundMode is
    * 1 and stops it on every other mode.
    */
   public static boolean soundOn = false;
   public String statusText = "";
   /**
    * Per player, whether the contest is finished for them. Seats beyond playerCount start as true,
    * and while saving, advancePlayer skips done players for event types other than 0.
    */
   public static final boolean[] playerDone = new boolean[3];
   /**
    * Result of the current type 0 event per player, -1 meaning none yet. Mode 8 adds these to
    * score column 3 only when no seat still holds -1; unused seats start at 0 so they never hold
    * this back.
    */
   public static final int[] playerResults = new int[]{-1, -1, -1};
   /**
    * Lowest human still due a turn in the standings flow; checkEventComplete moves it past humans
    * who already have a result.
    */
   public static int firstUnplayed = 0;
   /**
    * While true, checkEventComplete recomputes and redraws the standings once and then clears it;
    * later frames leave the screen as drawn.
    */
   public static boolean scoreDirty;
   /**
    * Set by checkEventComplete when more humans are waiting, so the confirm key moves on to the
    * next of them instead of starting the next event.
    */
   public static boolean hasPendingPlayers;
   /**
    * Human players whose total equals the best total, in rank order; only the first winnerCount
    * entries are meaningful.
    */
   public static int[] winners = new int[]{0, 0, 0};
   /**
    * Count of entries in winners, or -1 when nextEvent ends a game with humanCount 1 and
    * playerDone[0] set; buildRankText and updateResults choose their lines from it.
    */
   public static int winnerCount;
   public static int leaderIndex;
   /**
    * turnIndex as it was when the standings were drawn, kept because checkEventComplete lowers
    * turnIndex while drawing; updateReturn restores it when the pause screen returns to the
    * standings.
    */
   public static int savedTurn;
   /**
    * Player indices sorted by total points, best first, as built by checkEventComplete.
    */
   public static int[] rankOrder;
   /**
    * Podium level per lane, used as a right shift of the podium height: 0 full, 1 half, 2 quarter,
    * -1 no lane. Through WINNER_SLOTS lane 1 shows first place, lane 0 second and lane 2 third, so
    * the default {1, 0, 2} gives 20, 40 and 10 pixels for a 40 pixel tile.
    */
   public static int[] rankFlags;
   /**
    * Opened only inside the save, load and delete methods, which close it and set it back to null
    * before they return.
    */
   public static RecordStore recordStore;
   /**
    * Maps each score column to an event type: addScore puts type 1 points in column 0, type 2 in
    * column 1 and type 3 in column 2, and type 0 results go to column 3, matching the row titles
    * in checkEventComplete.
    */
   public final int[] SCORE_ORDER = new int[]{1, 2, 3, 0};
   /**
    * Position in eventSchedule; nextEvent increments it after loading an entry, so during play the
    * current entry is eventIndex - 1.
    */
   public static int eventIndex;
   /**
    * Event types in play order; only the first 7 entries are used unless saveEnabled, in which
    * case all 11 are.
    */
   public int[] eventSchedule;
   /**
    * Points per player and score column, three rows of SCORE_ORDER.length entries; created in
    * startGame after loadAssets, so nothing during loading may touch it.
    */
   private static int[][] playerScores;
   /**
    * Headline drawn at the top of the winner show.
    */
   public static String eventMessage;
   /**
    * Four lines built by buildRankText for the results text screen.
    */
   public static String[] resultTexts;
   /**
    * While true, loadSpriteGroup reports progress per sprite; loadAssets keeps it false, so only
    * its own fixed percentages appear.
    */
   public static boolean loading;
   /**
    * Counts updateIntro frames; the intro ends on the 32nd call, when the count first exceeds 30.
    */
   public int introStep;
   /**
    * Mugshot shown in the picker, or -1 before the first move, which makes updateMugshots step to
    * the first free mugshot.
    */
   public int selectedMugshot;
   /**
    * updateMugshots reads new step keys only while this equals selectedMugshot.
    */
   public int pendingMugshot;
   public int mugshotVelocity;
   public String mugshotText;
   /**
    * Set by every setMode call; screens that draw only once per entry, such as the mugshot
    * description, clear it after drawing.
    */
   public static boolean needsRender;
   public boolean mugshotMoved;
   /**
    * Player whose turn it is; isAllDone uses it as its loop variable and advancePlayer increments
    * it, so both change it as a side effect.
    */
   public static int currentPlayer;
   public static int playerStep;
   /**
    * Human whose name the hand-over and standings prompts show; retreatPlayer lowers it.
    */
   public static int turnIndex;
   /**
    * Set back to 0 by every setMode call, so each screen opens on its first item.
    */
   public static int menuCursor;
   /**
    * Flips every frame on list screens; the item under the cursor is drawn only when it is 1,
    * which makes it blink.
    */
   public static int switchPhase;
   /**
    * After the first visit to the tuning menu, holding key 14 opens it again without waiting.
    */
   public static boolean tuningVisited;
   /**
    * Frames key 14 has been held on the main menu.
    */
   public static int idleTicks;
   /**
    * Tuning menu column, that is the event 0 to 3, with menuY as the setting row and menuSubIndex
    * as the digit position; menuSubIndex 1 means the next digit replaces the value.
    */
   public static int menuX;
   public static int menuY;
   public static int menuSubIndex;
   /**
    * Labels for the tuning menu; the GAME_OPTIONS row lengths 3, 8, 8 and 2 match the branches of
    * readSetting and applySetting.
    */
   public static final String[] GAME_NAMES;
   public static final String[][] GAME_OPTIONS;
   public static final int[] DIGIT_KEYS;
   /**
    * Winner show counters: on even contestStage values an animation runs, timed by contestTimer
    * derived from contestTick; on odd ones the screen fades by fadeAlpha, which changes by
    * fadeSpeed each frame.
    */
   public static int contestTimer;
   public static int contestTick;
   public static int contestStage;
   public static int fadeAlpha;
   public static int fadeSpeed;
   /**
    * Mode entered when the confirm key is pressed during the winner show.
    */
   public static int nextStage;
   public static final int[] WINNER_SLOTS;
   /**
    * Podium lane width, recomputed by updateResults every frame.
    */
   public static int laneWidth;
   public static int resultIndex;
   /**
    * Seats in the contest: the number of humans, or 3 when a single human plays, which adds two
    * computer players.
    */
   public static int playerCount;
   /**
    * Humans take the lowest seat numbers, so seats from humanCount to playerCount - 1 are computer
    * players.
    */
   public static int humanCount;
   /**
    * Reused by formatDistance so each call does not allocate a new buffer.
    */
   public StringBuffer textBuffer;
   /**
    * formatDistance and formatTime rebuild their text only when the value differs from the cached
    * one.
    */
   public int cachedDistance;
   public String cachedDistanceText;
   public int cachedTime;
   public String cachedTimeText;
   /**
    * Copy of pauseTexts with "EVENT: " as an extra last entry, built by loadAssets.
    */
   public String[] eventStrings;
   public boolean cheatMenuShown;
   /**
    * 1 means music on; it is the first int of the save record, so it survives even when only
    * settings are saved.
    */
   public static int soundMode;
   /**
    * Text layout variant, set to 0 by loadAssets; it chooses the extra strings, the size of
    * resultLines and the order of the standings prompt lines.
    */
   public static int variant;
   /**
    * Resource read by loadAssets into a 5000-byte buffer, which is the most text it can take.
    */
   public static String DATA_FILE;
   /**
    * Bar length in percent that render draws in mode 16.
    */
   public static int loadPercent;
   /**
    * While true, readSaveData reads and drops the stored sound mode once; writeSaveData clears it.
    */
   public boolean skipLoadRecord;
   /**
    * While true, writeSaveData and readSaveData handle only the leading sound mode int, which
    * keeps the setting while dropping game progress.
    */
   public static boolean forceNoSave;
   public String[] optionLabels;
   public String[] optionValues;
   /**
    * True while updateOptions re-reads the save, which stops readSaveData from switching to the
    * stored mode.
    */
   public boolean loadingSave;
   /**
    * Page number in updateHelpPages; page n uses entries 2n and 2n + 1.
    */
   public static int optionIndex;
   /**
    * Y just below the last text drawn by drawGlyphs, its y plus the line spacing; drawWrappedText
    * places each next line there.
    */
   public static int textRightEdge;
   /**
    * For font 3, per glyph: x offset, source x and width in the 33-pixel-high strip.
    */
   public static int[][] OFFSET_TABLE;
   /**
    * Sprite index per font: fonts 0 and 1 read headerSprites[0] and [1], fonts 2 and 3 read
    * eventSprites[3] and [4].
    */
   public static int[] GLYPH_SPRITE_IDS;
   /**
    * Per font, the characters other than digits and A to Z; a character's place in its string plus
    * CHAR_OFFSETS[font][2] is its glyph index.
    */
   public static final String[] CHAR_SETS;
   /**
    * Per font, the glyph index of '0', of 'A' and of the first CHAR_SETS character.
    */
   public static final int[][] CHAR_OFFSETS;
   /**
    * Pixel lift for effect 4 frames 11 to 19 in drawSpriteFrame.
    */
   public static int[] ROUND_OFFSETS;
   /**
    * State of nextRandom; the static block starts it at a fixed value.
    */
   public static int randomSeed;

   /**
    * Sets per-instance defaults only; loading and the first screen wait for onShow.
    */
   public StrongManGame() {
      this.introStep = 0;
      this.selectedMugshot = -1;
      this.pendingMugshot = -1;
      this.mugshotVelocity = 0;
      this.mugshotText = null;
      this.mugshotMoved = false;
      this.cachedTime = 0;
      this.eventStrings = null;
      this.cheatMenuShown = false;
      this.skipLoadRecord = false;
      this.optionLabels = new String[]{"", "", "", ""};
      this.optionValues = new String[]{"", "", "", ""};
      this.loadingSave = false;
   }

   public static int abs(int value) {
      return value < 0 ? -value : value;
   }

   public static int min(int first, int second) {
      return first < second ? first : second;
   }

   public static int max(int first, int second) {
      return first > second ? first : second;
   }

   /**
    * Runs first in loadAssets, since drawGlyphs reads GLYPH_SPRITE_IDS for every character it
    * draws.
    */
   private void initTables() {
      this.eventSpriteIds = new int[]{14, 16, 15, 15, 15, 15};
      GLYPH_SPRITE_IDS = new int[]{0, 1, 3, 4};
      playerIndices = new int[]{8, 9, 10};
      laneIndices = new int[]{11, 12, 13};
   }

   /**
    * The first show runs the whole startup, with needsRedraw false so the repaints loading forces
    * draw only load screens. A show while skipFrame is set only clears that flag.
    */
   public final void onShow(GameCanvas canvas) {
      if (skipFrame) {
         skipFrame = false;
      } else {
         this.needsRedraw = false;
         display = canvas;
         this.startGame();
         this.needsRedraw = true;
      }
   }

   /**
    * Modes 15 and 16 are drawn here while loadAssets runs; any other mode gets one frame of
    * updateCurrent once startup has finished.
    */
   public final void render(GameCanvas canvas) {
      if (mode == 15) {
         // Splash slot splashIndex loads "/SP" plus the slot number and centres it on that slot's
         // palette colour.
         this.splashImages[splashIndex] = canvas.loadImage(this.splashImages[splashIndex], new StringBuffer().append("/SP").append(splashIndex).toString());
         GameCanvas.fillRect(0, 0, 128, 128, COLOR_PALETTE[splashIndex]);
         // The shift binds after the subtraction, so x is (128 - width) / 2; a 100-pixel-wide
         // image lands at x 14.
         GameCanvas.drawSprite(this.splashImages[splashIndex], 128 - this.splashImages[splashIndex].width >> 1, 128 - this.splashImages[splashIndex].height >> 1);
      } else {
         if (mode == 16) {
            // The bar grows with loadPercent, 64 pixels at 50 percent. Mode 16 still reaches the
            // check below, but updateCurrent has no handler for it.
            GameCanvas.fillRect(0, 128 - Config.loadBarHeight, 128 * loadPercent / 100, Config.loadBarHeight, -16711936);
         }
         if (this.needsRedraw) {
            this.updateCurrent();
         }
         if (skipFrame) {
            canvas.frameDone = 1;
         }
      }

   }

   /**
    * Order matters: loadAssets needs display and fills every table, a Scheduler is bound so
    * currentEvent is not null, and playerScores is created only after loading, which is why the
    * save read during loading is limited to the sound mode.
    */
   private void startGame() {
      this.loadAssets();
      currentEvent = new Scheduler();
      currentEvent.bind(this, display);
      // Event type per schedule slot; the 0 entries after the first seven are only reached when
      // saving is on.
      this.eventSchedule = new int[]{0, 1, 0, 2, 0, 3, 0, 0, 0, 0, 0};
      playerScores = new int[3][this.SCORE_ORDER.length];

      for(int player = 0; player < playerScores.length; ++player) {
         GameRound.fill(playerScores[player], 0);
      }

      setMode(0);
   }

   /**
    * Menu modes 0 to 3 start the looping tune when soundMode is 1, and every other mode stops it.
    * Each switch also runs the garbage collector and puts the cursor on the first item.
    */
   public static void setMode(int newMode) {
      needsRender = true;
      if (newMode != 1 && newMode != 0 && newMode != 2 && newMode != 3) {
         if (soundOn) {
            display.requestStop();
         }

         soundOn = false;
      } else if (soundMode == 1) {
         if (!soundOn) {
            display.playLooping();
         }

         soundOn = true;
      }

      System.gc();
      menuCursor = 0;
      mode = newMode;
   }

   /**
    * During an event, stage 2 is set on the event itself and the mode stays 4; otherwise the
    * current mode is stored and the pause screen opens. Pausing again while on mode 13 keeps the
    * stored mode.
    */
   public static void pauseGame() {
      GameRound.started = true;
      GameRound.inTransition = true;
      if (mode == 4) {
         if (currentEvent != null) {
            currentEvent.stage = 2;
         }
      } else if (mode != 13) {
         previousMode = mode;
         mode = 13;
      }

      soundOn = false;
   }

   /**
    * nextRandom runs every frame, so the random sequence depends on how many frames have passed.
    */
   private void updateCurrent() {
      nextRandom();
      switch (mode) {
         case 0:
            this.updateIntro();
            return;
         case 1:
            this.updateMainMenu();
            return;
         case 2:
            this.updateOptions();
            return;
         case 3:
            this.updateMultiplayerMenu();
            return;
         case 4:
            // The block below runs once update returns false for the current turn.
            if (!currentEvent.update()) {
               // bonusFlag 1 records logWeight as the result of a type 0 event if none was set yet.
               // For other event types it marks the player done, which only happens when
               // saveEnabled.
               if (currentEvent.bonusFlag == 1) {
                  if (eventType == 0) {
                     if (playerResults[currentPlayer] == -1) {
                        playerResults[currentPlayer] = Scheduler.logWeight;
                     }
                  } else if (saveEnabled) {
                     playerDone[currentPlayer] = true;
                  }
               }

               // advancePlayer skips players with nothing left to do in this event; if a human
               // remains, mode 12 asks that player to take over.
               advancePlayer();
               if (currentPlayer < humanCount) {
                  setMode(12);
                  statusText = eventNames[eventType];
                  if (eventType == 0) {
                     statusText = statusText + " " + Scheduler.limitText;
                  }

                  // turnIndex selects the name the hand-over prompt shows.
                  turnIndex = currentPlayer;
                  return;
               }

               // From event index 6 on, computer players without a result get logWeight, so the sum
               // in mode 8 is not held back.
               if (eventIndex > 5) {
                  for(int player = humanCount; player < playerCount; ++player) {
                     if (playerResults[player] == -1) {
                        playerResults[player] = Scheduler.logWeight;
                     }
                  }
               }

               // No human is left to play this event, so assignTargets is called on the event and
               // the standings flow starts from the last human with firstUnplayed at 0.
               currentEvent.assignTargets();
               turnIndex = humanCount - 1;
               firstUnplayed = 0;
               setMode(8);
               statusText = eventNames[eventType];
               if (eventType == 0) {
                  statusText = statusText + " " + Scheduler.limitText;
               }
            }
            break;
         case 5:
            this.updateMugshots();
            return;
         case 6:
         case 7:
         case 10:
         case 14:
         default:
            break;
         case 8:
            // Mode 8 shows the event name until isDone returns false, then totals the results.
            boolean resultDone = currentEvent.isDone();
            drawWrappedText(this.statusText, 9, Config.statusLineChars, Config.introFont);
            if (!resultDone) {
               scoreDirty = true;
               boolean missingResult = false;

               // With three seats holding 120, 90 and -1 nothing is added yet; column 3 changes
               // only in a pass where every seat has a result.
               for(int player = 0; player < playerCount; ++player) {
                  if (playerResults[player] == -1) {
                     missingResult = true;
                  }
               }

               if (!missingResult) {
                  for(int player = 0; player < playerCount; ++player) {
                     playerScores[player][3] += playerResults[player];
                  }
               }

               // scoreDirty, set above, makes mode 9 draw fresh standings on its first frame.
               setMode(9);
               return;
            }
            break;
         case 9:
            // checkEventComplete returns false only when the confirm key is pressed with no human
            // waiting; then nextEvent loads the following schedule entry.
            boolean firstEvent = eventIndex == 0;
            if (!this.checkEventComplete(firstEvent)) {
               this.nextEvent();
               return;
            }

            if (firstEvent) {
               eventIndex = 0;
               return;
            }
            break;
         case 11:
            this.updateConfirm();
            return;
         case 12:
            // Hand-over screen: shows the event name and the player from turnIndex, and starts the
            // turn once isDone returns false.
            boolean promptDone = currentEvent.isDone();
            drawWrappedText(this.statusText, 10, Config.statusLineChars, Config.introFont);
            drawText(messageTexts[8], -1, 103, 0);
            drawText(messageTexts[turnIndex], -1, 103 + getLineSpacing(0), 0);
            if (!promptDone) {
               setMode(4);
               this.resetEventState();
               return;
            }
            break;
         case 13:
            updateReturn();
            return;
         case 17:
            updateWinnerShow();
            return;
         case 18:
            updateResults();
            return;
         case 19:
            int choice;
            // showChoice gives 1 for the first option, which ends the program through the canvas
            // flags, 0 for the second, which returns to the menu, and -1 while undecided.
            if ((choice = this.showChoice(30, -1)) == 1) {
               display.frameDone = 1;
               display.exitFlag = 1;
            }

            if (choice == 0) {
               setMode(1);
               return;
            }
            break;
         case 20:
            updateInfo();
            return;
         case 21:
            this.updateSelectPrompt();
            break;
         case 22:
            this.updateHelpPages(menuTexts);
            return;
         case 23:
            this.updateHelpPages(resultLines);
            return;
         case 24:
            updateTuningMenu();
            return;
      }

   }

   /**
    * The recursion steps past each following player who needs no turn: for type 0 those with a
    * result, for other types those marked done while saving. With three seats, type 0 and results
    * {-1, 80, -1}, player 0 moves on to 2. It can stop at playerCount, which callers read as no
    * players left.
    */
   private static void advancePlayer() {
      ++currentPlayer;
      if (currentPlayer < playerCount) {
         if (eventType == 0) {
            if (playerResults[currentPlayer] != -1) {
               advancePlayer();
            }
         } else if (saveEnabled && playerDone[currentPlayer]) {
            advancePlayer();
         }
      }

   }

   /**
    * Always moves back at least once and keeps going while turnIndex is not a human seat; with
    * humanCount 2, turnIndex 3 becomes 1.
    */
   private static void retreatPlayer() {
      --turnIndex;
      if (turnIndex >= humanCount) {
         retreatPlayer();
      }

   }

   /**
    * Returns false only when the confirm key is pressed and no human is waiting, otherwise true.
    * While scoreDirty it first rebuilds and draws the standings.
    */
   private boolean checkEventComplete(boolean firstEvent) {
      int[] totals = new int[playerCount];
      int[][] points = new int[playerCount][this.SCORE_ORDER.length];
      if (scoreDirty) {
         System.out.println("833");

         // For each score column the players are ranked and given 5, 3 or 1 points; a player who
         // scored 0 gets nothing.
         for(int event = 0; event < this.SCORE_ORDER.length; ++event) {
            int[] scores = new int[playerCount];

            for(int player = 0; player < scores.length; ++player) {
               scores[player] = playerScores[player][event];
            }

            int[] order = sortIndices(scores, null);
            int award = 5;

            for(int place = 0; place < order.length; ++place) {
               points[order[place]][event] = 0;
               if (scores[order[place]] > 0) {
                  points[order[place]][event] = award;
               }

               // The award drops only when the next score is lower, and then to 5 - 2 × (place +
               // 1), so ties share points and push the next player down: scores {30, 30, 10} earn
               // 5, 5 and 1.
               if (place < order.length - 1 && scores[order[place + 1]] < scores[order[place]]) {
                  award = 5 - (place + 1 << 1);
               }
            }
         }

         for(int player = 0; player < totals.length; ++player) {
            totals[player] = 0;

            for(int event = 0; event < points[player].length; ++event) {
               totals[player] += points[player][event];
            }
         }

         // Lane 0, second place, gets level 1, or 0 when it ties first; lane 1, first place, is
         // always 0; lane 2, third place, gets level 2, or lane 0's level when it ties second, and
         // -1 with only two players.
         rankOrder = sortIndices(totals, null);
         rankFlags[0] = 1;
         rankFlags[1] = 0;
         if (totals[rankOrder[0]] == totals[rankOrder[1]]) {
            rankFlags[0] = 0;
         }

         if (playerCount == 2) {
            rankFlags[2] = -1;
         } else {
            rankFlags[2] = 2;
            if (totals[rankOrder[1]] == totals[rankOrder[2]]) {
               rankFlags[2] = rankFlags[0];
            }
         }

         // Each outer entry becomes one column in drawTable: its first string is a header and the
         // rest follow rankOrder. Entry 0 holds names, entry 1 initials, entries 2 to 5 the points
         // per score column and the last the totals.
         String[][] table = new String[this.SCORE_ORDER.length + 3][playerCount + 1];
         table[0][0] = "";
         table[1][0] = "";
         table[2][0] = eventTitles[1];
         table[3][0] = eventTitles[2];
         table[4][0] = eventTitles[3];
         table[5][0] = eventTitles[0];
         table[6][0] = "";
         leaderIndex = rankOrder[0];
         int bestTotal = totals[leaderIndex];
         winnerCount = 0;

         for(int column = 1; column < table[0].length; ++column) {
            int player = rankOrder[column - 1];
            // Only humans can be listed as winners, so when a computer player alone has the best
            // total winnerCount stays 0.
            if (totals[player] == bestTotal && player < humanCount) {
               winners[winnerCount++] = player;
            }

            if (player < humanCount) {
               table[0][column] = roundTexts[5 + player];
            } else {
               table[0][column] = roundTexts[14];
            }

            table[1][column] = (new StringBuffer()).append(":").append(lifterInitials[playerLifter[player]]).append("|").toString();

            for(int row = 2; row < table.length - 1; ++row) {
               table[row][column] = (new StringBuffer()).append("").append(points[player][row - 2]).toString();
            }

            table[table.length - 1][column] = (new StringBuffer()).append("").append(totals[player]).toString();
         }

         drawBackdrop();
         drawText(messageTexts[35], -1, 10, 0);
         // The first call only measures from x 0, so its result is the table width; a 100-pixel
         // table is drawn from x 14.
         this.drawTable(table, 128 - this.drawTable(table, 0, 0, true) >> 1, 42, false);
         scoreDirty = false;
         // retreatPlayer below lowers turnIndex, so the value is kept for updateReturn.
         savedTurn = turnIndex;
         if (humanCount == 1) {
            turnIndex = firstUnplayed;
         }

         // More humans are waiting: retreatPlayer picks the next lower human and the hand-over
         // lines name that player.
         if (turnIndex > firstUnplayed) {
            hasPendingPlayers = true;
            retreatPlayer();
            drawText(messageTexts[8], -1, 103, 0);
            drawText(messageTexts[turnIndex], -1, 103 + getLineSpacing(0), 0);
         } else {
            hasPendingPlayers = false;
            boolean showPrompt = true;
            if (humanCount == 1) {
               if (playerDone[0]) {
                  showPrompt = false;
               } else if (eventIndex > 5 && playerResults[0] != -1) {
                  showPrompt = false;
               }
            } else {
               if (eventIndex > 5) {
                  showPrompt = false;

                  for(int player = 0; player < humanCount; ++player) {
                     if (playerResults[player] == -1) {
                        showPrompt = true;
                     }
                  }
               }

               // In a type 0 entry, when firstUnplayed already has a result, the first later human
               // without one becomes firstUnplayed with turnIndex one above, and the screen is
               // rebuilt so the branch above prompts that player. With three humans and results
               // {50, -1, -1}, firstUnplayed becomes 1 and turnIndex 2, which retreatPlayer brings
               // back to 1.
               if (this.eventSchedule[eventIndex] == 0 && playerResults[firstUnplayed] != -1) {
                  for(int player = firstUnplayed; player < humanCount; ++player) {
                     if (playerResults[player] == -1) {
                        firstUnplayed = player;
                        turnIndex = player + 1;
                        scoreDirty = true;
                        return this.checkEventComplete(firstEvent);
                     }
                  }
               }
            }

            if (showPrompt) {
               // The two lines swap order by variant: for variants 0 and 4 the player name comes
               // first.
               drawText(messageTexts[firstUnplayed], -1, variant != 0 && variant != 4 ? 103 + getLineSpacing(1) : 103, 1);
               drawText(messageTexts[9], -1, variant != 0 && variant != 4 ? 103 : 103 + getLineSpacing(1), 1);
            }
         }
      }

      // With humans still waiting, the key only sets scoreDirty, so the next frame redraws and
      // moves on to the next of them.
      if (GameCanvas.keysPressed[18] != 0) {
         scoreDirty = true;
         if (!hasPendingPlayers) {
            return false;
         }
      }

      return true;
   }

   /**
    * Any open handle is closed first because a record store cannot be deleted while open; every
    * failure, including a missing store, is ignored.
    */
   private static void deleteSaveRecord() {
      if (recordStore != null) {
         try {
            recordStore.closeRecordStore();
         } catch (RecordStoreException ignored) {
         }

         recordStore = null;
      }

      try {
         RecordStore.deleteRecordStore("StrongMan");
      } catch (RecordStoreException ignored) {
      }

   }

   /**
    * Record layout: sound mode, then unless forceNoSave the event index, humanCount,
    * currentPlayer, mode, eight ints per player (four scores, lifter, mugshot slot, done flag,
    * result), eventType and whatever the event writes. readSaveData reads in the same order, so
    * both must change together.
    */
   private void writeSaveData() {
      System.out.println("writeSaveData");
      if (saveEnabled) {
         // The store is deleted first, so the new record normally goes in through addRecord below
         // as record 1 of a fresh store.
         deleteSaveRecord();

         try {
            byte[] data;
            try {
               ByteArrayOutputStream bytes = new ByteArrayOutputStream();
               DataOutputStream out = new DataOutputStream(bytes);
               out.writeInt(soundMode);
               this.skipLoadRecord = false;
               if (!forceNoSave) {
                  System.out.println((new StringBuffer()).append("saving new mode: ").append(mode).toString());
                  out.writeInt(eventIndex);
                  out.writeInt(humanCount);
                  out.writeInt(currentPlayer);
                  out.writeInt(mode);

                  for(int player = 0; player < 3; ++player) {
                     for(int event = 0; event < this.SCORE_ORDER.length; ++event) {
                        out.writeInt(playerScores[player][event]);
                     }

                     out.writeInt(playerLifter[player]);
                     out.writeInt(this.mugshotSlots[player]);
                     out.writeInt(playerDone[player] ? 1 : 0);
                     out.writeInt(playerResults[player]);
                  }

                  out.writeInt(eventType);
                  currentEvent.save(out);
               }

               data = bytes.toByteArray();
               out.close();
            } catch (IOException e) {
               // A stream failure goes to the outer catch, so after the delete above this call
               // stores nothing.
               throw new RecordStoreException();
            }

            try {
               recordStore = RecordStore.openRecordStore("StrongMan", true);
            } catch (RecordStoreException ignored) {
            }

            try {
               // setRecord fails when record 1 does not exist, which is the usual case after the
               // delete.
               recordStore.setRecord(1, data, 0, data.length);
            } catch (RecordStoreException e) {
               // A failing addRecord (a full store) still reaches the close below.
               try {
                  recordStore.addRecord(data, 0, data.length);
               } catch (RecordStoreException ignored) {
               }
            }

            if (recordStore != null) {
               try {
                  recordStore.closeRecordStore();
               } catch (RecordStoreException ignored) {
               }

               recordStore = null;
            }
         } catch (RecordStoreException ignored) {
         }

      }
   }

   /**
    * Counts a save as present only if record 1 holds at least two ints; a settings-only record
    * written under forceNoSave holds one, so the second readInt fails and the result is false.
    * Opening with create set leaves an empty store behind when none existed.
    */
   private static boolean hasSaveRecord() {
      System.out.println("continueCheck");
      boolean found = true;

      try {
         recordStore = RecordStore.openRecordStore("StrongMan", true);
         byte[] record;
         if ((record = recordStore.getRecord(1)) == null) {
            found = false;
         } else {
            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(bytes);
            in.readInt();
            in.readInt();
         }

         recordStore.closeRecordStore();
         recordStore = null;
      } catch (Exception e) {
         found = false;
      }

      // An open handle is left here only when a read failed before the close above.
      if (recordStore != null) {
         try {
            recordStore.closeRecordStore();
         } catch (RecordStoreException ignored) {
         }

         recordStore = null;
      }

      System.out.println((new StringBuffer()).append("recordfound: ").append(found).toString());
      return found;
   }

   /**
    * Reads back the layout writeSaveData writes and ends by switching to the mode that was stored.
    * With forceNoSave only the sound mode is read, and with skipLoadRecord that value is dropped
    * once. A missing record changes nothing before the final setMode.
    */
   private void readSaveData() {
      System.out.println((new StringBuffer()).append("readSaveData. Mode is ").append(mode).toString());
      GameRound.started = true;
      GameRound.inTransition = true;

      try {
         recordStore = RecordStore.openRecordStore("StrongMan", true);
         byte[] record;
         if ((record = recordStore.getRecord(1)) != null) {
            try {
               ByteArrayInputStream bytes = new ByteArrayInputStream(record);
               DataInputStream in = new DataInputStream(bytes);
               if (this.skipLoadRecord) {
                  in.readInt();
                  this.skipLoadRecord = false;
               } else {
                  soundMode = in.readInt();
               }

               if (!forceNoSave) {
                  eventIndex = in.readInt();
                  humanCount = in.readInt();
                  currentPlayer = in.readInt();
                  mode = in.readInt();
                  System.out.println((new StringBuffer()).append("reading new mode: ").append(mode).toString());

                  for(int player = 0; player < 3; ++player) {
                     for(int event = 0; event < this.SCORE_ORDER.length; ++event) {
                        playerScores[player][event] = in.readInt();
                     }

                     playerLifter[player] = in.readInt();
                     this.mugshotSlots[player] = in.readInt();
                     playerDone[player] = in.readInt() == 1;
                     playerResults[player] = in.readInt();
                  }

                  eventType = in.readInt();
                  // The event object is rebuilt for the stored type before its own data is loaded
                  // into it.
                  this.loadEventType(eventType);
                  currentEvent.reset();
                  currentEvent.load(in);
               }

               in.close();
            } catch (IOException ignored) {
            }
         }
      } catch (RecordStoreException ignored) {
      }

      if (recordStore != null) {
         try {
            recordStore.closeRecordStore();
         } catch (RecordStoreException ignored) {
         }

         recordStore = null;
      }

      // setMode is skipped while updateOptions re-reads the save, because that caller sets its
      // own mode afterwards.
      if (!this.loadingSave) {
         setMode(mode);
      }

   }

   /**
    * Switches to the running event mode and restarts the event's turn state.
    */
   private void resetEventState() {
      setMode(4);
      currentEvent.reset();
      this.stateTimer = 0;
   }

   /**
    * Loads the next schedule entry, saves progress and starts the turn; when the schedule is used
    * up or every human is done it opens the results flow instead. It recurses past type 0 entries
    * where every human already has a result.
    */
   public final void nextEvent() {
      System.out.println("nextEvent()");
      currentPlayer = 0;
      playerStep = 0;
      if (!this.isAllDone()) {
         // Without saving only the first 7 schedule entries are played.
         int eventLimit = saveEnabled ? this.eventSchedule.length : 7;
         if (eventIndex < eventLimit) {
            // Entry 0 starts a contest, so the tallies held by the three event classes are
            // cleared.
            if (eventIndex == 0) {
               Scheduler.resetValues();
               BattleScreen.resetTally();
               RhythmScene.resetCounts();
            }

            this.loadEventType(this.eventSchedule[eventIndex]);
            eventType = this.eventSchedule[eventIndex];
            // The loop counts currentPlayer up once for each leading human that already has a
            // result; with results {120, -1, -1} it stops after one step.
            boolean alreadyPlayed = this.eventSchedule[eventIndex] == 0;
            if (alreadyPlayed) {
               for(int player = 0; player < humanCount; ++player) {
                  if (playerResults[player] == -1) {
                     alreadyPlayed = false;
                     break;
                  }

                  ++currentPlayer;
               }
            }

            this.resetEventState();
            ++eventIndex;
            if (!alreadyPlayed) {
               if (eventIndex >= eventLimit) {
                  --eventIndex;
               }

               System.out.println("writesavedata() in nextevent() (ln 1395)");
               this.writeSaveData();
               return;
            }

            this.nextEvent();
            return;
         }
      }

      setMode(18);
      nextStage = 1;
      // Multiplayer games and games past entry 6 leave only the sound mode in the store;
      // writeSaveData does nothing when saving is off, so there the delete alone clears progress.
      if (humanCount > 1 || eventIndex > 6) {
         forceNoSave = true;
         deleteSaveRecord();
         System.out.println("writesavedata() in nextevent() (ln 1416)");
         this.writeSaveData();
         forceNoSave = false;
      }

      // winnerCount -1 or 0 selects the text screen in updateResults instead of the podium.
      if (humanCount == 1 && playerDone[0]) {
         winnerCount = -1;
      } else {
         buildRankText();
      }

      contestTimer = 0;
      contestTick = 0;
      contestStage = 0;
      fadeAlpha = 0;
      fadeSpeed = Config.fadeSpeed;
   }

   private static void buildRankText() {
      int nextLine = winnerCount;
      if (winnerCount == 1) {
         eventMessage = (new StringBuffer()).append(messageTexts[winners[0]]).append(messageTexts[22]).toString();
         setMode(17);
         nextStage = 18;
      } else {
         if (winnerCount > 0) {
            resultTexts[nextLine++] = messageTexts[36];
         } else {
            resultTexts[1] = messageTexts[38];
            resultTexts[2] = messageTexts[38 + leaderIndex];
            resultTexts[3] = messageTexts[41];
            nextLine = 4;
         }
      }

      for(int line = 0; line < winnerCount; ++line) {
         resultTexts[line] = messageTexts[26];
         if (humanCount > 1) {
            resultTexts[line] = (new StringBuffer()).append(resultTexts[line]).append(" ").append(messageTexts[winners[line]]).toString();
         }
      }

      for(int line = nextLine; line <= 3; ++line) {
         resultTexts[line] = "";
      }

   }

   /**
    * Returns false when not saving; otherwise true only when every human is done, deleting the
    * record for multiplayer games or past entry 6. The loop leaves currentPlayer at the first
    * human who is not done.
    */
   private boolean isAllDone() {
      if (!saveEnabled) {
         return false;
      } else {
         for(currentPlayer = 0; currentPlayer < humanCount; ++currentPlayer) {
            if (!playerDone[currentPlayer]) {
               return false;
            }
         }

         if (humanCount > 1 || eventIndex > 6) {
            deleteSaveRecord();
         }

         return true;
      }
   }

   /**
    * type must match one of the four checks, since bind is then called on the new event. The
    * garbage collector runs before and after binding.
    */
   private void loadEventType(int type) {
      System.out.println("EVENT FACTORY");
      currentEvent = null;
      if (type == 0) {
         currentEvent = new Scheduler();
      }

      if (type == 1) {
         currentEvent = new RhythmScene();
      }

      if (type == BattleScreen.EVENT_TYPE) {
         currentEvent = new BattleScreen();
      }

      if (type == 3) {
         currentEvent = new MatchScreen();
      }

      GameCanvas.collectGarbage();
      currentEvent.bind(this, display);
      GameCanvas.collectGarbage();
   }

   /**
    * The logo stays still for 32 frames, then the main menu opens.
    */
   private void updateIntro() {
      drawLogo(0);
      if (this.introStep > 30) {
         setMode(1);
      }

      ++this.introStep;
   }

   /**
    * selectedMugshot -1 makes the next updateMugshots frame step to the first free mugshot.
    */
   private void resetMugshotScroll() {
      setMode(5);
      this.selectedMugshot = -1;
      this.pendingMugshot = this.selectedMugshot;
   }

   /**
    * Shows the description of the current mugshot, entry selectedMugshot + 1, because entry 0 is
    * the line the picker itself shows; key 17 goes back to the picker.
    */
   private void updateSelectPrompt() {
      if (needsRender) {
         System.out.println("1661");
         needsRender = false;
         drawBackdrop();
         drawWrappedText(mugshotNames[this.selectedMugshot + 1], 5, 20, Config.lifterFont);
         drawText(messageTexts[34], 126 - textWidth(messageTexts[34], 1), 128 - getLineSpacing(1), 1);
      }

      if (GameCanvas.keysPressed[17] != 0) {
         setMode(5);
      }

   }

   /**
    * One picker frame: an automatic or keyed step moves to the next free mugshot, confirming
    * claims it for currentPlayer, and once all humans have picked, the computer players take what
    * is left.
    */
   private void updateMugshots() {
      int shown = 0;
      if (this.selectedMugshot != -1) {
         shown = this.selectedMugshot;
      }

      int spriteWidth = mugshotSprites[shown].width;
      int spriteHeight = mugshotSprites[shown].height;
      int step = 0;
      // With no mugshot shown yet, a forced step of 1 moves from -1 to mugshot 0 or the next free
      // one.
      if (this.selectedMugshot == -1) {
         step = 1;
      }

      this.mugshotMoved = false;
      if (this.pendingMugshot == this.selectedMugshot) {
         if (GameCanvas.keysPressed[22] != 0) {
            step = 1;
         }

         if (GameCanvas.keysPressed[21] != 0) {
            step = -1;
         }

         this.mugshotMoved = step != 0;

         // skip mugshots already taken by another player
         while(step != 0) {
            this.pendingMugshot += step;
            // Wraps within 0 to 2; at least one mugshot must be free for the loop to end, which
            // holds because only earlier humans have taken any.
            this.pendingMugshot = wrapIndex(this.pendingMugshot, 0, SELECTION_ORDER.length - 1);
            if (this.mugshotSlots[this.pendingMugshot] == -1) {
               // Any negative velocity is committed below in the same frame, so the move is
               // instant: selectedMugshot takes the target and frameCounter goes back to 0.
               this.mugshotVelocity = -spriteWidth / 4;
               step = 0;
            }
         }
      }

      this.frameCounter += this.mugshotVelocity;
      if (this.mugshotVelocity < 0) {
         this.selectedMugshot = this.pendingMugshot;
         this.frameCounter = 0;
         this.mugshotVelocity = 0;
         // For player 0 the line reads roundTexts[12] followed by 1.
         this.mugshotText = (new StringBuffer()).append(roundTexts[12]).append(currentPlayer + 1).toString();
      }

      if (this.mugshotMoved) {
         needsRender = true;
      }

      if (needsRender) {
         needsRender = false;
         drawBackdrop();
         if (this.selectedMugshot != -1) {
            drawText(lifterNames[this.selectedMugshot], -1, 0, Config.lifterNameFont);
            drawText(lifterTitles[this.selectedMugshot], 64 - (textWidth(lifterTitles[this.selectedMugshot], Config.lifterNameFont) >> 1), getLineSpacing(Config.lifterNameFont), Config.lifterNameFont);
            GameCanvas.drawSpriteFlipped(mugshotSprites[this.selectedMugshot], 64 - (spriteWidth >> 1), 18, spriteWidth, spriteHeight, 0, 0, 0);
         }

         drawWrappedText(this.mugshotText, 113, Config.lifterLineChars, Config.lifterFont);
         drawWrappedText(mugshotNames[0], 65, 21, Config.lifterFont);
         if (currentPlayer < 2) {
            // The arrows are centred on the mugshot: with a 60-pixel sprite and 12-pixel spacing
            // they sit at y 18 + 24 = 42. They show only while currentPlayer is below 2.
            int arrowY = 18 + (mugshotSprites[0].height - getLineSpacing(0) >> 1);
            int rightX = 128 - textWidth("\u00a3", 0) - 5;
            drawText("^", 5, arrowY, 0);
            drawText("\u00a3", rightX, arrowY, 0);
         }

         if (Config.lifterFont == 1 && this.selectedMugshot != -1) {
            GameCanvas.fillRect(0, 112, 128, 1, -1315344);
         }
      }

      if (this.selectedMugshot != -1) {
         // The key is cleared so later code does not act on the same press.
         if (GameCanvas.keysPressed[18] != 0) {
            GameCanvas.keysPressed[18] = 0;
            needsRender = true;
            if (this.mugshotSlots[this.selectedMugshot] == -1) {
               this.mugshotSlots[this.selectedMugshot] = currentPlayer;
               this.frameCounter = 0;
               this.mugshotVelocity = 0;
               playerLifter[currentPlayer] = this.selectedMugshot;
               this.advanceToNextPlayer();
               // advanceToNextPlayer leaves mode 5 only after the last human picks.
               if (mode != 5) {
                  // computer players take the remaining free mugshots in order
                  for(int player = humanCount; player < playerCount; ++player) {
                     int candidate = 0;

                     while(true) {
                        this.selectedMugshot = candidate;
                        // If the human took mugshot 1, players 1 and 2 get mugshots 0 and 2.
                        if (this.selectedMugshot >= this.mugshotSlots.length) {
                           break;
                        }

                        if (this.mugshotSlots[this.selectedMugshot] == -1) {
                           this.mugshotSlots[this.selectedMugshot] = player;
                           playerLifter[player] = this.selectedMugshot;
                           break;
                        }

                        candidate = this.selectedMugshot + 1;
                     }
                  }
               }
            }
         }

         // Key 15 opens the description of the shown mugshot.
         if (GameCanvas.keysPressed[15] != 0) {
            setMode(21);
         }
      }

      this.updateBottomBar();
   }

   private void advanceToNextPlayer() {
      advancePlayer();
      // Once every human has picked, the standings screen opens with eventIndex 0. The next
      // nextEvent call then starts the schedule from its first entry and resets the per-event
      // tallies.
      if (currentPlayer >= humanCount) {
         currentPlayer = 0;
         playerStep = 0;
         scoreDirty = true;
         eventIndex = 0;
         turnIndex = humanCount - 1;
         firstUnplayed = 0;
         setMode(9);
      } else {
         this.resetMugshotScroll();
      }

   }

   /**
    * Shown when a new single-player game would replace an existing save; yes starts the contest,
    * whose first nextEvent writes over the record.
    */
   private void updateConfirm() {
      int choice;
      if ((choice = this.showChoice(11, 12)) == 1) {
         saveEnabled = true;
         this.startContest();
      }

      if (choice == 0) {
         setMode(1);
      }

   }

   /**
    * After the title animation, handles the five main menu items and the hidden tuning entry.
    */
   private void updateMainMenu() {
      drawLogo(this.introTimer);
      // For the first 64 frames only the title animation runs. drawLogo starts sliding once
      // the timer reaches 32.
      if (this.introTimer < 64) {
         ++this.introTimer;
      } else {
         this.textBaseY = 65;
         this.drawOptionList(introTexts, switchPhase, 0);
         this.textBaseY = 50;
         switchPhase ^= 1;
         clampCursor(introTexts.length);
         if (GameCanvas.keysPressed[18] != 0) {
            GameCanvas.keysPressed[18] = 0;
            // Continue loads the save and switches to its stored mode, or shows the info screen
            // when there is none.
            if (menuCursor == 0) {
               menuCursor = 0;
               if (hasSaveRecord()) {
                  saveEnabled = true;
                  this.readSaveData();
               } else {
                  setMode(20);
               }
            }

            // New single-player game, asking first when a save exists.
            if (menuCursor == 1) {
               saveEnabled = true;
               currentPlayer = 0;
               playerStep = 0;
               humanCount = 1;
               if (hasSaveRecord()) {
                  setMode(11);
               } else {
                  this.startContest();
               }
            }

            if (menuCursor == 2) {
               saveEnabled = false;
               currentPlayer = 0;
               playerStep = 0;
               setMode(3);
            }

            if (menuCursor == 3) {
               menuCursor = 0;
               setMode(2);
            }

            if (menuCursor == 4) {
               setMode(19);
            }
         } else {
            // Holding key 14 opens the tuning menu after targetFps × 10 frames, 200 at 20 frames
            // per second, or at once after a cheat or an earlier visit; the early return keeps the
            // counter from being reset below.
            if (GameCanvas.keys[14] != 0) {
               ++idleTicks;
               int idleLimit = GameCanvas.targetFps * 10;
               if (GameRound.cheatEntered || tuningVisited) {
                  idleLimit = 0;
               }

               if (idleTicks > idleLimit) {
                  idleTicks = 0;
                  menuX = 0;
                  setMode(24);
                  tuningVisited = true;
               }

               return;
            }
         }

         idleTicks = 0;
      }
   }

   /**
    * Pause screen: the confirm key returns to previousMode.
    */
   private static void updateReturn() {
      drawHeaderText(15, 16);
      if (GameCanvas.keysPressed[18] != 0) {
         // Drawing the standings lowered turnIndex, so savedTurn is restored and the standings
         // marked dirty to redraw them for the same player.
         if (previousMode == 9 && !scoreDirty) {
            scoreDirty = true;
            turnIndex = savedTurn;
         }

         GameRound.started = true;
         GameRound.inTransition = true;
         setMode(previousMode);
      }

   }

   private static void updateInfo() {
      drawHeaderText(-1, 31);
      if (GameCanvas.keysPressed[18] != 0) {
         setMode(1);
      }

   }

   /**
    * Plays the winner's animations in stages 0, 2 and 4 with a fade to black and back between
    * them, then opens the podium screen; the confirm key jumps straight to nextStage.
    */
   private static void updateWinnerShow() {
      if ((contestStage & 1) == 0) {
         drawBackdrop();
         drawText(eventMessage, -1, 5, 0);
      }

      if (winnerCount > 0) {
         if (contestStage == 0) {
            // Stage 0 moves 342/5 position units per frame through the Scheduler page ranges;
            // frame 100 gives 6840.
            int position = contestTimer * 342 / 5;
            int range = Scheduler.findRange(position);
            int index = Scheduler.rangeIndex(range, position);
            Scheduler.drawPage(64, 64, Scheduler.pageGraph[range][index], winners[0], 1);
         }

         if (contestStage == 2) {
            RhythmScene.label = "";
            RhythmScene.drawPanel(contestTimer, 40, playerLifter[winners[0]], contestTimer + 64, 2);
         }

         if (contestStage == 4) {
            BattleScreen.label = "";
            BattleScreen.drawSlot(64, 128 - contestTimer, contestTimer % 6, playerLifter[winners[0]], 2);
         }

         // Odd stage: alpha rises by fadeSpeed; from 256 the speed turns negative and the next
         // stage starts, whose frames fade back out in the block below until alpha drops below 0.
         if ((contestStage & 1) == 1) {
            GameCanvas.fillRectArgb(0, 0, 128, 128, fadeAlpha << 24);
            fadeAlpha += fadeSpeed;
            if (fadeAlpha >= 256) {
               fadeSpeed = -fadeSpeed;
               ++contestStage;
               // After the fade that follows stage 4, contestStage reaches 6 and the podium screen
               // opens.
               if (contestStage > 4) {
                  setMode(18);
               }
            }
         } else {
            ++contestTick;
            if (contestStage == 0) {
               contestTimer = contestTick;
               // Stage 0 lasts 225 frames, stage 2 until contestTick >> 3 passes 40, and stage 4
               // until contestTick / 10 passes 89 minus the font 0 spacing, 77, that is
               // contestTick 780, starting from the 640 stage 2 left.
               if (contestTimer >= 225) {
                  contestTimer = 0;
                  contestTick = 0;
                  ++contestStage;
                  fadeAlpha = 0;
               }
            } else if (contestStage == 2) {
               contestTimer = contestTick >> 3;
               if (contestTimer > 40) {
                  contestTimer = 64;
                  contestTick = 640;
                  ++contestStage;
                  fadeAlpha = 0;
               }
            } else if (contestStage == 4) {
               contestTimer = contestTick / 10;
               if (contestTimer > 89 - getLineSpacing(0)) {
                  contestTimer = 0;
                  contestTick = 0;
                  ++contestStage;
                  fadeAlpha = 0;
               }
            }
         }

         if (fadeSpeed < 0) {
            GameCanvas.fillRectArgb(0, 0, 128, 128, fadeAlpha << 24);
            fadeAlpha += fadeSpeed;
            if (fadeAlpha < 0) {
               fadeSpeed = -fadeSpeed;
            }
         }
      }

      if (GameCanvas.keysPressed[18] != 0) {
         setMode(nextStage);
      }

   }

   /**
    * With human winners it draws the podium, otherwise a text summary over the title backdrop; the
    * confirm key returns to the main menu.
    */
   private static void updateResults() {
      if (winnerCount > 0) {
         drawBackdrop();
         // Lane width is the base sprite width plus 10, rounded up to even: a 25-pixel base gives
         // 36, and three lanes then start at x 10.
         laneWidth = mugshotSprites[4].width + 10;
         if ((laneWidth & 1) == 1) {
            ++laneWidth;
         }

         int podiumHeight = 0;
         int laneX = 128 - laneWidth * playerCount >> 1;
         int baseX = 128 - mugshotSprites[4].width >> 1;
         if (playerCount == 2 && rankFlags[0] == 1) {
            baseX += laneWidth >> 1;
         }

         for(int lane = 0; lane < playerCount; ++lane) {
            if (rankFlags[lane] != -1) {
               int tileWidth = mugshotSprites[3].width;
               int tileHeight = mugshotSprites[3].height;
               // rankFlags is a shift, so a 40-pixel tile gives 40, 20 or 10 pixels.
               podiumHeight = tileHeight >> rankFlags[lane];

               // The tile is repeated across the lane with the last copy clipped, and only its
               // bottom podiumHeight rows are drawn.
               for(int offset = 0; offset < laneWidth; offset += mugshotSprites[3].width) {
                  if (offset + mugshotSprites[3].width > laneWidth) {
                     tileWidth = laneWidth - offset;
                  }

                  GameCanvas.drawSpriteFlipped(mugshotSprites[3], laneX + offset, 128 - podiumHeight, tileWidth, podiumHeight, 0, mugshotSprites[3].height - podiumHeight, 0);
               }

               // Lanes on the top level use pose 10 and get mugshotSprites[5] drawn above them.
               int pose = 10;
               if (rankFlags[lane] != 0) {
                  pose = 0;
               }

               resultIndex = rankFlags[lane];
               // WINNER_SLOTS puts second place in lane 0, first in lane 1 and third in lane 2.
               Scheduler.drawPage(laneX + (laneWidth >> 1), 128 - podiumHeight, pose, rankOrder[WINNER_SLOTS[lane]], 2);
               if (resultIndex == 0) {
                  GameCanvas.drawSprite(mugshotSprites[5], laneX + (laneWidth - mugshotSprites[5].width >> 1), 133 - podiumHeight - mugshotSprites[5].height - SPRITE_RECTS[10][3]);
               }

               laneX += laneWidth;
            }
         }

         // podiumHeight is left from the last lane drawn and stays 0 only when no lane was drawn.
         if (podiumHeight > 0) {
            GameCanvas.drawSprite(mugshotSprites[4], baseX, 128 - mugshotSprites[4].height);
         }

         if (GameCanvas.keysPressed[18] != 0) {
            setMode(1);
         }

      } else {
         drawLogo(64);
         // -1 shows the finish text from messageTexts 42 to 44 under title 37; 0 shows the leader
         // lines from resultTexts.
         if (winnerCount == -1) {
            drawTextRows(37, messageTexts, 42, messageTexts, Config.resultsFont);
         }

         if (winnerCount == 0) {
            drawTextRows(37, messageTexts, 1, resultTexts, Config.resultsFont);
         }

         if (winnerCount == 1) {
            drawTextRows(0, resultTexts, 27, messageTexts, Config.resultsFont);
         }

         if (winnerCount > 1) {
            drawTextRows(-1, null, 0, resultTexts, Config.resultsFont);
         }

         if (GameCanvas.keysPressed[18] != 0) {
            setMode(1);
         }

      }
   }

   /**
    * Resets seats, results and scores for a new contest, then loads the first event and opens the
    * mugshot picker.
    */
   private void startContest() {
      System.out.println("startContest()");
      GameRound.fill(this.mugshotSlots, -1);
      playerCount = humanCount;
      if (playerCount == 1) {
         playerCount = 3;
      }

      // Unused seats count as done with result 0, so they never block the per-event sums.
      for(int player = 0; player < playerDone.length; ++player) {
         if (player < playerCount) {
            playerDone[player] = false;
            playerResults[player] = -1;
         } else {
            playerDone[player] = true;
            playerResults[player] = 0;
         }
      }

      eventIndex = 0;
      // Scheduler.logWeight starts each contest at 150.
      Scheduler.logWeight = 150;

      for(int player = 0; player < playerScores.length; ++player) {
         GameRound.fill(playerScores[player], 0);
      }

      // nextEvent sets up and saves the first event, then resetMugshotScroll switches to mugshot
      // selection. In the other order the event would replace the selection screen.
      this.nextEvent();
      this.resetMugshotScroll();
      GameRound.started = true;
      GameRound.inTransition = true;
   }

   /**
    * Rows sit one line spacing apart from textBaseY; the row under the cursor is skipped on phase
    * 0, which makes it blink.
    */
   private void drawOptionList(String[] lines, int blinkPhase, int font) {
      for(int line = 0; line < lines.length; ++line) {
         if (menuCursor != line || blinkPhase != 0) {
            drawText(lines[line], -1, this.textBaseY + getLineSpacing(font) * line, font);
         }
      }

   }

   /**
    * Centres each label together with its value but draws only the label, and returns the x where
    * row 0's value starts: a 60-pixel label with a 20-pixel value is drawn from x 24 and the value
    * goes at 84.
    */
   private int drawLabelledList(String[] labels, String[] values, int blinkPhase, int font) {
      for(int line = 0; line < labels.length; ++line) {
         if (menuCursor != line || blinkPhase != 0) {
            drawText(labels[line], 128 - textWidth(labels[line], font) - textWidth(values[line], font) >> 1, this.textBaseY + getLineSpacing(font) * line, font);
         }
      }

      return 128 + textWidth(labels[0], font) - textWidth(values[0], font) >> 1;
   }

   /**
    * Works like drawLabelledList, limited to the first count rows.
    */
   public final int drawPairedList(String[] labels, String[] values, int blinkPhase, int count, int font) {
      for(int line = 0; line < count; ++line) {
         if (menuCursor != line || blinkPhase != 0) {
            drawText(labels[line], 128 - textWidth(labels[line], font) - textWidth(values[line], font) >> 1, this.textBaseY + getLineSpacing(font) * line, font);
         }
      }

      return 128 + textWidth(labels[0], font) - textWidth(values[0], font) >> 1;
   }

   /**
    * Draws the first count lines at one x, such as the value column returned by the list methods.
    */
   public final void drawLines(String[] lines, int x, int count, int font) {
      for(int line = 0; line < count; ++line) {
         drawText(lines[line], x, this.textBaseY + getLineSpacing(font) * line, font);
      }

   }

   public final void moveOptionCursor(int count) {
      clampCursor(count);
   }

   /**
    * Key 19 moves up and key 20 down, wrapping: with 5 items, up from 0 gives 4.
    */
   private static void clampCursor(int count) {
      if (GameCanvas.keysPressed[19] != 0) {
         --menuCursor;
      }

      if (GameCanvas.keysPressed[20] != 0) {
         ++menuCursor;
      }

      menuCursor = wrapIndex(menuCursor, 0, count - 1);
   }

   /**
    * Item 0 sets humanCount to 2 or 3 through pickAdjusted, item 1 starts a contest without saving
    * and item 2 returns to the menu.
    */
   private void updateMultiplayerMenu() {
      this.playerNames[0] = digitStrings[humanCount];
      drawBackdrop();
      int valueX = this.drawLabelledList(contestTexts, this.playerNames, switchPhase, 0);
      this.drawLines(this.playerNames, valueX, 1, 0);
      switchPhase ^= 1;
      this.moveOptionCursor(contestTexts.length);
      if (GameCanvas.keysPressed[18] != 0) {
         if (menuCursor == 1) {
            saveEnabled = false;
            this.startContest();
         }

         if (menuCursor == 2) {
            menuCursor = 0;
            setMode(1);
         }
      }

      if (menuCursor == 0) {
         humanCount = pickAdjusted(humanCount, 2, 3, 1);
      }

      this.updateBottomBar();
   }

   // Insertion sort of indices by descending value; only the first playerCount entries are ordered.
   public static int[] sortIndices(int[] values, int[] tieBreak) {
      int[] order = new int[values.length];

      for(int index = 0; index < order.length; ++index) {
         order[index] = index;
      }

      // Equal values keep index order unless tieBreak is given, in which case the lower tieBreak
      // comes first; entries from playerCount on keep their place. {10, 30, 20} gives {1, 2, 0}.
      for(int current = 1; current < playerCount; ++current) {
         for(int slot = 0; slot < current; ++slot) {
            int currentIndex = order[current];
            int slotIndex = order[slot];
            if (values[currentIndex] >= values[slotIndex] && (tieBreak != null ? values[currentIndex] != values[slotIndex] || tieBreak[currentIndex] < tieBreak[slotIndex] : values[currentIndex] != values[slotIndex])) {
               int moved = order[current];
               System.arraycopy(order, slot, order, slot + 1, current - slot);
               order[slot] = moved;
               break;
            }
         }
      }

      return order;
   }

   /**
    * value holds hundredths shifted left by 8 bits, so 12345 << 8 gives "123.45"; the buffer is
    * reused and the text rebuilt only when value changes.
    */
   public final String formatDistance(int value) {
      if (this.cachedDistanceText == null || value != this.cachedDistance) {
         if (this.textBuffer == null) {
            this.textBuffer = new StringBuffer(5);
         }

         this.textBuffer.delete(0, this.textBuffer.length());
         this.textBuffer.append(value / 100 >> 8).append(".").append((value >> 8) % 100 / 10).append((value >> 8) % 100 % 10);
         this.cachedDistance = value;
         this.cachedDistanceText = this.textBuffer.toString();
      }

      return this.cachedDistanceText;
   }

   /**
    * Minutes, a colon and two-digit seconds: 75 gives "1:15" and 5 gives "0:05".
    */
   public final String formatTime(int seconds) {
      if (this.cachedTimeText == null || seconds != this.cachedTime) {
         this.cachedTimeText = (new StringBuffer()).append("").append(seconds / 60).append(":").append(seconds % 60 / 10).append(seconds % 60 % 10).toString();
         this.cachedTime = seconds;
      }

      return this.cachedTimeText;
   }

   /**
    * Null paths are skipped, leaving their slots untouched.
    */
   private static void loadSpriteGroup(int group, Sprite[] sprites) {
      for(int index = 0; index < SPRITE_PATHS[group].length; ++index) {
         if (SPRITE_PATHS[group][index] != null) {
            sprites[index] = display.loadImage(sprites[index], SPRITE_PATHS[group][index]);
            if (loading) {
               setLoadProgress(index * 100 / SPRITE_PATHS[group].length);
            }
         }
      }

      if (loading) {
         setLoadProgress(100);
      }

   }

   // Reads length-prefixed strings (one unsigned length byte each) into target, returns the next offset.
   private static int readStrings(byte[] data, String[] target, int offset) {
      int count = target.length;
      int position = offset;

      for(int index = 0; index < count; ++index) {
         int length;
         // Bytes are signed, so 256 is added to negative ones, giving lengths 0 to 255.
         if ((length = data[position++]) < 0) {
            length += 256;
         }

         target[index] = null;
         System.gc();
         // The string uses the platform default encoding; the slot is cleared and the collector
         // run first so the old string can be freed before the new one is made.
         target[index] = new String(data, position, length);
         position += length;
      }

      return position;
   }

   /**
    * Forces mode 16 and an immediate repaint so the bar shows in the middle of loading; whatever
    * mode was set before is overwritten.
    */
   private static void setLoadProgress(int percent) {
      loadPercent = percent;
      mode = 16;
      display.repaintNow();
   }

   /**
    * Shows the splash screens, then reads every text table, then loads sprite groups, music and
    * the stored sound mode, moving the progress bar between steps, and ends in mode 0.
    */
   private void loadAssets() {
      variant = 0;
      this.initTables();
      display.yieldThread();
      mode = 15;
      int ticks = 0;
      splashIndex = 0;

      // Each splash slot is repainted Config.delayTicks times before its image is kept and the
      // next slot starts.
      while(splashIndex < 2) {
         display.repaintNow();
         ++ticks;
         if (ticks == Config.delayTicks) {
            this.splashImages[splashIndex] = GameCanvas.ensureSprite(this.splashImages[splashIndex]);
            ++splashIndex;
            ticks = 0;
         }
      }

      mode = 16;

      for(int digit = 0; digit < 10; ++digit) {
         digitStrings[digit] = (new StringBuffer()).append("").append(digit).toString();
      }

      setLoadProgress(5);
      // Each readStrings call starts where the previous one ended, so adding or resizing an array
      // shifts every string after it.
      byte[] data = new byte[5000];
      display.readResource(DATA_FILE, data);
      int offset = readStrings(data, introTexts, 0);
      offset = readStrings(data, selectTexts, offset);
      setLoadProgress(6);
      offset = readStrings(data, contestTexts, offset);
      offset = readStrings(data, optionTexts, offset);
      setLoadProgress(7);
      offset = readStrings(data, pauseTexts, offset);
      offset = readStrings(data, menuTexts, offset);
      setLoadProgress(8);
      resultLines = new String[variant == 3 ? 8 : 6];
      offset = readStrings(data, resultLines, offset);
      offset = readStrings(data, mugshotNames, offset);
      setLoadProgress(9);
      offset = readStrings(data, lifterNames, offset);
      offset = readStrings(data, lifterTitles, offset);
      setLoadProgress(10);
      offset = readStrings(data, lifterInitials, offset);
      offset = readStrings(data, eventTitles, offset);
      setLoadProgress(11);
      offset = readStrings(data, eventNames, offset);
      offset = readStrings(data, eventHelpTexts, offset);
      if (variant != 0) {
         extraTexts = new String[2];
         offset = readStrings(data, extraTexts, offset);
      }

      setLoadProgress(12);
      offset = readStrings(data, eventGoals, offset);
      offset = readStrings(data, roundTexts, offset);
      readStrings(data, messageTexts, offset);
      setLoadProgress(13);
      // resultLines[3] gets one more line appended and is trimmed; for every variant but 2 a
      // leading newline then moves it down a row, and variant 2 replaces it whole.
      resultLines[3] = (new StringBuffer()).append(resultLines[3]).append("\nVERSION 1.0.1").toString();
      resultLines[3] = resultLines[3].trim();
      if (variant != 2) {
         resultLines[3] = (new StringBuffer()).append("\n").append(resultLines[3]).toString();
      }

      if (variant == 2) {
         resultLines[3] = "ULTERIORI\nINFORMAZIONI WWW.STUDIO.EXAMPLE PROGRAMMAZIONE E GRAFICA \u00a9STUDIO 2006.ULTERIORI INFORMAZIONI\nWWW.CONTEST.EXAMPLE";
      }

      System.gc();
      setLoadProgress(15);
      loading = false;
      // Groups load in the order 0, 1, 4, 2, 3, 5, 6.
      loadSpriteGroup(0, headerSprites);
      setLoadProgress(20);
      loadSpriteGroup(1, eventSprites);
      setLoadProgress(30);
      loadSpriteGroup(4, mugshotSprites);
      setLoadProgress(40);
      loadSpriteGroup(2, frameSprites);
      setLoadProgress(50);
      loadSpriteGroup(3, ballSprites);
      setLoadProgress(60);
      loadSpriteGroup(5, weightSprites);
      setLoadProgress(70);
      loadSpriteGroup(6, resultSprites);
      setLoadProgress(80);
      System.gc();
      // eventStrings copies pauseTexts and adds "EVENT: " as its last entry; pauseTexts is then
      // dropped and stays null.
      this.eventStrings = new String[pauseTexts.length + 1];
      this.eventStrings[pauseTexts.length] = "EVENT: ";
      System.arraycopy(pauseTexts, 0, this.eventStrings, 0, pauseTexts.length);
      pauseTexts = null;
      System.gc();
      setLoadProgress(90);
      this.optionLabels[0] = (new StringBuffer()).append("0.00").append(messageTexts[5]).toString();
      display.loadMusic("/T0");
      display.loadAllTunes();
      // forceNoSave limits this read to the sound mode, since playerScores does not exist yet.
      forceNoSave = true;
      this.readSaveData();
      forceNoSave = false;
      setLoadProgress(100);
      mode = 0;
   }

   /**
    * Item 0 toggles music and saves the choice, item 1 opens the help pages from menuTexts and
    * item 2 those from resultLines.
    */
   private void updateOptions() {
      drawBackdrop();
      drawText(messageTexts[4], -1, 5, 0);
      this.optionLabels[0] = soundMode == 1 ? messageTexts[19] : messageTexts[20];
      int valueX = this.drawLabelledList(optionTexts, this.optionLabels, switchPhase, Config.optionsFont);
      this.drawLines(this.optionLabels, valueX, 2, Config.optionsFont);
      switchPhase ^= 1;
      this.moveOptionCursor(optionTexts.length);
      if (GameCanvas.keysPressed[18] != 0) {
         if (menuCursor == 0) {
            soundMode ^= 1;
            if (soundMode == 0) {
               display.requestStop();
            }

            if (soundMode == 1) {
               display.playLooping();
            }

            soundOn = soundMode == 1;
            // Saving the sound choice keeps any game in progress: the full record is read back
            // with loadingSave set so the mode is left alone, the new sound mode is put back over
            // the loaded one, and forceNoSave is set when no full save exists so only the sound
            // int is written. saveEnabled is forced on for the write and restored after.
            boolean wasSaveEnabled = saveEnabled;
            saveEnabled = true;
            this.loadingSave = true;
            int newSoundMode = soundMode;
            System.out.println("start sound change");
            this.readSaveData();
            soundMode = newSoundMode;
            forceNoSave = !hasSaveRecord();
            System.out.println((new StringBuffer()).append("sound_check: ").append(forceNoSave).toString());
            this.writeSaveData();
            forceNoSave = false;
            this.loadingSave = false;
            saveEnabled = wasSaveEnabled;
            // The read may have loaded a stored mode, so the options mode is set again.
            mode = 2;
            System.out.println("end sound change");
            setMode(2);
         }

         if (menuCursor == 1) {
            optionIndex = 0;
            setMode(22);
         }

         if (menuCursor == 2) {
            optionIndex = 0;
            setMode(23);
         }
      }

      this.updateBottomBar();
   }

   /**
    * Page optionIndex shows title 2n and body 2n + 1; key 16 goes back from any page but the
    * first, key 17 goes forward, and past the last page returns to options. With 8 entries there
    * are 4 pages, the last showing label 47.
    */
   private void updateHelpPages(String[] pages) {
      drawBackdrop();
      drawText(pages[optionIndex << 1], -1, 5, 0);
      drawWrappedText(pages[(optionIndex << 1) + 1], 15, 22, Config.helpFont);
      if (optionIndex > 0) {
         drawText(messageTexts[46], 2, 128 - getLineSpacing(1), 1);
         if (GameCanvas.keysPressed[16] != 0) {
            GameCanvas.keysPressed[16] = 0;
            --optionIndex;
         }
      }

      int nextLabel = optionIndex < (pages.length >> 1) - 1 ? 45 : 47;
      drawText(messageTexts[nextLabel], 128 - textWidth(messageTexts[nextLabel], 1) - 2, 128 - getLineSpacing(1), 1);
      if (GameCanvas.keysPressed[17] != 0) {
         GameCanvas.keysPressed[17] = 0;
         ++optionIndex;
         if (optionIndex >= pages.length >> 1) {
            setMode(2);
         }
      }

   }

   /**
    * Keys 22 or 9 add step, keys 21 or 7 subtract it, and the result is clamped to low through
    * high.
    */
   public static int pickAdjusted(int value, int low, int high, int step) {
      if (GameCanvas.keysPressed[22] != 0 || GameCanvas.keysPressed[9] != 0) {
         value += step;
      }

      if (GameCanvas.keysPressed[21] != 0 || GameCanvas.keysPressed[7] != 0) {
         value -= step;
      }

      return clampValue(value, low, high);
   }

   /**
    * Splits text into centred lines of at most maxChars characters, breaking after the last space
    * of a full line or at a newline, each line below the previous one, and returns the largest
    * right-edge x drawn. With "ABCD EFG" and 4 the scan runs on over the space, so the lines are
    * "ABCD " and "EFG".
    */
   public static int drawWrappedText(String text, int y, int maxChars, int font) {
      int lineY = y;
      int widest = 0;

      int lineLength;
      for(int start = 0; start < text.length(); start += lineLength) {
         lineLength = min(maxChars, text.length() - start);
         int lastSpace = 0;
         int newline = 0;

         for(int pos = 0; pos < lineLength || pos < text.length() - start && text.charAt(start + pos) == ' '; ++pos) {
            if (text.charAt(start + pos) == '\n') {
               newline = pos + 1;
               break;
            }

            if (text.charAt(start + pos) == ' ') {
               lastSpace = pos + 1;
            }
         }

         if (lineLength == maxChars && lastSpace != 0) {
            lineLength = lastSpace;
         }

         if (newline != 0) {
            lineLength = newline;
         }

         widest = max(widest, drawGlyphs(text, 128 - measureText(text, start, lineLength, font) >> 1, lineY, start, lineLength, font));
         lineY = textRightEdge;
      }

      return widest;
   }

   /**
    * An x of -1 centres the text; the result is the x after the last glyph.
    */
   public static int drawText(String text, int x, int y, int font) {
      if (x == -1) {
         x = 128 - textWidth(text, font) >> 1;
      }

      return drawGlyphs(text, x, y, 0, text.length(), font);
   }

   /**
    * Draws characters in one row from x, skipping newlines and drawing nothing for spaces, and
    * returns the final x; every '|' advances 3. It also sets textRightEdge to the next line's y.
    */
   private static int drawGlyphs(String text, int x, int y, int start, int count, int font) {
      for(int pos = start; pos < start + count; ++pos) {
         char ch;
         if ((ch = text.charAt(pos)) != '\n') {
            int glyph = glyphIndex(font, ch);
            if (ch != ' ') {
               int glyphWidth;
               if (font == 0) {
                  GameCanvas.drawSpriteFlipped(headerSprites[GLYPH_SPRITE_IDS[0]], x, y, GLYPH_TABLE[glyph][1], 11, GLYPH_TABLE[glyph][0], GLYPH_TABLE[glyph][2] * 11, 0);
               }

               if (font == 1) {
                  glyphWidth = 7;
                  if (ch == '|') {
                     glyphWidth = 3;
                  }

                  // Font 1 is a grid 17 cells wide of 7 by 9 pixel cells: glyph 20 is cut from x
                  // 21, y 9.
                  GameCanvas.drawSpriteFlipped(headerSprites[GLYPH_SPRITE_IDS[1]], x, y, glyphWidth, 9, glyph % 17 * 7, glyph / 17 * 9, 0);
               }

               if (font == 2) {
                  // In font 2, glyph 10 (':') is 5 pixels wide with a pixel of space on each side,
                  // glyph 11 ('*' or '.') is the rest of the strip from x 105, and all others are
                  // 10-pixel cells.
                  if (glyph == 10) {
                     ++x;
                     GameCanvas.drawSpriteFlipped(eventSprites[GLYPH_SPRITE_IDS[2]], x, y, 5, eventSprites[GLYPH_SPRITE_IDS[2]].height, 100, 0, 0);
                     ++x;
                  } else if (glyph == 11) {
                     glyphWidth = eventSprites[GLYPH_SPRITE_IDS[2]].width - 105;
                     GameCanvas.drawSpriteFlipped(eventSprites[GLYPH_SPRITE_IDS[2]], x, y, glyphWidth, eventSprites[GLYPH_SPRITE_IDS[2]].height, 105, 0, 0);
                  } else {
                     GameCanvas.drawSpriteFlipped(eventSprites[GLYPH_SPRITE_IDS[2]], x, y, 10, eventSprites[GLYPH_SPRITE_IDS[2]].height, glyph * 10, 0, 0);
                  }
               }

               if (font == 3) {
                  // Font 3 takes each glyph's offset, source and width from OFFSET_TABLE and
                  // advances 40 pixels.
                  GameCanvas.drawSpriteFlipped(eventSprites[GLYPH_SPRITE_IDS[3]], x + OFFSET_TABLE[glyph][0], y, OFFSET_TABLE[glyph][2], 33, OFFSET_TABLE[glyph][1], 0, 0);
               }
            }

            if (ch == '|') {
               x += 3;
            } else {
               x += glyphAdvance(glyph, font);
            }
         }
      }

      textRightEdge = y + getLineSpacing(font);
      return x;
   }

   public static int textWidth(String text, int font) {
      return measureText(text, 0, text.length(), font);
   }

   /**
    * Returns the width of the widest line when text holds newlines; here '|' counts 3 only in font
    * 1.
    */
   private static int measureText(String text, int start, int count, int font) {
      int lineWidth = 0;
      int widest = 0;

      for(int pos = start; pos < start + count; ++pos) {
         char ch;
         if ((ch = text.charAt(pos)) == '\n') {
            if (widest < lineWidth) {
               widest = lineWidth;
            }

            lineWidth = 0;
         } else {
            int glyph = glyphIndex(font, ch);
            if (font == 1 && ch == '|') {
               lineWidth += 3;
            } else {
               lineWidth += glyphAdvance(glyph, font);
            }
         }
      }

      if (widest < lineWidth) {
         widest = lineWidth;
      }

      return widest;
   }

   /**
    * Each outer array becomes one column placed right after the widest entry of the previous one,
    * and the right edge is returned; with measureOnly nothing is drawn, so a call from x 0 gives
    * the total width.
    */
   public final int drawTable(String[][] columns, int x, int y, boolean measureOnly) {
      int nextX = x;

      for(int column = 0; column < columns.length; ++column) {
         nextX = measureRows(columns[column], nextX, y, measureOnly);
      }

      return nextX;
   }

   /**
    * Draws one column top-down in Config.tableFont and returns x plus its widest entry.
    */
   private static int measureRows(String[] rows, int x, int y, boolean measureOnly) {
      int left = x;
      int rowY = y;
      int widest = 0;

      for(int row = 0; row < rows.length; ++row) {
         if (!measureOnly) {
            drawText(rows[row], left, rowY, Config.tableFont);
         }

         rowY += getLineSpacing(Config.tableFont);
         widest = max(widest, textWidth(rows[row], Config.tableFont));
      }

      return left + widest;
   }

   /**
    * Digits and A to Z map by offset from CHAR_OFFSETS, other characters by their place in
    * CHAR_SETS: in font 1, ':' is at place 2, giving 38. Characters not listed, such as most
    * lowercase letters, give 0, the glyph of '0' in fonts 0 to 2.
    */
   private static int glyphIndex(int font, char ch) {
      if (font == 2 && ch == '*') {
         return 11;
      } else if (ch >= '0' && ch <= '9') {
         return ch - 48 + CHAR_OFFSETS[font][0];
      } else if (ch >= 'A' && ch <= 'Z') {
         return ch - 65 + CHAR_OFFSETS[font][1];
      } else {
         int index = 0;

         for(int pos = 0; pos < CHAR_SETS[font].length(); ++pos) {
            if (ch == CHAR_SETS[font].charAt(pos)) {
               index = CHAR_OFFSETS[font][2] + pos;
               return index;
            }
         }

         return index;
      }
   }

   /**
    * Font 1 is a fixed 6 pixels except glyph 75, its space, which is 3; font 3 is always 40.
    */
   private static int glyphAdvance(int glyph, int font) {
      if (font == 0) {
         return GLYPH_TABLE[glyph][1];
      } else if (font == 1) {
         if (glyph == 75) {
            return 3;
         } else {
            return 6;
         }
      } else if (font == 2) {
         if (glyph == 10) {
            return 5;
         } else if (glyph == 11) {
            return eventSprites[GLYPH_SPRITE_IDS[2]].width - 105;
         } else {
            return 10;
         }
      } else {
         return 40;
      }
   }

   /**
    * Font 3 has spacing 0, so its lines all share one y.
    */
   public static int getLineSpacing(int font) {
      if (font == 0) {
         return 12;
      } else if (font == 2) {
         return 16;
      } else {
         return font == 1 ? 9 : 0;
      }
   }

   public static void drawSpriteRect(Sprite sprite, int x, int y, int[] rect) {
      GameCanvas.drawSpriteFlipped(sprite, x, y, rect[2], rect[3], rect[0], rect[1], 0);
   }

   /**
    * Draws one frame of an entry animation and returns -1 on every path. Frames below 32 animate
    * pendingText with effect 4 and are otherwise moved up by 32; frames 32 to 63 apply the first
    * of effects 1, 128, 256, 32, 64 and 16 that is set, or draw the sprite centred; frames from 64
    * fade text out with effect 8 or repeat the frame 32 earlier.
    */
   public static int drawSpriteFrame(Sprite sprite, int x, int y, int frame, int effects) {
      int startFrame = frame;
      if (frame < 32) {
         if ((effects & 4) == 4) {
            // Effect 4 drops the text into place: at frame 5 a target y of 60 becomes 30, and
            // frames 11 to 19 lift it by ROUND_OFFSETS.
            if (frame <= 10) {
               y = y * startFrame / 10;
            } else if (frame < 20) {
               y -= ROUND_OFFSETS[startFrame - 11];
            }

            drawText(pendingText, x - (textWidth(pendingText, 0) >> 1), y - (getLineSpacing(0) >> 1), 0);
         } else {
            frame += 32;
         }
      }

      if (frame >= 32 && frame < 64) {
         if ((effects & 1) == 1) {
            if (frame > 42) {
               startFrame = 42;
            }

            // Effect 1 squeezes the sprite toward its middle row, from full height at frame 32 to
            // nothing at 42: a 40-pixel sprite at frame 37 shows 20 rows starting at source row
            // 10.
            GameCanvas.drawSpriteFlipped(sprite, x - (sprite.width >> 1), y - sprite.height * (42 - startFrame) / 20, sprite.width, sprite.height * (42 - startFrame) / 10, 0, sprite.height * (startFrame - 32) / 20, 0);
         } else if ((effects & 128) == 128) {
            // Effect 128 keeps only two outer strips, each losing 1/16 of half the width every two
            // frames: a 32-pixel sprite at frame 40 keeps 12 pixels on each side.
            int halfWidth = (sprite.width >> 1) * (16 - (frame - 32 >> 1)) >> 4;
            GameCanvas.drawSpriteFlipped(sprite, x - (sprite.width >> 1), y - (sprite.height >> 1), halfWidth, sprite.height, 0, 0, 0);
            GameCanvas.drawSpriteFlipped(sprite, x + (sprite.width >> 1) - halfWidth, y - (sprite.height >> 1), halfWidth, sprite.height, sprite.width - halfWidth, 0, 0);
         } else if ((effects & 256) == 256) {
            // Effect 256 keeps a top and a bottom strip that shrink toward the top and bottom
            // edges, opening the sprite from its middle.
            int step = frame - 32 >> 1;
            GameCanvas.drawSpriteFlipped(sprite, x - (sprite.width >> 1), y - (sprite.height >> 1), sprite.width, sprite.height * (16 - step) >> 5, 0, 0, 0);
            GameCanvas.drawSpriteFlipped(sprite, x - (sprite.width >> 1), y + (sprite.height * step >> 5), sprite.width, sprite.height * (16 - step) >> 5, 0, (sprite.height >> 1) + (sprite.height * step >> 5), 0);
         } else if ((effects & 32) == 32) {
            // Effect 32 draws two thin slices that move from the top and bottom edges toward the
            // middle as frames pass.
            int step = frame - 32;
            GameCanvas.drawSpriteFlipped(sprite, x - (sprite.width >> 1), y - (sprite.height >> 1) + (step * sprite.height >> 5), sprite.width, (sprite.height >> 5) + 1, 0, step * sprite.height >> 5, 0);
            GameCanvas.drawSpriteFlipped(sprite, x - (sprite.width >> 1), y + (sprite.height >> 1) - (step * sprite.height >> 5), sprite.width, (sprite.height >> 5) + 1, 0, sprite.height - (step * sprite.height >> 5), 0);
         } else if ((effects & 64) == 64) {
            // Effect 64 is the reverse of 128: outer strips grow from nothing by 1/32 of the width
            // every two frames.
            int step = frame - 32 >> 1;
            GameCanvas.drawSpriteFlipped(sprite, x - (sprite.width >> 1), y - (sprite.height >> 1), step * sprite.width >> 5, sprite.height, 0, 0, 0);
            GameCanvas.drawSpriteFlipped(sprite, x + (sprite.width >> 1) - (step * sprite.width >> 5), y - (sprite.height >> 1), step * sprite.width >> 5, sprite.height, sprite.width - (step * sprite.width >> 5), 0, 0);
         } else if ((effects & 16) == 16) {
            // Effect 16 blinks the text, showing it for four frames out of every eight.
            if ((frame - 32 & 7) < 4) {
               drawText(pendingText, x - (textWidth(pendingText, 0) >> 1), y - (getLineSpacing(0) >> 1), 0);
            }
         } else {
            GameCanvas.drawSprite(sprite, x - (sprite.width >> 1), y - (sprite.height >> 1));
         }
      }

      if (frame >= 64) {
         if ((effects & 8) == 8) {
            int fadeFrame;
            // Effect 8 holds the text for frames up to 86, then 96 minus the frame counts down
            // from 9 and effect 4 replays in reverse, moving the text up.
            if ((fadeFrame = 96 - frame) > 10) {
               fadeFrame = 10;
            }

            return drawSpriteFrame(sprite, x, y, fadeFrame, 4);
         }

         // Without effect 8, frames from 64 are drawn as the frame 32 earlier, so the effects
         // repeat.
         drawSpriteFrame(sprite, x, y, frame - 32, effects);
      }

      return -1;
   }

   /**
    * Full-screen background: headerSprites[2] centred.
    */
   public static void drawBackdrop() {
      GameCanvas.drawSprite(headerSprites[2], 128 - headerSprites[2].width >> 1, 128 - headerSprites[2].height >> 1);
   }

   /**
    * Draws the back label 2 pixels from the bottom-right corner, and key 17 leaves through goBack;
    * during a running event this happens only when saving is on.
    */
   private void updateBottomBar() {
      if (saveEnabled || mode != 4) {
         drawText(messageTexts[34], 126 - textWidth(messageTexts[34], 1), 128 - getLineSpacing(1), 1);
         if (GameCanvas.keysPressed[17] != 0) {
            GameCanvas.keysPressed[17] = 0;
            this.goBack();
         }

      }
   }

   /**
    * Returns to the main menu, saving first unless leaving the options screen.
    */
   public final void goBack() {
      if (mode != 1) {
         System.out.println("writesavedata() in goBack()");
         if (mode != 2) {
            this.writeSaveData();
         }

         setMode(1);
      }

   }

   /**
    * Wraps value cyclically into low through high, swapping reversed bounds. With 0 and 2: 3 gives
    * 0, 7 gives 1, -1 gives 2 and -2 gives 1.
    */
   public static final int wrapIndex(int value, int low, int high) {
      if (high < low) {
         int swap = low;
         low = high;
         high = swap;
      }

      int offset = value - low;
      int span = high - low;
      if (offset > span) {
         offset %= span + 1;
      } else if (offset < 0) {
         offset = span - (abs(offset) + span) % (span + 1);
      }

      offset += low;
      return offset;
   }

   /**
    * Clamps into low through high; if low exceeds high, low is returned.
    */
   public static final int clampValue(int value, int low, int high) {
      return max(low, min(high, value));
   }

   // Linear congruential generator.
   public static final int nextRandom() {
      // Multiplication wraps in 32 bits; the result takes 15 bits from bit 16 up and is negative
      // when the seed is, since Java division and remainder keep the sign.
      randomSeed = randomSeed * 1103515245 + 12345;
      return randomSeed / 65536 % 32768;
   }

   /**
    * Adds points to the score column of the event loaded last, found through SCORE_ORDER from
    * eventSchedule[eventIndex - 1], so eventIndex must be at least 1; players marked done get
    * nothing. A type 2 event adds to column 1.
    */
   public final void addScore(int player, int points) {
      if (!playerDone[player]) {
         for(int event = 0; event < this.SCORE_ORDER.length; ++event) {
            if (this.SCORE_ORDER[event] == this.eventSchedule[eventIndex - 1]) {
               playerScores[player][event] += points;
               return;
            }
         }

      }
   }

   /**
    * Below 32 the title is drawn still, without backdrop; from 32 the backdrop is drawn and the
    * side pieces slide up and the centre down 7 pixels per step, with headerSprites[6] rising 2.
    * drawLogo(64) thus leaves only the backdrop and headerSprites[6] at y 6 on screen.
    */
   private static void drawLogo(int offset) {
      if (offset < 32) {
         offset = 0;
      } else {
         drawBackdrop();
         offset -= 32;
      }

      if (headerSprites[4] != null) {
         if (headerSprites[5] != null) {
            int centerX = 128 - headerSprites[4].width >> 1;
            int topY = 128 - headerSprites[4].height >> 1;
            // Platform bases 8 and 32 put the title at the top and draw the side pieces 128 rows
            // tall.
            if (Config.platformBase == 8 || Config.platformBase == 32) {
               topY = 0;
            }

            GameCanvas.drawSprite(headerSprites[4], centerX, topY + offset * 7);
            int sideX = centerX - headerSprites[3].width;
            if (Config.platformBase != 8 && Config.platformBase != 32) {
               topY = (128 - headerSprites[3].height >> 1) - offset * 7;
            }

            if (Config.platformBase == 8 || Config.platformBase == 32) {
               topY = -(offset * 7);
            }

            if (Config.platformBase != 8 && Config.platformBase != 32) {
               GameCanvas.drawSprite(headerSprites[3], sideX, topY);
               sideX = centerX + headerSprites[4].width;
               GameCanvas.drawSprite(headerSprites[5], sideX, topY);
            }

            if (Config.platformBase == 8 || Config.platformBase == 32) {
               GameCanvas.drawSpriteFlipped(headerSprites[3], sideX, topY, headerSprites[3].width, 128, 0, 0, 0);
               int rightX = centerX + headerSprites[4].width;
               GameCanvas.drawSpriteFlipped(headerSprites[5], rightX, topY, headerSprites[5].width, 128, 0, 0, 0);
            }

            GameCanvas.drawSprite(headerSprites[6], 128 - headerSprites[6].width >> 1, 70 - offset * 2);
            GameCanvas.drawSprite(headerSprites[6], 128 - headerSprites[6].width >> 1, 70 - offset * 2);
         }
      }
   }

   /**
    * Title in font 1 from messageTexts, plus three lines from textIndex on.
    */
   private static void drawHeaderText(int titleIndex, int textIndex) {
      drawTextRows(titleIndex, messageTexts, textIndex, messageTexts, 1);
   }

   /**
    * On the results screen, mode 18, the lines go over the logo from y 65; elsewhere the backdrop
    * is drawn first, the title at y 5 and the lines from y 90. A negative index skips that part,
    * and texts must have three entries from textIndex.
    */
   private static void drawTextRows(int titleIndex, String[] titles, int textIndex, String[] texts, int font) {
      int titleY = 65;
      int textY = 65 + (getLineSpacing(font) << 1);
      if (mode != 18) {
         drawBackdrop();
         textY = 90;
         titleY = 5;
      }

      if (titleIndex >= 0) {
         drawText(titles[titleIndex], -1, titleY, 1);
      }

      if (textIndex >= 0) {
         drawText(texts[textIndex], -1, textY, font);
         drawText(texts[textIndex + 1], -1, textY + getLineSpacing(font), font);
         drawText(texts[textIndex + 2], -1, textY + (getLineSpacing(font) << 1), font);
      }

   }

   /**
    * Returns 1 for the first option and 0 for the second once the confirm key is pressed, -1 until
    * then; the key is cleared so the next screen does not act on the same press.
    */
   public final int showChoice(int titleIndex, int textIndex) {
      drawHeaderText(titleIndex, textIndex);
      this.drawOptionList(selectTexts, switchPhase, 1);
      switchPhase ^= 1;
      this.moveOptionCursor(selectTexts.length);
      if (GameCanvas.keysPressed[18] != 0) {
         GameCanvas.keysPressed[18] = 0;
         if (menuCursor == 0) {
            return 1;
         }

         if (menuCursor == 1) {
            return 0;
         }
      }

      return -1;
   }

   /**
    * The first digit after moving replaces the value and later ones are appended: typing 1, 2 and
    * 0 gives 1, 12 and 120.
    */
   private static void applySetting(int digit) {
      if (menuSubIndex != 1) {
         digit += readSetting() * 10;
      }

      ++menuSubIndex;
      if (menuX == 0) {
         if (menuY == 0) {
            Config.logLiftMaxTime = digit;
         }

         if (menuY == 1) {
            Config.logLiftMaxProgress = digit;
         }

         if (menuY == 2) {
            Config.logLiftDifficultyIncrease = digit;
         }
      } else if (menuX == 1) {
         if (menuY == 0) {
            Config.truckPullMaxPower = digit;
         }

         if (menuY == 1) {
            Config.truckPullMaxProgress = digit;
         }

         if (menuY == 2) {
            Config.truckPullMaxTime = digit;
         }

         if (menuY == 3) {
            Config.truckPullPowerLoss = digit;
         }

         if (menuY == 4) {
            Config.truckPullBadStrikePowerLoss = digit;
         }

         if (menuY == 5) {
            Config.truckPullVeryGoodPower = digit;
         }

         if (menuY == 6) {
            Config.truckPullGoodPower = digit;
         }

         if (menuY == 7) {
            Config.truckPullRhythmSpeed = digit;
         }
      } else if (menuX == 2) {
         if (menuY == 0) {
            Config.farmersWalkMaxProgress = digit;
         }

         if (menuY == 1) {
            Config.farmersWalkExtraKeyProgress = digit;
         }

         if (menuY == 2) {
            Config.farmersWalkMaxTime = digit;
         }

         if (menuY == 3) {
            Config.farmersWalkHitPower = digit;
         }

         if (menuY == 4) {
            Config.farmersWalkPowerLoss = digit;
         }

         if (menuY == 5) {
            Config.farmersWalkMaxPower = digit;
         }

         if (menuY == 6) {
            Config.farmersWalkButtonSpeed = digit;
         }

         if (menuY == 7) {
            Config.farmersWalkButtonRange = digit;
         }
      } else if (menuX == 3) {
         if (menuY == 0) {
            Config.stonesMaxTime = digit;
         }

         if (menuY == 1) {
            Config.stonesMaxProgress = digit;
         }
      }

   }

   /**
    * Returns -1 when no setting matches the column and row.
    */
   private static int readSetting() {
      if (menuX == 0) {
         if (menuY == 0) {
            return Config.logLiftMaxTime;
         }

         if (menuY == 1) {
            return Config.logLiftMaxProgress;
         }

         if (menuY == 2) {
            return Config.logLiftDifficultyIncrease;
         }
      } else if (menuX == 1) {
         if (menuY == 0) {
            return Config.truckPullMaxPower;
         }

         if (menuY == 1) {
            return Config.truckPullMaxProgress;
         }

         if (menuY == 2) {
            return Config.truckPullMaxTime;
         }

         if (menuY == 3) {
            return Config.truckPullPowerLoss;
         }

         if (menuY == 4) {
            return Config.truckPullBadStrikePowerLoss;
         }

         if (menuY == 5) {
            return Config.truckPullVeryGoodPower;
         }

         if (menuY == 6) {
            return Config.truckPullGoodPower;
         }

         if (menuY == 7) {
            return Config.truckPullRhythmSpeed;
         }
      } else if (menuX == 2) {
         if (menuY == 0) {
            return Config.farmersWalkMaxProgress;
         }

         if (menuY == 1) {
            return Config.farmersWalkExtraKeyProgress;
         }

         if (menuY == 2) {
            return Config.farmersWalkMaxTime;
         }

         if (menuY == 3) {
            return Config.farmersWalkHitPower;
         }

         if (menuY == 4) {
            return Config.farmersWalkPowerLoss;
         }

         if (menuY == 5) {
            return Config.farmersWalkMaxPower;
         }

         if (menuY == 6) {
            return Config.farmersWalkButtonSpeed;
         }

         if (menuY == 7) {
            return Config.farmersWalkButtonRange;
         }
      } else if (menuX == 3) {
         if (menuY == 0) {
            return Config.stonesMaxTime;
         }

         if (menuY == 1) {
            return Config.stonesMaxProgress;
         }
      }

      return -1;
   }

   /**
    * Keys 2 and 3 change the event, keys 0 and 1 the setting, and digit keys edit it, with both
    * indices wrapping; key 17 returns to the menu.
    */
   private static void updateTuningMenu() {
      drawBackdrop();
      if (GameCanvas.keysPressed[2] != 0) {
         --menuX;
         menuY = 0;
         menuSubIndex = 1;
      } else if (GameCanvas.keysPressed[3] != 0) {
         ++menuX;
         menuY = 0;
         menuSubIndex = 1;
      } else if (GameCanvas.keysPressed[0] != 0) {
         --menuY;
         menuSubIndex = 1;
      } else if (GameCanvas.keysPressed[1] != 0) {
         ++menuY;
         menuSubIndex = 1;
      } else {
         for(int digit = 0; digit < 10; ++digit) {
            // DIGIT_KEYS[d] is the key index for digit d.
            if (GameCanvas.keysPressed[DIGIT_KEYS[digit]] != 0) {
               applySetting(digit);
               break;
            }
         }
      }

      if (menuX < 0) {
         menuX = 3;
      }

      if (menuX > 3) {
         menuX = 0;
      }

      if (menuY < 0) {
         menuY = GAME_OPTIONS[menuX].length - 1;
      }

      if (menuY >= GAME_OPTIONS[menuX].length) {
         menuY = 0;
      }

      drawText(GAME_NAMES[menuX], -1, 5, 1);
      drawText(GAME_OPTIONS[menuX][menuY], -1, 20, 1);
      drawText((new StringBuffer()).append("").append(readSetting()).toString(), -1, 35, 1);
      if (GameCanvas.keysPressed[17] != 0) {
         setMode(1);
      }

   }

   static {
      winnerCount = 0;
      savedTurn = 0;
      rankOrder = null;
      rankFlags = new int[]{1, 0, 2};
      eventMessage = "";
      resultTexts = new String[]{"", "", "", ""};
      loading = false;
      needsRender = false;
      currentPlayer = 0;
      playerStep = 0;
      turnIndex = 0;
      menuCursor = 0;
      switchPhase = 0;
      tuningVisited = false;
      idleTicks = 0;
      menuX = 0;
      menuY = 0;
      menuSubIndex = 1;
      GAME_NAMES = new String[]{"LOGLIFT", "TRUCKPULL", "FARMERSWALK", "STONES OF STRENGTH"};
      GAME_OPTIONS = new String[][]{{"MAXTIME", "MAXPROGRESS", "DIFFICULTY INCREASE"}, {"MAXPOWER", "MAXPROGRESS", "MAXTIME", "POWERLOSS", "BADSTRIKEPOWERLOSS", "VERYGOODPOWER", "GOODPOWER", "RYTHMSPEED"}, {"MAXPROGRESS", "EXTRAKEYPROGRESS", "MAXTIME", "SUCCESSFULLHITPOWER", "POWERLOSS", "MAXPOWER", "BUTTON SPEED", "BUTTON RANGE"}, {"MAXTIME", "MAXPROGRESS"}};
      DIGIT_KEYS = new int[]{13, 4, 5, 6, 7, 8, 9, 10, 11, 12};
      contestTimer = 0;
      contestTick = 0;
      contestStage = 0;
      fadeAlpha = 0;
      fadeSpeed = 0;
      nextStage = 0;
      WINNER_SLOTS = new int[]{1, 0, 2};
      laneWidth = 55;
      resultIndex = -1;
      playerCount = 3;
      humanCount = 1;
      soundMode = 1;
      DATA_FILE = "/text.dat";
      forceNoSave = false;
      optionIndex = 0;
      OFFSET_TABLE = new int[][]{{10, 0, 19}, {0, 19, 40}, {0, 59, 39}};
      CHAR_SETS = new String[]{"-%:;@\u00a9.,!?'&^\u00a3+/\\\"*()#<>\u00ac\u00c4\u00c1\u00c0\u00c9\u00c8\u00ca\u00ce\u00cd\u00cc\u00d6\u00d3\u00d2\u00dc\u00da\u00d9\u00d1\u00df\u00a1\u00bf$o\u00c7\u00c2\u00d4\u00db |", ".,:;/!?-+'\"&()*#@\u00a9\u00c7\u00c9\u00c8.\u00c0...\u00d9\u00d6\u00dc\u00df\u00c1\u00d1\u00cd\u00d3\u00da\u00a1\u00bf\u00c4\u00cc o|", ":. ", " "};
      CHAR_OFFSETS = new int[][]{{0, 10, 36}, {0, 10, 36}, {0, 0, 10}, {-1, 0, 0}};
      ROUND_OFFSETS = new int[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      randomSeed = 564356;
   }
}
