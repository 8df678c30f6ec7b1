/*
 * Dagger factory that assembles the OkHttpClient from injected providers. It pulls the header
 * interceptor and response cache, then sets 60-second read and write timeouts and a 10-second
 * connect timeout. It registers the header interceptor as an application interceptor, so every
 * call made through this client carries those headers.
 */
package app.network

import dagger.internal.Factory
import dagger.internal.Preconditions
import java.util.concurrent.TimeUnit
import javax.inject.Provider
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class OkHttpClientFactory(
    private val module: NetworkModule,
    private val loggingInterceptorProvider: Provider<HttpLoggingInterceptor>,
    private val headerInterceptorProvider: Provider<Interceptor>,
    private val cacheProvider: Provider<Cache>
) : Factory<OkHttpClient> {

    override fun get(): OkHttpClient {
        // The logging interceptor is resolved but not attached to the client.
        val loggingInterceptor: HttpLoggingInterceptor = loggingInterceptorProvider.get()
        val headerInterceptor: Interceptor = headerInterceptorProvider.get()
        val cache: Cache = cacheProvider.get()
        val unit = TimeUnit.SECONDS
        // Dagger requires a non-null @Provides result, so this throws if the built client is ever
        // null.
        return Preconditions.checkNotNullFromProvides(
            OkHttpClient.Builder()
                .readTimeout(60L, unit)
                .writeTimeout(60L, unit)
                .connectTimeout(10L, unit)
                .addInterceptor(headerInterceptor)
                .cache(cache)
                .build()
        )
    }
}
