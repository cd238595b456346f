package unnamed;

public final class Config {
   public static int platformId = 1;
   public static int baseLevel = 0;

   /**
    * 15 << 8, in the 8-fractional-bit units used by `Scheduler`.
    */
   public static int cycleTicks = 3840;

   public static int cycleBudget;
   public static int maxLives;
   public static int maxPages;
   public static int pageCount;
   public static int totalTime;
   public static int halfTime;
   public static int fpsLimit;
   public static int screenWidth;
   public static int maxClock;
   public static int minOffset;
   public static int offsetBase;
   public static int offsetRange;
   public static int maxPercent;
   public static int iconCount;
   public static int barWidth;
   public static int slowStep;
   public static int fastStep;
   public static int pageLimit;
   public static int lineHeight;
   public static int fontSize;
   public static int marginX;
   public static int marginY;
   public static int boxWidth;
   public static int panelWidth;
   public static int bigTime;
   public static int dotsPerRow;
   public static int hugeCount;
   public static int tinyCount;
   public static int nearScore;
   public static int farScore;
   public static int rowCount;
   public static int screenArea;
   public static int cpuStart;
   public static int colorMask;
   public static int flagA;
   public static int flagB;
   public static int flagC;
   public static int textSize;
   public static int modeOne;
   public static int modeTwo;
   public static int flagD;
   public static int flagE;
   public static int flagF;
   public static int gapTop;
   public static int gapMid;
   public static int gapLow;
   public static int delayTicks;
   public static int stepCount;
   public static final int platformBase;
   public static int unitStep;
   public static int tickCount;
   public static int dialSize;
   public static int clockStep;
   public static int maxTime;
   public static int spanLength;
   public static int wobbleLimit;

   static {
      // Progress budget for one round. `reset` divides it across all presses.
      Config.cycleBudget = 16000;
      Config.maxLives = 7;
      Config.maxPages = 7;
      Config.pageCount = 4;
      Config.totalTime = 500000;
      // 500000 >> 3 = 62500.
      Config.halfTime = Config.totalTime >> 3;
      Config.fpsLimit = 60;
      Config.screenWidth = 770;
      Config.maxClock = 12800;
      Config.minOffset = -512;
      Config.offsetBase = 128;
      // 128 - (-512) = 640. Keep this after both sources.
      Config.offsetRange = Config.offsetBase - Config.minOffset;
      Config.maxPercent = 99;
      Config.iconCount = 7;
      Config.barWidth = 1536;
      Config.slowStep = 5;
      Config.fastStep = 3;
      Config.pageLimit = 6;
      Config.lineHeight = 12;
      Config.fontSize = 31;
      Config.marginX = 6;
      Config.marginY = 4;
      Config.boxWidth = 384;
      Config.panelWidth = 1536;
      Config.bigTime = 249000;
      Config.dotsPerRow = 30;
      Config.hugeCount = 76800;
      Config.tinyCount = 10;
      Config.nearScore = 58;
      Config.farScore = 45;
      Config.rowCount = 60;
      Config.screenArea = 25600;
      Config.cpuStart = 100;
      Config.colorMask = -14269879;
      // With `platformId` 1, each of these flags is 1.
      Config.flagA = 1 == Config.platformId ? 1 : 0;
      Config.flagB = 1 == Config.platformId ? 1 : 0;
      Config.flagC = 1 == Config.platformId ? 1 : 0;
      Config.textSize = 0;
      Config.modeOne = 1;
      Config.modeTwo = 1;
      Config.flagD = 1 == Config.platformId ? 1 : 0;
      Config.flagE = 1;
      Config.flagF = 1;
      Config.gapTop = 18;
      Config.gapMid = 23;
      Config.gapLow = 12;
      Config.delayTicks = 150;
      Config.stepCount = 5;
      // A final static field, so it must be assigned exactly once in this block.
      platformBase = Config.baseLevel;
      Config.unitStep = 1;
      Config.tickCount = 20;
      Config.dialSize = 22;
      // `reset` spreads this over the three counters, so 3 adds one press to each.
      Config.clockStep = 3;
      Config.maxTime = 119;
      Config.spanLength = 14;
   }
}
