/*
 * Extends GameMidlet so that the game starts only when Log.canRun() allows it; otherwise startApp
 * starts a Log controller instead. The constructor sets the shop switch once, and the static
 * paused flag set in startApp and pauseApp is what the countdown threads check before they expire.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GloftZOM2 extends GameMidlet {
   public static GloftZOM2 instance2;
   public static boolean resumed = false;
   private static Log controller;
   public static int startState = 0;
   public static boolean paused = false;
   private boolean wrapperInitialized = false;

   /**
    * This can be called more than once; the wrapperInitialized flag makes every call after the
    * first a no-op.
    */
   public void initializeWrapper() {
      if (this.wrapperInitialized) {
         return;
      }

      this.wrapperInitialized = true;
      Log.log(" ---------------------------------- SMSWrapperMIDlet() ");
      instance2 = this;
      String val = "1";

      // val is the constant "1", so useWapShop becomes true and the JAD settings are always
      // loaded.
      if (val != null) {
         if (val.startsWith("0")) {
            SmsConfig.useWapShop = false;
         } else {
            SmsConfig.useWapShop = true;
         }
      }

      if (SmsConfig.useWapShop) {
         SmsConfigLoader.initializeFromJad();
      }

      if (SmsConfig.isNokiaS40) {
         try {
            // Any failure here, such as a missing resource, is swallowed, so construction still
            // completes.
            Player player = Manager.createPlayer(this.getClass().getResourceAsStream("/dummy.mid"), "audio/midi");
            player.close();
         } catch (Throwable e) {
         }
      }
   }

   public void startApp() {
      Log.log(" ---------------------------------- startApp() ");
      paused = false;

      if (SmsConfig.useDemoCustomTimerTask) {
         if (ElapsedTimer.thread != null) {
            ElapsedTimer.thread.interrupt();
         }

         if (Log.demoTimerThread != null) {
            Log.demoTimerThread.interrupt();
         }
      }

      // startState starts at 0; after the controller has run it is 1, and the game then starts
      // only once resumed is true.
      if (Log.canRun() && (startState == 0 || startState == 1 && resumed)) {
         super.startApp();
      } else {
         // The controller is created once and reused on later starts.
         if (controller == null) {
            controller = new Log();
         }

         if (SmsConfig.useDemoCustomTimerTask) {
            controller.setStartTime(System.currentTimeMillis());
         }

         controller.start();
         startState = 1;
      }
   }

   public void pauseApp() {
      // paused is set even when the game is not allowed to run, so the timers see the pause
      // either way.
      paused = true;

      if (Log.canRun()) {
         try {
            super.pauseApp();
         } catch (Exception e) {
         }
      }
   }

   public void destroyApp(boolean unconditional) {
      // When the game may not run, the parent is not called, so the engine is kept and
      // notifyDestroyed is not called from here.
      if (Log.canRun()) {
         try {
            super.destroyApp(true);
         } catch (Exception e) {
         }
      }
   }

   public GloftZOM2() {
      this.initializeWrapper();
   }
}
