package com.dravavio.abstractaction;

public final class R {
  private R() {}

  public static final class string {
    public static final int ActionDeclare=0x7f110000;
    private string() {}
  }
}
