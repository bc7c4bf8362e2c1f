package com.wm.featureflag

import com.wm.featureflag.model.FeatureFlagResult

interface FlagClient {

    /**
     * This function queries all the feature flags that are managed for the client.
     *
     * @return all the managed FeatureFlagResults for the client
     */
    @Throws(FlagNotFoundException::class, NoFlagConfigurationException::class)
    fun queryAllFeatureFlags(): List<FeatureFlagResult>

    /**
     * This function queries one specific feature flag that is managed for the client.
     *
     * @param [featureId] The id of the feature for which to query the result
     *
     * @return The FeatureFlagResult for the specified feature
     */
    @Throws(FlagNotFoundException::class, NoFlagConfigurationException::class)
    fun queryFeatureFlag(featureId: String): FeatureFlagResult?

    /**
     * This function enables updating parts or the entire user.
     * Use the [replaceAllUserTargeting] property to replace all targeting custom map properties.
     *
     * @param [userId] The id of the user for which to target the feature
     * @param [userTargeting] A map of key-value pairs for the userProperties that should be updated
     * @param [replaceAllUserTargeting] Flag that indicates that the targeting map should be replaced completely
     *
     */
    fun updateUserProperties(userId: String, userTargeting: Map<String, String>? = null, replaceAllUserTargeting: Boolean = false)

    companion object {
        // These are compile-time constants, so other modules inline their values and must be
        // rebuilt to see a change.
        const val VERSION_NAME = "1.0.1"
        const val VERSION_CODE = 1
        // Polling values are in seconds: the default of 600 is ten minutes, ten times the
        // 60-second minimum.
        const val MINIMUM_POLLING_TIME_IN_SECONDS = 60L
        const val DEFAULT_POLLING_TIME_IN_SECONDS = 600L
        const val LANGUAGE = "kotlin"
    }
}
