/*
 * Tests ApiGateway.parseResponse, which turns a reply into an object, an array or neither, and
 * errorMessage, which chooses the text shown for a failed call.
 */
package com.zunhr

import app.punch.ApiGateway
import app.punch.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiGatewayTest {
    private fun parse(code: Int, body: String) = ApiGateway.parseResponse(Response(code, body))

    /**
     * Bodies are trimmed before parsing. A broken, empty or HTML body keeps its status code but
     * leaves json, array and error all null.
     */
    @Test fun envelopeIsATrimmedObjectOrArrayAndAnythingElseIsNone() {
        val obj = parse(422, "\n  {\"error\":\"invalid_pin\",\"message\":\"x\"} ")
        assertEquals("invalid_pin", obj.error)
        assertEquals("x", obj.json.getString("message"))
        assertNull(obj.array)
        val arr = parse(200, " [1,2]\n")
        assertEquals(2, arr.array.length())
        assertNull(arr.json)
        assertNull(arr.error)
        for (body in listOf("{broken", "[1,", "", "<html>")) {
            val r = parse(502, body)
            assertEquals(502, r.code)
            assertEquals(listOf(null, null, null), listOf(r.json, r.array, r.error))
        }
    }

    @Test fun serverMessageThenErrorCodeThenStatusSentence() {
        val api = TestSupport.launch().apiClient
        fun msg(code: Int, body: String) = ApiGateway(api).errorMessage(parse(code, body), "ส่งไม่สำเร็จ")
        val pin = "PIN ไม่ถูกต้อง — ลองใหม่ ถ้าลืมให้หัวหน้าตั้ง PIN ใหม่ให้"
        // A server message of up to 300 characters is shown as is. At 301 characters, or when it
        // is this English text, empty or a JSON null, the invalid_pin code supplies its own
        // sentence.
        assertEquals("ก".repeat(300), msg(422, """{"error":"invalid_pin","message":"${"ก".repeat(300)}"}"""))
        assertEquals(pin, msg(422, """{"error":"invalid_pin","message":"${"ก".repeat(301)}"}"""))
        assertEquals(pin, msg(422, """{"error":"invalid_pin","message":"The pin is invalid."}"""))
        assertEquals(pin, msg(400, """{"error":"invalid_pin","message":""}"""))
        assertEquals(pin, msg(400, """{"error":"invalid_pin","message":null}"""))

        // For validation errors the first field error wins. When every field error is blank, a
        // generic sentence follows the caller's prefix.
        assertEquals("ต้องระบุ pin", msg(422, """{"error":"invalid_request","message":"The given data was invalid.","errors":{"pin":["ต้องระบุ pin"]}}"""))
        assertEquals("ส่งไม่สำเร็จ — ข้อมูลที่กรอกไม่ผ่านการตรวจ ตรวจแล้วส่งใหม่", msg(422, """{"errors":{"pin":[" "]}}"""))
        // A non-JSON 503 gets a server-fault sentence, and an unknown code gets the prefix with
        // HTTP and the code.
        assertEquals("ส่งไม่สำเร็จ — เซิร์ฟเวอร์ขัดข้อง (503) แจ้งผู้ดูแลระบบพร้อมเวลาที่กด", msg(503, "<html>"))
        assertEquals("ส่งไม่สำเร็จ (HTTP 418)", msg(418, "{}"))

        // A refused connection first sets the client's last transport cause, which a code-0
        // message then embeds.
        api.request("http://127.0.0.1:1/x", "GET", null, null)
        assertEquals("ส่งไม่สำเร็จ — ต่อเซิร์ฟเวอร์ไม่ได้ (ต่อไม่ติด) ลองใหม่เมื่อเน็ตกลับมา", msg(0, "Connection refused"))
    }
}
