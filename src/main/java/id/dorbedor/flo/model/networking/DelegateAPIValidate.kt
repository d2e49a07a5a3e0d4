/*
 * Single-method listener receiving a validation flag with its description text.
 */
package id.dorbedor.flo.model.networking

interface DelegateAPIValidate {
    fun onValidate(isValidate: Boolean,description:String)
}
