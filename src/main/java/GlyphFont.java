/*
 * Parses a bitmap glyph font from bytes and draws single characters through a Graphics context.
 * parse reads a header, optional per-glyph widths and character codes, which must be in ascending
 * order. It then reads fontSize bit rows per glyph, stored as shorts for sizes up to 16 and as
 * ints otherwise. drawChar draws only after a successful parse: it finds the glyph by binary
 * search with a one-entry cache, expands its rows into glyphBuffer in the current color,
 * optionally recolors or shadows it, and draws it with drawRGB.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Glyph font parsing and rendering
 */
class GlyphFont
{
    byte version;
    char[] chars;
    boolean compact;
    byte[] glyphWidths;
    int fontSize;
    byte flags;

    boolean use16Bit;
    short pixels16[];
    int pixels32[];

    boolean loaded = false;
    int[] glyphBuffer;
    char lastChar;
    int lastCharIndex;

    public int getFontSize()
    {
        return fontSize;
    }

    public void load(InputStream is) throws IOException
    {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int b;
        while((b = is.read()) != -1)
            data.write(b);
        parse(data.toByteArray());
    }

    public void parse(byte[] data)
    {
        ByteReader reader = null;
        try
        {
            reader = new ByteReader(data);

            int i;
            version = (byte)reader.readUnsignedByte();
            // Only bit 0 of this byte is used; when it is set, no width table follows and
            // glyphWidths stays null.
            compact = (reader.readUnsignedByte() & 0x1) != 0;
            fontSize = reader.readInt();
            // Each row is a bitmask with one bit per column, so a short covers sizes up to 16.
            use16Bit = fontSize <= 16;
            flags = (byte)reader.readUnsignedByte();
            int charCount = reader.readInt();

            if(!compact)
            {
                glyphWidths = new byte[charCount];
                for(i = 0; i < charCount; i++)
                    glyphWidths[i] = (byte)reader.readUnsignedByte();
            }

            System.out.println("version=0x" +
                Integer.toHexString(version) + ",fontSize=" + fontSize + ",charCount=" + charCount);

            chars = new char[charCount];
            for(i = 0; i < charCount; i++)
                chars[i] = (char)reader.readShort();

            // Glyph g's rows start at index g * fontSize, so with size 12, glyph 3 occupies rows
            // 36 to 47.
            int pixelCount = charCount * fontSize;

            if(use16Bit)
                pixels16 = new short[pixelCount];
            else
                pixels32 = new int[pixelCount];

            for(int idx = 0; idx < pixelCount; idx++)
            {
                if(use16Bit)
                    pixels16[idx] = reader.readShort();
                else
                    pixels32[idx] = reader.readInt();
            }

            glyphBuffer = new int[fontSize * fontSize];

            loaded = true;
        }
        catch(Exception ex)
        {
            // On any parse error the trace is printed and loaded is not set, so after a first
            // failed parse drawChar draws nothing.
            ex.printStackTrace();
        }
        finally
        {
            reader.close();
        }
    }

    private void drawGlyphBuffer(Graphics g, int offset, int drawX, int drawY,
        int paletteFlags, int dropShadowDir)
    {
        //write the actual glyph pixels now
        int color = g.getColor() | 0xFF000000;

        int idx = 0;
        for(int line = offset; line < offset + fontSize; line++)
        {
            // Short rows are sign-extended here, but only bits below fontSize (at most 16) are
            // tested, so the extra high bits are ignored.
            int rowBits = use16Bit ? pixels16[line] : pixels32[line];
            for(int bit = 0; bit < fontSize; bit++)
                glyphBuffer[idx + bit] = ((rowBits & (1 << bit)) != 0) ? color : 0x00000000;
            idx += fontSize;
        }

        int[] buffer = glyphBuffer;
        int bufferSize = fontSize;

        if(paletteFlags > 0)
            ColorCycler.applyPalette(glyphBuffer, fontSize, fontSize, color, paletteFlags);
        if(dropShadowDir > -1)
        {
            CellGrid.spreadColor(glyphBuffer, fontSize, dropShadowDir);
            // With a shadow, the spread result in CellGrid.cells is drawn instead, using
            // CellGrid.stride as its width and height.
            buffer = CellGrid.cells;
            bufferSize = CellGrid.stride;
        }
        g.drawRGB(buffer, 0, bufferSize, drawX, drawY, bufferSize, bufferSize, true);
    }

    static int binarySearch(char[] a, char key)
    {
        int low = 0;
        int high = a.length - 1;

        while(low <= high)
        {
            int mid = (low + high) >> 1;
            char midVal = a[mid];

            if(midVal < key)
                low = mid + 1;
            else if(midVal > key)
                high = mid - 1;
            else
                return mid;
        }
        // A miss returns minus the insertion point minus one, which is always negative: searching
        // 'B' in {'A','C'} gives -2.
        return -(low + 1);
    }

    int findGlyphIndex(char ch)
    {
        int idx;
        // A repeat of the previous character reuses its stored result, misses included.
        if(ch == lastChar)
            idx = lastCharIndex;
        else
            idx = binarySearch(chars, ch);

        lastChar = ch;
        lastCharIndex = idx;
        return idx;
    }

    public void drawChar(Graphics g, char ch, int drawX, int drawY, int paletteFlags,
        int dropShadowDir)
    {
        if(!loaded)
            return;

        int glyphIdx = findGlyphIndex(ch);

        if(glyphIdx < 0)
            return;

        int offset = glyphIdx * fontSize;
        // Exceptions while drawing are swallowed and the call returns normally.
        try
        {
            drawGlyphBuffer(g, offset, drawX, drawY, paletteFlags, dropShadowDir);
        }
        catch(Exception ex)
        {
        }
    }
}
