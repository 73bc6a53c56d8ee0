package com.welribex.app.data.model

data class BannerConfig(
    val enabled: Boolean = false,
    val style: Style? = null,
    val content: Content? = null,
    val action: Action
) {
    data class Style(
        val backgroundColor: String? = null,
        val textColor: String? = null,
        val buttonColor: String? = null,
        val height: Int? = null
    )

    data class Content(
        val imageUrl: String? = null,
        val title: String? = null,
        val subtitle: String? = null,
        val buttonText: String? = null
    )

    // type: "url", "scheme" or "app"; target is the URL, deeplink or package name
    data class Action(
        val type: String,
        val target: String = "",
        val fallbackUrl: String? = null
    )
}
