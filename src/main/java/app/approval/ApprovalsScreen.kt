/*
 * Builds and drives a two-tab supervisor screen. The first tab lists pending team requests that
 * can be approved or rejected, and the second shows today's attendance for the store's team.
 * renderRoot chooses between a PIN binding page and the main view based on session.isBound. In the
 * main view, renderContent clears and rebuilds the content panel from fields that loadApprovals
 * and loadTeamToday fill from the HTTP API. Each load runs in the activity's lifecycleScope, is
 * tracked in loadJob and sets loading before rendering again when it finishes. Tapping a request
 * opens showRequestDetail, whose buttons check the input and then call submitDecision.
 */
package app.approval

import android.content.Intent
import android.provider.Settings
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.punch.ApiGateway
import app.punch.EmployeeBindRepository
import app.punch.LetterSpacingWatcher
import app.punch.Palette
import app.punch.PinSubmitListener
import app.punch.PunchContext
import app.punch.PunchScreenBinding
import app.punch.Screen
import app.punch.TabBar
import app.punch.ThaiDateUtils
import app.punch.ThumbnailHolder
import app.punch.UiHelpers
import app.punch.ViewBuilders
import com.zunhr.supervisor.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import ui.ActionRunner

// Approvals tab: team requests + store presence overview.
class ApprovalsScreen(@JvmField val deps: PunchContext) : Screen {
    /**
     * The hosting activity is both the view context for every widget built here and the owner of
     * the lifecycleScope that runs each load and decision job.
     */
    @JvmField val context: AppCompatActivity = deps.activity
    private val session = deps.config
    /**
     * Every fetch in this class goes through this wrapper, and its results expose code,
     * isSuccessful, json and array, which both loaders read.
     */
    val api = ApiGateway(deps.api)
    /**
     * The same repository is passed to ActionRunner for switch-user actions and to
     * PunchScreenBinding on the PIN page.
     */
    @JvmField val repository = EmployeeBindRepository(session, api)
    /**
     * renderRoot records session.isBound here. onResume compares this snapshot with the live value
     * to decide whether the whole screen must be rebuilt.
     */
    private var loggedIn = false
    /**
     * renderContent picks its branch from this value, and the refresh button and the error retry
     * both reload whichever tab it names.
     */
    @JvmField var tab = 0 // 0 approvals, 1 team today
    /**
     * This is true from the start of a load until its coroutine finishes. While it is set,
     * renderContent adds a loading row and hides the not-loaded placeholders.
     */
    @JvmField var loading = false
    /**
     * Holds the last load failure and is shared by both tabs. Each load clears it before fetching,
     * and renderContent shows it with a retry action at the bottom of the panel.
     */
    var errorMessage: String? = null
    /**
     * A 403 sets this, and so does a successful load whose allowed list leaves no kinds. Only a
     * successful load with at least one allowed kind clears it again. While it is set, tab 0 shows
     * just the no-permission card.
     */
    @JvmField var forbidden = false
    /**
     * Plays the same role for the team tab. A 403 from the team endpoint sets it, and any other
     * response clears it.
     */
    @JvmField var teamForbidden = false
    /**
     * This is sent as the type query parameter. loadApprovals resets it to null when the server
     * stops allowing that kind.
     */
    @JvmField var kindFilter: String? = null // null = all kinds

    /**
     * Holds pending counts per kind, read as total, leave, ot, time_edit and swap. They feed the
     * chip labels and the tab badge, and the field becomes null after a 403.
     */
    private var counts: JSONObject? = null
    /**
     * null means not loaded yet, so refreshTab will fetch and renderContent shows placeholder
     * text. An empty list means the load succeeded with nothing pending.
     */
    @JvmField var approvals: List<JSONObject>? = null
    /**
     * Lists the kinds the user may act on. It decides which filter chips are drawn, and when it is
     * empty loadApprovals marks the tab forbidden.
     */
    private var allowedKinds: List<String> = emptyList()
    /**
     * Holds the whole JSON object from the last successful team load. null means the team tab
     * still needs loading, and renderRoot resets it to null.
     */
    private var teamSummary: JSONObject? = null
    /**
     * Person rows from the team endpoint, accumulated across load-more pages.
     */
    private var team: List<JSONObject> = emptyList()
    /**
     * The offset the next appended team page starts from, equal to the rows received so far in
     * this sequence.
     */
    private var teamOffset = 0
    /**
     * This is true when the last team page came back full, and it makes renderContent offer the
     * load-more button.
     */
    private var hasMoreTeam = false
    /**
     * Tracks the current load. refreshTab, the load-more button and renderRoot each cancel the job
     * held here before starting and storing their own.
     */
    private var loadJob: Job? = null

    /**
     * The outer container for the whole screen. renderRoot and removeOverlay both use it, so it
     * must be assigned before either runs.
     */
    lateinit var root: FrameLayout
    /**
     * The panel inside the scroll view that renderContent clears and refills. It is lateinit,
     * which is why renderContent checks isInitialized before touching it.
     */
    private lateinit var content: LinearLayout
    /**
     * createContentView assigns this, and onResume refreshes its text with the bound employee's
     * name.
     */
    private lateinit var nameLabel: TextView
    /**
     * onResume refreshes this with employeeSubtitle, and it sits in the status row with a weight
     * of 1.
     */
    private lateinit var subLabel: TextView
    private var hintLabel: TextView? = null
    private var dot: View? = null
    /**
     * The avatar holder of the main view. renderRoot clears it, and onResume rebinds the photo
     * only while it exists.
     */
    private var header: ThumbnailHolder? = null
    /**
     * renderContent uses this to update the first tab's badge and accessibility label from counts.
     */
    private var tabBar: TabBar? = null
    /**
     * The view currently shown above the page, if any. removeOverlay detaches it, and renderRoot
     * drops the reference after clearing root.
     */
    var overlay: FrameLayout? = null

    /**
     * Shows a plain alert with one dismiss button that has no action attached.
     */
    fun showMessage(title: String, message: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("ตกลง", null)
        builder.show()
    }

    /**
     * Returns without doing anything when id is 0 or negative, which is what showRequestDetail
     * passes for an item with no id. Otherwise it runs an ApprovalDecisionJob in the activity's
     * lifecycleScope, turning a null note into an empty string. Only an OT approval passes a
     * non-null minutes value.
     */
    fun submitDecision(kind: String, id: Long, status: String, note: String?, minutes: Int?) {
        if (id <= 0L) return
        context.lifecycleScope.launch {
            ApprovalDecisionJob(this@ApprovalsScreen, status, note ?: "", minutes, kind, id).run()
        }
    }

    /**
     * Fetches pending requests, narrowed by kind when a filter is set, and stores the list, counts
     * and allowed kinds. For example, kindFilter "ot" requests
     * /api/hr/approvals?type=ot&status=pending, while null drops the type part. It only sets state
     * and never renders; its callers render afterwards.
     */
    suspend fun loadApprovals() {
        val typeFilter = kindFilter?.let { "type=$it&" } ?: ""
        val r = api.fetch("/api/hr/approvals?${typeFilter}status=pending")
        // A 403 marks the tab forbidden and sets an empty list, so refreshTab treats the tab as
        // loaded. allowedKinds keeps its previous value.
        if (r.code == 403) {
            forbidden = true
            approvals = emptyList()
            counts = null
        } else if (!r.isSuccessful) {
            // Other failures keep the previous list and counts and only record the error text. A
            // list that was never loaded therefore stays null.
            errorMessage = api.errorMessage(r, "โหลดรายการรออนุมัติไม่สำเร็จ")
        } else {
            val json = r.json
            counts = json?.optJSONObject("counts")
            val array = r.array
            // The list may arrive as a bare JSON array, or inside an object under the first of
            // data, items or rows that is present. Any other shape produces an empty list.
            approvals = if (array != null) {
                UiHelpers.jsonObjects(array)
            } else if (json != null) {
                listOf("data", "items", "rows")
                    .firstNotNullOfOrNull { k -> json.optJSONArray(k) }
                    ?.let { UiHelpers.jsonObjects(it) } ?: emptyList()
            } else {
                emptyList()
            }
            val allowed = json?.optJSONArray("allowed")
            // Without an allowed array, every kind in KIND_FILTERS is offered. With one, blank
            // entries are dropped, so an empty or all-blank array leaves no kinds and the next
            // line marks the tab forbidden.
            allowedKinds = if (allowed != null) {
                (0 until allowed.length()).map { allowed.optString(it) }.filter { it.isNotBlank() }
            } else {
                KIND_FILTERS
            }
            forbidden = allowedKinds.isEmpty()
            val filter = kindFilter
            // A filter for a kind the server no longer allows is cleared, so the next render
            // highlights the chip for all kinds.
            if (filter != null && filter !in allowedKinds) kindFilter = null
        }
    }

