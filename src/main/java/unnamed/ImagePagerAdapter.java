/*
 * Supplies ViewPager pages for the images in the shared MediaQueue, creating one new ImageView per
 * page that Glide fills from the item's file path. instantiateItem adds the view to the container
 * and returns it as the page key, which isViewFromObject compares by identity. destroyItem
 * recycles the page's bitmap and removes the view. getCount reads the queue size on every call and
 * notifies the pager whenever that size differs from the last one it saw.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.bumptech.glide.Glide;

public class ImagePagerAdapter extends PagerAdapter {
    @Override
    public Object instantiateItem(ViewGroup viewGroup, int pos) {
        ImageView imageView = new ImageView(viewGroup.getContext());
        Log.i("imagetcontents", imageView == null ? "null" : imageView.toString());
        if (imageView != null && imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Each page view is 240 by 360 dp, converted to pixels for the current screen density.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtils.dpToPx(viewGroup.getContext(), 240.0F), DisplayUtils.dpToPx(viewGroup.getContext(), 360.0F)));
        // The image is decoded at 80 by 120 dp, a third of the view's size on each side, and then
        // fitted into the view.
        Glide.with(viewGroup.getContext()).load(MediaQueue.getInstance().getItem(pos).getFilePath()).override(DisplayUtils.dpToPx(viewGroup.getContext(), 80.0F), DisplayUtils.dpToPx(viewGroup.getContext(), 120.0F)).crossFade().fitCenter().into(imageView);
        viewGroup.addView(imageView);
        return imageView;
    }
    @Override
    public void destroyItem(ViewGroup viewGroup, int pos, Object object) {
        if(object != null && object instanceof ImageView) {
            ImageView imageView = (ImageView) object;

            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    // Only bitmaps not yet recycled are recycled, and the drawable is then cleared
                    // so the view stops referring to the recycled bitmap.
                    bitmap.recycle();
                    imageView.setImageDrawable(null);
                }
            }
        }

        viewGroup.removeView((View) object);
    }
    private int cachedCount;
    @Override
    public int getCount() {
        int currentCount = MediaQueue.getInstance().size();
        // cachedCount starts at 0, so the first non-empty queue size also triggers a notify.
        if (currentCount != cachedCount) {
            cachedCount = currentCount;
            notifyDataSetChanged();
        }
        return currentCount;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
