package com.ibm.collaboration.realtime.bcs.wizard;

/**
 * Listener for final result when wizard does complete
 * 
 */
public class BaseWizardFinishListener {
  /**
   * Override for needs
   * 
   * @param finalResult
   */
  public void wizardFinished(Object finalResult) {
  }

}
