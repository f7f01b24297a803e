/*
 * Builds sprite sets with SetData, loads them into RotatedSprite and draws them onto host
 * canvases. Each test then reads pixels back to check pixel formats, palette codecs, transforms,
 * shape frames, bounds, load offsets, remap tables and image caching. The host starts once for the
 * class, and each test takes a fresh canvas from Host.canvas and reads it with row or Host.pixel.
 * Pixels that nothing covers read as white, so a white pixel means transparent or not drawn.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sprite set's loading and drawing, through Constants and RotatedSprite as GameEngine uses
 * them, in MicroEmulator's host.
 */
public class SpriteSetTest {
   /**
    * Colours as Host.pixel returns them, without an alpha byte; the palettes below hold the same
    * colours with an opaque 0xFF alpha.
    */
   static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF, WHITE = 0xFFFFFF;

   @BeforeClass
   public static void host() throws Exception {
      // One host with an empty descriptor serves every test in the class.
      Host.start("");
   }

   /**
    * Parses from offset 0; loadsAtAnOffsetAndAnchorsTheGivenElement covers a later start.
    */
   static RotatedSprite load(byte[] data) {
      RotatedSprite set = new RotatedSprite();
      set.loadFrames(data, 0);
      return set;
   }

   /** One frame of 4x2 pixels, indexes 0110/1100, over the palette red, green. */
   static RotatedSprite fourByTwo(int format, int[] encoded) {
      // The cases are written as ints for readability; the cast keeps the low eight bits, so a
      // value such as 0x84 becomes a negative byte.
      byte[] bytes = new byte[encoded.length];
      for (int i = 0; i < bytes.length; i++) {
         bytes[i] = (byte) encoded[i];
      }
      // One image frame, one element holding it at dx 0, dy 0, and one palette of red and green
      // stored as four-byte colours under codec 0x8888.
      return load(new SetData().image(4, 2, bytes).element(new int[][]{{0, 0, 0, 0}})
            .palettes(0x8888, 2, 4, new int[][]{{0xFFFF0000, 0xFF00FF00}}).bytes(format));
   }

   /**
    * Reads count pixels of one row, left to right from (x, y).
    */
   static int[] row(Image image, int x, int y, int count) {
      int[] out = new int[count];
      for (int i = 0; i < count; i++) {
         out[i] = Host.pixel(image, x + i, y);
      }
      return out;
   }

   @Test
   public void eachPixelEncodingDecodesToThePalette() {
      // Each case pairs a pixel format with the 4x2 index pattern encoded in that format. The
      // first case stores one index per byte, so its bytes are the pattern itself. Every case must
      // decode to red, green, green, red over green, green, red, red.
      int[][][] cases = {
            {{22018}, {0, 1, 1, 0, 1, 1, 0, 0}},
            {{5632}, {0x01, 0x10, 0x11, 0x00}},
            {{1024}, {0x14, 0x50}},
            {{512}, {0x6C}},
            {{25840}, {0x00, 0x03, 0x00, 0x03, 0x02}},
            {{10225}, {0x00, 0x82, 0x01, 0x00, 0x82, 0x01, 0x82, 0x00}},
            {{22258}, {0x84, 0, 1, 1, 0, 0x02, 1, 0x02, 0}}};

      for (int i = 0; i < cases.length; i++) {
         Image image = Host.canvas();
         // With a zero piece offset and transform 0, the frame's top-left lands on the point (10,
         // 10).
         fourByTwo(cases[i][0][0], cases[i][1]).drawAt(image.getGraphics(), 0, 10, 10, 0);
         String format = "format " + cases[i][0][0];
         // The message names the format, so a failure points at its case.
         assertArrayEquals(format, new int[]{RED, GREEN, GREEN, RED}, row(image, 10, 10, 4));
         assertArrayEquals(format, new int[]{GREEN, GREEN, RED, RED}, row(image, 10, 11, 4));
      }
      // A format with no decoder draws nothing, not the pixels decoded before it.
      Image image = Host.canvas();
      // These bytes match case 25840, so only the format word differs from a case that decodes.
      fourByTwo(0xA640, new int[]{0x00, 0x03, 0x00, 0x03, 0x02}).drawAt(image.getGraphics(), 0, 10, 10, 0);
      assertArrayEquals(new int[]{WHITE, WHITE, WHITE, WHITE}, row(image, 10, 10, 4));
   }

