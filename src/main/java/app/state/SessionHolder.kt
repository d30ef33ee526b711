package app.state

import config.AdTestConfig

class SessionHolder {

    var content: AdTestConfig? = null

}
