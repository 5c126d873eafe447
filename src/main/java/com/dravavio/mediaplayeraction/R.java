package com.dravavio.mediaplayeraction;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class string {
    public static final int ActionDeclare = 0x7f110000;

    private string() {}
  }
}
