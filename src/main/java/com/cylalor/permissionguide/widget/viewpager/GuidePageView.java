/*
 * Renders one guide step as a ViewPager page. createView inflates an empty container and keeps it
 * in a field, so it must run before bindItem, which inflates the step layout into that container.
 * bindItem then fills in the step number and the HTML tip text, and starts a background thread
 * that decodes the image file and posts the bitmap back to the page's ImageView.
 */
package com.cylalor.permissionguide.widget.viewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalor.permissionguide.R;

import java.lang.ref.WeakReference;

public class GuidePageView implements PageItemBinder<GuideStep> {
    private TextView stepView;
    private TextView tipView;
    private ImageView imageView;
    private ViewGroup container;

    @Override
    public View createView(Context context) {
        container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pg_samsung_guide_viewpager_item_container, null);
        return container;
    }

    @Override
    public void bindItem(Context context, int position, GuideStep item) {
        // Passing the container as root attaches the step layout to it and returns the container,
        // so the lookups below search inside this page.
        View guidePageView = LayoutInflater.from(context).inflate(R.layout.pg_item_viewpager_guide, container);

        imageView = (ImageView) guidePageView.findViewById(R.id.viewpager_item_image);
        stepView = (TextView) guidePageView.findViewById(R.id.viewpager_item_step);
        tipView = (TextView) guidePageView.findViewById(R.id.viewpager_item_tip);

        stepView.setText(String.valueOf(item.step));
        tipView.setText(Html.fromHtml(item.tip));

        // Decoding runs on its own thread so a large image file does not stall the main thread
        // while the page is shown.
        new BitmapLoader(imageView, item.imagePath).start();
    }

    private static class BitmapLoader extends Thread {
        final WeakReference<ImageView> imageRef;
        final String path;

        BitmapLoader(final ImageView view, final String path) {
            this.imageRef = new WeakReference<>(view);
            this.path = path;
        }

        @Override
        public void run() {
            final Bitmap bitmap = BitmapFactory.decodeFile(path);
            // A page view collected while decoding gets nothing.
            final ImageView view = imageRef.get();
            if (bitmap != null && view != null) {
                // Views may only be changed on the main thread, so the decoded bitmap is handed
                // over through post.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        }
    }
}
