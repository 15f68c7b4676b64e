package com.cysarix.socanextapp

import com.cysarix.socanextapp.data.LoginRequest
import com.cysarix.socanextapp.data.network.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackendLoginTest {
    @Before fun backend() = TestBackend.start()

    @Test
    fun seededDirectorGetsTokenAndWrongPasswordIsRefused() = runBlocking {
        val ok = ApiClient.apiService.login(LoginRequest("3", "director", "Director#2024"))
        assertTrue(ok.isSuccessful)
        assertEquals(5, ok.body()!!.idRol)
        assertTrue(ok.body()!!.token.isNotEmpty())

        val wrong = ApiClient.apiService.login(LoginRequest("3", "director", "nope"))
        assertFalse(wrong.isSuccessful)
    }
}
