/*
 * Lists cast devices, optionally followed by a "search later" row. fillHolder colours each device
 * row by its connection state, picks an icon from the connected service names and shows the cast
 * icon. onClick starts a connecting animation on that icon before the base adapter handles the
 * click. Connecting state lives in a tag on the cast icon (1 while connecting) and in
 * animatingIcons, which stopAnimations resets.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.xcast.MainActivity;
import com.renrator.cast.xcast.R;

import java.util.ArrayList;

public class ConnectedDevicesAdapter extends ClickableListAdapter {
    /**
     * When true, getItemCount adds one extra row at the end and getItemViewType reports that row
     * as type 1.
     */
    private boolean showLater;
    private Parcelable streamRef;
    private Context context;

    private boolean darkTheme;

    /**
     * Icons showing the connecting animation, kept so stopAnimations can find and reset them.
     */
    private ArrayList<ImageView> animatingIcons = new ArrayList<>();

    public ConnectedDevicesAdapter(boolean darkTheme, Context context) {
        this.darkTheme = darkTheme;
        this.context = context;
    }

    public void setShowLater(boolean showLater) {
        this.showLater = showLater;
    }

    public void setStreamRef(Parcelable streamRef) {
        this.streamRef = streamRef;
    }

    @Override
    protected void fillHolder(ItemViewHolder holder, int index) {
        // Type 0 rows hold a device; any other type is bound as the later row.
        if (getItemViewType(index) == 0) {
            ConnectableDevice device = (ConnectableDevice) getItem(index);

            //background color
            holder.findView(R.id.item_parent).setBackgroundColor(device.isConnected() ? Color.argb(50, 252, 151, 34) : Color.TRANSPARENT);

            //name
            holder.findTextView(R.id.name).setText(device.getFriendlyName());
            holder.findTextView(R.id.name).setTextColor(darkTheme ? Color.parseColor("#b3ffffff") : Color.argb(221, 0, 0, 0));

            //contrast
            String info = device.getConnectedServiceNames();
            // The icon comes from the first service name that matches, checked in this order; a
            // device with no service names gets no icon and empty text.
            if (info != null) {
                if (info.contains("Chromecast")) {
                    holder.findImageView(R.id.cover).setImageResource(R.drawable.ic_chromecast);
                } else if (info.contains("FireTV")) {
                    holder.findImageView(R.id.cover).setImageResource(R.drawable.ic_img_device_firetv);
                } else if (info.contains("Roku")) {
                    holder.findImageView(R.id.cover).setImageResource(R.drawable.ic_img_roku);
                } else if (info.contains("AirPlay")) {
                    holder.findImageView(R.id.cover).setImageResource(R.drawable.ic_img_airplay);
                } else if (info.contains("webOS TV")) {
                    holder.findImageView(R.id.cover).setImageResource(R.drawable.ic_img_webos);
                } else
                    holder.findImageView(R.id.cover).setImageResource(R.drawable.ic_img_device_default);

                holder.findTextView(R.id.contrast).setText(info);
            } else {
                holder.findImageView(R.id.cover).setImageDrawable(null);
                holder.findTextView(R.id.contrast).setText("");
            }

            holder.findTextView(R.id.contrast).setTextColor(darkTheme ? Color.argb(127, 255, 255, 255) : Color.argb(137, 0, 0, 0));

            //device icon background
            holder.findImageView(R.id.cover).setBackgroundResource(darkTheme ? R.drawable.round_circle_fill_gray : R.drawable.round_circle_fill);


            //cast icon
            final ImageView cast_icon = holder.findImageView(R.id.cast_icon);

            // Holders are reused, so the tag can outlive a bind; a value of 1 means onClick
            // started connecting, and the animation is restarted instead of showing the connection
            // state.
            Object tag = cast_icon.getTag(R.id.cast_icon);
            if (tag != null && (Integer) tag == 1) {
                cast_icon.setVisibility(View.VISIBLE);
                cast_icon.setImageResource(darkTheme ? R.drawable.connect_anim_dark : R.drawable.connect_anim);
                Drawable drawable = cast_icon.getDrawable();
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
            } else {
                cast_icon.setImageResource(device.isConnected() ? R.drawable.ic_cast_connected_yellow : R.drawable.ic_cast_yellow);
                cast_icon.setVisibility(device.isConnected() ? View.VISIBLE : View.INVISIBLE);
            }

            // The row view carries the icon and the device so onClick can read both back from the
            // clicked view.
            holder.itemView.setTag(R.id.cast_icon, cast_icon);
            holder.itemView.setTag(R.id.item_parent, device);

        } else {
            holder.findView(R.id.search_later).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMainActivity();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only device rows carry these tags; for any other view the animation step is skipped and
        // the click goes straight to the base adapter.
        Object tag = v.getTag(R.id.cast_icon);
        Object parent = v.getTag(R.id.item_parent);
        if (tag != null && tag instanceof ImageView) {
            ImageView icon = (ImageView) tag;
            Object tag_anim = icon.getTag(R.id.cast_icon);

            // Clicking an icon that is already connecting, or a device that is already connected,
            // returns before the base click handling runs.
            if (tag_anim != null && (Integer) tag_anim == 1) {
                return;
            }

            if ((parent != null && ((ConnectableDevice) parent).isConnected())) {
                return;
            }

            icon.setVisibility(View.VISIBLE);

            // Recorded so stopAnimations can later stop and hide the icon; the tag check above
            // keeps a connecting icon from being added twice.
            animatingIcons.add(icon);

            icon.setImageResource(darkTheme ? R.drawable.connect_anim_dark : R.drawable.connect_anim);
            Drawable drawable = icon.getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }

            // Marks the icon as connecting; fillHolder reads this tag to keep the animation
            // running when the row rebinds.
            icon.setTag(R.id.cast_icon, 1);
            Log.i("jfldjfldjf", icon.getVisibility() == View.VISIBLE ? "true" : "false");

        }
        super.onClick(v);
    }

    /**
     * Resets each recorded icon's tag to 0. Icons whose drawable is still an animation are
     * stopped, hidden and dropped from the list; the others stay listed.
     */
    public void stopAnimations() {
        ArrayList<ImageView> done = new ArrayList();
        for (int i = 0, mi = animatingIcons.size(); i < mi; i++) {
            ImageView icon = animatingIcons.get(i);
            if (icon != null) {
                icon.setTag(R.id.cast_icon, 0);
                final Drawable drawable = icon.getDrawable();
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                    icon.setVisibility(View.INVISIBLE);
                    done.add(icon);
                }

            }
        }

        if (done.size() == 0)
            return;

        animatingIcons.removeAll(done);
    }

    /**
     * Finishing the current activity, when the context is one, keeps it off the back stack once
     * the main screen opens.
     */
    private void openMainActivity() {
        Intent intent = new Intent(context, MainActivity.class);
        if (streamRef != null) {
            intent.putExtra("extra_ref_or_stream", streamRef);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 1 is the trailing "search later" row
        if (viewType == 1) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.result_later, parent, false));
        }
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.device_list_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // With showLater set and, say, three devices, getItemCount is 4 and position 3 becomes the
        // later row.
        if (showLater && position == getItemCount() - 1) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + (showLater ? 1 : 0);
    }
}
