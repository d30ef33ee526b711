/*
 * Value holder for a topic identified by taxonomy version, model version and topic code; equality,
 * hashing and the text form all use these three fields, so instances with equal fields compare
 * equal and hash alike.
 */
package ads.topics

class Topic(val taxonomyVersion: Long, val modelVersion: Long, val topicCode: Int) {
    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true

        if (obj !is Topic) return false

        return taxonomyVersion == obj.taxonomyVersion &&
                modelVersion == obj.modelVersion &&
                topicCode == obj.topicCode
    }

    /**
     * Folds the three fields together with the usual multiply-by-31 scheme, in the same order that
     * equals compares them.
     */
    override fun hashCode(): Int {
        var result = taxonomyVersion.hashCode()
        result = 31 * result + modelVersion.hashCode()
        result = 31 * result + topicCode.hashCode()
        return result
    }

    override fun toString(): String {
        return "Topic { " +
                "TaxonomyVersion=" + taxonomyVersion + ", " +
                "ModelVersion=" + modelVersion + ", " +
                "TopicCode=" + topicCode + " }"
    }

}
