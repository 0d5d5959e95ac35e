package com.cyvazo.sdk.smartlook;

public final class R {
  private R() {}

  public static final class id {
    private id() {}

    public static final int smartlook_blacklisted_view = 0x7f0a0435;
    public static final int smartlook_custom_name = 0x7f0a0436;
    public static final int smartlook_whitelisted_view = 0x7f0a0437;
  }

}
