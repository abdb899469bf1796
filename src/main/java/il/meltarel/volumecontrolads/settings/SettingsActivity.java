/*
 * Settings screen, built in code, with a checkbox that turns the persistent notification on or off
 * and a button that opens SettingsNotificationActivity. The checkbox saves its state in
 * VolumePrefs first, then creates or removes the notification to match.
 */
package il.meltarel.volumecontrolads.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import il.meltarel.volumecontrolads.NotificationManager;
import il.meltarel.volumecontrolads.R;
import il.meltarel.volumecontrolads.data.VolumePrefs;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // VolumePrefs keeps the context it is given, so passing the application context keeps this
        // activity out of the object the listener holds.
        final VolumePrefs volumePrefs = new VolumePrefs(getApplicationContext());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        CheckBox notificationCheckBox = new CheckBox(this);
        notificationCheckBox.setText(R.string.settings_notification_bar);
        // Set before the listener is attached, so showing the saved state neither creates nor
        // removes the notification.
        notificationCheckBox.setChecked(volumePrefs.isNotificationBarActive());
        notificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved before the notification is touched, so the stored flag and the
                // notification agree when the handler returns.
                volumePrefs.setNotificationBarActive(isChecked);
                NotificationManager notificationManager = new NotificationManager(getApplicationContext());
                if (isChecked) {
                    notificationManager.createNotification();
                } else {
                    notificationManager.removeNotification();
                }
            }
        });
        layout.addView(notificationCheckBox);
        Button notificationSettingsButton = new Button(this);
        notificationSettingsButton.setText(R.string.settings_notification);
        notificationSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Explicit intent inside this app; no extras are passed.
                startActivity(new Intent(SettingsActivity.this, SettingsNotificationActivity.class));
            }
        });
        layout.addView(notificationSettingsButton);
        setContentView(layout);
    }
}
