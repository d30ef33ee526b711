package app.viewmodel

import app.ui.callbacks2.NoArgFunction

/**
  Provides a default value.
  @param factory A lambda that creates the default value.
 */
class DefaultProvider<T : Any>(val factory: NoArgFunction<out T>)
