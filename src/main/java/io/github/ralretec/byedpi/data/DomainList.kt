package io.github.ralretec.byedpi.data

/**
 * A named list of domains, the DomainRoute value its traffic takes, and whether it is in use.
 */
data class DomainList(
    val name: String,
    val domains: List<String>,
    val route: String,
    val enabled: Boolean,
)
