/*
 * Converts any Throwable into an ApiResult.Error by wrapping it in an ApiException with a message
 * chosen by failure type. HTTP failures try to read the server's error body. Serialization and
 * unknown-host failures use fixed labels only when they carry no message of their own.
 */
package network

import io.weldaria.sdk.data.models.ServerErrorMessage
import java.net.UnknownHostException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import retrofit2.HttpException

fun Throwable.toError():ApiResult.Error{
    val exception = when(this){
        is HttpException -> {
            val errorMessage = try {
                val errorResponseString = response()?.errorBody()?.string() ?:""
                val errorObj = Json { JsonConfig(this) }.decodeFromString<ServerErrorMessage>(errorResponseString)
                errorObj.message ?: ""
            } catch (e: Throwable) { "" }
            code().let {
                when (it) {
                    400 -> ApiException(errorMessage, this)
                    401 -> ApiException(errorMessage, this)
                    500 -> ApiException(errorMessage, this)
                    501 -> ApiException(errorMessage, this)
                    502 -> ApiException(errorMessage, this)
                    503 -> ApiException(errorMessage, this)
                    else -> ApiException(message(), this)
                }
            }
        }
        is SerializationException -> ApiException(message ?: "SerializationException", this)
        is UnknownHostException -> ApiException(message ?: "IOException", this)
        else -> ApiException(message ?: "Something went wrong", this)
    }
    return ApiResult.Error(exception)
}
