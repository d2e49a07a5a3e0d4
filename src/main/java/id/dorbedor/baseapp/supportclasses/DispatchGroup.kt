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
    private var entered = false

    @Synchronized
    fun enter() {
        entered = true
        count++
    }

    @Synchronized
    fun leave() {
        count--
        notifyGroup()
    }

    /**
     * Once tasks were entered and all have left, the runnable runs at once. A group that never had
     * a task waits for its first leave.
     */
    @Synchronized
    fun notify(r: Runnable) {
        this.runnable = r
        if (entered) notifyGroup()
    }

    private fun notifyGroup() {
        // Fires on every leave that brings the count to zero or lower, so extra leave calls can
        // run the runnable again.
        if (count <= 0 && runnable != null) {
            runnable?.run()
        }
    }
}
