/*
 * Builds a settings screen where the user chooses what the ongoing notification shows, which
 * profiles appear in it and its theme, with a live preview of the result. Each change is written
 * to VolumePrefs or ProfilesData first. The real notification is then rebuilt through
 * updateNotification and the preview redrawn through updateNotificationPreview. onCreate must set
 * the content view and assign volumePrefs and profilesData before building any views, because
 * every helper reads them. A banner ad is added only when pro has not been purchased, and it is
 * destroyed in onDestroy.
 */
package il.meltarel.volumecontrolads.settings

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

import il.meltarel.volumecontrolads.NotificationManager
import il.meltarel.volumecontrolads.R
import il.meltarel.volumecontrolads.ThemeHelper
import il.meltarel.volumecontrolads.analytics.Analytics
import il.meltarel.volumecontrolads.autoprofiles.IconItem
import il.meltarel.volumecontrolads.data.Profile
import il.meltarel.volumecontrolads.data.ProfilesData
import il.meltarel.volumecontrolads.data.VolumePrefs
import il.meltarel.volumecontrolads.views.ThemItemView

import java.util.ArrayList

class SettingsNotificationActivity : AppCompatActivity() {


    /**
     * Assigned in onCreate before any listener or helper runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var volumePrefs: VolumePrefs
    /**
     * Stays null when pro is purchased, so the safe calls in onDestroy then do nothing.
     */
    var adView: AdView? = null
    /**
     * Filled in the same order as the theme list, so an index from forEachIndexed in
     * createThemeViews is also a position here; setSelected depends on that.
     */
    var themeItemViews: MutableList<ThemItemView> = ArrayList()
    private lateinit var profilesData: ProfilesData

    companion object {
        const val SCREEN_NAME = "Notification Settings"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_notification_layout)
        volumePrefs = VolumePrefs(applicationContext)
        profilesData = ProfilesData.getInstance(applicationContext)

        // The stored state is set before the listener is attached, so this initial setChecked does
        // not save, rebuild or send analytics.
        findViewById<CheckBox>(R.id.checkboxNotificationSettingsShowProfile).isChecked = volumePrefs.isNotificationProfileViewVisible()
        findViewById<CheckBox>(R.id.checkboxNotificationSettingsShowProfile).setOnCheckedChangeListener { _, isCHecked ->
            volumePrefs.setNotificationProfileViewVisible(isCHecked)
            // The preference is saved first, so the rebuilt notification and the preview both read
            // the new value.
            updateNotification()
            updateNotificationPreview()
            Analytics.sendAnalyticsEvent(applicationContext, "Settings", "Option_Pressed", "show_profiles_in_notification", "to_$isCHecked")

        }
        findViewById<CheckBox>(R.id.checkboxNotificationSettingsShowNextAutoProfile).isChecked = volumePrefs.isNotificationAutoProfileViewVisible()
        findViewById<CheckBox>(R.id.checkboxNotificationSettingsShowNextAutoProfile).setOnCheckedChangeListener { _, isCHecked ->
            volumePrefs.setNotificationAutoProfileViewVisible(isCHecked)
            updateNotification()
            updateNotificationPreview()
            Analytics.sendAnalyticsEvent(applicationContext, "Settings", "Option_Pressed", "show_auto_profiles_in_notification", "to_$isCHecked")

        }

