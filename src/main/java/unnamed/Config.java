/*
 * Holds the game's tuning numbers as static fields: timings, progress targets, power limits, font
 * choices and line widths for the events, all set when the class is first loaded. Most fields are
 * non-final, so other classes can change them later. Values the static block derives from other
 * fields are computed only once, from the values present at load time.
 */
package unnamed;

public final class Config {
   /**
    * The static block's font choices read this field. Field initialisers run before that block in
    * textual order, so those choices see 1, and changing this value later does not recompute them.
    */
   public static int platformId = 1;
   public static int baseLevel = 0;

   /**
    * `Scheduler` takes this as its round length and spends 256 of it per frame, starting from
    * `logLiftMaxTime * targetFps`, so 3840 lasts 3840 / 256 = 15 seconds of frames.
    */
   public static int logLiftMaxTime = 3840;

   public static int logLiftMaxProgress;
   public static int stonesWobblePeriod;
   public static int truckPullWobblePeriod;
   public static int fadeSpeed;
   public static int farmersWalkMaxProgress;
   public static int farmersWalkExtraKeyProgress;
   public static int farmersWalkMaxTime;
   public static int farmersWalkPowerFloor;
   public static int maxClock;
   public static int minOffset;
   public static int offsetBase;
   public static int offsetRange;
   public static int farmersWalkHitPower;
   public static int farmersWalkPowerLoss;
   public static int farmersWalkMaxPower;
   public static int farmersWalkWobblePeriod;
   public static int farmersWalkKeys;
   public static int farmersWalkExtraKeys;
   public static int farmersWalkButtonSpeed;
   public static int farmersWalkButtonRange;
   public static int pullFrames;
   public static int truckFrames;
   public static int truckPullPowerFloor;
   public static int truckPullMaxPower;
   public static int truckPullMaxProgress;
   public static int truckPullMaxTime;
   public static int hugeCount;
   public static int truckPullPowerLoss;
   public static int truckPullBadStrikePowerLoss;
   public static int truckPullRhythmSpeed;
   public static int stonesMaxTime;
   public static int stonesMaxProgress;
   public static int cpuStart;
   public static int colorMask;
   public static int tableFont;
   public static int lifterFont;
   public static int cheatFont;
   public static int labelFont;
   public static int introFont;
   public static int resultsFont;
   public static int optionsFont;
   public static int lifterNameFont;
   public static int helpFont;
   public static int cheatLineChars;
   public static int lifterLineChars;
   public static int statusLineChars;
   public static int delayTicks;
   public static int loadBarHeight;
   /**
    * The only final field; as a blank final it is assigned exactly once, in the static block
    * below.
    */
   public static final int platformBase;
   public static int unitStep;
   public static int tickCount;
   public static int dialSize;
   public static int logLiftDifficultyIncrease;
   public static int truckPullVeryGoodPower;
   public static int truckPullGoodPower;
   public static int wobbleLimit;

   static {
      // Progress target of the log lift; `Scheduler.reset` divides it by the round's total
      // presses, so 16000 / 45 gives 355 per press when the clock offset is 0.
      Config.logLiftMaxProgress = 16000;
      Config.stonesWobblePeriod = 7;
      Config.truckPullWobblePeriod = 7;
      Config.fadeSpeed = 4;
      Config.farmersWalkMaxProgress = 500000;
      // One eighth of the maximum: 500000 >> 3 = 62500. It reads the line above, so the order of
      // these two lines matters.
      Config.farmersWalkExtraKeyProgress = Config.farmersWalkMaxProgress >> 3;
      Config.farmersWalkMaxTime = 60;
      Config.farmersWalkPowerFloor = 770;
      Config.maxClock = 12800;
      Config.minOffset = -512;
      Config.offsetBase = 128;
      // Width of the span from `minOffset` up to `offsetBase`: 128 - (-512) = 640. Both must
      // already be set.
      Config.offsetRange = Config.offsetBase - Config.minOffset;
      Config.farmersWalkHitPower = 99;
      Config.farmersWalkPowerLoss = 7;
      Config.farmersWalkMaxPower = 1536;
      Config.farmersWalkWobblePeriod = 5;
      Config.farmersWalkKeys = 3;
      Config.farmersWalkExtraKeys = 6;
      Config.farmersWalkButtonSpeed = 12;
      Config.farmersWalkButtonRange = 31;
      Config.pullFrames = 6;
      Config.truckFrames = 4;
      Config.truckPullPowerFloor = 384;
      Config.truckPullMaxPower = 1536;
      Config.truckPullMaxProgress = 249000;
      Config.truckPullMaxTime = 30;
      Config.hugeCount = 76800;
      Config.truckPullPowerLoss = 10;
      Config.truckPullBadStrikePowerLoss = 58;
      Config.truckPullRhythmSpeed = 45;
      Config.stonesMaxTime = 60;
      Config.stonesMaxProgress = 25600;
      Config.cpuStart = 100;
      Config.colorMask = -14269879;
      // With `platformId` 1, each of these fonts is 1.
      Config.tableFont = 1 == Config.platformId ? 1 : 0;
      Config.lifterFont = 1 == Config.platformId ? 1 : 0;
      Config.cheatFont = 1 == Config.platformId ? 1 : 0;
      Config.labelFont = 0;
      Config.introFont = 1;
      Config.resultsFont = 1;
      Config.optionsFont = 1 == Config.platformId ? 1 : 0;
      Config.lifterNameFont = 1;
      Config.helpFont = 1;
      Config.cheatLineChars = 18;
      Config.lifterLineChars = 23;
      Config.statusLineChars = 12;
      Config.delayTicks = 150;
      Config.loadBarHeight = 5;
      // Takes `baseLevel` as initialised above (0); later writes to `baseLevel` do not reach this
      // final copy.
      platformBase = Config.baseLevel;
      Config.unitStep = 1;
      Config.tickCount = 20;
      Config.dialSize = 22;
      // `Scheduler` adds this to its clock offset on a reset with `resetCount` 1. An offset of 3
      // raises each of the three press counters by 1 (21, 16, 11), which makes 48 presses.
      Config.logLiftDifficultyIncrease = 3;
      Config.truckPullVeryGoodPower = 119;
      Config.truckPullGoodPower = 14;
   }
}
