/*
 * Shows messages in a RecyclerView filled by a MessagesLoader, and opens a Document passed to
 * WorkerHandler.processClickDocument. The worker handler runs on the looper returned by
 * getWorkerLooper and first looks for a local copy in the documents directory. If none exists, it
 * downloads the file synchronously. It then posts back to UiHandler, which opens the file in a PDF
 * viewer or shows an error, and blocks the list while this work runs. UiHandler must exist before
 * WorkerHandler is built, because the worker posts every result through it; both handlers are
 * released in onCleanUp. The back button asks the parent to pop the back stack.
 */
package com.evvaria.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvaria.R;
import com.evvaria.adapter.MessagesAdapter;
import com.evvaria.domain.Document;
import com.evvaria.domain.Message;
import com.evvaria.loader.MessagesLoader;
import com.evvaria.network.Api;
import com.evvaria.system.AppContext;
import com.evvaria.system.GetMessagesService;
import com.evvaria.utils.CleanUtils;
import com.evvaria.utils.Log;
import com.evvaria.utils.Utils;
import com.evvaria.utils.thread_manager.manager.DbThreadPoolManager;
import com.evvaria.views.DividerItemDecoration;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

public class MessagesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Message>>, View.OnClickListener {
    private MessagesAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private WorkerHandler mWorkerHandler;
    private UiHandler mUiHandler;

    public static MessagesFragment newInstance() {
        Bundle args = new Bundle();
        MessagesFragment fragment = new MessagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_messages;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because the WorkerHandler constructor takes it as the target for all its
        // results.
        mUiHandler = new UiHandler(this);
        mWorkerHandler = new WorkerHandler(getWorkerLooper(), mUiHandler);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mAdapter = new MessagesAdapter();
        view.findViewById(R.id.back).setOnClickListener(this);
        // The adapter sends its events back to this fragment, and they arrive in
        // onObjectsReceived.
        mAdapter.setObjectsReceiver(this);
        mRecyclerView.setAdapter(mAdapter);

        // initLoader reuses an existing loader with this id across view recreation and calls
        // onCreateLoader only when none exists yet.
        getLoaderManager().initLoader(R.id.code_loader_messages, null, this);
        GetMessagesService.start(getApplication(), true);
    }

    @Override
    public void onDestroy() {
        removeFromAskedBefore();
        super.onDestroy();
    }

