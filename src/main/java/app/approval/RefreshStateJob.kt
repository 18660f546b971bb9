/*
 * Shows the loading state, reloads team data with true, then renders again without loading.
 */
package app.approval

class RefreshStateJob(
    private val model: ApprovalsScreen,
) {
    suspend fun run() {
        model.loading = true
        model.renderContent()
        model.loadTeamToday(true)
        model.loading = false
        model.renderContent()
    }
}
