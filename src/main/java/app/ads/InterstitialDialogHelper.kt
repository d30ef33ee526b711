package app.ads

/** The holder of the screen a full-screen ad returns to is the same as [ads.InitCallback]. */
typealias InterstitialDialogHelper = ads.InitCallback
