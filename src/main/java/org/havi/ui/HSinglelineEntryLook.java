/*
 * Draws the text of a single-line or multiline entry and then a vertical caret line. renderVisible
 * splits multiline content at newline characters and centres the block of lines vertically. Each
 * line is masked with the echo character when one is set. It then picks a caret colour from the
 * background and turns the component's caret index into a pixel x offset with the font metrics.
 */
package org.havi.ui;

import com.cl.bdj.ui.helper.HDefaultLookHelper;
import com.cl.bdj.util.StringUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * This is the extended look class for HSinglelineEntry and HMultilineEntry. It
 * draws the text and an edit caret.
 */
public class HSinglelineEntryLook extends HDefaultLookHelper implements HExtendedLook {
  @Override
  public void renderVisible(final Graphics g, final HVisible visible, final int state) {
    // also when renderVisible is called from HMultilineEntry
    if (visible == null
        || !(visible instanceof HSinglelineEntry || visible instanceof HMultilineEntry)) {
      return;
    }

    int fontHeight = 10;
    int fontHeightMax = fontHeight;
    int fontX = 0;
    int fontY = fontHeight;

    int fontXOffset = getInsets(visible).left + 2;

    String content = visible.getTextContent(state);

    g.setColor(visible.getForeground());

    // When the content is null or empty, nothing is drawn, not even the caret.
    if (content != null && content.length() > 0) {
      String[] lineString;

      if (visible instanceof HMultilineEntry) {
        lineString = StringUtil.split(content, '\n');
      } else {
        lineString = new String[1];
        lineString[0] = content;
      }

      if (lineString == null || lineString.length == 0) {
        return;
      }

      FontMetrics metrics = g.getFontMetrics(visible.getFont());
      fontHeight = metrics.getHeight();
      fontHeightMax = fontHeight * lineString.length;
      Dimension size = visible.getSize();
      // Centres the lines: a height of 100 with three lines of height 20 gives fontHeightMax 60
      // and a start of 20. The loop adds fontHeight before each draw, so the baselines fall at 40,
      // 60 and 80, less the top inset.
      fontY = (size.height - fontHeightMax) / 2;
      if (getInsets(visible) != null) {
        fontY -= getInsets(visible).top;
      }
      fontX += fontXOffset;

      for (int i = 0; i < lineString.length; i++) {
        fontY += fontHeight;

        // Masking overwrites lineString, so the caret offset below is measured on the masked text.
        if (((HSinglelineEntry) visible).echoCharIsSet()) {
          char echoChar = ((HSinglelineEntry) visible).getEchoChar();
          char[] maskedChars = new char[lineString[i].length()];
          for (int j = 0; j < maskedChars.length; j++) {
            maskedChars[j] = echoChar;
          }
          lineString[i] = new String(maskedChars);
        }
        g.drawString(lineString[i], fontX, fontY);
      }

      if (visible.hasFocus() && ((HSinglelineEntry) visible).getEditMode()) {
        // The caret colour is the background XORed with one of two fixed masks, chosen by focus
        // plus edit mode.
        g.setColor(new Color(visible.getBackground().getRGB() ^ 0x00123456));
      } else {
        g.setColor(new Color(visible.getBackground().getRGB() ^ 0x00654321));
      }

      if (visible instanceof HMultilineEntry) {
        int caretPosition = ((HSinglelineEntry) visible).getCaretCharPosition();
        fontY = fontHeight + (size.height - fontHeightMax) / 2 - getInsets(visible).top;
        int lineStringIndex = 0;
        while (lineStringIndex < lineString.length && caretPosition >= lineString[lineStringIndex]
            .length() + 1) {
          caretPosition -= lineString[lineStringIndex++].length() + 1;
          fontY += fontHeight;
        }
        if (lineStringIndex == lineString.length) {
          fontX = fontXOffset;
        } else {
          fontX =
              fontXOffset + metrics.stringWidth(lineString[lineStringIndex].substring(0,
                  caretPosition));
        }

      } else {
        int caretPosition = ((HSinglelineEntry) visible).getCaretCharPosition();
        // Clamping keeps substring in bounds if the caret index exceeds the text length.
        fontX = fontXOffset + metrics.stringWidth(lineString[0].substring(0, Math.min(caretPosition, lineString[0].length())));
      }

      // The caret runs from the baseline up one font height.
      g.drawLine(fontX, fontY, fontX, fontY - fontHeight);
    }
  }
}