    /**
     * KIND_FILTERS supplies the default allowed kinds when the server sends no allowed array.
     */
    companion object {
        // Kind order and filter-chip keys.
        private val KIND_FILTERS = listOf("leave", "ot", "time_edit", "swap")
    }

    /**
     * Returns the chip colour for a kind. time_edit and any unknown kind share the success colour.
     */
    private fun kindTab(kind: String): Int = when (kind) {
        "leave" -> Palette.warning
        "swap" -> Palette.info
        "ot" -> Palette.accentDark
        else -> Palette.success
    }

    /**
     * Returns the display label for a kind, falling back to the raw key when the kind is unknown.
     */
    private fun kindLabel(kind: String): String = when (kind) {
        "leave" -> "ใบลา"
        "time_edit" -> "ขอแก้เวลา"
        "swap" -> "สลับวันหยุด"
        "ot" -> "ขอ OT"
        else -> kind
    }

    /**
     * Both start_time and end_time must be present, or it returns null and the caller leaves the
     * row out. Each value keeps its first five characters, so 09:00:00 and 13:30:00 become
     * 09:00–13:30.
     */
    private fun formatTimeRange(item: JSONObject): String? {
        val start = UiHelpers.stringOrNull(item, "start_time") ?: return null
        val end = UiHelpers.stringOrNull(item, "end_time") ?: return null
        return start.take(5) + "–" + end.take(5)
    }

    /**
     * Prefers leave_type_name. Otherwise it uses leave_type, unless that text is blank, is the
     * word null (what org.json's optString gives for a JSON null) or starts with { (an embedded
     * object's JSON text). In those cases it falls back to a generic leave label.
     */
    private fun leaveTypeLabel(item: JSONObject): String {
        return UiHelpers.stringOrNull(item, "leave_type_name")
            ?: item.optString("leave_type").takeUnless { it.isBlank() || it == "null" || it.startsWith("{") }
            ?: "ลา"
    }

