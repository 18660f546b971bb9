/*
 * Tests EmployeeBindRepository against a local peer whose reply the test swaps between calls. It
 * checks how an employee object is saved to prefs, and which replies from the me lookup keep or
 * clear the binding.
 */
package com.zunhr

import app.punch.ApiGateway
import app.punch.EmployeeBindRepository
import com.zunhr.TestSupport.prefs
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmployeeBindRepositoryTest {
    /**
     * The field is volatile because the peer's handler reads it on its own thread while the test
     * changes it.
     */
    @Volatile private var me = 200 to """{"employee":{"id":101,"name":"สมชาย ใจดี"}}"""
    private val server = TestSupport.peer { TestSupport.reply(it, me.first, me.second) }
    private val repo by lazy {
        val activity = TestSupport.launch()
        // The host is pointed at the peer's port and a token is set before the repository is built
        // over the activity's settings.
        prefs().edit().putString("host", "http://127.0.0.1:${server.address.port}").putString("api_token", "t").commit()
        EmployeeBindRepository(activity.prefs, ApiGateway(activity.apiClient))
    }

    @After fun tearDown() = server.stop(0)

    private fun saved() = listOf("name", "code", "role", "photo").map { prefs().getString("bound_employee_$it", null) }
    private fun boundId() = prefs().getLong("bound_employee_id", 0)

    @Test fun savesTheEmployeeFieldsAndIgnoresOneWithoutAnId() {
        repo.saveBoundEmployee(JSONObject("""{"id":7,"nickname":"ชาย","employee_code":"E7","position":"หัวหน้า","department":"ครัว","photo_url":"http://h/p.jpg"}"""))
        assertEquals(7L, boundId())
        // The nickname is preferred as the name, and position and department are joined with a
        // middle dot.
        assertEquals(listOf("ชาย", "E7", "หัวหน้า · ครัว", "http://h/p.jpg"), saved())
        repo.saveBoundEmployee(JSONObject("""{"id":"8","code":"E8","department":" "}"""))
        // A string id is accepted, a blank department is dropped, and a missing name becomes a
        // numbered placeholder.
        assertEquals(listOf("พนักงาน #8", "E8", null, null), saved())
        // An id of 0 is ignored, so the earlier binding stays.
        repo.saveBoundEmployee(JSONObject("""{"id":0,"name":"ใครก็ได้"}"""))
        assertEquals(8L, boundId())
        assertEquals("พนักงาน #8", saved()[0])
    }

    @Test fun fetchMeClearsTheBindingOnlyWhenTheServerSaysUnbound() {
        // The reply may wrap the employee in an employee key or be the employee itself, and both
        // forms are saved.
        assertEquals(101L, runBlocking { repo.fetchMe() }!!.getJSONObject("employee").getLong("id"))
        assertEquals("สมชาย ใจดี", saved()[0])
        me = 200 to """{"id":102,"name":"สมหญิง"}"""
        runBlocking { repo.fetchMe() }
        assertEquals(102L, boundId())
        // Server errors and auth failures return null but leave the binding in place.
        for (failure in listOf(500 to "{}", 401 to """{"error":"unauthenticated"}""", 403 to """{"error":"forbidden"}""")) {
            me = failure
            assertNull(runBlocking { repo.fetchMe() })
            assertEquals(102L, boundId())
        }
        // A 409 not_bound clears the id and the saved name, and a 404 clears the id too.
        me = 409 to """{"error":"not_bound"}"""
        assertNull(runBlocking { repo.fetchMe() })
        assertEquals(listOf(0L, null), listOf(boundId(), saved()[0]))

        repo.saveBoundEmployee(JSONObject("""{"id":102}"""))
        me = 404 to "{}"
        assertNull(runBlocking { repo.fetchMe() })
        assertEquals(0L, boundId())
    }
}
