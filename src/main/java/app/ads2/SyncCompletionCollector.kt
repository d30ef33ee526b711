/*
 * Turns each sync completion signal into a completion toast, or clears the matching sync state
 * when there is nothing to report. A null signal is ignored. No toast is shown when cloud storage
 * is blocked as full, or when every push failure is StorageFull and the pull and delete counts are
 * all zero. Those cases clear syncStateFlow if it still holds this signal's id. A successful
 * result also raises pageLimit.pageCount and drops queued failure and network toasts that
 * pageLimit then accepts.
 */
package app.ads2

import app.click.MultiActionHandler
import app.sync.SyncManager
import app.sync10.DocResult.DocFailed
import app.sync10.FolderResult.FolderFailed
import app.sync10.ResultStatus
import app.sync11.Sync3CompletionSignal
import app.actions.FeatureFlags
import kotlinx.coroutines.flow.FlowCollector

 val SyncCompletionCollector=FlowCollector<Sync3CompletionSignal?>{
	 syncCompletion: Sync3CompletionSignal?->
	 val signal = syncCompletion ?: return@FlowCollector
	 val result = signal.result;
	 val storageFullBlocked = result.cloudStorageFullBlocked;
	 val signalId = signal.id;
	 if (!storageFullBlocked) {

		 val push = result.push
		 val list1 = push.folderResults.filterIsInstance<FolderFailed>()
		 val list2 = push.documentResults.filterIsInstance<DocFailed>()
		 val list3 = list1.map { it.error }
		 val list4 = list2.map { it.error }
		 val list5 = list4 + list3
		 var flag = true
		 // 所有错误都是 StorageFull 且没有任何同步内容时，不显示完成 Toast
		 var nothingSynced = false
		 // With no failures, nothingSynced stays false, so the toast is always queued.
		 if (list5.isNotEmpty()) {
			 val iterator = list5.iterator()
			 while (true) {
				 if (!iterator.hasNext()) {
					 break
				 }
				 // A single failure of any other type is enough to show the toast.
				 if (iterator.next().type != "StorageFull") {
					 flag = false
					 break
				 }
			 }
			 if (flag) {
				 val pull = result.pull
				 if (pull.countDeleteSuccesses() + pull.countDownloadOther() + pull.countDownloadSkipped() == 0) {
					 val deleteResult = push.deleteResult
					 if (deleteResult.failedFileIds.isEmpty() && deleteResult.missingItemCount == 0 && deleteResult.deferredItemCount == 0) {
						 nothingSynced = true
					 }
				 }
			 }
		 }
		 if (!nothingSynced) {
			 val success = ResultStatus.Success
			 var status = result.status
			 if (status == success) {
				 // 成功时记录已处理的最大信号 ID
				 val pageLimit = FeatureFlags.pageLimit
				 // pageCount only grows, so a signal with a lower id that arrives late cannot
				 // lower it.
				 if (signalId > pageLimit.pageCount) {
					 pageLimit.pageCount = signalId
				 }
				 // 移除已被本次成功同步覆盖的失败和断网 Toast
				 val pendingToasts = FeatureFlags.pendingToasts
				 pendingToasts.iterator().apply {
					 while (hasNext()) {
						 val toast = (next())
						 if ((toast.kind == FeatureFlags.ToastKind.TerminalFailure || toast.kind == FeatureFlags.ToastKind.NetworkUnavailable)
							 && FeatureFlags.pageLimit.isValidPage(toast.target)) {
							 remove()
						 }
					 }
				 }
			 }
			 val kind = FeatureFlags.ToastKind.Completion
			 val action = MultiActionHandler(signal,1)
			 // Clears the completion state only if it is still this signal (the app's branch of MultiCaseSupplier kind 0).
			 val supplier = {
				 val current = SyncManager.connectivityChannel.syncStateFlow
				 val value = current.value
				 if (value != null && value.id == signal.id) {
					 current.value = null
				 }
			 }
			 val id = signal.id
			 FeatureFlags.enqueueToast(FeatureFlags.ToastEntry(kind, id, action, supplier))
			 return@FlowCollector
		 }
	 }
	 // 清除与该信号对应的同步状态
	 val stateFlow = SyncManager.connectivityChannel.syncStateFlow
	 // Reached only when no toast is queued. The state is cleared only if it still belongs to this
	 // signal.
	 val status = stateFlow.value
	 if (status != null && status.id == signalId) {
		 stateFlow.value = null
	 }
 }
