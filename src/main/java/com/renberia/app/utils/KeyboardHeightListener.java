package com.renberia.app.utils;

/**
 * Callback for notifying changes to soft keyboard.
 */
public interface KeyboardHeightListener {

  /**
   * Called when height of soft keyboard changes.
   * To catch landscape and portrait separately with different heights,
   * use orientation parameter to distinguish.
   *
   * @param height in portrait if orientation equals {@link Configuration#ORIENTATION_PORTRAIT},
   *               height in landscape if orientation equals {@link Configuration#ORIENTATION_LANDSCAPE}.
   * @param orientation current orientation of screen.
   */
  void onKeyboardHeightChanged(int height, int orientation);
}
