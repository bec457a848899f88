/*
 * Shows a code-entry screen, asks for external-storage write access at startup, and starts a
 * version check once that access is held. onCreate builds a PermissionHelper with request code 100
 * and a MainActivityListener, then either requests the missing permissions or takes the granted
 * path at once. onRequestPermissionsResult later sorts the system's answer into granted, partly
 * granted or denied. The login button hands the typed text to LoginTask.
 */
package com.lordator.appstore

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.store.LoginTask
import app.store.MainActivityListener
import app.store.VersionCheckTask
import com.myfull.appstore.R
import lib.permissions.core.PermissionHelper

class MainActivity : AppCompatActivity() {
    lateinit var codeInput: EditText
    private var permissionHelper: PermissionHelper? = null
    @JvmField var codeRejected = false
    @JvmField var updateAvailable = false
    @JvmField var latestVersion: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val helper = PermissionHelper(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            100
        )
        permissionHelper = helper
        helper.listener = MainActivityListener(this)

        // Request the permissions only if at least one of them is not granted yet
        val permissions = helper.permissions!!
        val allGranted = permissions.all {
            ContextCompat.checkSelfPermission(helper.activity!!, it) == PackageManager.PERMISSION_GRANTED
        }
        if (!allGranted) {
            // The rationale state is saved before the dialog so it can be compared with the state
            // after the result arrives.
            helper.rationaleBeforeRequest = helper.shouldShowRationale(permissions)
            ActivityCompat.requestPermissions(
                helper.activity!!,
                helper.filterNotGranted(permissions),
                helper.requestCode
            )
        } else {
            helper.listener?.let {
                // The listener is always a MainActivityListener here because onCreate sets
                // it; any other listener type would fail this cast.
                val activity = (it as MainActivityListener).activity
                VersionCheckTask(activity, activity).start()
            }
            // VersionCheckTask starts before onGranted runs, in the same order as the granted
            // branch of onRequestPermissionsResult.
            helper.onGranted()
        }

        // The click handler reads codeInput only when tapped, so this assignment after the
        // permission block has already happened by then.
        codeInput = findViewById(R.id.editTextCode)
        val button: Button = findViewById(R.id.button)
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val text = codeInput.getText().toString()
                // Every tap starts a new LoginTask with the current text, so repeated taps start
                // repeated tasks.
                LoginTask(this@MainActivity, this@MainActivity, text).start()
            }
        })
    }



    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper?.let { helper ->
            // An interrupted or cancelled request delivers no results and is ignored.
            if (requestCode == helper.requestCode && grantResults.isNotEmpty()) {
                var anyDenied = false
                val grantedPermissions: MutableList<String> = mutableListOf()
                // Results are matched to permissions by index; for [WRITE_EXTERNAL_STORAGE] with
                // [DENIED], anyDenied becomes true and grantedPermissions stays empty.
                grantResults.forEachIndexed { index, result ->
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        // Any denied result is flagged here; whether the denial is
                        // permanent is decided below from the rationale state.
                        anyDenied = true
                    } else {
                        grantedPermissions.add(permissions[index])
                    }
                }
                if (anyDenied) {
                    val showRationale = helper.shouldShowRationale(permissions)
                    // No rationale before or after the request: the user chose "don't ask again"
                    if (!helper.rationaleBeforeRequest && !showRationale) {
                        helper.onDenied(true)
                    } else {
                        // A partial grant is reported only when at least one permission was
                        // granted, and onDenied(false) still follows. For example, no rationale
                        // before a first denial but a rationale after it leads here.
                        if (grantedPermissions.isNotEmpty()) {
                            helper.onPartiallyGranted(grantedPermissions.toTypedArray())
                        }
                        helper.onDenied(false)
                    }
                } else {
                    // With every result granted, this branch repeats the startup granted path:
                    // version check first, then onGranted.
                    helper.listener?.let {
                        val activity = (it as MainActivityListener).activity
                        VersionCheckTask(activity, activity).start()
                    }
                    helper.onGranted()
                }
            }
        }
    }
}
