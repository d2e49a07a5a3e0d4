package id.dorbedor.flo.screen.home.beranda.billerproduct.contact

import android.content.Context
import id.dorbedor.flo.model.Phone

/**
 * Contacts whose name or number matches what is typed in the phone field, as in the contact list,
 * but only those with a number; [filter] says whether any match. A tap reports the contact.
 */
class ContactBestGuessesAdapter(context: Context, list: ArrayList<Phone>, listener: OnPhoneSelectedListener) :
        ChooseContactAdapter(context, list, listener) {

    /**
     * Contacts whose number is null or empty are never listed, whatever is typed.
     */
    override fun shows(phone: Phone) = !phone.phone.isNullOrEmpty()
}
