/*
 * Loads approvals when mode is 0 and the team's day otherwise, then clears loading and re-renders.
 */
package app.approval

class LoadingStateJob(
    private val model: ApprovalsScreen,
    private val mode: Int,
) {
    suspend fun run() {
        model.errorMessage = null
        if (mode == 0) model.loadApprovals() else model.loadTeamToday(false)
        model.loading = false
        model.renderContent()
    }
}
