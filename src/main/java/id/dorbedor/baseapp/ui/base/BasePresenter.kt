package id.dorbedor.baseapp.ui.base

/** A presenter holds its view between onAttach and onDetach. */
interface BasePresenter<V> {
    fun onAttach(view: V)
    /**
     * After onDetach the presenter must not use the view it held.
     */
    fun onDetach()
}
