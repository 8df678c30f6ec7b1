/*
 * Sealed states for an API call: success with data, error, empty, loading.
 */
package network

sealed class ApiResult<out T> {

    data class Success<out T>(val items: T ): ApiResult<T>()
    data class Error(val requestException: ApiException): ApiResult<Nothing>()
    object Empty: ApiResult<Nothing>()
    object Loading: ApiResult<Nothing>()
}