   @Test
   public void eachPaletteCodecGivesItsColoursAndTransparency() {
      // Each row holds the codec and its bytes per colour, then red, green, a transparent entry
      // and blue in that codec's encoding.
      int[][] codecs = {
            {0x8888, 4, 0xFFFF0000, 0xFF00FF00, 0x00000000, 0xFF0000FF},
            {0x4444, 2, 0xFF00, 0xF0F0, 0x0000, 0xF00F},
            {0x5515, 2, 0xFC00, 0x83E0, 0x7C00, 0x801F},
            {0x6505, 2, 0xF800, 0x07E0, 0xF81F, 0x001F}};
      // Codecs with fewer bits per channel come back with the low bits cleared: red reads
      // 0xF80000, and green under 0x6505 keeps one more bit and reads 0x00FC00. The third entry
      // draws as transparent under every codec, so the canvas stays white.
      int[][] expected = {
            {RED, GREEN, WHITE, BLUE},
            {RED, GREEN, WHITE, BLUE},
            {0xF80000, 0x00F800, WHITE, 0x0000F8},
            {0xF80000, 0x00FC00, WHITE, 0x0000F8}};

      for (int i = 0; i < codecs.length; i++) {
         int[] colours = {codecs[i][2], codecs[i][3], codecs[i][4], codecs[i][5]};
         // A 4x1 frame whose indexes 0 to 3 pick each palette entry in turn, stored one index per
         // byte as in the first pixel-format case.
         RotatedSprite set = load(new SetData().image(4, 1, new byte[]{0, 1, 2, 3}).element(new int[][]{{0, 0, 0, 0}})
               .palettes(codecs[i][0], 4, codecs[i][1], new int[][]{colours}).bytes(22018));
         Image image = Host.canvas();
         set.drawAt(image.getGraphics(), 0, 10, 10, 0);
         assertArrayEquals("codec " + Integer.toHexString(codecs[i][0]), expected[i], row(image, 10, 10, 4));
      }
   }

   /** One 2x1 frame, red then green, in element 0 and in a one-step sequence with transform 1. */
   static RotatedSprite redGreen() {
      // The step reads element 0, duration 1, x 0, y 0, transform 1.
      return load(new SetData().image(2, 1, new byte[]{0, 1}).element(new int[][]{{0, 0, 0, 0}})
            .sequence(new int[][]{{0, 1, 0, 0, 1}})
            .palettes(0x8888, 2, 4, new int[][]{{0xFFFF0000, 0xFF00FF00}}).bytes(22018));
   }

   @Test
   public void drawsFlippedAndRotated() {
      RotatedSprite set = redGreen();
      Image image = Host.canvas();
      Graphics g = image.getGraphics();
      // Transform 1 mirrors about the anchor, so the pixels land left of x 10, at 8 and 9, in
      // reversed order.
      set.drawAt(g, 0, 10, 10, 1);
      assertArrayEquals(new int[]{GREEN, RED}, row(image, 8, 10, 2));
      // Transform 2 flips vertically: the row moves above the anchor to y 9 and keeps its order.
      set.drawAt(g, 0, 20, 10, 2);
      assertArrayEquals(new int[]{RED, GREEN}, row(image, 20, 9, 2));
      // Transform 4 turns the row into a column at x 29, left of the anchor, with red on top.
      set.drawAt(g, 0, 30, 10, 4);
      assertEquals(RED, Host.pixel(image, 29, 10));
      assertEquals(GREEN, Host.pixel(image, 29, 11));
      // Transform 3 applies both flips, so the order is reversed at x 38 and y 9.
      set.drawAt(g, 0, 40, 10, 3);
      assertArrayEquals(new int[]{GREEN, RED}, row(image, 38, 9, 2));
      // The step's own flip, and the caller's flip undoing it.
      set.draw(g, 0, 0, 50, 10, 0);
      // draw takes sequence 0, step 0, and that step's transform 1 mirrors the frame just as
      // drawAt did with 1.
      assertArrayEquals(new int[]{GREEN, RED}, row(image, 48, 10, 2));
      set.draw(g, 0, 0, 60, 10, 1);
      // The caller's transform 1 cancels the step's mirror, so the pair reads red, green from x
      // 60.
      assertArrayEquals(new int[]{RED, GREEN}, row(image, 60, 10, 2));
   }

