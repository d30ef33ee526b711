/*
 * This holds one mutable, nullable AdTestConfig that stays null until something assigns it.
 */
package app.state

import adunit.AdTestConfig

class SessionHolder {

    var content: AdTestConfig? = null

}
