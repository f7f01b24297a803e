/**
 * Global game configuration and feature flags
 */
final class GameConfig {
    /**
     * Holds the program's settings as public static fields, each starting at the value written
     * here. None is final, so any code may change one while the program runs. The class is final
     * and declares no methods, so it only carries values.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static boolean fullScreen = true;

    public static int cameraX = 0;
    public static int cameraY = 0;
    public static boolean wrapEdges = true;
    public static boolean showFps = false;
    public static boolean showHud = true;
    public static boolean pauseOnFocusLoss = false;
    public static boolean debugMode = false;

    public static boolean soundOn = true;
    public static boolean invertControls = false;

    public static boolean multiplayer = false;
    public static boolean vibrateOnHit = false;

    public static int frameDelay = 25;
    public static boolean autoFire = true;
    public static int difficulty = 1;
    public static boolean cheats = false;
    public static boolean showTutorial = false;
    public static boolean hardMode = false;
    public static boolean soundEffects = true;
    public static boolean pauseOnBack = false;
    public static int timeoutMillis = 3000;
    public static boolean showLogo = false;
    public static boolean lowMemory = false;
    public static boolean fastMode = false;
    public static boolean vsync = false;

    public static boolean noAds = false;
    public static int tileSize = 32;
    public static boolean animateSprites = true;
    public static boolean smoothScroll = false;
    /**
     * maxUnitsA, maxUnitsB and enemyLimit are separate fields that all default to 1000, so raising
     * one leaves the others at 1000.
     */
    public static int maxUnitsA = 1000;
    public static int maxUnitsB = 1000;
    public static boolean loopMusic = true;

    /**
     * The key fields from here to backKey hold distinct negative codes from -7 to -1, so a key
     * code can equal at most one of them.
     */
    public static int leftKey = -6;
    public static int rightKey = -7;
    public static int fireKey = -5;
    /**
     * noneKey and emptySlot both use -1 to mean that no value is present, so they must stay
     * outside any valid index range.
     */
    public static int noneKey = -1;
    public static int softLeftKey = -2;
    public static int softRightKey = -3;
    public static int backKey = -4;
    public static boolean useCompass = true;
    public static boolean shadows = false;
    public static boolean snapToGrid = false;
    public static boolean invincible = false;
    public static boolean slowMotion = false;

    public static int scoreOffset = 0;
    public static int timeOffset = 0;
    public static int gridWidth = 8;
    public static int gridHeight = 8;

