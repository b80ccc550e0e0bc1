/*
 * Keeps the list of recordings in the "All" storage folder, filters it by search text and star
 * state, and reports progress to weakly held listeners. startScan runs a MetadataTask that loads
 * metadata from a newest-first queue, and a ScanTask that lists the folder, feeds that queue and
 * then replaces files and calls refresh. refresh runs a FilterTask over files only while no scan
 * is running; its result sets visibleFiles and hands each listener's Callbacks the result that
 * listener computed in the background. Rename, delete and playback act on the same files array,
 * and isIdle combines both tasks' finished flags to drive the loading and empty-results state.
 */
package app.recordings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.billing.PremiumManager;

import com.evrevia.acr.database.TrackDatabase;
import com.evrevia.acr.database.TrackRecord;
import com.evrevia.acr.ui.components.ControlsPanel;
import com.evrevia.acr.ui.components.PlayerView;
import com.evrevia.acr.uafs.Storage;

import extras.ListProcessor;

import fs.StorageFile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import model.Recording;

import res.Ids;
import res.Layouts;
import res.Strings;

import util.ConfigHelper;
import util.DeviceUtils;
import util.FileActions;
import util.TaskExecutors;

public class RecordingListController {
	/**
	 * Order used by cycleFilter: None, then Starred, then Unstarred, then back to None.
	 */
	public enum StarFilter {
		None,
		Starred,
		Unstarred
	}

	/**
	 * Static, so it is shared by every instance; it holds the path awaiting the save-picker result
	 * between promptRename and onActivityResult.
	 */
	private static String pendingPath;
	private final Activity activity;
	private final PlayerView player;
	private final ControlsPanel controls;
	private final FileActions uiHelper;
	/**
	 * Full scan result, newest first after a scan; visibleFiles is the subset the last completed
	 * filter pass kept.
	 */
	private Recording[] files = new Recording[0];
	private Recording[] visibleFiles = new Recording[0];
	private boolean exactMatch = false;
	private ScanTask scanTask;
	private String query;
	private FilterTask filterTask;
	private Bundle state = null;
	private StarFilter filter = StarFilter.None;
	private MetadataTask metadataTask;
	private final Fragment fragment;
	/**
	 * Holds WeakReference entries, so a registered listener does not stay reachable through this
	 * list.
	 */
	private final List listeners = new LinkedList();

	public RecordingListController(Activity activity, Fragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
		this.player = new PlayerView(activity);
		this.controls = new ControlsPanel(activity, this.player);
		this.uiHelper = new FileActions(activity);
	}

	private void notifyListenersState() {
		// Any star filter or non-null query counts as filtered; setQuery turns an empty query into
		// null, so an empty search does not count.
		var filtered = (this.filter != StarFilter.None)
			|| (this.query != null);

		// Empty results are reported only while no scan or filter is running, so an empty list
		// during loading is not shown as no matches.
		var emptyResults = (this.isIdle() && (this.visibleFiles.length == 0));

		this.forEachListener(new ListenerAction() {
			@Override
			public void apply(Listener l) {
				l.updateActions(filtered, emptyResults);
			}
		});
	}

	private void notifyLoadingState() {
		var loading = !this.isIdle();

		this.forEachListener(new ListenerAction() {
			@Override
			public void apply(Listener l) {
				l.setLoading(loading);
			}
		});
	}

	private void cancelTask(AsyncTask task) {
		if (task != null) {
			// Interrupting cancel; a cancelled FilterTask never reaches publishResults, and a
			// cancelled ScanTask keeps the current list.
			task.cancel(true);

			try {
				task.wait();
			} catch (Exception ignored) {
			}
		}
	}

	private void forEachListener(ListenerAction callback) {
		// Iterates over a copy, so dropping cleared references from listeners during the loop does
		// not disturb the iteration.
		var clonedListeners = new LinkedList(this.listeners);

		for (var refObj : clonedListeners) {
			var ref = (WeakReference) refObj;
			var listener = (Listener) ref.get();

			if (listener != null) {
				callback.apply(listener);
			} else {
				// A cleared reference means the listener was collected; it is pruned here instead
				// of in removeListener.
				this.listeners.remove(ref);
			}
		}
	}

	private boolean isIdle() {
		// A task that was never created counts as finished; both the scan and the filter must be
		// done.
		return ((this.scanTask == null) || this.scanTask.isFinished())
			&& ((this.filterTask == null) || this.filterTask.isFinished());
	}

