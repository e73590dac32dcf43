/*
 * Why a mirror check gave no usable answer, as the Java result types of the update fetch carry
 * it: HttpStatus and HttpStatusResult hold the HTTP status code the server answered with. The
 * Kotlin fetches report the same cases as FetchFailure.
 */
package app.update

interface CheckFailure
