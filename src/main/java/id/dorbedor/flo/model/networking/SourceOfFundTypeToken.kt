/*
 * Gson type token for a Map from String to String, used when deserializing generic maps.
 */
package id.dorbedor.flo.model.networking

import com.google.gson.reflect.TypeToken

class SourceOfFundTypeToken : TypeToken<Map<String, String>>()
