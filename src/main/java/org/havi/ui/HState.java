package org.havi.ui;

/**
 * This interface defines the interaction states of HAVi components.
 * <p/>
 * 
 * <pre>
 *   The interaction states are built from a three bit field where each bit means:
 *          *   Focused (FOCUSED_STATE_BIT = 0x0001)
 *          *   Actioned (ACTIONED_STATE_BIT = 0x0002)
 *          *   Disabled (DISABLED_STATE_BIT = 0x0004)
 *        combined with NORMAL_STATE:
 *          NORMAL_STATE = 0x0080
 *          FOCUSED_STATE = 0x0081
 *          ACTIONED_STATE = 0x0082
 *          ACTIONED_FOCUSED_STATE = 0x0083
 *          DISABLED_STATE = 0x0084
 *          DISABLED_FOCUSED_STATE = 0x0085
 *          DISABLED_ACTIONED_STATE = 0x0086
 *          DISABLED_ACTIONED_FOCUSED_STATE = 0x0087
 * 
 *         ALL_STATES = 0x0007;
 *         FIRST_STATE= NORMAL_STATE;
 *         LAST_STATE= DISABLED_ACTIONED_FOCUSED_STATE;</pre>
 * 
 * <p/>
 * 
 * @see HVisible
 */
public interface HState {

  /**
   * The action flag as a single constant.
   */
  public static final int ACTIONED_STATE_BIT = 0x0002;

  /**
   * The bit of the flag the signifies focus.
   */
  public static final int FOCUSED_STATE_BIT = 0x0001;

  /**
   * The bit of the flag that signifies disability.
   */
  public static final int DISABLED_STATE_BIT = 0x0004;

  /**
   * The first state index.
   */
  public static final int NORMAL_STATE = 0x0080;

  /**
   * The state index. ACTIONED_STATE = 0x0082
   */
  public static final int ACTIONED_STATE = 0x0082;

  /**
   * The state index. FOCUSED_STATE = 0x0081
   */
  public static final int FOCUSED_STATE = 0x0081;

  /**
   * The state index. ACTIONED_FOCUSED_STATE = 0x0083
   */
  public static final int ACTIONED_FOCUSED_STATE = 0x0083;

  /**
   * The state index. DISABLED_STATE = 0x0084
   */
  public static final int DISABLED_STATE = 0x0084;

  /**
   * The state index. DISABLED_ACTIONED_STATE = 0x0086
   */
  public static final int DISABLED_ACTIONED_STATE = 0x0086;

  /**
   * The state index. DISABLED_FOCUSED_STATE = 0x0085
   */
  public static final int DISABLED_FOCUSED_STATE = 0x0085;

  /**
   * The state index. DISABLED_ACTIONED_FOCUSED_STATE = 0x0087
   */
  public static final int DISABLED_ACTIONED_FOCUSED_STATE = 0x0087;

  /**
   * The combination of all possible states.
   */
  public static final int ALL_STATES = (NORMAL_STATE | ACTIONED_STATE | FOCUSED_STATE | DISABLED_STATE)
      ^ HState.NORMAL_STATE;

  /**
   * The first state.
   */
  public static final int FIRST_STATE = NORMAL_STATE;

  /**
   * The last state.
   */
  public static final int LAST_STATE = DISABLED_ACTIONED_FOCUSED_STATE;
}
