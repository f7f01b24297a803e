/**
 * Copies each non-zero pixel of a size-by-size image into a grid with a one-cell empty border. It
 * then fills neighbours whose top byte is zero with opaqueColor: the four side neighbours in mode
 * 4, one diagonal neighbour in modes 0 to 3, and none for other modes.
 */
class CellGrid {
   static int[] cells = null;
   static int stride = 0;
   static int opaqueColor = -16777216;

   public static void allocate(int size) {
      // The grid is allocated only while cells is null, so stride comes from the size passed on
      // the first call.
      stride = size + 2;
      cells = new int[stride * stride];
   }

   public static void spreadColor(int[] pixels, int size, int mode) {
      if (cells == null) {
         allocate(size);
      }

      for (int i = 0; i < cells.length; i++) {
         cells[i] = 0;
      }

      int srcRow = 0;
      // Pixel (row, col) goes to (row + 1) * stride + col + 1, which keeps the border clear; with
      // size 4, stride is 6 and pixel (0, 0) lands at index 7.
      int dstRow = stride + 1;

      for (int row = 0; row < size; row++) {
         for (int col = 0; col < size; col++) {
            if (pixels[srcRow + col] != 0) {
               int idx = dstRow + col;
               cells[idx] = pixels[srcRow + col];

               if (mode == 4) {
                  fillIfTransparent(idx - 1);
                  fillIfTransparent(idx + 1);
                  fillIfTransparent(idx - stride);
                  fillIfTransparent(idx + stride);
               } else if (mode == 0) {
                  fillIfTransparent(idx + stride + 1);
               } else if (mode == 1) {
                  fillIfTransparent(idx + stride - 1);
               } else if (mode == 2) {
                  fillIfTransparent(idx - stride - 1);
               } else if (mode == 3) {
                  fillIfTransparent(idx - stride + 1);
               }
            }
         }

         srcRow += size;
         dstRow += stride;
      }
   }

   static void fillIfTransparent(int index) {
      if ((cells[index] & -16777216) == 0) {
         cells[index] = opaqueColor;
      }
   }
}
