package id.dorbedor.baseapp.ui.base

/**
 * The default body means views without progress need no override.
 */
interface BaseView {
    /** Called when a running request ends; views that show progress override it. */
    fun onFinishProgress() {}
}