	private void renameFile(
		String oldPath, String newName) {
		StorageFile source = null;

		try {
			// If the path cannot be opened the rename is dropped without any message.
			source = Storage.getFile(this.activity, oldPath);
		} catch (Storage.CreateFileException e) {
			return;
		}

		// Temporary Recording built only to read the file's timestamp and folder for the lookup
		// below.
		var audioFile = new Recording(
			this.activity,
			"All",
			source,
			new Recording.MetadataSource() {
				@Override
				public void onError() {
				}

				@Override
				public TrackRecord findTrack(String fileName) {
					return TrackDatabase.findTrack(activity, fileName);
				}
			});

		var found = false;

		// An entry counts as the same file when both timestamp and folder are equal; the list
		// entry is then renamed so the visible item changes.
		for (var entry : this.files) {
			if (entry.getTimestamp().equals(audioFile.getTimestamp())
				&& entry.getFolder().equals(audioFile.getFolder())) {
				audioFile = entry;
				found = true;
				break;
			}
		}

		// When no entry matched, the name is set on the temporary Recording instead, and the
		// rescan below picks the file up.
		audioFile.setName(DeviceUtils.normalizeName(newName));

		// A file that is not in the current list yet needs a rescan
		if (!found) {
			this.startScan();
		}
	}

	public void setQuery(String queryText, boolean exactMatch) {
		// Null and empty text both clear the query, which lets filterFiles take its unfiltered
		// path.
		this.query = (queryText == null) || queryText.isEmpty()
			? null
			: queryText;

		this.exactMatch = exactMatch;
		this.refresh();
	}

	protected void setAllChecked(boolean checked) {
		for (Recording recording : this.files) {
			recording.setChecked(checked);
		}
	}

	public void restoreState(Bundle state) {
		this.state = state;
		this.refresh();
	}

	/**
	 * Delegates the share to DeviceUtils with this activity.
	 */
	protected void shareFiles(Recording[] recordings) {
		DeviceUtils.shareFiles(this.activity, recordings);
	}

	public void stopPlayback() {
		// Only recordings in the full list are checked, whether or not they are visible.
		for (Recording recording : this.files) {
			if (recording.isPlaying()) {
				recording.stop();
			}
		}
	}

	public void cycleFilter() {
		if (this.filter == StarFilter.None) {
			this.filter = StarFilter.Starred;
		} else if (this.filter == StarFilter.Starred) {
			this.filter = StarFilter.Unstarred;
		} else if (this.filter == StarFilter.Unstarred) {
			this.filter = StarFilter.None;
		}

		this.refresh();
	}

	public void addListener(RecordingListController.Listener newListener) {
		// Registration alone sends nothing; the listener first hears from the next refresh or
		// filter run.
		this.listeners.add(new WeakReference(newListener));
	}

	protected void deleteFiles(Recording[] filesToDelete, final DeviceUtils.OperationCallback callback) {
		// The false flag is passed to DeviceUtils unchanged; the caller's callback, if any, is
		// relayed after this controller's own handling.
		DeviceUtils.deleteFiles(
			this.activity, filesToDelete, false,
			new DeviceUtils.OperationCallback() {
				@Override
				public void onConfirmed(Recording[] files) {
					if (callback != null) {
						callback.onConfirmed(files);
					}
				}

				@Override
				public void onDeleted(Recording[] files) {
					// Rebuilds files without the deleted entries, keeping each current entry for
					// which ConfigHelper.indexOf reports -1 in the deleted array.
					var updated = new ArrayList();

					for (var current : RecordingListController.this.files) {
						if (ConfigHelper.indexOf(files, current) == -1) {
							updated.add(current);
						}
					}

					RecordingListController.this.files = (Recording[]) updated.toArray(
						new Recording[updated.size()]);

					// Refiltering makes the deleted items leave visibleFiles too.
					RecordingListController.this.refresh();

					if (callback != null) {
						callback.onDeleted(files);
					}
				}

				@Override
				public void onCancel() {
					if (callback != null) {
						callback.onCancel();
					}
				}
			});
	}

