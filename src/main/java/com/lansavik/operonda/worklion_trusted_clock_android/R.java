package com.lansavik.operonda.worklion_trusted_clock_android;

public final class R {
  private R() {}
}
