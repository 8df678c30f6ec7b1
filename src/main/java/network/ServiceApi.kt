/*
 * Retrofit endpoints as suspend functions: a POST sending demo login data and a GET fetching an
 * install URL, each returning its decoded DTO.
 */
package network

import io.weldaria.sdk.data.models.RequestDemoLoginDto
import io.weldaria.sdk.data.models.ResponseDemoLoginDto
import io.weldaria.sdk.data.models.ResponseInstallUrlDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ServiceApi {

    @POST("cashiers/login/sdk/test")
    suspend fun login(@Body loginData : RequestDemoLoginDto): ResponseDemoLoginDto

    @GET("cashiers/install/url")
    suspend fun installUrl(): ResponseInstallUrlDto
}
