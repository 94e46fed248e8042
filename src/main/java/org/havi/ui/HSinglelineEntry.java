package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.ui.helper.HNavigableHelper;
import com.cl.bdj.util.BDJAssert;
import com.cl.bdj.util.BDJTrace;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;

import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;
import org.havi.ui.event.HKeyEvent;
import org.havi.ui.event.HKeyListener;
import org.havi.ui.event.HTextEvent;
import org.havi.ui.event.HTextListener;

/**
 * This class is a text input field. It contains a String that can be edited on
 * by the user. <p/>
 * 
 * <pre>
 * Definition of a field in Edit Mode
 * 
 * An HSinglelineEntry is in Edit Mode if and only if: 
 *   + It got the HAVi focus, or
 *   + It was set to Edit Mode using setEditMode(), or
 *   + The enter key toggled it into Edit Mode.
 * The Edit Mode ends when:
 *   + It loses the HAVi focus, or
 *   + The field is set to it's non-edit state using setEditMode(), or
 *   + The enter key toggled it out of Edit Mode.
 * When the edit mode changes, registered HTextListeners are notified.
 * </pre>
 * 
 * <p/>
 */
public class HSinglelineEntry extends HVisible implements HTextValue {
  private static final long serialVersionUID = -2452214411104052945L;

  /**
   * Gets the default look for this HSinglelineEntry instance.
   * 
   * @return the default look for instances of this class.
   */
  public static HSinglelineEntryLook getDefaultLook() {
    MainXletContext currentContext = MainXletContext.getCurrentContext();
    return currentContext.m_defaultLookStore.getHSinglelineEntryDefaultLook();
  }

  /**
   * Sets the default look for all HSinglelineEntry instances.
   * 
   * @param look the default look
   */
  public static void setDefaultLook(final HSinglelineEntryLook look) {
    MainXletContext currentContext = MainXletContext.getCurrentContext();
    currentContext.m_defaultLookStore.setHSinglelineEntryDefaultLook(look);
  }

  private char m_echoChar = '\u0000';

  private boolean m_edit;

  private int m_inputType = INPUT_ANY;

  private int m_maxChars = 16;

  private HNavigableHelper m_navigableHelper;

  private int m_caretPosition;

  private char[] m_validInputChars;

  transient HKeyListener m_keyListener;

  transient HTextListener m_textListener;

  /**
   * Creates an instance of the HSinglelineEntry class with no text and a
   * maximum of 16 characters.
   */
  public HSinglelineEntry() {
    this(null, 0, 0, 0, 0, 16, null, null);
  }

  /**
   * Creates an instance of the HSinglelineEntry class with no text.
   * 
   * @param maxChars The maximum number of characters allowed.
   */
  public HSinglelineEntry(final int maxChars) {
    this(null, 0, 0, 0, 0, maxChars, null, null);
  }

  /**
   * Creates an instance of the HSinglelineEntry class with no text at the given
   * position and size.
   * 
   * @param x the distance between the left edges of the parent and this
   *        HSinglelineEntry.
   * @param y the distance between the top edges of the parent and this
   *        HSinglelineEntry.
   * @param width the width of this HSinglelineEntry.
   * @param height the height of this HSinglelineEntry.
   * @param maxChars The maximum number of characters allowed.
   */
  public HSinglelineEntry(final int x, final int y, final int width, final int height,
      final int maxChars) {
    this(null, x, y, width, height, maxChars, null, null);
  }

  /**
   * Creates an instance of the HSinglelineEntry class with the given initial
   * text.
   * 
   * @param content String that is the initial value. A null content would be
   *        allowed.
   * @param maxChars The maximum number of characters allowed.
   * @param font font for textual content.
   * @param color the component color for textual content.
   */
  public HSinglelineEntry(final String content, final int maxChars, final Font font,
      final Color color) {
    this(content, 0, 0, 0, 0, maxChars, font, color);
  }

