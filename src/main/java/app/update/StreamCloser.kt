package app.update

import okhttp3.Response
import kotlin.coroutines.CoroutineContext

/** Closes the response body; the cause and the context are ignored. */
internal val CLOSER = { _: Throwable, value: Response, _: CoroutineContext -> value.close(); Unit }
