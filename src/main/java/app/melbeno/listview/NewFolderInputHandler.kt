/*
 * Takes a confirmed name from the input dialog and, in a coroutine on the main dispatcher, passes
 * it with the host's root folder to FileDataRepo.importFile. It then reloads the list and marks
 * the cache dirty.
 */
package app.melbeno.listview

import app.cachefile.CacheFlags
import app.data.FileDataRepo
import app.sync12.NewNameInputDialog
import app.ui2.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NewFolderInputHandler(
    private val context: BaseActivity,
    private val host: MelbeNoListViewInterface
) : NewNameInputDialog.NameConfirmListener {

    override fun onNameConfirmed(name: String) {
        // If the host returns no activity, the safe call skips the launch and the name is dropped.
        host.getBaseActivity()?.launch(Dispatchers.Main) {
            val fileDataRepo = FileDataRepo.getInstance(context)

            val pf = host.getRootFolder(context)

            fileDataRepo.importFile(context, name, pf)

            host.reloadMelbeNo(context, false)

            CacheFlags.getInstance().dirty = true;
        }
    }
}
