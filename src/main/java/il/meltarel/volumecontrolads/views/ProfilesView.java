/*
 * Shows one row per stored profile above a button that opens the auto-profiles screen. The rows
 * sit in their own inner layout so that updateViews can clear and refill them without touching the
 * button. Each row's icon and text colour come from whether AutoProfileHelper reports that profile
 * as active. Tapping a row hands the profile to AutoProfileHelper to apply.
 */
package il.meltarel.volumecontrolads.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.meltarel.volumecontrolads.R;
import il.meltarel.volumecontrolads.autoprofiles.AutoProfileHelper;
import il.meltarel.volumecontrolads.autoprofiles.AutoProfilesActivity;
import il.meltarel.volumecontrolads.autoprofiles.IconItem;
import il.meltarel.volumecontrolads.data.Profile;
import il.meltarel.volumecontrolads.data.ProfilesData;

public class ProfilesView extends LinearLayout {

    private final LinearLayout profilesLayout;
    /**
     * Set only through setActivity. The auto-profiles button starts its screen from this field, so
     * it must be set before that button is tapped.
     */
    private Activity activity;

    public ProfilesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        profilesLayout = new LinearLayout(context);
        profilesLayout.setOrientation(VERTICAL);
        addView(profilesLayout);
        Button autoButton = new Button(context);
        autoButton.setText(R.string.auto_profiles);
        autoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, AutoProfilesActivity.class));
            }
        });
        addView(autoButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Rows are filled once at construction so the list shows without an extra call. Any later
        // change to the profiles needs another updateViews.
        updateViews();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void updateViews() {
        // Each call adds one TextView per profile, so clearing first keeps a rebuild from
        // appending duplicate rows.
        profilesLayout.removeAllViews();
        for (final Profile profile : ProfilesData.getInstance(getContext()).getListOfProfiles()) {
            boolean active = AutoProfileHelper.isActiveProfile(getContext(), profile);
            IconItem iconItem = IconItem.Factory.getIconItem(profile);
            TextView profileView = new TextView(getContext());
            profileView.setText(profile.getName());
            profileView.setGravity(Gravity.CENTER_VERTICAL);
            profileView.setPadding(0, 4, 0, 4);
            profileView.setCompoundDrawablePadding(16);
            // The left drawable is the icon item's active resource when the profile is active,
            // otherwise its plain one.
            profileView.setCompoundDrawablesWithIntrinsicBounds(active ? iconItem.getActiveResID() : iconItem.getResID(), 0, 0, 0);
            profileView.setTextColor(ContextCompat.getColor(getContext(), active ? R.color.theme1_active : R.color.theme1_passive));
            profileView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only applies the profile. This view's rows are not rebuilt here, so the
                    // highlight only changes after updateViews runs.
                    AutoProfileHelper.activateProfile(getContext(), profile);
                }
            });
            profilesLayout.addView(profileView);
        }
    }
}