    public static boolean drawBackground = true;
    public static boolean drawBorders = false;
    public static int hitPoints = 50;
    public static boolean hasIntro = true;
    public static boolean hasOutro = true;
    public static int particleCount = 32;
    public static int rowCount = 10;
    public static boolean showCredits = true;
    public static int jumpFrames = 2;
    public static boolean retryOnFail = false;
    public static boolean dualScreen = false;
    public static boolean readyPrompt = false;
    public static boolean autoSave = false;
    public static boolean showMap = false;
    public static boolean pixelSnap = true;
    public static boolean allowPause = false;
    public static boolean showAmmo = true;
    public static boolean showLives = true;
    public static boolean randomSpawn = false;
    public static boolean mirrorMode = false;
    public static boolean wideScreen = true;
    public static boolean bossIntro = true;
    public static int shakeFrames = 7;
    public static int textureSize = 256;
    public static boolean tapToStart = false;
    public static boolean keyRepeat = true;
    public static boolean fogEnabled = false;
    public static boolean rainEnabled = false;
    public static boolean snowEnabled = false;
    public static boolean windEnabled = false;
    public static boolean timerVisible = false;
    public static int emptySlot = -1;
    public static boolean coinsEnabled = true;
    public static int bulletSpeed = 4;
    public static boolean respawnEnabled = true;
    public static boolean doubleJump = false;
    public static boolean wallJump = false;
    public static boolean dashEnabled = false;
    public static boolean climbEnabled = true;
    public static int comboWindow = 6;
    public static boolean swimEnabled = false;
    public static boolean flyEnabled = false;
    public static boolean crouchEnabled = false;
    public static boolean rollEnabled = false;
    public static int enemyLimit = 1000;
    public static boolean aimAssist = false;
    /**
     * How many palettes a sprite set can hold.
     */
    public static int maxPalettes = 16;
    public static int reloadFrames = 3;
    /**
     * Size in pixels of the shared buffers that frames are decoded into. The second buffer takes
     * altPixelBufferSize instead when that is above 0.
     */
    public static int pixelBufferSize = 10000;
    /**
     * At -1 this is not above 0, so by default the second buffer also takes pixelBufferSize,
     * giving 10000 pixels for each buffer.
     */
    public static int altPixelBufferSize = -1;
    /**
     * bufferSize, textureSize, atlasSize and layoutBufferSize all default to 256 but are separate
     * fields, so changing one leaves the others as they are.
     */
    public static int bufferSize = 256;
    public static boolean stealthEnabled = false;
    public static boolean coverEnabled = false;
    public static boolean lockOn = false;
    public static boolean autoReload = true;
    public static boolean minimap = true;
    public static boolean chatEnabled = false;
    public static boolean voiceEnabled = false;
    public static boolean hudVisible = true;
    public static boolean tutorialEnabled = true;
    public static boolean achievementsEnabled = true;
    public static boolean leaderboardEnabled = false;
    public static boolean cloudSave = false;
    public static boolean inAppPurchase = false;
    public static boolean adsEnabled = false;
    public static boolean rewardedAds = false;
    public static boolean bannerAds = false;
    public static int startLevel = 1;
    public static boolean debugOverlay = false;
    public static boolean networkPlay = false;
    public static boolean localCoop = false;
    public static boolean splitScreen = false;
    public static boolean invertY = false;
    public static boolean invertX = false;
    public static boolean reverseMove = false;
    public static boolean touchAim = false;
    public static boolean gyroAim = true;
    public static boolean vibrationOn = false;
    public static boolean flashOn = false;
    public static boolean musicOn = true;
    public static boolean cutscenes = false;
    public static boolean creditsEnabled = false;
    public static boolean subtitles = false;
    public static boolean colorBlind = false;
    public static boolean largeText = true;
    public static int spawnRate = 25;
    public static boolean pauseMenu = false;
    public static boolean exitPrompt = false;
    public static boolean confirmBuy = false;
    public static boolean rateDialog = false;
    public static boolean feedbackEnabled = false;
    public static boolean crashReport = false;
    public static boolean analyticsOn = true;
    public static boolean proxyEnabled = false;
    public static boolean sfxLoop = true;
    public static boolean bgLoop = true;
    public static boolean tapFeedback = true;
    public static boolean slowLoad = false;
    public static boolean preload = true;
    public static boolean cacheEnabled = true;
    public static boolean compressTextures = true;
    public static boolean mipmaps = true;
    public static boolean filtering = true;
    public static boolean vsyncSwap = true;
    public static boolean triBuffer = true;
    public static boolean logToFile = false;
    public static boolean traceOn = false;
    public static boolean profilerOn = false;
    public static boolean memoryStats = false;
    public static boolean netDebug = false;
    public static boolean scriptDebug = false;
    public static boolean forceSoftware = false;
    public static boolean forceHardware = false;
    public static boolean legacyInput = false;
    public static boolean legacyAudio = false;
    public static boolean newInput = true;
    public static boolean newAudio = true;
    public static boolean newRenderer = true;
    public static boolean useNative = false;
    public static boolean safeMode = false;
    public static boolean skipLogos = false;
    public static boolean skipMenus = false;
    public static boolean autoPause = true;
    public static boolean autoResume = true;
    public static boolean clampCamera = true;
    public static boolean edgeScroll = false;
    public static boolean lockCamera = true;
    public static boolean bounceEdges = false;
    public static boolean gravity = true;
    public static boolean friction = true;
    public static boolean elastic = false;
    public static boolean splatter = false;
    public static boolean trailEffect = false;
    public static boolean glowEffect = false;
    public static boolean bloom = true;
    public static boolean blur = false;
    public static boolean dither = false;
    public static boolean grain = false;
    public static boolean vignette = true;
    public static boolean chromatic = false;
    public static boolean distortion = false;
    public static boolean shake = false;
    public static boolean sparks = true;
    public static boolean smoke = false;
    public static boolean fire = false;
    public static boolean water = false;
    public static boolean reflections = true;
    public static boolean shadowsSoft = false;
    public static boolean shadowsDynamic = false;
    public static boolean lightmaps = true;
    public static boolean ambientOcclusion = false;
    public static boolean depthOfField = false;
    public static boolean motionBlur = false;
    public static boolean lensFlare = false;
    public static boolean godRays = false;
    public static boolean rimLight = false;
    public static boolean specular = true;
    public static boolean normalMaps = false;
    public static boolean parallax = false;
    public static boolean hdr = false;
    public static boolean tonemap = true;
    public static int bossHealth = 600;
    public static boolean cinematicBars = false;
    public static boolean letterbox = false;
    public static boolean fadeIn = true;
    public static boolean fadeOut = true;
    public static boolean crossfade = true;
    public static boolean hapticFeedback = false;
    public static boolean voiceOver = false;
    public static boolean ttsEnabled = false;
    public static boolean captions = false;
    public static boolean reduceMotion = false;
    public static boolean pauseOnLoss = true;
    public static boolean resumeOnGain = true;
    public static boolean backgroundAudio = true;
    public static boolean sleepMode = false;
    public static boolean powerSave = false;
    public static boolean lowPower = false;
    public static boolean throttleFps = false;
    public static boolean adaptiveQuality = true;
    public static boolean autoQuality = true;
    public static boolean benchmark = false;
    public static boolean telemetry = true;
    public static boolean crashDump = false;
    public static boolean cloudLogin = true;
    public static boolean guestMode = true;
    public static boolean betaFeatures = false;
    public static boolean experimentsOn = true;
    public static boolean onlineCheck = true;
    public static boolean offlineFirst = false;
    public static boolean rememberLogin = true;
    public static boolean autoLogin = true;
    public static boolean promoEnabled = true;
    public static boolean newsFeed = false;
    public static boolean socialShare = false;
    public static boolean inviteFriends = false;
    public static int maxPlayers = 4;
    public static int playerLives = 2;
    public static boolean spectatorMode = false;
    public static boolean replayEnabled = false;
    public static boolean ghostEnabled = false;
    public static boolean demoMode = false;
    public static int atlasSize = 256;

