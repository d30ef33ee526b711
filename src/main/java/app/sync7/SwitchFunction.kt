/*
 * Chooses its behaviour by inputKey: key 1 installs two HTTP plugins on an HttpClientConfig and
 * returns Unit, key 0 returns a MelbeNo's relativePath, any other key a LocalPage's pageOrder.
 */
package app.sync7

import ai.file.model.MelbeNo
import app.data.PropertyLambda
import app.http.plugins.FirstHttpPlugin
import app.http.plugins.SecondHttpPlugin
import app.ui.handlers.HttpClientConfig

class SwitchFunction(
  val inputKey: Int,
) : Function1<Any?, Any?> {

  override fun invoke(p1: Any?): Any? = when (inputKey) {
    1 -> {
      val config = p1 as HttpClientConfig
      config.install(
        FirstHttpPlugin.Plugin,
        PropertyLambda(1))
      config.install(
        SecondHttpPlugin.Plugin,
        PropertyLambda(1))
      Unit
    }

    0 -> (p1 as MelbeNo).relativePath
    else -> (p1 as LocalPage).pageOrder
  }

}
