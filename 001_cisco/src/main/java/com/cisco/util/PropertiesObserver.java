package com.cisco.util;

/**
 * This interface is an observer of properties files.
 */
public interface PropertiesObserver {

  /**
   * Update is called on a change and failure when monitoring is not supported.
   */
  public void update(ObservableProperties props);
  public void failure(ObservableProperties props);

}
