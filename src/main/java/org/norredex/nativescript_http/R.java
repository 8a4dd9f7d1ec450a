package org.norredex.nativescript_http;

public final class R {
  private R() {}
}
