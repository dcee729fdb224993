/*
 * Controls an upgrade panel already present in the activity layout: the constructor finds it,
 * hides it, wires the close and upgrade buttons, applies fonts and fills in the feature texts.
 * show(price) reveals the panel with a price, and the close button or a caller's hide() conceals
 * it. The upgrade button hands off to the host's purchase dialog only when the host is a
 * CleanMaxActivity.
 */
package app.util;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mirilio.phonecleaner.batterydoctor.fastcharging.CleanMaxActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class VipUpgradeView {
  private final Activity activity;
  private TextView priceText;
  private final View vipView;
  private final FontManager styler;

  /**
   * Order matters: bindListeners stores priceText, which show() needs, and the activity's layout
   * must already contain the panel, or the first lookup returns null.
   */
  public VipUpgradeView(Activity activity, FontManager dialogListener) {
    this.activity = activity;
    this.styler = dialogListener;
    vipView = activity.findViewById(R.id.view_vip_upgrade);
    this.vipView.setVisibility(View.GONE);
    bindListeners();
    applyTextStyles();
    bindContent();
  }

  private void bindListeners() {
    this.priceText = vipView.findViewById(R.id.tv_price_item);
    RelativeLayout vipButton = vipView.findViewById(R.id.btn_close);
    RelativeLayout continueButton = vipView.findViewById(R.id.btn_upgrade_now);

    vipButton.setOnClickListener(view -> onCloseClick(view));
    continueButton.setOnClickListener(view -> onUpgradeClick(view));
  }

  private void onCloseClick(View v) {
    hide();
  }

  /**
   * With any other host activity, the upgrade button does nothing.
   */
  private void onUpgradeClick(View view) {
    if (activity instanceof CleanMaxActivity) {
      ((CleanMaxActivity) activity).showPurchaseDialog();
    }
  }

  /**
   * Text views here are looked up through the whole activity rather than inside the panel, so the
   * first view with each id anywhere in the activity gets the text.
   */
  public void bindContent() {
    ((TextView) activity.findViewById(R.id.tv_vip_content)).setText(R.string.premium_header_drawer_message);
    ((TextView) activity.findViewById(R.id.tv_upgrade_now)).setText(R.string.upgrade_to_premium);
    ((TextView) activity.findViewById(R.id.tv_life_time)).setText(R.string.life_time);
    ((TextView) activity.findViewById(R.id.tv_premium_1)).setText(R.string.phone_cleaner);
    ((TextView) activity.findViewById(R.id.tv_premium_2)).setText(R.string.smart_charging);
    ((TextView) activity.findViewById(R.id.tv_premium_3)).setText(R.string.utility_tools);
    ((TextView) activity.findViewById(R.id.tv_premium_4)).setText(R.string.donate_us);
    ((TextView) activity.findViewById(R.id.tv_premium_5)).setText(R.string.remove_ads);
    ((TextView) activity.findViewById(R.id.tv_premium_6)).setText(R.string.vip_customer_support);
  }

  /**
   * Returns true only when it actually hid a visible panel, so a caller can tell whether anything
   * changed.
   */
  public boolean hide() {
    if (vipView.getVisibility() == View.VISIBLE) {
      vipView.setVisibility(View.GONE);
      return true;
    }
    return false;
  }

  public void applyTextStyles() {
    styler.applyProductSansRegular((TextView) vipView.findViewById(R.id.tv_vip_content));
    styler.applyProductSansBold((TextView) vipView.findViewById(R.id.tv_upgrade_now));
    styler.applyProductSansBold((TextView) vipView.findViewById(R.id.tv_price_item));
    styler.applyProductSansRegular((TextView) vipView.findViewById(R.id.tv_life_time));
    styler.applyProductSansRegular((TextView) vipView.findViewById(R.id.tv_vip_premium_0));
    styler.applyProductSansRegular((TextView) vipView.findViewById(R.id.tv_vip_free_0));
    styler.applyProductSansRegular((TextView) vipView.findViewById(R.id.tv_premium_1));
    styler.applyProductSansRegular((TextView) vipView.findViewById(R.id.tv_premium_2));
    styler.applyProductSansRegular((TextView) vipView.findViewById(R.id.tv_premium_3));
    styler.applyProductSansRegular((TextView) vipView.findViewById(R.id.tv_premium_4));
    styler.applyProductSansRegular((TextView) vipView.findViewById(R.id.tv_premium_5));
    styler.applyProductSansRegular((TextView) vipView.findViewById(R.id.tv_premium_6));
  }

  /**
   * Can be called again while visible to update just the price.
   */
  public void show(String price) {
    this.vipView.setVisibility(View.VISIBLE);
    this.priceText.setText(price);
  }
}
