/*
 * Runs the game's MIDlet lifecycle: startApp creates and initialises a GameEngine once, then
 * resumes and starts it on every start. pauseApp releases the screen, and destroyApp drops the
 * engine.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
   private static GameEngine engine;
   static GameMidlet instance;
   private boolean initialized = false;

   public void initialize() {
      if (this.initialized) {
         return;
      }

      this.initialized = true;
      instance = this;
   }

   public void startApp() {
      this.initialize();
      Display.getDisplay(this);

      // engine is static, so a pause keeps it, and only destroyApp clears it.
      if (engine == null) {
         engine = new GameEngine(this, Display.getDisplay(this));
         engine.init();
      }

      engine.resume();
      engine.start();
   }

   public void pauseApp() {
      GameEngine.releaseScreen();
   }

   public void destroyApp(boolean unconditional) {
      engine = null;
      this.notifyDestroyed();
   }
}
