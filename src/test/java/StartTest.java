/*
 * Starts the host with a descriptor of SMS-* attributes, then checks what SmsConfig holds and that
 * the locked game shows the wrapper screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The first start in the host: the descriptor's SMS-* settings are loaded by their rules and the
 * locked game shows the wrapper screen.
 */
public class StartTest {
   @Test
   public void firstStartLoadsTheDescriptorAndShowsTheLockedWrapper() throws Exception {
      // Preset values let the asserts tell a parsed value from a kept one: the GLClub list {9} and
      // demoTrials 5 survive their entries.
      SmsConfig.screenMode = 0;
      SmsConfig.platformRequestAction = 3;
      SmsConfig.glClubReadAndAcceptButtonForCarriers = new int[]{9};
      SmsConfig.priceTextOnGetButtonForCarriers = new int[]{9};
      SmsConfig.demoTrials = 5;
      // Out-of-range numbers come back as other values (7 as 2, 9 as 0, 5 as 1). A list with a
      // space after its separator is not taken, and the text null gives an empty list. A trailing
      // separator leaves a null name.
      Host.start("SMS-IsTouchscreen: yes\nSMS-EnableSMSHeader: 0\nSMS-ScreenMode: 7\nSMS-PlatformRequestType: 9\n"
            + "SMS-PlatformRequestAction: 5\nSMS-UseLegalTextDuringBuyScreenForCarriers: 1;2;3\n"
            + "SMS-UseGLClubReadAndAcceptButtonForCarriers: 1; 2\nSMS-UsePriceTextOnGetButtonForCarriers: null\n"
            + "SMS-RmsNames: a;b;\nSMS-DemoTrials: x\nSMS-SplashTime: 250\n");

      // The wrapper screen is current, the game may not run, and the start state is 1.
      assertSame(Log.timer, Host.current());
      assertFalse(Log.canRun());
      assertEquals(1, GloftZOM2.startState);

      assertTrue(SmsConfig.isTouchscreen);
      assertFalse(SmsConfig.enableSmsHeader);
      assertEquals(2, SmsConfig.screenMode);
      assertEquals(0, SmsConfig.platformRequestType);
      assertEquals(1, SmsConfig.platformRequestAction);
      assertArrayEquals(new int[]{1, 2, 3}, SmsConfig.legalTextDuringBuyScreenForCarriers);
      assertArrayEquals(new int[]{9}, SmsConfig.glClubReadAndAcceptButtonForCarriers);
      assertArrayEquals(new int[0], SmsConfig.priceTextOnGetButtonForCarriers);
      assertArrayEquals(new String[]{"a", "b", null}, SmsConfig.rmsNames);
      assertEquals(5, SmsConfig.demoTrials);
      assertEquals(250, SmsConfig.splashTime);
   }
}