  /**
   * Creates an instance of the HSinglelineEntry class with the given initial
   * text, position and size.
   * 
   * @param text String that is the initial value.
   * @param x the distance between the left edges of the parent and this
   *        HSinglelineEntry.
   * @param y the distance between the top edges of the parent and this
   *        HSinglelineEntry.
   * @param width the width of this HSinglelineEntry.
   * @param height the height of this HSinglelineEntry.
   * @param maxChars The maximum number of characters allowed.
   * @param font font for textual content.
   * @param color the component color for textual content.
   */
  public HSinglelineEntry(final String text, final int x, final int y, final int width,
      final int height, final int maxChars, final Font font, final Color color) {
    super(HSinglelineEntry.getDefaultLook(), x, y, width, height);
    this.setMaxChars(maxChars);
    this.setTextContent(text, HState.ALL_STATES);
    this.setFont(font);
    this.setForeground(color);

    m_navigableHelper = new HNavigableHelper(this);
  }

  /**
   * Adds a specific HFocusListener object that gets actioned when an HFocusEvent
   * is generated.
   * 
   * @param listener the HFocusListener to be added
   */

  public void addHFocusListener(final HFocusListener listener) {

    if (RegistryHelper.isTraceListener()) {
      BDJTrace.info("Listener = " + listener);
    }
    m_navigableHelper.addHFocusListener(listener);
  }

  /**
   * Adds a specific HKeyListener object that gets actioned when an HKeyEvent is
   * generated.
   * 
   * @param listener the HKeyListener to be added.
   */
  public void addHKeyListener(final HKeyListener listener) {

    if (RegistryHelper.isTraceListener()) {
      BDJTrace.info("Listener = " + listener);
    }

    if (listener == null) {
      return;
    }

    m_keyListener = HEventMulticaster.add(m_keyListener, listener);
  }

  /**
   * Adds a specific HTextListener object that gets actioned when an HTextEvent
   * is generated.
   * 
   * @param listener the HTextListener to be added.
   */
  public void addHTextListener(final HTextListener listener) {

    if (RegistryHelper.isTraceListener()) {
      BDJTrace.info("Listener = " + listener);
    }

    if (listener == null) {
      return;
    }

    m_textListener = HEventMulticaster.add(m_textListener, listener);
  }

  /**
   * Moves the HSinglelineEntry's caret a position to the right of the existing
   * caret position. The caret stays at the end of the text if it is already
   * there.
   */
  public void caretNextCharacter() {
    setCaretCharPosition(m_caretPosition + 1);
  }

  /**
   * Moves the HSinglelineEntry's caret a position to the left of the existing
   * caret position. The caret stays at the start of the text if it is already
   * there.
   */
  public void caretPreviousCharacter() {
    setCaretCharPosition(m_caretPosition - 1);
  }

  /**
   * Removes the character at the caret location. This method has no functional
   * effect if the text is empty.
   * 
   * @return true if a character was deleted.
   */
  public boolean deleteNextChar() {

    return deleteCharAt(m_caretPosition);
  }

  /**
   * Removes the character immediately previous to the caret location. This
   * method moves the caret position to the left by one. This method has no
   * functional effect if the caret is at the start of the text.
   * 
   * @return true if a character was deleted.
   */
  public boolean deletePreviousChar() {
    // Delete the character to the left of the caret
    if (m_caretPosition > 0) {
      int caret = getCaretCharPosition();
      setCaretCharPosition(caret - 1);
      boolean b = deleteCharAt(caret - 1);
      BDJAssert.doAssert(b == true);

      return true;
    }

    return false;
  }

  /**
   * Indicates whether or not the HSinglelineEntry has an echo character set.
   * 
   * @return true if an echo character has been set.
   */
  public boolean echoCharIsSet() {
    return m_echoChar != '\u0000';
  }

  /**
   * Returns the caret position currently set for the entry. The index of a
   * character is equivalent to the number of characters that precede it. The
   * caret position determines the insertion and deletion points of text.
   * 
   * @return the caret character position
   */
  public int getCaretCharPosition() {
    return m_caretPosition;
  }

  /**
   * Get the echo character of this HSinglelineEntry, which is used to echo all
   * input.
   * 
   * @return the echo character.
   */
  public char getEchoChar() {
    return m_echoChar;
  }

  /**
   * Returns true if the entry is currently in editable mode.
   * 
   * @return true if the entry is editable
   */
  public boolean getEditMode() {
    return m_edit;
  }

  /**
   * Returns the sound to be used when the HSinglelineEntry gains focus.
   * 
   * @return the sound to be played
   * @see #setGainFocusSound
   */
  public HSound getGainFocusSound() {
    return m_navigableHelper.getGainFocusSound();
  }

  /**
   * Returns the sound to be used when the HSinglelineEntry loses focus.
   * 
   * @return the sound to be played
   */
  public HSound getLoseFocusSound() {
    return m_navigableHelper.getLoseFocusSound();
  }

