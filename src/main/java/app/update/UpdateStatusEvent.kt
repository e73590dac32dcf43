/*
 * What an update download reports while it runs: InProgress (bytes so far), CompletedInstall (the
 * verified file), FailedInstall (why it stopped), and Installing once a session holds the APK.
 * VerifiedDownloader emits them and ManifestStatusCollector turns them into installer state.
 */
package app.update

interface UpdateStatusEvent
