/*
 * Checks rules that need no emulator: ByteReader's two byte orders, SmsConfigLoader's splitString,
 * ColorCycler's palette, CellGrid's shadow and AnimatedSprite's end flag. Each test feeds tiny
 * exact inputs and compares every output value.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Rules the jobs rest on that need no host: byte orders, descriptor list splitting, the border
 * palette, the shadow grid and the sprite's end-of-animation flag.
 */
public class RulesTest {
   @Test
   public void byteReaderReadsBothByteOrders() {
      byte[] data = {1, 2, (byte) 0xFF, (byte) 0xFE, 1, 2, 3, 4};
      ByteReader big = new ByteReader(data);
      assertEquals(0x0102, big.readShort());
      assertEquals(-2, big.readShort());
      assertEquals(0x01020304, big.readInt());
      ByteReader little = new ByteReader(data, false);
      assertEquals(0x0201, little.readShort());
      // In little-endian order, FF FE read unsigned give 0xFEFF, and after those four bytes
      // readInt takes 01 02 03 04 as 0x04030201.
      assertEquals(0xFEFF, little.readUnsignedBytes(2));
      assertEquals(0x04030201, little.readInt());
   }

   static String[] split(String value) throws Exception {
      // splitString is private, so reflection reaches it.
      Method split = SmsConfigLoader.class.getDeclaredMethod("splitString", new Class[]{String.class, String.class});
      split.setAccessible(true);
      return (String[]) split.invoke(null, new Object[]{value, ";"});
   }

   @Test
   public void splitStringKeepsEmptyPiecesAndUntrimmedEntries() throws Exception {
      // A trailing separator gives a null last entry, while a leading or doubled one gives an
      // empty string.
      assertArrayEquals(new String[]{"a", "b", null}, split("a;b;"));
      assertArrayEquals(new String[]{"a", "", "b"}, split("a;;b"));
      assertArrayEquals(new String[]{"1", " 2"}, split("1; 2"));
      assertArrayEquals(new String[]{"abc"}, split("abc"));
      assertArrayEquals(new String[]{"", "a"}, split(";a"));
   }

   @Test
   public void borderPaletteStepsRowsClampsChannelsAndTurnsOnce() {
      int[] pixels = {0xFF000000, 0, 0xFF000000, 0, 0xFF000000, 0, 0xFF000000, 0};
      ColorCycler.applyPalette(pixels, 2, 4, 0xFF80F804, 8);
      // Transparent pixels stay 0, while opaque ones rise by 8 per channel on each row, with green
      // held at F8, until the last row turns back down by 8.
      assertArrayEquals(new int[]{0xFF80F804, 0, 0xFF88F80C, 0, 0xFF90F814, 0, 0xFF88F00C, 0}, pixels);
      pixels = new int[]{-1, -1, -1};
      ColorCycler.applyPalette(pixels, 1, 3, 0xFF808080, 1);
      assertArrayEquals(new int[]{0xFF808080, 0xFF787878, 0xFF707070}, pixels);
      // With 4096 the turn row moves down by one on each call.
      int[][] turns = {{0xFF000000, 0xFF080808, 0xFF000000, 0xFF000000}, {0xFF000000, 0xFF080808, 0xFF101010, 0xFF080808}};
      for (int call = 0; call < 2; call++) {
         pixels = new int[]{-1, -1, -1, -1};
         // Equal input giving two results shows that applyPalette keeps state between calls.
         ColorCycler.applyPalette(pixels, 1, 4, 0xFF000000, 4096);
         assertArrayEquals(turns[call], pixels);
      }
   }

   @Test
   public void shadowGridFillsOneSideOnlyWhereTransparent() {
      CellGrid.opaqueColor = 0xFF111111;
      int[] pixels = {0, 0, 0, 0, 0xFF0000FF, 0xFF00FF00, 0, 0, 0};
      CellGrid.spreadColor(pixels, 3, 0);
      // The grid has a one-cell border, so pixel (x, y) lands in cell (y + 1) * 5 + x + 1: pixel 4
      // goes to cell 12 and pixel 5 to cell 13.
      assertEquals(5, CellGrid.stride);
      assertEquals(0xFF0000FF, CellGrid.cells[12]);
      assertEquals(0xFF00FF00, CellGrid.cells[13]);
      // Side 0 puts the colour one cell down and right of each pixel, 6 cells on, and leaves cell
      // 11 on the left empty.
      assertEquals(0xFF111111, CellGrid.cells[18]);
      assertEquals(0xFF111111, CellGrid.cells[19]);
      assertEquals(0, CellGrid.cells[11]);
      CellGrid.spreadColor(pixels, 3, 4);
      // Side 4 colours the cells above, beside and below the pixels, but not cell 12 itself or
      // diagonal cell 6.
      int[] outline = {7, 11, 14, 17, 18, 8};
      for (int i = 0; i < outline.length; i++) {
         assertEquals("cell " + outline[i], 0xFF111111, CellGrid.cells[outline[i]]);
      }
      assertEquals(0xFF0000FF, CellGrid.cells[12]);
      assertEquals(0, CellGrid.cells[6]);
   }

   /** A sprite set of one sequence: steps of 2, 1 and 1 units, no images. */
   static Constants threeSteps() {
      Constants set = new Constants();
      set.loadFrameData(new SetData().shape(253, 0, 1, 1, null).element(new int[][]{{0, 0, 0, 0}})
            .sequence(new int[][]{{0, 2, 0, 0, 0}, {0, 1, 0, 0, 0}, {0, 1, 0, 0, 0}}).bytes(0), 0);
      return set;
   }

   @Test
   public void animationEndFlagIsSetOnlyOnTheWrapOrTheFinish() {
      AnimatedSprite sprite = new AnimatedSprite(threeSteps(), 3, 0);
      // A position of 3 whole pixels is stored as 3 << 14.
      assertEquals(3 << 14, sprite.posX);
      sprite.setAnimation(0, 0);
      boolean[] ends = new boolean[6];
      int[] steps = new int[6];
      for (int i = 0; i < 6; i++) {
         sprite.updateAnimation(1);
         ends[i] = sprite.isAnimationEnded();
         steps[i] = sprite.getFrame();
      }
      // Step 0 lasts two updates and steps 1 and 2 one each, so only the fourth update wraps and
      // is flagged.
      assertArrayEquals(new int[]{0, 1, 2, 0, 0, 1}, steps);
      assertArrayEquals(new boolean[]{false, false, false, true, false, false}, ends);

      sprite.loopMode = 0;
      sprite.setAnimation(0, 10);
      // Frame time 10 makes the steps last 20, 10 and 10 ms: 35 ms reaches step 2, 5 ms more
      // finish the run there, and a later update keeps step 2 but clears the flag.
      sprite.updateAnimation(35);
      assertFalse(sprite.isAnimationEnded());
      sprite.updateAnimation(5);
      assertTrue(sprite.isAnimationEnded());
      assertEquals(2, sprite.getFrame());
      sprite.updateAnimation(100);
      assertFalse(sprite.isAnimationEnded());
      assertEquals(2, sprite.getFrame());
   }
}
