/*
 * Why a StepDownCheck gave its verdict on stepping down to a lower quality: the check carries it
 * beside the rho and wait it measured.
 */
package app.content

internal sealed interface StepDownReason
