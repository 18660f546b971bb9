package app.onboarding

import com.zunhr.MainActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlin.coroutines.coroutineContext

suspend fun MainActivity.ClockUpdateCoroutine() {
    // Runs until the surrounding job is cancelled.
    while (coroutineContext[Job]?.isActive != false) {
        anchor.tick()
        clockLabel
        delay(1_000L)
    }
}
