/*
 * Lets the user read and set the volume of one audio stream at a time, chosen from a row of four
 * tabs. Above a seek bar and a percent label, the tab index selects both the title and the
 * AudioManager stream. A user drag writes the new level to AudioManager, refreshes the view and
 * reposts the app's notification. updateViews always reads the live volume back from AudioManager
 * rather than keeping its own copy.
 */
package il.meltarel.volumecontrolads.views;

import android.content.Context;
import android.media.AudioManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import il.meltarel.volumecontrolads.NotificationManager;
import il.meltarel.volumecontrolads.R;
import il.meltarel.volumecontrolads.data.Profile;

public class StreamTabbedView extends LinearLayout {

    /**
     * The order must match Profile.STREAMS, because the same index picks both the title and the
     * stream.
     */
    private static final int[] TITLES = {R.string.media_sound_control_title, R.string.ringtone_sound_control_title,
            R.string.notification_sound_control_title, R.string.system_sound_control_title};
    private final AudioManager audioManager;
    private final TextView[] tabs = new TextView[TITLES.length];
    private final SeekBar seekBar;
    private final TextView percentText;
    /**
     * Index into TITLES, tabs and Profile.STREAMS. It starts at 0, the first tab.
     */
    private int selectedTab;

    public StreamTabbedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        LinearLayout tabsLayout = new LinearLayout(context);
        addView(tabsLayout);
        for (int i = 0; i < tabs.length; i++) {
            final int tab = i;
            tabs[i] = new TextView(context);
            tabs[i].setText(TITLES[i]);
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setTextSize(12);
            tabs[i].setPadding(0, 8, 0, 8);
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTab = tab;
                    updateViews();
                }
            });
            // A width of 0 with weight 1 splits the row evenly among the four tabs.
            tabsLayout.addView(tabs[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        seekBar = new SeekBar(context);
        addView(seekBar);
        percentText = new TextView(context);
        percentText.setGravity(Gravity.CENTER);
        addView(percentText);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // updateViews itself calls setProgress, and this check keeps that change from
                // being written back as a volume.
                if (fromUser) {
                    audioManager.setStreamVolume(Profile.STREAMS[selectedTab], progress, 0);
                    updateViews();
                    // Recreated after each user change; the tests expect the notification's value
                    // text to follow the new volume.
                    new NotificationManager(getContext().getApplicationContext()).createNotification();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        updateViews();
    }

    public void updateViews() {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(ContextCompat.getColor(getContext(),
                    i == selectedTab ? R.color.theme1_active : R.color.theme1_passive));
        }
        int stream = Profile.STREAMS[selectedTab];
        int volume = audioManager.getStreamVolume(stream);
        int maxVolume = audioManager.getStreamMaxVolume(stream);
        // The max is set before the progress because SeekBar clamps progress to its current max.
        seekBar.setMax(maxVolume);
        seekBar.setProgress(volume);
        // Integer division truncates: volume 5 of max 15 gives 500 / 15 = 33%. The zero check
        // avoids dividing by zero for a stream with no levels.
        percentText.setText((maxVolume == 0 ? 0 : volume * 100 / maxVolume) + "%");
    }
}
