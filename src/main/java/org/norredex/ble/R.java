package org.norredex.ble;

public final class R {
  private R() {}
}
