package id.dorbedor.flo.shared.prefs

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import id.dorbedor.baseapp.util.getPrefUser
import id.dorbedor.baseapp.util.getStringFromPref
import id.dorbedor.baseapp.util.pref
import id.dorbedor.baseapp.util.prefContains
import id.dorbedor.baseapp.util.saveToPref
import id.dorbedor.baseapp.util.setPrefUser
import id.dorbedor.flo.R
import id.dorbedor.flo.model.BalanceInquiry
import id.dorbedor.flo.model.Menu
import id.dorbedor.flo.model.Promo
import id.dorbedor.flo.model.UpdateProfile
import id.dorbedor.flo.model.User

/*
 * Session and cached data over PrefsKt (strings AES-encrypted). Models are stored as Gson text:
 * the user under PrefsKt's "user" key, cached home data under "balance", "menu" and "promo".
 */

private const val KEY_BASE_URL = "base_url"
private const val KEY_BALANCE = "balance"
private const val KEY_MENU = "menu"
private const val KEY_PROMO = "promo"
private const val KEY_PENDING = "pending"
/** SplashScreenView's once-per-install wipe marker. */
private const val KEY_OPENING_WIPED = "remove_old_pref"

/**
 * One Gson instance serves every read and write here.
 */
private val gson = Gson()

private fun <T> Context.readModel(key: String, type: Class<T>): T? {
    // An absent key gives null without reading or parsing anything.
    if (!prefContains(key)) return null
    val text = getStringFromPref(key)
    if (text.isEmpty()) return null
    return try {
        // Text that does not parse is treated as absent rather than thrown.
        gson.fromJson(text, type)
    } catch (e: JsonParseException) {
        null
    }
}

/** The stored user, or User() when none is stored or it cannot be read. */
fun getUser(context: Context): User = try {
    // Gson returns null for empty text, so no stored user also yields User().
    gson.fromJson(context.getPrefUser(), User::class.java) ?: User()
} catch (e: JsonParseException) {
    User()
}

private fun updateUser(context: Context, change: User.() -> Unit) {
    val user = getUser(context)
    // The whole user is read, changed and written back, so fields not touched keep their stored
    // values.
    user.change()
    context.setPrefUser(gson.toJson(user))
}

/** Copies the non-empty fields of [from]; empty ones keep the stored value. */
private fun User.mergeFrom(from: User) {
    // Empty fields never overwrite, so saveUserData cannot clear a field.
    if (from.uid.isNotEmpty()) uid = from.uid
    if (from.msisdn.isNotEmpty()) msisdn = from.msisdn
    if (from.token.isNotEmpty()) token = from.token
    if (from.status.isNotEmpty()) status = from.status
    if (from.name.isNotEmpty()) name = from.name
    if (from.email.isNotEmpty()) email = from.email
}

/** Pref "base_url" (developer mode) else the string resource base_url; always ends with "/". */
fun getBaseUrl(context: Context): String {
    val url = context.getStringFromPref(KEY_BASE_URL).ifEmpty { context.getString(R.string.base_url) }
    // Callers can append paths directly, for example "api" becomes "api/".
    return if (url.endsWith("/")) url else "$url/"
}

/** Ends the session: the stored user keeps msisdn, uid and status but loses its token. */
fun clearToken(context: Context) = updateUser(context) { token = "" }

/** Wipes every preference (session, caches, flags) but the once-per-install wipe marker. */
fun clearAll(context: Context) {
    // Read before clear(), which removes the marker too.
    val wiped = context.prefContains(KEY_OPENING_WIPED)
    // apply() writes to disk in the background; reads see the cleared values at once.
    context.pref().edit().clear().apply()
    // The marker comes back only if it was set, so an install that never wiped still wipes once.
    if (wiped) resetOpeningWelcome(context)
}

/**
 * Puts the app back at its opening state after a full reset or a new registration: marks the
 * first-opening wipe as done, so the next start goes through the welcome flow (splash, onboarding or
 * home) with the data saved from now on instead of wiping it again.
 */
fun resetOpeningWelcome(context: Context) {
    context.saveToPref(KEY_OPENING_WIPED, true)
}

fun saveBalance(context: Context, balance: BalanceInquiry) = context.saveToPref(KEY_BALANCE, gson.toJson(balance))

fun saveMenu(context: Context, menu: Menu) = context.saveToPref(KEY_MENU, gson.toJson(menu))

fun savePromo(context: Context, promo: Promo) = context.saveToPref(KEY_PROMO, gson.toJson(promo))

fun Context.getBalance(): BalanceInquiry? = readModel(KEY_BALANCE, BalanceInquiry::class.java)

fun Context.getMenu(): Menu? = readModel(KEY_MENU, Menu::class.java)

fun Context.getPromo(): Promo? = readModel(KEY_PROMO, Promo::class.java)

fun saveMsisdn(context: Context, msisdn: String) = updateUser(context) { this.msisdn = msisdn }

fun saveUid(context: Context, uid: String) = updateUser(context) { this.uid = uid }

fun saveUserStatus(context: Context, status: String) = updateUser(context) { this.status = status }

/** Stores the registered member over the current user (non-empty fields win). */
fun saveUserData(context: Context, user: User) = updateUser(context) { mergeFrom(user) }

/** Stores the login result; its token (api key) always replaces the stored one. */
fun saveUserWithApiKey(context: Context, user: User) = updateUser(context) {
    mergeFrom(user)
    // Unlike mergeFrom, an empty token from the login result clears the stored one.
    token = user.token
}

/** Keeps the stored user's name and email in line with the updated profile. */
fun Context.saveUpdateProfile(profile: UpdateProfile) = updateUser(this) {
    // An empty name or email in the profile keeps the stored value.
    if (profile.name.isNotEmpty()) name = profile.name
    if (profile.email.isNotEmpty()) email = profile.email
}

/** Whether the last check found pending bills (set from the home screen). */
fun Context.setPending() = saveToPref(KEY_PENDING, true)

fun Context.setPendingFalse() = saveToPref(KEY_PENDING, false)