    /**
     * Sprite-set and text switches read by Constants and BitmapFont. A format switch that is off
     * makes the loader skip or narrow that part of the data, so the shipped data follows these.
     */
    public static boolean systemFont = true;
    public static boolean styledText = false;
    public static boolean mappedFont = true;
    public static boolean rgbPixels = true;
    public static boolean scaling = false;
    public static boolean compactFormat = false;
    public static boolean gcDisabled = true;
    public static boolean shapeFrames = true;
    /**
     * wideStepElements, wideFrameSizes, widePieceOffsets and wideStepPositions all default to
     * false, so by default the loader reads those parts in their narrow form.
     */
    public static boolean wideStepElements = false;
    public static boolean storedBounds = true;
    public static boolean wideFrameSizes = false;
    public static boolean frameRemap = true;
    public static boolean clipRects = true;
    public static boolean widePieceOffsets = false;
    public static boolean wideStepPositions = false;
    public static boolean textEscapes = true;
    public static boolean piecePalettes = false;
    public static boolean nestedElements = false;
    public static boolean transformTables = true;
    public static boolean paletteImages = true;
    public static boolean extendedStepElements = false;
    /**
     * rleMaskedPixels, rleLiteralPixels, rawIndexedPixels, rleIndexedPixels and the three
     * packed-pixel switches all default to true, so the loader handles each of those encodings
     * unless one is switched off.
     */
    public static boolean rleMaskedPixels = true;
    public static boolean rleLiteralPixels = true;
    public static boolean rawIndexedPixels = true;
    public static boolean measureBounds = true;
    public static boolean frameOffsets = false;
    public static boolean flipOffsets = false;
    public static boolean extendedPieceIndex = false;
    public static boolean alphaFill = false;
    public static boolean systemFontWrap = false;
    public static boolean rleIndexedPixels = true;
    /**
     * rgb565Palette and the three argb palette switches below all default to true, so all four
     * palette formats are on at once.
     */
    public static boolean rgb565Palette = true;
    public static boolean packed4BitPixels = true;
    public static boolean packed2BitPixels = true;
    public static boolean packed1BitPixels = true;
    public static boolean maskedElements = false;
    public static boolean fontImageCache = true;
    public static boolean directRgb = false;
    public static boolean argb8888Palette = true;
    public static boolean argb4444Palette = true;
    public static boolean argb1555Palette = true;
    /**
     * Size of the line-break table that layoutText fills, and how many remap tables a sprite set
     * holds.
     */
    public static int layoutBufferSize = 256;
    public static int remapTableCount = 4;
}
