/*
 * One way out the cache-limit prompt offers the viewer when the download stopped ahead: switch to
 * a lighter source, raise the cache budget, or continue as is. Ask lists them in display order.
 */
package app.cache3

enum class Exit {
    Lighter,
    Raise,
    Continue,
}
