package id.dorbedor.baseapp.supportclasses

/**
 * DispatchGroup represents a certain n number of task and ready to notify when
 * all task is finished
 */
class DispatchGroup {

    private val TAG = DispatchGroup::class.java.simpleName
    /**
     * Balance of enter() calls minus leave() calls; the group counts as finished once this drops
     * to zero or below.
     */
    private var count = 0
    private var runnable: Runnable? = null

    @Synchronized
    fun enter() {
        count++
    }

    @Synchronized
    fun leave() {
        count--
        notifyGroup()
    }

    fun notify(r: Runnable) {
        this.runnable = r
    }

    private fun notifyGroup() {
        // Fires on every leave that brings the count to zero or lower, so extra leave calls can
        // run the runnable again.
        if (count <= 0 && runnable != null) {
            runnable?.run()
        }
    }
}