   @Test
   public void directRgbTurnsPixelsAsDrawRegionDoes() {
      // The eight MIDP transforms, in the order this test expects drawRgbTransformed's codes 0 to
      // 7 to follow, so index t names the same turn in both calls.
      int[] midpTransforms = {javax.microedition.lcdui.game.Sprite.TRANS_NONE, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
            javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, javax.microedition.lcdui.game.Sprite.TRANS_ROT180,
            javax.microedition.lcdui.game.Sprite.TRANS_ROT90, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90,
            javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270, javax.microedition.lcdui.game.Sprite.TRANS_ROT270};
      // A 3x2 opaque source with a different blue level in each pixel, so any misplaced pixel
      // changes the compared rows.
      int[] source = {0xFF000011, 0xFF000022, 0xFF000033, 0xFF000044, 0xFF000055, 0xFF000066};
      Image sourceImage = Image.createRGBImage(source, 3, 2, false);

      for (int t = 0; t < 8; t++) {
         Image byRegion = Host.canvas();
         byRegion.getGraphics().drawRegion(sourceImage, 0, 0, 3, 2, midpTransforms[t], 0, 0, 0);
         Image byPixels = Host.canvas();
         // Each transform gets a fresh copy of the source, so every call starts from the same
         // pixels whatever the method does with its array.
         ResourceLoader.drawRgbTransformed(byPixels.getGraphics(), (int[]) source.clone(), 0, 3, 0, 0, 3, 2, false, false, t);
         // Three rows of three pixels cover both the 3x2 result and the turned 2x3 result.
         for (int y = 0; y < 3; y++) {
            assertArrayEquals("transform " + t, row(byRegion, 0, y, 3), row(byPixels, 0, y, 3));
         }
      }
   }

   @Test
   public void shapeFramesDrawTheirShapes() {
      // Seven shape frames, each wrapped in its own element, so element e draws frame e at x 10 +
      // 20e. The two 254 frames differ only in alpha.
      RotatedSprite set = load(new SetData()
            .shape(254, 0xFFFF0000, 4, 4, null)
            .shape(255, 0xFF00FF00, 4, 4, null)
            .shape(247, 0xFFFF0000, 8, 1, new int[]{0xFF0000FF, 0})
            .shape(249, 0xFF0000FF, 0, 0, new int[]{8, 0, 0, 8})
            .shape(251, 0xFF00FF00, 8, 8, new int[]{0, 360})
            .shape(254, 0x80FF0000, 4, 4, null)
            .shape(248, 0xFF0000FF, 4, 4, null)
            .element(new int[][]{{0, 0, 0, 0}}).element(new int[][]{{1, 0, 0, 0}}).element(new int[][]{{2, 0, 0, 0}})
            .element(new int[][]{{3, 0, 0, 0}}).element(new int[][]{{4, 0, 0, 0}}).element(new int[][]{{5, 0, 0, 0}})
            .element(new int[][]{{6, 0, 0, 0}})
            .palettes(0x8888, 1, 4, new int[][]{{0}}).bytes(22018));
      Image image = Host.canvas();
      Graphics g = image.getGraphics();
      // Pointed at this canvas before any shape frame is drawn.
      ResourceLoader.graphics = g;
      for (int e = 0; e < 7; e++) {
         set.drawAt(g, e, 10 + e * 20, 10, 0);
      }
      // Element 0 at x 10 fills its 4x4 up to (13, 13).
      assertEquals(RED, Host.pixel(image, 13, 13));
      // Element 1 at x 30 colours its corner but leaves the inside at (31, 11) white.
      assertEquals(GREEN, Host.pixel(image, 30, 10));
      assertEquals(WHITE, Host.pixel(image, 31, 11));
      // The gradient steps from red to blue towards its left anchor.
      assertEquals(BLUE, Host.pixel(image, 50, 10));
      // The far end at x 57, 8 - 1 pixels past the start, keeps the frame's own red.
      assertEquals(RED, Host.pixel(image, 57, 10));
      // Element 3 is drawn at x 70.
      assertEquals(BLUE, Host.pixel(image, 71, 11));
      // Element 4 at x 90: (94, 14) is the middle of its 8x8 box, inside the 0-to-360 shape.
      assertEquals(GREEN, Host.pixel(image, 94, 14));
      // A translucent fill covers its own area; this host stores the colour without blending.
      assertArrayEquals(new int[]{RED, RED, RED, RED, WHITE}, row(image, 110, 13, 5));
      assertEquals(WHITE, Host.pixel(image, 110, 14));
      // Element 6 is drawn at x 130.
      assertEquals(BLUE, Host.pixel(image, 132, 12));
   }

