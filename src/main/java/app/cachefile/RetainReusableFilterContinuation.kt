package app.cachefile
