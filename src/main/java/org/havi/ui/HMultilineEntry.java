package org.havi.ui;

import java.awt.Color;
import java.awt.Font;

/** A text entry of several lines ('\n' separated); the caret also moves by lines. */
public class HMultilineEntry extends HSinglelineEntry {
    private static final long serialVersionUID = 1L;

    public HMultilineEntry(String text, int x, int y, int width, int height, int maxChars, Font font,
            Color color) {
        super(text, x, y, width, height, maxChars, font, color);
    }

    public void caretNextLine() {
        moveLines(1);
    }

    public void caretPreviousLine() {
        moveLines(-1);
    }

    // Moves the caret to the same column (or the line end) of the line `delta` lines away.
    private void moveLines(int delta) {
        String text = getTextContent(NORMAL_STATE);
        if (text == null) {
            return;
        }
        int caret = getCaretCharPosition();
        int lineStart = text.lastIndexOf('\n', caret - 1) + 1;
        int column = caret - lineStart;
        int start;
        if (delta > 0) {
            int end = text.indexOf('\n', caret);
            if (end < 0) {
                return;
            }
            start = end + 1;
        } else {
            if (lineStart == 0) {
                return;
            }
            start = text.lastIndexOf('\n', lineStart - 2) + 1;
        }
        int end = text.indexOf('\n', start);
        int length = (end < 0 ? text.length() : end) - start;
        setCaretCharPosition(start + Math.min(column, length));
    }
}
