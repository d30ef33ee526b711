/*
 * AdSlot subclass that turns a TopicsRequest into the platform GetTopicsRequest.
 */
package ads.topics

import android.adservices.topics.GetTopicsRequest
import android.adservices.topics.TopicsManager
import android.annotation.SuppressLint

@SuppressLint("NewApi", "ClassVerificationFailure")
internal class TopicsManagerImpl(mTopicsManager: TopicsManager) :
    AdSlot(mTopicsManager) {

    override fun toPlatformRequest(request: TopicsRequest): GetTopicsRequest {
        // Both request fields, the SDK name and the record-observation flag, are copied onto the
        // builder before build is called.
        return ConflictGroup.createBuilder()
            .setAdsSdkName(request.adsSdkName)
            .setShouldRecordObservation(request.shouldRecordObservation)
            .build()
    }
}
