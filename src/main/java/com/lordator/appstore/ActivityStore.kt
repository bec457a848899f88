/*
 * Shows a store's app list and, when an app is tapped, a download dialog for that app. onCreate
 * wires the list's click handler and starts an AppListLoader with the store code taken from the
 * launching intent's code extra. A tap looks up the app map by its position in appList and builds
 * a dialog whose download and cancel areas each get their own click listener.
 */
package com.lordator.appstore

import android.app.Dialog
import android.os.Bundle
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.store.AppListLoader
import app.store.DialogDismissListener
import app.store.DownloadClickListener
import app.store.adapter.AppListAdapter
import com.myfull.appstore.R

class ActivityStore : AppCompatActivity() {
    /**
     * Because this is lateinit, a tap that reaches showApp before appList is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appList: ArrayList<HashMap<String, String>>
    @JvmField var appAdapter: AppListAdapter? = null
    lateinit var appListView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store)
        appListView = findViewById(R.id.appList)
        appListView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            showApp(appList[position])
        }
        AppListLoader(this, this, intent.getStringExtra("code")).start()
    }

    // Opens the download dialog for one app of the list.
    private fun showApp(app: HashMap<String, String>) {
        val dialog = Dialog(this, R.style.ThemeDialog)
        dialog.setContentView(R.layout.dialog_download)
        val download: LinearLayout = dialog.findViewById(R.id.download)
        val cancel: LinearLayout = dialog.findViewById(R.id.cancel)
        val title: TextView = dialog.findViewById(R.id.dialogtitle)
        val message: TextView = dialog.findViewById(R.id.message)
        title.text = app["title"]
        message.text = app["description"]
        download.setOnClickListener(
            DownloadClickListener(
                this, download, cancel, dialog.findViewById(R.id.progressBar),
                title, message, app["href"], dialog
            )
        )
        cancel.setOnClickListener(DialogDismissListener(this, dialog))
        dialog.show()
    }
}
