import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingText {

    private String text;
    private Vector lines = new Vector();
    private Font font;
    private int lineHeight; // Height of a line
    private int x; // X co-ordinate of the text box
    private int y; // Y co-ordinate of the text box
    private int width; // Width of the text box
    private int height; // Height of the text box
    private int scrollOffset = 0; // Y offset of the scroll
    private int maxScroll = 0; // Total scrolling amount


    public ScrollingText (final String text, final int x, final int y, final int width, final int height,
                          final Font font) {
        this.text = text;
        this.font = font;
        // Two extra pixels of gap between lines.
        this.lineHeight = font.getHeight () + 2;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.lines = wrapText (this.text, this.font, this.width, " ");
        // Scrolling stops once the last line reaches the bottom; text shorter than the box does
        // not scroll.
        this.maxScroll = (this.lines.size () * this.lineHeight) - this.height;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }

    public final void paint (final Graphics graphics) {

        graphics.setClip (x, y, width, height); // Clip the text pane

        // Offset is clamped again here in case it was set out of range elsewhere.
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll; // Bounds check the scroll offset
        }

        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        Font previousFont = graphics.getFont ();
        graphics.setFont (this.font);
        // Lines above the box are skipped; drawing stops at the first line that reaches past the
        // bottom edge.
        for (int lineY = y - scrollOffset, i = 0; i < lines.size (); lineY += lineHeight, i++) {
            if ((lineY + font.getHeight ()) > y) // Is line visible?
            {
                String line = (String) lines.elementAt (i);
                graphics.drawString (line,
                                     x + ((width - font.stringWidth (line)) / 2),
                                     lineY,
                                     0);
            }
            if ((lineY + lineHeight) > (y + height)) {
                break; // Have we run out of room?
            }
        }
        graphics.setFont (previousFont);
    }

    /**
     * Positive delta moves the text up; the offset stays within zero and maxScroll.
     */
    public final void scroll (final int delta) {
        scrollOffset += delta;
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

    private static Vector wrapText (final String text, final Font font, final int width, final String breakChars) {

        Vector strings = new Vector ();
        String remainingText = text;
        int offset = 1;
        int stringOffset = 0;
        int currentWidth = 0;

        try {
            while (!remainingText.equals ("")) {
                // A newline at index 0 is not taken as a manual break here; the width of the text
                // before it is measured instead.
                if ((stringOffset = remainingText.indexOf ("\n")) > 0) {
                    // Got a newline within the string
                    currentWidth = font.stringWidth (remainingText.substring (0, stringOffset - 1));
                    if (currentWidth > width) // Line too long?
                    {
                        stringOffset = -1;
                    }
                }

                if (stringOffset == -1) // Not got a manual new line
                {
                    // Get natural length
                    if (offset > remainingText.length ()) {
                        stringOffset = remainingText.length (); // We're at end of the text
                    } else {
                        stringOffset = offset;
                        // Step direction: shrink by one character while the prefix is too wide,
                        // otherwise grow by one.
                        int incr = (font.stringWidth (remainingText.substring (0, stringOffset)) > width) ? -1 : 1;

                        if (stringOffset < remainingText.length ()) {
                            // Reduce or increase length until we find the best fit
                            while ((font.stringWidth (remainingText.substring (0, stringOffset)) > width) ||
                                   ((font.stringWidth (remainingText.substring (0, stringOffset + 1)) <= width))) {

                                stringOffset += incr;
                                if (stringOffset == remainingText.length ()) {
                                    break;
                                }
                            }
                        }
                    }

                    // Snap to nearest character?
                    if (!breakChars.equals ("")) {
                        int tmpStringOffset = stringOffset;
                        if (stringOffset < remainingText.length ()) {
                            // Walks back until the character just before the cut is a break
                            // character, so words are not split mid-way.
                            while (breakChars.indexOf (remainingText.substring (stringOffset - 1, stringOffset)) ==
                                   -1) {
                                // If no break character exists in the line, the width-fitted cut
                                // is restored and the word is split.
                                if (--stringOffset == 0) {
                                    stringOffset = tmpStringOffset;
                                    break;
                                }
                            }
                        }
                    }
                }

                // Add the substring to the Vector
                offset = stringOffset;
                strings.addElement (remainingText.substring (0, stringOffset));

                // Exit if there we are at the end of the text
                if (stringOffset == remainingText.length ()) {
                    remainingText = "";
                } else {
                    // Otherwise, keep going.
                    remainingText = remainingText.substring (stringOffset);
                    // A manual newline is dropped so the next line does not begin with it.
                    if (remainingText.substring (0, 1).equals ("\n")) {
                        remainingText = remainingText.substring (1);
                    }
                }
            }


            return strings;
        } catch (Exception e) {
            System.out.println ("getSubsection:" + e);
            return strings;
        }
    }
}
