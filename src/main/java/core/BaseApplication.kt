package core

import android.app.Application

/** Base of the app's Application class. */
abstract class BaseApplication : Application()
