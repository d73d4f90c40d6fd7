package unnamed

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * App-wide event bus: every posted object goes to all current subscribers of toObservable().
 */
class RxBus private constructor() {
    /**
     * toSerialized lets post be called from several threads without breaking the subject's call
     * order.
     */
    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) = bus.onNext(event)

    /**
     * A PublishSubject replays nothing, so events posted before subscribing are missed.
     */
    fun toObservable(): Observable<Any> = bus

    companion object {
        private val instance = RxBus()

        @JvmStatic
        fun getDefault(): RxBus = instance
    }
}
