package com.cisco.io;

/**
 * This interface is an observer of files.
 */
public interface FileObserver {

  /**
   * Update is called on a change and failure when monitoring is not supported.
   */
  public void update(ObservableFile file);
  public void failure(ObservableFile file);

}
