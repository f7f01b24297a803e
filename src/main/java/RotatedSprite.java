/**
 * Extends Constants with a bounding box cached for each frame, computed once after loading. It
 * uses that box to place a frame at a position, mirrored by the flip bits.
 */
public final class RotatedSprite extends Constants {
   private static int[] tempBuffer = new int[4];
   int flags;
   private short[] bounds;

   final void markAndLoad(int pos, byte[] data) {
      this.flags |= 1 << pos;
      this.setFrameRemap(pos, data);
   }

   final void loadFrames(byte[] buf, int off) {
      super.loadFrameData(buf, off);
      int count = this.getFrameCount();
      // bounds holds four shorts per frame, x0, y0, x1 and y1, so computeCorners needs loadFrames
      // to have run first; values outside the short range wrap.
      this.bounds = new short[count << 2];

      for (int i = 0; i < count; i++) {
         this.computeBounds(tempBuffer, i, 0, 0, 0);
         this.bounds[i << 2] = (short) tempBuffer[0];
         this.bounds[(i << 2) + 1] = (short) tempBuffer[1];
         this.bounds[(i << 2) + 2] = (short) tempBuffer[2];
         this.bounds[(i << 2) + 3] = (short) tempBuffer[3];
      }
   }

   final void transform(int[] rect, int anim, int frame, int x, int y, int flip) {
      if (rect == null) {
         rect = new int[4];
      }

      this.computeCorners(rect, this.getStepElement(anim, frame), x + this.getStepXAt(anim, frame),
            y + this.getStepYAt(anim, frame), this.getFlippedTransform(anim, frame, flip));
   }

   final void computeCorners(int[] dest, int index, int x, int y, int flip) {
      if (dest == null) {
         dest = new int[4];
      }

      short x0 = this.bounds[index << 2];
      short x1 = this.bounds[(index << 2) + 2];
      short y0 = this.bounds[(index << 2) + 1];
      short y1 = this.bounds[(index << 2) + 3];

      dest[0] = x + x0;
      dest[2] = x + x1;
      dest[1] = y + y0;
      dest[3] = y + y1;

      // Bit 1 mirrors across x: with x0 -5, x1 10 and x 100, the box spans 90 to 105 instead of 95
      // to 110; bit 2 does the same for y.
      if ((flip & 1) != 0) {
         dest[0] = x - x1;
         dest[2] = x - x0;
      }

      if ((flip & 2) != 0) {
         dest[1] = y - y1;
         dest[3] = y - y0;
      }
   }

   final void copyClipRect(int element, int clipIndex, int[] dest, int destOffset) {
      super.getClipRect(element, clipIndex, dest, 0);
   }
}
