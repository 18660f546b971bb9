package app.punch

import org.json.JSONObject

/**
 * Employee ↔ device binding (PIN flow). Persists the bound employee's info
 * to the [AppConfig] cache shown on the Punch screen.
 */
class EmployeeBindRepository(
    private val config: AppConfig,
    private val api: ApiGateway,
) {
    /**
     * POST /api/hr/device/bind-employee { pin } → { employee }. The bind only
     * counts as done when the saved config then reports a bound employee.
     */
    suspend fun bindEmployee(pin: String): Outcome {
        val body = JSONObject().put("pin", pin)
        val res = api.post("/api/hr/device/bind-employee", body)
        if (!res.isSuccessful) {
            return Outcome(
                api.errorMessage(res, "ผูกเครื่องกับพนักงานไม่สำเร็จ"),
                false
            )
        }
        val json = res.json
        val employee = json?.optJSONObject("employee")
            ?: return Outcome("เซิร์ฟเวอร์ตอบกลับไม่ถูกรูปแบบ — ลองใหม่อีกครั้ง", false)
        saveBoundEmployee(employee)

        // saveBoundEmployee writes nothing without a positive id, so a successful response can
        // still leave no bound employee.
        return if (config.isBound) {
            Outcome(null, true)
        } else {
            Outcome("เซิร์ฟเวอร์ไม่ได้บอกว่าเป็นพนักงานคนไหน", false)
        }
    }

    /** true only when /me answers and the local config reports a bound employee. */
    suspend fun isBound(): Boolean {
        // fetchMe may clear the binding, so config.isBound must be read after it.
        val me = fetchMe()
        return me != null && config.isBound
    }

    /**
     * GET /api/hr/me → { employee }. A `not_bound` error or a 404 means this
     * device token isn't bound to anyone: clear the local mirror.
     */
    suspend fun fetchMe(): JSONObject? {
        val res = api.fetch("/api/hr/me")
        if (!res.isSuccessful) {
            // Other failures leave the local binding untouched.
            if (res.error == "not_bound" || res.code == 404) config.clearBinding()
            return null
        }
        val json = res.json ?: return null
        // Accepts the employee either wrapped under "employee" or as the top-level object.
        val employee = json.optJSONObject("employee") ?: json
        saveBoundEmployee(employee)
        return json
    }

    fun saveBoundEmployee(e: JSONObject) {
        // Without a positive id nothing is written, so any earlier binding stays in place.
        val id = e.optLong("id", 0L).takeIf { it > 0 } ?: return
        config.prefs.edit().putLong("bound_employee_id", id).apply()
        val name = UiHelpers.stringOrNull(e, "name") ?: UiHelpers.stringOrNull(e, "nickname") ?: "พนักงาน #$id"
        config.prefs.edit().putString("bound_employee_name", name).apply()
        config.prefs.edit().putString("bound_employee_code", UiHelpers.stringOrNull(e, "code") ?: UiHelpers.stringOrNull(e, "employee_code")).apply()
        // Example: position "Cook" with no department stores "Cook"; with neither, null is stored.
        config.prefs.edit().putString("bound_employee_role", listOfNotNull(UiHelpers.stringOrNull(e, "position"), UiHelpers.stringOrNull(e, "department")).joinToString(" · ").ifBlank { null }).apply()
        config.prefs.edit().putString("bound_employee_photo", UiHelpers.stringOrNull(e, "photo_url")).apply()
    }

    /** POST /api/hr/device/unbind-employee → frees this device. */
    suspend fun unbindEmployee(): Outcome {
        val res = api.post("/api/hr/device/unbind-employee", null)
        if (!res.isSuccessful) {
            return Outcome(
                api.errorMessage(res, "ยกเลิกการผูกกับพนักงานไม่สำเร็จ"),
                false
            )
        }
        config.clearBinding()
        return Outcome(null, true)
    }
}
