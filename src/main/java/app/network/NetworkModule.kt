/*
 * Provides the OkHttp interceptors for the network graph as singletons. The logging interceptor
 * forwards full request and response bodies to Timber at info level. The header interceptor adds
 * headers to each outgoing request.
 */
package app.network

import android.content.Context
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor
import timber.log.Timber

@Module
class NetworkModule(@JvmField val context: Context, private val packageName:String) {


    @Singleton
    @Provides
    fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor { logNetwork(it) }
            .setLevel(HttpLoggingInterceptor.Level.BODY)
    }

    companion object {

        /*
        *
        *
        * logNetwork methods
        *
        **/
        fun logNetwork(message: String) {
            Timber.i(message)
        }
    }


    /*
        *
        *
        * header Interceptor methods
        *
        **/
    @Singleton
    @Provides
    fun provideHeaderInterceptor(): Interceptor {
        return Interceptor { chain ->
            chain.request().newBuilder().also {

                // The package header is sent only when packageName consists of letters, digits,
                // dots, underscores or hyphens; for any other name the request goes out without
                // it.
                if(packageName.matches("[a-zA-Z0-9._-]+".toRegex()))
                    it.addHeader("package", packageName)

                it.addHeader("Content-Type", "application/json")
                it.addHeader("App-Version", "5")

                }.build().let { request ->
                chain.proceed(request)
            }
        }
    }



}
