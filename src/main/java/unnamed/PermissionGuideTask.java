/*
 * Turns up to three permission items into numbered guide steps, skipping the null ones. Items and
 * steps are kept in parallel lists, so page i of the pager always belongs to item i. start()
 * inflates a dialog holding a ViewPager of the steps and an open button that launches the settings
 * screen of the page currently shown. The dialog gets an icon and title only when the shared guide
 * config asks to show app info.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.cylalor.permissionguide.PermissionGuide;
import com.cylalor.permissionguide.widget.viewpager.AdapterBinder;
import com.cylalor.permissionguide.widget.viewpager.GuidePageView;
import com.cylalor.permissionguide.widget.viewpager.GuideStep;
import com.cylalor.permissionguide.widget.viewpager.ViewHolderFactory;
import com.renrator.cast.xcast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The step guide of the background permissions: one page per permission item found (auto-start,
 * display over other apps, battery optimisation), each with a button that opens its settings
 * screen.
 */
public class PermissionGuideTask {
    private final Context context;
    private final List<PermissionItem> items = new ArrayList<>();
    private final List<GuideStep> steps = new ArrayList<>();

    public PermissionGuideTask(Context context, PermissionItem general, PermissionItem overlay,
            PermissionItem secondary) {
        this.context = context;
        // The app's visible label is formatted into each step's tip text.
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        addStep(general, context.getString(R.string.pg_step_auto_start, appName));
        addStep(overlay, context.getString(R.string.pg_step_overlay, appName));
        addStep(secondary, context.getString(R.string.pg_step_battery, appName));
    }

    private void addStep(PermissionItem item, String tip) {
        if (item != null) {
            // Items and steps grow together here, which the open button relies on. Step numbers
            // count from the steps already added, so they stay gapless: with only the overlay and
            // battery items present, those become steps 1 and 2.
            items.add(item);
            // No guide pictures are downloaded (PermissionGuideHelper), so a step has no image.
            steps.add(new GuideStep(steps.size() + 1, tip, null));
        }
    }

    /** Shows the guide; does nothing when there is no step. */
    public void start() {
        if (steps.isEmpty()) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.pg_dialog_guide, null);
        final ViewPager pager = (ViewPager) view.findViewById(R.id.pg_guide_pager);
        new AdapterBinder<GuideStep>(pager).setItems(steps, new ViewHolderFactory<GuidePageView>() {
            @Override
            public GuidePageView createHolder() {
                return new GuidePageView();
            }
        });
        view.findViewById(R.id.pg_guide_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager's current page index picks the item; this holds because both lists
                // share indices.
                new PermissionOpener().open(context, items.get(pager.getCurrentItem()));
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view);
        PermissionGuideConfig config = PermissionGuide.getInstance().config;
        // With no config set, the dialog is shown without icon or title.
        if (config != null && config.showAppInfo) {
            builder.setIcon(config.iconRes).setTitle(config.appName);
        }
        builder.create().show();
    }
}
