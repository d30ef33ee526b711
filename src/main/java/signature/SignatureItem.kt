package signature

import sticker.SignatureStickerView

/** A signature placed on the signature screen's page. */
typealias SignatureItem = SignatureStickerView
