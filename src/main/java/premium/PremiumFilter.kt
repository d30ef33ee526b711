package premium

/** The filter that only subscribers may apply: the AI filter run on the filter server (SUPER_AI). */
typealias PremiumFilter = imagefilter.SuperMivoRa
