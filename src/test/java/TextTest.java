/*
 * Lays out and draws text three ways: through Constants in text mode over the bundled text.fnt,
 * through Constants loaded as a sprite font with a character map, and through BitmapFont and
 * GlyphFont directly. Each test reads pixels back from a fresh host canvas. Text-mode glyphs land
 * black on the white canvas, and a box glyph plus its spacing advances 6 pixels.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Text through Constants' text mode with the shipped BitmapFont, through a mapped sprite font, and
 * the shipped GlyphFont, in MicroEmulator's host. Box glyphs are 5 wide and 8 high.
 */
public class TextTest {
   static final int BLACK = 0, WHITE = 0xFFFFFF, BLUE = 0x0000FF;

   @BeforeClass
   public static void host() throws Exception {
      Host.start("");
   }

   /**
    * setText puts this Constants in text mode over the named font file.
    */
   static Constants textMode() {
      Constants text = new Constants();
      text.setText("/text.fnt");
      return text;
   }

   /**
    * layoutText returns the line count and then two shorts per line; this keeps those 1 + 2n
    * entries and drops whatever follows.
    */
   static short[] lines(short[] layout) {
      short[] out = new short[layout[0] * 2 + 1];
      System.arraycopy(layout, 0, out, 0, out.length);
      return out;
   }

   @Test
   public void layoutBreaksAtSpacesPastTheWidthAtNewlinesAndSkipsEscapes() {
      Constants text = textMode();
      // Each line is its end index and its width. At width 30 the break falls after the space, at
      // 4, and each half is three 6-pixel glyphs, 18 wide.
      assertArrayEquals(new short[]{2, 4, 18, 7, 18}, lines(text.layoutText("aaa bbb", 30, 0)));
      // At width 60 all seven characters fit, space included: 7 × 6 = 42.
      assertArrayEquals(new short[]{1, 7, 42}, lines(text.layoutText("aaa bbb", 60, 0)));
      // The newline ends the first line at 2; the second line runs to 5.
      assertArrayEquals(new short[]{2, 2, 12, 5, 12}, lines(text.layoutText("ab\ncd", 60, 0)));
      // The escape takes no room, and the bold it turns on widens the next glyph by one.
      assertArrayEquals(new short[]{1, 4, 13}, lines(text.layoutText("a\\^b", 60, 0)));
   }

   @Test
   public void drawTextAndDrawLinesFollowTheirAnchors() {
      Constants text = textMode();
      Image image = Host.canvas();
      Graphics g = image.getGraphics();
      // Centred on x 120, the text starts at x 115 and the pixel before it stays white.
      text.drawText(g, "ab", 120, 50, Graphics.HCENTER | Graphics.TOP);
      assertEquals(WHITE, Host.pixel(image, 114, 50));
      assertEquals(BLACK, Host.pixel(image, 115, 50));
      // RIGHT | BOTTOM puts the last glyph column at x 119 and the 8-pixel glyph box on rows 72 to
      // 79, so row 80 stays white.
      text.drawText(g, "ab", 120, 80, Graphics.RIGHT | Graphics.BOTTOM);
      assertEquals(BLACK, Host.pixel(image, 119, 72));
      assertEquals(WHITE, Host.pixel(image, 120, 72));
      assertEquals(WHITE, Host.pixel(image, 119, 80));
      short[] layout = text.layoutText("aaa bbb", 30, 0);
      // The two lines of the width-30 layout draw 10 pixels apart, so row 109, below the first
      // 8-high line, stays blank.
      text.drawLines(g, "aaa bbb", layout, 10, 100, 0, -1, Graphics.LEFT | Graphics.TOP);
      assertEquals(BLACK, Host.pixel(image, 10, 100));
      assertEquals(BLACK, Host.pixel(image, 10, 110));
      assertEquals(WHITE, Host.pixel(image, 10, 109));
      // Right-aligned on x 100 with arguments 1, 1, the line drawn ends at x 98 and nothing is
      // drawn at x 81.
      text.drawLines(g, "aaa bbb", layout, 100, 130, 1, 1, Graphics.RIGHT | Graphics.TOP);
      assertEquals(BLACK, Host.pixel(image, 98, 130));
      assertEquals(WHITE, Host.pixel(image, 99, 130));
      assertEquals(WHITE, Host.pixel(image, 81, 130));
   }

