package app.punch

import android.os.SystemClock
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * flush คิว punch ใน prefs "punch_queue" ผ่าน /api/hr/punch/batch (ทีละไม่เกิน 50 รายการ)
 */
class PunchSyncer(
  val config: AppConfig,
  val clock: PunchClock,
  val api: ApiClient,
  val rejections: RejectionStore,
) {
  // กัน flush ซ้อน — ห้าม drain คิวพร้อมกันสองทาง
  val queueMutex = Mutex()
  // อ่านคิว→บันทึกคิว เป็น read-modify-write → ล็อกเฉพาะช่วงอ่าน/ลบคิว (ไม่ครอบช่วงยิง HTTP)
  val punchMutex = Mutex()

  /** flush punch queue — queueMutex กัน flush ซ้อน */
  suspend fun syncPunches(): FlushResult = queueMutex.withLock { drainQueue() }

  /** ดูดคิวทีละก้อนจนหมด; ออก loop เมื่อ HTTP error ที่ยื้อไว้ได้, ตอบ 2xx ที่อ่านไม่ได้ หรือไม่มีรายการให้ล้าง */
  suspend fun drainQueue(): FlushResult {
    val batchSize = 50
    // เพดานขนาด payload (นับเป็นความยาว json) ต่อก้อน
    val maxBytes = 1_500_000
    var accepted = 0
    var rejected = 0
    var flushOnline = true
    while (true) {
      // อ่านคิวมาดูดทีละก้อน — ล็อก punchMutex เฉพาะช่วงอ่าน
      val drained: List<JSONObject> = punchMutex.withLock {
        val q = readQueue()
        // รายการแรกเข้าก้อนเสมอ แม้ใหญ่เกิน maxBytes
        val out = ArrayList<JSONObject>(batchSize)
        var bytes = 0
        for (idx in 0 until minOf(q.length(), batchSize)) {
          val obj = q.optJSONObject(idx) ?: continue
          // String length, not UTF-8 bytes, so Thai text counts as one per character.
          val sz = obj.toString().length // ~ขนาด json ดิบ
          // Without this the first entry alone could exceed maxBytes, leave the batch empty and
          // end the loop with the queue stuck.
          if (out.isNotEmpty() && bytes + sz > maxBytes) break // เต็มก้อนขนาดแล้ว — เหลือให้รอบหน้า
          out.add(obj)
          bytes += sz
        }
        out
      }
      // The queue is empty, or its first 50 slots hold no JSON objects.
      if (drained.isEmpty()) break

      // ค้น punch ดิบจาก uuid ของ row ตอบกลับ → สร้างประวัติการปฏิเสธได้
      val byUuid = LinkedHashMap<String, JSONObject>(maxOf(16, drained.size * 4 / 3 + 1))
      // A missing uuid maps to "", and for a repeated uuid the last entry wins.
      for (d in drained) byUuid[d.optString("client_uuid")] = d

      val punches = JSONArray()
      for (obj in drained) {
        // ส่งสำเนา — ไม่แก้ entry ในคิว
        val copy = JSONObject(obj.toString())
        val queued = copy.optLong("_queued_elapsed_ms", -1L)
        // ขาด anchor = ไม่รู้เวลาจริง → ถือเป็น offline
        val elapsedSince = if (queued < 0) Long.MAX_VALUE else SystemClock.elapsedRealtime() - queued
        // ลงคิวนาน ≥ 15 วิ (หรือเวลาติดลบ) → offline
        copy.put("offline", elapsedSince < 0 || elapsedSince >= 15_000L)
        // key ภายในของคิว — ลบก่อนส่ง
        copy.remove("_queued_elapsed_ms")
        copy.remove("_punched_epoch_ms")
        copy.remove("_who")
        punches.put(copy)
      }
      val body = JSONObject().put("punches", punches).toString()
      val res = withContext(Dispatchers.IO) { api.request("/api/hr/punch/batch", "POST", body) }
      if (!res.isSuccessful) {
        val code = res.code
        // ไม่ใช่ 4xx, 4xx ที่ retry ได้, 401/403 → ยื้อไว้ ไม่ทิ้ง
        if (code !in 400..499 || code in RetryableStatusCodes.CODES || code == 401 || code == 403) {
          flushOnline = false
          break
        }
        // 4xx ที่ retry ไม่หาย → poison: ทิ้ง batch นี้ + เก็บประวัติ แล้วไปก้อนถัดไป
        val dropped = LinkedHashSet<String>()
        // A blank uuid goes in too, so removeSent also drops the entries without one.
        drained.forEach { o -> dropped.add(o.optString("client_uuid")) }
        config.recordError("punch_batch", "dropped ${drained.size} poison entries on HTTP $code")
        // Every drained entry gets a record, including ones with a blank uuid.
        rejections.appendRejections(ArrayList(drained.map { toRecord(it, "http_$code", null) }))
        removeSent(dropped)
        rejected += drained.size
        continue
      }
      // parse ตอบกลับ — (client_uuid, (status, reason, message)); อ่านไม่ได้ = null
      val rows: List<Pair<String, Triple<String, String?, String?>>>? = runCatching {
        val text = res.body.trim()
        val arr = when {
          text.startsWith("[") -> JSONArray(text)
          else -> JSONObject(text).let { it.optJSONArray("results") ?: it.optJSONArray("punches") ?: it.optJSONArray("data") }
        } ?: return@runCatching null
        val out = ArrayList<Pair<String, Triple<String, String?, String?>>>()
        for (i in 0 until arr.length()) {
          val o = arr.optJSONObject(i) ?: continue
          val cu = o.optString("client_uuid").takeIf { it.isNotBlank() } ?: continue
          val reason = o.optString("reason").takeIf { it.isNotBlank() && it != "null" }
          // รายละเอียดจาก backend — เก็บคู่ reason ลงแถวประวัติ
          val message = o.optString("message").takeIf { it.isNotBlank() && it != "null" }
          // A row without status is treated as created and cleared.
          out.add(cu to Triple(o.optString("status").ifBlank { "created" }, reason, message))
        }
        out
      }.getOrNull()
      if (rows == null) {
        // ตอบ 2xx แต่อ่านไม่ได้ → เก็บทั้ง batch ไว้ retry
        config.recordError("punch_batch", "unparseable 2xx body")
        flushOnline = false
        break
      }
      val clearable = LinkedHashSet<String>()
      val newly = ArrayList<Rejection>()
      for ((cu, result) in rows) {
        val (status, reason, message) = result
        // Any other status, including "error", leaves the entry queued.
        when (status) {
          "accepted", "ok", "created", "duplicate" -> clearable.add(cu)
          "rejected" -> {
            clearable.add(cu) // rejected = ตัดสิน final — เคลียร์ + เก็บประวัติ
            byUuid[cu]?.let { newly.add(toRecord(it, reason ?: "rejected", message)) }
          }
          "error" -> {} // ไม่ล้าง — คงไว้ในคิว
        }
      }
      if (clearable.isNotEmpty()) {
        rejections.appendRejections(newly)
        // Cleared rows minus rejection records. With 10 cleared and 2 rejected, accepted goes up
        // by 8.
        accepted += clearable.size - newly.size; rejected += newly.size
        removeSent(clearable); continue // เอาท่อนออก → pop ชุดถัดไป
      }
      // 2xx แต่ไม่มีรายการให้ล้าง
      flushOnline = false
      break
    }
    return FlushResult(accepted, rejected, queueSize(), flushOnline)
  }

  /** ลบ punch ที่จัดการแล้วตาม clientUuids ออกจาก punch queue (อ่าน→กรอง→บันทึก ภายใต้ punchMutex) */
  suspend fun removeSent(clientUuids: Set<String>) {
    punchMutex.withLock {
      val kept = run {
        // The queue is read again so punches enqueued during the HTTP call are kept.
        val old = readQueue()
        JSONArray().also { arr ->
          for (idx in 0 until old.length()) {
            val obj = old.optJSONObject(idx) ?: continue
            if (obj.optString("client_uuid") !in clientUuids) arr.put(obj)
          }
        }
      }
      // commit is synchronous, so the write lands before punchMutex is released.
      withContext(Dispatchers.IO) { config.prefs.edit().putString("punch_queue", kept.toString()).commit() }
    }
  }

  /**
   * อ่านคิว punch — JSON พัง = บันทึก error + ลบ key แล้วคืนคิวว่าง
   */
  fun readQueue(): JSONArray {
    // This return leaves readQueue. Only a parse failure reaches the lines below. A missing key
    // parses as "[]".
    runCatching { return JSONArray(config.prefs.getString("punch_queue", "[]")) }.onFailure {
      config.recordError("queue", "corrupt json dropped: ${it.javaClass.simpleName}")
      // apply is asynchronous, and the empty array returned meanwhile matches the removed key.
      config.prefs.edit().remove("punch_queue").apply()
    }
    return JSONArray()
  }

  /**
   * แปลง punch ดิบ (รวม metadata ที่ฝังไว้ในคิว) + เหตุปฏิเสธ เป็นแถวประวัติการปฏิเสธ
   */
  fun toRecord(obj: JSONObject, reason: String, message: String?) = Rejection(
    obj.optString("client_uuid"),
    obj.optString("_who").takeIf { it.isNotBlank() } ?: "ไม่ทราบชื่อ (ตอกตอนออฟไลน์)",
    obj.optString("direction").takeIf { it.isNotBlank() },
    obj.optLong("_punched_epoch_ms", 0L),
    reason,
    clock.currentReading().epochMs, // เวลาที่รู้ผลปฏิเสธ ไม่ใช่เวลาตอก
    message,
  )

  /** จำนวน punch ที่ค้างอยู่ใน queue (อ่านไม่ได้ = 0) */
  fun queueSize(): Int = runCatching { readQueue().length() }.getOrDefault(0)

  companion object {
    // รหัสเหตุปฏิเสธที่ถือว่าแน่นอน
    val STRONG_DEFINITIVE = setOf(
      "invalid_qr",
      "invalid_pin",
      "pin_ambiguous",
      "employee_not_found",
      "employee_not_resolved",
      "session_expired",
    )

    private val ISO_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).apply {
      timeZone = TimeZone.getTimeZone("UTC")
    }
  }
}
