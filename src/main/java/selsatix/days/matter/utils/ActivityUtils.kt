package selsatix.days.matter.utils

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri

fun isInDarkMode(activity: Activity): Boolean =
    activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

/**
 * Opens the app's page in the app store.
 */
fun goAppStore(activity: Activity) {
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
}

fun sendEmail(activity: Activity, email: String?) {
    activity.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)))
}
