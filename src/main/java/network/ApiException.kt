/*
 * Runtime exception carrying a readable message together with the original cause.
 */
package network

class ApiException(override val message: String, exception: Throwable) :
    RuntimeException(message, exception) {

    companion object
}
