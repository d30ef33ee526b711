package share

import app.config.PreferredAppRanker
import app.share2.ShareAppInfo

/** Orders share apps by their rank in the preferred list; equal ranks keep their order. */
class PreferredAppComparator(private val ranker: PreferredAppRanker) : Comparator<ShareAppInfo> {
    override fun compare(a: ShareAppInfo, b: ShareAppInfo): Int =
        ranker.rankOf(a).compareTo(ranker.rankOf(b))
}
