/*
 * Keeps app settings in one private SharedPreferences file. Strings, including the user and
 * favourite JSON text, are AES-encrypted with a fixed password on write and decrypted on read.
 * Booleans and numbers are stored as plain values. Crypto or Base64 failures become "", which
 * readers turn into "" or "{}". Writes use apply(), so they are visible in memory at once and
 * reach disk later.
 */
package id.dorbedor.baseapp.util

import android.content.Context
import android.content.SharedPreferences
import com.scottyab.aescrypt.AESCrypt
import id.dorbedor.baseapp.BaseConstants
import java.security.GeneralSecurityException

fun Context.pref(): SharedPreferences = getSharedPreferences(BaseConstants.PREF.PREF_NAME, Context.MODE_PRIVATE)
fun Context.prefContains(strKey: String) = pref().contains(strKey)
private fun encryptPref(value: String): String = try {
	AESCrypt.encrypt("${BaseConstants.PREF.PASSWORD_PREF}", value)
} catch (e: GeneralSecurityException) { "" }

private fun decryptPref(value: String): String = try {
	AESCrypt.decrypt("${BaseConstants.PREF.PASSWORD_PREF}", value)
} catch (e: GeneralSecurityException) { "" } catch (e: IllegalArgumentException) { "" } // not base-64: never encrypted here
/**
 * Only these five types are written; a Double or null matches no branch, and an empty edit is
 * still applied.
 */
fun Context.saveToPref(strKey: String, value: Any?) {
	pref().edit().run {
		when (value) {
			is String -> putString(strKey, encryptPref(value))
			is Boolean -> putBoolean(strKey, value)
			is Float -> putFloat(strKey, value)
			is Int -> putInt(strKey, value)
			is Long -> putLong(strKey, value)
		}
		apply()
	}
}
fun Context.deleteFromPref(strKey: String) = pref().edit().run {
	remove(strKey)
	apply()
}
fun Context.getStringFromPref(strKey: String): String {
	pref().getString(strKey, "")?.let {
		val str = decryptPref(it)
		// A blank result, whether from a failed decrypt or a stored whitespace string, is returned
		// as "".
		return if(str.isBlank()) "" else str
	}
	return ""
}
fun Context.getBooleanFromPref(strKey: String): Boolean = pref().getBoolean(strKey, false)

fun Context.setPrefUser(user: String) = pref().edit().run {
	putString("user", encryptPref(user))
	apply()
}
fun Context.getPrefUser(): String {
	if (prefContains("user")) {
		pref().getString("user", "{}")?.let {
			val str = decryptPref(it)
			// "{}" is returned instead of "" so callers always get parseable empty-object JSON;
			// isBlank already covers the isEmpty case.
			return if(str.isBlank() || str.isEmpty()) "{}" else str
		}
	}
	return "{}"
}
fun Context.removePrefUser() = pref().edit().run {
	remove("user")
	apply()
}
fun Context.setPrefFavourite(favourites: String) = pref().edit().run {
	putString("favourite_list", encryptPref(favourites))
	apply()
}
fun Context.getPrefFavourite(): String {
	if (prefContains("favourite_list")) {
		pref().getString("favourite_list", "{}")?.let {
			val str = decryptPref(it)
			return if(str.isBlank() || str.isEmpty()) "{}" else str
		}
	}
	return "{}"
}

/**
 * This flag is stored as a plain boolean without encryption, so getBooleanFromPref can read it
 * directly.
 */
fun Context.setPrefSecure(enable: Boolean) = pref().edit().run {
	putBoolean("enable_secure", enable)
	apply()
}

fun Context.getPrefSecure(): Boolean = if (this.prefContains("enable_secure")) {
	this.getBooleanFromPref("enable_secure")
} else {
	false
}