  /**
   * Returns the maximum number of characters allowed.
   * 
   * @return maximum number of characters allowed
   */
  public int getMaxChars() {
    return m_maxChars;
  }

  /**
   * Gets the HNavigable to which the focus is transferred when a "move"
   * occurs.<br>
   * 
   * @param keyCode One of the following HKeyboardEvent key codes: VK_UP,
   *        VK_DOWN, VK_LEFT, VK_RIGHT.
   * @return The target of the move.
   * @see #setMove
   */
  public HNavigable getMove(final int keyCode) {
    return m_navigableHelper.getMove(keyCode);
  }

  /**
   * Gets possible key navigation events.
   * 
   * @return possible key navigation events.
   */
  public int[] getNavigationKeys() {
    return m_navigableHelper.getNavigationKeys();
  }

  /**
   * Returns the text content of this HTextValue. The same text is used for all
   * states.
   * 
   * @param state the requested state; it is ignored.
   * @return the textual content of this textValue
   * @see #setTextContent
   */
  public String getTextContent(int state) {
    return super.getTextContent(HState.NORMAL_STATE);
  }

  /**
   * Returns the text input type for this HTextInput.
   * 
   * @return values for this type
   */
  public int getType() {
    return m_inputType;
  }

  /**
   * Return the valid characters for the HSinglelineEntry if the input type is
   * restricted in this way.
   * 
   * 
   * @return the characters that constitute valid input
   */
  public char[] getValidInput() {
    if ((m_inputType & INPUT_CUSTOMIZED) == 0) {
      // This field does not have valid input chars defined.
      return null;
    } else {
      if (m_validInputChars == null)
        // No valid input chars set, return a zero length array
        return new char[0];
      else
        // Return the array that is set
        return m_validInputChars;
    }
  }

  /**
   * Inserts a character at the caret position and increments the value of the
   * caret position. This method will not insert a character if the maximum
   * capacity of the TextComponent has been reached.
   * 
   * @param newChar The char to insert
   * @return true if the character was added.
   */
  public boolean insertChar(char newChar) {

    char oldChars[] = getTextContent(HState.NORMAL_STATE) == null ? new char[0] : getTextContent(HState.NORMAL_STATE).toCharArray();

    // Are we able to insert another character?
    if (oldChars.length < m_maxChars) {
      char currentChars[] = new char[oldChars.length + 1];
      // Copy the old characters up until the caret position
      if (m_caretPosition > 0)
        System.arraycopy(oldChars, 0, currentChars, 0, m_caretPosition);

      // Insert the new character
      currentChars[m_caretPosition] = newChar;

      // Copy the remaining old characters into the remaining of the new array
      if (m_caretPosition < oldChars.length)
        System.arraycopy(oldChars, m_caretPosition, currentChars, m_caretPosition + 1,
            oldChars.length - m_caretPosition);

      setTextContentInternal(new String(currentChars), false);

      // Increase the caret position
      caretNextCharacter();

      return true;
    } else {
      return false;
    }
  }

  /**
   * Tests whether or not the HSinglelineEntry is selected.
   * 
   * @return true if the component is selected.
   */
  public boolean isSelected() {
    return m_navigableHelper.isSelected();
  }

  /**
   * Processes the specified HFocusEvent and enters or leaves edit mode
   * according to the resulting focus state.
   * 
   * @param event the HFocusEvent to be processed
   */
  public void processHFocusEvent(HFocusEvent event) {
    int newState = m_navigableHelper.processHFocusEventHelper(event);
    setInteractionState(newState);

    // Focused: enter edit mode, otherwise leave it
    if ((newState & HState.FOCUSED_STATE_BIT) != 0) {
      processHTextEvent(new HTextEvent(this, HTextEvent.TEXT_START_CHANGE));
    } else {
      processHTextEvent(new HTextEvent(this, HTextEvent.TEXT_END_CHANGE));
    }
  }

