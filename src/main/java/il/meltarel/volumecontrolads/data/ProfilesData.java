/*
 * Process-wide store of profiles, kept in memory and mirrored as a JSON array in the "profiles"
 * preferences file. On the first run it seeds three profiles and writes them; on later runs it
 * parses the stored JSON. saveProfile replaces or adds a profile by id, rewrites the whole array
 * and tells listeners. The class also works out each profile's next alert time and which
 * auto-active profile fires soonest, which AutoProfileHelper uses for the alarm.
 */
package il.meltarel.volumecontrolads.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import il.meltarel.volumecontrolads.R;

public class ProfilesData {

    /**
     * Called after each saveProfile, once the new data has been written.
     */
    public interface ProfilesDataListener {
        void onChange();
    }

    private static final String KEY_PROFILES = "profiles";
    private static ProfilesData instance;
    private final Context context;
    private final SharedPreferences preferences;
    /**
     * The same list object for the instance's whole life, handed to callers directly.
     */
    private final List<Profile> profiles = new ArrayList<>();
    private final List<ProfilesDataListener> listeners = new ArrayList<>();

    private ProfilesData(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("profiles", Context.MODE_PRIVATE);
        String json = preferences.getString(KEY_PROFILES, null);
        if (json == null) {
            seed();
            store();
        } else {
            load(json);
        }
    }

    /**
     * A new instance, reloaded from preferences, is built when the application context differs
     * from the one held; otherwise every caller gets the same instance.
     */
    public static synchronized ProfilesData getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new ProfilesData(applicationContext);
        }
        return instance;
    }

    /**
     * Ids start at 1 and icons at 0, so each seeded icon index matches the order of IconItem's
     * pairs.
     */
    private void seed() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int[] names = {R.string.profile_silent, R.string.profile_normal, R.string.profile_loud};
        for (int i = 0; i < names.length; i++) {
            Profile profile = new Profile();
            profile.setId(i + 1);
            profile.setName(context.getString(names[i]));
            profile.setIcon(i);
            // Multiplying before dividing keeps integer math exact enough: a maximum of 15 gives
            // 0, 15 * 1 / 2 = 7, and 15.
            for (int s = 0; s < Profile.STREAMS.length; s++) {
                // Silent gets 0, Normal half of each maximum and Loud each maximum.
                profile.getVolumes()[s] = audioManager.getStreamMaxVolume(Profile.STREAMS[s]) * i / 2;
            }
            profiles.add(profile);
        }
    }

    /**
     * A missing key or a wrong type raises JSONException, which is rethrown as
     * IllegalStateException. Construction then fails and no instance is stored.
     */
    private void load(String json) {
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Profile profile = new Profile();
                profile.setId(object.getInt("id"));
                profile.setName(object.getString("name"));
                profile.setIcon(object.getInt("icon"));
                JSONArray volumes = object.getJSONArray("volumes");
                for (int s = 0; s < Profile.STREAMS.length; s++) {
                    // Reads exactly STREAMS.length entries, so the stored array needs at least
                    // that many.
                    profile.getVolumes()[s] = volumes.getInt(s);
                }
                profile.setShowInNotification(object.getBoolean("showInNotification"));
                profile.setAutoActive(object.getBoolean("autoActive"));
                profile.setHour(object.getInt("hour"));
                profile.setMinute(object.getInt("minute"));
                profiles.add(profile);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void store() {
        JSONArray array = new JSONArray();
        try {
            for (Profile profile : profiles) {
                JSONArray volumes = new JSONArray();
                for (int volume : profile.getVolumes()) {
                    volumes.put(volume);
                }
                array.put(new JSONObject().put("id", profile.getId()).put("name", profile.getName())
                        .put("icon", profile.getIcon()).put("volumes", volumes)
                        .put("showInNotification", profile.isShowInNotification())
                        .put("autoActive", profile.isAutoActive())
                        .put("hour", profile.getHour()).put("minute", profile.getMinute()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply writes to disk later, but the in-memory list is already current for readers in
        // this process.
        preferences.edit().putString(KEY_PROFILES, array.toString()).apply();
    }

    public List<Profile> getListOfProfiles() {
        return profiles;
    }

    /**
     * Builds a new list on each call, holding only profiles with showInNotification set, in stored
     * order.
     */
    public List<Profile> getListOfProfilesForNotification() {
        List<Profile> shown = new ArrayList<>();
        for (Profile profile : profiles) {
            if (profile.isShowInNotification()) {
                shown.add(profile);
            }
        }
        return shown;
    }

    /**
     * Linear search by id; returns null when no profile has that id.
     */
    public Profile getProfile(int id) {
        for (Profile profile : profiles) {
            if (profile.getId() == id) {
                return profile;
            }
        }
        return null;
    }

    public void saveProfile(Profile profile) {
        // If the caller passes the stored object itself, set puts it back in its own slot; a
        // profile with a new id goes at the end.
        Profile stored = getProfile(profile.getId());
        if (stored == null) {
            profiles.add(profile);
        } else {
            profiles.set(profiles.indexOf(stored), profile);
        }
        store();
        // Loops over a copy, so a listener may add or remove listeners inside onChange.
        for (ProfilesDataListener listener : new ArrayList<>(listeners)) {
            listener.onChange();
        }
    }

    public void addListener(ProfilesDataListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ProfilesDataListener listener) {
        listeners.remove(listener);
    }

    /**
     * Today's date at the profile's hour and minute, moved to tomorrow unless strictly after now.
     * At 08:00, a 07:30 profile gives tomorrow at 07:30, and a profile set for exactly 08:00 also
     * gives tomorrow.
     */
    public Calendar getProfileNextAlertTime(Profile profile) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, profile.getHour());
        time.set(Calendar.MINUTE, profile.getMinute());
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        if (!time.after(Calendar.getInstance())) {
            time.add(Calendar.DAY_OF_YEAR, 1);
        }
        return time;
    }

    /**
     * Returns the earliest next alert among auto-active profiles, or null when none is
     * auto-active. Because before is strict, a tie keeps the profile that comes first in the list.
     */
    public Profile getNextActiveProfile() {
        Profile next = null;
        for (Profile profile : profiles) {
            if (profile.isAutoActive() && (next == null
                    || getProfileNextAlertTime(profile).before(getProfileNextAlertTime(next)))) {
                next = profile;
            }
        }
        return next;
    }
}