   @Test
   public void mappedSpriteFontDrawsEachCharactersElement() {
      Constants font = new Constants();
      // Frame 0 is a marker with no pixels and frame 1 a 4x6 block in the single blue colour. In
      // the character elements, the marker piece's dx gives the advance (5, 6 and 3) and the image
      // piece's dx gives its inset.
      font.loadFrameData(new SetData().shape(253, 0, 0, 0, null).image(4, 6, new byte[24])
            .element(new int[][]{{0, 0, 0, 0}, {0, 0, 6, 0}, {0, 0, 8, 0}})
            .element(new int[][]{{0, 5, 0, 0}, {1, 0, 0, 0}})
            .element(new int[][]{{0, 6, 0, 0}, {1, 1, 0, 0}})
            .element(new int[][]{{0, 3, 0, 0}})
            .palettes(0x8888, 1, 4, new int[][]{{0xFF0000FF}}).bytes(22018), 0);
      // The drawn columns show 'A' drawing element 1, 'B' element 2 and the space element 3.
      font.setCharMap(new short[]{2, 'B', 2, 'A', 1, 0, 1, ' ', 3});
      Image image = Host.canvas();
      Graphics g = image.getGraphics();
      font.drawText(g, "AB A", 10, 150, Graphics.LEFT | Graphics.TOP);
      int[] expected = {BLUE, WHITE, BLUE, WHITE, BLUE};
      // A fills x 10 to 13 and advances 5. B starts one pixel in, at 16, and advances 6 to 21. The
      // space advances 3 to 24, where the second A begins.
      int[] columns = {13, 15, 16, 20, 24};
      for (int i = 0; i < columns.length; i++) {
         assertEquals("column " + columns[i], expected[i], Host.pixel(image, columns[i], 155));
      }
      // The block is 6 high, covering rows 150 to 155.
      assertEquals(WHITE, Host.pixel(image, 13, 156));
      // "AB" is 5 + 6 = 11 wide, so RIGHT at x 100 starts it at 89.
      font.drawText(g, "AB", 100, 200, Graphics.RIGHT | Graphics.TOP);
      assertEquals(BLUE, Host.pixel(image, 89, 200));
      assertEquals(WHITE, Host.pixel(image, 88, 200));
      // Width 12 breaks after the space: "AB " measures 11, then "A" measures 5.
      assertArrayEquals(new short[]{2, 3, 11, 4, 5}, lines(font.layoutText("AB A", 12, 0)));
   }

   @Test
   public void unmappedSpriteFontDrawsThroughItsCharacterTable() {
      // A static switch: the finally block restores it, so later tests keep the mapped path.
      GameConfig.mappedFont = false;
      try {
         Constants font = new Constants();
         font.loadFrameData(new SetData().image(2, 2, new byte[4]).element(new int[][]{{0, 0, 0, 0}, {0, 0, 3, 0}})
               .palettes(0x8888, 1, 4, new int[][]{{0xFF0000FF}}).bytes(22018), 0);
         // The table has one entry per character up to 'A', and only 'A' is set.
         short[] table = new short['B'];
         table['A'] = 1;
         font.setCharMap(table);
         Image image = Host.canvas();
         font.drawText(image.getGraphics(), "A", 10, 150, Graphics.LEFT | Graphics.TOP);
         // The element's piece at dy 0 leaves (10, 150) white, while row 153 is blue.
         assertEquals(WHITE, Host.pixel(image, 10, 150));
         assertEquals(BLUE, Host.pixel(image, 10, 153));
      } finally {
         GameConfig.mappedFont = true;
      }
   }

   @Test
   public void bitmapFontLoadsMeasuresAndDrawsBoxGlyphs() {
      BitmapFont.cacheSize = 0;
      BitmapFont font = new BitmapFont("text.fnt");
      assertEquals(8, font.getFontSize());
      assertEquals(5, font.charWidth('A'));
      // A space measures 6, one more than a box glyph; the alternative space and 'é' measure 0 in
      // this font.
      assertEquals(6, font.charWidth(' '));
      assertEquals(0, font.charWidth(Constants.altSpaceChar));
      assertEquals(0, font.charWidth('\u00e9'));
      // A font built from a missing file draws nothing and returns 0, even with a null Graphics.
      assertEquals(0, new BitmapFont("/missing.fnt").drawChar(null, 'A', 0, 0));
      Image image = Host.canvas();
      font.setFillColor(BLUE);
      // drawChar returns the advance of 5. Some glyph pixels take the fill colour and others stay
      // black, and x 15 past the glyph stays white.
      assertEquals(5, font.drawChar(image.getGraphics(), 'A', 10, 200));
      assertEquals(BLUE, Host.pixel(image, 10, 200));
      assertEquals(BLACK, Host.pixel(image, 11, 201));
      assertEquals(BLUE, Host.pixel(image, 14, 206));
      assertEquals(BLACK, Host.pixel(image, 10, 207));
      assertEquals(WHITE, Host.pixel(image, 15, 200));
   }

