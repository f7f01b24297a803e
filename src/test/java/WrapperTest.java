/*
 * Drives the SMS wrapper screen, Log.timer, through its commands in the host and checks the unlock
 * state, the stored settings and which screen is current. The host starts once with an SMS address
 * and message, and the demo time is cut to 1.5 seconds. Tests run in name order and share this
 * state, so a demo played in one test shapes the next, and the exit test runs last.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The SMS wrapper as GloftZOM2 starts it in the host, whose sms:// connection sends nothing.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WrapperTest {
   @BeforeClass
   public static void firstStart() throws Exception {
      Host.start("SMS-Address: 5550100\nSMS-Message: UNLOCK\n");
      // Short enough that a demo ends well within showing's 4-second wait.
      SmsConfig.demoTimeoutMs = 1500;
   }

   /**
    * Polls for up to 4 seconds until the current displayable has the given type; returns whether
    * it did.
    */
   static boolean showing(final Class type) throws InterruptedException {
      return Host.waitFor(new Host.Condition() {
         public boolean holds() { return type.isInstance(Host.current()); }
      }, 4000);
   }

   @Test
   public void buyFailsOnThisHostAndCanBeTriedAgain() throws Exception {
      // Two rounds show that a failed send leaves the screen ready for another try.
      for (int attempt = 0; attempt < 2; attempt++) {
         Log.timer.commandAction(Log.timer.buyCommand, Log.timer);
         assertTrue(Host.waitFor(new Host.Condition() {
            // Waits until sending has stopped and an error has been recorded.
            public boolean holds() { return !Log.sending && Log.lastError() != null; }
         }, 4000));
         assertNotNull(Log.lastError());
         assertFalse(Log.canRun());
         assertEquals(0, Log.sentCount);
         // Nothing is stored under the first SMS text key after a failed send.
         assertNull(Log.loadSetting(Log.smsTexts[0]));
         assertSame(Log.timer, Host.current());
      }
   }

   @Test
   public void demoPlayRunsTheGameUntilItsTimeIsOverThenNoMorePlaysAreOffered() throws Exception {
      // The demo switches to the game, which may run, then returns to the wrapper once its 1.5
      // seconds are up.
      Log.timer.commandAction(Log.timer.demoCommand, Log.timer);
      assertTrue(showing(GameEngine.class));
      assertTrue(Log.canRun());
      assertTrue(showing(Log.class));
      assertFalse(Log.canRun());
      // The setting under smsTexts[8] now reads "1".
      assertEquals("1", Log.loadSetting(Log.smsTexts[8]));

      // After a restart with the demo used up, another demo request leaves the game locked on the
      // wrapper.
      GloftZOM2.instance2.startApp();
      Log.timer.commandAction(Log.timer.demoCommand, Log.timer);
      assertFalse(Log.canRun());
      assertSame(Log.timer, Host.current());
   }

   @Test
   public void elapsedTimerSkipsGapsOutsideTwoSeconds() throws Exception {
      // A last tick a minute back is a gap past two seconds, so it is not counted: after 300 ms,
      // between 300 and 800 ms remain.
      ElapsedTimer.lastTick = System.currentTimeMillis() - 60000;
      ElapsedTimer.start2(800);
      Thread.sleep(300);
      assertTrue(ElapsedTimer.remainingTime > 300 && ElapsedTimer.remainingTime <= 800);
      // A tick a minute ahead is skipped the same way, instead of counting as negative time.
      ElapsedTimer.lastTick = System.currentTimeMillis() + 60000;
      Thread.sleep(600);
      assertTrue(ElapsedTimer.remainingTime > 0 && ElapsedTimer.remainingTime <= 800);
      // The timer drops its instance once its time has run out.
      assertTrue(Host.waitFor(new Host.Condition() {
         public boolean holds() { return ElapsedTimer.instance == null; }
      }, 3000));
   }

   @Test
   public void pauseHoldsEitherDemoTimerUntilTheResume() throws Exception {
      // Three trials leave a demo for each timer kind after the earlier test.
      SmsConfig.demoTrials = 3;
      for (int custom = 0; custom < 2; custom++) {
         // Round 0 uses the default timer and round 1 the custom timer task.
         SmsConfig.useDemoCustomTimerTask = custom == 1;
         Log.timer.commandAction(Log.timer.demoCommand, Log.timer);
         GloftZOM2.instance2.pauseApp();
         // Paused for 2.5 s, past the 1.5 s demo, the game is still current and allowed to run.
         Thread.sleep(2500);
         assertTrue(Log.canRun());
         assertTrue(Host.current() instanceof GameEngine);
         // After the resume the remaining time runs out and the wrapper returns.
         GloftZOM2.instance2.startApp();
         assertTrue(showing(Log.class));
         assertFalse(Log.canRun());
      }
      // A timer that expires while another screen is up brings the wrapper back.
      GloftZOM2.paused = true;
      // An immediate expiry is scheduled while paused, with another screen shown.
      DelayedTask.schedule2(0);
      javax.microedition.lcdui.Display.getDisplay(GloftZOM2.instance2).setCurrent(new Form(""));
      Thread.sleep(800);
      // While paused, the Form stays current.
      assertTrue(Host.current() instanceof Form);
      GloftZOM2.paused = false;
      assertTrue(showing(Log.class));
   }

   @Test
   public void screenShowsTheDescriptorsNumberAndText() {
      Image image = Host.canvas();
      // Paints the wrapper onto a canvas, then looks for white text pixels in the 16-pixel bands
      // starting at y 4 and y 24.
      Log.timer.paint(image.getGraphics());
      for (int line = 0; line < 2; line++) {
         boolean text = false;
         for (int x = 4; x < 100; x++) {
            for (int y = 4 + line * 20; y < 20 + line * 20; y++) {
               text |= Host.pixel(image, x, y) == 0xFFFFFF;
            }
         }
         assertTrue("line " + line, text);
      }
   }

   @Test
   public void theExitCommandEndsTheMIDlet() throws Exception {
      // Exit ends the MIDlet, so the emulator's current MIDlet is no longer GloftZOM2.instance2;
      // this test must run last.
      Log.timer.commandAction(Log.timer.exitCommand, Log.timer);
      assertTrue(Host.waitFor(new Host.Condition() {
         public boolean holds() { return MIDletBridge.getCurrentMIDlet() != GloftZOM2.instance2; }
      }, 4000));
   }
}
