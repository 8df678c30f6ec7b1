/*
 * Dagger factory that turns the injected Retrofit into a ServiceApi implementation generated from
 * the interface annotations. Each get call creates a new proxy.
 */
package app.network

import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider
import network.ServiceApi
import retrofit2.Retrofit

class ServiceApiFactory(
    private val module: NetworkModule,
    private val retrofitProvider: Provider<Retrofit>
) : Factory<ServiceApi> {

    override fun get(): ServiceApi {
        val retrofit: Retrofit = retrofitProvider.get()
        val serviceApi: ServiceApi = retrofit.create(ServiceApi::class.java)
        return Preconditions.checkNotNullFromProvides(serviceApi)
    }
}
