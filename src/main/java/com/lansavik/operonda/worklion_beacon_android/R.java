package com.lansavik.operonda.worklion_beacon_android;

public final class R {
  private R() {}
}
