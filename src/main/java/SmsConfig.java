/**
 * Keeps application settings in static fields with built-in defaults.
 * SmsConfigLoader.initializeFromJad overwrites many of them from descriptor properties, and a
 * field whose property is missing or fails to parse keeps the value set here.
 */
public class SmsConfig
{
    static boolean useWapShop = false;

    static boolean isTouchscreen = false;

    /**
     * The loader accepts 0, 1 or 2 and maps any other number to 2.
     */
    static int screenMode = 2;
    static boolean lockScreenMode = false;

    static boolean isNokiaS40 = false;

    static boolean enableSmsHeader = true;

    static boolean useUtf8Encoding = true;

    static boolean useCommandBar = false;

    //softkey OK is on the left instead of the right
    static boolean softkeyOkOnLeft = true;
    
    //remove the select softkey
    public static boolean removeSelectSoftkey = false;
    
    //x offset for softkeys from the screen borders
    static int softkeyXOffset = 2;

    /**
     * The loader maps numbers other than 0 to 2 to 0, not to this default of 1.
     */
    static int platformRequestType = 1;
    
    /**
     * The loader accepts 0 to 3 and maps any other number to 1.
     */
    static int platformRequestAction = 1;

    static boolean concatenateAliasAndUnlock = false;

    static boolean useAlphaBanners = true;

    static boolean useFakeSmsForUnlock = false;
    
    static boolean useLegalTextDuringBuyScreen = false;

    /**
     * Carrier lists start empty rather than null. The loader sets them to ';'-separated integers,
     * or to an empty array when the property is empty or starts with "null".
     */
    static int[] legalTextDuringBuyScreenForCarriers = new int[0];

    static boolean useBuyNowTextInBuyScreen = false;

    static int screenLayout = 1;

    static boolean useFlagO = false;

    static boolean useWapOptionInCountrySelection = false;

    static boolean useOptionalLogo = true;

    static boolean showMoreCountriesWhenAutoDetected = true;

    /**
     * The loader copies this number as given, with no range check.
     */
    static int demoTrials = 1;

    /**
     * splash screen time, ms
     */
    static int splashTime = 3000;

    static int demoTimeoutMs = 3000;

    /**
     * background color for splash screen
     */
    static int splashBackgroundColor = 0x00FFFFFF;

    /**
     * Stays null until the loader finds the property. It then holds the ';'-separated names, or an
     * empty array for empty, quoted-empty or "null" values.
     */
    static String[] rmsNames = null;
    
    static boolean callBuyScreenAfterRestore = false;
    
    static boolean useDemoCustomTimerTask = false;
    
    static boolean keepResourcesLoaded = false;
    
    static boolean highlightLastMenuSelectedOption = false;
    
    static boolean notDrawOtherOperators = false;
    
    static boolean languageSelectionMenu = true;
    
    static boolean clearTheScreen = false;
    
    static boolean hasGlClub = false;
    
    // default WAP shop URL
    static String wapShopUrl = "http://wapshop.example/";
    
    static boolean getGlClubLegalLinkFromJad = false;
    
    static int[] glClubReadAndAcceptButtonForCarriers = new int[0];
        
    static int[] priceTextOnGetButtonForCarriers = new int[0];

    static boolean glClubRedirectToMoreLegalPage = false;
    
    static boolean hasBogof = false;
    
    static boolean usePauseAppInPlayGameMethod = false;
    
    static boolean showLegalLink = false;
    
    static boolean useFakeSmsSent = false;
    
    static boolean useNewBuyFlow = false;

    static boolean usePublisherLogo = false;

    static boolean forceUppercase = true;
    
    static boolean forceUppercaseButtons = true;
    
    static int defaultColor = 0x66FFFFFF;
    
    static boolean showLoadingBar = true;
    
    static boolean useDirectPurchase = false;
    
    static boolean skipIntroScreen = false;

    static boolean enableDebugLog = false;
    
    static boolean useSmallFont = false;
    
    static boolean allowRetry = false;
    
    static boolean useSoftkeyHints = false;
    
}