   @Test
   public void glyphImagesAreCachedPerFontAndReused() throws Exception {
      Constants text = textMode();
      text.initTextBuffers(0);
      BitmapFont first = new BitmapFont("/text.fnt");
      BitmapFont second = new BitmapFont("/text.fnt");
      Image image = Host.canvas();
      Graphics g = image.getGraphics();
      first.drawChar(g, 'Q', 10, 10);
      // cacheChars holds one character per slot, matching cacheImages by index.
      int slot = BitmapFont.cacheChars.indexOf('Q');
      assertTrue(slot > 0);
      assertNotNull(BitmapFont.cacheImages[slot]);
      first.drawChar(g, 'Q', 20, 10);
      // Drawing the same glyph with the same font reuses its slot instead of adding one.
      assertEquals(slot, BitmapFont.cacheIndex);
      second.drawChar(g, 'Q', 30, 10);
      // A second font object, though read from the same file, gets its own slot just after the
      // first.
      assertEquals(slot + 1, BitmapFont.cacheChars.lastIndexOf('Q'));
      // All three draws look alike.
      for (int x = 10; x <= 30; x += 10) {
         assertEquals(BLACK, Host.pixel(image, x, 10));
         assertEquals(WHITE, Host.pixel(image, x + 1, 11));
      }
   }

   @Test
   public void glyphFontDrawsWithBorderPaletteAndEachDropShadow() throws Exception {
      GlyphFont font = new GlyphFont();
      font.parse(GameEngine.readResource("/digits.fnt"));
      assertEquals(8, font.getFontSize());
      // A stream that tells no length is read to its end.
      GlyphFont streamed = new GlyphFont();
      // available() returns 0, so the length comes from reading rather than from the stream.
      streamed.load(new java.io.ByteArrayInputStream(GameEngine.readResource("/digits.fnt")) {
         public int available() { return 0; }
      });
      assertEquals(8, streamed.getFontSize());
      Image image = Host.canvas();
      Graphics g = image.getGraphics();
      g.setColor(0x808080);
      // With shadow mode -1, the glyph shows the current grey at its top-left and a lighter
      // 0x909090 at row 16.
      font.drawChar(g, '0', 10, 10, 8, -1);
      assertEquals(0x808080, Host.pixel(image, 10, 10));
      assertEquals(0x909090, Host.pixel(image, 10, 16));
      assertEquals(BLACK, Host.pixel(image, 11, 11));
      // Shadow modes 0 to 3 fill one diagonal, mode 4 outlines; the glyph sits one cell in.
      int[][] shadowAt = {{7, 2}, {0, 2}, {0, 0}, {7, 0}, {0, 1}};
      int[][] clearAt = {{0, 2}, {7, 0}, {7, 2}, {0, 2}, {7, 0}};
      // The shadows use this colour; its alpha byte is dropped on read-back, so it reads as
      // 0xFF0000.
      CellGrid.opaqueColor = 0xFFFF0000;
      g.setColor(BLUE);
      for (int mode = 0; mode < 5; mode++) {
         int x = 30 + mode * 20;
         font.drawChar(g, '1', x, 10, 0, mode);
         // The glyph itself, one cell in, takes the current blue in every mode.
         assertEquals("mode " + mode, BLUE, Host.pixel(image, x + 1, 11));
         assertEquals("mode " + mode, 0xFF0000, Host.pixel(image, x + shadowAt[mode][0], 10 + shadowAt[mode][1]));
         assertEquals("mode " + mode, BLACK, Host.pixel(image, x + clearAt[mode][0], 10 + clearAt[mode][1]));
      }
      // A character this font lacks draws nothing.
      font.drawChar(g, 'x', 150, 10, 0, -1);
      assertEquals(WHITE, Host.pixel(image, 150, 10));
   }
}
