/*
 * Where a paged listing stands: the page just loaded, the number of pages and of titles. The
 * catalogue and search states keep it to ask for the next page.
 */
package app.anime

data class Pagination(
    val page: Int,
    val totalPages: Int,
    val total: Int,
) {
    val currentPage: Int get() = page
}
