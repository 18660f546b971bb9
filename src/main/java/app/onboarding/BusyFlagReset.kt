/*
 * Waits five minutes, then clears the activity's updateDialogShown flag.
 */
package app.onboarding

import com.zunhr.MainActivity
import kotlinx.coroutines.delay

suspend fun resetBusyFlag(activity: MainActivity) {
                delay(300_000)
                activity.updateDialogShown = false
            }
