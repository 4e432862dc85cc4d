package com.lordavex.trackino.listener;

/**
 * Callback interface.
 * 
 */
public interface CallbackListener {
  /**
   * Action completed. 
   */
  void onComplete();
}
