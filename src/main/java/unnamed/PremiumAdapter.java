/*
 * Lists in-app purchase offers, followed by a restore-purchases footer. The constructor fills a
 * fixed list of four ProductItem offers. fillHolder binds each offer and disables its button once
 * PurchaseChecker reports the product as bought. Button clicks go through purchase, which picks
 * the PremiumActivity method by product id, and the footer button calls restorePurchases. Both of
 * these do nothing once detach has cleared the activity.
 */
package unnamed;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrator.cast.xcast.PremiumActivity;
import com.renrator.cast.xcast.R;

import java.util.ArrayList;

public class PremiumAdapter extends ClickableListAdapter {
    /**
     * Cleared by detach, and each callback checks it for null before use.
     */
    private PremiumActivity activity;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }
    public PremiumAdapter(PremiumActivity activity){
        this.activity = activity;
        // Each offer takes a product id, an icon, a resolved title, a subtitle resource, fixed
        // price text, no discount, a button text resource and a button background. The ids must
        // match the cases in purchase.
        ArrayList<ProductItem> items = new ArrayList<>();
        items.add(new ProductItem("com.camerasideas.xcast.removead",
                R.mipmap.img_iap_1,
                activity.getString(R.string.pro_version),
                R.string.unlock_lifetime,
                "US$4.99",
                null,
                R.string.buy_pro,
                R.drawable.img_icon_bg_gradient));
        items.add(new ProductItem("com.renrator.xcast.pro",
                R.mipmap.img_iap_2,
                activity.getString(R.string.remove_ad),
                R.string.remove_all_ads,
                "US$3.99",
                null,
                R.string.unlock,
                R.drawable.img_icon_bg_gradient_planb));
        items.add(new ProductItem("com.renrator.xcast.bookmarks_history",
                R.mipmap.img_iap_3,
                activity.getString(R.string.bookmark_and_history, activity.getString(R.string.bookmarks), activity.getString(R.string.history)),
                R.string.enjoy_unlimited_boo,
                "US$2.49",
                null,
                R.string.unlock,
                R.drawable.img_icon_bg_gradient_planb));
        items.add(new ProductItem("com.renrator.xcast.recent_videos",
                R.mipmap.img_iap_4,
                activity.getString(R.string.recent_videos),
                R.string.recent_video_des,
                "US$2.49",
                null,
                R.string.unlock,
                R.drawable.img_icon_bg_gradient_planb));
        setItems(items);
    }
    @Override
    protected void fillHolder(ItemViewHolder holder, int pos) {
        final int type = getItemViewType(pos);
        // Product rows are type 0. The footer, or any other type, only gets the restore listener.
        if (type == 0) {
            final ProductItem item = (ProductItem) getItem(pos);
            holder.findTextView(R.id.title).setText(item.title);
            holder.findTextView(R.id.subtitle).setText(item.subtitleRes);
            holder.findImageView(R.id.cover).setImageResource(item.iconRes);
            holder.findTextView(R.id.price).setText(item.price);
            // A null discount is shown as empty text, so a recycled view does not keep another
            // row's text.
            holder.findTextView(R.id.discount).setText(item.discount == null ? "" : item.discount);
            // The discount text is drawn with a line through it.
            holder.findTextView(R.id.discount).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // A purchased product gets the disabled background, the unlocked label, a disabled
            // button and no listener. Passing null clears any listener left by an unbought product
            // bound earlier to the same holder.
            holder.findView(R.id.action).setBackgroundResource(!PurchaseChecker.isProductPurchased(item.productId) ? item.buttonBgRes: R.drawable.disable_bg);
            holder.findButton(R.id.action).setText(!PurchaseChecker.isProductPurchased(item.productId) ? item.buttonTextRes: R.string.unlocked);
            holder.findButton(R.id.action).setEnabled(!PurchaseChecker.isProductPurchased(item.productId));
            holder.findButton(R.id.action).setOnClickListener(!PurchaseChecker.isProductPurchased(item.productId) ? new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    purchase(item);
                }
            } : null);
        } else {
            holder.findView(R.id.restore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    restorePurchases();
                }
            });
        }
    }
    // the last row is the restore footer
    @Override
    public int getItemViewType(int pos) {
        // With four products, row 4 is the footer and rows 0 to 3 keep the inherited type.
        if (pos == getItemCount() - 1) {
            return 1;
        }
        return super.getItemViewType(pos);
    }
    @Override
    public int getItemCount() {
        // Adds one row for the footer, so the footer shows even when the product list is empty.
        return super.getItemCount() + 1;
    }
    private void restorePurchases() {
        if (activity != null) {
            activity.restorePurchases();
        }
    }
    private void purchase(ProductItem item) {
        if (activity == null || item == null) {
            return;
        }
        // The cases match the ids given in the constructor, and an unknown id does nothing.
        switch (item.productId) {
            case "com.camerasideas.xcast.removead":
                activity.purchaseRemoveAd();
                break;

            case "com.renrator.xcast.pro":
                activity.purchasePro();
                break;

            case "com.renrator.xcast.bookmarks_history":
                activity.purchaseBookmarksHistory();
                break;

            case "com.renrator.xcast.recent_videos":
                activity.purchaseRecentVideos();
                break;

            default:
                break;
        }
    }
    public ItemViewHolder createHolder(ViewGroup viewGroup, int type) {
        // Type 1 gets the footer layout, and every other type gets the product layout.
        if (type == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pro_a_footer, viewGroup, false);
            return new ItemViewHolder(view);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pro_a_item, viewGroup, false);
        return new ItemViewHolder(view);
    }
    /**
     * Drops the activity, so later clicks do nothing and the adapter no longer holds it.
     */
    public void detach() {
        activity = null;
    }
    /**
     * Plain data for one offer. The title and price are ready text, subtitleRes and buttonTextRes
     * are string resource ids, and iconRes and buttonBgRes are image resource ids.
     */
    public static class ProductItem {
        public String productId, discount, price;
        public int iconRes, subtitleRes, buttonTextRes, buttonBgRes;
        public String title;
        public ProductItem(String productId, int iconRes, String title, int subtitleRes, String price, String discount, int buttonTextRes, int buttonBgRes) {
            this.productId = productId;
            this.iconRes = iconRes;
            this.title = title;
            this.subtitleRes = subtitleRes;
            this.price = price;
            this.discount = discount;
            this.buttonTextRes = buttonTextRes;
            this.buttonBgRes = buttonBgRes;
        }
        /**
         * Leaves every field at its default, so the strings are null and the resource ids are 0.
         */
        public ProductItem() { }
    }
}
