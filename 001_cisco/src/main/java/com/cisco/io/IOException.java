package com.cisco.io;

/**
 * An I/O exception that carries its cause.
 */
public class IOException extends java.io.IOException {

  public IOException() {
    super();
  }

  public IOException(String s) {
    super(s);
  }

  public IOException(String s, Throwable t) {
    super(s, t);
  }
}
