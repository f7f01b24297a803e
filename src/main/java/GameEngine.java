import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's Canvas. init() loads the sprite set of GameConfig.startLevel and the two fonts, and
 * the loop thread plays an AnimatedSprite on that set and repaints every GameConfig.frameDelay ms.
 * The game's own play is not part of this program.
 */
public class GameEngine extends Canvas implements Runnable {
   /**
    * Sprite-set resource of each level. Levels are numbered from 1, so level 1 is entry 0.
    */
   static String[] levelTable;
   /**
    * With bit 0x20 set, AnimatedSprite hands its drawing to drawSprite.
    */
   static int renderFlags = 0;
   // The loop runs while this is its own thread, so releaseScreen stops it by clearing it.
   private static Thread loop;

   private final MIDlet midlet;
   private final Display display;
   int level;
   RotatedSprite spriteSet;
   AnimatedSprite sprite;
   Constants text;
   GlyphFont glyphFont;
   private long lastTime;

   GameEngine(MIDlet midlet, Display display) {
      this.midlet = midlet;
      this.display = display;
      setFullScreenMode(GameConfig.fullScreen);
   }

   void init() {
      levelTable = new String[]{"/level1.bin"};
      // Capped at Limits.lastIndex + 1, so level - 1 below never goes past Limits.lastIndex; a
      // startLevel below 1 is not raised.
      level = Math.min(GameConfig.startLevel, Limits.lastIndex + 1);
      spriteSet = new RotatedSprite();
      // readResource gives null when the resource is missing or cannot be read.
      spriteSet.loadFrames(readResource(levelTable[level - 1]), 0);
      // Halving the screen size puts the sprite at the centre, e.g. 240x320 gives 120, 160, in
      // pixels.
      sprite = new AnimatedSprite(spriteSet, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
      // Each step lasts its duration times this many milliseconds.
      sprite.setAnimation(0, GameConfig.frameDelay * 4);
      text = new Constants();
      text.setText("/text.fnt");
      text.initTextBuffers(0);
      glyphFont = new GlyphFont();
      glyphFont.parse(readResource("/digits.fnt"));
   }

   static byte[] readResource(String name) {
      try {
         InputStream in = ResourceLoader.openStream(name);
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[1024];
         int count;

         while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
         }

         in.close();
         return out.toByteArray();
      } catch (Exception e) {
         return null;
      }
   }

   void resume() {
      display.setCurrent(this);
   }

   void start() {
      // Only one loop thread runs at a time; calling start while it runs does nothing.
      if (loop == null) {
         // Reset so the first update does not count the time the loop was stopped.
         lastTime = System.currentTimeMillis();
         loop = new Thread(this);
         loop.start();
      }
   }

   static void releaseScreen() {
      // run ends after its current sleep, and a later start makes a new thread.
      loop = null;
   }

   public void run() {
      while (loop == Thread.currentThread()) {
         long now = System.currentTimeMillis();
         // Passes the real time since the last frame, not frameDelay, so animation follows the
         // clock.
         sprite.updateAnimation((int) (now - lastTime));
         lastTime = now;
         repaint();

         try {
            Thread.sleep(GameConfig.frameDelay);
         } catch (InterruptedException e) {
         }
      }
   }

   protected void paint(Graphics g) {
      // sprite.paint and drawSprite draw on ResourceLoader.graphics, so it must be set first.
      ResourceLoader.graphics = g;
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, getWidth(), getHeight());
      sprite.paint();
      text.drawText(g, midlet.getAppProperty("MIDlet-Name"), getWidth() >> 1, 8, Graphics.HCENTER | Graphics.TOP);
      String number = String.valueOf(level);
      // A glyph drawn with a shadow takes the font size plus one cell on each side.
      int advance = glyphFont.getFontSize() + 2;
      // Centres the digits, e.g. one digit with advance 8 on a 240-wide screen starts at (240 - 8)
      // >> 1 = 116.
      int x = (getWidth() - number.length() * advance) >> 1;
      g.setColor(0x2060C0);

      for (int i = 0; i < number.length(); i++) {
         glyphFont.drawChar(g, number.charAt(i), x, getHeight() - 32, 8, 0);
         x += advance;
      }
   }

   /**
    * Draws the sprite's current step itself, at its position less the camera origin.
    */
   static void drawSprite(AnimatedSprite s) {
      // Shifting by 14 drops the fraction bits of the fixed-point position.
      s.imageSet.draw(ResourceLoader.graphics, s.getAnimation(), s.getFrame(), (s.posX >> 14) - GameConfig.cameraX, (s.posY >> 14) - GameConfig.cameraY, 0);
   }
}
