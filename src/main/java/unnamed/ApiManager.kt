/*
 * Builds the Retrofit service lazily on the first getInstance and reuses the same client after
 * that. The interceptor reads the token at send time, so a new login applies without a rebuild.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.Utils
import com.dalsavia.R
import java.util.concurrent.Executor
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

typealias ApiCall<T> = Call<T>
typealias ApiResponse<T> = Response<T>
typealias ApiCallback<T> = Callback<T>

/**
 * The one Retrofit holder: bodies come back as raw Strings, every request carries the stored token,
 * and callbacks run on the main thread.
 */
object ApiManager {

    private val apiService: ApiService by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = SpUtils.getString("token")
                // With no stored token, the request goes out unchanged instead of carrying an
                // empty header.
                val request = if (token.isEmpty()) chain.request()
                else chain.request().newBuilder().header("token", token).build()
                chain.proceed(request)
            }
            .build()
        val mainHandler = Handler(Looper.getMainLooper())
        // The base URL comes from a string resource. Posting callbacks through a main-looper
        // Handler lets them update views directly.
        Retrofit.Builder()
            .baseUrl(Utils.getApp().getString(R.string.base_url))
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor(Executor { mainHandler.post(it) })
            .build()
            .create(ApiService::class.java)
    }

    fun getInstance(): ApiService = apiService
}
