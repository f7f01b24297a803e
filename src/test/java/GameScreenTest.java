/*
 * Reaches the game canvas as a user does: the headless host starts the MIDlet and the demo command
 * is taken. Both tests then share that engine and its loop thread, one reading sprite steps and
 * painted pixels, the other pausing and restarting.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game screen as the program reaches it: a demo play chosen on the wrapper screen.
 */
public class GameScreenTest {
   static GameEngine engine;

   @BeforeClass
   public static void demoPlay() throws Exception {
      Host.start("SMS-Address: 5550100\n");
      // Set before the command, because commandAction hands this value to the demo timer it
      // starts.
      SmsConfig.demoTimeoutMs = 60000;
      Log.timer.commandAction(Log.timer.demoCommand, Log.timer);
      assertTrue(Host.waitFor(new Host.Condition() {
         public boolean holds() { return Host.current() instanceof GameEngine; }
      }, 5000));
      engine = (GameEngine) Host.current();
   }

   /** The steps the sprite shows over the given time, as the loop thread moves it. */
   static String stepsSeen(long millis) throws InterruptedException {
      StringBuffer seen = new StringBuffer();
      long end = System.currentTimeMillis() + millis;
      while (System.currentTimeMillis() < end) {
         char step = (char) ('0' + engine.sprite.getFrame());
         // A step is recorded only when it differs from the last one recorded, so samples 0, 0, 1,
         // 2, 2, 0 read "0120".
         if (seen.length() == 0 || seen.charAt(seen.length() - 1) != step) {
            seen.append(step);
         }
         Thread.sleep(10);
      }
      return seen.toString();
   }

   @Test
   public void theLevelSpriteAnimatesAndTheScreenShowsSpriteAndBothTexts() throws Exception {
      assertEquals(1, engine.level);
      assertEquals(3, engine.spriteSet.getFrameCount());
      String steps = stepsSeen(2000);
      // "20" can only appear once step 2 has wrapped back to 0, so this shows that the loop both
      // advances and repeats.
      assertTrue(steps, steps.indexOf("20") >= 0 && steps.indexOf('1') >= 0);

      // The loop is stopped and given time to exit, and the sprite is reset to step 0, so the
      // painted pixels cannot change under the checks.
      GameEngine.releaseScreen();
      Thread.sleep(100);
      engine.sprite.setAnimation(0, 1000);
      Image image = Host.canvas();
      engine.paint(image.getGraphics());
      assertEquals(0x3080FF, Host.pixel(image, 120, 160));
      assertEquals(0xFFFFFF, Host.pixel(image, 120, 150));
      boolean title = false;
      for (int x = 90; x < 150; x++) {
         title |= Host.pixel(image, x, 8) == 0;
      }
      assertTrue(title);
      assertEquals(0x2060C0, Host.pixel(image, 116, 289));
      // Restarts the loop so the other test finds it running.
      engine.start();
   }

   @Test
   public void pauseStopsTheLoopAndStartResumesIt() throws Exception {
      GloftZOM2.instance2.pauseApp();
      Thread.sleep(100);
      assertEquals(1, stepsSeen(1000).length());
      GloftZOM2.instance2.startApp();
      assertTrue(stepsSeen(1000).length() > 1);
      assertSame(engine, Host.current());
   }
}
