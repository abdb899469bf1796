/*
 * Screen that lists every profile as a row with a checkbox for automatic activation and a button
 * showing the profile's next alert time. Either change is written to the profile and saved through
 * ProfilesData. The screen then refreshes the notification, reschedules the alarm and updates the
 * button text.
 */
package il.meltarel.volumecontrolads.autoprofiles;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import il.meltarel.volumecontrolads.DateUtils;
import il.meltarel.volumecontrolads.NotificationManager;
import il.meltarel.volumecontrolads.data.Profile;
import il.meltarel.volumecontrolads.data.ProfilesData;

public class AutoProfilesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The rows edit the Profile objects held by ProfilesData directly, and saveProfile then
        // stores them.
        for (final Profile profile : ProfilesData.getInstance(this).getListOfProfiles()) {
            LinearLayout row = new LinearLayout(this);
            final CheckBox checkBox = new CheckBox(this);
            final Button timeButton = new Button(this);
            checkBox.setText(profile.getName());
            // Set before the listener is attached, so showing the saved state does not trigger a
            // save.
            checkBox.setChecked(profile.isAutoActive());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking also reschedules, which moves the alarm to the next remaining
                    // auto profile or cancels it when none is left.
                    profile.setAutoActive(isChecked);
                    onProfileChanged(profile, timeButton);
                }
            });
            timeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens at the profile's stored time and follows the device's 24
                    // hour setting.
                    new TimePickerDialog(AutoProfilesActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            profile.setHour(hourOfDay);
                            profile.setMinute(minute);
                            onProfileChanged(profile, timeButton);
                        }
                    }, profile.getHour(), profile.getMinute(), DateFormat.is24HourFormat(AutoProfilesActivity.this)).show();
                }
            });
            showTime(profile, timeButton);
            // Width 0 with weight 1 lets the checkbox fill whatever space the time button leaves.
            row.addView(checkBox, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(timeButton);
            layout.addView(row);
        }
        setContentView(layout);
    }

    private void onProfileChanged(Profile profile, Button timeButton) {
        // Saved first, so scheduleNextProfile and showTime read the new time and flag.
        ProfilesData.getInstance(this).saveProfile(profile);
        new NotificationManager(getApplicationContext()).createNotification();
        AutoProfileHelper.scheduleNextProfile(this);
        showTime(profile, timeButton);
    }

    private void showTime(Profile profile, Button timeButton) {
        // withDay is false, so only the clock time is shown; the next alert always falls today or
        // tomorrow.
        timeButton.setText(DateUtils.getFormatedTime(this, false,
                ProfilesData.getInstance(this).getProfileNextAlertTime(profile).getTimeInMillis()));
    }
}
