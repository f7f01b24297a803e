/**
 * Recolours an image row by row: pixels with a zero top byte become 0, and the rest take the
 * current colour. After each row, all three channels of that colour move by 8, and the direction
 * can flip once, at a threshold row.
 */
class ColorCycler {
   static int counter = 0;
   static long startTime = System.currentTimeMillis();

   private static int shiftChannel(int color, int shift, boolean up) {
      int component = color >> shift & 255;

      if (up) {
         // A step that would leave 0 to 255 is skipped rather than clamped, so 250 stays 250.
         if (component + 8 <= 255) {
            component += 8;
         }
      } else if (component >= 8) {
         component -= 8;
      }

      return component << shift;
   }

   private static int adjustColor(int color, boolean up) {
      return color & -16777216
            | shiftChannel(color, 16, up)
            | shiftChannel(color, 8, up)
            | shiftChannel(color, 0, up);
   }

   static boolean testBit(int value, int mask) {
      return (value & mask) != 0;
   }

   public static void applyPalette(int[] pixels, int width, int rows, int startColor, int flags) {
      int index = 0;
      int color = startColor;
      // With bit 4096 set, the flip row moves on by one on each call and wraps at rows, so rows
      // must be above 0.
      int threshold = testBit(flags, 4096) ? counter++ % rows : (rows >> 1) - 1;
      boolean up = !testBit(flags, 1) && !testBit(flags, 4);

      for (int y = 0; y < rows; y++) {
         for (int x = 0; x < width; x++) {
            pixels[index + x] = (pixels[index + x] & -16777216) == 0 ? 0 : color;
         }

         color = adjustColor(color, up);

         // With rows 10, bit 8 set and bit 4096 clear, threshold is 4: colours rise up to row 5,
         // then fall, so row 6 repeats row 4's colour when no step was skipped.
         if ((testBit(flags, 4096) || testBit(flags, 4) || testBit(flags, 8)) && y == threshold) {
            up = !up;
         }

         index += width;
      }
   }
}
