package org.norredex.nativescript_simple_networking;

public final class R {
  private R() {}
}
