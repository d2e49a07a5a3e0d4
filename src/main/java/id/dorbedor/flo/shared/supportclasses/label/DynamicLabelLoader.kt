/*
 * Fetches a branch's label JSON through API.call and hands it to the listener on the main looper.
 * Failures are only logged.
 */
package id.dorbedor.flo.shared.supportclasses.label

import android.app.Activity
import android.os.Handler
import android.os.Looper
import eu.amirs.JSON
import id.dorbedor.flo.model.networking.API
import id.dorbedor.flo.shared.supportclasses.AppLogger

/** Loads the label set [branch] from the backend ("labels/<branch>"); a failure keeps the screen's defaults. */
class DynamicLabelLoader {
    interface LabelLoadListener {
        fun onLoaded(result: JSON)
    }

    /**
     * The listener is never called when the request fails, or when the activity is finishing by
     * the time the posted block runs.
     */
    fun load(activity: Activity, branch: String, listener: LabelLoadListener) {
        API(activity).call("labels/$branch", null, JSON(""), { labels, status ->
            if (status.isSuccess) Handler(Looper.getMainLooper()).post { if (!activity.isFinishing) listener.onLoaded(labels) }
            else AppLogger.log("DynamicLabelLoader", "labels $branch: ${status.message}")
        }) { it }
    }
}
