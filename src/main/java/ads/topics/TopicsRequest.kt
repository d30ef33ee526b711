/*
 * Immutable request holding an SDK name and a flag for recording the observation, both set once in
 * init from the constructor defaults or arguments.
 */
package ads.topics

class TopicsRequest(adsSdkName: String = "", shouldRecordObservation: Boolean = false) {
    val adsSdkName: String
    val shouldRecordObservation: Boolean

    init {
        this.adsSdkName = adsSdkName
        this.shouldRecordObservation = shouldRecordObservation
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true

        if (obj !is TopicsRequest) return false

        return adsSdkName == obj.adsSdkName &&
                shouldRecordObservation == obj.shouldRecordObservation
    }

    /**
     * The hash mixes the name hash and the flag hash with the 31 multiplier, covering exactly the
     * two fields that equals compares.
     */
    override fun hashCode(): Int {
        var hash = adsSdkName.hashCode()
        hash = 31 * hash + shouldRecordObservation.hashCode()
        return hash
    }

    /**
     * The text form labels the object as a GetTopicsRequest, not by this class's own name.
     */
    override fun toString(): String {
        return "GetTopicsRequest: adsSdkName=" + adsSdkName + ", " +
                "shouldRecordObservation=" + shouldRecordObservation
    }

    class Builder

}