  /**
   * Handles key input. The enter key toggles edit mode; in edit mode typed
   * characters are inserted and editing keys move the caret or delete text.
   * Outside edit mode the event is passed on to the super class.
   * 
   * @param event the HKeyEvent to be processed
   */
  public void processHKeyEvent(final HKeyEvent event) {
    // Don't do anything if we are disabled.
    if (!isEnabled()) {
      return;
    }

    // If the user hit the enter key (SHIFT+ENTER in multiline inserts a line
    // break), then toggle edit mode.
    if (event.getID() == HKeyEvent.KEY_PRESSED && event.getKeyCode() == KeyEvent.VK_ENTER) {
      if (event.isShiftDown() && this instanceof HMultilineEntry) {
        // We want the line breaks
        if (getEditMode()) {
          insertChar('\n');
        }
      } else {
        setEditMode(!getEditMode());
      }

      return;
    }

    if (!m_edit) {
      // We are not in edit mode, pass the event on to the super class.
      super.processHKeyEvent(event);
    } else {
      if (event.getID() == HKeyEvent.KEY_TYPED) {
        char keyChar = event.getKeyChar();

        if (keyChar > 0 && keyChar <= 255) {
          // Filter out the different control characters.
          if (keyChar == KeyEvent.VK_BACK_SPACE || keyChar == KeyEvent.VK_ENTER
              || keyChar == KeyEvent.VK_ESCAPE) {
            return;
          }

          insertChar(keyChar);
        }
      } else if (event.getID() == HKeyEvent.KEY_PRESSED) {
        switch (event.getKeyCode()) {
          case KeyEvent.VK_BACK_SPACE:
            deletePreviousChar();
            break;
          case KeyEvent.VK_DELETE:
            deleteNextChar();
            break;
          case KeyEvent.VK_UP:
            if (this instanceof HMultilineEntry)
              ((HMultilineEntry) this).caretPreviousLine();
            break;
          case KeyEvent.VK_DOWN:
            if (this instanceof HMultilineEntry)
              ((HMultilineEntry) this).caretNextLine();
            break;
          case KeyEvent.VK_LEFT:
            setCaretCharPosition(getCaretCharPosition() - 1);
            break;
          case KeyEvent.VK_RIGHT:
            setCaretCharPosition(getCaretCharPosition() + 1);
            break;
          case KeyEvent.VK_HOME:
            setCaretCharPosition(0);
            break;
          case KeyEvent.VK_END:
            setCaretCharPosition(m_maxChars);
            break;
        }
      }
    }
  }

  /**
   * Processes the specified HTextEvent. Edit mode and caret events are handled
   * here; other events are forwarded to the registered HTextListeners.
   * 
   * @param event the HTextEvent to be processed
   */
  public void processHTextEvent(HTextEvent event) {

    checkContext();

    if (!isEnabled()) {
      return;
    }

    switch (event.getID()) {
      case HTextEvent.TEXT_START_CHANGE:
        setEditMode(true);
        break;
      case HTextEvent.TEXT_END_CHANGE:
        setEditMode(false);
        break;
      case HTextEvent.TEXT_CHANGE:
        break;
      case HTextEvent.TEXT_CARET_CHANGE:
        break;
      case HTextEvent.CARET_NEXT_CHAR:
        caretNextCharacter();
        break;
      case HTextEvent.CARET_NEXT_LINE:
        if (this instanceof HMultilineEntry) {
          HMultilineEntry multiline = (HMultilineEntry) this;
          multiline.caretNextLine();
        }
        break;
      case HTextEvent.CARET_PREV_CHAR:
        caretPreviousCharacter();
        break;
      case HTextEvent.CARET_PREV_LINE:
        if (this instanceof HMultilineEntry) {
          HMultilineEntry multiline = (HMultilineEntry) this;
          multiline.caretPreviousLine();
        }
        break;
      case HTextEvent.CARET_NEXT_PAGE:
        if (this instanceof HMultilineEntry) {
          HMultilineEntry multiline = (HMultilineEntry) this;
          for (int i = 0; i < 10; i++)
            multiline.caretNextLine();
        }
        break;
      case HTextEvent.CARET_PREV_PAGE:
        if (this instanceof HMultilineEntry) {
          HMultilineEntry multiline = (HMultilineEntry) this;
          for (int i = 0; i < 10; i++)
            multiline.caretPreviousLine();
        }
        break;
      default:
        if (m_textListener != null)
          m_textListener.textChanged(new HTextEvent(this, event.getID()));
    }
  }

  /**
   * Removes an HFocusListener from this component's list of listeners.
   * 
   * @param listener the HFocusListener object to be removed from the list of
   *        listeners
   */
  public void removeHFocusListener(final HFocusListener listener) {

    if (RegistryHelper.isTraceListener()) {
      BDJTrace.info("Listener = " + listener);
    }

    m_navigableHelper.removeHFocusListener(listener);
  }

