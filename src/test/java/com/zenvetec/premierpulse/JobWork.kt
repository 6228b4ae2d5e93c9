package com.zenvetec.premierpulse

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.app.job.JobWorkItem
import android.content.Intent
import android.os.Looper
import androidx.core.app.JobIntentService
import kotlin.concurrent.thread
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowJobScheduler

/**
 * Robolectric's JobScheduler keeps a job enqueued by JobIntentService.enqueueWork but drops its
 * work item, so the service never runs. This shadow also keeps each work's intent, for
 * [runEnqueuedWork].
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class WorkKeepingJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    val work = mutableListOf<Intent>()

    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        this.work.add(work.intent)
        return super.enqueue(job, work)
    }
}

/**
 * Base of tests that run the work the app enqueues for its JobIntentServices. JobIntentService
 * keeps one enqueuer per service in a static map, bound to the scheduler of the first application
 * that enqueued; each test forgets them so its own application's scheduler gets the work.
 */
@Config(shadows = [WorkKeepingJobScheduler::class])
abstract class JobWorkTest : AppTest() {
    @Before
    fun startFresh() {
        val enqueuers = JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer")
        enqueuers.isAccessible = true
        (enqueuers.get(null) as MutableMap<*, *>).clear()
    }
}

/** The intents of the work the app has enqueued (JobIntentService uses the application's scheduler). */
fun enqueuedWork(): MutableList<Intent> = Shadow.extract<WorkKeepingJobScheduler>(
    RuntimeEnvironment.getApplication().getSystemService(JobScheduler::class.java)
).work

/**
 * Runs the oldest enqueued work as JobIntentService does: the service created on the main thread,
 * onHandleWork on a worker thread; then lands what it posted to the main thread.
 */
fun runEnqueuedWork() {
    val intent = enqueuedWork().removeAt(0)
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<JobIntentService>
    val service = Robolectric.buildService(type, intent).create().get()
    val onHandleWork = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
    onHandleWork.isAccessible = true
    var failure: Throwable? = null
    thread { failure = runCatching { onHandleWork.invoke(service, intent) }.exceptionOrNull() }.join()
    failure?.let { throw it }
    shadowOf(Looper.getMainLooper()).idle()
}
