/*
 * Which half of a component's texts the licence screen opens on (the ?part= of its route, by
 * name): the copyright notices or the licence texts, as LicenseLoader.splitLicenses divides them.
 */
package app.licenses

enum class LicensePart {
    Notices,
    License,
}