        // Theme and profile rows are built before the first preview is drawn.
        createThemeViews()
        createProfileViews()
        updateNotificationPreview()
        loadAds()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

    }

    /**
     * The up arrow behaves like the back button; any other item returns false and is left to
     * default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return false
    }

    private fun createProfileViews() {

        val layoutInflater = LayoutInflater.from(this)
        val listOfProfiles = profilesData.listOfProfiles
        for (profile in listOfProfiles) {
            // Inflated with the container as parent so its layout params resolve, but not attached
            // until addView below.
            val settingsNotificationProfileItem = layoutInflater.inflate(R.layout.settings_notification_profile_item, findViewById<LinearLayout>(R.id.layoutProfiles), false)
            settingsNotificationProfileItem.findViewById<TextView>(R.id.textViewProfile).text = profile.getName()

            settingsNotificationProfileItem.setOnClickListener {
                // Flips the flag, refreshes the row, saves the profile, and only then rebuilds the
                // notification and preview.
                profile.isShowInNotification = !profile.isShowInNotification()
                updateProfileView(settingsNotificationProfileItem, profile)
                profilesData.saveProfile(profile)
                updateNotification()
                updateNotificationPreview()
                Analytics.sendAnalyticsEvent(applicationContext, "Settings", "Add_Remove_Notification_Profile", profile.getName(), "to_" + profile.isShowInNotification)

            }
            updateProfileView(settingsNotificationProfileItem, profile)

            findViewById<LinearLayout>(R.id.layoutProfiles).addView(settingsNotificationProfileItem)
        }
    }

    /**
     * Picks the active icon and theme1_active colour when the profile is shown in the
     * notification, otherwise the passive ones; it runs at creation and after every toggle.
     */
    fun updateProfileView(settingsNotificationProfileItem: View, profile: Profile) {
        if (profile.isShowInNotification()) {
            settingsNotificationProfileItem.findViewById<ImageView>(R.id.imageViewProfile).setImageResource(IconItem.Factory.getIconItem(profile).getActiveResID())
            settingsNotificationProfileItem.findViewById<TextView>(R.id.textViewProfile).setTextColor(ContextCompat.getColor(this, R.color.theme1_active))

        } else {
            settingsNotificationProfileItem.findViewById<ImageView>(R.id.imageViewProfile).setImageResource(IconItem.Factory.getIconItem(profile).getResID())
            settingsNotificationProfileItem.findViewById<TextView>(R.id.textViewProfile).setTextColor(ContextCompat.getColor(this, R.color.theme1_passive))
        }
    }


    private fun loadAds() {
        // Ads are created only for users without the pro purchase; otherwise adView stays null.
        if (! volumePrefs.isProPurchased()) {
            adView = AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50)
            findViewById<FrameLayout>(R.id.layoutAdsContainer).addView(adView)
            adView?.loadAd()
            adView?.setAdListener(object : AdListener {
                override fun onAdClicked(p0: Ad?) {
                }

                override fun onError(p0: Ad?, p1: AdError?) {

                }

                override fun onAdLoaded(p0: Ad?) {

                    // Let the ad container grow to fit the loaded banner
                    val layoutParams = findViewById<FrameLayout>(R.id.layoutAdsContainer).layoutParams
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    findViewById<FrameLayout>(R.id.layoutAdsContainer).layoutParams = layoutParams
                }

                override fun onLoggingImpression(p0: Ad?) {

                }

            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the banner's resources together with the activity.
        adView?.destroy()
    }

    private fun createThemeViews() {

        val themeHelper = ThemeHelper.instance(applicationContext)
        val themes = themeHelper.getThemes()
        themes.forEachIndexed { index, appTheme ->

            val themItemView = ThemItemView(applicationContext)
            findViewById<LinearLayout>(R.id.layoutThemes).addView(themItemView)
            themeItemViews.add(themItemView)
            // The cast succeeds only because the view was added to the LinearLayout first, which
            // gave it LinearLayout.LayoutParams.
            val layoutParams = themItemView.layoutParams as LinearLayout.LayoutParams

            layoutParams.setMargins(0, 0, resources.getDimensionPixelSize(R.dimen.settings_theme_rigm_maring), 0)
            themItemView.setAppTheme(appTheme)

            themItemView.setOnClickListener {

                onThemeSelected(appTheme)
                // Highlights only the tapped theme and clears the others.
                setSelected(index)
            }

            // Compares against the stored theme name; for themes A, B, C with B stored, index 1 is
            // selected. If no name matches, no theme is highlighted.
            val currentTheme = VolumePrefs(applicationContext).getAppTheme()

            if (appTheme.getThemeName() == currentTheme) {
                setSelected(index)
            }

        }
    }

    private fun onThemeSelected(appTheme: ThemeHelper.AppTheme) {

        Analytics.sendAnalyticsEvent(applicationContext, SCREEN_NAME, "Theme", appTheme.getThemeName(), "selected")
        volumePrefs.setAppTheme(appTheme.getThemeName())
        updateNotification()
        updateNotificationPreview()
    }

    /**
     * Either builds or removes the notification according to isNotificationBarActive, so while the
     * bar is off, changes are only saved and no notification appears.
     */
    fun updateNotification() {

        val notificationManager = NotificationManager(applicationContext)
        if (volumePrefs.isNotificationBarActive()) {
            notificationManager.createNotification()
        } else {
            notificationManager.removeNotification()
        }
    }

    private fun setSelected(index: Int) {
        // Exactly one view ends up selected when the index is in range; for index 2 of three
        // views, views 0 and 1 are cleared and view 2 is set.
        themeItemViews.forEachIndexed { i, view ->

            view.setSelected(index == i)
        }
    }

    fun updateNotificationPreview() {

        // Old preview views are cleared first so that redraws do not stack.
        findViewById<FrameLayout>(R.id.layoutFrameNotification).removeAllViews()
        val remoteViews = NotificationManager.getNotificationRemoteViews(this, false)
        // Inflates the RemoteViews into an ordinary View, using the preview frame as its parent.
        val view = remoteViews.apply(applicationContext, findViewById<FrameLayout>(R.id.layoutFrameNotification))
        findViewById<FrameLayout>(R.id.layoutFrameNotification).addView(view)
    }

}
