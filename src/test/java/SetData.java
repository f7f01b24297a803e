import java.io.ByteArrayOutputStream;

/**
 * Builds sprite-set bytes in the layout Constants.loadFrameData reads under GameConfig's switches:
 * byte frame sizes and offsets, no piece palettes, bounds computed at load (flag 0x1000).
 */
final class SetData {
   /**
    * The class doc ties flag 0x1000 to bounds computed at load; bytes() writes this field as 4
    * bytes.
    */
   int flags = 0x1000;
   private final ByteArrayOutputStream frames = new ByteArrayOutputStream();
   private final ByteArrayOutputStream pieces = new ByteArrayOutputStream();
   private final ByteArrayOutputStream elements = new ByteArrayOutputStream();
   private final ByteArrayOutputStream steps = new ByteArrayOutputStream();
   private final ByteArrayOutputStream sequences = new ByteArrayOutputStream();
   private final ByteArrayOutputStream pixels = new ByteArrayOutputStream();
   private int frameCount, pieceCount, elementCount, stepCount, sequenceCount;
   private byte[] palettes = new byte[0];

   /**
    * Writes the low `bytes` bytes of value, least significant first, because
    * ByteArrayOutputStream.write keeps only the low 8 bits. For example le(out, 300, 2) writes
    * 0x2C, 0x01, and -1 writes 0xFF, 0xFF.
    */
   static void le(ByteArrayOutputStream out, int value, int bytes) {
      for (int i = 0; i < bytes; i++) {
         out.write(value >> (i << 3));
      }
   }

   /** An image frame with its encoded pixels. */
   SetData image(int width, int height, byte[] encoded) {
      // Type byte 0 marks an image frame; shape frames start with their marker, 247 to 255,
      // instead.
      frames.write(0);
      // Width and height are one byte each, so sizes above 255 wrap.
      frames.write(width);
      frames.write(height);
      // Each frame gets one pixel entry, a 2-byte length and then the data, in frame order.
      le(pixels, encoded.length, 2);
      pixels.write(encoded, 0, encoded.length);
      frameCount++;
      return this;
   }

   /** A shape frame: marker 255 to 247 with its colour (253, a marker, has none), size and parameters. */
   SetData shape(int marker, int argb, int width, int height, int[] params) {
      frames.write(marker);
      // Marker 253 carries no colour, so the 4-byte ARGB is left out for it alone.
      if (marker != 253) {
         le(frames, argb, 4);
      }
      // params must be non-null for 247 and for 249 to 252, since they are read here and below.
      if (marker == 247) {
         le(frames, params[0], 4);
         frames.write(params[1]);
      }
      // Markers 250 and 249 carry no size, so width and height are ignored for them.
      if (marker != 250 && marker != 249) {
         frames.write(width);
         frames.write(height);
      }
      if (marker == 252 || marker == 251 || marker == 250 || marker == 249) {
         for (int i = 0; i < params.length; i++) {
            le(frames, params[i], 2);
         }
      }
      // A zero-length pixel entry keeps the pixel block at one entry per frame, so image frames
      // after a shape still line up.
      le(pixels, 0, 2);
      frameCount++;
      return this;
   }

   /** An element of pieces, each {frame, dx, dy, attrs}. */
   SetData element(int[][] parts) {
      // Count byte, then the 2-byte index of this element's first piece. It is written before
      // pieceCount grows, so it points at this element's own pieces.
      elements.write(parts.length);
      le(elements, pieceCount, 2);
      for (int i = 0; i < parts.length; i++) {
         for (int j = 0; j < 4; j++) {
            // Each field is one byte, so a negative offset such as -3 is stored as 0xFD and frame
            // indexes above 255 wrap.
            pieces.write(parts[i][j]);
         }
      }
      pieceCount += parts.length;
      elementCount++;
      return this;
   }

   /** A sequence of steps, each {element, duration, x, y, transform}. */
   SetData sequence(int[][] parts) {
      sequences.write(parts.length);
      // Like element(): the start index is written before stepCount grows, and each step field is
      // one byte.
      le(sequences, stepCount, 2);
      for (int i = 0; i < parts.length; i++) {
         for (int j = 0; j < 5; j++) {
            steps.write(parts[i][j]);
         }
      }
      stepCount += parts.length;
      sequenceCount++;
      return this;
   }

   /** Palettes in the given codec: each colour already encoded in bytesPerColour little-endian bytes. */
   SetData palettes(int codec, int size, int bytesPerColour, int[][] colours) {
      // Each call replaces the earlier palettes rather than adding to them.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      le(out, codec, 2);
      // Palette count and colours per palette are one byte each. Each row of colours must hold at
      // least `size` entries.
      out.write(colours.length);
      out.write(size);
      for (int i = 0; i < colours.length; i++) {
         for (int j = 0; j < size; j++) {
            le(out, colours[i][j], bytesPerColour);
         }
      }
      palettes = out.toByteArray();
      return this;
   }

   byte[] bytes(int pixelFormat) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The block order below is the layout the loader reads, so blocks cannot be reordered. The
      // leading 2 bytes are always zero.
      le(out, 0, 2);
      le(out, flags, 4);
      le(out, frameCount, 2);
      out.write(frames.toByteArray(), 0, frames.size());
      le(out, pieceCount, 2);
      out.write(pieces.toByteArray(), 0, pieces.size());
      le(out, elementCount, 2);
      out.write(elements.toByteArray(), 0, elements.size());
      le(out, stepCount, 2);
      out.write(steps.toByteArray(), 0, steps.size());
      le(out, sequenceCount, 2);
      out.write(sequences.toByteArray(), 0, sequences.size());
      // With no palettes() call this block is empty.
      out.write(palettes, 0, palettes.length);
      // The pixel format comes just before the pixel entries it applies to.
      le(out, pixelFormat, 2);
      out.write(pixels.toByteArray(), 0, pixels.size());
      return out.toByteArray();
   }
}
