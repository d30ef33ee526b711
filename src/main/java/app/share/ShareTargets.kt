/*
 * Holds fixed data about well-known messaging and file-sharing apps used to build share choices.
 * packageNames and appLabels are parallel lists of 18 entries each, so the same index pairs a
 * package with its display label; for example, index 2 gives com.google.android.gm and Gmail.
 * targets holds 20 ShareAppInfo entries covering those packages, with com.tencent.mm and
 * com.tencent.mobileqq each listed twice. All three are exposed as List, so no mutating methods
 * are reachable through these types.
 */
package app.share

import app.share2.ShareAppInfo

/**
 * Under appInfoList's ordering a list like targets ranks each activity at its first matching
 * entry. The named com.tencent.mm and com.tencent.mobileqq entries in the middle place those
 * specific activities in their spot. Their nameless duplicates at the end only catch the packages'
 * other activities, which then rank last.
 */
object ShareTargets {
    val packageNames: List<String> =
        arrayListOf(
            "com.whatsapp",
            "com.facebook.orca",
            "com.google.android.gm",
            "com.twitter.android",
            "org.telegram.messenger",
            "com.viber.voip",
            "jp.naver.line.android",
            "com.kakao.talk",
            "kik.android",
            "com.skype.raider",
            "com.google.android.apps.docs",
            "com.dropbox.android",
            "com.facebook.katana",
            "com.instagram.android",
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.icq.mobile.client",
            "com.sgiggle.production"
        )
    /**
     * Must stay the same length and order as packageNames, since pairing is by index alone.
     */
    val appLabels: List<String> =
        arrayListOf(
            "WhatsApp", "Messenger", "Gmail",
            "Twitter", "Telegram", "Viber",
            "Line", "KakaoTalk", "Kik",
            "Skype", "Google Drive", "Dropbox",
            "Facebook", "Instagram", "WeChat",
            "QQ", "ICQ", "Tango"
        )

    // Preferred share targets, in display order; an entry without an activity name matches any activity of the package
    val targets: List<ShareAppInfo> =
        arrayListOf(
            ShareAppInfo.forPackage("com.whatsapp", null),
            ShareAppInfo.forPackage("com.facebook.orca", null),
            ShareAppInfo.forPackage("com.google.android.gm", null),
            ShareAppInfo.forPackage("com.twitter.android", null),
            ShareAppInfo.forPackage("org.telegram.messenger", null),
            ShareAppInfo.forPackage("com.viber.voip", null),
            ShareAppInfo.forPackage("jp.naver.line.android", null),
            ShareAppInfo.forPackage("com.kakao.talk", null),
            ShareAppInfo.forPackage("kik.android", null),
            ShareAppInfo.forPackage("com.skype.raider", null),
            ShareAppInfo.forPackage("com.google.android.apps.docs", null),
            ShareAppInfo.forPackage("com.dropbox.android", null),
            ShareAppInfo.forPackage("com.facebook.katana", null),
            ShareAppInfo.forPackage("com.instagram.android", null),
            ShareAppInfo.forPackage("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"),
            ShareAppInfo.forPackage(
                "com.tencent.mobileqq",
                "com.tencent.mobileqq.activity.JumpActivity"
            ),
            ShareAppInfo.forPackage("com.icq.mobile.client", null),
            ShareAppInfo.forPackage("com.sgiggle.production", null),
            ShareAppInfo.forPackage(
                "com.tencent.mm",
                null
            ),
            ShareAppInfo.forPackage("com.tencent.mobileqq", null)
        )
}
