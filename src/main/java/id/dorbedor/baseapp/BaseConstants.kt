package id.dorbedor.baseapp

object BaseConstants {

    /**
     * Preference file settings. AppApplication overwrites NAME and PASSWORD_PREF from string resources
     * before any preference is used; PrefsKt reads the file name through PREF_NAME.
     */
    object PREF {
        var NAME = "flo_pref"
        var PASSWORD_PREF = ""
        /**
         * A getter, so it always reflects NAME as overwritten at run time.
         */
        val PREF_NAME: String get() = NAME
    }
}
