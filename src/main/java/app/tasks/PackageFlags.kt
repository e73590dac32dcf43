/*
 * PackageManager flag sets the app asks with from API 33 on, where getPackageInfo takes
 * PackageInfoFlags instead of an int: ApkSignatureReader reads signing certificates with them.
 */
package app.tasks

import android.content.pm.PackageManager
import androidx.annotation.RequiresApi

object PackageFlags {
    @RequiresApi(33)
    fun signingInfoFlags(): PackageManager.PackageInfoFlags =
        PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
}
