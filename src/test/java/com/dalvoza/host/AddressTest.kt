/*
 * Tests the address history through its view model under Robolectric. The helpers observe each
 * LiveData while sleeping and pumping the main looper until a non-loading value arrives. The test
 * then checks saving, replacing by id and deleting.
 */
package com.dalvoza.host

import android.os.Looper.getMainLooper
import androidx.lifecycle.LiveData
import com.dalvoza.host.ui.test.db.Address
import com.dalvoza.host.utils.InjectorUtil
import com.hprt.lib_base.data.Resource
import com.yy.ktmes.ui.packingcodecopy.TestMainViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Lets the main looper and the background threads run until ok() holds, 20 s at most. */
fun waitFor(ok: () -> Boolean) {
    // The 20-second deadline keeps a hung call from blocking forever; on timeout the loop just
    // ends and the caller's assertions fail.
    val end = System.currentTimeMillis() + 20000
    while (!ok() && System.currentTimeMillis() < end) {
        // The short sleep lets background threads progress; idling the main looper then delivers
        // any values they posted to observers.
        Thread.sleep(20)
        shadowOf(getMainLooper()).idle()
    }
}

/** Every value live gives, once one of them is no longer loading (status 2). */
fun <T> settled(live: LiveData<Resource<T>>): List<Resource<T>> {
    val seen = ArrayList<Resource<T>>()
    // observeForever needs no lifecycle owner; this observer is never removed, so it keeps
    // collecting for the rest of the test.
    live.observeForever { seen.add(it) }
    waitFor { seen.any { it.status != 2 } }
    return seen
}

@RunWith(RobolectricTestRunner::class)
class AddressTest {
    @Test
    fun historyIsSavedReplacedByKeyAndDeleted() {
        val vm = InjectorUtil.getTestMainFactory().create(TestMainViewModel::class.java)
        // A fresh database reports an error with null data, not an empty list.
        assertEquals(Resource.error<List<Address>>("history is empty", null), settled(vm.getAddrs()).last())
        val home = Address(1, "home")
        val work = Address(2, "work")
        assertEquals(listOf(home, work), settled(vm.saveAddr(home, work)).last().data)
        val moved = Address(1, "new home")
        // Saving id 1 again replaces that row in place, so the moved address takes home's position
        // before work.
        assertEquals(listOf(moved, work), settled(vm.saveAddr(moved)).last().data)
        assertEquals(listOf(work), settled(vm.delAddr(moved)).last().data)
        assertEquals(listOf(work), settled(vm.getAddrs()).last().data)
        // Deleting the last row leaves the history empty, which gives the same error as the first
        // read.
        assertEquals(Resource.error<List<Address>>("history is empty", null), settled(vm.delAddr(work)).last())
    }
}
