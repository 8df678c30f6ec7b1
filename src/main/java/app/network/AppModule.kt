/*
 * Dagger module that holds an application Context and declares no provider methods.
 */
package app.network

import android.content.Context
import dagger.Module

@Module
class AppModule(@JvmField val context: Context) {

}
