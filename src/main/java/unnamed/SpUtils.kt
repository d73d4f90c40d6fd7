/*
 * Saves and reads settings in a private SharedPreferences file; init must run before any other
 * call, because the lateinit handle throws if it is read before it is set.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * Key-value settings kept in the "sp" SharedPreferences file.
 */
object SpUtils {
    private lateinit var sp: SharedPreferences

    fun init(app: Application) {
        sp = app.getSharedPreferences("sp", Context.MODE_PRIVATE)
    }

    /**
     * Picks the typed setter by the value's runtime type; any other type, Double included, is
     * stored as its toString text and can be read back only through getString.
     */
    fun put(key: String, value: Any) {
        val editor = sp.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun getString(key: String, def: String = ""): String = sp.getString(key, def) ?: def

    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)
}
