package com.beldario.appid1679;

/**
 * Attribute sets for obtainStyledAttributes of the app's own views (attrs in res/values/attrs.xml).
 * The callers read the values by index, so the order is fixed; ids must also ascend, as aapt
 * gives them in the order attrs.xml declares them.
 */
public final class Styleables {
  /** 0 icon, 1 background colour, 2 text colour. */
  public static final int[] CircleView = {R.attr.circleIcon, R.attr.circleBackground, R.attr.circleTextColor};
  /** 0 icon, 1 background colour. */
  public static final int[] CircleSmallView = {R.attr.circleIcon, R.attr.circleBackground};
  /** 0 default image, 1 info image. */
  public static final int[] LicenseImageView = {R.attr.licenseDefaultImage, R.attr.licenseInfoImage};
}
