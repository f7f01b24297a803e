import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Packed-bit font loaded from a resource, with an optional shared glyph image cache.
 */
public final class BitmapFont
{
    private int fillColor, borderColor;
    private boolean hasBorder;
    private boolean loaded = false;
    public byte tracking = 0;
    public int spaceWidth;
    private int instanceId;

    private int fontSize;

    private int glyphCount;
    private char[] glyphChars;
    private byte[] glyphWidths;
    private int[] glyphOffsets;
    private byte[] glyphData;
    private String charString;

    private int[] pixelBuffer;

    private int bitDepth, shiftAmount, pixelMask, pixelLevels, shiftDirection;

    private int cacheKey;
    public static int cacheSize = 0;
    public static int cacheIndex;
    public static javax.microedition.lcdui.Image[] cacheImages;
    public static String cacheChars;
    public static int[] cacheKeys;
    private static int instanceCounter = 0;

    public BitmapFont()
    {
        instanceCounter++;
        instanceId = instanceCounter;
    }

    public BitmapFont(String fileName)
    {
        instanceCounter++;
        instanceId = instanceCounter;
        load(fileName);
    }

    /**
     * The file holds a 16-bit little-endian glyph count, a size byte, a bit-depth byte, then per
     * glyph a 16-bit little-endian char, a width byte and packed pixel bytes. Returns false on
     * early end of file or any exception, and then loaded stays false.
     */
    private boolean load(String fileName)
    {
        //ensure other default parameters are safe
        fillColor = 0xFF000000;
        borderColor = 0xFF000000;
        hasBorder = true;
        this.bitDepth = 1; //1 or 2, bpp in glyph data
        spaceWidth = 6; //default width of a space

        //make the file name absolute
        if(fileName.charAt(0) != '/')
            fileName = "/" + fileName;

        try
        {
            //open the file
            InputStream file = ResourceLoader.openStream(fileName);
            if(file == null)
                return false;

            //load the data
            int b = 0;
            //get the number of font glyphs
            glyphCount = file.read();
            if (glyphCount == -1)
                return false;
            b = file.read();
            if (b == -1)
                return false;
            glyphCount |= (b << 8);
            //setup the arrays
            glyphChars = new char[glyphCount];
            glyphWidths = new byte[glyphCount];

            //get the sprite size (square)
            fontSize = file.read();
            if (fontSize == -1)
                return false;
            // The buffer is twice fontSize squared, so any glyph width up to twice the font size
            // fits.
            pixelBuffer = new int[fontSize * fontSize << 1];

            //get the glyph bits/pixel
            bitDepth = file.read();
            // With 1 bpp, 8 pixels share a byte (shift 3, mask 7). With 2 bpp, 4 pixels share a
            // byte (shift 2, mask 3), each shifted by 2 bits.
            shiftAmount = 4 - bitDepth;
            if(bitDepth == 1)
            {
                pixelMask = 7;
                pixelLevels = 1;
                shiftDirection = 0;
            }
            else
            {
                pixelMask = 3;
                pixelLevels = 3;
                shiftDirection = 1;
            }

            glyphOffsets = new int[glyphCount+1];
            glyphOffsets[0] = 0;

            int bytesRead;
            //read glyph data
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] charBytes = new byte[2];
            int tmpWidth, chardataWidth = 0;
            byte[] chardata = new byte[1000];
            for (int i = 0; i < glyphCount; i++)
            {
                //read in character
                bytesRead = file.read(charBytes, 0, 2);
                if(bytesRead == -1)
                    return false;
                glyphChars[i] = (char)((charBytes[0] & 0x00ff) | ((charBytes[1] & 0x00ff) << 8));
                b = file.read();
                if(b == -1)
                    return false;
                glyphWidths[i] = (byte)b;

                // The byte count is floor(width*size/pixelsPerByte)+1. At 1 bpp with width 5 and
                // size 8 that is (40>>3)+1 = 6.
                tmpWidth = 1 + ((glyphWidths[i] * fontSize) >> shiftAmount);
                chardataWidth = file.read(chardata, 0, tmpWidth);
                glyphOffsets[i + 1] = glyphOffsets[i] + tmpWidth;
                os.write(chardata, 0, tmpWidth);
                // The -1 check runs after the offset and buffer write, so that glyph's bytes are
                // already copied before it returns.
                if (chardataWidth == -1)
                    return false;
            }
            file.close();
            glyphData = os.toByteArray();
            os.close();
            charString = new String(glyphChars);
            loaded = true;
        }
        catch(Exception e)
        {
            return false;
        }
        return true;
    }

    public final void setFillColor(int fillColor)
    {
        // Alpha is forced to opaque.
        this.fillColor = fillColor | 0xFF000000;
    }

    public final void setBorderColor(int borderColor)
    {
        this.hasBorder = true;
        this.borderColor = borderColor | 0xFF000000;
    }

    /**
     * Renders a character to the screen.
     * @param g display graphics
     * @param c character to render
     * @param drawX x location to start rendering
     * @param drawY y location to start rendering
     */
    public final int drawChar(javax.microedition.lcdui.Graphics g, char c, int drawX, int drawY)
    {
        //short circuit for spaces (since they are not rendered)
        if (c == ' ')
            return spaceWidth;
        else if (c == Constants.altSpaceChar)
            return 0;

        //if caching is enabled then do those special stuffs
        if(GameConfig.fontImageCache && cacheSize > 0 && cacheKey >= 0)
            return drawCharCached(g, c, drawX, drawY);

        //normal non-cached rendering
        int glyph;

        //if the sprite isn't loaded then short circuit
        if (!loaded)
            return 0;

        //determine glyph index
        if ((glyph = indexOfChar(c)) == -1)
            return 0;

        //render it
        renderGlyph(glyph, pixelBuffer);

        //get the width
        byte width = glyphWidths[glyph];

        //draw the image
        ResourceLoader.drawRgb(g, pixelBuffer, 0, width, drawX, drawY, width, fontSize, true);

        return width;
    }

    public final void setCacheKey(int cacheKey)
    {
        this.cacheKey = cacheKey;
    }

    private int drawCharCached(javax.microedition.lcdui.Graphics g, char c, int drawX, int drawY)
    {
        int glyph;

        if(!loaded)
            return 0;

        if ((glyph = indexOfChar(c)) == -1)
            return 0;

        //get the width
        byte width = glyphWidths[glyph];

        //attempt to get the cache location of the character
        int cacheIdx = cacheChars.indexOf(c);

        //if the character has a key and doesn't match then perform indexOf like
        //search for (character, key) pair
        int key = cacheKey | (instanceId << 8);
        // cacheChars may hold the same char for several fonts or cache keys, so the slot must
        // match both char and key. The key packs the instance id above the low 8 bits.
        if(cacheIdx >= 0 && cacheKeys[cacheIdx] != key)
        {
            boolean notFound = true;
            while(cacheIdx >= 0 && cacheIdx < cacheSize)
            {
                cacheIdx = cacheChars.indexOf(c, cacheIdx);
                if(cacheIdx < 0)
                    continue;
                if(cacheKeys[cacheIdx] == key)
                {
                    notFound = false;
                    break;
                }
                cacheIdx++;
            }
            if(notFound)
                cacheIdx = -1;
        }

        //obtain and draw the cached image, if image isn't cached then render
        //the character, create an image from it and cache it
        if(cacheIdx < 0)
        {
            // Slots are replaced round-robin. The cache arrays must be sized to cacheSize before
            // use.
            cacheIdx = cacheIndex = (cacheIndex + 1) % cacheSize;

            //replace the buffer character with the new character
            StringBuffer sb = new StringBuffer(cacheChars);
            sb.setCharAt(cacheIdx, c);
            cacheChars = sb.toString();
            cacheKeys[cacheIdx] = key;

            //render the bitfield
            renderGlyph(glyph, pixelBuffer);

            try
            {
                cacheImages[cacheIdx] = ResourceLoader.createImage(pixelBuffer,
                    width, fontSize, true);
            }
            catch (Exception e)
            {
            }
            // If image creation failed, this draws whatever image was previously in the slot.
            g.drawImage(cacheImages[cacheIdx], drawX, drawY, 0);
        }
        else
            g.drawImage(cacheImages[cacheIdx], drawX, drawY, 0);
        return width;
    }

    public final int getFontSize()
    {
        return fontSize;
    }

    public final int charWidth(char c)
    {
        int glyph;
        if(c == ' ')
            return spaceWidth;
        else if(c == Constants.altSpaceChar)
            return 0;

        //if the sprite isn't loaded then short circuit
        if (!loaded)
            return 0;

        //determine index
        if ((glyph = indexOfChar(c)) == -1)
            return 0;

        return glyphWidths[glyph];
    }

    /**
     * Determine the index associated with a character.
     * @param c character
     * @return index, or -1 if the character cannot be rendered
     */
    private int indexOfChar(char c)
    {
        return charString.indexOf(c);
    }

    /**
     * Renders a bitfield into a bitmap referenced by a packed integer array.
     * @param glyph glyph index
     * @param image integer array where the new image will be placed
     */
    private void renderGlyph(int glyph, int[] image)
    {
        int i;
        int byteIndex;
        int transparent = 0;
        int dataIndex;

        int pixels = fontSize * glyphWidths[glyph];
        if(image == null)
            image = new int[pixels];

        i = pixels;
        while(--i >= 0)
        {
            //add a pixel to the image
            byteIndex = i >> shiftAmount;
            dataIndex = (i & pixelMask) << shiftDirection;
            dataIndex = (glyphData[glyphOffsets[glyph] + byteIndex] >> dataIndex) & pixelLevels;
            // Stored value 1 is fill, values above 1 are border when a border is enabled, and 0 is
            // transparent.
            if((--dataIndex) == 0)
            {
                // The constant 0xF000000 only adds bits already covered by the 0xFF000000 alpha
                // set in the setters.
                image[i] = (fillColor | 0xF000000);
            }
            else
            {
                if(hasBorder && dataIndex > 0)
                    image[i] = (borderColor | 0xF000000);
                else
                    image[i] = transparent;
            }
        }
    }
}
