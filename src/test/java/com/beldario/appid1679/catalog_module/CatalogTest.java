/*
 * Tests the souvenir catalog, its product pages and the basket on installed content. open builds
 * any screen from an intent and lets pending work settle, openCatalog and openProduct build the
 * intents as the app would, and the static helpers read rows, texts, footer buttons, line widths
 * and the stored order count. One test covers prices and the strike line, including a reused row;
 * another covers the footer buttons that toggle the details panel and start a call; and a third
 * covers adding to the basket once and the badge that counts orders.
 */
package com.beldario.appid1679.catalog_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.Orders;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.helper.Settings;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
  /**
   * The address passed as the catalog's "url" extra.
   */
  static final String LIST = "http://guides.example/catalog/list?category=souvenirs";
  Application app;

  @Before
  public void setUp() throws Exception {
    app = Host.installContent();
    Host.settle(app);
  }

  <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
    T activity = Robolectric.buildActivity(cls, intent).setup().get();
    Host.settle(app);
    return activity;
  }

  /** The catalog as the main menu's "Souvenir shop" button opens it (IntentChooser "product"). */
  ProductsActivity openCatalog() throws Exception {
    // Mirrors the extras the menu's "Souvenir shop" button passes: the list address and a title.
    return open(ProductsActivity.class, new Intent(app, ProductsActivity.class).putExtra("url", LIST).putExtra("title", "Souvenir shop"));
  }

  ProductPageActivity openProduct(String id) throws Exception {
    return open(ProductPageActivity.class, new Intent(app, ProductPageActivity.class)
        .putExtra("url", "http://guides.example/catalog/product?id=" + id).putExtra("title", ""));
  }

  /**
   * Passing null as convertView makes the adapter build a fresh row for this position.
   */
  static View row(ProductsActivity catalog, int position) {
    ListView list = catalog.findViewById(R.id.products_listview);
    return list.getAdapter().getView(position, null, list);
  }

  /**
   * Returns "(hidden)" for any non-visible view, so a single string shows both the text and
   * whether it is shown.
   */
  static String text(View root, int id) {
    TextView view = root.findViewById(id);
    return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "(hidden)";
  }

  /** The red line is as wide as the old price it crosses. */
  static boolean struck(View root, int price, int line) {
    // Measures at an exact width of 480 with unbounded height, so widths are computed without
    // attaching the view to a window.
    root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    int width = root.findViewById(line).getMeasuredWidth();
    // The width must be above zero, so two collapsed views of equal zero width do not count as
    // struck.
    return width > 0 && width == root.findViewById(price).getMeasuredWidth();
  }

  /**
   * Footer children by index: 0 and 1 fill the panel, 2 calls and 3 adds to the basket, as the
   * tests below use them.
   */
  static View button(ProductPageActivity page, int index) {
    return ((ViewGroup) page.findViewById(R.id.product_page_bottom_footer)).getChildAt(index);
  }

  static int orders(Activity activity) {
    // Opens the orders database, counts its rows by selecting only "id", and closes it again.
    Orders orders = new Orders(activity, new Settings().getDbFileName(activity));
    int n = orders.select(new String[] {"id"}).size();
    orders.closeDatabase();
    return n;
  }

  @Test
  public void catalogListsProductsAndATapOpensOne() throws Exception {
    ProductsActivity catalog = openCatalog();
    assertEquals(3, ((ListView) catalog.findViewById(R.id.products_listview)).getCount());
    View mug = row(catalog, 0);
    assertEquals("Castle mug", text(mug, R.id.products_listview_title));
    // The click goes to the row's inner "main" view, not to the list item.
    mug.findViewById(R.id.products_listview_main).performClick();
    Intent next = shadowOf(app).getNextStartedActivity();
    assertEquals(ProductPageActivity.class.getName(), next.getComponent().getClassName());
    ProductPageActivity page = open(ProductPageActivity.class, next);
    assertEquals("Castle mug", text(page.getWindow().getDecorView(), R.id.product_page_title));
  }

  @Test
  public void showsTheSpecialPriceAndStrikesThePriceOnlyWhenThereIsOne() throws Exception {
    ProductsActivity catalog = openCatalog();
    View mug = row(catalog, 0);
    View lighthouse = row(catalog, 1);
    // The mug has a special price: 12.00 stays shown next to 9.50, and the strike line is visible.
    assertEquals("12.00 9.50 " + View.VISIBLE, text(mug, R.id.products_listview_price) + " "
        + text(mug, R.id.products_listview_special_price) + " " + mug.findViewById(R.id.products_listview_line).getVisibility());
    assertTrue(struck(mug, R.id.products_listview_price, R.id.products_listview_line));
    // The lighthouse has no special price, so that text is hidden and the line is GONE.
    assertEquals("24.00 (hidden) " + View.GONE, text(lighthouse, R.id.products_listview_price) + " "
        + text(lighthouse, R.id.products_listview_special_price) + " " + lighthouse.findViewById(R.id.products_listview_line).getVisibility());
    // The lighthouse's row, scrolled away and reused for the mug, shows the mug's special price again.
    ListView list = catalog.findViewById(R.id.products_listview);
    // Handing the lighthouse's row back as convertView checks that the adapter shows again the
    // views that row had hidden.
    View reused = list.getAdapter().getView(0, lighthouse, list);
    assertEquals("12.00 9.50 " + View.VISIBLE, text(reused, R.id.products_listview_price) + " "
        + text(reused, R.id.products_listview_special_price) + " " + reused.findViewById(R.id.products_listview_line).getVisibility());

    // Product 101 is the mug and 102 the lighthouse, so the page must agree with the list rows.
    View page = openProduct("101").getWindow().getDecorView();
    assertEquals("12.00 9.50 " + View.VISIBLE, text(page, R.id.product_page_price) + " " + text(page, R.id.product_page_special_price)
        + " " + page.findViewById(R.id.product_page_line).getVisibility());
    assertTrue(struck(page, R.id.product_page_price, R.id.product_page_line));
    page = openProduct("102").getWindow().getDecorView();
    assertEquals("24.00 (hidden) " + View.GONE, text(page, R.id.product_page_price) + " " + text(page, R.id.product_page_special_price)
        + " " + page.findViewById(R.id.product_page_line).getVisibility());
  }

  @Test
  public void productButtonsOpenPanelsAndCallTheShop() throws Exception {
    new MyPreferencesManager(app).saveStringPreferences("telephone", "+5550100100"); // saved from the server's settings at start
    // A dialer that accepts ACTION_CALL on "tel:" URIs is registered so the call intent has
    // somewhere to go.
    ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Call");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
    IntentFilter filter = new IntentFilter(Intent.ACTION_CALL);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("tel");
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, filter);

    ProductPageActivity page = openProduct("101");
    ViewGroup panel = page.findViewById(R.id.product_page_params);
    // Button 0 shows the panel with one row per parameter, and a second click hides it again.
    button(page, 0).performClick();
    assertEquals(View.VISIBLE, panel.getVisibility());
    assertEquals(2, panel.getChildCount());
    assertEquals("Volume: 300 ml", ((TextView) ((ViewGroup) panel.getChildAt(0)).getChildAt(0)).getText().toString());
    button(page, 0).performClick();
    assertEquals(View.GONE, panel.getVisibility());
    // Button 1 fills the same panel with the description instead.
    button(page, 1).performClick();
    assertEquals("A white mug with the castle drawn in blue.", ((TextView) ((ViewGroup) panel.getChildAt(0)).getChildAt(0)).getText().toString());

    button(page, 2).performClick();
    Intent call = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_CALL, call.getAction());
    // The number is the saved "telephone" preference behind "tel:".
    assertEquals("tel:+5550100100", call.getDataString());
  }

  @Test
  public void basketAddsTheProductOnceThenRefusesAndTheBadgeCounts() throws Exception {
    ProductPageActivity page = openProduct("101");
    // The first basket click stores one order without a dialog, and the badge reads 1 after
    // settling.
    button(page, 3).performClick();
    Host.settle(app);
    assertEquals(1, orders(page));
    assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    assertEquals("1", text(page.getWindow().getDecorView(), R.id.order_count_view));

    // The second click shows a refusal dialog and leaves the count at 1.
    button(page, 3).performClick();
    AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Товар уже добавлен в корзину!", shadowOf(refusal).getMessage().toString());
    assertEquals(1, orders(page));
    // A screen opened later shows the stored count from the start.
    assertEquals("1", text(openCatalog().getWindow().getDecorView(), R.id.order_count_view));
  }
}
