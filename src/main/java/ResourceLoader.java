import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers over MIDP Graphics and Image for Constants and BitmapFont. The helpers that take
 * no Graphics draw on the current one, which GameEngine's paint sets.
 */
final class ResourceLoader {
   /**
    * Set by GameEngine.paint; null until the first paint.
    */
   static Graphics graphics;

   /**
    * Switched-on settings by id, each with its values: 10 is alpha fill (value 1 its alpha), 11 is
    * scaling (values 0 and 1 the x and y scale in percent). Nothing switches them on by default.
    */
   static int[][] settings = new int[12][];

   /**
    * When set with a non-zero mode, frames go through the effect pass, which hands back their
    * pixels turned upright and sets the three fields below.
    */
   static boolean effectsEnabled = false;
   static int effectMode = 0;
   static boolean effectAlpha;
   static int effectWidth;
   static int effectHeight;

   private static int argb;

   static InputStream openStream(String name) {
      return ResourceLoader.class.getResourceAsStream(name);
   }

   static Image createImage(int[] pixels, int width, int height, boolean alpha) {
      return Image.createRGBImage(pixels, width, height, alpha);
   }

   static void drawRgb(Graphics g, int[] pixels, int offset, int scanlength, int x, int y, int width, int height, boolean alpha) {
      g.drawRGB(pixels, offset, scanlength, x, y, width, height, alpha);
   }

   /**
    * width and height are the frame's own; with transform bit 4 the drawn block is height wide.
    */
   static void drawRgbTransformed(Graphics g, int[] pixels, int offset, int scanlength, int x, int y, int width, int height, boolean alpha, boolean partialAlpha, int transform) {
      // Bit 4 swaps the sides. The transformed pixels come back packed in rows of the new width,
      // so scanlength follows it. E.g. a 10x4 frame is drawn 4 wide and 10 high.
      if ((transform & 4) != 0) {
         int swap = width;
         width = height;
         height = swap;
         scanlength = width;
      }

      g.drawRGB(Constants.transformPixels(pixels, width, height, transform), offset, scanlength, x, y, width, height, alpha);
   }

   static boolean isActive(int id) {
      // A null entry means the setting is off.
      return settings[id] != null;
   }

   static int getValue(int id, int index) {
      // Only valid for an active id; an off one throws.
      return settings[id][index];
   }

   static int getScaleX() {
      return getValue(11, 0);
   }

   static int getScaleY() {
      return getValue(11, 1);
   }

   static int getEffectMode() {
      return effectMode;
   }

   static int[] applyEffect(Graphics g, int[] pixels, int x, int y, int width, int height, int transform, boolean alpha, boolean partialAlpha) {
      effectAlpha = alpha;
      // Like drawRgbTransformed, bit 4 swaps width and height.
      effectWidth = (transform & 4) != 0 ? height : width;
      effectHeight = (transform & 4) != 0 ? width : height;
      return Constants.transformPixels(pixels, effectWidth, effectHeight, transform);
   }

   static int[] applyEffectToImage(Graphics g, Image image, int x, int y, int width, int height, int transform, boolean alpha, boolean partialAlpha) {
      // Reads the image from its top-left corner, width by height.
      int[] pixels = new int[width * height];
      image.getRGB(pixels, 0, width, 0, 0, width, height);
      return applyEffect(g, pixels, x, y, width, height, transform, alpha, partialAlpha);
   }

   static int abs(int value) {
      // Integer.MIN_VALUE stays negative, as its negation overflows.
      return value < 0 ? -value : value;
   }

   static int getScreenHeight() {
      return GameConfig.screenHeight;
   }

   static boolean hasClip(Graphics g) {
      return g != null;
   }

   static int getClipX(Graphics g) {
      return g.getClipX();
   }

   static int getClipY(Graphics g) {
      return g.getClipY();
   }

   static int getClipWidth(Graphics g) {
      return g.getClipWidth();
   }

   static int getClipHeight(Graphics g) {
      return g.getClipHeight();
   }

   static void fillRect(Graphics g, int x, int y, int width, int height) {
      g.fillRect(x, y, width, height);
   }

   static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
      g.drawLine(x1, y1, x2, y2);
   }

   static void drawRect(int x, int y, int width, int height) {
      graphics.drawRect(x, y, width, height);
   }

   static void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
      graphics.drawArc(x, y, width, height, startAngle, arcAngle);
   }

   static void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
      graphics.fillArc(x, y, width, height, startAngle, arcAngle);
   }

   static void setArgb(int color) {
      argb = color;
   }

   /**
    * Fills with the colour given to setArgb, alpha included, one drawRGB row at a time.
    */
   static void fillArgbRect(Graphics g, int x, int y, int width, int height) {
      // Nothing is drawn for zero or negative width; zero or negative height skips the row loop.
      if (width <= 0) {
         return;
      }

      int[] row = new int[width];

      for (int i = 0; i < width; i++) {
         row[i] = argb;
      }

      for (int i = 0; i < height; i++) {
         // With alpha true each pixel keeps its own alpha.
         g.drawRGB(row, 0, width, x, y + i, width, 1, true);
      }
   }

   /**
    * Outlines the same pixels as Graphics.drawRect, in a colour with its alpha.
    */
   static void drawAlphaRect(Graphics g, int x, int y, int width, int height, int color) {
      setArgb(color);
      // drawRect covers width + 1 by height + 1 pixels. E.g. width 4, height 3 gives top and
      // bottom rows of 5 and sides of 2 between them.
      fillArgbRect(g, x, y, width + 1, 1);
      fillArgbRect(g, x, y + height, width + 1, 1);
      fillArgbRect(g, x, y + 1, 1, height - 1);
      fillArgbRect(g, x + width, y + 1, 1, height - 1);
   }

   /**
    * Steps from color1 to color2 line by line towards the anchor side (LEFT, RIGHT, TOP or
    * BOTTOM), which gets color2.
    */
   static void fillGradient(int x, int y, int width, int height, int color1, int color2, int anchor) {
      // LEFT or RIGHT steps column by column, anything else row by row.
      boolean horizontal = (anchor & (Graphics.LEFT | Graphics.RIGHT)) != 0;
      int steps = horizontal ? width : height;

      for (int i = 0; i < steps; i++) {
         int color = 0;

         // Only the three colour bytes are mixed, so alpha is dropped.
         for (int shift = 0; shift < 24; shift += 8) {
            int from = color1 >> shift & 255;
            int to = color2 >> shift & 255;
            // Step 0 gives color1 and the last gives color2. A single step gives color2. E.g. 0x00
            // to 0xFF over 3 steps gives 0x00, 0x7F, 0xFF.
            color |= (steps > 1 ? from + (to - from) * i / (steps - 1) : to) << shift;
         }

         graphics.setColor(color);
         int line = anchor == Graphics.LEFT || anchor == Graphics.TOP ? steps - 1 - i : i;

         if (horizontal) {
            graphics.drawLine(x + line, y, x + line, y + height - 1);
         } else {
            graphics.drawLine(x, y + line, x + width - 1, y + line);
         }
      }
   }
}