  /**
   * Removes an HKeyListener from this component's list of listeners.
   * 
   * @param listener the HKeyListener object to be removed from the list of
   *        listeners
   */
  public void removeHKeyListener(final HKeyListener listener) {

    if (RegistryHelper.isTraceListener()) {
      BDJTrace.info("Listener = " + listener);
    }

    if (listener == null) {
      return;
    }

    m_keyListener = HEventMulticaster.remove(m_keyListener, listener);
  }

  /**
   * Removes an HTextListener from this component's list of listeners.
   * 
   * @param listener the HTextListener object to be removed from the list of
   *        listeners
   */
  public void removeHTextListener(final HTextListener listener) {

    if (RegistryHelper.isTraceListener()) {
      BDJTrace.info("Listener = " + listener);
    }

    if (listener == null) {
      return;
    }

    m_textListener = HEventMulticaster.remove(m_textListener, listener);
  }

  /**
   * Sets the caret position to the specified value, limited to the range from
   * the start to the end of the text. The index of a character is equivalent to
   * the number of characters that precede it.
   * 
   * @param characterPosition the caret position to be set
   * @return the set character position
   */
  public int setCaretCharPosition(int characterPosition) {
    checkContext();

    int oldPosition = m_caretPosition;
    String string = getTextContent(HState.NORMAL_STATE);
    int len;

    if (string == null) {
      len = 0;
    } else {
      len = string.length();
    }

    if (characterPosition > len) {
      m_caretPosition = len;
    } else if (characterPosition < 0) {
      m_caretPosition = 0;
    } else {
      m_caretPosition = characterPosition;
    }

    if (oldPosition != m_caretPosition) {
      callWidgetChanged(CARET_POSITION_CHANGE, new Integer(oldPosition));
      if (m_textListener != null) {
        m_textListener.caretMoved(new HTextEvent(this, HTextEvent.TEXT_CARET_CHANGE));
      }
    }

    return m_caretPosition;
  }

  /**
   * Set the echo character of this HTextInput, which is used to echo all input.
   * 
   * @param echoChar the echo character for this HTextInput field
   */
  public void setEchoChar(char echoChar) {
    char preEchoChar = this.m_echoChar;
    this.m_echoChar = echoChar;
    callWidgetChanged(ECHO_CHAR_CHANGE, new Character(preEchoChar));
  }

  /**
   * Sets the edit mode. In edit mode user input goes to the input field.
   * 
   * @param inEdit set true to enter edit mode, false to exit edit mode.
   */
  public void setEditMode(boolean inEdit) {
    checkContext();

    if (inEdit == m_edit)
      return;

    m_edit = inEdit;
    callWidgetChanged(EDIT_MODE_CHANGE, new Boolean(!m_edit));

    if (m_textListener != null) {
      if (inEdit)
        m_textListener.textChanged(new HTextEvent(this, HTextEvent.TEXT_START_CHANGE));
      else
        m_textListener.textChanged(new HTextEvent(this, HTextEvent.TEXT_END_CHANGE));
    }
  }

  /**
   * Sets the focus traversal targets for the up, down, left and right keys.
   * 
   * @param up target for the up button, null indicates that the focus traversal
   *        is not set
   * @param down target for the down button, null indicates that the focus
   *        traversal is not set
   * @param left target for the left button, null indicates that the focus
   *        traversal is not set
   * @param right target for the right button, null indicates that the focus
   *        traversal is not set
   */
  public void setFocusTraversal(final HNavigable up, final HNavigable down, final HNavigable left,
      final HNavigable right) {
    m_navigableHelper.setFocusTraversal(up, down, left, right);
  }

  /**
   * Sets the sound to use when the HSinglelineEntry gains focus.
   * 
   * @param sound the sound to be played
   * @see #getGainFocusSound
   */
  public void setGainFocusSound(HSound sound) {
    m_navigableHelper.setGainFocusSound(sound);
  }

  /**
   * Sets the Look. If the Look passed in to this method is not a
   * HSinglelineEntryLook the method throws a HInvalidLookException.
   * 
   * @see HVisible#getLook
   * @param look The HLook to use for rendering this HSinglelineEntry
   * @exception HInvalidLookException if the supplied Look is not a
   *            HSinglelineEntryLook
   */

