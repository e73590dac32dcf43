/*
 * Why a verified manifest offers nothing to install: its build is not newer than the running one,
 * or it needs a newer Android than this device has.
 */
package app.manifest

enum class UpToDateReason {
    ALREADY_LATEST,
    MIN_SDK_UNSUPPORTED,
}