   @Test
   public void boundsAreMeasuredCachedAndFlipped() {
      // Element 0 puts the 4x2 frame at (-3, -1) and the 2x5 frame at (2, 1); the sequence's
      // single step shifts element 0 by x 5.
      RotatedSprite set = load(new SetData().image(4, 2, new byte[8]).image(2, 5, new byte[10])
            .element(new int[][]{{0, -3, -1, 0}, {1, 2, 1, 0}}).element(new int[][]{{1, 0, 0, 0}})
            .sequence(new int[][]{{0, 1, 5, 0, 0}})
            .palettes(0x8888, 1, 4, new int[][]{{0xFF000000}}).bytes(22018));
      int[] box = new int[4];
      set.computeBounds(box, 0, 0, 0, 0);
      // Corners x1, y1, x2, y2 at the origin. x runs from -3 (first piece) to 2 + 2 = 4 (second
      // piece), and y from -1 to 1 + 5 = 6.
      assertArrayEquals(new int[]{-3, -1, 4, 6}, box);
      assertEquals(-3, set.getElementX(0));
      // Width and height are the corner spans: 4 - (-3) = 7 and 6 - (-1) = 7.
      assertEquals(7, set.getElementWidth(0));
      assertEquals(7, set.getElementHeight(0));
      // Untransformed at (10, 20), the corners just shift: -3 + 10 = 7 and -1 + 20 = 19.
      set.computeCorners(box, 0, 10, 20, 0);
      assertArrayEquals(new int[]{7, 19, 14, 26}, box);
      // Mirrored, x runs from 10 - 4 = 6 to 10 + 3 = 13, and y is unchanged.
      set.computeCorners(box, 0, 10, 20, 1);
      assertArrayEquals(new int[]{6, 19, 13, 26}, box);
      // Flipped vertically, y runs from 20 - 6 = 14 to 20 + 1 = 21.
      set.computeCorners(box, 0, 10, 20, 2);
      assertArrayEquals(new int[]{7, 14, 14, 21}, box);
      // transform uses sequence 0, step 0, whose x 5 adds to the element's box: 7 + 5 = 12 and 14
      // + 5 = 19.
      set.transform(box, 0, 0, 10, 20, 0);
      assertArrayEquals(new int[]{12, 19, 19, 26}, box);
      // With transform 1 the element's box mirrors to 6 to 13, and the step's x 5 still adds,
      // giving 11 to 18.
      set.transform(box, 0, 0, 10, 20, 1);
      assertArrayEquals(new int[]{11, 19, 18, 26}, box);
   }

