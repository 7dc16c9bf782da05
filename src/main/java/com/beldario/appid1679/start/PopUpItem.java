package com.beldario.appid1679.start;

/**
 * One promo row of PopUpActivity, also read by Gson from the "pop_up_items" preference: a title, b
 * subtitle, c package (d = 0, opens the store) or IntentChooser type (d = 1).
 */
public class PopUpItem {
  String a;
  String b;
  String c;
  int d;

  public PopUpItem(String a, String b, String c, int d) {
    this.a = a;
    this.b = b;
    this.c = c;
    this.d = d;
  }
}