	protected void refresh() {
		// Only the newest filter pass should publish, so any running one is cancelled first.
		this.cancelTask(this.filterTask);

		// While a scan runs no filter is started; the scan's applyResults calls refresh again with
		// the new files.
		if ((this.scanTask == null) || this.scanTask.isFinished()) {
			// The task copies the current query, star filter and state, so later changes need
			// another refresh.
			this.filterTask = new FilterTask(
				this,
				this.files,
				this.query,
				this.exactMatch,
				this.filter,
				this.state);

			this.filterTask.executeOnExecutor(TaskExecutors.BACKGROUND, new Void[0]);
		}

		this.notifyListenersState();
		this.notifyLoadingState();
	}

	public PlayerView getPlayer() {
		return this.player;
	}

	public ControlsPanel getControls() {
		return this.controls;
	}

	public Bundle getState() {
		return this.state;
	}

	public StarFilter getFilter() {
		return this.filter;
	}

	public FileActions getUiHelper() {
		return this.uiHelper;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 5053 is the request code promptRename passes to launchSave.
		if (requestCode == 5053) {
			if (resultCode == Activity.RESULT_OK) {
				String outputPath = DeviceUtils.readResultName(this.activity, data);

				// Renames only when both the picked name and the pending path are known.
				if ((outputPath != null)
					&& (pendingPath != null)) {
					this.renameFile(pendingPath, outputPath);
				}
			}

			// Cleared for every result of this request, including a cancelled picker, so a stale
			// path is never reused.
			pendingPath = null;
		}
	}

	public void onResume() {
		this.player.resume();
		this.controls.resume();
	}

	public void onPause() {
		this.player.pause();
		this.controls.pause();
	}

	public void startScan() {
		// Both old tasks are cancelled so a previous scan cannot still publish or feed metadata
		// into a discarded queue.
		this.cancelTask(this.scanTask);
		this.cancelTask(this.metadataTask);
		// The metadata consumer is started before the scan, so it can process recordings as soon
		// as ScanTask enqueues them.
		this.metadataTask = new MetadataTask();
		this.metadataTask.executeOnExecutor(TaskExecutors.BACKGROUND, new Void[0]);
		// scanTask is assigned before execution starts, so isIdle already reports loading when
		// onPreExecute calls notifyLoadingState.
		this.scanTask = new ScanTask(this, this.metadataTask);
		this.scanTask.executeOnExecutor(TaskExecutors.BACKGROUND, new Void[0]);
	}

	public void removeListener(RecordingListController.Listener oldListener) {
		// Compares by identity and removes only the first matching reference.
		var refs = this.listeners.iterator();

		while (refs.hasNext()) {
			var ref = (WeakReference) refs.next();

			if (ref.get() == oldListener) {
				this.listeners.remove(ref);
				break;
			}
		}
	}

