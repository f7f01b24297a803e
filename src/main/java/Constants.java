import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Constants {
   private static byte[] pngSignature = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10}; // PNG file signature
   private static byte[] ihdrType = new byte[]{73, 72, 68, 82}; // "IHDR"
   private static byte[] plteType = new byte[]{80, 76, 84, 69}; // "PLTE"
   private static byte[] trnsType = new byte[]{116, 82, 78, 83}; // "tRNS"
   private static byte[] idatType = new byte[]{73, 68, 65, 84}; // "IDAT"
   private static byte[] ihdrTail; // IHDR bit depth, colour type and method bytes
   private static byte[] iendTail; // empty IEND chunk with its CRC
   private static byte[] zlibHeader;
   private static int[] crcTable;
   public static boolean cacheEnabled;
   private static boolean initialized;
   private static int loadCount;
   private static int loadDepth;
   private int lastFrame = -1;
   private int lastPalette = -1;
   private int lastSequence = -1;
   private static final boolean isDebug;
   private static int[] sharedIndexMap;
   private BitmapFont font; // font used in text mode
   private int currentPos;
   private int clipBottom; // lines starting below this y are not drawn in text mode
   private boolean textMode = false; // true once setText has been called
   private static int savedPalette; // palette restored after drawing text
   private static int textWidth; // widest line of the last measured text
   private static int textHeight; // height of the last measured text
   private boolean locked = false;
   private int lineHeight; // height of a text line
   private int lineSpacing; // extra space between text lines
   private int spacing; // additional horizontal spacing between characters
   private int spaceWidth; // advance of a space character
   private int offset = 0;
   private int glyphOffsetY; // vertical glyph offset of mapped fonts
   private boolean underline = false; // underline text rendering toggle
   private boolean bold = false; // bold text rendering toggle
   private byte[] charMap = null; // character to glyph index
   private short[][] charBuckets; // hash buckets of (character, element) pairs
   private short charBucketCount; // number of hash buckets
   private int scalePercent = -1; // text scale in 1/256 units, negative when unscaled
   private int[] scratchRect = new int[4];
   private static short[] textLayoutBuffer; // line break table filled by layoutText
   private static int runStart; // first character drawn by drawTextLine, -1 for none
   private static int runEnd; // end of the characters drawn by drawTextLine, -1 for none
   private static int runLimit; // hard end of the characters drawn, -1 for none
   int[] styleEntries; // palette style interleaved [fill0, border0, fill1, border1, ...] for text palette pairs
   private static int cursorX;
   private static int cursorY;
   private static int measureMode; // 1 while computeBounds collects bounds instead of drawing
   static int[] rgbBuffer; // shared decoded pixel buffer
   private static byte[] scratchBytes; // shared decoded palette index buffer
   private static int[] rgbBufferAlt; // second pixel buffer handed out by acquireBuffer
   public int frameCount; // number of frames
   private short[] frameX; // per-frame X offset
   private short[] frameY; // per-frame Y offset
   private short[] frameWidths; // per-frame pixel widths (16-bit variant)
   private short[] frameHeights; // per-frame pixel heights (16-bit variant)
   private byte[] frameWidthBytes; // per-frame pixel widths (8-bit variant)
   private byte[] frameHeightBytes; // per-frame pixel heights (8-bit variant)
   private short[] shapeParams; // packed shape parameters
   private short[] shapeParamIndex; // pairs of (frame, offset into shapeParams)
   private byte[] pieceCounts; // number of pieces per element
   public short[] pieceStart; // first piece of each element
   private byte[] elementBoundsBytes; // element bounding boxes (8-bit variant: 4 bytes per element)
   private short[] elementBounds; // element bounding boxes (16-bit variant: 4 shorts per element)
   private byte[] clipData; // collision rectangles (8-bit variant: 4 bytes each)
   private short[] clipDataWide; // collision rectangles (16-bit variant: 4 shorts each)
   private short[] clipOffsets; // first collision rectangle per element
   private byte[] pieceIndex; // per-piece frame index
   byte[] pieceAttrs; // per-piece flags and high index bits
   private short[] pieceDx; // per-piece x offset (16-bit variant)
   private short[] pieceDy; // per-piece y offset (16-bit variant)
   private byte[] pieceDxBytes; // per-piece x offset (8-bit variant)
   private byte[] pieceDyBytes; // per-piece y offset (8-bit variant)
   private byte[] piecePalette; // per-piece palette index
   private byte[] stepCounts;
   public short[] sequenceStart; // first step of each sequence
   private byte[] stepElements; // per-step element id (8-bit variant)
   private short[] stepElementsWide; // per-step element id (16-bit variant)
   private byte[] stepDurations;
   private short[] stepXWide; // per-step x coordinate (16-bit variant)
   private short[] stepYWide; // per-step y coordinate (16-bit variant)
   private byte[] stepX; // per-step x coordinate (8-bit variant)
   private byte[] stepY; // per-step y coordinate (8-bit variant)
   byte[] stepTransforms; // per-step transform flags and high id bits
   short[][] frameRemaps; // frame remap tables
   private int activeRemap; // active remap table, -1 for none
   byte[] pixelData; // encoded pixel data of all frames
   private int[] pixelOffsets; // offsets into pixelData for each frame
   private int flags; // format flags read from the data
   private short[][] scratchTable;
   private int[][] palettes; // ARGB palettes
   private byte[] scratchBytes2;
   public int paletteCount; // number of palettes
   private int paletteSize; // colors per palette
   private int currentPalette; // currently active palette index
   private boolean hasAlpha; // palette contains at least one non-opaque entry
   private boolean hasPartialAlpha; // palette contains an entry that is neither opaque nor fully transparent
   private int extraFlags;
   private short pixelFormat; // pixel encoding id
   private int paletteMask; // index mask for the masked run-length encoding
   private int paletteShift; // run length shift for the masked run-length encoding
   static int defaultFlags;
   private Image[][][] imageCache3;
   private int[][][] rgbCache3; // cached pixels per palette and frame
   private Image[][] imageCache; // cached frame images: [palette][frame]
   private static int[] mirrorTable; // transform flags to drawRegion transform
   private static int[] flipTable; // transform after a horizontal flip
   private static int[] flipTableY; // transform after a vertical flip
   private static int[] rotateTable; // transform after a rotation
   private byte[] frameKinds; // shape kind per frame, 0 for images
   private byte[] frameDelays;
   private int[] frameColors; // shape colour per frame
   private static int minX; // bounds collected while measuring
   private static int minY;
   private static int maxX;
   private static int maxY;
   private static int[] pointBuffer; // temporary 4-element int buffer for bounds
   private static boolean gcEnabled; // whether System.gc() may be called
   static boolean trace;
   static char altSpaceChar; // character treated like a space in system font text
   private int lastIndex = -1;

   static {
      byte[] iendBytes = new byte[]{73, 69, 78, 68};
      byte[] rgbaHeader = new byte[]{8, 6, 0, 0, 0}; // bit depth 8, colour type 6
      ihdrTail = new byte[]{8, 3, 0, 0, 0}; // bit depth 8, colour type 3
      iendTail = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126}; // IEND chunk (length=0, type="IEND", CRC)
      zlibHeader = new byte[]{120, -100, 1};
      crcTable = new int[256];
      cacheEnabled = false;
      initialized = false;
      loadCount = 0;
      loadDepth = 0;
      isDebug = false;
      sharedIndexMap = null;
      runStart = -1;
      runEnd = -1;
      runLimit = -1;
      cursorX = -1;
      cursorY = -1;
      measureMode = 0;
      defaultFlags = GameConfig.screenHeight;
      mirrorTable = new int[]{0, 2, 1, 3, 5, 7, 4, 6};
      flipTable = new int[]{1, 0, 3, 2, 6, 7, 4, 5};
      flipTableY = new int[]{2, 3, 0, 1, 5, 4, 7, 6};
      rotateTable = new int[]{4, 5, 6, 7, 3, 2, 1, 0};
      pointBuffer = new int[4];
      gcEnabled = true;
      trace = false;
      altSpaceChar = 124;
   }

   public final void loadFrameData(byte[] data, int offset) {
      if (data == null) return;

      try {
         // ──────────────────────────────────────────────────────
         // HEADER: Global flags + frame count
         // ──────────────────────────────────────────────────────
         if (!GameConfig.gcDisabled && gcEnabled) System.gc();

         int pos = offset + 2; // skip 2 header bytes
         flags = (data[pos++] & 0xFF)
               | ((data[pos++] & 0xFF) << 8)
               | ((data[pos++] & 0xFF) << 16)
               | ((data[pos++] & 0xFF) << 24);

         frameCount = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));

         // ──────────────────────────────────────────────────────
         // FRAMES: offsets, sizes and shape parameters
         // ──────────────────────────────────────────────────────
         if (frameCount > 0) {
            if (GameConfig.frameOffsets && (!GameConfig.compactFormat || (flags & 0x20) != 0)) {
               frameX = new short[frameCount];
               frameY = new short[frameCount];
            }

            if (GameConfig.wideFrameSizes) {
               frameWidths = new short[frameCount];
               frameHeights = new short[frameCount];
            } else {
               frameWidthBytes = new byte[frameCount];
               frameHeightBytes = new byte[frameCount];
            }

            int shapeCount = 0;
            int shapeDataLength = 0;
            short[][] shapeData = null; // per-frame shape parameters until they are packed
            if (GameConfig.shapeFrames && (flags & 0x00000004) != 0) {
               frameDelays = new byte[frameCount];
            }

            // these keep their value for frames whose first byte is not a known marker
            boolean readColor = false; // read a 32-bit shape colour
            boolean readPos = false; // read the frame offset
            boolean readSize = false; // read the frame size
            for (int f = 0; f < frameCount; f++) {
               boolean readArc = false; // read 2 shape parameters
               boolean readPoints = false; // read 4 shape parameters
               boolean readGradient = false; // read a second colour and a direction

               if (GameConfig.shapeFrames) {
                  int firstByte = data[pos] & 0xFF;

                  if (firstByte == 0) {
                     // image frame
                     pos++;
                     readColor = false;
                     readPos = true;
                     readSize = true;
                     if ((flags & 0x00000004) != 0) {
                        frameDelays[f] = data[pos++];
                     }
                  } else if (firstByte == 255) {
                     // rectangle outline
                     pos++;
                     ensureShapeArrays(frameCount);
                     frameKinds[f] = 1;
                     readColor = true;
                     readPos = false;
                     readSize = true;
                  } else if (firstByte == 254) {
                     // filled rectangle
                     pos++;
                     ensureShapeArrays(frameCount);
                     frameKinds[f] = 2;
                     readColor = true;
                     readPos = false;
                     readSize = true;
                  } else if (firstByte == 253) {
                     pos++;
                     ensureShapeArrays(frameCount);
                     frameKinds[f] = 5;
                     readColor = false;
                     readPos = false;
                     readSize = true;
                  } else if (firstByte == 252) {
                     // arc outline
                     pos++;
                     ensureShapeArrays(frameCount);
                     frameKinds[f] = 3;
                     readColor = true;
                     readPos = false;
                     readSize = true;
                     readArc = true;
                  } else if (firstByte == 251) {
                     // filled arc
                     pos++;
                     ensureShapeArrays(frameCount);
                     frameKinds[f] = 4;
                     readColor = true;
                     readPos = false;
                     readSize = true;
                     readArc = true;
                  } else if (firstByte == 250) {
                     // triangle outline
                     pos++;
                     ensureShapeArrays(frameCount);
                     frameKinds[f] = 6;
                     readColor = true;
                     readPos = false;
                     readSize = false;
                     readPoints = true;
                  } else if (firstByte == 249) {
                     // filled triangle
                     pos++;
                     ensureShapeArrays(frameCount);
                     frameKinds[f] = 7;
                     readColor = true;
                     readPos = false;
                     readSize = false;
                     readPoints = true;
                  } else if (firstByte == 248) {
                     // line
                     pos++;
                     ensureShapeArrays(frameCount);
                     frameKinds[f] = 8;
                     readColor = true;
                     readPos = false;
                     readSize = true;
                     readPoints = false;
                  } else if (firstByte == 247) {
                     // gradient
                     pos++;
                     ensureShapeArrays(frameCount);
                     frameKinds[f] = 9;
                     readColor = true;
                     readGradient = true;
                     readPos = false;
                     readSize = true;
                     readPoints = false;
                  }
               } else if ((data[pos] & 0xFF) == 0) {
                  pos++;
                  readColor = false;
                  readPos = true;
                  readSize = true;
               }

               if (GameConfig.shapeFrames) {
                  if (readColor) {
                     frameColors[f] = (data[pos++] & 0xFF)
                                     | ((data[pos++] & 0xFF) << 8)
                                     | ((data[pos++] & 0xFF) << 16)
                                     | ((data[pos++] & 0xFF) << 24);
                  }

                  if (readGradient) {
                     if (shapeData == null) {
                        shapeData = new short[frameCount][];
                     }
                     short[] params = new short[3];
                     int value = (data[pos++] & 0xFF)
                               | ((data[pos++] & 0xFF) << 8)
                               | ((data[pos++] & 0xFF) << 16)
                               | ((data[pos++] & 0xFF) << 24);
                     params[0] = (short) value;
                     params[1] = (short) (value >> 16);
                     params[2] = (short) data[pos++];
                     shapeData[f] = params;
                     shapeCount++;
                     shapeDataLength += 3;
                  }
               }

               // Frame offset
               if (readPos && GameConfig.frameOffsets && (!GameConfig.compactFormat || (flags & 0x20) != 0)) {
                  frameX[f] = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
                  frameY[f] = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
               }

               // Frame size
               if (readSize) {
                  if (GameConfig.wideFrameSizes) {
                     if (GameConfig.compactFormat && (flags & 0x10) == 0) {
                        frameWidths[f] = (short) (data[pos++] & 0xFF);
                        frameHeights[f] = (short) (data[pos++] & 0xFF);
                     } else {
                        frameWidths[f] = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
                        frameHeights[f] = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
                     }
                  } else {
                     frameWidthBytes[f] = data[pos++];
                     frameHeightBytes[f] = data[pos++];
                  }
               }

               if (GameConfig.shapeFrames) {
                  if (readArc) {
                     if (shapeData == null) {
                        shapeData = new short[frameCount][];
                     }
                     short[] params = new short[2];
                     params[0] = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
                     params[1] = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
                     shapeData[f] = params;
                     shapeCount++;
                     shapeDataLength += 2;
                  }

                  if (readPoints) {
                     if (shapeData == null) {
                        shapeData = new short[frameCount][];
                     }
                     short[] params = new short[4];
                     params[0] = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
                     params[1] = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
                     params[2] = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
                     params[3] = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
                     shapeData[f] = params;
                     shapeCount++;
                     shapeDataLength += 4;
                  }
               }
            }

            // Pack the shape parameters into one array
            if (GameConfig.shapeFrames && shapeCount > 0) {
               shapeParams = new short[shapeDataLength];
               shapeParamIndex = new short[shapeCount << 1]; // 2 entries per shape frame
               int writeOffset = 0;
               short regionPos = 0;

               for (short i = 0; i < frameCount; i++) {
                  int dataLen;
                  if (frameKinds[i] == 3 || frameKinds[i] == 4) {
                     dataLen = 2;
                  } else if (frameKinds[i] == 6 || frameKinds[i] == 7) {
                     dataLen = 4;
                  } else if (frameKinds[i] == 9) {
                     dataLen = 3;
                  } else {
                     dataLen = -1;
                  }

                  if (dataLen > 0) {
                     shapeParamIndex[writeOffset << 1] = i;
                     shapeParamIndex[(writeOffset << 1) + 1] = regionPos;

                     for (int j = 0; j < dataLen; j++) {
                        shapeParams[regionPos] = shapeData[i][j];
                        regionPos++;
                     }

                     shapeData[i] = null;
                     writeOffset++;
                  }
               }
            }
         }

         // ──────────────────────────────────────────────────────
         // PIECE TABLE
         // ──────────────────────────────────────────────────────
         short pieceCount = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
         if (pieceCount > 0) {
            pieceIndex = new byte[pieceCount];
            if (GameConfig.widePieceOffsets) {
               pieceDx = new short[pieceCount];
               pieceDy = new short[pieceCount];
            } else {
               pieceDxBytes = new byte[pieceCount];
               pieceDyBytes = new byte[pieceCount];
            }
            pieceAttrs = new byte[pieceCount];

            if (GameConfig.piecePalettes && (!GameConfig.compactFormat || (flags & 0x00004000) != 0)) {
               piecePalette = new byte[pieceCount];
            }

            for (int i = 0; i < pieceCount; i++) {
               pieceIndex[i] = data[pos++];

               if (GameConfig.widePieceOffsets) {
                  if (GameConfig.compactFormat && (flags & 0x00000400) == 0) {
                     // 8-bit dx/dy
                     pieceDx[i] = (short) data[pos++];
                     pieceDy[i] = (short) data[pos++];
                  } else {
                     // 16-bit dx/dy
                     pieceDx[i] = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
                     pieceDy[i] = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
                  }
               } else {
                  pieceDxBytes[i] = data[pos++];
                  pieceDyBytes[i] = data[pos++];
               }

               if (GameConfig.piecePalettes && (!GameConfig.compactFormat || (flags & 0x00004000) != 0)) {
                  piecePalette[i] = data[pos++];
               }

               pieceAttrs[i] = data[pos++];
            }
         }

         // ──────────────────────────────────────────────────────
         // Collision rectangles
         // ──────────────────────────────────────────────────────
         if (GameConfig.clipRects && (flags & 0x00008000) != 0) {
            short totalClips = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));

            if ((flags & 0x400) == 0) {
               // 8-bit entries (4 bytes per rectangle)
               clipData = new byte[totalClips << 2];
               System.arraycopy(data, pos, clipData, 0, totalClips << 2);
               pos += totalClips << 2;
            } else {
               // 16-bit entries (4 shorts per rectangle)
               clipDataWide = new short[totalClips << 2];
               pos = readShorts(data, pos, clipDataWide, 0, totalClips << 2, false);
            }
         }

         // ──────────────────────────────────────────────────────
         // ELEMENT TABLE: piece count/start, collision offsets and bounding boxes
         // ──────────────────────────────────────────────────────
         short elementCount = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
         if (elementCount > 0) {
            pieceCounts = new byte[elementCount];
            pieceStart = new short[elementCount];

            if (GameConfig.clipRects && (flags & 0x00008000) != 0) {
               clipOffsets = new short[elementCount + 1];
            }

            short clipCountSum = 0;

            for (int i = 0; i < elementCount; i++) {
               pieceCounts[i] = data[pos++];
               pieceStart[i] = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));

               if (GameConfig.clipRects && (flags & 0x00008000) != 0
                     && (flags & 0x00008000) != 0) {
                  clipOffsets[i] = clipCountSum;
                  clipCountSum += data[pos++];
               }
            }

            if (GameConfig.clipRects && (flags & 0x00008000) != 0) {
               clipOffsets[clipOffsets.length - 1] = clipCountSum;
            }

            // Stored bounding boxes: read them or skip them
            if ((flags & 0x00001000) == 0) {
               if (GameConfig.storedBounds) {
                  int totalBytes = elementCount << 2;
                  if ((flags & 0x400) == 0) {
                     elementBoundsBytes = new byte[totalBytes];
                     for (int i = 0; i < totalBytes; i++) {
                        elementBoundsBytes[i] = data[pos++];
                     }
                  } else {
                     elementBounds = new short[totalBytes];
                     for (int i = 0; i < totalBytes; i++) {
                        elementBounds[i] = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
                     }
                  }
               } else if ((flags & 0x400) == 0) {
                  pos += elementCount << 2;
               } else {
                  pos += elementCount << 3;
               }
            }
         }

         // ──────────────────────────────────────────────────────
         // STEPS: element ids, coordinates and transforms
         // ──────────────────────────────────────────────────────
         short stepCount = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
         if (stepCount > 0) {
            if (GameConfig.wideStepElements && (flags & 0x00200000) != 0) {
               stepElementsWide = new short[stepCount];
            } else {
               stepElements = new byte[stepCount];
            }

            stepDurations = new byte[stepCount];

            if (GameConfig.wideStepPositions) {
               stepXWide = new short[stepCount];
               stepYWide = new short[stepCount];
            } else {
               stepX = new byte[stepCount];
               stepY = new byte[stepCount];
            }
            stepTransforms = new byte[stepCount];

            for (int i = 0; i < stepCount; i++) {
               if (GameConfig.wideStepElements && (flags & 0x00200000) != 0) {
                  stepElementsWide[i] = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
               } else {
                  stepElements[i] = data[pos++];
               }

               stepDurations[i] = data[pos++];

               if (GameConfig.wideStepPositions) {
                  if (GameConfig.compactFormat && (flags & 0x00040000) == 0) {
                     stepXWide[i] = (short) data[pos++];
                     stepYWide[i] = (short) data[pos++];
                  } else {
                     stepXWide[i] = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
                     stepYWide[i] = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
                  }
               } else {
                  stepX[i] = data[pos++];
                  stepY[i] = data[pos++];
               }

               stepTransforms[i] = data[pos++];
            }
         }

         // ──────────────────────────────────────────────────────
         // SEQUENCE TABLE
         // ──────────────────────────────────────────────────────
         short sequenceCount = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
         if (sequenceCount > 0) {
            stepCounts = new byte[sequenceCount];
            sequenceStart = new short[sequenceCount];

            for (int i = 0; i < sequenceCount; i++) {
               stepCounts[i] = data[pos++];
               sequenceStart[i] = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
            }
         }

         // ──────────────────────────────────────────────────────
         // PALETTE DATA
         // ──────────────────────────────────────────────────────
         if (frameCount <= 0) {
            if (!GameConfig.gcDisabled && gcEnabled) System.gc();
            return;
         }

         if (GameConfig.paletteImages && (!GameConfig.compactFormat || (flags & 0x1000000) != 0)) {
            if ((!GameConfig.compactFormat || (flags & 0x1000000) != 0) && pos < data.length) {
               short paletteCodec = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
               paletteCount = data[pos++] & 0xFF;
               paletteSize = data[pos++] & 0xFF;

               // A size of 0 means 256 colours
               if ((GameConfig.rawIndexedPixels || GameConfig.rleLiteralPixels) && paletteSize == 0) {
                  paletteSize = 256;
               }

               if (palettes == null) {
                  palettes = new int[GameConfig.maxPalettes][];
               }

               for (int i = 0; i < paletteCount; i++) {
                  palettes[i] = new int[paletteSize];

                  if (GameConfig.argb8888Palette && paletteCodec == -30584) {
                     // 0x8888: 32-bit ARGB
                     for (int j = 0; j < paletteSize; j++) {
                        int pixel = (data[pos++] & 0xFF) |
                                  ((data[pos++] & 0xFF) << 8) |
                                  ((data[pos++] & 0xFF) << 16) |
                                  ((data[pos++] & 0xFF) << 24);

                        if ((pixel & 0xFF000000) != 0xFF000000) {
                           hasAlpha = true;
                           if ((pixel & 0xFF000000) != 0) {
                              hasPartialAlpha = true;
                           }
                        }
                        palettes[i][j] = pixel;
                     }
                  } else if (GameConfig.argb4444Palette && paletteCodec == 17476) {
                     // 0x4444: ARGB4444 → ARGB32
                     for (int j = 0; j < paletteSize; j++) {
                        short pixel16 = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));

                        if ((pixel16 & 0xF000) != 0xF000) {
                           hasAlpha = true;
                           if ((pixel16 & 0xF000) != 0) {
                              hasPartialAlpha = true;
                           }
                        }

                        int pixel = ((pixel16 & 0xF000) << 16) |
                                  ((pixel16 & 0xF000) << 12) |
                                  ((pixel16 & 0x0F00) << 12) |
                                  ((pixel16 & 0x0F00) << 8)  |
                                  ((pixel16 & 0x00F0) << 8)  |
                                  ((pixel16 & 0x00F0) << 4)  |
                                  ((pixel16 & 0x000F) << 4)  |
                                  (pixel16 & 0x000F);

                        palettes[i][j] = pixel;
                     }
                  } else if (GameConfig.argb1555Palette && paletteCodec == 21781) {
                     // 0x5515: ARGB1555 → ARGB32
                     for (int j = 0; j < paletteSize; j++) {
                        short pixel16 = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));

                        int pixel = 0xFF000000;
                        if ((pixel16 & 0x8000) != 0x8000) {
                           pixel = 0;
                           hasAlpha = true;
                        }

                        pixel |= ((pixel16 & 0x7C00) << 9);
                        pixel |= ((pixel16 & 0x03E0) << 6);
                        pixel |= ((pixel16 & 0x001F) << 3);

                        // transparent 0xF800F8 becomes 0xFF00FF
                        if (pixel == 0xF800F8) {
                           pixel = 0x00FF00FF;
                        }
                        palettes[i][j] = pixel;
                     }
                  } else if (GameConfig.rgb565Palette && paletteCodec == 25861) {
                     // 0x6505: RGB565 → ARGB32, 0xF81F is transparent
                     for (int j = 0; j < paletteSize; j++) {
                        short pixel16 = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));

                        int pixel = 0xFF000000;
                        if ((pixel16 & 0xFFFF) == 0xF81F) {
                           pixel = 0; // transparent
                           hasAlpha = true;
                        }

                        pixel |= ((pixel16 & 0xF800) << 8);
                        pixel |= ((pixel16 & 0x07E0) << 5);
                        pixel |= ((pixel16 & 0x001F) << 3);

                        if (pixel == 0xF800F8) {
                           pixel = 0x00FF00FF;
                        }
                        palettes[i][j] = pixel;
                     }
                  }
               }

               pixelFormat = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));

               // Index mask and run shift for the masked run-length encoding
               if (GameConfig.rleMaskedPixels && (pixelFormat == 25840 || pixelFormat == -22976)) {
                  int maxIndex = paletteSize - 1;
                  paletteMask = 1;
                  paletteShift = 0;

                  while (maxIndex != 0) {
                     maxIndex >>= 1;
                     paletteMask <<= 1;
                     paletteShift++;
                  }
                  paletteMask--;
               }

               if (frameCount > 0) {
                  pixelOffsets = new int[frameCount];

                  int totalPixelBytes = 0;
                  int savedPos = pos;

                  // First pass: read frame sizes and calculate offsets
                  for (int f = 0; f < frameCount; f++) {
                     int frameDataSize;

                     if ((flags & 0x80) != 0) {
                        // 32-bit frame size
                        frameDataSize = (data[pos++] & 0xFF) |
                                       ((data[pos++] & 0xFF) << 8) |
                                       ((data[pos++] & 0xFF) << 16) |
                                       ((data[pos++] & 0xFF) << 24);
                     } else {
                        // 16-bit frame size
                        frameDataSize = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
                     }

                     pixelOffsets[f] = totalPixelBytes;
                     totalPixelBytes += frameDataSize;
                     pos += frameDataSize;
                  }

                  // Second pass: copy pixel data
                  pos = savedPos;
                  pixelData = new byte[totalPixelBytes];

                  for (int f = 0; f < frameCount; f++) {
                     int frameDataSize;

                     if ((flags & 0x80) != 0) {
                        frameDataSize = (data[pos++] & 0xFF) |
                                       ((data[pos++] & 0xFF) << 8) |
                                       ((data[pos++] & 0xFF) << 16) |
                                       ((data[pos++] & 0xFF) << 24);
                     } else {
                        frameDataSize = (short) ((data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8));
                     }

                     System.arraycopy(data, pos, pixelData, pixelOffsets[f], frameDataSize);
                     pos += frameDataSize;
                  }
               }
            }
         }

         // ──────────────────────────────────────────────────────
         // REMAP TABLES
         // ──────────────────────────────────────────────────────
         if (GameConfig.frameRemap) {
            frameRemaps = new short[GameConfig.remapTableCount][];
            activeRemap = -1; // no active remap initially
         }

         // ──────────────────────────────────────────────────────
         // Bounding boxes computed from the pieces when not stored
         // ──────────────────────────────────────────────────────
         if (GameConfig.storedBounds && (flags & 0x00001000) != 0) {
            int totalElements = getElementCount();
            if (totalElements > 0) {
               int writePos = 0;
               if ((flags & 0x400) == 0 && (extraFlags & 0x4) == 0) {
                  // 8-bit bounding boxes
                  elementBoundsBytes = new byte[totalElements << 2];
                  for (int i = 0; i < totalElements; i++) {
                     computeBounds(pointBuffer, i, 0, 0, 0);
                     elementBoundsBytes[writePos++] = (byte) pointBuffer[0]; // x
                     elementBoundsBytes[writePos++] = (byte) pointBuffer[1]; // y
                     elementBoundsBytes[writePos++] = (byte) (pointBuffer[2] - pointBuffer[0]); // width
                     elementBoundsBytes[writePos++] = (byte) (pointBuffer[3] - pointBuffer[1]); // height
                  }
               } else {
                  // 16-bit bounding boxes
                  elementBounds = new short[totalElements << 2];
                  for (int i = 0; i < totalElements; i++) {
                     computeBounds(pointBuffer, i, 0, 0, 0);
                     elementBounds[writePos++] = (short) pointBuffer[0]; // x
                     elementBounds[writePos++] = (short) pointBuffer[1]; // y
                     elementBounds[writePos++] = (short) (pointBuffer[2] - pointBuffer[0]); // width
                     elementBounds[writePos++] = (short) (pointBuffer[3] - pointBuffer[1]); // height
                  }
               }
            }
         } else if ((extraFlags & 0x4) != 0) {
            if (GameConfig.storedBounds) {
               extraFlags &= ~0x4;
            }
         }

         if (!GameConfig.gcDisabled && gcEnabled) System.gc();
      } catch (Exception e) {
         return;
      }
   }

   private void ensureShapeArrays(int count) {
      if (frameKinds == null) {
         frameKinds = new byte[count];
         for (int i = 0; i < count; ++i) {
            frameKinds[i] = 0;
         }
      }

      if (frameColors == null) {
         frameColors = new int[count];
      }

   }

   final void clearCaches() {
      scratchBytes2 = null;
      scratchTable = null;
      palettes = null;
      pixelData = null;
      pixelOffsets = null;
      if (!GameConfig.gcDisabled && gcEnabled) {
         System.gc();
      }
   }

   final void setFrameRemap(int table, byte[] remapData) {
      if (GameConfig.frameRemap) {
         if (frameRemaps[table] == null) {
            frameRemaps[table] = new short[frameCount];

            for (int i = 0; i < frameCount; ++i) {
               frameRemaps[table][i] = (short) i;
            }
         }

         if (remapData == null) {
            return;
         }

         int pos = 0;
         while (pos < remapData.length) {
            int from = (remapData[pos++] & 255) + ((remapData[pos++] & 255) << 8);
            int to = (remapData[pos++] & 255) + ((remapData[pos++] & 255) << 8);
            frameRemaps[table][from] = (short) to;
         }
      }

   }

   final void setActiveRemap(int table) {
      if (GameConfig.frameRemap) {
         activeRemap = table;
      }

   }

   public final int getStepDuration(int sequence, int step) {
      return stepDurations[sequenceStart[sequence] + step] & 0xFF;
   }

   final int getStepTransform(int sequence, int step) {
      return stepTransforms[sequenceStart[sequence] + step] & 15;
   }

   final int getFlippedTransform(int sequence, int step, int flipFlags) {
      int transform = stepTransforms[sequenceStart[sequence] + step] & 15;
      if (GameConfig.transformTables) {
         if ((flipFlags & 1) != 0) {
            transform = flipTable[transform & 7] | transform & -8;
         }

         if ((flipFlags & 2) != 0) {
            transform = flipTableY[transform & 7] | transform & -8;
         }

         if ((flipFlags & 4) != 0) {
            transform = rotateTable[transform & 7] | transform & -8;
         }
      } else {
         transform ^= flipFlags;
      }
      return transform;
   }

   public final int getStepCount(int index) {
      return stepCounts[index] & 255;
   }

   final int getPieceCount(int index) {
      return pieceCounts[index] & 255;
   }

   final int getFrameKind(int index) {
      return GameConfig.shapeFrames && frameKinds != null ? frameKinds[index] : 0;
   }

   private int getFrameWidth(int index) {
      return GameConfig.wideFrameSizes ? frameWidths[index] & 0xFFFF : frameWidthBytes[index] & 0xFF;
   }

   private int getFrameHeight(int index) {
      return GameConfig.wideFrameSizes ? frameHeights[index] & 0xFFFF : frameHeightBytes[index] & 0xFF;
   }

   final int getStepX(int index) {
      return GameConfig.wideStepPositions ? stepXWide[index] : stepX[index];
   }

   final int getStepXAt(int sequence, int step) {
      return getStepX(sequenceStart[sequence] + step);
   }

   final int getStepY(int index) {
      return GameConfig.wideStepPositions ? stepYWide[index] : stepY[index];
   }

   final int getStepYAt(int sequence, int step) {
      return getStepY(sequenceStart[sequence] + step);
   }

   private int getPieceOffsetX(int index) {
      return GameConfig.widePieceOffsets ? pieceDx[index] : pieceDxBytes[index];
   }

   private int getPieceOffsetY(int index) {
      return GameConfig.widePieceOffsets ? pieceDy[index] : pieceDyBytes[index];
   }

   final int getElementWidth(int index) {
      if (GameConfig.storedBounds) {
         return (this.flags & 1024) == 0 && (this.extraFlags & 4) == 0
               ? elementBoundsBytes[(index << 2) + 2] & 255
               : elementBounds[(index << 2) + 2] & 0xFFFF;
      } else {
         computeBounds(pointBuffer, index, 0, 0, 0);
         return pointBuffer[2] - pointBuffer[0];
      }
   }

   final int getElementHeight(int index) {
      if (GameConfig.storedBounds) {
         return (this.flags & 1024) == 0 && (this.extraFlags & 4) == 0
               ? elementBoundsBytes[(index << 2) + 3] & 255
               : elementBounds[(index << 2) + 3] & 0xFFFF;
      } else {
         computeBounds(pointBuffer, index, 0, 0, 0);
         return pointBuffer[3] - pointBuffer[1];
      }
   }

   final int getElementX(int index) {
      if (GameConfig.storedBounds) {
         return (this.flags & 1024) == 0 && (this.extraFlags & 4) == 0
               ? elementBoundsBytes[index << 2]
               : elementBounds[index << 2];
      } else {
         computeBounds(pointBuffer, index, 0, 0, 0);
         return pointBuffer[0];
      }
   }

   final int getElementY(int index) {
      if (GameConfig.storedBounds) {
         return (this.flags & 1024) == 0 && (this.extraFlags & 4) == 0
               ? elementBoundsBytes[(index << 2) + 1]
               : elementBounds[(index << 2) + 1];
      } else {
         computeBounds(pointBuffer, index, 0, 0, 0);
         return pointBuffer[1];
      }
   }

   final int getPieceIndex(int element, int piece) {
      int entry = pieceStart[element] + piece;
      int attrs = pieceAttrs[entry] & 255;
      int frame = pieceIndex[entry] & 255;
      if (GameConfig.extendedPieceIndex) {
         frame |= (attrs & 192) << 2;
      }

      return frame;
   }

   final int getPieceFlags(int element, int piece) {
      return pieceAttrs[pieceStart[element] + piece] & 255;
   }

   final int getPieceDx(int element, int piece) {
      return getPieceOffsetX(pieceStart[element] + piece);
   }

   final int getPieceDy(int element, int piece) {
      return getPieceOffsetY(pieceStart[element] + piece);
   }

   final int getPieceWidthAt(int element, int piece) {
      return getFrameWidth(getPieceIndex(element, piece));
   }

   final int getPieceHeightAt(int element, int piece) {
      return getFrameHeight(getPieceIndex(element, piece));
   }

   final int getStepElement(int sequence, int step) {
      int entry = sequenceStart[sequence] + step;
      int id;
      if (GameConfig.wideStepElements && (this.flags & 2097152) != 0) {
         id = stepElementsWide[entry];
      } else {
         id = stepElements[entry] & 255;
      }

      if (GameConfig.extendedStepElements && (!GameConfig.wideStepElements || (this.flags & 2097152) == 0)) {
         id |= (stepTransforms[entry] & 192) << 2;
      }

      return id;
   }

   public final void computeBounds(int[] bbox, int element, int x, int y, int transform) {
      minX = Integer.MAX_VALUE;
      minY = Integer.MAX_VALUE;
      maxX = Integer.MIN_VALUE;
      maxY = Integer.MIN_VALUE;
      measureMode = 1;
      drawAt(null, element, 0, 0, 0);
      measureMode = 0;
      bbox[0] = minX;
      bbox[1] = minY;
      bbox[2] = maxX;
      bbox[3] = maxY;
   }

   final void computeBoundsAt(int[] bbox, int element, int piece, int x, int y, int transform) {
      minX = Integer.MAX_VALUE;
      minY = Integer.MAX_VALUE;
      maxX = Integer.MIN_VALUE;
      maxY = Integer.MIN_VALUE;
      measureMode = 1;
      drawPieceAt(null, element, piece, x, y, transform);
      measureMode = 0;
      bbox[0] = minX;
      bbox[1] = minY;
      bbox[2] = maxX;
      bbox[3] = maxY;
   }

   final int getFrameCount() {
      return frameCount;
   }

   final int getSequenceCount() {
      return stepCounts == null ? 0 : stepCounts.length;
   }

   final int getElementCount() {
      return pieceCounts == null ? 0 : pieceCounts.length;
   }

   final int totalElements() {
      return getElementCount();
   }

   private boolean hasPixelData(int frame) {
      return pixelOffsets != null && pixelData != null;
   }

   final int getClipSpan(int elementIndex) {
      return GameConfig.clipRects && clipOffsets != null
            ? clipOffsets[elementIndex + 1] - clipOffsets[elementIndex]
            : 0;
   }

   final void getClipRect(int elementIndex, int clipIndex, int[] out, int transform) {
      if (GameConfig.clipRects && clipOffsets != null && out != null) {
         short start = clipOffsets[elementIndex];
         short end = clipOffsets[elementIndex + 1];
         int count = end - start;
         if (count > 0 && clipIndex < count) {
            int entryOffset = start + clipIndex << 2;
            if ((flags & 0x00000400) != 0) {
               // 16-bit collision entries
               if (clipDataWide != null) {
                  out[0] = clipDataWide[entryOffset];     // x
                  out[1] = clipDataWide[entryOffset + 1]; // y
                  out[2] = clipDataWide[entryOffset + 2] & 0xFFFF; // width
                  out[3] = clipDataWide[entryOffset + 3] & 0xFFFF; // height
               }
            } else {
               // 8-bit collision entries
               if (clipData != null) {
                  out[0] = clipData[entryOffset];     // x
                  out[1] = clipData[entryOffset + 1]; // y
                  out[2] = clipData[entryOffset + 2] & 0xFF; // width
                  out[3] = clipData[entryOffset + 3] & 0xFF; // height
               }
            }

            // Mirror the collision rectangle
            if ((transform & 0x01) != 0) {
               out[0] = -out[0] - out[2];
            }
            if ((transform & 0x02) != 0) {
               out[1] = -out[1] - out[3];
            }
         } else {
            out[0] = 0; out[1] = 0; out[2] = 0; out[3] = 0;
         }
      }
   }

   public static int[] acquireBuffer(int[] currentBuffer) {

      if (currentBuffer == null || currentBuffer != rgbBuffer) {
         // Return primary buffer, allocate if needed
         if (rgbBuffer == null) {
            rgbBuffer = new int[GameConfig.pixelBufferSize];
         }
         return rgbBuffer;
      } else {
         // Currently using primary buffer → switch to alt or return null
         if (currentBuffer == null || currentBuffer != rgbBufferAlt) {
            if (rgbBufferAlt == null) {
               if (GameConfig.altPixelBufferSize > 0) {
                  rgbBufferAlt = new int[GameConfig.altPixelBufferSize];
               } else {
                  rgbBufferAlt = new int[GameConfig.pixelBufferSize];
               }
            }
            return rgbBufferAlt;
         } else {
            // Both buffers in use
            return null;
         }
      }
   }

   public final int getPaletteCount() {
      return paletteCount;
   }

   final int getFrameColor(int index) {
      return GameConfig.shapeFrames && this.getFrameKind(index) != 0 && frameColors != null
            ? frameColors[index]
            : 0;
   }

   public final void draw(Graphics g, int sequence, int step, int x, int y, int transform) {
      drawTransformed(g, sequence, step, x, y, transform, 0, 0);
   }

   public final void drawTransformed(Graphics g, int sequence, int step, int posX, int posY, int transform, int ox, int oy) {
      int entryBase;
      int element;
      if (GameConfig.transformTables) {
         entryBase = sequenceStart[sequence] + step;
         if (GameConfig.wideStepElements && (flags & 2097152) != 0) {
            element = stepElementsWide[entryBase];
         } else {
            element = stepElements[entryBase] & 255;
         }

         if (GameConfig.extendedStepElements && (!GameConfig.wideStepElements || (flags & 2097152) == 0)) {
            element |= (stepTransforms[entryBase] & 192) << 2;
         }

         int dx = getStepX(entryBase);
         int dy = getStepY(entryBase);
         int stepTransform = stepTransforms[entryBase] & 15;
         if ((transform & 1) != 0) {
            stepTransform = flipTable[stepTransform & 7] | stepTransform & -8;
            dx = -dx;
         }

         if ((transform & 2) != 0) {
            stepTransform = flipTableY[stepTransform & 7] | stepTransform & -8;
            dy = -dy;
         }

         if ((transform & 4) != 0) {
            stepTransform = rotateTable[stepTransform & 7] | stepTransform & -8;
            int swap = dx;
            dx = -dy;
            dy = swap;
         }

         if (GameConfig.scaling && ResourceLoader.isActive(11)) {
            int scaleX = ResourceLoader.getScaleX();
            int scaleY = ResourceLoader.getScaleY();
            dx = scaleX * dx / 100;
            dy = scaleY * dy / 100;
         }

         drawPieces(g, element, posX + dx, posY + dy, stepTransform, 0, 0);
      } else {
         entryBase = sequenceStart[sequence] + step;
         if (GameConfig.wideStepElements && (flags & 2097152) != 0) {
            element = stepElementsWide[entryBase];
         } else {
            element = stepElements[entryBase] & 255;
         }

         if (GameConfig.extendedStepElements && (!GameConfig.wideStepElements || (flags & 2097152) == 0)) {
            element |= (stepTransforms[entryBase] & 192) << 2;
         }

         int tx;
         int ty;
         if (GameConfig.flipOffsets) {
            if ((transform & 1) != 0) {
               tx = 0 + getStepX(entryBase);
            } else {
               tx = 0 - getStepX(entryBase);
            }

            if ((transform & 2) != 0) {
               ty = 0 + getStepY(entryBase);
            } else {
               ty = 0 - getStepY(entryBase);
            }
         } else {
            tx = 0 - getStepX(entryBase);
            ty = 0 - getStepY(entryBase);
         }

         drawPieces(g, element, posX - tx, posY - ty, transform ^ stepTransforms[entryBase] & 15, tx, ty);
      }

   }

   public final void drawAt(Graphics g, int element, int x, int y, int transform) {
      drawPieces(g, element, x, y, transform, 0, 0);
   }

   public final void drawWithAnchor(Graphics g, int element, int posX, int posY, int transform, int ox, int oy, int anchor) {
      if (GameConfig.storedBounds) {
         if ((this.flags & 1024) == 0 && (this.extraFlags & 4) == 0) {
            pointBuffer[0] = elementBoundsBytes[element << 2];
            pointBuffer[1] = elementBoundsBytes[(element << 2) + 1];
            pointBuffer[2] = (elementBoundsBytes[(element << 2) + 2] & 255) + pointBuffer[0];
            pointBuffer[3] = (elementBoundsBytes[(element << 2) + 3] & 255) + pointBuffer[1];
         } else {
            pointBuffer[0] = elementBounds[element << 2];
            pointBuffer[1] = elementBounds[(element << 2) + 1];
            pointBuffer[2] = (elementBounds[(element << 2) + 2] & 0xFFFF) + pointBuffer[0];
            pointBuffer[3] = (elementBounds[(element << 2) + 3] & 0xFFFF) + pointBuffer[1];
         }
      } else {
         if (!GameConfig.measureBounds) {
            drawPieces(g, element, posX, posY, 0, ox, oy);
            return;
         }

         computeBounds(pointBuffer, element, 0, 0, 0);
      }

      if ((anchor & Graphics.LEFT) != 0) {
         posX -= pointBuffer[0];
      } else if ((anchor & Graphics.HCENTER) != 0) {
         posX -= pointBuffer[0] + (pointBuffer[2] - pointBuffer[0] >> 1);
      } else if ((anchor & Graphics.RIGHT) != 0) {
         posX -= pointBuffer[2];
      }

      if ((anchor & Graphics.TOP) != 0) {
         posY -= pointBuffer[1];
      } else if ((anchor & Graphics.VCENTER) != 0) {
         posY -= pointBuffer[1] + (pointBuffer[3] - pointBuffer[1] >> 1);
      } else if ((anchor & Graphics.BOTTOM) != 0) {
         posY -= pointBuffer[3];
      }

      drawPieces(g, element, posX, posY, 0, ox, oy);
   }

   final void drawPieces(Graphics g, int element, int x, int y, int transform, int ox, int oy) {
      int count = getPieceCount(element);
      if (count > 0) {
         if (GameConfig.maskedElements && (this.extraFlags & 2) != 0) {
            int mask = 0;

            for (int i = 0; i < count; ++i) {
               int frame = getPieceIndex(element, i);
               int kind = getFrameKind(frame);
               if (kind == 5 && frame < 32) {
                  mask = 1 << frame;
               } else if (false) {
                  drawPiece(g, element, i, x, y, transform, ox, oy);
               }
            }
         } else {
            for (int i = 0; i < count; ++i) {
               drawPiece(g, element, i, x, y, transform, ox, oy);
            }
         }
      }

   }

   final void drawPieceAt(Graphics g, int element, int piece, int x, int y, int transform) {
      drawPiece(g, element, piece, x, y, transform, 0, 0);
   }

   private void drawPiece(Graphics g, int element, int piece, int x, int y, int transform, int ox, int oy) {
      int entry = pieceStart[element] + piece;
      int attrs = pieceAttrs[entry] & 255;
      int frame = pieceIndex[entry] & 255;
      if (GameConfig.extendedPieceIndex) {
         frame |= (attrs & 192) << 2;
      }

      if (GameConfig.piecePalettes && (!GameConfig.compactFormat || (flags & 0x00004000) != 0)) {
         currentPalette = piecePalette[entry] & 255;
      }

      int unmappedFrame = frame;
      if (GameConfig.frameRemap && (!GameConfig.nestedElements || (attrs & 16) == 0) && activeRemap >= 0) {
         frame = frameRemaps[activeRemap][frame];
      }

      int width = 0;
      int height = 0;
      if (!GameConfig.nestedElements || (attrs & 16) == 0) {
         width = getFrameWidth(frame);
         height = getFrameHeight(frame);
      }

      int dx;
      int dy;
      if (GameConfig.transformTables) {
         dx = getPieceOffsetX(entry);
         dy = getPieceOffsetY(entry);
         if ((attrs & 4) != 0) {
            int swap = width;
            width = height;
            height = swap;
         }

         if ((transform & 1) != 0) {
            attrs = flipTable[attrs & 7] | attrs & -8;
            dx = -dx - width;
         }

         if ((transform & 2) != 0) {
            attrs = flipTableY[attrs & 7] | attrs & -8;
            dy = -dy - height;
         }

         if ((transform & 4) != 0) {
            attrs = rotateTable[attrs & 7] | attrs & -8;
            int swap = dx;
            dx = -dy - height;
            dy = swap;
         }
      } else {
         if (((attrs = transform ^ attrs) & 4) != 0) {
            int swap = width;
            width = height;
            height = swap;
         }

         if (GameConfig.flipOffsets) {
            if ((transform & 1) != 0) {
               dx = -(getPieceOffsetX(entry) + width);
            } else {
               dx = getPieceOffsetX(entry);
            }

            if ((transform & 2) != 0) {
               dy = -(getPieceOffsetY(entry) + height);
            } else {
               dy = getPieceOffsetY(entry);
            }
         } else {
            dx = getPieceOffsetX(entry);
            dy = getPieceOffsetY(entry);
         }
      }

      if (GameConfig.scaling && ResourceLoader.isActive(11)) {
         int scaleX = ResourceLoader.getScaleX();
         int scaleY = ResourceLoader.getScaleY();
         dx = scaleX * dx / 100;
         dy = scaleY * dy / 100;
      }

      int drawX = x + dx;
      int drawY = y + dy;
      if (GameConfig.nestedElements && (attrs & 16) != 0) {
         // the piece refers to another element
         drawPieces(g, frame, drawX, drawY, attrs & 15, ox, oy);
         return;
      }

      drawFrame(g, unmappedFrame, drawX, drawY, attrs & 15);
   }

   public final void cacheFrame(int palette, int first, int last, int sourcePalette) {
      ensureImageCache(palette);
      if (frameCount == 0) return;
      if (last == -1) last = frameCount - 1;
      if (GameConfig.paletteImages && (!GameConfig.compactFormat || (this.flags & 16777224) != 0)) {
         if (sourcePalette >= 0) {
            for (int i = first; i <= last; ++i) {
               imageCache[palette][i] = imageCache[sourcePalette][i];
            }
         } else {
            int previousPalette = currentPalette;
            currentPalette = palette;
            if (!GameConfig.gcDisabled && gcEnabled) {
               System.gc();
            }

            for (int i = first; i <= last; ++i) {
               if (!GameConfig.shapeFrames || getFrameKind(i) == 0) {
                  int width = getFrameWidth(i);
                  int height = getFrameHeight(i);
                  int[] pixels;
                  if (width > 0 && height > 0 && (pixels = getPixels(i)) != null) {
                     boolean translucent = false;
                     int total = width * height;

                     for (int j = 0; j < total; ++j) {
                        if ((pixels[j] & -16777216) != -16777216) {
                           translucent = true;
                           break;
                        }
                     }

                     imageCache[palette][i] = ResourceLoader.createImage(pixels, width, height, translucent);
                  }
               }
            }

            if (!GameConfig.gcDisabled && gcEnabled) {
               System.gc();
            }

            currentPalette = previousPalette;
         }
      }

      if (!GameConfig.gcDisabled && gcEnabled) {
         System.gc();
      }

   }

   private void cacheElements(int paletteIdx, int element, int remap) {
      boolean savedGc = gcEnabled;
      if (!GameConfig.gcDisabled && gcEnabled) {
         System.gc();
         gcEnabled = false;
      }

      int count = getPieceCount(element);

      for (int i = 0; i < count; ++i) {
         int frame = getPieceIndex(element, i);
         int attrs = getPieceFlags(element, i);
         if (GameConfig.nestedElements && (attrs & 16) != 0) {
            cacheElements(paletteIdx, frame, remap);
         } else {
            if (GameConfig.frameRemap && remap >= 0) {
               frame = frameRemaps[remap][frame];
            }

            int palette = paletteIdx;
            if (GameConfig.piecePalettes && (!GameConfig.compactFormat || (this.flags & 16384) != 0)) {
               palette = piecePalette[this.pieceStart[element] + i];
            }

            if ((this.imageCache != null && palette >= 0 && palette < this.imageCache.length && this.imageCache[palette] != null && frame >= 0 && frame < this.imageCache[palette].length ? this.imageCache[palette][frame] : (this.imageCache3 != null && palette >= 0 && palette < this.imageCache3.length && this.imageCache3[palette] != null && frame >= 0 && frame < this.imageCache3[palette].length ? this.imageCache3[palette][frame][0] : null)) == null) {
               cacheFrame(palette, frame, frame, -1);
            }
         }
      }

      if (!GameConfig.gcDisabled) {
         gcEnabled = savedGc;
         if (savedGc) {
            System.gc();
         }
      }

   }

   final void cacheAll(int palette, int first, int last, int remap) {
      int count = getElementCount();
      boolean savedGc = gcEnabled;
      if (!GameConfig.gcDisabled && gcEnabled) {
         System.gc();
         gcEnabled = false;
      }

      for (int i = 0; i < count; ++i) {
         cacheElements(palette, i, remap);
      }

      if (!GameConfig.gcDisabled) {
         gcEnabled = savedGc;
         if (savedGc) {
            System.gc();
         }
      }

   }

   private void ensureImageCache(int paletteIdx) {
      if (imageCache == null) imageCache = new Image[paletteCount][];
      if (imageCache[paletteIdx] == null) imageCache[paletteIdx] = new Image[frameCount];
   }

   final void clearImageCache() {
      if (imageCache != null) {
         for (int i = 0; i < imageCache.length; ++i) {
            imageCache[i] = null;
         }

         imageCache = null;
      }

   }

   private int findShapeParams(int frame) {
      if (shapeParamIndex != null) {
         for (int i = 0; i < shapeParamIndex.length; i += 2) {
            if (shapeParamIndex[i] == frame) {
               return shapeParamIndex[i + 1];
            }
         }
      }
      return -1;
   }

   public final void drawFrame(Graphics g, int frame, int x, int y, int transform) {
      int x0 = x;
      int y0 = y;
      if (GameConfig.frameRemap && activeRemap >= 0) {
         frame = frameRemaps[activeRemap][frame];
      }

      int width = getFrameWidth(frame);
      int height = getFrameHeight(frame);
      int frameWidth = width;
      int frameHeight = height;
      if ((transform & 4) != 0) {
         int swap = width;
         width = height;
         height = swap;
      }

      if (GameConfig.shapeFrames && this.getFrameKind(frame) != 0 && g != null) {
         g.setColor(this.frameColors[frame]);
         if (GameConfig.scaling && ResourceLoader.isActive(11)) {
            int scaleX = ResourceLoader.getScaleX();
            int scaleY = ResourceLoader.getScaleY();
            width = width * scaleX / 100;
            height = height * scaleY / 100;
         }

         switch (this.frameKinds[frame]) {
            case 1:
               --width;
               --height;
               if (GameConfig.alphaFill && ResourceLoader.isActive(10)) {
                  int alpha = ResourceLoader.getValue(10, 1);
                  ResourceLoader.drawAlphaRect(g, x, y, width, height, this.frameColors[frame] & 16777215 | alpha << 24);
                  return;
               }
               ResourceLoader.drawRect(x, y, width, height);
               return;
            case 2:
               if ((this.frameColors[frame] & -16777216) != -16777216 && (this.frameColors[frame] & -16777216) != 0) {
                  ResourceLoader.setArgb(this.frameColors[frame]);
                  ResourceLoader.fillArgbRect(g, x, y, width, height);
                  return;
               }
               if (GameConfig.alphaFill && ResourceLoader.isActive(10)) {
                  int alpha = ResourceLoader.getValue(10, 1);
                  ResourceLoader.setArgb(this.frameColors[frame] & 16777215 | alpha << 24);
                  ResourceLoader.fillArgbRect(g, x, y, width, height);
                  return;
               }
               ResourceLoader.fillRect(g, x, y, width, height);
               return;
            case 3:
            case 4: {
               int region = findShapeParams(frame);
               if (region != -1) {
                  int startAngle = this.shapeParams[region];
                  int arcAngle = this.shapeParams[region + 1];
                  if ((transform & 1) != 0) {
                     startAngle = 180 - startAngle;
                     arcAngle = -arcAngle;
                  }

                  if ((transform & 2) != 0) {
                     startAngle = -startAngle;
                     arcAngle = -arcAngle;
                  }

                  if ((transform & 4) != 0) {
                     startAngle -= 90;
                  }

                  if (this.frameKinds[frame] == 3) {
                     ResourceLoader.drawArc(x, y, width, height, startAngle, arcAngle);
                     break;
                  }
                  ResourceLoader.fillArc(x, y, width, height, startAngle, arcAngle);
               }
               return;
            }
            case 6:
            case 7: {
               int region = findShapeParams(frame);
               if (region != -1) {
                  int dx1 = this.shapeParams[region];
                  int dy1 = this.shapeParams[region + 1];
                  int dx2 = this.shapeParams[region + 2];
                  int dy2 = this.shapeParams[region + 3];
                  if ((transform & 1) != 0) {
                     dx1 = -dx1;
                     dx2 = -dx2;
                     x += ResourceLoader.abs(dx1) > ResourceLoader.abs(dx2) ? ResourceLoader.abs(dx1) : ResourceLoader.abs(dx2);
                  }

                  if ((transform & 2) != 0) {
                     dy1 = -dy1;
                     dy2 = -dy2;
                     y += ResourceLoader.abs(dy1) > ResourceLoader.abs(dy2) ? ResourceLoader.abs(dy1) : ResourceLoader.abs(dy2);
                  }

                  if ((transform & 4) != 0) {
                     int maxDy = ResourceLoader.abs(dy1) > ResourceLoader.abs(dy2) ? ResourceLoader.abs(dy1) : ResourceLoader.abs(dy2);
                     int relY = y - y0;
                     y = y0 + (x - x0);
                     x = x0 - relY + maxDy;
                     int swap = dx1;
                     dx1 = -dy1;
                     dy1 = swap;
                     swap = dx2;
                     dx2 = -dy2;
                     dy2 = swap;
                  }

                  if (this.frameKinds[frame] == 6) {
                     g.drawLine(x, y, x + dx1, y + dy1);
                     g.drawLine(x + dx1, y + dy1, x + dx2, y + dy2);
                     g.drawLine(x, y, x + dx2, y + dy2);
                     break;
                  }
                  g.fillTriangle(x, y, x + dx1, y + dy1, x + dx2, y + dy2);
               }
               return;
            }
            case 8: {
               int left = x;
               int right = x + width;
               int top = y;
               int bottom = y + height;
               if ((transform & 1) != 0) {
                  left = right;
                  right = x0;
               }

               if ((transform & 2) != 0) {
                  top = bottom;
                  bottom = y0;
               }

               if ((transform & 4) != 0) {
                  int swap = left;
                  left = right;
                  right = swap;
               }

               ResourceLoader.drawLine(g, left, top, right, bottom);
               return;
            }
            case 9: {
               int region = findShapeParams(frame);
               if (region != -1) {
                  int color1 = this.frameColors[frame];
                  int low = this.shapeParams[region] & 0xFFFF;
                  int color2 = low | this.shapeParams[region + 1] << 16 & -65536;
                  short direction = this.shapeParams[region + 2];
                  int gradientWidth = width;
                  int gradientHeight = height;
                  if ((transform & 1) != 0 && direction < 2) {
                     int swap = color1;
                     color1 = color2;
                     color2 = swap;
                  }

                  if ((transform & 2) != 0 && direction > 1) {
                     int swap = color1;
                     color1 = color2;
                     color2 = swap;
                  }

                  int anchor;
                  if (direction == 0) {
                     anchor = Graphics.LEFT;
                  } else if (direction == 1) {
                     anchor = Graphics.RIGHT;
                  } else if (direction == 2) {
                     anchor = Graphics.TOP;
                  } else {
                     anchor = Graphics.BOTTOM;
                  }

                  if ((transform & 4) != 0) {
                     if (anchor == Graphics.LEFT) {
                        anchor = Graphics.TOP;
                     } else if (anchor == Graphics.RIGHT) {
                        anchor = Graphics.BOTTOM;
                     } else if (anchor == Graphics.TOP) {
                        anchor = Graphics.RIGHT;
                     } else if (anchor == Graphics.BOTTOM) {
                        anchor = Graphics.LEFT;
                     }
                  }

                  ResourceLoader.fillGradient(x, y, gradientWidth, gradientHeight, color1, color2, anchor);
               }
               break;
            }
            default:
               break;
         }
         return;
      }

      if (GameConfig.measureBounds && measureMode == 1) {
         if (GameConfig.shapeFrames && this.getFrameKind(frame) == 5) {
            x -= width >> 1;
            y -= height >> 1;
         }

         if (x < minX) {
            minX = x;
         }

         if (y < minY) {
            minY = y;
         }

         if (x + width > maxX) {
            maxX = x + width;
         }

         if (y + height > maxY) {
            maxY = y + height;
         }
         return;
      }

      if (width > 0 && height > 0) {
         if (ResourceLoader.hasClip(g)) {
            int clipX = ResourceLoader.getClipX(g);
            int clipY = ResourceLoader.getClipY(g);
            int clipWidth = ResourceLoader.getClipWidth(g);
            int clipHeight = ResourceLoader.getClipHeight(g);
            int visibleWidth = width;
            int visibleHeight = height;
            if (GameConfig.scaling && ResourceLoader.isActive(11)) {
               int scaleX = ResourceLoader.getScaleX();
               int scaleY = ResourceLoader.getScaleY();
               int scaledWidth = visibleWidth * scaleX / 100;
               int scaledHeight = visibleHeight * scaleY / 100;
               if (x0 + scaledWidth < clipX || y0 + scaledHeight < clipY || x0 >= clipX + clipWidth || y0 >= clipY + clipHeight) {
                  return;
               }
            } else if (x0 + visibleWidth < clipX || y0 + visibleHeight < clipY || x0 >= clipX + clipWidth || y0 >= clipY + clipHeight) {
               return;
            }
         }

         int[] cachedPixels = null;
         Image image = null;
         if (GameConfig.paletteImages && (!GameConfig.compactFormat || (this.flags & 16777224) != 0)) {
            if (this.imageCache != null && this.imageCache[this.currentPalette] != null) {
               image = this.imageCache[this.currentPalette][frame];
            }

            if (this.rgbCache3 != null && this.rgbCache3[this.currentPalette] != null) {
               cachedPixels = this.rgbCache3[this.currentPalette][frame];
            }

            boolean alpha = this.hasAlpha;
            if (image == null) {
               int[] pixels = cachedPixels;
               if (cachedPixels == null) {
                  pixels = getPixels(frame);
               }

               if (pixels == null) {
                  return;
               }

               if (GameConfig.directRgb || ResourceLoader.effectsEnabled && ResourceLoader.getEffectMode() != 0) {
                  if (ResourceLoader.effectsEnabled && ResourceLoader.getEffectMode() != 0) {
                     if ((pixels = ResourceLoader.applyEffect(g, pixels, x, y, frameWidth, frameHeight, transform, alpha, this.hasPartialAlpha)) == null) {
                        return;
                     }

                     alpha = ResourceLoader.effectAlpha;
                     int effectWidth = ResourceLoader.effectWidth;
                     int effectHeight = ResourceLoader.effectHeight;
                     transform = 0;
                     frameWidth = effectWidth;
                     frameHeight = effectHeight;
                  }

                  ResourceLoader.drawRgbTransformed(g, pixels, 0, frameWidth, x, y, frameWidth, frameHeight, alpha, alpha, transform);
                  return;
               }

               if ((transform & 4) != 0) {
                  image = ResourceLoader.createImage(pixels, height, width, this.hasAlpha);
               } else {
                  image = ResourceLoader.createImage(pixels, width, height, this.hasAlpha);
               }
            }

            if (ResourceLoader.effectsEnabled && ResourceLoader.getEffectMode() != 0) {
               int[] pixels;
               if ((pixels = ResourceLoader.applyEffectToImage(g, image, x, y, frameWidth, frameHeight, transform, alpha, this.hasPartialAlpha)) == null) {
                  return;
               }

               boolean effectAlpha = ResourceLoader.effectAlpha;
               int effectWidth = ResourceLoader.effectWidth;
               int effectHeight = ResourceLoader.effectHeight;
               ResourceLoader.drawRgb(g, pixels, 0, effectWidth, x, y, effectWidth, effectHeight, effectAlpha);
               return;
            }

            int regionWidth = getFrameWidth(frame);
            int regionHeight = getFrameHeight(frame);
            if (image != null) {
               if (mirrorTable[transform & 7] == 0) {
                  g.drawImage(image, x, y, 0);
                  return;
               }

               g.drawRegion(image, 0, 0, regionWidth, regionHeight, mirrorTable[transform & 7], x, y, 0);
            }
         }
      }
   }

   private int[] getPixels(int index) {
      if (GameConfig.rgbPixels && hasPixelData(index)) {
         if (decodePixels(pixelData, this.pixelOffsets[index], getFrameWidth(index), getFrameHeight(index))) {
            return rgbBuffer;
         }
      }

      return null;
   }

   private boolean decodePixels(byte[] data, int offset, int width, int height) {
      int written = 0;
      int total = width * height;
      if (GameConfig.rgbPixels) {
         if (rgbBuffer == null) {
            rgbBuffer = new int[GameConfig.pixelBufferSize];
         }
      } else if (scratchBytes == null) {
         scratchBytes = new byte[GameConfig.pixelBufferSize];
      }

      int[] palette = null;
      if (GameConfig.rgbPixels) {
         if (palettes == null) {
            return false;
         }

         if ((palette = palettes[currentPalette]) == null) {
            return false;
         }
      }

      int color = 0;
      byte index = 0;
      if (GameConfig.rleMaskedPixels && this.pixelFormat == 25840) {
         // runs: low bits are the index, high bits the run length - 1
         while (written < total) {
            int value = data[offset++] & 255;
            if (GameConfig.rgbPixels) {
               color = palette[value & this.paletteMask];
            } else {
               index = (byte) (value & this.paletteMask);
            }

            int run = value >> this.paletteShift;
            while (run-- >= 0) {
               if (GameConfig.rgbPixels) {
                  rgbBuffer[written++] = color;
                  continue;
               }
               scratchBytes[written++] = index;
            }
         }
      } else if (GameConfig.rleIndexedPixels && this.pixelFormat == 10225) {
         // values above 127 start a run of the following index
         while (written < total) {
            int value;
            if ((value = data[offset++] & 255) > 127) {
               int runIndex = data[offset++] & 255;
               if (GameConfig.rgbPixels) {
                  color = palette[runIndex];
               } else {
                  index = (byte) runIndex;
               }

               value -= 128;
               while (value-- > 0) {
                  if (GameConfig.rgbPixels) {
                     rgbBuffer[written++] = color;
                     continue;
                  }
                  scratchBytes[written++] = index;
               }
               continue;
            }

            if (GameConfig.rgbPixels) {
               rgbBuffer[written++] = palette[value];
               continue;
            }
            scratchBytes[written++] = (byte) value;
         }
      } else if (GameConfig.rleLiteralPixels && this.pixelFormat == 22258) {
         // negative counts are literal runs, positive counts repeat one index
         offset--;
         written--;
         total--;
         while (written < total) {
            offset++;
            int count;
            if ((count = data[offset]) < 0) {
               count += 128;
               do {
                  if (GameConfig.rgbPixels) {
                     written++;
                     offset++;
                     rgbBuffer[written] = palette[data[offset] & 255];
                  } else {
                     written++;
                     offset++;
                     scratchBytes[written] = data[offset];
                  }
               } while (--count > 0);
               continue;
            }

            if (GameConfig.rgbPixels) {
               offset++;
               color = palette[data[offset] & 255];
            } else {
               offset++;
               index = data[offset];
            }

            do {
               if (GameConfig.rgbPixels) {
                  written++;
                  rgbBuffer[written] = color;
               } else {
                  written++;
                  scratchBytes[written] = index;
               }
            } while (--count > 0);
         }
      } else if (GameConfig.packed4BitPixels && this.pixelFormat == 5632) {
         int padded = total + ((total & 1) == 0 ? 0 : 2);
         int bytes = padded >> 1;
         while (--bytes >= 0) {
            byte packed = data[offset++];
            if (GameConfig.rgbPixels) {
               rgbBuffer[written++] = palette[packed >> 4 & 15];
               rgbBuffer[written++] = palette[packed & 15];
               continue;
            }
            scratchBytes[written++] = (byte) (packed >> 4 & 15);
            scratchBytes[written++] = (byte) (packed & 15);
         }
      } else if (GameConfig.packed2BitPixels && this.pixelFormat == 1024) {
         int padded = total + ((total & 3) == 0 ? 0 : 4);
         int bytes = padded >> 2;
         while (--bytes >= 0) {
            byte packed = data[offset++];
            if (GameConfig.rgbPixels) {
               rgbBuffer[written++] = palette[packed >> 6 & 3];
               rgbBuffer[written++] = palette[packed >> 4 & 3];
               rgbBuffer[written++] = palette[packed >> 2 & 3];
               rgbBuffer[written++] = palette[packed & 3];
               continue;
            }
            scratchBytes[written++] = (byte) (packed >> 6 & 3);
            scratchBytes[written++] = (byte) (packed >> 4 & 3);
            scratchBytes[written++] = (byte) (packed >> 2 & 3);
            scratchBytes[written++] = (byte) (packed & 3);
         }
      } else if (GameConfig.packed1BitPixels && this.pixelFormat == 512) {
         int padded = total + ((total & 7) == 0 ? 0 : 8);
         int bytes = padded >> 3;
         while (--bytes >= 0) {
            byte packed = data[offset++];
            if (GameConfig.rgbPixels) {
               rgbBuffer[written++] = palette[packed >> 7 & 1];
               rgbBuffer[written++] = palette[packed >> 6 & 1];
               rgbBuffer[written++] = palette[packed >> 5 & 1];
               rgbBuffer[written++] = palette[packed >> 4 & 1];
               rgbBuffer[written++] = palette[packed >> 3 & 1];
               rgbBuffer[written++] = palette[packed >> 2 & 1];
               rgbBuffer[written++] = palette[packed >> 1 & 1];
               rgbBuffer[written++] = palette[packed & 1];
               continue;
            }
            scratchBytes[written++] = (byte) (packed >> 7 & 1);
            scratchBytes[written++] = (byte) (packed >> 6 & 1);
            scratchBytes[written++] = (byte) (packed >> 5 & 1);
            scratchBytes[written++] = (byte) (packed >> 4 & 1);
            scratchBytes[written++] = (byte) (packed >> 3 & 1);
            scratchBytes[written++] = (byte) (packed >> 2 & 1);
            scratchBytes[written++] = (byte) (packed >> 1 & 1);
            scratchBytes[written++] = (byte) (packed & 1);
         }
      } else if (GameConfig.rawIndexedPixels && this.pixelFormat == 22018) {
         while (--total >= 0) {
            if (GameConfig.rgbPixels) {
               rgbBuffer[written++] = palette[data[offset++] & 255];
               continue;
            }
            scratchBytes[written++] = data[offset++];
         }
      } else {
         // no decoder for this pixel format
         return false;
      }

      return true;
   }

   final void setText(String fontName) {
      textMode = true;
      font = new BitmapFont(fontName);
      updateSpaceWidth();
      if (GameConfig.systemFont && textMode) {
         lineHeight = font.getFontSize();
      } else if (GameConfig.mappedFont) {
         lineHeight = -getPieceDy(0, 0) + getPieceDy(0, 1);
      } else {
         lineHeight = getFrameHeight(0);
      }
      updateLineSpacing();
      updateSpacing();
      currentPos = 0;
      clipBottom = ResourceLoader.getScreenHeight();
   }

   final void initTextBuffers(int size) {
      if (GameConfig.fontImageCache) {
         BitmapFont.cacheSize = 300;
         BitmapFont.cacheImages = new Image[BitmapFont.cacheSize];
         BitmapFont.cacheKeys = new int[BitmapFont.cacheSize];
         BitmapFont.cacheChars = "";

         for (int i = 0; i < BitmapFont.cacheSize; ++i) {
            BitmapFont.cacheChars = String.valueOf((new StringBuffer()).append(BitmapFont.cacheChars).append(" "));
         }

         BitmapFont.cacheIndex = 0;
      }

   }

   public final void setCharMap(short[] data) {
      if (GameConfig.systemFont && textMode) {
         return;
      }

      if (GameConfig.mappedFont) {
         charBucketCount = data[0];
         charBuckets = new short[charBucketCount][];
         int pos = 1;

         for (int i = 0; i < charBucketCount; ++i) {
            charBuckets[i] = new short[2];
            charBuckets[i][0] = data[pos++];
            charBuckets[i][1] = data[pos++];
         }

         // extra (character, element) pairs appended to their buckets
         int i = pos;
         while (i < data.length) {
            short bucket = data[i++];
            short extra = data[i++];
            short[] entries = new short[(extra << 1) + 2];
            entries[0] = charBuckets[bucket][0];
            entries[1] = charBuckets[bucket][1];

            for (int j = 0; j < extra; j++) {
               entries[(j << 1) + 2] = data[i++];
               entries[(j << 1) + 3] = data[i++];
            }
            charBuckets[bucket] = entries;
         }

         if (GameConfig.systemFont && textMode) {
            glyphOffsetY = 0;
            updateLineSpacing();
            updateSpaceWidth();
            updateSpacing();
            return;
         }

         glyphOffsetY = -getPieceDy(0, 0);
         int next = getPieceDy(0, 1);
         lineHeight = glyphOffsetY + next;
         updateLineSpacing();
         updateSpaceWidth();
      } else {
         // the data is the character map itself: entry c is the glyph of character c
         charMap = new byte[data.length];
         for (int i = 0; i < data.length; ++i) {
            charMap[i] = (byte) data[i];
         }
      }

   }

   private int lookupChar(int c) {
      if (GameConfig.systemFont && textMode) {
         return c;
      } else if (charBuckets == null) {
         return 0;
      } else {
         int bucket = c % charBucketCount;
         if (charBuckets[bucket][0] == c) {
            return charBuckets[bucket][1];
         } else {
            int i = 2;

            int length = charBuckets[bucket].length;
            for (; i < length; i += 2) {
               if (charBuckets[bucket][i] == c) {
                  break;
               }
            }

            return i >= length ? 1 : charBuckets[bucket][i + 1];
         }
      }
   }

   final int getLineSpacing() {
      return GameConfig.scaling && scalePercent >= 0 ? lineSpacing * scalePercent >> 8 : lineSpacing;
   }

   public final void setLineSpacing(int spacing) {
      lineSpacing = spacing;
   }

   private void updateLineSpacing() {
      if (GameConfig.systemFont && textMode) {
         lineSpacing = lineHeight >> 2;
      } else if (GameConfig.mappedFont) {
         lineSpacing = getPieceDy(0, 2) - getPieceDy(0, 1);
      } else {
         lineSpacing = getFrameHeight(0) >> 1;
      }

   }

   final int getFirstHeight() {
      if (GameConfig.scaling && scalePercent >= 0) {
         return GameConfig.mappedFont
               ? lineHeight * scalePercent >> 8
               : (GameConfig.wideFrameSizes
                     ? (frameHeights[0] & 0xFFFF) * scalePercent >> 8
                     : (frameHeightBytes[0] & 255) * scalePercent >> 8);
      } else {
         return GameConfig.mappedFont
               ? lineHeight
               : (GameConfig.wideFrameSizes
                     ? frameHeights[0] & 0xFFFF
                     : frameHeightBytes[0] & 255);
      }
   }

   private int getSpaceWidth() {
      return GameConfig.scaling && scalePercent >= 0 ? spaceWidth * scalePercent >> 8 : spaceWidth;
   }

   private void updateSpaceWidth() {
      if (GameConfig.systemFont && textMode) {
         spaceWidth = 6;
         font.spaceWidth = spaceWidth;
      } else if (GameConfig.mappedFont) {
         spaceWidth = getPieceDx(lookupChar(32), 0);
      } else {
         spaceWidth = getFrameWidth(0);
      }

   }

   private int getSpacing() {
      return GameConfig.scaling && scalePercent >= 0 ? spacing * scalePercent >> 8 : spacing;
   }

   final void resetSpacing(int value) {
      spacing = 0;
   }

   private void updateSpacing() {
      if (GameConfig.systemFont && textMode) {
         spacing = 1;
      } else if (GameConfig.mappedFont) {
         spacing = 0;
      } else {
         spacing = getPieceOffsetX(0);
      }

   }

   final int getLineHeight() {
      return GameConfig.scaling && scalePercent >= 0 ? lineHeight * scalePercent >> 8 : lineHeight;
   }

   final void setLineHeight(int height) {
      lineHeight = height;
   }

   final int getLinePosition(int lines) {
      return lines * getLineHeight() + (lines - 1) * getLineSpacing();
   }

   // Fills textLayoutBuffer: [0] = line count, then per line the end index and
   // the width, plus the style word when styled text is enabled.
   public final short[] layoutText(String text, int maxWidth, int options) {
      if (textLayoutBuffer == null) {
         textLayoutBuffer = new short[GameConfig.layoutBufferSize];
      }

      int length = text.length();
      short lineWidth = 0;
      short pos = 1;
      if (GameConfig.systemFont && GameConfig.systemFontWrap && textMode) {
         boolean isBold = bold;
         boolean isUnderline = underline;
         int palette = currentPalette;
         int style = 0;
         if (GameConfig.styledText) {
            style = palette & 4095 | (isBold ? 4096 : 0) | (isUnderline ? 8192 : 0);
         }

         for (int i = 0; i < length; ++i) {
            char c = text.charAt(i);
            if (c == '\n') {
               textLayoutBuffer[pos++] = (short) i;
               textLayoutBuffer[pos++] = lineWidth;
               if (GameConfig.styledText) {
                  textLayoutBuffer[pos++] = (short) style;
                  style = palette & 4095 | (isBold ? 4096 : 0) | (isUnderline ? 8192 : 0);
               }

               lineWidth = 0;
            } else if (GameConfig.textEscapes && c == '\\') {
               i++;
               char code = text.charAt(i);
               if (code == '^') {
                  isBold = !isBold;
               } else if (GameConfig.styledText) {
                  if (code == '_') {
                     isUnderline = !isUnderline;
                  } else {
                     int index = code & 255;
                     index -= 48;
                     if (index < paletteCount) {
                        palette = index;
                     }
                  }
               }
            } else if ((lineWidth += getCharWidth(c) + getSpacing()) > maxWidth) {
               textLayoutBuffer[pos++] = (short) i;
               textLayoutBuffer[pos++] = (short) (lineWidth - getCharWidth(c) - getSpacing());
               if (GameConfig.styledText) {
                  textLayoutBuffer[pos++] = (short) style;
                  style = palette & 4095 | (isBold ? 4096 : 0) | (isUnderline ? 8192 : 0);
               }

               lineWidth = 0;
               --i;
            }
         }

         textLayoutBuffer[pos++] = (short) length;
         textLayoutBuffer[pos++] = lineWidth;
         if (GameConfig.styledText) {
            textLayoutBuffer[pos++] = (short) style;
            textLayoutBuffer[0] = (short) (pos / 3);
         } else {
            textLayoutBuffer[0] = (short) (pos >> 1);
         }
         return textLayoutBuffer;
      }

      short lastSpace = 0;
      boolean boldAtSpace = bold;
      boolean underlineAtSpace = underline;
      int paletteAtSpace = currentPalette;
      boolean canBreak = false;
      short wordWidth = 0;
      boolean isBold = bold;
      boolean isUnderline = underline;
      int palette = currentPalette;
      int style = 0;
      if (GameConfig.styledText) {
         style = palette & 4095 | (isBold ? 4096 : 0) | (isUnderline ? 8192 : 0);
      }

      for (int i = 0; i < length; ++i) {
         char c = text.charAt(i);
         if (c != ' ' && (!GameConfig.systemFont || !textMode || c != altSpaceChar)) {
            if (GameConfig.textEscapes && c == '\\') {
               i++;
               char code = text.charAt(i);
               if (code == '^') {
                  isBold = !isBold;
               } else if (GameConfig.styledText) {
                  if (code == '_') {
                     isUnderline = !isUnderline;
                  } else {
                     int index = code & 255;
                     index -= 48;
                     if (index < paletteCount) {
                        palette = index;
                     }
                  }
               }
            } else if (c == '\n') {
               textLayoutBuffer[pos++] = (short) i;
               textLayoutBuffer[pos++] = lineWidth;
               lineWidth = 0;
               wordWidth = 0;
               if (GameConfig.styledText) {
                  textLayoutBuffer[pos++] = (short) style;
                  style = palette & 4095 | (isBold ? 4096 : 0) | (isUnderline ? 8192 : 0);
               }
            } else {
               int glyph;
               if (c < ' ') {
                  if (c == '\u0001') {
                     ++i;
                     continue;
                  }

                  if (c != '\u0002') {
                     continue;
                  }

                  ++i;
                  glyph = text.charAt(i);
               } else if (GameConfig.mappedFont) {
                  glyph = lookupChar(c);
               } else {
                  glyph = charMap[c] & 255;
               }

               int advance;
               if (GameConfig.mappedFont) {
                  if (GameConfig.systemFont && textMode) {
                     advance = getCharWidth(text.charAt(i)) + getSpacing();
                  } else {
                     if (glyph >= getElementCount()) {
                        glyph = 0;
                     }
                     advance = getCharWidth(glyph) + getSpacing();
                  }
               } else if (GameConfig.systemFont && textMode) {
                  advance = getCharWidth(text.charAt(i)) + getSpacing();
               } else {
                  if (glyph >= getPieceCount(0)) {
                     glyph = 0;
                  }
                  advance = getCharWidth(glyph) + getSpacing();
               }

               if (isBold) {
                  ++advance;
               }

               wordWidth += (short) advance;
               if ((lineWidth += (short) advance) > maxWidth && canBreak) {
                  // break the line at the last space
                  canBreak = false;
                  for (int j = lastSpace; j >= 0 && (text.charAt(j) == ' ' || GameConfig.systemFont && textMode && text.charAt(j) == altSpaceChar); j--) {
                     if (!GameConfig.systemFont || text.charAt(j) == ' ') {
                        lineWidth -= (short) getSpaceWidth();
                     }
                  }

                  textLayoutBuffer[pos++] = (short) (lastSpace + 1);
                  textLayoutBuffer[pos++] = (short) (lineWidth - wordWidth);
                  if (GameConfig.styledText) {
                     textLayoutBuffer[pos++] = (short) style;
                     isUnderline = underlineAtSpace;
                     palette = paletteAtSpace;
                     style = paletteAtSpace & 4095 | (boldAtSpace ? 4096 : 0) | (underlineAtSpace ? 8192 : 0);
                  }

                  lineWidth = 0;
                  i = lastSpace;
                  isBold = boldAtSpace;
               }
            }
         } else {
            if (!GameConfig.systemFont || c == ' ') {
               lineWidth += (short) getSpaceWidth();
            }

            lastSpace = (short) i;
            boldAtSpace = isBold;
            canBreak = true;
            wordWidth = 0;
            if (GameConfig.styledText) {
               underlineAtSpace = isUnderline;
               paletteAtSpace = palette;
            }

            if (lineWidth > maxWidth) {
               canBreak = false;
               for (int j = lastSpace; j >= 0 && (text.charAt(j) == ' ' || GameConfig.systemFont && textMode && text.charAt(j) == altSpaceChar); j--) {
                  if (!GameConfig.systemFont || text.charAt(j) == ' ') {
                     lineWidth -= (short) getSpaceWidth();
                  }
               }

               for (; lastSpace < length && (text.charAt(lastSpace) == ' ' || GameConfig.systemFont && textMode && text.charAt(lastSpace) == altSpaceChar); lastSpace++) {
               }

               i = --lastSpace;
               isBold = boldAtSpace;
               textLayoutBuffer[pos++] = (short) (lastSpace + 1);
               textLayoutBuffer[pos++] = lineWidth;
               if (GameConfig.styledText) {
                  textLayoutBuffer[pos++] = (short) style;
                  isUnderline = underlineAtSpace;
                  palette = paletteAtSpace;
                  style = paletteAtSpace & 4095 | (boldAtSpace ? 4096 : 0) | (underlineAtSpace ? 8192 : 0);
               }

               lineWidth = 0;
            }
         }
      }

      textLayoutBuffer[pos++] = (short) length;
      textLayoutBuffer[pos++] = lineWidth;
      if (GameConfig.styledText) {
         textLayoutBuffer[pos++] = (short) style;
      }

      if (GameConfig.styledText) {
         textLayoutBuffer[0] = (short) (pos / 3);
      } else {
         textLayoutBuffer[0] = (short) (pos / 2);
      }

      return textLayoutBuffer;
   }

   public final void drawLines(Graphics g, String text, short[] lineOffsets, int x, int y, int startLine, int lineCount, int align) {
      drawLinesAt(g, text, lineOffsets, x, y, startLine, lineCount, align, -1);
   }

   public final void drawLinesAt(Graphics g, String text, short[] lineOffsets, int x, int y, int startLine, int lineCount, int align, int charLimit) {
      short totalLines = lineOffsets[0];
      int lineHeight = this.getLineHeight();
      if (lineCount == -1) {
         lineCount = totalLines;
      }

      if (startLine + lineCount > totalLines) {
         lineCount = totalLines - startLine;
      }

      int lineStep = this.getLineSpacing() + lineHeight;
      if ((align & Graphics.BOTTOM) != 0) {
         y -= lineStep * (lineCount - 1);
      } else if ((align & Graphics.VCENTER) != 0) {
         y -= lineStep * (lineCount - 1) >> 1;
      }

      savedPalette = currentPalette;
      boolean savedBold = this.bold;
      boolean savedUnderline = this.underline;
      if (charLimit >= 0) {
         if (GameConfig.styledText) {
            runLimit = startLine > 0 ? lineOffsets[(startLine - 1) * 3 + 1] : 0;
         } else {
            runLimit = startLine > 0 ? lineOffsets[(startLine - 1 << 1) + 1] : 0;
         }
         runLimit += charLimit;
      }

      int line = 0;

      for (int i = startLine; i < totalLines && line <= lineCount - 1; i++, line++) {
         if (GameConfig.styledText) {
            runStart = i > 0 ? lineOffsets[(i - 1) * 3 + 1] : 0;
            runEnd = lineOffsets[i * 3 + 1];
         } else {
            runStart = i > 0 ? lineOffsets[(i - 1 << 1) + 1] : 0;
            runEnd = lineOffsets[(i << 1) + 1];
         }

         if (runStart < text.length() && text.charAt(runStart) == '\n') {
            ++runStart;
         }

         int lineX = x;
         int lineY = y + line * lineStep;
         if (GameConfig.systemFont && textMode) {
            if (lineY < 0) {
               continue;
            }

            if (lineY > clipBottom) {
               break;
            }
         }

         if ((align & (Graphics.HCENTER | Graphics.VCENTER | Graphics.RIGHT | Graphics.BOTTOM)) != 0) {
            if (GameConfig.scaling && scalePercent >= 0) {
               if (GameConfig.styledText) {
                  if ((align & Graphics.RIGHT) != 0) {
                     lineX = x - (lineOffsets[(i + 1) * 3 - 1] * scalePercent >> 8);
                  } else if ((align & Graphics.HCENTER) != 0) {
                     lineX = x - (lineOffsets[(i + 1) * 3 - 1] * scalePercent >> 9);
                  }
               } else if ((align & Graphics.RIGHT) != 0) {
                  lineX = x - (lineOffsets[i + 1 << 1] * scalePercent >> 8);
               } else if ((align & Graphics.HCENTER) != 0) {
                  lineX = x - (lineOffsets[i + 1 << 1] * scalePercent >> 9);
               }
            } else if (GameConfig.styledText) {
               if ((align & Graphics.RIGHT) != 0) {
                  lineX = x - lineOffsets[(i + 1) * 3 - 1];
               } else if ((align & Graphics.HCENTER) != 0) {
                  lineX = x - (lineOffsets[(i + 1) * 3 - 1] >> 1);
               }
            } else if ((align & Graphics.RIGHT) != 0) {
               lineX = x - lineOffsets[i + 1 << 1];
            } else if ((align & Graphics.HCENTER) != 0) {
               lineX = x - (lineOffsets[i + 1 << 1] >> 1);
            }

            if ((align & Graphics.BOTTOM) != 0) {
               if (GameConfig.mappedFont) {
                  lineY -= getLineHeight();
               } else if (GameConfig.systemFont && textMode) {
                  lineY -= getLineHeight();
               } else {
                  lineY -= getFrameHeight(1);
               }
            } else if ((align & Graphics.VCENTER) != 0) {
               if (GameConfig.mappedFont) {
                  lineY -= getLineHeight() >> 1;
               } else if (GameConfig.systemFont && textMode) {
                  lineY -= getLineHeight() >> 1;
               } else {
                  lineY -= getFrameHeight(1) >> 1;
               }
            }
         }

         if (GameConfig.styledText) {
            short style = lineOffsets[(i + 1) * 3];
            this.bold = (style & 4096) != 0;
            this.underline = (style & 8192) != 0;
            setPalette(style & 4095);
         }

         drawTextLine(g, text, lineX, lineY, 0, false);
      }

      runStart = -1;
      runEnd = -1;
      runLimit = -1;
      currentPalette = savedPalette;
      if (GameConfig.styledText) {
         this.bold = savedBold;
         this.underline = savedUnderline;
      }

   }

   public final void drawText(Graphics g, String text, int x, int y, int anchor) {
      drawTextLine(g, text, x, y, anchor, true);
   }

   private void drawTextLine(Graphics g, String text, int x, int y, int anchor, boolean restorePalette) {
      if (text != null) {
         int drawY;
         if (GameConfig.mappedFont) {
            if (GameConfig.scaling && scalePercent >= 0) {
               drawY = y + (glyphOffsetY * scalePercent >> 8);
            } else {
               drawY = y + glyphOffsetY;
            }
         } else {
            drawY = y - getPieceOffsetY(0);
         }

         // Measure the text for anchoring
         textWidth = 0;
         textHeight = getLineHeight();
         int width = 0;
         int start = runStart >= 0 ? runStart : 0;
         int end = runEnd >= 0 ? runEnd : text.length();
         boolean isBold = bold;

         for (int i = start; i < end; ++i) {
            char c = text.charAt(i);
            if (GameConfig.textEscapes && c == '\\') {
               i++;
               if (text.charAt(i) == '^') {
                  isBold = !isBold;
               }
            } else {
               int glyph;
               if (c > ' ') {
                  glyph = GameConfig.mappedFont ? lookupChar(c) : charMap[c] & 255;
               } else {
                  if (c == ' ' || GameConfig.systemFont && textMode && c == altSpaceChar) {
                     if (!GameConfig.systemFont || c == ' ') {
                        width += getSpaceWidth();
                     }
                     continue;
                  }

                  if (c == ' ') {
                     width += getSpaceWidth();
                     continue;
                  }

                  if (c == '\n') {
                     if (width > textWidth) {
                        textWidth = width;
                     }

                     width = 0;
                     textHeight += getLineSpacing() + getLineHeight();
                     continue;
                  }

                  if (c == '\u0001') {
                     ++i;
                     continue;
                  }

                  if (c != '\u0002') {
                     continue;
                  }

                  ++i;
                  glyph = text.charAt(i);
               }

               if (GameConfig.mappedFont) {
                  if (GameConfig.systemFont && textMode) {
                     width += getCharWidth(text.charAt(i)) + getSpacing();
                  } else {
                     width += getCharWidth(glyph) + getSpacing();
                  }
               } else if (GameConfig.systemFont && textMode) {
                  width += getCharWidth(text.charAt(i)) + getSpacing();
               } else {
                  width += getCharWidth(glyph) + getSpacing();
               }

               if (isBold) {
                  ++width;
               }
            }
         }

         if (width > textWidth) {
            textWidth = width;
         }

         if (GameConfig.mappedFont) {
            if (textWidth > 0) {
               textWidth -= getSpacing();
            }
         } else if (textWidth > 0) {
            textWidth -= getSpacing();
         }

         if ((anchor & (Graphics.HCENTER | Graphics.VCENTER | Graphics.RIGHT | Graphics.BOTTOM)) != 0) {
            if ((anchor & Graphics.RIGHT) != 0) {
               x -= textWidth;
            } else if ((anchor & Graphics.HCENTER) != 0) {
               x -= textWidth >> 1;
            }

            if ((anchor & Graphics.BOTTOM) != 0) {
               drawY -= textHeight;
            } else if ((anchor & Graphics.VCENTER) != 0) {
               drawY -= textHeight >> 1;
            }
         }

         int penX = x;
         int penY = drawY;
         if (restorePalette) {
            savedPalette = currentPalette;
         }

         start = runStart >= 0 ? runStart : 0;
         end = runEnd >= 0 ? runEnd : text.length();
         if (runLimit >= 0 && end > runLimit) {
            end = runLimit;
         }

         for (int i = start; i < end; ++i) {
            char c = text.charAt(i);
            if (GameConfig.textEscapes && c == '\\') {
               i++;
               char code = text.charAt(i);
               if (code == '_') {
                  underline = !underline;
               } else if (code == '^') {
                  bold = !bold;
               } else {
                  setPalette((code & 255) - 48);
               }
            } else if (!GameConfig.systemFont || !textMode || c != altSpaceChar) {
               int glyph;
               if (c > ' ') {
                  glyph = GameConfig.mappedFont ? lookupChar(c) : charMap[c] & 255;
               } else {
                  if (c == ' ') {
                     if (underline) {
                        if (GameConfig.mappedFont) {
                           if (GameConfig.systemFont && textMode) {
                              int underlineX = penX + (getSpaceWidth() - getCharWidth(95) >> 1);
                              font.drawChar(g, '_', underlineX, penY);
                           } else {
                              int underlineGlyph = lookupChar(95);
                              drawAt(g, underlineGlyph, penX + (getSpaceWidth() - getCharWidth(underlineGlyph) >> 1), penY, 0);
                           }
                        } else {
                           int underlineGlyph = charMap[95] & 255;
                           if (GameConfig.systemFont && textMode) {
                              int underlineX = penX + (getSpaceWidth() - getCharWidth(95) >> 1);
                              font.drawChar(g, '_', underlineX, penY);
                           } else {
                              drawPiece(g, 0, underlineGlyph, penX + (getSpaceWidth() - getCharWidth(underlineGlyph) >> 1), penY, 0, 0, 0);
                           }
                        }
                     }

                     penX += getSpaceWidth();
                     continue;
                  }

                  if (c == '\n') {
                     penX = x;
                     penY += getLineSpacing() + getLineHeight();
                     continue;
                  }

                  if (c == '\u0001') {
                     ++i;
                     char code = text.charAt(i);
                     if (code < paletteCount) {
                        setPalette(code);
                     }

                     if (code == '\u00ff') {
                        currentPalette = savedPalette;
                     }
                     continue;
                  }

                  if (c != '\u0002') {
                     continue;
                  }

                  ++i;
                  glyph = text.charAt(i);
               }

               if (GameConfig.mappedFont) {
                  if (GameConfig.systemFont && textMode) {
                     font.drawChar(g, text.charAt(i), penX, penY);
                  } else {
                     drawAt(g, glyph, penX, penY, 0);
                  }

                  if (underline) {
                     if (GameConfig.systemFont && textMode) {
                        int underlineX = penX + (getCharWidth(text.charAt(i)) - getCharWidth(95) >> 1);
                        font.drawChar(g, '_', underlineX, penY);
                     } else {
                        int underlineGlyph = lookupChar(95);
                        drawAt(g, underlineGlyph, penX + (getCharWidth(glyph) - getCharWidth(underlineGlyph) >> 1), penY, 0);
                     }
                  }

                  if (bold) {
                     ++penX;
                     if (GameConfig.systemFont && textMode) {
                        font.drawChar(g, text.charAt(i), penX, penY);
                     } else {
                        drawAt(g, glyph, penX, penY, 0);
                     }
                  }

                  if (GameConfig.systemFont && textMode) {
                     penX += getCharWidth(text.charAt(i)) + getSpacing();
                  } else {
                     penX += getCharWidth(glyph) + getSpacing();
                  }
               } else {
                  if (underline) {
                     int underlineGlyph = charMap[95] & 255;
                     if (GameConfig.systemFont && textMode) {
                        int underlineX = penX + (getCharWidth(glyph) - getCharWidth(text.charAt(i)) >> 1);
                        font.drawChar(g, '_', underlineX, penY);
                     } else {
                        drawPiece(g, 0, underlineGlyph, penX + (getCharWidth(glyph) - getCharWidth(underlineGlyph) >> 1), penY, 0, 0, 0);
                     }
                  }

                  if (GameConfig.systemFont && textMode) {
                     font.drawChar(g, text.charAt(i), penX, penY);
                  } else {
                     drawPiece(g, 0, glyph, penX, penY, 0, 0, 0);
                  }

                  if (GameConfig.systemFont && textMode) {
                     penX += getCharWidth(text.charAt(i)) + getSpacing();
                  } else {
                     penX += getCharWidth(glyph) + getSpacing();
                  }
               }
            }
         }

         if (restorePalette) {
            currentPalette = savedPalette;
         }
      }

   }

   private int getCharWidth(int charCode) {
      if (GameConfig.systemFont && textMode) {
         return GameConfig.scaling && scalePercent >= 0
               ? font.charWidth((char) charCode) * scalePercent >> 8
               : font.charWidth((char) charCode);
      } else if (GameConfig.mappedFont) {
         return GameConfig.scaling && scalePercent >= 0
               ? getPieceDx(charCode, 0) * scalePercent >> 8
               : getPieceDx(charCode, 0);
      } else {
         int frame;
         return (frame = pieceIndex[charCode] & 255) >= frameCount
               ? 0
               : (GameConfig.scaling && scalePercent >= 0
                     ? (getFrameWidth(frame) - getPieceOffsetX(charCode)) * scalePercent >> 8
                     : getFrameWidth(frame) - getPieceOffsetX(charCode));
      }
   }

   public final void setPalette(int index) {
      if (index < paletteCount && index >= 0) {
         currentPalette = index;
         if (GameConfig.systemFont && textMode && font != null && styleEntries != null && (index << 1) + 1 < styleEntries.length) {
            font.setCacheKey(currentPalette);
            font.setFillColor(styleEntries[index << 1]);
            font.setBorderColor(styleEntries[(index << 1) + 1]);
         }
      }

   }

   final int getCurrentPalette() {
      return currentPalette;
   }

   public final void copyPalette(int srcPalette, int dstPalette) {
      System.arraycopy(palettes[srcPalette], 0, palettes[dstPalette], 0, palettes[srcPalette].length);
   }

   private static int readShorts(byte[] src, int offset, short[] dst, int dstOffset, int count, boolean singleBytes) {
      for (int i = 0; i < count; i++) {
         dst[i] = singleBytes ? (short) src[offset++] : (short) ((src[offset++] & 0xFF) + ((src[offset++] & 0xFF) << 8));
      }
      return offset;
   }

   static final int[] transformPixels(int[] src, int width, int height, int transform) {
      if ((transform & 7) == 0) {
         return src;
      }
      int[] buffer = acquireTransformBuffer(src, width, height);

      switch (transform & 7) {
         case 1: {
            int idx = width * height;
            int s0 = width * (height - 1);
            for (int row = height; --row >= 0; ) {
               for (int col = width; --col >= 0; ) {
                  buffer[--idx] = src[s0++];
               }
               s0 -= width << 1;
            }
            break;
         }
         case 2: {
            int d = (height - 1) * width;
            int s = 0;
            for (int row = height; --row >= 0; ) {
               System.arraycopy(src, s, buffer, d, width);
               d -= width;
               s += width;
            }
            break;
         }
         case 3: {
            int out = 0;
            int k = width * height - 1;
            while (k >= 0) {
               buffer[out++] = src[k--];
            }
            break;
         }
         case 4: {
            int n = width * height;
            for (int row = height; --row >= 0; ) {
               int s1 = row;
               for (int col = width; --col >= 0; ) {
                  buffer[--n] = src[s1];
                  s1 += height;
               }
            }
            break;
         }
         case 5: {
            int m = width * height;
            for (int row = height; --row >= 0; ) {
               int s2 = (height - 1) - row;
               for (int col = width; --col >= 0; ) {
                  buffer[--m] = src[s2];
                  s2 += height;
               }
            }
            break;
         }
         case 6: {
            int pos = width * height;
            int s3 = pos - 1;
            for (int row = height; --row >= 0; ) {
               int j = s3--;
               for (int col = width; --col >= 0; ) {
                  buffer[--pos] = src[j];
                  j -= height;
               }
            }
            break;
         }
         case 7: {
            int pos2 = width * height;
            int s4 = pos2 - height;
            for (int row = height; --row >= 0; ) {
               int j = s4++;
               for (int col = width; --col >= 0; ) {
                  buffer[--pos2] = src[j];
                  j -= height;
               }
            }
            break;
         }
         default:
            break;
      }

      return buffer;
   }

   static final int[] acquireTransformBuffer(int[] src, int width, int height) {
      return acquireBuffer(src);
   }
}
