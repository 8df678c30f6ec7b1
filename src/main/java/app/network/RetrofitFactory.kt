/*
 * Dagger factory that builds the Retrofit instance on top of the injected OkHttpClient. It uses a
 * kotlinx.serialization converter that reads and writes bodies as application/json.
 */
package app.network

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class RetrofitFactory(
    private val module: NetworkModule,
    private val httpClientProvider: Provider<OkHttpClient>
) : Factory<Retrofit> {

    override fun get(): Retrofit {
        val httpClient: OkHttpClient = httpClientProvider.get()
        // The builder lambda delegates to RetrofitJsonConfig, so decoding tolerates lenient syntax
        // and skips fields the DTOs do not declare instead of failing.
        val json = Json { RetrofitJsonConfig(this) }
        // Endpoint paths in ServiceApi are appended to this base URL; the system property
        // weldaria.baseUrl replaces it.
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("weldaria.baseUrl", "https://staging-api.example"))
            .client(httpClient)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
        return Preconditions.checkNotNullFromProvides(retrofit)
    }
}
