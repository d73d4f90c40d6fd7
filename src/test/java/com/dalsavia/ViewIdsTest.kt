package com.dalsavia

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.ViewIds
import java.io.File

/** Each ViewIds constant that the code passes to findViewById names, in the merged resources, the id of the same name. */
@RunWith(RobolectricTestRunner::class)
class ViewIdsTest {

    @Test
    fun usedViewIdsResolveToTheirNames() {
        val resources = RuntimeEnvironment.getApplication().resources
        val used = File("src/main/java").walk().filter { it.isFile }
            .flatMap { Regex("ViewIds\\.(\\w+)").findAll(it.readText()).map { m -> m.groupValues[1] } }
            .toSortedSet()
        check(used.isNotEmpty())
        for (name in used) {
            val value = ViewIds::class.java.getField(name).getInt(null)
            assertEquals(name, value, R.id::class.java.getField(name).getInt(null))
            assertEquals(name, resources.getResourceEntryName(value))
        }
    }
}
