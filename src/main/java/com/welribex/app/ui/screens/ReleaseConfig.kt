/*
 * Latest version code and optional download URL; defaults are zero and null.
 */
package com.welribex.app.ui.screens

data class ReleaseConfig(
    val latestVersionCode: Int = 0,
    val downloadUrl: String? = null
)