    /**
     * Builds the account dialog from the session and the bound_employee_code, bound_employee_role
     * and store_id preferences. Blank code or role lines are left out. A missing store name shows
     * # plus store_id, which is 0 when unset.
     */
    fun showAccountInfo() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(session.boundEmployeeName ?: "บัญชีของเครื่องนี้")
        val info = StringBuilder()
        val prefs = session.prefs
        val code = prefs.getString("bound_employee_code", null)?.takeUnless { it.isBlank() }
        if (code != null) {
            info.append("รหัสพนักงาน: $code\n")
        }
        val role = prefs.getString("bound_employee_role", null)?.takeUnless { it.isBlank() }
        if (role != null) {
            info.append(role + "\n")
        }
        val store = session.storeName ?: ("#" + prefs.getLong("store_id", 0L))
        info.append("สาขา: $store\n")
            .append("เครื่อง: ${session.deviceName}\n")
            .append("เวอร์ชัน 0.6.0 (15)")
        builder.setMessage(info.toString())
        builder.setPositiveButton("ปิด", null)
        // The neutral button only opens the system settings screen, and the dialog's own state is
        // not touched.
        builder.setNeutralButton("ตั้งค่าเครื่อง") { _, _ ->
            context.startActivity(Intent(Settings.ACTION_SETTINGS))
        }
        // The server unbinds the employee first, and the rebuild then shows the PIN screen.
        builder.setNegativeButton("เปลี่ยนผู้ใช้") { _, _ ->
            ActionRunner.run(context, repository) { renderRoot() }
        }
        builder.show()
    }

    /**
     * Builds the main page in this order: a header with avatar, name, status row and refresh
     * button, a divider, the scrolling content panel and the bottom tab bar. It stores nameLabel,
     * subLabel, dot, hintLabel, header, content and tabBar in fields so renderContent and onResume
     * can reach them. Tapping either the avatar or the name column opens showAccountInfo.
     */
    private fun createContentView(): LinearLayout {
        val page = LinearLayout(context)
        page.orientation = LinearLayout.VERTICAL
        page.setBackgroundColor(Palette.pageBackground)
        val header = LinearLayout(context)
        header.gravity = Gravity.CENTER_VERTICAL
        header.setBackgroundColor(Palette.white)
        header.setPadding(UiHelpers.dp(context, 16), UiHelpers.dp(context, 10), UiHelpers.dp(context, 6), UiHelpers.dp(context, 10))
        val thumb = ThumbnailHolder(context, deps.api)
        this.header = thumb
        val thumbView = thumb.container
        thumbView.isClickable = true
        // The thumbnail and the text column both open the same dialog, which gives a large tap
        // area across the header.
        thumbView.setOnClickListener { showAccountInfo() }
        thumb.bind(session.boundEmployeeName, session.boundEmployeePhoto)
        val thumbParams = LinearLayout.LayoutParams(UiHelpers.dp(context, 48), UiHelpers.dp(context, 48))
        thumbParams.marginEnd = UiHelpers.dp(context, 12)
        header.addView(thumbView, thumbParams)
        val textColumn = LinearLayout(context)
        textColumn.orientation = LinearLayout.VERTICAL
        textColumn.isClickable = true
        textColumn.minimumHeight = UiHelpers.dp(context, 48)
        textColumn.gravity = Gravity.CENTER_VERTICAL
        textColumn.setOnClickListener { showAccountInfo() }
        // Uses placeholder text while no employee name is bound. onResume swaps in the real name
        // once the session has one.
        val nameView = UiHelpers.textView(context, session.boundEmployeeName ?: "กำลังโหลด…", 17f, Palette.textPrimary, true)
        ViewBuilders.ellipsizeSingleLine(nameView)
        nameLabel = nameView
        val subView = UiHelpers.textView(context, employeeSubtitle(), 12.5f, Palette.textSecondary, false)
        ViewBuilders.ellipsizeSingleLine(subView)
        subLabel = subView
        textColumn.addView(nameLabel)
        val statusRow = LinearLayout(context)
        statusRow.gravity = Gravity.CENTER_VERTICAL
        val statusDot = View(context)
        statusDot.background = UiHelpers.rounded(context, Palette.textMuted, 999f, null)
        dot = statusDot
        val dotParams = LinearLayout.LayoutParams(UiHelpers.dp(context, 8), UiHelpers.dp(context, 8))
        dotParams.marginEnd = UiHelpers.dp(context, 5)
        statusRow.addView(statusDot, dotParams)
        val hint = UiHelpers.textView(context, "กำลังเชื่อมต่อ", 12.5f, Palette.textSecondary, true)
        hint.maxLines = 1
        hintLabel = hint
        val hintParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        hintParams.marginEnd = UiHelpers.dp(context, 6)
        statusRow.addView(hint, hintParams)
        // The hint wraps its text and the subtitle takes the rest of the row with a weight of 1,
        // so a long role or store name is cut short rather than pushing the hint away.
        statusRow.addView(subLabel, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        val statusParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        statusParams.topMargin = UiHelpers.dp(context, 1)
        textColumn.addView(statusRow, statusParams)
        header.addView(textColumn, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        header.addView(
            ViewBuilders.createIconButton(R.drawable.ic_refresh, Palette.textSecondary, context, "โหลดใหม่") {
                // Passes force as true, so the current tab reloads even when its data is already
                // held.
                refreshTab(tab, true)
            },
        )
        page.addView(header)
        page.addView(View(context).apply { setBackgroundColor(Palette.divider) }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiHelpers.dp(context, 1)))
        val panel = LinearLayout(context)
        panel.orientation = LinearLayout.VERTICAL
        panel.setPadding(UiHelpers.dp(context, 14), UiHelpers.dp(context, 12), UiHelpers.dp(context, 14), UiHelpers.dp(context, 20))
        // content is assigned before the tab bar is built, so any renderContent reached from the
        // tab callback finds the panel and does not return early.
        content = panel
        // Zero height with a weight of 1 makes the scroll area fill the space between the header
        // and the tab bar.
        page.addView(ScrollView(context).apply { isFillViewport = true; addView(content) }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        val tabs = TabBar(
            context,
            listOf("รออนุมัติ", "ทีมวันนี้"),
            listOf(R.drawable.ic_inbox, R.drawable.ic_team),
        ) { select ->
            tab = select
            // Redraws straight away from cached state, so switching tabs never shows an empty
            // panel. The next line then fetches only if that tab has no data yet.
            renderContent()
            refreshTab(select, false)
        }
        tabBar = tabs
        page.addView(tabs.root, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        // Selects the approvals tab after the bar and content panel exist, so the page starts on
        // tab 0.
        tabs.select(0)
        return page
    }

    /**
     * Starts a load for tab which (0 for approvals, 1 for team) unless force is false and that tab
     * already holds data. For example, opening the team tab a second time returns at once because
     * teamSummary is set, while the refresh button forces a reload. It cancels the previous job,
     * renders the loading row, and then in the new job clears the error, loads, clears loading and
     * renders again.
     */
    fun refreshTab(which: Int, force: Boolean) {
        // Only null counts as missing. An empty approvals list, such as the one a 403 sets, counts
        // as loaded.
        val missing = if (which == 0) approvals == null else teamSummary == null
        if (!force && !missing) return
        loadJob?.cancel()
        loading = true
        renderContent()
        loadJob = context.lifecycleScope.launch {
            errorMessage = null
            if (which == 0) loadApprovals() else loadTeamToday(false)
            loading = false
            renderContent()
        }
    }

    /**
     * Detaches the overlay view from root if one is held and always clears the reference. With no
     * overlay open it changes no views.
     */
    fun removeOverlay() {
        val current = overlay
        if (current != null) {
            root.removeView(current)
        }
        overlay = null
    }

    /**
     * Loads one page of up to 60 of today's team rows, starting from teamOffset when append is
     * true and from 0 otherwise. For example, a first page of 60 rows sets teamOffset to 60 and
     * hasMoreTeam to true. Appending 25 more then sets teamOffset to 85 and hasMoreTeam to false.
     */
    suspend fun loadTeamToday(append: Boolean) {
        val offset = if (append) teamOffset else 0
        val r = api.fetch("/api/hr/team/today?limit=60&offset=$offset&lang=th")
        // A 403 clears teamSummary and returns, and renderContent checks teamForbidden first, so
        // the team tab shows the no-permission card.
        if (r.code == 403) {
            teamForbidden = true
            teamSummary = null
            return
        }
        teamForbidden = false
        // A failure keeps the previous summary and rows and only records the error text.
        if (!r.isSuccessful) {
            errorMessage = api.errorMessage(r, "โหลดสถานะทีมวันนี้ไม่สำเร็จ")
            return
        }
        val json = r.json
        // The whole response is kept as the summary, so renderContent reads the headline counts
        // such as checked_in from the same object that holds the rows.
        teamSummary = json
        val array = json?.optJSONArray("rows")
        // Entries that are not JSON objects are dropped, and a response without a rows array
        // yields no rows.
        val rows = if (array != null) (0 until array.length()).mapNotNull { array.optJSONObject(it) } else emptyList()
        // With append, the new page is combined with the rows already held. renderContent sorts by
        // name before drawing, so the stored order does not reach the screen.
        team = if (append) rows + team else rows
        teamOffset = rows.size + offset
        // A full page of 60 is taken to mean more rows may follow, which makes the load-more
        // button appear.
        hasMoreTeam = rows.size >= 60
    }

    /**
     * Builds the card shown in place of a tab's content when the server refuses access, with scope
     * spliced into the message to say what is missing. The switch-user button runs ActionRunner
     * with repository and then rebuilds the screen. The retry button only calls renderRoot, which
     * rebuilds the view and reloads approvals while the device is bound.
     */
    private fun buildUnlinkedPanel(scope: String): LinearLayout {
        val card = ViewBuilders.createCardLayout(context)
        card.addView(ViewBuilders.createSection(context, "บัญชีนี้ยังไม่มีสิทธิ์", Palette.warning, null, R.drawable.ic_alert))
        card.addView(
            UiHelpers.textView(
                context,
                "เครื่องนี้ผูกกับ “${session.boundEmployeeName ?: "บัญชีปัจจุบัน"}” ซึ่งเซิร์ฟเวอร์ยังไม่ได้ให้สิทธิ์${scope}\n\nให้ผู้ดูแลระบบเพิ่มสิทธิ์ให้บัญชีนี้ หรือกด “เปลี่ยนผู้ใช้” แล้วผูกกับบัญชีหัวหน้า",
                14f,
                Palette.textPrimary,
                false,
            ),
            ViewBuilders.createTopMarginParams(context, 10),
        )
        card.addView(
            ViewBuilders.createActionButton(Palette.accent, Palette.textOnAccent, context, "เปลี่ยนผู้ใช้เครื่องนี้") {
                ActionRunner.run(context, repository) { renderRoot() }
            },
            ViewBuilders.createTopMarginParams(context, 14),
        )
        // Retrying goes through renderRoot rather than refreshTab, so the team tab's summary is
        // reset along with the rest of the view.
        card.addView(ViewBuilders.createMinTouchButton(context, "ลองใหม่อีกครั้ง", Palette.textPrimary) { renderRoot() }, ViewBuilders.createTopMarginParams(context, 8))
        return card
    }

    // Detail + decide overlay: staff name big, 48dp targets, leave balance in plain words.
    fun showRequestDetail(item: JSONObject) {
        // Builds the detail card for one pending item and shows it through UiHelpers.showOverlay.
        // A missing kind is treated as leave, and a missing id becomes 0, which submitDecision
        // ignores. The rows depend on the kind. After them come a reason box, a minutes field for
        // OT only, a note field, and reject and approve buttons that check input before calling
        // submitDecision.
        val kind = UiHelpers.stringOrNull(item, "kind") ?: "leave"
        val id = item.optLong("id", 0L)
        val card = ViewBuilders.createCardLayout(context)
        card.setPadding(UiHelpers.dp(context, 18), UiHelpers.dp(context, 14), UiHelpers.dp(context, 18), UiHelpers.dp(context, 18))
        val name = UiHelpers.stringOrNull(item, "employee_name") ?: "พนักงาน"
        // The close button uses this lambda to remove the overlay.
        val close = { removeOverlay() }

        // Builds one cell of the swap table. Every row uses the same weights (0.8 for the label,
        // 1.1 for each value), so the three columns line up from row to row.
        fun triadCell(text: String, weight: Float, color: Int, bold: Boolean): TextView {
            val cell = UiHelpers.textView(context, text, 13.5f, color, bold)
            cell.setPadding(UiHelpers.dp(context, 8), UiHelpers.dp(context, 7), UiHelpers.dp(context, 8), UiHelpers.dp(context, 7))
            cell.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight)
            return cell
        }

        // Builds one table row: a secondary-coloured label followed by the two values in the given
        // colour and weight.
        fun triadRow(label: String, v1: String, v2: String, color: Int, bold: Boolean): LinearLayout {
            val row = LinearLayout(context)
            row.gravity = Gravity.CENTER_VERTICAL
            row.addView(triadCell(label, 0.8f, Palette.textSecondary, false))
            row.addView(triadCell(v1, 1.1f, color, bold))
            row.addView(triadCell(v2, 1.1f, color, bold))
            return row
        }

        // Header: staff name dominant + close button, then kind chip.
        val titleRow = LinearLayout(context)
        titleRow.gravity = Gravity.CENTER_VERTICAL
        titleRow.addView(UiHelpers.textView(context, name, 20f, Palette.textPrimary, true), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        val closeButton = ViewBuilders.createIconButton(R.drawable.ic_close, Palette.textSecondary, context, "ปิด") { close() }
        // A fixed 48dp square keeps the close button a full-size touch target whatever size the
        // icon button has by default.
        closeButton.layoutParams = LinearLayout.LayoutParams(UiHelpers.dp(context, 48), UiHelpers.dp(context, 48))
        titleRow.addView(closeButton)
        card.addView(titleRow)
        // The chip uses the defaulted kind, so an item without one is labelled and coloured as
        // leave.
        card.addView(ViewBuilders.createChip(context, kindLabel(kind), kindTab(kind)), LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val divider = ViewBuilders.createDivider(context)
        (divider.layoutParams as LinearLayout.LayoutParams).topMargin = UiHelpers.dp(context, 12)
        card.addView(divider)

        // Each branch adds only the rows for its kind. time_edit and any unrecognised kind fall to
        // the last branch.
        when (kind) {
            "leave" -> {
                card.addView(ViewBuilders.createLabeledRow(Palette.textPrimary, context, "ประเภท", leaveTypeLabel(item)))
                // am and pm add a half-day marker after the date. Any other value leaves just a
                // trailing space.
                val startHalf = UiHelpers.stringOrNull(item, "start_half")
                card.addView(
                    ViewBuilders.createLabeledRow(
                        Palette.textPrimary, context, "ตั้งแต่",
                        ThaiDateUtils.formatDate(UiHelpers.stringOrNull(item, "start_date")) + " " +
                            (if (startHalf == "am") "(ครึ่งเช้า)" else if (startHalf == "pm") "(ครึ่งบ่าย)" else ""),
                    ),
                )
                val endHalf = UiHelpers.stringOrNull(item, "end_half")
                card.addView(
                    ViewBuilders.createLabeledRow(
                        Palette.textPrimary, context, "ถึง",
                        ThaiDateUtils.formatDate(UiHelpers.stringOrNull(item, "end_date")) + " " +
                            (if (endHalf == "am") "(ครึ่งเช้า)" else if (endHalf == "pm") "(ครึ่งบ่าย)" else ""),
                    ),
                )
                // The time row appears only when formatTimeRange finds both times, which is the
                // case for hourly leave.
                formatTimeRange(item)?.let { card.addView(ViewBuilders.createLabeledRow(Palette.accentDark, context, "ช่วงเวลา", it)) }
                // A missing total_days is shown as 0, and the same 0 is used as the comparison
                // base for the balance colour below.
                card.addView(ViewBuilders.createLabeledRow(Palette.textPrimary, context, "รวม", "${ThaiDateUtils.formatNumber(item.optDouble("total_days", 0.0))} วัน"))
                // Balance: nested object first, then flat fallback keys.
                val balance = item.optJSONObject("balance")
                // Looks for the nested balance.remaining first, then the first of three flat keys
                // that is present and not JSON null. If none is found, remaining stays null and
                // the balance is shown as unknown.
                val remaining = if (balance != null && balance.has("remaining")) balance.optDouble("remaining")
                else listOf("leave_balance_remaining", "remaining", "balance_remaining")
                    .firstOrNull { k -> item.has(k) && !item.isNull(k) }?.let { item.optDouble(it) }
                val balanceText = remaining?.let { "${ThaiDateUtils.formatNumber(it)} วัน" } ?: "ไม่ทราบ"
                // The balance turns red when it is below the days requested. For example,
                // remaining 1.5 with total_days 2 is red, while remaining 2 with total_days 2 uses
                // the normal colour.
                val balanceColor = if (remaining != null && remaining < item.optDouble("total_days", 0.0)) Palette.danger else Palette.textPrimary
                card.addView(ViewBuilders.createLabeledRow(balanceColor, context, "สิทธิ์คงเหลือ", balanceText))
                // When the server sent no balance at all, a muted note is added under the unknown
                // value.
                if (remaining == null) {
                    card.addView(
                        UiHelpers.textView(context, "เซิร์ฟเวอร์ไม่ได้ส่งยอดคงเหลือมา — ดูได้ในระบบหลังร้าน", 12.5f, Palette.textMuted, false),
                        ViewBuilders.createTopMarginParams(context, 0),
                    )
                }
            }
            "swap" -> {
                // The requester and counterpart rows show a dash when a name is missing. The table
                // below uses named fallbacks instead.
                card.addView(ViewBuilders.createLabeledRow(Palette.textPrimary, context, "ผู้ยื่น", UiHelpers.stringOrNull(item, "employee_name") ?: "—"))
                card.addView(ViewBuilders.createLabeledRow(Palette.textPrimary, context, "คู่สลับ", UiHelpers.stringOrNull(item, "counterpart_name") ?: "—"))

                // Visual order-change summary (old order vs new order)
                val requesterName = UiHelpers.stringOrNull(item, "employee_name") ?: "ผู้ยื่น"
                // These fallbacks keep the table's header cells from being empty when a name is
                // missing.
                val counterpartName = UiHelpers.stringOrNull(item, "counterpart_name") ?: "คู่สลับ"
                val requesterDate = ThaiDateUtils.formatDate(UiHelpers.stringOrNull(item, "requester_date"))
                val counterpartDate = ThaiDateUtils.formatDate(UiHelpers.stringOrNull(item, "counterpart_date"))

                val summary = LinearLayout(context)
                summary.orientation = LinearLayout.VERTICAL
                summary.background = UiHelpers.rounded(context, Palette.surface, 10f, Palette.divider)
                summary.setPadding(UiHelpers.dp(context, 4), UiHelpers.dp(context, 4), UiHelpers.dp(context, 4), UiHelpers.dp(context, 4))

                // The before row shows each person's current day off, and the after row swaps the
                // two dates. For example, if the requester's date is the 5th and the counterpart's
                // is the 9th, the after row shows the 9th for the requester and the 5th for the
                // counterpart.
                summary.addView(triadRow("วันหยุด", requesterName, counterpartName, Palette.textSecondary, true))
                summary.addView(ViewBuilders.createDivider(context))
                summary.addView(triadRow("ก่อน", requesterDate, counterpartDate, Palette.textPrimary, false))
                summary.addView(triadRow("หลัง", counterpartDate, requesterDate, Palette.success, true))

                card.addView(summary, ViewBuilders.createTopMarginParams(context, 10))

                card.addView(
                    UiHelpers.textView(
                        context,
                        "อนุมัติแล้วตารางกะจะสลับทันทีทั้งสองคน — ถ้าวันใดวันหนึ่งอยู่ในงวดที่ปิดแล้ว หรือตารางถูกจัดใหม่ไปแล้ว ระบบจะไม่ยอมสลับและใบจะยังค้างอยู่",
                        12.5f,
                        Palette.textSecondary,
                        false,
                    ),
                    ViewBuilders.createTopMarginParams(context, 8),
                )
            }
            "ot" -> {
                // The OT branch shows the work date, the requested start and end times, and the
                // requested duration.
                card.addView(ViewBuilders.createLabeledRow(Palette.textPrimary, context, "วันที่", ThaiDateUtils.formatDate(UiHelpers.stringOrNull(item, "work_date"))))
                card.addView(
                    ViewBuilders.createLabeledRow(
                        Palette.textPrimary, context, "ช่วงเวลา",
                        ThaiDateUtils.formatTime(UiHelpers.stringOrNull(item, "requested_start_at")) + " – " + ThaiDateUtils.formatTime(UiHelpers.stringOrNull(item, "requested_end_at")),
                    ),
                )
                card.addView(ViewBuilders.createLabeledRow(Palette.textPrimary, context, "ขอมา", ThaiDateUtils.formatDuration(item.optInt("requested_minutes"))))
                // The actual minutes from punches appear only when they are positive, drawn in the
                // warning colour to set them apart from the amount requested.
                item.optInt("actual_minutes", 0).takeIf { it > 0 }?.let {
                    card.addView(ViewBuilders.createLabeledRow(Palette.warning, context, "ทำจริงตามการตอกบัตร", ThaiDateUtils.formatDuration(it)))
                }
            }
            else -> {
                // This branch also serves any kind not handled above, showing the work date and a
                // list of the requested punch changes.
                card.addView(ViewBuilders.createLabeledRow(Palette.textPrimary, context, "วันที่ขอแก้", ThaiDateUtils.formatDate(UiHelpers.stringOrNull(item, "work_date"))))
                // Builds one line per added punch plus one line counting voided punches. For
                // example, in and out punches with one void id give three lines. A missing
                // requested_change, or one that yields nothing, gives a single "no details" line.
                val lines = item.optJSONObject("requested_change")?.let { req ->
                    buildList {
                        req.optJSONArray("punches")?.let { punches ->
                            val entries = (0 until punches.length()).mapNotNull { punches.optJSONObject(it) }
                            for (entry in entries) {
                                val direction = UiHelpers.stringOrNull(entry, "direction")
                                // Known punch directions get labels. An unknown direction is shown
                                // raw, and a missing one gets a generic punch label.
                                val dir = when (direction) {
                                    "in" -> "เข้างาน"
                                    "out" -> "ออกงาน"
                                    "break_start" -> "เริ่มพัก"
                                    "break_end" -> "เลิกพัก"
                                    else -> direction ?: "ตอกบัตร"
                                }
                                add("เพิ่ม $dir เวลา ${ThaiDateUtils.formatTime(UiHelpers.stringOrNull(entry, "at"))}")
                            }
                        }
                        req.optJSONArray("void_log_ids")?.let {
                            // Only the number of voided punch ids is shown, and an empty array
                            // adds no line.
                            if (it.length() > 0) add("ยกเลิกการตอกเดิม ${it.length()} รายการ")
                        }
                    }.ifEmpty { listOf("ไม่ได้ระบุรายละเอียดการแก้") }
                } ?: listOf("ไม่ได้ระบุรายละเอียดการแก้")
                lines.forEach { card.addView(UiHelpers.textView(context, "· $it", 14f, Palette.textPrimary, false), ViewBuilders.createTopMarginParams(context, 4)) }
            }
        }
        // The employee's reason goes in a separate shaded box, and only when the item carries one.
        UiHelpers.stringOrNull(item, "reason")?.let {
            val reasonBox = LinearLayout(context)
            reasonBox.orientation = LinearLayout.VERTICAL
            reasonBox.setPadding(UiHelpers.dp(context, 12), UiHelpers.dp(context, 10), UiHelpers.dp(context, 12), UiHelpers.dp(context, 10))
            reasonBox.background = UiHelpers.rounded(context, Palette.surface, 12f, null)
            reasonBox.addView(UiHelpers.textView(context, "เหตุผลที่พนักงานเขียน", 12.5f, Palette.textSecondary, true))
            reasonBox.addView(UiHelpers.textView(context, it, 15f, Palette.textPrimary, false), ViewBuilders.createTopMarginParams(context, 4))
            card.addView(reasonBox, ViewBuilders.createTopMarginParams(context, 12))
        }

        // Decision input.
        var otMinutesInput: TextView? = null
        // Only OT items get the minutes field. It starts at requested_minutes, or 0 when that is
        // missing, so the approver can lower the amount before approving.
        if (kind == "ot") {
            card.addView(
                UiHelpers.textView(context, "อนุมัติกี่นาที (ตัดลงได้)", 13f, Palette.textSecondary, true),
                ViewBuilders.createTopMarginParams(context, 14),
            )
            val minutesField = UiHelpers.editText(context, "นาทีที่อนุมัติ", InputType.TYPE_CLASS_NUMBER)
            minutesField.setText(item.optInt("requested_minutes").toString())
            otMinutesInput = minutesField
            card.addView(minutesField, ViewBuilders.createTopMarginParams(context, 6))
            card.addView(
                UiHelpers.textView(context, "ยอดที่เข้าเงินคือยอดที่อนุมัติ ไม่ใช่ยอดที่ขอ", 12.5f, Palette.textSecondary, false),
                ViewBuilders.createTopMarginParams(context, 4),
            )
        }

        card.addView(
            UiHelpers.textView(context, "หมายเหตุถึงพนักงาน (ปฏิเสธต้องกรอกเสมอ)", 13f, Palette.textSecondary, true),
            ViewBuilders.createTopMarginParams(context, 14),
        )
        val note: EditText = UiHelpers.editText(
            context,
            "เช่น อนุมัติ / ช่วงนั้นคนไม่พอ",
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE,
        )
        // Two to five visible lines, with text starting at the top left, let longer notes show
        // without growing the card without limit.
        note.minLines = 2
        note.maxLines = 5
        note.gravity = Gravity.START or Gravity.TOP
        card.addView(note, ViewBuilders.createTopMarginParams(context, 6))
        // This error line stays hidden until a button's check fails, and both buttons reuse it for
        // their messages.
        val error = UiHelpers.textView(context, "", 13f, Palette.danger, false)
        error.visibility = View.GONE
        card.addView(error, ViewBuilders.createTopMarginParams(context, 4))

        // Reject left, approve right and wider.
        val buttons = LinearLayout(context)
        buttons.orientation = LinearLayout.HORIZONTAL
        val rejectButton = ViewBuilders.createActionButton(Palette.white, Palette.danger, context, "ปฏิเสธ") {
            // Reject needs a note that is not blank after trimming, and the trimmed text is what
            // gets sent.
            val noteText = note.text?.toString()?.trim().orEmpty()
            if (noteText.isEmpty()) {
                error.text = "ปฏิเสธต้องกรอกหมายเหตุ"
                error.visibility = View.VISIBLE
            } else {
                submitDecision(kind, id, "reject", noteText, null)
            }
        }
        // Replaces the action button's default background with a white fill and a danger-coloured
        // border, so reject reads as the secondary choice.
        rejectButton.background = ViewBuilders.createStateBackground(context, Palette.white, 14f, Palette.danger)
        val rejectParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        rejectParams.marginEnd = UiHelpers.dp(context, 8)
        buttons.addView(rejectButton, rejectParams)
        buttons.addView(
            ViewBuilders.createActionButton(Palette.success, Palette.textOnAccent, context, "อนุมัติ") {
                // Parses the trimmed minutes text, so "90 " gives 90 while empty or non-numeric
                // text gives null. For kinds other than OT the field was never created, so the
                // value is null and no minutes are sent.
                val otMinutes = otMinutesInput?.text?.toString()?.trim()?.toIntOrNull()
                // Only OT approvals require the minutes value, and it must be positive. For
                // example, 0 or an empty field shows the error and sends nothing.
                if (kind == "ot" && (otMinutes == null || otMinutes <= 0)) {
                    error.text = "อนุมัติ OT ต้องระบุจำนวนนาทีที่อนุมัติ"
                    error.visibility = View.VISIBLE
                } else {
                    // An approval note may be empty. It is sent trimmed, and an empty field passes
                    // an empty string.
                    submitDecision(kind, id, "approve", note.text?.toString()?.trim(), otMinutes)
                }
            },
            LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.4f),
        )
        card.addView(buttons, ViewBuilders.createTopMarginParams(context, 16))

        UiHelpers.showOverlay(this, card)
    }

    /**
     * Rebuilds everything if the binding state changed since the last renderRoot. Otherwise it
     * only refreshes the header with the current name, subtitle and photo.
     */
    override fun onResume() {
        if (session.isBound != loggedIn) {
            renderRoot()
            return
        }
        // The header update is skipped until createContentView has run and a name is bound, which
        // leaves the placeholder text in place until then.
        if (this::nameLabel.isInitialized && session.boundEmployeeName != null) {
            nameLabel.text = session.boundEmployeeName
            subLabel.text = employeeSubtitle()
            header?.bind(session.boundEmployeeName, session.boundEmployeePhoto)
        }
    }

    /**
     * Clears the content panel and rebuilds it from the state fields, so it can be called after
     * any change. The no-permission cards take precedence and return early without the loading or
     * error rows. Otherwise it draws the chips and request cards for tab 0 or the team overview
     * for tab 1, then adds the loading row and error section.
     */
    fun renderContent() {
        if (!this::content.isInitialized) return
        val panel = content
        panel.removeAllViews()
        // Each tab checks only its own forbidden flag, so one tab can be blocked while the other
        // still works.
        if (tab == 0 && forbidden) {
            panel.addView(buildUnlinkedPanel("อนุมัติใบลา/OT/แก้เวลาของสาขานี้"), ViewBuilders.createTopMarginParams(context, 0))
            return
        }
        if (tab == 1 && teamForbidden) {
            panel.addView(buildUnlinkedPanel("ดูสถานะการเข้างานของทีม"), ViewBuilders.createTopMarginParams(context, 0))
            return
        }
        // Sync the bottom tab badge with the server counts.
        val currentCounts = counts
        // The badge is updated whenever counts exist, whichever tab is showing.
        if (currentCounts != null) {
            val tabs = tabBar
            if (tabs != null) {
                val pending = currentCounts.optInt("total")
                val badge = tabs.badgeViews.getOrNull(0) as TextView?
                if (badge != null) {
                    badge.visibility = if (pending > 0) View.VISIBLE else View.GONE
                    // A total of 150 shows 99+ and 7 shows 7, while 0 hides the badge entirely.
                    badge.text = if (pending > 99) "99+" else pending.toString()
                    val tabView = tabs.itemViews.getOrNull(0) as View?
                    if (tabView != null) {
                        val suffix = if (pending > 0) " ($pending)" else ""
                        // The accessibility label repeats the pending count, for example the tab
                        // label followed by " (7)", and drops the suffix at 0.
                        tabView.contentDescription = tabs.labels[0].toString() + suffix
                    }
                }
            }
        }
        if (tab == 0) {
            val c = counts
            // Kind-filter chips — horizontal scroll, 48dp min touch targets.
            val chips = arrayListOf<Pair<String?, String>>(null to "ทั้งหมด ${c?.optInt("total") ?: 0}")
            // The all chip always comes first. Kind chips appear only for allowed kinds, in fixed
            // order, and a count missing from counts shows 0.
            if ("leave" in allowedKinds) chips.add("leave" to "ลา ${c?.optInt("leave") ?: 0}")
            if ("ot" in allowedKinds) chips.add("ot" to "OT ${c?.optInt("ot") ?: 0}")
            if ("time_edit" in allowedKinds) chips.add("time_edit" to "แก้เวลา ${c?.optInt("time_edit") ?: 0}")
            if ("swap" in allowedKinds) chips.add("swap" to "สลับวันหยุด ${c?.optInt("swap") ?: 0}")
            val chipRow = LinearLayout(context)
            chipRow.orientation = LinearLayout.HORIZONTAL
            // A chip is active when its key equals kindFilter, and the all chip's key is null,
            // matching an unset filter.
            chips.forEachIndexed { i, (k, text) ->
                val active = kindFilter == k
                val chip = UiHelpers.textView(context, text, 14f, if (active) Palette.accentDark else Palette.textPrimary, true)
                chip.gravity = Gravity.CENTER
                chip.isClickable = true
                chip.maxLines = 1
                chip.minHeight = UiHelpers.dp(context, 48)
                chip.setPadding(UiHelpers.dp(context, 16), UiHelpers.dp(context, 8), UiHelpers.dp(context, 16), UiHelpers.dp(context, 8))
                chip.background = if (active) UiHelpers.rounded(context, Palette.accentSoft, 999f, Palette.accentBright)
                else ViewBuilders.createStateBackground(context, Palette.white, 999f, Palette.border)
                // Choosing a chip stores the filter and forces a reload, since the list held was
                // fetched with the previous filter.
                chip.setOnClickListener {
                    kindFilter = k
                    refreshTab(0, true)
                }
                val chipParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                if (i > 0) chipParams.marginStart = UiHelpers.dp(context, 8)
                chipRow.addView(chip, chipParams)
            }
            // The chip row scrolls sideways without a scrollbar, so every allowed kind stays
            // reachable on narrow screens.
            panel.addView(HorizontalScrollView(context).apply { isHorizontalScrollBarEnabled = false; addView(chipRow) }, ViewBuilders.createTopMarginParams(context, 0))

            val list = approvals
            // A null list with a load running shows only the loading row added at the end.
            if (list == null) {
                if (!loading) panel.addView(ViewBuilders.createSection(context, "ยังไม่ได้โหลด", Palette.textSecondary, null, null), ViewBuilders.createTopMarginParams(context, 10))
            } else if (list.isEmpty()) {
                panel.addView(
                    ViewBuilders.createSection(
                        context,
                        "ไม่มีใบรออนุมัติในตอนนี้\nใบที่ลูกน้องยื่นใหม่จะขึ้นที่นี่",
                        Palette.success,
                        Pair("รีเฟรช") { refreshTab(0, true) },
                        R.drawable.ic_check,
                    ),
                    ViewBuilders.createTopMarginParams(context, 10),
                )
            } else {
                // At most 40 cards are drawn, in the order the server sent them.
                list.take(40).forEach { item ->
                    val kind = UiHelpers.stringOrNull(item, "kind") ?: "leave"
                    val card = ViewBuilders.createCardLayout(context)
                    card.isClickable = true
                    card.background = ViewBuilders.createStateBackground(context, Palette.white, 16f, Palette.divider)
                    card.setOnClickListener { showRequestDetail(item) }
                    card.setPadding(UiHelpers.dp(context, 16), UiHelpers.dp(context, 14), UiHelpers.dp(context, 16), UiHelpers.dp(context, 4))
                    val titleRow = LinearLayout(context)
                    titleRow.gravity = Gravity.CENTER_VERTICAL
                    val avatar = ViewBuilders.createInitialAvatar(context, UiHelpers.stringOrNull(item, "employee_name"))
                    (avatar.layoutParams as LinearLayout.LayoutParams).marginEnd = UiHelpers.dp(context, 10)
                    titleRow.addView(avatar)
                    val nameView = UiHelpers.textView(context, UiHelpers.stringOrNull(item, "employee_name") ?: "พนักงาน", 15.5f, Palette.textPrimary, true)
                    ViewBuilders.ellipsizeSingleLine(nameView)
                    val nameParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    nameParams.marginEnd = UiHelpers.dp(context, 8)
                    titleRow.addView(nameView, nameParams)
                    titleRow.addView(ViewBuilders.createChip(context, kindLabel(kind), kindTab(kind)))
                    card.addView(titleRow)
                    // The summary switches on the raw kind value, so an item without a kind takes
                    // the last branch and shows its summary field or a generic text.
                    val summary = when (UiHelpers.stringOrNull(item, "kind")) {
                        "leave" -> {
                            // A single-day leave shows one date. Otherwise the start and end dates
                            // are joined with a dash.
                            val dates = if (UiHelpers.stringOrNull(item, "start_date") == UiHelpers.stringOrNull(item, "end_date")) ThaiDateUtils.formatDate(UiHelpers.stringOrNull(item, "start_date"))
                            else ThaiDateUtils.formatDate(UiHelpers.stringOrNull(item, "start_date")) + " – " + ThaiDateUtils.formatDate(UiHelpers.stringOrNull(item, "end_date"))
                            // The time range is appended only for items that carry both start_time
                            // and end_time.
                            val time = formatTimeRange(item)?.let { " · $it" } ?: ""
                            "${leaveTypeLabel(item)} $dates$time (${ThaiDateUtils.formatNumber(item.optDouble("total_days", 0.0))} วัน)"
                        }
                        "ot" -> "OT ${ThaiDateUtils.formatDate(UiHelpers.stringOrNull(item, "work_date"))} ${ThaiDateUtils.formatTime(UiHelpers.stringOrNull(item, "requested_start_at"))}–${ThaiDateUtils.formatTime(UiHelpers.stringOrNull(item, "requested_end_at"))} (${ThaiDateUtils.formatDuration(item.optInt("requested_minutes"))})"
                        "time_edit" -> "ขอแก้เวลาวันที่ " + ThaiDateUtils.formatDate(UiHelpers.stringOrNull(item, "work_date"))
                        "swap" -> "${UiHelpers.stringOrNull(item, "employee_name") ?: "ผู้ยื่น"} ${ThaiDateUtils.formatDate(UiHelpers.stringOrNull(item, "requester_date"))}  ⇄  ${UiHelpers.stringOrNull(item, "counterpart_name") ?: "คู่สลับ"} ${ThaiDateUtils.formatDate(UiHelpers.stringOrNull(item, "counterpart_date"))}"
                        else -> UiHelpers.stringOrNull(item, "summary") ?: "คำขออนุมัติ"
                    }
                    card.addView(
                        UiHelpers.textView(context, summary, 14.5f, Palette.textPrimary, false),
                        ViewBuilders.createTopMarginParams(context, 8),
                    )
                    // The reason is cut to two lines here, and the full text appears in the detail
                    // overlay.
                    UiHelpers.stringOrNull(item, "reason")?.let {
                        val reasonView = UiHelpers.textView(context, "เหตุผล: $it", 13f, Palette.textSecondary, false)
                        reasonView.maxLines = 2
                        reasonView.ellipsize = TextUtils.TruncateAt.END
                        card.addView(reasonView, ViewBuilders.createTopMarginParams(context, 4))
                    }
                    val footer = LinearLayout(context)
                    footer.gravity = Gravity.CENTER_VERTICAL
                    footer.addView(
                        UiHelpers.textView(
                            context,
                            "ยื่นเมื่อ ${ThaiDateUtils.formatDate(UiHelpers.stringOrNull(item, "submitted_at"))} ${ThaiDateUtils.formatTime(UiHelpers.stringOrNull(item, "submitted_at"))}",
                            12.5f,
                            Palette.textMuted,
                            false,
                        ),
                        LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f),
                    )
                    // The footer button and a tap on the card itself both open the same detail
                    // overlay.
                    footer.addView(ViewBuilders.createMinTouchButton(context, "ตัดสินใบนี้ ›", Palette.accentDark) { showRequestDetail(item) })
                    card.addView(footer, ViewBuilders.createTopMarginParams(context, 2))
                    panel.addView(card, ViewBuilders.createTopMarginParams(context, 10))
                }
                // With more than 40 items a note gives the full count. For example, 57 pending
                // items show 40 cards and a note naming 57.
                if (list.size > 40)
                    panel.addView(
                        UiHelpers.textView(context, "แสดง 40 ใบแรก จากทั้งหมด ${list.size} ใบ — กรองด้วยปุ่มด้านบน หรือเปิดระบบหลังร้านเพื่อดูทั้งหมด", 12.5f, Palette.textSecondary, false),
                        ViewBuilders.createTopMarginParams(context, 10),
                    )
            }
        } else {
            // The team branch always draws the overview card with the store name and, when known,
            // the date.
            val summary = teamSummary
            val card = ViewBuilders.createCardLayout(context)
            card.addView(ViewBuilders.createHeading(context, "ภาพรวมวันนี้"))
            val storeLabel = session.storeName ?: "สาขานี้"
            // The date part is added only when a summary with a date field exists.
            val dateLabel = summary?.let { UiHelpers.stringOrNull(it, "date") }?.let { " · " + ThaiDateUtils.formatDate(it) } ?: ""
            val storeView = UiHelpers.textView(context, storeLabel + dateLabel, 12.5f, Palette.textSecondary, false)
            ViewBuilders.ellipsizeSingleLine(storeView)
            val storeParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // A negative top margin pulls the store line up under the heading.
            storeParams.topMargin = -UiHelpers.dp(context, 6)
            storeParams.bottomMargin = UiHelpers.dp(context, 8)
            card.addView(storeView, storeParams)
            // Before the first team load the card shows only a not-loaded line, which is hidden
            // while loading.
            if (summary == null) {
                if (!loading) card.addView(UiHelpers.textView(context, "ยังไม่ได้โหลด", 14f, Palette.textSecondary, false))
                panel.addView(card, ViewBuilders.createTopMarginParams(context, 0))
            } else {
                // The late and absent figures switch to warning and danger colours only when they
                // are above zero.
                card.addView(
                    ViewBuilders.createHorizontalRow(
                        context,
                        ViewBuilders.createInfoCard(Palette.success, context, summary.optInt("checked_in").toString(), "เข้างานแล้ว"),
                        ViewBuilders.createInfoCard(if (summary.optInt("late") > 0) Palette.warning else Palette.textPrimary, context, summary.optInt("late").toString(), "มาสาย"),
                        ViewBuilders.createInfoCard(if (summary.optInt("absent") > 0) Palette.danger else Palette.textPrimary, context, summary.optInt("absent").toString(), "ยังไม่มา/ขาด"),
                    ),
                )
                card.addView(
                    ViewBuilders.createHorizontalRow(
                        context,
                        ViewBuilders.createInfoCard(Palette.textPrimary, context, summary.optInt("on_leave").toString(), "ลา"),
                        ViewBuilders.createInfoCard(Palette.textPrimary, context, summary.optInt("open_now").toString(), "ยังไม่ตอกออก"),
                        ViewBuilders.createInfoCard(Palette.textPrimary, context, summary.optInt("employees").toString(), "พนักงานทั้งหมด"),
                    ),
                    ViewBuilders.createTopMarginParams(context, 8),
                )
                // The total worked time row appears only when worked_minutes is positive.
                summary.optInt("worked_minutes", 0).takeIf { it > 0 }?.let {
                    card.addView(
                        ViewBuilders.createLabeledRow(Palette.textPrimary, context, "ชั่วโมงรวมของวันนี้", ThaiDateUtils.formatDuration(it)),
                        ViewBuilders.createTopMarginParams(context, 6),
                    )
                }
                // The banner appears only when evaluated is present and false. A missing key shows
                // nothing, so older responses get no warning.
                if (summary.has("evaluated") && !summary.optBoolean("evaluated", true)) {
                    val banner = LinearLayout(context)
                    banner.orientation = LinearLayout.HORIZONTAL
                    banner.gravity = Gravity.CENTER_VERTICAL
                    banner.setPadding(UiHelpers.dp(context, 12), UiHelpers.dp(context, 10), UiHelpers.dp(context, 12), UiHelpers.dp(context, 10))
                    banner.background = UiHelpers.rounded(context, Palette.softBackgroundFor(Palette.warning), 12f, null)
                    val icon: ImageView = UiHelpers.tintedIcon(context, R.drawable.ic_alert, Palette.warning, 20)
                    val iconParams = LinearLayout.LayoutParams(UiHelpers.dp(context, 20), UiHelpers.dp(context, 20))
                    iconParams.marginEnd = UiHelpers.dp(context, 10)
                    banner.addView(icon, iconParams)
                    banner.addView(
                        UiHelpers.textView(context, "ตัวเลขวันนี้ยังไม่ผ่านการคำนวณรอบวัน — ใช้ดูสถานะได้ แต่ยังไม่ใช่ยอดสรุป", 13.5f, Palette.warning, false),
                        LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f),
                    )
                    card.addView(banner, ViewBuilders.createTopMarginParams(context, 10))
                }
                panel.addView(card, ViewBuilders.createTopMarginParams(context, 0))

                val people = ViewBuilders.createCardLayout(context)
                people.addView(ViewBuilders.createHeading(context, "รายคน"))
                // The scope note sits under the per-person heading, pulled up by a negative
                // margin.
                val scopeNote = UiHelpers.textView(context, "นับเฉพาะพนักงานที่สาขาหลักคือสาขานี้ — คนที่ถูกยืมตัวมาช่วยจะไม่อยู่ในรายการ", 12.5f, Palette.textSecondary, false)
                val noteParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                noteParams.topMargin = -UiHelpers.dp(context, 4)
                people.addView(scopeNote, noteParams)
                if (team.isEmpty()) {
                    people.addView(UiHelpers.textView(context, "ยังไม่มีข้อมูลรายคนของวันนี้", 14f, Palette.textSecondary, false), ViewBuilders.createTopMarginParams(context, 8))
                } else {
                    // Rows are sorted by name, and a missing name sorts first as an empty string.
                    val sorted = team.sortedWith(compareBy { UiHelpers.stringOrNull(it, "name") ?: "" })
                    sorted.forEachIndexed { index, person ->
                        if (index > 0) {
                            // Dividers go only between rows, never above the first one.
                            val line = ViewBuilders.createDivider(context)
                            val lineParams = line.layoutParams as LinearLayout.LayoutParams
                            lineParams.topMargin = UiHelpers.dp(context, 4)
                            lineParams.bottomMargin = UiHelpers.dp(context, 4)
                            people.addView(line)
                        }
                        val row = LinearLayout(context)
                        row.gravity = Gravity.CENTER_VERTICAL
                        val avatar = ViewBuilders.createInitialAvatar(context, UiHelpers.stringOrNull(person, "name"))
                        (avatar.layoutParams as LinearLayout.LayoutParams).marginEnd = UiHelpers.dp(context, 10)
                        row.addView(avatar)
                        val column = LinearLayout(context)
                        column.orientation = LinearLayout.VERTICAL
                        val titleRow = LinearLayout(context)
                        titleRow.gravity = Gravity.CENTER_VERTICAL
                        val nameView = UiHelpers.textView(context, UiHelpers.stringOrNull(person, "name") ?: "—", 15f, Palette.textPrimary, true)
                        ViewBuilders.ellipsizeSingleLine(nameView)
                        val nameParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                        nameParams.marginEnd = UiHelpers.dp(context, 8)
                        titleRow.addView(nameView, nameParams)
                        val status = UiHelpers.stringOrNull(person, "status")
                        // A server-supplied status_label takes precedence over the local status
                        // mapping. An unknown status is shown as its raw value.
                        val statusLabel = UiHelpers.stringOrNull(person, "status_label") ?: when (status) {
                            null -> "ยังไม่มีข้อมูล"
                            "absent" -> "ยังไม่มา"
                            "not_in" -> "เลยเวลา ยังไม่ตอก"
                            "incomplete" -> "ตอกไม่ครบ"
                            "present" -> "มาแล้ว"
                            "late" -> "มาสาย"
                            "open" -> "กำลังทำงาน"
                            "leave" -> "ลา"
                            "no_shift" -> "ไม่มีกะวันนี้"
                            "holiday" -> "วันหยุดนักขัตฤกษ์"
                            "upcoming" -> "ยังไม่ถึงเวลากะ"
                            "day_off" -> "วันหยุด"
                            else -> status
                        }
                        // The colour follows the raw status even when status_label overrides the
                        // text. Unknown or missing statuses use the secondary colour.
                        val statusColor = when (status) {
                            "absent", "not_in" -> Palette.danger
                            "incomplete", "late" -> Palette.warning
                            "present", "open", "holiday", "day_off" -> Palette.success
                            "leave" -> Palette.info
                            else -> Palette.textSecondary
                        }
                        titleRow.addView(ViewBuilders.createChip(context, statusLabel, statusColor))
                        column.addView(titleRow)
                        val shiftStart = UiHelpers.stringOrNull(person, "shift_start_at")
                        val shiftEnd = UiHelpers.stringOrNull(person, "shift_end_at")
                        val firstIn = UiHelpers.stringOrNull(person, "first_in_at")
                        val lastOut = UiHelpers.stringOrNull(person, "last_out_at")
                        val lateMinutes = person.optInt("late_minutes").takeIf { it > 0 }
                        val workedMinutes = person.optInt("worked_minutes").takeIf { it > 0 }
                        // The shift times appear only before the first punch-in and only when both
                        // shift bounds exist. For example, a person with no punches and a shift
                        // from 09:00 to 18:00 shows their code and that shift. Empty entries are
                        // dropped, and the rest are joined with spaced dots.
                        val details = listOfNotNull(
                            UiHelpers.stringOrNull(person, "code"),
                            if (UiHelpers.stringOrNull(person, "first_in_at") == null && shiftStart != null && shiftEnd != null) "กะ " + ThaiDateUtils.formatTime(shiftStart) + "–" + ThaiDateUtils.formatTime(shiftEnd) else null,
                            firstIn?.let { "เข้า " + ThaiDateUtils.formatTime(it) },
                            lastOut?.let { "ออก " + ThaiDateUtils.formatTime(it) },
                            lateMinutes?.let { "สาย " + ThaiDateUtils.formatDuration(it) },
                            workedMinutes?.let { "ทำแล้ว " + ThaiDateUtils.formatDuration(it) },
                        ).joinToString("  ·  ")
                        // The details line is omitted when every part was absent.
                        if (!details.isBlank()) {
                            column.addView(UiHelpers.textView(context, details, 12.5f, Palette.textSecondary, false), ViewBuilders.createTopMarginParams(context, 2))
                        }
                        row.addView(column, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                        people.addView(row, ViewBuilders.createTopMarginParams(context, if (index == 0) 8 else 0))
                    }
                    // The count reflects only the rows loaded so far, with a more-to-come note
                    // while hasMoreTeam is set.
                    people.addView(
                        UiHelpers.textView(context, "แสดง ${sorted.size} คน" + (if (hasMoreTeam) " (ยังมีต่อ)" else ""), 12.5f, Palette.textSecondary, false),
                        ViewBuilders.createTopMarginParams(context, 10),
                    )
                    if (hasMoreTeam) {
                        people.addView(
                            ViewBuilders.createTextButton(context, "ดูรายชื่อเพิ่ม", Palette.textPrimary) {
                                // Follows the same steps as refreshTab but always runs and appends
                                // the next page. It also uses loadJob, so a later refresh cancels
                                // it.
                                loadJob?.cancel()
                                loading = true
                                renderContent()
                                loadJob = context.lifecycleScope.launch {
                                    errorMessage = null
                                    loadTeamToday(true)
                                    loading = false
                                    renderContent()
                                }
                            },
                            ViewBuilders.createTopMarginParams(context, 8),
                        )
                    }
                }
                panel.addView(people, ViewBuilders.createTopMarginParams(context, 12))
            }
        }
        // The loading row goes after the tab's content, so cached data stays visible while a
        // reload runs.
        if (loading) panel.addView(ViewBuilders.createSection(context, "กำลังโหลด…", Palette.textSecondary, null, null), ViewBuilders.createTopMarginParams(context, 6))
        // The error section retries the current tab with force, which repeats the failed load.
        errorMessage?.let {
            panel.addView(
                ViewBuilders.createSection(context, it, Palette.warning, Pair("ลองอีกครั้ง") { refreshTab(tab, true) }, R.drawable.ic_alert),
                ViewBuilders.createTopMarginParams(context, 6),
            )
        }
    }

    /**
     * Joins a non-blank role and the store name with a spaced dot, so a role of Manager at a store
     * named Central gives "Manager · Central". When both are missing it returns a default title.
     */
    private fun employeeSubtitle(): String {
        val role = session.prefs.getString("bound_employee_role", null)
        val subtitle = listOfNotNull(if (role != null && !role.isBlank()) role else null, session.storeName).joinToString(" · ")
        return if (subtitle.isBlank()) "หัวหน้า" else subtitle
    }

    /**
     * Rebuilds the whole screen from scratch. It shows the PIN binding page when the device is not
     * bound, and otherwise shows the main view and starts an approvals load. It records the
     * binding state for onResume and drops any overlay and header references, since their views
     * were just removed.
     */
    fun renderRoot() {
        root.removeAllViews()
        overlay = null
        header = null
        loggedIn = session.isBound
        // The team of an earlier user is dropped, so the team tab loads again on its next tap.
        teamSummary = null
        // The PIN page is built on the binding's activity and ends with an early return, so no
        // approvals load is started while unbound.
        if (!loggedIn) {
            // The binding is given renderRoot as its callback.
            val binding = PunchScreenBinding(context, session, repository) { renderRoot() }
            val pinContext = binding.activity
            val page = LinearLayout(pinContext)
            page.orientation = LinearLayout.VERTICAL
            page.gravity = Gravity.CENTER_HORIZONTAL
            page.setPadding(UiHelpers.dp(pinContext, 20), UiHelpers.dp(pinContext, 24), UiHelpers.dp(pinContext, 20), UiHelpers.dp(pinContext, 24))
            page.setBackgroundColor(Palette.pageBackground)
            val card = ViewBuilders.createCardLayout(pinContext)
            val titleRow = LinearLayout(pinContext)
            titleRow.gravity = Gravity.CENTER_VERTICAL
            val logo = ImageView(pinContext)
            logo.setImageResource(R.drawable.zunhr_logo)
            logo.adjustViewBounds = true
            val logoParams = LinearLayout.LayoutParams(UiHelpers.dp(pinContext, 40), UiHelpers.dp(pinContext, 40))
            logoParams.marginEnd = UiHelpers.dp(pinContext, 12)
            titleRow.addView(logo, logoParams)
            val titleColumn = LinearLayout(pinContext)
            titleColumn.orientation = LinearLayout.VERTICAL
            titleColumn.addView(UiHelpers.textView(pinContext, "เครื่องนี้เป็นของใคร", 22f, Palette.textPrimary, true))
            val storeLabel = binding.config.storeName ?: ("ร้าน #" + binding.config.prefs.getLong("store_id", 0L))
            titleColumn.addView(UiHelpers.textView(pinContext, storeLabel, 13f, Palette.textSecondary, false))
            titleRow.addView(titleColumn, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            card.addView(titleRow)
            card.addView(
                UiHelpers.textView(pinContext, "ใส่ PIN ของคุณเพื่อยืนยันว่าเครื่องนี้เป็นของหัวหน้าคนไหน — ทุกการอนุมัติจะถูกบันทึกในชื่อบัญชีนี้", 14.5f, Palette.textSecondary, false),
                ViewBuilders.createTopMarginParams(pinContext, 14),
            )
            ProgressBar(pinContext).visibility = View.GONE
            // The PIN field is numeric and masked, centred in large text, and limited to six
            // characters by the length filter.
            val pin = UiHelpers.editText(pinContext, "PIN 6 หลัก", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
            pin.gravity = Gravity.CENTER
            pin.textSize = 24f
            pin.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
            val pinText: CharSequence? = pin.text
            // Letter spacing starts at 0.25 only if the field already has text. The watcher is
            // given the same value and the field.
            pin.letterSpacing = if (pinText != null && pinText.length != 0) 0.25f else 0f
            pin.addTextChangedListener(LetterSpacingWatcher(0.25f, pin))
            card.addView(pin, ViewBuilders.createTopMarginParams(pinContext, 14))
            val pinHint = UiHelpers.textView(pinContext, "PIN เดียวกับที่ใช้ตอกบัตรที่จอหน้าร้าน", 12.5f, Palette.textSecondary, false)
            pinHint.gravity = Gravity.CENTER
            card.addView(pinHint, ViewBuilders.createTopMarginParams(pinContext, 8))
            val progress = ProgressBar(pinContext)
            progress.visibility = View.GONE
            val bindButton = ViewBuilders.createActionButton(Palette.accent, Palette.textOnAccent, pinContext, "ผูกเครื่องกับบัญชีของฉัน") {}
            // Replaces the empty action set up on the previous line. The submit listener is given
            // the field, hint, button, progress bar and binding.
            bindButton.setOnClickListener(PinSubmitListener(pin, pinHint, bindButton, progress, binding))
            card.addView(bindButton, ViewBuilders.createTopMarginParams(pinContext, 14))
            val progressParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiHelpers.dp(pinContext, 28))
            progressParams.topMargin = UiHelpers.dp(pinContext, 4)
            card.addView(progress, progressParams)
            card.addView(
                UiHelpers.textView(pinContext, "ผูกครั้งเดียวพอ หลังจากนี้ไม่ต้องกรอก PIN อีก — ถ้าเปลี่ยนคนใช้เครื่อง ให้กด “เปลี่ยนผู้ใช้” ในหน้าบัญชี", 12.5f, Palette.textSecondary, false),
                ViewBuilders.createTopMarginParams(pinContext, 12),
            )
            val maxWidth = UiHelpers.dp(pinContext, 560)
            val available = pinContext.resources.displayMetrics.widthPixels - UiHelpers.dp(pinContext, 40)
            // The card is at most 560dp wide and never wider than the screen minus the page's 20dp
            // side paddings. For example, a 411dp-wide phone gives a 371dp card, while an 800dp
            // tablet gives 560dp.
            page.addView(card, LinearLayout.LayoutParams(if (maxWidth > available) available else maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT))
            val scroll = ScrollView(pinContext)
            scroll.setBackgroundColor(Palette.pageBackground)
            scroll.addView(page)
            root.addView(scroll, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            return
        }
        // Builds the main view before starting the load, so renderContent has the content panel to
        // draw into when the load finishes.
        root.addView(createContentView(), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // This load replaces the tab's own first load in loadJob, so a later refreshTab cancels
        // it; it clears the loading flag that the cancelled one set.
        if (session.isBound) {
            // Cancels any earlier job before storing this one in loadJob.
            loadJob?.cancel()
            loadJob = context.lifecycleScope.launch {
                loadApprovals()
                loading = false
                renderContent()
            }
        }
    }
}