	protected void promptRename(
		final Recording rec, boolean overwriteMode) {
		// Overwrite mode goes through the system save flow; otherwise a dialog prefilled with the
		// current name renames directly.
		if (overwriteMode) {
			// The result arrives in onActivityResult with request code 5053
			pendingPath = rec.getPath();
			DeviceUtils.launchSave(this.fragment, 5053);
		} else {
			var dialogLayout = View.inflate(
				this.activity, Layouts.rename_dialog, null);

			final var input = (EditText) dialogLayout.findViewById(Ids.name_input);
			input.setText(rec.getName());

			new AlertDialog.Builder(this.activity)
				.setView(dialogLayout)
				.setTitle(Strings.rename_title)
				.setPositiveButton(
					Strings.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The typed text is normalized by renameFile through
							// DeviceUtils.normalizeName before it is applied.
							RecordingListController.this.renameFile(
								rec.getPath(),
								input.getText().toString());
						}
					})
				.setNegativeButton(Strings.cancel, null)
				.show();
		}
	}

	private interface ListenerAction {
		void apply(RecordingListController.Listener listener);
	}

	/**
	 * results holds one entry per listener callback, in the same order as FilterTask.listeners, so
	 * publishResults can pair them by index.
	 */
	private static class FilterResult {
		final Recording[] files;
		final List results = new LinkedList();

		public FilterResult(Recording[] files) {
			this.files = files;
		}
	}

	private static class FilterTask extends AsyncTask {
		private final Recording[] files;
		private final String query;
		private final boolean exactMatch;
		private final RecordingListController.StarFilter filter;
		private final Bundle extras;
		/**
		 * Filled on the background thread and read in publishResults after the pass completes.
		 */
		private final List excluded = new LinkedList();
		private boolean finished = false;
		private final RecordingListController owner;
		/**
		 * Callbacks created once per pass; a listener added later takes part only in the next
		 * pass.
		 */
		private final List listeners = new LinkedList();

		public FilterTask(RecordingListController owner, Recording[] files, String query, boolean exactMatch, RecordingListController.StarFilter filter, Bundle state) {
			this.files = files;
			this.query = query;
			this.exactMatch = exactMatch;
			this.filter = filter;
			this.extras = state;
			this.owner = owner;

			// Runs on the thread that calls refresh, so onStart fires before the pass starts in
			// the background.
			owner.forEachListener(new ListenerAction() {
				@Override
				public void apply(RecordingListController.Listener l) {
					FilterTask.this.listeners.add(l.createCallbacks());
				}
			});

			var callbacks = this.listeners.iterator();

			while (callbacks.hasNext()) {
				var callback = (RecordingListController.Listener.Callbacks) callbacks.next();
				callback.onStart();
			}
		}

		/**
		 * Loads metadata for the first files of the result: the counter is raised after each load
		 * and the loop stops once it exceeds 50, so at most 51 files are loaded.
		 */
		private void prefetch(Recording[] files) {
			var total = 0;

			for (var f : files) {
				f.loadMetadata();

				if (++total > 50) {
					break;
				}

				if (this.isCancelled()) {
					break;
				}
			}
		}

		protected RecordingListController.FilterResult filterFiles(Void... params) {
			Pattern pattern = null;
			Pattern strictPattern = null;

			// With no query and no star filter every file is kept unchanged and nothing is added
			// to excluded.
			if ((this.query == null) && (this.filter == RecordingListController.StarFilter.None)) {
				this.prefetch(this.files);
				var r = new RecordingListController.FilterResult(this.files);
				var callbacks = this.listeners.iterator();

				while (callbacks.hasNext()) {
					var callback = (RecordingListController.Listener.Callbacks) callbacks.next();
					r.results.add(callback.loadInBackground(this.files, this.extras));
				}

				return r;
			}

			// Pattern.quote makes the query match literally. Exact mode anchors the pattern to the
			// whole text. The strict pattern drops +, -, parentheses and spaces from the query, so
			// "(12) 3-4" becomes "1234".
			if (this.query != null) {
				if (this.exactMatch) {
					pattern = Pattern.compile(
						"^" + Pattern.quote(this.query) + "$",
						Pattern.CASE_INSENSITIVE);

					strictPattern = Pattern.compile(
						"^" + Pattern.quote(this.query.replaceAll("[+\\-() ]", "")) + "$",
						Pattern.CASE_INSENSITIVE);
				} else {
					pattern = Pattern.compile(
						Pattern.quote(this.query),
						Pattern.CASE_INSENSITIVE);

					strictPattern = Pattern.compile(
						Pattern.quote(this.query.replaceAll("[+\\-() ]", "")),
						Pattern.CASE_INSENSITIVE);
				}
			}

			var filtered = new ArrayList();

			for (var file : this.files) {
				var isFiltered = false;

				if (this.isCancelled()) {
					break;
				}

				// Starred keeps only starred files and Unstarred only the rest; a file filtered
				// here skips the pattern test.
				if (this.filter != RecordingListController.StarFilter.None) {
					if ((this.filter == RecordingListController.StarFilter.Starred) && !file.isStarred()) {
						isFiltered = true;
					}

					if ((this.filter == RecordingListController.StarFilter.Unstarred) && file.isStarred()) {
						isFiltered = true;
					}
				}

				// The excluded list collects the files this pass leaves out, whether by star state
				// or by query. publishResults deactivates them.
				if (isFiltered
					|| ((pattern != null)
					&& !file.matches(pattern, strictPattern))) {
					excluded.add(file);
				} else {
					filtered.add(file);
				}
			}

			// Keeps the source order of files, which a scan leaves sorted newest first.
			var matched = (Recording[]) filtered.toArray(
				new Recording[filtered.size()]);

			this.prefetch(matched);

			var r = new RecordingListController.FilterResult(matched);

			var callbacks = this.listeners.iterator();

			while (callbacks.hasNext()) {
				var callback = (RecordingListController.Listener.Callbacks) callbacks.next();
				r.results.add(callback.loadInBackground(matched, this.extras));
			}

			return r;
		}

		public boolean isFinished() {
			return this.finished;
		}

		protected void publishResults(RecordingListController.FilterResult result) {
			// Deactivates each excluded file; files kept by this pass are not reactivated here.
			super.onPostExecute(result);
			var excludedFiles = this.excluded.iterator();

			while (excludedFiles.hasNext()) {
				((Recording) excludedFiles.next()).setActive(false);
			}

			// Marked finished before the owner's notifications, so isIdle can report idle and
			// emptyResults can become true.
			this.finished = true;
			this.owner.visibleFiles = result.files;

			var i = 0;
			var callbacks = this.listeners.iterator();

			while (callbacks.hasNext()) {
				var callback = (RecordingListController.Listener.Callbacks) callbacks.next();
				// Each callback gets the result it produced in loadInBackground, matched by
				// position.
				callback.onResult(result.results.get(i++));
			}

			// Every onResult is delivered before any onFinish.
			var toFinish = this.listeners.iterator();

			while (toFinish.hasNext()) {
				var callback = (RecordingListController.Listener.Callbacks) toFinish.next();
				callback.onFinish();
			}

			this.owner.notifyListenersState();
			this.owner.notifyLoadingState();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return this.filterFiles((Void[]) params);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled pass counts as finished but publishes nothing; visibleFiles keeps the
			// previous result.
			this.finished = true;
		}

		@Override
		protected void onPostExecute(Object result) {
			this.publishResults((RecordingListController.FilterResult) result);
		}
	}

	private static class MetadataTask extends AsyncTask {
		/**
		 * Volatile because finish is called from the scan thread while processQueue reads it on
		 * the metadata thread.
		 */
		private volatile boolean finished = false;
		private LinkedList queue = new LinkedList();
		private Comparator comparator = new Comparator() {
			public int compareDescending(Recording lhs, Recording rhs) {
				// Negated comparison orders newer timestamps first.
				return -lhs.getTimestamp().compareTo(rhs.getTimestamp());
			}

			@Override
			public int compare(Object lhs, Object rhs) {
				return this.compareDescending((Recording) lhs, (Recording) rhs);
			}
		};

		public MetadataTask() {
		}

		/**
		 * Synchronized with enqueue, since the scan thread adds while this thread removes.
		 */
		private synchronized Recording takeNext() {
			return queue.size() != 0 ? (Recording) this.queue.removeFirst() : null;
		}

		/**
		 * Polls the queue, sleeping 5 ms when it is empty; it stops only when cancelled, or when
		 * the queue is empty after finish was called.
		 */
		protected Void processQueue(Void... params) {
			while (true) {
				if (!this.isCancelled()) {
					var next = this.takeNext();

					if (next != null) {
						next.loadMetadata();
						continue;
					}

					if (this.finished) {
						break;
					}

					DeviceUtils.sleep(5L);
					continue;
				}

				break;
			}

			return null;
		}

		public synchronized void enqueue(Recording recording) {
			// Binary search by the descending comparator keeps the queue newest first, so the
			// newest recordings get metadata first.
			var index = Collections.binarySearch(
				this.queue,
				recording,
				this.comparator);

			// A missing key gives -(insertion point) - 1; for example -3 becomes index 2. An equal
			// timestamp is inserted at the index found.
			this.queue.add(index < 0 ? (-index - 1) : index, recording);
		}

		public void finish() {
			this.finished = true;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return this.processQueue((Void[]) params);
		}
	}

	private static class ScanTask extends AsyncTask {
		private final WeakReference owner;
		/**
		 * Taken when the task is constructed, so the three-second wait below counts from startScan
		 * rather than from the end of listing.
		 */
		private final long startTime = System.currentTimeMillis();
		private boolean finished = false;
		private final MetadataTask metadataTask;

		private ScanTask(RecordingListController outer, MetadataTask metadataTask) {
			this.owner = new WeakReference(outer);
			this.metadataTask = metadataTask;
		}

		protected Recording[] scanFiles(Void... param) {
			var outer = (RecordingListController) this.owner.get();

			// The controller is held weakly; once it has been collected the scan returns an empty
			// array without touching storage.
			if (outer == null) {
				return new Recording[0];
			} else {
				final var activity = outer.activity;
				StorageFile dir;

				Storage.initialize(activity);
				TrackDatabase.initialize(activity);
				Storage.refresh();

				// Tracks are loaded once per scan; findTrack falls back to a single query only for
				// names missing from this map.
				final var trackMap = TrackDatabase.loadAll(activity);
				var metadataSource = new Recording.MetadataSource() {
					@Override
					public void onError() {
						// Called on the metadata thread, which has no looper for a toast.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, Strings.load_error, Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public TrackRecord findTrack(String fileName) {
						TrackRecord trackRecord = (TrackRecord) trackMap.get(fileName);

						return (trackRecord == null)
							? TrackDatabase.queryTrack(activity, fileName)
							: trackRecord;
					}
				};

				var files = new ArrayList();

				try {
					dir = Storage.getFile(activity, "All");
					var entries = dir.listFiles();
					files.ensureCapacity(entries.length);

					for (var entry : entries) {
						if (this.isCancelled()) {
							break;
						}

						if (entry != null) {
							var fileName = entry.getName();

							// Skips names starting with a dot, null names and entries that are not
							// regular files.
							if ((fileName != null)
								&& !fileName.startsWith(".")
								&& entry.isFile()) {
								var rec = new Recording(
									activity,
									"All",
									entry,
									metadataSource);

								files.add(rec);
								// Each accepted file is queued for metadata as soon as it is
								// found, before sorting.
								this.metadataTask.enqueue(rec);
							}
						}
					}
				} catch (Storage.CreateFileException e) {
					// The error is shown and the scan cancelled, so the loaded list is kept.
					metadataSource.onError();
					// cancel(false) makes onCancelled run instead of onPostExecute, so
					// applyResults is skipped.
					this.cancel(false);
				}

				// Lets the metadata task end once it has drained the queue; without this
				// processQueue would keep polling.
				this.metadataTask.finish();

				// Sorts newest first, the same order as the metadata queue.
				Collections.sort(
					files,
					new Comparator<Recording>() {
						public int compareDescending(Recording lhs, Recording rhs) {
							return -lhs.getTimestamp().compareTo(rhs.getTimestamp());
						}

						@Override
						public int compare(Recording lhs, Recording rhs) {
							return this.compareDescending(lhs, rhs);
						}
					});

				// ListProcessor is applied to the sorted list only while the premium state is
				// active.
				if (PremiumManager.getInstance(activity).isActive()) {
					ListProcessor.process(activity, files);
				}

				var recordings = (Recording[]) files.toArray(
					new Recording[files.size()]);

				// Give the metadata task up to three seconds before returning
				while (true) {
					// Waits in 100 ms steps while metadata loading continues, but never beyond
					// three seconds after construction; the task may still run after the scan
					// returns.
					if (((System.currentTimeMillis() - this.startTime) < 3000)
						&& (this.metadataTask.getStatus() == AsyncTask.Status.RUNNING)) {
						DeviceUtils.sleep(100L);
						continue;
					}

					return recordings;
				}
			}
		}

		public boolean isFinished() {
			return this.finished;
		}

		/**
		 * A cancelled scan leaves the current list untouched, marks itself finished and updates the
		 * loading state.
		 */
		protected void finishCancelled(Recording[] result) {
			this.finished = true;
			var outer = (RecordingListController) this.owner.get();

			if (outer != null) {
				outer.notifyLoadingState();
			}
		}

		protected void applyResults(Recording[] results) {
			this.finished = true;
			var outer = (RecordingListController) this.owner.get();

			if (outer != null) {
				// Old entries are deactivated before the new array replaces them, then refresh
				// filters the new list.
				for (var file : outer.files) {
					file.setActive(false);
				}

				outer.files = results;
				outer.refresh();
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return this.scanFiles((Void[]) params);
		}

		@Override
		protected void onCancelled(Object result) {
			this.finishCancelled((Recording[]) result);
		}

		@Override
		protected void onPostExecute(Object result) {
			this.applyResults((Recording[]) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			var outer = (RecordingListController) this.owner.get();

			if (outer != null) {
				outer.notifyLoadingState();
			}
		}
	}

	public interface Listener {
		/**
		 * Called once per filter pass, in the FilterTask constructor.
		 */
		RecordingListController.Listener.Callbacks createCallbacks();

		void updateActions(boolean filtered, boolean emptyResults);

		void setLoading(boolean isLoading);

		public interface Callbacks {
			/**
			 * Called on the thread that starts the pass, before any background work.
			 */
			void onStart();

			/**
			 * Runs on the filter task's background thread with the files that pass kept and the
			 * state bundle from restoreState; the returned object comes back to onResult.
			 */
			Object loadInBackground(Recording[] files, Bundle state);

			/**
			 * Follows onResult for every callback of the same pass; it is not called when the pass
			 * is cancelled.
			 */
			void onFinish();

			void onResult(Object result);
		}
	}
}
