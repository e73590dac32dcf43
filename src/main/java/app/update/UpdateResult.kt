/*
 * A finished update attempt shown as a banner (UpdateSessionManager.bannerInfo).
 */
package app.update

interface UpdateResult
