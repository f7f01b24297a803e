/*
 * Copies application descriptor properties into SmsConfig's static fields. initializeFromJad reads
 * each property in its own try block through one of four private readers. A missing or malformed
 * property therefore skips only that field, which keeps its current value, while later properties
 * still load. Each reader asks the MIDlet held in GloftZOM2.instance2 for the value and throws
 * when it is absent. Booleans are false only for values starting with '0', integers are trimmed
 * and parsed as decimal, and lists are split on ';' by splitString.
 */
import javax.microedition.midlet.MIDlet;

public class SmsConfigLoader
{
    /**
     * The properties are independent, so their order matters only for the debug log. A reader
     * exception is caught right around its own assignment and never ends the method.
     */
    public static void initializeFromJad()
    {
        Log.debug("+SMSWrapperConfigFileInitializer.initializeFromJad()");
        
        try {
            
            // An absent property throws before the assignment, so the field keeps its default
            // instead of becoming false.
            SmsConfig.isTouchscreen = readBooleanProperty("SMS-IsTouchscreen");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            // Values 0 to 2 are copied and any other number selects 2. A non-numeric value throws
            // before the switch, so screenMode stays as it was.
            int iTemp = readIntProperty("SMS-ScreenMode");
            switch (iTemp) {
                case 0: {
                    SmsConfig.screenMode = 0;
                    break;
                }
                case 1: {
                    SmsConfig.screenMode = 1;
                    break;
                }
                case 2: {
                    SmsConfig.screenMode = 2;
                    break;
                }
                default: {
                    SmsConfig.screenMode = 2;
                    break;
                }
            }

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
                
        
        try {
            
            SmsConfig.lockScreenMode = readBooleanProperty("SMS-LockScreenMode");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.isNokiaS40 = readBooleanProperty("SMS-IsNokiaS40");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.enableSmsHeader = readBooleanProperty("SMS-EnableSMSHeader");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.useUtf8Encoding = readBooleanProperty("SMS-UseUTF8Encoding");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.useCommandBar = readBooleanProperty("SMS-UseCommandBar");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.softkeyOkOnLeft = readBooleanProperty("SMS-SoftkeyOKOnLeft");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.removeSelectSoftkey = readBooleanProperty("SMS-RemoveSelectSoftkey");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            // The offset is copied without a range check, so negative values pass through.
            SmsConfig.softkeyXOffset = readIntProperty("SMS-SoftkeyXOffsetFromBorders");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            // Numbers outside 0 to 2 fall back to 0, not to the field's default of 1: a value of 7
            // gives 0, while a missing property keeps 1.
            int iTemp = readIntProperty("SMS-PlatformRequestType");
            switch (iTemp) {
                case 0: {
                    SmsConfig.platformRequestType = 0;
                    break;
                }
                case 1: {
                    SmsConfig.platformRequestType = 1;
                    break;
                }
                case 2: {
                    SmsConfig.platformRequestType = 2;
                    break;
                }
                default: {
                    SmsConfig.platformRequestType = 0;
                    break;
                }
            }

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            // Numbers outside 0 to 3 fall back to 1, the same as the field's default.
            int iTemp = readIntProperty("SMS-PlatformRequestAction");
            switch (iTemp) {
                case 0: {
                    SmsConfig.platformRequestAction = 0;
                    break;
                }
                case 1: {
                    SmsConfig.platformRequestAction = 1;
                    break;
                }
                case 2: {
                    SmsConfig.platformRequestAction = 2;
                    break;
                }
                case 3: {
                    SmsConfig.platformRequestAction = 3;
                    break;
                }
                default: {
                    SmsConfig.platformRequestAction = 1;
                    break;
                }
            }

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.concatenateAliasAndUnlock = readBooleanProperty("SMS-ConcatenateALIASandUNLOCK");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.useAlphaBanners = readBooleanProperty("SMS-UseAlphaBanners");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.useLegalTextDuringBuyScreen = readBooleanProperty("SMS-UseLegalTextDuringBuyScreen");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            // A value of "1;4;9" gives {1, 4, 9}. One bad piece throws and leaves the whole list
            // unchanged.
            SmsConfig.legalTextDuringBuyScreenForCarriers = readIntArrayProperty("SMS-UseLegalTextDuringBuyScreenForCarriers");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.useBuyNowTextInBuyScreen = readBooleanProperty("SMS-UseBuyNowTextInBuyScreen");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        // Unlike the other catches, this one discards the exception without logging it.
        try {
            
            SmsConfig.useWapOptionInCountrySelection = readBooleanProperty("SMS-UseWAPOptionInCountrySelection");

        } catch (Exception e) {}
        
        
        try {
            
            SmsConfig.useOptionalLogo = readBooleanProperty("SMS-UseOptionalLogo");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.showMoreCountriesWhenAutoDetected = readBooleanProperty("SMS-ShowMoreCountriesWhenAutoDetected");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            // Copied without a range check, so zero or negative counts pass through.
            SmsConfig.demoTrials = readIntProperty("SMS-DemoTrials");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            // No range check applies, so 0 or a negative time is stored as given.
            SmsConfig.splashTime = readIntProperty("SMS-SplashTime");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            // Only decimal is accepted: "16777215" gives 0x00FFFFFF, while "0xFFFFFF" fails to
            // parse and keeps the default.
            SmsConfig.splashBackgroundColor = readIntProperty("SMS-SplashBackgroundColor");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            // An empty, quoted-empty or "null" value gives an empty array. Otherwise the ';'
            // pieces are stored untrimmed.
            SmsConfig.rmsNames = readStringArrayProperty("SMS-RmsNames");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.callBuyScreenAfterRestore = readBooleanProperty("SMS-CallBuyScreenAfterRestore");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.useDemoCustomTimerTask = readBooleanProperty("SMS-UseDemoCustomTimerTask");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.keepResourcesLoaded = readBooleanProperty("SMS-KeepResourcesLoaded");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.highlightLastMenuSelectedOption = readBooleanProperty("SMS-HighlightLastMenuSelectedOption");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.notDrawOtherOperators = readBooleanProperty("SMS-NotDrawOtherOperators");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.languageSelectionMenu = readBooleanProperty("SMS-LanguageSelectionMenu");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.clearTheScreen = readBooleanProperty("SMS-ClearTheScreen");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.getGlClubLegalLinkFromJad = readBooleanProperty("SMS-GetGLClubLegalLinkFromJad");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.hasGlClub = readBooleanProperty("SMS-HasGLClub");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.hasBogof = readBooleanProperty("SMS-HasBOGOF");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.useFakeSmsForUnlock = readBooleanProperty("SMS-UseFakeSMSForUnlock");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {

            SmsConfig.usePauseAppInPlayGameMethod = readBooleanProperty("SMS-UsePauseAppInPlayGameMethod");
            
        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.useFakeSmsSent = readBooleanProperty("SMS-UseFakeSMSSent");
            
        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.forceUppercase = readBooleanProperty("SMS-ForceUppercase");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.forceUppercaseButtons = readBooleanProperty("SMS-ForceUppercaseButtons");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.glClubReadAndAcceptButtonForCarriers = readIntArrayProperty("SMS-UseGLClubReadAndAcceptButtonForCarriers");
            
        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            SmsConfig.glClubRedirectToMoreLegalPage = readBooleanProperty("SMS-GlClubRedirectToMoreLegalPage");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        try {
            
            // Uses the same ';' list format and failure rules as the other carrier lists.
            SmsConfig.priceTextOnGetButtonForCarriers = readIntArrayProperty("SMS-UsePriceTextOnGetButtonForCarriers");

        } catch (Exception e) {
            Log.debug(e.getMessage());
        }
        
        
        Log.debug("-SMSWrapperConfigFileInitializer.initializeFromJad()");
    }
    
    
    private static boolean readBooleanProperty(String propertyName) throws Exception
    {
        // getAppProperty returns null for a property that neither the descriptor nor the manifest
        // defines, and that null becomes an exception below.
        String propertyValue = ((MIDlet)GloftZOM2.instance2).getAppProperty(propertyName);
        if (propertyValue == null) {
            throw new Exception("Property " + propertyName + " not present in jad file.");
        }
        
        Log.debug("Property " + propertyName + " is present in jad file. Value " + propertyValue + ".");
        // The value is not trimmed and only a leading '0' means false: "0" and "01" give false,
        // while "1", "true" and "false" all give true.
        return !propertyValue.startsWith("0");
    }
    
    
    private static int readIntProperty(String propertyName) throws Exception
    {
        // Same lookup as readBooleanProperty; an absent value throws before anything is parsed.
        String propertyValue = ((MIDlet)GloftZOM2.instance2).getAppProperty(propertyName);
        if (propertyValue == null) {
            throw new Exception("Property " + propertyName + " not present in jad file.");
        }
        
        try {
            // The log line comes before parsing, so a logged value can still be rejected just
            // below.
            Log.debug("Property " + propertyName + " is present in jad file. Value " + propertyValue + ".");
            // The value is trimmed before parsing, so " 12 " gives 12, while "12px" or hex text
            // throws NumberFormatException.
            return Integer.parseInt(propertyValue.trim());
        }
        catch (NumberFormatException ex) {
            // The parse error is rethrown as a plain Exception, so initializeFromJad's catch
            // handles it the same way as an absent property.
            throw new Exception("Property " + propertyName + " is not a valid integer.");            
        }
    }
    
    
    private static String[] readStringArrayProperty(String propertyName) throws Exception
    {
        String propertyValue = ((MIDlet)GloftZOM2.instance2).getAppProperty(propertyName);
        if (propertyValue == null) {
            throw new Exception("Property " + propertyName + " not present in jad file.");
        }
        
        Log.debug("Property " + propertyName + " is present in jad file. Value " + propertyValue + ".");
        
        // These checks run on the untrimmed value. Anything starting with "null", an empty value,
        // two quote marks, or two quote marks followed by ';' gives an empty array.
        if (propertyValue.startsWith("null") || propertyValue.equals("") || propertyValue.equals("\"\"") || propertyValue.equals("\"\";")) {
            return new String[0];
        }
                    
        // Pieces are not trimmed: "a; b" gives "a" and " b".
        return splitString(propertyValue.trim(), ";");
    }
    
    
    private static int[] readIntArrayProperty(String propertyName) throws Exception
    {
        String propertyValue = ((MIDlet)GloftZOM2.instance2).getAppProperty(propertyName);
        if (propertyValue == null) {
            throw new Exception("Property " + propertyName + " not present in jad file.");
        }
        
        Log.debug("Property " + propertyName + " is present in jad file. Value " + propertyValue + ".");
        
        // Unlike the string reader, quoted-empty forms are not matched here; they go on to
        // parsing, where they throw.
        if (propertyValue.startsWith("null") || propertyValue.equals("")) {
            return new int[0];
        }
        
        // The trimmed value is split, so "7" with no separator gives the one-element list {7}.
        String[] stringArray = splitString(propertyValue.trim(), ";");
        int [] intArray = new int[stringArray.length];
        
        for (int i = 0; i < stringArray.length; i++) {
            try {
                // Pieces are not trimmed, so "1; 2" throws. The empty piece from "1;;2" and the
                // null last slot from "1;2;" also throw, since Integer.parseInt rejects both.
                intArray[i] = Integer.parseInt(stringArray[i]);                
            }
            catch (NumberFormatException ex) {
                // One bad piece rejects the whole list, so the caller keeps the field's previous
                // array.
                throw new Exception("Property " + propertyName + " has a not valid integer.");                      
            }            
        }
        
        return intArray;
    }
    
    
    /**
     * Splits on a single-character separator with no trimming. The first pass counts separators
     * to size the array, and the second pass cuts the pieces. A trailing separator leaves the
     * last slot null: "a;b;" gives {"a","b",null}.
     */
    private static String[] splitString(String value, String separator)
    {
        int index = -1;
        int oldIndex = 0, count = 0;
        String[] strings = null;
        
        // The search starts at index+1 from -1, so a separator at position 0 is counted too.
        while((index = value.indexOf(separator, index + 1)) != -1)
        {
            count++;
        }        
        // There is one slot per separator plus one: "a;b" has one separator and gets two slots.
        strings = new String[count + 1];
        
        index = 0;
        // Starting at -1 lets the pre-increment below write the first piece into slot 0.
        oldIndex = -1;
        int idx = 0;
        
        while((index = value.indexOf(separator, idx)) != -1)
        { 
            // Each piece runs from idx up to the next separator, so a leading separator yields an
            // empty first piece: ";a" gives {"", "a"}.
            strings[oldIndex = oldIndex + 1] = value.substring(idx, index); 
            idx = index + 1; 
        }
        
        // The tail after the last separator fills the last slot.
        if (idx < value.length() && oldIndex + 1 < strings.length) {
            // For "a;b", the loop stores "a" in slot 0 and leaves idx at 2, so "b" lands in slot 1
            // here.
            strings[oldIndex + 1] = value.substring(idx, value.length());
        }
        
        return strings;
    }
}