   @Test
   public void loadsAtAnOffsetAndAnchorsTheGivenElement() {
      byte[] data = new SetData().image(1, 1, new byte[]{0}).image(2, 2, new byte[]{1, 1, 1, 1})
            .element(new int[][]{{0, 0, 0, 0}}).element(new int[][]{{1, 0, 0, 0}})
            .palettes(0x8888, 2, 4, new int[][]{{0xFFFF0000, 0xFF00FF00}}).bytes(22018);
      // Three bytes of padding come before the set, so loading has to start at index 3.
      byte[] shifted = new byte[data.length + 3];
      System.arraycopy(data, 0, shifted, 3, data.length);
      RotatedSprite set = new RotatedSprite();
      set.loadFrames(shifted, 3);
      Image image = Host.canvas();
      // Element 1 is the 2x2 green frame. RIGHT | BOTTOM puts its bottom-right corner at (20, 20),
      // so it covers x 18 and 19 on rows 18 and 19.
      set.drawWithAnchor(image.getGraphics(), 1, 20, 20, 0, 0, 0, Graphics.RIGHT | Graphics.BOTTOM);
      assertArrayEquals(new int[]{GREEN, GREEN, WHITE}, row(image, 18, 19, 3));
      assertEquals(WHITE, Host.pixel(image, 18, 20));
   }

   @Test
   public void remapTablesRedirectFrames() {
      RotatedSprite set = load(new SetData().image(1, 1, new byte[]{0}).image(1, 1, new byte[]{1})
            .element(new int[][]{{0, 0, 0, 0}}).element(new int[][]{{1, 0, 0, 0}})
            .palettes(0x8888, 2, 4, new int[][]{{0xFFFF0000, 0xFF00FF00}}).bytes(22018));
      set.markAndLoad(1, new byte[]{0, 0, 1, 0});
      assertEquals(2, set.flags);
      Image image = Host.canvas();
      Graphics g = image.getGraphics();
      // With table 1 active, element 0 draws frame 1 and comes out green at x 10.
      set.setActiveRemap(1);
      set.drawAt(g, 0, 10, 10, 0);
      // With no table active, element 0 draws its own frame 0 and comes out red at x 12.
      set.setActiveRemap(-1);
      set.drawAt(g, 0, 12, 10, 0);
      assertEquals(GREEN, Host.pixel(image, 10, 10));
      assertEquals(RED, Host.pixel(image, 12, 10));
   }

   @Test
   public void cachedImagesKeepTheirPaletteUntilCleared() {
      // Three palettes of two entries; pixel index 1 is red in palette 0, green in palette 1 and
      // blue in palette 2.
      RotatedSprite set = load(new SetData().image(1, 1, new byte[]{1}).element(new int[][]{{0, 0, 0, 0}})
            .palettes(0x8888, 2, 4, new int[][]{{0, 0xFFFF0000}, {0, 0xFF00FF00}, {0, 0xFF0000FF}}).bytes(22018));
      Image image = Host.canvas();
      Graphics g = image.getGraphics();
      set.cacheFrame(0, 0, -1, -1);
      set.cacheFrame(1, 0, -1, 0);
      // Palette 1's green is copied into palette 0, as x 12 later shows. The draw at x 10 is still
      // red, because its image was cached before the copy.
      set.copyPalette(1, 0);
      set.drawAt(g, 0, 10, 10, 0);
      // Switching to palette 1 leaves the cached image as it is, so x 11 stays red too.
      set.setPalette(1);
      set.drawAt(g, 0, 11, 10, 0);
      // Once the cache is cleared, palette 0 now holds the copied green, so x 12 is green.
      set.clearImageCache();
      set.setPalette(0);
      set.drawAt(g, 0, 12, 10, 0);
      // cacheAll builds the images while palette 0 is green; copying palette 2's blue in
      // afterwards leaves x 13 green.
      set.cacheAll(0, 0, -1, -1);
      set.copyPalette(2, 0);
      set.drawAt(g, 0, 13, 10, 0);
      assertArrayEquals(new int[]{RED, RED, GREEN, GREEN}, row(image, 10, 10, 4));
   }
}