  public void setLook(final HLook look) throws HInvalidLookException {
    if (look != null && !(look instanceof HSinglelineEntryLook)) {
      throw new HInvalidLookException("invalid look for HSinglelineEntry.setLook()");
    }
    super.setLook(look);
  }

  /**
   * Sets the sound to use when the HSinglelineEntry loses focus.
   * 
   * @param sound the sound to be played
   * @see #getLoseFocusSound
   */
  public void setLoseFocusSound(HSound sound) {
    m_navigableHelper.setLoseFocusSound(sound);
  }

  /**
   * Sets the maximum number of characters that can be inserted into this
   * HSinglelineEntry. Longer existing text is truncated. This method does not
   * set the width as displayed by the single line entry.
   * 
   * @param maxChars the maximum number of chars allowed.
   */
  public void setMaxChars(final int maxChars) {
    if (maxChars < 0)
      throw new IllegalArgumentException("maxChars < 0");

    m_maxChars = maxChars;
    setTextContentInternal(getTextContent(HState.NORMAL_STATE), false);
  }

  /**
   * Sets the HNavigable to which the focus is transferred when a "move"
   * occurs.<br>
   * 
   * @param keyCode One of the following HKeyboardEvent key codes: VK_UP,
   *        VK_DOWN, VK_LEFT, VK_RIGHT.
   * @param target The target to which the move is being made.
   * @see #getMove
   */
  public void setMove(final int keyCode, final HNavigable target) {
    m_navigableHelper.setMove(keyCode, target);
  }

  /**
   * Changes the text content of the component. The same text is used for all
   * states. The caret position is moved to the end of the text.
   * 
   * @param textContent A String or null to clear the contents.
   * @param state the requested state; it is ignored.
   * @see #getTextContent
   */
  public void setTextContent(String textContent, int state) {
    setTextContentInternal(textContent, true);
  }

  /**
   * Sets the input type for a HTextInput. The input type is a combination of
   * bit flags.
   * 
   * @param type the type of the the input field
   */
  public void setType(int type) {

    int maxType = 15;
    // All flags combined.
    if (type > maxType || type < 0)
      throw new IllegalArgumentException("invalid type");

    m_inputType = type;
  }

  /**
   * Sets the valid input characters for a HTextInput. They are reported by
   * getValidInput() only if the valid characters flag is set in the input type.
   * 
   * @param validChars the valid input characters.
   * @see #getType()
   */
  public void setValidInput(char[] validChars) {
    m_validInputChars = validChars;
  }

  /**
   * Ensure that this component is running in the same context that it was
   * created in.
   */
  private void checkContext() {
    MainXletContext currentContext = MainXletContext.getCurrentContext();
    MainXletContext compContext = HPrivateInterface.getComponentXletContext(this);

    if (compContext == null || compContext != currentContext)
      BDJTrace.error("wrong component context: " + compContext);
  }

  private boolean deleteCharAt(int caret) {
    char oldChars[] = getTextContent(HState.NORMAL_STATE) == null ? new char[0] : getTextContent(HState.NORMAL_STATE).toCharArray();

    if (oldChars.length > 0 && caret > -1 && caret < oldChars.length) {
      char newChars[] = new char[oldChars.length - 1];

      int k = 0;

      for (int i = 0; i < oldChars.length; i++) {
        if (caret != i)
          newChars[k++] = oldChars[i];
      }

      setTextContentInternal(new String(newChars), false);

      return true;
    } else {
      return false;
    }
  }

  private void setTextContentInternal(String textContent, boolean setCaretToEnd) {
    checkContext();

    final String oldContent;

    oldContent = getTextContent(HState.NORMAL_STATE);

    if (textContent != null && textContent.length() > m_maxChars) {
      textContent = textContent.substring(0, m_maxChars);
    }

    if (oldContent == null ? textContent != null : !oldContent.equals(textContent)) {
      super.setTextContent(textContent, HState.ALL_STATES);

      if (m_textListener != null) {
        m_textListener.textChanged(new HTextEvent(this, HTextEvent.TEXT_CHANGE));
      }
    }

    if (textContent == null) {
      setCaretCharPosition(0);
    } else if (setCaretToEnd) {
      setCaretCharPosition(textContent.length());
    } else {
      setCaretCharPosition(m_caretPosition);
    }
  }
}
