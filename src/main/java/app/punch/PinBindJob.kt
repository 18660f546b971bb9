/*
 * Binds this device to an employee by PIN, then either hands control to onDone or shows the
 * failure in the error view.
 */
package app.punch

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

class PinBindJob(
    private val model: PunchScreenBinding,
    private val pin: String,
    private val submitButton: TextView,
    private val progressBar: ProgressBar,
    private val pinInput: EditText,
    private val errorView: TextView,
) {
    suspend fun run() {
        val outcome = model.binding.bindEmployee(pin)

        // The form is reset on both outcomes, and the PIN is cleared, so a failed attempt must be
        // typed again.
        submitButton.isEnabled = true
        progressBar.visibility = View.GONE
        pinInput.setText("")

        if (outcome.ok) {
            model.onDone()
        } else {
            // Falls back to generic text when the outcome carries no message.
            errorView.text = outcome.message ?: "ผูกไม่สำเร็จ"
            errorView.setTextColor(Palette.danger)
        }
    }
}
