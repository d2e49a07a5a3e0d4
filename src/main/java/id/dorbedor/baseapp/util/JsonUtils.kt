/*
 * Extension helpers on the eu.amirs JSON wrapper that read a named field and return a default
 * instead of failing when the key is absent. Each getter serializes the wrapper with toString and
 * asks jsonHasKey before calling key(), so a missing key yields "", 0, 0.0, 0L, false, an empty
 * list or JSON("").
 */
package id.dorbedor.baseapp.util

import eu.amirs.JSON
import org.json.JSONObject

/**
 * The checks short-circuit left to right, so empty text or text not wrapped in braces (an array
 * such as "[1]") returns false before org.json parses anything.
 */
fun jsonHasKey(jsonString: String, key: String) : Boolean = jsonString.isNotEmpty()
    && jsonString.startsWith("{") && jsonString.endsWith("}")
    && JSONObject(jsonString).has(key)

fun JSON.getList(param: String = ""): ArrayList<JSON> {
    val list = ArrayList<JSON>()
    // With no key the wrapper itself is walked as an array; with a key, that field's elements are
    // collected, and an absent key gives an empty list.
    if (param.isEmpty()) {
        repeat(this.count()) {
            list.add(this.index(it))
        }
    } else {
        if (jsonHasKey(this.toString(), param)) {
            repeat(this.key(param).count()) {
                list.add(this.key(param).index(it))
            }
        }
    }
    return list
}

fun JSON.getString(param: String): String {
    if (jsonHasKey(this.toString(), param)) {
        return this.key(param).stringValue()
    }
    return ""
}

fun JSON.getInt(param: String): Int {
    if (jsonHasKey(this.toString(), param)) {
        return this.key(param).intValue()
    }
    return 0
}

// Accepts a real boolean, the string "true" or the number 1 as true
fun JSON.getBoolean(param: String): Boolean {
    val hasKey = jsonHasKey(this.toString(), param)
    if (hasKey) {
        // The raw org.json type decides the rule: "yes" and 2 both reach false, and so does any
        // other type.
        when (JSONObject(this.toString()).get(param)) {
            is Boolean -> return this.key(param).booleanValue()
            is String -> return this.getString(param) == "true"
            is Int -> if (this.getInt(param) == 1) return true
        }
    }
    return false
}

fun JSON.getDouble(param: String): Double {
    if (jsonHasKey(this.toString(), param)) {
        return this.key(param).doubleValue()
    }
    return 0.0
}

fun JSON.getLong(param: String): Long {
    if (jsonHasKey(this.toString(), param)) {
        return this.key(param).longValue()
    }
    return 0L
}

fun JSON.getKey(param: String): JSON {
    if (jsonHasKey(this.toString(), param)) {
        return this.key(param)
    }
    return JSON("")
}