    @Override
    public Loader<List<Message>> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored; the only loader this fragment ever creates is a
        // MessagesLoader.
        return new MessagesLoader();
    }

    @Override
    public void onLoadFinished(Loader<List<Message>> loader, List<Message> data) {
        // The adapter is told to redraw everything after setData, because the whole list is
        // replaced.
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCleanUp() throws Exception {
        super.onCleanUp();
        // Both handlers are passed to CleanUtils when the fragment is cleaned up.
        CleanUtils.clean(mWorkerHandler);
        CleanUtils.clean(mUiHandler);
        DbThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<List<Message>> loader) {
        // The loader's list may no longer be used after a reset, so the adapter drops it.
        mAdapter.clear();
    }

    @Override
    public void onObjectsReceived(int code, Object... objects) {
        super.onObjectsReceived(code, objects);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                receiveObjectsToParent(R.id.code_popbackstack);
                break;
        }
    }

    /**
     * Background side of the document flow. Each request arrives as a Message on the worker
     * looper, and each result is sent to UiHandler.
     */
    private static final class WorkerHandler extends com.evvaria.utils.worker.WorkerHandler<UiHandler> {
        /**
         * The same value is used in UiHandler, but the two handlers keep separate message spaces,
         * so they do not clash.
         */
        private static final int WHAT_PROCESS_CLICK_DOCUMENT = 0;

        WorkerHandler(@NonNull Looper looper, @NonNull UiHandler uiHandler) {
            super(looper, uiHandler);
        }

        void processClickDocument(@NonNull Document document) {
            // Only queues the document on the worker looper and returns at once; the file lookup
            // and download happen in onHandleMessage.
            sendMessage(obtainMessage(WHAT_PROCESS_CLICK_DOCUMENT, document));
        }

        @Override
        protected void onHandleMessage(android.os.Message msg, @NonNull UiHandler uiHandler) throws Exception {
            switch (msg.what) {
                case WHAT_PROCESS_CLICK_DOCUMENT:
                    // The list is blocked at the start. The matching setBlocking(false) at the end
                    // also runs when the document is null.
                    uiHandler.setBlocking(true);

                    final Document document = Utils.cast(msg.obj);

                    if (document != null) {
                        File file = null;
                        File dir = AppContext.getDocumentsDir();

                        try {
                            // A null file means "needs download": it is set to null both when the
                            // file is absent and, if the constructor throws, by staying null.
                            file = new File(dir, document.prepareFileName());

                            if (!file.exists()) {
                                file = null;
                            }

                        } catch (Exception e) {
                            Log.LOG.toLog(e);
                        }


                        // Download the document only if no local copy exists
                        if (file == null) {
                            ResponseBody responseBody = null;

                            try {
                                // execute() blocks, which is fine here because this runs on the
                                // worker looper rather than the caller's thread.
                                responseBody = Api.createService(Api.Common.class).downloadFile(document.getUrl()).execute().body();

                                InputStream input = null;
                                OutputStream output = null;

                                try {
                                    // The buffered stream is read in 1024-byte chunks. For
                                    // example, a 2500-byte body takes at least three writes: 1024,
                                    // 1024 and 452 bytes. The stream buffers up to 8192 bytes at a
                                    // time.
                                    input = new BufferedInputStream(responseBody.byteStream(), 8192);

                                    String path = AppContext.getDocumentsDir() + File.separator + document.prepareFileName();

                                    output = new FileOutputStream(path);

                                    byte data[] = new byte[1024];

                                    // read returns -1 only at end of stream; a read of 0 bytes
                                    // writes nothing and loops again.
                                    while (true) {
                                        int count = input.read(data);

                                        if (count == -1)
                                            break;

                                        output.write(data, 0, count);
                                    }

                                    output.flush();

                                    // file is set only after the whole copy is written and
                                    // flushed. On any error it stays null, the partial copy is
                                    // removed and file_not_found is shown.
                                    file = new File(path);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    new File(dir, document.prepareFileName()).delete();
                                } finally {
                                    // Commons IO closeQuietly ignores null and swallows close
                                    // errors, so an early failure that leaves either stream null
                                    // is handled here too.
                                    IOUtils.closeQuietly(output);
                                    IOUtils.closeQuietly(input);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Closed in the outer finally, so the response body is released on
                                // success, on copy failure and on a failed call.
                                Utils.closeQuietly(responseBody);
                            }
                        }

                        // file is non-null here only for an existing local copy or a fully flushed
                        // download; every other path ends in file_not_found.
                        if (file != null)
                            uiHandler.openFile(file);
                        else
                            uiHandler.showMessage(R.string.file_not_found);
                    }

                    uiHandler.setBlocking(false);
                    break;
            }
        }
    }

    /**
     * Receives results from WorkerHandler as Messages and applies them to the fragment passed in
     * as uiLayer.
     */
    private static final class UiHandler extends com.evvaria.utils.worker.UiHandler<MessagesFragment> {
        private static final int WHAT_OPEN_FILE = 0;
        private static final int WHAT_SHOW_MESSAGE = 1;
        private static final int WHAT_SET_BLOCKING_PROGRESS = 2;

        void openFile(@NonNull File file) {
            sendMessage(obtainMessage(WHAT_OPEN_FILE, file));
        }

        void showMessage(@StringRes int res) {
            // The string resource id travels in arg1, with arg2 unused, so no object is attached
            // to the message.
            sendMessage(obtainMessage(WHAT_SHOW_MESSAGE, res, -1));
        }

        void setBlocking(boolean blocking) {
            // The boolean is encoded as 1 or 0 in arg1 and decoded by comparing arg1 with 1.
            sendMessage(obtainMessage(WHAT_SET_BLOCKING_PROGRESS, blocking ? 1 : 0, -1));
        }

        UiHandler(@NonNull MessagesFragment uiLayer) {
            super(uiLayer);
        }

        @Override
        protected void onHandleMessage(android.os.Message msg, @NonNull MessagesFragment uiLayer) {
            switch (msg.what) {
                case WHAT_OPEN_FILE:
                    File file = Utils.cast(msg.obj);

                    // The file is checked again at open time; if it no longer exists, nothing is
                    // opened and no message is shown.
                    if (file != null && file.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The MIME type is always application/pdf. FLAG_ACTIVITY_NO_HISTORY keeps
                        // the viewer activity out of the history stack once the user leaves it.
                        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                        // When no activity can be started, the error is queued as a
                        // WHAT_SHOW_MESSAGE through this same handler rather than shown directly.
                        if (!Utils.startIntent(uiLayer.getActivity(), intent)) {
                            showMessage(R.string.application_not_found);
                        }
                    }

                    break;

                case WHAT_SHOW_MESSAGE:
                    uiLayer.showMessage(AppContext.getString(msg.arg1));
                    break;

                case WHAT_SET_BLOCKING_PROGRESS:
                    boolean blocking = msg.arg1 == 1;

                    // The list gets the inverse of blocking, so it is switched off while the
                    // worker is busy and back on when it finishes.
                    Utils.changeEnabled(!blocking, uiLayer.mRecyclerView);

                    break;
            }
        }
    }
}
